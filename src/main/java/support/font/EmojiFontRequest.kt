package support.font

/**
 * 向表情字体提供程序请求字体的参数。
 */
class EmojiFontRequest(
    val authority: String,
    val packageName: String,
    val query: String,
    val certificates: List<List<ByteArray>>,
)
