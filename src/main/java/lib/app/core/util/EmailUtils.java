/*
 * Checks whether text looks like an email address after trimming surrounding whitespace; null
 * gives false.
 */
package lib.app.core.util;

import java.util.regex.Pattern;

/**
 * 邮箱格式校验
 */
public final class EmailUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private EmailUtils() {}

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
