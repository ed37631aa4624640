/*
 * An Android screen that lets the user browse live channels, movies and series, choosing its
 * layout and data source from the ACTIVITY_MODE intent extra. onCreate builds the shared lists and
 * adapters, then calls one show method, which clears every list, attaches the adapters to the
 * recyclers and asks ChannelRepository (or ApiClient, in showQuranSeries) for categories. The
 * category callbacks fill the lists, notify the adapters and may open a first category through a
 * load method. Clicking a category calls a load method, and clicking an item starts the player, a
 * video activity or a details screen. The search box filters a pool of all items that is fetched
 * lazily, and a favorites button or a long press reads and writes FavoritesStore under a type
 * number derived from activityMode.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.talnovik.foreverproiptv.ApiClient;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.ClockTicker;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.FavoritesStore;
import com.talnovik.foreverproiptv.data.model.Category;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.data.model.FavoriteItem;
import com.talnovik.foreverproiptv.data.model.Movie;
import com.talnovik.foreverproiptv.data.model.Series;
import com.talnovik.foreverproiptv.data.model.SeriesCategory;
import com.talnovik.foreverproiptv.data.model.VodCategory;
import com.supermedia.foreverproiptvpro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters and holders below are inner classes, so they read this activity's list fields and
 * activityMode directly. Whenever a show or load method changes one of those lists, it must call
 * notifyDataSetChanged on the adapter bound to that list, or the recycler indexes items that no
 * longer exist.
 */
public class LiveActivity extends AppCompatActivity {

    /**
     * Each adapter reads its list field at call time, not a saved reference. When a callback
     * assigns a new list to the field, the adapter therefore sees that new list on its next
     * notify.
     */
    private ChannelCategoryAdapter categoriesAdapter;
    private VodCategoryAdapter vodCategoriesAdapter;
    private MovieAdapter vodItemsAdapter;
    private SeriesCategoryAdapter seriesCategoriesAdapter;
    private SeriesAdapter seriesItemsAdapter;
    private ChannelAdapter channelsAdapter;

    /**
     * vodCategoriesRecycler and vodItemsRecycler are shared by the movie, VOD and series modes,
     * and the show methods swap the adapter on each. categoriesRecycler and channelsRecycler serve
     * only the live mode.
     */
    private RecyclerView categoriesRecycler;
    private RecyclerView vodCategoriesRecycler;
    private RecyclerView vodItemsRecycler;
    private RecyclerView channelsRecycler;

    private TextView channelsCountText;
    private TextView channelTitleText;
    private ImageView dayTimeIcon;
    private ImageView connectionIcon;

    /**
     * Each loader is made visible when a request starts and hidden in both the error and the
     * success callback. categoriesLoader and itemsLoader belong to the live flow, and vodLoader
     * and vodItemsLoader to the flows that use the VOD pane.
     */
    private FrameLayout categoriesLoader;
    private FrameLayout itemsLoader;
    private FrameLayout vodLoader;
    private FrameLayout vodItemsLoader;

    /**
     * For each kind of content there is a category list, the list currently shown (channels,
     * vodItems, seriesItems) and an all* pool. The all* pool is filled only by a search request
     * and is filtered into the shown list by filterItems.
     */
    private List<Category> channelCategories;
    private List<Channel> channels;
    private List<Channel> allChannels;

    private List<VodCategory> vodCategories;
    private List<Movie> vodItems;
    private List<Movie> allVodItems;

    private List<SeriesCategory> seriesCategories;
    private List<Series> seriesItems;
    private List<Series> allSeriesItems;

    private FrameLayout liveHolder;
    private FrameLayout categoriesListHolder;
    private FrameLayout channelsListHolder;
    private LinearLayout vodHolder;
    /**
     * Set by the focus listeners of MovieHolder and SeriesHolder to the holder that most recently
     * gained focus.
     */
    private BaseHolder focusedHolder;

    private Button favoriteButton;

    /**
     * The switches below also handle values 4, 5 and 7. onCreate reads the value from the
     * ACTIVITY_MODE extra, and the home button resets it to 1.
     */
    private int activityMode = 1;  // 1-Live, 2-Movie, 3-Series
    /**
     * Holds the clicked category id, which is -5 for the favorites entry and -1 after a live
     * search, and is sent to PlayerActivity as CATEGORY_ID. showChannelCategories also sets it to
     * the id of the second fetched category.
     */
    private int currentCategoryId = 0;
    /**
     * These ids are passed to the details activities. They change only when a category loads
     * successfully or a search runs (-1), so a failed load keeps the previous id.
     */
    private int currentMovieCategoryId = 0;
    private int currentSeriesCategoryId = 0;

    private GridLayoutManager channelsLayoutManager;

    private SearchView searchView;
    /**
     * True while the channel pane, not the category grid, is on screen. onBackPressed reads it to
     * go back to the grid instead of leaving the activity.
     */
    private boolean showingChannelList = false;

