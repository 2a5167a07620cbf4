/*
 * Robolectric tests of the article screen Tozihat and the favourites and about screens reached
 * around it. Each test builds an activity from an intent carrying a "shomare" extra, then checks
 * texts, text sizes, drawable resource ids and started intents against ItemRepository. The extra
 * is one-based while the repository index is zero-based, so open(2) is compared with getPost(1).
 * The zoom sizes and the favourites outlive a single activity instance, so each step inside a test
 * relies on the state left by the ones before it.
 */
package net.elvotro.ravanshenasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {

    private final ItemRepository repository = new ItemRepository();

    private Tozihat open(int postId) {
        Intent intent = new Intent().putExtra("shomare", postId);
        return Robolectric.buildActivity(Tozihat.class, intent).setup().get();
    }

    private String text(Tozihat article, int id) {
        return ((TextView) article.findViewById(id)).getText().toString();
    }

    private float size(Tozihat article, int id) {
        return ((TextView) article.findViewById(id)).getTextSize();
    }

    private int star(Tozihat article) {
        ImageView star = article.findViewById(R.id.addToFav);
        // getCreatedFromResId gives the resource the star drawable came from, so the favourite
        // state is read as favouritesis or favouritesnot.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsThePostAndUpClosesIt() {
        Tozihat article = open(2);
        // "shomare" 2 shows the post at index 1.
        Post post = repository.getPost(1);
        assertEquals(post.getTitle(), text(article, R.id.textTitle));
        assertEquals(post.getDescription(), text(article, R.id.textTozih));
        assertEquals(post.getImageRes(), shadowOf(((ImageView) article.findViewById(R.id.imagetozih)).getDrawable()).getCreatedFromResId());
        // The Up item must finish the screen.
        shadowOf(article).clickMenuItem(android.R.id.home);
        assertTrue(article.isFinishing());
    }

    @Test
    public void zoomChangesSizesByTwoKeepsThemAndStopsAtTheFloor() {
        Tozihat article = open(1);
        // Starting sizes are 25 for the title and 20 for the body, as getTextSize reports them in
        // pixels.
        assertEquals(25f, size(article, R.id.textTitle), 0.01);
        assertEquals(20f, size(article, R.id.textTozih), 0.01);
        // Each zoom-in adds 2 to both sizes: 25 becomes 27 and 20 becomes 22.
        shadowOf(article).clickMenuItem(R.id.action_zoomin);
        assertEquals(27f, size(article, R.id.textTitle), 0.01);
        assertEquals(22f, size(article, R.id.textTozih), 0.01);

        // A new screen for another post opens at 27 and 22, so the zoom is stored beyond one
        // activity.
        Tozihat next = open(2);
        assertEquals(27f, size(next, R.id.textTitle), 0.01);
        assertEquals(22f, size(next, R.id.textTozih), 0.01);
        // Ten zoom-outs would take 27 down to 7 and 22 down to 2, but the sizes stop at 15 and 10.
        // Both reach that floor after six steps, since 27−12=15 and 22−12=10.
        for (int i = 0; i < 10; i++) {
            shadowOf(next).clickMenuItem(R.id.action_zoomout);
        }
        assertEquals(15f, size(next, R.id.textTitle), 0.01);
        assertEquals(10f, size(next, R.id.textTozih), 0.01);
    }

    @Test
    public void starStoresAndRemovesTheFavourite() {
        Tozihat article = open(3);
        assertEquals(R.drawable.favouritesnot, star(article));
        article.findViewById(R.id.addToFav).performClick();
        assertEquals(R.drawable.favouritesis, star(article));
        // Only the presence of a toast is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // A fresh screen for the same post reads the stored favourite, while post 2 stays
        // unmarked.
        Tozihat again = open(3);
        assertEquals(R.drawable.favouritesis, star(again));
        assertEquals(R.drawable.favouritesnot, star(open(2)));
        again.findViewById(R.id.addToFav).performClick();
        assertEquals(R.drawable.favouritesnot, star(again));
        // Favorites is indexed from zero, so "shomare" 3 is stored as 2; the second star click
        // must remove it.
        assertFalse(new Favorites(again).isFavorite(2));
    }

    @Test
    public void shareSendsTitleAndText() {
        Tozihat article = open(4);
        article.findViewById(R.id.sharee).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // "shomare" 4 maps to getPost(3), and the shared text must hold both its title and its
        // description.
        Post post = repository.getPost(3);
        assertTrue(text.contains(post.getTitle()) && text.contains(post.getDescription()));
    }

    @Test
    public void favouritesListOpensTheArticleAndRefreshesOnReturn() {
        // Favorites needs a Context, and an opened article serves. Indices 0 and 4 stand for
        // "shomare" 1 and 5.
        Favorites favorites = new Favorites(open(1));
        favorites.addFavorite(0);
        favorites.addFavorite(4);
        RavanshenasiBaby home = Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
        home.findViewById(R.id.buttonalayegh).performClick();
        // Robolectric does not start activities itself, so the intent the button started is
        // replayed to build FavActivity.
        FavActivity fav = Robolectric.buildActivity(FavActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView listView = fav.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        TextView title = listView.getAdapter().getView(1, null, listView).findViewById(R.id.texttitlelist);
        // Row 1 must show the post at index 4, the second stored favourite.
        assertEquals(repository.getPost(4).getTitle(), title.getText().toString());

        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(fav).getNextStartedActivity();
        // Position 1 holds index 4, so the started intent carries 4+1=5.
        assertEquals(5, intent.getIntExtra("shomare", -1));
        Tozihat article = Robolectric.buildActivity(Tozihat.class, intent).setup().get();
        article.findViewById(R.id.addToFav).performClick();
        shadowOf(article).clickMenuItem(android.R.id.home);
        // The star click removed the favourite. The article's result code is handed back to
        // FavActivity for the intent it started, and FavActivity must then reload down to one row.
        shadowOf(fav).receiveResult(intent, shadowOf(article).getResultCode(), null);
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void aboutNamesAuthorAndFeedbackAddressInTheTypeface() {
        RavanshenasiBaby home = Robolectric.buildActivity(RavanshenasiBaby.class).setup().get();
        home.findViewById(R.id.buttonabout).performClick();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView text = about.findViewById(R.id.textabout);
        // The about text must contain the author's name and the feedback address, and the text
        // view must have a typeface set.
        assertTrue(text.getText().toString().contains("نازنین رضایی"));
        assertTrue(text.getText().toString().contains("nazanin.feedback@mail.example"));
        assertNotNull(text.getTypeface());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
