/*
 * Drives the login screen against the backend. Google sign-in is simulated by answering the
 * started request with an intent carrying id, name and mail extras. Each test then checks the
 * stored session, the next screen or the visible controls. Most tests first use googleSignIn to
 * leave a signed-in user with a stored session. They then change the session, the backend or the
 * network before starting login again.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * Runs before each test. It makes sure a backend runs and signs out of Firebase, so every test
     * starts signed out.
     */
    @Before
    public void signedOut() throws Exception {
        backend();
        FirebaseAuth.getInstance().signOut();
    }

    /** Confirms the policy from the Google button; returns the sign-in request that login starts. */
    private static ShadowActivity.IntentForResult consentAndGoogle(login screen) {
        // Tapping the Google button shows the policy dialog first. Its positive button leads to
        // the sign-in request, which is seen only after the looper is idled.
        screen.findViewById(R.id.glog).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        return signIn;
    }

    /** Google sign-in from the launcher with the account gid; returns the finished login screen. */
    private static login googleSignIn(String gid) throws Exception {
        login screen = start(login.class);
        shadowOf(screen).receiveResult(consentAndGoogle(screen).intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, gid).putExtra(GoogleSignIn.EXTRA_NAME, "Ayşe Yılmaz")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ayse@example.com"));
        // The screen finishes after the background login call returns, so the test polls rather
        // than idling once.
        waitFor(screen::isFinishing);
        return screen;
    }

    private static String storedSession() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sifre", 0).getString("sifrekontrol", "");
    }

    @Test
    public void launcherShowsConsentAndGoogleButtonAndPolicyWithoutConsent() throws Exception {
        // The launcher activity is resolved from the package's launch intent rather than named.
        // The test therefore checks whichever screen the app opens first.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alritix.app.mobile");
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        CheckBox consent = launcher.findViewById(R.id.pp);
        View google = launcher.findViewById(R.id.glog);
        assertEquals(View.VISIBLE, consent.getVisibility());
        assertEquals(View.VISIBLE, google.getVisibility());

        google.performClick();
        // A click on the Google button is expected to tick the consent box and show the policy
        // text, even though the box was not ticked first.
        assertTrue(consent.isChecked());
        String policy = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(policy, policy.contains("Gizlilik Politikası"));
    }

    @Test
    public void googleSignInStoresTheServersSessionAndOpensMain() throws Exception {
        login screen = googleSignIn("login-google");
        startFrom(screen, main.class);
        // Posting the same gid again returns that user's session, which must equal the value the
        // app stored.
        String session = post(R.string.logurl, "gid", "login-google").getString("message");
        assertEquals(session, storedSession());
    }

    @Test
    public void signedInUserWithStoredSessionGoesStraightToMain() throws Exception {
        googleSignIn("login-again");
        login again = start(login.class);
        // With a stored session, the consent box and the Google button are hidden at once, before
        // the background check finishes and opens main.
        assertEquals(View.GONE, again.findViewById(R.id.pp).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.glog).getVisibility());
        waitFor(again::isFinishing);
        startFrom(again, main.class);
    }

    @Test
    public void unknownStoredSessionShowsRefusalAndStartsGoogleSignIn() throws Exception {
        googleSignIn("login-unknown");
        // Overwrites the stored session with one the backend does not know, while the Firebase
        // user stays signed in.
        RuntimeEnvironment.getApplication().getSharedPreferences("sifre", 0).edit().putString("sifrekontrol", "unknown").apply();
        login again = start(login.class);
        waitFor(() -> snackbar(again) != null);
        assertEquals("Oturumunuz geçersiz, lütfen tekrar giriş yapın", snackbar(again));
        ShadowActivity.IntentForResult signIn = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // A refused session must not finish the screen. After the new sign-in is cancelled,
        // consent and button are offered again.
        assertFalse(again.isFinishing());
        shadowOf(again).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertLoginOffered(again);
    }

    private static void assertLoginOffered(login screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pp).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.glog).getVisibility());
    }

    @Test
    public void serverDownShowsError() throws Exception {
        googleSignIn("login-down");
        // Stopping the backend and clearing the field makes the next start fail to connect. The
        // finally block starts a new server so later tests still have one.
        backend.stop();
        backend = null;
        try {
            login again = start(login.class);
            waitFor(() -> snackbar(again) != null);
            assertEquals(again.getString(R.string.error), snackbar(again));
            assertLoginOffered(again);
            shadowOf(again).receiveResult(consentAndGoogle(again).intent, Activity.RESULT_OK,
                    new Intent().putExtra(GoogleSignIn.EXTRA_ID, "login-down"));
            // Even a successful Google result, when no backend answers, must leave the loader
            // hidden and no dialog showing.
            waitFor(() -> !again.loader.isShowing());
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown.isShowing());
            }
        } finally {
            backend();
        }
    }

    @Test
    public void noNetworkShowsExitDialogThatFinishes() throws Exception {
        googleSignIn("login-offline");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is expected to show the exit dialog right after start, with no
        // wait. Its positive button finishes the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login again = start(login.class);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.iexit), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelledSignInLeavesTheScreenUsable() throws Exception {
        login screen = start(login.class);
        // After a cancelled sign-in the loader is hidden and the screen stays open. A second tap
        // starts a new request with code 9001 without another consent dialog being accepted.
        shadowOf(screen).receiveResult(consentAndGoogle(screen).intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.loader.isShowing());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.glog).performClick();
        assertEquals(9001, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }
}
