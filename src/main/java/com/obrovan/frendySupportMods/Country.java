package com.obrovan.frendySupportMods;

/**
 * One row of the number-entry country picker.
 */
public final class Country {
    public String countryName;
    public String isoCode;
    /**
     * Dial code digits, shown after "+".
     */
    public String dialCode;

    public Country(String countryName, String isoCode, String dialCode) {
        this.countryName = countryName;
        this.isoCode = isoCode;
        this.dialCode = dialCode;
    }

    /**
     * Case-insensitive match on name, ISO code or dial code; the query is lower case, "" matches
     * every country.
     */
    public boolean matches(String query) {
        // A null query throws. The dial code matches only as a prefix, so "9" finds "91" but not
        // "19".
        return countryName.toLowerCase().contains(query) || isoCode.toLowerCase().contains(query) || dialCode.startsWith(query);
    }
}
