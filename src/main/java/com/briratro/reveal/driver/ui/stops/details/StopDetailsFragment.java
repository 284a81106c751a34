/*
 * Shows one delivery stop's address, description and status, with a street-level photo, an
 * embedded map and a status picker. The stop and a redirection flag come in through the arguments
 * set by getInstance, or from saved state. Data work goes through the IControllerFragment: status
 * lookups and updates, the driver's location, and signing the street-view image URL. The signed
 * URL, map fullscreen changes and error messages come back as events on DriverApp.appEventBus,
 * which this fragment joins in onAttach and leaves in onDetach. A bottom sheet hosted in
 * statusSelectContainer shows either the status picker or the navigation-app choices, and the
 * chosen navigation app is launched only after the sheet has slid away.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.briratro.reveal.driver.eventbus.map.GoogleMapUrlEvent;
import com.briratro.reveal.driver.eventbus.map.MapActionEvent;
import com.briratro.reveal.driver.eventbus.stops.StopErrorMessageEvent;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.ui.FmMap;
import com.briratro.reveal.driver.ui.MainActionListener;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerListener;
import com.briratro.reveal.driver.ui.views.slidinguppanel_scrollview.LockableScrollView;
import com.briratro.reveal.driver.ui.views.slidinguppanel_scrollview.SlidingUpPanelLayout;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.SmartTruckRouteUtils;
import com.briratro.reveal.driver.util.animation.AnimationFactory;
import com.briratro.reveal.driver.util.animation.ResizeAnimation;
import com.briratro.reveal.driver.util.app_rating.UserActivityHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Reacts to the tab bar, the map and both sheet fragments through the interfaces it implements. It
 * keeps no status of its own: status is always read through the controller.
 */
