/*
 * Loads the DankeStream native library through System.loadLibrary and skips the call once a load
 * has succeeded.
 */
package com.jalderix.nitro.dankestream

import android.util.Log

class DankeStreamOnLoad {
  companion object {
    private var didLoad = false
    @JvmStatic
    fun initializeNative() {
      if (didLoad) return
      try {
        Log.i(TAG, "Loading DankeStream C++ library...")
        System.loadLibrary("DankeStream")
        Log.i(TAG, "Successfully loaded DankeStream C++ library!")
        // Set only after success, so a failed load leaves the flag false and a later call tries
        // again.
        didLoad = true
      } catch (e: Error) {
        Log.e(TAG, "Failed to load DankeStream C++ library! Is it properly installed and linked? " +
                    "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        throw e
      }
    }
        private const val TAG = "DankeStreamOnLoad"
  }
}
