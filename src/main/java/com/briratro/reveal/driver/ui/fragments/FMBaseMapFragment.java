/*
 * Hosts a Google map under a layer of its own controls, tracks the driver's position and draws
 * stop markers, leaving the stop-display actions to subclasses. Setup runs in a fixed lifecycle
 * order. onAttach gets the activity listener and the controller; onCreate restores state and
 * builds the location callback and image worker; onCreateView adds the overlay; onActivityCreated
 * creates the location client, requests the map and registers observers; onResume starts updates.
 * Stops go to imageWorker.addStopMarker, which fills markersMap, and the zoom methods read that
 * map to fit the camera. Two state fields, mapStatus and pinStatus, decide which controls show and
 * how many markers count, and both survive instance-state saves.
 */
package com.briratro.reveal.driver.ui.fragments;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.local.FMMarker;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.eventbus.map.MapActionEvent;
import com.briratro.reveal.driver.eventbus.network.NetworkConnectivityEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.ui.FmMap;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.fragments.dialog.LocationSettingsDialog;
import com.briratro.reveal.driver.ui.presenter.FMMapFragmentObserver;
import com.briratro.reveal.driver.ui.stops.StopsScheduledDateComparator;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DateUtils;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.animation.AnimationFactory;
import com.briratro.reveal.driver.util.cache.ImageCache;
import com.briratro.reveal.driver.util.cache.ImageWorker;
import com.briratro.reveal.driver.util.cache.StopMarkerCacheKey;
import com.briratro.reveal.driver.util.network.NetworkMonitor;
import com.briratro.reveal.driver.util.permissions.PermissionHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

public abstract class FMBaseMapFragment extends SupportMapFragment implements FmMap, FMMapFragmentObserver {

    // region variables

    public static final String TAG = FMBaseMapFragment.class.getName();

    public static final float COORDINATE_OFFSET_LATITUDE = 0.0002f;

    public static final float COORDINATE_OFFSET_LONGITUDE = 0.0005f;

    /**
     * Caps how many stops addStopMarkersOnMap draws unless all stops are requested in full screen.
     * It is also the threshold nextPinStatus and checkShowStopsLabel use to decide whether a
     * separate "show all" step is offered.
     */
    private static final int MAX_STOPS_PER_PAGE = 10;
    /**
     * Cap used by addStopMarkersOnMap only when pinStatus is SHOW_ALL_STOPS and the map is not in
     * DETAIL_TILES_ON.
     */
    private static final int MAX_ALL_STOPS = 200;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the two enum keys
     * store each enum's int value, not its ordinal.
     */
    protected static final String PIN_STATUS = "pinStatus";
    protected static final String IS_STATUS_BAR_HIDDEN = "statusBarHidden";
    protected static final String MAP_STATUS = "mapStatus";

    /**
     * Duration in milliseconds of each corner-icon slide. slideOutIcons also waits this long
     * before setting the icons GONE, so the views vanish only after they have slid off.
     */
    private final int LEFT_RIGHT_INTERVAL = 200;

    /**
     * Duration in milliseconds of the option menu slide up or down; closeMapOptionMenu waits the
     * same time before setting the menu GONE.
     */
    private final int MENU_UP_DOWN_INTERVAL = 500;

    protected Device device;

    protected MainActionListener mainActionListener;

    /**
     * Flipped by toggleFullScreen and saved with the instance state; onViewCreated reads it after
     * a restore to decide whether the action bar must be hidden again.
     */
    private boolean statusBarHidden = false;

    /**
     * Set until a first fix has moved the camera, so only the first location update recenters the
     * map. showLocation clears it only when the map is loaded, so an early fix that could not move
     * the camera leaves it set for the next one.
     */
    private Boolean isFirstLocation = true;

    /**
     * Set in onAttach; it receives every new driver location, or null when location services go
     * off, and supplies the current stop list that the stop-button labels count.
     */
    private IControllerFragment controller;

    /**
     * DETAIL_TILES_ON is the embedded, non-full-screen state; the click handlers, toggleFullScreen
     * and onMapViewClick move it between the three values.
     */
    private MapStatus mapStatus = MapStatus.DETAIL_TILES_ON;

    /**
     * Filled through imageWorker.addStopMarker. zoomToMarkers compares the keys against 10.
     * updateMapMarkerWithMapMode passes each key back as the first StopMarkerCacheKey argument,
     * the slot addStopMarkersOnMap fills with getLocalOrder().
     */
    private HashMap<Long, FMMarker> markersMap = new HashMap<>();

    /**
     * Held while stop markers are added and the camera is fitted in showStopsOnMap and
     * updateStops, so one marker batch is zoomed to before another is added. clearMarkers runs
     * before the lock is taken.
     */
    private final Object aLock = new Object();

    /**
     * Created in onCreate, paused and flushed in onPause, resumed in setupUI and closed in
     * onDestroy; it builds marker icons and puts each finished marker into markersMap.
     */
    private ImageWorker imageWorker;

    private ViewGroup rootView;

    /**
     * Latest known driver position, from the last-location lookup, the fused callback or
     * onMapMyLocationChange. The settings observer sets it to null when location services go off,
     * and zoomToMarkers and zoomToMarker add it to the camera bounds when present.
     */
    private Location myLocation;

    /**
     * Both are created in onActivityCreated, registered as a receiver in onResume and unregistered
     * in onPause.
     */
    private IntentFilter networkFilter;

    private NetworkMonitor networkMonitor;

    // region Map UI variables

    private boolean isMapLoaded = false;

    private ImageButton mapOptionButton;

    private View mapOptionMenuView;

    private View mapOptionView;

    private View myLocationView;

    private ImageButton myLocationButton;

    /**
     * Null until the getMapAsync callback in setupGoogleMap delivers the map; clearMarkers and
     * both enableLocation methods check for that.
     */
    private GoogleMap map;

    private TextView showAllStopsButton;

    private View showAllStopView;

    private View closeMapFullScreenView;

    private ImageButton closeMapFullScreenButton;

    private ImageView satelliteIcon;

    private TextView satelliteText;

    private ImageView trafficIcon;

    private TextView trafficText;

    private ImageView stopsIcon;

    private TextView stopsText;

    private LocationSettingsChangedObserver locationChangeObserver;

    /**
     * Chooses how many stop markers show. It is restored from the bundle, or set from the
     * show-stops preference on a fresh start, and advanced by nextPinStatus.
     */
    protected PinStatus pinStatus = PinStatus.SHOW_10_STOPS;

    protected LayoutInflater layoutInflater;

    private View connectionStatusView;

    private View topButtonsView;

    /**
     * Built while fields are initialised, before any lifecycle method runs, and handed to
     * requestLocationUpdates in startLocationUpdates.
     */
    private LocationRequest locationRequest = initLocationRequest();
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Kept so positionTopButtonsBelowView can remove the listener it added before it adds a new
     * one, leaving one banner listener per observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener;

    // endregion

    public enum PinStatus {
        /**
         * Declaration order matches the cycle in nextPinStatus, which moves SHOW_10_STOPS to
         * SHOW_ALL_STOPS or HIDE_ALL_STOPS, then HIDE_ALL_STOPS, then back to SHOW_10_STOPS.
         */
        SHOW_10_STOPS(0),
        SHOW_ALL_STOPS(1),
        HIDE_ALL_STOPS(2);

