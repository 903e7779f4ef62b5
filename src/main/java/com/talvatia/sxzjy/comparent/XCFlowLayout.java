/*
 * Arranges child views left to right and wraps them onto a new row when the next child would not
 * fit in the width. onMeasure walks the children once and sizes the container from the widest row
 * and the summed row heights. onLayout groups the children into rows again, stores the rows in two
 * parallel lists, then places each child. Both passes cast to MarginLayoutParams, which
 * generateLayoutParams supplies for children declared in XML.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XCFlowLayout extends ViewGroup {
    //存每一行的view(ViewGroup)
    private List<List<View>> mAllChildViews = new ArrayList<>();
    //每一行的高度
    private List<Integer> mLineHeight = new ArrayList<>();

    public XCFlowLayout(Context context) {
        this(context, null);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //父容器给出的大小和模式
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //如果view的属性是wrap_content,记录宽高
        int width = 0;
        int height = 0;

        //记录每一行的宽高， width不断取最大宽度   height累加
        int lineWidth = 0;
        int lineHeight = 0;

        //得到内部子元素的个数
        int childCount = getChildCount();
        for(int i = 0; i<childCount; i++) {
            View childView = getChildAt(i);

            //测量每一个元素的宽高
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            //得到它的margin
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            //子元素占的宽度(包括margin值)
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wraps when the child would overflow. With sizeWidth 300 and children 120, 120 and
            // 100 wide (40, 50 and 30 high), the first two share a row of 240 by 50 and the third
            // starts a new one. After the last child, width is 240 and height is 80.
            if(lineWidth + childWidth > sizeWidth) {    //换行
                //记录width值,lineHeight不断累加
                width = Math.max(width, lineWidth);
                height += lineHeight;

                //重置lineWidth,lineHeight
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else { //不换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //如果是最后一个子元素
            if(i == childCount-1) {
                // The last row is never closed by a wrap, so it is added here. With no children
                // the loop never runs and both stay 0.
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // EXACTLY keeps the size given by the parent; any other mode reports the wrapped content
        // size computed above.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The lists are rebuilt on each pass; without clearing, rows from earlier layouts would be
        // placed again.
        mAllChildViews.clear();
        mLineHeight.clear();

        //当前viewgroup的宽度
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        //存储一行中的所有的View
        List<View> lineViews = new ArrayList<>();
        int childCount = getChildCount();
        for(int i=0; i<childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Rows are re-formed against the actual width from getWidth. If the first child alone
            // is wider than the view, an empty row of height 0 is stored before it.
            if(childWidth+lineWidth+lp.leftMargin+lp.rightMargin > width) { //需要换行
                mLineHeight.add(lineHeight);
                //记录当前行的values
                mAllChildViews.add(lineViews);

                //重置行高、行宽
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                //重置lineViews
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }

        //处理最后一行
        mLineHeight.add(lineHeight);
        mAllChildViews.add(lineViews);

        //设置子视图的位置
        //保存之前已有行的高度
        int left = 0;
        int top = 0;
        //得到总的行行数
        int lineCount = mAllChildViews.size();
        for(int i=0; i<lineCount; i++) {
            //当前行的views和高度
            lineViews = mAllChildViews.get(i);
            lineHeight = mLineHeight.get(i);

            //遍历当前行的views
            for(int j=0; j<lineViews.size(); j++) {
                View child = lineViews.get(j);
                // A GONE child is skipped here, but its measured width was already counted when
                // the rows were formed.
                if(child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            left = 0;
            // Each row starts at the left edge, one row height below the previous row's top.
            top += lineHeight;
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives XML-declared children MarginLayoutParams, which onMeasure and onLayout cast their
        // params to.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
