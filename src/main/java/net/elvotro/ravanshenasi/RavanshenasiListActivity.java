/*
 * Shows every post from ItemRepository with a title search and the same rotating ad banner as the
 * main screen. The search button hides the keyboard, then either restores the full adapter for an
 * empty keyword or calls filterItems. filterMode records which list is shown, so the click handler
 * maps a position to the right post before opening Tozihat. The search menu item toggles the field
 * and button, and onDestroy ends the banner loop and stops the queue.
 */
package net.elvotro.ravanshenasi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RavanshenasiListActivity extends AppCompatActivity {

    private ItemRepository repository;
    private List<Post> items = new ArrayList<>();
    private PostAdapter adapter;
    private ListView listView;
    /**
     * Built by filterItems and read by the click handler only while filterMode is 1.
     */
    List<Post> filteredItems;
    private Button searchButton;
    private EditText searchInput;
    ImageView bannerView;
    /**
     * 0 while the full list is shown, 1 after a non-empty search.
     */
    int filterMode = 0;
    Context context;
    private Handler handler;
    private RequestQueue requestQueue;
    private int refreshDelay=40000;
    /**
     * Checked by the banner response so a reply arriving after onDestroy is dropped.
     */
    boolean destroyed=false;

    // loads the banner, then schedules itself again
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadBanner();
            } finally {
                // Placing the reschedule in finally keeps the 40-second loop alive even when
                // loadBanner throws.
                handler.postDelayed(bannerRunnable, refreshDelay);

            }
        }
    };

    /**
     * Keeps posts whose title contains keyword as a case-sensitive substring, preserving their
     * order. For titles A, B and C where only B and C match, filteredItems is [B, C], and tapping
     * row 0 opens B.
     */
    private void filterItems(String keyword) {
        filteredItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Post post = items.get(i);
            if (post.getTitle().contains(keyword))
                filteredItems.add(post);

        }
        PostAdapter filteredAdapter = new PostAdapter(this, R.layout.item_list, filteredItems);
        listView.setAdapter(filteredAdapter);
        // The flag is set after the adapter swap, so later taps read positions from filteredItems.
        filterMode=1;

    }

    private void loadBanner() {
        Random random = new Random();
        // Five random ints are concatenated as digits so every banner request URL differs.
        String url = "http://ads.example/ads/ads.php?rnd=" +
                random.nextInt(999999999) + random.nextInt(999999999) + random.nextInt(999999999)
                + random.nextInt(999999999) + random.nextInt(999999999);
        Messages.logDebug("banner url is :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!destroyed){
                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                int adsState = jsonResult.getInt("ads_state");
                                // Only ads_state 1 shows the banner. JSON errors are logged and
                                // leave the banner unchanged.
                                if (adsState == 1) {
                                    bannerView.setVisibility(View.VISIBLE);
                                    final String imageUrl = jsonResult.getString("image_url");
                                    final String adsUrl = jsonResult.getString("ads_url");
                                    Glide.with(context).load(imageUrl).into(bannerView);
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
                String rnd = "" + random.nextInt(999999999) + random.nextInt(999999999);
                params.put("rnd",rnd);
                return params;
            }
        };
        // Multiplier 1 doubles the timeout on each of the 4 retries: 25, 50, 100, 200 and 400
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 4, 1f));
        requestQueue.add(stringRequest);
    }

    /**
     * The first load runs immediately; the handler schedules the later ones.
     */
    void startBannerRefresh() {
        bannerRunnable.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ravanshenasi_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        context=this;
        bannerView=(ImageView) findViewById(R.id.banner1);
        repository = new ItemRepository();
        items = repository.getPosts();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new PostAdapter(this, R.layout.item_list, items);
        listView.setAdapter(adapter);
        Messages.logDebug("sizi listeskin:" + items.size());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int postId;
                // The unfiltered branch relies on repository.getPost(position) lining up with the
                // rows of the adapter built from getPosts.
                if(filterMode == 0)
                    postId = repository.getPost(position).getPostId();
                else  postId = filteredItems.get(position).getPostId();
                Intent intent = new Intent(RavanshenasiListActivity.this, Tozihat.class);
                intent.putExtra("shomare", postId);
                startActivity(intent);
            }

        });
        searchButton=(Button) findViewById(R.id.jostjubtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchInput is assigned further down in onCreate, before any click can arrive,
                // so it is set by the time this runs.
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                String keyword = searchInput.getText().toString();
                // An empty keyword reinstalls the original full-list adapter and switches the
                // click handler back to the repository.
                if (keyword.isEmpty()){
                    listView.setAdapter(adapter);
                    filterMode=0;
                }
                else
                    filterItems(keyword);
            }
        });
        searchInput =(EditText)  findViewById(R.id.inputSearch);
        // The Handler and queue must exist before startBannerRefresh, which uses both at once.
        handler = new Handler();
        requestQueue = Volley.newRequestQueue(this, new HurlStack());
        startBannerRefresh();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ravanshenasi_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        destroyed=true;
        // Removing the callback ends the loop; destroyed covers a request that is already in
        // flight.
        handler.removeCallbacks(bannerRunnable);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home){
            finish();

        }

        if (id == R.id.action_search) {
            // Button and field are toggled separately, each flipping between GONE and VISIBLE from
            // whatever state it currently has.
            if(searchButton.getVisibility() == View.GONE){
                searchButton.setVisibility(View.VISIBLE);
            } else searchButton.setVisibility(View.GONE);
            if(searchInput.getVisibility() == View.GONE){
                searchInput.setVisibility(View.VISIBLE);
            } else searchInput.setVisibility(View.GONE);

        }

        return super.onOptionsItemSelected(item);
    }

}
