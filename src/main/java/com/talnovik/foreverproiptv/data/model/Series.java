/*
 * Data holder that ChannelRepository.parseSeries fills. id and title are required there; the other
 * text falls back to "" and rating to 0.
 */
package com.talnovik.foreverproiptv.data.model;

import java.util.List;

/**
 * A series; episodes is null where the list it came from carries none.
 */
public class Series {
    public int id;
    public String title;
    public int categoryId;
    public String icon;
    public String description;
    public String releaseDate;
    public double rating;
    public String genre;
    public List<Movie> episodes;

    /**
     * Leaves every field at its Java default, with episodes null.
     */
    public Series() {
    }

    public Series(int id, String title, int categoryId, String icon, String description, String releaseDate,
                  double rating, String genre, List<Movie> episodes) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.icon = icon;
        this.description = description;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.genre = genre;
        this.episodes = episodes;
    }
}
