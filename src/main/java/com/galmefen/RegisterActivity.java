/*
 * Registration screen: the user enters a phone number, a password twice and an SMS verification
 * code. The code button posts the number to the verification endpoint and, on an answer with code
 * 0, locks itself for a 60-second countdown. The next button runs initData, which sets isTrue and
 * calls userRegister only when every check passes. A successful register answer posts "1" on
 * EventBus, opens LoginActivity with isRegister set to "1" and closes this screen. Both requests
 * go through the shared MyApplication.queue and fill their parameters from the input fields in
 * getParams.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galmefen.application.ExitApplication;
import com.galmefen.application.MyApplication;
import com.galmefen.config.URLConfig;
import com.galmefen.util.MD5url;
import com.galmefen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends Activity {
	private TextView backBtn;// 返回登录界面按钮
	private TextView nextBtn;// 下一步操作按钮
	private EditText phoneNum; // 手机号码
	private EditText pwd; // 设置密码
	private EditText rePwd; // 重新设置密码
	private EditText yanzhengma;// 输入验证码
	private Button yazhengmaBtn;// 获取验证码
	private CheckBox isChecked; //同意以下
	/**
	 * Result of the last initData run; the next-button handler reads it straight after the call to
	 * decide whether to add the generic error toast.
	 */
	private boolean isTrue; // 是否继续下一步
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		ExitApplication.getInstance().addActivity(this);
		
        initView();
	}

	/**
	 * Sends the phone field as typed; the format check exists only in initData, so this request
	 * does not depend on it.
	 */
	private void getVerification(){
		RequestQueue request=MyApplication.queue;
		StringRequest sRequest=new StringRequest(Method.POST, URLConfig.URL_BOOT+URLConfig.URL_YANZHENG,new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int code=json.getInt("code");
					// Code 0 starts the cooldown; every other code is shown to the user as the
					// number being registered already.
					if(code==0){
					   yazhengmaBtn.setEnabled(false);
					  	// Runs 60 000 ms with a 1 000 ms tick, and the label shows whole seconds
					  	// left, e.g. 45 000 ms remaining gives 剩余45秒. onFinish restores the label
					  	// text and enables the button again.
					  	new CountDownTimer(1000*60, 1000) {
			                public void onTick(long millisUntilFinished) {
			                	yazhengmaBtn.setText("剩余" + (millisUntilFinished / 1000)+ "秒");
			                }

							@Override
			                public void onFinish() {
			                	yazhengmaBtn.setText("重新获取验证码");
			                	yazhengmaBtn.setEnabled(true);
			                }
			            }.start();
					}
					else{
					 Toast.makeText(RegisterActivity.this, "该手机号已经注册", Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					// A body that is not JSON or has no code field only prints the stack trace,
					// and the user sees no message.
					e.printStackTrace();
				}
				
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("mobile", phoneNum.getText().toString());
				map.put("type", "0");
				return map;
			}};
		request.add(sRequest);
	}
	/**
	 * 链接RongYun
	 * @param token
	 */
	private void connect(String token) {
        // Connects only when the current process name equals the package name, which is the app's
        // main process; all three callbacks only log.
        if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		ExitApplication.getInstance().exit();
	}
	
	/**
	 * 初始化容器
	 */
	private void initView(){
		// Back and next share the id switch in listener, while the code button gets its own
		// listener, list.
		backBtn = (TextView)findViewById(R.id.back_login);
		nextBtn = (TextView)findViewById(R.id.register_next);
		phoneNum = (EditText)findViewById(R.id.register_phoneNum_text);
		pwd = (EditText)findViewById(R.id.register_phonepwd_text);
		rePwd = (EditText)findViewById(R.id.register_phonerepwd_text);
		yanzhengma = (EditText) findViewById(R.id.register_yanzhengNum_text);
		yazhengmaBtn = (Button)findViewById(R.id.register_yanzhengNum_btn);
		isChecked=(CheckBox) findViewById(R.id.register_checkBox);
		
		backBtn.setOnClickListener(listener);
		nextBtn.setOnClickListener(listener);
		yazhengmaBtn.setOnClickListener(list);
	}
	
	/**
	 * The button is disabled only once a code-0 answer arrives, not when the request is sent.
	 */
	private OnClickListener list=new OnClickListener() {
		@Override
		public void onClick(View v) {
			getVerification();
		}
		
	};
	/**
	 * 点击事件监听器
	 */
	private OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_login:
				// The login screen that opened this one is beneath it.
				finish();
				break;
			case R.id.register_next:
				// initData sets isTrue and, when the input is valid, sends the register request;
				// its answer moves on to login.
				initData();
				// A failed check has already shown its own specific toast, so this generic one
				// appears as a second message.
				if(!isTrue){
					ToastUtil.show(RegisterActivity.this, "输入的信息不正确");
				}				
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Checks in order: phone format, matching passwords, non-empty password; the first failure
		// shows a toast and sets isTrue to false. The pattern accepts 11 digits starting with 13
		// and any digit, 15 and any digit but 4, or 18 followed by 0 or 5-9; e.g. 15012345678
		// passes, while 15412345678 and 18112345678 fail and clear the phone field.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); 
		Matcher m = p.matcher(phoneNum.getText().toString());
		if(!m.find()){
			Toast.makeText(RegisterActivity.this, "输入的电话号码有误，请重新输入", Toast.LENGTH_SHORT).show();
			phoneNum.setText("");
			isTrue = false;
		}
		else{
			Pattern pChn = Pattern.compile("^[\u4e00-\u9fa5]+$");
			Matcher mChn = pChn.matcher(pwd.getText().toString());
			
			// The password must be given, and the two password fields must be equal.
			if(!pwd.getText().toString().equals(rePwd.getText().toString())){
				Toast.makeText(RegisterActivity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				rePwd.setText("");
				isTrue = false;
			}else if(pwd.getText().toString().isEmpty()){
				Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				isTrue = false;
			}else{
				isTrue = true;
				// Reached only after all three checks pass, so registration is never sent for
				// input that failed them.
				userRegister();
			}
		}
	}
	
	/**
	 * 注册账号
	 */
	private void userRegister(){
		// Posts the mobile number, the MD5 digest of the password and the typed code; the outcome
		// arrives later in the listener, after initData has already returned.
		RequestQueue reQueue=MyApplication.queue;
		String url=URLConfig.URL_BOOT+URLConfig.URL_REGISTER;
		StringRequest sRequest=new StringRequest(Method.POST,url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Code 0 shows 注册成功 and moves on to login; any other answer is a failure.
				try {
					if(new JSONObject(response).getInt("code")==0){
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(RegisterActivity.this,LoginActivity.class);
						// Posted before LoginActivity starts, so subscribers on the default bus
						// receive the string "1" first.
						EventBus.getDefault().post("1");
						intent1.putExtra("isRegister", "1");
						RegisterActivity.this.startActivity(intent1);
						finish();
						// Returning skips the failure toast below, which otherwise follows both a
						// non-zero code and a JSON parse error.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("mobile", phoneNum.getText().toString());
				// Hashes the retyped field; initData has already required it to equal the password
				// field, so either field gives the same digest.
				map.put("password", MD5url.md5(rePwd.getText().toString()));
				map.put("code", yanzhengma.getText().toString());
				return map;
			}
		};
		reQueue.add(sRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

}
