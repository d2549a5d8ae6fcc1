/*
 * Immutable holder for one video row; the values are stored as passed, with no check that the id
 * or the thumbnail URL is present.
 */
package com.torvonex.app.model;

/** A video of the videos list: its YouTube id, title, description and thumbnail URL. */
public class Video {
    private String videoId;
    private String title;
    private String description;
    private String imageUrl;

    /**
     * The order is id, title, description, thumbnail; all four are strings, so a swapped pair
     * still compiles.
     */
    public Video(String videoId, String title, String description, String imageUrl) {
        this.videoId = videoId;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Absolute URL of the thumbnail. */
    public String getImageUrl() {
        return imageUrl;
    }
}
