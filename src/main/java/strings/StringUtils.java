package strings;

import kotlin.text.StringsKt;

public final class StringUtils {
    public static String trimIndent(String str) {
        return StringsKt.trimIndent(str);
    }
}
