/*
 * Stand-in for Stetho (not served here), a debugging bridge to a desktop browser's developer
 * tools. No such bridge exists here, so starting it does nothing.
 */
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
