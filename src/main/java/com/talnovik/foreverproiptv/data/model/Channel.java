package com.talnovik.foreverproiptv.data.model;

import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.Application;

/**
 * A live channel. link is the stream's address without its format; getStreamUrl adds the format.
 */
public class Channel {
    public int id;
    public String name;
    public String logo;
    public int categoryId;
    public String link;
    public int streamId;
    public boolean favorite;

    public Channel(int id, String name, String logo, int categoryId, String link, int streamId, boolean favorite) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.categoryId = categoryId;
        this.link = link;
        this.streamId = streamId;
        this.favorite = favorite;
    }

    /**
     * The stream in the format StreamFormatDialog saved: SP_STREAM_FORMAT 2 is HLS (.m3u8), anything
     * else TS (.ts).
     */
    public String getStreamUrl() {
        int format = AppSettings.getPreferences(Application.getContext()).getInt("SP_STREAM_FORMAT", 1);
        return link + (format == 2 ? ".m3u8" : ".ts");
    }
}
