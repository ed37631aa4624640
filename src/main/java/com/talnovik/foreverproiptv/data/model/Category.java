/*
 * Data holder for ChannelRepository.getCategories, which sets id, name, image and sortOrder from
 * the server but always leaves parentId and channelCount 0 and channels null.
 */
package com.talnovik.foreverproiptv.data.model;

import java.util.List;

/**
 * A live TV category (package). Lists show categories in ascending sortOrder.
 */
public class Category {
    public int id;
    public String name;
    public String image;
    public int sortOrder;
    public int parentId;
    public int channelCount;
    public List<Channel> channels;

    public Category(int id, String name, String image, int sortOrder, int parentId, int channelCount,
                    List<Channel> channels) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.sortOrder = sortOrder;
        this.parentId = parentId;
        this.channelCount = channelCount;
        this.channels = channels;
    }
}
