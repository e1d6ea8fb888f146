/*
 * Signs the user in and opens main. On start it sets up analytics, OneSignal, ads and a Google
 * sign-in client. When Firebase already has a user and a network is up, it hides the consent box
 * and the button and posts the stored password to the logurl resource. On the Google path, the
 * button (only with pp checked) shows the loader and launches the sign-in intent, onActivityResult
 * turns the account into a Firebase credential, and a successful Firebase sign-in starts
 * GoogleLoginTask. Both server paths read status and message from the reply. On "ok" they save the
 * message through SessionStore, end this screen's task and start main; loader is shared by every
 * step and dismissed wherever one ends.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.onesignal.OneSignal;

import com.alritix.app.helper.HttpHelper;
import com.alritix.app.helper.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sign-in screen. When auth.getCurrentUser() is non-null, it logs in again with the stored password. Otherwise
 * it requires privacy-policy consent, then Google sign-in, then a server login.
 */
public class login extends common.base.activity.BaseActivity {

    public GoogleSignInClient signInClient;
    public CheckBox pp;
    /**
     * token and gid come from the Google account in onActivityResult and are read by
     * GoogleLoginTask. status and message hold the last server reply from either login path.
     */
    public String token,gid,password,message,status,response;
    public FirebaseAuth auth;
    public LinearLayout glog;
    public SharedPreferences sp;
    public Dialog loader;
    public HttpHelper client = new HttpHelper();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        FirebaseAnalytics.getInstance(this);
        // Notifications are shown even while the app is in the foreground, and the device
        // unsubscribes when notifications are turned off.
        OneSignal.Builder oneSignal = OneSignal.startInit(this);
        oneSignal.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignal.init();

        auth = FirebaseAuth.getInstance();
        initMobileAds();
        // requestIdToken asks for an ID token for the default_web_client_id resource.
        // firebaseAuthWithGoogle needs that token for the credential, and it is also sent to the
        // server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);
        sp = getSharedPreferences("sifre", MODE_PRIVATE);
        password = sp.getString("sifrekontrol", "");


