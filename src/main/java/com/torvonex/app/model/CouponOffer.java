/*
 * Seven strings are passed positionally to the constructor and read through getters. All
 * parameters are String, so swapping two arguments still compiles: callers must keep the order id,
 * address, mobile, ownerName, companyName, reference, photo.
 */
package com.torvonex.app.model;

/**
 * A merchant row with an offer, as listed by the marketplace, nearby and offers screens: id,
 * address, mobile, owner name, company name, a reference and a photo path after the image base
 * URL ("" or "null" when there is none).
 */
public class CouponOffer {
    private String id;
    private String address;
    private String mobile;
    private String ownerName;
    private String companyName;
    private String reference;
    private String photo;

    public CouponOffer(String id, String address, String mobile, String ownerName, String companyName, String reference, String photo) {
        this.id = id;
        this.address = address;
        this.mobile = mobile;
        this.ownerName = ownerName;
        this.companyName = companyName;
        this.reference = reference;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returned as stored, with no check for the empty or "null" cases.
     */
    public String getPhoto() {
        return photo;
    }
}
