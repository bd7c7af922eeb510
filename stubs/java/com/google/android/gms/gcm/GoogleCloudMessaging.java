/*
 * Stand-in for Google Cloud Messaging's client library, which no package registry here serves.
 * It tells the type of a push that was delivered to the app: the "message_type" extra of the
 * intent, or a regular message when the intent has none; and register() hands out a new
 * registration id for this app on each call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "message";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted";

    private static GoogleCloudMessaging instance;

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * Sender ids are ignored and nothing is thrown, unlike the library, which asks the service and
     * can fail.
     */
    public String register(String... senderIds) throws IOException {
        return packageName + ":" + UUID.randomUUID();
    }
}
