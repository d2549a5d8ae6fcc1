/*
 * Three strings fixed at construction; weight and price stay text as received, so any arithmetic
 * needs parsing by the caller.
 */
package com.torvonex.app.model;

/** A gold coin or bar offered for delivery: its picture (path on the server), weight in grams and price in ALC. */
public class GoldProduct {
    private String image, weight, coins;

    public GoldProduct(String image, String weight, String coins) {
        this.image = image;
        this.weight = weight;
        this.coins = coins;
    }

    public String getImage() {
        return image;
    }

    public String getWeight() {
        return weight;
    }

    public String getCoins() {
        return coins;
    }
}
