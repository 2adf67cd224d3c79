package com.obrovan.contacts;

import android.net.Uri;

public final class ContactInfo {
    public String name;
    public String number;
    /**
     * Contact id in ContactsContract, for edits.
     */
    public String id;
    /**
     * Boxed Boolean starting false, so unboxing before any assignment never throws.
     */
    public Boolean selected = false;
    public String label;
    public Uri photoUri;
}
