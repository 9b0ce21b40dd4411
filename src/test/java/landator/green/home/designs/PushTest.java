/*
 * Drives the app's GCMIntentService under Robolectric by handing it GCM intents directly, then
 * checks the notification it posts, the screen a tap opens, its sound and light defaults, and the
 * registration it keeps in preferences and sends to a local PushServer. setUp starts that server
 * on the port in R.string.push_server_url so the service's requests reach it. The helpers call
 * onHandleIntent synchronously, so results can be read as soon as a call returns.
 */
package landator.green.home.designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app;
    GCMIntentService service;
    PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(GCMIntentService.class);
        // Uri.getPort gives -1 when the URL names no port, so the resource must carry an explicit
        // port for the server to bind where the service sends.
        server = new PushServer(Uri.parse(app.getString(R.string.push_server_url)).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null title, message or url becomes a null extra, which the service reads as absent; this
     * is how the default texts and the no-url case are reached.
     */
    Notification receive(String title, String message, String url) {
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("title", title).putExtra("message", message).putExtra("url", url);
        service.onHandleIntent(push);
        // Read by id 0 after every message, so the tests rely on the service posting each message
        // under that id, each one replacing the last.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    void register(String id) {
        service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
    }

    void unregister(String id) {
        service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", id));
    }

    @Test
    public void aMessageShowsItsTitleAndTextOrTheDefaults() {
        Notification shown = receive("Open house", "Come and see", "http://localhost/tour");
        assertEquals("Open house", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Come and see", text(shown, Notification.EXTRA_TEXT));

        shown = receive(null, null, null);
        assertEquals(app.getString(R.string.app_name), text(shown, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.gcm_message), text(shown, Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingAMessageOpensTheScreenItsUrlNames() {
        assertEquals(Gallery84550.class.getName(),
                opens(receive("t", "m", "andromo://Gallery84550")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                opens(receive("t", "m", "andromo://NoSuchScreen")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                opens(receive("t", "m", "andromo://PushMessage")).getComponent().getClassName());

        Intent web = opens(receive("t", "m", "https://localhost/designs"));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://localhost/designs"), web.getData());
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));

        Intent noUrl = opens(receive("t", "m", null));
        assertEquals(MainActivity.class.getName(), noUrl.getComponent().getClassName());
        // Compared for equality, so the no-url intent must carry exactly these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, noUrl.getFlags());
    }

    @Test
    public void deletedMessagesShowTheirCount() {
        // The base service parses total_deleted with Integer.parseInt and passes 7 to
        // onDeletedMessages; a non-numeric count would throw there.
        service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "7"));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(app.getString(R.string.app_name), text(shown, Notification.EXTRA_TITLE));
        assertTrue(text(shown, Notification.EXTRA_TEXT).contains("7"));
        assertEquals(MainActivity.class.getName(), opens(shown).getComponent().getClassName());
    }

    @Test
    public void soundAndLightPreferencesSetTheDefaults() {
        // With neither preference stored, both count as on: DEFAULT_SOUND (1) | DEFAULT_LIGHTS (4)
        // gives 5; sound off leaves 4; light off with sound back on leaves 1.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, receive("t", "m", null).defaults);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification_sound", false).commit();
        assertEquals(Notification.DEFAULT_LIGHTS, receive("t", "m", null).defaults);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification_light", false)
                .putBoolean("enable_notification_sound", true).commit();
        assertEquals(Notification.DEFAULT_SOUND, receive("t", "m", null).defaults);
    }

    @Test
    public void aRegistrationIsSavedAndSentAndAnUnregistrationSentOnlyWhenRegistered() {
        register("device-1");
        // The id is kept in preferences as well as sent, and the server's acceptance sets the
        // registered-on-server flag.
        assertEquals("device-1", PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_registration_id", null));
        assertTrue(server.registrations().contains("device-1"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        unregister("device-1");
        assertFalse(server.registrations().contains("device-1"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        register("device-2");
        // With the flag cleared, the service skips the server when unregistering, so device-2
        // stays in the server's set.
        GCMRegistrar.setRegisteredOnServer(app, false);
        unregister("device-2");
        assertTrue(server.registrations().contains("device-2"));
    }

    @Test
    public void aRegistrationTheServerRefusesLeavesTheAppUnregisteredThere() {
        // With the server stopped, the registration request cannot succeed, and the flag keeps its
        // default false.
        server.stop();
        register("device-3");
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }
}
