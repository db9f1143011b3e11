/*
 * Abstract base pairing a Kotlin object with a native part: createCxxPart builds a CxxPart from
 * this instance, whose initHybrid is native, and subclasses supply requestKeyFrame and
 * createStreamOutput.
 */
package com.jalderix.nitro.dankestream

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.camera.HybridCameraOutputSpec
import com.jalderix.nitro.core.HybridObject
import dalvik.annotation.optimization.FastNative

abstract class HybridDankeStreamFactorySpec: HybridObject() {
  protected open class CxxPart: HybridObject.CxxPart {
    @FastNative
    protected external override fun initHybrid(): HybridData

    constructor(javaPart: HybridDankeStreamFactorySpec): super(javaPart)
  }
  /**
   * Kept by annotations so it survives code shrinking and can still be reached by name.
   */
  @DoNotStrip
  @Keep
  override fun createCxxPart(): CxxPart = CxxPart(this)

  abstract fun requestKeyFrame(): Unit
  abstract fun createStreamOutput(options: StreamOutputOptions): HybridCameraOutputSpec

  override fun toString(): String {
    return "[HybridObject DankeStreamFactory]"
  }

  companion object {
    protected const val TAG = "HybridDankeStreamFactorySpec"
  }
}
