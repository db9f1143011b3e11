/*
 * Exposes no React modules, since getModule returns null and the module info map is empty.
 */
package com.jalderix.nitro.dankestream

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import java.util.HashMap

class DankeStreamPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider { HashMap() }

  companion object {
    /**
     * Runs once at class initialization, so the native library is loaded before any package method
     * runs.
     */
    init {
      DankeStreamOnLoad.initializeNative()
    }
  }
}
