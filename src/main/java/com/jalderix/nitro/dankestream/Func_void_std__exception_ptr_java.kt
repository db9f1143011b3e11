package com.jalderix.nitro.dankestream

import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(std::exception_ptr) -> void`.
 * This implements the `Func_void_std__exception_ptr` interface, wrapping a Kotlin lambda.
 */
@Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression", "RedundantVisibilityModifier")
@DoNotStrip
class Func_void_std__exception_ptr_java(private val function: (Throwable) -> Unit): Func_void_std__exception_ptr {
  @DoNotStrip
  override fun invoke(error: Throwable) {
    // Exceptions from the wrapped lambda propagate to the caller.
    return this.function(error)
  }
}
