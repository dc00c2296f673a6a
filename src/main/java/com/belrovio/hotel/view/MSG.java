/*
 * Builds a bottom-anchored dialog listing messages cached in the "settings" preferences, where
 * date, sender and content are stored as parallel '|'-separated strings. The constructor builds
 * the dialog and adapter immediately, so show can be called right away. Tapping a row opens an
 * AlertDialog with that row's sender and content. The send view only dismisses the list. Call show
 * only before onDestroy, which dismisses the dialog and drops it.
 */
package com.belrovio.hotel.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrovio.hotel.R;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSG implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Dialog mMsgDialog;
    private Context mContext;
    private List<Map<String, Object>> data;
    private SimpleAdapter simpleAdapter;
    private ListView myListView;

    /**
     * 数据加载
     */
    private List<Map<String, Object>> getData() {
        // If any of the three keys is missing, the empty list is returned unchanged and the dialog
        // shows no rows.
        SharedPreferencesUtils sp = new SharedPreferencesUtils(mContext, "settings"); //open the configuration file,name:settings
        String date = sp.getString("MSG_DATE");
        String sender = sp.getString("MSG_SENDER");
        String content = sp.getString("MSG_CONTENT");

        String[] msgDate, msgSender, msgContent;
        // the stored messages are '|'-separated lists
        if(date != null && sender != null && content != null) {
            // split takes a regex, so the pipe is escaped, and trailing empty pieces are dropped.
            // For date "d1|d2", sender "Desk|Spa" and content "Hi|Open", the result is two rows:
            // (d1, Desk, Hi) and (d2, Spa, Open).
            msgDate = date.split("\\|");
            msgSender = sender.split("\\|");
            msgContent = content.split("\\|");
        }
        else
            return data;
        Map<String, Object> map;
        // The row count follows the date list, and element i of each array fills row i.
        for (int i = 0; i < msgDate.length; i++) {
            map = new HashMap<String, Object>();
            map.put("date", msgDate[i]);
            map.put("sender", msgSender[i]);
            map.put("content", msgContent[i]);
            // Adds to the list created in initView, so initView must assign data before calling
            // getData.
            data.add(map);
        }
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        // Sender and content are read back from the tapped row's views rather than from data.
        TextView tv_msg_sender = view.findViewById(R.id.tv_msg_sender);
        TextView tv_msg_content = view.findViewById(R.id.tv_msg_content);
        String sender = (String) tv_msg_sender.getText();
        String content = (String) tv_msg_content.getText();
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // The title prefixes the sender with "来自:".
        dialog.setTitle("来自:" + sender);
        dialog.setMessage(content);

        // Both handlers are empty because AlertDialog already dismisses itself on either button.
        dialog.setPositiveButton(R.string.dlg_ok, (d, w) -> {

        });
        dialog.setNegativeButton(R.string.dlg_cancel, (d, w) -> {

        });
        dialog.show();
    }

    public MSG(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        mMsgDialog = new Dialog(mContext, R.style.personal_dialog);
        // Must be called before setContentView for the no-title feature to take effect.
        mMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMsgDialog.setContentView(R.layout.dlg_msg);


        // Created before getData runs on the next line, because getData fills this list in place.
        data = new ArrayList<Map<String, Object>>();
        simpleAdapter = new SimpleAdapter(mContext, getData(),
                R.layout.item_msg, new String[]{"date", "sender", "content"},
                new int[]{R.id.tv_msg_date, R.id.tv_msg_sender, R.id.tv_msg_content});
        // Lookup works only after setContentView has inflated dlg_msg into the dialog.
        myListView = mMsgDialog.findViewById(R.id.lv_msg_list);
        myListView.setAdapter(simpleAdapter);
        myListView.setOnItemClickListener(this);
        Window window = mMsgDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the dialog to the bottom edge at full screen width, with height fitted to its
            // content.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // tv_send is the only view that uses this onClick, so any click there closes the list.
        mMsgDialog.findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so every click falls through to the dismiss below.
        switch (v.getId()) {
            default:
                break;
        }
        if (mMsgDialog != null && mMsgDialog.isShowing()) {
            mMsgDialog.dismiss();
        }
    }
    public void show() {
        mMsgDialog.show();
    }

    public void onDestroy() {
        if (mMsgDialog != null) {
            mMsgDialog.dismiss();
            // After this, mMsgDialog is null and show would throw.
            mMsgDialog = null;
        }
    }
}
