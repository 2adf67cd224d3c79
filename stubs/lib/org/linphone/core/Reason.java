// Stands in for Linphone's Java API (Reason).
package org.linphone.core;

public enum Reason {
    None, Declined, NotFound, Media, Busy, AddressIncomplete, IOError, TemporarilyUnavailable, BadCredentials, ServerTimeout
}
