// Stands in for Linphone's Java API (LinphoneNatPolicy).
package org.linphone.core;

public class LinphoneNatPolicy {
    private String stunServer;
    private boolean stun, upnp;

    public String getStunServer() { return stunServer; }
    public void setStunServer(String server) { stunServer = server; }
    public boolean stunEnabled() { return stun; }
    public void enableStun(boolean enable) { stun = enable; }
    public boolean upnpEnabled() { return upnp; }
    public void enableUpnp(boolean enable) { upnp = enable; }
}
