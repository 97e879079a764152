/*
 * Provides Android compatibility helpers through an abstract base: subclasses supply the layout,
 * offset and display checks, and this class handles view alpha and visibility directly. The
 * companion holds static helpers for theme attributes, motion easing, emoji font lookup,
 * reflection, default values and range checks. Both alpha methods share the useTransitionAlpha
 * switch. The first NoSuchMethodError from ViewAlphaApi turns it off for every instance, and all
 * later calls then use View.alpha. setViewVisibility looks up View.mViewFlags by reflection once
 * and caches the field, or its absence, in companion statics. resolveMotionEasing relies on
 * isFunctionCall and parseControlPoint to turn a theme string into an interpolator.
 */
package support.util

import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.fonts.FontStyle
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlin.reflect.KClass

import support.animation.PathInterpolators
import support.contract.CompatContract
import support.core.PathDataParser
import support.core.PropertyInfo
import support.drawable.DrawableTints
import support.emoji.EmojiConfig
import support.emoji.FontMetadataLoader
import support.emoji.SignatureV28Helper
import support.font.EmojiFontRequest
import support.graphics.PathNode
import support.hooks.CompatHooks
import support.reflect.Primitives
import support.signature.SignatureHelper
import support.theme.ThemeAttrs
import support.view.ViewAlphaApi

/**
 * 主题属性、动画插值、表情字体、反射与视图透明度等兼容工具方法；抽象操作由子类实现。
 */
abstract class ViewCompatUtils : CompatContract, CompatHooks {

    /**
     * The abstract members below have no body here, so concrete subclasses must supply each one;
     * none of this class's own methods call them.
     */
    abstract fun setMarginRelative(lp: ViewGroup.MarginLayoutParams, marginStart: Int, marginEnd: Int)

    abstract fun getMarginStart(lp: ViewGroup.MarginLayoutParams): Int

    abstract fun getFractionOf(i: Int): Float

    abstract fun getLayoutDirection(): Int

    abstract fun getMinimumHeightValue(): Int

    abstract fun getWidthOffset(): Int

    abstract fun getHeightOffset(): Int

    abstract fun getViewOffset(view: View): Int

    abstract fun getAnchorOffset(parent: CoordinatorLayout): Int

    abstract fun getCollapsedOffset(): Int

    abstract fun applyAlpha(view: View, alpha: Float): Boolean

    abstract fun isEligibleFraction(fraction: Float): Boolean

    abstract fun isViewDisplayed(child: View?): Boolean

    abstract fun isWithinBounds(a: Float, b: Float): Boolean

    /**
     * 设置视图的透明度，用于实现过渡动画。
     * @param view 需要设置透明度的视图。
     * @param alpha 透明度值，浮点数类型，取值范围在0.0（完全透明）到1.0（完全不透明）之间。
     */
    open fun setTransitionAlpha(view: View, alpha: Float) {
        // The first NoSuchMethodError clears the shared flag, so this call and every later one, on
        // any instance, fall through to View.alpha without trying ViewAlphaApi again.
        if (useTransitionAlpha) {
            try {
                ViewAlphaApi.setTransitionAlpha(view, alpha)
                // Returning here keeps the fallback assignment below from overwriting the
                // transition alpha that was just set.
                return
            } catch (e: NoSuchMethodError) {
                useTransitionAlpha = false
            }
        }
        view.alpha = alpha
    }

    /**
     * 获取视图的透明度，如果启用了透明度动画，则返回过渡动画中的透明度，否则返回视图本身的透明度。
     * @param view 需要获取透明度的视图。
     * @return 视图的透明度值。
     */
    open fun getTransitionAlpha(view: View): Float {
        // This method shares its switch with setTransitionAlpha, so a failure in either one routes
        // both to the plain alpha property from then on.
        if (useTransitionAlpha) {
            try {
                return ViewAlphaApi.getTransitionAlpha(view)
            } catch (e: NoSuchMethodError) {
                useTransitionAlpha = false
            }
        }
        return view.alpha
    }

