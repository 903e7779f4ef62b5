/*
 * Order list adapter that turns each Order into a row of formatted text and shows cancel and
 * comment buttons only when they apply. Status and service-type codes map to fixed labels, the
 * creation time is read as an epoch-millisecond string, and null strings become empty text. The
 * adapter itself is the click listener for the address text and both buttons. Button clicks carry
 * their Order in the view tag and go to the abstract onCalcelClick or onCommentClick supplied by
 * subclasses; an address click shows its text in a dialog.
 */
package com.talvatia.sxzjy.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.internet.model.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class OrderAdapter extends ArrayAdapter<Order> implements View.OnClickListener{

    public OrderAdapter(Context context, List<Order> orderList) {
        super(context, R.layout.order_item, orderList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 数据集里的数据
        Order order = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_item, parent, false);//因为相似的布局只需要加载一次，所以需要别的管理类保存起来。
            //viewholder能够把渲染器持久的保存下来。
            viewHolder = new ViewHolder();
            viewHolder.txtOrderno = convertView.findViewById(R.id.order_item_txt_orderno);
            viewHolder.txtStatus =  convertView.findViewById(R.id.order_item_txt_status);
            viewHolder.txtType = convertView.findViewById(R.id.order_item_txt_type);
            viewHolder.txtAddress = convertView.findViewById(R.id.order_item_txt_address);
            viewHolder.txtAmount = convertView.findViewById(R.id.order_item_txt_amount);
            viewHolder.txtTime = convertView.findViewById(R.id.order_item_txt_time);
            viewHolder.txtStore = convertView.findViewById(R.id.order_item_txt_store);
            viewHolder.lyBtns = convertView.findViewById(R.id.order_item_ly_btns);
            viewHolder.btnCancel = convertView.findViewById(R.id.order_item_btn_cancel);
            viewHolder.btnComment = convertView.findViewById(R.id.order_item_btn_comment);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call, so recycled rows never keep text from a previous
        // order.
        viewHolder.txtOrderno.setText(formatStr(order.getOrderno()));
        viewHolder.txtStatus.setText(formatStatus(order.getStatus()));
        // The service type code is read from getShowphotos and mapped by formatServiceType.
        viewHolder.txtType.setText(formatServiceType(order.getShowphotos()));
        viewHolder.txtAddress.setText(formatStr(order.getOrderaddriss()));
        // Address clicks fall through to the TextView branch of onClick.
        viewHolder.txtAddress.setOnClickListener(this);
        String amount = formatStr(order.getPrice());
        // The unit suffix is added only when the price is non-null, so a missing price shows empty
        // text rather than a bare unit.
        if(amount.length()>0) amount += "元" ;
        viewHolder.txtAmount.setText(amount);
        viewHolder.txtTime.setText(formatTime(order.getCreatetime()));
        viewHolder.txtStore.setText(formatStr(order.getServiceProviderName()));
        // 已完成且未评价时可评论，未完成且未取消时可取消
        Boolean showComment = "2".equals(order.getStatus()) && "0".equals(order.getIsappraise());
        Boolean showWindup = !("-1".equals(order.getStatus()) || "2".equals(order.getStatus()));
        if(showComment || showWindup) {
            viewHolder.lyBtns.setVisibility(View.VISIBLE);
            // 评论
            if(showComment) {
                viewHolder.btnComment.setVisibility(View.VISIBLE);
                // The tag carries the Order to onClick; it is reset on each bind, so a recycled
                // button always refers to the current row.
                viewHolder.btnComment.setTag(order);
                viewHolder.btnComment.setOnClickListener(this);
            } else {
                viewHolder.btnComment.setVisibility(View.GONE);
            }
            // 取消
            if(showWindup) {
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
                viewHolder.btnCancel.setTag(order);
                viewHolder.btnCancel.setOnClickListener(this);
            } else {
                viewHolder.btnCancel.setVisibility(View.GONE);

            }
        } else {
            viewHolder.lyBtns.setVisibility(View.GONE);
        }

        return convertView;
    }

    // 订单状态格式化
    private String formatStatus(String status){
        // Unknown or null codes give an empty label, because equals is called on the constant and
        // never on the null status.
        if("0".equals(status)) {
            return "下单成功等待接单";
        } else if("1".equals(status)) {
            return "已接单正在服务中";
        } else if("10".equals(status)) {
            return "已派单给司机";
        } else if("20".equals(status)) {
            return "司机已接单";
        } else if("30".equals(status)) {
            return "救援师傅到达现场";
        } else if("2".equals(status)) {
            return "订单已完成";
        } else if("-1".equals(status)) {
            return "订单已取消";
        } else if("3".equals(status)) {
            return "未支付";
        } else {
            return "";
        }
    }

    // 服务类型格式化
    private String formatServiceType(String type){
        // Codes "1" to "7" map to labels; any other value, including null, yields empty text.
        if("1".equals(type)) {
            return "拖车";
        } else if("2".equals(type)) {
            return "搭电";
        } else if("3".equals(type)) {
            return "换胎";
        } else if("4".equals(type)) {
            return "换电瓶";
        } else if("5".equals(type)) {
            return "开锁";
        } else if("6".equals(type)) {
            return "快修";
        } else if("7".equals(type)) {
            return "送油";
        } else {
            return "";
        }
    }

    /**
     * Treats ts as milliseconds since the epoch and formats it in the device's default time zone.
     * Null returns "", and a non-numeric value such as "abc" throws inside the try and also
     * returns "".
     */
    private String formatTime(String ts){
        if (ts!=null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try{
                date = new Date(Long.valueOf(ts));
            } catch (Exception e) {

            }
            if(date!=null) return dateFormat.format(date);
        }
        return "";
    }

    /**
     * Buttons are matched by id first because Button extends TextView; without this order, a
     * button click would open the text dialog. A button whose tag is not an Order does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.order_item_btn_cancel || v.getId()==R.id.order_item_btn_comment){
            Object tag = v.getTag();
            if(tag != null
                    && tag instanceof Order){
                Order order = (Order) tag;
                if(R.id.order_item_btn_cancel == v.getId()){
                    this.onCalcelClick(order);
                } else if(R.id.order_item_btn_comment == v.getId()){
                    this.onCommentClick(order);
                }
            }

        } else if (v instanceof TextView) {
            CharSequence cs = ((TextView)v).getText();
            if(cs != null){
                // Shows the clicked view's whole text in a plain dialog with no buttons.
                new AlertDialog
                        .Builder(getContext())
                        .setMessage(cs.toString())
                        .create()
                        .show();
            }
        }
    }

    private String formatStr(String str){
        return str==null ? "" : str;
    }

    /**
     * Subclasses receive the Order stored on the tapped button's tag.
     */
    public abstract void onCalcelClick(Order order);
    public abstract void onCommentClick(Order order);

    class ViewHolder {
        TextView txtOrderno;
        TextView txtStatus;
        TextView txtType;
        TextView txtAddress;
        TextView txtAmount;
        TextView txtTime;
        TextView txtStore;
        LinearLayout lyBtns;
        Button btnCancel;
        Button btnComment;
    }
}
