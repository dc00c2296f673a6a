/*
 * A horizontal LinearLayout that builds one tab item per title from R.layout.item_tab, sizes each
 * icon in dp and each title in sp, and adds a red rounded badge. A click selects an item, restyles
 * all items, then notifies the listener. The data and style setters only store values; initDatas
 * rebuilds everything from them, and setSelectStyle and setDotsCount act on the items it built.
 */
package com.belrovio.hotel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrovio.hotel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom navigation bar: one equal-width item per title (icon, title and a message-count badge).
 * Call setDataSource and the style setters first, then initDatas to build the items.
 */
public class TabLayoutView extends LinearLayout {

    public interface OnItemOnclickListener {
        void onItemClick(int position);
    }

    /**
     * Empty until setDataSource is called, so an earlier initDatas builds no items.
     */
    private String[] titles = new String[0];
    /**
     * Indexed by item position; icons and selectedIcons need at least as many entries as titles.
     */
    private int[] icons;
    private int[] selectedIcons;
    private int selectedIndex;
    private int imageWidth = 25, imageHeight = 25; // dp
    private int textSize = 12; // sp
    private int textColor = Color.GRAY, selectedTextColor = Color.BLACK;
    /**
     * Item views in the same order as titles; setSelectStyle and setDotsCount index into this
     * list.
     */
    private final List<View> items = new ArrayList<>();
    private OnItemOnclickListener listener;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDataSource(String[] titles, int[] icons, int[] selectedIcons, int selectedIndex) {
        this.titles = titles;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        this.selectedIndex = selectedIndex;
    }

    public void setImageStyle(int widthDp, int heightDp) {
        imageWidth = widthDp;
        imageHeight = heightDp;
    }

    // 颜色参数为颜色资源 id
    public void setTextStyle(int sizeSp, int colorRes, int selectedColorRes) {
        textSize = sizeSp;
        textColor = ContextCompat.getColor(getContext(), colorRes);
        selectedTextColor = ContextCompat.getColor(getContext(), selectedColorRes);
    }

    // 按标题数生成导航项
    public void initDatas() {
        // Clearing first lets initDatas run again without duplicating items.
        removeAllViews();
        items.clear();
        float density = getResources().getDisplayMetrics().density;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.length; i++) {
            // Inflated against this parent but not attached, so its layout params fit a
            // LinearLayout; it is added below with its own params.
            View item = inflater.inflate(R.layout.item_tab, this, false);
            ViewGroup.LayoutParams ip = item.findViewById(R.id.tab_icon).getLayoutParams();
            // Converts dp to px: 25 dp at density 2.0 is 50 px.
            ip.width = Math.round(imageWidth * density);
            ip.height = Math.round(imageHeight * density);
            TextView title = item.findViewById(R.id.tab_title);
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setColor(Color.RED);
            // An 8 dp radius, e.g. 24 px at density 3.0, rounds the badge.
            dotBg.setCornerRadius(8 * density);
            item.findViewById(R.id.tab_dot).setBackground(dotBg);
            final int position = i;
            // listener is read at click time, so it may be set after initDatas.
            item.setOnClickListener(v -> {
                setSelectStyle(position);
                if (listener != null) listener.onItemClick(position);
            });
            // Width 0 with weight 1 splits the width equally: with four items, each takes a
            // quarter.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(item);
        }
        // An index outside the items leaves every item unselected.
        setSelectStyle(selectedIndex);
    }

    // 设置某一项的消息数，0 隐藏角标；不存在的项忽略
    public void setDotsCount(int index, int count) {
        if (index < 0 || index >= items.size()) return;
        TextView dot = items.get(index).findViewById(R.id.tab_dot);
        // A count of 150 shows "99+"; a zero or negative count hides the badge.
        dot.setText(count > 99 ? "99+" : String.valueOf(count));
        dot.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setOnItemOnclickListener(OnItemOnclickListener listener) {
        this.listener = listener;
    }

    // 选中项显示选中图标和颜色，其余项恢复默认
    public void setSelectStyle(int position) {
        selectedIndex = position;
        for (int i = 0; i < items.size(); i++) {
            boolean selected = i == position;
            ImageView icon = items.get(i).findViewById(R.id.tab_icon);
            // Each call restyles every item, so only the item at position ends up highlighted.
            icon.setImageResource(selected ? selectedIcons[i] : icons[i]);
            TextView title = items.get(i).findViewById(R.id.tab_title);
            title.setTextColor(selected ? selectedTextColor : textColor);
        }
    }
}
