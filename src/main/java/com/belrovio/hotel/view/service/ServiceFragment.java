/*
 * Shows a two-pane service menu: a list of category names and a three-column grid of their items,
 * where each category's items follow a full-width title row. initData loads the categories from
 * the service address and flattens them into mDetailData, tagging every row with its category
 * index. Clicking a category runs check, setData and smoothMoveToPosition to scroll the grid to
 * that category's title, and the move flag lets the scroll listener finish a jump to an off-screen
 * row. Clicking an item opens a confirm dialog whose OK button sends the request on a new thread
 * and shows a toast with the result.
 */
package com.belrovio.hotel.view.service;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.hotel.R;
import com.belrovio.hotel.activity.SplashActivity;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.HttpUtil;
import com.belrovio.hotel.utils.Parser;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own CheckListener: initListener stores this fragment with setListener, and
 * initPresenter hands that field on to the header decoration.
 */
public class ServiceFragment extends BaseFragment<SortDetailPresenter, String> implements CheckListener{
    private RecyclerView mSortRV;
    //排序数据集合
    private SortBean mSortData;
    //LinearLayoutManager 作为排序RecyclerView的布局管理器
    private LinearLayoutManager mSortManager;
    //排序适配器
    private SortAdapter mSortAdapter;
    //详细信息RecyclerView
    private RecyclerView mDetailRV;
    //用于详细信息RecyclerView的Item的拼装
    private List<DetailBean> mDetailData = new ArrayList<>();
    //详细信息RecyclerView的布局管理器，使用三列的GridLayoutManager
    private GridLayoutManager mDetailManager;
    /**
     * Set by a sort click; the next check with isCheck false only clears it and leaves the sort
     * selection alone.
     */
    private boolean isMoved;
    private DetailAdapter mDetailAdapter;
    //侦听器，用于点击sort后，切换detail
    private CheckListener checkListener;
    //标识滚动后是否还需要调整到目标项
    private boolean move = false;
    //目标项在详细列表中的位置
    private int mIndex = 0;
    /**
     * Built on mDetailData and given the list again by initData once it has been filled.
     */
    private ItemHeaderDecoration mDecoration;
    //点击sort时，获取目标项
    private int targetPosition;
    /**
     * The open confirm dialog's count; each dialog starts it at 1. The minus button keeps it at 1
     * or more.
     */
    private int mCount = 1;
    Context mContext;
    @Override
    protected void initCustomView(View view) {
        mSortRV = view.findViewById(R.id.rv_sort);
        // Everything built later uses mContext, so this must have run before initPresenter.
        mContext = view.getContext();
        mSortManager = new LinearLayoutManager(mContext);
        mSortRV.setLayoutManager(mSortManager);
        //设置分割线
        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        mSortRV.addItemDecoration(decoration);
        //获取详细信息RecyclerView
        mDetailRV = view.findViewById(R.id.rv);
    }

    @Override
    protected void initListener() {
        // initPresenter passes checkListener to the decoration, so the decoration gets null if
        // this runs afterwards.
        setListener(this);
        //监听右侧的RecyclerView的滑动（用于左右联动）
        mDetailRV.addOnScrollListener(new RecyclerViewListener());
    }


