// Stand-in for the phone's H.264 encoder (a device): a Robolectric shadow over Robolectric's own
// MediaCodec one, which copies each queued input to an output. This one gives a writable YUV input
// image over the input buffer, puts out a codec-config buffer (SPS and PPS, made from the configured
// size) first after each start, flags the first frame after a start and the frame after each
// sync-frame request as key frames, and passes each frame's bytes through. Like a real encoder, it
// refuses at configure a size whose frame outgrows its buffers.
package devices

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec

@Implements(MediaCodec::class)
class ShadowH264Encoder : ShadowMediaCodec() {
  private var width = 0
  private var height = 0
  @Volatile private var keyNext = false

  @Implementation
  override fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {
    addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, CodecConfig(BUFFER_SIZE, BUFFER_SIZE, object : CodecConfig.Codec {
      override fun process(input: ByteBuffer, output: ByteBuffer) {
        output.put(input)
      }

      override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        width = format.getInteger(MediaFormat.KEY_WIDTH)
        height = format.getInteger(MediaFormat.KEY_HEIGHT)
        require(width * height * 3 / 2 <= BUFFER_SIZE) { "unsupported size ${width}x$height" }
      }
    }))
    super.__constructor__(name, nameIsType, encoder)
  }

  @Implementation
  override fun native_start() {
    super.native_start()
    keyNext = true
    val csd = byteArrayOf(0, 0, 0, 1, 0x67, (width shr 8).toByte(), width.toByte(),
      (height shr 8).toByte(), height.toByte(), 0, 0, 0, 1, 0x68)
    val index = native_dequeueInputBuffer(0)
    getBuffer(true, index).put(csd)
    native_queueInputBuffer(index, 0, csd.size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
  }

  @Implementation
  override fun native_queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
    // Key frames follow only a start or a sync-frame request here; a real encoder also makes them
    // at its configured KEY_I_FRAME_INTERVAL.
    val key = keyNext && flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0
    if (key) keyNext = false
    super.native_queueInputBuffer(index, offset, size, presentationTimeUs,
      if (key) flags or MediaCodec.BUFFER_FLAG_KEY_FRAME else flags)
  }

  @Implementation
  protected fun setParameters(keys: Array<String>, values: Array<Any?>) {
    if (MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME in keys) keyNext = true
  }

  /** An I420 image over the input buffer: Y, then U, then V. */
  @Implementation
  protected fun getImage(input: Boolean, index: Int): Image? {
    val buffer = getBuffer(input, index)
    if (!input || buffer == null) return null
    val y = width * height
    fun plane(offset: Int, length: Int, rowStride: Int) =
      YuvImage.Plane(buffer.duplicate().apply { position(offset); limit(offset + length) }.slice(), rowStride, 1)
    // Always planar I420 with pixel stride 1 here; a real encoder's flexible YUV input image may
    // interleave U and V with pixel stride 2.
    return YuvImage(width, height, 0, arrayOf(plane(0, y, width), plane(y, y / 4, width / 2), plane(y * 5 / 4, y / 4, width / 2)))
  }

  companion object {
    /** A 1280x720 frame. */
    private const val BUFFER_SIZE = 1280 * 720 * 3 / 2
  }
}
