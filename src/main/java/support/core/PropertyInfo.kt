/*
 * Tests types by assignability, so subclasses and implementations match; maps count as containers
 * separately because Map is not a Collection.
 */
package support.core

/**
 * 属性的类型信息。
 */
class PropertyInfo(@JvmField val rawType: Class<*>) {
    /** 集合、映射或数组类型。 */
    fun isContainerType(): Boolean =
        Collection::class.java.isAssignableFrom(rawType) || isMapType() || rawType.isArray

    fun isMapType(): Boolean = Map::class.java.isAssignableFrom(rawType)

    /** 该类型是 cls 或其子类型。 */
    fun isOfType(cls: Class<*>): Boolean = cls.isAssignableFrom(rawType)
}
