// Stand-in for the RongCloud push SDK: a push notification; no push service runs here, so none is ever made.
package io.rong.notification;

public class PushNotificationMessage {
}
