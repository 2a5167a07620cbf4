/*
 * Lists the posts the user saved as favorites. onCreate builds the Favorites store and calls
 * refreshList, which reloads the posts and installs a fresh adapter. Tapping a row opens Tozihat
 * for that post with request code 1. When Tozihat returns, onActivityResult reloads the list, so a
 * post unfavorited there disappears here. The items field always refers to the list the current
 * adapter shows, which keeps click positions aligned with the visible rows.
 */
package net.elvotro.ravanshenasi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends AppCompatActivity {

    private Favorites store;
    private List<Post> items = new ArrayList<>();
    private ListView listView;
    private PostAdapter adapter;
    /**
     * Both items and the adapter are replaced together, so the click handler's items.get(position)
     * always indexes the same list the ListView is showing.
     */
    private void refreshList(){
        items= store.loadFavorites();
        adapter = new PostAdapter(this, R.layout.item_list, items);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload ignores resultCode, so even a plain back press from the detail screen
        // refreshes the list.
        if (requestCode == 1) {
            refreshList();
            Messages.logDebug("update anjam bu sizi jadid listaka :"+items.size());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        store = new Favorites(this);
        listView = (ListView) findViewById(R.id.listView);
        refreshList();
        Messages.logDebug("sizi listeravanshnasi:"+items.size());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into items, but the detail screen receives the post
                // id under the shomare extra, not the row position.
                int postId = items.get(position).getPostId();
                Intent intent = new Intent(FavActivity.this, Tozihat.class);
                intent.putExtra("shomare", postId);
                startActivityForResult(intent,1);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home){
            finish();

        }

        return super.onOptionsItemSelected(item);
    }
}
