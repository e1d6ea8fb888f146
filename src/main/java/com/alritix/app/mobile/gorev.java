/*
 * Lists tasks that can be taken and lets the user claim one by tapping it. onCreate reads the
 * stored password, wires the back button to main and the ggor panel to agorev, and starts
 * TasksLoadTask, which fills tasks and adapter from the "tasks" array. A tap copies the row's
 * name, type, package and keywords into the selected fields, resets requestParams to the row's ids
 * and starts TakeTask, which appends the password and posts. On success TakeTask removes the row
 * and then does one of three things: it shows a copyable message, shows the keyword list, or goes
 * straight to openReviewPage, which reads the selected fields two seconds later.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.alritix.app.helper.HttpHelper;
import com.alritix.app.helper.RecyclerItemClickListener;
import com.alritix.app.helper.adapter.TaskAdapter;
import com.alritix.app.helper.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class gorev extends common.base.activity.BaseActivity {
    public LinearLayout backButton, taskPanel;
    public String password;
    public RecyclerView taskList;
    /**
     * The selected values are written by the row click and read later by TakeTask and the delayed
     * runnable. Another tap before those run overwrites them.
     */
    public String response, selectedId, selectedPackage, selectedStatus, selectedKeywords;
    public SharedPreferences prefs;
    public List<Task> tasks;
    public TaskAdapter adapter;
    /**
     * The tap-time index into tasks, used to remove the claimed row once the server accepts it.
     */
    public int selectedPosition;
    public Dialog loadingDialog;
    /**
     * Shared state: the click handler clears and refills it, then TakeTask appends the password
     * before posting it.
     */
    public List<NameValuePair> requestParams = new ArrayList<>();
    public HttpHelper httpClient = new HttpHelper();
    /**
     * Created while onCreate runs on the main thread, so its delayed runnables also run on the UI
     * thread.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gorev);
        FirebaseAnalytics.getInstance(this);
        backButton = findViewById(R.id.mback);
        taskPanel = findViewById(R.id.ggor);
        taskList = findViewById(R.id.gorevlerlist);
        taskList.setHasFixedSize(true);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        tasks = new ArrayList<>();
        prefs = getSharedPreferences("sifre", MODE_PRIVATE);
        password = prefs.getString("sifrekontrol", "");
        backButton.setOnClickListener(view -> openMain(view));
        // The ggor panel opens agorev, the screen that lists tasks with their dates and statuses.
        taskPanel.setOnClickListener(view -> openAgorev(view));
        taskList.addOnItemTouchListener(new RecyclerItemClickListener(this,taskList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Task task = tasks.get(position);
                selectedId = task.getName();
                selectedStatus= task.getType();
                selectedPackage = task.getPackageName();
                selectedKeywords = task.getKeywords();
                selectedPosition = position;
                // Cleared so each take request carries only this row's tID and ID, plus the
                // password TakeTask adds.
                requestParams.clear();
                requestParams.add(new BasicNameValuePair("tID", task.getTaskId()));
                requestParams.add(new BasicNameValuePair("tID_", task.getId()));
                // Each tap starts a new request. No flag prevents a second tap from starting
                // another one.
                new TakeTask().execute();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // The only load of the available tasks, started once the listeners are in place.
        new TasksLoadTask().execute();
    }

    /**
     * Loads the available tasks: shows the loader, posts the password, then rebuilds tasks and
     * adapter on the UI thread.
     */
    public class TasksLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Null when the request or parsing fails, which makes onPostExecute skip the rebuild.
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
                // Posts the password, with a 20000 ms timeout, to the URL from the gorevlerurl
                // string resource.
                response = httpClient.makeHttpRequest(getString(R.string.gorevlerurl), "POST", params, 20000);
                json = new JSONObject(response);
                Log.d("veri", json.toString());
            }
            catch(Exception e) {
                loadingDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                // Snackbar must be shown from the UI thread, so it is posted there.
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.misrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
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
                        // Clearing first lets a reload replace rows instead of appending to them.
                        tasks.clear();
                        taskList.setAdapter(null);
                        // Each row must provide tID, ID, type, name, package, image, keywords,
                        // price, tempcnt and total. Any missing field throws into the catch below,
                        // and the rows read before it remain.
                        JSONArray rows = json.getJSONArray("tasks");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            Task task = new Task();
                            task.setTaskId(row.getString("tID"));
                            task.setId(row.getString("ID"));
                            task.setType(row.getString("type"));
                            task.setName(row.getString("name"));
                            task.setPackageName(row.getString("package"));
                            task.setImage(row.getString("image"));
                            task.setKeywords(row.getString("keywords"));
                            task.setPrice(row.getString("price"));
                            task.setTempCount(row.getString("tempcnt"));
                            task.setTotal(row.getString("total"));
                            tasks.add(task);
                            adapter = new TaskAdapter(gorev.this, tasks);
                            taskList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
                catch (Exception e) {
                    loadingDialog.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.misrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });

        }
    }
    /**
     * Claims the selected task by posting tID, tID_ and the password to gorevyapurl, then acts on
     * the reply's "result" object.
     */
    public class TakeTask extends AsyncTask<Void, Void, Void> {
        public JSONObject json;

        @Override
        public void onPreExecute() {
            showLoader();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            // Appends to the shared list, so the password follows the two ids the click handler
            // put there.
            requestParams.add(new BasicNameValuePair("password", password));
            try {
                // Uses a 20000 ms timeout, like the list load.
                response = httpClient.makeHttpRequest(getString(R.string.gorevyapurl), "POST", requestParams, 20000);
                json = new JSONObject(response);
                Log.d("veri", json.toString());
            }
            catch(Exception e) {
                loadingDialog.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.misrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }
        /**
         * Uses the android.text ClipboardManager; setText replaces the current clipboard contents
         * with msg.
         */
        public final void copyText(Context context, String msg) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msg);
        }
        /**
         * Builds the dialog but does not show it, so the caller must call show(). Its single
         * button copies the body text, closes the dialog and then opens the review page, so the
         * user reaches the store or maps with the text already on the clipboard.
         */
        public Dialog showMessageDialog(Activity activity, String title, String text, String btnText) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the only way to leave it is the button, which always runs
            // openReviewPage.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alertdialog);
            TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
            dialogTitle.setText(title);
            TextView dialogBody = dialog.findViewById(R.id.text_dialog);
            dialogBody.setText(text);
            Button yesBtn = dialog.findViewById(R.id.btn_dialog);
            yesBtn.setText(btnText);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyText(getApplicationContext(), text);
                    dialog.dismiss();
                    openReviewPage();
                }
            });
            return dialog;
        }
        // Opens the store or maps page of the selected task after a short delay
        public final void openReviewPage() {
            // The runnable reads the selected fields when it runs, 2000 ms after posting, not when
            // it is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Type "1" opens the store details page for the package. Type "2" opens a maps
                    // link, built the same way as in agorev.
                    if (selectedStatus.equals("1")) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + selectedPackage)));
                        // The loader shown when TakeTask started stays up through the success path
                        // until the page is opened.
                        loadingDialog.dismiss();
                    }
                    else if (selectedStatus.equals("2")) {
                        if (selectedPackage.equals(selectedId))
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("https://g.page/" + selectedPackage + "/review?rc"))));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("https://goo.gl/maps/" + selectedPackage))));
                        loadingDialog.dismiss();
                    }
                }
            }, 2000);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            runOnUiThread(() -> {
                try {
                    // verifyText starts empty and collects one line per keyword.
                    String message, verifyText = "";
                    if (json != null) {
                        // Any "success" string containing "1" counts as accepted, so "1" passes
                        // and "0" does not.
                        if (json.getJSONObject("result").getString("success").contains("1")) {
                            message = json.getJSONObject("result").getString("message");
                            // Removes the claimed row by its tap-time index, then refreshes the
                            // adapter so the row disappears from the list.
                            tasks.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            // The literal text "null" means there is no message, which moves the
                            // flow on to the keyword check.
                            if (!message.equals("null")) {
                                Dialog guideDialog = showMessageDialog(gorev.this, "Yorum", message, "Kopyala");
                                guideDialog.show();
                            }
                            else if (!selectedKeywords.equals("")) {
                                // For example, "#fast, cheap" splits into "#fast" and " cheap",
                                // which become "- fast\n- cheap\n". A fixed closing sentence is
                                // then appended after a blank line.
                                String[] keywords = selectedKeywords.split(",");
                                for (String s : keywords) {
                                    verifyText += "- " + s.trim().replace("#", "") + "\n";
                                }
                                verifyText += "\nYorumunuzda; yukar\u0131daki anahtar kelimelerden en az birisi kullan\u0131lmal\u0131d\u0131r";
                                Dialog verifyDialog = showMessageDialog(gorev.this, "Anahtar Kelimeler", verifyText, "Anlad\u0131m");
                                verifyDialog.show();
                            }
                            else {
                                openReviewPage();
                            }
                        }
                        else {
                            // On rejection, the server's own message is shown instead of the
                            // generic error string.
                            Snackbar.make(findViewById(R.id.misrv), json.getJSONObject("result").getString("message"), Snackbar.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }
                }
                catch (Exception e) {
                    // A missing "result", "success" or "message" key ends up here.
                    loadingDialog.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.misrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });

        }
    }
    private void openMain(View view) {
        startActivity(new Intent(gorev.this, main.class));

    }
    /**
     * Bound to the ggor panel; starts agorev without finishing this screen.
     */
    private void openAgorev(View view) {
        startActivity(new Intent(gorev.this, agorev.class));

    }
    public void showLoader() {
        // Not cancelable, with no title or message. Every call replaces the dialog held in
        // loadingDialog.
        loadingDialog = ProgressDialog.show(this, null, null, false);
        loadingDialog.setContentView(R.layout.loader);
        // A transparent window background lets only the loader layout show.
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
