/*
 * The constructor takes every value positionally as a string, so the order at the call site
 * matters; both imagePath and image are passed, and image is the one stored.
 */
package com.torvonex.app.model;

/**
 * A gift card from the gift card list, built from every key of its reply row. Only the id, name,
 * image (path under IMAGE_BASE_URL) and amount in ALC are read back, so only those are kept.
 */
public class GiftCard {
    private String id, name, image, amount;

    public GiftCard(String id, String userId, String name, String startDate, String endDate, String imagePath,
                    String image, String amount, String createdAt, String updatedAt, String deletedAt) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * The amount stays text as received; callers parse it if they need a number.
     */
    public String getAmount() {
        return amount;
    }
}
