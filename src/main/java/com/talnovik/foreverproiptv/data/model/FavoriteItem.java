package com.talnovik.foreverproiptv.data.model;

/**
 * A favorite of one type: 1 channel, 2 movie, 3 series, 4 collection, 5 library, 6 kids.
 */
public class FavoriteItem {
    public int id;
    public String title;
    public String icon;
    public String url;
    public int type;
}
