// Stand-in for a device's YUV_420_888 image (the camera's frames, the encoder's input images):
// Y, U and V planes over byte buffers, with the row and pixel strides given.
package devices

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

class YuvImage(
  private val w: Int,
  private val h: Int,
  private val timestampNs: Long,
  private val yuvPlanes: Array<Image.Plane>,
) : Image() {
  class Plane(private val data: ByteBuffer, private val row: Int, private val step: Int) : Image.Plane() {
    override fun getBuffer(): ByteBuffer = data
    override fun getRowStride() = row
    override fun getPixelStride() = step
  }

  override fun getFormat() = ImageFormat.YUV_420_888
  override fun getWidth() = w
  override fun getHeight() = h
  override fun getTimestamp() = timestampNs
  override fun getTransform() = 0
  override fun getScalingMode() = 0
  override fun getPlanes() = yuvPlanes
  /**
   * Does nothing here, unlike android.media.Image, whose close frees its buffers, after which its
   * getters throw IllegalStateException.
   */
  override fun close() {}

  companion object {
    /**
     * A frame as the camera captures it: sample (x, y) of plane p (0 = Y, 1 = U, 2 = V) is
     * pixel(p, x, y); rows are rowStride bytes apart, and chroma is planar (pixel stride 1, rows of
     * rowStride / 2) or interleaved U and V (pixel stride 2, rows of rowStride).
     */
    fun capture(
      width: Int,
      height: Int,
      timestampNs: Long,
      rowStride: Int,
      chromaPixelStride: Int,
      pixel: (Int, Int, Int) -> Int,
    ): YuvImage {
      val chromaRow = rowStride * chromaPixelStride / 2
      val chromaHeight = (height + 1) / 2
      val y = ByteBuffer.allocate(rowStride * height)
      val uv = if (chromaPixelStride == 1) List(2) { ByteBuffer.allocate(chromaRow * chromaHeight) }
      else ByteBuffer.allocate(chromaRow * chromaHeight).let { listOf(it, it.duplicate().apply { position(1) }.slice()) }
      for (row in 0 until height) for (col in 0 until width) y.put(row * rowStride + col, pixel(0, col, row).toByte())
      for (p in 1..2) for (row in 0 until chromaHeight) for (col in 0 until (width + 1) / 2) {
        uv[p - 1].put(row * chromaRow + col * chromaPixelStride, pixel(p, col, row).toByte())
      }
      return YuvImage(width, height, timestampNs, arrayOf(
        Plane(y, rowStride, 1), Plane(uv[0], chromaRow, chromaPixelStride), Plane(uv[1], chromaRow, chromaPixelStride)))
    }
  }
}
