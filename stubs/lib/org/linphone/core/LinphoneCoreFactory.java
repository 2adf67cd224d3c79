// Stands in for Linphone's Java API (LinphoneCoreFactory).
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();
    private static final Pattern ADDRESS = Pattern.compile("\\s*(?:\"([^\"]*)\"\\s*)?<?sips?:(?:([^@;>]+)@)?([^@;>]+)([^>]*)>?\\s*");

    public static LinphoneCoreFactory instance() { return instance; }

    /** A core on the given settings file (userConfig), which keeps its accounts; factoryConfig and userdata are not used. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig, Object userdata, Object context) {
        return new LinphoneCore(listener, userConfig);
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        Matcher m = ADDRESS.matcher(address == null ? "" : address);
        if (!m.matches()) throw new LinphoneCoreException("Cannot create address for " + address);
        LinphoneAddress a = new LinphoneAddress(m.group(2), m.group(3), m.group(1));
        for (LinphoneAddress.TransportType t : LinphoneAddress.TransportType.values())
            if (m.group(4).toLowerCase().contains(";transport=" + t.name().substring(17).toLowerCase())) a.setTransport(t);
        return a;
    }

    public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName) {
        return new LinphoneAddress(username, domain, displayName);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, userid, passwd, domain);
    }
}
