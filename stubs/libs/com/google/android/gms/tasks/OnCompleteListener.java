// Stand-in for com.google.android.gms:play-services-tasks (not served here): the listener PushTokenManager passes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
  void onComplete(Task<TResult> task);
}
