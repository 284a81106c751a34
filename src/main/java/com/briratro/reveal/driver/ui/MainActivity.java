/*
 * Runs the main screen: a content area whose pages are fragments swapped in by switchTo, and a
 * sliding side menu of tiles that initNavMenu builds and layoutMenu sizes once the content
 * container has a height. Menu clicks, tile taps and settings callbacks change pages through
 * switchTo, which appends each page's tag to fragmentStack so that onBackPressed can pop it and
 * reopen the previous page. The stack is saved with the instance state and restored in onCreate.
 * When the activity is reached from login, a full-screen splash dialog plays first and
 * onSplashAnimationFinished picks the first page and attaches the menu. Event-bus handlers and a
 * MaviResponse broadcast receiver react to stop downloads, vehicle assignment, configuration
 * changes, a missing token and a forced logout.
 */
package com.briratro.reveal.driver.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.Logger;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.constants.AppConstants;
import com.briratro.reveal.driver.data.db.DBClientImpl;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.types.MetricType;
import com.briratro.reveal.driver.data.local.Feature;
import com.briratro.reveal.driver.eventbus.ModelQuery;
import com.briratro.reveal.driver.eventbus.OperationResult;
import com.briratro.reveal.driver.eventbus.network.NetworkConnectivityEvent;
import com.briratro.reveal.driver.eventbus.settings.ConfigurationChangedEvent;
import com.briratro.reveal.driver.eventbus.stops.StopNumberEvent;
import com.briratro.reveal.driver.eventbus.stops.StopNumberQuery;
import com.briratro.reveal.driver.eventbus.stops.StopStatusUpdatedEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsDownloadEvent;
import com.briratro.reveal.driver.eventbus.stops.StopsUpdateEvent;
import com.briratro.reveal.driver.eventbus.vehicle.GetAssignedVehicleEvent;
import com.briratro.reveal.driver.mavi.MaviClient;
import com.briratro.reveal.driver.mavi.MaviController;
import com.briratro.reveal.driver.preferences.AppPreferences;
import com.briratro.reveal.driver.preferences.PersistentPrefs;
import com.briratro.reveal.driver.services.ServiceManager;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceLogoutDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.ForceUpgradeDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.NoLeaderboardDataWarningDialog;
import com.briratro.reveal.driver.ui.fragments.dialog.SplashAnimationDialog;
import com.briratro.reveal.driver.ui.login.LoginActivity;
import com.briratro.reveal.driver.ui.login.LoginState;
import com.briratro.reveal.driver.ui.nav.FragmentCacheController;
import com.briratro.reveal.driver.ui.nav.MenuFragment;
import com.briratro.reveal.driver.ui.nav.MenuTile;
import com.briratro.reveal.driver.ui.nav.MenuUpdateListener;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerController;
import com.briratro.reveal.driver.ui.nav.NavigationDrawerMode;
import com.briratro.reveal.driver.ui.scorecard.ScorecardActionListener;
import com.briratro.reveal.driver.ui.scorecard.ScorecardDetailsFragment;
import com.briratro.reveal.driver.ui.scorecard.ScorecardFragment;
import com.briratro.reveal.driver.ui.settings.AboutFragment;
import com.briratro.reveal.driver.ui.settings.DiagnosticSettingsFragment;
import com.briratro.reveal.driver.ui.settings.DisplaySettingsFragment;
import com.briratro.reveal.driver.ui.settings.DroppedItemsSettingsFragment;
import com.briratro.reveal.driver.ui.settings.PrivacyPolicyFragment;
import com.briratro.reveal.driver.ui.settings.ResetConfigurationFragment;
import com.briratro.reveal.driver.ui.settings.SettingsListFragment;
import com.briratro.reveal.driver.ui.settings.SettingsListener;
import com.briratro.reveal.driver.ui.settings.TCFragment;
import com.briratro.reveal.driver.ui.settings.VehicleListSettingsFragment;
import com.briratro.reveal.driver.ui.stops.StopsFragment;
import com.briratro.reveal.driver.ui.stops.StopsTab;
import com.briratro.reveal.driver.ui.stops.details.StopDetailsFragment;
import com.briratro.reveal.driver.ui.today.TodayActionListener;
import com.briratro.reveal.driver.ui.today.TodayFragment;
import com.briratro.reveal.driver.ui.vehicle.VehicleFragment;
import com.briratro.reveal.driver.util.AppUiUtils;
import com.briratro.reveal.driver.util.DeviceToolBox;
import com.briratro.reveal.driver.util.event_logging.FirebaseEventLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telmera.mavi.network.MaviResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseSlidingFragmentActivity implements MenuFragment.MenuActionsListener,
        MenuUpdateListener, ForceUpgradeDialog.Callback, SplashAnimationDialog.SplashAnimationFinishedListener,
        SlidingMenu.OnOpenedListener,
        NoLeaderboardDataWarningDialog.NoLeaderboardDataCallback,
        TodayActionListener,
        MainActionListener, ScorecardActionListener, SettingsListener {

    private static final String TAG = "MainActivity";

    /**
     * Menu tile tag for the logout tile; openPage shows the logout dialog for it instead of
     * opening a page.
     */
    private static final String LOGOUT = "LOGOUT";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, initNavMenu and
     * onRestoreInstanceState; the reading and writing sides must use the same keys.
     */
    private static final String CURRENT_FRAGMENT = "currentFragment";
    private static final String SELECTED_MENU_ITEM = "selectedMenuItem";
    private static final String TITLE = "title";
    private static final String BACK_STACK_STATE_KEY = "BACK_STACK_STATE_KEY:";
    /**
     * Dial URI handed to the system dialer by callRSANumber.
     */
    private static final String RSA_PHONE_NUMBER = "tel:1-800-555-0199";
    /**
     * Intent extra holding a stop's job id; checkForNavigationSource treats 0 as absent.
     */
    private static final String NAVIGATION_JOB_ID = "jobid";

    /**
     * Rebuilt on each initNavMenu call and also replaced in the menu container after the splash
     * animation; most page openers mark their tile as selected on it.
     */
    private MenuFragment menuFragment;

    private TodayFragment todayFragment;

    /**
     * Fragment shown in the content area, assigned by switchTo or taken from saved state; openPage
     * and onBackPressed base their choices on its type.
     */
    private Fragment currentFragment;

    private SlidingFragmentStateManager slidingFragmentStateManager;
    private PersistentPrefs persistentPrefs;

    /**
     * Created on the thread that builds the activity, so posted runnables run on that thread's
     * looper after the current work, for example after layout.
     */
    private final Handler handler = new Handler();

    /**
     * Tags of the opened pages, oldest first, with the current page last. switchTo keeps
     * TodayFragment entries when it clears history and pushes Today only onto an empty stack, so
     * Today stays at the bottom.
     */
    private ArrayDeque<String> fragmentStack = new ArrayDeque<>();

    /**
     * Matches only the MAVI_RESPONSE action; the receiver is registered in onResume and
     * unregistered in onPause, so responses broadcast while paused are not handled here.
     */
    private IntentFilter maviResponseFilter = new IntentFilter("MAVI_RESPONSE");

    private final BroadcastReceiver maviResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read twice; a missing extra leaves maviResponse null and the broadcast
            // is ignored.
            MaviResponse maviResponse = intent.getParcelableExtra("MAVI_RESPONSE_EXTRA") != null ?
                    (MaviResponse) intent.getParcelableExtra("MAVI_RESPONSE_EXTRA") : null;
            if (maviResponse != null) {
                checkVersionInfo(maviResponse);
            }
        }
    };

    /**
     * Builds the toolbar, restores the sliding state and back stack, starts services, builds the
     * menu, and either plays the splash (when coming from login) or shows the first page straight
     * away. The menu layout, the token check and the margin fix wait for the first layout pass.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.menu_icon);

            setSupportActionBar(toolbar);

            getSupportActionBar().setElevation(1);

            // set default mode in case Today Fragment does not set it
            setNavigationDrawerMode(NavigationDrawerMode.NAVIGATION_MODE_DRAWER);
        }

        persistentPrefs = PersistentPrefs.get();

        ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.main_content_container);

        // initialize our sliding state manager first, then restore any saved instance state
        slidingFragmentStateManager = new SlidingFragmentStateManager(getSupportFragmentManager(), fragmentContainer);
        // The state manager must exist and restore its fragments before initNavMenu reads
        // currentFragment back from the same bundle.
        slidingFragmentStateManager.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces the empty deque with the saved one, so back navigation continues where it
            // was before the activity was recreated.
            fragmentStack = (ArrayDeque<String>)savedInstanceState.getSerializable(BACK_STACK_STATE_KEY);
        }

        // make sure the service manager is running
        if (ServiceManager.getContext() == null) {
            // The service manager is initialized only when it has no context yet; startServices
            // runs on every onCreate.
            ServiceManager.initialize(getApplicationContext());
        }

        ServiceManager.getInstance().startServices();

        // need to wait for view height to be declared for dynamic menu row layout
        fragmentContainer.post(() -> layoutMenu(fragmentContainer.getHeight()));

        // From login, the action bar is hidden, the window goes full screen and the orientation is
        // locked until onSplashAnimationFinished undoes all three.
        if (isFromLoginPage()) {
            // full screen splash animation with locked orientation
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AppUiUtils.lockScreenOrientation(this);
            int animDuration = getResources().getInteger(R.integer.splash_anim_duration);
            // Posting defers showing the dialog until after onCreate returns.
            handler.post(() -> SplashAnimationDialog.create(this, animDuration, this).show());

            // The vehicle list is downloaded only when a driver is authenticated and that driver's
            // saved answer to the download question is ASKED_POSITIVE_ANSWER.
            if (AppPreferences.get().getAuthenticatedDriver() != null &&
                    PersistentPrefs.get().getVehiclesDownloadedQuestionAsked(AppPreferences.get().getAuthenticatedDriver().getAccountId()) ==
                            PersistentPrefs.VehicleDownloadQuestionState.ASKED_POSITIVE_ANSWER) {
                Logger.i("Downloading vehicle list from main activity");
                controller.runGetVehicles(this);
            }
        }

        // The opened page can be replaced right after: a job id in the intent opens that stop's
        // details on top of it.
        initNavMenu(savedInstanceState);
        checkForNavigationSource();

        new MaviClient().callMavi(this);

        // Runs once onCreate has returned rather than during it.
        handler.post(this::checkSTSv4Token);

        adjustMarginsForNavigationBar();
    }

    /**
     * Forces a logout when the auth helper's token is empty. The force-logout flag makes this fire
     * once: a later check with the flag already set only logs that the token is fine, even though
     * it is still empty.
     */
    protected void checkSTSv4Token() {
        if ((DriverApp.getInstance().getAuthHelper().getToken().isEmpty()) && (!persistentPrefs.isForceLogout())) {
            Log.e(TAG, "STSv4 Token Not Present. Forcing Logout.");

            FirebaseEventLogger.INSTANCE.logSTSv4ForceLogoutEvent();

            // The flag is set before the broadcast goes out, so any check that runs before the
            // logout completes does not broadcast again.
            persistentPrefs.updateForceLogoutFlag(true);

            DriverApp.broadcast(AppConstants.Broadcasts.ACTION_FORCE_LOGOUT_REQUIRED);
        } else {
            Log.i(TAG, "STSv4 Token Ok.");
        }
    }

    /**
     * Opens the stop details page when the launching intent carries a non-zero job id whose stop
     * exists in the local database.
     */
    private void checkForNavigationSource() {
        if (getIntent() != null) {
            long jobId = getIntent().getLongExtra(NAVIGATION_JOB_ID, 0);
            if (jobId != 0) {
                Stop stop = DBClientImpl.getInstance().getStop(jobId);
                if (stop != null) {
                    openStopDetailsPage(stop, true);
                    // The extra is removed only after the stop is opened, so a recreated activity
                    // holding the same intent does not open the details page again; an unknown job
                    // id leaves the extra in place.
                    getIntent().removeExtra(NAVIGATION_JOB_ID);
                }
            }
        }
    }

    /**
     * Back first leaves full-screen map mode if it is active, and then does nothing more.
     * Otherwise it drops the current page's tag, reopens the tag below it through openPage and
     * removes the dropped fragment unless it reports itself as cached. When only one tag is left,
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        boolean mapFullScreen = false;
        if (currentFragment instanceof FmMap) {
            FmMap fmMap = (FmMap)currentFragment;
            mapFullScreen = fmMap.isMapFullscreen();

            if (mapFullScreen) {
                fmMap.toggleFullScreen();
            }
        }
        // return to initial page to get vehicles
        if (currentFragment instanceof VehicleFragment) {
            // Leaving the vehicle page resets the online vehicle search, so the next visit starts
            // from the initial list.
            controller.clearVehicleOnlineSearchCache();
        }

        if (!mapFullScreen) {
            // remove this fragment from the stack and the fragment manager if it is not cached
            // make sure to remove the fragment before opening the next fragment
            String fragmentTag = null;
            if (!fragmentStack.isEmpty()) {
                fragmentTag = fragmentStack.pollLast();
            }

            // check to see if we have another fragment in the stack
            if (fragmentStack.size() > 0) {
                // open the specified fragment
                String reopenFragmentTag = fragmentStack.pollLast();
                // The reopened tag is polled too because openPage goes through switchTo, which
                // pushes the tag back. Example: stack [Today, Stops]; Stops is polled, Today is
                // polled and reopened, and switchTo leaves [Today]. openPage acts only on the tags
                // it checks for.
                openPage(reopenFragmentTag);

                // since we use transactions, the fragment are not destroyed until after they're added
                // removing the fragment synchronously here before popping
                // this will maintain the stack of fragments that we have opened
                if (fragmentTag != null) {
                    // Runs after openPage so the page being left is removed right away and is not
                    // revived by the state manager; fragments that report themselves as cached
                    // stay for reuse.
                    Fragment fragment = slidingFragmentStateManager.getFragment(fragmentTag);
                    if (fragment != null) {
                        if (fragment instanceof FragmentCacheController &&
                              !((FragmentCacheController)fragment).isFragmentCached()) {
                            slidingFragmentStateManager.removeFragment(fragment);
                            slidingFragmentStateManager.commit();
                        }
                    }
                }

                // set the navigation drawer mode to the most recent opened fragment
                Fragment fragment = slidingFragmentStateManager.getFragment(reopenFragmentTag);
                // Fragments that do not implement NavigationDrawerController get the drawer mode.
                if (fragment != null && fragment instanceof NavigationDrawerController) {
                    setNavigationDrawerMode(((NavigationDrawerController) fragment).getPreferredNavigationDrawerMode());
                } else {
                    // set to default mode
                    setNavigationDrawerMode(NavigationDrawerMode.NAVIGATION_MODE_DRAWER);
                }
            } else {
                // The stack had at most one tag, so there is no earlier page to return to and the
                // default back behaviour takes over.
                super.onBackPressed();
            }
        }

    }

    /**
     * Saves the sliding fragments, a reference to the current fragment, the selected menu tile,
     * the title and the page stack. initNavMenu and onCreate read these back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        slidingFragmentStateManager.onSaveInstanceState(outState);

        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, currentFragment);
        }

        // We store the state of the menu ourselves
        outState.putString(SELECTED_MENU_ITEM, menuFragment.getSelectedItemTag());
        // The title is stored as a String so initNavMenu can restore it with setTitle.
        outState.putString(TITLE, (String)getTitle());

        // hold onto current fragment stack
        outState.putSerializable(BACK_STACK_STATE_KEY, fragmentStack);

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the map-showing-stops preference back to true and releases the sliding state manager
     * before the base teardown.
     */
    @Override
    protected void onDestroy() {
        // reset pref for vehicle map showing stops
        AppPreferences.get().setMapShowingStops(true);

        // destroy the sliding manager
        slidingFragmentStateManager.destroy();

        super.onDestroy();
    }

    /**
     * Reapplies the saved menu selection to the menuFragment that initNavMenu built, after any
     * selection changes made while pages were opened during onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // We store the state of the menu ourselves
        menuFragment.setSelectedItemTag(state.getString(SELECTED_MENU_ITEM, null));
    }

    /**
     * Hides the soft keyboard for any toolbar item. The home button then, after 250 ms, toggles
     * the sliding menu in drawer mode or acts as back in any other mode.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        DeviceToolBox.createDeviceToolBox(this).hideKeyboard(findViewById(android.R.id.content).getWindowToken());

        switch (item.getItemId()) {
            case android.R.id.home:
                handler.postDelayed(() -> {
                    if (getNavigationDrawerMode() == NavigationDrawerMode.NAVIGATION_MODE_DRAWER) {
                        toggle();
                    } else {
                        onBackPressed();
                    }
                }, 250L);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Completes the setup that initNavMenu skips for the login path: it picks or opens the Today
     * page and attaches the menu fragment. It then undoes the splash's orientation lock, full
     * screen and hidden bar, and shows the Today tiles and map 200 ms later.
     */
    @Override
    public void onSplashAnimationFinished() {
        // Clearing the flag first means later calls only restore the window and do not pick a page
        // or attach the menu again.
        if (isFromLoginPage()) {
            setFromLoginPage(false);

            // set the incoming fragment
            if (currentFragment == null) {
                openTodayPage();
            } else if (currentFragment instanceof TodayFragment) {
                todayFragment = (TodayFragment) currentFragment;
                setTitle(R.string.menu_item_today);
                menuFragment.setSelectedItem(TodayFragment.TAG);
            } else {
                todayFragment = (TodayFragment) getSupportFragmentManager().findFragmentByTag(TodayFragment.TAG);
            }

            // set the menu to the container
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_container, menuFragment, MenuFragment.TAG)
                    .commit();
        }

        AppUiUtils.unlockScreenOrientation(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();

        // Runs only when Today ends up as the current page; any other page is left as is.
        handler.postDelayed(() -> {
            if (currentFragment instanceof TodayFragment) {
                ((TodayFragment) currentFragment).showTiles();
                ((TodayFragment) currentFragment).onMapLoaded();
            }
        }, 200L);
    }

    @Override
    public void onForceUpgradeDialogUpgradeClicked() {
        forceUpgrade();
    }

    @Override
    public void updateBadgeText(final String tag, final String text) {
        menuFragment.updateBadgeText(tag, text);
    }

    /**
     * Logs a screen-open analytics event for the five main page tags and then hands every tag,
     * including logout and help, to openPage.
     */
    @Override
    public void onMenuItemClicked(final MenuTile item) {
        // todo - we need an api to tell the menu which menu tile has been selected
        // then we just pass through the tile here and check in openPage(tag)

        // eventually we also want the menu to be collapsed when we call openPage
        String tag = item.getTag();

        if (VehicleFragment.TAG.equals(tag)) {
            FirebaseEventLogger.INSTANCE.openVehicleScreenFromMenu();
        } else if (TodayFragment.TAG.equals(tag)) {
            FirebaseEventLogger.INSTANCE.openTodayScreen();
        } else if (StopsFragment.TAG.equals(tag)) {
            FirebaseEventLogger.INSTANCE.openStopsScreenFromMenu();
        } else if (SettingsListFragment.TAG.equals(tag)) {
            FirebaseEventLogger.INSTANCE.openSettingsScreen();
        } else if (ScorecardFragment.TAG.equals(tag)) {
            FirebaseEventLogger.INSTANCE.openScorecardsScreenFromMenu();
        }

        openPage(tag);
    }

    @Override
    public void onMenuButtonClicked(final String tag) {
        openPage(tag);
    }

    @Override
    public void onStopsInfoSelected() {
        openStopsPage();
        FirebaseEventLogger.INSTANCE.openStopsScreenFromTile();
    }

    @Override
    public void onVehicleInfoSelected() {
        openVehiclesPage();
        FirebaseEventLogger.INSTANCE.openVehicleScreenFromTile();
    }

    @Override
    public void onScorecardInfoSelected() {
        openScorecardPage();
        FirebaseEventLogger.INSTANCE.openScorecardsScreenFromTile();
    }

    /**
     * Opens a stop's details as a page on top of the history, with the stop's first address line
     * as the title. fromNav is true when the page is opened from a job id in the launch intent.
     */
    @Override
    public void openStopDetailsPage(Stop stop, boolean fromNav) {
        FirebaseEventLogger.INSTANCE.openStopDetailsScreen();
        Fragment stopDetailsFragment = StopDetailsFragment.getInstance(getSupportFragmentManager(), stop, fromNav);
        switchTo(stopDetailsFragment, false);
        setTitle(stop.getAddressLine1());

        // Since this is a transient page, we do not reuse an old instance of stops page
        removeFragment(StopsFragment.TAG);
    }

    @Override
    public void showActionBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getSupportActionBar().show();
    }

    @Override
    public void hideActionBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }

    @Override
    public void redrawTiles() {
    }

    /**
     * Returns the first child of the window's content view, which is the inflated activity layout,
     * not the content view itself.
     */
    @Override
    public ViewGroup getRootView() {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        return (ViewGroup) rootView.getChildAt(0);
    }

    /**
     * After layout, adds a right or bottom margin equal to the navigation bar's size whenever that
     * bar covers the root view's content on that side. Layouts whose params carry no margins are
     * left unchanged.
     */
    @Override
    public void adjustMarginsForNavigationBar() {
        ViewGroup rootView = getRootView();
        rootView.post(() -> {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                if (AppUiUtils.isNavigationBarHidingContentRight(this, rootView)) {
                    marginLayoutParams.setMargins(0, 0,
                            AppUiUtils.getNavBarHeightRight(this, rootView),0);
                }
                if (AppUiUtils.isNavigationBarHidingContentBottom(this, rootView)) {
                    marginLayoutParams.setMargins(0, 0, 0,
                            AppUiUtils.getNavBarHeightBottom(this, rootView));
                }
                rootView.setLayoutParams(marginLayoutParams);
                rootView.invalidate();
            }
        });
    }

    @Override
    public void onNoLeaderboardDataDialogOK() {
    }

    /**
     * Opens the detail page for one metric as a new ScorecardDetailsFragment pushed on top of the
     * history, keeping the scorecard tile selected in the menu.
     */
    @Override
    public void onEnterScorecardDetailPage(final MetricType category, final String title, final boolean overBenchmark) {
        Fragment scorecardDetailFragment = new ScorecardDetailsFragment();
        ((ScorecardDetailsFragment)scorecardDetailFragment).setMetricType(category);
        ((ScorecardDetailsFragment)scorecardDetailFragment).setOverBenchmark(overBenchmark);

        switchTo(scorecardDetailFragment, false);

        setTitle(title);
        menuFragment.setSelectedItem(ScorecardFragment.TAG);

        // Since this is a transient page, we do not reuse an old instance of scorecard page
        removeFragment(ScorecardFragment.TAG);
    }

    @Override
    public void onUnauthorized() {
        logoutAndFinish();
    }

    /**
     * Maps a menu tag to an action. A tag equal to the current fragment's class name only slides
     * the menu away; logout shows a confirmation; the help and call tags start other apps;
     * ASSIGN_VEHICLE opens the vehicle page. Unknown tags do nothing.
     */
    private void openPage(final String tag) {
        if (tag.equals(currentFragment.getClass().getName())) {
            getSlidingMenu().showContent();
            return;
        }

        if (LOGOUT.equals(tag)) {
            showLogoutDialog();
            return;
        }

        if (VehicleFragment.TAG.equals(tag)) {
            openVehiclesPage();
        }

        if (TodayFragment.TAG.equals(tag)) {
            openTodayPage();
        }

        if (StopsFragment.TAG.equals(tag)) {
            openStopsPage();
        }

        if (SettingsListFragment.TAG.equals(tag)) {
            openSettingsPage();
        }

        if (ScorecardFragment.TAG.equals(tag)) {
            openScorecardPage();
        }

        if(AboutFragment.TAG.equals(tag)) {
            openAboutPage();
        }

        // The help tile's tag is a string resource, so it is compared with the resolved text.
        if (getString(R.string.training_help).equals(tag)) {
            openHelpPage();
            FirebaseEventLogger.INSTANCE.openFeedbackScreen();
        }

        if ("CALL_NOW".equals(tag)) {
            callRSANumber();
            FirebaseEventLogger.INSTANCE.clickedCallSupport();
        }

        if ("ASSIGN_VEHICLE".equals(tag)) {
            openVehiclesPage();
        }
    }

    /**
     * Vehicle, Today, Stops, Settings and Scorecard pages all clear the history above Today when
     * opened, so back from any of them returns to Today or leaves the activity.
     */
    private void openVehiclesPage() {

        // return to initial page to get vehicles
        controller.clearVehicleOnlineSearchCache();

        Fragment vehicleFragment = VehicleFragment.getInstance(getSupportFragmentManager());
        // vehicles fragment needs to clear current back history
        switchTo(vehicleFragment, true);

        setTitle(R.string.menu_item_vehicle);
        menuFragment.setSelectedItem(VehicleFragment.TAG);
    }

    private void openTodayPage() {
        todayFragment = TodayFragment.getInstance(getSupportFragmentManager());
        // today fragment needs to clear current back history
        switchTo(todayFragment, true);
        setTitle(R.string.menu_item_today);
        menuFragment.setSelectedItem(TodayFragment.TAG);
    }

    /**
     * StopsFragment.getInstance may hand back an existing instance from the fragment manager; only
     * one that is already added is reset to its current-stops tab.
     */
    private void openStopsPage() {
        // update the stops fragment if it is already in the back history
        StopsFragment stopsFragment = StopsFragment.getInstance(getSupportFragmentManager());
        // stops fragment needs to clear current back history
        switchTo(stopsFragment, true);

        if (stopsFragment.isAdded()) {
            stopsFragment.setTab(StopsTab.CURRENT);
        }

        setTitle(R.string.menu_item_stops);
        menuFragment.setSelectedItem(StopsFragment.TAG);
    }

    private void openSettingsPage() {
        Fragment settingsFragment = SettingsListFragment.newInstance();
        // settings fragment clears current back history
        switchTo(settingsFragment, true);

        setTitle(R.string.menu_item_settings);
        menuFragment.setSelectedItem(SettingsListFragment.TAG);
    }

    private void openScorecardPage() {
        Fragment scorecardFragment = ScorecardFragment.getInstance(getSupportFragmentManager());
        // scorecard fragment needs to clear current back history
        switchTo(scorecardFragment, true);

        setTitle(R.string.scorecard_driver_metrics_title);
        menuFragment.setSelectedItem(ScorecardFragment.TAG);
    }

    /**
     * About keeps the history, so back returns to the previous page, and it keeps the Settings
     * tile selected.
     */
    private void openAboutPage() {
        Fragment aboutFragment = new AboutFragment();
        // about fragment does not need to clear current back history
        switchTo(aboutFragment, false);

        setTitle(R.string.settings_about_title);
        menuFragment.setSelectedItem(SettingsListFragment.TAG);
    }

    /**
     * Closes or opens the sliding menu and then opens the help URL with ACTION_VIEW.
     */
    private void openHelpPage() {
        getSlidingMenu().toggle();

        Intent helpIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.help_and_training_url)));
        startActivity(helpIntent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call. A device with no dialer only produces a log entry.
     */
    private void callRSANumber() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(RSA_PHONE_NUMBER));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Device cant handle dialing a phone number.", e);
        }
    }

    /**
     * Asks before logging out. On confirm, the pending vehicle check is cancelled before the
     * logout runs, and the analytics event is logged afterwards.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(null)
                .setCancelable(true)
                .setMessage(R.string.alert_dialog_logout_message)
                .setPositiveButton(R.string.menu_item_logout, (dialog, id) -> {
                    // cancel the pending vehicle check before logging out
                    cancelVehicleCheck();
                    logoutAndFinish();
                    FirebaseEventLogger.INSTANCE.successfulLogout();
                })
                .setNegativeButton(R.string.alert_dialog_cancel, (dialog, id) -> dialog.cancel())
                .create().show();
    }

    /**
     * Shows a fragment in the content area and records its tag. With clearBackStackHistory, every
     * non-Today tag is dropped and the current fragment is removed from both the fragment manager
     * and the state manager. Example: [Today, Stops, StopDetails] becomes [Today] before the new
     * tag is pushed.
     */
    private void switchTo(Fragment fragment, boolean clearBackStackHistory) {
        if (clearBackStackHistory) {
            // clear back stack history
            Iterator<String> iter = fragmentStack.iterator();
            while (iter.hasNext()) {
                String fragTag = iter.next();
                if (!fragTag.equals(TodayFragment.TAG)) {
                    iter.remove();
                }
            }

            if (currentFragment != null) {
                // remove the current fragment
                getSupportFragmentManager().beginTransaction()
                        .remove(currentFragment)
                        .commitAllowingStateLoss();
                slidingFragmentStateManager.removeFragment(currentFragment);
                slidingFragmentStateManager.commit();
            }
        }

        // addFragment returns the instance to use, which becomes currentFragment; the attach and
        // show commits run synchronously so it is visible when the method returns.
        currentFragment = slidingFragmentStateManager.addFragment(fragment, getTitle());
        slidingFragmentStateManager.commit();
        getSupportFragmentManager().beginTransaction()
                .attach(currentFragment)
                .commitNowAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().show(currentFragment).commitNowAllowingStateLoss();

        // add fragment to stack
        if (fragmentStack.size() == 0 || !(currentFragment instanceof TodayFragment)) {
            // Today is pushed only onto an empty stack, so reopening it keeps a single Today entry
            // at the bottom. Example: [Today] stays [Today], and opening Stops then gives [Today,
            // Stops].
            fragmentStack.offerLast(currentFragment.getTag());
        }

        // The sliding menu closes 75 ms later, after the page change has been committed.
        handler.postDelayed(() -> getSlidingMenu().showContent(), 75L);

    }

    /**
     * Removes the fragment with this tag from both the fragment manager and the sliding state
     * manager; a missing tag is ignored. Its entry in fragmentStack is left as it is.
     */
    private void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            slidingFragmentStateManager.removeFragment(fragment);
            slidingFragmentStateManager.commit();
        }
    }

    /**
     * Sets up the sliding menu and rebuilds the menu fragment from the current driver, vehicle and
     * feature flags. It restores the current fragment, menu selection and title from saved state
     * and, unless the splash is pending, picks the first page. The menu's width stays 0 until
     * layoutMenu sets it.
     */
    private void initNavMenu(Bundle savedInstanceState) {
        // check for left nav or not and default gestures
        boolean hasLeftNav = findViewById(R.id.menu_container) != null;
        // A layout with its own menu_container shows the menu in place, so the sliding panel gets
        // an empty behind view and swiping is turned off; other layouts slide the menu from
        // menu_frame.
        if (hasLeftNav) {
            setBehindContentView(new View(this));
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSlidingMenu().setOnOpenedListener(this);

        // A MenuFragment restored by the fragment manager is removed so that only the freshly
        // built one is placed in the container.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        if (menuFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(menuFragment).commit();
        }

        // new menu handling
        String fullName = driver != null ? appPreferences.getAuthenticatedDriver().getDriverFirstname() + " " +
                appPreferences.getAuthenticatedDriver().getDriverLastname() : "";
        // The name is empty when there is no driver; the VIN is empty when no vehicle is assigned.
        boolean isRoadsideAssistanceEnabled = controller.isFeatureEnabled(Feature.FEATURE_ROADSIDE_ASSISTANCE);
        boolean isVehicleAssignEnabled = controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN);
        NearbyVehicle vehicle = appPreferences.getAssignedVehicle();
        boolean isVehicleAssigned = vehicle != null;
        final String vin = isVehicleAssigned ? vehicle.getVin() : "";
        menuFragment = MenuFragment.newInstance(fullName, isVehicleAssigned, vin, isRoadsideAssistanceEnabled, isVehicleAssignEnabled);
        menuFragment.initMenuItems(getMenuItems());

        if (savedInstanceState != null) {
            // We store the state of the menu and manually set it
            currentFragment = (Fragment) getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT);

            menuFragment.setSelectedItemTag(savedInstanceState.getString(SELECTED_MENU_ITEM, null));
            String savedTitle = savedInstanceState.getString(TITLE);
            if (savedTitle != null) {
                setTitle(savedTitle);
            }
        }

        // On the login path, onSplashAnimationFinished makes this same choice later. Without a
        // restored fragment the Today page opens; a restored Today fragment is kept; any other
        // restored page stays current, and todayFragment is looked up by tag.
        if (!isFromLoginPage()) {
            // set the incoming fragment
            if (currentFragment == null) {
                openTodayPage();
            } else if (currentFragment instanceof TodayFragment) {
                todayFragment = (TodayFragment) currentFragment;
                setTitle(R.string.menu_item_today);
                menuFragment.setSelectedItem(TodayFragment.TAG);
            } else {
                todayFragment = (TodayFragment) getSupportFragmentManager().findFragmentByTag(TodayFragment.TAG);
            }
        }

        // set the menu to the container
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_container, menuFragment, MenuFragment.TAG)
                .commit();


        SlidingMenu slider = getSlidingMenu();
        // Zero until the menu container has a height and layoutMenu computes the real width.
        slider.setBehindWidth(0);

        slider.setMode(SlidingMenu.LEFT);
        slider.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slider.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        slider.setBehindScrollScale(0.25f);
        slider.setFadeDegree(0.25f);
    }

    // dynamically allocate the number of rows based on:
    // either tablet or phone (as defined by R.integer.nav_menu_num_cols)
    // hardcoded number of columns if specified
    // dynamically calculated number of columns if indicated by 0
    // the container height
    private void layoutMenu(int containerHeight) {
        // nav_menu_num_cols gives a fixed column count, or 0 for columns computed from the height
        // left under the app bar. Blank tiles fill the grid, and the sliding panel width is set to
        // numCols item widths plus one spacing per column.
        int numCols = getResources().getInteger(R.integer.nav_menu_num_cols);

        int numFixedRows;

        int width = 0;
        int itemCount = getMenuItems().size();

        int spacing = getResources().getDimensionPixelSize(R.dimen.nav_menu_item_spacing);
        int menuItemWidth = getResources().getDimensionPixelSize(R.dimen.nav_menu_item_width);

        // retrieve the height of the app bar
        int appbarHeight = getSupportActionBar().getHeight();
        int availableHeight = containerHeight - appbarHeight;

        // use tile layout for dynamic menu rows
        if (numCols == 0) {

            int menuItemHeight = getResources().getDimensionPixelSize(R.dimen.nav_menu_item_height);

            // Each tile costs its height plus one spacing. If all tiles fit in one column, one
            // column is used with one row per tile.
            int totalMenuHeight = itemCount * menuItemHeight + itemCount * spacing;
            if (totalMenuHeight <= availableHeight) {
                numCols = 1;
                numFixedRows = itemCount;
                width = menuItemWidth;
            } else {
                // Example: 7 tiles of 100 px with 10 px spacing need 770 px; with 400 px available
                // the ratio is 1.925, giving 2 columns and 4 rows.
                double ratio = ((double)totalMenuHeight)/availableHeight;
                numCols = (int) Math.ceil(ratio);

                numFixedRows = (int) Math.ceil(((double)itemCount)/numCols);

                int totalColHeight = numFixedRows * menuItemHeight + numFixedRows * spacing;
                // In that example 4 rows need 440 px, more than 400 px, so this gives 3 columns
                // and 3 rows.
                if (totalColHeight > availableHeight) {
                    // exceeds the available screen height
                    numCols++;
                    numFixedRows--;
                }

                width = menuItemWidth * numCols;
            }

        } else {
            // use fixed number of columns
            numFixedRows = (int) Math.ceil(((double)itemCount)/numCols);

            // Example: 5 tiles in 2 fixed columns give 3 rows.
            width = menuItemWidth * numCols;
        }

        // fill in menu with blanks if exist to fill in layout
        int totalMenuItems = numFixedRows * numCols;

        // The 3x2 grid from the fixed example holds 6 cells, so 1 blank tile is appended; the 3x3
        // dynamic example gets 2. These blanks are added on top of the tiles already in
        // menuFragment.
        if (itemCount < totalMenuItems) {
            for (int i = 0; i < totalMenuItems - itemCount; i++) {
                menuFragment.addMenuItem(MenuTile.blank(MainActivity.this));
            }
        }

        // determine the width of the sliding menu from number of columns
        getSlidingMenu().setBehindWidth(width + numCols * spacing);
    }

    /**
     * Builds the tile list in display order: Today, then Stops, Vehicle and Scorecard each only
     * when their feature is enabled, then Settings and Logout. That gives 3 to 6 tiles. Logout is
     * the only tile created with the last argument false.
     */
    private List<MenuTile> getMenuItems() {

        return new ArrayList<MenuTile>() {{
            add(MenuTile.create(MainActivity.this, TodayFragment.TAG, R.drawable.today_icon,
                    R.string.menu_item_today, null, true));

            if (controller.isFeatureEnabled(Feature.FEATURE_STOPS)) {
                add(MenuTile.create(MainActivity.this, StopsFragment.TAG, R.drawable.stops_icon,
                        R.string.menu_item_stops, null, true));
            }

            if (controller.isFeatureEnabled(Feature.FEATURE_VEHICLE_ASSIGN)) {
                add(MenuTile.create(MainActivity.this, VehicleFragment.TAG, R.drawable.vehicle_icon,
                        R.string.menu_item_vehicle, null, true));
            }

            if (controller.isFeatureEnabled(Feature.FEATURE_SCORECARD)) {
                add(MenuTile.create(MainActivity.this, ScorecardFragment.TAG, R.drawable.scorecard_icon,
                        R.string.menu_item_scorecard, null, true));
            }

            add(MenuTile.create(MainActivity.this, SettingsListFragment.TAG, R.drawable.settings_icon,
                    R.string.menu_item_settings, null, true));

            add(MenuTile.create(MainActivity.this, LOGOUT, R.drawable.logout_icon,
                    R.string.menu_item_logout, null, false));
        }};
    }

    /**
     * Settings sub-pages keep the history, so back returns to the settings list.
     */
    @Override
    public void onAboutSettingSelected() {
        switchTo(new AboutFragment(), false);
        setTitle(R.string.settings_about_title);
    }

    @Override
    public void onPrivacyPolicySettingSelected() {
        switchTo(PrivacyPolicyFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_privacy_policy_title);
    }

    @Override
    public void onTermsAndConditionsSettingSelected() {
        switchTo(TCFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_tac_title);
    }

    @Override
    public void onVehicleListSettingSelected() {
        switchTo(VehicleListSettingsFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_vehicle_list_title);
    }

    @Override
    public void onDiagnosticSettingSelected() {
        switchTo(DiagnosticSettingsFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_diagnostic_information_title);
    }

    @Override
    public void onDroppedItemsSettingSelected() {
        switchTo(DroppedItemsSettingsFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_dropped_items_title);
    }

    @Override
    public void onDisplaySettingsSelected() {
        switchTo(DisplaySettingsFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_display_settings_title);
    }

    @Override
    public void onResetConfigurationSelected() {
        switchTo(ResetConfigurationFragment.getInstance(getSupportFragmentManager()), false);
        setTitle(R.string.settings_reset_configuration_title);
    }

    /**
     * @param modelQuery the ModelQuery posted on the event bus
     */
    public void onEvent(final ModelQuery modelQuery) {
        // Only stop-count queries are answered: the total stop count is posted back and the Stops
        // tile badge is set to the number of incomplete stops.
        if (modelQuery instanceof StopNumberQuery) {
            DriverApp.appEventBus.post(new StopNumberEvent(controller.getNumberOfStops()));
            updateBadgeText(StopsFragment.TAG, String.valueOf(controller.getIncompleteStopsCount()));
        }
    }

    /**
     * A failed download is handled like a successful one. When current stops already exist and the
     * event reports no changes, a successful StopsUpdateEvent and a fresh count query are posted
     * and the stop history is updated; otherwise the stops are updated from the download.
     * UNAUTHORISED logs out.
     */
    public void onEventMainThread(final StopsDownloadEvent stopsDownloadEvent) {
        if (stopsDownloadEvent != null) {
            switch (stopsDownloadEvent.getOperationResult()) {
                case FAILURE:
                case SUCCESS:
                    if (controller.hasCurrentStops() && stopsDownloadEvent.isNoChanges()) {
                        Logger.i("handleStopsDownloadEvent - no stops downloaded");
                        DriverApp.appEventBus.post(new StopsUpdateEvent(OperationResult.SUCCESS));
                        DriverApp.appEventBus.post(new StopNumberQuery());
                        controller.updateStopsHistory();
                    } else {
                        controller.updateStops();
                    }
                    break;
                case UNAUTHORISED:
                    logoutAndFinish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any stop status change triggers a fresh stops download.
     */
    public void onEventMainThread(final StopStatusUpdatedEvent stopStatusUpdatedEvent) {
        if (stopStatusUpdatedEvent != null) {
            controller.runGetStops();
        }
    }

    public void onEvent(final NetworkConnectivityEvent networkConnectivityEvent) {
        if (networkConnectivityEvent != null) {
            onNetworkConnectionChanged(networkConnectivityEvent.isConnected());
        }
    }

    /**
     * Rebuilds the menu tiles for the new feature flags, lays them out again after the next layout
     * pass and refreshes the settings list if it is currently in the fragment manager. The event
     * is ignored until initNavMenu has created the menu.
     */
    public void onEvent(final ConfigurationChangedEvent configurationChangedEvent) {
        if (configurationChangedEvent != null && menuFragment != null) {
            menuFragment.initMenuItems(getMenuItems());
            ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.main_content_container);
            // need to wait for view height to be declared for dynamic menu row layout
            fragmentContainer.post(() -> layoutMenu(fragmentContainer.getHeight()));

            SettingsListFragment settingsListFragment = (SettingsListFragment) getSupportFragmentManager()
                    .findFragmentByTag(SettingsListFragment.TAG);
            if (settingsListFragment != null) {
                settingsListFragment.updateItems();
            }
        }
    }

    /**
     * Refreshes the roadside-assistance area of the menu after a vehicle-assignment result.
     */
    public void onEventMainThread(GetAssignedVehicleEvent getAssignedVehicleEvent) {
        if (getAssignedVehicleEvent != null) {
            validateRoadsideAssistanceFeature();
        }
    }

    @Override
    public void onOpened() {
        DeviceToolBox.createDeviceToolBox(this).hideKeyboard(findViewById(android.R.id.content).getWindowToken());
    }

    /**
     * The receiver is registered only while the activity is resumed and is not exported, so only
     * broadcasts from this app reach it; onPause must unregister it to keep the pair balanced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, maviResponseReceiver, maviResponseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(maviResponseReceiver);
    }

    /**
     * Status 2, 3 and 5 open the matching MaviController screen, status 4 forces a logout, and any
     * other status is ignored.
     */
    private void checkVersionInfo(MaviResponse maviResponse) {
        switch (maviResponse.getStatus()) {
            case 2:
                MaviController.showNewVersionActivity(getApplicationContext(), maviResponse);
                break;
            case 3:
                MaviController.showNearEolActivity(getApplicationContext(), maviResponse);
                break;
            case 4:
                forceLogout(maviResponse);
                break;
            case 5:
                MaviController.showOfflineActivity(getApplicationContext(), maviResponse);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the roadside feature is off; otherwise it shows the assigned vehicle's VIN
     * in the menu, or the no-vehicle state.
     */
    private void validateRoadsideAssistanceFeature () {

        if (controller.isFeatureEnabled(Feature.FEATURE_ROADSIDE_ASSISTANCE)) {
            NearbyVehicle vehicle = appPreferences.getAssignedVehicle();
            boolean isVehicleAssigned = vehicle != null;
            if (isVehicleAssigned) {
                menuFragment.setVIN(vehicle.getVin());
            } else {
                menuFragment.noVehicleAssigned();
            }
        }
    }

    /**
     * Shows the forced-logout dialog and resets the force-logout flag that checkSTSv4Token sets.
     * It then sets the login state to LOGIN, opens LoginActivity with the response attached and
     * finishes this activity.
     */
    protected void forceLogout(final MaviResponse maviResponse) {
        ForceLogoutDialog.show(getSupportFragmentManager());
        persistentPrefs.updateForceLogoutFlag(false);
        appPreferences.saveLoginState(LoginState.LOGIN);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("MAVI_RESPONSE", maviResponse);
        startActivity(intent);
        finish();
    }
}
