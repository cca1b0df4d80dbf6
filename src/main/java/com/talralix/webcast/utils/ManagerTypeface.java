package com.talralix.webcast.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once. The string resource holds the asset path.
 */
public class ManagerTypeface {

    private static final Map<String, Typeface> mCache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, int assetPathResId) {
        String assetPath = context.getString(assetPathResId);
        Typeface typeface = mCache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            mCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
