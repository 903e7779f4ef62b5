/*
 * Dialog that shows a price and two payment buttons, and reports the tapped button as 0 or 1 to an
 * OnPayClickListener. The constructor builds the view and wires both buttons to one click handler.
 * setData and setListener return the dialog, so they can be chained before show().
 */
package com.talvatia.sxzjy.comparent;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.util.StrintUtil;

/**
 * 选择支付方式: 0 微信支付, 1 支付宝支付
 */
public class PayDialog extends Dialog {

    private TextView txtPrice = null;
    private OnPayClickListener listener = null;

    public PayDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        txtPrice = findViewById(R.id.pay_dialog_price);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Only the two pay buttons use this handler, so 1 always means pay_dialog_ali.
                    // The dialog is dismissed before the listener runs, and with no listener a tap
                    // only closes it.
                    listener.onPayClick(v.getId() == R.id.pay_dialog_wx ? 0 : 1);
                }
            }
        };
        findViewById(R.id.pay_dialog_wx).setOnClickListener(clickListener);
        findViewById(R.id.pay_dialog_ali).setOnClickListener(clickListener);
    }

    public PayDialog setData(String price) {
        txtPrice.setText(String.format("￥ %s", StrintUtil.formatNotNull(price)));
        return this;
    }

    public PayDialog setListener(OnPayClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPayClickListener {
        void onPayClick(int index);
    }
}
