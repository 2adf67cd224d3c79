package com.obrovan.callhistory;

/**
 *-------------------------------------------------
 * Model class to store call history data items
 *-------------------------------------------------
 */
public final class CallLogItem {
    /**
     * Text fields start empty rather than null so the adapter can call equalsIgnoreCase and
     * setText on them without a null check.
     */
    public String date = "";
    public String startTime = "";
    public String endTime = "";
    public String duration = "";
    public int callLogId;
    public int callType;
}
