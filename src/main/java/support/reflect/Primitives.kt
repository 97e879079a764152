/*
 * Type helpers: one gives a backticked class name for messages, the other gives the primitive for
 * a class, so Integer and int both give int.
 */
package support.reflect

import support.core.PropertyInfo

object Primitives {
    /** 提示信息中引用的类型名。 */
    @JvmStatic
    fun describeType(property: PropertyInfo): String = "`${property.rawType.name}`"

    /** 基本类型或其包装类对应的基本类型，否则为 null。 */
    @JvmStatic
    fun getPrimitiveType(cls: Class<*>): Class<*>? = cls.kotlin.javaPrimitiveType
}
