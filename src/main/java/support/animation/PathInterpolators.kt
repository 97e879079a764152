/*
 * Static factories for Java callers: a cubic Bézier from (0,0) to (1,1) through two control
 * points, or any path.
 */
package support.animation

import android.graphics.Path
import android.view.animation.PathInterpolator

object PathInterpolators {
    @JvmStatic
    fun cubicBezier(x1: Float, y1: Float, x2: Float, y2: Float): PathInterpolator = PathInterpolator(x1, y1, x2, y2)

    @JvmStatic
    fun pathInterpolator(path: Path): PathInterpolator = PathInterpolator(path)
}
