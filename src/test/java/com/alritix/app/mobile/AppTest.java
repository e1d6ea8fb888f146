/*
 * Gives the Robolectric tests one in-process backend on a fixed port, created lazily and kept in a
 * static field across tests. Helpers post forms through the app's own HttpHelper, create a
 * logged-in user, start screens and poll until background loads finish. A test that stops the
 * backend sets the field to null, so that backend() starts a fresh one. The paused main looper
 * runs only when idle() is called.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.alritix.app.helper.HttpHelper;
import com.alritix.app.helper.SessionStore;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared by the job tests: the backend replacement, in-process, and waiting for the screens. */
public abstract class AppTest {
    static BackendServer backend;

    static BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(BackendServer.PORT);
        }
        return backend;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while AsyncTasks run on their threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds. The condition is checked once more after the
        // loop, so a condition met on the final pass still passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Posts a form to one of the app's URLs, as the app does. */
    static JSONObject post(int url, String... keysAndValues) throws Exception {
        // Arguments alternate key and value. An odd trailing key is dropped by the integer
        // halving, so ("a","1","b") posts only a=1.
        BasicNameValuePair[] params = new BasicNameValuePair[keysAndValues.length / 2];
        for (int i = 0; i < params.length; i++) {
            params[i] = new BasicNameValuePair(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        return new JSONObject(new HttpHelper().makeHttpRequest(RuntimeEnvironment.getApplication().getString(url),
                "POST", Arrays.asList(params), 5000));
    }

    /** A user known to the backend, with this balance, whose session the app has stored. */
    static String user(String gid, String balance) throws Exception {
        backend();
        // The login post uses gid as the name and in the username, and the session comes back
        // under "message". The balance is then credited on the backend directly, and the session
        // is stored where the app reads it.
        String session = post(R.string.logurl, "gid", gid, "fullname", gid, "username", gid + "@example.com",
                "password", "p", "token", "t").getString("message");
        backend.credit(gid, balance);
        SessionStore.save(RuntimeEnvironment.getApplication(), session);
        return session;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen and waits until its load has filled the text view. */
    static <T extends Activity> T loaded(Class<T> screen, int filled) throws InterruptedException {
        T activity = start(screen);
        waitFor(() -> !text(activity, filled).isEmpty());
        return activity;
    }

    static <T extends Activity> T startFrom(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks that the last started intent names the expected screen, printing the intent on
        // failure. It then builds that screen from the same intent, so the screen receives its
        // extras.
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String snackbar(Activity activity) {
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
