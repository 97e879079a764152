/*
 * Theme lookups: resolveAttribute follows references to the final value. clampInt bounds a value,
 * so 15 in 0..10 gives 10, and it throws when min exceeds max.
 */
package support.theme

import android.content.Context
import android.util.TypedValue

object ThemeAttrs {
    /**
     * 主题中解析后的属性值；主题没有该属性时返回 null。
     */
    @JvmStatic
    fun getTypedValue(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }

    @JvmStatic
    fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
