/*
 * Shows a list of tasks fetched from the server and, on a tap, opens the store or maps page that
 * the tapped row points to. onCreate reads the stored password from the "sifre" preferences and
 * wires the back button and the row click listener. It then starts HistoryLoadTask, which shows
 * the loader, posts the password in the background, and fills the shared tasks list that is bound
 * to taskList through a TaskHistoryAdapter. The click handler reads from that same list, so taps
 * do nothing useful until a load has added rows.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.alritix.app.helper.RecyclerItemClickListener;
import com.alritix.app.helper.adapter.TaskHistoryAdapter;
import com.alritix.app.helper.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class agorev extends common.base.activity.BaseActivity {
    public LinearLayout backButton;
    public String password;
    public RecyclerView taskList;
    public List<Task> tasks;
    /**
     * Set from the tapped row: packageName from its package, reviewId from its name, status from
     * its type. response keeps the last raw server reply.
     */
    public String packageName, status, reviewId, response;
    public SharedPreferences prefs;
    public HttpHelper httpClient = new HttpHelper();
    /**
     * Replaced by showLoader each time a load starts. The click handler, both error paths and
     * onDestroy dismiss whichever dialog it last holds.
     */
    public Dialog loadingDialog;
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
        // Falls back to an empty string when nothing is stored under "sifrekontrol", and that
        // empty value is still posted.
        password = prefs.getString("sifrekontrol", "");
        // Starts gorev on top of this screen. This activity is not finished.
        backButton.setOnClickListener(view -> openTaskList(view));
        taskList.addOnItemTouchListener(new RecyclerItemClickListener(this,taskList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes tasks directly, so tasks must keep the same order the adapter
                // was built from.
                Task task = tasks.get(position);
                reviewId = task.getName();
                packageName = task.getPackageName();
                status = task.getType();
                // Type "1" opens the store details page for the package. Type "2" opens a maps
                // link. Any other type does nothing.
                if (status.equals("1")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                    loadingDialog.dismiss();
                }
                else if (status.equals("2")) {
                    // When package and name are equal, the review link is built from the package.
                    // Otherwise the package is appended to a short maps link.
                    if (packageName.equals(reviewId))
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format("https://g.page/" + packageName + "/review?rc"))));
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format("https://goo.gl/maps/" + packageName))));
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // This is the only load this screen starts; it runs once the views and listeners are
        // ready.
        new HistoryLoadTask().execute();
    }

    /**
     * onPreExecute shows the loader, doInBackground fetches and parses the reply off the UI
     * thread, and onPostExecute rebuilds the rows.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the request or the parsing throws, which makes onPostExecute skip the
         * update entirely.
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
                // Posts only the password, with a 20000 ms timeout, to the URL held in the
                // gorevlerimaurl string resource.
                response = httpClient.makeHttpRequest(getString(R.string.gorevlerimaurl), "POST", params, 20000);
                json = new JSONObject(response);
                Log.d("veri", json.toString());
            }
            catch(Exception e) {
                loadingDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                // A Snackbar must be shown from the UI thread, so it is posted there from this
                // background thread.
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.mssnrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            runOnUiThread(() -> {
                try {
                    if (json != null) {
                        loadingDialog.dismiss();
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them.
                        tasks.clear();
                        taskList.setAdapter(null);
                        // Expects a "tasks" array. A missing key, or any missing field in a row,
                        // throws into the catch below, and rows added before that point stay on
                        // screen.
                        JSONArray rows = json.getJSONArray("tasks");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            Task task = new Task();
                            task.setDate(row.getString("date"));
                            task.setType(row.getString("type"));
                            task.setName(row.getString("name"));
                            task.setPackageName(row.getString("package"));
                            task.setImage(row.getString("image"));
                            task.setKeywords(row.getString("keywords"));
                            task.setPrice(row.getString("price"));
                            task.setStatus(row.getString("status"));
                            tasks.add(task);
                            TaskHistoryAdapter adapter = new TaskHistoryAdapter(agorev.this, tasks);
                            taskList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
                catch (Exception e) {
                    loadingDialog.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.mssnrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });

        }
    }
    /**
     * Bound to the back button; it does not finish this activity.
     */
    private void openTaskList(View view) {
        startActivity(new Intent(agorev.this, gorev.class));

    }
    public void showLoader() {
        // Not cancelable, with no title or message. Its content is then swapped for the loader
        // layout on a transparent window background.
        loadingDialog = ProgressDialog.show(this, null, null, false);
        loadingDialog.setContentView(R.layout.loader);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();
    }

    @Override
    public void onDestroy() {
        // A load that is still running must not leave its loader's window behind.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
