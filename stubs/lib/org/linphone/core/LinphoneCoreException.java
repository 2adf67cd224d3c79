// Stands in for Linphone's Java API (LinphoneCoreException).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) { super(message); }
}
