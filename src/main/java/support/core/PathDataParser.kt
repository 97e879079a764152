/*
 * Static helpers: checkNotNull returns the value or throws NullPointerException with the message,
 * and parsePathNodes parses SVG path data through PathParser.
 */
package support.core

import androidx.core.graphics.PathParser

object PathDataParser {
    @JvmStatic
    fun <T> checkNotNull(message: String, value: T?): T = value ?: throw NullPointerException(message)

    /** 将 SVG 路径数据解析为路径节点。 */
    @JvmStatic
    fun parsePathNodes(pathData: String): Array<PathParser.PathDataNode> = PathParser.createNodesFromPathData(pathData)
}
