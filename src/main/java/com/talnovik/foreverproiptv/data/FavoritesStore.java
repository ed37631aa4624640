/*
 * Every call re-reads the type's preference string, parses it into a JSONArray, edits it and
 * writes the whole array back, so nothing is cached in the object. Keys are "TYPE_" plus the type,
 * for example "TYPE_1" for channels. ids are unique within a type because addFavorite skips an id
 * already stored.
 */
package com.talnovik.foreverproiptv.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnovik.foreverproiptv.data.model.FavoriteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites by id and type, kept in the "FAVORITES" preferences file as one JSON array per type, in
 * the order they were added.
 */
public class FavoritesStore {
    private final SharedPreferences preferences;

    public FavoritesStore(Context context) {
        preferences = context.getSharedPreferences("FAVORITES", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(int id, int type) {
        return indexOf(load(type), id) >= 0;
    }

    public void addFavorite(FavoriteItem item) {
        JSONArray favorites = load(item.type);
        // A duplicate id is ignored, so the earlier entry keeps its title, url and position.
        if (indexOf(favorites, item.id) >= 0) {
            return;
        }
        try {
            favorites.put(new JSONObject()
                    .put("id", item.id)
                    .put("title", item.title)
                    .put("icon", item.icon)
                    .put("url", item.url));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        save(item.type, favorites);
    }

    public void removeFavorite(int id, int type) {
        JSONArray favorites = load(type);
        int index = indexOf(favorites, id);
        if (index >= 0) {
            // Later entries shift down one, so the stored order is kept.
            favorites.remove(index);
            save(type, favorites);
        }
    }

    public List<FavoriteItem> getFavorites(int type) {
        JSONArray favorites = load(type);
        List<FavoriteItem> items = new ArrayList<>();
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject favorite = favorites.optJSONObject(i);
            FavoriteItem item = new FavoriteItem();
            // Missing fields come back as 0 or "". A null title, icon or url is dropped by put and
            // so reads back as "".
            item.id = favorite.optInt("id");
            item.title = favorite.optString("title");
            item.icon = favorite.optString("icon");
            item.url = favorite.optString("url");
            item.type = type;
            items.add(item);
        }
        return items;
    }

    private JSONArray load(int type) {
        try {
            // "[]" makes a type never saved load as empty. An unparsable string also gives an
            // empty array, which the next save then writes over.
            return new JSONArray(preferences.getString("TYPE_" + type, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(int type, JSONArray favorites) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        preferences.edit().putString("TYPE_" + type, favorites.toString()).apply();
    }

    /**
     * Linear scan that returns the first matching index, or -1.
     */
    private static int indexOf(JSONArray favorites, int id) {
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.optJSONObject(i).optInt("id") == id) {
                return i;
            }
        }
        return -1;
    }
}
