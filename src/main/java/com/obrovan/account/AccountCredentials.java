/*
 * Holds a phone number and country code as package-private fields.
 */
package com.obrovan.account;

public final class AccountCredentials {

    String phoneNumber;
    String countryCode;

    public AccountCredentials() {

    }
}
