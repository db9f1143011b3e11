package com.aldebex.mobile

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and prints what came up: mvn test -Dtest=AppExample */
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
  }
}
