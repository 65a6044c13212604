/*
 * Builds and drives a menu overlay inside a host FrameLayout: a dimmed root that fills the host
 * and holds a panel with a title, a scrolling item list and an optional subtitle. Pages come in
 * through show or pushPage, which save the current page and selected position on pageStack; goBack
 * pops one entry, and close detaches everything and calls the listener. showPage rebuilds the rows
 * and fills itemViews and valueViews, which selectItem, refreshValue and step then read by
 * position and by item.
 */
package R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import app.launcher.task.TaskRunnable;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * A menu drawn on top of the game: a stack of pages, each a list of items,
 * some of which step through a set of values.
 */
public final class OptionMenu
{
    /** Maps a stick deflection to a step of -1, 0 or 1; the second axis is
     * used when the first one is near the centre. */
    public static int swipeDirection(float v, float other)
    {
        // Example: v=0.3 and other=0.8 uses 0.8 and gives 1. A v of 0.55 keeps the first axis yet
        // gives 0, so there is a dead zone between 0.5 and 0.6. A NaN v fails the comparison and
        // is replaced.
        if (!(Math.abs(v) > 0.5f)) v = other;
        return v > 0.6f ? 1 : v < -0.6f ? -1 : 0;
    }

    public final FrameLayout host;
    public final FrameLayout root;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout itemList;
    public final ScrollView scrollView;
    public final LinearLayout panel;

    /**
     * One row layout per item of the current page, in the same order, so an item's position
     * indexes this list.
     */
    public final ArrayList itemViews = new ArrayList();
    /** item to its value field, for a quick refresh. */
    public final HashMap valueViews = new HashMap();
    /** page and selected position when going back. */
    public final ArrayList pageStack = new ArrayList();

    /**
     * Null while closed; close resets it, so the next show starts a fresh stack.
     */
    public MenuPage page = null;
    /**
     * Selected position within page.items, kept in range by selectItem.
     */
    public int pageIndex;
    public int lastStepX;
    public int lastStepY;
    public final Function0 listener;
    public final float density;
    public final int accentColor = Color.rgb(0xFF, 0x7A, 0x1A);
    public final int textColor = Color.rgb(0xEC, 0xEE, 0xF2);

    public OptionMenu(Context ctx, FrameLayout host, Function0 listener)
    {
        this.host = host;
        this.listener = listener;
        density = ctx.getResources().getDisplayMetrics().density;

        // Tapping outside the panel closes the menu.
        root = new FrameLayout(ctx);
        root.setOnClickListener(new ClickRouter(2, this));
        root.setSoundEffectsEnabled(false);

        titleView = new TextView(ctx);
        titleView.setTextColor(accentColor);
        titleView.setTextSize(19);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(dp(14), dp(2), dp(14), dp(8));

        itemList = new LinearLayout(ctx);
        itemList.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(ctx);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(itemList);

        subtitleView = new TextView(ctx);
        subtitleView.setTextColor(Color.rgb(0xA0, 0xA8, 0xB4));
        subtitleView.setTextSize(12.5f);
        subtitleView.setPadding(dp(14), dp(8), dp(14), 0);

        panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(232, 0x14, 0x14, 0x17));
        bg.setCornerRadius(dp(14));
        bg.setStroke(dp(1), Color.argb(200, 0xFF, 0x7A, 0x1A));
        panel.setBackground(bg);
        panel.setPadding(dp(6), dp(10), dp(6), dp(10));
        // Clicks on the menu must not hit the overlay underneath.
        panel.setClickable(true);
        panel.addView(titleView);
        // Zero height with weight 1 lets the list take the height left over after the title and
        // subtitle.
        panel.addView(scrollView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        panel.addView(subtitleView);
    }

    public final boolean isShowing()
    {
        return root.getParent() != null;
    }

