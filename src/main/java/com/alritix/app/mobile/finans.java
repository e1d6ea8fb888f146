/*
 * Lists payment records fetched from the server. onCreate reads the stored password from the
 * "sifre" preferences, points the back button at main and starts PaymentList. PaymentList shows
 * the loader and posts the password in the background. On the UI thread it then rebuilds payments
 * from the reply's "payments" array and binds the list to paymentList through a PaymentAdapter. No
 * item click handling is attached to the rows.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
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
import com.alritix.app.helper.adapter.PaymentAdapter;
import com.alritix.app.helper.model.Payment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class finans extends common.base.activity.BaseActivity {
    public LinearLayout backButton;
    public String password;
    /**
     * Holds the last raw server reply, written from the background thread.
     */
    public String response;
    public SharedPreferences prefs;
    public RecyclerView paymentList;
    public List<Payment> payments;
    public HttpHelper httpClient = new HttpHelper();
    /**
     * Created by showLoader. The success path, both error paths and onDestroy dismiss it.
     */
    public ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pays);
        FirebaseAnalytics.getInstance(this);
        backButton = findViewById(R.id.mback);
        paymentList = findViewById(R.id.payrv);
        paymentList.setHasFixedSize(true);
        paymentList.setLayoutManager(new LinearLayoutManager(this));
        payments = new ArrayList<>();
        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        // An empty string when nothing is stored under "sifrekontrol"; that value is still sent.
        password = prefs.getString("sifrekontrol", "");
        // Starts main on top of this screen without finishing this one.
        backButton.setOnClickListener(view -> openMain(view));
        // The only load this screen starts, run once the views are set up.
        new PaymentList().execute();
    }

    /**
     * Fetches and binds the payment rows. onPreExecute shows the loader, doInBackground does the
     * network call and parsing, and onPostExecute updates the list.
     */
    public class PaymentList extends AsyncTask<Void, Void, Void> {
        /**
         * Left null when the request or parsing throws, so onPostExecute then changes nothing.
         */
        public JSONObject json;

        @Override
        public void onPreExecute() {
            showLoader();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("password", password));
            try {
                // Posts only the password, with a 20000 ms timeout, to the URL from the hareketurl
                // string resource.
                response = httpClient.makeHttpRequest(getString(R.string.hareketurl), "POST", params, 20000);
                json = new JSONObject(response);
                Log.d("veri", json.toString());
            }
            catch(Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                // Snackbar needs the UI thread, so it is posted there from the worker thread.
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.prv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            runOnUiThread(() -> {
                try {
                    if (json != null) {
                        progressDialog.dismiss();
                        // Clearing first means a reload replaces the list rather than growing it.
                        payments.clear();
                        paymentList.setAdapter(null);
                        // Each row must carry reference, date, amount and status as strings. A
                        // missing one throws into the catch below, and the rows added before it
                        // stay visible.
                        JSONArray rows = json.getJSONArray("payments");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            Payment payment = new Payment();
                            payment.setReference(row.getString("reference"));
                            payment.setDate(row.getString("date"));
                            payment.setAmount(row.getString("amount"));
                            payment.setStatus(row.getString("status"));
                            payments.add(payment);
                            PaymentAdapter adapter = new PaymentAdapter(finans.this, payments);
                            paymentList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
                catch (Exception e) {
                    progressDialog.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.prv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });

        }
    }
    private void openMain(View view) {
        startActivity(new Intent(finans.this, main.class));

    }
    public void showLoader() {
        // Not cancelable, with no title or message. Its content is replaced with the loader layout
        // on a transparent background.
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
