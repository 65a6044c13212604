/*
 * Builds and shows the update dialog on MainActivity. run() first joins line endings into one
 * style and caps the changelog at 6000 characters. It then drops APK-version and horizontal-rule
 * lines and turns each remaining line into a TextLine that holds a kind, plain text and a bullet
 * level. Finally it renders each TextLine into a SpannableStringBuilder, placed under the version
 * header inside a ScrollView. The install button passes url and tag to DialogConfirmListener type
 * 1, and the ignore button passes release to UpdateDialogListener type 1.
 */
package R;

import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Shows the update dialog. It holds a line with the installed and the new version code, then
 * the changelog rendered from a small Markdown subset as styled text.
 */
public final class ChangelogDialogRunner implements Runnable {
    public final MainActivity activity;
    /**
     * release feeds both the dialog title and the ignore action. tag and changelog must be
     * non-null by the time run() executes.
     */
    public final String release;
    public final String tag;
    public final String url;
    public final String changelog;
    public final int installedVersionCode;
    public final int releaseVersionCode;

    public ChangelogDialogRunner(MainActivity activity, String release, String tag, String url, String changelog, int installedVersionCode, int releaseVersionCode) {
        this.activity = activity;
        this.release = release;
        this.tag = tag;
        this.url = url;
        this.changelog = changelog;
        this.installedVersionCode = installedVersionCode;
        this.releaseVersionCode = releaseVersionCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int flags = MainActivity.flags;
        String release = this.release;
        String tag = this.tag;
        // A null tag or changelog throws NullPointerException here, before any view is built.
        Intrinsics.checkNotNull(tag);
        String changelog = this.changelog;
        Intrinsics.checkNotNull(changelog);
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        TextView textView = new TextView(mainActivity);
        // Padding is in raw pixels, while indent below is scaled by display density.
        textView.setPadding(32, 8, 32, 8);
        textView.setTextSize(12.0f);
        textView.setLineSpacing(0.0f, 1.15f);
        SpannableStringBuilder append = new SpannableStringBuilder(mainActivity.getString(R.string.changelog_meta, Integer.valueOf(this.installedVersionCode), Integer.valueOf(this.releaseVersionCode))).append("\n\n");
        float density = mainActivity.getResources().getDisplayMetrics().density;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // indent is 8 dp in pixels, so at density 2.0 it is 16 px. It sets the bullet gap width,
        // and a nested bullet gets a leading margin of indent × 2 × level.
        int indent = (int) (8 * density);
        // CRLF is replaced first and lone CR second, so a Windows line ending becomes one newline,
        // not two.
        String text = StringsKt.replace(changelog, "\r\n", "\n", false).replace('\r', '\n');
        Intrinsics.checkNotNullExpressionValue(text, "replace(...)");
        // Long changelogs are cut at the last full line and marked with an ellipsis.
        if (text.length() > 6000) {
            String head = StringsKt.take(text, 6000);
            // take keeps the first 6000 characters, and substringBeforeLast drops the partial line
            // after the last newline in them. When the head has no newline, the whole head is
            // kept. For example, if the last newline before 6000 is at index 5980, then 5980
            // characters are kept, followed by a newline and an ellipsis.
            text = StringsKt.substringBeforeLast(head, '\n', head).concat("\n\u2026");
        }
        Iterable lines = StringsKt.split(text, new char[]{'\n'}, false, 0);
        ArrayList keptLines = new ArrayList<>();
        for (Object line : lines) {
            String lineText = (String) line;
            Regex apkVersionRegex = MarkdownUtils.apkVersionPattern;
            apkVersionRegex.getClass();
            Intrinsics.checkNotNullParameter(lineText, "input");
            // matches() needs the whole line to fit the APK-version or rule pattern, so a line
            // that only contains such text is kept.
            if (!apkVersionRegex.toPattern().matcher(lineText).matches()) {
                Regex ruleRegex = MarkdownUtils.horizontalRulePattern;
                ruleRegex.getClass();
                Intrinsics.checkNotNullParameter(lineText, "input");
                if (ruleRegex.toPattern().matcher(lineText).matches()) {
                    continue;
                }
                keptLines.add(line);
            }
        }
        ArrayList<TextLine> textLines = new ArrayList<>();
        Iterator iterator = keptLines.iterator();
        // nextIndex counts the lines consumed. After its increment it is the index of the
        // following kept line, which is used for the one-line look-ahead.
        int nextIndex = 0;
        LineKind gap;
        while (true) {
            boolean hasNext = iterator.hasNext();
            gap = LineKind.GAP;
            if (!hasNext) {
                break;
            }
            nextIndex++;
            String trimmedLine = StringsKt.trimEnd((String) iterator.next()).toString();
            if (StringsKt.isBlank(trimmedLine)) {
                // A GAP is added only after some content and never twice in a row, so leading
                // blank lines vanish and runs of blank lines collapse to one.
                if (!textLines.isEmpty() && ((TextLine) CollectionsKt.lastOrNull(textLines)).kind != gap) {
                    textLines.add(new TextLine(gap, "", 0));
                }
            } else {
                Regex headingPattern = MarkdownUtils.headingPattern;
                headingPattern.getClass();
                Intrinsics.checkNotNullParameter(trimmedLine, "input");
                // Headings and bullets are tested with find, which accepts a match anywhere in the
                // line. A heading match takes priority over a bullet match.
                MatchResult headingMatch = headingPattern.find(trimmedLine, 0);
                Regex bulletPattern = MarkdownUtils.bulletPattern;
                bulletPattern.getClass();
                Intrinsics.checkNotNullParameter(trimmedLine, "input");
                Pattern bulletRegex = bulletPattern.toPattern();
                Matcher matcher2 = bulletRegex.matcher(trimmedLine);
                Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
                MatchResult bulletMatch = bulletPattern.find(trimmedLine, 0);
                LineKind heading = LineKind.HEADING;
                TextLine textLine;
                build: {
                    if (headingMatch != null) {
                        textLine = new TextLine(heading, MarkdownUtils.stripMarkdown(headingMatch.getGroupValues().get(1)), 0);
                    } else if (bulletMatch != null) {
                        // Group 2 becomes the bullet text. When group 1 has two or more characters
                        // the level is 1, otherwise 0, so there is only one nesting step.
                        textLine = new TextLine(LineKind.BULLET, MarkdownUtils.stripMarkdown(bulletMatch.getGroupValues().get(2)),
                                (bulletMatch.getGroupValues().get(1)).length() >= 2 ? 1 : 0);
                    } else {
                        TextLine previous = (TextLine) (textLines.isEmpty() ? null : textLines.get(textLines.size() - 1));
                        // getOrNull returns null past the end, so the last line never becomes a
                        // heading through the look-ahead rule.
                        String nextLine = (String) CollectionsKt.getOrNull(keptLines, nextIndex);
                        // A short unpunctuated line that starts a bullet list is shown as a heading.
                        if ((previous == null || previous.kind == gap) && nextLine != null && bulletRegex.matcher(nextLine).matches()
                                && StringsKt.trim(trimmedLine).toString().length() <= 60) {
                            String endTrimmed = StringsKt.trimEnd(trimmedLine).toString();
                            Intrinsics.checkNotNullParameter(endTrimmed, "<this>");
                            if (endTrimmed.length() == 0) {
                                throw new NoSuchElementException("Char sequence is empty.");
                            }
                            // The line must also not end in any of . ; ! ?. A short line such as
                            // "New features" followed by a bullet line becomes a heading, while
                            // "Fixed crash." stays TEXT.
                            if (StringsKt.indexOf(".;!?", endTrimmed.charAt(StringsKt.getLastIndex(endTrimmed)), 0, false) < 0) {
                                textLine = new TextLine(heading, MarkdownUtils.stripMarkdown(StringsKt.trim(trimmedLine).toString()), 0);
                                break build;
                            }
                        }
                        textLine = new TextLine(LineKind.TEXT, MarkdownUtils.stripMarkdown(StringsKt.trim(trimmedLine).toString()), 0);
                    }
                }
                textLines.add(textLine);
            }
        }
        // Trailing GAP entries are removed, so the rendered text does not end in blank spacing.
        while (!textLines.isEmpty() && ((TextLine) CollectionsKt.lastOrNull(textLines)).kind == gap) {
            textLines.remove(textLines.size() - 1);
        }
        for (TextLine textLine2 : textLines) {
            // Each line and its newline form the range [length, length2). Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so a span does not grow when text is inserted at
            // its edges.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(textLine2.text).append('\n');
            int length2 = spannableStringBuilder.length();
            // The branch depends on the kind's ordinal. Ordinal 0 is bold, and 1 gets an optional
            // margin plus a bullet. Ordinal 2 gets no span, 3 is drawn at half size, and any other
            // ordinal throws.
            int ordinal = textLine2.kind.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), length, length2, 33);
                    }
                    continue;
                }
                int level = textLine2.level;
                if (level > 0) {
                    // With level 1 and a 16 px indent, the bullet sits behind a 32 px leading
                    // margin.
                    spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(indent * 2 * level), length, length2, 33);
                }
                spannableStringBuilder.setSpan(new BulletSpan(indent), length, length2, 33);
                continue;
            }
            // StyleSpan style 1 is Typeface.BOLD.
            spannableStringBuilder.setSpan(new StyleSpan(1), length, length2, 33);
        }
        // The changelog_meta header comes first, then a blank line, then the rendered changelog.
        textView.setText(append.append(spannableStringBuilder));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.addView(textView);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity);
        String title = mainActivity.getString(R.string.update_full_title, release);
        alertBuilder.setTitle(title);
        alertBuilder.setView(scrollView);
        // DialogConfirmListener receives url as its path, the activity as its callback, and tag as
        // its second argument.
        alertBuilder.setPositiveButton(R.string.update_install, new DialogConfirmListener(this.url, mainActivity, tag, 1));
        // Later has no listener, so it only dismisses the dialog.
        alertBuilder.setNeutralButton(R.string.update_later, null);
        // Ignore remembers the release, so later checks stay quiet about it.
        alertBuilder.setNegativeButton(R.string.update_ignore, new UpdateDialogListener(mainActivity, release, 1));
        alertBuilder.show();
    }
}
