/*
 * createStreamOutput builds a new HybridDankeStreamOutput on each call; requestKeyFrame forwards
 * to the current output.
 */
package com.jalderix.nitro.dankestream

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.camera.HybridCameraOutputSpec

@DoNotStrip
@Keep
class HybridDankeStreamFactory : HybridDankeStreamFactorySpec() {
  override fun requestKeyFrame() {
    // Does nothing when no output is current.
    HybridDankeStreamOutput.current?.requestKeyFrame()
  }

  override fun createStreamOutput(options: StreamOutputOptions): HybridCameraOutputSpec =
    HybridDankeStreamOutput(options)
}
