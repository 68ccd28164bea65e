package compat;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs what the app needs as soon as its base context is attached: the secondary dex files.
 */
public class ContextInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
