/*
 * Drives the driver login screen: it inflates the form, plays an intro where the logo fades in and
 * the form slides up over a dimming overlay, and turns login and vehicle-assignment callbacks into
 * messages and calls on the hosting activity. Pressing send or the submit button first checks
 * Google Play services, then slides a region-select fragment up from below the screen while fading
 * the form out. A later call to doLogin slides that panel away and asks the activity to perform
 * the login through LoginActionListener. The open panel, chosen region and typed username survive
 * recreation through the saved bundle, while the password is saved only as an empty string.
 */
package com.briratro.reveal.driver.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.ui.MessageBarController;
import com.briratro.reveal.driver.ui.debugmenu.DebugMenuActivity;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.presenter.AssignedVehicleObserver;
import com.briratro.reveal.driver.ui.presenter.LoginObserver;
import com.briratro.reveal.driver.ui.views.InterceptViewTouchLayout;
import com.briratro.reveal.driver.util.Device;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Must be attached to an activity implementing LoginActionListener; it also listens to touches on
 * the two text fields and to touches the container layout intercepts.
 */
public class LoginFragment extends Fragment implements LoginObserver, AssignedVehicleObserver, View.OnTouchListener, InterceptViewTouchLayout.InterceptViewTouchListener {

    /**
     * Keys for the saved bundle; the password key only ever receives an empty string.
     */
    private static final String BUNDLE_REGION_SELECT_OPEN = "region_select_open";
    private static final String BUNDLE_SELECTED_REGION = "Bundle.SELECTED_REGION";
    private static final String BUNDLE_USERNAME = "Bundle.USERNAME";
    private static final String BUNDLE_PASSWORD = "Bundle.PASSWORD";
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "com.briratro.reveal.driver.ui.login.LoginFragment";
    /**
     * One set per fragment instance; showIntroAnimation skips a new run while this one is still
     * running.
     */
    private final AnimatorSet introAnimation = new AnimatorSet();
    private RegionSelectFragment regionSelectFragment;
    private AutoCompleteTextView usernameEditText;
    private EditText passwordEditText;
    private Button submitButton;
    private View loginFormView;
    private View backgroundOverlayView;
    /**
     * Target alpha for the dim overlay, derived as a fraction in onCreate.
     */
    private float backgroundOverlayViewAlpha;
    private ImageView logoImageView;
    /**
     * Set by the first global-layout callback so the intro or the plain reveal happens only once
     * per view.
     */
    private boolean layoutDone;
    private MessageBarController messageBarController;
    /**
     * While true the form stays hidden and no intro plays.
     */
    private boolean loginInProgress;
    private LoginActionListener loginActionListener;
    private View validationView;
    private Device device;
    private InterceptViewTouchLayout interceptViewTouchLayout;
    private View regionSelectContainerView;
    /**
     * Duration in milliseconds for sliding the region panel both in and out.
     */
    private int regionSelectFragSlideTime;
    private Region selectedRegion;
    /**
     * True from the start of showRegionSelect until hideRegionSelect begins; guards both against
     * running twice and is kept across recreation.
     */
    private boolean regionSelectOpen;
    /**
     * Text carried from onPause or the saved bundle back into the fields at the next onStart.
     */
    private String usernameText = "";
    private String passwordText = "";

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Reuses a fragment already registered under TAG, otherwise makes a new one; it does not add
     * the fragment to the manager.
     */
    public static LoginFragment create(FragmentManager fragmentManager) {
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(LoginFragment.TAG);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
        }
        return loginFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time so the later listener calls never meet a missing implementation.
        if (!(activity instanceof LoginActionListener)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + LoginActionListener.class.getSimpleName());
        }
        loginActionListener = (LoginActionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = DeviceToolBox.createDeviceToolBox(getActivity());
        // The resource holds a percentage; a value of 60 becomes an alpha of 0.6.
        backgroundOverlayViewAlpha = getResources().getInteger(R.integer.login_background_dim_to_alpha) / 100f;
        regionSelectFragSlideTime = getResources().getInteger(R.integer.region_select_frag_slide_time);

        // Null on a first creation, which keeps the field defaults; a bundle without the region
        // key gives a null region.
        if (savedInstanceState != null) {
            selectedRegion = (Region) savedInstanceState.getSerializable(BUNDLE_SELECTED_REGION);
            regionSelectOpen = savedInstanceState.getBoolean(BUNDLE_REGION_SELECT_OPEN, false);
            usernameText = savedInstanceState.getString(BUNDLE_USERNAME, "");
            passwordText = savedInstanceState.getString(BUNDLE_PASSWORD, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        usernameEditText = (AutoCompleteTextView) view.findViewById(R.id.username);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        // The field's own saved state would otherwise keep the password.
        passwordEditText.setSaveEnabled(false);
        logoImageView = (ImageView) view.findViewById(R.id.logo);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        loginFormView = view.findViewById(R.id.login_form);
        backgroundOverlayView = view.findViewById(R.id.overlay);
        validationView = view.findViewById(R.id.login_error_message_bar);
        regionSelectContainerView = view.findViewById(R.id.region_select_container);
        interceptViewTouchLayout = (InterceptViewTouchLayout) view.findViewById(R.id.login_container);

        // Called only after every view field is bound, so the activity can already reach them
        // through the getters.
        loginActionListener.onCreatedView();

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result is ignored here; the call only brings up the resolution dialog early when
        // services are missing.
        checkPlayServices();
        
        // Picks up a region fragment the manager kept across recreation; showRegionSelect still
        // replaces it with a fresh one.
        regionSelectFragment = (RegionSelectFragment) getFragmentManager().findFragmentByTag(RegionSelectFragment.TAG);
        if (regionSelectFragment == null) {
            regionSelectFragment = RegionSelectFragment.newInstance();
        }

        interceptViewTouchLayout.setTouchOutsideViewListener(this);

        messageBarController = MessageBarController.create(view, validationView, MessageBarController.Position.BOTTOM, getResources().getInteger(R.integer.login_error_msg_bar_anim_time));
        messageBarController.onRestoreInstanceState(savedInstanceState);

        // With the panel restored open, the form stays hidden and no intro is scheduled.
        if (regionSelectOpen) {
            loginFormView.setVisibility(View.INVISIBLE);
        } else {
            // Waits for layout because the animations read the root's measured height, which is
            // zero before the first layout pass.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Protection to make sure this method is only run once if for some reason
                    // the fragment another view want to initiate another onGlobalLayout method
                    if (layoutDone) {
                        return;
                    }
                    layoutDone = true;
                    // A first creation plays the full intro; a restored state shows the form at
                    // once.
                    if (savedInstanceState == null) {
                        if (!loginInProgress) {
                            showIntroAnimation(view);
                        }
                    } else {
                        if (!loginInProgress) {
                            showLoginFormNoAnimation();
                        }
                    }
                    // Unregistered after the first run; layoutDone covers a callback already
                    // queued.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        // Show the logo immediately when the state is restored
        if (savedInstanceState != null) {
            logoImageView.setVisibility(View.VISIBLE);
        }

        // Sets this fragment to listen for touches
        usernameEditText.setOnTouchListener(this);
        // Only the send IME action submits, and only when Play services are available; any other
        // action returns false for default handling.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (checkPlayServices()) {
                    proceedToValidate();
                    return true;
                }
            }
            return false;
        });
        passwordEditText.setOnTouchListener(this);

        // The button goes through the same Play services check as the send action.
        submitButton.setOnClickListener(v -> {
            if (checkPlayServices()) {
                proceedToValidate();
            }
        });

        // Keep the login form hidden while a login is in progress
        if (loginInProgress) {
            loginFormView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unused")
    private boolean openDebugMenu(View view) {
        startActivity(new Intent(getActivity(), DebugMenuActivity.class));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from the background wipes the password; otherwise the carried texts are
        // written back, and the password is empty after any pause.
        if (DriverApp.isFromBackground()) {
            clearPassword();
        } else {
            usernameEditText.setText(usernameText);
            passwordEditText.setText(passwordText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        messageBarController.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_REGION_SELECT_OPEN, regionSelectOpen);
        outState.putString(BUNDLE_USERNAME, usernameEditText.getText().toString());
        // The real password is never put in the bundle, so a restored screen starts with an empty
        // password.
        outState.putString(BUNDLE_PASSWORD, "");

        // Written only when set, so a restore without it reads back null.
        if (selectedRegion != null) {
            outState.putSerializable(BUNDLE_SELECTED_REGION, selectedRegion);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a pause before the view was ever created.
        if (null != usernameEditText) {
            usernameText = usernameEditText.getText().toString();
        }
        // The password is never kept across a pause, so the next onStart writes an empty password.
        passwordText = "";
    }

    /**
     * Region chosen through the panel, null until set and kept across recreation.
     */
    public Region getSelectedRegion() {
        return selectedRegion;
    }

    void setSelectedRegion(Region region) {
        this.selectedRegion = region;
    }

    @Override
    public void getAssignedVehicleFailure() {
        // Results can arrive after the fragment is detached, when getString would fail, so each
        // result handler checks isAdded first.
        if (isAdded()) {
            hideLoginProgress(true);
            messageBarController.show(getString(R.string.get_assigned_vehicle_fail_general));
        }

    }

    @Override
    public void getAssignedVehicleCancelled() {
        Logger.i("LoginFragment: get assigned vehicle status: cancelled");
        if (isAdded()) {

            messageBarController.show(getString(R.string.get_assigned_vehicle_cancelled));
            hideLoginProgress(true);

        }

    }

    @Override
    public void getAssignedVehicleNoNetworkConnection() {
        Logger.i("LoginFragment: get assigned vehicle status: no network connection");
        if (isAdded()) {
            messageBarController.show(getString(R.string.client_error_no_network_connection));
            hideLoginProgress(true);

        }
    }

    @Override
    public void onNoLocation() {
        // Only brings the form back; no message is shown for this case.
        Logger.i("LoginFragment: get assigned vehicle status: location services disabled");
        if (isAdded()) {
            hideLoginProgress(true);
        }
    }

    /**
     * Left empty, so these three vehicle outcomes change nothing on this screen.
     */
    @Override
    public void onAssignedVehicleFar() {

    }

    @Override
    public void onAssignedVehicleNear() {

    }

    @Override
    public void onNoVehicleAssigned() {

    }

    public void proceedToValidate() {
        // If a message is showing, showRegionSelect is handed to the bar's hide call instead of
        // running at once.
        if (messageBarController.isShowingMessage()) {
            messageBarController.hide(this::showRegionSelect);
        } else {
            showRegionSelect();
        }
    }

    public void showRegionSelect() {
        // A second submit while the panel is open or opening does nothing.
        if (regionSelectOpen) {
            return;
        }

        if (isAdded()) {
            regionSelectOpen = true;

            device.hideKeyboard(getView().getWindowToken());

            // Hide the container view below the screen
            ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(regionSelectContainerView, View.TRANSLATION_Y,
                    new float[]{getView().getMeasuredHeight(), getView().getMeasuredHeight()});
            // Zero duration applies the offset immediately, so the container sits below the root's
            // measured height before the new fragment is drawn.
            slideUpAnim.setDuration(0);
            slideUpAnim.start();

            // A new fragment each time, committed under TAG so onViewCreated can find it after
            // recreation.
            regionSelectFragment = RegionSelectFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(regionSelectContainerView.getId(), regionSelectFragment, RegionSelectFragment.TAG)
                    .commit();

            // Moves from the measured height to zero, bringing the panel up into view; it turns
            // visible only when this starts.
            ObjectAnimator slideDownAnim = ObjectAnimator.ofFloat(regionSelectContainerView, View.TRANSLATION_Y,
                    new float[]{getView().getMeasuredHeight(), 0});
            slideDownAnim.setInterpolator(new DecelerateInterpolator(1.5f));
            slideDownAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    regionSelectContainerView.setVisibility(View.VISIBLE);
                }
            });

            AnimatorSet set = new AnimatorSet();
            // After a 250 ms delay, the panel slide and the form fade run together for
            // regionSelectFragSlideTime, since a set's duration overrides its children's.
            set.setStartDelay(250);
            set.setDuration(regionSelectFragSlideTime);
            set.playTogether(slideDownAnim, hideLoginForm());
            set.start();
        }
    }

    @Override
    public void loginSuccess() {
        // Success goes to the activity's progress-complete path instead of restoring the form.
        hideLoginProgress(false);
    }

    @Override
    public void loginFailure() {
        Logger.e("LoginFragment: login status: fail");
        if (isAdded()) {
            hideLoginProgress(true);

            // The message depends on connectivity at the moment of failure: general failure when
            // online, the no-network text when offline.
            if (device.hasNetworkConnection()) {
                messageBarController.show(getString(R.string.login_fragment_login_fail_general));
            } else {
                messageBarController.show(getString(R.string.client_error_no_network_connection));
            }
            // Focus moves to the username first, and the posted keyboard hide then runs after that
            // focus change.
            usernameEditText.requestFocus();
            hideSoftInputKeyboard();

        }
    }

    @Override
    public void loginCancelled() {
        Logger.i("LoginFragment: login status: cancelled");
        if (isAdded()) {
            messageBarController.show(getString(R.string.login_fragment_login_cancelled));
            hideLoginProgress(true);
            hideSoftInputKeyboard();
        }
    }

    @Override
    public void forceUpgrade() {
        if (isAdded()) {
            clearPassword();
            Logger.i("LoginFragment: login status: force upgrade");
            hideLoginProgress(true);

            ForceUpgradeDialog.show(getFragmentManager());
        }
    }

    @Override
    public String getUsername() {
        // Null before the view exists; otherwise the current text, possibly empty.
        return usernameEditText != null ? usernameEditText.getText().toString() : null;
    }

    @Override
    public String getPassword() {
        return passwordEditText != null ? passwordEditText.getText().toString() : null;
    }

    @Override
    public void loginUnauthorized() {
        Logger.i("LoginFragment: login status: unauthorized");

        if (isAdded()) {
            messageBarController.show(getString(R.string.login_fragment_login_unauthorized));
            hideLoginProgress(true);
            hideSoftInputKeyboard();
        }
    }

    @Override
    public void accountLocked() {
        Logger.i("LoginFragment: login status: account locked");
        if (isAdded()) {
            messageBarController.show(getString(R.string.login_fragment_account_locked));
            hideLoginProgress(true);
            hideSoftInputKeyboard();
        }
    }

    @Override
    public void restoreLoginForm() {
        // Fades the form from its current alpha up to fully opaque.
        showLoginForm().start();
    }

    private void hideSoftInputKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Force hide the soft keyboard.
        // Placed on the post to be the last call on his turn.
        usernameEditText.post(() -> inputMethodManager.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0));
    }

    public void hideLoginProgress(boolean showLoginForm) {
        // true asks the activity to restore the form after an error or cancel; false reports
        // completion after a success.
        if (showLoginForm) {
            loginActionListener.onLoginRestoreForm();
        } else {
            loginActionListener.onLoginProgressComplete();
        }
    }

    /**
     * Only the field is cleared; passwordText keeps its value until the next pause.
     */
    public void clearPassword() {
        passwordEditText.setText("");
    }

    // Implementation of the InterceptViewTouchListener
    @Override
    public void onInterceptViewTouch(View touchedView) {


        // Touches outside the two fields close the keyboard; touches on them leave it for the
        // field.
        if (touchedView.getId() != R.id.username && touchedView.getId() != R.id.password) {
            device.hideKeyboard(touchedView.getWindowToken());
        }
    }


    // Implementation to accept the OnTouch event
    @Override
    public boolean onTouch(View touchedView, MotionEvent touchEvent) {
        // Check if the touched view match the expected views to respond the event
        if ((touchedView.getId() == R.id.username || touchedView.getId() == R.id.password) && touchEvent.getAction() == MotionEvent.ACTION_UP) {
            messageBarController.hide();
        }
        // Returning false lets the field still handle the touch for focus and cursor placement.
        return false;
    }

    /**
     * Read in onViewCreated and at the first layout, so it only hides the form and skips the intro
     * if set before then.
     */
    public void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    public void hideRegionSelect(boolean showLoginForm) {
        hideRegionSelect(showLoginForm, null);
    }

    public EditText getUsernameEditText() {
        return usernameEditText;
    }

    public EditText getPasswordEditText() {
        return passwordEditText;
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public void hideRegionSelect(boolean showLoginForm, Animator.AnimatorListener listener) {
        // Returns without animating when detached or already closed, and then the passed listener
        // is never called.
        if (!isAdded() || !regionSelectOpen) {
            return;
        }

        // Cleared before the slide so repeated calls during the animation return early.
        regionSelectOpen = false;

        int[] UIObject_xy_coords = new int[2];
        regionSelectContainerView.getLocationOnScreen(UIObject_xy_coords);

        // Slide down animation
        ObjectAnimator slideDownAnim = ObjectAnimator.ofFloat(regionSelectContainerView, View.TRANSLATION_Y,
                new float[]{regionSelectContainerView.getTranslationY(), getView().getMeasuredHeight()});
        // Starts from the current offset, so a panel still sliding in turns back without a jump,
        // and ends at the root's measured height.
        slideDownAnim.setInterpolator(new AccelerateInterpolator(1.5f));
        slideDownAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden at the end so the off-screen panel stops drawing and taking touches.
                regionSelectContainerView.setVisibility(View.INVISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(regionSelectFragSlideTime);

        // With showLoginForm the form fades back in during the same slide; otherwise only the
        // panel moves.
        if (showLoginForm) {
            set.playTogether(slideDownAnim, showLoginForm());
        } else {
            set.play(slideDownAnim);
        }

        if (listener != null) {
            set.addListener(listener);
        }

        // Remove the fragment from the fragment manager
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The manager can be gone if the fragment detached during the slide, and the
                // removal is then skipped.
                if (regionSelectFragment != null && getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(regionSelectFragment).commit();
                }
            }
        });

        set.start();
        messageBarController.hide();
    }

    public void doLogin() {
        if (!isAdded()) {
            return;
        }
        // Closes the panel without restoring the form; when the slide ends the form is hidden and
        // the activity is told to log in. If the panel was not open, hideRegionSelect returns
        // early and onLoginAction is not reached.
        messageBarController.hide(() -> hideRegionSelect(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginFormView.setVisibility(View.INVISIBLE);

                loginActionListener.onLoginAction();
            }
        }));

    }

    private void showIntroAnimation(final View rootView) {
        // Prevents stacking a second run while the intro is still playing.
        if (introAnimation.isRunning()) {
            return;
        }

        // Create logo animations
        ObjectAnimator fadeInLogoAnim = ObjectAnimator.ofFloat(logoImageView, View.ALPHA, new float[]{0f, 1f});
        // The logo, form and overlay each turn visible only when their own animator starts, so
        // nothing appears before its fade or slide.
        fadeInLogoAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                logoImageView.setVisibility(View.VISIBLE);
            }
        });
        // Delays and durations all come from integer resources in milliseconds.
        fadeInLogoAnim.setStartDelay(getResources().getInteger(R.integer.login_anim_initial_delay));
        fadeInLogoAnim.setDuration(getResources().getInteger(R.integer.login_anim_logo_anim_time));


        // Hide the container below the screen
        ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(loginFormView, View.TRANSLATION_Y,
                new float[]{rootView.getMeasuredHeight(), rootView.getMeasuredHeight()});
        slideUpAnim.setDuration(0);
        // Applied immediately so the form sits below the root's measured height before the intro's
        // first frame.
        slideUpAnim.start();

        // Slide up animation
        ObjectAnimator slideDownAnim = ObjectAnimator.ofFloat(loginFormView, View.TRANSLATION_Y,
                new float[]{rootView.getMeasuredHeight(), 0});
        slideDownAnim.setInterpolator(new DecelerateInterpolator());
        slideDownAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                loginFormView.setVisibility(View.VISIBLE);
            }
        });
        slideDownAnim.setStartDelay(getResources().getInteger(R.integer.login_anim_slide_in_anim_initial_delay));
        slideDownAnim.setDuration(getResources().getInteger(R.integer.login_anim_slide_in_anim_time));

        // Fade in background
        ObjectAnimator fadeInBackground = ObjectAnimator.ofFloat(backgroundOverlayView, View.ALPHA,
                new float[]{0.0f, backgroundOverlayViewAlpha});
        fadeInBackground.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundOverlayView.setVisibility(View.VISIBLE);
            }
        });
        fadeInBackground.setDuration(getResources().getInteger(R.integer.login_anim_background_dim_time));

        // Play the animations
        introAnimation.playSequentially(fadeInLogoAnim, slideDownAnim);
        introAnimation.playTogether(slideDownAnim, fadeInBackground);


        // Show the last message when the animation is complete
        introAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last queued message appears only once the form is fully in place.
                messageBarController.showLastMsg();
            }
        });

        introAnimation.start();
    }

    /**
     * Used after recreation; jumps straight to the intro's end state, the logo having been shown
     * in onViewCreated.
     */
    private void showLoginFormNoAnimation() {
        loginFormView.setVisibility(View.VISIBLE);
        backgroundOverlayView.setAlpha(backgroundOverlayViewAlpha);
        backgroundOverlayView.setVisibility(View.VISIBLE);
        messageBarController.showLastMsg();
    }

    private Animator hideLoginForm() {
        // Fades from the current alpha so an interrupted fade does not jump, and the form turns
        // INVISIBLE only at the end so it stops taking touches.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(loginFormView, View.ALPHA, new float[]{loginFormView.getAlpha(), 0f});
        fadeAnim.setInterpolator(new AccelerateInterpolator(2.5f));
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginFormView.setVisibility(View.INVISIBLE);
            }
        });

        return fadeAnim;
    }


    private Animator showLoginForm() {
        // Fades from the current alpha to 1, making the form visible as the fade starts.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(loginFormView, View.ALPHA, new float[]{loginFormView.getAlpha(), 1f});
        fadeAnim.setInterpolator(new DecelerateInterpolator(2.5f));
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                loginFormView.setVisibility(View.VISIBLE);
            }
        });

        return fadeAnim;
    }

    // Checks whether Google Play services is available
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false; recoverable errors also show the Play
        // services resolution dialog, others only log.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.i("Device not supported for play services.");
            }
            return false;
        }
        return true;
    }

    /**
     * Callbacks the hosting activity must provide; onAttach enforces this at attach time.
     */
    public interface LoginActionListener {
        // triggered when the login should be performed
        void onLoginAction();

        // triggered when we want to restore the login form after an error
        void onLoginRestoreForm();

        // triggered when the login progress is complete
        void onLoginProgressComplete();

        // triggered when the view is created
        void onCreatedView();
    }
}
