/*
 * Signs a user in by phone number and password, remembers the account in the "isLogin"
 * preferences, and runs a two-step forgotten-password reset in popup windows. onCreate refills the
 * saved number, hashed password and avatar. A login click posts the credentials; on success it
 * fills the shared IDConfig fields, saves the account, requests a chat token and opens
 * HomeActivity. getToken reads those IDConfig fields, so it is only called after they are set, and
 * its token feeds connectRongServer. The two reset popups share the needVerification flag and the
 * fields of the first window.
 */
package com.galmefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galmefen.application.MyApplication;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.UserLogin;
import com.galmefen.parse.UserLoginParser;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.RoundImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;

public class LoginActivity extends Activity {

	private RoundImageView iv;
	private TextView userName,userPwd,registerBtn;
	private Button userLoginBtn;
	private SharedPreferences shaPreferences;
	/**
	 * pwd holds the saved password as its MD5 hash, not the typed text; pwdMd5 compares the field
	 * against it to avoid hashing twice.
	 */
	private String name,pwd,url_avar;
	private Bitmap change_bm;
	private TextView hint; 

	private PopupWindow popupWindow;
	private PopupWindow pwdPopupwindow;
	private ImageView pwd_back,pwd_btn,pwd_phone_delete,newPwd_back,newPwd_success;
	private TextView pwd_phone_jishi;
	private EditText pwd_yanzhengma,phoneNum,newPwd_new,newPwd_querenpwd;
	/**
	 * True until a verification-code request succeeds; it decides whether the reset window's Next
	 * button sends a code or moves on to the new-password window.
	 */
	boolean needVerification =true;

	/**
	 * token keeps the last chat token returned by getToken.
	 */
	private String token,isReqyest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//初始化控件
		initView();
		//设置监听器
		userLoginBtn.setOnClickListener(listener);
		registerBtn.setOnClickListener(listener);
		hint.setOnClickListener(hint_listener);
		
