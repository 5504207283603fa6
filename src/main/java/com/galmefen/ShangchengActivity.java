/*
 * Shop home screen: a one-row grid of four discount pictures, an ImageSwitcher that the left and
 * right arrows cycle through imagelist, a cart button and four category buttons. Each category
 * button opens ShangpinSortActivity with a sort extra from 1 to 4, which that screen uses for its
 * title and posts on to its fragments. A tap on a grid picture only toasts its position.
 */
package com.galmefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galmefen.adapter.GridviewAdapter;
import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城主界面
 *
 */
@SuppressWarnings("deprecation")
public class ShangchengActivity extends ActionBarActivity implements ViewSwitcher.ViewFactory {
	private GridView gridview;
	private ImageSwitcher switcher;
	private ImageView left;
	private ImageView right;
	private TextView gouwuche;
	private ImageButton lingshi;
	private ImageButton yinpin;
	private ImageButton liangyou;
	private ImageButton jiu;
	private GridviewAdapter adapter;
	
	
	/**
	 * Pictures the arrows cycle through; index walks this array and wraps around at both ends.
	 */
	private static final Integer[] imagelist=new Integer[]{R.drawable.shangcheng_dibutu,
		R.drawable.shangcheng_gundongtu,R.drawable.shangcheng_zhekou1,R.drawable.shangcheng_zhekou2};
	
	/**
	 * Static, so the current picture is shared by every instance and kept when the screen is
	 * reopened in the same process; onCreate therefore shows imagelist[index] rather than always
	 * the first picture.
	 */
	private static int index=0;// 指数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangcheng);
		ExitApplication.getInstance().addActivity(this);
		setActionBarTitle(R.string.shouye_shangcheng_title_text);
		
		initView();
		adapter= new GridviewAdapter(this);
		adapter.setImages(getImages());
		gridview.setAdapter(adapter);
		
		// Uses one column per item, so all four discount pictures sit in a single row.
		gridview.setNumColumns(adapter.getCount());
		gridview.setOnItemClickListener(grid_listener);
		
		// The factory has to be set before setImageResource, because the switcher builds its child
		// ImageViews through makeView.
		switcher.setFactory(this);
		switcher.setImageResource(imagelist[index]);
		
		left.setOnClickListener(listener);
		right.setOnClickListener(listener);
		gouwuche.setOnClickListener(gouwuche_listener);
		lingshi.setOnClickListener(sort_listener);
		yinpin.setOnClickListener(sort_listener);
		liangyou.setOnClickListener(sort_listener);
		jiu.setOnClickListener(sort_listener);
	}

	@Override
	public View makeView() {
		ImageView i=new ImageView(this);
		return i;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		gridview=(GridView) findViewById(R.id.shangcheng_zhekou_gridview);
		switcher=(ImageSwitcher) findViewById(R.id.shangcheng_dibu_pic);
		left=(ImageView) findViewById(R.id.shangcheng_xihuan_left);
		right=(ImageView) findViewById(R.id.shangcheng_xihuan_right);
		gouwuche=(TextView) findViewById(R.id.shangcheng_gouwuche_btn);
		lingshi=(ImageButton) findViewById(R.id.shangcheng_lingshi);
		yinpin=(ImageButton) findViewById(R.id.shangcheng_yinpin);
		liangyou=(ImageButton) findViewById(R.id.shangcheng_liangyou);
		jiu=(ImageButton) findViewById(R.id.shangcheng_jiu);
	}

	/**
	 * 声称折扣商品图片
	 * @return list
	 */
	private List<Integer> getImages(){
		List<Integer> list=new ArrayList<Integer>();
		list.add(R.drawable.shangcheng_zhekou1);
		list.add(R.drawable.shangcheng_zhekou2); 
		list.add(R.drawable.shangcheng_zhekou3); 
		list.add(R.drawable.shangcheng_zhekou4); 
		return list;
	}
	
	/**
	 * 监听器：控制下面喜欢一栏的图片切换
	 */
	private  OnClickListener listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shangcheng_xihuan_left:
				// Wraps below zero to the last picture: with four entries, the left arrow at 0
				// moves to 3.
				index--;
				if(index<0){
					index=imagelist.length-1;
				}
				switcher.setImageResource(imagelist[index]);
				break;
			case R.id.shangcheng_xihuan_right:
				// Wraps past the end back to the first picture: the right arrow at 3 moves to 0.
				index++;
				if(index>=imagelist.length){
					index=0;
				}
				switcher.setImageResource(imagelist[index]);
				break;
			}
		}
	};
	
	/**
	 * 监听器：点击后跳到选择的商品菜单
	 */
	private OnClickListener sort_listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays null only for a view without one of the four ids, and every view given this
			// listener has one of them.
			Intent i=null;
			switch (v.getId()) {
			case R.id.shangcheng_lingshi:
				i=new Intent(ShangchengActivity.this,ShangpinSortActivity.class);
				// The values 1 to 4 match the title cases in ShangpinSortActivity, which also
				// posts the value as a sticky EventBus event.
				i.putExtra("sort", 1);
				break;
			case R.id.shangcheng_yinpin:
				i=new Intent(ShangchengActivity.this,ShangpinSortActivity.class);
				i.putExtra("sort", 2);
				break;
			case R.id.shangcheng_liangyou:
				i=new Intent(ShangchengActivity.this,ShangpinSortActivity.class);
				i.putExtra("sort", 3);
				break;
			case R.id.shangcheng_jiu:
				i=new Intent(ShangchengActivity.this,ShangpinSortActivity.class);
				i.putExtra("sort", 4);
				break;
			}
			startActivity(i);
		}
	};
	
	/**
	 * 监听器：点击后跳到购物车界面
	 */
	private OnClickListener gouwuche_listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i=new Intent(ShangchengActivity.this, GouWuCheActivity.class);
			startActivity(i);
		}
	};
	
	/**
	 * 监听器：点击后当前点击的位置
	 */
	private OnItemClickListener grid_listener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shows the zero-based position, e.g. 0 for the first picture.
			Toast.makeText(ShangchengActivity.this, position+"", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shangcheng, menu);
		return true;
	}
}
