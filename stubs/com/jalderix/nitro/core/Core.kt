// Stand-in for the Nitro runtime's core types: hybrid objects (a Kotlin half, with a C++ half that
// the runtime creates through createCxxPart) and the byte buffers handed to JavaScript.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  abstract class CxxPart(javaPart: HybridObject) {
    protected abstract fun initHybrid(): HybridData
  }

  protected abstract fun createCxxPart(): CxxPart

  /** Frees what the object holds; JavaScript calls it when it is done with the object. */
  open fun dispose() {}
}

class ArrayBuffer private constructor(private val bytes: ByteArray) {
  /** The bytes, as the JavaScript side reads them. */
  fun toByteArray(): ByteArray = bytes.copyOf()

  companion object {
    @JvmStatic
    fun copy(data: ByteArray): ArrayBuffer = ArrayBuffer(data.copyOf())
  }
}
