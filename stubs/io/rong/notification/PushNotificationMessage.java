// Stand-in for the RongCloud push SDK: a push of a message to a user who is not connected (RongIM.publish).
package io.rong.notification;

/**
 * Empty here; the library's class carries the pushed message's details.
 */
public class PushNotificationMessage {
}