public class StopDetailsFragment extends Fragment implements
        StopDetailsTabBarLayout.StopDetailsTabBarListener, FmMap, StopStatusSelectFragment.StopStatusSelectListener,
        FragmentCacheController, NavigationOptionSelectFragment.NavOptionsSelectListener {
    public static final String TAG = StopDetailsFragment.class.getName();

    /**
     * Argument and saved-state keys. The same two keys serve both bundles, so onCreate and
     * onViewCreated read them the same way.
     */
    public static final String BUNDLE_ARG_STOP = "bundleArgumentStop";
    public static final String BUNDLE_ARG_REDIRECTION = "bundleArgumentRedirection";
    public static final String BUNDLE_STREET_VIEW_BMP = "bundleStreetViewBmp";
    /**
     * Read again from the arguments in onViewCreated and sent to the map fragment, the status
     * picker and every navigation launcher.
     */
    private Stop stop;
    /**
     * When true, onResume opens the status picker at once if the stop is still open or in process.
     */
    private boolean isRedirection;

    private TextView addressLine1TextView;
    private TextView addressLine2TextView;
    private TextView clientNameTextView;
    private TextView contactNameTextView;
    private TextView statusTextView;
    private TextView descriptionTextView;

    private ImageView googleStreetViewImageView;
    private StopDetailsTabBarLayout tabBarLayout;
    private StopDetailsMapFragment mapFragment;

    private View mapContainer;
    private View stopDetailsContainer;
    private View statusSelectContainerOverlay;
    private View statusSelectContainer;
    private StopStatusSelectFragment statusSelectFragment;
    private View stopStatusView;

    private Handler handler = new Handler();
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Lets the inner scroll view scroll only while the panel is fully expanded. When the panel is
     * collapsed, drags move the panel instead of scrolling the content. onCreateView starts with
     * scrolling off to match the collapsed state.
     */
    private SlidingUpPanelLayout.PanelSlideListener detailsPanelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelExpanded(View panel) {
            scrollableView.setScrollingEnabled(true);
        }

        @Override
        public void onPanelCollapsed(View panel) {
            scrollableView.setScrollingEnabled(false);
        }

        @Override
        public void onPanelHidden(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }
    };
    private LockableScrollView scrollableView;
    private IControllerFragment controller;
    private MainActionListener mainActionListener;
    private NavigationOptionSelectFragment navigationOptionSelectFragment;

    public static StopDetailsFragment newInstance() {
        StopDetailsFragment fragment = new StopDetailsFragment();
        return fragment;
    }

    /**
     * Reuses the fragment already registered under TAG if one exists, otherwise makes a new one.
     * In both cases the arguments are replaced with the given stop and flag.
     */
    public static StopDetailsFragment getInstance(FragmentManager fragmentManager, Stop stop, boolean isRedirection) {
        StopDetailsFragment stopDetailsFragment = (StopDetailsFragment) fragmentManager.findFragmentByTag(TAG);
        if (stopDetailsFragment == null) {
            stopDetailsFragment = StopDetailsFragment.newInstance();
        }
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_ARG_STOP, stop);
        args.putBoolean(BUNDLE_ARG_REDIRECTION, isRedirection);
        stopDetailsFragment.setArguments(args);

        return stopDetailsFragment;

    }

    /**
     * Fails fast with IllegalStateException unless the host implements MainActionListener and
     * NavigationDrawerListener. It also creates the controller and registers for bus events here,
     * so both are ready before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActionListener) {
            this.mainActionListener = (MainActionListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement MainActionListener");
        }
        // inject controller property
        controller = ControllerFragment.create(getActivity().getSupportFragmentManager());

        DriverApp.appEventBus.register(this);

        if(!(activity instanceof NavigationDrawerListener)){
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement NavigationDrawerListener");

        }
    }

    /**
     * Restores the stop only when the saved bundle holds one. The redirection flag is always
     * restored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Stop savedInstanceStop = savedInstanceState.getParcelable(BUNDLE_ARG_STOP);
            if (savedInstanceStop != null) {
                this.stop = savedInstanceStop;
            }
            isRedirection = savedInstanceState.getBoolean(BUNDLE_ARG_REDIRECTION);
        }
    }

    /**
     * Binds the views and wires the sliding panel to the scroll view at offset 0. Content shows on
     * the LIST tab first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_details2, container, false);
        clientNameTextView = (TextView) view.findViewById(R.id.fragment_stop_details_client_name_text_view);
        addressLine1TextView = (TextView) view.findViewById(R.id.fragment_stop_details_address_line_1_text_view);
        addressLine2TextView = (TextView) view.findViewById(R.id.fragment_stop_details_address_line_2_text_view);
        contactNameTextView = (TextView) view.findViewById(R.id.fragment_stop_details_contact_name_text_view);
        statusTextView = (TextView) view.findViewById(R.id.fragment_stop_details_status_text_view);
        descriptionTextView = (TextView) view.findViewById(R.id.fragment_stop_details_description_text_view);
        googleStreetViewImageView = (ImageView) view.findViewById(R.id.fragment_stop_details_street_image_view);

        tabBarLayout = (StopDetailsTabBarLayout) view.findViewById(R.id.fragment_stop_details_tab_bar_layout);

        tabBarLayout.setSelectedTab(StopDetailsTab.LIST);
        tabBarLayout.setStopDetailsTabBarListener(this);

        mapContainer = view.findViewById(R.id.fragment_stop_details_map_container);
        stopDetailsContainer = view.findViewById(R.id.fragment_stop_details_container);
        statusSelectContainer = view.findViewById(R.id.fragment_stop_details_status_select_container);
        statusSelectContainerOverlay = view.findViewById(R.id.fragment_stop_details_status_select_container_overlay);
        stopStatusView = view.findViewById(R.id.fragment_stop_details_status_view);

        slidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.fragment_stop_details_sliding_up_panel_layout);
        slidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        scrollableView = (LockableScrollView) view.findViewById(R.id.fragment_stop_details_scrollable_view);
        slidingUpPanelLayout.setScrollableView(scrollableView, 0);
        slidingUpPanelLayout.setPanelSlideListener(detailsPanelSlideListener);
        scrollableView.setScrollingEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreate, so whenever arguments exist their stop and flag replace any
        // restored from saved state.
        if (getArguments() != null) {
            stop = getArguments().getParcelable(BUNDLE_ARG_STOP);
            isRedirection = getArguments().getBoolean(BUNDLE_ARG_REDIRECTION);
        }

        // Client name, second address line and contact name stay hidden. The whole address goes
        // into the first line, one part per row, by way of getAddress.
        clientNameTextView.setVisibility(View.GONE);
        addressLine1TextView.setText(getAddress(stop));
        addressLine2TextView.setVisibility(View.GONE);
        contactNameTextView.setVisibility(View.GONE);
        updateStopStatusLabel();
        descriptionTextView.setText(stop.getDescription());

        // show google street api image only in portrait orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Marks the main view as animating until the image either expands or is hidden. The
            // signing request is sized to the screen width and the street-view dimension, and its
            // answer comes back later as a GoogleMapUrlEvent.
            slidingUpPanelLayout.setMainViewAnimating(true);
            int width = AppUiUtils.getWidthPixels(getActivity());
            int height = getResources().getDimensionPixelSize(R.dimen.stop_detail_street_view_height);

            controller.runGoogleMapUrlSigner(width, height, stop.getLatitude(), stop.getLongitude());
        } else {
            // hide google street api view
            hideStreetView();
        }

        // The map fragment lives in the child fragment manager, inside mapContainer. The stop must
        // be set on it before its fullscreen state is read below.
        mapFragment = StopDetailsMapFragment.create(getChildFragmentManager(), mapContainer);
        mapFragment.setStop(stop);
        mainActionListener.adjustMarginsForNavigationBar();

        // Restores the layout to match the map fragment's fullscreen flag: either the map
        // container is on top and visible, or the details are on top and the map is gone.
        if (mapFragment.isMapFullscreen()) {
            mapContainer.bringToFront();
            mapContainer.setVisibility(View.VISIBLE);
        } else {
            stopDetailsContainer.bringToFront();
            mapContainer.setVisibility(View.GONE);
        }

        // Tapping the status row opens the picker. updateStopStatusLabel disables the row once the
        // stop is complete or canceled.
        stopStatusView.setOnClickListener(v -> showStopStatusSelect());
    }

    /**
     * Writes the same keys onCreate reads back. The stop is skipped when null, so onCreate's null
     * check leaves the field untouched.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stop != null) {
            outState.putParcelable(BUNDLE_ARG_STOP, stop);
        }
        outState.putBoolean(BUNDLE_ARG_REDIRECTION, isRedirection);
    }

    /**
     * Pairs with the register call in onAttach, so events stop reaching this fragment once it
     * leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DriverApp.appEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the current status through the controller, not from the stop object, so a change
        // made elsewhere decides whether the picker opens.
        if (isRedirection) {
            StopStatus status = controller.getStopStatus(stop);
            if (status != null && (status.getStopStatusType() == StopStatusType.OPEN || status.getStopStatusType() == StopStatusType.IN_PROCESS)) {
                showStopStatusSelect();
            }
        }

        // Notify the helper that the user has opened stop details screen.
        UserActivityHelper.INSTANCE.userOpenedStopDetailsScreen();
    }

    /**
     * Does nothing unless the stop and its stored status are both present and the controller
     * returns a status.
     */
    private void updateStopStatusLabel(){
        if (stop != null && stop.getStopStatus() != null) {
            StopStatus status = controller.getStopStatus(stop);
            if (status != null) {
                // A label resource id of 0 or below means the status type has no label, and the
                // previous text stays.
                if (status.getStopStatusType().getLabelResourceId() > 0) {
                    statusTextView.setText(status.getStopStatusType().getLabelResourceId());
                }
                // COMPLETE and CANCELED are final states here: the row can no longer be tapped to
                // open the picker. Any other status turns it back on.
                if (status.getStopStatusType() == StopStatusType.COMPLETE || status.getStopStatusType() == StopStatusType.CANCELED) {
                    stopStatusView.setEnabled(false);
                } else {
                    stopStatusView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Grows the image view to the street-view dimension over the configured duration. The
     * animation keeps its end state. When it finishes, it clears the panel's animating flag set in
     * onViewCreated.
     */
    private void animateShowStreetView() {
        int height = getResources().getDimensionPixelSize(R.dimen.stop_detail_street_view_height);

        ResizeAnimation resizeAnimation = new ResizeAnimation(googleStreetViewImageView, height);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slidingUpPanelLayout.setMainViewAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resizeAnimation.setFillAfter(true);
        resizeAnimation.setDuration(getResources().getInteger(R.integer.stop_detail_street_view_anim_duration));
        // Setting the pivot to the view's bottom edge keeps the resize anchored there.
        googleStreetViewImageView.setPivotY(googleStreetViewImageView.getBottom());
        googleStreetViewImageView.startAnimation(resizeAnimation);
    }

    /**
     * Collapses the image to zero height and clears the panel's animating flag. Used in landscape,
     * for an empty URL, and when the loaded image fails the availability check.
     */
    private void hideStreetView() {
        // hide google street api view
        slidingUpPanelLayout.setMainViewAnimating(false);
        ViewGroup.LayoutParams lp = googleStreetViewImageView.getLayoutParams();
        lp.height = 0;
        googleStreetViewImageView.invalidate();
    }

    @Override
    public void onGoogleMapClicked() {
        toggleFullScreen();
    }

    /**
     * If isNavDefaultDisabled is true, the driver chooses an app in the sheet. Otherwise
     * navigation opens straight through goToTelogisNav.
     */
    @Override
    public void onGoogleMapDirectionsClicked() {
        if (AppPreferences.get().isNavDefaultDisabled()) {
            showNavOptionsSelect();
        } else {
            goToTelogisNav();
        }
    }

    /**
     * Runs only while the fragment is added. It slides the map container up from the bottom over
     * the map duration, and 100 ms after the slide starts it hides the action bar.
     */
    public void onMapEnterFullscreen() {
        if (isAdded()) {
            Animation slideAnimation = AnimationFactory.inFromBottomAnimation(getMapSlideDuration(),
                    new LinearInterpolator());
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // Delay in milliseconds before the action bar is hidden, counted from the
                    // start of the slide animation.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActionListener.hideActionBar();
                        }
                    }, 100);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mapContainer.setVisibility(View.VISIBLE);
            mapContainer.bringToFront();
            mapContainer.startAnimation(slideAnimation);
        }
    }

    /**
     * Works in the reverse order from entering: the action bar comes back first, and the slide-out
     * starts 100 ms later. The details container moves back to the front only when the slide ends,
     * so the map stays visible while it moves.
     */
    public void onMapExitFullscreen() {
        if (isAdded()) {
            final Animation slideAnimation = AnimationFactory.outToBottomAnimation(getMapSlideDuration(),
                    new LinearInterpolator());
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapContainer.setVisibility(View.GONE);
                    stopDetailsContainer.bringToFront();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mainActionListener.showActionBar();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapContainer.startAnimation(slideAnimation);
                }
            }, 100);

        }
    }

    /**
     * Only events whose caller is StopDetailsMapFragment are handled, so map actions from other
     * screens on the same bus are ignored. isShow picks entering or leaving fullscreen.
     */
    public void onEvent(MapActionEvent event) {
        if(event != null && event.getCaller().equals(StopDetailsMapFragment.class) && isAdded()) {
            if(event.isShow()) {
                onMapEnterFullscreen();
            } else {
                onMapExitFullscreen();
            }
        }
    }

    /**
     * Handles the answer to runGoogleMapUrlSigner. A non-empty signed URL is loaded into the image
     * view through the shared ImageLoader. A null or empty URL collapses the image at once.
     */
    public void onEvent(GoogleMapUrlEvent evt) {
        if (evt != null) {
            String url = evt.getSignedUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, googleStreetViewImageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // we need to check is fragment attached to host
                        if (isAdded()) {
                            // AppUiUtils.isGoogleStreetViewAvailable decides from the bitmap
                            // itself whether to expand or collapse the image view.
                            if (AppUiUtils.isGoogleStreetViewAvailable(loadedImage)) {
                                animateShowStreetView();
                            } else {
                                hideStreetView();
                            }
                        }
                    }
                });
            } else {
                hideStreetView();
            }
        }
    }

    /**
     * Shows the event's message resource as a short toast, but only while the fragment has a
     * context.
     */
    public void onEvent(StopErrorMessageEvent event) {
        if (getContext() != null) {
            Toast.makeText(getContext(), event.getMessageId(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates to the map fragment. Before onViewCreated has created it, the map is treated as
     * not fullscreen and toggling does nothing.
     */
    @Override
    public boolean isMapFullscreen() {
        return mapFragment != null && mapFragment.isMapFullscreen();
    }

    @Override
    public void toggleFullScreen() {
        if (mapFragment != null) {
            mapFragment.toggleFullScreen();
        }
    }

    /**
     * Slides the sheet container down to the root view's measured height and fades the overlay
     * from its dimmed color to transparent. When the set ends, the container is made invisible,
     * the picker fragment is removed, and the overlay is set to GONE so it no longer takes taps.
     */
    private void hideStopStatusSelect() {
        if (isAdded()) {
            int[] location = new int[2];
            //get statusSelectContainer position on screen
            statusSelectContainer.getLocationOnScreen(location);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(statusSelectContainer,
                    FrameLayout.TRANSLATION_Y,
                    location[0],
                    getView().getMeasuredHeight());
            translationYAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            translationYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusSelectContainer.setVisibility(View.INVISIBLE);
                }
            });
            Integer colorFrom = getResources().getColor(R.color.overlay_background_transparent);
            Integer colorTo = getResources().getColor(R.color.transparent);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    statusSelectContainerOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            // The zero duration does not hold: AnimatorSet.setDuration below sets the duration of
            // every child, so the fade runs as long as the slide.
            colorAnimator.setDuration(0);
            colorAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setDuration(getStatusSelectSlideDuration());
            animatorSet.playTogether(translationYAnimator, colorAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The removal waits until the slide has finished, so the picker stays visible
                    // while it leaves. The manager check covers a fragment detached during the
                    // animation.
                    if (statusSelectFragment != null && getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().remove(statusSelectFragment).commit();
                    }
                    statusSelectContainerOverlay.setVisibility(View.GONE);
                }
            });

            animatorSet.start();
        }
    }

    private int getMapSlideDuration() {
        return getResources().getInteger(R.integer.stop_detail_map_anim_duration);
    }

    private int getStatusSelectSlideDuration() {
        return getResources().getInteger(R.integer.stop_status_select_slide_anim_duration);
    }

    /**
     * Builds the sheet, puts the picker into it and slides it up. Both sheets share
     * statusSelectContainer, so replace swaps out whichever fragment is there.
     */
    private void showStopStatusSelect() {
        if (isAdded()) {
            // just update position of status select container
            ObjectAnimator translationYAnimatorReset = ObjectAnimator.ofFloat(statusSelectContainer, FrameLayout
                    .TRANSLATION_Y, getView().getMeasuredHeight(), getView().getMeasuredHeight());
            // A zero-length animator from the measured height to the same height puts the
            // container just below the visible area before it is shown, so the slide starts off
            // screen.
            translationYAnimatorReset.setDuration(0);
            translationYAnimatorReset.start();

            // The picker gets the current stop and reports back through onStatusSelected or
            // onCanceled.
            statusSelectFragment = StopStatusSelectFragment.newInstance(stop);
            statusSelectFragment.setStopStatusSelectListener(this);
            getFragmentManager().beginTransaction().replace(statusSelectContainer.getId(), statusSelectFragment, StopStatusSelectFragment.TAG).commit();

            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(statusSelectContainer, FrameLayout
                    .TRANSLATION_Y, getView().getMeasuredHeight(), 0);
            translationYAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            translationYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    statusSelectContainer.setVisibility(View.VISIBLE);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();

            // The slide and fade start 250 ms after this call, then run for the configured slide
            // duration. The container becomes visible only when the slide begins.
            animatorSet.setStartDelay(250);
            animatorSet.setDuration(getStatusSelectSlideDuration());

            Integer colorFrom = getResources().getColor(R.color.transparent);
            Integer colorTo = getResources().getColor(R.color.overlay_background_transparent);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    statusSelectContainerOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnimator.setDuration(0);
            colorAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

            animatorSet.playTogether(translationYAnimator, colorAnimator);
            // When the set starts, the overlay becomes visible and clickable, so it takes the taps
            // meant for the details beneath while the sheet is open.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    statusSelectContainerOverlay.setVisibility(View.VISIBLE);
                    statusSelectContainerOverlay.setClickable(true);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * The status is written through the controller before the label is refreshed, because
     * updateStopStatusLabel reads it back through controller.getStopStatus.
     */
    @Override
    public void onStatusSelected(StopStatusSelectFragment stopStatusSelectFragment, StopStatusType type) {
        controller.updateStopStatus(stop, type);
        hideStopStatusSelect();
        updateStopStatusLabel();
    }

    @Override
    public void onCanceled(StopStatusSelectFragment stopStatusSelectFragment) {
        hideStopStatusSelect();
    }

    /**
     * Drops one leading ", " and then turns each remaining ", " into a line break. For example, ",
     * 12 Main St, Springfield" becomes "12 Main St" and "Springfield" on two lines. A null first
     * line gives an empty string.
     */
    private String getAddress(Stop stop) {
        String address = "";
        if (stop.getAddressLine1() != null) {
            String stopAddress = stop.getAddressLine1();
            if(stopAddress.startsWith(", ")){
                stopAddress = stopAddress.replaceFirst(", ", "");
            }
            address = stopAddress.replaceAll(", ", "\n");
        }
        return address;
    }

    /**
     * Always reports false to FragmentCacheController callers.
     */
    @Override
    public boolean isFragmentCached() {
        return false;
    }

    @Override
    public void onContinueClicked() {
        // Values stored per choice, in the numbering NavigationOptionSelectFragment reads: 0 for
        // Google Maps, 1 for Telogis navigation (and for other apps).
        AppPreferences.get().setNavOptionSelected(1);
        hideNavOptionsSelect(NavAction.OTHERS);
    }

    /**
     * Saves this choice as the default routing app, so goToGoogleMaps takes its Google Maps branch
     * once the sheet has closed.
     */
    @Override
    public void onContinueWithGoogleMapsClicked() {
        AppPreferences.get().setNavOptionSelected(0);
        AppPreferences.get().setRoutingApp("com.google.android.apps.maps");
        hideNavOptionsSelect(NavAction.GOOGLE_MAPS);
    }

    /**
     * Saves the choice and the routing package, then closes the sheet. The app itself opens from
     * goToTelogisNav after the slide-out.
     */
    @Override
    public void onContinueWithTelogisNavClicked() {
        AppPreferences.get().setNavOptionSelected(1);
        AppPreferences.get().setRoutingApp("com.telogis.nav6");
        hideNavOptionsSelect(NavAction.TELOGIS_NAV);
    }

    /**
     * Closes the sheet with NONE, so no navigation app is launched.
     */
    @Override
    public void onCancelButtonClicked() {
        hideNavOptionsSelect(NavAction.NONE);
    }

    /**
     * The launch to run after the navigation sheet has finished sliding away, passed from each
     * button handler to hideNavOptionsSelect.
     */
    enum NavAction {
        NONE,
        GOOGLE_MAPS,
        TELOGIS_NAV,
        OTHERS
    }

    /**
     * Follows the same steps as showStopStatusSelect, but puts the navigation-options fragment
     * into the shared container: a hidden reset, the replace, then a delayed slide-up with the
     * overlay fading in.
     */
    private void showNavOptionsSelect() {
        if (isAdded()) {
            // just update position of status select container
            ObjectAnimator translationYAnimatorReset = ObjectAnimator.ofFloat(statusSelectContainer, FrameLayout
                    .TRANSLATION_Y, getView().getMeasuredHeight(), getView().getMeasuredHeight());
            translationYAnimatorReset.setDuration(0);
            translationYAnimatorReset.start();

            navigationOptionSelectFragment = NavigationOptionSelectFragment.newInstance();
            navigationOptionSelectFragment.setNavOptionsSelectListener(this);
            getFragmentManager().beginTransaction().replace(statusSelectContainer.getId(), navigationOptionSelectFragment, NavigationOptionSelectFragment.TAG).commit();

            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(statusSelectContainer, FrameLayout
                    .TRANSLATION_Y, getView().getMeasuredHeight(), 0);
            translationYAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            translationYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    statusSelectContainer.setVisibility(View.VISIBLE);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setStartDelay(250);
            animatorSet.setDuration(getStatusSelectSlideDuration());

            Integer colorFrom = getResources().getColor(R.color.transparent);
            Integer colorTo = getResources().getColor(R.color.overlay_background_transparent);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    statusSelectContainerOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnimator.setDuration(0);
            colorAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

            animatorSet.playTogether(translationYAnimator, colorAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    statusSelectContainerOverlay.setVisibility(View.VISIBLE);
                    statusSelectContainerOverlay.setClickable(true);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Closes the navigation sheet like hideStopStatusSelect. Once the set ends and the fragment is
     * removed, it launches the app chosen by navAction; NONE only closes the sheet.
     */
    private void hideNavOptionsSelect(final NavAction navAction) {
        if (isAdded()) {
            int[] location = new int[2];
            //get statusSelectContainer position on screen
            statusSelectContainer.getLocationOnScreen(location);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(statusSelectContainer,
                    FrameLayout.TRANSLATION_Y,
                    location[0],
                    getView().getMeasuredHeight());
            translationYAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            translationYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    statusSelectContainer.setVisibility(View.INVISIBLE);
                }
            });
            Integer colorFrom = getResources().getColor(R.color.overlay_background_transparent);
            Integer colorTo = getResources().getColor(R.color.transparent);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    statusSelectContainerOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnimator.setDuration(0);
            colorAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setDuration(getStatusSelectSlideDuration());
            animatorSet.playTogether(translationYAnimator, colorAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (navigationOptionSelectFragment != null && getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().remove(navigationOptionSelectFragment).commit();
                    }
                    statusSelectContainerOverlay.setVisibility(View.GONE);

                    switch (navAction) {
                        case GOOGLE_MAPS:
                            //TODO improve usage of places where go to google maps is called
                            goToGoogleMaps();
                            break;
                        case OTHERS:
                            goToOtherNavApps();
                            break;
                        case TELOGIS_NAV:
                            goToTelogisNav();
                            break;
                        case NONE:
                            break;
                    }
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Marks that directions were opened, then routes by the stored routing app. An empty value is
     * first replaced with the Google Maps package and saved. The stored name is compared without
     * regard to case.
     */
    private void goToGoogleMaps() {
        AppPreferences.get().setIsFromDirections(true);

        Location location = controller.getDriverLocation();

        String preferredRoutingApp = AppPreferences.get().getRoutingApp();
        if(TextUtils.isEmpty(preferredRoutingApp)){
            AppPreferences.get().setRoutingApp("com.google.android.apps.maps");
            preferredRoutingApp = "com.google.android.apps.maps";
        }

        // Directions start at the driver's location when the controller has one. Otherwise only
        // the destination is passed, and the directions app picks the start.
        if(preferredRoutingApp.equalsIgnoreCase("com.google.android.apps.maps")) {
            if (location != null) {
                AppUiUtils.openGoogleDirections(getActivity(), location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude());
            } else {
                AppUiUtils.openGoogleDirections(getActivity(), stop.getLatitude(), stop.getLongitude());
            }
        } else  if (preferredRoutingApp.equalsIgnoreCase("com.teletype.smarttruckroute")){
            // The SmartTruckRouteUtils route uses the stop's address line and coordinates. On any
            // exception it falls back to the same Google directions call as the branch above. A
            // stored value matching neither branch launches nothing.
            try {
                SmartTruckRouteUtils.route(getActivity(),
                        stop.getAddressLine1(),
                        stop.getLatitude(),
                        stop.getLongitude());
            } catch (Exception e) {
                if (location != null) {
                    AppUiUtils.openGoogleDirections(getActivity(), location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude());
                } else {
                    AppUiUtils.openGoogleDirections(getActivity(), stop.getLatitude(), stop.getLongitude());
                }
            }
        }

    }

    /**
     * Used after the generic continue button. It opens AppUiUtils.openDirections from the driver's
     * location when known, or with only the destination.
     */
    private void goToOtherNavApps() {
        Location location = controller.getDriverLocation();
        if (location != null) {
            AppUiUtils.openDirections(getActivity(), location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude());
        } else {
            AppUiUtils.openDirections(getActivity(), stop.getLatitude(), stop.getLongitude());
        }
    }

    /**
     * Only runs when a stop is loaded. After opening the app for that stop, it calls
     * disableNavDefault(false), which is the setting onGoogleMapDirectionsClicked checks through
     * isNavDefaultDisabled.
     */
    private void goToTelogisNav(){
        if(stop != null){
            AppUiUtils.openTelogisNavApp(getActivity(), stop);
            AppPreferences.get().disableNavDefault(false);
        }
    }
}
