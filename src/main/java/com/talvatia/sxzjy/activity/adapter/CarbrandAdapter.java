/*
 * Brand list adapter whose rows show the brand name, a brand image and a first-letter index
 * header. Glide loads the image from a URL built by UrlFormat. The header is shown only on a row
 * whose letter differs from the row above, so each letter gets one header only when brands sharing
 * a letter are adjacent in the list.
 */
package com.talvatia.sxzjy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.UrlFormat;
import com.talvatia.sxzjy.internet.model.Brand;

import java.util.List;

public class CarbrandAdapter extends ArrayAdapter<Brand> {

    public CarbrandAdapter(Context context, List<Brand> modelList) {
        super(context, R.layout.carbrand_namelist_item, modelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 数据集里的数据
        Brand brand = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.carbrand_namelist_item, parent, false);//因为相似的布局只需要加载一次，所以需要别的管理类保存起来。
            //viewholder能够把渲染器持久的保存下来。
            viewHolder = new ViewHolder();
            viewHolder.txtNameIndex = convertView.findViewById(R.id.carbrand_find_nameitem_index);
            viewHolder.txtName = convertView.findViewById(R.id.carbrand_find_nameitem_name);
            viewHolder.imgview = convertView.findViewById(R.id.carbrand_find_nameitem_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtName.setText(brand.getName());

        // Glide is tied to the image view's context, and the load replaces whatever image a
        // recycled row showed before.
        Glide.with(viewHolder.imgview.getContext()).load(UrlFormat.getImgUrl(brand.getImage())).into(viewHolder.imgview);

        viewHolder.txtNameIndex.setText(String.valueOf(brand.getFirstLetter()));
        // Visibility is set in every branch because recycled rows keep their previous state. For
        // letters A, A, B the header shows on rows 0 and 2 and is hidden on row 1.
        if (position == 0) {//第一个时直接设置成显示状态
            viewHolder.txtNameIndex.setVisibility(View.VISIBLE);
        } else {
            Brand lastBrand = getItem(position - 1);
            if (lastBrand.getFirstLetterChar() != brand.getFirstLetterChar()) {//字母和上一条数据不同时，显示状态
                viewHolder.txtNameIndex.setVisibility(View.VISIBLE);
            } else {//字母相同时，隐藏状态
                viewHolder.txtNameIndex.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView txtNameIndex;
        TextView txtName;
        ImageView imgview;
    }
}