        pp = findViewById(R.id.pp);
        pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checking the box opens the policy; unchecking it does nothing more.
                if (pp.isChecked()) {
                    showPrivacyDialog();
                }
            }
        });
        glog = findViewById(R.id.glog);
        glog.setOnClickListener(view -> {
            // Without consent, the tap checks the box and opens the policy. Confirming the policy
            // clicks this button again, and the click then takes the else branch.
            if(!pp.isChecked()) {
                Snackbar.make(findViewById(R.id.logrv), "Gizlilik politikasını kabul edin", Snackbar.LENGTH_SHORT).show();
                pp.setChecked(true);
                showPrivacyDialog();
            }
            else {
                // The loader stays up across the sign-in intent. GoogleLoginTask replaces it, and
                // a failed or cancelled sign-in dismisses it in onActivityResult.
                showLoader();
                login.startGoogleSignIn(login.this);
            }
        });
        // An already signed-in user logs in again with the stored password
        if (auth.getCurrentUser() != null) {
            // With no network, no login is tried and only the exit dialog is offered.
            if (isNetworkUnavailable()) {

                showExitDialog();
            } else {
                // Hiding the box and the button keeps the Google flow from starting while this
                // login runs. They are shown again if it fails or is refused.
                pp.setVisibility(View.GONE);
                glog.setVisibility(View.GONE);

                sendLoginRequest(password);
            }
        }
    }

    public final void launchGoogleSignIn() {
        Intent googleSignInIntent = signInClient.getSignInIntent();
        // 9001 is the request code that onActivityResult matches to pick out this result.
        startActivityForResult(googleSignInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. The catch
                // then only removes the loader.
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                // The Firebase completion listener runs on the main thread after this method
                // returns. So token and gid below are set before GoogleLoginTask reads them.
                firebaseAuthWithGoogle(googleSignInAccount);
                token = googleSignInAccount.getIdToken();
                gid = googleSignInAccount.getId();
            } catch (ApiException e) {
                loader.dismiss();
            }
        }
    }
    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(this, task -> onFirebaseSignIn(task));
    }
    private void onFirebaseSignIn(Task task) {
        if (task.isSuccessful()) {
            // The server call starts only after Firebase has a signed-in user, which
            // sendAccountInfo reads for the name and email.
            new GoogleLoginTask().execute();

        } else {
            loader.dismiss();
            Snackbar.make(findViewById(R.id.logrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Calls launchGoogleSignIn on the given activity. It is used both by the button and by a
     * refused stored-password login.
     */
    public static void startGoogleSignIn(login activity) {
        activity.launchGoogleSignIn();
    }

    @SuppressLint("StaticFieldLeak")
    public class GoogleLoginTask extends AsyncTask<Void, Void, Void> {
        public JSONObject json;
        @Override
        public void onPreExecute() {
            // The loader that the button tap showed is replaced, so that one dismiss clears it.
            if (loader != null) {
                loader.dismiss();
            }
            showLoader();
        }
        @Override
        public Void doInBackground(Void... voids) {
            sendAccountInfo();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            postResult();

        }
        /**
         * A new list is built on each run, so nothing from an earlier attempt is sent.
         */
        public Void sendAccountInfo(){
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("gid", gid));
            params.add(new BasicNameValuePair("fullname", auth.getCurrentUser().getDisplayName()));
            params.add(new BasicNameValuePair("username", auth.getCurrentUser().getEmail()));
            // This path sends the fixed value "p" as password, not the stored one.
            params.add(new BasicNameValuePair("password","p"));
            params.add(new BasicNameValuePair("token",token));
            try {
                // A failed request or a non-JSON reply leaves json null, and postResult then does
                // nothing.
                response=client.makeHttpRequest(getString(R.string.logurl), "POST", params, 20000);
                json=new JSONObject(response);
                Log.d("veri",json.toString());

            }  catch (Exception e) {
                loader.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.logrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }
        public void postResult() {

            runOnUiThread(() -> {
                try {
                    if (json != null) {
                        loader.dismiss();
                        status=json.getString("status");
                        message=json.getString("message");
                        // Only the exact string ok counts as success. Any other status shows the
                        // server's message and leaves the user on this screen.
                        if(status.equals("ok")) {
                            SessionStore.save(login.this, message);

                            // finishAndRemoveTask exists from API 21; older versions use
                            // finishAffinity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finishAffinity();
                            }
                            Intent i = new Intent(login.this, main.class);
                            startActivity(i);
                        }
                        else {
                            Snackbar.make(findViewById(R.id.logrv), message, Snackbar.LENGTH_SHORT).show();
                        }
                        loader.dismiss();
                    }
                } catch (Exception e) {
                    loader.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.logrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Any exception from ads setup is logged and its message shown in a Snackbar, and onCreate
     * carries on.
     */
    public void initMobileAds()
    {
        try {
            MobileAds.initialize(getApplicationContext());

        }
        catch (Exception e)
        {
            Log.e("appdev-error", e.getMessage());
            Snackbar.make(findViewById(R.id.logrv), e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * The parameter shadows the password field, and the task posts only this value.
     */
    public void sendLoginRequest(String password) {
        @SuppressLint("StaticFieldLeak")
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            public void onPreExecute() {
                showLoader();
            }

            @Override
            public String doInBackground(String... strings) {
                sendLogin();
                return null;
            }

            public String sendLogin() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("password", password));
                try {
                    String resmsg = client.makeHttpRequest(getString(R.string.logurl), "POST", params, 20000);
                    JSONObject reply = new JSONObject(resmsg);
                    // A reply without status or message throws into the catch, which shows the
                    // consent box and the button again.
                    status = reply.getString("status");
                    message = reply.getString("message");

                } catch (Exception e) {
                    loader.dismiss();
                    runOnUiThread(() -> {
                        pp.setVisibility(View.VISIBLE);
                        glog.setVisibility(View.VISIBLE);
                        Snackbar.make(findViewById(R.id.logrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    });
                }
                return null;
            }

            @Override
            public void onPostExecute(String msg) {
                super.onPostExecute(msg);
                runOnUiThread(() -> {
                    try {
                        // On a first failing call status is still null, so this block is skipped.
                        // The catch in sendLogin has already dismissed the loader and restored the
                        // views.
                        if (status != null) {
                            loader.dismiss();
                            if (status.equals("ok")) {
                                SessionStore.save(login.this, message);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    finishAndRemoveTask();
                                } else {
                                    finishAffinity();
                                }
                                Intent i = new Intent(login.this, main.class);
                                startActivity(i);
                            } else {
                                Snackbar.make(findViewById(R.id.logrv), message, Snackbar.LENGTH_SHORT).show();

                                // Starts the Google flow directly. The consent box and button are
                                // shown again, for when that sign-in is cancelled.
                                pp.setVisibility(View.VISIBLE);
                                glog.setVisibility(View.VISIBLE);
                                startGoogleSignIn(login.this);
                            }
                        }
                    } catch (Exception e) {
                        loader.dismiss();
                        Snackbar.make(findViewById(R.id.logrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // doInBackground does not read the argument given here; sendLogin uses the enclosing
        // method's parameter.
        new SendPostReqAsyncTask().execute(password);
    }
    public void showLoader() {
        // Each call creates a new dialog and stores it in loader, which every later dismiss
        // targets. The fourth argument is the indeterminate flag.
        loader = ProgressDialog.show(login.this, null, null, false);
        loader.setContentView(R.layout.loader);
        loader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loader.show();
    }
  /**
   * Shown when a signed-in user has no network. Its only button finishes this activity.
   */
  public void showExitDialog() {
        AlertDialog.Builder builder;
        // The Material alert theme is used from API 21, and the default theme before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getResources().getString(R.string.iexit))
                .setMessage(getResources().getString(R.string.error))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    public boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True when there is no active network, or when it is neither connected nor connecting.
        return networkInfo == null || !networkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onDestroy() {
        // A stored-password login that is still running must not leave its loader's window behind.
        if (loader != null) {
            loader.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Reads the whole pp.html asset in 1024-byte chunks and decodes it once, so no character is
     * split. A missing asset throws IOException.
     */
    public String readPrivacyPolicy() throws IOException {
        AssetManager assetManager = this.getAssets();
        InputStream is = assetManager.open("pp.html");
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while((read = is.read(buffer)) != -1){
            sb.write(buffer, 0, read);
        }
        is.close();
        // toString decodes with the platform default charset, which is UTF-8 on Android.
        return sb.toString();
    }
    public void showPrivacyDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCancelable(true);
        // Closing the policy without confirming it takes the consent back.
        builder.setOnCancelListener(dialog -> pp.setChecked(false));
        builder.setTitle("Privacy Policy");
        builder.setIcon(R.drawable.logo);
        try {
            // If reading the asset fails, the dialog still shows its title and button but no text.
            builder.setMessage(Html.fromHtml(readPrivacyPolicy()));
        } catch (IOException ignored) {
        }
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            // Confirming calls dismiss, which does not fire the cancel listener, so the box stays
            // checked. performClick then goes straight to the loader and Google sign-in.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                glog.performClick();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