    /**
     * Switches to the channel pane and shows its loader before the request starts, so the user
     * sees the empty pane fill in. The favorites entry (-5) is built from stored favorites of type
     * 1. Any other id asks the repository for that category's channels.
     */
    private void loadChannels(int category_id) {
        categoriesListHolder.setVisibility(View.GONE);
        channelsListHolder.setVisibility(View.VISIBLE);
        showingChannelList = true;

        itemsLoader.setVisibility(View.VISIBLE);

        // -5 is the id of the favorites entry that showChannelCategories inserts at the top of the
        // category grid.
        if (category_id == -5) {
            // The list is emptied before the request, so the favorites are appended to an empty
            // list rather than to the previous category's channels.
            channels.clear();
            ChannelRepository.getInstance().getFavorites(1, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        // A favorite carries only id, title, icon and url. The other Channel
                        // constructor arguments are fixed values here.
                        channels.add(new Channel(favoriteItem.id, favoriteItem.title, favoriteItem.icon, -1, favoriteItem.url, 0, true));
                    }

                    channelsAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getChannels(category_id, new ChannelRepository.ChannelsCallback() {
                @Override
                public void onError(Exception e) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<Channel> channelList) {
                    // The field is pointed at the repository's list rather than copied into.
                    // ChannelAdapter reads channels by field, so the notify below shows the new
                    // list.
                    channels = channelList;
                    if(channelList.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    // The count is written only on this path, not for favorites. A category of 12
                    // channels gives "12 " followed by the txt_channels string.
                    channelsCountText.setText("" + channelList.size()+ " "+getResources().getString(R.string.txt_channels));
                    channelsAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Loads the item grid for mode 7, which VodCategoryHolder and showVodCategories route here.
     * Favorites use type 6, the same type MovieHolder.toggleFavorite stores in mode 7, so items
     * marked there show up in this list.
     */
    private void loadVodItems(int category_id) {
        vodItemsLoader.setVisibility(View.VISIBLE);

        if (category_id == -5) {
            vodItems.clear();
            ChannelRepository.getInstance().getFavorites(6, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        // Only id, title, icon and url come from the favorite. The remaining Movie
                        // fields are filled with empty strings and zeros.
                        vodItems.add(new Movie(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, favoriteItem.url, "", "", "", 0.0d, ""));
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getVodItems(category_id, new ChannelRepository.MoviesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);

                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> movies) {
                    vodItems = movies;

                    if(movies.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    // The category is recorded only on success, so openMovieDetails receives the
                    // last category that actually loaded.
                    currentMovieCategoryId = category_id;

                    vodItemsLoader.setVisibility(View.GONE);

                    // No space is inserted. Eight movies give "8" directly followed by the
                    // txt_movies string.
                    channelsCountText.setText("" + movies.size() + getResources().getString(R.string.txt_movies));
                }
            });
        }
    }

    /**
     * Loads the item grid for mode 2, with favorites of type 2, the type MovieHolder uses in that
     * mode. Unlike loadVodItems, the success path copies the results into the existing vodItems
     * list instead of replacing the field.
     */
    private void loadMovies(int category_id) {
        vodItemsLoader.setVisibility(View.VISIBLE);

        if (category_id == -5) {
            vodItems.clear();
            ChannelRepository.getInstance().getFavorites(2, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        vodItems.add(new Movie(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, favoriteItem.url, "", "", "", 0.0d, ""));
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getMovies(category_id, new ChannelRepository.MoviesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);

                    showError("No movies in this category");
                }

                @Override
                public void onSuccess(List<Movie> movies) {
                    // Clearing and then adding all keeps the same list object that vodItemsAdapter
                    // reads, and drops items from any earlier category.
                    vodItems.clear();
                    vodItems.addAll(movies);

                    if(movies.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    currentMovieCategoryId = category_id;

                    vodItemsLoader.setVisibility(View.GONE);

                    channelsCountText.setText("" + movies.size() + getResources().getString(R.string.txt_movies));
                }
            });
        }
    }

    /**
     * Loads the item grid for mode 4, with favorites of type 4, the type
     * MovieHolder.toggleFavorite keeps in mode 4.
     */
    private void loadMovieCollection(int category_id) {
        vodItemsLoader.setVisibility(View.VISIBLE);

        if (category_id == -5) {
            vodItems.clear();
            ChannelRepository.getInstance().getFavorites(4, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        vodItems.add(new Movie(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, favoriteItem.url, "", "", "", 0.0d, ""));
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getMovieCollection(category_id, new ChannelRepository.MoviesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);

                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> movies) {
                    // As in loadVodItems, the field is repointed at the repository's list.
                    vodItems = movies;
                    if(movies.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    currentMovieCategoryId = category_id;

                    vodItemsLoader.setVisibility(View.GONE);

                    channelsCountText.setText("" + movies.size() + getResources().getString(R.string.txt_movies));
                }
            });
        }
    }

    /**
     * Loads the item grid for mode 5, with favorites of type 5. An empty result here gives no
     * toast, only a count of 0.
     */
    private void loadMovieLibrary(int category_id) {
        vodItemsLoader.setVisibility(View.VISIBLE);

        if (category_id == -5) {
            vodItems.clear();
            ChannelRepository.getInstance().getFavorites(5, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        vodItems.add(new Movie(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, favoriteItem.url, "", "", "", 0.0d, ""));
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getMovieLibrary(category_id, new ChannelRepository.MoviesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);

                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> movies) {
                    vodItems = movies;

                    vodItemsAdapter.notifyDataSetChanged();
                    currentMovieCategoryId = category_id;

                    vodItemsLoader.setVisibility(View.GONE);

                    channelsCountText.setText("" + movies.size() + getResources().getString(R.string.txt_movies));
                }
            });
        }
    }

