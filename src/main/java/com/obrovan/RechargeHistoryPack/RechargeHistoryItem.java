/*
 * Holds one recharge record as the raw strings read from the server's JSON.
 */
package com.obrovan.RechargeHistoryPack;

public final class RechargeHistoryItem {

    String type;

    String date;

    String amount;

    String transactionId;

    String notes;

}
