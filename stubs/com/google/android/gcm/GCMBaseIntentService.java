package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service, which no registry serves. It turns the
 * intents that GCM delivers into the service's callbacks:
 * <ul>
 * <li>REGISTRATION with "registration_id": onRegistered(context, id);</li>
 * <li>REGISTRATION with "unregistered" (here the registration id): onUnregistered(context, id);</li>
 * <li>REGISTRATION with "error": onRecoverableError(context, error);</li>
 * <li>RECEIVE with message_type "deleted_messages": onDeletedMessages(context, total_deleted);</li>
 * <li>any other RECEIVE: onMessage(context, intent).</li>
 * </ul>
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The sender ids name the app's GCM project; no GCM is reached here, so they go unused. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** A recoverable error; true asks for a retry. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** Registered with GCM. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Unregistered from GCM. */
    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else if (intent.getStringExtra("error") != null) {
                onRecoverableError(context, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
