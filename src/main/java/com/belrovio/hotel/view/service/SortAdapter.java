/*
 * Lists sort names from a plain string list, using one layout for every row. The row at
 * checkedPosition is coloured differently from the rest.
 */
package com.belrovio.hotel.view.service;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrovio.hotel.R;

import java.util.List;

/**
 * Left list of sort names; the checked one is white with orange text.
 */
public class SortAdapter extends RvAdapter<String> {
    /**
     * This starts at 0, so the first row is highlighted before any selection. A value outside the
     * list highlights no row.
     */
    private int checkedPosition;

    public SortAdapter(Context context, List<String> list, RvListener listener) {
        super(context, list, listener);
    }

    // 标记选中的分类并刷新
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        // A full rebind is used because both the previously checked row and the new one change
        // colour.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_sort_list;
    }

    @Override
    protected RvHolder getHolder(View view, int viewType) {
        return new SortHolder(view, viewType, listener);
    }

    private class SortHolder extends RvHolder<String> {
        private final TextView tvName;

        SortHolder(View view, int viewType, RvListener listener) {
            super(view, viewType, listener);
            tvName = view.findViewById(R.id.tv_sort);
        }

        @Override
        public void bindHolder(String name, int position) {
            tvName.setText(name);
            // The colours are reset in both branches because recycled views keep the colours from
            // their last bind.
            boolean checked = position == checkedPosition;
            tvName.setBackgroundColor(checked ? Color.WHITE : Color.parseColor("#F2F2F2"));
            tvName.setTextColor(checked ? ContextCompat.getColor(mContext, R.color.orange) : Color.parseColor("#333333"));
        }
    }
}
