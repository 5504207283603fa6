/*
 * Shows a one-time guide of three swipeable pages and then moves on to LogoActivity. A boolean
 * under "isLead" in the "lead" preferences decides it: when true, onCreate goes straight to
 * LogoActivity and finishes; otherwise the pager shows the pages from initData and selecting the
 * last one opens LogoActivity. onDestroy writes the flag as true, so the guide appears only until
 * this screen is first destroyed, however it is left.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmefen.adapter.LeadAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeadActivity extends Activity {

    private ViewPager viewPager;
    private List<View> data;
    private LeadAdapter leadAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);

        // Defaults to false, so a first run shows the guide.
        boolean isLead = this.getSharedPreferences("lead", Context.MODE_PRIVATE)
                .getBoolean("isLead", false);
        if (isLead) {
            Intent i = new Intent(this,LogoActivity.class);
            startActivity(i);
            finish();
        } else {
            viewPager = (ViewPager) findViewById(R.id.leadviewpager);
            initData();
            leadAdapter = new LeadAdapter(data);
            viewPager.setAdapter(leadAdapter);
            viewPager.setOnPageChangeListener(listener);
        }

    }

    /**
     * Created as a field initializer, so it exists before onCreate attaches it.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // With three pages the last index is 2; selecting that page starts LogoActivity and
            // finishes at once.
            if(arg0 == data.size()-1){
                Intent i = new Intent(LeadActivity.this, LogoActivity.class);
                LeadActivity.this.startActivity(i);
                LeadActivity.this.finish();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * The first page keeps the layout's own background; the next two get lead_2 and lead_3. The
     * order here is the page order.
     */
    private void initData() {
        data  = new ArrayList<View>();
        LayoutInflater flater = LayoutInflater.from(this);
        RelativeLayout rl = (RelativeLayout) flater.inflate(R.layout.lead_item, null);
        data.add(rl);

        rl = (RelativeLayout) flater.inflate(R.layout.lead_item, null);
        rl.setBackgroundResource(R.drawable.lead_2);
        data.add(rl);

        rl = (RelativeLayout) flater.inflate(R.layout.lead_item, null);
        rl.setBackgroundResource(R.drawable.lead_3);
        data.add(rl);

    }

    /**
     * Runs on every destroy, including the early finish when the flag is already set and leaving
     * with back on the first page, so any visit marks the guide as seen. commit writes
     * synchronously.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences preferences = this.getSharedPreferences("lead", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isLead", true);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lead, menu);
        return true;
    }
}
