package com.belrovio.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrovio.hotel.R;
import com.belrovio.hotel.activity.CallActivity;
import com.belrovio.hotel.model.Position;
import com.belrovio.hotel.utils.HttpUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned at the end of initView and used as the dialog context in performCallEvent. initView
     * runs in onCreateView, before any button can be clicked.
     */
    private Context mContext; //mycontext
    /**
     * -1 means no row is selected; the floating button checks it to choose between opening
     * CallActivity and dialing.
     */
    private int contactListSelectedIdx = -1; //number of selected item
    /**
     * Holds the last value passed to makeCall, or "" after a cancel.
     */
    private String number = ""; //telephone number
    private boolean contactFlag = false;

    //视图
    private View mView;

    private int currentItem = 0;//当前页(天气)

    private ListView contactListView;
    ArrayList<Map<String, String>> contactList;
    private SimpleAdapter contactListAdapter;

    //当前城市，温度，风，天气状况
    private TextView mCityTV, mTempTV, mWindTV, mWeatherTV;
    //天气图片
    private ImageView mWeatherIV;
    private ImageView imgView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CallFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_call, container, false);
        // initView must run before initEvent, so mContext is set before a click can build a
        // dialog.
        initView(); //initialize interface
        initEvent();
        return mView;
    }

    public void makeCall(String tnum) {
        // Does nothing while detached, because onDetach clears mListener; a dialog confirmed after
        // detach places no call.
        if(mListener != null)
        {
            Uri uri = Uri.parse("App://HoTel/CALL?number=" + tnum);
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // Like ActFragment, refuses a host that lacks the listener, so makeCall's null check
            // guards only the detached case.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds a row map with "name" and "number" keys, the shape the default branch of
     * performCallEvent reads through get("number").
     */
    private HashMap<String, String> putData(String name, String number) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("number", number);
        return map;
    }

    //初始化控件
    private void initView() {
        mCityTV = mView.findViewById(R.id.city);
        mTempTV = mView.findViewById(R.id.temperature);
        mWindTV = mView.findViewById(R.id.wind);
        mWeatherIV = mView.findViewById(R.id.weather_pic);
        mWeatherTV = mView.findViewById(R.id.weather);

        //从SharedPreferencesUtils加载当前数据
        SharedPreferencesUtils sp = new SharedPreferencesUtils(getContext(), "settings"); //open the configuration file,name:settings
        // Shows values cached from an earlier lookup. getString returns null for keys that were
        // never stored.
        mCityTV.setText(sp.getString("CITY"));
        mTempTV.setText(sp.getString("TEMP"));
        mWindTV.setText(sp.getString("WIND"));
        mWeatherTV.setText(sp.getString("WEATHER"));
        // 定位后查询所在城市及其天气，结果存入settings，下次打开时显示
        new Position(getContext()).getLocation();

        //调用HttpUtil工具类中设置图片的方法，更新图片，参数分别为天气图标控件和图片地址
        HttpUtil.setImage(mWeatherIV,"https://s1.sencdn.com/web/icons/3d_50/" + sp.getString("CODE_DAY")+ ".png");
        // Captured last, after the header is filled.
        mContext = getContext();
    }

    private void initEvent() {

        // The seven buttons share one handler, which tells them apart by view id.
        mView.findViewById(R.id.SCK1).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.SCK2).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.SCK3).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.SCK4).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.SCK5).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.SCK6).setOnClickListener(this::performCallEvent);
        mView.findViewById(R.id.call_float).setOnClickListener(this::performCallEvent);
    }

    /**
     * Each shortcut case shows the same title with its own message string. The cases differ only
     * in that message; every OK passes "0" to makeCall.
     */
    public void performCallEvent(View v) {
        switch (v.getId()) {
            case R.id.SCK1:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_operator))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            // Cancel clears number and the selection before dismissing, so no
                            // stale value carries into the next press.
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            // The index is reset before dialing, so a later floating-button press
                            // opens CallActivity again.
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();

                break;
            case R.id.SCK2:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_fo))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();

                break;
            case R.id.SCK3:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_hskp))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();

                break;
            case R.id.SCK4:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_restaurant))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();

                break;
            case R.id.SCK5:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_taxi))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();
                break;
            case R.id.SCK6:
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.fragment_call_title))
                        .setMessage(getString(R.string.fragment_call_bellboys))
                        .setNegativeButton(getString(R.string.dlg_cancel), (d, w) -> {
                            number = "";
                            contactListSelectedIdx = -1;
                            d.dismiss();

                        })
                        .setPositiveButton(getString(R.string.dlg_ok), (d, w) -> {
                            number = "0";
                            contactListSelectedIdx = -1;
                            makeCall(number);
                        })
                        .create().show();
                break;
            // Only the floating button reaches here, because it is the only other view registered
            // in initEvent.
            default:
                if (contactListSelectedIdx == -1) {//-1 --> none selected
                    // Explicit intent to CallActivity, started from this fragment.
                    Intent showCall = new Intent(getActivity(), CallActivity.class);
                    this.startActivity(showCall);
                } else {//selected anyone
                    number = "sip:9" + ((HashMap<String, String>) contactListView.getItemAtPosition(contactListSelectedIdx)).get("number") + "@voip.example";

                    // Clears the selection before dialing, so the next floating-button press goes
                    // back to opening CallActivity.
                    contactListSelectedIdx = -1;
                    makeCall(number);
                }

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
