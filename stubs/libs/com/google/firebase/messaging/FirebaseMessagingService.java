// Stand-in for com.google.firebase:firebase-messaging (not served here): the Service that the push messages reach.
// Nothing delivers messages on this machine; tests call onNewToken / onMessageReceived themselves.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Has only these two callbacks. The library's class also has onDeletedMessages, onMessageSent and
 * onSendError.
 */
public class FirebaseMessagingService extends Service {
  public void onNewToken(String token) {}

  public void onMessageReceived(RemoteMessage message) {}

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
