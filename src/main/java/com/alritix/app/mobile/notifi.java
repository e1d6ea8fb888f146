/*
 * Shows the notice list. onCreate reads the stored sifrekontrol value, sets up the RecyclerView
 * and starts NoticesLoadTask, which posts that value to the bildirimurl endpoint off the main
 * thread. On the main thread the "notices" array becomes Notice objects in bildiriler, shown
 * through a NoticeAdapter. The pDialog loader from showLoader is dismissed on success, on failure
 * or in onDestroy, and the back tile opens main again.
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

import common.base.activity.BaseActivity;

import com.alritix.app.helper.HttpHelper;
import shared.app.core.common.adapter.NoticeAdapter;
import shared.app.core.common.model.Notice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class notifi extends BaseActivity {

    public LinearLayout back;
    public RecyclerView notiflist;
    public Dialog pDialog;
    /**
     * Backing list for the adapter; cleared at the start of each successful load so rows are not
     * duplicated.
     */
    public List<Notice> bildiriler;
    public SharedPreferences sPref;
    public HttpHelper client = new HttpHelper();
    public String result;
    public String sifrekontrol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifi);

        // Firebase Analytics Başlangıç
        FirebaseAnalytics.getInstance(this);

        back = findViewById(R.id.mback);
        notiflist = findViewById(R.id.notiflist);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // for them.
        notiflist.setHasFixedSize(true);
        notiflist.setLayoutManager(new LinearLayoutManager(this));
        bildiriler = new ArrayList<>();
        sPref = getSharedPreferences("sifre", MODE_PRIVATE);
        sifrekontrol = sPref.getString("sifrekontrol", "");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new main rather than finishing this one, so main's onCreate runs its
                // home load again.
                startActivity(new Intent(notifi.this, main.class));
            }
        });

        // execute() runs onPreExecute on this thread, so the loader is up before onCreate returns.
        new NoticesLoadTask().execute();
    }

    public class NoticesLoadTask extends AsyncTask<Void, Void, Void> {
        public JSONObject jsonObj;

        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("password", sifrekontrol));
            try {
                // Any failure here, including a body that is not a JSON object, leaves jsonObj
                // null, and only the error Snackbar is shown.
                result = client.makeHttpRequest(getString(R.string.bildirimurl), "POST", params, 20000);
                jsonObj = new JSONObject(result);
                Log.d("veri", jsonObj.toString());
            } catch (Exception e) {
                pDialog.dismiss();
                Log.e("devlog-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.norv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Void result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (jsonObj != null) {
                            pDialog.dismiss();
                            // Clearing the list and detaching the adapter first means an empty
                            // notices array leaves the list blank.
                            bildiriler.clear();
                            notiflist.setAdapter(null);
                            JSONArray rows = jsonObj.getJSONArray("notices");
                            // Each pass builds a Notice from message, date and url and sets a new
                            // adapter over the whole list, so the last adapter shows every row;
                            // with two rows, two adapters are set and the second holds both. A row
                            // missing any of the three keys throws, and the rows added before it
                            // stay shown.
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                Notice notice = new Notice();
                                notice.setMessage(row.getString("message"));
                                notice.setDate(row.getString("date"));
                                notice.setUrl(row.getString("url"));
                                bildiriler.add(notice);
                                NoticeAdapter adapter = new NoticeAdapter(notifi.this,bildiriler);
                                notiflist.setAdapter(adapter);
                                adapter.refresh();
                            }
                        }
                    } catch (Exception e) {
                        pDialog.dismiss();
                        Log.e("devlog-error", e.getMessage());
                        Snackbar.make(findViewById(R.id.norv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public void showLoader() {
        // Same loader as in main: a determinate ProgressDialog whose content is swapped for the
        // loader layout on a transparent window.
        pDialog = ProgressDialog.show(this, null, null, false);
        pDialog.setContentView(R.layout.loader);
        pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pDialog.show();
    }

    @Override
    public void onDestroy() {
        // A load that is still running must not leave its loader's window behind.
        pDialog.dismiss();
        super.onDestroy();
    }
}
