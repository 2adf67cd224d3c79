package com.obrovan.frendySupportMods;

import android.icu.util.TimeZone;
import android.os.Build;

import com.obrovan.Launcher_1;
import com.obrovan.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One country: name, dial code, ISO code, time zone, and the pack and deal counts the country
 * list shows. The table is Launcher_1.CountryCodes, named and zoned by the platform.
 */
public final class ContactInfo {
    public String countryName;
    /**
     * Dial code digits, e.g. "91".
     */
    public String countryCode;
    /**
     * ISO code, e.g. "IN".
     */
    public String countryNameCode;
    public String countryTimezone;
    public int specialPackCount;
    public int dealCount;

    /**
     * Built once on the first call and kept for the process.
     */
    private static List<ContactInfo> table;

    public ContactInfo(String countryCode, String countryName, String countryNameCode, String countryTimezone) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryNameCode = countryNameCode;
        this.countryTimezone = countryTimezone;
    }

    /**
     * A fresh copy sorted by name on every call, so callers may change the counts.
     */
    public static List<ContactInfo> getCountryList() {
        if (table == null) {
            List<ContactInfo> list = new ArrayList<>();
            for (String iso : Locale.getISOCountries()) {
                String dial = Launcher_1.CountryCodes.getDialCode(iso);
                // ISO countries with no dial code are left out of the list.
                if (dial != null) {
                    // Drops the dial code's first character so countryCode holds only digits, such
                    // as "91".
                    list.add(new ContactInfo(dial.substring(1), new Locale("", iso).getDisplayCountry(), iso, zoneOf(iso)));
                }
            }
            // Sorting uses the default locale's collation, so accented names sort among the plain
            // ones.
            final Collator collator = Collator.getInstance();
            Collections.sort(list, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo a, ContactInfo b) {
                    return collator.compare(a.countryName, b.countryName);
                }
            });
            table = list;
        }
        // Copies carry only the four fields, so the counts always start at 0.
        List<ContactInfo> copy = new ArrayList<>();
        for (ContactInfo c : table) {
            copy.add(new ContactInfo(c.countryCode, c.countryName, c.countryNameCode, c.countryTimezone));
        }
        return copy;
    }

    private static String zoneOf(String iso) {
        // From API 24 the country's first canonical zone is used. Older devices, or countries with
        // no zone, get "GMT".
        if (Build.VERSION.SDK_INT >= 24) {
            for (String id : TimeZone.getAvailableIDs(TimeZone.SystemTimeZoneType.CANONICAL_LOCATION, iso, null)) {
                return id;
            }
        }
        return "GMT";
    }

    /**
     * Flag drawable of a dial code: Hong Kong has its own, every other code the placeholder.
     */
    public static int getFlagId(String countryCode) {
        return "852".equals(countryCode) ? R.drawable.flag_hong_kong : R.drawable.flag_by_code;
    }

    public static String getFlagUrl(String countryCode) {
        // A resource URI built from the app package and the drawable id.
        return "android.resource://com.obrovan/" + getFlagId(countryCode);
    }
}