		//填入保存的账号、密码和头像
		shaPreferences = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		// Both values come from the last successful login, where "pwd" was stored already hashed.
		name =shaPreferences.getString("num", null);
		pwd =shaPreferences.getString("pwd", null);
		String urls=shaPreferences.getString("url", null);
		// Both a missing and an empty avatar URL fall back to the bundled placeholder image.
		if(urls!=null&&!urls.isEmpty()){
			new MyAsyncTask().execute(urls);
		}else{
			iv.setImageResource(R.drawable.touxiang_upload);
		}
		// The fields are filled only when both a number and a password were saved.
		if(name!=null&&pwd!=null){
			
			userName.setText(name);
			userPwd.setText(pwd);
		}
	}
	//点击帮助
	private OnClickListener hint_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setMyPopupWindow();
			// setMyPopupWindow builds a new window on every click, so text typed into an earlier
			// reset window is not kept.
			popupWindow.showAtLocation((View) findViewById(R.id.login_activity_layout), Gravity.CENTER, 0, 0);		
		}
	};

	@SuppressLint("InflateParams") private void setMyPopupWindow(){

		// 自定义布局
		ViewGroup mpopWindow=(ViewGroup) LayoutInflater.from(this).inflate(R.layout.pwd_setting_window, null);

		//自定义PopupWindow 
		popupWindow=new PopupWindow(mpopWindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);

		// 获取屏幕高宽
		Display dmDisplay=getWindowManager().getDefaultDisplay();
		// Sets the popup to the full display height.
		popupWindow.setHeight(dmDisplay.getHeight()*1);

		pwd_btn= (ImageView)mpopWindow.findViewById(R.id.pwd_window_btnNext);
		pwd_phone_delete= (ImageView)mpopWindow.findViewById(R.id.pwd_phone_delete);
		pwd_phone_jishi= (TextView)mpopWindow.findViewById(R.id.pwd_phone_miaoshu);
		phoneNum= (EditText)mpopWindow.findViewById(R.id.pwd_phone_text);
		pwd_yanzhengma= (EditText)mpopWindow.findViewById(R.id.pwd_yanzhengma_text);
		pwd_back= (ImageView)mpopWindow.findViewById(R.id.pwd_window_back);

		//ColorDrawable 设置背景颜色透明的 getColor
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// Focusable so the EditTexts inside can take keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);


		pwd_btn.setOnClickListener(pwd_window_listener);
		pwd_phone_delete.setOnClickListener(pwd_window_listener);
		pwd_back.setOnClickListener(pwd_window_listener);
	}
	private void setPwdWindow(){
		// 自定义布局
		ViewGroup mpopWindow=(ViewGroup) LayoutInflater.from(this).inflate(R.layout.pwd_setting_newpwd_window, null);

		//自定义PopupWindow 
		pwdPopupwindow=new PopupWindow(mpopWindow,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);

		// 获取屏幕高宽
		Display dmDisplay=getWindowManager().getDefaultDisplay();
		pwdPopupwindow.setHeight(dmDisplay.getHeight()*1);

		newPwd_back= (ImageView)mpopWindow.findViewById(R.id.pwd_window_newpwd_back);
		newPwd_new= (EditText)mpopWindow.findViewById(R.id.pwd_setting_newpwd_window_pwd_edittext);
		newPwd_querenpwd= (EditText)mpopWindow.findViewById(R.id.pwd_setting_newpwd_window_repwd_edittext);
		newPwd_success = (ImageView)mpopWindow.findViewById(R.id.pwd_setting_newpwd_window_success);

		//ColorDrawable 设置背景颜色透明的 getColor
		pwdPopupwindow.setBackgroundDrawable(new ColorDrawable());

		pwdPopupwindow.setFocusable(true);
		pwdPopupwindow.setOutsideTouchable(false);

		newPwd_back.setOnClickListener(newpwd_listener);
		newPwd_success.setOnClickListener(newpwd_listener);
	}
	private OnClickListener newpwd_listener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.pwd_window_newpwd_back :pwdPopupwindow.dismiss();
			// Going back reshows the same first popup instance, so the phone number and code typed
			// there are still present.
			popupWindow.showAtLocation((View) findViewById(R.id.login_activity_layout), Gravity.CENTER, 0, 0);		
			break;
			case R.id.pwd_setting_newpwd_window_success :
				// Two empty fields also count as matching.
				if(newPwd_new.getText().toString().equals(newPwd_querenpwd.getText().toString())){
					// The first popup's EditTexts stay referenced after it is dismissed, so the
					// request can still read the phone number and code when Volley builds its
					// body.
					postForgetPwd();pwdPopupwindow.dismiss();
				}else{
					Toast.makeText(LoginActivity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	//第一个popuwindows的点击事件
	private View.OnClickListener pwd_window_listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pwd_window_back :popupWindow.dismiss();break;
			case R.id.pwd_phone_delete :phoneNum.setText("");break;
			case R.id.pwd_window_btnNext :
				// First press sends a code request; once a request succeeds, the next press opens
				// the new-password window instead.
				if(needVerification==true){
					getVerification();
				}else{
					popupWindow.dismiss();
					setPwdWindow();
					pwdPopupwindow.showAtLocation((View) findViewById(R.id.login_activity_layout), Gravity.CENTER, 0, 0);
					// Reset so the next reset flow starts by requesting a code again.
					needVerification=true;
				}	
				break;
			}
		}
	};
	//获取验证码
	private void getVerification(){
		final RequestQueue request = MyApplication.queue;

		final StringRequest sRequest = new StringRequest(Method.POST,URLConfig.URL_BOOT+URLConfig.URL_YANZHENG,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Any successful HTTP reply flips the flag; the body is not examined.
				needVerification=false;
				new CountDownTimer(60000, 1000) {

					@Override
					public void onTick(long arg0) {
						// arg0 is the milliseconds left, so 59400 shows as "59s" through integer
						// division.
						pwd_phone_jishi.setText(arg0/1000+"s");								

					}

					@Override
					public void onFinish() {
						// The label goes back to "60s" when the countdown ends, but
						// needVerification stays false until the user advances.
						pwd_phone_jishi.setText("60s");
					}
				}.start();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String , String> map = new HashMap<String, String>();
				map.put("mobile", phoneNum.getText().toString());
				// The request sends the mobile number from the reset window together with the
				// fixed type "0".
				map.put("type", "0");

				return map;
			}

		};

		request.add(sRequest);
	}



	private OnClickListener listener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_loginBtn:
				uesrLogin();
				break;
			case R.id.login_registerBtn:
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				break;
			}

		}
	};
	/*
	 * 忘记密码
	 */
	private void postForgetPwd(){
		final RequestQueue request = MyApplication.queue;

		final StringRequest sRequest = new StringRequest(Method.POST,URLConfig.URL_BOOT+URLConfig.URL_FORGETPWD,new Response.Listener<String>() {

			// The reply is not read; only a network error gives feedback.
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String , String> map = new HashMap<String, String>();
				map.put("mobile", phoneNum.getText().toString());
				map.put("code", pwd_yanzhengma.getText().toString());
				// Hashed with the same MD5 used by pwdMd5, so the new password works with the
				// login request.
				map.put("password", MD5.md5(newPwd_new.getText().toString()));
				return map;
			}

		};

		request.add(sRequest);
	}
	private void initView() {
		iv=(RoundImageView)findViewById(R.id.login_image);
		userName=(TextView)findViewById(R.id.login_zhanghao);
		userPwd=(TextView)findViewById(R.id.login_mima);
		registerBtn=(TextView)findViewById(R.id.login_registerBtn);
		userLoginBtn=(Button)findViewById(R.id.login_loginBtn);
		hint=(TextView)findViewById(R.id.login_show);
	}
	//融云的token
	private void getToken(){
		final RequestQueue request = MyApplication.queue;

		final StringRequest sRequest = new StringRequest(Method.POST,URLConfig.URL_BOOT+URLConfig.URL_GETTOKEN,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject js =new JSONObject(response);
					Log.i("ffff", "data received");
					// This endpoint reports success as code 200, unlike the login reply, which
					// uses 0.
					if(js.getInt("code")==200){
						token =js.getString("token");
						IDConfig.TOKEN= token;
						connectRongServer(token);
					}else{
						ToastUtil.show(LoginActivity.this, "请输入正确信息");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String , String> map = new HashMap<String, String>();
				map.put("user_id",  IDConfig.USER_ID);
				map.put("user_name",  IDConfig.USER_NAME);
				// An empty avatar URL is replaced by a fixed default image URL before sending.
				if(IDConfig.USER_AVAR.toString().length()!=0) {
					map.put("user_avar",   IDConfig.USER_AVAR);
				}else{
					map.put("user_avar",   "http://203.0.113.10/public/uploads/app/2016-05/default_avatar.jpg");
				}

				return map;
			}

		};

		request.add(sRequest);
	}
	private void uesrLogin() {

		RequestQueue reQueue = MyApplication.queue;
		String url = URLConfig.URL_BOOT + URLConfig.URL_LOGIN;
		StringRequest sRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {

					JSONObject jsonObject = new JSONObject(response);
					int code=jsonObject.getInt("code");
					System.out.println("hhhggggggggggggggggggjkkkkkkkkkkkkkk"+code);
					// Code 0 means the credentials were accepted; any other code shows the
					// wrong-account message.
					if(code==0){
						UserLogin user =UserLoginParser.userLoginParser(jsonObject);

						// These globals must be set before getToken is called, because its
						// parameters are read from them.
						IDConfig.USER_ID  = user.getUser_id();
						IDConfig.USER_NAME = user.getUser_name();
						IDConfig.USER_AVAR = user.getUser_avar();
						url_avar =user.getUser_avar();

						// A usable avatar URL is downloaded in the background; otherwise the
						// placeholder is shown.
						if(url_avar!=null&&url_avar!=""&&url_avar.toString().length()!=0){
							System.out.println("1111111111111111111"+url_avar.toString().length());
							new MyAsyncTask().execute(url_avar);
						}else{
							iv.setImageResource(R.drawable.touxiang_upload);
						}

						//登录成功之后，大登录页面的账号密码保存在SharePerference		
						shaPreferences = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = shaPreferences.edit();
						editor.putString("num", userName.getText().toString());
						// Saved hashed, so onCreate later puts the hash itself into the password
						// field.
						editor.putString("pwd", pwdMd5());
						editor.putString("user_id",IDConfig.USER_ID);
						editor.putString("phonenum", user.getMobile());
						editor.putString("name", user.getUser_name());
						editor.putString("url",url_avar);
						editor.putString("money", user.getMoney());
						editor.commit();
						// The token request runs asynchronously; HomeActivity is started without
						// waiting for it or for the chat connection.
						getToken();
						// The "isRegister" extra from whoever started this activity is passed on
						// unchanged as "isRegister1", and is null when it is absent.
						String register_code = getIntent().getStringExtra("isRegister");
						System.out.println("looooooooooooooooooo=?" + register_code);

						Intent intent=new Intent(LoginActivity.this,HomeActivity.class);
						intent.putExtra("isRegister1", register_code );
						startActivity(intent);
					}else{
						Toast.makeText(LoginActivity.this, "输入的账号或者密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "登录失败,请检查您的网络",
						Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", userName.getText().toString());
				// Sends the hash from pwdMd5 rather than the raw field text.
				map.put("password", pwdMd5());
				return map;
			}
		};
		reQueue.add(sRequest);

	}

	/** The password as the server takes it: the saved MD5 while the field still shows it. */
	private String pwdMd5() {
		// If the user left the refilled field untouched, the text equals the saved hash and is
		// sent as is; if they typed "123456", MD5.md5("123456") is sent instead.
		String text = userPwd.getText().toString();
		return text.equals(pwd) ? pwd : MD5.md5(text);
	}

	private void connectRongServer(String token) {

		/**
		 * 建立与融云服务器的连接
		 */
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			/**
			 * Token 错误
			 */
			@Override
			public void onTokenIncorrect() {

				// A rejected token is only logged; the user sees no message.
				Log.e("tag","token is error , please check token and appkey ");
			}

			/**
			 * 连接融云成功
			 * @param userid 当前 token 对应的用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				if(userid.equals(IDConfig.USER_ID)){
					Toast.makeText(LoginActivity.this, "connet server success", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginActivity.this, "connet server success", Toast.LENGTH_SHORT).show();
				}
				// The connected user id is logged whichever branch ran.
				Log.e("tag","connect success userid is :" + userid);

			}

			/**
			 * 连接融云失败
			 * @param errorCode 错误码
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// Connection failures are only logged, with the library's numeric error code.
				Log.e("tag","connect failure errorCode is :"+errorCode.getValue());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	/**
	 * Downloads an avatar off the main thread and shows it in the round image view once loading
	 * finishes.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {

			// Only the first URL passed to execute is used.
			Bitmap b= RoundImageView.getImage(params[0]);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the view can be updated here; whatever
			// getImage returned is passed to the view as is.
			iv.setImageBitmap(result);
		}

	}

}
