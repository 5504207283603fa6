/*
 * Lists goods, with a picture, a bracketed name, a count and a price on each row. addData hands
 * over the list that getCount and getItem read, so it has to run before the adapter is attached.
 * getView builds a holder on first inflation and loads each picture through the xUtils image
 * binder with size and corner options.
 */
package com.galmefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.entity.ShangpinEntity;
import com.umeng.socialize.utils.BitmapUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 商品页面用的
 */
public class ShangpinAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<ShangpinEntity> data;
    private BitmapUtils bitmaputils;

    public ShangpinAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.bitmaputils=new BitmapUtils();
    }

    public void addData(List<ShangpinEntity> list) {
        // Keeps the caller's list by reference rather than copying it. No observer is notified
        // here.
        this.data=list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShangpinEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_shangpin,null);
            holderView=new HolderView();
            holderView.iv = (ImageView) convertView.findViewById(R.id.adapter_shangpin_myroundcacheimageview1);
            holderView.name= (TextView) convertView.findViewById(R.id.adapter_shangpin_name);
            holderView.count= (TextView) convertView.findViewById(R.id.adapter_shangpin_count);
            holderView.price= (TextView) convertView.findViewById(R.id.adapter_shangpin_price);
            convertView.setTag(holderView);
        }else{
            holderView= (HolderView) convertView.getTag();
        }

        ShangpinEntity entity=getItem(position);
        // The image is requested at 120 by 120 dp, converted to pixels for the screen density,
        // with corners rounded by 5 dp.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .build();
        System.out.println("jjjjjjjjjjjjjjjjj"+entity.getUrl());
        // x.image() loads the picture at the url asynchronously into the holder's ImageView.
        x.image().bind(holderView.iv, entity.getUrl(),imageOptions);
        // The name is wrapped in square brackets, so "Tea" shows as "[Tea]".
        holderView.name.setText("["+entity.getName()+"]");
        holderView.count.setText(entity.getCount());
        holderView.price.setText(entity.getPrice());
        return convertView;
    }

    /**
     * The fields are filled in getView right after inflation rather than in a constructor.
     */
    class HolderView{
        private ImageView iv;
        private TextView name,count,price;
    }
}
