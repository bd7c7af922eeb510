package com.melderen.sekolahsabatapp.imageutils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps already loaded, by url. A failed load (null) is not kept, so it is tried again.
 */
public class MemoryCache {
    /**
     * A synchronized map, so each get, put and remove is atomic when several threads use the
     * cache.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public Bitmap get(String url) {
        // Null means the url is not loaded yet, or its last load failed.
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) cache.put(url, bitmap);
    }

    public void rem(String url) {
        cache.remove(url);
    }

    public void clear() {
        cache.clear();
    }
}
