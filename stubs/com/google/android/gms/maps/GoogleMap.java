// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, whose real classes run only
// inside Google Play services on a device): keeps the markers, camera, map type,
// traffic/my-location layers, padding, UI settings and listeners it is given and answers from them.
// It draws itself into the plain view SupportMapFragment makes (background by map type, markers,
// the my-location dot) with a Web Mercator projection, turns taps on that view into marker/map
// click events, and fires the camera listeners after each move.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Imitates the Google Maps map object without any map data: where the real map draws map tiles,
 * this stub paints one flat colour chosen by the map type, then the markers and the my-location
 * dot, placed with a Web Mercator projection worked out here.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = this::invalidate;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private View mapView;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationManager locationManager;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener myLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            invalidate();
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap() {
    }

    // region markers

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options, redraw);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    // endregion

    // region camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = apply(update);
        invalidate();
        final CameraPosition moved = cameraPosition;
        handler.post(() -> {
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    /** The stand-in does not tween: the camera arrives at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private CameraPosition apply(CameraUpdate update) {
        CameraPosition c = cameraPosition;
        switch (update.kind) {
            case CameraUpdate.LAT_LNG_ZOOM:
                return new CameraPosition(update.latLng, clampZoom(update.zoom), c.tilt, c.bearing);
            case CameraUpdate.ZOOM_TO:
                return new CameraPosition(c.target, clampZoom(update.zoom), c.tilt, c.bearing);
            case CameraUpdate.ZOOM_BY:
                return new CameraPosition(c.target, clampZoom(c.zoom + update.zoom), c.tilt, c.bearing);
            default:
                return fitBounds(update.bounds, update.padding);
        }
    }

    /** The largest zoom at which the bounds fit the padded view, centred on the bounds. */
    private CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        int width = mapView.getWidth() - paddingLeft - paddingRight - 2 * padding;
        int height = mapView.getHeight() - paddingTop - paddingBottom - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double tile = 256.0 * density();
        double zoomX = east > west ? log2(width / (tile * (east - west))) : MAX_ZOOM;
        double zoomY = south > north ? log2(height / (tile * (south - north))) : MAX_ZOOM;
        LatLng center = new LatLng(latitudeOf((north + south) / 2.0), longitudeOf((west + east) / 2.0));
        return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)),
                cameraPosition.tilt, cameraPosition.bearing);
    }

    // endregion

    // region settings and layers

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only the flag changes and the view is redrawn; unlike the real map, no traffic is ever
        // drawn.
        trafficEnabled = enabled;
        invalidate();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** The my-location layer follows the device's fixes through LocationManager while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startMyLocation();
        } else {
            stopMyLocation();
        }
        invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last fix of the my-location layer, or null when it is off or has none yet. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Pixels at each edge that the camera keeps free (its centre is the padded area's centre). */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidate();
    }

    private void startMyLocation() {
        if (mapView == null || locationManager != null) {
            return;
        }
        locationManager = (LocationManager) mapView.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                myLocation = last;
            }
        }
        // The passive provider hears every fix any provider gives this app.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f,
                myLocationListener, Looper.getMainLooper());
    }

    private void stopMyLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(myLocationListener);
            locationManager = null;
        }
    }

    // endregion

    // region listeners

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        fireLoadedWhenLaidOut();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Kept for draggable markers; the markers the app adds are not draggable, so it never fires. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // endregion

    // region the map view (used by SupportMapFragment and MapSurfaceView)

    void attachView(View view) {
        if (mapView != null && view == null) {
            stopMyLocation();
        }
        mapView = view;
        if (view != null && myLocationEnabled) {
            startMyLocation();
        }
    }

    void onViewLaidOut() {
        fireLoadedWhenLaidOut();
    }

    /** The map has "loaded" once its view has a size; the callback runs once, on the main looper. */
    private void fireLoadedWhenLaidOut() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback != null && mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            mapLoadedCallback = null;
            handler.post(callback::onMapLoaded);
        }
    }

    /** A tap on a visible marker goes to the marker listener, anywhere else to the map listener. */
    void onTap(float x, float y, boolean longPress) {
        if (longPress) {
            if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(fromScreen(x, y));
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerHit(marker, x, y)) {
                // Unlike the real map, which also opens the marker's info window, a click the
                // listener does not consume here only centres the camera on the marker.
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    // Default behaviour: centre the camera on the marker.
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void draw(Canvas canvas) {
        switch (mapType) {
            case MAP_TYPE_NONE:
                canvas.drawColor(Color.WHITE);
                break;
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(0x2F, 0x4F, 0x3A));
                break;
            case MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(0xDD, 0xE5, 0xC8));
                break;
            default:
                canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
                break;
        }
        float dp = density();
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                float left = p.x - marker.getAnchorU() * icon.getWidth();
                // An icon wholly beside the canvas shows nothing (and the host's software canvas
                // fails on it).
                if (left < canvas.getWidth() && left + icon.getWidth() > 0) {
                    canvas.drawBitmap(icon, left, p.y - marker.getAnchorV() * icon.getHeight(), null);
                }
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y - 8 * dp, 8 * dp, paint);
            }
        }
        if (myLocationEnabled && myLocation != null) {
            PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * dp, paint);
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(p.x, p.y, 6 * dp, paint);
        }
    }

    private boolean markerHit(Marker marker, float x, float y) {
        PointF p = toScreen(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float w = icon != null ? icon.getWidth() : 16 * density();
        float h = icon != null ? icon.getHeight() : 16 * density();
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    private void invalidate() {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    // endregion

    // region projection (Web Mercator, 256 dp tiles)

    private PointF toScreen(LatLng point) {
        // Tilt and bearing are kept in the camera but ignored here, so drawing and hit-testing
        // always use a flat, north-up view, unlike the real map, which rotates and tilts.
        double world = worldSize();
        double dx = mercatorX(point.longitude) - mercatorX(cameraPosition.target.longitude);
        dx = dx - Math.floor(dx + 0.5);
        double dy = mercatorY(point.latitude) - mercatorY(cameraPosition.target.latitude);
        return new PointF((float) (centerX() + dx * world), (float) (centerY() + dy * world));
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double mx = mercatorX(cameraPosition.target.longitude) + (x - centerX()) / world;
        double my = mercatorY(cameraPosition.target.latitude) + (y - centerY()) / world;
        return new LatLng(latitudeOf(Math.max(0.0, Math.min(1.0, my))), longitudeOf(mx));
    }

    private double worldSize() {
        return 256.0 * density() * Math.pow(2.0, cameraPosition.zoom);
    }

    private float centerX() {
        int width = mapView != null ? mapView.getWidth() : 0;
        return paddingLeft + (width - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        int height = mapView != null ? mapView.getHeight() : 0;
        return paddingTop + (height - paddingTop - paddingBottom) / 2f;
    }

    private float density() {
        return mapView != null ? mapView.getResources().getDisplayMetrics().density : 1f;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // endregion
}
