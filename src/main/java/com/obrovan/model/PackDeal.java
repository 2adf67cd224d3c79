package com.obrovan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One special pack or deal from the server, or, in the country list, one country's pack and deal
 * counts.
 */
public final class PackDeal {
    public String voucherId;
    public String credits;
    public String description;
    public String name;
    /**
     * "package" for a pack, anything else for a deal.
     */
    public String type;
    public String validity;
    public String minutes;
    public String localCurrency;
    public String expiryDate;
    public String notes;
    public String region;
    public String countryCode;
    /**
     * Dial codes of the countries the pack calls from; always an ArrayList, as it is put in an
     * Intent.
     */
    public List<String> callerCountries = new ArrayList<>();
    public boolean active;
    /**
     * Only filled when the object stands for a country in the country list.
     */
    public int specialPackCount;
    public int dealCount;
}
