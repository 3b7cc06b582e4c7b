/*
 * Returns an uppercase initial A to Z for a name. pinyin4j replaces a Chinese first character with
 * the first letter of its pinyin, and anything else that is not a Latin letter gives "#".
 */
package app.locker.core.text.letter;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 *    desc   : 应用名称的首字母（中文取拼音首字母）
 */
public final class LetterUtils {

    private LetterUtils() {}

    /** 大写首字母 A-Z，其他字符返回 # */
    public static String getFirstLetter(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "#";
        }
        char c = text.trim().charAt(0);
        // pinyin4j returns null for characters without Hanyu pinyin, so Latin letters and digits
        // keep their own value. For example, "中国" gives "zhong1" and so "Z", while "9" stays '9'
        // and becomes "#".
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
            c = pinyin[0].charAt(0);
        }
        String letter = String.valueOf(c).toUpperCase(Locale.ROOT);
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