        /**
         * The int that onSaveInstanceState stores; fromValue maps it back.
         */
        private int value;

        PinStatus(int value) {
            this.value = value;
        }

        /**
         * Any value other than 1 or 2 gives SHOW_10_STOPS. A bundle with no PIN_STATUS entry makes
         * getInt return 0, which also lands here as SHOW_10_STOPS.
         */
        public static PinStatus fromValue(int value) {
            switch (value) {
                case 0:
                    return PinStatus.SHOW_10_STOPS;
                case 1:
                    return PinStatus.SHOW_ALL_STOPS;
                case 2:
                    return PinStatus.HIDE_ALL_STOPS;
                default:
                    return PinStatus.SHOW_10_STOPS;
            }
        }
    }

    /**
     * DETAIL_TILES_ON is the embedded map. FULL_MAP is full screen with the corner icons.
     * MAP_OPTION_MENU_ON is full screen with the option menu raised in place of the icons, and
     * isMapFullscreen counts both of the last two as full screen.
     */
    public enum MapStatus {
        DETAIL_TILES_ON(0),

        FULL_MAP(1),

        MAP_OPTION_MENU_ON(2);

        private int value;

        MapStatus(int value) {
            this.value = value;
        }

        /**
         * Unknown values, including the 0 that getInt returns for a missing key, give
         * DETAIL_TILES_ON.
         */
        public static MapStatus fromValue(int value) {
            switch (value) {
                case 0:
                    return MapStatus.DETAIL_TILES_ON;
                case 1:
                    return MapStatus.FULL_MAP;
                case 2:
                    return MapStatus.MAP_OPTION_MENU_ON;
                default:
                    return MapStatus.DETAIL_TILES_ON;
            }
        }
    }

    /**
     * Watches the secure location-providers setting. It is registered in onActivityCreated and
     * unregistered in onDestroyView, so the my-location layer and the stored fix follow the system
     * switch while the view exists.
     */
    private final class LocationSettingsChangedObserver extends ContentObserver {

        /**
         * Created when the observer is built in onCreate, from the activity attached at that time.
         */
        final Device device = DeviceToolBox.createDeviceToolBox(getActivity());

        LocationSettingsChangedObserver(Handler handler) {
            super(handler);
        }

        /**
         * When location services are switched off, the layer is turned off and both the local fix
         * and the controller's copy are cleared so no stale position is used for zooming.
         * Switching on only re-enables the layer; a new fix comes from the location callback.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!device.locationServicesEnabled()) {
                enableLocation(false);
                myLocation = null;
                controller.setDriverLocation(null);
            } else {
                enableLocation(true);
            }
        }

        /**
         * Returning true asks for change notifications even when the change came from this
         * observer's own process.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    }

    //region Listeners

    public FMBaseMapFragment() {
        // Force the fragment to be retained during configuration changes.
        setRetainInstance(true);
    }

    /**
     * Fails at attach time unless the activity implements MainActionListener, since the action-bar
     * calls in toggleFullScreen go through it. The controller is looked up through the activity's
     * support fragment manager.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof MainActionListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        } else {
            this.mainActionListener = (MainActionListener) activity;
            this.controller = ControllerFragment.create(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * After a restore, all three UI states come from the bundle. On a fresh start only pinStatus
     * is set, from the saved show-stops preference, and statusBarHidden and mapStatus keep their
     * field defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            statusBarHidden = savedInstanceState.getBoolean(IS_STATUS_BAR_HIDDEN);
            mapStatus = MapStatus.fromValue(savedInstanceState.getInt(MAP_STATUS));
            pinStatus = PinStatus.fromValue(savedInstanceState.getInt(PIN_STATUS));
        } else {
            if (isShowStops()) {
                pinStatus = PinStatus.SHOW_10_STOPS;
            } else {
                pinStatus = PinStatus.HIDE_ALL_STOPS;
            }
        }

        device = DeviceToolBox.createDeviceToolBox(getActivity());

        // Handler is bound to the calling thread's looper, so onChange runs on the thread that ran
        // onCreate.
        locationChangeObserver = new LocationSettingsChangedObserver(new Handler());

        initImageWorker();

        // Handles each fix in a batch in order, passing it to the controller and storing it. On
        // the first fix it fits the camera to the markers when stops are shown and clears the
        // flag. Otherwise it calls zoomToMyMarker, whose showLocation clears the flag only if the
        // map is loaded, so a later fix retries.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    controller.setDriverLocation(location);
                    myLocation = location;

                    if (isFirstLocation) {
                        if (isShowStops()) {
                            zoomToMarkers(false);
                            isFirstLocation = false;
                        } else {
                            zoomToMyMarker();
                        }
                    }
                }
            }
        };
    }

    protected IControllerFragment getController() {
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // The map view from SupportMapFragment becomes the root. The overlay layout is inflated
        // without attaching and wrapped in a FrameLayout added after the map view, so the controls
        // draw above the map.
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fm_base_map, rootView, false);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(inflatedView);

        rootView.addView(frameLayout);

        showAllStopsButton = (TextView) inflatedView.findViewById(R.id.map_show_all_stops_button);

        closeMapFullScreenButton = (ImageButton) inflatedView.findViewById(R.id.map_full_screen_close_button);

        mapOptionButton = (ImageButton) inflatedView.findViewById(R.id.map_option_button);

        myLocationButton = (ImageButton) inflatedView.findViewById(R.id.map_my_location_button);

        showAllStopView = inflatedView.findViewById(R.id.map_show_all_stop);

        closeMapFullScreenView = inflatedView.findViewById(R.id.map_full_screen_close);

        mapOptionView = inflatedView.findViewById(R.id.map_option);

        myLocationView = inflatedView.findViewById(R.id.map_my_location);

        topButtonsView = inflatedView.findViewById(R.id.map_full_screen_top_view);

        View showOrHideSatelliteButton = inflatedView.findViewById(R.id.show_hide_satellite_view);

        satelliteIcon = (ImageView) inflatedView.findViewById(R.id.map_satellite_icon);

        satelliteText = (TextView) inflatedView.findViewById(R.id.map_option_satellite_text);

        View showOrHideTrafficButton = inflatedView.findViewById(R.id.show_hide_traffic_view);

        trafficIcon = (ImageView) inflatedView.findViewById(R.id.map_traffic_icon);

        trafficText = (TextView) inflatedView.findViewById(R.id.map_option_traffic_text);

        View showOrHideStopsButton = inflatedView.findViewById(R.id.show_hide_stops_view);

        // The stops toggle in the option menu is always hidden. showOrHideStops still updates its
        // icon and text because persistMapSetting calls it when the map is ready.
        showOrHideStopsButton.setVisibility(View.GONE);

        stopsIcon = (ImageView) inflatedView.findViewById(R.id.map_stops_icon);

        stopsText = (TextView) inflatedView.findViewById(R.id.map_option_stops_text);

        Button closeOptionMenuButton = (Button) inflatedView.findViewById(R.id.close_map_option_menu);

        mapOptionMenuView = inflatedView.findViewById(R.id.map_option_menu);

        showAllStopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllStopsButtonOnClick();
            }
        });

        // Sets DETAIL_TILES_ON before toggling, while toggleFullScreen picks the status again from
        // statusBarHidden, which on this path is about to become false.
        closeMapFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStatus = MapStatus.DETAIL_TILES_ON;
                toggleFullScreen();
            }
        });

        // Records the menu state first so a later map tap in onMapViewClick closes the menu rather
        // than leaving full screen.
        mapOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStatus = MapStatus.MAP_OPTION_MENU_ON;
                showOptionMenu();
            }
        });

        // With location services off it opens the settings dialog with request code 11. Otherwise
        // it turns the my-location layer on if needed and centres with animation on the stored fix
        // when permission exists, or runs the permission check.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!device.locationServicesEnabled()) {
                    LocationSettingsDialog.show(getActivity().getFragmentManager(), 11);
                } else {
                    if (!map.isMyLocationEnabled()) {
                        enableLocation(true);
                    }
                    if (hasLocationPermission()) {
                        showMyLocation(myLocation, true);
                    } else {
                        PermissionHelper permissionHelper = new PermissionHelper();
                        permissionHelper.performPermissionCheck(getContext());
                    }
                }
            }
        });

        showOrHideSatelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideSatelliteButtonOnClick();
            }
        });

        showOrHideTrafficButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideTrafficButtonOnClick();
            }
        });

        showOrHideStopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideStopsButtonOnClick();
            }
        });

        // Closing the menu returns to FULL_MAP, and passing true slides the corner icons back in.
        closeOptionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapStatus = MapStatus.FULL_MAP;
                closeMapOptionMenu(true);
            }
        });


        return rootView;
    }

    /**
     * Reads the stored preference, which nextPinStatus, checkShowStopsLabel and
     * showOrHideStopsButtonOnClick write.
     */
    protected boolean isShowStops() {
        return AppPreferences.get().isMapShowingStops();
    }

