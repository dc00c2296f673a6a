package com.belrovio.hotel.phone;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnMwiInfoParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * Wrapper for pjsua_acc. Every callback is handed on to MyApp.observer.
 */
public class MyAccount extends Account
{
    /** Kept so buildAccConfigs can write this account back into the config file. */
    public AccountConfig cfg;
    /** Buddies whose create succeeded, in the order they were added. */
    public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();

    // 账号配置由调用者持有，create/modify时传入
    MyAccount(AccountConfig config)
    {
        super();
        cfg = config;
    }

    /**
     * Returns null if the buddy can't be created; such a buddy is not kept.
     */
    public MyBuddy addBuddy(BuddyConfig bud_cfg)
    {
        // 创建好友对象并加入好友列表
        MyBuddy bud = new MyBuddy(bud_cfg);
        try
        {
            bud.create(this, bud_cfg);
        }
        catch (Exception e)
        {
            return null;
        }
        buddyList.add(bud);
        return bud;
    }

    // 注册状态变化通知
    @Override
    public void onRegState(OnRegStateParam prm)
    {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    // 来电通知：以来电的call id构造MyCall
    @Override
    public void onIncomingCall(OnIncomingCallParam prm)
    {
        MyCall call = new MyCall(this, prm.getCallId());
        MyApp.observer.notifyIncomingCall(call);
    }

    // 即时消息通知
    @Override
    public void onInstantMessage(OnInstantMessageParam prm)
    {
        MyApp.observer.notifyIncomingMessage(prm);
    }

    // 语音信箱（MWI）通知
    @Override
    public void onMwiInfo(OnMwiInfoParam prm)
    {
        MyApp.observer.notifyMWI(prm);
    }
}
