/*
 * A static helper that fetches the NotificationManager from the given context and clears this
 * app's posted notifications in one call.
 */
package com.dorvivia.booksmountain.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
