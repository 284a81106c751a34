package com.briratro.reveal.driver.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.data.local.FMMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes the stop marker bitmaps (the pin drawable with the stop's local order written on it) off
 * the main thread, keeps them in the ImageCache and puts the marker on the map. The marker
 * replaces the one stored under the same stop in the caller's marker map.
 */
public class ImageWorker {

    private static final float DEFAULT_MARKER_SIZE_DP = 40f;

    private final Context context;
    private ImageCache imageCache;
    private final Set<MarkerWorkerTask> runningTasks = new HashSet<>();
    private volatile boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();

    public ImageWorker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * Puts the marker for the key on the map: at once when its bitmap is cached, otherwise after
     * a background task has drawn it.
     *
     * @param markersMap the caller's markers by stop local order; updated with the new marker
     * @param visible    whether the new marker is shown
     */
    public void addStopMarker(StopMarkerCacheKey key, MarkerOptions options, GoogleMap map,
                              HashMap<Long, FMMarker> markersMap, boolean visible) {
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (bitmap != null) {
            addMarker(key, bitmap, options, map, markersMap, visible);
        } else {
            MarkerWorkerTask task = new MarkerWorkerTask(key, options, map, markersMap, visible);
            synchronized (runningTasks) {
                runningTasks.add(task);
            }
            task.execute(key);
        }
    }

    private void addMarker(StopMarkerCacheKey key, Bitmap bitmap, MarkerOptions options, GoogleMap map,
                           HashMap<Long, FMMarker> markersMap, boolean visible) {
        if (map == null || markersMap == null) {
            return;
        }
        Marker marker = map.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        if (marker == null) {
            return;
        }
        marker.setVisible(visible);
        FMMarker previous = markersMap.put(key.getId(), new FMMarker(marker, key.getStatus()));
        if (previous != null && previous.getMapMarker() != null && previous.getMapMarker() != marker) {
            previous.getMapMarker().remove();
        }
    }

    /**
     * Draws the pin drawable at its own size (or 40 dp when it has none) with the order number
     * centred in its upper part.
     */
    Bitmap createMarkerBitmap(StopMarkerCacheKey key) {
        Drawable drawable = ContextCompat.getDrawable(context, key.getMarkerResId());
        float density = context.getResources().getDisplayMetrics().density;
        int defaultSize = Math.round(DEFAULT_MARKER_SIZE_DP * density);
        int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        String text = String.valueOf(key.getId());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(key.isMapSatellite() ? Color.BLACK : Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(width * (text.length() > 2 ? 0.3f : 0.4f));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float centreY = height * 0.4f;
        canvas.drawText(text, width / 2f, centreY + bounds.height() / 2f, paint);
        return bitmap;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * While paused, background tasks wait before drawing; unpausing wakes them.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * The cache lives in memory only (markers are cheap to redraw), so there is nothing pending
     * to write out when the map pauses.
     */
    public void flushCache() {
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    public void cancelWork() {
        synchronized (runningTasks) {
            for (MarkerWorkerTask task : runningTasks) {
                task.cancel(true);
            }
            runningTasks.clear();
        }
    }

    private class MarkerWorkerTask extends AsyncTask<StopMarkerCacheKey, Void, Bitmap> {

        private final StopMarkerCacheKey key;
        private final MarkerOptions options;
        private final GoogleMap map;
        private final HashMap<Long, FMMarker> markersMap;
        private final boolean visible;

        MarkerWorkerTask(StopMarkerCacheKey key, MarkerOptions options, GoogleMap map,
                         HashMap<Long, FMMarker> markersMap, boolean visible) {
            this.key = key;
            this.options = options;
            this.map = map;
            this.markersMap = markersMap;
            this.visible = visible;
        }

        @Override
        protected Bitmap doInBackground(StopMarkerCacheKey... params) {
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || exitTasksEarly) {
                return null;
            }
            Bitmap bitmap = createMarkerBitmap(params[0]);
            if (imageCache != null) {
                imageCache.addBitmapToCache(params[0], bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            synchronized (runningTasks) {
                runningTasks.remove(this);
            }
            if (bitmap != null && !exitTasksEarly) {
                addMarker(key, bitmap, options, map, markersMap, visible);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            synchronized (runningTasks) {
                runningTasks.remove(this);
            }
        }
    }
}
