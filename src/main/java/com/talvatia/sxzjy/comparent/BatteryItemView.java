/*
 * A selectable battery tile that inflates its own layout, shows a price text and picks its image
 * from its title and checked state. setTitle and setChecked both store their value and then redraw
 * the image, so they can be called in either order. The Battery passed to setBattery is only held
 * here for the owner to read back.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.internet.model.Battery;

/**
 * Battery ItemView
 **/
public class BatteryItemView extends LinearLayout {

    private View mview = null;
    private Battery battery = null;
    private TextView txtPrice = null;
    private ImageView imgBg = null;
    private LinearLayout lyParent  = null;
    /**
     * Starts unchecked, so a title set before any setChecked call shows the unchecked image.
     */
    private boolean isCheck = false;
    private String title = null;

    public BatteryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BatteryItemView(Context context) {
        this(context,null);
    }

    public BatteryItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public Battery getBattery() {
        return battery;
    }

    private void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view itself, so mview is this view and the children can
        // be found on either.
        mview = inflater.inflate(R.layout.battery_item, this, true);
        imgBg = findViewById(R.id.battery_item_img_bg);
        txtPrice = findViewById(R.id.battery_item_txt_price);
        lyParent = (LinearLayout) mview.findViewById(R.id.battery_item_ly_parent);
    }

    public void setPrice(String price) {
        txtPrice.setText(price);
    }

    public void setTitle(String title){
        this.title = title;
        setImgBg();
    }

    public void setChecked(boolean isCheck){
        this.isCheck = isCheck;
        setImgBg();
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Compares the title, ignoring case, with three fixed strings and returns the checked or
     * unchecked drawable of the one that matches; any other title, including null, gives -1.
     */
    public int getImgId(){
        if("瓦尔塔".equalsIgnoreCase(title)){
            return isCheck? R.drawable.icon_warta_check :R.drawable.icon_warta;
        }else if("风帆".equalsIgnoreCase(title)){
            return isCheck? R.drawable.icon_fengfan_check :R.drawable.icon_fengfan  ;
        }else if("瓦尔塔(AGM)".equalsIgnoreCase(title)){
            return isCheck? R.drawable.icon_warta_agm_check :R.drawable.icon_warta_agm;
        }
        return -1;
    }

    private void setImgBg(){
        int imgId = getImgId();
        // -1 means no title matched, so the previous image is kept rather than cleared.
        if(imgId != -1){
            imgBg.setImageDrawable(getResources().getDrawable(imgId));
        }
    }
}
