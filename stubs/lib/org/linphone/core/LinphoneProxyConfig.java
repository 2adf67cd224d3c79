// Stands in for Linphone's Java API (LinphoneProxyConfig): one SIP account.
package org.linphone.core;

public class LinphoneProxyConfig {
    private String identity, proxy, route, contactUriParameters;
    private boolean register;
    boolean registered;
    LinphoneCore core;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean register) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.register = register;
    }

    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; changed(); }
    public LinphoneAddress getAddress() {
        try {
            return LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        } catch (LinphoneCoreException e) {
            return null;
        }
    }
    public String getDomain() { return getAddress().getDomain(); }
    public String getProxy() { return proxy; }
    public void setProxy(String proxy) { this.proxy = proxy; changed(); }
    public String getRoute() { return route; }
    public void setRoute(String route) { this.route = route; changed(); }
    public boolean registerEnabled() { return register; }
    public void enableRegister(boolean enable) { register = enable; changed(); }
    public boolean isRegistered() { return registered; }
    public String getContactUriParameters() { return contactUriParameters; }
    public void setContactUriParameters(String params) { contactUriParameters = params; changed(); }

    private void changed() { if (core != null) core.save(); }
}
