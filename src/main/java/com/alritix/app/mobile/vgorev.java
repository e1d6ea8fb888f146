/*
 * Lists the user's tasks and offers a button to open gorevekle. onCreate sets up the RecyclerView
 * and an empty tasks list, reads the stored password and runs TasksLoadTask. The task posts the
 * password to R.string.gorevlerimvurl on a background thread, parses the reply, and then on the UI
 * thread rebuilds the list from the reply's tasks array, one Task per row. progressDialog is set
 * in onPreExecute through showProgress and dismissed on the success and the failure paths, and
 * again in onDestroy.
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
import com.alritix.app.helper.model.Task;
import lib.shared.core.common.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class vgorev extends common.base.activity.BaseActivity {

    public RecyclerView taskList;
    /**
     * Filled by renderTasks and cleared before each rebuild, so a repeated load shows each task
     * once.
     */
    public List<Task> tasks;
    public String response, password;
    public Dialog progressDialog;
    public HttpHelper client = new HttpHelper();
    public LinearLayout backButton;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vgorev);

        FirebaseAnalytics.getInstance(this);

        backButton = findViewById(R.id.mback);
        taskList = findViewById(R.id.vgorevlerlist);
        taskList.setHasFixedSize(true);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        tasks = new ArrayList<>();

        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        // The value stored under sifrekontrol is posted as the password parameter; an empty string
        // is used when nothing is stored.
        password = prefs.getString("sifrekontrol", "");

        // Despite its field name, this button opens gorevekle through openNewTask.
        backButton.setOnClickListener(this::openNewTask);

        new TasksLoadTask().execute();
    }

    private void openNewTask(View v) {
        startActivity(new Intent(this, gorevekle.class));
    }

    public class TasksLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's raw response string; in the task it is the parsed reply, and the
         * raw text is vgorev.this.response.
         */
        public JSONObject response;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            loadTasks();
            return null;
        }

        public Void loadTasks() {
            List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("password", password));
            try {
                vgorev.this.response = client.makeHttpRequest(getString(R.string.gorevlerimvurl), "POST", params, 20000);
                // Text that is not a JSON object throws here; the catch reports the error and
                // response stays null, so renderTasks later does nothing.
                response = new JSONObject(vgorev.this.response);
                Log.d("veri", response.toString());
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.mssnrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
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
            // onPostExecute already runs on the UI thread, so renderTasks runs at once.
            runOnUiThread(this::renderTasks);
        }

        private void renderTasks() {
            try {
                // A null response means the request or parsing failed and was already reported by
                // the background catch.
                if (response != null) {
                    progressDialog.dismiss();

                    tasks.clear();
                    // Detaching the adapter first means an empty tasks array leaves the list
                    // blank, because the loop then sets no adapter.
                    taskList.setAdapter(null);

                    // A reply without a tasks array throws here; each row must carry all nine keys
                    // read below, all read as strings, or that row throws after the earlier rows
                    // were already shown.
                    JSONArray rows = response.getJSONArray("tasks");

                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Task task = new Task();
                        task.setId(row.getString("ID"));
                        task.setName(row.getString("name"));
                        task.setPackageName(row.getString("package"));
                        task.setImage(row.getString("image"));
                        task.setKeywords(row.getString("keywords"));
                        task.setPrice(row.getString("price"));
                        task.setStatus(row.getString("status"));
                        task.setCurrent(row.getString("current"));
                        task.setTotal(row.getString("total"));
                        tasks.add(task);

                        // The adapter is replaced after every row, so with four rows four adapters
                        // are built and the last one, covering all rows, remains attached.
                        TaskAdapter adapter = new TaskAdapter(vgorev.this, tasks);
                        taskList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                // Reached on any missing key or wrong type; the loader is dismissed and a generic
                // error Snackbar is shown on the mssnrv view.
                progressDialog.dismiss();
                Log.e("appdev-error", e.getMessage());
                Snackbar.make(findViewById(R.id.mssnrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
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
