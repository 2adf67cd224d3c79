package com.obrovan.frendyDID;

import java.io.Serializable;

/**
 * Serialized into fragment arguments, so renaming fields breaks any state that was already saved.
 */
public final class DidNumberInfo implements Serializable {
    String country;      // country name or location
    String number;       // phone number
    String renewalDate;  // renewal date
    int id;              // id of the number
    /**
     * Numeric status code as sent by the server in number_list.
     */
    int status;
}
