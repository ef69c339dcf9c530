/*
 * Shared base for the app's Robolectric tests: it starts the recharge service once per JVM and
 * resets it before every test. It launches screens through ActivityControllers and follows the
 * intents they start as the system would. Volley answers on the main looper, so helpers that
 * expect an answer poll with waitFor, which idles the looper between short sleeps. CONTROLLERS
 * maps each started activity to its controller, so back and destroy can drive its lifecycle later;
 * it is cleared before each test.
 */
package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.NetworkDispatcher;

import stubs.RechargeService;

/** Runs the app from its launcher against the stand-in recharge service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * This is the account every test logs in with, so the service must know it after each reset.
     */
    static final String USER = "retailer1", PASSWORD = "secret1";
    /**
     * The field is static, so the service outlives single tests and is started only once.
     */
    private static RechargeService service;
    /**
     * started fills this map. Lookups in back and destroy need the exact activity instance those
     * helpers returned.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    @Before
    public void startService() throws Exception {
        if (service == null) {
            service = RechargeService.start();
        }
        service.reset();
        CONTROLLERS.clear();
    }

    static MainActivity launch() {
        // The intent is built as the launcher sends it, with MAIN and LAUNCHER, so MainActivity
        // sees the same intent as a tap on the app icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return started(Robolectric.buildActivity(MainActivity.class, launcher));
    }

    /** Logs in through the login form and returns Home as the app opens it. */
    static Home logIn() {
        MainActivity main = launch();
        type(main, R.id.id, USER);
        type(main, R.id.password, PASSWORD);
        main.findViewById(R.id.submit).performClick();
        // The cast fails if the login opens anything but Home.
        return (Home) next(main);
    }

    /** Waits for the activity that {@code from} starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        // Peeking leaves the intent in place; getNextStartedActivity then takes it, so the same
        // intent is never followed twice.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the component name so the activity is built from the very
            // intent it was sent, extras included.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return started(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T started(ActivityController<T> controller) {
        // setup runs create, start, post-create, resume and visible. idle then runs whatever the
        // screen posted while starting.
        T activity = controller.setup().get();
        CONTROLLERS.put(activity, controller);
        idle();
        return activity;
    }

    /** Starts a screen by an Intent of its own. */
    static <T extends Activity> T open(Class<T> type) {
        return started(Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** Goes back from a finished screen to the one below it, which the system resumes. */
    static void back(Activity finished, Activity below) {
        assertTrue(finished.isFinishing());
        // This replays what the screen below goes through when the one above finishes, so its
        // restart and resume code runs.
        CONTROLLERS.get(below).pause().stop().restart().start().resume();
        idle();
    }

    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** Idles the main looper until the condition holds, as Volley's answers arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        // 250 rounds with a 20 ms sleep give the 5 seconds the failure message names. The
        // condition is checked right after each idle, so an answer already queued passes without
        // sleeping.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app did not get there in 5 seconds");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view's text is not empty, and returns it. */
    static String awaitText(Activity activity, int id) {
        waitFor(() -> !text(activity, id).isEmpty());
        return text(activity, id);
    }

    static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirm dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reset stops the next getLatestAlertDialog from returning this already confirmed
        // dialog.
        ShadowAlertDialog.reset();
    }

    /** Points the app at a port where nothing answers, as when the service is down. */
    static void serviceDown() {
        // Nothing listens on port 1 of the local host, so requests to this url fail with a network
        // error until a new launch resets it.
        MainActivity.url = "http://127.0.0.1:1/";
    }

    static void assertNoWaitShown() {
        // Every dialog shown during the test is checked, so a wait left open after an answer or an
        // error fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a wait is still shown", dialog.isShowing());
        }
    }

    /** Volley's network threads that are alive now. */
    static long networkThreads() {
        // Threads are counted by type across the whole JVM; tests compare counts before and after
        // to see whether a screen made or stopped its own request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    static void destroy(Activity activity) {
        // This needs the controller recorded by started, so only activities opened through these
        // helpers can be destroyed here.
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection; connected means a Wi-Fi network
        // marked available.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Whether some view under root shows exactly this text. */
    static boolean shows(View root, String text) {
        // isShown needs the view and all its ancestors visible, so hidden text does not count. The
        // search goes depth-first through ViewGroups.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void assertVisibility(int expected, Activity activity, int... ids) {
        for (int id : ids) {
            // The resource entry name is the assertion message, so a failure names the view.
            assertEquals(activity.getResources().getResourceEntryName(id), expected, activity.findViewById(id).getVisibility());
        }
    }
}
