/*
 * Stand-in for the `astuetz` PagerSlidingTabStrip in the app's modified form (not served by any
 * registry): a row of equal-width tabs, one per page of a ViewPager, each an icon over a text.
 * The selected tab shows its light icon and the selected text colour, the others their normal
 * icon and the default colour; a tap on a tab selects its page, and the strip follows the pager.
 * No underline or dividers are drawn: the app sets both colours to 0, which means none.
 */
package astuetz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends LinearLayout {

	private static final int DEFAULT_TEXT_COLOR = 0xFF666666;

	private ViewPager pager;
	private int[] normalIconRes;
	private int[] lightIconRes;
	private String[] tabTexts;
	private int currentPosition;
	private int selectedTextColor = DEFAULT_TEXT_COLOR;

	/**
	 * Only LinearLayout sees these attributes; the astuetz strip also reads its own styling
	 * attributes from them.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setNormalIconRes(int[] normalIconRes) {
		this.normalIconRes = normalIconRes;
	}

	public void setLightIconRes(int[] lightIconRes) {
		this.lightIconRes = lightIconRes;
	}

	public void setTabTexts(String[] tabTexts) {
		this.tabTexts = tabTexts;
	}

	/**
	 * Makes one tab per page of the pager's adapter (icons and texts from the arrays set before)
	 * and follows the pager's page changes from now on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		removeAllViews();
		// With no adapter this fails with a NullPointerException; the astuetz strip throws
		// IllegalStateException.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addView(newTab(i), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabStyles();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/**
	 * Ignored, so no indicator is drawn; the astuetz strip underlines the current tab in this
	 * colour.
	 */
	public void setIndicatorColor(int indicatorColor) {
	}

	/**
	 * Ignored as well; the astuetz strip draws dividers between tabs in this colour.
	 */
	public void setDividerColor(int dividerColor) {
	}

	private TextView newTab(final int position) {
		TextView tab = new TextView(getContext());
		tab.setText(tabTexts[position]);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		return tab;
	}

	/**
	 * Light icon and selected colour on the current tab, normal icon and default colour elsewhere.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == currentPosition;
			int icon = selected ? lightIconRes[i] : normalIconRes[i];
			tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			tab.setTextColor(selected ? selectedTextColor : DEFAULT_TEXT_COLOR);
		}
	}
}
