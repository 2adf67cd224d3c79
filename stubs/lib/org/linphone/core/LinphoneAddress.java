// Stands in for Linphone's Java API (LinphoneAddress): a parsed SIP address.
package org.linphone.core;

import java.util.Locale;

public class LinphoneAddress {
    public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls }

    private final String userName, domain;
    private String displayName;
    private TransportType transport = TransportType.LinphoneTransportUdp;

    LinphoneAddress(String userName, String domain, String displayName) {
        this.userName = userName;
        this.domain = domain;
        this.displayName = displayName;
    }

    public String getUserName() { return userName; }
    public String getDomain() { return domain; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public TransportType getTransport() { return transport; }
    public void setTransport(TransportType t) { transport = t; }
    public String asStringUriOnly() {
        return "sip:" + (userName == null ? "" : userName + "@") + domain + (transport == TransportType.LinphoneTransportUdp
                ? "" : ";transport=" + transport.name().substring(17).toLowerCase(Locale.ROOT));
    }
    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }
    @Override
    public String toString() { return asString(); }
}
