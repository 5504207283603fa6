/*
 * Hosts three fragment pages in a pager driven by a tab strip, and exits the process on a second
 * back press within two seconds. The activity registers with ExitApplication when created and
 * starts LoginActivity when destroyed.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import astuetz.PagerSlidingTabStrip;

import com.galmefen.adapter.ZiXunPagerAdapter;
import com.galmefen.application.ExitApplication;
import com.galmefen.config.TabsData;
import com.galmefen.fragment.HelpFragment;
import com.galmefen.fragment.SelfFragment;
import com.galmefen.fragment.ShouyeFragment;
import com.galmefen.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 * 连按两次返回键退出
 */
public class HomeActivity extends FragmentActivity { 
    
    /** 标志位，如果已经点击返回键，则无需点击 */
    private Boolean flag = false;
    
    /**  装载fragment的viewpager */
    private MyViewPager viewPager;
    
    /** 选项卡的布局 */
    private PagerSlidingTabStrip tabTrip;
    
    /** fragment的适配器 */
    private ZiXunPagerAdapter fragmentAdapter;
    
    /** 装载fragment的数据 */
    private List<Fragment> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ExitApplication.getInstance().addActivity(HomeActivity.this);
        //get comps
        viewPager = (MyViewPager) super.findViewById(R.id.homepage_viewpager_fragment);
        tabTrip = (PagerSlidingTabStrip) super.findViewById(R.id.homepage_tabTrip);
        //factory
        fragmentAdapter = new ZiXunPagerAdapter(getSupportFragmentManager(),this);
        //data     
        initFragment();
        viewPager.setAdapter(fragmentAdapter);
        // Swiping is off, so pages change only through the tab strip.
        viewPager.setPagingEnabled(false);
        //set properties(use the data in TabsData)
        tabTrip.setNormalIconRes(TabsData.normalIconRes);
        tabTrip.setLightIconRes(TabsData.lightIconRes);
        tabTrip.setTabTexts(TabsData.text);
        tabTrip.setViewPager(viewPager);
        tabTrip.setSelectedTextColor(getResources().getColor(R.color.yellow));
        tabTrip.setIndicatorColor(0);//设置选项卡下面的下划线的颜色，颜色为0表示没有线
        tabTrip.setDividerColor(0);
    }
    
    /**
     * 获得fragment数据并传入给适配器
     */
    private void initFragment(){
        data = new ArrayList<Fragment>();
        // The order of these adds sets the page order: ShouyeFragment, SelfFragment, HelpFragment.
        data.add(new ShouyeFragment());
        data.add(new SelfFragment());
        data.add(new HelpFragment());
        fragmentAdapter.addFragment(data);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //跳转页面
        Intent intent = new Intent(this, LoginActivity.class);
        // Any destroy, including an ordinary finish, opens LoginActivity.
        startActivity(intent);
        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean boo = false;
		// Example: a press at 0 s shows a toast and sets flag, a press at 1.5 s calls
		// System.exit(0), and a press at 2.5 s counts as a first press again because r has reset
		// flag. Back returns false without calling super, so it never finishes the activity. Other
		// keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    //两秒内再次按返回键则退出程序
			if (!flag) {
				Toast.makeText(this, "第一次回退", Toast.LENGTH_SHORT)
						.show();
				flag = true;
				// Each first press starts a new thread running r, which sleeps 2000 ms and then
				// clears flag.
				new Thread(r).start();
			} else {
				System.exit(0);
			}
		} else {
			boo = super.onKeyDown(keyCode, event);
		}

		return boo;
	}
	
	/**
	 * 两秒后重置返回键标志位
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				flag = false;
			} catch (InterruptedException e) {
				// If the sleep is interrupted, flag is not reset and the next back press exits.
				e.printStackTrace();
			}
		}
	};
}
