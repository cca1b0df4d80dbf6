package com.drabenex.request;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

public class AbstractImageRequest {
    Context mContext;
	public AbstractImageRequest(Context context){
		this.mContext = context;
        // Called only to create the shared queue early. The returned queue is discarded.
        NetworkManager.getInstance(context).getRequestQueue(); //inicia fila de requisicao para pool de requisicoes imagens
	}

    public ImageLoader getImageLoader(){
        return NetworkManager.getInstance(mContext).getImageLoader();
    }
}
