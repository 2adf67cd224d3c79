/*
 * Builds a Retrofit client for a base address given at construction and encodes text as Base64 of
 * its UTF-8 bytes.
 */
package com.obrovan.frendySupportMods;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import retrofit2.Retrofit;

public final class ApiConfig {
    public String baseUrl = "base_url";

    public ApiConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Retrofit rejects a base address that is not a valid http or https URL or whose path does not
     * end in "/". With no converter added, service methods can only return raw response bodies.
     */
    public final Retrofit buildRetrofit() {
        return (new Retrofit.Builder()).baseUrl(baseUrl).build();
    }

    public static String encodeBase64(String value) {

        byte[] bytes = new byte[0];
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The DEFAULT flag wraps long output into lines and ends it with a newline, so callers get
        // a trailing line break.
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);

        return base64;
    }
}
