/*
 * Immutable holder for one sector tile; the constructor stores the id, name and image path
 * unchanged, and nothing here turns the path into a full URL.
 */
package com.torvonex.app.model;

/**
 * One marketplace service (sector) shown as a tile: its id, name and image path.
 */
public class Service {
    private String id;
    private String name;
    private String image;

    public Service(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Path after the image base URL; "" or "null" when there is none. */
    public String getImage() {
        return image;
    }
}
