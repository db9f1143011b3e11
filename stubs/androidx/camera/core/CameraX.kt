// Stand-in for CameraX's core use cases, with the camera device's part: binding a use case at a size
// the device offers, and handing the device's YUV_420_888 frames to the analyzer on its executor.
package androidx.camera.core

import android.media.Image
import android.util.Size
import android.view.Surface
import androidx.camera.core.resolutionselector.ResolutionSelector
import java.util.concurrent.Executor

abstract class UseCase

class ResolutionInfo(val resolution: Size)

interface ImageInfo {
  val timestamp: Long
  val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
  val imageInfo: ImageInfo
  val image: Image?
}

class ImageAnalysis private constructor(
  val outputImageFormat: Int,
  val isOutputImageRotationEnabled: Boolean,
  val backpressureStrategy: Int,
  private val resolutionSelector: ResolutionSelector?,
) : UseCase() {
  fun interface Analyzer {
    fun analyze(imageProxy: ImageProxy)
  }

  class Builder {
    private var format = OUTPUT_IMAGE_FORMAT_YUV_420_888
    private var rotationEnabled = false
    private var strategy = STRATEGY_KEEP_ONLY_LATEST
    private var selector: ResolutionSelector? = null

    fun setOutputImageFormat(format: Int) = apply { this.format = format }
    fun setOutputImageRotationEnabled(enabled: Boolean) = apply { rotationEnabled = enabled }
    fun setResolutionSelector(selector: ResolutionSelector) = apply { this.selector = selector }
    fun setBackpressureStrategy(strategy: Int) = apply { this.strategy = strategy }
    fun build() = ImageAnalysis(format, rotationEnabled, strategy, selector)
  }

  var targetRotation: Int = Surface.ROTATION_0
  var resolutionInfo: ResolutionInfo? = null
    private set
  private var analyzer: Pair<Executor, Analyzer>? = null

  fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    this.analyzer = executor to analyzer
  }

  /**
   * The camera binds this use case: the selector's bound size if the device offers it, else the
   * closest bigger size, else the biggest smaller one.
   */
  fun bind(deviceSizes: List<Size>) {
    val bound = resolutionSelector?.resolutionStrategy?.boundSize
    val area = { s: Size -> s.width.toLong() * s.height }
    // Aspect ratio plays no part here, unlike CameraX, whose resolution selection also applies an
    // aspect-ratio strategy that defaults to 4:3.
    val size = deviceSizes.firstOrNull { it == bound }
      ?: bound?.let { b -> deviceSizes.filter { area(it) > area(b) }.minByOrNull(area) }
      ?: deviceSizes.maxBy(area)
    resolutionInfo = ResolutionInfo(size)
  }

  /**
   * The camera device hands over a frame: it goes to the analyzer on its executor, or is closed while
   * none is set. Its rotation turns a back camera's image upright on a display at the target rotation.
   */
  fun deliver(image: Image, sensorOrientation: Int) {
    val (executor, analyzer) = analyzer ?: return image.close()
    val rotation = (sensorOrientation - targetRotation * 90 + 360) % 360
    // Every frame is queued to the executor whatever the backpressure strategy. CameraX differs:
    // with STRATEGY_KEEP_ONLY_LATEST it drops frames that arrive while the analyzer still holds
    // one.
    executor.execute { analyzer.analyze(Frame(image, rotation)) }
  }

  private class Frame(override val image: Image, override val rotationDegrees: Int) : ImageProxy, ImageInfo {
    override val imageInfo: ImageInfo
      get() = this
    override val timestamp: Long
      get() = image.timestamp

    override fun close() = image.close()
  }

  companion object {
    const val OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1
    const val STRATEGY_KEEP_ONLY_LATEST = 0
  }
}
