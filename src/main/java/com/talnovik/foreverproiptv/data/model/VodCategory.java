/*
 * Id and name of a movie or VOD category.
 */
package com.talnovik.foreverproiptv.data.model;

public class VodCategory {
    public int id;
    public String name;

    public VodCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
