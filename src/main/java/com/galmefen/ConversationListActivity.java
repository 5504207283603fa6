/*
 * Lists the chat conversations known to the RongIM client and reopens one when its row is tapped.
 * onResume reloads the list and builds one title per conversation. The click handler looks up the
 * same position in data, so the adapter's rows and data must stay in the same order.
 */
package com.galmefen;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmefen.base.ActionBarActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：已经打开过的会话，点击再次进入
 */
public class ConversationListActivity extends ActionBarActivity {
	private ListView listView;
	/**
	 * Replaced on every onResume; row positions index into it.
	 */
	private List<Conversation> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);
		setActionBarTitle(R.string.title_activity_conversation_list_text);
		listView = (ListView) findViewById(R.id.conversation_list);
		listView.setEmptyView(findViewById(R.id.conversation_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = data.get(position);
				RongIM.getInstance().startConversation(ConversationListActivity.this,
						c.getConversationType(), c.getTargetId(), c.getConversationTitle());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本页时重新读取，刚打开的会话也会列出
		data = RongIM.getInstance().getConversationList();
		List<String> titles = new ArrayList<String>();
		for (Conversation c : data) {
			String title = c.getConversationTitle();
			// A conversation whose title is null or empty is shown by its target id instead.
			titles.add(title == null || title.length() == 0 ? c.getTargetId() : title);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}
}
