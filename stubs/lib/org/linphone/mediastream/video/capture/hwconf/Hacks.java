// Stands in for Linphone's Java API (org.linphone.mediastream.video.capture.hwconf.Hacks).
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
    public static boolean needSoftvolume() { return false; }
}
