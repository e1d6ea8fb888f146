/*
 * Shows the signed-in user's home screen. On creation it reads the stored sifrekontrol value and
 * the installed versionCode, wires each tile to an activity, link or dialog, then starts
 * HomeLoadTask. The task posts sifrekontrol to the anaurl endpoint off the main thread. Back on
 * the main thread it fills the balance and counters and stores the referral code, contact
 * settings, server version and notice count in fields. Several click handlers read those fields,
 * so until the load finishes they see null or zero, and the pDialog loader stays up from before
 * the request until success, failure or onDestroy.
 */
package com.alritix.app.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.base.activity.BaseActivity;

import shared.app.core.common.NoticeCounter;
import com.alritix.app.helper.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class main extends BaseActivity {
    /**
     * HomeLoadTask uses this client from its background thread.
     */
    public HttpHelper client = new HttpHelper();
    public SharedPreferences sPref;
    public String result;
    public String sifrekontrol;
    public TextView balance, cgrv, wgrv;
    public ImageView notifler, instagram;
    public LinearLayout gal, gver, pcek, pyat, altref,harektb,ppbtn;
    public String refc,telegram,whatsapp;
    public String onlinech;
    /**
     * version is the code the server reports and realversion the installed versionCode read in
     * onCreate; each stays 0 if its source fails, and the update dialog opens only when version is
     * greater.
     */
    public int version = 0;
    public int realversion = 0;
    /**
     * notice is the server's notice count and notistore the count read from preferences under the
     * key "0"; a larger notice marks the bell icon and opens the notice list.
     */
    public int notice,notistore;
    public ProgressDialog pDialog;

    /**
     * Static so other screens can read the last balance loaded here without a reference to this
     * activity; it is 0 until a load succeeds.
     */
    public static float getBalance() {
        return bakiye;
    }

    public static float bakiye;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Firebase Analytics Başlangıç
        FirebaseAnalytics.getInstance(this);
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // This value is compared with the server's version after the load; if the lookup
            // throws, realversion stays 0.
            realversion = info.versionCode;
        } catch (
                PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        gal = findViewById(R.id.gal);
        gver = findViewById(R.id.gver);
        pcek = findViewById(R.id.pcek);
        pyat = findViewById(R.id.pyat);
        altref = findViewById(R.id.refb);
        harektb = findViewById(R.id.harektb);

        balance = findViewById(R.id.balance);
        cgrv = findViewById(R.id.cgrv);
        wgrv = findViewById(R.id.wgrv);
        notifler = findViewById(R.id.notifler);
        instagram = findViewById(R.id.instagram);
        ppbtn = findViewById(R.id.ppbtn);

        sPref = getSharedPreferences("sifre", MODE_PRIVATE);
        sifrekontrol = sPref.getString("sifrekontrol", "");
        // The key is the string "0"; with nothing stored the count is 0, so any positive server
        // count starts the notice flow.
        notistore = sPref.getInt(String.valueOf(0), 0);

        gal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(main.this, gorev.class));
            }
        });
        gver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(main.this, gorevekle.class));
            }
        });
        pcek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(main.this, paracek.class));
            }
        });

        ppbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        pyat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onlinech is null until the load sets it, and "1".equals(null) is false, so early
                // taps go straight to the pyaturl link. With "1", each step falls through to the
                // next only when startActivity throws: a WhatsApp send link to the whatsapp
                // number, then the Telegram app for the telegram user id, then the pyaturl link,
                // then an error Snackbar.
                if ("1".equals(onlinech)) {

                    try {
                        String text = "Merhaba, bakiye sat\u0131n almak istiyorum.";
                        Intent wintent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", whatsapp, text)));
                        startActivity(wintent);

                    } catch (Exception ex) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://openmessage?user_id=" + telegram));
                            // Binding the intent to the Telegram package makes startActivity throw
                            // when that app is absent, which moves on to the pyaturl link.
                            intent.setPackage("org.telegram.messenger");
                            startActivity(intent);
                        } catch (Exception ee1) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pyaturl) + sifrekontrol));
                                startActivity(intent);
                            } catch (Exception ee2) {
                                Snackbar.make(findViewById(R.id.mrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pyaturl) + sifrekontrol));
                        startActivity(intent);
                    } catch (Exception ex) {
                        Snackbar.make(findViewById(R.id.mrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }

                }
            }
        });
        harektb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(main.this, finans.class));
            }
        });
        altref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // refc holds the referrer string from the last load; before then it is null.
                copyToClipboard(main.this, refc);
                Snackbar.make(findViewById(R.id.mrv),"Kopyaland\u0131", Snackbar.LENGTH_SHORT).show();
            }
        });
        notifler.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the server's notice count before opening the list; onPostExecute also
                // fires this same click through performClick when the count exceeds notistore.
                NoticeCounter.save(main.this, notice);
                startActivity(new Intent(main.this, notifi.class));
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = "demo_account";
                Uri uri = Uri.parse("https://instagram.com/_u/"+ username);
                try {
                    android.content.Intent intent = getPackageManager()
                            .getLaunchIntentForPackage("com.instagram.android");

                    // getLaunchIntentForPackage returns null when the app is not installed, and
                    // then the tap does nothing; the Snackbar shows only if starting the activity
                    // throws.
                    if (intent != null) {
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Snackbar.make(findViewById(R.id.mrv),"Instagram uygulamas\u0131 bulunamad\u0131", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        // execute() runs onPreExecute synchronously on this thread, so pDialog is set before
        // onCreate returns.
        new HomeLoadTask().execute();
    }


    /**
     * Loads the home data once per onCreate: doInBackground fills jsonObj or leaves it null on any
     * failure, and onPostExecute applies it on the main thread.
     */
    public class HomeLoadTask extends AsyncTask<Void, Void, Void> {
        public JSONObject jsonObj;

        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("password", sifrekontrol));
            try {
                // The 20000 is passed to HttpHelper unchanged. Any failure here, including a body
                // that is not a JSON object, leaves jsonObj null.
                result = client.makeHttpRequest(getString(R.string.anaurl), "POST", params, 20000);
                jsonObj = new JSONObject(result);
                Log.d("veri", jsonObj.toString());
            } catch (Exception e) {
                pDialog.dismiss();
                Log.e("devlog-error", String.valueOf(e.getMessage()));
                // A Snackbar must be made on the main thread, so it is posted there from this
                // background thread.
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.mrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show());
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Void result) {
            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        // A null jsonObj means doInBackground has already shown the error, so
                        // nothing more is done.
                        if (jsonObj != null) {
                            pDialog.dismiss();
                            // Fields are read one by one, so a missing key throws part-way: values
                            // read before it stay applied and later ones keep their old values.
                            // The balance arrives as a string; for example "12.5" shows as "₺
                            // 12.50", and Locale.US keeps the dot as decimal separator on any
                            // device.
                            bakiye = Float.parseFloat(jsonObj.getJSONObject("user").getString("balance"));
                            balance.setText("\u20ba " + String.format(Locale.US, "%.2f", bakiye));
                            cgrv.setText(jsonObj.getJSONObject("main").getJSONObject("status").getString("S1"));
                            wgrv.setText(jsonObj.getJSONObject("main").getJSONObject("status").getString("S0"));
                            refc =jsonObj.getJSONObject("main").getString("referrer");
                            onlinech = jsonObj.getJSONObject("main").getJSONObject("settings").getString("onlinech");
                            whatsapp = jsonObj.getJSONObject("main").getJSONObject("settings").getString("whatsapp");
                            telegram = jsonObj.getJSONObject("main").getJSONObject("settings").getString("telegram");
                            version = jsonObj.getJSONObject("main").getJSONObject("settings").getInt("version");
                            notice = jsonObj.getJSONObject("main").getInt("notice");
                            // For example, with notistore 3 and notice 5 the bell switches to
                            // notifco2, and performClick runs the notifler handler, which opens
                            // the notice list at once.
                            if (notice > notistore)
                            {
                                notifler.setImageResource(R.drawable.notifco2);
                                notifler.performClick();
                            }
                            // Only a higher server version prompts: with 12 installed, a server
                            // value of 14 opens the update dialog, while 10 does nothing.
                            if (realversion != version) {
                                if (version > realversion) {
                                    Log.i("devlog", String.valueOf(realversion));
                                    Log.i("devlog", String.valueOf(version));
                                    realversion = version;
                                    createUpdateDialog(main.this, "G\u00fcncelleme", "Uygulaman\u0131n yeni versiyonunu kullanman\u0131z gerekmektedir", "G\u00fcncelle").show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reached when a key is missing or has the wrong type; values set before
                        // the failing key remain.
                        pDialog.dismiss();
                        Log.e("devlog-error", e.getMessage());
                        Snackbar.make(findViewById(R.id.mrv), getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

     public void showPrivacyPolicy() {

        AlertDialog.Builder builder;
        // The Material alert theme exists only from API 21 (LOLLIPOP); older devices get the
        // default dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(this);
        }
        builder.setCancelable(true);
        builder.setTitle("Privacy Policy");
        builder.setIcon(R.drawable.logo);
        try {
            // The asset is rendered as HTML; if reading it throws IOException the dialog still
            // opens, just without a message.
            builder.setMessage(android.text.Html.fromHtml(readRawTextFile()));
        } catch (IOException ignored) {

        }
         builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

         AlertDialog alert = builder.create();
         alert.show();
    }

    /**
     * This reads the whole pp.html asset in 1024-byte reads and decodes it once, so no character
     * is split. It throws IOException if the asset cannot be opened or read.
     */
    public String readRawTextFile() throws IOException {

        InputStream inputStream = getAssets().open("pp.html");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int i;
        byte[] data = new byte[1024];
        // read returns -1 only at end of stream, and each pass writes just the i bytes actually
        // read.
        while ((i = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, i);
        }
        inputStream.close();
        // toString() decodes the collected bytes with the platform default charset.
        return outputStream.toString();
    }


    /**
     * Builds the dialog but leaves showing it to the caller. setCancelable(false) stops back
     * presses and outside taps from closing it, and the button only opens the store page for this
     * package, so the dialog stays up while the activity lives.
     */
    public Dialog createUpdateDialog(Activity activity, String title, String text, String button) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alertdialog);
        TextView baslik = dialog.findViewById(R.id.dialog_title);
        baslik.setText(title);
        TextView text_dialog = dialog.findViewById(R.id.text_dialog);
        text_dialog.setText(text);
        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setText(button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        return dialog;
    }

    /**
     * Sets a plain-text clip labelled "ref", replacing whatever the clipboard held.
     */
    public final void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ref", text);
        clipboard.setPrimaryClip(clip);
    }
    public void showLoader() {
            // The false argument makes the dialog determinate; its stock content is then replaced
            // by the loader layout on a transparent window, so only that layout shows.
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
