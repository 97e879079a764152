/*
 * A static tint call for Java callers, leaving the drawable to apply the colour itself.
 */
package support.drawable

import android.graphics.drawable.Drawable

object DrawableTints {
    @JvmStatic
    fun setTint(drawable: Drawable, color: Int) {
        drawable.setTint(color)
    }
}
