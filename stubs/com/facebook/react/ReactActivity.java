// Stand-in for React Native's ReactActivity (the host framework): an Activity whose onCreate creates
// its delegate and has it start the app's React host. Back presses reach invokeDefaultOnBackPressed,
// whose default is the activity's own back behaviour.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate mDelegate;

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  public ReactActivityDelegate getReactActivityDelegate() {
    return mDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDelegate = createReactActivityDelegate();
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    // Back goes straight to the default, unlike React Native, which first offers it to JavaScript.
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
