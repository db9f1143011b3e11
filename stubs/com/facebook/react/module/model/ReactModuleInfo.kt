// Stand-in for React Native's module descriptions (the host framework).
package com.facebook.react.module.model

/**
 * Only a name here; React Native's also carries a class name and flags.
 */
class ReactModuleInfo(val name: String)

fun interface ReactModuleInfoProvider {
  fun getReactModuleInfos(): Map<String, ReactModuleInfo>
}
