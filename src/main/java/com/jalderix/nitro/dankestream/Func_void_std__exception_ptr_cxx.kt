/*
 * Kotlin-side handle for a callback whose body lives in native code; invoke passes the Throwable
 * straight to an external function.
 */
package com.jalderix.nitro.dankestream

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the Java/Kotlin callback `(std::exception_ptr) -> void`.
 * This is implemented in C++.
 */
@Suppress("RedundantSuppression", "KotlinJniMissingFunction", "JniMissingFunction", "unused", "RedundantVisibilityModifier", "UNUSED_PARAMETER", "CanBeParameter", "RemoveRedundantQualifierName", "LocalVariableName")
@DoNotStrip
class Func_void_std__exception_ptr_cxx
/**
 * The constructor is private and kept from stripping, so instances are created from native code
 * with a HybridData.
 */
@DoNotStrip
@Keep
private constructor(@DoNotStrip private val mHybridData: HybridData): Func_void_std__exception_ptr {
  override fun invoke(error: Throwable): Unit {
    return invoke_cxx(error)
  }

  private external fun invoke_cxx(error: Throwable): Unit
}
