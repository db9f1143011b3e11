// Stand-in for CameraX's resolution selection; ImageAnalysis.bind applies it.
package androidx.camera.core.resolutionselector

import android.util.Size

class ResolutionSelector private constructor(val resolutionStrategy: ResolutionStrategy?) {
  class Builder {
    private var strategy: ResolutionStrategy? = null

    fun setResolutionStrategy(strategy: ResolutionStrategy) = apply { this.strategy = strategy }
    fun build() = ResolutionSelector(strategy)
  }
}

/** Only the rule the project asks for is known here: closest higher, then lower. */
class ResolutionStrategy(val boundSize: Size, fallbackRule: Int) {
  /**
   * The fallback rule is dropped here, unlike CameraX, which applies it.
   */
  companion object {
    const val FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER = 1
  }
}
