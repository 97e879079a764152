package support.emoji

/**
 * 表情配置。
 */
class EmojiConfig(val loader: FontMetadataLoader)
