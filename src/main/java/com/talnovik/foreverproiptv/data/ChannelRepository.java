/*
 * Each list method ends in fetch. fetch builds {"mode","for","category_id"}, sends it through the
 * ApiClient singleton expecting a JSON array, and maps every element through a Parser into a
 * model. The movie and VOD category parsers are shared static instances; the other parsers are
 * anonymous per call. Favorites, by category -5 or getFavorites, skip the network and read
 * FavoritesStore on the calling thread, so their callback fires before the method returns. The
 * only state is the lazily made singleton.
 */
package com.talnovik.foreverproiptv.data;

import com.android.volley.VolleyError;
import com.talnovik.foreverproiptv.ApiClient;
import com.talnovik.foreverproiptv.Application;
import com.talnovik.foreverproiptv.data.model.Category;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.data.model.FavoriteItem;
import com.talnovik.foreverproiptv.data.model.Movie;
import com.talnovik.foreverproiptv.data.model.Series;
import com.talnovik.foreverproiptv.data.model.SeriesCategory;
import com.talnovik.foreverproiptv.data.model.VodCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list the screens show, asked from the server through ApiClient and parsed into the models;
 * favorites come from FavoritesStore. A category id of -1 means all categories. Each call hands its
 * callback a list of its own.
 */
public class ChannelRepository {
    private static ChannelRepository instance;

    public static synchronized ChannelRepository getInstance() {
        if (instance == null) {
            instance = new ChannelRepository();
        }
        return instance;
    }

    /**
     * Live categories. Every call asks the server, so the boolean (reload) changes nothing.
     */
    public void getCategories(CategoriesCallback callback, boolean reload) {
        // getInt and getString make id and name required, so one category without them fails the
        // whole list. image and sort_order fall back to "" and 0. parentId and channelCount are
        // always 0 and channels null here.
        fetch("categories", "live", -1, new Parser<Category>() {
            @Override
            public Category parse(JSONObject item) throws JSONException {
                return new Category(item.getInt("id"), item.getString("name"), item.optString("image"),
                        item.optInt("sort_order"), 0, 0, null);
            }
        }, callback);
    }

    /**
     * Channels of a category. -5, the Favorites entry that the channel menus put first (LiveActivity
     * passes it on to the player), gives the type 1 favorites as channels, answered at once.
     */
    public void getChannels(int categoryId, ChannelsCallback callback) {
        // Checked before any request, so the favorites list never touches the server.
        if (categoryId == -5) {
            List<Channel> channels = new ArrayList<>();
            for (FavoriteItem favorite : new FavoritesStore(Application.getContext()).getFavorites(1)) {
                // A favorite stores no category or stream id, hence -1 and 0. Its url becomes
                // link, so getStreamUrl appends the format suffix to the stored url.
                channels.add(new Channel(favorite.id, favorite.title, favorite.icon, -1, favorite.url, 0, true));
            }
            callback.onSuccess(channels);
            return;
        }
        fetch("channels", "live", categoryId, new Parser<Channel>() {
            @Override
            public Channel parse(JSONObject item) throws JSONException {
                // name and link are required; logo, category_id and stream_id default to "" and 0.
                return new Channel(item.getInt("id"), item.getString("name"), item.optString("logo"),
                        item.optInt("category_id"), item.getString("link"), item.optInt("stream_id"), false);
            }
        }, callback);
    }

    /**
     * reload is ignored, and -1 asks for every category.
     */
    public void getAllChannels(ChannelsCallback callback, boolean reload) {
        getChannels(-1, callback);
    }

    /**
     * Favorites of one type (see FavoriteItem), answered at once.
     */
    public void getFavorites(int type, FavoritesCallback callback) {
        // Synchronous; the store is read on the calling thread.
        callback.onSuccess(new FavoritesStore(Application.getContext()).getFavorites(type));
    }

    /**
     * These four methods send the same mode and parser and differ only in "for": movies,
     * collection, library or vod.
     */
    public void getMovies(int categoryId, MoviesCallback callback) {
        fetch("movie_list", "movies", categoryId, MOVIE_PARSER, callback);
    }

    public void getMovieCollection(int categoryId, MoviesCallback callback) {
        fetch("movie_list", "collection", categoryId, MOVIE_PARSER, callback);
    }

    public void getMovieLibrary(int categoryId, MoviesCallback callback) {
        fetch("movie_list", "library", categoryId, MOVIE_PARSER, callback);
    }

    public void getVodItems(int categoryId, MoviesCallback callback) {
        fetch("movie_list", "vod", categoryId, MOVIE_PARSER, callback);
    }

    public void getSeries(int categoryId, SeriesCallback callback) {
        fetch("series_list", "series", categoryId, new Parser<Series>() {
            @Override
            public Series parse(JSONObject item) throws JSONException {
                return parseSeries(item);
            }
        }, callback);
    }

