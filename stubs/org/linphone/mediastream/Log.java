/*
 * Stand-in for the Linphone SDK, which no registry serves: its logger, writing to android.util.Log.
 */
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects));
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        return sb.toString();
    }
}
