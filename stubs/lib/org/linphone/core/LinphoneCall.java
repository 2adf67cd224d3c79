// Stands in for Linphone's Java API (LinphoneCall); states are set by the stand-in LinphoneCore.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Error, CallEnd, PausedByRemote, CallUpdatedByRemote, CallUpdating, CallReleased
    }

    private final LinphoneAddress remote;
    State state = State.Idle, last = State.Idle;
    ErrorInfo errorInfo = new ErrorInfo(Reason.None);
    long start, end;

    LinphoneCall(LinphoneAddress remote) { this.remote = remote; }

    public State getState() { return state; }
    public LinphoneAddress getRemoteAddress() { return remote; }
    public ErrorInfo getErrorInfo() { return errorInfo; }
    public int getDuration() {
        return start == 0 ? 0 : (int) (((end != 0 ? end : SystemClock.elapsedRealtime()) - start) / 1000);
    }
    public boolean cameraEnabled() { return false; }
    /**
     * Always fresh defaults, not the call's current parameters as in Linphone.
     */
    public LinphoneCallParams getCurrentParamsCopy() { return new LinphoneCallParams(); }
}
