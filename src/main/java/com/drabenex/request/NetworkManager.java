/*
 * Keeps one process-wide Volley request queue and an image loader built on that queue. Both are
 * created lazily on first use. getInstance makes the single instance from the application context,
 * getImageLoader creates the queue first if needed, and addToRequestQueue sends every request
 * through the same queue.
 */
package com.drabenex.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Fila unica de requisicoes Volley e o carregador de imagens com cache em memoria.
 */
public class NetworkManager {
    private static NetworkManager mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context mContext;

    private NetworkManager(Context context) {
        // Only the application context is held, so an instance that outlives an Activity keeps no
        // reference to that Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkManager(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache's default size counts entries, so 40 means at most 40 bitmaps keyed by
                // URL, and the least recently used one is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <K> void addToRequestQueue(Request<K> request) {
        getRequestQueue().add(request);
    }
}
