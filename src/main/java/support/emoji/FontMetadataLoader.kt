package support.emoji

import android.content.Context
import support.font.EmojiFontRequest

/**
 * 按请求加载表情字体的加载器。
 */
class FontMetadataLoader(val context: Context, val request: EmojiFontRequest)
