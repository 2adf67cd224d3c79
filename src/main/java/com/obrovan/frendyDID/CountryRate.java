/*
 * Holds one country's name, id and price strings from the country list.
 */
package com.obrovan.frendyDID;

public final class CountryRate {
    String countryName, countryId, price;
    public CountryRate(String countryName, String countryId, String price) {
        this.countryName = countryName;
        this.countryId = countryId;
        this.price = price;
    }
}
