// Stand-in for React Native's new-architecture defaults (the host framework).
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE
  var fabricEnabled: Boolean = false
    private set

  /** Loading React Native turns the new architecture on. */
  fun load() {
    // Only sets the flag; React Native's load also configures its feature flags.
    fabricEnabled = true
  }
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  private val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName) {
  override val isFabricEnabled: Boolean
    get() = fabricEnabled
}
