// Stand-in for React Native's release levels (the host framework).
package com.facebook.react.common

/**
 * React Native also has EXPERIMENTAL and CANARY.
 */
enum class ReleaseLevel { STABLE }
