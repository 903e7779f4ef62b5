/*
 * Store list adapter that fills each row with the store address and a formatted distance, using a
 * ViewHolder kept in the view tag for recycled rows.
 */
package com.talvatia.sxzjy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.internet.model.Store;

import java.util.List;

public class StoreAdapter extends ArrayAdapter<Store> {


    public StoreAdapter(Context context, List<Store> storeList) {
        super(context, R.layout.store, storeList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 数据集里的数据
        Store store = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.store, parent, false);//因为相似的布局只需要加载一次，所以需要别的管理类保存起来。
            //viewholder能够把渲染器持久的保存下来。
            viewHolder = new ViewHolder();
            viewHolder.imgView = convertView.findViewById(R.id.store_image);
            viewHolder.distanceView = convertView.findViewById(R.id.store_distance);
            viewHolder.addressView = convertView.findViewById(R.id.store_address);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null address becomes empty text through formatStr.
        viewHolder.addressView.setText(formatStr(store.getAddriss()));
        // The distance prefix is always shown, even when formatDistance returns an empty string.
        viewHolder.distanceView.setText("距离:" + formatDistance(store.getDistance()));

        return convertView;
    }

    private String formatStr(String str){
        return str==null ? "" : str;
    }

    /**
     * Parses the distance string as a number and rounds it to one decimal, so "3.456" gives
     * "3.5km"; null or unparsable input gives "". String.format uses the default locale, so some
     * locales show a comma as the decimal separator.
     */
    private String formatDistance(String distance){
        if(distance == null) return "";
        try{
            double distanceDouble = Double.valueOf(distance);
            return String.format("%.1f", distanceDouble) + "km";
        } catch (Exception e){
            return "";
        }
    }


    class ViewHolder {
        ImageView imgView;
        TextView distanceView;
        TextView addressView;
    }
}
