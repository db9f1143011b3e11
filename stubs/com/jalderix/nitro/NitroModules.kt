// Stand-in for the Nitro runtime's React Native module and its package: the host creates the module,
// which hands the runtime the app's React context.
package com.jalderix.nitro

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NitroModules(reactContext: ReactApplicationContext) : NativeModule {
  init {
    applicationContext = reactContext
  }

  companion object {
    const val NAME = "NitroModules"

    @JvmStatic
    var applicationContext: ReactApplicationContext? = null
      private set
  }
}

class NitroModulesPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NitroModules.NAME) NitroModules(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
    ReactModuleInfoProvider { mapOf(NitroModules.NAME to ReactModuleInfo(NitroModules.NAME)) }
}
