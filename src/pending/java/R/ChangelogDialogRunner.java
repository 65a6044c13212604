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

/**
 * Shows the update dialog. It holds a line with the file and line counts, then the changelog
 * rendered from a small Markdown subset as styled text.
 */
public final class ChangelogDialogRunner implements Runnable {
    public final MainActivity activity;
    public final String release;
    public final String tag;
    public final String url;
    public final String changelog;
    public final int fileCount;
    public final int lineCount;

    public ChangelogDialogRunner(MainActivity activity, String release, String tag, String url, String changelog, int fileCount, int lineCount) {
        this.activity = activity;
        this.release = release;
        this.tag = tag;
        this.url = url;
        this.changelog = changelog;
        this.fileCount = fileCount;
        this.lineCount = lineCount;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int flags = MainActivity.flags;
        String release = this.release;
        String tag = this.tag;
        e0.f_2.b(tag);
        String changelog = this.changelog;
        e0.f_2.b(changelog);
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        TextView textView = new TextView(mainActivity);
        textView.setPadding(32, 8, 32, 8);
        textView.setTextSize(12.0f);
        textView.setLineSpacing(0.0f, 1.15f);
        SpannableStringBuilder append = new SpannableStringBuilder(mainActivity.getString(R.string.changelog_meta, Integer.valueOf(this.fileCount), Integer.valueOf(this.lineCount))).append("\n\n");
        e0.l_2 headingRegex = MarkdownUtils.headingPattern;
        float density = mainActivity.getResources().getDisplayMetrics().density;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // 8 dp in pixels. For example, density 2.0 gives a 16 px bullet gap and 32 px of extra
        // margin for each nesting level.
        int indent = (int) (8 * density);
        // CRLF is replaced before lone CR. Doing it the other way round would turn each CRLF into
        // two newlines and add blank lines.
        String text = m0.q_2.J(changelog, "\r\n", "\n").replace('\r', '\n');
        e0.f_2.d(text, "replace(...)");
        // Long changelogs are cut at the last full line and marked with an ellipsis.
        if (text.length() > 6000) {
            String head = m0.i_2.j0(text, 6000);
            text = m0.i_2.i0(head, '\n', head).concat("\n\u2026");
        }
        Iterable lines = m0.i_2.c0(text, new char[]{'\n'});
        ArrayList keptLines = new ArrayList<>();
        for (Object line : lines) {
            String lineText = (String) line;
            e0.l_2 apkVersionRegex = MarkdownUtils.apkVersionPattern;
            apkVersionRegex.getClass();
            e0.f_2.e(lineText, "input");
            // Lines that match the version pattern or the horizontal-rule pattern are dropped
            // before they are classified.
            if (!((Pattern) apkVersionRegex.b).matcher(lineText).matches()) {
                e0.l_2 ruleRegex = MarkdownUtils.horizontalRulePattern;
                ruleRegex.getClass();
                e0.f_2.e(lineText, "input");
                if (((Pattern) ruleRegex.b).matcher(lineText).matches()) {
                    continue;
                }
                keptLines.add(line);
            }
        }
        ArrayList<TextLine> textLines = new ArrayList<>();
        Iterator iterator = keptLines.iterator();
        // nextIndex runs one ahead of the current line, so it indexes the following line in
        // keptLines.
        int nextIndex = 0;
        LineKind gap;
        while (true) {
            boolean hasNext = iterator.hasNext();
            gap = LineKind.GAP;
            if (!hasNext) {
                break;
            }
            nextIndex++;
            String trimmedLine = m0.i_2.n0((String) iterator.next()).toString();
            if (m0.i_2.R(trimmedLine)) {
                // Blank lines collapse. A GAP is added only after a non-gap line, so leading
                // blanks add nothing and a run of blanks adds one gap.
                if (!textLines.isEmpty() && ((TextLine) T.j_2.d0(textLines)).kind != gap) {
                    textLines.add(new TextLine(gap, "", 0));
                }
            } else {
                e0.l_2 headingPattern = MarkdownUtils.headingPattern;
                headingPattern.getClass();
                e0.f_2.e(trimmedLine, "input");
                Matcher matcher = ((Pattern) headingPattern.b).matcher(trimmedLine);
                e0.f_2.d(matcher, "matcher(...)");
                m0.e_2 headingMatch = c0.a_2.a(matcher, 0, trimmedLine);
                e0.l_2 bulletPattern = MarkdownUtils.bulletPattern;
                bulletPattern.getClass();
                e0.f_2.e(trimmedLine, "input");
                Pattern bulletRegex = (Pattern) bulletPattern.b;
                Matcher matcher2 = bulletRegex.matcher(trimmedLine);
                e0.f_2.d(matcher2, "matcher(...)");
                m0.e_2 bulletMatch = c0.a_2.a(matcher2, 0, trimmedLine);
                LineKind heading = LineKind.HEADING;
                TextLine textLine;
                build: {
                    if (headingMatch != null) {
                        // Group 1 of the heading pattern holds the heading text.
                        textLine = new TextLine(heading, MarkdownUtils.stripMarkdown((String) ((m0.d_2) headingMatch.a()).get(1)), 0);
                    } else if (bulletMatch != null) {
                        // Group 2 holds the bullet text. A group 1 of two or more characters gives
                        // level 1, otherwise 0, so deeper nesting is not told apart.
                        textLine = new TextLine(LineKind.BULLET, MarkdownUtils.stripMarkdown((String) ((m0.d_2) bulletMatch.a()).get(2)),
                                ((String) ((m0.d_2) bulletMatch.a()).get(1)).length() >= 2 ? 1 : 0);
                    } else {
                        TextLine previous = (TextLine) (textLines.isEmpty() ? null : textLines.get(textLines.size() - 1));
                        String nextLine = (String) T.j_2.a0(keptLines, nextIndex);
                        // A short unpunctuated line that starts a bullet list is shown as a heading.
                        if ((previous == null || previous.kind == gap) && nextLine != null && bulletRegex.matcher(nextLine).matches()
                                && m0.i_2.l0(trimmedLine).toString().length() <= 60) {
                            String endTrimmed = m0.i_2.n0(trimmedLine).toString();
                            e0.f_2.e(endTrimmed, "<this>");
                            if (endTrimmed.length() == 0) {
                                throw new NoSuchElementException("Char sequence is empty.");
                            }
                            // Lines ending in . ; ! or ? stay plain text even when a bullet
                            // follows them.
                            if (m0.i_2.P(".;!?", endTrimmed.charAt(m0.i_2.M(endTrimmed)), 0, false, 2) < 0) {
                                textLine = new TextLine(heading, MarkdownUtils.stripMarkdown(m0.i_2.l0(trimmedLine).toString()), 0);
                                break build;
                            }
                        }
                        textLine = new TextLine(LineKind.TEXT, MarkdownUtils.stripMarkdown(m0.i_2.l0(trimmedLine).toString()), 0);
                    }
                }
                textLines.add(textLine);
            }
        }
        // Trailing gaps are removed so the text does not end in blank space.
        while (!textLines.isEmpty() && ((TextLine) T.j_2.d0(textLines)).kind == gap) {
            textLines.remove(textLines.size() - 1);
        }
        for (TextLine textLine2 : textLines) {
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(textLine2.text).append('\n');
            int length2 = spannableStringBuilder.length();
            // Styling depends on LineKind's ordinal order: 0 is bold, 1 is bullet, 2 is plain and
            // 3 is half-size. Reordering the enum changes the styling.
            int ordinal = textLine2.kind.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new N.c();
                        }
                        // A gap line is drawn at half size, which leaves less space than a full
                        // blank line.
                        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), length, length2, 33);
                    }
                    continue;
                }
                int level = textLine2.level;
                if (level > 0) {
                    spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(indent * 2 * level), length, length2, 33);
                }
                spannableStringBuilder.setSpan(new BulletSpan(indent), length, length2, 33);
                continue;
            }
            // StyleSpan(1) is Typeface.BOLD. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text added
            // later at the edges is not styled.
            spannableStringBuilder.setSpan(new StyleSpan(1), length, length2, 33);
        }
        textView.setText(append.append(spannableStringBuilder));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.addView(textView);
        f.g alertBuilder = new f.g(mainActivity);
        String title = mainActivity.getString(R.string.update_full_title, release);
        f.c alertParams = (f.c) alertBuilder.b;
        alertParams.d = title;
        alertParams.s = scrollView;
        // The listener treats this.url as the file path to install, and treats tag as the link it
        // opens when that path is empty.
        alertBuilder.e(R.string.update_install, new DialogConfirmListener(this.url, mainActivity, tag, 1));
        alertBuilder.d(R.string.update_later, new UpdateDialogListener(mainActivity, release, 1));
        // Ignore only closes the dialog.
        alertBuilder.c(R.string.update_ignore, null);
        alertBuilder.g();
    }
}
