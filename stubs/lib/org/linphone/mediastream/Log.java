// Stands in for Linphone's Java API (org.linphone.mediastream.Log).
package org.linphone.mediastream;

public final class Log {
    public static void d(Object... objects) { android.util.Log.d("Linphone", join(objects)); }
    public static void e(Object... objects) { android.util.Log.e("Linphone", join(objects)); }

    private static String join(Object[] objects) {
        StringBuilder b = new StringBuilder();
        for (Object o : objects) b.append(o);
        return b.toString();
    }
}