    @Override
    protected void getData() {
        // A fresh list for each load; initPresenter builds the adapter, span lookup and decoration
        // around this list, and initData then fills it in place.
        mDetailData = new ArrayList<>();
        initPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort_detail;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected SortDetailPresenter initPresenter() {
        showRightPage(PAGE_CONTENT);
        mDetailManager = new GridLayoutManager(mContext, 3);
        // Reads the mDetailData field at call time, so a title row fills one whole row of the
        // three columns.
        mDetailManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //如果是标题则占用3列，否则占1列
                return mDetailData.get(position).isTitle() ? 3 : 1;
            }
        });
        mDetailRV.setLayoutManager(mDetailManager);
        //添加详细信息的适配器
        mDetailAdapter = new DetailAdapter(mContext, mDetailData, (viewId, position) -> {
            // Only clicks on a view whose id is content open the dialog; position is the adapter
            // position, which indexes mDetailData.
            if(viewId == R.id.content){
                serviceConfirm(position);
            }
        });
        mDetailRV.setAdapter(mDetailAdapter);
        mDecoration = new ItemHeaderDecoration(mContext, mDetailData);
        mDetailRV.addItemDecoration(mDecoration);
        // Passes whatever checkListener holds right now.
        mDecoration.setCheckListener(checkListener);
        // Runs after the adapter and decoration exist, because it notifies both of them.
        initData();
        return new SortDetailPresenter();
    }

    @Override
    public void refreshView(int position, String msg) {

    }

    //初始化需要的数据
    private void initData() {
        // isMobile chooses the fixed address over the app's omsURL, and serviceConfirm makes the
        // same choice for the request.
        Log.e("HoTelPluginService", "---------------GET More Service From :" + (SplashActivity.isMobile ? "http://203.0.113.10/OMS" : PluginService.phone.app.omsURL) + "--------------------");
        //获取Sort数据
        mSortData = Parser.getServiceData(mContext,  (SplashActivity.isMobile ? "http://203.0.113.10/OMS" : PluginService.phone.app.omsURL));
        ArrayList<SortBean.Sort> sortList = mSortData.getSortList();
        List<String> list = new ArrayList<>();
        // Sort row i matches category i, so a sort position is also a category index.
        for (int i = 0; i < sortList.size(); i++) {
            list.add(sortList.get(i).getName());
        }
        //将分类名称列表传入mSortAdapter
        mSortAdapter = new SortAdapter(mContext, list, (viewId, position) -> {
            isMoved = true;
            //点击后右侧联动，且选中状态跟随移动
            targetPosition = position;
            // Scrolls the grid to the category's title row and centres the sort entry.
            this.check(position, true);
        });
        mSortRV.setAdapter(mSortAdapter);
        //对详细数据的拼装
        ArrayList<SortBean.Sort> arrayList = mSortData.getSortList();
        // Categories with 2 and 3 items flatten to title0, two items, title1, three items, which
        // is seven rows with title1 at index 3.
        for (int i = 0; i < arrayList.size(); i++) {
            //标题，参数是title
            DetailBean detailBean = new DetailBean(arrayList.get(i).getName());
            detailBean.setTitle(true);
            detailBean.setTitleName(arrayList.get(i).getName());
            // The tag is the category index as a string, the same form that check passes to
            // setCurrentTag.
            detailBean.setTag(String.valueOf(i));
            mDetailData.add(detailBean);
            List<SortBean.Sort.Detail> details = arrayList.get(i).getDetailList();
            for (int j = 0; j < details.size(); j++) {
                DetailBean itemBean = new DetailBean(details.get(j).getName());
                itemBean.setImgSrc(details.get(j).getImgSrc());
                itemBean.setTag(String.valueOf(i));
                itemBean.setTitleName(arrayList.get(i).getName());
                itemBean.setCountable(details.get(j).getCountable());
                mDetailData.add(itemBean);
            }
        }
        mDetailAdapter.notifyDataSetChanged();
        mDecoration.setData(mDetailData);
    }

    public void setData(int index) {
        mIndex = index;
        // Stops any running fling so it does not carry the grid on past the target after the jump.
        mDetailRV.stopScroll();
        smoothMoveToPosition(index);
    }

    public void setListener(CheckListener listener) {
        checkListener = listener;
    }

    /**
     * A target at or above the first visible row is brought to the top by scrollToPosition. A
     * visible target is moved up by its child's top, where the child index is the target minus
     * firstItem (target 7 with first 4 is child 3). A target below the screen is only made visible
     * by scrollToPosition, so move is set and the scroll listener lifts the target to the top.
     */
    private void smoothMoveToPosition(int currentPosition) {
        //获取detail界面第一个Position和最后一个Position
        int firstItem = mDetailManager.findFirstVisibleItemPosition();
        int lastItem = mDetailManager.findLastVisibleItemPosition();
        if (currentPosition <= firstItem) {
            mDetailRV.scrollToPosition(currentPosition);
        } else if (currentPosition <= lastItem) {
            int top = mDetailRV.getChildAt(currentPosition - firstItem).getTop();
            mDetailRV.scrollBy(0, top);
        } else {
            mDetailRV.scrollToPosition(currentPosition);
            move = true;
        }
    }

    @Override
    public void check(int position, boolean isCheck) {
        if (isCheck) {
            mSortAdapter.setCheckedPosition(position);
            // Each earlier category adds its item count plus one title row, so with item counts 2
            // and 3, category 2 maps to 2 + 3 + 2 = 7.
            int pos = 0;
            for (int i = 0; i < position; i++) {
                pos += mSortData.getSortList().get(i).getDetailList().size();
            }
            this.setData(pos + position);
            // targetPosition is set to this same position by the sort click just before this call.
            ItemHeaderDecoration.setCurrentTag(String.valueOf(targetPosition));
        } else {
            // A call with isCheck false right after a sort click only clears isMoved, so the
            // clicked selection is kept.
            if (isMoved) {
                isMoved = false;
            } else {
                mSortAdapter.setCheckedPosition(position);
            }
            ItemHeaderDecoration.setCurrentTag(String.valueOf(position));
        }
        // Both paths centre the chosen sort entry.
        moveToCenter(position);
    }

    //将目标项滚动至中心位置
    private void moveToCenter(int position) {
        //获取目标项对应的子View
        View childAt = mSortRV.getChildAt(position - mSortManager.findFirstVisibleItemPosition());
        if (childAt != null) {
            int y = (childAt.getTop() - mSortRV.getHeight() / 2);
            mSortRV.smoothScrollBy(0, y);
        }
    }
    public void serviceConfirm(int position){
        // 通过自定义布局实例化成一个view对象
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_service_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        EditText etServiceRoom;
        EditText etServiceType;
        EditText etServiceItem;
        EditText etServiceMsg;
        Button btnMinus;
        Button btnAdd;
        Button countBtn;
        TextView tvCountable;
        LinearLayout lCountable;
        final String username;
        builder.setTitle(getString(R.string.service_confirm_prompt));
        etServiceRoom = view.findViewById(R.id.editTextServiceRoom);
        etServiceType = view.findViewById(R.id.editTextServiceType);
        etServiceItem = view.findViewById(R.id.editTextServiceItem);
        etServiceMsg = view.findViewById(R.id.editTextServiceMsg);
        btnMinus = view.findViewById(R.id.item_chlid_minus);
        btnAdd = view.findViewById(R.id.item_chlid_add);
        countBtn = view.findViewById(R.id.minibarItemCount);
        // each dialog starts from the layout's count of 1
        mCount = 1;
        tvCountable = view.findViewById(R.id.t_countable);
        lCountable = view.findViewById(R.id.l_countable);
        // Only the string "1" shows the counter rows; any other value hides them.
        if(mDetailData.get(position).getCountable().equals("1")){
            tvCountable.setVisibility(View.VISIBLE);
            lCountable.setVisibility(View.VISIBLE);
        }else{
            tvCountable.setVisibility(View.GONE);
            lCountable.setVisibility(View.GONE);
        }
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count has no upper bound; only the minus button limits it, at 1.
                mCount ++;
                countBtn.setText(mCount + "");
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCount > 1) {
                    mCount--;
                    countBtn.setText(mCount + "");
                }
            }
        });

        // The stored USERNAME from the settings preferences is shown as the room and sent as
        // roomNO.
        username = new SharedPreferencesUtils(mContext, "settings").getString("USERNAME");
        etServiceRoom.setText(username);
        etServiceType.setText(mDetailData.get(position).getTitleName());
        etServiceItem.setText(mDetailData.get(position).getName());
        // The dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.dlg_ok), (dialog, which) -> {
            // The request runs on its own thread, so the click handler returns at once.
            new Thread() {
                public void run() {
                    super.run();
                    // Each value is encoded with Uri.encode, and count is read from the counter
                    // text even when the counter rows are hidden.
                    String response = HttpUtil.httpGetSync(SplashActivity.isMobile ? "http://203.0.113.10/OMS" : PluginService.phone.app.omsURL, "/servlet/HotelJobServlet",
                            "roomNO=" + Uri.encode(username) + "&itemName=" + Uri.encode(etServiceItem.getText().toString()) + "&remark=" + Uri.encode(etServiceMsg.getText().toString()) + "&count=" + countBtn.getText());
                    // Both a null response and the literal "ERROR" count as failure; any other
                    // response counts as sent.
                    if (response == null || response.equals("ERROR")) {
                        Looper.prepare();
                        Toast.makeText(mContext, "ERROR!", Toast.LENGTH_SHORT).show();//错误
                        // The looper quits once the toast has had its time, so the thread then ends.
                        new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                        Looper.loop();
                        return;
                    }
                    // 为当前线程准备Looper以显示Toast
                    Looper.prepare();
                    Toast.makeText(mContext, getText(R.string.service_sent), Toast.LENGTH_SHORT).show();//发送
                    new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                    Looper.loop();
                }
            }.start();
        });
        // Cancel closes the dialog without sending anything.
        builder.setNegativeButton(getText(R.string.dlg_cancel), (dialog, which) -> dialog.cancel());
        builder.create().show();
    }
    /**
     * Finishes a jump that smoothMoveToPosition started: while move is set, the next scroll
     * callback clears the flag and moves row mIndex to the top.
     */
    private class RecyclerViewListener extends RecyclerView.OnScrollListener {
        //用于RecyclerView滚动状态的监听
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Whichever callback comes first while move is set does the alignment and clears the
            // flag, so the alignment happens once.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                //获取需要滑动的item项
                int n = mIndex - mDetailManager.findFirstVisibleItemPosition();
                // The target may still lie outside the laid-out children, and then nothing is
                // scrolled.
                if (0 <= n && n < mDetailRV.getChildCount()) {
                    int top = mDetailRV.getChildAt(n).getTop();
                    mDetailRV.smoothScrollBy(0, top);
                }
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                int n = mIndex - mDetailManager.findFirstVisibleItemPosition();
                if (0 <= n && n < mDetailRV.getChildCount()) {
                    int top = mDetailRV.getChildAt(n).getTop();
                    // Scrolls at once here, while the idle path scrolls smoothly.
                    mDetailRV.scrollBy(0, top);
                }
            }
        }
    }
}
