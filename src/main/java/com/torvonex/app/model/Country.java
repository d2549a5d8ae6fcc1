/*
 * Every field is set by the constructor and only getters follow, so a Country does not change
 * after it is built; image and mobileCode are read back as getFlagUrl and getDialCode.
 */
package com.torvonex.app.model;

/** A country of the countries list: its flag image URL and its dialling code. */
public class Country {
    private String id;
    private String name;
    private String image;
    private String currency;
    private String mobileCode;

    public Country(String id, String name, String image, String currency, String mobileCode) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.currency = currency;
        this.mobileCode = mobileCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlagUrl() {
        return image;
    }

    public String getDialCode() {
        return mobileCode;
    }
}
