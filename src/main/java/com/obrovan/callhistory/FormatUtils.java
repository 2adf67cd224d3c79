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
    public static String format2 (String formatType, double value){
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
        // Only the day-of-month fields are compared, so month and year are ignored: the 2nd
        // against the 30th of the previous month gives -28, not 3.
        Calendar currentDate =Calendar.getInstance();
        return currentDate.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
    }
}
