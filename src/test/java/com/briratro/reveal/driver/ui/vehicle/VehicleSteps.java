package com.briratro.reveal.driver.ui.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.reveal.driver.AppHost;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.SignedInStart;
import com.briratro.reveal.driver.services.synchronization.assignment.AssignmentSyncService;
import com.briratro.reveal.driver.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps the vehicle tests share: menu, tabs, dialogs, and the parts Android plays (fixes, services). */
final class VehicleSteps {

    private VehicleSteps() {
    }

    static MainActivity signIn() {
        return signInHome().get();
    }

    static ActivityController<MainActivity> signInHome() {
        return SignedInStart.signInHome(SignedInStart.USER, SignedInStart.PASSWORD);
    }

    /** Taps the menu tile with the given tag. */
    static void openPage(android.app.Activity main, String tag) {
        AppHost.waitFor("menu", () -> main.findViewById(R.id.menu_grid) != null
                && ((AdapterView<?>) main.findViewById(R.id.menu_grid)).getAdapter() != null, 20000);
        AppHost.tapMenuTile(main, tag);
        AppHost.waitFor("page " + tag, () -> true, 1000);
    }

    static ListView openVehicleScreen(android.app.Activity main) {
        openPage(main, VehicleFragment.TAG);
        AppHost.waitFor("vehicle screen", () -> main.findViewById(R.id.fragment_vehicles_list_view) != null, 10000);
        return (ListView) main.findViewById(R.id.fragment_vehicles_list_view);
    }

    static void selectTab(android.app.Activity main, VehicleTabType tab) {
        AppHost.tap(((ViewGroup) main.findViewById(R.id.fragment_vehicles_tab_bar_layout)).getChildAt(tab.getTabIndex()));
    }

    /** Waits while the device keeps giving fixes at the seed's place, as a phone outdoors would. */
    static void waitWithFixes(String what, BooleanSupplier condition) {
        AppHost.waitFor(what, () -> {
            SignedInStart.placeDevice();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, 30000);
    }

    /** Waits for a dialog newer than the given one, taps one of its buttons and returns it. */
    static Dialog answerDialog(Dialog previous, int button) {
        AppHost.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        AppHost.waitFor("dialog answered", () -> true, 300);
        return dialog;
    }

    /**
     * Android's part: runs the assignment upload service the app asked to start. Start requests
     * made while it runs reach the same instance, as Android delivers them.
     */
    static void runStartedAssignmentService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AssignmentSyncService> service = null;
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AssignmentSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(AssignmentSyncService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }
}
