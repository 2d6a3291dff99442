/*
 * Stand-in for the Bugly crash-report SDK, whose real start-up reports to its maker's servers on
 * the internet, which no run here may reach. Starting it does nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
