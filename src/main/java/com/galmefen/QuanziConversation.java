/*
 * Chat screen kept entirely in memory: typed text becomes Msg entries in mList, which MsgAdapter
 * renders in the ListView. The add button and the face button each append the typed text with a
 * different second Msg argument (0 or 1), refresh the adapter, move the list to its end and clear
 * the box. Empty text only shows a toast, and the list lasts only as long as the activity.
 */
package com.galmefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.galmefen.adapter.MsgAdapter;
import com.galmefen.entity.Msg;

import java.util.ArrayList;
import java.util.List;

public class QuanziConversation extends Activity implements View.OnClickListener{

	private EditText mEditText;
	/**
	 * Backing list shared with mMsgAdapter; an item appended here shows only after
	 * notifyDataSetChanged is called.
	 */
	private List<Msg> mList=new ArrayList<Msg>();
	private  ListView mListView;
	private MsgAdapter mMsgAdapter;
	private ImageButton yuyin;
	private ImageButton biaoqing;
	private ImageButton add;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quanziconversation);

		mListView=(ListView) findViewById(R.id.quanzi_chat_image_list);
		yuyin=(ImageButton) findViewById(R.id.quanzi_chat_image_button_yuyin);
		biaoqing=(ImageButton) findViewById(R.id.quanzi_chat_image_button_biaoqing);
		add=(ImageButton) findViewById(R.id.quanzi_chat_image_button_tianjia);
		mEditText=(EditText) findViewById(R.id.edit_view);

		mMsgAdapter=new MsgAdapter(QuanziConversation.this,R.layout.quanzichat_item,mList);
		mListView.setAdapter(mMsgAdapter);

		//监听器
		biaoqing.setOnClickListener(this);
		add.setOnClickListener(this);
		mEditText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including taps on the text box itself, which fall to the default
		// branch and change nothing.
		String content=mEditText.getText().toString();
		switch (v.getId()){
			case R.id.quanzi_chat_image_button_tianjia:
				if (content.equals("")){
					Toast.makeText(QuanziConversation.this,"发送的消息不能为空！",Toast.LENGTH_SHORT).show();
				}
				else {
					Msg mMsg=new Msg(content,0);
					mList.add(mMsg);

					mMsgAdapter.notifyDataSetChanged();

					// Moves the list toward its end so the newest message is in view.
					mListView.setSelection(mList.size());

					mEditText.setText("");
				}
				break;
			case R.id.quanzi_chat_image_button_biaoqing:
				if (content.equals("")){
					Toast.makeText(QuanziConversation.this,"发送的消息不能为空！",Toast.LENGTH_SHORT).show();
				}
				else {
					Msg mMsg=new Msg(content,1);
					mList.add(mMsg);

					mMsgAdapter.notifyDataSetChanged();

					mListView.setSelection(mList.size());

					mEditText.setText("");
				}
			default:
				break;
		}
	}
}
