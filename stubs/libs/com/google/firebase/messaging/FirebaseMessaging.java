// Stand-in for com.google.firebase:firebase-messaging (not served here; Firebase can't be reached from this machine).
// Hands out one device token for the life of the process, as a finished Task, the way PushTokenManager reads it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.UUID;

public final class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private final String token = "stub-fcm-" + UUID.randomUUID();

  private FirebaseMessaging() {}

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<String> getToken() {
    return Task.forResult(token);
  }
}
