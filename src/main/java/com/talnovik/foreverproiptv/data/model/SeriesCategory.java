/*
 * Id and name of a series category, as getSeriesCategories reads them.
 */
package com.talnovik.foreverproiptv.data.model;

public class SeriesCategory {
    public int id;
    public String name;

    public SeriesCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
