/*
 * Checks start-up under Robolectric. Before the first test, a listener is put on
 * ApplicationLifecycleDispatcher; it records each created application and each configuration
 * change in static lists, which the tests read from the end. Launching MainActivity runs its
 * delegate's onCreate, which starts the React host and so creates NitroModules, whose context one
 * test compares.
 */
package com.aldebex.mobile

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.NitroModulesPackage
import com.jalderix.nitro.dankestream.DankeStreamOnLoad
import com.jalderix.nitro.dankestream.DankeStreamPackage
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ApplicationLifecycleListener
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  /**
   * Robolectric makes a new application for each test, so this getter reads it again on every
   * access.
   */
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication

  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  @Test
  fun `app start loads React Native, tells Expo, and builds the host from the autolinked packages`() {
    // The list outlives each test, so its newest entry is this test's application.
    assertSame(app, created.last())
    assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertEquals(listOf(NitroModulesPackage::class.java, DankeStreamPackage::class.java), app.reactHost.packages.map { it.javaClass })
    assertTrue(ReflectionHelpers.getStaticField(DankeStreamOnLoad::class.java, "didLoad"))
  }

  @Test
  fun `main screen has AppTheme and a wrapped delegate for main, and starts the React host`() {
    val activity = launch()
    assertEquals(R.style.AppTheme, activity.themeResId)
    val delegate = activity.reactActivityDelegate
    assertTrue(delegate is ReactActivityDelegateWrapper)
    assertEquals("main", delegate.mainComponentName)
    assertEquals(DefaultNewArchitectureEntryPoint.fabricEnabled, delegate.isFabricEnabled)
    // Same object: the module got the context of this application's started host.
    assertSame(app.reactHost.currentReactContext, NitroModules.applicationContext)
    assertSame(app, NitroModules.applicationContext!!.applicationContext)
  }

  @Test
  fun `back finishes from S on, up to R a root activity moves to the back and others finish`() {
    val activity = launch()
    // At the run's SDK, 35 as restored below, back finishes even a root activity.
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      val root = launch()
      root.onBackPressed()
      assertFalse(root.isFinishing)
      val other = launch()
      // A launched activity counts as task root unless set otherwise, and the root case above
      // relies on that.
      shadowOf(other).setIsTaskRoot(false)
      other.onBackPressed()
      assertTrue(other.isFinishing)
    } finally {
      // This sits in finally so that a failed assertion cannot leave SDK_INT at R for later tests.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
  }

  @Test
  fun `configuration changes reach Expo's lifecycle listeners`() {
    // A copy of the current configuration that differs only in orientation.
    val config = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
    app.onConfigurationChanged(config)
    assertSame(config, changes.last())
  }

  companion object {
    /**
     * Static, so entries pile up across the tests.
     */
    val created = mutableListOf<Application>()
    val changes = mutableListOf<Configuration>()

    @BeforeClass
    @JvmStatic
    fun listen() {
      // Added before the first test's application is created, so that application's onCreate is
      // recorded too.
      ApplicationLifecycleDispatcher.listeners += object : ApplicationLifecycleListener {
        override fun onCreate(application: Application) {
          created += application
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
          changes += newConfig
        }
      }
    }
  }
}
