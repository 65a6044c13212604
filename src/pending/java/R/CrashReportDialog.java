/*
 * Shows a crash report whose log text is rendered as light Markdown in a scrolling TextView. run
 * cuts long logs, sorts each remaining line into a heading, bullet, text or gap entry, and turns
 * each entry into spans on one builder. That builder follows a header built from total and shown.
 * The dialog is then given a title from a string resource with the report title, and the scroll
 * view. It is also given a TextActionListener with shareText and summary, and an
 * ActivityActionListener with the title.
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

import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class CrashReportDialog
implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final String summary;
    public final String shareText;
    public final String logText;
    public final int total;
    public final int shown;

    public CrashReportDialog(MainActivity activity, String title, String summary, String shareText, String logText, int total, int shown) {
        this.activity = activity;
        this.title = title;
        this.summary = summary;
        this.shareText = shareText;
        this.logText = logText;
        this.total = total;
        this.shown = shown;
    }

    @Override
    public final void run() {
        String title = this.title;
        String summary = this.summary;
        e0.f_2.b(summary);
        String logText = this.logText;
        e0.f_2.b(logText);
        MainActivity activity2 = this.activity;
        TextView textView = new TextView(activity2);
        textView.setPadding(32, 8, 32, 8);
        textView.setTextSize(12.0f);
        textView.setLineSpacing(0.0f, 1.15f);
        SpannableStringBuilder header = new SpannableStringBuilder(activity2.getString(2131690209, Integer.valueOf(this.total), Integer.valueOf(this.shown))).append("\n\n");
        float density = activity2.getResources().getDisplayMetrics().density;
        SpannableStringBuilder body = new SpannableStringBuilder();
        // indent is 8 density-independent pixels in pixels, e.g. density 2.0 gives 16 px. A bullet
        // at level 1 adds a margin of twice that, 32 px.
        int indent = (int) (8 * density);
        String text = m0.r_2.R(m0.r_2.S(logText, "\r\n", "\n"), '\r', '\n');
        // Logs longer than 6000 characters are shortened and end with "\n…", so the reader sees
        // that text is missing.
        if (text.length() > 6000) {
            // Cut at the last whole line inside the limit.
            String head = m0.j_2.w0(text, 6000);
            text = m0.j_2.v0(head, '\n', head).concat("\n\u2026");
        }
        Iterable split = m0.j_2.o0(text, new char[]{'\n'});
        ArrayList<String> rawLines = new ArrayList<>();
        for (Object item : split) {
            String raw = (String) item;
            // Lines that pass the codeFence or horizontalRule tests are left out before any other
            // sorting.
            if (!MarkdownRenderer.codeFence.c(raw) && !MarkdownRenderer.horizontalRule.c(raw)) {
                rawLines.add(raw);
            }
        }
        ArrayList<MarkdownLine> lines = new ArrayList<>();
        LineKind gap = LineKind.GAP;
        int next = 0;
        for (String raw : rawLines) {
            // next is incremented first, so it is the index of the raw line after the current one,
            // which the heading rule below inspects.
            next++;
            String trimmed = m0.j_2.A0(raw).toString();
            if (m0.j_2.c0(trimmed)) {
                // A blank line adds a GAP only when lines already has entries and its h0 entry is
                // not a GAP, so the list never starts with a GAP.
                if (!lines.isEmpty() && ((MarkdownLine) T.j_2.h0(lines)).kind != gap) {
                    lines.add(new MarkdownLine(gap, "", 0));
                }
                continue;
            }
            m0.e_2 headingMatch = e0.l_2.a(MarkdownRenderer.heading, trimmed);
            e0.l_2 bulletPattern = MarkdownRenderer.bullet;
            m0.e_2 bulletMatch = e0.l_2.a(bulletPattern, trimmed);
            MarkdownLine line;
            if (headingMatch != null) {
                line = new MarkdownLine(LineKind.HEADING, MarkdownRenderer.inline((String) ((m0.d_2) headingMatch.a()).get(1)), 0);
            } else if (bulletMatch != null) {
                // The level is 1 when the bullet pattern's first group is two or more characters
                // long, otherwise 0, so any deeper nesting renders at level 1.
                line = new MarkdownLine(LineKind.BULLET, MarkdownRenderer.inline((String) ((m0.d_2) bulletMatch.a()).get(2)),
                        ((String) ((m0.d_2) bulletMatch.a()).get(1)).length() >= 2 ? 1 : 0);
            } else {
                MarkdownLine previous = lines.isEmpty() ? null : lines.get(lines.size() - 1);
                String following = (String) T.j_2.e0(next, rawLines);
                // A short line right before a list reads as its heading unless it ends like a sentence.
                boolean asHeading = false;
                // Example: after a gap, "Settings" (8 characters) followed by a bullet line
                // becomes a HEADING. "Try this first." stays TEXT because it ends in '.', as does
                // any line over 60 characters.
                if ((previous == null || previous.kind == gap) && following != null && bulletPattern.c(following)
                        && m0.j_2.y0(trimmed).toString().length() <= 60) {
                    String candidate = m0.j_2.A0(trimmed).toString();
                    if (candidate.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }
                    asHeading = !m0.j_2.V(".;!?", candidate.charAt(m0.j_2.W(candidate)));
                }
                line = new MarkdownLine(asHeading ? LineKind.HEADING : LineKind.TEXT, MarkdownRenderer.inline(m0.j_2.y0(trimmed).toString()), 0);
            }
            lines.add(line);
        }
        while (!lines.isEmpty() && ((MarkdownLine) T.j_2.h0(lines)).kind == gap) {
            lines.remove(lines.size() - 1);
        }
        for (MarkdownLine line : lines) {
            int from = body.length();
            body.append(line.text).append('\n');
            int to = body.length();
            // Each span covers the entry's text plus its newline. Ordinal 0 gets a StyleSpan, and
            // ordinal 1 a BulletSpan plus a leading margin when the level is above 0. Ordinal 2
            // gets no span, ordinal 3 half-size text, and any other ordinal throws.
            switch (line.kind.ordinal()) {
                case 0: {
                    body.setSpan(new StyleSpan(1), from, to, 33);
                    break;
                }
                case 1: {
                    int level = line.level;
                    if (level > 0) {
                        body.setSpan(new LeadingMarginSpan.Standard(level * (indent * 2)), from, to, 33);
                    }
                    body.setSpan(new BulletSpan(indent), from, to, 33);
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    body.setSpan(new RelativeSizeSpan(0.5f), from, to, 33);
                    break;
                }
                default: {
                    throw new N.c_2();
                }
            }
        }
        textView.setText(header.append(body));
        ScrollView scrollView = new ScrollView(activity2);
        scrollView.addView(textView);
        e0_2 dialog = new e0_2(activity2);
        String heading = activity2.getString(2131690210, title);
        f.c_2 params = (f.c_2) dialog.b;
        params.d = heading;
        params.t = scrollView;
        dialog.e(2131690205, new TextActionListener(this.shareText, activity2, summary, 2));
        dialog.d(2131690129, new ActivityActionListener(activity2, title, 1));
        dialog.c(2131689616, null);
        dialog.g();
    }
}
