/*
 * Drives ChannelRepository, ApiClient and FavoritesStore against the server that AppTestBase
 * starts and stores in SP_SERVER_URL. Each callback is collected into a Result, and waitFor pumps
 * the main looper until every pending result has arrived or 10 s pass. The counts, names and ids
 * asserted here come from the server's data file stubs/iptv-data.json.
 */
package com.talnovik.foreverproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.talnovik.foreverproiptv.ApiClient;
import com.talnovik.foreverproiptv.AppTestBase;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.data.model.FavoriteItem;
import com.talnovik.foreverproiptv.data.model.Movie;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ChannelRepositoryTest extends AppTestBase {

    /** Collects what a repository call hands its callback. */
    private static class Result<T> implements ChannelRepository.ListCallback<T> {
        List<T> items;
        Exception error;

        @Override
        public void onSuccess(List<T> items) {
            this.items = items;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        /**
         * A success with an empty list also counts as done, since the list is non-null.
         */
        boolean done() {
            return items != null || error != null;
        }
    }

    /**
     * Channels and Movies add nothing; they exist so that Result can be passed where getChannels
     * and getMovies expect their specific callback types.
     */
    private static class Channels extends Result<Channel> implements ChannelRepository.ChannelsCallback {
    }

    private static class Movies extends Result<Movie> implements ChannelRepository.MoviesCallback {
    }

    @Test
    public void aCategoryHoldsItsOwnItemsAndMinusOneHoldsAll() throws Exception {
        Channels news = new Channels();
        Channels all = new Channels();
        Movies movies = new Movies();
        Movies allMovies = new Movies();
        // All four requests are issued before the wait, so they are in flight together.
        ChannelRepository.getInstance().getChannels(16, news);
        ChannelRepository.getInstance().getAllChannels(all, false);
        ChannelRepository.getInstance().getMovies(21, movies);
        ChannelRepository.getInstance().getMovies(-1, allMovies);
        waitFor(() -> news.done() && all.done() && movies.done() && allMovies.done());

        assertEquals(3, news.items.size());
        assertEquals("News 24", news.items.get(0).name);
        for (Channel channel : news.items) {
            assertEquals(16, channel.categoryId);
        }
        // The 22 channels across all categories must outnumber the 3 in category 16.
        assertEquals(22, all.items.size());
        assertTrue(all.items.size() > news.items.size());
        assertFalse(movies.items.isEmpty());
        for (Movie movie : movies.items) {
            assertEquals(21, movie.categoryId);
        }
        // Category -1 returns the movies of every category, so it must return more than category
        // 21 alone.
        assertTrue(allMovies.items.size() > movies.items.size());
        // each call hands out a list of its own
        news.items.clear();
        // If the repository handed out a shared cached list, the clear above would make this count
        // 0 instead of 3.
        Channels again = new Channels();
        ChannelRepository.getInstance().getChannels(16, again);
        waitFor(again::done);
        assertEquals(3, again.items.size());
    }

    @Test
    public void serverErrorsReachOnErrorWithTheServersMessage() throws Exception {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The server answers an unknown series with an error, and its message text must come
        // through VolleyError.getMessage unchanged.
        ApiClient.getInstance().request(new JSONObject().put("mode", "series_info").put("series_id", 9999),
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(VolleyError e) {
                        error.set(e);
                    }
                });
        String url = prefs().getString("SP_SERVER_URL", "");
        // Rewriting "/api" to "/missing" sends the later channel request to a path the server does
        // not serve. The series request was issued before this change, and its message assertion
        // shows it still reached the API.
        prefs().edit().putString("SP_SERVER_URL", url.replace("/api", "/missing")).commit();
        Channels channels = new Channels();
        ChannelRepository.getInstance().getChannels(16, channels);
        waitFor(() -> error.get() != null && channels.done());

        assertEquals("Unknown series: 9999", error.get().getMessage());
        assertNotNull(channels.error);
        // On failure only onError runs, so items stays null.
        assertEquals(null, channels.items);
    }

    @Test
    public void favoritesAreKeptByTypeAcrossStores() {
        FavoriteItem item = new FavoriteItem();
        item.id = 101;
        item.title = "News 24";
        item.url = "http://localhost/live/5001";
        item.type = 1;
        // The same item is added through two separate store instances, yet the favorites list
        // below holds one entry, so a repeated id and type is not stored twice.
        new FavoritesStore(RuntimeEnvironment.getApplication()).addFavorite(item);
        new FavoritesStore(RuntimeEnvironment.getApplication()).addFavorite(item);

        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        assertTrue(store.isFavorite(101, 1));
        // Favorites are keyed by id together with type: id 101 counts as a favorite for type 1 but
        // not for type 2.
        assertFalse(store.isFavorite(101, 2));
        List<FavoriteItem> favorites = new ArrayList<>();
        // The assertions follow the call directly with no waitFor, so favorites are delivered
        // synchronously.
        ChannelRepository.getInstance().getFavorites(1, new ChannelRepository.FavoritesCallback() {
            @Override
            public void onSuccess(List<FavoriteItem> items) {
                favorites.addAll(items);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        assertEquals(1, favorites.size());
        assertEquals("News 24", favorites.get(0).title);
        assertEquals("http://localhost/live/5001", favorites.get(0).url);

        store.removeFavorite(101, 1);
        // A fresh store no longer sees the item, so removal is persisted rather than kept in one
        // instance's memory.
        assertFalse(new FavoritesStore(RuntimeEnvironment.getApplication()).isFavorite(101, 1));
    }

    @Test
    public void streamUrlFollowsTheSavedFormat() {
        // A URL without an extension gets .ts when SP_STREAM_FORMAT is unset or 1, and .m3u8 when
        // it is 2.
        Channel channel = new Channel(101, "News 24", "", 16, "http://localhost/live/5001", 5001, false);
        assertEquals("http://localhost/live/5001.ts", channel.getStreamUrl());
        prefs().edit().putInt("SP_STREAM_FORMAT", 2).commit();
        assertEquals("http://localhost/live/5001.m3u8", channel.getStreamUrl());
        prefs().edit().putInt("SP_STREAM_FORMAT", 1).commit();
        assertEquals("http://localhost/live/5001.ts", channel.getStreamUrl());
    }

    @Test
    public void epgTimesFollowTheTimeZoneSent() throws Exception {
        AtomicReference<JSONArray> utc = new AtomicReference<>();
        AtomicReference<JSONArray> tokyo = new AtomicReference<>();
        epg("UTC", utc);
        epg("Asia/Tokyo", tokyo);
        waitFor(() -> utc.get() != null && tokyo.get() != null);

        // The server shifts times into the requested zone: a slot starting at 18:00 in UTC starts
        // at 03:00 the next day in Tokyo (UTC+9) and ends at 04:00.
        assertEquals(4, utc.get().length());
        assertEquals("Evening Headlines", utc.get().getJSONObject(0).getString("title"));
        assertEquals("2026-12-16 18:00", utc.get().getJSONObject(0).getString("start"));
        assertEquals("2026-12-17 03:00", tokyo.get().getJSONObject(0).getString("start"));
        assertEquals("2026-12-17 04:00", tokyo.get().getJSONObject(0).getString("end"));
    }

    /**
     * Only the "all" array of the reply is kept. An error is ignored, so a failed request surfaces
     * as waitFor's 10 s timeout.
     */
    private static void epg(String timeZone, AtomicReference<JSONArray> entries) throws Exception {
        JSONObject request = new JSONObject().put("mode", "epg").put("channel_id", 101).put("timezone", timeZone);
        ApiClient.getInstance().request(request, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                entries.set(response.optJSONArray("all"));
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
}
