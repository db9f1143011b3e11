// Stand-in for the camera library's output types: what a camera output is, and the spec that
// outputs written for it implement.
package com.jalderix.nitro.camera

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject

enum class MediaType { VIDEO }

enum class MirrorMode { AUTO }

/** Where the top of the device points. */
enum class CameraOrientation { UP, LEFT, DOWN, RIGHT }

data class Size(val width: Double, val height: Double)

abstract class HybridCameraOutputSpec : HybridObject() {
  protected class CxxPart(javaPart: HybridCameraOutputSpec) : HybridObject.CxxPart(javaPart) {
    external override fun initHybrid(): HybridData
  }

  override fun createCxxPart(): HybridObject.CxxPart = CxxPart(this)

  abstract val mediaType: MediaType
  abstract var outputOrientation: CameraOrientation
  abstract val mirrorMode: MirrorMode
  abstract val currentResolution: Size?
}
