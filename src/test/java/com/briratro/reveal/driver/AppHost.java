package com.briratro.reveal.driver;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briratro.reveal.driver.services.synchronization.stop_status.StopStatusHistorySyncService;
import com.briratro.reveal.driver.stubserver.StubServer;
import com.briratro.reveal.driver.ui.nav.MenuTile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the device and its network that Robolectric leaves to the test: the
 * replacement server of stubs/server answers for the app's hosts, the device has its Android id,
 * and the media player knows the login screen's video (as a device's decoder would).
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the replacement server with fresh seed data and readies the media player. */
    public static StubServer start() {
        StubServer.ensureStarted();
        StubServer server = StubServer.get();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        // A device has an Android id; Robolectric's starts empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/2131755009");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with real time (so the
     * app's animations end): the app's own background threads (network, database) answer on the
     * main looper. Fails after the given time, or 30 s at least: a slow machine takes longer.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + Math.max(timeoutMillis, 30000);
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawFrame();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap on the view: touch down and up at its centre, as the screen delivers it. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws every window once, as the display does each frame: Robolectric's windows have no
     * surface, so the view animations (android.view.animation) that move on only while drawn
     * would stand still.
     */
    @SuppressWarnings("unchecked")
    private static void drawFrame() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field viewsField = global.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) viewsField.get(instance))) {
                Object attachInfo = attachInfoField.get(root);
                if (attachInfo == null || root.getWidth() == 0 || root.getHeight() == 0) {
                    continue;
                }
                Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs each stop sync the app started (Robolectric only records them); true when there was one. */
    public static boolean runStopSyncs() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (StopStatusHistorySyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(StopStatusHistorySyncService.class, intent).create().startCommand(0, 1);
                started = true;
            }
        }
        return started;
    }

    /** The importance the system gives the app's process, e.g. cached while in the background. */
    public static void setImportance(Context context, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Taps the home menu's tile with the given tag. */
    public static void tapMenuTile(Activity main, String tag) {
        AdapterView<?> grid = main.findViewById(R.id.menu_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tag.equals(((MenuTile) grid.getAdapter().getItem(i)).getTag())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu tile " + tag);
    }

    /** Waits until the page of the given type shows, and returns it. */
    public static <T extends Fragment> T waitForFragment(FragmentActivity main, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.isVisible() && f.getView() != null;
        }, 15000);
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }
}
