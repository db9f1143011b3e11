/*
 * Launches MainActivity through Robolectric's setup, which starts the React host, and prints its
 * parts. Then it creates a stream output, binds that output's ImageAnalysis use case as the camera
 * library would, and feeds in four generated frames, printing each packet the callback queued as a
 * line of text.
 */
package com.aldebex.mobile

import android.util.Size
import androidx.camera.core.ImageAnalysis
import com.jalderix.nitro.camera.MirrorMode
import com.jalderix.nitro.camera.public_.NativeCameraOutput
import com.jalderix.nitro.dankestream.HybridDankeStreamFactory
import com.jalderix.nitro.dankestream.StreamOutputOptions
import devices.YuvImage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric and prints what came up, then plays the JavaScript's and the
 * camera's part for the stream module and prints its packets: mvn test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val app = activity.application as MainApplication
    println("application: ${app.javaClass.name}")
    println("packages: ${app.reactHost.packages.joinToString { it.javaClass.name }}")
    println("screen: ${activity.javaClass.simpleName}, theme ${activity.resources.getResourceEntryName(activity.themeResId)}, " +
      "component ${activity.reactActivityDelegate.mainComponentName}")

    val packets = LinkedBlockingQueue<String>()
    val factory = HybridDankeStreamFactory()
    val output = factory.createStreamOutput(StreamOutputOptions(640.0, 480.0, 2_000_000.0, 30.0,
      { data, key, width, height, rotation ->
        val bytes = data.toByteArray()
        // The loop waits on this queue for each line. The first packet is a key packet and begins
        // with the SPS made from the size, 00 00 00 01 67 02 80 01 at 640x480. A delta packet is
        // the bare frame, which for i = 1 starts 01 02 03 04 05 06 07 08.
        packets += "packet: ${bytes.size} bytes ${bytes.take(8).joinToString(" ") { "%02x".format(it) }} ..., " +
          "key $key, ${width.toInt()}x${height.toInt()}, rotation ${rotation.toInt()}"
      },
      { println("error: ${it.message}") }))
    val prepared = (output as NativeCameraOutput).createUseCase(MirrorMode.AUTO, NativeCameraOutput.Config())
    val analysis = prepared.useCase as ImageAnalysis
    analysis.bind(listOf(Size(640, 480), Size(1280, 720)))
    prepared.onBound()
    // The frames are 0.1 s apart, which clears the 1/30 s gap. The first is a key frame because
    // the encoder has just started, and the third because of the request.
    for (i in 0 until 4) {
      if (i == 2) factory.requestKeyFrame()
      analysis.deliver(YuvImage.capture(640, 480, (i + 1) * 100_000_000L, 640, 2) { p, x, y -> p * 64 + x + y + i }, 90)
      println(packets.poll(5, SECONDS))
    }
    output.dispose()
  }
}
