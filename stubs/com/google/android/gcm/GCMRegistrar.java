package com.google.android.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the GCM client library's registrar, which no registry serves: whether the app's
 * registration is known to the push server, kept in the preferences.
 */
public final class GCMRegistrar {
    private static final String REGISTERED_ON_SERVER = "gcm_registered_on_server";

    /** Whether the app is registered on the push server. */
    public static boolean isRegisteredOnServer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REGISTERED_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean registered) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(REGISTERED_ON_SERVER, registered).apply();
    }
}
