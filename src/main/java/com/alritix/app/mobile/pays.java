/*
 * Lists the user's past payments and offers a way back to the withdrawal screen. onCreate sets up
 * the RecyclerView and an empty payments list, reads the stored password and runs
 * PaymentsLoadTask. The task posts the password to the R.string.odemeurl endpoint on a background
 * thread, parses the reply into a JSONObject, and then on the UI thread rebuilds the list from the
 * reply's payments array. progressDialog is set by showProgress in onPreExecute and dismissed on
 * the success and the failure paths.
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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.alritix.app.helper.HttpHelper;
import com.alritix.app.helper.model.Payment;
import com.alritix.app.helper.adapter.PaymentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class pays extends common.base.activity.BaseActivity {

    public RecyclerView paymentsList;
    /**
     * Filled by renderPayments and cleared before each rebuild, so loading again does not
     * duplicate rows.
     */
    public List<Payment> payments;
    public String response, password;
    public Dialog progressDialog;
    public LinearLayout backButton;
    public HttpHelper client = new HttpHelper();
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pays);

        FirebaseAnalytics.getInstance(this);

        backButton = findViewById(R.id.mback);
        paymentsList = findViewById(R.id.payrv);
        paymentsList.setHasFixedSize(true);
        paymentsList.setLayoutManager(new LinearLayoutManager(this));
        payments = new ArrayList<>();

        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        // The value stored under sifrekontrol is posted as the password parameter; an empty string
        // is used when nothing is stored.
        password = prefs.getString("sifrekontrol", "");

        backButton.setOnClickListener(this::openWithdraw);

        new PaymentsLoadTask().execute();
    }

    private void openWithdraw(View v) {
        // Opens a new paracek screen rather than returning to an earlier one, since this activity
        // is not finished.
        startActivity(new Intent(this, paracek.class));
    }

    public class PaymentsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's raw response string; here it is the parsed reply, and the raw
         * text is pays.this.response.
         */
        public JSONObject response;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            loadPayments();
            return null;
        }

        public Void loadPayments() {
            List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("password", password));
            try {
                pays.this.response = client.makeHttpRequest(getString(R.string.odemeurl), "POST", params, 20000);
                // Text that is not a JSON object throws here, so the catch reports the error and
                // response stays null.
                response = new JSONObject(pays.this.response);
                Log.d("veri", response.toString());
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.prv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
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
            runOnUiThread(this::renderPayments);
        }

        private void renderPayments() {
            try {
                // A null response means the background step failed and has already reported it, so
                // nothing is redrawn.
                if (response != null) {
                    progressDialog.dismiss();

                    payments.clear();
                    // Detaching the adapter first means an empty payments array leaves the list
                    // blank, because the loop then sets no adapter.
                    paymentsList.setAdapter(null);

                    // A reply without a payments array throws here; a row missing reference, date,
                    // amount or status throws inside the loop, after the earlier rows were already
                    // added and shown.
                    JSONArray rows = response.getJSONArray("payments");

                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Payment payment = new Payment();
                        payment.setReference(row.getString("reference"));
                        payment.setDate(row.getString("date"));
                        payment.setAmount(row.getString("amount"));
                        payment.setStatus(row.getString("status"));
                        payments.add(payment);

                        // The adapter is replaced after every row: for three rows, three adapters
                        // are created and the third, covering all rows, remains.
                        PaymentAdapter adapter = new PaymentAdapter(pays.this, payments);
                        paymentsList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                // Reached on any missing key; the loader is dismissed and a generic error Snackbar
                // is shown on the prv view.
                progressDialog.dismiss();
                Log.e("appdev-error", e.getMessage());
                Snackbar.make(findViewById(R.id.prv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgress() {
        // Creates and shows a ProgressDialog with no title or message, swaps in the loader layout
        // and clears the window background; the field always refers to the most recent loader.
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
