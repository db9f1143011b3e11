/*
 * Callback taking a Throwable and returning nothing, usable as a Kotlin lambda.
 */
package com.jalderix.nitro.dankestream

fun interface Func_void_std__exception_ptr : (Throwable) -> Unit {
  override fun invoke(error: Throwable)
}
