/*
 * Shows the user's paid and balance totals and sends a withdrawal request made of name, IBAN and
 * amount. onCreate wires the preset amount buttons and navigation, then runs ProfileLoadTask,
 * which posts the stored password to the R.string.anaurl endpoint and fills the totals, name and
 * IBAN from the reply's user object. Submitting fills the shared params list and runs
 * WithdrawalTask, which appends the password, posts to R.string.bakiyecekurl and, when the reply's
 * success flag holds, refreshes the totals and opens pays. Both tasks share progressDialog, the
 * raw response string and balance, and each calls showProgress before its request so the result
 * handlers have a loader to dismiss.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.alritix.app.helper.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class paracek extends common.base.activity.BaseActivity {

    public EditText ibanField, nameField, amountField;
    public TextView paidView, balanceView;
    /**
     * response holds the raw reply text from whichever task ran last; balance keeps the server's
     * unformatted balance string so the balance button can copy it into the amount field.
     */
    public String response, password, balance;
    /**
     * Request fields for WithdrawalTask, kept on the activity so submitWithdrawal fills it on the
     * UI thread and sendWithdrawal adds to it on the background thread.
     */
    public List<NameValuePair> params = new ArrayList<>();
    /**
     * Set by showProgress when each task starts; execute runs onPreExecute at once, so it is
     * assigned before onCreate returns.
     */
    public Dialog progressDialog;
    public HttpHelper client = new HttpHelper();
    public LinearLayout homeButton, paymentsButton, submitButton, amount20Button, amount35Button, amount50Button, amount100Button, amount200Button, amountBalanceButton;
    public SharedPreferences prefs;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paracek);

        FirebaseAnalytics.getInstance(this);

        // The value stored under sifrekontrol is sent as the password parameter on every request
        // in this activity, falling back to an empty string when nothing is stored.
        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        password = prefs.getString("sifrekontrol", "");

		paidView = findViewById(R.id.cbakiye);
        balanceView = findViewById(R.id.kbakiye);
		ibanField = findViewById(R.id.iban);
		nameField = findViewById(R.id.isim);
		amountField = findViewById(R.id.ctutar);
        amount20Button = findViewById(R.id.bes);
        amount35Button = findViewById(R.id.onbes);
        amount50Button = findViewById(R.id.yirmi);
        amount100Button = findViewById(R.id.ybes);
        amount200Button = findViewById(R.id.otuz);
        amountBalanceButton = findViewById(R.id.otuzbes);
		submitButton = findViewById(R.id.iskayit);

        // Each preset button writes a fixed amount as text into amountField, replacing whatever
        // was typed.
        amount20Button.setOnClickListener(this::setAmount20);
        amount35Button.setOnClickListener(this::setAmount35);
        amount50Button.setOnClickListener(this::setAmount50);
        amount100Button.setOnClickListener(this::setAmount100);
        amount200Button.setOnClickListener(this::setAmount200);
        amountBalanceButton.setOnClickListener(this::setAmountToBalance);

        homeButton = findViewById(R.id.gbas);
        paymentsButton = findViewById(R.id.tgor);

        homeButton.setOnClickListener(this::openHome);
        paymentsButton.setOnClickListener(this::openPayments);
        submitButton.setOnClickListener(this::submitWithdrawal);

        new ProfileLoadTask().execute();
    }

    private void setAmount20(View v) {
        amountField.setText("20");
    }

    private void setAmount35(View v) {
        amountField.setText("35");
    }

    private void setAmount50(View v) {
        amountField.setText("50");
    }

    private void setAmount100(View v) {
        amountField.setText("100");
    }

    private void setAmount200(View v) {
        amountField.setText("200");
    }

    /**
     * Copies balance exactly as the server sent it; until a profile or withdrawal reply has been
     * applied, balance is still null.
     */
    private void setAmountToBalance(View v) {
        amountField.setText(balance);
    }

    private void openHome(View v) {
        startActivity(new Intent(this, main.class));
    }

    private void openPayments(View v) {
        startActivity(new Intent(this, pays.class));
    }

    private void submitWithdrawal(View v) {
        // Only IBAN and amount are checked for non-empty text, so a blank name is still sent; if
        // either check fails, a Snackbar is shown and no request is made.
        if (ibanField.getText().length() > 0 && amountField.getText().length() > 0) {
            // Each try sends only its own fields.
            params.clear();
            params.add(new BasicNameValuePair("realname", nameField.getText().toString()));
            params.add(new BasicNameValuePair("iban", ibanField.getText().toString()));
            params.add(new BasicNameValuePair("amount", amountField.getText().toString()));

            // The password is appended later by sendWithdrawal, so it ends up after these three
            // entries.
            new WithdrawalTask().execute();
        } else {
            Snackbar.make(findViewById(R.id.bcekrv), "Lütfen tüm alanları doldurunuz", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the withdrawal and applies the reply; if the request or parsing fails, response stays
     * null and applyBalance changes nothing.
     */
    public class WithdrawalTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's raw response string: inside this task, response is the parsed
         * object and the raw text is reached as paracek.this.response.
         */
        public JSONObject response;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            sendWithdrawal();
            return null;
        }

        public Void sendWithdrawal() {
            // Runs on the background thread and adds to the list filled by submitWithdrawal, so
            // the posted order is realname, iban, amount, password.
            params.add(new BasicNameValuePair("password", password));
            try {
                paracek.this.response = client.makeHttpRequest(getString(R.string.bakiyecekurl), "POST", paracek.this.params, 20000);
                // A reply that is not a JSON object throws here and goes to the catch with
                // response left null.
                response = new JSONObject(paracek.this.response);
                Log.d("bakiye", response.toString());
            } catch (Exception e) {
                // The catch dismisses the loader and posts the error Snackbar to the UI thread;
                // because response stays null, onPostExecute afterwards does nothing more.
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.bcekrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            showResult();
        }

        @SuppressLint("SetTextI18n")
        public void showResult() {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs applyBalance at
            // once.
            runOnUiThread(this::applyBalance);
        }

        private void applyBalance() {
            try {
                if (response != null) {
                    progressDialog.dismiss();

                    // Success is judged by whether result.success contains the character 1: "1" or
                    // "10" counts as success, "0" does not.
                    if (response.getJSONObject("result").getString("success").contains("1")) {
                        // Totals arrive as text and are parsed and printed with two decimals under
                        // Locale.US, so a paid value of "12.5" shows as "₺ 12.50"; text that does
                        // not parse throws into the catch below.
                        paidView.setText("₺ " + String.format(Locale.US, "%.2f", Float.parseFloat(response.getJSONObject("user").getString("paid"))));
                        balanceView.setText("₺ " + String.format(Locale.US, "%.2f", Float.parseFloat(response.getJSONObject("user").getString("balance"))));
                        // The raw string is kept, not the formatted one, so the balance button
                        // fills in the server's exact value.
                        balance = response.getJSONObject("user").getString("balance");
                        nameField.setText(response.getJSONObject("user").getString("realname"));
                        Snackbar.make(findViewById(R.id.bcekrv), response.getJSONObject("result").getString("message"), Snackbar.LENGTH_SHORT).show();

                        // After a success the pays list is opened; this activity is not finished,
                        // so it stays on the back stack.
                        startActivity(new Intent(paracek.this, pays.class));
                    } else {
                        Snackbar.make(findViewById(R.id.bcekrv), response.getJSONObject("result").getString("message"), Snackbar.LENGTH_SHORT).show();
                        // On a refusal the server's message is shown, the submit button's
                        // activated state is set, and the typed fields are kept for another try.
                        submitButton.setActivated(true);
                    }
                }
            } catch (Exception e) {
                // Any missing key in result or user, or an unparsable total, lands here with the
                // loader dismissed and a generic error Snackbar.
                progressDialog.dismiss();
                Log.e("appdev-error", e.getMessage());
                Snackbar.make(findViewById(R.id.bcekrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the current totals and saved account details once, when the screen is created.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Void> {

        public JSONObject response;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            loadProfile();
            return null;
        }

        public Void loadProfile() {
            // Builds its own local list, so the activity's params used for withdrawals is left
            // untouched.
            List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("password", password));
            try {
                paracek.this.response = client.makeHttpRequest(getString(R.string.anaurl), "POST", params, 20000);
                response = new JSONObject(paracek.this.response);
                Log.d("veri", response.toString());
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.bcekrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            showResult();
        }

        @SuppressLint("SetTextI18n")
        public void showResult() {
            runOnUiThread(this::applyProfile);
        }

        private void applyProfile() {
            try {
                if (response != null) {
                    progressDialog.dismiss();

                    paidView.setText("₺ " + String.format(Locale.US, "%.2f", Float.parseFloat(response.getJSONObject("user").getString("paid"))));
                    balanceView.setText("₺ " + String.format(Locale.US, "%.2f", Float.parseFloat(response.getJSONObject("user").getString("balance"))));
                    balance = response.getJSONObject("user").getString("balance");
                    // The name field is overwritten with the server's realname on each load,
                    // replacing anything typed.
                    nameField.setText(response.getJSONObject("user").getString("realname"));
                    // The server sends "null" as text when no IBAN is saved
                    if (!response.getJSONObject("user").getString("iban").contains("null")) {
						ibanField.setText(response.getJSONObject("user").getString("iban"));
                    }
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", e.getMessage());
                Snackbar.make(findViewById(R.id.bcekrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgress() {
        // Creates and shows a ProgressDialog with no title or message, then swaps its content for
        // the loader layout and clears the window background so only the loader is visible;
        // progressDialog always refers to the most recent loader.
        progressDialog = ProgressDialog.show(this, null, null, false);
        progressDialog.setContentView(R.layout.loader);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        // A load that is still running must not leave its loader's window behind.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
