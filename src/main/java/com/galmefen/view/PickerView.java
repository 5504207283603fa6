/*
 * Keeps the data list, the selected index and, during a drag, a leftover offset that shifts every
 * item. onTouchEvent records the down point and selection. moveTo turns the drag distance into a
 * new selection plus the offset, and onDraw places each item from both. Release clears the offset
 * and reports the selection. setData resets both, so a new list always starts at its first item.
 */
package com.galmefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the selected item is drawn centred and larger, its neighbours above and
 * below. A vertical drag moves the selection by one item per item height dragged (dragging up
 * brings the next items to the centre), and on release onSelect gets the centred item.
 */
public class PickerView extends View {

	/** Height of one item, in dp. */
	private static final float ITEM_HEIGHT_DP = 40;
	/** Items shown when the layout leaves the height to the view (wrap_content). */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * The list passed to setData is kept as given, not copied.
	 */
	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;

	private final float itemHeight;
	private final float bigTextSize;
	private final float smallTextSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float downY;
	/**
	 * The selection at touch-down; every move is measured from it, not from the previous move.
	 */
	private int downSelected;
	/** Vertical offset of the items while the finger is down, in px. */
	private float moveOffset;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40dp in pixels, e.g. 120px at density 3.
		itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				getResources().getDisplayMetrics());
		bigTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				getResources().getDisplayMetrics());
		smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the items and selects the first one. */
	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		moveOffset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under wrap_content the view is 2 item heights wide and 5 high, e.g. 240 by 600px at
		// density 3.
		int w = resolveSize((int) (itemHeight * 2), widthMeasureSpec);
		int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			// For example, with selected 2, item 4, height 120 and offset 0, y = centre + 240.
			float y = centreY + (i - selected) * itemHeight + moveOffset;
			// Items lying more than one item height outside the view are skipped.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			// 离中心越远，字越小越淡
			float scale = Math.max(0f, 1f - Math.abs(y - centreY) / (itemHeight * 3));
			paint.setTextSize(smallTextSize + (bigTextSize - smallTextSize) * scale);
			paint.setColor(i == selected ? 0xFF333333 : 0xFF999999);
			// setAlpha must come after setColor, because setColor also replaces the alpha.
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent plus descent puts the text's vertical middle on y.
			canvas.drawText(data.get(i), centreX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downSelected = selected;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true on down is what delivers the later move and up events.
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(event.getY() - downY);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			moveTo(event.getY() - downY);
			// Clearing the offset snaps the chosen item to the centre.
			moveOffset = 0;
			invalidate();
			// The selection is reported even when it didn't change, e.g. after a plain tap.
			if (listener != null && !data.isEmpty()) {
				listener.onSelect(data.get(selected));
			}
			return true;
		// Cancel keeps the selection reached so far but reports nothing.
		case MotionEvent.ACTION_CANCEL:
			moveOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Selects the item dragged to the centre: dy px from the touch-down point moves the
	 * selection by round(dy / itemHeight) items, upwards to later items, kept inside the list.
	 */
	private void moveTo(float dy) {
		if (data.isEmpty()) {
			return;
		}
		// With item height 120, downSelected 3 and dy -250 (a drag up), round(-2.08) = -2, so
		// target is 5.
		int target = downSelected - Math.round(dy / itemHeight);
		selected = Math.max(0, Math.min(data.size() - 1, target));
		// The leftover lets the items follow the finger: dy -250 with selected 5 gives -250 + 240
		// = -10.
		moveOffset = dy + (selected - downSelected) * itemHeight;
		// 到了两端就不再跟手
		if (Math.abs(moveOffset) > itemHeight / 2) {
			moveOffset = 0;
		}
	}
}
