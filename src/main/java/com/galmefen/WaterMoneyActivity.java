/*
 * Water and electricity payment screen in which one image button toggles the display between the
 * water and the electricity mode, swapping the button background, the highlighted label and the
 * picture. The mode lives in flag, which the click listener reads and flips.
 */
package com.galmefen;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.view.RoundImageView;

/**
 * 水电缴费界面
 *
 */
public class WaterMoneyActivity extends ActionBarActivity {

	private ImageView waterJiaoFeiBtn;	//水电缴费开关按钮
	private TextView water;		//水缴费TextView
	private TextView elect;		//电缴费TextView
	private RoundImageView image;	//水电费背景图片，用于切换
	
	/**
	 * 1 means water is shown and 0 means electricity; the listener flips it on every click.
	 */
	private int flag=1;  //第一次进入的时候默认是1，水费
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_money);
		setActionBarTitle(R.string.wo_qianbao_shuidianjiaofei_bar);
		ExitApplication.getInstance().addActivity(this);
		waterJiaoFeiBtn=(ImageView) findViewById(R.id.wo_qianbao_water_btn);
		water=(TextView) findViewById(R.id.wo_qianbao_water_waterbtn);
		elect=(TextView) findViewById(R.id.wo_qianbao_water_electbtn);
		image=(RoundImageView) findViewById(R.id.wo_qianbao_water_ivselector);
		
		waterJiaoFeiBtn.setOnClickListener(l);
	}

	/**
	 * 点击时事件
	 */
	private View.OnClickListener l=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// With flag 0 (electricity) a click switches to water; otherwise, as on the first
			// click from the initial 1, it switches to electricity.
			if(flag==0){
				waterJiaoFeiBtn.setBackgroundResource(R.drawable.xuanze);
				// The active mode's label is drawn in white1 and the other in black.
				water.setTextColor(getResources().getColor(R.color.white1));
				elect.setTextColor(getResources().getColor(R.color.black));
				image.setImageResource(R.drawable.shui);
				flag=1;
			}else {
				waterJiaoFeiBtn.setBackgroundResource(R.drawable.xuanze_2);
				water.setTextColor(getResources().getColor(R.color.black));
				elect.setTextColor(getResources().getColor(R.color.white1));
				image.setImageResource(R.drawable.jiaofei_dian);
				flag=0;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		System.gc();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.water_money, menu);
		return true;
	}

}
