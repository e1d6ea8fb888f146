/*
 * Builds a task-submission form: three seek bars set a unit price, a day count and a total count.
 * The screen keeps a running cost in total1, which is price times count. A tap on iskayit reads a
 * Play Store or Google Maps link from appadi, puts the type, target, labels and appkey text into
 * the shared params list, and starts SubmitTask. SubmitTask adds the stored password and posts
 * params to the gorevekleurl resource. On a parsed reply it updates bakiye and the form on the UI
 * thread. showLoader creates the dialog that both the failure path and postResult dismiss, so it
 * must run first, in onPreExecute.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

public class gorevekle extends common.base.activity.BaseActivity {
    public SharedPreferences sp;
    public TextView gfiyat;
    public TextView tftotal;
    public TextView gttotal;
    public TextView total;
    public SeekBar fseekBar;
    public SeekBar tseekBar;
    public SeekBar dseekBar;
    public Dialog loader;
    public HttpHelper client = new HttpHelper();
    public LinearLayout happ,hgame,hmap,gbas,ggor,iskayit;
    /**
     * Shared between the click handler, which fills it, and SubmitTask, which appends the password
     * and sends it.
     */
    public List<NameValuePair> params = new ArrayList<>();
    public String response,password;
    public EditText appadi;
    public EditText appkey;
    public PackageManager packageManager;
    /**
     * total1 is the cost shown in total, price times count. bakiye is the balance compared with it
     * before a store submission; it comes from main at start and is replaced by the server's
     * balance after a successful reply.
     */
    public float total1=0,bakiye=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gorevekle);
        FirebaseAnalytics.getInstance(this);

        bakiye=main.getBalance();
        packageManager = getPackageManager();
        sp = getSharedPreferences("sifre", MODE_PRIVATE);
        // Read once here and sent with every SubmitTask request.
        password = sp.getString("sifrekontrol", "");

        fseekBar =findViewById(R.id.fseekBar);
        tseekBar =findViewById(R.id.tseekBar);
        dseekBar =findViewById(R.id.dseekBar);

        appadi= findViewById(R.id.appadi);
        appkey= findViewById(R.id.appkey);
        gfiyat=findViewById(R.id.gfiyatext);
        total=findViewById(R.id.textToplam);
        tftotal=findViewById(R.id.guntext);
        gttotal=findViewById(R.id.gdowntext);

        happ = findViewById(R.id.happ);
        hgame = findViewById(R.id.hgame);
        hmap = findViewById(R.id.hmap);
        gbas = findViewById(R.id.gbas);
        ggor = findViewById(R.id.ggor);
        iskayit= findViewById(R.id.iskayit);



        // The initial price and counts are written directly, before any listener is attached, so
        // no seek bar callback runs for them. The start-up cost is computed separately below.
        gfiyat.setText(String.format(Locale.getDefault(), "%.2f", 0.80f));
        tftotal.setText(String.valueOf(1));
        gttotal.setText(String.valueOf(100));

        // Presets move all three bars, and each setProgress that changes a value fires that bar's
        // listener, so the labels and the cost follow. Here the price is 20/20 = 1.00, the day
        // count is 5, and the count is 200, so the cost is 200 × 1.00 = 200.00.
        happ.setOnClickListener(view -> {
            fseekBar.setProgress(20);
            tseekBar.setProgress(5);
            dseekBar.setProgress(200);
        });
        // Price 24/20 = 1.20, 10 days, count 350, cost 350 × 1.20 = 420.00.
        hgame.setOnClickListener(view -> {
            fseekBar.setProgress(24);
            tseekBar.setProgress(10);
            dseekBar.setProgress(350);
        });
        // Price 28/20 = 1.40, 7 days, count 140, cost 140 × 1.40 = 196.00.
        hmap.setOnClickListener(view -> {
            fseekBar.setProgress(28);
            tseekBar.setProgress(7);
            dseekBar.setProgress(140);
        });

        gbas.setOnClickListener(view -> {
            Intent i = new Intent(gorevekle.this, main.class);
            startActivity(i);
        });
        ggor.setOnClickListener(view -> {
            Intent i = new Intent(gorevekle.this, vgorev.class);
            startActivity(i);
        });
        fseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar step is worth 0.05
                double price = progress;
                // Progress 16 gives 0.80 and progress 20 gives 1.00.
                price = price / 20;
                gfiyat.setText(String.format(Locale.getDefault(), "%.2f", (float) price));
                // Multiplies by the current count label, so count 100 at progress 20 gives total1
                // = 1.00 × 100 = 100.00. gttotal is only ever set from an int, so parseInt accepts
                // its text.
                total1=(float)price*Integer.parseInt((String) gttotal.getText());
                total.setText(String.format(Locale.getDefault(), "%.2f",total1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The day count is only shown here; it is read back from the label when
                // submitting.
                tftotal.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gttotal.setText(String.valueOf(progress));
                // The price label is formatted with the default locale and may use a comma, e.g.
                // "1,20". Replacing the comma gives "1.20", which parseFloat accepts. Count 350 at
                // price 1.20 gives 420.00.
                total1=progress*Float.parseFloat(gfiyat.getText().toString().replace(",","."));
                total.setText(String.format(Locale.getDefault(), "%.2f",total1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Start-up cost from the initial labels: 0.80 × 100 = 80.00.
        total1=Float.parseFloat(gfiyat.getText().toString().replace(",","."))*Float.parseFloat(gttotal.getText().toString());
        total.setText(String.format(Locale.getDefault(), "%.2f",total1));

        iskayit.setOnClickListener(view -> {
            // Each submission sends only its own fields.
            params.clear();
            Editable paketAdi= appadi.getText();
            Uri uri= Uri.parse(paketAdi.toString());
            // For a store link, the id query parameter is the package name. For example,
            // details?id=com.example.app&hl=en gives com.example.app.
            if(paketAdi.toString().startsWith("https://play.google.com/store/apps/details?id="))
            {
                String packagename=uri.getQueryParameter("id");
                // A store submission goes on only when that package is installed on this device
                // and bakiye covers total1. Either failure shows a Snackbar and sends nothing.
                if (isPackageInstalled(packagename, packageManager)) {
                    if (bakiye < total1) {
                        Snackbar.make(findViewById(R.id.geklerv), getResources().getString(R.string.blcyok), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Type 1 marks a store entry. The count, days and price are sent as their
                        // label texts, so the price is in the default locale's number format.
                        params.add(new BasicNameValuePair("type", "1"));
                        params.add(new BasicNameValuePair("package", packagename));
                        params.add(new BasicNameValuePair("total", gttotal.getText().toString()));
                        params.add(new BasicNameValuePair("day", tftotal.getText().toString()));
                        params.add(new BasicNameValuePair("price", gfiyat.getText().toString()));
                        params.add(new BasicNameValuePair("keywords", appkey.getText().toString()));
                        new SubmitTask().execute();
                    }
                } else {
                    Snackbar.make(findViewById(R.id.geklerv), getResources().getString(R.string.appyok), Snackbar.LENGTH_SHORT).show();
                }
            }
            else if(paketAdi.toString().startsWith("https://goo.gl/maps/") || paketAdi.toString().startsWith("https://g.page/"))
            {
                // The place id is the last path segment, without the query
                String packagename=paketAdi.toString().substring(paketAdi.toString().lastIndexOf("/")+1);
                if(packagename.contains("?"))
                    packagename= packagename.split("\\?")[0];
                // Type 2 marks a map entry. This branch runs no install or balance check before
                // sending.
                params.add(new BasicNameValuePair("type", "2"));
                params.add(new BasicNameValuePair("package", packagename));
                params.add(new BasicNameValuePair("total", gttotal.getText().toString()));
                params.add(new BasicNameValuePair("day", tftotal.getText().toString()));
                params.add(new BasicNameValuePair("price", gfiyat.getText().toString()));
                params.add(new BasicNameValuePair("keywords", appkey.getText().toString()));

                new SubmitTask().execute();

            }
            else
                Snackbar.make(findViewById(R.id.geklerv), getResources().getString(R.string.urlformath), Snackbar.LENGTH_SHORT).show();

        });
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that maps to
     * false.
     */
    public final boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Runs the submission off the main thread, with the loader shown first. postResult reads json,
     * which stays null when the request or the JSON parsing failed.
     */
    @SuppressLint("StaticFieldLeak")
    public class SubmitTask extends AsyncTask<Void, Void, Void> {

        public JSONObject json;
        @Override
        public void onPreExecute() {
           showLoader();
        }
        @Override
        public Void doInBackground(Void... voids) {
            sendRequest();
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onPostExecute(Void aVoid) {
            postResult();

        }
        public Void sendRequest(){
            // Runs on the background thread after the form fields were added, so the list sent
            // ends with the password.
            params.add(new BasicNameValuePair("password",password));
            try {
                // Blocks this background thread for the POST; 20000 is passed to HttpHelper as its
                // timeout argument.
                response=client.makeHttpRequest(getString(R.string.gorevekleurl), "POST", params, 20000);
                Log.d("gorevekle",response);
                // A reply that is not a JSON object throws here and leaves json null.
                json=new JSONObject(response);
                Log.d("gorevekle",json.toString());
            }  catch (Exception e) {
                // On failure json stays null, so postResult skips its body and the loader is
                // dismissed here.
                loader.dismiss();
                Log.e("appdev-error", String.valueOf(e.getMessage()));
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.geklerv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }
        @SuppressLint("SetTextI18n")
        public void postResult() {



            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block at
            // once.
            runOnUiThread(() -> {
                try {
                    if (json != null) {
                        loader.dismiss();
                        // Reads result.success, result.message and, on success, user.balance. A
                        // missing key throws JSONException into the catch below, which also
                        // dismisses the loader.
                        if(json.getJSONObject("result").getString("success").contains("1")) {

                            // The server's balance replaces bakiye, so the next store submission
                            // is checked against it.
                            bakiye=Float.parseFloat(json.getJSONObject("user").getString("balance"));

                            // Only the link and keywords are cleared; the seek bars and labels
                            // keep their values.
                            appadi.setText("");
                            appkey.setText("");

                            Snackbar.make(findViewById(R.id.geklerv), json.getJSONObject("result").getString("message"), Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            Snackbar.make(findViewById(R.id.geklerv), json.getJSONObject("result").getString("message"), Snackbar.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    loader.dismiss();
                    Log.e("appdev-error", e.getMessage());
                    Snackbar.make(findViewById(R.id.geklerv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }
    public void showLoader() {
        // Each call makes a new dialog and overwrites loader, so a later dismiss reaches only the
        // newest one. The fourth argument is the indeterminate flag.
        loader = ProgressDialog.show(gorevekle.this, null, null, false);
        loader.setContentView(R.layout.loader);
        // The transparent window background leaves only the loader layout visible.
        loader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loader.show();
    }
}
