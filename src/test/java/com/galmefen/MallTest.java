/*
 * Checks the mall screen: its title, the discount grid, the four category buttons, the cart button
 * and the picture switcher with its arrows. openMall reaches the screen from a HomeActivity built
 * without a login, through the intent the mall tile starts, and MallGoodsTest shares it along with
 * CATEGORY_BUTTONS. The switcher test installs RealViewAnimator as the ViewAnimator shadow.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galmefen.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mall screen reached from the home page's mall tile. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/** 零食, 饮品, 粮油, 酒: categories 1 to 4. */
	static final int[] CATEGORY_BUTTONS = { R.id.shangcheng_lingshi, R.id.shangcheng_yinpin,
			R.id.shangcheng_liangyou, R.id.shangcheng_jiu };

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Home page → mall tile → the mall screen, built from the intent the tile starts. */
	static ShangchengActivity openMall() {
		// No login intent is passed; the home screen alone is enough to reach the mall tile.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.fragment_shouye_mall).performClick();
		Intent toMall = shadowOf(home).getNextStartedActivity();
		assertEquals(ShangchengActivity.class.getName(), toMall.getComponent().getClassName());
		return Robolectric.buildActivity(ShangchengActivity.class, toMall).setup().get();
	}

	@Test
	public void mallShowsDiscountsAndOpensCategoriesAndCart() {
		ShangchengActivity mall = openMall();
		assertEquals("商城", ((TextView) mall.findViewById(R.id.include_title)).getText().toString());

		GridView grid = (GridView) mall.findViewById(R.id.shangcheng_zhekou_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Tapping a discount cell toasts its position, here 2.
		assertEquals("2", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < CATEGORY_BUTTONS.length; i++) {
			mall.findViewById(CATEGORY_BUTTONS[i]).performClick();
			Intent toSort = shadowOf(mall).getNextStartedActivity();
			assertEquals(ShangpinSortActivity.class.getName(), toSort.getComponent().getClassName());
			// Button i starts the category screen with the sort extra i + 1; the -1 default would
			// show the extra missing.
			assertEquals(i + 1, toSort.getIntExtra("sort", -1));
		}

		mall.findViewById(R.id.shangcheng_gouwuche_btn).performClick();
		Intent toCart = shadowOf(mall).getNextStartedActivity();
		assertEquals(GouWuCheActivity.class.getName(), toCart.getComponent().getClassName());
		Activity cart = Robolectric.buildActivity(GouWuCheActivity.class, toCart).setup().get();
		assertEquals("购物车", ((TextView) cart.findViewById(R.id.include_title)).getText().toString());
	}

	/** Robolectric's ViewAnimator shadow keeps the shown child apart from the field getNextView reads; run the real one. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Test
	@Config(shadows = RealViewAnimator.class)
	public void switcherArrowsCycleThroughAllPicturesAndWrapBothWays() {
		ShangchengActivity mall = openMall();
		ImageSwitcher switcher = (ImageSwitcher) mall.findViewById(R.id.shangcheng_dibu_pic);
		List<Integer> right = new ArrayList<Integer>();
		List<Integer> left = new ArrayList<Integer>();
		right.add(shown(switcher));
		for (int i = 0; i < 4; i++) {
			mall.findViewById(R.id.shangcheng_xihuan_right).performClick();
			right.add(shown(switcher));
		}
		// Recorded after the four right steps, which return to the start, so the left run begins
		// where the right run began.
		left.add(shown(switcher));
		for (int i = 0; i < 4; i++) {
			mall.findViewById(R.id.shangcheng_xihuan_left).performClick();
			left.add(shown(switcher));
		}
		// Four steps either way pass every picture once and come back to the start.
		List<Integer> pictures = Arrays.asList(R.drawable.shangcheng_dibutu, R.drawable.shangcheng_gundongtu,
				R.drawable.shangcheng_zhekou1, R.drawable.shangcheng_zhekou2);
		// The first picture may be any of the four, so the expected pictures are counted from its
		// index.
		int start = pictures.indexOf(right.get(0));
		for (int i = 0; i <= 4; i++) {
			assertEquals(pictures.get((start + i) % 4), right.get(i));
			// Adding 8 keeps the index non-negative: with start 1, right expects 1, 2, 3, 0, 1 and
			// left expects 1, 0, 3, 2, 1, since i = 2 gives (1 - 2 + 8) % 4 = 3.
			assertEquals(pictures.get((start - i + 8) % 4), left.get(i));
		}
	}

	/** The resource the switcher's visible picture was made from. */
	private static int shown(ImageSwitcher switcher) {
		// Robolectric's drawable shadow records the resource id a drawable was created from, which
		// names the picture without comparing bitmaps.
		return shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId();
	}
}
