package com.obrovan.model;

/**
 * One credit choice of the add-credits screen.
 */
public final class CachedItem {
    /**
     * Both are kept as the server's text and shown unchanged.
     */
    public String credits;
    public String price;
}
