/*
 * Main menu screen. onCreate starts the push library and styles the buttons that open the list,
 * favorites, about screen and the store author page. It also reads the rating counters, then
 * creates the Handler and Volley queue and starts a self-rescheduling banner loop. The loop
 * requests an ad every refreshDelay milliseconds and shows it only when the server answers
 * ads_state 1. onDestroy flags destroyed, removes the pending callback and stops the queue. The
 * share menu item opens MyDialog, which calls back shareText or shareApkFile. onBackPressed counts
 * exits and asks for a rating on the sixth.
 */
package net.elvotro.ravanshenasi;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import co.ronash.pushe.Pushe;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RavanshenasiBaby extends AppCompatActivity implements MyDialog.ShareListener {


    /**
     * Holds the preferences file named ratenum, which stores both the exit counter (key ratenum)
     * and the never-ask flag (key ratemode).
     */
    public SharedPreferences ratePrefs;
    /**
     * The number of back-press exits so far. It is loaded in onCreate and written back on each
     * counted exit.
     */
    public int rateCount = 0;
    /**
     * While this is 0, exits are counted. Once the user rates or picks never, it is stored as 1
     * and onBackPressed simply finishes.
     */
    public int rateMode = 0;
    ImageView bannerView;
    Context context;
/**
 * Set in onDestroy and checked by the banner response callback, so a reply arriving after teardown
 * does not touch this activity's views.
 */
boolean destroyed=false;
    private Handler handler;
    private RequestQueue requestQueue;
    /**
     * The delay between banner requests, in milliseconds (40 seconds).
     */
    private int refreshDelay = 40000;
    SharedPreferences textSizePrefs;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    // loads the banner, then schedules itself again
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadBanner();
            } finally {
                // Rescheduling sits in finally, so an exception inside loadBanner does not end the
                // loop. This also means handler must already be assigned before the first run.
                handler.postDelayed(bannerRunnable, refreshDelay);

            }
        }
    };

    private void loadBanner() {

        // Five random non-negative ints are concatenated as digits into the query string, not
        // added together, so every request URL differs.
        Random random = new Random();
        String url = "http://ads.example/ads/ads.php?rnd=" +
                random.nextInt(999999999) + random.nextInt(999999999) + random.nextInt(999999999)
                + random.nextInt(999999999) + random.nextInt(999999999);
        Messages.logDebug("banner url is :" + url);

        // The request is a POST. Its response body is parsed as JSON carrying ads_state, image_url
        // and ads_url.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!destroyed){

                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                int adsState = jsonResult.getInt("ads_state");
                                // Any ads_state other than 1 leaves the banner as it was, hidden
                                // if it was never shown. A missing key throws JSONException, which
                                // is only logged.
                                if (adsState == 1) {
                                    bannerView.setVisibility(View.VISIBLE);
                                    final String imageUrl = jsonResult.getString("image_url");
                                    final String adsUrl = jsonResult.getString("ads_url");
                                    Glide.with(context).load(imageUrl).into(bannerView);
                                    // The click listener is replaced on every successful load, so
                                    // a tap opens the most recently received ads_url.
                                    bannerView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent openAdsUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));
                                            startActivity(openAdsUrl);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                Messages.logDebug("error in json: " + e);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Messages.logDebug("error: " + error);
            }
        }) {
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params =new HashMap<>();
                Random random = new Random();
                // The form body carries its own random value, made of two concatenated ints.
                String rnd = "" + random.nextInt(999999999) + random.nextInt(999999999);
                params.put("rnd",rnd);
                return params;
            }
        };
        // With a 25000 ms base timeout, 4 retries and multiplier 1, Volley doubles the timeout on
        // each retry: 25, 50, 100, 200 and then 400 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 4, 1f));
        requestQueue.add(stringRequest);

    }

    /**
     * Shares a plain-text invitation containing the store link through the system chooser.
     */
    @Override
    public void shareText() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن روانشناسی کودکان");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, "سلام " + "دوست من " + ", " + "پیشنهاد میکنم اپلیکیشن روانشناسی کودکان رو از لینک زیر دانلود کنی و از مطالب مفید آن استفاده کنی:\n "
                + "http://cafebazaar.ir/app/?id=net.elvotro.ravanshenasi ");

        startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری بوسیله:"));
    }

    @Override
    public void shareApkFile() {
        Intent sharingIntent = null;
        String filePath = "";
        try {
            filePath = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.sourceDir;

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A NameNotFoundException leaves the empty default of length 0, which triggers the second
        // lookup.
        if (filePath.length() < 2) {
            filePath = "";
            try {
                filePath = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).publicSourceDir;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // When both lookups leave a path of 3 characters or fewer, nothing is shared and the user
        // gets no message.
        if (filePath.length() > 3) {
            try {
                Messages.logDebug("file path is:" + filePath);
                sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("application/zip");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                startActivity(Intent.createChooser(sharingIntent, null));
            } catch (Exception e) {
                // retry with the APK mime type
                sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("application/vnd.android.package-archive");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                startActivity(Intent.createChooser(sharingIntent, null));
            }

        }
    }

    /**
     * Calls run directly, so the first request is queued synchronously on the caller's thread;
     * later requests come from the handler.
     */
    void startBannerRefresh() {
        bannerRunnable.run();
    }

    void stopBannerRefresh() {
        // This removes only the pending post. A request already in the queue can still answer,
        // which is why destroyed is also checked.
        handler.removeCallbacks(bannerRunnable);

    }

    public void showShareDialog() {
        FragmentManager fm = getFragmentManager( );
        MyDialog shareDialog = new MyDialog();
        // The tag mydialog identifies this fragment in the FragmentManager.
        shareDialog.show(fm, "mydialog");

    }



    /**
     * With ratenum stored as 3, a back press raises rateCount to 4, saves it and finishes. After
     * five counted exits rateCount is 5, so the next press shows the dialog instead, and the
     * activity closes only from one of its buttons.
     */
    @Override
    public void onBackPressed() {

        if (rateMode == 0) {

            final SharedPreferences.Editor editor = ratePrefs.edit();
            // on the sixth exit ask the user to rate the app
            if (rateMode == 0 && rateCount == 5) {
                // This reset is only written to the editor. It is saved when a dialog button calls
                // apply. If the dialog is dismissed any other way, ratenum stays 5 and the next
                // back press shows the dialog again.
                editor.putInt("ratenum", 0);
                AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
                mdialog.setMessage("ممنون میشم اگر از برنامه راضی هستید بهمون امتیاز بدید");
                mdialog.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the editor is shared, this also saves the ratenum reset above.
                        // Afterwards the store listing opens, falling back to a web page when
                        // nothing handles the market: scheme.
                        editor.putInt("ratemode", 1);
                        editor.apply();
                        editor.commit();
                        Uri uri = Uri.parse("market://details?id=net.elvotro.ravanshenasi");
                        Intent openMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(openMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://cafebazaar.ir/app/?id=" + getPackageName())));
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
                mdialog.setNegativeButton("نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts the count at 0, so the dialog returns after another five
                        // counted exits.
                        editor.putInt("ratenum", 0);
                        editor.apply();
                        editor.commit();
                        dialog.dismiss();
                        finish();

                    }
                });
                mdialog.setNeutralButton("هرگز", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never saves ratemode 1 together with the ratenum reset, which stops all
                        // further prompts.
                        editor.putInt("ratemode", 1);
                        editor.apply();
                        editor.commit();

                        dialog.dismiss();
                        finish();

                    }
                });
                mdialog.create();
                mdialog.show();
            } else {
                rateCount++;
                Messages.logDebug("ratenumber is:" + rateCount);
                try {
                    // The counter is persisted before finish so it survives the activity and the
                    // process ending.
                    editor.putInt("ratenum", rateCount);
                    editor.apply();
                    editor.commit();

                    finish();

                } catch (Exception e) {
                    Messages.logDebug("khata is " + e);
                }
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ravanshenasi_baby);
        Pushe.initialize(this, true);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "nassim.ttf");
        textSizePrefs = getSharedPreferences("texsize", MODE_PRIVATE);
        context = this;
        bannerView = (ImageView) findViewById(R.id.banner1);
        Button appsButton = (Button) findViewById(R.id.buttonotherapps);
        appsButton.setTypeface(typeface);
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showOtherApps = new Intent(Intent.ACTION_VIEW);
                // setPackage limits the intent to a single store app, which must be installed for
                // startActivity to find a handler.
                showOtherApps.setData(Uri.parse("bazaar://collection?slug=by_author&aid=nazanin"));
                showOtherApps.setPackage("com.farsitel.bazaar");
                startActivity(showOtherApps);

            }
        });
        ratePrefs = getSharedPreferences("ratenum", Context.MODE_PRIVATE);
        // Both values default to 0 on first launch, meaning no exits counted yet and prompts still
        // allowed.
        rateCount = ratePrefs.getInt("ratenum", 0);
        rateMode = ratePrefs.getInt("ratemode", 0);
        Button fehrestbtn = (Button) findViewById(R.id.buttonfehrest);
        fehrestbtn.setTypeface(typeface);
        fehrestbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RavanshenasiListActivity.class);
                startActivity(intent);
            }
        });
        Button alaygheha = (Button) findViewById(R.id.buttonalayegh);
        alaygheha.setTypeface(typeface);
        alaygheha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, FavActivity.class);

                startActivity(intent);


            }
        });
        Button about = (Button) findViewById(R.id.buttonabout);
        about.setTypeface(typeface);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutUs.class);
                startActivity(intent);

            }
        });
        // The Handler and queue are created right before startBannerRefresh, because
        // bannerRunnable uses both on its first run.
        handler = new Handler();
        requestQueue = Volley.newRequestQueue(this, new HurlStack());
        startBannerRefresh();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ravanshenasi_baby, menu);


        return true;
    }

    @Override
    protected void onDestroy() {
        // destroyed is set first so a response delivered during teardown is ignored. stopping the
        // queue then halts its dispatchers.
        destroyed=true;
        stopBannerRefresh();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share item is handled here; every other item goes to the superclass.
        if (id == R.id.action_sharing) {
            showShareDialog();
        }


        return super.onOptionsItemSelected(item);
    }




}
