/*
 * Immutable value holder for one merchant row: the constructor stores its six strings exactly as
 * given and the getters hand them back, so any parsing or defaulting must happen before
 * construction.
 */
package com.torvonex.app.model;

/**
 * A merchant (or a marketplace sub-sector) in a list: id, name, three text lines (summary, brand
 * name, address) and an image path after the image base URL ("" or "null" when there is none).
 */
public class Merchant {
    private String id;
    private String name;
    private String summary;
    private String brandName;
    private String address;
    private String image;

    /**
     * No argument is checked or trimmed; a null stays null, and its getter then returns null.
     */
    public Merchant(String id, String name, String summary, String brandName, String address, String image) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.brandName = brandName;
        this.address = address;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }
}
