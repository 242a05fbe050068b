/*
 * Notification kinds, matched by name, case ignored, against payload and stored "type" strings.
 */
package com.aldedor.cryptoertalk.notifications;

public enum NotificationType {
    LIKE,
    COMMENT,
    RETWEET,
    FOLLOW,
    MENTION
}
