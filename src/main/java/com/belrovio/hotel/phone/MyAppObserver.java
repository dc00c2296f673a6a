/*
 * Callback interface held in MyApp's static observer field; MyCall and MyBuddy call its methods
 * from library callbacks to report call, media and buddy changes to the app.
 */
package com.belrovio.hotel.phone;

import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnMwiInfoParam;

// MyApp的观察者接口，实现MyApp各个对象状态的变化响应
// 主要用于呈现消息
interface MyAppObserver
{
	abstract void notifyRegState(int code, String reason, long expiration);
	abstract void notifyIncomingCall(MyCall call);
	abstract void notifyCallState(MyCall call);
	abstract void notifyCallMediaState(MyCall call);
	abstract void notifyBuddyState(MyBuddy buddy);
	abstract void notifyChangeNetwork();
	abstract void notifyMWI(OnMwiInfoParam  prm);
	abstract void notifyIncomingMessage(OnInstantMessageParam prm);
}
