/*
 * Two mutable fields set after construction; toString returns only the number, so any view that
 * renders items through toString shows and fills in the number, and an unset number gives null.
 */
package com.torvonex.app.model;

/**
 * One phone number of the user's contacts, with the contact's name. Its text is the number, which
 * the number field suggests and fills in when the row is picked.
 */
public class ContactItem {
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
