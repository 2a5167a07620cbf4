/*
 * Robolectric tests of the post list screen reached from the home screen's list button. They check
 * that every repository post appears as a row with its title and a loaded image, that a tap starts
 * Tozihat, and that the search box filters rows by title. openList replays the intent the home
 * button started. clickRow builds the row, clicks it, checks that the started intent targets
 * Tozihat, and returns its one-based "shomare".
 */
package net.elvotro.ravanshenasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    /**
     * Expected rows are in the repository's order.
     */
    private final List<Post> posts = new ItemRepository().getPosts();

    private RavanshenasiListActivity openList() {
        RavanshenasiBaby home = Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
        home.findViewById(R.id.buttonfehrest).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(RavanshenasiListActivity.class, intent).setup().get();
    }

    private int clickRow(RavanshenasiListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // Passing a null convertView builds a fresh row to hand to performItemClick.
        View row = listView.getAdapter().getView(position, null, listView);
        listView.performItemClick(row, position, position);
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(Tozihat.class.getName(), article.getComponent().getClassName());
        // Gives -1 when the extra is missing, a value no assertion accepts as a post number.
        return article.getIntExtra("shomare", -1);
    }

    @Test
    public void listsEveryPostWithTitleAndImageAndOpensTheTappedOne() throws InterruptedException {
        RavanshenasiListActivity list = openList();
        ListView listView = list.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(posts.size(), adapter.getCount());
        for (int i = 0; i < posts.size(); i++) {
            View row = adapter.getView(i, null, listView);
            assertEquals(posts.get(i).getTitle(), ((TextView) row.findViewById(R.id.texttitlelist)).getText().toString());
            ImageView image = row.findViewById(R.id.imagelist);
            // Row images load asynchronously. Up to 200 rounds each advance the looper 50 ms and
            // sleep 10 ms of real time.
            for (int step = 0; step < 200 && image.getDrawable() == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            assertNotNull(image.getDrawable());
        }
        // Row 2 opens "shomare" 3, position plus one while the list is unfiltered.
        assertEquals(3, clickRow(list, 2));
    }

    @Test
    public void searchFiltersByTitleAndEmptyKeywordBringsAllBack() {
        RavanshenasiListActivity list = openList();
        View box = list.findViewById(R.id.inputSearch);
        View button = list.findViewById(R.id.jostjubtn);
        // The search item toggles the box and the button: the first click shows them, the second
        // sets them GONE, and the third shows them again for the search below.
        shadowOf(list).clickMenuItem(R.id.action_search);
        assertTrue(box.isShown() && button.isShown());
        shadowOf(list).clickMenuItem(R.id.action_search);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        shadowOf(list).clickMenuItem(R.id.action_search);

        ((EditText) box).setText("دروغ");
        // Filtering happens on the button click. The keyword must match exactly one title, whose
        // row opens "shomare" 5, so clickRow returns the row's post number and not its position.
        button.performClick();
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(5, clickRow(list, 0));

        ((EditText) box).setText("");
        // An empty keyword brings every post back, and row 0 opens "shomare" 1 again.
        button.performClick();
        assertEquals(posts.size(), listView.getAdapter().getCount());
        assertEquals(1, clickRow(list, 0));
    }
}
