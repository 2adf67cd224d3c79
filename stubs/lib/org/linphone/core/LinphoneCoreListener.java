// Stands in for Linphone's Java API (LinphoneCoreListener): the callbacks the app handles.
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
    void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken);
}
