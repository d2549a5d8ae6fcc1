/*
 * Twelve constructor values are stored as given and read back through getters. Coordinates, price
 * and rating stay strings as received, so callers parse them before use. Serialization writes the
 * whole object, including the amenities list, which is declared as ArrayList, a Serializable type.
 * Since every field is a String or an ArrayList of String, a Hotel serializes without extra
 * handling.
 */
package com.torvonex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A hotel of the hotels list; Serializable so HotelListAdapter can hand it to OyoRoomDetail. */
public class Hotel implements Serializable {
    private String id;
    private String name;
    private String address;
    private String city;
    private String locality;
    private String latitude;
    private String longitude;
    private String price;
    private String rating;
    private String imageUrl;
    private String description;
    private ArrayList<String> amenities;

    public Hotel(String id, String name, String address, String city, String locality, String latitude,
                 String longitude, String price, String rating, String imageUrl, String description,
                 ArrayList<String> amenities) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.locality = locality;
        this.latitude = latitude;
        this.longitude = longitude;
        this.price = price;
        this.rating = rating;
        this.imageUrl = imageUrl;
        this.description = description;
        this.amenities = amenities;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getLocality() {
        return locality;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPrice() {
        return price;
    }

    public String getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    /** Amenity names such as "wifi" or "tv". */
    public ArrayList<String> getAmenities() {
        return amenities;
    }
}
