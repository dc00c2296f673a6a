/*
 * Call subclass that reacts to library events. On each state change it notifies the observer, and
 * once the call is disconnected it logs a dump and deletes itself. On each media change it
 * connects the local audio devices to active or remotely held audio, opens video objects for
 * active video with an incoming window, then notifies the observer. It uses static MyApp.ep and
 * MyApp.observer, so it works only between init and deinit.
 */
package com.belrovio.hotel.phone;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
* Wrapper for pjsua_call
*/
class MyCall extends Call
{

    MyCall(MyAccount oMyAccount, int callid)
    {
        super(oMyAccount, callid);
        vidWin = null;
    }

	@Override
    // 呼叫状态变化通知
	public void onCallState(OnCallStateParam prm)
	{
        // The observer is told before the disconnect check, so it sees the final state before the
        // call is deleted.
        MyApp.observer.notifyCallState(this);

        CallInfo ci;
        try
        {
            ci = getInfo();

            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
            {
                MyApp.ep.utilLogWrite(3, "MyCall", this.dump(true, ""));
                // This frees the native call, so this object must not be used after a disconnect.
                delete();
            }
        }
        catch (Exception e) { }
	}

	@Override
    // 呼叫媒体状态变化通知
	public void onCallMediaState(OnCallMediaStateParam prm)
	{
        // This will connect the sound device/mic to the call audio media
        CallInfo ci;

        try
        {
            ci = getInfo();
        }
        catch (Exception e) { return; }

        // Index i in this vector matches getMedia(i) below, which is how each media entry is
        // paired with its stream.
        CallMediaInfoVector cmiv = ci.getMedia();

        // 媒体状态切换通知，主要为启动语音和视频媒体传输
        for (int i = 0; i < cmiv.size(); i++)
        {
            CallMediaInfo cmi = cmiv.get(i);

            // # 音频媒体：连接本地音频设备与通话音频
            if  (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                 cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
            {
                // connect ports
                AudioMedia am = AudioMedia.typecastFromMedia(getMedia(i));

                try
                {
                    // 麦克风发往远端，远端音频输出到本地扬声器
                    MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(am);
                    // Two directions: the microphone feeds the call, and the call feeds the
                    // speaker. A failure in either is ignored.
                    am.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
                }
                catch(Exception e) {}
            }

            // # 视频媒体：创建来电视频窗口和本地预览
            else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
                cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE &&
                cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID)
            {
                // Each qualifying media event replaces the previous window and preview objects.
                vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
                vidPrev = new VideoPreview(cmi.getVideoCapDev());
            }
        }

        // Sent after the media loop, even when a transmit step failed silently.
        MyApp.observer.notifyCallMediaState(this);
	}

    /**
     * Stays null until an active video stream with an incoming window appears, so readers must
     * check for null.
     */
    public VideoWindow vidWin = null;
    public VideoPreview vidPrev;

}
