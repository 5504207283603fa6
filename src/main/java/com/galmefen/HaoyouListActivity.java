/*
 * Lists friends and opens a RongIM private chat when one is tapped. onCreate starts the RongIM
 * connection with the configured token. It then fills the list with a single friend built from
 * IDConfig and registers the activity as RongIM's user-info provider, which answers lookups from
 * that same data list. The connection result arrives later in the callback, which only records the
 * user id and logs.
 */
package com.galmefen;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galmefen.adapter.FriendListAdapter;
import com.galmefen.app.Friend;
import com.galmefen.config.IDConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 *
 */
public class HaoyouListActivity extends Activity implements RongIM.UserInfoProvider {
    //listview
    private ListView lv=null;
    private FriendListAdapter adapter;
  //数据
    private List<Friend> data;
    //声明自己的id
    private String mUserId;
    /**
     * 好友列表的条目点击响应
     */
    private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            //打开与被点击好友的私聊界面
            if(RongIM.getInstance()!=null){
                RongIM.getInstance().startPrivateChat(
                		HaoyouListActivity.this,"user2",
                		adapter.getData().get(position).getUserId());
            }
        }
    };
    protected boolean temp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haoyoulist);
        lv=(ListView) findViewById(R.id.haoyoulist_listview);
        

        // connect runs asynchronously. The list is built at once, without waiting for the
        // callback.
        connectRongServer(IDConfig.TOKEN);
        //构造数据
        data=new ArrayList<Friend>();
        data.add(new Friend(IDConfig.USER_ID, IDConfig.USER_NAME, IDConfig.USER_AVAR, ""));
        
        adapter=new FriendListAdapter(this);
        adapter.addFriend(data);
        lv.setAdapter(adapter);
        
        //注册listener
        lv.setOnItemClickListener(listener);
        RongIM.setUserInfoProvider(this, true);
    }

    private void connectRongServer(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            //连接rongcloud成功
           @Override
			public void onSuccess(String userId) {
				// Both branches show the same toast. The id is stored in mUserId, and temp becomes
				// true only on success.
				mUserId = userId;
				if (userId.equals(IDConfig.USER_ID)) {
					Toast.makeText(HaoyouListActivity.this, "connet server success",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HaoyouListActivity.this, "connet server success",
							Toast.LENGTH_SHORT).show();
				}
				Log.e("tag", "connect success userid is :" + userId);
				temp = true;
			}
            //连接rongcloud失败
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Failures are only logged; mUserId and temp keep their previous values.
                Log.e("tag", "connect failure errorCode is :" + errorCode.getValue());
            }

            //连接rongcloud失败
            @Override
            public void onTokenIncorrect() {
                Log.e("tag", "token is error , please check token and appkey ");
            }
        });
    }

    @Override
    public UserInfo getUserInfo(String userId) {
    	// Linear search over data by user id. The first match comes back as a UserInfo with its
    	// portrait string parsed as a Uri, and an unknown id returns null.
    	for(Friend i:data){
            if(i.getUserId().equals(userId)) 
            	return new UserInfo(i.getUserId(),i.getUserName(),Uri.parse(i.getPortraitUri()));
        }
        return null;
    }
}
