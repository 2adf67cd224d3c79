package com.obrovan.callhistory;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 *-------------------------------------------------
 * Utility class to process the format date & time
 * and to return the convert value
 * -------------------------------------------------
 */
public final class FormatUtils {

    /**
     *------------------------------------------------------------
     * Method to return the converted value from the actual value
     * Input - format type and the value to convert
     * Output - converted value
     *-------------------------------------------------------------
     */
    public static String format (String formatType, double value){
        // formatType is a DecimalFormat pattern; for example pattern "00" turns 5.0 into "05".
        DecimalFormat formatter= new DecimalFormat(formatType);
        return formatter.format(value);
    }

    /**
     *----------------------------------------------------------------------
     *Method to find the day difference of current day and input day
     *  @param calendar
     *          Calendar date that specified above
     *  @return int no of days between given Calendar date and the current date
     *---------------------------------------------------------------------
     */
    public static int dayDifference(final Calendar calendar){
        Calendar currentDate =Calendar.getInstance();
        return (int) (localDay(currentDate) - localDay(calendar));
    }

    private static long localDay(Calendar calendar){
        return (calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 86400000L;
    }
}
