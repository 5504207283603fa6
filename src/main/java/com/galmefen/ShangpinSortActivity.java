/*
 * Category screen with two tabs over a ViewPager, a ZongheFragment page and a XiaoliangFragment
 * page. The sort extra sets the title and is posted as a sticky EventBus event before the
 * fragments are created. An indicator line one tab wide follows paging, and changeState colours
 * the tab titles whenever a page is selected.
 */
package com.galmefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.fragment.XiaoliangFragment;
import com.galmefen.fragment.ZongheFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 按照不同种类显示商品界面
 * 根据用户的点击选择显示门的商品的界面
 */
public class ShangpinSortActivity extends FragmentActivity{
	private ImageView back;
	private TextView tab_zonghe;
	private TextView tab_xiaoliang;
	private TextView title;
	private int sort;
	private View line;
	private ViewPager viewPager;
	private List<Fragment> data;//装fragment集合
	private int line_width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shangpinsort);
		
		back = (ImageView) findViewById(R.id.shangpinsort_back);
		viewPager = (ViewPager) findViewById(R.id.shangcheng_shangpin_sort);
		
		tab_zonghe = (TextView) findViewById(R.id.tab_zonghepaixu);
		tab_xiaoliang = (TextView) findViewById(R.id.tab_xiaoliangpaixu);
		title = (TextView) findViewById(R.id.shangpinsort_text);
		line = findViewById(R.id.line);
		
		// Gives -1 when the extra is missing; no title case then matches, and the sticky event
		// carries -1.
		sort = getIntent().getIntExtra("sort", -1);
		switch(sort){
		case 1:title.setText("零食类");break;
		case 2:title.setText("饮品类");break;
		case 3:title.setText("粮油类");break;
		case 4:title.setText("酒类");break;
		}
		// The category reaches ZongheFragment's first request as a sticky event.
		EventBus.getDefault().postSticky(sort);
		// data must be filled before the line width and the adapter are set, since both read
		// data.size().
		initData();
		
		//动态设置跟随viewPager平移的line的宽度
		line_width = getWindowManager().getDefaultDisplay().getWidth() / data.size();
		// The line is the screen width split evenly across the pages: on a 1080-pixel display with
		// two pages it is 540 pixels wide.
		line.getLayoutParams().width = line_width;
		
		
		// The adapter asks getItem only when a page has to be built, and here it always returns
		// the instances already held in data.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return data.size();
			}
			
			@Override
			public Fragment getItem(int arg0) {
				return data.get(arg0);
			}
		});
		
		back.setOnClickListener(finishListener);
		
		//监听ViewPager切换界面的时候会调用个这个方法
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {//当viewPager选中一个界面的时候调用个这个方法
				changeState(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the leftmost visible page and arg2 its offset in pixels; with 540-pixel
				// tabs, page 0 dragged 540 pixels gives 0 + 540 / 2 = 270. The division is done on
				// ints before the result becomes a float.
				float tagerX = line_width*arg0 + arg2/data.size();
				//需要导一个动画的包 nineoldandroids
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		tab_zonghe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When this changes the page, onPageSelected fires and changeState recolours both
				// tabs.
				viewPager.setCurrentItem(0);//这一句将跳到zonghe界面
				Fragment fragment = data.get(0);
			}
		});
		tab_xiaoliang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				Fragment fragment = data.get(1);
			}
		});
	}
	
	/**
	 * Only positions 0 and 1 change anything: the selected tab turns yellow and the other turns
	 * black.
	 */
	private void changeState(int position){//根据viewPager界面的改变更改tabtext的状态，颜色
		if(position == 0){
			tab_zonghe.setTextColor(getResources().getColor(R.color.yellow));
			tab_xiaoliang.setTextColor(getResources().getColor(R.color.black));
		}else if(position == 1){
			tab_xiaoliang.setTextColor(getResources().getColor(R.color.yellow));
			tab_zonghe.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	private OnClickListener finishListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 初始化tab下面的界面
	 */
	private void initData() {
		data = new ArrayList<Fragment>();
		ZongheFragment zonghef = new ZongheFragment();
		XiaoliangFragment xiaoliangf = new XiaoliangFragment();
		data.add(zonghef);
		data.add(xiaoliangf);
		
	}
}
