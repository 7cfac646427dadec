// Stand-in for com.google.android.gms:play-services-tasks (not served here): an already finished task,
// with the members PushTokenManager calls.
package com.google.android.gms.tasks;

public final class Task<TResult> {
  private final TResult result;

  private Task(TResult result) {
    this.result = result;
  }

  public static <TResult> Task<TResult> forResult(TResult result) {
    return new Task<>(result);
  }

  public boolean isSuccessful() {
    return true;
  }

  public TResult getResult() {
    return result;
  }

  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    listener.onComplete(this);
    return this;
  }
}
