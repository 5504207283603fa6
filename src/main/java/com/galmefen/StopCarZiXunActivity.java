/*
 * Tabbed consulting screen in which a ViewPager pages through three fragments built in initData,
 * while three text tabs and a sliding underline mirror the current page. Tab clicks set the
 * pager's page, page selection recolours the tabs through changeState, and scroll callbacks move
 * the underline. initData must run before the underline width is computed, because that width
 * divides the screen width by the fragment count. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.galmefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.application.ExitApplication;
import com.galmefen.fragment.AnswerZiXunFragment;
import com.galmefen.fragment.NewZiXunFragment;
import com.galmefen.fragment.OnlineFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class StopCarZiXunActivity extends FragmentActivity {
	private ImageView back;
	private ViewPager viewPager;
	private TextView tab_newzixun, tab_online, tab_anwser;
	private View line;
	/**
	 * Fragments in page order; indexes 0 to 2 match the tab order used by the click listeners and
	 * by changeState.
	 */
	private List<Fragment> data;
	/**
	 * Pixel width of one tab's underline, equal to the screen width divided by the number of
	 * pages.
	 */
	private int line_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_car_zi_xun);
		ExitApplication.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
		back = (ImageView) findViewById(R.id.shouye_fuwu_stopcarzixun_back);
		viewPager = (ViewPager) findViewById(R.id.shouye_fuwu_viewpager);
		tab_newzixun = (TextView) findViewById(R.id.tab_newzixun);
		tab_online = (TextView) findViewById(R.id.tab_online);
		tab_anwser = (TextView) findViewById(R.id.tab_answer);
		line = findViewById(R.id.line);
		initData();
		// For example, a 1080-pixel-wide display and three fragments give a 360-pixel underline.
		line_width = getWindowManager().getDefaultDisplay().getWidth()/data.size();
		line.getLayoutParams().width=line_width;
		// The adapter hands back the same fragment instances held in data rather than creating new
		// ones per position.
		viewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Fragment getItem(int position) {
				return data.get(position);
			}
		});
		back.setOnClickListener(finishListener);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changeState(arg0);
			}

			@Override
			public void onPageScrolled(int i, float arg1, int arg2) {
				// Integer division spreads the pixel offset over the page count; with a 360-pixel
				// line, page 0 and a 540-pixel offset give 0 + 540/3 = 180.
				float tagerX=line_width*i+arg2/data.size();
				// A zero duration makes the underline jump straight to the computed position on
				// each scroll callback.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tab_newzixun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				Fragment f = data.get(0);
			}
		});
		
		tab_online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				Fragment f = data.get(1);
			}
		});
		
		tab_anwser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
				Fragment f = data.get(2);
			}
		});
	}

	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StopCarZiXunActivity.this.finish();
		}
	};
	

	/**
	 * The selected tab turns yellow and the other two black; an index outside 0 to 2 leaves all
	 * colours unchanged.
	 */
	private void changeState(int index) {
		if (index == 0) {
			tab_newzixun.setTextColor(getResources().getColor(R.color.yellow));
			tab_online.setTextColor(getResources().getColor(R.color.black));
			tab_anwser.setTextColor(getResources().getColor(R.color.black));
		} else if (index == 1) {
			tab_online.setTextColor(getResources().getColor(R.color.yellow));
			tab_newzixun.setTextColor(getResources().getColor(R.color.black));
			tab_anwser.setTextColor(getResources().getColor(R.color.black));
		} else if (index == 2) {
			tab_anwser.setTextColor(getResources().getColor(R.color.yellow));
			tab_newzixun.setTextColor(getResources().getColor(R.color.black));
			tab_online.setTextColor(getResources().getColor(R.color.black));
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus no longer holds this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stop_car_zi_xun, menu);
		return true;
	}
	
	private void initData() {
		data = new ArrayList<Fragment>();
		NewZiXunFragment newzFragment = new NewZiXunFragment();
		OnlineFragment onlineFragment = new OnlineFragment();
		AnswerZiXunFragment answerZiXunFragment = new AnswerZiXunFragment();
		data.add(newzFragment);
		data.add(onlineFragment);
		data.add(answerZiXunFragment);

	}
}