    /**
     * Opens the menu on page, over the whole host; when the menu is already open the page is pushed,
     * so Back returns to the page before it.
     */
    public final void show(MenuPage page)
    {
        // The panel is attached once and reused each time the menu opens.
        if (!isShowing()) {
            if (panel.getParent() == null) {
                // 440 dp wide, with a height that follows its contents, centred in the root.
                root.addView(panel, new FrameLayout.LayoutParams(dp(440), ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            }
            // Dim the game behind the panel.
            root.setBackgroundColor(0x99000000);
            host.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // On a fresh opening page is null, so nothing is pushed and this page starts a new stack.
        pushPage(page);
    }

    public final void close()
    {
        if (!isShowing()) return;
        host.removeView(root);
        page = null;
        pageStack.clear();
        // Runs after the state is cleared, so the listener sees isShowing false and no page.
        listener.invoke();
    }

    public final void showPage(MenuPage p, int restoreIndex)
    {
        page = p;
        titleView.setText(p.title);
        subtitleView.setText(p.subtitle);
        // An empty subtitle hides the view so it takes no space.
        subtitleView.setVisibility(p.subtitle.length() == 0 ? View.GONE : View.VISIBLE);

        itemList.removeAllViews();
        itemViews.clear();
        // Clearing valueViews makes refreshValue ignore items from the previous page.
        valueViews.clear();
        Context ctx = host.getContext();
        int i = 0;
        for (Object o : p.items)
        {
            final MenuItem2 item = (MenuItem2)o;
            final int index = i++;
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(42));
            row.setPadding(dp(12), dp(4), dp(6), dp(4));
            row.setSoundEffectsEnabled(false);
            // Row taps go to a ButtonClickListener given the row's position and item.
            row.setOnClickListener(new ButtonClickListener(this, index, item));

            TextView label = new TextView(ctx);
            // Modified option rows show their name followed by " *"; other items show label().
            label.setText(item instanceof OptionRow &&
                ((OptionRow)item).modified ?
                ((OptionRow)item).name + " *" : item.label());
            label.setTextColor(textColor);
            label.setTextSize(16);
            row.addView(label, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            if (item instanceof OptionRow)
            {
                final OptionRow row2 = (OptionRow)item;
                // Arrow buttons on both sides of the value step through its options.
                row.addView(createButton("◀", new ImportTask(this, index, row2, 0)));
                TextView value = new TextView(ctx);
                value.setTextColor(accentColor);
                value.setTextSize(16);
                value.setTypeface(Typeface.DEFAULT_BOLD);
                value.setGravity(Gravity.CENTER);
                value.setMaxLines(2);
                // Must be registered before refreshValue below, which looks the view up here.
                valueViews.put(item, value);
                row.addView(value, new LinearLayout.LayoutParams(dp(128),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                // The right arrow passes 1 where the left one passed 0.
                row.addView(createButton("▶", new ImportTask(this, index, row2, 1)));
                refreshValue(row2);
            }
            itemViews.add(row);
            itemList.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // selectItem clamps restoreIndex, so a page that shrank still gets a valid selection.
        selectItem(restoreIndex);
    }

    public final TextView createButton(String text, final Function0 action)
    {
        TextView btn = new TextView(host.getContext());
        btn.setText(text);
        btn.setTextColor(textColor);
        btn.setTextSize(18);
        btn.setGravity(Gravity.CENTER);
        btn.setMinWidth(dp(44));
        btn.setMinHeight(dp(40));
        btn.setSoundEffectsEnabled(false);
        // Kind 3 has no case of its own in ClickRouter, so it calls action.invoke().
        btn.setOnClickListener(new ClickRouter(3, action));
        return btn;
    }

    public final void selectItem(int index)
    {
        // An empty page keeps the old pageIndex and draws no highlight.
        if (page == null || page.items.isEmpty()) return;
        // Example: with 5 items, 9 becomes 4 and -2 becomes 0.
        pageIndex = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(page.items));
        int i = 0;
        for (Object o : itemViews)
        {
            int idx = i++;
            boolean sel = idx == pageIndex;
            LinearLayout row = (LinearLayout)o;
            GradientDrawable bg = null;
            if (sel)
            {
                bg = new GradientDrawable();
                bg.setColor(Color.argb(70, 0xFF, 0x7A, 0x1A));
                bg.setCornerRadius(dp(8));
                bg.setStroke(dp(1), accentColor);
            }
            // Null clears the highlight on every row except the selected one.
            row.setBackground(bg);
        }
        final LinearLayout row = (LinearLayout)itemViews.get(pageIndex);
        // The selected row is handed to a TaskRunnable posted on the scroll view, so that work
        // runs later on the UI thread rather than inside this call.
        scrollView.post(new TaskRunnable(row, 5, this));
    }

    public final void goBack()
    {
        final ArrayList s = pageStack;
        // Pops the newest entry, a pair of page and selected position.
        Pair prev = (Pair)(
            s.isEmpty() ? null : s.remove(CollectionsKt.getLastIndex(s)));
        // With nothing left to go back to, Back closes the menu.
        if (prev == null) close();
        else showPage((MenuPage)prev.getFirst(), ((Number)prev.getSecond()).intValue());
    }

    public final void pushPage(MenuPage next)
    {
        if (page != null)
            pageStack.add(new Pair(page, Integer.valueOf(pageIndex)));
        showPage(next, 0);
    }

    /** Moves the item's value by {@code dir} options, within its range. */
    public final void adjustValue(OptionRow item, int dir)
    {
        int max = CollectionsKt.getLastIndex(item.options);
        // No wrap-around: with 3 options at index 2, dir 1 gives 2 again, and the method returns
        // early without calling onChange.
        int newIndex = RangesKt.coerceIn(item.index + dir, 0, max);
        if (newIndex == item.index) return;
        item.index = newIndex;
        refreshValue(item);
        // Called after the text is updated, with the new index.
        item.onChange.invoke(Integer.valueOf(newIndex));
    }

    public final void refreshValue(OptionRow item)
    {
        TextView value = (TextView)valueViews.get(item);
        if (value == null) return;
        // An out-of-range index shows an empty value instead of throwing.
        value.setText((CharSequence)(item.index >= 0 && item.index < item.options.size() ?
            item.options.get(item.index) : ""));
    }

    /** Stick steps: vertically through the list, horizontally the value. */
    public final void step(int dx, int dy)
    {
        if (page == null || page.items == null || page.items.isEmpty()) return;
        if (dy != 0)
            selectItem((pageIndex + dy + page.items.size()) % page.items.size());
        // Read after any move, so dx applies to the newly selected item.
        MenuItem2 item = (MenuItem2)CollectionsKt.getOrNull(page.items, pageIndex);
        if (dx != 0 && item instanceof OptionRow)
            adjustValue((OptionRow)item, dx);
    }

    public final int dp(int v)
    {
        // Example: density 2.75 and 14 give 38.5, which rounds to 39.
        return MathKt.roundToInt(v * density);
    }
}
