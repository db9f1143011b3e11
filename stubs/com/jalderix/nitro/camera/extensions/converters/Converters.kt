// Stand-in for the camera library's type converters.
package com.jalderix.nitro.camera.extensions.converters

import com.jalderix.nitro.camera.Size

fun android.util.Size.toSize(): Size = Size(width.toDouble(), height.toDouble())
