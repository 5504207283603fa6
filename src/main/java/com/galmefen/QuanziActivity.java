/*
 * Shows two text entries under a titled action bar; tapping either one opens a RongIM chat-room
 * conversation, each entry with its own fixed room id. The screen also adds itself to
 * ExitApplication's activity list when created.
 */
package com.galmefen;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.galmefen.application.ExitApplication;
import com.galmefen.base.ActionBarActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 朋友圈界面
 *
 */
public class QuanziActivity extends ActionBarActivity{
	private TextView fengcun;
	private TextView shimenying;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanzi);
		
		setActionBarTitle(R.string.wo_quanzi_faxianquanzi_title);
		
		ExitApplication.getInstance().addActivity(this);
		
		fengcun = (TextView) findViewById(R.id.wo_quanzi_fengcun);
		shimenying = (TextView) findViewById(R.id.wo_quanzi_shimenying);
		
		fengcun.setOnClickListener(clickListener);
		shimenying.setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quanzi, menu);
		return true;
	}
	
	/**
	 * Chooses the room by view id; both branches pass the same title, so only the room id differs
	 * between the two entries, and a view with any other id does nothing.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wo_quanzi_shimenying:
				RongIM.getInstance().startConversation(QuanziActivity.this, Conversation.ConversationType.CHATROOM, "952", "标题");
				break;
			case R.id.wo_quanzi_fengcun:
				RongIM.getInstance().startConversation(QuanziActivity.this, Conversation.ConversationType.CHATROOM, "9527", "标题");
				break;
			}
		}
	};
}
