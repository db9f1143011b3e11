/*
 * Kotlin handle for a callback implemented in native code that receives a data buffer with a
 * key-frame flag, width, height and rotation; invoke hands all five arguments unchanged to an
 * external function.
 */
package com.jalderix.nitro.dankestream

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.ArrayBuffer

/**
 * Represents the Java/Kotlin callback `(std::shared_ptr<ArrayBuffer>, bool, double, double, double) -> void`.
 * This is implemented in C++.
 */
@Suppress("RedundantSuppression", "KotlinJniMissingFunction", "JniMissingFunction", "unused", "RedundantVisibilityModifier", "UNUSED_PARAMETER", "CanBeParameter", "RemoveRedundantQualifierName", "LocalVariableName")
@DoNotStrip
class Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double_cxx
/**
 * The private constructor is kept from stripping, so instances are built from native code, which
 * passes in the HybridData tied to the native callback.
 */
@DoNotStrip
@Keep
private constructor(@DoNotStrip private val mHybridData: HybridData): Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double {
  override fun invoke(data: ArrayBuffer, keyFrame: Boolean, width: Double, height: Double, rotation: Double): Unit {
    return invoke_cxx(data, keyFrame, width, height, rotation)
  }

  private external fun invoke_cxx(data: ArrayBuffer, keyFrame: Boolean, width: Double, height: Double, rotation: Double): Unit
}
