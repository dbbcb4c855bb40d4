/*
 * Notification type codes, with JvmName fixing the Java facade class name that holds them.
 */
@file:JvmName("NotificationListModelKt")

package jp.co.welvelix.growsnap.api.model

const val NOTIFICATION_TYPE_NORMAL = 1
const val NOTIFICATION_TYPE_LIKE = 2
const val NOTIFICATION_TYPE_SHARE = 3
const val NOTIFICATION_TYPE_REACTION = 4
