package com.telvotra.mahtab.FlipView;

import android.util.Log;

import java.util.Formatter;

public class AphidLog {
    private static final String TAG = "FlipView";

    public static String format(String string, Object... args) {
        return thread_local_formatter.get().format(string, args);
    }

    private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
        protected ReusableFormatter initialValue() {
            return new ReusableFormatter();
        }
    };

    private static class ReusableFormatter {
        private StringBuilder builder = new StringBuilder();
        private Formatter formatter = new Formatter(this.builder);

        public String format(String string, Object... args) {
            this.formatter.format(string, args);
            String res = this.builder.toString();
            this.builder.setLength(0);
            return res;
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String format, Object... args) {
        e(format(format, args));
    }
}
