/*
 * A fragment added without a view and retained across configuration changes, so the login and
 * vehicle controllers it owns outlive activity recreation. create returns the one instance
 * registered under a fixed tag, adding or reattaching it first. onAttach takes the host activity
 * as observer for both controllers, onDetach clears the vehicles observer, and onDestroy stops
 * both controllers. doLogin builds a new REST client, remote data source and login controller for
 * the chosen region on each call, while the vehicle methods delegate to a vehicles controller
 * created on first use.
 */
package com.briratro.reveal.driver.ui.login.controller;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.api_client.driver.DriverRemoteDataSource;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.data.local.Region;
import com.briratro.reveal.driver.data.network.RestClient;
import com.telmera.vzcauth.AuthHelper;

/**
 * Permits to inherit the controller method and relates the controller and UI components
 *
 * @see LoginController
 * @see LoginVehiclesController
 */
public class LoginControllerFragment extends Fragment implements ILoginControllerFragment {

    /**
     * Key under which the fragment manager stores the single instance; create looks it up first,
     * so repeated calls return the same fragment instead of adding another.
     */
    private static final String LOGIN_CONTROLLER_FRAGMENT_TAG = "login_controller_fragment";

    private LoginController loginController;
    private LoginVehiclesController loginVehiclesController;

    private LoginController.LoginControllerObserver loginControllerObserver;

    /**
     * First call: no fragment under the tag, so a new one is added and committed and the flag is
     * set; a later call finds it and only casts it.
     */
    public static LoginControllerFragment create(FragmentManager fragmentManager) {
        LoginControllerFragment loginControllerFragment = null;
        boolean commitTransactions = false;

        Fragment fragment = fragmentManager.findFragmentByTag(LOGIN_CONTROLLER_FRAGMENT_TAG);
        if (fragment == null) {
            loginControllerFragment = new LoginControllerFragment();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(loginControllerFragment, LOGIN_CONTROLLER_FRAGMENT_TAG);
            transaction.commit();
            commitTransactions = true;
        } else {
            loginControllerFragment = (LoginControllerFragment) fragment;
        }

        // A fragment found by tag may have been detached, so it is attached again before being
        // returned.
        if (loginControllerFragment.isDetached()) {
            fragmentManager.beginTransaction().attach(loginControllerFragment).commit();
            commitTransactions = true;
        }

        // A commit is asynchronous; running the pending transactions here adds or attaches the
        // fragment before the caller uses it. Nothing is run when no transaction was committed.
        if (commitTransactions) {
            fragmentManager.executePendingTransactions();
        }
        return loginControllerFragment;
    }

    /**
     * Created lazily; the first onAttach calls this, so the vehicles controller exists from the
     * first attach and is kept across later attaches.
     */
    private LoginVehiclesController getLoginVehiclesController() {
        if (loginVehiclesController == null) {
            loginVehiclesController = new LoginVehiclesController(getActivity());
        }
        return loginVehiclesController;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both observer interfaces, or attaching throws
        // IllegalStateException. The login observer is stored, and handed to a running login,
        // before the second check runs.
        if (!(context instanceof LoginController.LoginControllerObserver)) {
            throw new IllegalStateException(
                    context.getClass().getSimpleName() + " must implement " + LoginController.LoginControllerObserver.class.getSimpleName()
            );
        }
        this.loginControllerObserver = (LoginController.LoginControllerObserver) context;
        if (loginController != null) {
            loginController.setLoginControllerObserver(loginControllerObserver);
        }
        if (!(context instanceof LoginVehiclesController.LoginVehiclesControllerObserver)) {
            throw new IllegalStateException(
                    context.getClass().getSimpleName() + " must implement " + LoginVehiclesController.LoginVehiclesControllerObserver.class.getSimpleName()
            );
        }
        getLoginVehiclesController().setLoginVehiclesControllerObserver((LoginVehiclesController.LoginVehiclesControllerObserver) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both controller fields across activity recreation, which is
        // why onAttach hands the observer to a loginController that already exists.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // With a retained instance this runs only on real destruction, not on a configuration
        // change, so running login and vehicle work is stopped only then.
        if (loginController != null) {
            loginController.onDestroy();
        }
        if (loginVehiclesController != null) {
            loginVehiclesController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The vehicle lookup checks for a null observer, so results that finish while no activity
        // is attached are dropped instead of reaching a stale host.
        if (loginVehiclesController != null) {
            loginVehiclesController.setLoginVehiclesControllerObserver(null);
        }
        super.onDetach();
    }

    /**
     * Controller primary method to perform the login operation.
     * Depending on authentication result the controller triggers Observer login state change
     *
     * @param username EID
     * @param password
     * @param region   Region
     * @see LoginController
     */
    @Override
    public void doLogin(String username, String password, Region region) {
        // The REST client is created for the region's security URL before the data source and
        // controller are built, and it is created again on every login.
        RestClient.create(region.getApiSecurityURLString());
        final AuthHelper authHelper = DriverApp.getInstance().getAuthHelper();
        final DriverRemoteDataSource driverRemoteDataSource = new DriverRemoteDataSource(region.getKey(), authHelper);
        // Each call replaces the previous controller; the observer passed is the one stored by the
        // last onAttach.
        loginController = new LoginController(getActivity(), driverRemoteDataSource, loginControllerObserver);
        loginController.doLogin(username, password, region);
    }

    @Override
    public boolean isLoginInProgress() {
        // Returns false while no activity is attached, even if the controller is still processing.
        return getActivity() != null && loginController != null && loginController.isProcessing();
    }

    @Override
    public void getAssignedVehicle(Context context, boolean showNoVehiclePopup) {
        getLoginVehiclesController().getAssignedVehicle(context, showNoVehiclePopup);
    }

    @Override
    public void getNearbyVehicles(Context context) {
        getLoginVehiclesController().getNearbyVehicles(context);
    }

    @Override
    public boolean isAssignedVehicleRunning() {
        return getLoginVehiclesController().isAssignedVehicleRunning();
    }

    @Override
    public boolean isNearbyVehiclesRunning() {
        return getLoginVehiclesController().isNearbyVehiclesRunning();
    }

    @Override
    public void cancelVehicleTasks() {
        // Cancels only while attached; with no activity nothing is cancelled.
        if (getActivity() != null) {
            getLoginVehiclesController().cancelTask();
        }
    }

    @Override
    public boolean isVehicleFeatureEnabled() {
        // Reads the vehicle-assign feature flag from the current account on each call.
        return DriverApp.getInstance().getAccount().isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN);
    }
}
