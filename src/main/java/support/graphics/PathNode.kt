/*
 * A static helper that writes parsed path nodes into a Path the caller supplies.
 */
package support.graphics

import android.graphics.Path
import androidx.core.graphics.PathParser

object PathNode {
    /** 将路径节点依次加入 path。 */
    @JvmStatic
    fun appendToPath(nodes: Array<PathParser.PathDataNode>, path: Path) {
        PathParser.nodesToPath(nodes, path)
    }
}
