// Stand-in for React Native's host side (the host framework): the application and activity
// interfaces, the React host and the packages it creates native modules from.
package com.facebook.react

import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.module.model.ReactModuleInfoProvider

interface ReactApplication {
  val reactHost: ReactHost
}

/** Starting it builds its context over the application and creates each package's native modules. */
class ReactHost(private val context: Context, val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  /**
   * Starts synchronously here; React Native's ReactHost.start runs in the background and returns a
   * task.
   */
  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    packages.forEach { it.createNativeModules(reactContext) }
    currentReactContext = reactContext
  }
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

/** Creates the modules its info provider names, one by one. */
abstract class BaseReactPackage : ReactPackage {
  abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    getReactModuleInfoProvider().getReactModuleInfos().keys.mapNotNull { getModule(it, reactContext) }
}

open class ReactActivityDelegate(private val activity: ReactActivity, open val mainComponentName: String?) {
  open val isFabricEnabled: Boolean
    get() = false

  /** Starts the app's React host, where the main component runs. */
  open fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactHost.start()
  }
}

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(context: Context) {
    // The context is ignored here; React Native's version also initialises SoLoader with it.
    DefaultNewArchitectureEntryPoint.load()
  }
}
