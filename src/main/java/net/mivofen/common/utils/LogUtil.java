package net.mivofen.common.utils;

import android.util.Log;

public class LogUtil {

    private LogUtil() {

    }

    /**
     * Logs the parts joined into one message.
     */
    public static void d(String tag, String... parts) {
        Log.d(tag, String.join("", parts));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * The name of the method that calls this one, without a prefix that ends in '$', such as the
     * one that a test host's instrumentation gives.
     */
    public static String getMethodName() {
        String name = new Throwable().getStackTrace()[1].getMethodName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
