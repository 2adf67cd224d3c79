// Stands in for Linphone's Java API (org.linphone.mediastream.Version).
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    public static final int API16_JELLY_BEAN_41 = 16;

    public static boolean sdkStrictlyBelow(int sdk) { return Build.VERSION.SDK_INT < sdk; }
    public static boolean hasFastCpu() { return Runtime.getRuntime().availableProcessors() > 1; }
}
