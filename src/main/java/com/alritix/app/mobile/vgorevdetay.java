/*
 * Shows the history rows for one task, chosen by the tid extra of the Intent that started the
 * screen. onCreate sets up the RecyclerView, reads the stored password and the task id, then runs
 * TaskDetailLoadTask. The task posts password and tID to R.string.gorevlerimvdurl on a background
 * thread, parses the reply, and on the UI thread rebuilds the list from the reply's tasks array as
 * TaskDetail rows. progressDialog is set in onPreExecute through showProgress and dismissed on the
 * success and failure paths and in onDestroy.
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
import lib.shared.core.common.model.TaskDetail;
import lib.shared.core.common.adapter.TaskDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class vgorevdetay extends common.base.activity.BaseActivity {

    public RecyclerView detailList;
    /**
     * Filled by renderDetails and cleared before each rebuild, so rows are never listed twice.
     */
    public List<TaskDetail> items;
    /**
     * taskId is read once in onCreate and sent with the detail request.
     */
    public String response, password, taskId;
    public Dialog progressDialog;
    public HttpHelper client = new HttpHelper();
    public LinearLayout backButton;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vgorevdetay);

        FirebaseAnalytics.getInstance(this);

        backButton = findViewById(R.id.mback);
        detailList = findViewById(R.id.vgrvdetay);
        detailList.setHasFixedSize(true);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        items = new ArrayList<>();

        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        password = prefs.getString("sifrekontrol", "");

        backButton.setOnClickListener(this::openTasks);

        // The launching Intent must carry extras with a tid entry; it is posted under the key tID
        // with the detail request.
        taskId = getIntent().getExtras().getString("tid");

        new TaskDetailLoadTask().execute();
    }

    private void openTasks(View v) {
        // Opens a new vgorev screen; this activity is not finished, so it stays on the back stack.
        startActivity(new Intent(this, vgorev.class));
    }

    public class TaskDetailLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's raw response string; here it is the parsed reply, and the raw
         * text is vgorevdetay.this.response.
         */
        public JSONObject response;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            loadDetails();
            return null;
        }

        public Void loadDetails() {
            List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("password", password));
			// The parameter order is password, then tID.
			params.add(new BasicNameValuePair("tID", taskId));
            try {
                vgorevdetay.this.response = client.makeHttpRequest(getString(R.string.gorevlerimvdurl), "POST", params, 20000);
                // Text that is not a JSON object throws here; the catch reports the error and
                // response stays null, so renderDetails does nothing.
                response = new JSONObject(vgorevdetay.this.response);
                Log.d("veri", response.toString());
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.dtyrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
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
            runOnUiThread(this::renderDetails);
        }

        private void renderDetails() {
            try {
                // A null response means the background step failed and has already shown the
                // error.
                if (response != null) {
                    progressDialog.dismiss();

                    items.clear();
                    // Detaching the adapter first means an empty tasks array leaves the list
                    // blank, because the loop then sets no adapter.
                    detailList.setAdapter(null);

                    // The rows come from a tasks array; a row missing date, current, total or perc
                    // throws, after the earlier rows were already shown.
                    JSONArray rows = response.getJSONArray("tasks");

                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        TaskDetail detail = new TaskDetail();
                        detail.setDate(row.getString("date"));
                        detail.setCurrent(row.getString("current"));
                        detail.setTotal(row.getString("total"));
                        detail.setPercent(row.getString("perc"));
                        items.add(detail);

                        // The adapter is replaced after every row, so with two rows two adapters
                        // are built and the second, covering both rows, remains.
                        TaskDetailAdapter adapter = new TaskDetailAdapter(vgorevdetay.this, items);
                        detailList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                // Reached on any missing key; the loader is dismissed and a generic error Snackbar
                // is shown on the dtyrv view.
                progressDialog.dismiss();
                Log.e("appdev-error", e.getMessage());
                Snackbar.make(findViewById(R.id.dtyrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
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
