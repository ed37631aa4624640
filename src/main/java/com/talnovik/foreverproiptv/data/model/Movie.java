/*
 * Data holder built by ChannelRepository's movie parser for every movie list and for series
 * episodes. id, title and url always come from the server; the other text falls back to "" and
 * rating to 0.
 */
package com.talnovik.foreverproiptv.data.model;

/**
 * A movie or video (also a series' episode): url is what the player opens.
 */
public class Movie {
    public int id;
    public String title;
    public int categoryId;
    public String icon;
    public String url;
    public String description;
    public String releaseDate;
    public String genre;
    public double rating;
    public String duration;

    public Movie(int id, String title, int categoryId, String icon, String url, String description,
                 String releaseDate, String genre, double rating, String duration) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.icon = icon;
        this.url = url;
        this.description = description;
        this.releaseDate = releaseDate;
        this.genre = genre;
        this.rating = rating;
        this.duration = duration;
    }
}
