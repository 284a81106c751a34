// Part of the Google Maps SDK stand-in (whose real classes run only inside Google Play services on
// a device): the plain view a GoogleMap stand-in draws into and takes taps from.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
class MapSurfaceView extends View {

    private final GoogleMap map;
    private final GestureDetector gestures;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                MapSurfaceView.this.map.onTap(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapSurfaceView.this.map.onTap(e.getX(), e.getY(), true);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }
}
