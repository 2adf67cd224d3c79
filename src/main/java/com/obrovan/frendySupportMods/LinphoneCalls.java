/*
 * Copies the calls reported by a Linphone core into a new ArrayList. The caller can then add to or
 * remove from the list without touching the core's array.
 */
package com.obrovan.frendySupportMods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public final class LinphoneCalls {
    public static final List<LinphoneCall> getActiveCalls(LinphoneCore lc) {
        final List<LinphoneCall> activeCalls = new ArrayList<LinphoneCall>(
                Arrays.asList(lc.getCalls()));
        return activeCalls;
    }
}
