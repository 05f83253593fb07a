package com.norvevo.timesaverz.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one tab per page, with an indicator line under the selected tab
 * that follows the pager while it scrolls. A tap on a tab shows its page.
 * <p>
 * An adapter that implements {@link ViewTabProvider} supplies its own tab views; any other adapter
 * gets text tabs made from {@link PagerAdapter#getPageTitle(int)}. The selected tab view is marked
 * with {@link View#setSelected(boolean)}, and a provider that draws selected and unselected tabs
 * differently has its views for the old and the new tab rebuilt on every selection change.
 * <p>
 * The tabs stretch to fill the strip when they fit, and scroll when they do not.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Supplies the tab view of each page, in place of a text tab.
     */
    public interface ViewTabProvider {

        /**
         * The tab view of a page, used when {@link #getPageView(int, boolean)} returns null.
         *
         * @param position page index
         * @return a new view, not attached to a parent
         */
        View getPageView(int position);

        /**
         * The tab view of a page in the given state, or null when the provider draws one view
         * for both states (the strip then uses {@link #getPageView(int)} and only toggles the
         * view's selected state).
         *
         * @param position page index
         * @param selected whether the tab is the selected one
         * @return a new view, not attached to a parent, or null
         */
        View getPageView(int position, boolean selected);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF1E88E5;
    private static final int DEFAULT_UNDERLINE_COLOR = 0x1A000000;
    private static final int DEFAULT_TEXT_COLOR = 0xFF757575;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private int tabCount;

    /** Page on the left of the indicator while the pager scrolls. */
    private int currentPosition;
    /** How far, from 0 to 1, the pager has scrolled from currentPosition to the next page. */
    private float currentPositionOffset;
    /** Page whose tab is drawn as selected. */
    private int selectedPosition;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int scrollOffset;
    private final int indicatorColor;

    private Typeface tabTypeface;
    private int tabTypefaceStyle = Typeface.NORMAL;

    private int lastScrollX;

    /**
     * Creates the strip in code.
     */
    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Creates the strip from a layout.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(12);
        scrollOffset = dp(52);

        indicatorColor = resolveAccentColor(context);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        underlinePaint.setColor(DEFAULT_UNDERLINE_COLOR);
        underlinePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Binds the strip to a pager whose adapter is already set, builds one tab per page and follows
     * the pager's page changes from now on.
     *
     * @throws IllegalStateException when the pager has no adapter
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged(false);
    }

    /**
     * Sets the font of the text tabs; tabs from a {@link ViewTabProvider} keep their own.
     *
     * @param typeface the font, or null for the default
     * @param style    a Typeface style such as {@link Typeface#NORMAL} or {@link Typeface#BOLD}
     */
    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTextTabStyles();
    }

    /**
     * Rebuilds the tabs from the pager's adapter, for when its pages changed. The selected tab
     * becomes the pager's current page. Before {@link #setViewPager(ViewPager)} this does nothing.
     * <p>
     * The strip also scrolls to the selected tab at the next global layout, so a caller that
     * changes the page before the first layout can dispatch a global layout to apply it at once.
     *
     * @param smoothScroll true to animate the strip's scroll to the selected tab, false to jump
     */
    public void notifyDataSetChanged(final boolean smoothScroll) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        tabsContainer.removeAllViews();
        tabCount = adapter.getCount();
        selectedPosition = Math.max(0, Math.min(pager.getCurrentItem(), tabCount - 1));
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;

        for (int i = 0; i < tabCount; i++) {
            addTab(i, createTabView(adapter, i, i == selectedPosition));
        }
        updateTextTabStyles();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (pager == null || tabCount == 0) {
                    return;
                }
                currentPosition = Math.max(0, Math.min(pager.getCurrentItem(), tabCount - 1));
                currentPositionOffset = 0f;
                setSelectedTab(currentPosition);
                scrollToChild(currentPosition, 0, smoothScroll);
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private View createTabView(PagerAdapter adapter, int position, boolean selected) {
        View tab = null;
        if (adapter instanceof ViewTabProvider) {
            ViewTabProvider provider = (ViewTabProvider) adapter;
            tab = provider.getPageView(position, selected);
            if (tab == null) {
                tab = provider.getPageView(position);
            }
        }
        if (tab == null) {
            TextView textTab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(position);
            textTab.setText(title != null ? title : "");
            textTab.setGravity(Gravity.CENTER);
            textTab.setSingleLine();
            textTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab = textTab;
        }
        tab.setSelected(selected);
        return tab;
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Marks a tab as selected. A provider that draws the two states apart gets the old and the new
     * tab views replaced by views in their new state.
     */
    private void setSelectedTab(int position) {
        if (position < 0 || position >= tabCount) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter instanceof ViewTabProvider && previous != position) {
            replaceTab(adapter, previous, false);
            replaceTab(adapter, position, true);
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        updateTextTabStyles();
    }

    private void replaceTab(PagerAdapter adapter, int position, boolean selected) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = ((ViewTabProvider) adapter).getPageView(position, selected);
        if (tab == null) {
            return; // one view serves both states; setSelected marks it
        }
        tabsContainer.removeViewAt(position);
        tab.setSelected(selected);
        addTab(position, tab);
    }

    private void updateTextTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView && !(pager != null && pager.getAdapter() instanceof ViewTabProvider)) {
                TextView textTab = (TextView) tab;
                textTab.setTypeface(tabTypeface, tabTypefaceStyle);
                textTab.setTextColor(i == selectedPosition ? indicatorColor : DEFAULT_TEXT_COLOR);
            }
        }
    }

    private void scrollToChild(int position, int offset, boolean smooth) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            if (smooth) {
                smoothScrollTo(newScrollX, 0);
            } else {
                scrollTo(newScrollX, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1
                && currentPosition + 1 < tabsContainer.getChildCount()) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The theme's accent colour, or a blue when the theme sets none.
     */
    private static int resolveAccentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                && Color.alpha(value.data) != 0) {
            return value.data;
        }
        return DEFAULT_INDICATOR_COLOR;
    }

    /**
     * Moves the indicator with the pager and marks the selected tab.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= tabsContainer.getChildCount()) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()), false);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
                scrollToChild(position, 0, true);
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0, false);
            }
        }
    }
}
