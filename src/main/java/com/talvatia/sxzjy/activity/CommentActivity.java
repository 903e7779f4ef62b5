/*
 * Lets the user rate and review an order. The order number arrives as the "orderNo" intent extra.
 * The rating bar updates a hint text, and tag buttons toggle entries in tags. submitComment joins
 * tags and free text, maps the stars to a rate code and, after confirmation, posts the review and
 * closes the screen on success.
 */
package com.talvatia.sxzjy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单评价界面
 */

public class CommentActivity extends BaseActivity {

    /**
     * Texts of the selected tags in the order they were chosen; submitComment joins them into the
     * review text.
     */
    private List<String> tags = new ArrayList<>();

    private RatingBar ratingBar = null;
    private TextView txtRating = null;
    private EditText editContent = null;

    private String orderNo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setTitle("评论订单");

        txtRating = findViewById(R.id.comment_txt_rating_tip);
        ratingBar = findViewById(R.id.comment_rating);
        editContent = findViewById(R.id.comment_txt_content);

        Intent intent = getIntent();
        if (intent != null) {
            orderNo = intent.getStringExtra("orderNo");
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only whole ratings from 1 to 5 change the hint; any other value, such as 0,
                // leaves the previous text.
                if (rating == 1) {
                    txtRating.setText("非常差，不会再来");
                } else if (rating == 2) {
                    txtRating.setText("感觉很一般");
                } else if (rating == 3) {
                    txtRating.setText("满意，感觉不错");
                } else if (rating == 4) {
                    txtRating.setText("很满意，下次还要来");
                } else if (rating == 5) {
                    txtRating.setText("非常棒，值得推荐给朋友");
                }
            }
        });
    }


    /**
     * Toggles a tag by the button's text, and a second tap removes it and restores the unselected
     * style. Two buttons with the same text would share one entry.
     */
    public void btnTagSelected(View sender) {
        if (sender instanceof Button) {
            Button button = (Button) sender;
            if (button.getText() != null) {
                String tag = button.getText().toString();
                if (tags.contains(tag)) {
                    tags.remove(tag);
                    button.setBackground(getResources().getDrawable(R.drawable.comment_tag_unselected));
                    button.setTextColor(getResources().getColor(R.color.colorDefaultTextColor));
                } else {
                    button.setBackground(getResources().getDrawable(R.drawable.comment_tag_selected));
                    button.setTextColor(getResources().getColor(R.color.colorWhite));
                    tags.add(tag);
                }
            }
        }
    }

    public void submitComment(View sender) {
        if (orderNo == null) {
            ToastUtil.showToast("页面发生错误无法提交");
            return;
        }
        float rating = ratingBar.getRating();
        // Maps stars to a rate code: below 3 gives "-1", above 3 gives "0" and exactly 3 gives
        // "1". Example: 2.5 gives "-1" and 4 gives "0".
        String rateval = String.valueOf(rating < 3 ? -1 : rating > 3 ? 0 : 1);

        String content = "";
        // Each tag is followed by a comma, then the typed text is appended. Example: tags A and B
        // with text "ok" give "A,B,ok"; with no tags and no text the content is empty.
        for (String tag : tags) {
            content = content + tag + ",";
        }
        Editable editable = editContent.getText();
        if (editable != null) {
            content = content + editable.toString();
        }
        // content is reassigned in the loop, so the anonymous dialog listener needs a final copy
        // to capture.
        final String contentFinal = content;
        final String rateFinal = rateval;

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(Html.fromHtml("是否确认提交？"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user cannot cancel the progress dialog, and only onFinally dismisses
                        // it. On success a toast is shown and the screen closes.
                        final ProgressDialog progressDialog = ProgressDialog.show(CommentActivity.this, "Loading...", "正在提交...", true, false);
                        ApiServiceFactory.getApi().evaluate(UserInformationUtil.getToken(), orderNo, contentFinal, rateFinal).enqueue(new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
                            @Override
                            public void onFinally() {
                                super.onFinally();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccessResponse(SxzBaseResult data) {
                                super.onSuccessResponse(data);
                                ToastUtil.showToast("评价成功");
                                finish();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
