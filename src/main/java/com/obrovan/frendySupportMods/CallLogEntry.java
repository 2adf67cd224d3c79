package com.obrovan.frendySupportMods;

/**
 * One recent-calls row, grouped per number: two entries are equal when their numbers are, so
 * contains and indexOf find the row of the same number.
 */
public final class CallLogEntry {
    public String name = "";
    public String number = "";
    /**
     * Label shown in the list: "HH:mm", "Yesterday" or "N Days Ago".
     */
    public String time = "";
    public String duration = "";
    public String image = "";
    /**
     * Call start in epoch milliseconds, as text; the list is sorted on it.
     */
    public String timeStamp = "";
    public int count;
    /**
     * calllog_id of the row in the call_log table.
     */
    public int id;
    public String countryName = "";
    /**
     * Dial code digits, e.g. "91".
     */
    public String countryCode = "";
    public String countryNameCode = "";
    public String timeZone = "";
    /**
     * 0 outgoing, 1 incoming.
     */
    public int status;

    @Override
    public boolean equals(Object o) {
        // Only the number counts. Name, time, count and status are ignored.
        if (!(o instanceof CallLogEntry)) return false;
        String other = ((CallLogEntry) o).number;
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals. A null number hashes to 0 and equals another null number.
        return number == null ? 0 : number.hashCode();
    }
}
