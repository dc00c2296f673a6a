/*
 * Buddy subclass that keeps its BuddyConfig for MyApp to save, turns presence info into display
 * text, and passes each state change to the shared observer.
 */
package com.belrovio.hotel.phone;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

/**
 * Wrapper for pjsua_buddy.
 */
class MyBuddy extends Buddy
{
    /**
     * Read by MyApp.buildAccConfigs when the configuration is saved.
     */
    public BuddyConfig cfg;

    // 应用程序参照的好友配置信息
    MyBuddy(BuddyConfig config)
    {
        super();
        cfg = config;
    }

    // 好友在线状态文本
    String getStatusText()
    {
        String status_text;
        BuddyInfo binfo;
        // If the library cannot supply info, the text is "?".
        try {
            binfo = getInfo();
        } catch (Exception e) {
            return "?";
        }

        // An inactive subscription gives empty text. If it is active: online with no status text
        // gives "Online", offline gives "Offline", and any other status gives "Unknown".
        if (binfo.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE)
        {
            if (binfo.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE)
            {
                status_text = binfo.getPresStatus().getStatusText();
                if (status_text == null || status_text.length() == 0)
                    status_text = "Online";
            }
            else if (binfo.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE)
            {
                status_text = "Offline";
            }
            else
            {
                status_text = "Unknown";
            }
        }
        else
        {
            status_text = "";
        }
        return status_text;
    }

    // 好友状态变化的消息通告（一般不改）
    @Override
    public void onBuddyState()
    {
        // 告诉应用程序：好友状态变化了
        MyApp.observer.notifyBuddyState(this);
    }
}
