// Stand-in for the Getui push SDK: initialize gives this install a client id, kept in preferences with the push on/off switch; no pushes arrive.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Makes the client id at once and on the device, while the Getui SDK gets it from its server
     * after registering.
     */
    public void initialize(Context context) {
        if (getClientid(context) == null) {
            prefs(context).edit().putString("client_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** null until initialize has run on this install. */
    public String getClientid(Context context) {
        return prefs(context).getString("client_id", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).commit();
    }
}
