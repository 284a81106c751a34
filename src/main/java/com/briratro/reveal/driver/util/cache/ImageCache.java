package com.briratro.reveal.driver.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Memory cache of marker bitmaps keyed by StopMarkerCacheKey. One cache per unique name is kept
 * in a retained headless fragment of the given FragmentManager, so the bitmaps survive a
 * configuration change of the map screen.
 */
public class ImageCache {

    private static final String TAG_PREFIX = "ImageCache.";

    private LruCache<StopMarkerCacheKey, Bitmap> memoryCache;

    private ImageCache(ImageCacheParams params) {
        int maxKilobytes = Math.max(1, Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        memoryCache = new LruCache<StopMarkerCacheKey, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(StopMarkerCacheKey key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Returns the cache kept for params.uniqueName in the fragment manager, creating it (and the
     * retained fragment holding it) on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        String tag = TAG_PREFIX + params.uniqueName;
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(params);
        }
        return retainFragment.imageCache;
    }

    public void addBitmapToCache(StopMarkerCacheKey key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(StopMarkerCacheKey key) {
        return key != null ? memoryCache.get(key) : null;
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    public static class ImageCacheParams {

        private final String uniqueName;
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * @param percent share of the VM's maximum memory the memory cache may take, between 0.01
         *                and 0.8
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizePercent = percent;
        }
    }

    /**
     * Headless fragment that outlives its activity's recreation and holds the cache.
     */
    public static class RetainFragment extends Fragment {

        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
