package app.device.id.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The device token the account sign-in sends: read from the device's id (ANDROID_ID), kept in the
 * app's preferences ("device_id_store", key "token") once written, so later reads give the same
 * value.
 */
public class TokenStore {
    private final Context context;
    private final SharedPreferences prefs;

    public TokenStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
    }

    /** Whether a token has been written. */
    public boolean isPresent() {
        return prefs.contains("token");
    }

    /** The written token, or null. */
    public String get() {
        return prefs.getString("token", null);
    }

    /** Reads the token from the device; null when the device gives none. */
    public String read() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void write(String token) {
        prefs.edit().putString("token", token).apply();
    }
}
