package com.melderen.sekolahsabatapp;

import android.content.Context;

/**
 * Held by Fragment5; it has no work of its own yet.
 */
public class PhotoCache {
    /**
     * The context is not kept, so constructing one has no effect.
     */
    public PhotoCache(Context context) {
    }
}
