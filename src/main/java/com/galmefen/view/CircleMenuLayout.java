/*
 * Sizes itself from 300dp by default and each child as an exact square a quarter of the smaller
 * side. It then places the children's centres evenly on a ring, so every item touches the outer
 * edge. setMenuItemIconsAndTexts builds the children and gives each click handler its own captured
 * index. onLayout relies on onMeasure having run, because itemSize reads the measured size.
 */
package com.galmefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays its menu items out on a circle, the first at the top and the others following clockwise.
 * Each item is an icon over a text, built from setMenuItemIconsAndTexts; a tap on an item calls
 * the listener's itemClick with the item's index.
 */
public class CircleMenuLayout extends ViewGroup {

	/** Side of the layout when its size is left to it, in dp. */
	private static final float DEFAULT_SIZE_DP = 300;

	/**
	 * Null until set; taps are then ignored.
	 */
	private OnMenuItemClickListener listener;

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/** Replaces the items: item i shows icon resIds[i] over text texts[i]. */
	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
		// Earlier items are dropped first, so repeated calls don't pile up.
		removeAllViews();
		// texts[i] is read for every i, so texts must be at least as long as resIds; any extra
		// texts are ignored.
		for (int i = 0; i < resIds.length; i++) {
			// pos is a per-iteration final copy, so each click listener keeps its own index.
			final int pos = i;
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);

			ImageView icon = new ImageView(getContext());
			icon.setImageResource(resIds[i]);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// With height 0 and weight 1, the icon takes whatever height the text leaves in the
			// item.
			item.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			TextView text = new TextView(getContext());
			text.setText(texts[i]);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(0xFF333333);
			item.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	/** Side of one item: a quarter of the smaller side of the layout. */
	private int itemSize() {
		return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 300dp in pixels for this screen's density, e.g. 900px at density 3.
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
				getResources().getDisplayMetrics());
		// resolveSize uses def under wrap_content, capped by the parent's limit, and the given
		// size under exact sizes. Width and height can therefore differ.
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
		// Every child gets the same exact square: a 900 by 1200 layout gives 225px items.
		int spec = MeasureSpec.makeMeasureSpec(itemSize(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		int size = itemSize();
		// The centre is taken in this view's own coordinates, which child layout uses.
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		// 菜单项的中心所在圆的半径，让菜单项贴着外圈
		float ring = Math.min(r - l, b - t) / 2f - size / 2f;
		for (int i = 0; i < n; i++) {
			// At -90 degrees item 0 sits at the top. Screen y grows downward, so rising angles run
			// clockwise: four items sit at the top, right, bottom and left.
			double angle = Math.toRadians(-90 + 360.0 * i / n);
			int left = Math.round(cx + (float) (ring * Math.cos(angle)) - size / 2f);
			int top = Math.round(cy + (float) (ring * Math.sin(angle)) - size / 2f);
			getChildAt(i).layout(left, top, left + size, top + size);
		}
	}
}
