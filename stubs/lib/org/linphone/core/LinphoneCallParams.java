// Stands in for Linphone's Java API (LinphoneCallParams); audio only.
package org.linphone.core;

public class LinphoneCallParams {
    private boolean lowBandwidth;

    public void enableLowBandwidth(boolean enable) { lowBandwidth = enable; }
    public boolean lowBandwidthEnabled() { return lowBandwidth; }
    public boolean getVideoEnabled() { return false; }
}
