// Stands in for Linphone's Java API (ErrorInfo).
package org.linphone.core;

public class ErrorInfo {
    private final Reason reason;

    ErrorInfo(Reason reason) { this.reason = reason; }

    public Reason getReason() { return reason; }
}
