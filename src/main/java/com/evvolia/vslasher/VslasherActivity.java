/*
 * Hosts the Cocos2d-x game view and connects the native game to Android services: ads, in-app
 * billing, Google Play sign-in, achievements and leaderboards, Firebase analytics, sharing and
 * shared preferences. Requests come in as Messages posted to the handler from getMsgHandler, with
 * the HANDLE_MESSAGE ordinal in what and arguments under the INT_KEY and STR_KEY names. MSGHandler
 * dispatches them to the service objects. Billing and reward results flow back through callbacks
 * that queue Runnables on the GL thread and pass HANDLE_MESSAGE ordinals to JNIManager. onCreate
 * must run first and only sets up the task-root activity, because the static helpers and the
 * handler read the static instance fields it assigns.
 */
package com.evvolia.vslasher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evvolia.googleinappv3.GoogleInappNew;
import com.evvolia.googleinappv3.GooglePurchaseCallback;
import com.evvolia.moregames.callShop;
import com.evvolia.plugins.RewardCallback;
import com.evvolia.util.AgreeManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.MoreManager;
import com.evvolia.utils.Admob;
import com.evvolia.utils.AdmobReward;
import com.evvolia.utils.GooglePlayService;
import com.evvolia.utils.JNIManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class VslasherActivity extends Cocos2dxActivity {
	private static final String TAG = VslasherActivity.class.getSimpleName();
	/**
	 * Store index values; getStoreIdx returns only GOOGLE.
	 */
	static final int GOOGLE	= 0;
	static final int IOS	= 1;
	static final int TEST	= 2;
	static final int MAX	= 4;
	
	String mPackageName = "";
	/**
	 * Assigned only after the Admob object is built and its first layout succeeds in init_admob;
	 * release_admob and the failure path reset it to null, so null means there is no usable ad
	 * session.
	 */
	private volatile Admob _admob = null;
	private GoogleInappNew _inappNew = null;
	private GooglePlayService _googlePlay = null;
	
	/**
	 * Gives the native side the JNI class path; onCreate calls it once the static library has been
	 * loaded.
	 */
	private native static void nativeSetClassName(String _strClassName);
	
	private GdprManager _gdprManager = null;
	static AgreeManager _agrManager = null;
	
	/**
	 * Set in onCreate only for the task-root activity; onDestroy clears it only while it still
	 * points to that activity, so a newer instance is not wiped out.
	 */
	private static volatile VslasherActivity _instance = null;
	
	static MoreManager _moreManager;
	/**
	 * Assigned together with _instance, but onDestroy does not clear it; the static preference
	 * helpers dereference it, so they need onCreate to have run.
	 */
	static VslasherActivity mainActivity;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	/**
	 * Last reward type sent to showRewardAd; starts as TAKE_ITEM_TYPE_1.
	 */
	private HANDLE_MESSAGE rewardType;
	
	private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
	private final String ADMOB_BANNER = "";
	private final String ADMOB_MIDDLE = "";
	private final String ADMOB_FRONT = "ca-app-pub-0000000000000000/1111111111";
	private final String ADMOB_REWARD = "ca-app-pub-0000000000000000/2222222222";
	
	public boolean bAdmobLoadOn = false;
	/**
	 * Set to true when init_admob fails and reset to false at the start of each attempt.
	 */
	public volatile boolean adsUnavailable;
	/**
	 * These are static so the last requested banner and middle visibility survive across calls;
	 * each show or hide changes one slot and keeps the other, and init_admob applies both to a new
	 * Admob.
	 */
	static private boolean bannerWanted;
	static private boolean middleWanted;
	
	/**
	 * Every preference helper opens the private "gameInfo" file; commit writes synchronously and
	 * its result is ignored.
	 */
	public static void putSharedPreferencesBoolean( String _key, boolean _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean( _key, _value );
		editor.commit();
	}
	
	/**
	 * Returns _value when the key is absent; the other getters follow the same pattern for their
	 * types.
	 */
	public static boolean getSharedPreferencesBoolean( String _key, boolean _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(_key, _value);
	}
	
	public static void putSharedPreferencesFloat( String _key, float _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat( _key, _value );
		editor.commit();
	}
	
	public static float getSharedPreferencesFloat( String _key, float _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(_key, _value);
	}
	
	public static void putSharedPreferencesInt( String _key, int _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt( _key, _value );
		editor.commit();
	}
	
	public static int getSharedPreferencesInt( String _key, int _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt(_key, _value);
	}
	
	public static void putSharedPreferencesString( String _key, String _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString( _key, _value );
		editor.commit();
	}
	
	public static String getSharedPreferencesString( String _key, String _value )
	{
		SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(_key, _value);
	}
	
	/**
	 * Always returns an empty string.
	 */
	public static String getPhoneNumber()
	{
		return "";
	}
	
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static int getStoreIdx()
	{
		return GOOGLE;
	}
	
	public Admob getAdmob(){
		return _admob;
	}
	
	public static VslasherActivity getInstance(){
		return _instance;
	}
	
	/**
	 * Scans the ordinals below END_MESSAGE and returns the constant whose ordinal equals _idx; for
	 * example 7 gives TAKE_ITEM, while 39 (END_MESSAGE), larger values or negative values give
	 * null.
	 */
	public HANDLE_MESSAGE IntToMsgEnum(int _idx)
	{
		HANDLE_MESSAGE[] eArrAllMsg = HANDLE_MESSAGE.values();
		for( int i = 0; i < HANDLE_MESSAGE.END_MESSAGE.ordinal(); i++ )
		{
			if( i == _idx )
				return eArrAllMsg[i];
		}
		return null;
	}
	
	/**
	 * Static nested class holding the activity weakly, so queued messages do not keep a destroyed
	 * activity alive.
	 */
	@SuppressLint("HandlerLeak")
	public static class MSGHandler extends Handler {
		private WeakReference<VslasherActivity> _weakActivity = null;
		public MSGHandler(VslasherActivity activity) {
			_weakActivity = new WeakReference<VslasherActivity>(activity);
		}
		@Override
		public void handleMessage(Message message) {
            // A null message is dropped. All other failures happen inside the try below, so any
            // exception is printed and the message is discarded. This includes a cleared weak
            // reference, an unknown code (the switch on a null enum throws) or a service that was
            // never created.
            if (message == null) return;
            try{
                final VslasherActivity activity = _weakActivity.get();

                // Uses the static instance to decode what, so decoding depends on onCreate having
                // set _instance.
                HANDLE_MESSAGE eMsg = _instance.IntToMsgEnum( message.what );
                Bundle msgBundle = message.getData();


                // Bundle.getInt yields 0 and getString yields null for keys the sender did not
                // fill, so each case reads only the keys it needs.
                int		iKey1 = msgBundle.getInt( VslasherActivity.getInstance().INT_KEY_1 );
                int		iKey2 = msgBundle.getInt( VslasherActivity.getInstance().INT_KEY_2 );
                String	strKey1 = msgBundle.getString( VslasherActivity.getInstance().STR_KEY_1 );
                String	strKey2 = msgBundle.getString( VslasherActivity.getInstance().STR_KEY_2 );
                String	strKey3 = msgBundle.getString( VslasherActivity.getInstance().STR_KEY_3 );
                String	strKey4 = msgBundle.getString( VslasherActivity.getInstance().STR_KEY_4 );

                switch ( eMsg )
                {
                    case BUY_PACKAGE:
                    {
                        // iKey1 is passed to purchase as the product index; nothing happens before
                        // billing is created.
                        if ( activity._inappNew != null )
                            activity._inappNew.purchase(iKey1);
                    }
                    break;

                    case SHOW_BANNER:
                    {
                        // Banner changes keep the current middle wish, and middle changes keep the
                        // current banner wish.
                        activity.setAdVisibility(true, middleWanted);
                    }
                    break;
                    case HIDE_BANNER:
                    {
                        activity.setAdVisibility(false, middleWanted);
                    }
                    break;
                    case SHOW_MIDDLE:
                    {
                        activity.setAdVisibility(bannerWanted, true);
                    }
                    break;
                    case HIDE_MIDDLE:
                    {
                        activity.setAdVisibility(bannerWanted, false);
                    }
                    break;

                    case SHOW_FRONT:
                    {
                        if( activity.getAdmob() != null ){
                            activity.getAdmob().fullOnlyView();
                        }
                    }
                    break;
                    case TAKE_ITEM:
                    {
                        // Runs only for the current activity. iKey1 must itself be a
                        // HANDLE_MESSAGE ordinal; for example 8 selects TAKE_ITEM_TYPE_1 and its
                        // ordinal 8 goes to showRewardAd. An unknown value leaves the handler
                        // early.
                        if( activity.getAdmob() != null && activity == VslasherActivity.getInstance() ){
                            activity.rewardType = activity.IntToMsgEnum( iKey1 );
                            if( activity.rewardType == null ) return;
                            activity.getAdmob().showRewardAd(activity.rewardType.ordinal());
                        }
                    }
                    break;
                    case MORE_OTHER_GAME:
                    {
                        activity.startActivity( callShop.shopProductGoogle(strKey1) );
                    }
                    break;
                    case MORE_COMPANY:
                    {
                        // The developer page opens only when callShop returns an intent.
                        Intent	intent = callShop.shopDeveloperSiteGoogle( activity );
                        if( intent != null )
                            activity.startActivity( intent );
                    }
                    break;

                    case SIGN_IN:
                    {
                        activity._googlePlay.signIn(iKey1);
                    }
                    break;
                    case SIGN_OUT:
                    {
                        activity._googlePlay.signOut();
                    }
                    break;
                    case SHOW_ACHIEV:
                    {
                        activity._googlePlay.showAchievements();
                    }
                    break;
                    case UNLOCK_ACHIV:
                    {
                        activity._googlePlay.unlockAchievement(strKey1);
                    }
                    break;
                    case SHOW_LEADERBOARD:
                    {
                        activity._googlePlay.showLeaderboards();
                    }
                    break;
                    case SUBMIT_LEADERBOARD:
                    {
                        activity._googlePlay.submitLeaderboard(strKey1, iKey1);
                    }
                    break;

                    case SEND_FIRESCREEN:
                    {
                        // Logs an event named strKey1 with one int parameter, named strKey2,
                        // holding iKey1.
                        Bundle bundle = new Bundle();
                        bundle.putInt(strKey2, iKey1);
                        activity.mFirebaseAnalytics.logEvent(strKey1, bundle);
                    }
                    break;

                    case STORAGE_SAVE:
                    {
                        activity._googlePlay.saveFile(strKey1);
                    }
                    break;

                    case SHOW_YOUTUBE:
                    {

                        com.evvolia.plugins.YoutubePage.openYoutubePage(activity);
                    }
                    break;
                    case ZENDESK:
                    {
                        com.evvolia.plugins.Zendesk.openZendesk(activity);
                    }
                    break;
                    case REWARD:
                    {
                        // The reward check runs on the GL thread, and its result returns through
                        // _rewardCallback.
                        activity.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                com.evvolia.plugins.Reward.checkReward(activity.gameId, strKey1, activity._rewardCallback);
                            }
                        });
                    }
                    break;
                    case SHARE:
                    {
                        // Shares the app name together with the store listing URL built from this
                        // package name.
                        activity.startActivity( com.evvolia.plugins.Share.showShareList(activity.getResources().getString(R.string.app_name),"https://play.google.com/store/apps/details?id="+ activity.getPackageName()));
                    }
                    break;
                    case UNLOCK_STEP_ACHIEV:
                    {
                        activity._googlePlay.setStepsAchievement(strKey1, iKey1);
                    }
                    break;

                    case SEND_FIRESCREEN_2:
                    {
                        // The string parameter strKey2=strKey3 is always added; the int parameter
                        // is skipped only when strKey4 is exactly empty. An absent key gives null,
                        // which still passes this test.
                        Bundle bundle = new Bundle();
                        bundle.putString(strKey2, strKey3);
                        if( !"".equals(strKey4) )
                            bundle.putInt(strKey4, iKey1);
                        activity.mFirebaseAnalytics.logEvent(strKey1, bundle);
                    }
                    break;

                    case SHOW_FACEBOOK:
                    {
                        // Passes true when the default locale language is Korean.
                        activity.startActivity(com.evvolia.plugins.FacebookPage.openFacebookPage(Locale.getDefault().getLanguage().equals("ko")));
                    }
                    break;

                    case SET_MULTITOUCH:
                    {
                        // Multitouch is enabled only when iKey1 is exactly 1; any other value
                        // disables it.
                        boolean bMulti = ( iKey1 == 1 );
                        activity.getGLSurfaceView().setMultipleTouchEnabled(bMulti);
                    }
                    break;

                    default:
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
		}
	};
	
	/**
	 * Created when the instance is constructed, so getMsgHandler never returns null.
	 */
	private final MSGHandler msgHandler = new MSGHandler(this);
	
	public MSGHandler getMsgHandler()
	{
		return msgHandler;
	}
	
	static {
		// Loads the MyGame native library at class initialisation, before onCreate calls the
		// native nativeSetClassName.
		try {
			System.loadLibrary("MyGame");
		}catch( Exception e ) {
			e.printStackTrace();
		}
	}
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Firebase is initialised before super.onCreate and before FirebaseAnalytics.getInstance
		// below uses it.
		FirebaseApp.initializeApp(this);

		super.onCreate(savedInstanceState);
		
		// A second, non-root launch stops here, leaving the static instance fields and every
		// service untouched.
		if( ! isTaskRoot() )   return;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Both static references must be set before init_admob, which returns early unless this
		// equals _instance.
		_instance = this;
		mainActivity = this;
		
		nativeSetClassName("com/evvolia/vslasher/VslasherActivity");
		
		rewardType = HANDLE_MESSAGE.TAKE_ITEM_TYPE_1;
		
		_moreManager = new MoreManager();
		_moreManager.init(this, "AOS_PACKAGE", "webp", 0);
		
		_googlePlay = new GooglePlayService(this);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		init_admob();
		
		// Billing gets the product id list and reports through _inappCallback.
		_inappNew =  new GoogleInappNew(pids, mainActivity, _inappCallback);
		
		_gdprManager = new GdprManager();
		_gdprManager.init(this);
		
		_agrManager = new AgreeManager();
		_agrManager.init(this);
		
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mCocos2dxGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		mCocos2dxGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return mCocos2dxGLSurfaceView;
	}
	
	@Override
	protected void onDestroy() {
		// Ads are released before super.onDestroy, and billing after it.
		release_admob();		
		super.onDestroy();
		if ( _inappNew != null ) {
			_inappNew.destroy();
			_inappNew = null;
		}
		if( _instance == this )   _instance = null;
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( _googlePlay != null )
			_googlePlay.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any reward notification held while the activity was away is delivered on return, as well
		// as after init_admob.
		AdmobReward.deliverPending();
		if (_admob != null) 
			_admob.resume();
		if ( _googlePlay != null )
			_googlePlay.onResume();
		// Gives input focus back to the GL view when another view holds it.
		if ( getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance() ) {
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        if (_admob != null) 
			_admob.pause();
    }
	/**
	 * Idempotent and guarded: it does nothing if ads exist already or if this is not the live
	 * task-root activity. On a RuntimeException or LinkageError it destroys any half-built Admob,
	 * leaves _admob null and sets adsUnavailable.
	 */
	public void init_admob() {
		if (_admob != null) return;
		if( this != _instance ) return;
		if( ! isTaskRoot() )   return;
		if(  isFinishing() || isDestroyed() )   return;
		
		adsUnavailable = false;
		
		Admob admob = null;
	   try {
		   // The banner and middle unit arguments are empty strings; only the front and reward
		   // units are given.
		   admob = new Admob(this,ADMOB_APP_ID,"","",ADMOB_FRONT,ADMOB_REWARD);
		   admob.admobsView( bannerWanted, middleWanted, false );
		   // Published only after admobsView succeeds, so readers never see a half-initialised
		   // object.
		   _admob = admob;
		   
		   // ads session is now ready
		   JNIManager.onAdsSessionReady();
		   // deliver any pending reward notification
		   AdmobReward.deliverPending();
       } catch (final RuntimeException | LinkageError e) {
           try {
               if (admob != null)
                   admob.destroy();
           } catch (final RuntimeException | LinkageError e1) {} 
           finally {
        	   _admob = null;
        	   adsUnavailable = true;
           }
       }
	}
	
	private void release_admob() { // called from onDestroy
		if (_admob == null) return;
		// The field is cleared before destroy, so code reading _admob afterwards sees null instead
		// of a destroyed object; errors during destroy are swallowed.
		Admob admob = _admob;
	    _admob = null;
	    
	    try {
	        admob.destroy();
	    } catch (final RuntimeException | LinkageError e) {}
	}
		
	/**
	 * Applies only for the current instance, which must also be the activity Cocos2dxHelper knows.
	 * The wishes are stored even when _admob is null, so a later init_admob applies them. For
	 * example, SHOW_MIDDLE while the banner is hidden calls admobsView(false, true, false).
	 */
	private void setAdVisibility(final boolean banner, final boolean middle) {
		if( this != _instance ) return;
		if( this != Cocos2dxHelper.getActivity() ) return;
		
		bannerWanted = banner;
	    middleWanted = middle;
		if (_admob != null)
			_admob.admobsView( bannerWanted, middleWanted, false );
	}
	
	/**
	 * Static consent entry points that forward to JNIManager.
	 */
	static public void ump_showPrivacyOptions() {
		JNIManager.ump_showPrivacyOptions();
	}
	
	static public void ump_consentRequest() {
		JNIManager.ump_consentRequest();
	}
	
	static public boolean ump_getConsentProcessEnd(){
		return JNIManager.ump_getConsentProcessEnd();
	}
	
	static public boolean ump_getConsentOn(){
		return JNIManager.ump_getConsentOn();
	}

	final String	gameId = "1398";
	final String	gameType = "0";
	/**
	 * Product ids, in the order handed to GoogleInappNew.
	 */
	final String[] pids = new String[]{"vslasher_ruby_3000","vslasher_ruby_5000","vslasher_ruby_10000",
			"vslasher_ruby_30000","vslasher_ruby_50000","vslasher_ruby_100000"};
	public final boolean	DEBUG = true;
	
	/**
	 * Each billing event is queued on the GL thread and reported to native code through JNIManager
	 * as the matching HANDLE_MESSAGE ordinal, with the index, order or price data attached where
	 * present.
	 */
	GooglePurchaseCallback _inappCallback = new GooglePurchaseCallback() {
		@Override
		public void purchaseConsumed (final int idxData, final String orderData) {
			VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
		        @Override
		        public void run() {
		        	JNIManager.recvMsgIntChar(VslasherActivity.HANDLE_MESSAGE.BUY_PACKAGE.ordinal(), idxData, orderData);
		        }
		    });}

		@Override
		public void inappPriceInfo (final String priceData) {
			VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					JNIManager.recvMsgChar(VslasherActivity.HANDLE_MESSAGE.BUY_PRICE.ordinal(), priceData);
				}
		    });}

		@Override
		public void inappTryFailed () {
			VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					JNIManager.recvMsg(VslasherActivity.HANDLE_MESSAGE.FAIL_PACKAGE.ordinal());
				}
		    });
			}

		@Override
		public void inappPending(String _strData) {
		VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
			JNIManager.recvMsgChar(HANDLE_MESSAGE.PENDING_PACKAGE.ordinal(), _strData);
			}
		});}

		@Override
		public void inappCosumeFailed () {
			VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
				JNIManager.recvMsg(HANDLE_MESSAGE.FAIL_CONSUME.ordinal());
				}
			});
		}
	};

	RewardCallback _rewardCallback = new RewardCallback() {
	    @Override
	    public void rewarded (final String rewardStr) {
	        // Integer.parseInt throws before anything is queued when rewardStr is not numeric.
	        final int takeGold = Integer.parseInt(rewardStr);
            VslasherActivity.this.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A zero reward is reported as "-1"; any other value passes through unchanged,
                    // so "500" is sent as "500".
                    if(takeGold == 0) {
                   		JNIManager.recvMsgChar(HANDLE_MESSAGE.REWARD.ordinal(), "-1");
                   		return;
                    }

                    JNIManager.recvMsgChar(HANDLE_MESSAGE.REWARD.ordinal(), rewardStr);
                }
            });
        }
   	}; // reward

	/**
	 * Bundle key names that senders must use; the handler reads them through getInstance.
	 */
	public final String  INT_KEY_1 = "int_key_1";
	public final String  INT_KEY_2 = "int_key_2";
	public final String  STR_KEY_1 = "str_key_1";
	public final String  STR_KEY_2 = "str_key_2";
	public final String  STR_KEY_3 = "str_key_3";
	public final String  STR_KEY_4 = "str_key_4";
	
	/**
	 * The ordinals form the message codes shared with native code, so inserting or reordering
	 * constants shifts every later code. END_MESSAGE is the bound used by IntToMsgEnum.
	 */
	public enum HANDLE_MESSAGE
	{
		BUY_PACKAGE,
		BUY_PRICE,
		SHOW_BANNER,
		HIDE_BANNER,
		SHOW_MIDDLE,
		HIDE_MIDDLE,
		SHOW_FRONT,
		TAKE_ITEM,
		TAKE_ITEM_TYPE_1,
		TAKE_ITEM_TYPE_2,
		TAKE_ITEM_TYPE_3,
		
		MORE_OTHER_GAME,
		MORE_COMPANY,
		SIGN_IN,
		SIGN_OUT,
		SHOW_ACHIEV,
		UNLOCK_ACHIV,
		SHOW_LEADERBOARD,
		SUBMIT_LEADERBOARD,
		
		SEND_FIRESCREEN,
		
		SHOW_FACEBOOK,
		SHOW_YOUTUBE,
		ZENDESK,
		REWARD,
		SHARE,
		ADMOB_REWARD_READY,
		UNLOCK_STEP_ACHIEV,
		
		STORAGE_SAVE,
		STORAGE_LOAD,
				
		SEND_FIRESCREEN_2,
		
		TOAST,
		
		INAPP_RESTORE,
        SET_MULTITOUCH,

		FACEBOOK_EVENT_TUTORIAL,
		FACEBOOK_EVENT_ACHIEV,
		FACEBOOK_EVENT_ACHIEV_UNLOCK,
		
		FAIL_PACKAGE,
		PENDING_PACKAGE,
		FAIL_CONSUME,
		
		END_MESSAGE
	}
}