    /**
     * Loads the series grid, with favorites of type 3, the only type SeriesHolder reads and
     * writes. The success path copies into the existing seriesItems list.
     */
    private void loadSeries(int category_id) {
        vodItemsLoader.setVisibility(View.VISIBLE);

        if (category_id == -5) {
            seriesItems.clear();
            ChannelRepository.getInstance().getFavorites(3, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        // Series favorites store no url, so only id, title and icon are taken from
                        // them, and the remaining fields are blank.
                        seriesItems.add(new Series(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, "", "", 0.0d, "", null));
                    }

                    seriesItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ChannelRepository.getInstance().getSeries(category_id, new ChannelRepository.SeriesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);

                    showError("No series in this category");
                }

                @Override
                public void onSuccess(List<Series> seriesList) {
                    // The results are copied rather than assigned, so seriesItemsAdapter keeps
                    // reading the same list object.
                    seriesItems.clear();
                    seriesItems.addAll(seriesList);
                    if(seriesList.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    seriesItemsAdapter.notifyDataSetChanged();
                    currentSeriesCategoryId = category_id;

                    vodItemsLoader.setVisibility(View.GONE);

                    channelsCountText.setText("" + seriesList.size() + getResources().getString(R.string.txt_series));
                }
            });
        }
    }

    /**
     * The player receives the current category, the stream id and the position in the shown list.
     * After a search the category is -1, for which the player lists all channels, so the position
     * is the channel's place in allChannels.
     */
    private void playChannel(int position, int channelId) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("CATEGORY_ID", currentCategoryId);
        intent.putExtra("CHANNEL_ID", channelId);
        // List.indexOf returns -1 when the channel is not in allChannels. For example, if the
        // first search result sits at index 57 of allChannels, CHANNEL_POS is 57 rather than 0.
        intent.putExtra("CHANNEL_POS", currentCategoryId == -1 ? allChannels.indexOf(channels.get(position)) : position);

        startActivity(intent);
    }

    /**
     * The entry point for mode 7. It shows the VOD pane, attaches the movie adapters and requests
     * VOD categories. On success it opens the first category, index 0, through loadVodItems.
     */
    private void showVodCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearAllLists();

        channelsCountText.setText("");

        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);


        // Setting the adapters here matters because the same two recyclers may have held series
        // adapters in another mode.
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(vodItemsAdapter);

        ChannelRepository.getInstance().getVodCategories(new ChannelRepository.VodCategoriesCallback() {
            @Override
            public void onError(Exception e) {
                vodLoader.setVisibility(View.GONE);

                showError(e.getMessage() + "");
            }

            @Override
            public void onSuccess(List<VodCategory> categories) {
                Log.e("SIZE",categories.size()+" Size");
                vodCategories.clear();
                vodCategories.addAll(categories);
                vodCategoriesAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                if (categories.size() > 0) {
                    // This opens index 0, whereas showMovieCategories and showSeriesCategories
                    // open index 1. An empty category list loads nothing.
                    loadVodItems(categories.get(0).id);
                }
            }
        });
    }

    /**
     * Shows the live pane with the category grid rather than the channel pane. It also serves as
     * the home-button target, so it resets the pane flags itself. However, it does not reset
     * showingChannelList, which onBackPressed reads.
     */
    private void showChannelCategories() {
        channelsListHolder.setVisibility(View.GONE);
        categoriesListHolder.setVisibility(View.VISIBLE);

        vodHolder.setVisibility(View.INVISIBLE);
        liveHolder.setVisibility(View.VISIBLE);

        clearAllLists();

        channelsCountText.setText("");

        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);


        categoriesRecycler.setAdapter(categoriesAdapter);
        channelsRecycler.setAdapter(channelsAdapter);

        ChannelRepository.getInstance().getCategories(new ChannelRepository.CategoriesCallback() {
            @Override
            public void onError(Exception e) {
                categoriesLoader.setVisibility(View.GONE);

                showError(e.getMessage() + "");
            }

            @Override
            public void onSuccess(List<Category> categories) {
                Log.i("CATEGORIES SIZE", categories.size() + "");

                // A category is kept only when isCategoryLocked returns false for its id.
                for (Category category : categories) {
                    if (!isCategoryLocked(category.id)) {
                        channelCategories.add(category);
                    }
                }

                // Favorites are inserted after filtering, so the entry is always first and is
                // never checked against the locked set.
                channelCategories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));

                categoriesAdapter.notifyDataSetChanged();

                categoriesLoader.setVisibility(View.GONE);

                // With one category or none, currentCategoryId keeps its value.
                if (categories.size() > 1) {
                    currentCategoryId = categories.get(1).id;
                }

            }
        }, false);
    }

    /**
     * The entry point for mode 2. It requests movie categories, fills the VOD category list and
     * opens one category through loadMovies.
     */
    private void showMovieCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearAllLists();

        channelsCountText.setText("");

        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);


        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(vodItemsAdapter);

        ChannelRepository.getInstance().getMovieCategories(new ChannelRepository.VodCategoriesCallback() {
            @Override
            public void onError(Exception e) {
                vodLoader.setVisibility(View.GONE);

                showError(e.getMessage() + "");
            }

            @Override
            public void onSuccess(List<VodCategory> categories) {
                vodCategories.clear();
                vodCategories.addAll(categories);
                vodCategoriesAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                // The second category (index 1) is opened. With zero or one category nothing
                // loads, and the item grid stays empty until the user clicks a category.
                if (categories.size() > 1) {
                    loadMovies(categories.get(1).id);
                }
            }
        });
    }

    /**
     * The entry point for mode 5. No category list is fetched: a single ApiClient request fills
     * seriesItems directly, and seriesCategories stays as clearAllLists left it, empty.
     */
    private void showQuranSeries() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearAllLists();

        channelsCountText.setText("");

        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);


        vodCategoriesRecycler.setAdapter(seriesCategoriesAdapter);
        vodItemsRecycler.setAdapter(seriesItemsAdapter);

        // If put throws, the exception is only printed, and the request is still sent with
        // whatever keys were added.
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "series_list");
            params.put("for", "series_quran");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().request(params, new ApiClient.JsonCallback() {
            @Override
            public void onError(VolleyError error) {
                Log.i("Series Categories Err: ", "" + error.getMessage());

                vodItemsLoader.setVisibility(View.GONE);
                vodLoader.setVisibility(View.GONE);

                showError(error.getMessage() + "");
            }

            @Override
            public void onResponse(JSONArray response) {
                Log.e("Res",""+response.toString());
                // Each element is read field by field. If id, title or icon is missing, the getter
                // throws before add, so only that element is skipped and the rest still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject item = response.getJSONObject(i);

                        Series series = new Series();
                        series.id = item.getInt("id");
                        series.title = item.getString("title");
                        series.icon = item.getString("icon");
                        seriesItems.add(series);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                seriesItemsAdapter.notifyDataSetChanged();

                // Both loaders are hidden when a response arrives, and on an error too.
                vodItemsLoader.setVisibility(View.GONE);
                vodLoader.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The entry point for mode 3. It fetches series categories and then opens one through
     * loadSeries. VOD categories stay empty, because clearAllLists emptied them and nothing
     * refills them here.
     */
    private void showSeriesCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);

        clearAllLists();

        channelsCountText.setText("");

        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);


        vodCategoriesRecycler.setAdapter(seriesCategoriesAdapter);
        vodItemsRecycler.setAdapter(seriesItemsAdapter);

        ChannelRepository.getInstance().getSeriesCategories(new ChannelRepository.SeriesCategoriesCallback() {
            @Override
            public void onError(Exception e) {
                vodLoader.setVisibility(View.GONE);

                showError(e.getMessage() + "");
            }

            @Override
            public void onSuccess(List<SeriesCategory> categories) {
                seriesCategories.clear();
                seriesCategories.addAll(categories);
                seriesCategoriesAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                // As with movies, the second category is opened first when there is one.
                if (categories.size() > 1) {
                    loadSeries(categories.get(1).id);
                }
            }
        });
    }

    /**
     * Shows a dialog whose title is the txt_error string and whose body is the given message.
     * Callers pass e.getMessage() + "", so a null message displays as "null".
     */
    private void showError(String message) {
        AppSettings.showAlert(this, getResources().getString(R.string.txt_error), message);
    }


    /**
     * Called by the favorites button. The favorite type is mapped from activityMode: 2 gives 2, 3
     * gives 3, 5 gives 5 and 7 gives 6, while any other mode keeps type 1. The favorites of that
     * type then replace the shown item list.
     */
    private void toggleFavorites() {
        int favoriteType = 1;

        switch (activityMode) {
            case 2:
                favoriteType = 2;
                break;
            case 3:
                favoriteType = 3;
                break;
            case 5:
                favoriteType = 5;
                break;

            case 7:
                favoriteType = 6;
                break;
        }

        // Type 3 goes into the series list and its adapter, and every other type into the movie
        // list. In each case the list is cleared before the request, so an error leaves it empty.
        if (favoriteType == 3) {
            seriesItems.clear();
            ChannelRepository.getInstance().getFavorites(favoriteType, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        seriesItems.add(new Series(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, "", "", 0.0d, "", null));
                    }

                    seriesItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            vodItems.clear();
            ChannelRepository.getInstance().getFavorites(favoriteType, new ChannelRepository.FavoritesCallback() {
                @Override
                public void onError(Exception e) {
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteItem> favoriteItems) {
                    for (FavoriteItem favoriteItem : favoriteItems) {
                        vodItems.add(new Movie(favoriteItem.id, favoriteItem.title, 0, favoriteItem.icon, favoriteItem.url, "", "", "", 0.0d, ""));
                    }

                    vodItemsAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The current movie category goes along with the movie id, and is -1 when the movie was picked
     * from search results.
     */
    private void openMovieDetails(int movieId) {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.putExtra("MOVIE_ID", movieId);
        intent.putExtra("MOVIE_CATEGORY_ID", currentMovieCategoryId);

        startActivity(intent);
    }

    /**
     * The current series category goes along with the series id, and is -1 after a series search.
     */
    private void openSeriesDetails(int seriesId) {
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("SERIES_ID", seriesId);
        intent.putExtra("SERIES_CATEGORY_ID", currentSeriesCategoryId);

        startActivity(intent);
    }

    /**
     * Empties all nine lists, the search pools included, so the next search in the new mode
     * fetches a fresh pool. No adapter is notified here, so every caller attaches adapters or
     * notifies right afterwards.
     */
    private void clearAllLists() {
        channelCategories.clear();
        channels.clear();
        vodCategories.clear();
        vodItems.clear();
        seriesCategories.clear();
        seriesItems.clear();
        allChannels.clear();
        allVodItems.clear();
        allSeriesItems.clear();
    }


    /**
     * Rebuilds the shown list for the current mode from its all* pool. Both the query and each
     * name are trimmed and lowercased, and the query must appear as a substring. For example, "
     * NEWS " matches "Local News 24". An empty or blank query copies the whole pool back.
     */
    private void filterItems(String query) {
        Log.i("SEARCH", query + "  - ");
        RecyclerView.Adapter adapter;

        switch (activityMode) {
            case 1:
                // -1 tells playChannel to compute the position inside allChannels, and tells
                // PlayerActivity to list all channels.
                currentCategoryId = -1;
                // The results show in the channel pane, also when the search starts from the grid.
                categoriesListHolder.setVisibility(View.GONE);
                channelsListHolder.setVisibility(View.VISIBLE);
                showingChannelList = true;

                if (query.trim().length() == 0) {
                    channels.clear();
                    channels.addAll(allChannels);
                } else {
                    channels.clear();
                    for (Channel channel : allChannels) {
                        if (channel.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            channels.add(channel);
                        }
                    }
                }

                adapter = channelsAdapter;
                break;

            case 2:
            case 4:
            case 5:
                // Modes 2, 4 and 5 share vodItems and allVodItems, so they filter the same way.
                currentMovieCategoryId = -1;

                if (query.trim().length() == 0) {
                    vodItems.clear();
                    vodItems.addAll(allVodItems);
                } else {
                    vodItems.clear();
                    for (Movie vodItem : allVodItems) {
                        if (vodItem.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            vodItems.add(vodItem);
                        }
                    }
                }

                adapter = vodItemsAdapter;
                break;

            case 3:
                currentSeriesCategoryId = -1;

                if (query.trim().length() == 0) {
                    seriesItems.clear();
                    seriesItems.addAll(allSeriesItems);
                } else {
                    seriesItems.clear();
                    for (Series seriesItem : allSeriesItems) {
                        if (seriesItem.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            seriesItems.add(seriesItem);
                        }
                    }
                }

                adapter = seriesItemsAdapter;
                break;

            // Any other mode returns before an adapter is notified, which leaves the shown list
            // untouched.
            default:
                return;
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * The back key is handled on key-up and routed through onBackPressed, so it also closes the
     * channel pane first. Every other key returns false without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * The first back press from the channel pane returns to the category grid. Only a back press
     * from the grid (or any non-live pane) runs the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (showingChannelList) {
            channelsListHolder.setVisibility(View.GONE);
            categoriesListHolder.setVisibility(View.VISIBLE);
            showingChannelList = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * In any mode but live, the home button switches this same activity to live mode and rebuilds
     * the channel categories. In live mode it falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (activityMode != 1) {
                activityMode = 1;
                showChannelCategories();
            } else {
                return super.onOptionsItemSelected(item);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates a ClockTicker with an empty onTick. All visible updates happen in onTimeChanged: the
     * clock text, the Wi-Fi icon and the day/night icon.
     */
    private void startClock() {
        final TextView clockText = findViewById(R.id.txt_clock);
        ClockTicker clockTicker = new ClockTicker(this);

        clockTicker.start(new ClockTicker.TimeListener() {
            @Override
            public void onTick(Time time) {

            }

            @Override
            public void onTimeChanged(Time time) {
                // "h:mm" is a 12-hour format with no AM/PM marker, so 15:07 shows as "3:07".
                clockText.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());

                // Level 4 or above shows the full Wi-Fi icon, 3 shows level2 and 1 or 2 show
                // level1. A level of 0 or below leaves whichever icon was set before, such as the
                // ethernet icon chosen in onCreate.
                int signalStrength = AppSettings.getWifiSignalLevel(LiveActivity.this);

                if(signalStrength >= 4) {
                    connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
                } else if(signalStrength == 3) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level2);
                } else if(signalStrength >= 1  && signalStrength < 3) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level1);
                }

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time.toMillis(true));

                // Only hours 13 to 23 show the night icon; noon still counts as day.
                if (c.get(Calendar.HOUR_OF_DAY) > 12) {
                    dayTimeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                } else {
                    dayTimeIcon.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                }
            }
        });
    }

    /**
     * The lock check compares strings, so category 12 is locked when the saved set contains "12".
     * If the preference is absent, the empty default set locks nothing.
     */
    private boolean isCategoryLocked(int categoryId) {
        Set<String> set = AppSettings.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());

        for (String lockedId : set) {
            if (lockedId.equals("" + categoryId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The order matters. The views and the nine lists must exist before the mode switch runs a
     * show method, because those methods clear the lists and set the adapters. The icons must be
     * found before startClock, whose callback writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized first, before any AppSettings call later in this method and in the
        // callbacks.
        AppSettings.init(getBaseContext());

        setContentView(R.layout.activity_live);

        searchView = findViewById(R.id.search_view);
        channelsCountText = findViewById(R.id.txt_channels_count);
        channelTitleText = findViewById(R.id.txt_channel_title);

        categoriesLoader = findViewById(R.id.categories_loader);
        itemsLoader = findViewById(R.id.items_loader);

        vodLoader = findViewById(R.id.vod_loader);
        vodItemsLoader = findViewById(R.id.vod_items_loader);

        liveHolder = findViewById(R.id.live_holder);
        categoriesListHolder = findViewById(R.id.categories_list_holder);
        channelsListHolder = findViewById(R.id.channels_list_holder);
        vodHolder = findViewById(R.id.vod_holder);

        categoriesRecycler = findViewById(R.id.rv_categories);
        vodCategoriesRecycler = findViewById(R.id.rv_categories_vod);
        channelsRecycler = findViewById(R.id.rv_channels);
        vodItemsRecycler = findViewById(R.id.rv_items_vod);

        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorites();
            }
        });

        // Lists are created once and afterwards only cleared or refilled, except where a load
        // callback assigns a repository list to a field.
        channelCategories = new ArrayList<>();
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();

        vodCategories = new ArrayList<>();
        vodItems = new ArrayList<>();
        allVodItems = new ArrayList<>();

        seriesCategories = new ArrayList<>();
        seriesItems = new ArrayList<>();
        allSeriesItems = new ArrayList<>();

        categoriesAdapter = new ChannelCategoryAdapter();
        channelsAdapter = new ChannelAdapter();

        vodCategoriesAdapter = new VodCategoryAdapter();
        vodItemsAdapter = new MovieAdapter();

        seriesCategoriesAdapter = new SeriesCategoryAdapter();
        seriesItemsAdapter = new SeriesAdapter();

        // Categories sit in 2 columns, channels in 3 and VOD or series posters in 4. The VOD
        // category list is a single vertical column.
        categoriesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        vodCategoriesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        channelsLayoutManager = new GridLayoutManager(this, 3);
        channelsRecycler.setLayoutManager(channelsLayoutManager);
        vodItemsRecycler.setLayoutManager(new GridLayoutManager(this, 4));

        // Read before the search listener and the switch below, since both branch on it. A missing
        // extra means live mode.
        activityMode = getIntent().getIntExtra("ACTIVITY_MODE", 1);

        // Submitting and typing behave the same way. The pool for the mode is fetched once, when
        // it is empty, and the query is then filtered. A failed fetch is ignored, which leaves the
        // pool empty, so the next keystroke tries again.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                switch (activityMode) {
                    case 1:
                        // getAllChannels is asked for the pool only while allChannels is empty.
                        // Once filled, every later query filters locally.
                        if (allChannels.size() == 0) {
                            ChannelRepository.getInstance().getAllChannels(new ChannelRepository.ChannelsCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Channel> channelList) {
                                    allChannels.clear();
                                    allChannels.addAll(channelList);

                                    filterItems(query);
                                }
                            }, false);
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 2:
                        if (allVodItems.size() == 0) {
                            // -1 is passed as the category when fetching the pool for movie
                            // search. Modes 5, 4 and 7 do the same with their own repository calls
                            // below.
                            ChannelRepository.getInstance().getMovies(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 5:
                        if (allVodItems.size() == 0) {
                            ChannelRepository.getInstance().getMovieLibrary(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 4:
                    // Mode 7 fetches its pool through getMovieCollection, the same call as mode 4.
                    case 7:
                        if (allVodItems.size() == 0) {
                            ChannelRepository.getInstance().getMovieCollection(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 3:
                        if (allSeriesItems.size() == 0) {
                            ChannelRepository.getInstance().getSeries(-1, new ChannelRepository.SeriesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Series> seriesList) {
                                    allSeriesItems.clear();
                                    allSeriesItems.addAll(seriesList);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    default:
                        return true;
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                switch (activityMode) {
                    case 1:
                        if (allChannels.size() == 0) {
                            ChannelRepository.getInstance().getAllChannels(new ChannelRepository.ChannelsCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Channel> channelList) {
                                    allChannels.clear();
                                    allChannels.addAll(channelList);

                                    filterItems(query);
                                }
                            }, false);
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 2:
                        if (allVodItems.size() == 0) {
                            ChannelRepository.getInstance().getMovies(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 5:
                        if (allVodItems.size() == 0) {
                            ChannelRepository.getInstance().getMovieLibrary(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 4:
                    case 7:
                        if (allVodItems.size() == 0) {
                            ChannelRepository.getInstance().getMovieCollection(-1, new ChannelRepository.MoviesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Movie> movies) {
                                    allVodItems.clear();
                                    allVodItems.addAll(movies);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    case 3:
                        if (allSeriesItems.size() == 0) {
                            ChannelRepository.getInstance().getSeries(-1, new ChannelRepository.SeriesCallback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess(List<Series> seriesList) {
                                    allSeriesItems.clear();
                                    allSeriesItems.addAll(seriesList);

                                    filterItems(query);
                                }
                            });
                        } else {
                            filterItems(query);
                        }
                        break;

                    default:
                        return true;
                }

                return true;
            }
        });

        // Only modes 2 and 3 make the search view and the favorites button visible here. Every
        // other mode keeps their layout visibility.
        switch (activityMode) {
            case 1:
                showChannelCategories();
                break;

            case 2:
                searchView.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);

                showMovieCategories();
                break;

            case 3:
                searchView.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);

                showSeriesCategories();
                break;

            // Mode 4 shows an empty VOD pane with the movie adapter attached and makes no request.
            // Items appear only after a search or after toggleFavorites.
            case 4:
                liveHolder.setVisibility(View.INVISIBLE);
                vodHolder.setVisibility(View.VISIBLE);
                vodLoader.setVisibility(View.GONE);

                vodItemsRecycler.setAdapter(vodItemsAdapter);
                break;

            case 5:
               showQuranSeries();

                break;

            case 7:
               showVodCategories();

                break;
        }

        // These are found after the mode switch but before startClock. Nothing earlier in onCreate
        // uses them.
        dayTimeIcon = findViewById(R.id.img_day_time);
        connectionIcon = findViewById(R.id.img_connection);

        // A Wi-Fi connection shows the wifi icon, and any other type the ethernet one. The clock
        // may later replace it with a signal-level icon.
        if(AppSettings.getNetworkType(this) == ConnectivityManager.TYPE_WIFI){
            connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        }else{
            connectionIcon.setImageResource(R.drawable.ic_baseline_settings_ethernet_24);
        }
        startClock();
    }

    /**
     * The common base of ChannelHolder, MovieHolder and SeriesHolder, so focusedHolder can hold
     * any of them.
     */
    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sized by channelCategories, and each bind delegates to the holder with the adapter position.
     */
    class ChannelCategoryAdapter extends RecyclerView.Adapter<ChannelCategoryHolder> {
        @Override
        public int getItemCount() {
            return channelCategories.size();
        }

        @NonNull
        @Override
        public ChannelCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelCategoryHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_live_activity, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelCategoryHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A tile in the live category grid. The position saved by bind is what onClick uses to index
     * channelCategories, so it stays correct only while every list change is followed by a notify
     * that rebinds.
     */
    class ChannelCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;

        private LinearLayout holder;
        private ImageView iconView;
        private TextView titleView;

        public ChannelCategoryHolder(@NonNull View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holder);
            iconView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.txt_title);

            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;

            Category category = channelCategories.get(position);

            // The favorites entry gets its own icon. Every other category gets resource 0, which
            // clears any icon left on a recycled view.
            if (category.id == -5) {
                iconView.setImageResource(R.drawable.ic_favorites_list);
            } else {
                iconView.setImageResource(0);
            }

            if (category.name != null && category.name.length() > 0) {
                titleView.setText(category.name);
            } else {
                titleView.setText("");
            }
        }

        /**
         * Records the clicked id before loading, so playChannel later sends this category to the
         * player.
         */
        @Override
        public void onClick(@NonNull View v) {
            currentCategoryId = channelCategories.get(position).id;
            loadChannels(currentCategoryId);
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {
        @Override
        public int getItemCount() {
            return channels.size();
        }

        @NonNull
        @Override
        public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_channels_live_activity, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A channel tile. Clicking it shows the channel name in the title bar and starts playback with
     * the stream id, not the channel's list id.
     */
    class ChannelHolder extends BaseHolder implements View.OnClickListener {
        private int position;

        private LinearLayout holder;
        private TextView titleView;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holder);
            titleView = itemView.findViewById(R.id.txt_title);

            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;

            Channel channel = channels.get(position);

            titleView.setText("" + channel.name);
        }

        @Override
        public void onClick(@NonNull View v) {
            // The listener is attached only to R.id.holder, so this check passes for every click
            // that arrives here.
            if (v.getId() == R.id.holder) {
                channelTitleText.setText(channels.get(position).name);
                playChannel(position, channels.get(position).streamId);
            }
        }
    }


    /**
     * Lists VOD and movie categories with the horizontal category item layout, the same layout the
     * series categories use.
     */
    class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryHolder> {
        @Override
        public int getItemCount() {
            return vodCategories.size();
        }

        @NonNull
        @Override
        public VodCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VodCategoryHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_h, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VodCategoryHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A numbered category row. A click loads the category with the loader that matches
     * activityMode.
     */
    class VodCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;

        private LinearLayout holder;
        private TextView numberView;
        private TextView titleView;

        public VodCategoryHolder(@NonNull View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.item_holder);
            titleView = itemView.findViewById(R.id.txt_title);
            numberView = itemView.findViewById(R.id.txt_number);

            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;

            // The row number is 1-based and zero-padded to three digits. Position 0 shows "001",
            // and position 999 shows "1000", since the width is a minimum.
            numberView.setText(String.format("%03d", (position + 1)));

            VodCategory category = vodCategories.get(position);

            if (category.name != null && category.name.length() > 0) {
                titleView.setText(category.name);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // Modes 2, 4, 5 and 7 each use their own load method. Any other mode ignores the
            // click.
            switch (activityMode) {
                case 2:
                    loadMovies(vodCategories.get(position).id);

                    break;

                case 4:
                    loadMovieCollection(vodCategories.get(position).id);

                    break;

                case 5:
                    loadMovieLibrary(vodCategories.get(position).id);

                    break;

                case 7:
                    loadVodItems(vodCategories.get(position).id);

                    break;
            }
        }
    }

    /**
     * Sized by vodItems, which the load methods and the search fill for every movie-like mode.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieHolder> {
        @Override
        public int getItemCount() {
            return vodItems.size();
        }

        @NonNull
        @Override
        public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MovieHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_movies, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A poster tile for movie-like items. Clicking plays the item or opens its details,
     * long-pressing toggles it as a favorite, and gaining focus shows its title in the top bar.
     */
    class MovieHolder extends BaseHolder implements View.OnClickListener {
        private int position;

        private FrameLayout holder;
        private ImageView posterView;
        private TextView titleView;
        private ImageView favoriteIcon;

        public MovieHolder(@NonNull View itemView) {
            super(itemView);

            holder = itemView.findViewById(R.id.holder);
            posterView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.txt_title);
            favoriteIcon = itemView.findViewById(R.id.img_fav);

            holder.setOnClickListener(this);

            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The title comes from the position saved at bind time, which is how each
                    // focused tile updates the shared title bar.
                    if (hasFocus) {
                        channelTitleText.setText("" + vodItems.get(position).title);
                        focusedHolder = MovieHolder.this;
                    }
                }
            });

            // Returning true consumes the long press, so it does not also fire as a click.
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleFavorite();

                    return true;
                }
            });

            DisplayMetrics displayMetrics = LiveActivity.this.getResources().getDisplayMetrics();

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The poster size follows the screen width, not the grid cell. On a 1920-pixel-wide
            // display the width is (int)(1920 * 0.15) = 288, and the height is (int)(288 * 1.4) =
            // 403. The layout params exist here because onCreateViewHolder inflates with the
            // parent and attachToRoot false.
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.15);
            layoutParams.height = (int) (layoutParams.width * 1.4);
        }

        /**
         * Picks the favorite type from activityMode: 5 gives 5, 4 keeps 4, 7 gives 6 and every
         * other mode gives 2. These are the same types the load methods read for their favorites
         * entry, so a toggled movie appears there.
         */
        public void toggleFavorite() {
            int favoriteType = 4;

            if (activityMode == 5) {
                favoriteType = 5;
            } else if (activityMode != 4) {
                if (activityMode == 7) {
                    favoriteType = 6;
                } else {
                    favoriteType = 2;
                }
            }

            // A new FavoritesStore is created on each call, and the add or remove is made through
            // it. Only this tile's icon is updated; the list is not rebound.
            FavoritesStore favoritesStore = new FavoritesStore(LiveActivity.this);
            Movie movie = vodItems.get(position);

            if (!favoritesStore.isFavorite(movie.id, favoriteType)) {
                FavoriteItem favoriteItem = new FavoriteItem();

                favoriteItem.id = movie.id;
                favoriteItem.title = movie.title;
                favoriteItem.icon = movie.icon;
                favoriteItem.type = favoriteType;
                favoriteItem.url = movie.url;

                favoritesStore.addFavorite(favoriteItem);

                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoritesStore.removeFavorite(movie.id, favoriteType);

                favoriteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Modes 5, 4 and 7 start VlcVideoActivity with the item's id, title, poster and url. Every
         * other mode opens MovieDetailsActivity with the current movie category.
         */
        @Override
        public void onClick(@NonNull View v) {
            if (v.getId() == R.id.holder) {
                final Movie movie = vodItems.get(position);

                if (activityMode == 5 || activityMode == 4 || activityMode == 7) {
                    Intent intent = new Intent(LiveActivity.this, VlcVideoActivity.class);
                    intent.putExtra("MOVIE_ID", movie.id);
                    intent.putExtra("VIDEO_TITLE", movie.title);
                    intent.putExtra("POSTER_URL", movie.icon);
                    intent.putExtra("MOVIE_URL", movie.url);
                    Log.i("PATH: ",movie.url+" url");

                    startActivity(intent);
                } else {
                    channelTitleText.setText("" + vodItems.get(position).title);
                    openMovieDetails(movie.id);
                }
            }
        }

        /**
         * Binds the title, the poster and the favorite mark, re-reading FavoritesStore on each
         * bind so a recycled view never keeps another item's mark.
         */
        public void bind(int position) {
            FavoritesStore favoritesStore = new FavoritesStore(LiveActivity.this);
            this.position = position;

            Movie movie = vodItems.get(position);

            titleView.setText("" + movie.title);

            // A null or empty icon clears the poster with resource 0. Otherwise Glide loads the
            // url into the view.
            if (movie.icon != null && movie.icon.length() > 0) {
                Glide.with(LiveActivity.this).load(movie.icon).into(posterView);
            } else {
                posterView.setImageResource(0);
            }

            // The same type as toggleFavorite picks for the mode.
            int favoriteType = activityMode == 5 ? 5 : activityMode == 4 ? 4 : activityMode == 7 ? 6 : 2;
            if (!favoritesStore.isFavorite(movie.id, favoriteType)) {
                favoriteIcon.setVisibility(View.GONE);
            } else {
                favoriteIcon.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sized by seriesCategories, and it reuses the horizontal category item layout.
     */
    class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryHolder> {
        @Override
        public int getItemCount() {
            return seriesCategories.size();
        }

        @NonNull
        @Override
        public SeriesCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeriesCategoryHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_h, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SeriesCategoryHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A numbered series category row, numbered "001", "002" and so on as in VodCategoryHolder.
     */
    class SeriesCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;

        private LinearLayout itemHolder;
        private TextView numberView;
        private TextView titleView;

        public SeriesCategoryHolder(@NonNull View itemView) {
            super(itemView);

            itemHolder = itemView.findViewById(R.id.item_holder);
            titleView = itemView.findViewById(R.id.txt_title);
            numberView = itemView.findViewById(R.id.txt_number);

            itemHolder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;

            numberView.setText(String.format("%03d", (position + 1)));

            SeriesCategory category = seriesCategories.get(position);

            if (category.name != null && category.name.length() > 0) {
                titleView.setText(category.name);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // Always loads series, whatever activityMode is, because this adapter is attached only
            // in the series flow.
            loadSeries(seriesCategories.get(position).id);
        }
    }

    /**
     * Sized by seriesItems. It inflates the same item layout as MovieAdapter, so MovieHolder and
     * SeriesHolder find the same view ids.
     */
    class SeriesAdapter extends RecyclerView.Adapter<SeriesHolder> {
        @Override
        public int getItemCount() {
            return seriesItems.size();
        }

        @NonNull
        @Override
        public SeriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeriesHolder(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_movies, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SeriesHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * A series poster tile. It mirrors MovieHolder but always opens SeriesDetailsActivity and
     * always uses favorite type 3.
     */
    class SeriesHolder extends BaseHolder implements View.OnClickListener {
        private int position;

        private FrameLayout container;
        private ImageView posterView;
        private TextView titleView;
        private ImageView favoriteIcon;

        public SeriesHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.holder);
            posterView = itemView.findViewById(R.id.image);
            favoriteIcon = itemView.findViewById(R.id.img_fav);
            titleView = itemView.findViewById(R.id.txt_title);

            container.setOnClickListener(this);

            container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        channelTitleText.setText("" + seriesItems.get(position).title);
                        focusedHolder = SeriesHolder.this;
                    }
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleFavorite();

                    return true;
                }
            });

            DisplayMetrics displayMetrics = LiveActivity.this.getResources().getDisplayMetrics();

            // The poster is sized to 15% of the screen width, with a height of 1.4 times that
            // width, just as in MovieHolder.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.15);
            layoutParams.height = (int) (layoutParams.width * 1.4);
        }

        /**
         * Series favorites are stored under type 3, the type bind and toggleFavorites read.
         */
        public void toggleFavorite() {
            FavoritesStore favoritesStore = new FavoritesStore(LiveActivity.this);
            Series series = seriesItems.get(position);

            if (!favoritesStore.isFavorite(series.id, 3)) {
                FavoriteItem favoriteItem = new FavoriteItem();

                favoriteItem.id = series.id;
                favoriteItem.title = series.title;
                favoriteItem.icon = series.icon;
                favoriteItem.type = 3;

                favoritesStore.addFavorite(favoriteItem);

                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoritesStore.removeFavorite(series.id, 3);

                favoriteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * The favorite mark is looked up under type 3 on every bind, so a recycled tile shows the
         * state of the item it now holds.
         */
        public void bind(int position) {
            this.position = position;

            Series seriesItem = seriesItems.get(position);

            titleView.setText("" + seriesItem.title);

            if (seriesItem.icon != null && seriesItem.icon.length() > 0) {
                Glide.with(LiveActivity.this).load(seriesItem.icon).into(posterView);
            } else {
                posterView.setImageResource(0);
            }

            if (!new FavoritesStore(LiveActivity.this).isFavorite(seriesItem.id, 3)) {
                favoriteIcon.setVisibility(View.GONE);
            } else {
                favoriteIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the series title in the top bar, then opens its details with the current series
         * category, which is -1 after a search.
         */
        @Override
        public void onClick(@NonNull View v) {
            if (v.getId() == R.id.holder) {
                channelTitleText.setText("" + seriesItems.get(position).title);

                openSeriesDetails(seriesItems.get(position).id);
            }
        }
    }
}
