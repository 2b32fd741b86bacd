/*
 * Wraps a TabLayout, inflated from its own layout, whose tabs are custom views holding a text
 * label and an indicator view. Styled attributes are read once at construction into colors, sizes
 * and a mode, and addTab builds each tab view from them in the unselected style. On each selection
 * a listener walks the tabs, giving the chosen one the selected color, size and visible indicator
 * and restoring the rest. The tab names and custom views are kept in two lists in add order, and
 * the pager listener reads the views and colors back from the layout through a weak reference.
 */
package com.quateno.lubo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quateno.lubo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {

    private TabLayout mTabLayout;
    private int mUnSelectTextColor;
    private int mSelectTextColor;
    private float mIndicatorWidth;
    private float mIndicatorHeight;
    private float mTabTextSize;
    private float mTabSelectTextSize;
    private int mSelectIndicatorColor;
    private int mTabMode;

    private List<String> mTabList;
    private List<View> mCustomViewList;

    public EnhanceTabLayout(Context context) {
        super(context);
        mUnSelectTextColor = Color.WHITE;
        init(context, null);
    }

    public EnhanceTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mUnSelectTextColor = Color.WHITE;
        init(context, attrs);
    }

    public EnhanceTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUnSelectTextColor = Color.WHITE;
        init(context, attrs);
    }

    public void setUnSelectTextColor(int unSelectTextColor) {
        mUnSelectTextColor = unSelectTextColor;
    }

    /**
     * Defaults when an attribute is absent: indicator height 1, width 0, text size 18sp, selected
     * size 0, mode 2. A width of 0 keeps the layout's own indicator size.
     */
    private void readAttr(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnhanceTabLayout);
        mSelectIndicatorColor = array.getColor(R.styleable.EnhanceTabLayout_tab_indicator_color, context.getResources().getColor(R.color.colorAccent));
        mUnSelectTextColor = array.getColor(R.styleable.EnhanceTabLayout_tab_unselect_text_color, context.getResources().getColor(R.color.color_666666));
        mSelectTextColor = array.getColor(R.styleable.EnhanceTabLayout_tab_select_text_color, context.getResources().getColor(R.color.colorAccent));
        mIndicatorHeight = array.getDimension(R.styleable.EnhanceTabLayout_tab_indicator_height, 1);
        mIndicatorWidth = array.getDimension(R.styleable.EnhanceTabLayout_tab_indicator_width, 0);
        // The text sizes are kept in sp, the unit TextView.setTextSize(float) takes.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, so dividing by scaledDensity yields sp: with scaledDensity
        // 3 the default 54 px becomes 18.
        mTabTextSize = array.getDimension(R.styleable.EnhanceTabLayout_tab_item_text_size, 18 * scaledDensity) / scaledDensity;
        // An absent selected size gives 0, which onTabSelected reads as keep the unselected size.
        mTabSelectTextSize = array.getDimension(R.styleable.EnhanceTabLayout_tab_select_text_size, 0) / scaledDensity;
        // init maps only 1 to fixed tabs, so the default 2 makes the tabs scroll.
        mTabMode = array.getInt(R.styleable.EnhanceTabLayout_tab_mode, 2);
        array.recycle();
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        readAttr(context, attrs);
        mTabList = new ArrayList<>();
        mCustomViewList = new ArrayList<>();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        mTabLayout = view.findViewById(R.id.enhance_tab_view);
        // 1 selects fixed tabs, anything else scrollable tabs
        mTabLayout.setTabMode(mTabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles every tab rather than tracking the previous one, so onTabUnselected can
                // stay empty.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    TabLayout.Tab loopTab = mTabLayout.getTabAt(i);
                    View customView = loopTab.getCustomView();
                    // A tab without a custom view, such as one added straight through
                    // getTabLayout, ends the loop and leaves later tabs unstyled.
                    if (customView == null) return;

                    TextView tabItemText = customView.findViewById(R.id.tab_item_text);
                    View indicator = customView.findViewById(R.id.tab_item_indicator);
                    if (i == tab.getPosition()) {
                        tabItemText.setTextColor(mSelectTextColor);
                        if (mTabSelectTextSize != 0) {
                            tabItemText.setTextSize(mTabSelectTextSize);
                        }
                        indicator.setBackgroundColor(mSelectIndicatorColor);
                        indicator.setVisibility(VISIBLE);
                    } else {
                        // Unselected tabs always get the base size back, undoing a selected size
                        // set on an earlier selection.
                        tabItemText.setTextSize(mTabTextSize);
                        tabItemText.setTextColor(mUnSelectTextColor);
                        indicator.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns the live list itself, which the pager listener reads; views are in add order,
     * matching tab positions while tabs are only added through addTab.
     */
    public List<View> getCustomViewList() {
        return mCustomViewList;
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        mTabLayout.addOnTabSelectedListener(listener);
    }

    /**
     * Only tab selection drives the pager here: the pager's current item moves when a tab is
     * picked, and no listener is attached to the pager for the reverse direction.
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        mTabLayout.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager, this));
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Records the name and its view in the same position, then appends a new tab using that view,
     * so list index i and tab position i refer to the same tab.
     */
    public void addTab(String name) {
        mTabList.add(name);
        View customView = getTabView(getContext(), name, mIndicatorWidth, mIndicatorHeight, mTabTextSize, mUnSelectTextColor);
        mCustomViewList.add(customView);
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setCustomView(customView);
        mTabLayout.addTab(tab);
    }

    /**
     * Static so the view can be built without an instance; the caller supplies sizes in px for the
     * indicator and sp for the text.
     */
    public static View getTabView(Context context, String name, float indicatorWidth, float indicatorHeight, float textSize, int unSelectTextColor) {

        // Inflated with no parent, so the returned view is not attached to anything until
        // setCustomView places it in a tab.
        View customView = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
        TextView tabItemText = customView.findViewById(R.id.tab_item_text);
        // A width of 0 or below keeps the indicator size from the item layout; the height is
        // applied only together with a width, truncated to whole pixels, so 2.7 px becomes 2.
        if (indicatorWidth > 0) {
            View indicator = customView.findViewById(R.id.tab_item_indicator);
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            layoutParams.width = (int) indicatorWidth;
            layoutParams.height = (int) indicatorHeight;
            indicator.setLayoutParams(layoutParams);
        }
        tabItemText.setTextSize(textSize);
        tabItemText.setTextColor(unSelectTextColor);
        tabItemText.setText(name);
        return customView;
    }

    /**
     * Links tab selection to a ViewPager and recolors the tab views; it holds the layout weakly so
     * the listener, registered on the inner TabLayout, keeps no strong reference to the outer
     * view.
     */
    public static class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

        private final ViewPager mViewPager;
        private final WeakReference<EnhanceTabLayout> mTabLayoutRef;

        ViewPagerOnTabSelectedListener(ViewPager viewPager, EnhanceTabLayout tabLayout) {
            mViewPager = viewPager;
            mTabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout tabLayout = mTabLayoutRef.get();
            List<View> customViewList = tabLayout.getCustomViewList();
            if (customViewList == null || customViewList.size() == 0) return;

            for (int i = 0; i < customViewList.size(); i++) {
                View customView = customViewList.get(i);
                if (customView == null) return;

                TextView tabItemText = customView.findViewById(R.id.tab_item_text);
                View indicator = customView.findViewById(R.id.tab_item_indicator);
                // Only colors and indicator visibility change here; text sizes are left to the
                // layout's own selection listener, which runs on the same event.
                if (i == tab.getPosition()) {
                    tabItemText.setTextColor(tabLayout.mSelectTextColor);
                    indicator.setBackgroundColor(tabLayout.mSelectIndicatorColor);
                    indicator.setVisibility(VISIBLE);
                } else {
                    tabItemText.setTextColor(tabLayout.mUnSelectTextColor);
                    indicator.setVisibility(INVISIBLE);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