    /**
     * Posts the full-screen change on the app event bus; toggleFullScreen passes the runtime
     * subclass as the origin.
     */
    protected void onMapFullscreenAction(boolean isFullScreen, Class originatingClass) {
        DriverApp.appEventBus.post(new MapActionEvent(isFullScreen, originatingClass));
    }

    /**
     * Low-power priority only; no interval is set here, so the fused provider's request defaults
     * apply.
     */
    private LocationRequest initLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER);
        return locationRequest;

    }

    /**
     * One-shot read of the last cached position; a null result, when no fix is cached, is ignored
     * and leaves myLocation unchanged.
     */
    private void loadLocation() {
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        myLocation = location;
                        controller.setDriverLocation(location);
                    }
                });
    }

    /**
     * Starts updates and registers the connectivity receiver as not exported. A registration
     * failure raises IllegalArgumentException, which is logged and not rethrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();

        try {
            ContextCompat.registerReceiver(requireActivity(), networkMonitor, networkFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (IllegalArgumentException e) {
            Logger.e("NetworkMonitor receiver registered - " + e.getMessage());
        }
        setupUI();
    }

    /**
     * Runs from onResume and again from onMapReady. The first run may happen before the map
     * exists, which makes enableLocation a no-op, so the second run applies the layer state once
     * the map is set.
     */
    private void setupUI() {
        final Device device = DeviceToolBox.createDeviceToolBox(getActivity());
        if (!device.locationServicesEnabled()) {
            enableLocation(false);
        } else {
            enableLocation(true);
        }

        try {
            // Undoes the early-exit flag onPause set, so icon loading resumes.
            imageWorker.setExitTasksEarly(false);
        } catch (Exception e) {
            Logger.e("something happened with image worker and cache - " + e.getMessage());
        }

        // onPause removed the banner view, so if the monitor still reports the warning banner as
        // showing it is rebuilt and slid in again.
        if (NetworkMonitor.showingConnectivityWarningBanner(getActivity())) {
            showConnectivityBanner();
        }
    }

    /**
     * Releases the work onResume started: location updates, the receiver and image loading. Any
     * exception from the image worker or banner teardown is logged.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopLocationUpdates();
        // unregisterReceiver should match that in onResume()
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught so pause continues.
            requireActivity().unregisterReceiver(networkMonitor);
        } catch (IllegalArgumentException e) {
            Logger.e("NetworkMonitor receiver not registered - " + e.getMessage());
        }

        try {
            imageWorker.setPauseWork(false);
            imageWorker.setExitTasksEarly(true);
            imageWorker.flushCache();

            boolean isConnectivityBannerShowing = NetworkMonitor.showingConnectivityWarningBanner(getActivity());
            if (isConnectivityBannerShowing) {
                Logger.d("Map connectivityBannerShowing %b", isConnectivityBannerShowing);
                // Detaches the banner view so createConnectivityBanner can add the same instance
                // again when setupUI calls for it after resume.
                if (connectionStatusView != null && connectionStatusView.getParent() != null) {
                    connectionStatusView.setVisibility(View.INVISIBLE);
                    ((ViewGroup) connectionStatusView.getParent()).removeView(connectionStatusView);
                }
            }
        } catch (Exception e) {
            Logger.e("something happened with image worker and cache - " + e.getMessage());
        }
    }

    private void stopLocationUpdates() {
        // Uses the client and callback set in onActivityCreated and onCreate; onPause is the only
        // caller.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroyView() {
        // Clears drawn markers and unregisters the settings observer, pairing with the
        // registration in onActivityCreated, which runs again for each new view.
        super.onDestroyView();
        if (map != null) {
            map.clear();
        }

        getActivity().getContentResolver().unregisterContentObserver(locationChangeObserver);

    }

    @Override
    public void onDestroy() {
        // The image cache is closed only here, once for the fragment's whole life.
        super.onDestroy();
        cleanImageWorker();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        setupGoogleMap();

        getActivity().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                true,
                locationChangeObserver);

        networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkMonitor = NetworkMonitor.init(getActivity());

        // Seeds myLocation from the cached last fix so zoom bounds can include it before any live
        // update arrives.
        if (hasLocationPermission()) {
            loadLocation();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // Stores only the enum int values and the status-bar flag; markers and location are not
        // saved.
        super.onSaveInstanceState(state);
        state.putBoolean(IS_STATUS_BAR_HIDDEN, statusBarHidden);
        state.putInt(MAP_STATUS, mapStatus.value);
        state.putInt(PIN_STATUS, pinStatus.value);
    }

    /**
     * The worker uses a cache named for marker images with a quarter of the memory-cache share; it
     * is built in onCreate so it exists before any marker is added.
     */
    private void initImageWorker() {
        // Initialize Worker to process background threads (loading resources etc.)
        imageWorker = new ImageWorker(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "marker_images");
        cacheParams.setMemCacheSizePercent(0.25f);
        imageWorker.addImageCache(getFragmentManager(), cacheParams);
    }

    /**
     * Closes the cache and then cancels pending work; any exception is logged so onDestroy
     * completes.
     */
    private void cleanImageWorker() {
        try {
            imageWorker.closeCache();
            imageWorker.cancelWork();
        } catch (Exception e) {
            Logger.e("something happened with image worker and cache - " + e.getMessage());
        }
    }

    /**
     * Fits the camera to the markers once after the first layout pass and then removes the
     * listener, because a bounds camera update with padding needs a laid-out map view;
     * zoomToMarkers logs the failure if it comes too early.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On create view is finished, move the map to the markers.
        final ViewTreeObserver observer = view.getViewTreeObserver();

        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    zoomToMarkers(false);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // On restore, reapplies the full-screen UI the saved mapStatus describes, but only if the
        // saved statusBarHidden shows the action bar was hidden; the button label is refreshed
        // either way.
        if (savedInstanceState != null) {
            switch (mapStatus) {
                case FULL_MAP:
                    if (statusBarHidden) {
                        hideActionBar();
                        slideInIcons();
                    }
                    break;
                case MAP_OPTION_MENU_ON:
                    if (statusBarHidden) {
                        hideActionBar();
                        showOptionMenu();
                    }
                    break;
                case DETAIL_TILES_ON:
                default:
                    break;
            }
            checkShowStopsLabel();
        }
    }

//endregion

    // region  Map controls

    @Override
    public boolean isMapFullscreen() {
        // True for both full-screen states, including while the option menu is open.
        return MapStatus.FULL_MAP == mapStatus || MapStatus.MAP_OPTION_MENU_ON == mapStatus;
    }

    @Override
    public void toggleFullScreen() {
        // The new value of statusBarHidden alone decides the direction, whatever mapStatus was.
        statusBarHidden = !statusBarHidden;


        // Entering full screen: icons slide in 400 ms after the action bar is hidden, and the map
        // gets 100 px top padding so its own controls sit below the icon row. Leaving: the menu
        // closes without bringing icons back, the icons slide out, and 100 ms later the action
        // bar, padding and event are restored.
        if (statusBarHidden) {
            mapStatus = MapStatus.FULL_MAP;
            hideActionBar();
            new Handler().postDelayed(this::slideInIcons, 400);
            map.setPadding(0, 100, 0, 0);
            onMapFullscreenAction(true, FMBaseMapFragment.this.getClass());
        } else {
            mapStatus = MapStatus.DETAIL_TILES_ON;
            if (mapOptionMenuView.isShown()) {
                closeMapOptionMenu(false);
            }
            slideOutIcons();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showActionBar();
                    map.setPadding(0, 0, 0, 0);
                    onMapFullscreenAction(false, FMBaseMapFragment.this.getClass());
                }
            }, 100);
        }
    }

    protected void hideActionBar() {
        // Both action-bar calls go to the activity captured in onAttach.
        mainActionListener.hideActionBar();
    }

    protected void showActionBar() {
        mainActionListener.showActionBar();
    }

    //endregion

    // region Map callbacks

    public void onMapLoaded() {
        // Called from the map's loaded callback set in setupGoogleMap; until then the camera
        // methods skip all camera moves.
        isMapLoaded = true;
        Logger.v(TAG + " %s", "on map loaded");
    }

    @Override
    public void onMapViewClick(LatLng latLng) {
        switch (mapStatus) {
            case DETAIL_TILES_ON:
                if (getActivity() != null) {
                    toggleFullScreen();
                }
                break;
            case FULL_MAP:
                mapStatus = MapStatus.DETAIL_TILES_ON;
                break;
            case MAP_OPTION_MENU_ON:
                closeMapOptionMenu(true);
                mapStatus = MapStatus.FULL_MAP;
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks that subclasses may override; setupMapClickListeners routes the map's camera,
     * marker and long-click events here.
     */
    @Override
    public void onMapCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapMarkerClick(Marker marker) {
    }

    @Override
    public void onMapMarkerDrag(Marker marker) {
    }

    @Override
    public void onMapViewLongClick(LatLng latLng) {
    }

    @Override
    public void onMapMyLocationChange(Location location) {
        // Ignored once detached. A non-null fix is stored and sent to the controller. The first
        // call recentres without animation, and a null location on that call goes to
        // showMyLocation, which shows the cannot-locate dialog.
        if (isAdded()) {
            if (location != null) {
                controller.setDriverLocation(location);
                myLocation = location;
            }
            if (isFirstLocation) {
                isFirstLocation = false;
                showMyLocation(location, false);
            }
        }
    }

    @Override
    public void showOptionMenu() {
        // Icons slide out as the menu slides up, since the menu takes their place.
        slideOutIcons();
        mapOptionMenuView.setVisibility(View.VISIBLE);
        slideInFromBottom(mapOptionMenuView, MENU_UP_DOWN_INTERVAL);
    }

    @Override
    public void showMyLocation(Location location, boolean showAnimation) {
        // Three outcomes: settings dialog when services are off, camera move when a location
        // exists, otherwise a dismissable cannot-locate alert.
        if (!device.locationServicesEnabled()) {
            LocationSettingsDialog.show(getActivity().getFragmentManager(), 11);
        } else if (location != null) {
            showLocation(location, showAnimation);
        } else {
            new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setCancelable(true)
                .setMessage(R.string.map_cannot_get_my_location)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .create()
                .show();
        }
    }

    @Override
    public void showOrHideSatellite() {
        // Applies the stored preference. Satellite gives hybrid tiles, and the buttons and label
        // colour switch to their variants for a dark backdrop. Markers are re-rendered when stops
        // are shown because the satellite flag is part of each marker's icon key.
        if (AppPreferences.get().isMapShowingSatellite()) {
            satelliteIcon.setImageResource(R.drawable.map_settings_satellite_icon);
            satelliteText.setText(R.string.map_option_hide_satellite);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            showAllStopsButton.setBackground(getResources().getDrawable(R.drawable.map_show_all_stops_button_ondark_selector));
            showAllStopsButton.setTextColor(getResources().getColor(R.color.black));
            closeMapFullScreenButton.setBackground(getResources().getDrawable(R.drawable.map_close_button_ondark_selector));
            mapOptionButton.setBackground(getResources().getDrawable(R.drawable.map_setting_button_ondark_selector));
            myLocationButton.setBackground(getResources().getDrawable(R.drawable.map_my_location_button_ondark_selector));
        } else {
            satelliteIcon.setImageResource(R.drawable.map_settings_satellite_icon_inactive);
            satelliteText.setText(R.string.map_option_show_satellite);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            showAllStopsButton.setBackground(getResources().getDrawable(R.drawable.map_show_all_stops_button_selector));
            showAllStopsButton.setTextColor(getResources().getColor(R.color.white));
            closeMapFullScreenButton.setBackground(getResources().getDrawable(R.drawable.map_close_button_selector));
            mapOptionButton.setBackground(getResources().getDrawable(R.drawable.map_setting_button_selector));
            myLocationButton.setBackground(getResources().getDrawable(R.drawable.map_my_location_button_selector));
        }
        if (isShowStops()) {
            updateMapMarkerWithMapMode();
        }
    }

    @Override
    public void showOrHideTraffic() {
        // Applies the stored traffic preference to the icon, the label and the map's traffic
        // layer.
        if (AppPreferences.get().isMapShowingTraffic()) {
            trafficIcon.setImageResource(R.drawable.map_settings_show_traffic_icon);
            trafficText.setText(R.string.map_option_hide_traffic);
            map.setTrafficEnabled(true);
        } else {
            trafficIcon.setImageResource(R.drawable.map_settings_show_traffic_icon_inactive);
            trafficText.setText(R.string.map_option_show_traffic);
            map.setTrafficEnabled(false);
        }
    }

    @Override
    public void showOrHideStops() {
        // Keyed on pinStatus, not the preference, and it only changes visibility of markers
        // already in markersMap; none are added or removed.
        if (pinStatus != PinStatus.HIDE_ALL_STOPS) {
            stopsIcon.setImageResource(R.drawable.map_settings_show_stops_icon);
            stopsText.setText(R.string.map_option_hide_stops);
            showStopMarkers();
        } else {
            stopsIcon.setImageResource(R.drawable.map_settings_show_stops_icon_inactive);
            stopsText.setText(R.string.map_option_show_stops);
            hideStopMarkers();
        }
    }

    @Override
    public void closeMapOptionMenu(boolean goingToFullScreen) {
        // The menu stays VISIBLE during the slide down and goes GONE after the same interval.
        // Icons slide back only when going to full screen, not when toggleFullScreen is leaving
        // it.
        slideOutToBottom(mapOptionMenuView, MENU_UP_DOWN_INTERVAL);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapOptionMenuView.setVisibility(View.GONE);
            }
        }, MENU_UP_DOWN_INTERVAL);

        if (goingToFullScreen) {
            slideInIcons();
        }
    }

    private void nextPinStatus() {
        // Advances the cycle, stores whether stops are shown, and sets the button text to the next
        // action. With 15 stops SHOW_10_STOPS moves to SHOW_ALL_STOPS; with 8 stops or a null list
        // it skips straight to HIDE_ALL_STOPS, because "all" would add nothing beyond 10.
        switch (pinStatus) {
            case SHOW_10_STOPS:
                if (controller.getCurrentStops() != null && controller.getCurrentStops().size() > MAX_STOPS_PER_PAGE) {
                    showAllStopsButton.setText(R.string.map_option_hide_stops);
                    pinStatus = PinStatus.SHOW_ALL_STOPS;
                    AppPreferences.get().setMapShowingStops(true);
                } else {
                    showAllStopsButton.setText(R.string.map_option_show_ten_stops);
                    pinStatus = PinStatus.HIDE_ALL_STOPS;
                    AppPreferences.get().setMapShowingStops(false);
                }

                break;
            case SHOW_ALL_STOPS:
                AppPreferences.get().setMapShowingStops(false);
                showAllStopsButton.setText(R.string.map_option_show_ten_stops);
                pinStatus = PinStatus.HIDE_ALL_STOPS;
                break;
            case HIDE_ALL_STOPS:
                AppPreferences.get().setMapShowingStops(true);
                if (controller.getCurrentStops() != null && controller.getCurrentStops().size() > MAX_STOPS_PER_PAGE) {
                    showAllStopsButton.setText(R.string.map_option_show_all_stops);
                } else {
                    showAllStopsButton.setText(R.string.map_option_hide_stops);
                }
                pinStatus = PinStatus.SHOW_10_STOPS;
                break;
            default:
                break;
        }
    }

    // set the label of show stops button
    public void checkShowStopsLabel() {
        // Besides the label, it writes the show-stops preference so it matches pinStatus, as
        // nextPinStatus does.
        switch (pinStatus) {
            case SHOW_10_STOPS:
                AppPreferences.get().setMapShowingStops(true);
                if (controller.getCurrentStops() != null && controller.getCurrentStops().size() > MAX_STOPS_PER_PAGE) {
                    showAllStopsButton.setText(R.string.map_option_show_all_stops);
                } else {
                    showAllStopsButton.setText(R.string.map_option_hide_stops);
                }
                break;
            case SHOW_ALL_STOPS:
                showAllStopsButton.setText(R.string.map_option_hide_stops);
                AppPreferences.get().setMapShowingStops(true);
                break;
            case HIDE_ALL_STOPS:
                showAllStopsButton.setText(R.string.map_option_show_ten_stops);
                AppPreferences.get().setMapShowingStops(false);
                break;
            default:
                break;
        }
    }

    public void showOrHideSatelliteButtonOnClick() {
        // The preference is toggled before showOrHideSatellite runs because that method only reads
        // the stored value.
        AppPreferences.get().toggleMapShowingSatellite();
        showOrHideSatellite();
    }

    public void showOrHideTrafficButtonOnClick() {
        // Same order as the satellite toggle: store the new value, then apply it.
        AppPreferences.get().toggleMapShowingTraffic();
        showOrHideTraffic();
    }

    public void showAllStopsButtonOnClick() {
        // Advances pinStatus first so showOrHideAllStops acts on the new state.
        nextPinStatus();
        showOrHideAllStops();
    }

    public void showOrHideStopsButtonOnClick() {
        // Toggles the preference, but showOrHideStops follows pinStatus; the camera is refitted
        // only when the preference is now on.
        AppPreferences.get().toggleMapShowingStops();

        showOrHideStops();
        if (isShowStops()) {
            zoomToMarkers(false);
        }
    }

    public void showOrHideAllStops() {
        // SHOW_10_STOPS and SHOW_ALL_STOPS hand drawing to showStops and showAllStops;
        // HIDE_ALL_STOPS removes every marker.
        switch (pinStatus) {
            case SHOW_10_STOPS:
                showStops();
                break;
            case SHOW_ALL_STOPS:
                showAllStops();
                break;
            case HIDE_ALL_STOPS:
                clearMarkers();
                break;
            default:
                break;
        }
    }

    /**
     * Named for the event bus's main-thread delivery convention; a null event is ignored.
     */
    public void onEventMainThread(NetworkConnectivityEvent event) {
        if (event != null) {
            updateNetworkConnectivityBanner(event);
        }
    }

    public void updateNetworkConnectivityBanner(NetworkConnectivityEvent event) {
        // Connected hides the warning banner; disconnected shows it.
        if (event.isConnected()) {
            hideConnectivityBanner();
        } else {
            showConnectivityBanner();
        }
    }

    private void createConnectivityBanner() {
        // The banner view is inflated once and reused. On later calls it is first detached from
        // its old parent, since a view already attached cannot be added again. Each call then adds
        // it to the root and keeps the top buttons below it.
        if (connectionStatusView == null) {
            connectionStatusView = LayoutInflater.from(getActivity()).inflate(R.layout.view_connectivity_warning_message_bar,
                    rootView, false);
        } else {
            if (connectionStatusView.getParent() != null) {
                ((ViewGroup) connectionStatusView.getParent()).removeView(connectionStatusView);
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootView.addView(connectionStatusView, params);
        positionTopButtonsBelowView(connectionStatusView);
    }

    private void showConnectivityBanner() {
        createConnectivityBanner();

        // The bar is made visible when the slide-in starts, and the top buttons are repositioned
        // when it ends so they sit under its final height.
        final Animation showBarAnim = AnimationFactory.inFromTopAnimation(getResources().getInteger(R.integer.vehicle_check_bar_sliding_anim_time), new LinearInterpolator());
        showBarAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                connectionStatusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                updateTopButtonsPositionBelow(connectionStatusView);
            }

        });

        // Add delay to allow everything to be setup properly
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                connectionStatusView.startAnimation(showBarAnim);
            }
        }, 500);
    }

    private void hideConnectivityBanner() {
        // Does nothing when no banner was ever created. At the end of the slide-out the view is
        // GONE and detached, so updateTopButtonsPositionBelow sees GONE and puts the buttons back
        // at offset 0.
        final Animation hideBarAnim = AnimationFactory.outToTopAnimation(getResources().getInteger(R.integer.vehicle_check_bar_sliding_anim_time), new LinearInterpolator());
        if (connectionStatusView != null) {
            hideBarAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    connectionStatusView.setVisibility(View.GONE);
                    if (connectionStatusView.getParent() != null) {
                        ((ViewGroup) connectionStatusView.getParent()).removeView(connectionStatusView);
                    }
                    updateTopButtonsPositionBelow(connectionStatusView);
                }

            });

            // Started through a posted task so the animation begins on a later pass of the message
            // loop.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    connectionStatusView.startAnimation(hideBarAnim);
                }
            });
        }
    }

    // endregion

    // region private region

    /**
     * Animate the map to the default location once the map is loaded
     */
    protected void showDefaultMapLocation() {
        // Without a loaded map nothing happens, so callers relying on this fallback before load
        // leave the camera as it is.
        if (isMapLoaded()) {
            map.animateCamera(getDefaultMapLocation());
        }
    }

    /**
     * Show my location on the map
     *
     * @param location - Location to be displayed on the map
     * @param animate  - Boolean value indicating whether animation should happen
     */
    protected void showLocation(Location location, boolean animate) {
        // Converts the fix to a LatLng and defers to the LatLng overload.
        showLocation(new LatLng(location.getLatitude(), location.getLongitude()), animate);
    }

    /**
     * Show my location on the map
     *
     * @param latLng  - Latitude/Longitude pair to be displayed on the map
     * @param animate - Boolean value indicating whether animation should happen
     */
    protected void showLocation(LatLng latLng, boolean animate) {
        // Uses zoom level 15, animated or immediate. isFirstLocation is cleared only when the
        // camera actually moved, so a call before load leaves the first-fix recentre pending.
        if (isMapLoaded()) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
            isFirstLocation = false;
        }
    }

    /**
     * Clear old pins and add pins/stops for stops list , move map to the the area enclosed by new pins/stops
     *
     * @param stops
     */
    protected final void showStopsOnMap(ArrayList<Stop> stops) {
        // Does nothing when detached. With stops it clears old markers, then adds new ones and
        // fits the camera while holding aLock. A null or empty list leaves existing markers and
        // only recentres on the driver or the default region.
        if (isAdded()) { // Check fragment is attached/added to activity.
            if (stops != null && !stops.isEmpty()) {
                clearMarkers();
                synchronized (aLock) {
                    addStopMarkersOnMap(stops);
                    if (isShowStops()) {
                        zoomToMarkers(false);
                    }
                }
            } else {
                zoomToMyMarker();
            }
        }
    }

    /**
     * Method to update course stops based on stops currently displaying on the page.
     *
     * @param stops
     */
    protected final void updateStops(Collection<Stop> stops) {
        // Check fragment is attached/added to activity
        if (isAdded()) {
            // Markers are cleared even when the new list is empty, unlike showStopsOnMap. A
            // non-empty collection is cast to a raw ArrayList, so callers must pass an ArrayList.
            // In landscape the zoom is attempted only on a loaded map; in portrait zoomToMarkers
            // is called anyway and skips the camera move itself if not loaded.
            clearMarkers();
            synchronized (aLock) {
                if (stops != null && !stops.isEmpty()) {
                    addStopMarkersOnMap((ArrayList) stops);
                    // Check orientation before changing map zoom setting
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (isShowStops() && isMapLoaded()) {
                            zoomToMarkers(false);
                        }
                    } else {
                        if (isShowStops()) {
                            zoomToMarkers(false);
                        }
                    }
                } else {
                    zoomToMyMarker();
                }
            }
        }
    }

    /**
     * Resets the map zoom to the stops or to my location, then zooms out one level.
     *
     * @param stops
     */
    protected final void resetMapZoom(Collection<Stop> stops) {
        // First fits to the markers, or to the driver when there are no stops, then zooms out one
        // level. The zoom-out needs a loaded map, so before load neither step moves the camera.
        if (isAdded()) { // Check fragment is attached/added to activity
            if (stops != null && !stops.isEmpty()) {
                if (isShowStops()) {
                    zoomToMarkers(false);
                }
            } else {
                zoomToMyMarker();
            }
            if (map != null && isMapLoaded()) {
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    /**
     * Clear map markers on map
     *
     * @param stop
     */
    protected final void updateSingleStop(Stop stop) {
        // Check fragment is attached/added to activity.
        if (isAdded()) {
            // Replaces every marker with one stop's marker and fits it with zoomToMarker. A null
            // stop clears the map and recentres on the driver.
            clearMarkers();
            if (stop != null) {
                addStopMarkerOnMap(stop);
                if (isShowStops()) {
                    zoomToMarker(false);
                }
            } else {
                zoomToMyMarker();
            }
        }
    }

    /**
     * Zoom map to my marker
     */
    protected void zoomToMyMarker() {
        // Uses the stored fix only while location services are on, otherwise the region default.
        // Any exception is logged so callers never see it.
        try {
            if (myLocation != null && DeviceToolBox.createDeviceToolBox(getActivity()).locationServicesEnabled()) {
                showLocation(myLocation, false);
            } else {
                showDefaultMapLocation();
            }
        } catch (Exception e) {
            Logger.e("zoomToMyMarker - something happened, I mean something bad - " + e.getMessage());
        }
    }

    /**
     * Zoom map to markers on map
     * @param animation boolean value if animation needs to be applied or not
     */
    protected void zoomToMarkers(boolean animation) {
        try {
            // Builds bounds from the markers plus the driver's position. In DETAIL_TILES_ON, or in
            // full screen without SHOW_ALL_STOPS, the loop stops once 10 points are in or at the
            // first key above 10; with keys 1 to 15 it stops at 10 points. If the first entry
            // breaks the loop and no fix exists, the bounds are empty, build throws, and the
            // exception is logged.
            if (!markersMap.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int numberCoordinateAdded = 0;
                for (Map.Entry<Long, FMMarker> entry : markersMap.entrySet()) {
                    if (mapStatus == MapStatus.DETAIL_TILES_ON) {
                        if (numberCoordinateAdded > 9 || entry.getKey() > 10) {
                            break;
                        }
                    } else {
                        if (pinStatus == PinStatus.SHOW_ALL_STOPS) {
                        } else {
                            if (numberCoordinateAdded > 9 || entry.getKey() > 10) {
                                break;
                            }
                        }
                    }

                    builder.include(entry.getValue().getMapMarker().getPosition());
                    numberCoordinateAdded++;
                }
                if (myLocation != null) {
                    LatLng myLocationLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    builder.include(myLocationLatLng);
                }

                // 50 dp of padding keeps edge markers clear of the view border. An empty
                // markersMap falls back to zoomToMyMarker instead.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), AppUiUtils.dpToPx(getActivity(), 50));

                if (isMapLoaded()) {
                    if (animation) {
                        map.animateCamera(cameraUpdate);
                    } else {
                        map.moveCamera(cameraUpdate);
                    }
                }
            } else {
                zoomToMyMarker();
            }
        } catch (Exception e) {
            Logger.e("zoomToMarkers - something happened, I mean something bad - " + e.getMessage());
        }
    }

    /**
     * Method to zoom to single marker on Google map
     * @param animation boolean value to determine whether marker should be animated while transformation
     */
    protected void zoomToMarker(boolean animation) {
        try {
            // Includes every marker with no cap, plus the fix. With no fix, a single marker gives
            // zero-size bounds, so a second update forces zoom level 12. An empty markersMap
            // leaves the camera untouched, unlike zoomToMarkers.
            if (!markersMap.isEmpty()) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Map.Entry<Long, FMMarker> entry : markersMap.entrySet()) {
                    builder.include(entry.getValue().getMapMarker().getPosition());
                }
                if (myLocation != null) {
                    LatLng myLocationLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    builder.include(myLocationLatLng);
                }

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), AppUiUtils.dpToPx(getActivity(), 50));


                if (isMapLoaded()) {
                    if (animation) {
                        map.animateCamera(cameraUpdate);
                        if (myLocation == null) {
                            map.animateCamera(CameraUpdateFactory.zoomTo(12));
                        }
                    } else {
                        map.moveCamera(cameraUpdate);
                        if (myLocation == null) {
                            map.moveCamera(CameraUpdateFactory.zoomTo(12));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("zoomToMarker - something happened, I mean something bad - " + e.getMessage());
        }
    }

    /**
     * Add stop marker on map
     *
     * @param stop - individual stop to add on map
     */
    protected void addStopMarkerOnMap(Stop stop) {
        // Add a marker on the map as well.
        boolean isMapSatellite = AppPreferences.get().isMapShowingSatellite();
        LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
        // -1 when the stop has no scheduled date; otherwise the date-only comparison in the local
        // time zone with today.
        int dateComparison = stop.getScheduledDateUtc() != null ? StopsScheduledDateComparator.compareDateOnly(stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone()), DateUtils.getLocalDateTime()) : -1;
        MarkerOptions options = new MarkerOptions().position(latLng);

        // Icon chosen with the past-due flag always false, while the date comparison still goes
        // into the cache key; no anchor is set, unlike the bulk path.
        int markerResID = AppUiUtils.getMarkerResId(isMapSatellite, false);

        StopMarkerCacheKey key = new StopMarkerCacheKey(stop.getLocalOrder(), markerResID, isMapSatellite, dateComparison);
        imageWorker.addStopMarker(key, options, map, markersMap, isShowStops());
    }

    /**
     * Add and show stop markers corresponding to current map mode , satellite mode and zoom level
     * @param stopList list of stops to add
     */
    protected synchronized void addStopMarkersOnMap(List<Stop> stopList) {
        boolean isMapSatellite = AppPreferences.get().isMapShowingSatellite();
        // Example: 25 stops in DETAIL_TILES_ON give a limit of 10, so the list is sorted by local
        // order and cut to the first 10. The sort reorders the caller's list in place, and subList
        // is a view of it, which is copied into a new list before the loop.
        int visibleStopCount = (pinStatus == PinStatus.SHOW_ALL_STOPS) && (mapStatus != MapStatus.DETAIL_TILES_ON) ?
                MAX_ALL_STOPS :
                MAX_STOPS_PER_PAGE;
        if (stopList.size() > visibleStopCount) {
            Collections.sort(stopList, new Comparator<Stop>() {
                @Override
                public int compare(Stop o1, Stop o2) {
                    return Long.compare(o1.getLocalOrder(), o2.getLocalOrder());
                }
            });
            stopList = stopList.subList(0, visibleStopCount);
        }
        CopyOnWriteArrayList<Stop> listDone = new CopyOnWriteArrayList<>();
        listDone.addAll(stopList);
        for (Stop stop : listDone) {
            LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
            int dateComparison = -1;
            boolean isPastDue = false;

            if (stop.getScheduledDateUtc() != null) {
                DateTime dt = stop.getScheduledDateUtc().withZone(DateUtils.getLocalTimeZone());
                // compareDateOnly is called twice with a fresh local time; -1 marks the stop past
                // due and picks the past-due icon.
                if (StopsScheduledDateComparator.compareDateOnly(dt, DateUtils.getLocalDateTime()) == -1) {
                    isPastDue = true;
                }
                dateComparison = StopsScheduledDateComparator.compareDateOnly(dt, DateUtils.getLocalDateTime());
            }

            // Anchoring at the bottom centre puts the pin's tip on the stop's coordinate.
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.0f);

            int markerResID = AppUiUtils.getMarkerResId(isMapSatellite, isPastDue);
            StopMarkerCacheKey key = new StopMarkerCacheKey(stop.getLocalOrder(), markerResID, isMapSatellite, dateComparison);

            imageWorker.addStopMarker(key, options, map, markersMap, isShowStops());
        }
    }

    /**
     * Method clears all the marker from map
     */
    protected void clearMarkers() {
        // Remove all markers from the map and the HashMap of keeps track of them.
        if (map != null) {
            // The map's clear removes every drawn object, then each tracked marker is removed and
            // the map emptied. When map is null nothing happens, and markersMap keeps its entries.
            map.clear();
            for (Map.Entry<Long, FMMarker> entry : markersMap.entrySet()) {
                entry.getValue().getMapMarker().remove();
            }
            markersMap.clear();
        }
    }

    protected boolean isMapLoaded() {
        // Mirrors the flag onMapLoaded sets; subclasses may override it.
        return isMapLoaded;
    }

    private void setupGoogleMap() {
        // Runs once the map is ready. Built-in zoom and my-location buttons are turned off because
        // the overlay has its own; saved settings are then applied and setupUI reruns now that map
        // exists.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                enableLocation();
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        FMBaseMapFragment.this.onMapLoaded();
                    }
                });
                setupMapClickListeners();
                persistMapSetting();
                setupUI();
            }
        });
    }

    /**
     * Setup all map click listeners
     */
    private void setupMapClickListeners() {
        // Camera change, click, long-click, marker click and drag events go to the overridable
        // hooks; camera-move, drag start and end, and my-location changes get empty listeners.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                onMapCameraChange(cameraPosition);
            }
        });

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapViewClick(latLng);
            }
        });

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                onMapViewLongClick(latLng);
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMapMarkerClick(marker);
                // Returning false keeps the map's default marker-click behaviour.
                return false;
            }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                onMapMarkerDrag(marker);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

            }
        });

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
            }
        });
    }

    /**
     * Check if Permission is allowed to access Location or Not
     */
    public boolean hasLocationPermission(){
        // True when either fine or coarse location is granted; see isLocationPermissionGranted.
        return isLocationPermissionGranted(getContext());
    }


    /**
     * Enable the my-location layer when location services are on, disable it otherwise
     */
    @SuppressWarnings({"ResourceType"})
    private void enableLocation() {
        // Needs the map, an attached context and a location permission; when all are present the
        // layer follows the system location-services switch.
        Context context = getContext();
        if (map != null && context != null && isLocationPermissionGranted(context)) {
            if (!device.locationServicesEnabled()) {
                map.setMyLocationEnabled(false);
            } else {
                map.setMyLocationEnabled(true);
            }
        }
    }

    /**
     *
     * @param value	Enable/Disable the my-location layer
     */
    private void enableLocation(boolean value) {
        // Same preconditions as the overload above; without them the call is a no-op, including
        // before the map is ready.
        Context context = getContext();
        if (map != null && context != null && isLocationPermissionGranted(context)) {
            map.setMyLocationEnabled(value);
        }
    }

    private boolean isLocationPermissionGranted(Context context) {
        // Coarse permission alone is enough to return true.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Persist current map mode value to view and apply to map view
     */
    public void persistMapSetting() {
        // Persisted satellite view setting
        showOrHideSatellite();

        // Persisted traffic setting
        showOrHideTraffic();

        // Persisted stops view setting
        showOrHideStops();
    }

    /**
     * Method responsible for displaying all stop markers on map
     */
    private void showStopMarkers() {
        // Makes every tracked marker visible; markers that imageWorker has not yet put into
        // markersMap are not touched.
        Iterator<Map.Entry<Long, FMMarker>> entries = markersMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, FMMarker> entry = entries.next();
            entry.getValue().getMapMarker().setVisible(true);
        }
    }

    /**
     * Method responsible for hiding all stop markers on map
     */
    private void hideStopMarkers() {
        // Hides markers without removing them, so showStopMarkers can bring back the same set.
        Iterator<Map.Entry<Long, FMMarker>> entries = markersMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, FMMarker> entry = entries.next();
            entry.getValue().getMapMarker().setVisible(false);
        }
    }

    private void slideInIcons() {
        // Views are made VISIBLE before animating, since slideOutIcons left them GONE; the close
        // and my-location icons come from the right, the stops button from the top, the option
        // button from the left.
        if (isAdded()) {
            showAllStopView.setVisibility(View.VISIBLE);
            closeMapFullScreenView.setVisibility(View.VISIBLE);
            mapOptionView.setVisibility(View.VISIBLE);
            myLocationView.setVisibility(View.VISIBLE);

            slideInFromRight(closeMapFullScreenView, LEFT_RIGHT_INTERVAL);
            slideInFromRight(myLocationView, LEFT_RIGHT_INTERVAL);

            slideInFromTop(showAllStopView, LEFT_RIGHT_INTERVAL);
            slideInFromLeft(mapOptionView, LEFT_RIGHT_INTERVAL);
        }
    }

    private void slideOutIcons() {
        // Reverse of slideInIcons; the GONE step waits LEFT_RIGHT_INTERVAL so it lands after the
        // slides finish.
        if (isAdded()) {
            slideOutToRight(closeMapFullScreenView, LEFT_RIGHT_INTERVAL);
            slideOutToRight(myLocationView, LEFT_RIGHT_INTERVAL);

            slideOutToTop(showAllStopView, LEFT_RIGHT_INTERVAL);
            slideOutToLeft(mapOptionView, LEFT_RIGHT_INTERVAL);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAllStopView.setVisibility(View.GONE);
                    closeMapFullScreenView.setVisibility(View.GONE);
                    mapOptionView.setVisibility(View.GONE);
                    myLocationView.setVisibility(View.GONE);
                }
            }, LEFT_RIGHT_INTERVAL);
        }
    }

    /**
     * Each slide helper loads its animator resource, retargets it to the given view with the given
     * duration and starts it; when the fragment is detached it only logs, because the resources
     * need the activity.
     */
    private void slideInFromRight(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_in_from_right);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideOutToRight(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_to_right);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideInFromLeft(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_in_from_left);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideOutToLeft(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_to_left);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideInFromTop(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_in_from_top);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideOutToTop(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_to_top);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideInFromBottom(View view, int interval) {
        if (isAdded()) {
            // slide_up_animator raises the option menu into view; slideOutToBottom uses
            // slide_down_animator to reverse it.
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_up_animator);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private void slideOutToBottom(View view, int interval) {
        if (isAdded()) {
            ObjectAnimator slideAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_down_animator);
            slideAnim.setTarget(view);
            slideAnim.setDuration(interval);
            slideAnim.start();
        } else {
            Logger.e(TAG + " %s", "getActivity() is null");
        }
    }

    private CameraUpdate getDefaultMapLocation() {
        // Centres on the authenticated driver's region at that region's zoom level; with no region
        // stored it falls back to a fixed point at zoom 3, a wide view.
        Region region = PersistentPrefs.get().getDriverRegion(AppPreferences.get().getAuthenticatedDriver());
        if (region != null) {
            return CameraUpdateFactory.newLatLngZoom(region.getCenterLatLng(), region.getZoomLevel());
        } else {
            LatLng defaultLatLng = new LatLng(52.469397, 5.509644);
            return CameraUpdateFactory.newLatLngZoom(defaultLatLng, 3);
        }
    }

    @SuppressWarnings("unchecked")
    protected void updateMapMarkerWithMapMode() {
        // Rebuilds each tracked marker's icon for the current satellite setting, keeping the same
        // key and marker position; a status of -1 is treated as past due. Runs only while attached
        // and when markers exist.
        if (isAdded()) {
            boolean isMapSatellite = AppPreferences.get().isMapShowingSatellite();
            if (markersMap != null && markersMap.size() > 0) {
                for (Map.Entry<Long, FMMarker> entry : markersMap.entrySet()) {
                    boolean isPastDue = entry.getValue().getStatus() == -1;
                    MarkerOptions options = new MarkerOptions().position(entry.getValue().getMapMarker().getPosition());
                    int markerResID = AppUiUtils.getMarkerResId(isMapSatellite, isPastDue);

                    StopMarkerCacheKey key = new StopMarkerCacheKey(entry.getKey().longValue(), markerResID, isMapSatellite, entry.getValue().getStatus());
                    imageWorker.addStopMarker(key, options, map, markersMap, isShowStops());
                }
            }
        }
    }


    private void startLocationUpdates() {
        // Without permission no updates start; callbacks are delivered on the main looper, where
        // the callback touches views and the camera.
        if (!hasLocationPermission()) {
            return;
        }
        fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * The previous listener is replaced, so the buttons follow the banner on every layout pass.
     */
    private void positionTopButtonsBelowView(final View view) {
        // Skips a null view or a dead observer; otherwise swaps the old listener for one that
        // repositions the buttons on every layout pass.
        if (view != null && view.getViewTreeObserver().isAlive()) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (bannerLayoutListener != null) {
                observer.removeOnGlobalLayoutListener(bannerLayoutListener);
            }
            bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateTopButtonsPositionBelow(view);
                }
            };
            observer.addOnGlobalLayoutListener(bannerLayoutListener);
        }
    }

    private void updateTopButtonsPositionBelow(View view) {
        // Offset is the banner's visible height. A banner whose visible rect has top 0 and bottom
        // 48 moves the buttons down 48 px; a GONE or INVISIBLE banner gives 0.
        int top = 0;
        if (!(view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)) {
            Rect bounds = new Rect();
            view.getLocalVisibleRect(bounds);
            top = bounds.bottom - bounds.top;
        }
        topButtonsView.setTranslationY(top);
    }

    // endregion

}
