/*
 * The constructor sends a POST for the kinds. On success the parsed list replaces kinds, the
 * selection resets and the view redraws; on failure a toast is shown. onDraw and kindAt share one
 * geometry: n equal sectors of the circle inscribed in the view, with sector 0 starting at the
 * top. A touch is taken only if it goes down inside the circle. The sector under the lifting
 * finger becomes selected, and its price is posted. Nothing is drawn or tappable until the request
 * succeeds.
 */
package com.galmefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galmefen.config.URLConfig;
import com.galmefen.entity.FeiPinPriceEntity;
import com.galmefen.parse.FeiPinParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Round menu of the recycling kinds. It loads the kinds and their prices from the server and
 * draws one sector per kind, the first starting at the top and the others following clockwise.
 * A tap on a sector posts that kind's price (a String) on the default EventBus.
 */
public class RoundMenuView extends View {

	/**
	 * The colours repeat after six kinds.
	 */
	private static final int[] COLORS = { 0xFF66BB6A, 0xFF42A5F5, 0xFFFFA726, 0xFFAB47BC,
			0xFF26A69A, 0xFFEF5350 };

	private List<FeiPinPriceEntity> kinds = new ArrayList<FeiPinPriceEntity>();
	/**
	 * -1 means no sector is highlighted.
	 */
	private int selected = -1;
	private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		// Each instance sends the request once, from its constructor.
		requestKinds();
	}

	private void requestKinds() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConfig.URL_BOOT + URLConfig.URL_FUWU_FEIPIN_DANJIA,
				new RequestParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							kinds = FeiPinParser.feiPinParser(new JSONObject(responseInfo.result));
							// The old index may not fit the new list, so it is cleared.
							selected = -1;
							invalidate();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getContext(), "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = kinds.size();
		if (n == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// For example, 4 kinds give 90 degrees each: sector 0 spans -90 to 0, the top-right
		// quarter.
		float sweep = 360f / n;
		for (int i = 0; i < n; i++) {
			float start = -90 + i * sweep;
			int color = COLORS[i % COLORS.length];
			// 选中的扇形颜色加深
			sectorPaint.setColor(i == selected ? (color & 0xFFAAAAAA) : color);
			canvas.drawArc(oval, start, sweep, true, sectorPaint);
			double mid = Math.toRadians(start + sweep / 2);
			// The label sits at 60% of the radius along the sector's middle angle.
			float tx = cx + (float) (Math.cos(mid) * r * 0.6);
			float ty = cy + (float) (Math.sin(mid) * r * 0.6);
			// Subtracting half of ascent plus descent centres the text vertically on ty.
			canvas.drawText(kinds.get(i).getName(), tx, ty - (textPaint.ascent() + textPaint.descent()) / 2,
					textPaint);
		}
	}

	/**
	 * The kind whose sector holds the point (x, y), or -1 outside the circle. Sector i spans the
	 * angles from i * 360 / n to (i + 1) * 360 / n degrees, measured clockwise from the top.
	 */
	private int kindAt(float x, float y) {
		int n = kinds.size();
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		// Comparing squared distances avoids a square root; points exactly on the edge count as
		// inside.
		if (n == 0 || dx * dx + dy * dy > radius() * radius()) {
			return -1;
		}
		// atan2 gives -180 to 180 degrees, with 0 to the right and positive downward; adding 90
		// makes 0 the top. A point straight left gives 180 + 90 = 270.
		double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
		if (angle < 0) {
			// Points in the top-left quarter come out from -90 to 0 and are wrapped to 270 through
			// 360.
			angle += 360;
		}
		// With 4 kinds, 270 / 90 = 3. The min guards against an angle that rounds up to exactly
		// 360.
		return Math.min(n - 1, (int) (angle / (360.0 / n)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a down outside the circle makes the view receive none of the
			// rest of that gesture.
			return kindAt(event.getX(), event.getY()) >= 0;
		case MotionEvent.ACTION_UP:
			int i = kindAt(event.getX(), event.getY());
			if (i >= 0) {
				selected = i;
				invalidate();
				// The price is posted as a String via String.valueOf, so subscribers must take a
				// String event.
				EventBus.getDefault().post(String.valueOf(kinds.get(i).getPrice()));
			}
			return true;
		}
		// All other actions are consumed too.
		return true;
	}
}
