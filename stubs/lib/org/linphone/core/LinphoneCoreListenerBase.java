// Stands in for Linphone's Java API (LinphoneCoreListenerBase).
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {}
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {}
}
