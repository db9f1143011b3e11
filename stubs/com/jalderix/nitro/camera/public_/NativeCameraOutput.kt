// Stand-in for the camera library's native output interface: the library asks an output for its
// CameraX use case, binds it to the camera, then runs the use case's callback.
package com.jalderix.nitro.camera.public_

import androidx.camera.core.UseCase
import com.jalderix.nitro.camera.MirrorMode

interface NativeCameraOutput {
  class Config

  class PreparedUseCase(val useCase: UseCase, val onBound: () -> Unit)

  fun createUseCase(mirrorMode: MirrorMode, config: Config): PreparedUseCase
}
