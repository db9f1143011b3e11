package com.jalderix.nitro.dankestream

import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.ArrayBuffer

/**
 * Represents the callback `(std::shared_ptr<ArrayBuffer>, bool, double, double, double) -> void`.
 * This implements the `Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double` interface, wrapping a Kotlin lambda.
 */
@Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression", "RedundantVisibilityModifier")
@DoNotStrip
class Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double_java(private val function: (ArrayBuffer, Boolean, Double, Double, Double) -> Unit): Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double {
  @DoNotStrip
  override fun invoke(data: ArrayBuffer, keyFrame: Boolean, width: Double, height: Double, rotation: Double) {
    // Arguments pass straight through to the wrapped lambda without checks.
    return this.function(data, keyFrame, width, height, rotation)
  }
}
