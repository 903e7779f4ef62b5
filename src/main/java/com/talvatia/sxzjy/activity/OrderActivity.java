/*
 * Lists the user's orders in two tabs, status 0 and status 1, fetched page by page with ten rows
 * per request. Switching tab or resuming resets to page 1 and reloads. Scrolling to the bottom and
 * stopping loads the next page, with loadMore.isLoading guarding against overlapping loads. Each
 * reply is checked against the tab it was asked for, and a short page ends paging. Row buttons
 * lead to the comment screen or to a two-step cancel that shows the fee before cancelling.
 */
package com.talvatia.sxzjy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.adapter.OrderAdapter;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;
import com.talvatia.sxzjy.internet.callback.BaseListBeanCallBack;
import com.talvatia.sxzjy.internet.model.Order;
import com.talvatia.sxzjy.util.UserInformationUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * The tab drawn as selected, so its colors can be reset when another is chosen.
     */
    private LinearLayout lastSelected = null;
    /**
     * Next page to request, starting at 1; advanced only by a reply for the current tab.
     */
    private int page = 1;
    private int size = 10;
    private int status = 0;
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter orderAdapter = null;
    private ListView listView = null;
    private LoadMore loadMore = null;

    /**
     * Set by onScroll: the count of rows up to and including the last visible one, and the row
     * count including the footer.
     */
    public int last_index;
    public int total_index;
    public View loadmoreView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarBackground(getResources().getDrawable(R.drawable.pub_nav_title_light_no_border));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setTitle("我的订单");
        initOrderView();
        // Selects the first tab as if tapped, which also loads its first page.
        orderTypeClick(findViewById(R.id.order_ly_taking));
    }

    public void orderTypeClick(View view) {
        if (view.getId() == R.id.order_ly_taking) {
            selectedTab((LinearLayout) view);
            status = 0;
        } else if (view.getId() == R.id.order_ly_finish) {
            selectedTab((LinearLayout) view);
            status = 1;
        }
        // Runs even when the same tab is tapped again, reloading from page 1.
        reloadOrders();
    }

    private void selectedTab(LinearLayout layout) {
        if (lastSelected != null) {
            // The old tab goes back to default text and a white background; the new one gets
            // orange for both.
            setTabColor(lastSelected, getResources().getColor(R.color.colorDefaultTextColor), getResources().getColor(R.color.colorWhite));
        }
        int color = getResources().getColor(R.color.colorOrange);
        setTabColor(layout, color, color);
        lastSelected = layout;
    }

    /**
     * Only direct children are styled: TextViews get the text color, LinearLayouts the background
     * color; other views are skipped.
     */
    private void setTabColor(LinearLayout layout, int textColor, int bgColor) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof LinearLayout) {
                view.setBackgroundColor(bgColor);
            }
        }
    }


    private void initOrderView() {
        listView = findViewById(R.id.order_list_orders);
        orderAdapter = new OrderAdapter(this, orders) {
            @Override
            public void onCommentClick(Order order) {
                comment(order);
            }

            @Override
            public void onCalcelClick(final Order order) {
                cancel(order);
            }
        };
        listView.setAdapter(orderAdapter);

        loadmoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMore = new LoadMore();
        loadMore.bar = (ProgressBar) loadmoreView.findViewById(R.id.loadmore_progress);
        loadMore.txt = (TextView) loadmoreView.findViewById(R.id.loadmore_tv);

        listView.setOnScrollListener(this);
        // The footer is added as not selectable and counts in totalItemCount, so it is the last
        // row onScroll sees.
        listView.addFooterView(loadmoreView, null, false);
    }

    /**
     * replace true replaces the list, as for page 1. Otherwise the rows are appended. Null adds nothing
     * but still refreshes the adapter.
     */
    private void setOrders(List<Order> orders, boolean replace) {
        if (replace) {
            this.orders.clear();
        }
        if (orders != null) {
            this.orders.addAll(orders);
        }
        orderAdapter.notifyDataSetChanged();
    }

    private void loadOrders() {
        // Captured so the callback knows which page and tab this reply belongs to, even if they
        // change meanwhile; a reply for a tab no longer shown is dropped.
        final int currPage = page;
        final int currStatus = status;
        String token = UserInformationUtil.getToken();
        ApiServiceFactory.getApi()
                .getOrder(token, page, size, status)
                .enqueue(new BaseListBeanCallBack<Order>(Order.class) {
                    @Override
                    public void onSuccessResponse(List<Order> list) {
                        super.onSuccessResponse(list);
                        // A null list leaves page and rows unchanged.
                        if (list != null && currStatus == status) {
                            // Page follows the reply, not the field: a reply for page 2 sets page
                            // to 3 even if page moved meanwhile.
                            page = currPage + 1;
                            setOrders(list, currPage == 1);
                            // With size 10, a reply of 7 rows, or of 0, means the end, so the
                            // footer is told there is no more.
                            if (list.size() == 0 || list.size() < size) {
                                loadComplete(false);
                            }
                        }
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        // loadComplete(true) only clears isLoading; it never undoes an earlier
                        // noMore.
                        loadComplete(true);
                    }

                    @Override
                    public void onNeedLoginResponse() {
                        super.onNeedLoginResponse();
                        finish();
                    }
                });
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with 31 items: first 20 and visible 10 give 30, so no load; once first is 21 it
        // reaches 31 and matches.
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the last row, the footer, is on screen, scrolling has stopped and no
        // load is running.
        if (last_index == total_index) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (!loadMore.isLoading) {
                    onLoad();
                }

            }
        }
    }

    /**
     * 加载更多
     */
    public void onLoad() {
        loadMore.isLoading = true;   //防止多次加载
        loadOrders();
    }

    /**
     * 数据加载完毕，重置加载状态
     * hasMore 为 false 时显示没有更多数据
     */
    public void loadComplete(boolean hasMore) {
        loadMore.isLoading = false;   //加载完毕了，把开关打开
        if (!hasMore) {
            loadMore.noMore();
        }
    }

    private void comment(Order order) {
        // A null order opens nothing; the comment screen gets the order number as the extra
        // "orderNo".
        if (order != null) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("orderNo", order.getOrderno());
            startActivity(intent);
        }
    }

    private void cancel(final Order order) {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the fee is
        // fetched.
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading...", "Please wait...", true, false);
        final String token = UserInformationUtil.getToken();
        ApiServiceFactory.getApi()
                .cancelOrderCost(token, order.getOrderno())
                .enqueue(new BaseBeanCallBack<String>(String.class) {
                    @Override
                    public void onSuccessResponse(String bean) {
                        // The reply is the fee to cancel; null or empty shows as 0 in red in the
                        // confirm dialog.
                        super.onSuccessResponse(bean);
                        new AlertDialog.Builder(OrderActivity.this)
                                .setTitle("取消订单")
                                .setMessage(Html.fromHtml("取消当前订单需要支付空驶费<span style='color:red;'>" + (bean == null || bean.length() == 0 ? "0" : bean) + "元</span>.<br/>是否确定取消？"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final android.app.ProgressDialog pdialog = ProgressDialog.show(OrderActivity.this, "Loading...", "正在取消订单...", true, false);
                                        // The order is cancelled only on confirm; choosing to keep
                                        // waiting just closes the dialog.
                                        ApiServiceFactory.getApi().cancelOrder(token, order.getOrderno())
                                                .enqueue(new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
                                                    @Override
                                                    public void onSuccessResponse(SxzBaseResult result) {
                                                        super.onSuccessResponse(result);
                                                        // Reloads from page 1 so the cancelled order's new
                                                        // state is listed.
                                                        reloadOrders();
                                                    }

                                                    @Override
                                                    public void onFinally() {
                                                        super.onFinally();
                                                        pdialog.dismiss();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("继续等待", null)
                                .show();
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Returns to page 1 and calls loadMore.init before loading; page must be 1 before loadOrders
     * so the reply replaces the list instead of appending.
     */
    private void reloadOrders() {
        page = 1;
        loadMore.init();
        loadOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also reloads on return from the comment screen; at start this follows the load already
        // begun by onCreate.
        reloadOrders();
    }
}