    /**
     * Movie and VOD categories share one parser and differ only in "for".
     */
    public void getMovieCategories(VodCategoriesCallback callback) {
        fetch("categories", "movies", -1, VOD_CATEGORY_PARSER, callback);
    }

    public void getVodCategories(VodCategoriesCallback callback) {
        fetch("categories", "vod", -1, VOD_CATEGORY_PARSER, callback);
    }

    public void getSeriesCategories(SeriesCategoriesCallback callback) {
        fetch("categories", "series", -1, new Parser<SeriesCategory>() {
            @Override
            public SeriesCategory parse(JSONObject item) throws JSONException {
                return new SeriesCategory(item.getInt("id"), item.getString("name"));
            }
        }, callback);
    }

    /**
     * A series as the server sends it, with its episodes where it carries them.
     */
    public static Series parseSeries(JSONObject item) throws JSONException {
        // episodes stays null when the key is absent or not an array. That way a series without
        // episode data is told apart from one with an empty array.
        List<Movie> episodes = null;
        JSONArray episodeArray = item.optJSONArray("episodes");
        if (episodeArray != null) {
            episodes = new ArrayList<>();
            for (int i = 0; i < episodeArray.length(); i++) {
                // Each episode must carry id, title and url; one bad episode throws and fails the
                // whole series.
                episodes.add(MOVIE_PARSER.parse(episodeArray.getJSONObject(i)));
            }
        }
        // title is required. rating falls back to 0 when it is missing or not numeric.
        return new Series(item.getInt("id"), item.getString("title"), item.optInt("category_id"),
                item.optString("icon"), item.optString("description"), item.optString("release_date"),
                item.optDouble("rating", 0), item.optString("genre"), episodes);
    }

    private static final Parser<Movie> MOVIE_PARSER = new Parser<Movie>() {
        @Override
        public Movie parse(JSONObject item) throws JSONException {
            // id, title and url are required; the other fields fall back to "" or 0.
            return new Movie(item.getInt("id"), item.getString("title"), item.optInt("category_id"),
                    item.optString("icon"), item.getString("url"), item.optString("description"),
                    item.optString("release_date"), item.optString("genre"), item.optDouble("rating", 0),
                    item.optString("duration"));
        }
    };

    private static final Parser<VodCategory> VOD_CATEGORY_PARSER = new Parser<VodCategory>() {
        @Override
        public VodCategory parse(JSONObject item) throws JSONException {
            return new VodCategory(item.getInt("id"), item.getString("name"));
        }
    };

    /**
     * Sends {"mode", "for", "category_id"} and parses each entry of the answer; a malformed entry
     * fails the whole call.
     */
    private <T> void fetch(String mode, String list, int categoryId, final Parser<T> parser,
                           final ListCallback<T> callback) {
        // category_id is sent on every call, including -1 for the category lists.
        JSONObject request = new JSONObject();
        try {
            request.put("mode", mode);
            request.put("for", list);
            request.put("category_id", categoryId);
        } catch (JSONException e) {
            // A build failure reaches the caller through onError instead of being thrown.
            callback.onError(e);
            return;
        }

        ApiClient.getInstance().request(request, new ApiClient.JsonCallback() {
            @Override
            public void onResponse(JSONArray response) {
                // A fresh list per response, so a caller may keep or change it.
                List<T> items = new ArrayList<>();
                try {
                    // getJSONObject throws on a non-object element. Any failure discards what was
                    // parsed so far, and onSuccess is not called.
                    for (int i = 0; i < response.length(); i++) {
                        items.add(parser.parse(response.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(items);
            }

            @Override
            public void onError(VolleyError error) {
                // The message is the one ApiClient chose, often the server's body text; the
                // VolleyError stays as the cause.
                callback.onError(new Exception(error.getMessage(), error));
            }
        });
    }

    private interface Parser<T> {
        T parse(JSONObject item) throws JSONException;
    }

    /**
     * Each fetch calls exactly one of these two methods, once.
     */
    public interface ListCallback<T> {
        void onSuccess(List<T> items);

        void onError(Exception e);
    }

    /**
     * These typed sub-interfaces add nothing to ListCallback; they fix its type argument for
     * callers.
     */
    public interface CategoriesCallback extends ListCallback<Category> {
    }

    public interface ChannelsCallback extends ListCallback<Channel> {
    }

    public interface FavoritesCallback extends ListCallback<FavoriteItem> {
    }

    public interface MoviesCallback extends ListCallback<Movie> {
    }

    public interface SeriesCallback extends ListCallback<Series> {
    }

    public interface VodCategoriesCallback extends ListCallback<VodCategory> {
    }

    public interface SeriesCategoriesCallback extends ListCallback<SeriesCategory> {
    }
}
