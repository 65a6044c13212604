/*
 * Turns inline Markdown into plain text by running seven regex replacements over the input in a
 * fixed order. It also provides compiled line patterns for headings, bullets, rules and an APK
 * versionCode line, for callers that sort whole lines.
 */
package R;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public abstract class MarkdownUtils {

    /**
     * Group 1 is the heading text with the spaces and closing #s around it removed, so "## Title
     * ##" gives Title.
     */
    public static final Regex headingPattern = new Regex("^#{1,6}\\s+(.*?)\\s*#*$");
    public static final Regex bulletPattern = new Regex("^(\\s*)[-*+•]\\s+(.*)$");
    public static final Regex horizontalRulePattern = new Regex("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    public static final Regex apkVersionPattern = new Regex("^\\s*APK versionCode:\\s*\\d+\\s*$");

    public static String stripMarkdown(String input) {
        // Links and images are handled first so that later passes see only their bracketed text;
        // "![logo](a.png)" becomes logo.
        Pattern pattern = Pattern.compile("!?\\[([^\\]]*)]\\([^)]*\\)");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Intrinsics.checkNotNullParameter(input, "input");
        String result = pattern.matcher(input).replaceAll("$1");
        Intrinsics.checkNotNullExpressionValue(result, "replaceAll(...)");

        Pattern pattern2 = Pattern.compile("<br\\s*/?>", 0x42); // CASE_INSENSITIVE | UNICODE_CASE
        Intrinsics.checkNotNullExpressionValue(pattern2, "compile(...)");
        String result2 = pattern2.matcher(result).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(result2, "replaceAll(...)");

        // Double markers run before single ones so ** is not read as two single-star emphases;
        // each marker must touch non-space text.
        Pattern pattern3 = Pattern.compile("(\\*\\*|__|~~)(?=\\S)(.+?)(?<=\\S)\\1");
        Intrinsics.checkNotNullExpressionValue(pattern3, "compile(...)");
        String result3 = pattern3.matcher(result2).replaceAll("$2");
        Intrinsics.checkNotNullExpressionValue(result3, "replaceAll(...)");

        // A star after a word character, another star or a backslash is left alone, so escaped \*
        // and a*b*c stay as they are.
        Pattern pattern4 = Pattern.compile("(?<![\\w*\\\\])\\*(?=\\S)([^*]+?)(?<=\\S)\\*(?![\\w*])");
        Intrinsics.checkNotNullExpressionValue(pattern4, "compile(...)");
        String result4 = pattern4.matcher(result3).replaceAll("$1");
        Intrinsics.checkNotNullExpressionValue(result4, "replaceAll(...)");

        Pattern pattern5 = Pattern.compile("(?<![\\w\\\\])_(?=\\S)([^_]+?)(?<=\\S)_(?!\\w)");
        Intrinsics.checkNotNullExpressionValue(pattern5, "compile(...)");
        String result5 = pattern5.matcher(result4).replaceAll("$1");
        Intrinsics.checkNotNullExpressionValue(result5, "replaceAll(...)");

        Pattern pattern6 = Pattern.compile("`([^`]*)`");
        Intrinsics.checkNotNullExpressionValue(pattern6, "compile(...)");
        String result6 = pattern6.matcher(result5).replaceAll("$1");
        Intrinsics.checkNotNullExpressionValue(result6, "replaceAll(...)");

        // Unescaping runs last so that escaped markers get through the emphasis passes; "\*x\*"
        // ends up as *x*.
        Pattern pattern7 = Pattern.compile("\\\\([*_`#\\[\\]])");
        Intrinsics.checkNotNullExpressionValue(pattern7, "compile(...)");
        String result7 = pattern7.matcher(result6).replaceAll("$1");
        Intrinsics.checkNotNullExpressionValue(result7, "replaceAll(...)");
        return result7;
    }
}
