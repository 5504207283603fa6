/*
 * Shows a full-screen, focusable loading popup over an activity, inflated from
 * popupwindow_show_loading and placed at the centre relative to the view with the given id. Each
 * call stores a new window in the static field.
 */
package com.galmefen.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmefen.R;

public class ShowLoading {

	private static PopupWindow popup;

	public static void initPopup(Activity a, int id) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(
				a.getApplicationContext()).inflate(
				R.layout.popupwindow_show_loading, null);

		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		@SuppressWarnings("deprecation")
		Display display = a.getWindowManager().getDefaultDisplay(); // 得到分辨率属性的实例
		// The height is set again to the display height in pixels, replacing the MATCH_PARENT
		// passed to the constructor.
		popup.setHeight((display.getHeight() * 1)); // 将popupWindow的高度设置为屏幕的高度
		ColorDrawable dw = new ColorDrawable();
		popup.setBackgroundDrawable(dw);
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		// The id must name a view in the activity's current layout, because findViewById looks up
		// the anchor there.
		popup.showAtLocation((View) a.findViewById(id), Gravity.CENTER, 0, 0);
	}

}
