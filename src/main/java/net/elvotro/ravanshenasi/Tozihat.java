/*
 * Shows one post in full, chosen by a one-based number in the starting intent, with title and
 * description in an asset font at sizes kept in shared preferences. A button toggles the post in
 * Favorites under its zero-based index, and a share button sends its text. While the screen lives,
 * a Handler reruns loadBanner every 40 seconds, and a Volley reply may reveal two banner images
 * that open a link. onDestroy marks the screen destroyed, cancels the pending refresh and stops
 * the queue.
 */
package net.elvotro.ravanshenasi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Tozihat extends AppCompatActivity {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView favButton;
    private Post post;
    private SharedPreferences prefs;
    private int titleSize = 25;
    private int descriptionSize = 20;
    private int position;
    private Favorites favorites;
    ImageView banner1;
    ImageView banner2;
    Context context ;
    boolean destroyed = false;
    private Handler handler;
    private RequestQueue requestQueue;
    /**
     * Milliseconds between banner reloads; each run of refreshRunnable posts itself again after
     * this delay.
     */
    private int refreshDelay = 40000; // 1000ms = 1s



    private void loadBanner(){
        Random random = new Random();
        // The rnd query parameter is five random ints of up to nine digits each written back to
        // back, so almost every request URL differs.
        String url = "http://ads.example/ads/ads.php?rnd=" + random.nextInt(999999999) + random.nextInt(999999999) + random.nextInt(999999999) + random.nextInt(999999999) + random.nextInt(999999999);
        Messages.logDebug("banner url is :"+url);

        // The POST body carries a second rnd value from getParams. Volley calls the listener on
        // the main thread, so it may touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply arriving after onDestroy is ignored, so no views or image loads
                    // start on a finished activity.
                    if(destroyed) return;

                    try {
                        JSONObject object = new JSONObject(response);
                        int state = object.getInt("ads_state");
                        // Only ads_state 1 shows the banners; any other value leaves their
                        // visibility unchanged. A missing key throws JSONException, which is only
                        // logged.
                        if(state == 1){
                            banner1.setVisibility(View.VISIBLE);
                            banner2.setVisibility(View.VISIBLE);
                            final String image = object.getString("image_url");
                            final String adsUrl = object.getString("ads_url");
                            Glide.with(context).load(image).into(banner1);
                            Glide.with(context).load(image).into(banner2);
                            // Both banners show the same image and open the same ads_url in
                            // whatever app handles ACTION_VIEW.
                            banner1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));
                                    startActivity(intent);
                                }
                            });

                            banner2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsUrl));
                                    startActivity(intent);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        Messages.logDebug("error in json: "+e);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Messages.logDebug("error: "+error);

                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    Random random = new Random();
                    map.put("rnd",""+random.nextInt(999999999)+random.nextInt(999999999));
                    return map;
                }
            };
            // Sets a 25 s initial timeout with up to four retries. Volley grows the timeout by
            // itself times the multiplier, so 1.0 doubles it on each retry: 25, 50, 100 s and so
            // on.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 4, 1.0f));
            requestQueue.add(stringRequest);

    }
   /**
    * Each run loads a banner now and, through finally, schedules the next run even if loadBanner
    * throws, giving a reload every refreshDelay until the callbacks are removed.
    */
   Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadBanner();
            } finally {
                handler.postDelayed(refreshRunnable, refreshDelay);
            }
        }
    };
    /**
     * Runs the first load at once on the calling thread; handler and requestQueue must already
     * exist, as onCreate creates them just before.
     */
    void startBannerRefresh() {
        refreshRunnable.run();

    }
    /**
     * Drops the pending run so no further loads are scheduled; a request already queued is covered
     * by the destroyed flag.
     */
    void stopBannerRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tozihat);
        context = this;
        banner1 = (ImageView)findViewById(R.id.banner1);
        banner2 = (ImageView)findViewById(R.id.banner2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setResult(RESULT_OK);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "nassim.ttf");
        Intent intent = getIntent();
        // The saved sizes default to 25 sp for the title and 20 sp for the description until the
        // zoom items store new ones.
        prefs = getSharedPreferences("textsize",MODE_PRIVATE);
        titleSize = prefs.getInt("textsize1",25);
        descriptionSize = prefs.getInt("textsize2",20);
        // The intent carries a one-based number that becomes a zero-based list index. For example,
        // shomare 3 selects list element 2, and that same index is the key used in Favorites.
        position = intent.getIntExtra("shomare",-1);
        // be siret index arrayList estifade krawe la line koda
        position--;
        ItemRepository repository = new ItemRepository();
        List<Post> list = repository.getPosts();
        post = list.get(position);
        int imageId = post.getImageRes();
        String title = post.getTitle();
        String description = post.getDescription();
        titleView = (TextView) findViewById(R.id.textTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleView.setTypeface(typeface);
        titleView.setText(title);
        descriptionView = (TextView) findViewById(R.id.textTozih);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionSize);
        descriptionView.setTypeface(typeface);
        descriptionView.setText(description);
        ImageView imageView = (ImageView) findViewById(R.id.imagetozih);
        imageView.setImageResource(imageId);

        // drusktkrani dugmay mnade
        favorites = new Favorites(this);
        // The button image starts out matching whether this index is already stored as a
        // favourite.
        favButton = (ImageView) findViewById(R.id.addToFav);
        Messages.logDebug("favoraty check :" + favorites.isFavorite(position));
        if (favorites.isFavorite(position)) {
            favButton.setImageResource(R.drawable.favouritesis);
        } else {
            favButton.setImageResource(R.drawable.favouritesnot);

        }
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is asked again on every tap instead of trusting a cached flag, and
                // the icon changes only when the remove or insert took effect.
                boolean isFav = favorites.isFavorite(position);
                int imageId = 0;
                String text;
                if(isFav) {
                    boolean deleted = favorites.removeFavorite(position);
                    if(deleted) {
                        imageId = R.drawable.favouritesnot;
                        favButton.setImageResource(imageId);
                    }
                } else {
                    long pos = favorites.addFavorite(position);
                    text = "پست با موفقیت به علاقه مندی ها اضافه شد";
                    // addFavorite returns -1 when the insert fails, for example if the index is
                    // already stored, so no toast or icon change happens then.
                    if (pos != -1) {
                        imageId = R.drawable.favouritesis;
                        Messages.showToast(Tozihat.this, text);
                        favButton.setImageResource(imageId);

                    }
                }

            }
        });



        // bashkirdnawey dawnlod farmu
        ImageView share = (ImageView) findViewById(R.id.sharee);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, post.getTitle() + " : " + post.getDescription() + " \n برگرفته از اپلیکیشن آندروید روانشناسی کودکان http://cafebazaar.ir/app/?id=net.elvotro.ravanshenasi ");
                startActivity(Intent.createChooser(intent, "اشتراک گذاری بوسیله:"));
            }
        });
        handler = new Handler();
        requestQueue = Volley.newRequestQueue(this, new HurlStack());
        startBannerRefresh();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tozihat, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // The flag is set before the refresh is stopped and the queue halted, so a reply delivered
        // in between is already ignored.
        destroyed = true;
        stopBannerRefresh();
        requestQueue.stop();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {

            finish();
        }
        // Zoom in adds 2 sp to both sizes and saves them with apply, which writes asynchronously.
        if (id == R.id.action_zoomin) {

            titleSize += 2;
            descriptionSize += 2;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionSize);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("textsize1", titleSize);
            editor.putInt("textsize2", descriptionSize);
            editor.apply();

        }
        if (id == R.id.action_zoomout) {
            // Zoom out stops once the description reaches 10 sp. From the defaults, five steps
            // take the description from 20 to 10 and the title from 25 to 15, after which this
            // item does nothing.
            if (descriptionSize > 10) {
                titleSize -= 2;
                descriptionSize -= 2;
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionSize);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("textsize1", titleSize);
                editor.putInt("textsize2", descriptionSize);
                editor.apply();
            }

        }



        return super.onOptionsItemSelected(item);
    }
}
