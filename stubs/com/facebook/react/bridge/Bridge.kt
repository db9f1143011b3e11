// Stand-in for React Native's bridge types (the host framework).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

/**
 * Empty here, unlike React Native's NativeModule, which declares getName.
 */
interface NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base)
