/*
 * Recharge screen for a coin balance: it shows the current balance, lets the user pick or type a
 * coin amount, shows the price, and starts a payment for it. onCreate requests the balance through
 * getBolonbi and fills a circular menu; a pick writes the price, with a one-character currency
 * suffix, into textview, and the buy image later strips that suffix to get the amount it posts. A
 * successful recharge response is parsed into a PayEntity and handed to PayParent.pay, provided a
 * certain payment app is installed, and the balance is then requested again. Tapping the record
 * link builds a full-screen popup in setPopWindow, and request() fills its list and shows it from
 * its response callback.
 */
package com.galmefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.azy.app.news.view.pullrefresh.PullToRefreshBase;
import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.adapter.ChongZhiJiLuAdapter;
import com.galmefen.base.PayParent;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;
import com.galmefen.entity.ChongZhiJiLuEntity;
import com.galmefen.entity.PayEntity;
import com.galmefen.parse.ChongZhiJiLuParser;
import com.galmefen.parse.XiaoquParser;
import com.galmefen.util.ToastUtil;
import com.galmefen.view.CircleMenuLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalmeFenBiActivity extends Activity{
    private ImageView goumai;
    private CircleMenuLayout mCircleMenuLayout;
    /**
     * Indexed in step with mItemImgs; the first five entries are parsed as numbers in itemClick,
     * and position 5 opens a dialog for a custom amount.
     */
    private String[] mItemTexts = new String[] { "100", "200", "300",
            "400", "500", "其他" };
    /**
     * One icon per menu text, all using the same drawable.
     */
    private int[] mItemImgs = new int[] { R.drawable.chongzhi_bolongbi_pic,
            R.drawable.chongzhi_bolongbi_pic, R.drawable.chongzhi_bolongbi_pic,
            R.drawable.chongzhi_bolongbi_pic, R.drawable.chongzhi_bolongbi_pic,
            R.drawable.chongzhi_bolongbi_pic };
    /**
     * Shows the price with a trailing currency character; the buy handler sends this text minus
     * its last character.
     */
    private TextView textview;
    private TextView money;
    private String money1;
    private TextView jilu;
    private PopupWindow popupWindow;
    private ListView list;
    private ChongZhiJiLuAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    private PayParent payParent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolongbi);
        payParent=new PayParent(GalmeFenBiActivity.this,this);
        goumai=(ImageView) findViewById(R.id.chongzhi_goumai_iv);
        textview=(TextView) findViewById(R.id.chongzhi_bolongbi_money);
        money=(TextView) findViewById(R.id.bonglongbi_money);
        jilu=(TextView) findViewById(R.id.chongzhi_bolongbi_jilu);
        jilu.setOnClickListener(jilu_listener);
        
        // The balance is fetched asynchronously and written into money when the response arrives.
        getBolonbi();
        mCircleMenuLayout = (CircleMenuLayout)findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener(){
            @Override
            public void itemClick(View view, int pos) {
                // Preset amounts are divided by ten in integer math, so the price for 300 is
                // "30￥"; all preset amounts are multiples of ten, so nothing is truncated.
                if(pos<5){
                    int money=Integer.parseInt(mItemTexts[pos]);
                    textview.setText((money/10)+"￥");
                }else{
                    final EditText inputServer = new EditText(GalmeFenBiActivity.this);
                    inputServer.setFocusable(true);
                    inputServer.setInputType(InputType.TYPE_CLASS_PHONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(GalmeFenBiActivity.this);
                    builder.setTitle("请输入铂隆币金额").setIcon(R.drawable.zixun_answer).setView(inputServer)
                            .setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String inputName = inputServer.getText().toString();
                            // Empty input only shows a warning; the dialog closes either way and
                            // the earlier price stays.
                            if(inputName.length()<=0){
                                ToastUtil.show(GalmeFenBiActivity.this, "请输入金额哦！");
                            }else{
                                // Shows coins divided by ten with one decimal digit built from
                                // quotient and remainder: 125 becomes "12.5￥" and 7 becomes
                                // "0.7￥". Input that is no whole number gets the same warning.
                                try {
                                    textview.setText(Integer.parseInt(inputName)/10+"."+Integer.parseInt(inputName)%10+"￥");
                                } catch (NumberFormatException e) {
                                    ToastUtil.show(GalmeFenBiActivity.this, "请输入金额哦！");
                                }
                            }
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void itemCenterClick(View view) {
            }
        });
        goumai.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", IDConfig.USER_ID);
                // Drops the last character of the price text: "30￥" is sent as "30" and "12.5￥" as
                // "12.5".
                params.addBodyParameter("rmb", textview.getText().toString().substring(0,textview.getText().toString().trim().length()-1));
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        URLConfig.URL_BOOT + URLConfig.URL_QIANBAO_CHONGZHI_BOLONGBI, params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.i("response=>","response=>"+responseInfo.result);

                                JSONObject js;
                                try {
                                    js = new JSONObject(responseInfo.result);

                                    int code = js.getInt("code");

                                    if (code == 0) {

                                        // The payment fields (subject, body, fee, callback URL and
                                        // trade number) are read from the same response object.
                                        PayEntity pay = XiaoquParser.payEntityParser(js);
                                        // Payment starts only if this package name is among the
                                        // installed packages; otherwise a toast is shown and
                                        // nothing is paid.
                                        if (!isAvilible(GalmeFenBiActivity.this,
                                                "com.eg.android.AlipayGphone")) {
                                            ToastUtil.show(GalmeFenBiActivity.this, "未安装支付宝，请先下载支付宝软件");

                                        } else {

                                            payParent.pay(v, pay.getSubject(),pay.getBody(), pay.getFee(),
                                                    pay.getUrl(), pay.getOut_trade_no());
                                            // The balance is requested again right after pay(...)
                                            // returns, not in a callback from the payment.
                                            getBolonbi();
                                        }

                                    } else {
                                        // A nonzero code ends the flow with a failure toast.
                                        ToastUtil.show(GalmeFenBiActivity.this, "充值失败");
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
                                ToastUtil.show(GalmeFenBiActivity.this, "请检查您的网络");
                            }
                        });
            }
        });
    }
    /**
     * Posts the user id; with code 0 the "datas" value is shown as-is as the balance, and any
     * other code shows a toast asking the user to complete their information.
     */
    private void getBolonbi(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", IDConfig.USER_ID);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,URLConfig.URL_BOOT + URLConfig.URL_GETBOLONGBI, params,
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

                           int code = js.getInt("code");

                           if (code == 0) {
                               String galmefen=js.getString("datas");
                               money.setText(galmefen);
                           } else {
                               ToastUtil.show(GalmeFenBiActivity.this, "请完善您的信息");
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
                       Toast.makeText(GalmeFenBiActivity.this, "请检查您的网络",
                               Toast.LENGTH_SHORT).show();
                   }
               });
   }
    private View.OnClickListener jilu_listener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            setPopWindow();
        }
    };
    /**
     * Builds a fresh full-screen records popup on every tap but does not show it; request() shows
     * it only once a record list has arrived.
     */
    private void setPopWindow(){
        ViewGroup group1 = (ViewGroup) LayoutInflater.from(GalmeFenBiActivity.this).inflate(R.layout.popupwindow_chongzhi_jilu, null);
        // The height is then set explicitly to the full display height.
        popupWindow = new PopupWindow(group1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        
        Display display = getWindowManager().getDefaultDisplay();
        // Sets the popup height to the height reported by the default display.
        popupWindow.setHeight(1 * display.getHeight());

       
        ImageView back=(ImageView) group1.findViewById(R.id.popupwindow_chongzhi_jilu_back);
        pullToRefreshListView = (PullToRefreshListView)group1.findViewById(R.id.popupwindow_chongzhi_jilu_list);
        // Scroll loading is switched on, but the pull-up handler below only ends the loading
        // indicator.
        pullToRefreshListView.setScrollLoadEnabled(true);
        list=pullToRefreshListView.getRefreshableView();
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Starts fetching records; with no records the user gets a toast and the popup is never
        // shown.
        request();
       pullToRefreshListView.setOnRefreshListener(refreshListener);
        
    }
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener<ListView>(){

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // The pull-down indicator is stopped right after the request is sent, before the
            // asynchronous response arrives.
            request();
            pullToRefreshListView.onPullDownRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up loads no further records; it only clears the loading state.
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };
    
    /**
     * Posts the user id to the records endpoint, parses the list into a new adapter on the popup's
     * ListView, and shows the popup centered over the main layout; it relies on list and
     * popupWindow having been set by setPopWindow.
     */
    private void request(){
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", IDConfig.USER_ID);
        System.out.println("ffddddddddddddddddddddd"+IDConfig.USER_ID);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,URLConfig.URL_BOOT + URLConfig.URL_BOLONGBI_CHONGZHI_JILU, params,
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
                           Log.i("dddd", "11111=>"+js.toString());
                           // The "datas" value is compared with a fixed marker before the code is
                           // checked, so that marker means "no records" whatever the code is; a
                           // missing "datas" key throws and is only printed.
                           if(js.getString("datas").equals("失败")){
                               
                                  ToastUtil.show(GalmeFenBiActivity.this, "当前用户没有充值记录");
                           }else if(js.getInt("code")==0){
                               List<ChongZhiJiLuEntity> data=ChongZhiJiLuParser.chongzhiParser(js);
                               // Each response gets a new adapter rather than refilling the old
                               // one, so a pull-down refresh replaces the whole list.
                               adapter=new ChongZhiJiLuAdapter(GalmeFenBiActivity.this,data);
                               list.setAdapter(adapter);
                               adapter.notifyDataSetChanged();
                               popupWindow.showAtLocation((View) findViewById(R.id.bolongbi_layout),Gravity.CENTER, 0, 0);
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
                       Toast.makeText(GalmeFenBiActivity.this, "请检查您的网络",
                               Toast.LENGTH_SHORT).show();
                   }
               });
    }
    
    /**
     * Scans every installed package and reports whether one has exactly this name; flags 0 asks
     * for only basic package info, and a null list gives false.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }
}
