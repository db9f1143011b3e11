/*
 * Drives HybridDankeStreamOutput from camera frame to packet under Robolectric. Each test creates
 * an output whose callbacks fill blocking queues, binds its ImageAnalysis use case, delivers
 * frames from frame() and polls for the result. planar() rebuilds, from the same pixel() formula,
 * the unpadded planar frame the encoder should get; since the shadow encoder passes its input
 * through, a packet's frame bytes must equal it. Callbacks may come on another thread, so every
 * read waits up to five seconds.
 */
package com.jalderix.nitro.dankestream

import android.net.wifi.WifiManager
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageAnalysis
import com.aldebex.mobile.MainActivity
import com.jalderix.nitro.camera.CameraOrientation
import com.jalderix.nitro.camera.MirrorMode
import com.jalderix.nitro.camera.public_.NativeCameraOutput
import devices.YuvImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StreamTest {
  private class Packet(val bytes: ByteArray, val key: Boolean, val width: Int, val height: Int, val rotation: Int)

  private val packets = LinkedBlockingQueue<Packet>()
  private val errors = LinkedBlockingQueue<Throwable>()
  @Volatile private var packetFails = false
  private val factory = HybridDankeStreamFactory()
  private val wifi get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java))

  @Before
  fun startApp() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
  }

  private fun output() = factory.createStreamOutput(StreamOutputOptions(640.0, 480.0, 2e6, 30.0,
    { data, key, w, h, r ->
      if (packetFails) { packetFails = false; error("packet callback failed") }
      packets += Packet(data.toByteArray(), key, w.toInt(), h.toInt(), r.toInt()) },
    { errors += it })) as HybridDankeStreamOutput

  /** Binds the output's use case as the camera library does, on a camera offering these sizes. */
  private fun bind(output: HybridDankeStreamOutput, vararg sizes: Size): ImageAnalysis {
    // Order matters: bind picks the size, and onBound lets the output read it; before onBound,
    // currentResolution is still null.
    val prepared = output.createUseCase(MirrorMode.AUTO, NativeCameraOutput.Config())
    val analysis = prepared.useCase as ImageAnalysis
    analysis.bind(sizes.asList())
    prepared.onBound()
    return analysis
  }

  /**
   * Planes differ by 60, columns by 3 and rows by 7, so a misplaced sample shows up. For example,
   * pixel(1, 2, 3, 0) = 60 + 6 + 21 = 87, wrapped to a byte when written.
   */
  private fun pixel(plane: Int, x: Int, y: Int, seed: Int) = plane * 60 + x * 3 + y * 7 + seed

  /**
   * Rows carry 8 bytes of padding by default, so a match with planar() shows the padding was
   * dropped.
   */
  private fun frame(width: Int, height: Int, seconds: Double, seed: Int = 0, rowStride: Int = width + 8, chromaPixelStride: Int = 1) =
    YuvImage.capture(width, height, (seconds * 1e9).toLong(), rowStride, chromaPixelStride) { p, x, y -> pixel(p, x, y, seed) }

  /** What the encoder is to get: the frame's pixels as planar Y, U, V, rows unpadded. */
  private fun planar(width: Int, height: Int, seed: Int = 0) = ByteArrayOutputStream().apply {
    for (p in 0..2) {
      // Chroma is halved in both directions: 640x480 gives 307200 Y bytes and 76800 each for U and
      // V, 460800 in all.
      val d = if (p == 0) 1 else 2
      for (y in 0 until height / d) for (x in 0 until width / d) write(pixel(p, x, y, seed))
    }
  }.toByteArray()

  private fun next() = packets.poll(5, SECONDS) ?: throw AssertionError("no packet")

  /**
   * Compares only the tail, because a key packet carries SPS and PPS in front of the frame.
   */
  private fun assertFrame(expected: ByteArray, packet: Packet) =
    assertArrayEquals(expected, packet.bytes.copyOfRange(packet.bytes.size - expected.size, packet.bytes.size))

  @Test
  fun `an output holds a Wi-Fi lock and binds an unrotated YUV analysis at the asked size`() {
    val output = output()
    assertSame(output, HybridDankeStreamOutput.current)
    assertEquals(1, wifi.activeLockCount)
    val prepared = output.createUseCase(MirrorMode.AUTO, NativeCameraOutput.Config())
    val analysis = prepared.useCase as ImageAnalysis
    assertEquals(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888, analysis.outputImageFormat)
    assertFalse(analysis.isOutputImageRotationEnabled)
    assertEquals(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST, analysis.backpressureStrategy)
    analysis.bind(listOf(Size(320, 240), Size(640, 480), Size(1280, 720)))
    assertNull(output.currentResolution)
    prepared.onBound()
    // The device offers the asked 640x480, so it is taken over 320x240 and 1280x720.
    assertEquals(com.jalderix.nitro.camera.Size(640.0, 480.0), output.currentResolution)
    output.outputOrientation = CameraOrientation.LEFT
    // Target rotation 90 against a sensor at 90 degrees gives (90 - 90 + 360) % 360 = 0.
    assertEquals(Surface.ROTATION_90, analysis.targetRotation)
    analysis.deliver(frame(640, 480, 1.0), 90)
    assertEquals(0, next().rotation)
  }

  @Test
  fun `frames become packets with their size and rotation, SPS and PPS before key frames only`() {
    val analysis = bind(output(), Size(640, 480))
    analysis.deliver(frame(640, 480, 1.0), 90)
    analysis.deliver(frame(640, 480, 1.1, seed = 1), 90)
    // The two frames are 0.1 s apart, past the 1/30 s gap, so both are encoded. The key packet is
    // longer than 460800 bytes because of its SPS and PPS.
    val first = next()
    assertTrue(first.key)
    assertTrue(first.bytes.size > planar(640, 480).size)
    assertFrame(planar(640, 480), first)
    val second = next()
    assertFalse(second.key)
    assertArrayEquals(planar(640, 480, 1), second.bytes)
    assertEquals(listOf(640, 480, 90), listOf(second.width, second.height, second.rotation))
  }

  @Test
  fun `frames closer than the fps gap are dropped`() {
    val analysis = bind(output(), Size(640, 480))
    analysis.deliver(frame(640, 480, 1.0), 90)
    // 1.01 s comes 0.01 s after the last encoded frame, under 1/30 s, so it is dropped. 1.04 s is
    // kept even though it is only 0.03 s after 1.01 s, so the gap counts from the last encoded
    // frame.
    analysis.deliver(frame(640, 480, 1.01, seed = 1), 90)
    analysis.deliver(frame(640, 480, 1.04, seed = 2), 90)
    next()
    assertArrayEquals(planar(640, 480, 2), next().bytes)
  }

  @Test
  fun `odd sizes are cut to even and interleaved chroma is copied sample by sample`() {
    // 641x481 with 656-byte rows and interleaved U and V must come out as the 640x480 planar
    // frame. So the odd column and row are cut, and chroma is taken from every other byte.
    bind(output(), Size(641, 481)).deliver(frame(641, 481, 1.0, rowStride = 656, chromaPixelStride = 2), 90)
    val packet = next()
    assertEquals(listOf(640, 480), listOf(packet.width, packet.height))
    assertFrame(planar(640, 480), packet)
  }

  @Test
  fun `a size change configures a new encoder`() {
    val output = output()
    bind(output, Size(640, 480)).deliver(frame(640, 480, 1.0), 90)
    next()
    // Rebinding at 320x240 starts a new encoder, and its first frame is a key frame.
    bind(output, Size(320, 240)).deliver(frame(320, 240, 1.1, seed = 3), 90)
    val packet = next()
    assertTrue(packet.key)
    assertEquals(listOf(320, 240), listOf(packet.width, packet.height))
    assertFrame(planar(320, 240, 3), packet)
  }

  @Test
  fun `requestKeyFrame makes the next frame a key frame, and without an output does nothing`() {
    val output = output()
    val analysis = bind(output, Size(640, 480))
    analysis.deliver(frame(640, 480, 1.0), 90)
    analysis.deliver(frame(640, 480, 1.1), 90)
    next()
    assertFalse(next().key)
    factory.requestKeyFrame()
    analysis.deliver(frame(640, 480, 1.2), 90)
    assertTrue(next().key)
    output.dispose()
    // No output is current after dispose, so this call only has to not throw.
    factory.requestKeyFrame()
  }

  @Test
  fun `an encoding or packet callback failure reaches onError and the next frame gets a new encoder`() {
    val analysis = bind(output(), Size(640, 480))
    analysis.deliver(frame(640, 480, 1.0), 90)
    next()
    // The planes of a 320x240 frame under a 640x480 header are too short, so encoding fails; the
    // 1.1 s timestamp passes the gap.
    analysis.deliver(YuvImage(640, 480, 1_100_000_000, frame(320, 240, 1.1).planes), 90)
    assertTrue(errors.poll(5, SECONDS)!!.message!!.startsWith("视频流编码出错："))
    analysis.deliver(frame(640, 480, 1.2), 90)
    // The failed encoder was dropped, so this frame starts a new one and is therefore a key frame.
    assertTrue(next().key)
    packetFails = true
    analysis.deliver(frame(640, 480, 1.3), 90)
    assertEquals("视频流编码出错：packet callback failed", errors.poll(5, SECONDS)?.message)
    analysis.deliver(frame(640, 480, 1.4), 90)
    assertTrue(next().key)
  }

  @Test
  fun `a size no encoder takes is reported through onError`() {
    // 1920x1080, the only size offered, is bound as the closest bigger one. Its frame needs
    // 3110400 bytes, more than the shadow encoder's 1382400, so configuring fails.
    bind(output(), Size(1920, 1080)).deliver(frame(1920, 1080, 1.0), 90)
    assertEquals("视频流编码出错：手机的 H.264 编码器打不开", errors.poll(5, SECONDS)?.message)
  }

  @Test
  fun `dispose releases the Wi-Fi lock and the encoder and clears current`() {
    val output = output()
    bind(output, Size(640, 480)).deliver(frame(640, 480, 1.0), 90)
    next()
    output.dispose()
    assertNull(HybridDankeStreamOutput.current)
    assertEquals(0, wifi.activeLockCount)
    // awaitTermination returns true only once the executor has been shut down and its tasks have
    // ended.
    assertTrue(ReflectionHelpers.getField<ExecutorService>(output, "executor").awaitTermination(5, SECONDS))
    assertNull(ReflectionHelpers.getField(output, "codec"))
  }
}
