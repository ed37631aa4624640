/*
 * Drives LiveActivity through Robolectric in each ACTIVITY_MODE value the tests pass, checking
 * listed titles, item counts, search results, favorite marks and the intents each click starts.
 * Static helpers build the activity, lay out a RecyclerView so a row's view holder exists, read
 * TextViews, and follow the next started intent into the next activity. PlayerActivityTest reuses
 * open, row, titles and type. Server data is reached through the SP_SERVER_URL preference, and
 * base() turns that URL into the prefix for expected media URLs. Each test runs one chain: open,
 * wait for titles, click rows, then assert on the recorded intent or the opened screen.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;
import com.talnovik.foreverproiptv.data.FavoritesStore;

import iptvstub.IptvServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LiveActivityTest extends AppTestBase {

    /** LiveActivity as MasterActivity's tiles start it; mode 0 leaves the extra out. */
    static LiveActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        if (mode > 0) {
            intent.putExtra("ACTIVITY_MODE", mode);
        }
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // its content view attached when the helpers look up views.
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    /**
     * Without a measure and layout pass no view holders are bound, so the RecyclerView is forced
     * to an exact 1000x1000 size first. findViewHolderForAdapterPosition returns null for a
     * position outside that area, and the itemView access then throws. When the row has an
     * R.id.holder child, that child is returned so performClick and performLongClick go to it
     * rather than to the outer item view.
     */
    static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        View row = rv.findViewHolderForAdapterPosition(i).itemView;
        return row.findViewById(R.id.holder) != null ? row.findViewById(R.id.holder) : row;
    }

    /** The row titles once the list holds n rows. */
    static List<String> titles(Activity a, int list, int n) throws Exception {
        RecyclerView rv = a.findViewById(list);
        // The wait is for an exact count, not just a non-null adapter, so after a search or
        // category switch the rows are read only once the list has reached its new size. A list
        // that settles on another size never meets the condition.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            titles.add(text(row(a, list, i), R.id.txt_title));
        }
        return titles;
    }

    /**
     * Takes either an Activity or a View because tests read both screen-level fields and fields
     * inside one row. Any other type fails the View cast, and an id that is missing or not a
     * TextView throws.
     */
    static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call for the
     * same start gets null. The next activity is built from that same intent so its extras reach
     * it, as on a device.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * The stored API URL loses every "/api" segment, and paths such as "/movie/1005.mp4" are
     * appended to the result. An unset preference gives an empty string.
     */
    static String base() {
        return prefs().getString("SP_SERVER_URL", "").replace("/api", "");
    }

    /**
     * mediaPlayer is read through ReflectionHelpers. The expected URI is base() plus the path, and
     * isPlaying confirms that playback was started rather than only prepared.
     */
    static void assertPlays(VlcVideoActivity video, String title, String url) {
        assertEquals(title, text(video, R.id.txt_title));
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertEquals(base() + url, player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
    }

    /**
     * With submit false only the query text changes, so any filtering seen afterwards comes from
     * the SearchView's text-change listener and not from a submit.
     */
    static void type(Activity a, String query) {
        ((SearchView) a.findViewById(R.id.search_view)).setQuery(query, false);
    }

    @Test
    public void liveListsCategoriesThenChannelsAndPlaysOne() throws Exception {
        // With these two category ids locked the list has 8 rows, where the other live tests wait
        // for 10.
        prefs().edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Set.of("64", "3")).commit();
        LiveActivity a = open(0);

        assertEquals(List.of("Favorites", "News", "beIN Sport", "Sports", "OSN", "MBC", "Netflix", "Documentary"),
                titles(a, R.id.rv_categories, 8));
        // Position 5 is the sixth category. The three channel titles and the "3 Channels" count
        // that follow belong to it.
        row(a, R.id.rv_categories, 5).performClick();
        assertEquals(List.of("MBC 1", "MBC Drama", "MBC Action"), titles(a, R.id.rv_channels, 3));
        assertEquals("3 Channels", text(a, R.id.txt_channels_count));

        row(a, R.id.rv_channels, 1).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The extras tie the click to its source: CATEGORY_ID is the open category, CHANNEL_ID is
        // the clicked channel's id, and CHANNEL_POS is 1 because row 1 was clicked.
        assertEquals(2, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(5099, player.getIntExtra("CHANNEL_ID", 0));
        assertEquals(1, player.getIntExtra("CHANNEL_POS", 0));

        // Back while channels are shown returns to the categories panel, and the activity is not
        // finishing.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, a.findViewById(R.id.categories_list_holder).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.channels_list_holder).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void liveSearchFiltersAllChannelsAsTyped() throws Exception {
        LiveActivity a = open(0);
        // The call only waits for the categories to load. Its return value is not needed.
        titles(a, R.id.rv_categories, 10);

        // Upper-case "SPORT" matches titles containing "Sports" and "Sport" across all categories,
        // so matching ignores case and does not stay within one category.
        type(a, "SPORT");
        assertEquals(List.of("beIN Sports 1", "beIN Sports 2", "beIN Sports Max", "Arena Sport"),
                titles(a, R.id.rv_channels, 4));
        assertEquals(View.VISIBLE, a.findViewById(R.id.channels_list_holder).getVisibility());
        // "sports m" leaves a single title, so the whole query, space included, is matched as one
        // substring.
        type(a, "sports m");
        assertEquals(List.of("beIN Sports Max"), titles(a, R.id.rv_channels, 1));

        row(a, R.id.rv_channels, 0).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        // A channel picked from search results carries CATEGORY_ID -1 rather than a real category
        // id.
        assertEquals(-1, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(5050, player.getIntExtra("CHANNEL_ID", 0));
    }

    @Test
    public void upSwitchesOtherModesToLiveAndLeavesLiveForTheHomeScreen() throws Exception {
        LiveActivity a = open(2);
        titles(a, R.id.rv_items_vod, 2);
        // In mode 2 the action bar shows the up arrow and names MasterActivity as parent. The
        // first up press is still consumed and switches the screen to the live panel.
        assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MasterActivity.class.getName(), a.getSupportParentActivityIntent().getComponent().getClassName());

        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_holder).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.vod_holder).getVisibility());
        assertEquals("Favorites", titles(a, R.id.rv_categories, 10).get(0));

        // In mode 1 the item is left to AppCompat, which navigates up to the parent.
        assertFalse(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void moviesOpenTheSecondCategoryAndPlayThroughTheDetails() throws Exception {
        LiveActivity a = open(2);
        assertEquals(List.of("Action", "Drama", "Comedy"), titles(a, R.id.rv_categories_vod, 3));
        assertEquals(List.of("The Last Letter", "Silent Orchard"), titles(a, R.id.rv_items_vod, 2));
        assertEquals("2 Movies", text(a, R.id.txt_channels_count));
        // Glide stores the poster's Request as a tag on the ImageView. Waiting for isComplete lets
        // that load finish before the row is clicked.
        Request poster = (Request) row(a, R.id.rv_items_vod, 1).findViewById(R.id.image)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        waitFor(poster::isComplete);

        row(a, R.id.rv_items_vod, 1).performClick();
        MovieDetailsActivity details = follow(a, MovieDetailsActivity.class);
        // The details screen receives the movie id and the id of the category whose list it was
        // opened from.
        assertEquals(1005, details.getIntent().getIntExtra("MOVIE_ID", 0));
        assertEquals(22, details.getIntent().getIntExtra("MOVIE_CATEGORY_ID", 0));
        waitFor(() -> text(details, R.id.txt_title).equals("Silent Orchard"));

        details.findViewById(R.id.btn_play).performClick();
        VlcVideoActivity video = follow(details, VlcVideoActivity.class);
        assertEquals(1005, video.getIntent().getIntExtra("MOVIE_ID", 0));
        // The poster URL passed on to the player is built from the same base as the media URL.
        assertEquals(base() + "/img/m1005.png", video.getIntent().getStringExtra("POSTER_URL"));
        assertPlays(video, "Silent Orchard", "/movie/1005.mp4");
    }

    @Test
    public void movieSearchCoversAllMoviesAndLongPressTogglesFavorites() throws Exception {
        LiveActivity a = open(2);
        titles(a, R.id.rv_items_vod, 2);
        // "on" finds titles outside the opening category, so movie search covers every movie
        // category.
        type(a, "on");
        assertEquals(List.of("Iron Harbor", "Night Convoy", "Red Canyon Run"), titles(a, R.id.rv_items_vod, 3));

        // The mark view is taken before the long press and checked after it, which shows that this
        // row's view is updated where it stands.
        View mark = row(a, R.id.rv_items_vod, 1).findViewById(R.id.img_fav);
        row(a, R.id.rv_items_vod, 1).performLongClick();
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(new FavoritesStore(a).isFavorite(1002, 2));
        // btn_favorite narrows the current search results to favorites, so only the item just
        // marked stays.
        a.findViewById(R.id.btn_favorite).performClick();
        assertEquals(List.of("Night Convoy"), titles(a, R.id.rv_items_vod, 1));

        row(a, R.id.rv_items_vod, 0).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(1002, details.getIntExtra("MOVIE_ID", 0));
        // As with live search, an item opened from a filtered list carries category -1.
        assertEquals(-1, details.getIntExtra("MOVIE_CATEGORY_ID", 0));

        // A second long press on the same item removes it from the store again and hides its mark.
        row(a, R.id.rv_items_vod, 0).performLongClick();
        assertEquals(View.GONE, row(a, R.id.rv_items_vod, 0).findViewById(R.id.img_fav).getVisibility());
        assertFalse(new FavoritesStore(a).isFavorite(1002, 2));
    }

    @Test
    public void seriesOpenTheSecondCategoryAndAnEpisodePlays() throws Exception {
        LiveActivity a = open(3);
        assertEquals(List.of("Drama Series", "Crime", "Comedy Series"), titles(a, R.id.rv_categories_vod, 3));
        assertEquals(List.of("Case File 19"), titles(a, R.id.rv_items_vod, 1));
        assertEquals("1 Series", text(a, R.id.txt_channels_count));

        row(a, R.id.rv_items_vod, 0).performClick();
        SeriesDetailsActivity details = follow(a, SeriesDetailsActivity.class);
        assertEquals(503, details.getIntent().getIntExtra("SERIES_ID", 0));
        assertEquals(62, details.getIntent().getIntExtra("SERIES_CATEGORY_ID", 0));
        RecyclerView episodes = details.findViewById(R.id.rv_episodes);
        waitFor(() -> episodes.getAdapter().getItemCount() == 3);
        assertEquals("Case File 19", text(details, R.id.txt_title));
        // Episode names carry a two-digit number and two spaces in front of the title.
        assertEquals("02  Episode 2", text(row(details, R.id.rv_episodes, 1), R.id.txt_name));
        row(details, R.id.rv_episodes, 1).performClick();
        assertPlays(follow(details, VlcVideoActivity.class), "Episode 2", "/series/7007.mp4");

        // The search runs on the original LiveActivity after the details chain, which is still
        // alive in this test.
        type(a, "AR");
        assertEquals(List.of("The Spice Market", "Harbor Lights"), titles(a, R.id.rv_items_vod, 2));
        row(a, R.id.rv_items_vod, 1).performLongClick();
        assertTrue(new FavoritesStore(a).isFavorite(502, 3));
        a.findViewById(R.id.btn_favorite).performClick();
        assertEquals(List.of("Harbor Lights"), titles(a, R.id.rv_items_vod, 1));
        // Items in the favorites-only list still show their favorite mark.
        assertEquals(View.VISIBLE, row(a, R.id.rv_items_vod, 0).findViewById(R.id.img_fav).getVisibility());
        row(a, R.id.rv_items_vod, 0).performClick();
        // An item opened from the filtered list sends -1 as SERIES_CATEGORY_ID.
        assertEquals(-1, shadowOf(a).getNextStartedActivity().getIntExtra("SERIES_CATEGORY_ID", 0));
    }

    @Test
    public void quranListsTheServersQuranSeriesAndOpensTheirDetails() throws Exception {
        LiveActivity a = open(5);
        assertEquals(List.of("Recitation: Juz Amma", "Tafsir Lessons", "Recitation: Surah Al-Kahf"),
                titles(a, R.id.rv_items_vod, 3));

        row(a, R.id.rv_items_vod, 1).performClick();
        SeriesDetailsActivity details = follow(a, SeriesDetailsActivity.class);
        assertEquals(602, details.getIntent().getIntExtra("SERIES_ID", 0));
        // The default here is -1, so the assertion fails if the extra is missing. Only an extra
        // present with value 0 passes.
        assertEquals(0, details.getIntent().getIntExtra("SERIES_CATEGORY_ID", -1));
        RecyclerView episodes = details.findViewById(R.id.rv_episodes);
        waitFor(() -> episodes.getAdapter().getItemCount() == 2);
        assertEquals("01  Lesson 1", text(row(details, R.id.rv_episodes, 0), R.id.txt_name));
    }

    @Test
    public void kidsOpenTheFirstVodCategoryAndPlayTheVideo() throws Exception {
        LiveActivity a = open(7);
        assertEquals(List.of("Cartoons", "Learning"), titles(a, R.id.rv_categories_vod, 2));
        assertEquals(List.of("Pip the Penguin", "Rocket Rabbits", "The Brave Kite"), titles(a, R.id.rv_items_vod, 3));
        // The first item is long-pressed, then the test switches category and back, to show that
        // the favorite mark is still drawn after the rows are rebound.
        row(a, R.id.rv_items_vod, 0).performLongClick();
        row(a, R.id.rv_categories_vod, 1).performClick();
        titles(a, R.id.rv_items_vod, 2);
        row(a, R.id.rv_categories_vod, 0).performClick();
        titles(a, R.id.rv_items_vod, 3);
        assertEquals(View.VISIBLE, row(a, R.id.rv_items_vod, 0).findViewById(R.id.img_fav).getVisibility());
        row(a, R.id.rv_categories_vod, 1).performClick();
        assertEquals(List.of("Counting with Coco", "Colors of the Sea"), titles(a, R.id.rv_items_vod, 2));

        row(a, R.id.rv_items_vod, 1).performClick();
        VlcVideoActivity video = follow(a, VlcVideoActivity.class);
        assertEquals(2005, video.getIntent().getIntExtra("MOVIE_ID", 0));
        assertEquals(base() + "/img/m2005.png", video.getIntent().getStringExtra("POSTER_URL"));
        assertPlays(video, "Colors of the Sea", "/movie/2005.mp4");
    }

    @Test
    public void collectionSearchPlaysThroughVlc() throws Exception {
        LiveActivity a = open(4);
        // Typing works before any list has been waited for. The search result wait covers the
        // load.
        type(a, "paper");
        assertEquals(List.of("Paper Boats"), titles(a, R.id.rv_items_vod, 1));

        row(a, R.id.rv_items_vod, 0).performClick();
        VlcVideoActivity video = follow(a, VlcVideoActivity.class);
        assertEquals(3004, video.getIntent().getIntExtra("MOVIE_ID", 0));
        assertPlays(video, "Paper Boats", "/movie/3004.mp4");
    }

    @Test
    public void emptyCategorySaysSoServerErrorsShowAnAlertAndOneCategoryOpens() throws Exception {
        // Pointing the URL at "/none" makes the request fail. The dialog text repeats the server's
        // not-found reply for the POST.
        prefs().edit().putString("SP_SERVER_URL", base() + "/none").commit();
        open(3);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Not found: POST /none", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // A second screen that hits the failing server also shows a dialog, and its vod_loader
        // must end up hidden.
        LiveActivity quran = open(5);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(View.GONE, quran.findViewById(R.id.vod_loader).getVisibility());

        // A changed copy of the data file is written to a temp directory. The copy has an empty
        // movie category at index 1, the position whose items the movies screen lists on open, and
        // a single live and a single series category.
        Path dir = Files.createTempDirectory("iptv");
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs/iptv-data.json")));
        data.getJSONObject("movies").getJSONArray("categories").put(1, new JSONObject().put("id", 99).put("name", "Empty"));
        data.getJSONObject("live").put("categories", new JSONArray().put(new JSONObject().put("id", 16).put("name", "News")));
        data.getJSONObject("series").put("categories", new JSONArray().put(new JSONObject().put("id", 61).put("name", "Drama Series")));
        Files.writeString(dir.resolve("data.json"), data.toString());
        Files.copy(Path.of("stubs/placeholder.png"), dir.resolve("placeholder.png"));
        // IptvServer is started on the changed file, and getUrl gives the address stored as
        // SP_SERVER_URL.
        IptvServer server = IptvServer.start(0, dir.resolve("data.json").toFile());
        try {
            prefs().edit().putString("SP_SERVER_URL", server.getUrl()).commit();
            LiveActivity a = open(2);
            waitFor(() -> text(a, R.id.txt_channels_count).length() > 0);
            assertEquals("0 Movies", text(a, R.id.txt_channels_count));
            // The empty category shows "0 Movies" and a toast saying it is empty.
            assertEquals("This category is empty.", ShadowToast.getTextOfLatestToast());

            // With one live category from the server, the list holds Favorites plus that category,
            // so Favorites is added in front of the server's categories.
            assertEquals(List.of("Favorites", "News"), titles(open(0), R.id.rv_categories, 2));
            assertEquals(List.of("Drama Series"), titles(open(3), R.id.rv_categories_vod, 1));
        } finally {
            server.stop();
        }
    }
}
