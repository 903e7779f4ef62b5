/*
 * Generic list adapter that inflates one text row per item and reuses the row's TextView through
 * the view tag. Filling that text is left to subclasses through setDataView.
 */
package com.talvatia.sxzjy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvatia.sxzjy.R;

import java.util.List;

public abstract class CarOptAdapter<T> extends ArrayAdapter<T> {

    public CarOptAdapter(Context context, List<T> modelList) {
        super(context, R.layout.carbrand_namelist_item, modelList);

    }

    /**
     * Called from every getView, for both new and recycled rows, so implementations must set the
     * full text each time.
     */
    public abstract void setDataView(T t, TextView nameView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 数据集里的数据
        T t = getItem(position);


        TextView nameView;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.car_opt_item, parent, false);
            // 把文本控件保存在tag里，复用时直接取出
            nameView = convertView.findViewById(R.id.car_opt_item_name);

            // The TextView itself serves as the tag, so recycled rows skip findViewById.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }

        this.setDataView(t, nameView);

        return convertView;
    }
}
