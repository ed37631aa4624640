/*
 * Opens the movie and series details screens with the intent extras they read, waits for the
 * server's data to fill in the text, and checks the formatting of the details line. Unknown ids
 * must produce an alert that shows the server's message. Text is read with LiveActivityTest's text
 * helper.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static com.talnovik.foreverproiptv.ui.activity.LiveActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DetailsActivitiesTest extends AppTestBase {

    /** The details screen as LiveActivity starts it: the item's id and the category it was listed in. */
    private static <T extends Activity> T open(Class<T> cls, String kind, int id, int categoryId) {
        // The kind gives the extra names: "MOVIE" yields MOVIE_ID and MOVIE_CATEGORY_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(kind + "_ID", id).putExtra(kind + "_CATEGORY_ID", categoryId);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns the message of the most recently shown dialog, once any dialog exists.
     */
    private static String alert() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void movieDetailsLookBeyondTheCategoryAndShowTheMoviesFields() throws Exception {
        // A favorite of Comedy (23) listed while Drama (22) was the last category loaded.
        MovieDetailsActivity details = open(MovieDetailsActivity.class, "MOVIE", 1006, 22);
        waitFor(() -> text(details, R.id.txt_title).equals("Office Swap"));
        // The details line joins genre, release date, running time and rating with two spaces,
        // then adds a blank line and the plot.
        assertEquals("Comedy  2022-07-29  1h 35m  ★ 6.2\n\nTwo managers trade jobs for a week.",
                text(details, R.id.txt_details));
        // Glide keeps its request in this tag on the poster view, and waiting for it to complete
        // shows the poster load finished.
        Request poster = (Request) details.findViewById(R.id.img_poster)
                .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        waitFor(poster::isComplete);

        // Id 9999 with category -1 has no match anywhere, so an alert reports it as not found.
        open(MovieDetailsActivity.class, "MOVIE", 9999, -1);
        assertEquals("Movie 9999 not found", alert());
    }

    @Test
    public void seriesDetailsShowTheSeriesOrTheServersError() throws Exception {
        SeriesDetailsActivity details = open(SeriesDetailsActivity.class, "SERIES", 504, 63);
        RecyclerView episodes = details.findViewById(R.id.rv_episodes);
        waitFor(() -> episodes.getAdapter().getItemCount() > 0);
        assertEquals("Night Shift", text(details, R.id.txt_title));
        assertEquals("Comedy  2022-06-20  ★ 7.0\n\nLife at a 24-hour bakery.", text(details, R.id.txt_details));

        // The server's own error text for an unknown series appears in the alert as is.
        open(SeriesDetailsActivity.class, "SERIES", 999, 0);
        assertEquals("Unknown series: 999", alert());
    }
}
