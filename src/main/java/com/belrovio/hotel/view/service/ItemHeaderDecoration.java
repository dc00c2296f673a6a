/*
 * Draws a copy of the title row over the top of a RecyclerView and reuses one inflated header view
 * across frames. Each frame it measures the header to the list's inner width and lifts it by
 * however far the next title row has entered its band. It draws the header after the children, so
 * the header covers them. The same pass compares the first row's tag with the shared currentTag
 * and reports each change once.
 */
package com.belrovio.hotel.view.service;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.hotel.R;

import java.util.List;

/**
 * Pins the title of the first visible row's sort at the top of the detail grid; the next sort's
 * title pushes it up. When the top row belongs to another sort it reports check(sort, false).
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * This field is static, so all instances share it. No callback fires while the top row's tag
     * equals it, so setting it beforehand suppresses the report for that sort.
     */
    private static String currentTag = "0";
    private List<DetailBean> mDatas;
    private final LayoutInflater mInflater;
    private CheckListener mCheckListener;
    private View mHeader;

    public ItemHeaderDecoration(Context context, List<DetailBean> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<DetailBean> datas) {
        mDatas = datas;
    }

    public void setCheckListener(CheckListener listener) {
        mCheckListener = listener;
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || mDatas == null) return;
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when no row is laid out. The upper bound also
        // guards against a list given through setData that is shorter than the adapter's.
        if (first < 0 || first >= mDatas.size()) return;
        String tag = mDatas.get(first).getTag();

        // 测量并布局悬停标题
        if (mHeader == null) mHeader = mInflater.inflate(R.layout.item_title, parent, false);
        ((TextView) mHeader.findViewById(R.id.tv_title)).setText(mDatas.get(first).getTitleName());
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A positive layout height is applied exactly. wrap_content and match_parent are negative
        // constants, so in those cases the header is measured at its natural height.
        int height = mHeader.getLayoutParams().height;
        mHeader.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());

        // 下一分类的标题到达顶部时把当前标题顶上去
        int offset = 0;
        // Example: the header is 40 px tall, top padding is 0 and the next title child's top is
        // 25, so offset is min(0, 25 - 0 - 40) = -15 and the header is drawn 15 px higher. At a
        // top of 60 the difference is 20, so offset stays 0.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos > first && pos < mDatas.size() && mDatas.get(pos).isTitle()) {
                offset = Math.min(0, child.getTop() - parent.getPaddingTop() - mHeader.getMeasuredHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        mHeader.draw(c);
        c.restore();

        // 滚动到另一分类时通知左侧列表跟随
        if (tag != null && !tag.equals(currentTag)) {
            currentTag = tag;
            if (mCheckListener != null) mCheckListener.check(Integer.parseInt(tag), false);
        }
    }
}
