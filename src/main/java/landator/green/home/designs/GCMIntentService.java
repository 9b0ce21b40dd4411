/*
 * Handles the push messaging callbacks that the base service delivers: registration,
 * unregistration, deleted-message notices and incoming messages. On registration the id is stored
 * through PushMessage and then sent on. Incoming messages and deletion notices each build a
 * notification with a title, text, launch intent, and sound and light defaults read from the
 * default shared preferences. Both post it under id 0, so each new notification replaces the one
 * already shown. The extras "message", "title" and "url" decide the content and the activity or
 * link that is opened.
 */
package landator.green.home.designs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Receiver for push message events.
 */
public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    // The flag is ignored.
    public GCMIntentService(boolean flag) {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        // Use the default handling.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected final void onDeletedMessages(Context context, int deletedCount) {
        // The count is formatted into the gcm_deleted string; for example, 5 deleted messages put
        // 5 into that text.
        String message = getString(R.string.gcm_deleted, deletedCount);
        // Use the app name as title.
        CharSequence title = "";
        long when = System.currentTimeMillis();
        // Get the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title starts as the empty string, so this branch always applies and the app name
        // becomes the title.
        if ("".equals(title)) {
            title = context.getString(R.string.app_name);
        }
        // We want to launch the main launcher activity
        Intent notificationIntent = ThemeResolver.createMainIntent(context);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target activity forward and
        // clears the activities above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_icon);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences default to true when the user has never set them.
        boolean sound = preferences.getBoolean("enable_notification_sound", true);
        boolean light = preferences.getBoolean("enable_notification_light", true);
        int defaults = 0;
        if (sound)
            defaults |= Notification.DEFAULT_SOUND;
        if (light)
            defaults |= Notification.DEFAULT_LIGHTS;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_gcm)
                .setWhen(when)
                .setLargeIcon(largeIcon)
                .setTicker(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // With sound on and light off, defaults is DEFAULT_SOUND alone. When both are off it stays
        // 0 and setDefaults is skipped, so the notification has neither.
        if (defaults > 0)
            builder.setDefaults(defaults);
        Notification notification = builder.build();
        // Pass the Notification to the NotificationManager:
        final int NOTIFICATION_ID = 0;
        // onMessage uses the same fixed id, so a deletion notice and a message replace each other.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    protected final void onRegistered(Context context, String registrationId) {
        // The order is: create from the id, save locally, update, then send the registration using
        // the application context.
        PushMessage pushMessage = PushMessage.create(registrationId);
        pushMessage.save(context);
        PushMessage.update(context);
        PushMessage.sendRegistration(getApplicationContext(), pushMessage);
    }

    @Override
    protected final void onUnregistered(Context context, String registrationId) {
        // Unregistration is forwarded only when the app is registered on the push server.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            PushMessage.unregister(context, registrationId);
        }
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        // A null intent or null extras leave all three values null, and the defaults below apply.
        String message = null;
        String title = null;
        String url = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                message = extras.getString("message");
                title = extras.getString("title");
                url = extras.getString("url");
            }
        }
        // When the push carries no text, a generic message resource is shown.
        if (message == null)
            message = getString(R.string.gcm_message);
        long when = System.currentTimeMillis();
        // Get the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (title == null || title.equals(""))
            title = context.getString(R.string.app_name);
        // We want to launch the corresponding activity
        Intent notificationIntent;
        // The url chooses one of three targets. A missing or empty url opens the main activity, a
        // url in the app's own scheme opens the activity mapped from its host, and any other url
        // becomes a view intent.
        if (url == null || url.equals(""))
            notificationIntent = ThemeResolver.createMainIntent(context);
        else {
            Uri uri = Uri.parse(url);
            String scheme = uri != null ? uri.getScheme() : null;
            if (scheme != null && scheme.equals("andromo")) {
                // The host is mapped to a class name, and an empty result means there is no
                // mapping. The class must also load and be an Activity, or the main activity is
                // used instead.
                String className = ThemeResolver.getActivityClassName(context, uri.getHost());
                if (!className.equals("")) {
                    try {
                        final Class<?> clazz = Class.forName(className);
                        // This check keeps the intent from targeting a class that is not an
                        // activity.
                        if (Activity.class.isAssignableFrom(clazz))
                            notificationIntent = new Intent(context, clazz);
                        else
                            notificationIntent = ThemeResolver.createMainIntent(context);
                    } catch (ClassNotFoundException e) {
                        notificationIntent = ThemeResolver.createMainIntent(context);
                    }
                } else
                    notificationIntent = ThemeResolver.createMainIntent(context);
            } else {
                // Any other scheme, such as https, is handed to the system as a browsable
                // ACTION_VIEW, so it opens in whichever app handles that link.
                notificationIntent = new Intent(Intent.ACTION_VIEW);
                notificationIntent.setData(uri);
                notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
        }
        // These flags are set on every target, the external view intent included.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_icon);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sound = preferences.getBoolean("enable_notification_sound", true);
        boolean light = preferences.getBoolean("enable_notification_light", true);
        int defaults = 0;
        if (sound)
            defaults |= Notification.DEFAULT_SOUND;
        if (light)
            defaults |= Notification.DEFAULT_LIGHTS;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_gcm)
                .setWhen(when)
                .setLargeIcon(largeIcon)
                .setTicker(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        if (defaults > 0)
            builder.setDefaults(defaults);
        Notification notification = builder.build();
        // Pass the Notification to the NotificationManager:
        final int NOTIFICATION_ID = 0;
        // The shared id 0 means only the most recent push notification stays visible.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
