package com.jalderix.nitro.dankestream

import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.ArrayBuffer
import java.util.Objects

/** Stream output options: target size, bitrate, fps and the packet/error callbacks. */
@DoNotStrip
data class StreamOutputOptions(
  val width: Double,
  val height: Double,
  val bitrate: Double,
  val fps: Double,
  val onPacket: Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double,
  val onError: Func_void_std__exception_ptr
) {
  /**
   * Wraps plain Kotlin lambdas in the callback types the primary constructor takes.
   */
  constructor(
    width: Double,
    height: Double,
    bitrate: Double,
    fps: Double,
    onPacket: (ArrayBuffer, Boolean, Double, Double, Double) -> Unit,
    onError: (Throwable) -> Unit
  ) : this(
    width, height, bitrate, fps,
    Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double_java(onPacket),
    Func_void_std__exception_ptr_java(onError)
  )

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StreamOutputOptions) return false
    // Callbacks take part in equality, so two option sets with identical numbers but different
    // callback objects are unequal unless the callbacks compare equal.
    return Objects.deepEquals(width, other.width) &&
      Objects.deepEquals(height, other.height) &&
      Objects.deepEquals(bitrate, other.bitrate) &&
      Objects.deepEquals(fps, other.fps) &&
      Objects.deepEquals(onPacket, other.onPacket) &&
      Objects.deepEquals(onError, other.onError)
  }

  override fun hashCode(): Int {
    // Hashes the same six fields equals compares, keeping hashCode consistent with it.
    return arrayOf<Any?>(width, height, bitrate, fps, onPacket, onError).contentDeepHashCode()
  }

  companion object {
    @DoNotStrip
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      width: Double,
      height: Double,
      bitrate: Double,
      fps: Double,
      onPacket: Func_void_std__shared_ptr_ArrayBuffer__bool_double_double_double,
      onError: Func_void_std__exception_ptr
    ): StreamOutputOptions {
      return StreamOutputOptions(width, height, bitrate, fps, onPacket, onError)
    }
  }
}
