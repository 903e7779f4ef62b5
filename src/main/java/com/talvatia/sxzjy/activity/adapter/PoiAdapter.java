/*
 * Adapter for place search results that shows each result's title and address in a two-line row.
 * It reuses the looked-up views through a ViewHolder kept in the row's tag, so recycled rows skip
 * findViewById.
 */
package com.talvatia.sxzjy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.List;

public class PoiAdapter extends ArrayAdapter<SearchResultObject.SearchResultData> {

    public PoiAdapter(Context context, List<SearchResultObject.SearchResultData> poiList) {
        super(context, R.layout.poi_item, poiList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultObject.SearchResultData poi = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.poi_item, parent, false);//因为相似的布局只需要加载一次，所以需要别的管理类保存起来。
            //viewholder能够把渲染器持久的保存下来。
            viewHolder = new ViewHolder();
            viewHolder.txtPoi =  convertView.findViewById(R.id.poi_item_txt_poi);
            viewHolder.txtAddr = convertView.findViewById(R.id.poi_item_txt_addr);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind, so recycled rows always show the current result. The
        // fields are read directly from the search result data object.
        viewHolder.txtPoi.setText(poi.title);
        viewHolder.txtAddr.setText(poi.address);

        return convertView;
    }

    class ViewHolder {
        TextView txtPoi;
        TextView txtAddr;
    }
}
