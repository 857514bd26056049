/*
 * Bridges native game code and the Android side: the sendMsg overloads put their arguments into a
 * Bundle under numbered keys and post it to the activity's message handler, while the native recv
 * methods carry events back to the game. The consent helpers route UMP calls to the Admob instance
 * of the current active activity. A consent request is remembered in a flag and issued on the main
 * thread once such an owner exists, and calling onAdsSessionReady again later sends it if it is
 * still waiting.
 */
package com.evvolia.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evvolia.vslasher.VslasherActivity;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JNIManager {
  /**
   * Bound to the main looper so consent requests run on the UI thread whichever thread native code
   * calls from.
   */
  private static final Handler adsMain =
      new Handler(Looper.getMainLooper());
  /**
   * Volatile because it is set on the calling thread and read and cleared on the main thread.
   */
  private static volatile boolean pendingConsentRequest;

  /**
   * Ints go under "int_key_1" and strings under "str_key_1" upward in argument order, so the
   * handler reads values by key; needs VslasherActivity.getInstance() to return an activity, and
   * the message is handled later on the handler's thread.
   */
  public static void sendMsg(int what, int iKey1)                                            {

    Bundle bundle = new Bundle();
    bundle.putInt("int_key_1", iKey1);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what)                                                    {
    Message msg = new Message();
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what, String strKey1)                                        {
    Bundle bundle = new Bundle();
    bundle.putString("str_key_1", strKey1);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what, String strKey1, String strKey2)                        {
    Bundle bundle = new Bundle();
    bundle.putString("str_key_1", strKey1);
    bundle.putString("str_key_2", strKey2);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what, String strKey1, int iKey1)                               {
    Bundle bundle = new Bundle();
    bundle.putString("str_key_1", strKey1);
    bundle.putInt("int_key_1", iKey1);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what, String strKey1, String strKey2, int iKey1) {
    Bundle bundle = new Bundle();
    bundle.putString("str_key_1", strKey1);
    bundle.putString("str_key_2", strKey2);
    bundle.putInt("int_key_1", iKey1);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }
  public static void sendMsg(int what, String strKey1, String strKey2, String strKey3, String strKey4,
                             int iKey1) {
    Bundle bundle = new Bundle();
    bundle.putString("str_key_1", strKey1);
    bundle.putString("str_key_2", strKey2);
    bundle.putString("str_key_3", strKey3);
    bundle.putString("str_key_4", strKey4);
    bundle.putInt("int_key_1", iKey1);

    Message msg = new Message();
    msg.setData(bundle);
    msg.what = what;
    VslasherActivity.getInstance().getMsgHandler().sendMessage(msg);
  }

  public static native void recvMsg(int what)                                              ;
  public static native void recvMsgInt(int what, int arg1)                                              ;
  public static native void recvMsgChar(int what, String arg1)                                              ;
  public static native void recvMsgIntChar(int what,int arg1, String arg2)                                              ;

  public static String getNational() {
    TelephonyManager mTelephonyMgr = (TelephonyManager)VslasherActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    return mTelephonyMgr.getNetworkCountryIso();
  }
  /**
   * Collapses Chinese into two codes: zh_CN or any locale whose string contains "Hans" (such as
   * zh_SG_#Hans) gives "zhs", and any other zh locale such as zh_TW gives "zht"; all other
   * languages return the plain code, e.g. "en".
   */
  public static String getLanguage() {
    String ret = Locale.getDefault().getLanguage();
    if( ret.equals("zh") ) {
      if (Locale.getDefault().toString().equals("zh_CN")) {
        return "zhs";
      }
      if (Locale.getDefault().toString().contains("Hans")) {
        return "zhs";
      }
      return "zht";
    }
    return ret;
  }

  public static native void callbackAchievement(String achievementId);

  /**
   * Does nothing when there is no active owner or it has no Admob.
   */
  public static void ump_showPrivacyOptions() {
    VslasherActivity owner = adOwner();
    final Admob admob = owner == null ? null : owner.getAdmob();
    if (admob != null) admob.showPrivacyOptions();
  }

  /**
   * The flag is set before the post, so the main-thread check sees it; with no owner yet it stays
   * set until a later onAdsSessionReady finds one.
   */
  public static void ump_consentRequest() {
    pendingConsentRequest = true;
    onAdsSessionReady();
  }

  /**
   * Posts a check to the main thread that sends a pending consent request once an active ad
   * owner with an Admob instance exists.
   */
  public static void onAdsSessionReady() {
    adsMain.post(JNIManager::requestPendingConsent);
  }

  private static void requestPendingConsent() {
    VslasherActivity owner = adOwner();
    final Admob admob = owner == null ? null : owner.getAdmob();
    // The flag is cleared only when a request is actually issued, so several calls made before an
    // owner exists collapse into one consentRequest.
    if (pendingConsentRequest && admob != null) {
      pendingConsentRequest = false;
      admob.consentRequest();
    }
  }

  public static boolean ump_getConsentProcessEnd() {
    VslasherActivity owner = adOwner();
    final Admob admob = owner == null ? null : owner.getAdmob();
    // With an active owner, unavailable ads count as a finished consent process; with no owner the
    // answer is false.
    return owner != null &&
        (owner.adsUnavailable || (admob != null && admob.getConsentProcessEnd()));
  }

  public static boolean ump_getConsentOn() {
    VslasherActivity owner = adOwner();
    final Admob admob = owner == null ? null : owner.getAdmob();
    return admob != null && admob.getConsentOn();
  }

  /**
   * Returns the activity only when it is also the Cocos2dx activity and neither finishing nor
   * destroyed; otherwise null, so every caller skips its Admob work.
   */
  private static VslasherActivity adOwner() {
    VslasherActivity owner = VslasherActivity.getInstance();
    return owner != null && Cocos2dxHelper.getActivity() == owner &&
        !owner.isFinishing() && !owner.isDestroyed() ? owner : null;
  }
}
