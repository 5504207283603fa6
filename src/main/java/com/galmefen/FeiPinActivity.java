/*
 * Shows a per-item price that arrives as String events, and a popup form whose address and phone
 * are posted to a collection-request endpoint. onCreate registers with EventBus and wires the
 * image click, and onDestroy unregisters, so events reach onEvent only while the activity exists.
 * Each click on the image rebuilds the popup in setPopupwindow and shows it; the popup's button
 * calls requestShougou, which reads the EditText fields that setPopupwindow just assigned, so the
 * popup must be built before any request is sent. A response with code 0 shows a toast and closes
 * the popup.
 */
package com.galmefen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.config.URLConfig;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.RoundMenuView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FeiPinActivity extends Activity{
    private RoundMenuView feipin;
    private ImageView shougou;
    private PopupWindow popupwindow;
    private EditText address;
    private EditText phone;
    private TextView btn;
    /**
     * Holds the text of the most recent event, which onEvent shows as the price.
     */
    private String select;
    private TextView feipinprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feipin);
        // While registered, EventBus delivers each posted String to onEvent below; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        feipin=(RoundMenuView) findViewById(R.id.feipin_roundimageview);
        shougou=(ImageView) findViewById(R.id.feipin_shangmenshougou);
        feipinprice=(TextView) findViewById(R.id.feipin_price);
        shougou.setOnClickListener(shougou_listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching views of an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }
    private View.OnClickListener shougou_listener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // A new popup is inflated on every click, so text typed into an earlier popup is not
            // kept.
            setPopupwindow();
            popupwindow.showAtLocation((View) findViewById(R.id.feipin_layout), Gravity.CENTER, 0, 0);
        }
        
    };
    /**
     * An empty event clears the price label; any other text gets the per-item unit suffix
     * appended, so "5" is shown as "5" followed by that suffix.
     */
    public void onEvent(String event) {
        select=event.toString(); 
        System.out.println("2222222222"+event);
        if(select==null||select.length()==0){
            feipinprice.setText("");
        }else{
            feipinprice.setText(select+"元/个");
        }
    }
    private void setPopupwindow(){
        ViewGroup group1 = (ViewGroup) LayoutInflater.from(FeiPinActivity.this).inflate(R.layout.popupwindow_feipin, null);
        // The last constructor argument makes the popup focusable, so its EditTexts can take
        // keyboard input; both sizes wrap the inflated content.
        popupwindow = new PopupWindow(group1,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        address=(EditText) group1.findViewById(R.id.popupwindow_feipin_address);
        phone=(EditText) group1.findViewById(R.id.popupwindow_feipin_phone);
        btn=(TextView) group1.findViewById(R.id.popupwindow_feipin_btn);
        // Gives the popup a transparent background drawable (a ColorDrawable built with no color).
        popupwindow.setBackgroundDrawable(new ColorDrawable());
        popupwindow.setFocusable(true);
        // Touches outside the popup do not dismiss it; it closes only after a successful request.
        popupwindow.setOutsideTouchable(false);
        btn.setOnClickListener(btn_listener);
    }
    private  View.OnClickListener btn_listener=new  View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            requestShougou();
        }
    };
    /**
     * Sends a fixed wuye_id of "3" with the address and phone as typed, with no check for empty
     * fields.
     */
    private void requestShougou(){

        RequestParams params = new RequestParams();
        params.addBodyParameter("wuye_id", "3");
        params.addBodyParameter("address", address.getText().toString());
        params.addBodyParameter("phone", phone.getText().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                URLConfig.URL_BOOT + URLConfig.URL_FUWU_FEIPIN_SHOUGOU, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {


                        JSONObject js;
                        try {
                            js = new JSONObject(responseInfo.result);
                            Log.i("dddd", "11111=>"+responseInfo.result);
                            int code=js.getInt("code");
                            // Only code 0 shows the success toast and closes the popup; any other
                            // code leaves the popup open with no message, and a malformed body
                            // only prints a stack trace.
                            if(code==0){
                                ToastUtil.show(FeiPinActivity.this, "信息已经上传成功，请耐心等待");
                                popupwindow.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure the popup stays open, so the user can send again.
                        Toast.makeText(FeiPinActivity.this, "请检查您的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
