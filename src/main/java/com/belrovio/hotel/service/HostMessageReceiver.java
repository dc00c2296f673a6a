/*
 * Singleton dispatcher for JSON messages from the host app. It reads functionName and then starts
 * PluginService, builds a UI card for the requested featureName and returns it through
 * callback.onSuccess, or stores an accessId and asks the intercom manager for an IP used to
 * initialize PluginService. Unknown names do nothing; any exception is swallowed and the callback
 * is not called.
 */
package com.belrovio.hotel.service;

import android.content.Intent;
import android.util.Log;

import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;
import com.belrovio.hotel.R;
import com.belrovio.hotel.communicate.ICallback;
import com.belrovio.hotel.utils.ContextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收消息进行消息分发的类
 */
public class HostMessageReceiver {

    /**
     * 使用单例holder模式打造线程安全、效率高的单例模式
     */
    private static class SingleHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is created
         * lazily and once, under class-initialization locking.
         */
        private static HostMessageReceiver sInstance = new HostMessageReceiver();
    }

    private HostMessageReceiver() {
    }

    /**
     * 获取单例实例
     *
     * @return instance HostMessageReceiver
     */
    public static HostMessageReceiver getInstance() {
        return HostMessageReceiver.SingleHolder.sInstance;
    }

    /**
     * Example: a message whose functionName is getUiContent returns getUiContent. Bad JSON or a
     * missing key gives an empty name, which matches no case below.
     */
    private String getFunctionName(String message) {
        String functionName = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            functionName = jsonObject.getString("functionName");
        } catch (JSONException e) {
            return functionName;
        }
        return functionName;
    }

    /**
     * Returns an empty string when the JSON is invalid or the key is absent, so callers never see
     * a JSONException.
     */
    public String getField(String key, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 根据App提供的消息名称来实现相应的功能：startDaemonTask启动插件服务，getUiContent获取界面信息，updateAccessId更新accessId并获取对讲IP。丰富消息类型则需添加case \"消息名称\"
     *
     * @param message String
     * @param callback IRemoteControlCallback
     */
    public void onReceiveHostMessage(String message, IRemoteControlCallback callback) {
        String functionName = getFunctionName(message);
        Log.i("HoTelPluginService","----------------"+functionName+"----------------");
        try {
            switch(functionName) {
                case "startDaemonTask":
                    // Starts PluginService with an explicit intent built on the application
                    // context.
                    ContextUtil.getInstance().startService(new Intent(ContextUtil.getInstance(), PluginService.class));
                    break;
                // Accepted but ignored; no reply is sent.
                case "notifySecurityEvent":
                    break;
                case "getUiContent":
                    String featureName = getField("featureName", message);
                    Log.i("HoTelPluginService", "getUiContent:" + featureName);
                    JSONObject data = new JSONObject();
                    // Every card reply carries ttl 30 alongside featureName, uiTemplateType and
                    // uiContent.
                    data.put("ttl", 30);
                    JSONObject uiContent = new JSONObject();

                    // An unknown featureName sends no reply at all.
                    switch(featureName){
                        case "logo": //APP首页logo卡片信息
                            data.put("featureName", "logo");
                            data.put("uiTemplateType", "TEMPLATE_TYPE_1");
                            uiContent.put("logo", "http://203.0.113.2:4040/logo.png");
                            // The guest name is read from PluginService when the request arrives
                            // and is used for both language titles.
                            uiContent.put("title", PluginService.guestName);
                            uiContent.put("titleEn", PluginService.guestName);
                            uiContent.put("subTitle", "欢迎下榻本酒店,愿您有美好的一天");
                            uiContent.put("subTitleEn", "Welcome to OneBox Hotel, wish you a happy journey.");
                            uiContent.put("background", "https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/bg.png");
                            data.put("uiContent", uiContent);
                            if (callback != null) {
                                callback.onSuccess(0, null, data.toString());
                            }
                            break;
                        case "service": //APP中部宫格信息
                            String[] text = {"补充日耗", "快速退房", "打扫房间", "送瓶装水", "收洗衣服", "更多服务"};
                            String[] textEn = {"补充日耗", "快速退房", "打扫房间", "送瓶装水", "收洗衣服", "更多服务"};
                            data.put("featureName", "service");
                            data.put("uiTemplateType", "TEMPLATE_TYPE_2");
                            JSONArray arrItm = new JSONArray();
                            // Builds the first five buttons. Example: i = 2 gives index 2, icon
                            // s3.png, the third text entry and page Service3RequestActivity.
                            for (int i = 0; i < 5; i++) {
                                JSONObject item = new JSONObject();
                                item.put("type", "Button");
                                item.put("index", i);
                                item.put("icon", "https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/s" + (i+1) + ".png");
                                item.put("text", text[i]);
                                item.put("textEn", textEn[i]);
                                item.put("click", "@page:com.belrovio.hotel.activity.Service"+(i+1)+"RequestActivity");
                                arrItm.put(i, item);
                            }

                            // The sixth button, index 5, is built separately because it opens
                            // TabActivity instead of a numbered request page.
                            JSONObject item = new JSONObject();
                            item.put("type", "Button");
                            item.put("index", 5);
                            item.put("icon", "https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/s" + (6) + ".png");
                            item.put("text", text[5]);
                            item.put("textEn", textEn[5]);
                            item.put("click", "@page:com.belrovio.hotel.activity.TabActivity");
                            arrItm.put(5, item);
                            uiContent.put("gridItems", arrItm);
                            data.put("uiContent", uiContent);
                            if (callback != null) {
                                callback.onSuccess(0, null, data.toString());
                            }
                            break;
                        case "phone": //APP通话卡片信息
                            data.put("featureName", "phone");
                            data.put("uiTemplateType", "TEMPLATE_TYPE_3");
                            JSONObject imageBtn = new JSONObject();
                            uiContent.put("title", "电话呼叫");
                            uiContent.put("titleEn", "Make Call");
                            // The Chinese subtitle has a CRLF line break between its two lines.
                            uiContent.put("subTitle","客房:直拨客房号码\r\n外线:9+区号+号码");
                            uiContent.put("subTitleEn", "Phone Call Service");
                            uiContent.put("click", "@page:com.belrovio.hotel.activity.CallActivity");
                            imageBtn.put("url", "https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/call.png");
                            uiContent.put("imageBtn", imageBtn);
                            data.put("uiContent", uiContent);
                            if (callback != null) {
                                callback.onSuccess(0, null, data.toString());
                            }
                            break;
                        case "info": //APP设备信息卡片
                            data.put("featureName", "info");
                            data.put("uiTemplateType", "TEMPLATE_TYPE_5");
                            JSONObject img = new JSONObject();
                            // The info card carries a one-item buttons array in addition to its
                            // image button.
                            JSONArray mArray = new JSONArray();
                            JSONObject mItem = new JSONObject();
                            mItem.put("type", "Button");
                            mItem.put("index", 0);
                            mItem.put("icon","https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/cursor.png");
                            mItem.put("text", "设置");
                            mItem.put("textEn", "Config");
                            mArray.put(0, mItem);
                            uiContent.put("title", "设备信息");
                            uiContent.put("titleEn", "Configuration");
                            uiContent.put("subTitle","绑定设备房号");
                            uiContent.put("subTitleEn", "Room Number Binding");
                            uiContent.put("click", "@page:com.belrovio.hotel.activity.ConfigActivity");
                            img.put("url", "https://smartlife-sandbox-drcn.things.dbankcloud.cn/device/guide/aiLifePlugins/com.belrovio.hotel/plugin/icon/info.png");
                            uiContent.put("imageBtn", img);
                            uiContent.put("buttons", mArray);
                            data.put("uiContent", uiContent);
                            if (callback != null) {
                                callback.onSuccess(0, null, data.toString());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case "updateAccessId":
                    String accessId = getField("accessId", message);
                    Log.i("HoTelPluginService",accessId);
                    // Stored before the IP lookup, so it is kept even if the lookup fails.
                    PluginService.accessId = accessId;
                    PluginService.mIntercomHostManager.getIntercomIp(ContextUtil.getInstance(), new ICallback() {
                        @Override
                        public void onSuccess(int code, String message, String data) {
                            Log.e("HoTelPluginService", "===================getIntercomIp Success:"+data+"==============================");
                            // Takes the address field of the reply, or an empty string if it is
                            // missing, then initializes PluginService with it, a fixed server
                            // address and SIP credentials from string resources.
                            PluginService.bindIP = getField("address", data);
                            // Only the bind address varies. The account is the built-in one from
                            // the settings.
                            PluginService.getInstance().init(PluginService.bindIP, "203.0.113.1",
                                    ContextUtil.getInstance().getString(R.string.sip_username), ContextUtil.getInstance().getString(R.string.sip_password));
                        }

                        @Override
                        public void onFailure(int code, String message, String data) {
                            // On failure the error is only logged and PluginService is not
                            // initialized.
                            Log.e("HoTelPluginService", "===================getIntercomIp Failure:"+code+"-"+message+"==============================");
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }
}
