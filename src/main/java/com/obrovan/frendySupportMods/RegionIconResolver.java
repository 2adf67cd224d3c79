/*
 * Maps a region name to a drawable resource id for its icon.
 */
package com.obrovan.frendySupportMods;

import com.obrovan.R;

public final class RegionIconResolver {
    public static int getRegionIcon(String region) {
        int regionImage = R.drawable.asia;
        // Matching ignores case, so "Europe" gives the europe icon, while unknown names such as
        // "Africa" keep the asia default; a null region throws.
        switch (region.toLowerCase()){
            case "asia": case "multipack": regionImage = R.drawable.asia; break;
            case "europe": regionImage = R.drawable.europe; break;
            case "oceania": regionImage = R.drawable.oceania; break;
            case "north_america": regionImage = R.drawable.north_america; break;
            case "south_america": regionImage = R.drawable.south_america; break;
        }
        return regionImage;
    }
}
