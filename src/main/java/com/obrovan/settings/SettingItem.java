/*
 * Holds one settings row: its icon, title, subtitle, and whether it shows logout instead of
 * add-credits.
 */
package com.obrovan.settings;

 public final class SettingItem {
    int iconRes;
    String title;
    public String subtitle;
    boolean showLogout;

    public SettingItem(int iconRes, String title, String subtitle, boolean showLogout) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.showLogout = showLogout;
    }


    public SettingItem() {

    }
}
