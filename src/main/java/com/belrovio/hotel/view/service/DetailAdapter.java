/*
 * Adapts a flat list of DetailBean rows, choosing a layout per row from the bean's title flag.
 * Title rows show titleName; item rows show name and load imgSrc through Glide. Layout choice,
 * holder creation and binding all key off the same two view-type constants, and RecyclerView
 * recycles holders per view type, so a holder only ever binds rows of the type it was built for.
 */
package com.belrovio.hotel.view.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.hotel.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Right grid: title rows (item_title, spanning the grid) and item rows (item_classify_detail,
 * root id content).
 */
public class DetailAdapter extends RvAdapter<DetailBean> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    public DetailAdapter(Context context, List<DetailBean> list, RvListener listener) {
        super(context, list, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // A bean is an item unless setTitle(true) was called, since the flag defaults to false.
        return list.get(position).isTitle() ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_TITLE ? R.layout.item_title : R.layout.item_classify_detail;
    }

    @Override
    protected RvHolder getHolder(View view, int viewType) {
        // The holder receives viewType so it looks up only the views that its own layout contains.
        return new DetailHolder(view, viewType, listener);
    }

    private class DetailHolder extends RvHolder<DetailBean> {
        private final int type;
        private TextView tvTitle;
        private ImageView ivItem;
        private TextView tvItem;

        DetailHolder(View view, int viewType, RvListener listener) {
            super(view, viewType, listener);
            type = viewType;
            if (viewType == TYPE_TITLE) {
                tvTitle = view.findViewById(R.id.tv_title);
            } else {
                ivItem = view.findViewById(R.id.iv_item);
                tvItem = view.findViewById(R.id.tv_item);
            }
        }

        @Override
        public void bindHolder(DetailBean bean, int position) {
            // The type stored at construction picks the branch. In a title holder ivItem and
            // tvItem stay null, so this check must stay in step with the one in the constructor.
            if (type == TYPE_TITLE) {
                tvTitle.setText(bean.getTitleName());
            } else {
                tvItem.setText(bean.getName());
                // 图片地址为空或加载失败时显示占位图
                Glide.with(mContext).load(bean.getImgSrc())
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_menu_gallery)
                        .into(ivItem);
            }
        }
    }
}
