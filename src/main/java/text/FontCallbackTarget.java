package text;

/**
 * What a font load reports back to: the chip drawable, through its FontLoadState.
 */
public interface FontCallbackTarget {
}
