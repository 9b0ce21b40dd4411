package landator.green.home.designs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's registration for push messages, and its exchange with the push server named by
 * the push_server_url setting.
 */
public class PushMessage {
    private static final String REGISTRATION_ID = "gcm_registration_id";

    private final String registrationId;

    private PushMessage(String registrationId) {
        this.registrationId = registrationId;
    }

    public static PushMessage create(String registrationId) {
        return new PushMessage(registrationId);
    }

    /** Keeps the registration. */
    public void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(REGISTRATION_ID, registrationId).apply();
    }

    /** The saved registration is new, so it is not on the push server until sent. */
    public static void update(Context context) {
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    /** Sends the registration to the push server; marks the app registered there when it takes it. */
    public static void sendRegistration(Context context, PushMessage message) {
        if (post(context, "register", message.registrationId)) {
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
    }

    /** Takes the registration off the push server. */
    public static void unregister(Context context, String registrationId) {
        if (post(context, "unregister", registrationId)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    private static boolean post(Context context, String path, String registrationId) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(context.getString(R.string.push_server_url) + "/" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("regId=" + URLEncoder.encode(registrationId, "UTF-8")).getBytes("UTF-8"));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