    /**
     * 设置视图的可见性。
     * @param view 需要设置可见性的视图
     * @param visibility 可见性的值，可以是View.VISIBLE、View.INVISIBLE或View.GONE
     */
    open fun setViewVisibility(view: View, visibility: Int) {
        // The fetched flag is set even when the field is missing, so later calls do not retry the
        // reflection and simply return at the null check below.
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags").also {
                    it.isAccessible = true
                }
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }
            viewFlagsFieldFetched = true
        }
        // With no field available, the call has no effect and the view's visibility stays as it
        // was.
        val viewFlagsField = viewFlagsField ?: return
        try {
            val viewFlags = viewFlagsField.getInt(view)
            // The code clears bits 4 and 8 (the INVISIBLE and GONE values) and ORs in the new
            // value, without going through setVisibility. For example, flags 0x18 with INVISIBLE
            // (4) become 0x18 and inv(0xC) = 0x10, then 0x10 or 4 = 0x14.
            viewFlagsField.setInt(view, viewFlags and 0x0000000C.inv() or visibility)
        } catch (e: IllegalAccessException) {
        }
    }

    /**
     * Companion state lives in static fields shared by all subclasses and instances; the helper
     * functions below keep no state of their own.
     */
    companion object {
        /**
         * 透明度过渡 API 是否仍可调用；调用失败后置为 false。
         */
        @JvmField
        var useTransitionAlpha = true

        /**
         * 反射得到的 View.mViewFlags 字段，获取失败时为 null。
         */
        @JvmField
        var viewFlagsField: Field? = null

        /**
         * 是否已尝试获取 View.mViewFlags 字段。
         */
        @JvmField
        var viewFlagsFieldFetched = false

        /**
         * 获取主题中的十进制整数属性值。
         * @param context 上下文
         * @param attribute 主题属性 ID
         * @param defaultValue 属性不存在或不是十进制整数时返回的值
         * @return 属性值或默认值
         */
        @JvmStatic
        fun getThemeInt(context: Context, attribute: Int, defaultValue: Int): Int {
            val value = ThemeAttrs.getTypedValue(context, attribute)
            // Only TYPE_INT_DEC counts. A null TypedValue, or an attribute set as a hex integer,
            // boolean, reference or dimension, yields defaultValue.
            return if (value != null && value.type == TypedValue.TYPE_INT_DEC) {
                value.data
            } else {
                defaultValue
            }
        }

        /**
         * 为 Drawable 设置着色
         * @param drawable 要着色的 Drawable
         * @param color 着色颜色
         */
        @JvmStatic
        fun setDrawableTint(drawable: Drawable, color: Int) {
            DrawableTints.setTint(drawable, color)
        }

        /**
         * 获取主题属性资源 ID
         * @param context 上下文
         * @param attribute 主题属性 ID
         * @return 资源 ID，未找到时为 -1
         */
        @JvmStatic
        fun getThemeResourceId(context: Context, attribute: Int): Int {
            // The attribute is read from the platform Animation_Activity style resource passed as
            // the first argument, not from the context's current theme. Index 0 is used because
            // exactly one attribute is requested.
            val typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attribute))
            val defaultValue = -1
            val result = typedArray.getResourceId(0, defaultValue)
            // The result has already been copied into a local, so recycling the TypedArray before
            // returning does not affect it.
            typedArray.recycle()
            return result
        }

        /**
         * 检查给定的起始索引和结束索引范围是否有效。
         * @param fromIndex 起始索引
         * @param toIndex 结束索引
         * @param size 范围大小
         */
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are checked before ordering, so fromIndex -1 with toIndex -3 reports
            // IndexOutOfBoundsException, not IllegalArgumentException. fromIndex equal to toIndex
            // is an empty range and passes.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            // For example, fromIndex 5, toIndex 3 and size 10 pass the bounds check and fail here.
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /**
         * 获取Java时间模块的日期提示信息。
         * @param bean 包含属性信息的属性对象
         * @return 如果属性是java.time包或org.joda.time包下的类，则返回日期提示信息，否则返回null
         */
        @JvmStatic
        fun getJavaTimeModuleHint(bean: PropertyInfo): String? {
            // The prefix "java.time." is 10 characters long, so searching for a dot from index 10
            // finds one only in a subpackage. java.time.LocalDate gets a hint, while
            // java.time.chrono.ChronoLocalDate returns null.
            val typeAndModule = if (bean.rawType.name.startsWith("java.time.")) {
                when {
                    bean.rawType.name.indexOf('.', 10) < 0 -> "Java 8 date/time" to "com.fasterxml.jackson.datatype:jackson-datatype-jsr310"
                    else -> return null
                }
            } else if (bean.rawType.name.startsWith("org.joda.time.")) {
                "Joda date/time" to "com.fasterxml.jackson.datatype:jackson-datatype-joda"
            } else {
                return null
            }
            // Primitives.describeType supplies the type's text, and the message names the Jackson
            // module artifact to register for that family.
            return "${typeAndModule.first} type ${Primitives.describeType(bean)} not supported by default: add Module " +
                    "\"" + typeAndModule.second + "\" to enable handling"
        }

        /**
         * 将给定的值限制在指定的范围内。
         * @param value 要限制的值。
         * @param min 范围的最小值。
         * @param max 范围的最大值。
         * @return 限制在 [min, max] 范围内的值。
         */
        @JvmStatic
        fun coerceInRange(value: Int, min: Int, max: Int): Int {
            // An inverted range throws even when value lies between the two bounds. Otherwise
            // value 15 with min 0 and max 10 returns 10, and value -2 returns 0.
            if (min > max) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
            }
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        /**
         * 创建默认的表情配置。
         * @param context 上下文对象，用于获取系统的包管理器。
         * @return 默认的表情配置，如果找不到系统的表情字体提供程序或读取其签名失败，则返回null
         */
        @JvmStatic
        fun createDefaultEmojiConfig(context: Context): EmojiConfig? {
            // SignatureV28Helper is chosen from API 28 (P) on and SignatureHelper before that;
            // both are used only through getSignatures below.
            val signatureHelper =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) SignatureV28Helper() else SignatureHelper()
            val pm = context.packageManager
            PathDataParser.checkNotNull("Package manager required to locate emoji font provider", pm)

            // 只采用系统应用提供的表情字体提供程序
            val emojiProviderInfo = pm.queryIntentContentProviders(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"),
                0
            ).firstNotNullOfOrNull { resolveInfo ->
                resolveInfo.providerInfo?.takeIf {
                    // Providers whose application info is null or lacks FLAG_SYSTEM are skipped.
                    // firstNotNullOfOrNull keeps the first match in query order, so a non-system
                    // provider listed first does not block a later system one.
                    val applicationInfo = it.applicationInfo
                    applicationInfo != null &&
                            (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                }
            }
            // When no system provider is found, fontRequest stays null and the method returns null
            // without reading any signatures.
            val fontRequest = emojiProviderInfo?.let { providerInfo ->
                try {
                    // Each signature becomes a byte array, and the whole list is wrapped in one
                    // outer list, giving the request a single certificate set.
                    EmojiFontRequest(
                        providerInfo.authority,
                        providerInfo.packageName,
                        "emojicompat-emoji-font",
                        signatureHelper.getSignatures(pm, providerInfo.packageName).map { it.toByteArray() }
                            .let { listOf(it) })
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package that cannot be found during the signature lookup is logged as a
                    // severe error and handled like the no-provider case.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            }
            return if (fontRequest != null) {
                EmojiConfig(
                    FontMetadataLoader(context, fontRequest)
                )
            } else {
                null
            }
        }

        /**
         * 创建一个视图模型的实例。
         * @param cls 视图模型的类。
         * @throws RuntimeException 如果无法创建实例，则抛出运行时异常。
         */
        @JvmStatic
        fun createViewModel(cls: Class<*>): ViewModel {
            val constructor: Constructor<*> = try {
                // Only a no-argument constructor is looked up. getDeclaredConstructor also finds
                // non-public ones, which the modifier check below rejects instead of forcing
                // access.
                cls.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            }
            if (!Modifier.isPublic(constructor.modifiers)) {
                throw RuntimeException("Cannot create an instance of $cls")
            }
            try {
                // The constructor is never made accessible, so a public constructor on an
                // inaccessible class raises IllegalAccessException, which is wrapped. A class that
                // is not a ViewModel fails at the cast.
                return constructor.newInstance() as ViewModel
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $cls", e)
            }
        }

        /**
         * 获取给定属性信息对象的默认值。
         */
        @JvmStatic
        fun defaultValueFor(property: PropertyInfo): Any? {
            val type = property.rawType
            // Primitive types are checked first and map to boxed zero values: int gives 0 and
            // boolean gives FALSE.
            val primitiveType = Primitives.getPrimitiveType(type)
            return if (primitiveType != null) {
                when (primitiveType) {
                    Integer.TYPE -> Integer.valueOf(0)
                    java.lang.Long.TYPE -> 0L
                    java.lang.Boolean.TYPE -> java.lang.Boolean.FALSE
                    java.lang.Double.TYPE -> 0.0
                    java.lang.Float.TYPE -> 0.0f
                    java.lang.Byte.TYPE -> 0.toByte()
                    java.lang.Short.TYPE -> 0.toShort()
                    java.lang.Character.TYPE -> '\u0000'
                    else -> throw IllegalArgumentException("Class ${primitiveType.name} is not a primitive type")
                }
            } else if (property.isContainerType() || property.isMapType()) {
                // Collections and maps get the JsonIncludeType.NON_EMPTY marker rather than an
                // empty instance, so the result for them is not itself a container.
                JsonIncludeType.NON_EMPTY
            } else if (type == String::class.java) {
                ""
            } else if (property.isOfType(Date::class.java)) {
                // Date and Calendar both default to millisecond 0 of the epoch. The calendar uses
                // GregorianCalendar's default time zone and locale.
                Date(0L)
            } else if (property.isOfType(Calendar::class.java)) {
                GregorianCalendar().apply {
                    timeInMillis = 0L
                }
            } else {
                // Any other reference type has no default and yields null.
                null
            }
        }

        /**
         * 将类型转换为对应的索引。
         * @param type 要转换的类型
         * @return 如果类型有效，则返回对应的索引，否则抛出异常。
         */
        @JvmStatic
        fun flagToIndex(type: Int): Int {
            // Each single-bit flag from 1 to 256 maps to its bit position; for example, 32 (binary
            // 100000) gives 5. Combined flags such as 3, and 0, throw.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
            }
        }

        /**
         * 判断内容文本是否符合指定的函数调用格式。
         * @param contentText 待判断的内容文本。
         * @param functionName 函数名称。
         * @return 如果内容文本形如 functionName(...)，则返回true，否则返回false。
         */
        @JvmStatic
        fun isFunctionCall(contentText: String, functionName: String): Boolean {
            // Both prefix and suffix must match exactly with no trimming, so " path(x)" with a
            // leading space returns false, while "path()" counts as a call.
            return contentText.startsWith("$functionName(") && contentText.endsWith(")")
        }

        /**
         * 解析动画缓动效果的控制点，该控制点是一个浮点数，取值范围为0到1。然后进行检查，如果控制点的数值超出范围，则抛出IllegalArgumentException异常。
         * @param controlPoints 动画缓动效果的控制点
         * @param index 控制点在数组中的索引
         * @return 返回解析后的控制点，如果不符合要求则抛出异常
         */
        @JvmStatic
        fun parseControlPoint(controlPoints: Array<String>, index: Int): Float {
            // toFloat throws NumberFormatException for non-numeric text but tolerates surrounding
            // spaces. The endpoints 0 and 1 are accepted.
            val controlPoint = controlPoints[index].toFloat()
            if (controlPoint < 0 || controlPoint > 1) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $controlPoint")
            }
            return controlPoint
        }

        /**
         * 将动画缓动效果的字符串表达式转换为对应的动画插值器。
         * @param defaultInterpolator 默认的动画插值器，主题中没有该属性时返回该插值器
         * @param attrId 缓动效果的主题属性 ID
         * @param context 上下文对象，用于访问资源和样式属性
         * @return 返回解析后的动画插值器，表达式格式不正确时抛出异常
         */
        @JvmStatic
        fun resolveMotionEasing(context: Context, attrId: Int, defaultInterpolator: TimeInterpolator): TimeInterpolator {
            val easing = TypedValue()
            // resolveAttribute with resolveRefs true follows references. An absent attribute
            // returns the default, while any resolved non-string value, such as a color or an
            // integer, throws.
            if (!context.theme.resolveAttribute(attrId, easing, true)) {
                return defaultInterpolator
            } else if (easing.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for " +
                            "?attr/motionEasing*Interpolator attributes or a string for " +
                            "?attr/motionEasing* attributes."
                )
            }
            val easingString = easing.string.toString()
            // A string that is neither cubic-bezier(...) nor path(...) is treated as a resource
            // and loaded by its resourceId, which is how @interpolator references reach
            // AnimationUtils.
            return if (isFunctionCall(easingString, "cubic-bezier") || isFunctionCall(easingString, "path")) {
                when {
                    isFunctionCall(easingString, "cubic-bezier") -> {
                        // "cubic-bezier(" is 13 characters, so the substring is the argument list.
                        // For example, "cubic-bezier(0.2, 0, 0, 1)" splits into four parts, and
                        // the spaces after the commas do not stop parsing.
                        val controlPoints = ",".toPattern().split(easingString.substring(13, easingString.length - 1))
                        // "cubic-bezier()" splits into a single empty part and fails here with a
                        // count of 1.
                        require(controlPoints.size == 4) {
                            "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ${controlPoints.size}"
                        }
                        // Each of the four values must lie in [0, 1]. parseControlPoint checks
                        // them in index order, so the first bad value ends the call.
                        PathInterpolators.cubicBezier(
                            parseControlPoint(controlPoints, 0),
                            parseControlPoint(controlPoints, 1),
                            parseControlPoint(controlPoints, 2),
                            parseControlPoint(controlPoints, 3))
                    }
                    isFunctionCall(easingString, "path") -> {
                        // "path(" is 5 characters, so the remainder is the path data, which is
                        // parsed into nodes and drawn into a fresh Path.
                        val pathData = easingString.substring(5, easingString.length - 1)
                        val path = Path()
                        val pathNodes = PathDataParser.parsePathNodes(pathData)
                        // Errors while appending nodes are rethrown with the path data in the
                        // message; errors from parsePathNodes itself pass through unwrapped.
                        try {
                            PathNode.appendToPath(pathNodes, path)
                        } catch (e: RuntimeException) {
                            throw RuntimeException("Error in parsing $pathData", e)
                        }
                        PathInterpolators.pathInterpolator(path)
                    }
                    else -> throw IllegalArgumentException("Invalid motion easing type: $easingString")
                }
            } else {
                // AnimationUtils throws if the resource id does not name a loadable interpolator.
                AnimationUtils.loadInterpolator(context, easing.resourceId)
            }
        }

        /**
         * 将 Kotlin 类转换为基本类型对应的 Java 类。
         * @param kotlinClass 要转换的 Kotlin 类型。
         * @return 如果 kotlinClass 对应 Java 原始类型，则返回其包装类型；否则返回 kotlinClass 的 Java 类型。
         */
        @JvmStatic
        fun primitiveToWrapper(kotlinClass: KClass<*>): Class<*> {
            var javaClass = kotlinClass.java
            // Only primitive classes are remapped, matched by their Java names. Int::class (Java
            // int) gives java.lang.Integer, while String::class comes back unchanged.
            if (javaClass.isPrimitive) {
                when (javaClass.name) {
                    "int" -> javaClass = Int::class.javaObjectType
                    "float" -> javaClass = Float::class.javaObjectType
                    "long" -> javaClass = Long::class.javaObjectType
                    "short" -> javaClass = Short::class.javaObjectType
                    "byte" -> javaClass = Byte::class.javaObjectType
                    "double" -> javaClass = Double::class.javaObjectType
                    "char" -> javaClass = Char::class.javaObjectType
                    "boolean" -> javaClass = Boolean::class.javaObjectType
                    "void" -> javaClass = Void::class.java
                }
            }
            return javaClass
        }

        /**
         * 获取Kotlin类对应的Java类。
         * @param kotlinClass Kotlin类
         * @return 对应的Java类
         */
        @JvmStatic
        fun getJavaClass(kotlinClass: KClass<*>): Class<*> {
            // The Java class is returned as is, so Int::class gives primitive int here, unlike
            // primitiveToWrapper.
            return kotlinClass.java
        }

        /**
         * 将数组中 [fromIndex, toIndex) 范围内的元素设置为 null
         */
        @JvmStatic
        fun Array<Any?>.fillWithNull(fromIndex: Int, toIndex: Int) {
            // An empty or inverted range does nothing; for example, (1, 3) clears slots 1 and 2.
            // An index outside the array throws on the first bad write, after earlier slots in the
            // range have already been cleared.
            for (i in fromIndex until toIndex) {
                this[i] = null
            }
        }

        /**
         * Adjusts the font weight of typeface to match the configuration.
         *
         * @param config Configuration.
         * @param typeface Typeface.
         * @return Adjusted typeface, or null when no adjustment applies.
         */
        @JvmStatic
        fun adjustTypefaceWeight(config: Configuration, typeface: Typeface?): Typeface? {
            // The method needs API 31 (S), a defined and nonzero adjustment, and a typeface. If
            // any of these is missing it returns null, not the unchanged typeface.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && config.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED && config.fontWeightAdjustment != 0 && typeface != null) {
                val baseWeight = typeface.weight
                // For example, weight 400 with adjustment 300 asks for 700. The sum goes to
                // ThemeAttrs.clampInt together with the FontStyle bounds of 1 and 1000.
                val adjustedWeight = ThemeAttrs.clampInt(
                    baseWeight + config.fontWeightAdjustment,
                    FontStyle.FONT_WEIGHT_MIN,
                    FontStyle.FONT_WEIGHT_MAX
                )
                // The new typeface is derived from the original and keeps its italic flag; only
                // the weight changes.
                Typeface.create(typeface, adjustedWeight, typeface.isItalic)
            } else {
                null
            }
        }
    }
}
