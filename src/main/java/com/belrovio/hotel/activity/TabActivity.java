/*
 * Hosts the app's main screen: a ViewPager of fragments kept in step with a TabLayoutView, plus
 * handling of the URI requests those fragments send back. onCreate first reads the SIP user name
 * from the "settings" preferences, because both the personal fragment and the wake-up request need
 * it. It then builds the views, the fragments and the listeners, in that order. A tab tap moves
 * the pager and each page change restyles the tab bar, so taps and swipes end in the same state.
 * Fragment URIs with host "HoTel" are routed by path to placing a call, the wake-up picker or the
 * message dialog.
 */
package com.belrovio.hotel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrovio.hotel.R;
import com.belrovio.hotel.adapter.ViewPagerAdapter;
import com.belrovio.hotel.service.PluginService;
import com.belrovio.hotel.utils.HttpUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.view.AWU;
import com.belrovio.hotel.view.ActFragment;
import com.belrovio.hotel.view.CallFragment;
import com.belrovio.hotel.view.DateFormatUtils;
import com.belrovio.hotel.view.MSG;
import com.belrovio.hotel.view.PersonalFragment;
import com.belrovio.hotel.view.TabLayoutView;
import com.belrovio.hotel.view.service.ServiceFragment;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TabActivity extends AppCompatActivity implements CallFragment.OnFragmentInteractionListener,
        ActFragment.OnFragmentInteractionListener, PersonalFragment.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private TabLayoutView tabLayoutView;
    /**
     * Becomes true once the user agrees to the microphone notice. It lives only in this instance,
     * so a recreated activity shows the notice again before the first call.
     */
    private boolean acceptRec = false;

    private String[] titles ;// 导航栏的文字



    private int[] imgs = new int[]{R.mipmap.call, R.mipmap.activity, R.mipmap.service, R.mipmap.personal};

    private int[] imgs_selected = new int[]{R.mipmap.call_selected, R.mipmap.activity_selected, R.mipmap.service_selected, R.mipmap.personal_selected};

    /**
     * SIP user name loaded in onCreate; passed to PersonalFragment and sent with each wake-up
     * request.
     */
    private String sipua;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        final SharedPreferencesUtils mm = new SharedPreferencesUtils(TabActivity.this, "settings");

        sipua = mm.getString("USERNAME");

        // The layout must be set before initView, since findViewById searches it, and
        // initFragments needs the views that initView found.
        setContentView(R.layout.activity_tab);

        initView();

        initFragments();

        initEvent();

    }


    private void initView() {

        viewPager = findViewById(R.id.viewpager);

        tabLayoutView = findViewById(R.id.tabview);

    }


    private void initFragments() {

        List<Fragment> fragmentList = new ArrayList<>();

        // Titles, icons and fragments must match in count and order, because a tab position is used
        // directly as the page index. On non-mobile devices only the service tab exists, at
        // position 0.
        if(SplashActivity.isMobile) {
            titles = new String[]{getString(R.string.tab_item1), getString(R.string.tab_item2), getString(R.string.tab_item3), getString(R.string.tab_item4)};
        } else {
            titles = new String[]{getString(R.string.tab_item3)};
            imgs = new int[]{R.mipmap.service};
            imgs_selected = new int[]{R.mipmap.service_selected};
        }

        if(SplashActivity.isMobile) {
            fragmentList.add(new CallFragment());
            fragmentList.add(new ActFragment());
            fragmentList.add(new ServiceFragment());
            fragmentList.add(PersonalFragment.newInstance(sipua, PluginService.guestName));
        } else {
            fragmentList.add(new ServiceFragment());
        }

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);

        tabLayoutView.setDataSource(titles, imgs, imgs_selected, 0);

        tabLayoutView.setImageStyle(25, 25); // 调整图片的尺寸

        tabLayoutView.setTextStyle(12, R.color.grey, R.color.orange); // 调整标题字体的大小、默认颜色、被选中的颜色

        tabLayoutView.initDatas(); // 初始化导航栏

        setDots(); // 设置消息数

    }


    private void initEvent() {

        // Taps scroll smoothly to the page. The tab's selected style is then applied by
        // onPageSelected, not here, so swipes and taps share one styling path.
        tabLayoutView.setOnItemOnclickListener((position)->{

            viewPager.setCurrentItem(position, true); // 切换ViewPager到对应页

        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override

            public void onPageSelected(int position) {

                viewPager.setCurrentItem(position, false);

                tabLayoutView.setSelectStyle(position); // 根据position，设置被选中项的样式

            }


            @Override

            public void onPageScrollStateChanged(int state) {


            }

        });

    }


    // 设置各导航项显示的消息数量

    public void setDots() {

        // Every position from 0 to 5 gets a zero count, so no tab shows a badge once initFragments
        // has run.
        tabLayoutView.setDotsCount(0, 0);

        tabLayoutView.setDotsCount(1, 0);

        tabLayoutView.setDotsCount(2, 0);

        tabLayoutView.setDotsCount(3, 0);

        tabLayoutView.setDotsCount(4, 0);

        tabLayoutView.setDotsCount(5, 0);

    }

    /**
     * Opens a time picker bounded by now and the end of the current year. On confirm it sends the
     * chosen time for the signed-in user and shows that time in a toast.
     */
    public void awu() {

        // 日期格式为yyyy-MM-dd HH:mm
        String curTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The upper bound is built from the year alone, so the last selectable moment is 23:59 on
        // 31 December of the year the picker opens in. It uses the same yyyy-MM-dd HH:mm form as
        // curTime.
        String maxTime = currentYear + "-12-31 23:59";
        AWU awu = new AWU(this, new AWU.ResultHandler() {
            @Override
            public void handle(long time) {
                // The request carries sipua and the time as twelve digits, two each for year,
                // month, day, hour, minute and second.
                HttpUtil.setAWU(sipua,DateFormatUtils.long2Str(time, "yyMMddHHmmss"),"http://203.0.113.10:9898/WC_REQUEST");
                Toast.makeText(TabActivity.this, "你设置的叫醒时间为：" + DateFormatUtils.long2Str(time, true), Toast.LENGTH_LONG).show();
            }
        }, curTime, maxTime);
        //设置允许点击取消
        awu.setCancelable(true);
        //设置是否显示时分
        awu.setCanShowPreciseTime(true);
        //设置是否展示动画
        awu.setCanShowAnim(true);
        // The picker opens positioned at the current time.
        awu.show(curTime);

    }

    /**
     * Each request builds and shows a new MSG dialog.
     */
    public void msg() {

        MSG msg = new MSG(this);
        msg.show();

    }


    /**
     * Requests arrive as URIs whose path names the action, and any other host is ignored. Each
     * path test is separate, so only the matching branch runs; /SIP_REG does nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

        if (uri.getHost().equals("HoTel")) {

            if (uri.getPath().equals("/CALL")) {

                // With no phone object the /CALL request is dropped without any message.
                if(PluginService.phone != null) {

                    // The disclosure dialog comes first only until the user agrees once. After
                    // that the runtime permission request starts directly.
                    if(acceptRec) {

                        AndPermission.with(this)
                                .runtime()
                                .permission(Permission.Group.MICROPHONE)
                                .onGranted(permissions -> { // 麦克风权限已授予

                                    // The callee comes from the URI's number parameter and the
                                    // domain from the phone's host; for example, number=8012 with
                                    // host h gives sip:8012@h.
                                    String remote = "sip:" + uri.getQueryParameter("number") + "@" + PluginService.phone.getHost();

                                    PluginService.phone.makeCall(remote);

                                    Intent intent = new Intent(this, CallActivity.class);

                                    // The call is placed before CallActivity opens.
                                    // EXCLUDE_FROM_RECENTS keeps the call screen out of the
                                    // recent-apps list, and CLEAR_TOP clears activities above an
                                    // existing CallActivity instead of stacking another.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(intent);

                                })
                                .onDenied(permissions -> { // 这条权限没有被授予
                                    // 直接跳转到应用设置界面。
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    // On denial the app's system settings page opens so the
                                    // microphone can be granted there, and a toast explains why.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    Toast.makeText(this, getString(R.string.scan_insufficient_rights), Toast.LENGTH_LONG).show();
                                })
                                .start();

                    } else {

                        new AlertDialog.Builder(this)
                                .setTitle("申请麦克风录音权限告知")
                                .setMessage("使用电话功能时，App会通过手机麦克风进行录音，该功能仅用于通话目的。")
                                .setPositiveButton("同意", (dialogInterface, i) -> {
                                    // Agreement is recorded before the permission result, so a
                                    // later denial still skips the notice next time. Pressing 拒绝
                                    // leaves the flag false, and the notice returns on the next
                                    // call.
                                    acceptRec = true;
                                    AndPermission.with(this)
                                            .runtime()
                                            .permission(Permission.Group.MICROPHONE)
                                            .onGranted(permissions -> { // 麦克风权限已授予

                                                String remote = "sip:" + uri.getQueryParameter("number") + "@" + PluginService.phone.getHost();

                                                PluginService.phone.makeCall(remote);

                                                Intent intent = new Intent(this, CallActivity.class);

                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);

                                                startActivity(intent);

                                            })
                                            .onDenied(permissions -> { // 这条权限没有被授予
                                                // 直接跳转到应用设置界面。
                                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);

                                                Toast.makeText(this, getString(R.string.scan_insufficient_rights), Toast.LENGTH_LONG).show();
                                            })
                                            .start();
                                })
                                .setNegativeButton("拒绝", null)
                                .create()
                                .show();

                    }

                }

            }


            if (uri.getPath().equals("/AWU")) {

                awu();

            }

            if (uri.getPath().equals("/MSG")) {

                msg();

            }

            if(uri.getPath().equals("/SIP_REG")) {



            }

        }

    }


}
