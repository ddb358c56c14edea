package com.selnolin.yiteli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnolin.yiteli.util.PreferencesUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** What the screen tests share: waiting for the server's replies, touches, toasts. */
public class Screens {

    /** Runs the main looper until the condition holds; the app's requests run on threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what the request threads posted to the main looper, so their replies are
            // handled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The last toast often names what went wrong.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Also moves Robolectric's clock on 20 ms per pass, so delayed tasks such as a 2 s
            // wait come due.
            SystemClock.sleep(20);
        }
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger's tap, for the views that act in an onTouch listener. */
    public static void touch(View view) {
        // Down and up at the same time and place make a tap, not a long press or drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Turns the device's network off, or on again. */
    public static void network(boolean on) {
        // A null active network is what the app sees as being offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    /** Logs the backend's user in, as LoginActivity leaves it: the user id and token saved. */
    public static void logIn(Backend backend, String uid) {
        // The same keys the app reads; their case matters.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "uid", uid);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "Token",
                backend.find("users", "uid", uid).get("token").getAsString());
    }
}
