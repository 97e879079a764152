/*
 * Gives static access to a view's transition alpha, which is kept apart from its regular alpha.
 */
package support.view

import android.view.View

/**
 * 视图过渡透明度的平台调用。
 */
object ViewAlphaApi {
    @JvmStatic
    fun setTransitionAlpha(view: View, alpha: Float) {
        view.transitionAlpha = alpha
    }

    @JvmStatic
    fun getTransitionAlpha(view: View): Float = view.transitionAlpha
}
