// Stand-in for the camera library's orientation helpers.
package com.jalderix.nitro.camera.extensions

import android.view.Surface
import com.jalderix.nitro.camera.CameraOrientation

/** The display rotation of a device whose top points this way. */
val CameraOrientation.surfaceRotation: Int
  get() = when (this) {
    CameraOrientation.UP -> Surface.ROTATION_0
    CameraOrientation.LEFT -> Surface.ROTATION_90
    CameraOrientation.DOWN -> Surface.ROTATION_180
    CameraOrientation.RIGHT -> Surface.ROTATION_270
  }
