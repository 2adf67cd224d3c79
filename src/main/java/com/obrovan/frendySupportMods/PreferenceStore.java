/*
 * Each setter opens a fresh editor, writes one key (two for the missed-call info) and commits
 * synchronously before returning. setFlag is the exception and applies asynchronously. Each getter
 * reads its key with its own default, null for most. The setter and getter for a value must spell
 * the key exactly alike, such as "tunnelhost" in lower case next to "tunnelPort".
 */
package com.obrovan.frendySupportMods;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "FrendyStore" preferences.
 */
public final class PreferenceStore {
    Context context;
    public SharedPreferences preferences;
    /**
     * Only the setters assign this field, so it stays null until one of them runs on this
     * instance.
     */
    public SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public PreferenceStore(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("FrendyStore", mode);
    }

    public final void setCallingScreen(boolean callingscreen) {
        editor = preferences.edit();
        editor.putBoolean("callingscreen", callingscreen);
        // commit blocks until the write reaches disk; its success result is ignored.
        editor.commit();
    }

    /**
     * Clears through the last editor a setter created. Committing a clear removes every key in the
     * file, including keys this class never wrote. If no setter has run on this instance, the
     * editor is null, and the NullPointerException is caught and printed, leaving the file
     * unchanged.
     */
    public final void clearAll() {
        try {
            editor.clear();
            editor.commit();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    /**
     * Stored under the literal key "false", which getFlag reads back. apply returns at once and
     * writes to disk in the background, unlike the commit used by the other setters.
     */
    public final void setFlag(Boolean flag) {
        this.editor = this.preferences.edit();
        this.editor.putBoolean("false", flag);
        editor.apply();
    }
    public final void setGae(String gae) {
        editor = preferences.edit();
        editor.putString("gae", gae);
        editor.commit();
    }

    public final void setAccountNo(String accountno) {
        editor = preferences.edit();
        editor.putString("accountno", accountno);
        editor.commit();
    }

    public final void setUsername(String username) {
        editor = preferences.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public final void setCountryCode(String countrycode) {
        editor = preferences.edit();
        editor.putString("countrycode", countrycode);
        editor.commit();
    }

    public final void setDomain(String domain) {
        editor = preferences.edit();
        editor.putString("domain", domain);
        editor.commit();
    }

    public final void setProxy(String proxy) {
        editor = preferences.edit();
        editor.putString("proxy", proxy);
        editor.commit();
    }

    public final void setTransport(String transport) {
        editor = preferences.edit();
        editor.putString("transport", transport);
        editor.commit();
    }

    public final void setTunnelPort(String tunnelPort) {
        editor = preferences.edit();
        editor.putString("tunnelPort", tunnelPort);
        editor.commit();
    }

    public final void setTunnelHost(String tunnelhost) {
        editor = preferences.edit();
        editor.putString("tunnelhost", tunnelhost);
        editor.commit();
    }

    public final void setTunnelMode(String tunnelMode) {
        editor = preferences.edit();
        editor.putString("tunnelMode", tunnelMode);
        editor.commit();
    }

    public final void setStunServer(String stunServer) {
        editor = preferences.edit();
        editor.putString("stunServer", stunServer);
        editor.commit();
    }

    public final void setOnlineStatus(String value) {
        editor = preferences.edit();
        editor.putString("onlineStatus", value);
        editor.commit();
    }

    public final void setMobileVerifyType(String value) {
        editor = preferences.edit();
        editor.putString("mobileVerifyType", value);
        editor.commit();
    }

    public final void setDomainVersionCode(String value) {
        editor = preferences.edit();
        editor.putString("domainVersionCode", value);
        editor.commit();
    }

    public final void setPermissionContact(String value) {
        editor = preferences.edit();
        editor.putString("permissionContact", value);
        editor.commit();
    }

    public final void setExit(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("exit", value);
        editor.commit();
    }

    /**
     * Both values go in one commit, so a reader never sees a new count paired with an old name.
     */
    public final void setMissedCallInfo(int count, String name) {
        editor = preferences.edit();
        editor.putInt("missedCallCount", count);
        editor.putString("missedCallName", name);
        editor.commit();
    }

    public final void setTcName(String value) {
        editor = preferences.edit();
        editor.putString("tcName", value);
        editor.commit();
    }

    public final void setTcImage(String value) {
        editor = preferences.edit();
        editor.putString("tcImage", value);
        editor.commit();
    }

    public final void setBalance(String value) {
        editor = preferences.edit();
        editor.putString("balance", value);
        editor.commit();
    }

    public final void setDisplayNumber(String value) {
        editor = preferences.edit();
        editor.putString("displayNumber", value);
        editor.commit();
    }

    public final void setRechargeType(String value) {
        editor = preferences.edit();
        editor.putString("rechargeType", value);
        editor.commit();
    }

    public final void setMediaEncryption(String value) {
        editor = preferences.edit();
        editor.putString("mediaEncryption", value);
        editor.commit();
    }

    public final void setTunnelDualMode(String value) {
        editor = preferences.edit();
        editor.putString("tunnelDualMode", value);
        editor.commit();
    }

    public final void setTunnelSecHost(String value) {
        editor = preferences.edit();
        editor.putString("tunnelSecHost", value);
        editor.commit();
    }

    public final void setLaunchStatus(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("launchStatus", value);
        editor.commit();
    }

    public final String getGae() {
        return preferences.getString("gae", null);
    }

    public final String getAccountNo() {
        return preferences.getString("accountno", null);
    }

    public final String getUsername() {
        return preferences.getString("username", null);
    }

    public final String getCountryCode() {
        return preferences.getString("countrycode", null);
    }

    public final String getDomain() {
        return preferences.getString("domain", null);
    }

    public final String getProxy() {
        return preferences.getString("proxy", null);
    }

    public final String getTransport() {
        return preferences.getString("transport", null);
    }

    public final String getTunnelPort() {
        return preferences.getString("tunnelPort", null);
    }

    public final String getTunnelHost() {
        return preferences.getString("tunnelhost", null);
    }

    public final String getStunServer() {
        return preferences.getString("stunServer", null);
    }

    /**
     * Falls back to "NONE" rather than null when no status has been stored.
     */
    public final String getOnlineStatus() {
        return preferences.getString("onlineStatus", "NONE");
    }

    public final String getTunnelMode() {
        return preferences.getString("tunnelMode", null);
    }

    public final String getMobileVerifyType() {
        return preferences.getString("mobileVerifyType", null);
    }

    public final String getDomainVersionCode() {
        return preferences.getString("domainVersionCode", null);
    }

    public final String getTcName() {
        return preferences.getString("tcName", null);
    }

    /**
     * No setter in this class writes "tcNumber", "api" or "voucherid", so their getters return the
     * default unless another writer stores those keys.
     */
    public final String getTcNumber() { return preferences.getString("tcNumber", null); }

    public final String getTcImage() { return preferences.getString("tcImage", null); }

    public final String getBalance() { return preferences.getString("balance", null); }

    /**
     * Defaults to an empty string, so callers can display it without a null check.
     */
    public final String getDisplayNumber() { return preferences.getString("displayNumber", ""); }

    public final String getTunnelSecHost() { return preferences.getString("tunnelSecHost", null); }

    /**
     * Returns this host when "api" is unset. TalkPreferenceStore.getApi has the same default but
     * reads a different preference file.
     */
    public final String getApi() { return preferences.getString("api", "secure.voiceapp.example"); }

    public final String getVoucherId() { return preferences.getString("voucherid", null); }

    /**
     * Returns a boxed Boolean built from a primitive default, so the result is never null.
     */
    public final Boolean getFlag() { return preferences.getBoolean("false",false); }
}
