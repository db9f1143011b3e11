/*
 * Callback receiving a buffer, a key-frame flag and width, height and rotation values, returning
 * nothing.
 */
package com.jalderix.nitro.dankestream

import com.jalderix.nitro.core.ArrayBuffer

fun interface Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double : (ArrayBuffer, Boolean, Double, Double, Double) -> Unit {
  override fun invoke(data: ArrayBuffer, keyFrame: Boolean, width: Double, height: Double, rotation: Double)
}
