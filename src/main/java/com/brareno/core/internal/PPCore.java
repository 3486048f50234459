/*
 * Runs a process-wide client for a game platform's web API. init builds the single instance from a
 * Context, a PPConfig, a Handler and a PPStatusListener, and getInstance hands it out afterwards.
 * Many public methods build a parameter map, pair it with a prebuilt request from RequestFactory
 * or RequestFactoryPortal, and run it on a background AsyncTask through RequestProcessor,
 * reporting through an ApiCallback; many also return false without sending anything when no member
 * is logged in. Login-type calls go through LoginCallback, which stores the access token, caches
 * the member, replays locally saved scores and achievements, and records SNS connection state;
 * logout and token expiry clear that state. Composite requests bundle named sub-requests whose
 * results are read back by those names, and UdidManager derives the device id sent with login
 * calls from a uuid persisted in shared preferences.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.asynctask.ApiAsyncTask;
import com.brareno.core.internal.asynctask.TaggedApiTask;
import com.brareno.core.internal.asynctask.TaskExecutor;
import com.brareno.core.internal.db.DbService;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.DiceResult;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.Keys;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MarbleResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.model.YeePayResult;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestFactoryPortal;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.TwitterConnRequest;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class PPCore {

	public static final boolean TAPSONIC_UDID_INTEGRITY = false;

	/**
	 * Assigned only by init; until then getInstance throws, so every caller needs init to have run
	 * first.
	 */
	private static PPCore instance = null;
	/**
	 * Static rather than per instance so isLoggable can read it without an instance; the
	 * constructor writes it, and a later init replaces it.
	 */
	private static PPConfig config = null;
	/**
	 * Filled only by listPromotionBanners on success and read by getPromotionBannerList; it stays
	 * null until that first success and is shared by every instance.
	 */
	private static List<AppBanner> promotionBannerList = null;
	
	UdidManager udidManager;
	DbService dbService;

	/**
	 * Written by LoginCallback.onSuccess and cleared by onLogout. logout sends its request only
	 * while this is non-null.
	 */
	private String accessToken = null;
	/**
	 * Non-null exactly while a member is logged in, which is the whole test in isLoggedIn. It is
	 * never handed out directly; getLoginMember returns clone instead.
	 */
	private Member loginMember;
	/**
	 * Lazily built copy returned by getLoginMember. Every write to loginMember or to its fields in
	 * this class sets this back to null, so the next getLoginMember call copies the new state.
	 */
	private Member clone;
	/**
	 * Replaced wholesale by checkSnsConnection with the login result's map and stays null until
	 * such a map arrives, so setSnsConnectionInfo and getSnsConnectionToken expect a login with
	 * SNS infos to have happened first.
	 */
	private Map<String, SnsRegInfo> snsConnStatusData;
	/**
	 * Service name to true; a missing key means not connected. Entries come from login results and
	 * registerSnsToken, are removed by unregisterSnsToken and updateSnsStatusByError, and are all
	 * cleared on logout.
	 */
	private Map<String, Boolean> snsConnStatus = new ConcurrentHashMap<String, Boolean>();
	RequestProcessor reqProcessor;
	/**
	 * Copied from every login result. AutologinAdapter reads it to choose between the adult-auth
	 * callbacks and a plain login success.
	 */
	private AtomicBoolean requireAdultAuth = new AtomicBoolean(false);
	/**
	 * Set to true after a successful logout request and back to false only when an auto-login
	 * succeeds without adult auth; notifyTokenExpired leaves it untouched.
	 */
	private AtomicBoolean intentionalLogout = new AtomicBoolean(false);
	/**
	 * When non-null it is sent as addr with each score post.
	 */
	private String areaName = null;
	/**
	 * Added as extra_info to login, autoLogin, externLogin and register requests whenever it is
	 * non-null.
	 */
	private String extraInfoString;

	/**
	 * Overwritten from each successful login result.
	 */
	public String currentAppTitle;

	Context ctx;
	private Handler handler;
	private PPStatusListener statusListener;

	private String mopAppId;

	/**
	 * Name of the private SharedPreferences file that holds both the access token and the uuid
	 * behind the udid.
	 */
	private static final String KEY_SHARED_PREF = "pp_shared";
	/**
	 * Written after each login; autoLogin sends the stored value back as check_token, and onLogout
	 * does not clear it.
	 */
	private static final String KEY_ACCESSTOKEN = "pp_token";

	/**
	 * Private, so init is the only way to build one. ctx must be set before UdidManager is
	 * created, because its constructor reads and writes preferences through getSharedPref, which
	 * uses ctx.
	 */
	private PPCore(final Context ctx, final PPConfig config, final Handler handler, final PPStatusListener statusListener) {
		this.ctx = ctx;
		PPCore.config = config;
		this.handler = handler;
		this.statusListener = statusListener;
		udidManager = new UdidManager();
		dbService = new DbService();
		// The processor is bound to the server chosen in config at construction; changing config
		// later does not rebuild it.
		reqProcessor = new RequestProcessor(config.targetServer);
	}

	/**
	 * Throws IllegalStateException rather than returning null when init has not run.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null)
			throw new IllegalStateException();
		return instance;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	/**
	 * Reads versionName from the installed package; any failure is logged and turned into an empty
	 * string, so request building continues.
	 */
	public final String getAppVersion() {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w("pplus", "get package version failed", e);
			return "";
		}
	}

	public final String getAreaName() {
		return areaName;
	}

	public final PPConfig getConfig() {
		return config;
	}

	public final Context getCtx() {
		return ctx;
	}

	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Synchronized so that two callers do not each build the copy at once. Returns null when
	 * logged out; otherwise it returns the same cached copy until some update sets clone to null.
	 */
	public final synchronized Member getLoginMember() {
		if (clone == null && loginMember != null) {
			clone = loginMember.clone();
		}
		return clone;
	}

	/**
	 * Returns -1 when no member is logged in, since no member id is available then.
	 */
	public final long getMemerId() {
		return loginMember != null ? loginMember.getMemberId() : -1;
	}

	public final String getMopAppId() {
		return mopAppId;
	}

	/**
	 * Returns the udid computed by UdidManager.
	 */
	public final String getOldUdid(){
		return (udidManager != null) ? udidManager.getUdid() : null;
	}
	
	public final List<AppBanner> getPromotionBannerList() {
		return promotionBannerList;
	}

	/**
	 * Returns a two-slot array: for FB slot 0 holds the access token; for TWT slot 0 holds the
	 * token and slot 1 the secret; any other service leaves both null. The requested service must
	 * already have an entry in snsConnStatusData.
	 */
	public final String[] getSnsConnectionToken(final SnsService type) {
		final String[] token = new String[2];
		if (type == SnsService.FB) {
			token[0] = snsConnStatusData.get(type.name()).getAccessToken()
					.toString();
		} else if (type == SnsService.TWT) {
			token[0] = snsConnStatusData.get(type.name()).getAccessToken()
					.toString();
			token[1] = snsConnStatusData.get(type.name()).getAccessTokenSecret()
					.toString();
		}
		return token;
	}
	public final boolean isIntentionalLogout() {
		return intentionalLogout.get();
	}
	public final boolean isLoggedIn() {
		return loginMember != null;
	}
	public final boolean isRequireAdultAuth() {
		return requireAdultAuth.get();
	}
	/**
	 * A service with no entry in snsConnStatus counts as not connected.
	 */
	public final boolean isSnsConnected(final SnsService type) {
		if (snsConnStatus.containsKey(type.name())) {
			return snsConnStatus.get(type.name());
		}
		return false;
	}

	/**
	 * Reads the country through the singleton rather than the static field; true only when the
	 * target country is CHN.
	 */
	public final boolean isUsingChineseSNS() {
		if (PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.CHN)
			return true;
		return false;
	}

	public final void setAreaName(final String area) {
		areaName = area;
	}

	public final void setHandler(final Handler handler) {
		this.handler = handler;
	}

	public final void setMopAppId(final String mopAppId) {
		this.mopAppId = mopAppId;
	}

	public final void setSessionExtraString(final String extraInfo) {
		this.extraInfoString = extraInfo;
	}

	/**
	 * Stores a fresh SnsRegInfo for the service, replacing any old one. Only the token data
	 * changes; snsConnStatus is left alone, so isSnsConnected still answers as before.
	 */
	public final void setSnsConnectionInfo(final SnsService type,
			final String accessToken, final String accessTokenSecret) {
		if (snsConnStatusData.containsKey(type.name())) {
			snsConnStatusData.remove(type.name());
		}

		final SnsRegInfo info = new SnsRegInfo();
		info.setAccessToken(accessToken);
		info.setAccessTokenSecret(accessTokenSecret);
		this.snsConnStatusData.put(type.name(), info);
	}

	public final void setStatusListener(final PPStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Drops only the connected flag; the stored tokens in snsConnStatusData stay, so
	 * getSnsConnectionToken still finds them.
	 */
	public final void updateSnsStatusByError(final SnsService type) {
		this.snsConnStatus.remove(type.name());
	}

	/**
	 * A null SNS map leaves both maps unchanged. Otherwise every key in the new map is flagged
	 * connected, while keys already flagged but absent from the new map keep their flag.
	 */
	private void checkSnsConnection(final LoginResult result) {
		if (result.getSnsInfos() != null) {
			this.snsConnStatusData = result.getSnsInfos();
			for (Map.Entry<String, SnsRegInfo> regInfo : snsConnStatusData.entrySet()) {
				snsConnStatus.put(regInfo.getKey(), true);
			}
		}
	}


	/**
	 * Shorthand with no parameters, the 13000 default timeout and the serial task path.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			final ApiCallback<Result> callback, final UrlRequest<Result, Resp> req) {
		return executeCallbackRequest(callback, req, null, 13000, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			final ApiCallback<Result> callback, final UrlRequest<Result, Resp> req,
			final Map<String, Object> params) {
		return executeCallbackRequest(callback, req, params, 13000, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			final ApiCallback<Result> callback, final UrlRequest<Result, Resp> req,
			final Map<String, Object> params, final boolean allowConcurrent) {
		return executeCallbackRequest(callback, req, params, 13000, allowConcurrent);
	}

	/**
	 * Runs one request in the background and returns its task. allowConcurrent chooses between a
	 * TaggedApiTask handed to TaskExecutor with the handler, named by the request's raw URL, and a
	 * plain ApiAsyncTask started with execute.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			final ApiCallback<Result> callback, final UrlRequest<Result, Resp> req,
			final Map<String, Object> params, final int defaultTimeout, final boolean allowConcurrent) {
		// Login, register, externLogin, getTwitterToken and uploadProfileImage take this branch;
		// what TaskExecutor does with the task name is decided there.
		if (allowConcurrent) {
			return TaskExecutor.execute(
					handler, 
					new TaggedApiTask<Result, UrlRequest<Result,Resp>>(callback){
						@Override
						public String getTaskName() {
							return req.getRawUrl();
						}
						@Override
						protected Result doRequest(UrlRequest<Result, Resp> req) throws PPException, JSONException {
							return reqProcessor.exec(req, params);
						}
					}, 
					req);
		} else {
			// AsyncTask.execute is final and, on Android 3.0 and later, runs tasks one at a time
			// on the platform's shared serial executor, so requests sent down this branch wait for
			// earlier ones.
			return new ApiAsyncTask<Result, UrlRequest<Result, Resp>>(
					callback) {
				@Override
				protected Result doRequest(final UrlRequest<Result, Resp> urlReq)
						throws PPException, JSONException {
					return reqProcessor.exec(urlReq, params);
				}
			}.execute(req);
		}
	}

	/**
	 * Returns null when the key has never been stored; UdidManager relies on that to decide
	 * whether to generate a uuid.
	 */
	private String getPref(final String key) {
		return getSharedPref().getString(key, null);
	}

	/**
	 * Clears the in-memory session but not the stored token preference, then tells the listener;
	 * the statusListener passed to init or setStatusListener must be non-null by now.
	 */
	private void onLogout() {
		accessToken = null;
		this.loginMember = null;
		this.clone = null;
		this.snsConnStatus.clear();
		statusListener.onLogout();
	}

	private boolean postOptionProfile(final ApiCallback<Boolean> callback,
			final String gender, final String age_group,
			final String preferred_genre, final boolean create) {
		// Returns false without a request when logged out. create true selects the create
		// endpoint and false selects update.
		if (!isLoggedIn()) {
			return false;
		}
		// The member id comes from the live loginMember, which the check above guarantees is set.
		final Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId(), "gender", gender, "age_group",
				age_group, "preferred_genre", preferred_genre);
		executeCallbackRequest(callback, !create ? RequestFactoryPortal.UPDATE_MEMBER_OPTION_PROFILE :
			RequestFactoryPortal.CREATE_MEMBER_OPTION_PROFILE, params);
		return true;
	}

	/**
	 * commit writes to disk synchronously on the calling thread and its boolean result is ignored.
	 */
	private void setPref(final String key, final String value) {
		final SharedPreferences.Editor edit = getSharedPref().edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Selects which local table a DumpCallback clears once its upload has finished.
	 */
	enum DumpMode {
		SCORE,
		ACHV;
	}

	/**
	 * Clears the uploaded rows on success and also on an ApiFailException, where the server
	 * answered but rejected them; any other error, such as a failed connection, keeps the rows for
	 * the next login's dump.
	 */
	class DumpCallback extends ApiCallbackAdapter<Object> {
		private DumpMode mode;

		public DumpCallback(final DumpMode mode) {
			this.mode = mode;
		}

		void deleteAll() {
			if (mode == DumpMode.SCORE) {
				dbService.deleteAllScores();
			} else {
				dbService.deleteAllAchievements();
			}
		}

		@Override
		public void onError(final Throwable e) {
			e.printStackTrace();
			if (e instanceof ApiFailException) {
				deleteAll();
			}
		}

		@Override
		public void onSuccess(final Object value) {
			deleteAll();
		}
	}

	/**
	 * Uploads the locally kept achievements or scores through the shared TaskExecutor on the
	 * handler: AchievementDumpTask and ScoreDumpTask read the pending rows and post them as one
	 * composite request. Rows are cleared afterwards by DumpCallback.
	 */
	private void submitAchievementDump() {
		TaskExecutor.execute(handler, new AchievementDumpTask(this, new DumpCallback(DumpMode.ACHV)), null);
	}

	/**
	 * Same as submitAchievementDump but for stored scores; LoginCallback queues both after every
	 * successful login.
	 */
	private void submitScoreDump() {
		TaskExecutor.execute(handler, new ScoreDumpTask(this, new DumpCallback(DumpMode.SCORE)), null);
	}

	/**
	 * Replaces any existing instance, then cleans the Cache. Util.getGson is called on a separate
	 * thread with its result dropped, so only its side effects matter there.
	 */
	public static synchronized void init(final Context ctx,
			final PPConfig config, final Handler handler,
			final PPStatusListener statusListener) {
		instance = new PPCore(ctx, config, handler, statusListener);
		Cache.cleanup();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.getGson();
			}
		}).start();
	}

	/**
	 * A message passes when the configured level's number is at most the asked level's number.
	 * With no config yet, WARN is used, so asking for any level whose number is smaller than
	 * WARN's yields false.
	 */
	public static boolean isLoggable(final LogLevel level) {
		final LogLevel myLevel = config != null ? config.optionalConfig.logLevel : LogLevel.WARN;
		return myLevel.logLevel <= level.logLevel;
	}

	/**
	 * Builds its own ApiAsyncTask instead of executeCallbackRequest; the member id map travels as
	 * the task argument. The task is started but not returned.
	 */
	public final void acceptFriendRequest(
			final ApiCallback<Boolean> callback, final long memberId) {
		new ApiAsyncTask<Boolean, Map<String, Object>>(callback) {
			private Boolean execRequest(final Map<String, Object> params)
					throws PPException, JSONException {
				return reqProcessor.exec(RequestFactory.FRND_REQUEST_ACCEPT,
						params);
			}

			@Override
			protected Boolean doRequest(final Map<String, Object> args)
					throws PPException, JSONException {
				return execRequest(args);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	/**
	 * Adult verification reuses MemberLoginCallback, so a success updates the token, member and
	 * adult-auth flag exactly as a login does.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> authAdult(
			final ApiCallback<Member> callback, final String name,
			final String ssn1, final String ssn2) {
		final Map<String, Object> params = Util.newMap();
		params.put("name", name);
		params.put("ssn1", ssn1);
		params.put("ssn2", ssn2);
		return executeCallbackRequest(new MemberLoginCallback(callback),
				RequestFactory.ADULT_AUTH, params);
	}

	/**
	 * Wraps the AutologinCallback in AutologinAdapter, which turns error codes and the adult-auth
	 * flag into that interface's separate callbacks.
	 */
	public final void autoLogin(final AutologinCallback callback, String gameUniqueId) {
		autoLogin(new AutologinAdapter(callback), gameUniqueId);
	}

	public final void autoLogin(final ApiCallback<Member> callback, String gameUniqueId) {
		
		// check_token is the token saved by the last login, or null if none was ever stored.
		Map<String, Object> map = Util.newMap("udid", udidManager.getUdid(), "check_token",
				getPref(KEY_ACCESSTOKEN), "os_ver", Build.VERSION.RELEASE,
				"app_ver", getAppVersion(), "locale", Util.getLocaleCode(), 
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent", 
				Util.makeUserAgentInfo(gameUniqueId));
		
		if(extraInfoString != null){
			 map.put("extra_info", extraInfoString);
		 }
		
		// Merged last, so any key present in config.toMap() overwrites a same-named key set above.
		map.putAll(config.toMap());
		// Uses the serial path, unlike login, which runs concurrently.
		executeCallbackRequest(new MemberLoginCallback(
				callback), RequestFactory.AUTO_LOGIN,
				map);
	}

	/**
	 * Only EMAIL and NICKNAME have a duplicate check; any other attribute returns false and no
	 * request is sent.
	 */
	public final boolean checkDuplicate(
			final ApiCallback<MemberAttirbuteDupCheckResult> callback,
			final MemberAttribute attr, final String param) {
		final Map<String, Object> params;
		final UrlRequest<MemberAttirbuteDupCheckResult, String> req;
		switch (attr) {
		case EMAIL:
			req = RequestFactory.ACCT_EMAIL_CHECK_DUP;
			params = Util.newMap("email", param);
			break;
		case NICKNAME:
			req = RequestFactory.ACCT_NICK_CHECK_DUP;
			params = Util.newMap("nickname", param);
			break;
		default:
			return false;
		}
		executeCallbackRequest(callback, req, params);
		return true;
	}

	/**
	 * Sends one GET composite with three named parts, pay_check, app and product, and merges them
	 * into one PaymentRequestInfo. Returns false without a request when logged out.
	 */
	public final boolean checkFirstPayment(
			final ApiCallback<PaymentRequestInfo> callback,
			final long productId,
			final boolean isAppProduct) {

		if (!isLoggedIn()) {
			return false;
		}
		// 0. Member Information
		// 1. App Information
		// 2. Product Information

		final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

		// pay_type is the name of the configured payment gateway and currency comes from the
		// configured country.
		req.addReqItem(new CompositeReqItem("pay_check",
				RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap("pay_type",
						config.optionalConfig.pg.name(), "currency",
						config.targetCountry.currency)));

		final long appId = getConfig().appId;

		req.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO,
				Util.newMap("app_id", appId)));

		// isAppProduct picks the app product lookup; false picks the virtual-currency product
		// lookup.
		req.addReqItem(new CompositeReqItem("product",
				isAppProduct ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET,
						Util.newMap("app_id", appId, "product_id", productId)));

		// Result types are raw here; onSuccess casts the composite map and each part by hand.
		executeCompositeReq(new ApiCallbackAdapter() {
			@Override
			public void onPrepare() {
				callback.onPrepare();
			}

			@Override
			public void onError(Throwable t) {
				callback.onError(t);
			}

			@Override
			public void onSuccess(final Object obj) {
				handleResults((Map) obj);
			}

			private void handleResults(
					final Map<String, CompositeRespItem> results) {
				// 0. Member Information
				// 1. App Information
				// 2. Product Information
				final PaymentRequestInfo first = (PaymentRequestInfo) results
						.get("pay_check").getResultObject();// 0

				// Update the login member.
				loginMember = first.getMember();
				clone = null;
				first.setMember(null);
				

				final App app = (App) results.get("app").getResultObject();// 1
				first.setAppName(app.getAppTitle());

				final ProductBase product = (ProductBase) results.get("product").getResultObject();// 2
				first.setProduct(product);

				callback.onSuccess(first);
			}
		}, req, null);

		return true;
	}

	/**
	 * Like checkFirstPayment with a fourth part, fingerprint. productType must be non-null because
	 * equals is called on it; "app" selects the app product lookup and anything else the
	 * virtual-currency lookup.
	 */
	public final boolean checkFirstPaymentWithFingerprint(
			final ApiCallback<PaymentRequestInfo> callback,
			final long productId, final String productType, final String tid) {

		if (!isLoggedIn()) {
			return false;
		}
		// 0. Member Information
		// 1. Fingerprint
		// 2. App Information
		// 3. Product Information

		final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

		req.addReqItem(new CompositeReqItem("pay_check",
				RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap("pay_type",
						config.optionalConfig.pg.name(), "currency",
						config.targetCountry.currency)));

		// pay_type is fixed to CARD for this part, and the language code comes from the device
		// locale.
		req.addReqItem(new CompositeReqItem("fingerprint",
				RequestFactory.INAPP_PURCHASE_GENERATE_FINGERPRINT, Util.newMap(
						"product_id", productId, "product_type", productType,
						"pay_type", "CARD", "lang",
						Util.getLocaleCode().getLangCd(), "tid", tid)));

		final long appId = getConfig().appId;

		req.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO,
				Util.newMap("app_id", appId)));
		req.addReqItem(new CompositeReqItem("product",
				productType.equals("app") ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET,
						Util.newMap("app_id", config.appId, "product_id", productId)));

		executeCompositeReq(new ApiCallbackAdapter() {

			@Override
			public void onError(Throwable t) {

				callback.onError(t);

			}

			@Override
			public void onSuccess(final Object value) {
				handleResults((Map) value);
			}

			private void handleResults(
					final Map<String, CompositeRespItem> results) {
				// 0. Member Information
				// 1. Fingerprint
				final PaymentRequestInfo first = (PaymentRequestInfo) results
						.get("pay_check").getResultObject();// 0

				// Update the login member.
				loginMember = first.getMember();
				clone = null;
				first.setMember(null);

				// The fingerprint part is cast to a HashMap of strings without a check; a
				// different result type would fail here with ClassCastException.
				first.setPaymentRequestFingerprint((HashMap<String, String>) results
						.get("fingerprint").getResultObject());// 1

				final App app = (App) results.get("app").getResultObject();// 2

				first.setAppName(app.getAppTitle());

				// 3. Product Information

				final ProductBase product = (ProductBase) results.get("product").getResultObject();// 3

				first.setProduct(product);

				callback.onSuccess(first);
			}
		}, req, null);

		return true;
	}

	public final void checkPassword(final ApiCallback<Boolean> callback,
			final String passwd) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_CHECK_PASSWD, Util.newMap(
				"passwd", passwd));
	}

	public final void compareWithFriend(
			final ApiCallback<FriendCompare> callback, final long appId,
			final long frndId) {
		// The friend's id is sent under the member_id key.
		executeCallbackRequest(callback, RequestFactory.APP_COMPARE_FRND, Util.newMap(
				"member_id", frndId, "app_id", appId));
	}

	/**
	 * Returns false when logged out. gameAuth is added only when non-null.
	 */
	public final boolean completeQuest(final long questId,
			final QuestCompleteType completeType, final long amount,
			final String gameAuth,
			final ApiCallback<Quest> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = Util.newMap("app_id", 
				getConfig().appId,
				"quest_id", questId,
				"complete_type",completeType,
				"amount",amount);
		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.COMPLETTE_QUEST,
				params);
		return true;
	}

	public final boolean completeQuests(final long[] questIds,
			final QuestCompleteType completeType, final long amount,
			final String gameAuth, final ApiCallback<List<Quest>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		// Ids are joined with a pipe and the last one is cut off: {3, 7, 12} gives "3|7|" then
		// "3|7|12|", trimmed to "3|7|12". A null or empty array sends an empty string.
		String questIdString = "";
		if (questIds != null && questIds.length > 0) {
			final StringBuilder sb = new StringBuilder();
			for (final long questId : questIds) {
				sb.append(String.valueOf(questId) + "|");
			}
			questIdString = sb.substring(0, sb.length() - 1);
		}
		final Map<String, Object> params = Util.newMap("app_id",
				getConfig().appId, "quest_ids", questIdString, "complete_type",
				completeType, "amount", amount);
		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.COMPLETTE_QUESTS,
				params);
		return true;
	}

	public final boolean completeTransaction(
			final ApiCallback<Boolean> callback, final String tid,
			final String gameAuth) {

		if (!isLoggedIn()) {
			return false;
		}

		// gameAuth is always put, even when null.
		final Map<String, Object> params = Util.newMap("app_id", 
				getConfig().appId, "tid", tid, "gameAuth", gameAuth);

		executeCallbackRequest(callback, RequestFactory.COMPLETE_TRANSACTION, params);

		return true;
	}

	public final boolean consumeProduct(final long productId,
			final long buyId,
			final ApiCallback<PurchaseResultLog> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		// POST composite: the consume part performs the action and the info part fetches the
		// product; PurchaseResultLogCallback merges the two by their names.
		final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);

		req.addReqItem(new CompositeReqItem("consume",
				RequestFactory.INAPP_PURCHASE_CONSUME, Util.newMap(
						"app_id", getConfig().appId, "product_id",
						productId, "buy_id", buyId)));
		req.addReqItem(new CompositeReqItem("info", RequestFactory.GET_PRODUCT,
				Util.newMap("app_id", getConfig().appId,
						"product_id", productId)));

		executeCompositeReq(new PurchaseResultLogCallback(callback, "consume",
				"info"), req, null);

		return true;
	}

	public final void createAppReview(final ApiCallback<Boolean> callback,
			final float rate, final String comment) {
		final Map<String, Object> params = Util.newMap("rating", rate,
				"comment", comment);
		executeCallbackRequest(callback, RequestFactoryPortal.CREATE_APP_REVIEW, params);
	}

	public final boolean createOptionProfile(
			final ApiCallback<Boolean> callback, final String gender,
			final String age_group, final String preferred_genre) {
		return postOptionProfile(callback, gender, age_group, preferred_genre,
				true);
	}

	public final boolean deductAccount(
			final ApiCallback<VaAccount> callback, final long accountId,
			final long cash, final long point, final long mileage, final String reason) {
		if (!isLoggedIn()) {
			return false;
		}

		// A null reason is sent as an empty string; rewardCharge sends reason as given.
		final Map<String, Object> params = Util.newMap("account_id", accountId,
				"cash", cash, "point", point, "mileage", mileage, "reason", reason == null ? "" : reason
				);

		executeCallbackRequest(callback, RequestFactory.DEDUCT_ACCOUNT, params);

		return true;
	}

	public final void deleteFriend(final ApiCallback<Boolean> callback,
			final long frndId) {
		executeCallbackRequest(callback, RequestFactory.FRND_DELETE, Util.newMap("frnd_id",
				frndId));
	}

	/**
	 * Same shape as acceptFriendRequest with the deny request.
	 */
	public final void denyFriendRequest(
			final ApiCallback<Boolean> callback, final long memberId) {
		new ApiAsyncTask<Boolean, Map<String, Object>>(callback) {
			private Boolean execRequest(final Map<String, Object> params)
					throws PPException, JSONException {
				return reqProcessor.exec(RequestFactory.FRND_REQUEST_DENY,
						params);
			}

			@Override
			protected Boolean doRequest(final Map<String, Object> args)
					throws PPException, JSONException {
				return execRequest(args);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	/**
	 * Runs a whole CompositeUrlRequest; each sub-item carries its own parameters, and params here
	 * apply to the composite as a whole, which every caller in this class passes as null.
	 */
	public final void executeCompositeReq(
			final ApiCallback<Map<String, CompositeRespItem>> callback,
			final CompositeUrlRequest req, final Map<String, Object> params) {
		new ApiAsyncTask<Map<String, CompositeRespItem>, CompositeUrlRequest>(
				callback) {
			@Override
			protected Map<String, CompositeRespItem> doRequest(
					final CompositeUrlRequest args) throws PPException,
					JSONException {
				return reqProcessor.exec(args, params);
			}
		}.execute(req);
	}

	/**
	 * Logs in with an external SNS token. merge selects EXTERN_MERGE instead of EXTERN_LOGIN, and
	 * the result is converted to a RegisterResult built from the member and the app list.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> externLogin(
			final ApiCallback<RegisterResult> callback, final String sns,
			final String extern_access_token_key,
			final String extern_access_token_secret, final boolean merge) {
		final Map<String, Object> params = Util.newMap("udid", udidManager.getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", getAppVersion(), "locale",
				Util.getLocaleCode(), "jailbreak_yn", isRootedDevice().toString(), 
				"sns_cd", sns, "extern_access_token",
				extern_access_token_key, "extern_access_token_secret",
				extern_access_token_secret);
		
		if(extraInfoString != null){
			 params.put("extra_info", extraInfoString);
		 }
		
		params.putAll(config.toMap());

		final BasicJsonUrlRequest<LoginResult> req = merge ? RequestFactory.EXTERN_MERGE
				: RequestFactory.EXTERN_LOGIN;

		return executeCallbackRequest(new LoginCallback<RegisterResult>(
				callback) {
			@Override
			public RegisterResult getResult(final LoginResult value) {
				final RegisterResult results = new RegisterResult(
						value.getMember());
				results.setApps(value.getApps());
				return results;
			}
		}, req, params, true);
	}

	public final void firstPurchaseOfNonconsumable(
			final long productId, final ApiCallback<Boolean> callback) {

		// access_token is read from the field, which is null when logged out; there is no login
		// check here.
		final Map<String, Object> params = Util.newMap("access_token",
				getAccessToken(), "productId", productId);

		executeCallbackRequest(callback, RequestFactory.PURCHASABLE_PRODUCT, params);
	}

	public final void friendRequestDetail(
			final ApiCallback<FriendRequestResult> callback, final long memberId) {
		executeCallbackRequest(callback, RequestFactory.FRND_REQUEST_DETAIL, Util.newMap(
				"member_id", memberId));
	}

	public final void getAchievements(
			final ApiCallback<List<Achievement>> callback, final long appId) {
		// Chooses the member-aware or anonymous achievement list by login state.
		if (isLoggedIn()) {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_LOGIN, Util.newMap(
					"app_id", appId));
		} else {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_NON_LOGIN, Util.newMap(
					"app_id", appId));
		}
	}

	public final void getAppList(
			final ApiCallback<PagingList<App>> callback, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		executeCallbackRequest(callback, RequestFactory.APPS, params);
	}

	/**
	 * Sends the same request with the same parameters as getAppList.
	 */
	public final void getApps(final ApiCallback<PagingList<App>> callback,
			final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		executeCallbackRequest(callback, RequestFactory.APPS, params);
	}

	public final void getCommonGameList(
			final ApiCallback<PagingList<App>> callback,
			final long memberId, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		// selector @common asks for games shared with the friend; getExclusiveGameList sends
		// @friendonly instead.
		params.put("selector", "@common");
		params.put("frnd_id", memberId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, params);
	}

	public final void getExclusiveGameList(
			final ApiCallback<PagingList<App>> callback,
			final long memberId, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		params.put("selector", "@friendonly");
		params.put("frnd_id", memberId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, params);
	}

	public final void getExternInfo(final ApiCallbackAdapter<Map<String, SnsRegInfo>> callback) {
		executeCallbackRequest(callback, RequestFactory.EXTERN_SNS_INFO, null);
	}

	public final void getFriend(final ApiCallback<FriendInfo> callback,
			final long frndId) {
		executeCallbackRequest(callback, RequestFactory.FRND_INFO, Util.newMap("frnd_id",
				frndId));
	}

	public final void getFrndReqList(
			final ApiCallback<PagingList<FriendRequest>> callback,
			final PagingParam param) {
		executeCallbackRequest(callback, RequestFactory.FRND_REQUEST_LIST, param.toMap());
	}

	public final boolean getGameFriendList(
			final ApiCallback<PagingList<Friend>> callback,
			long appId, final PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}

		// A negative appId means the configured app; zero is sent as zero.
		appId = appId < 0 ? config.appId : appId;

		final Map<String, Object> params = param.toMap();
		params.put("app_id", appId);
		executeCallbackRequest(callback, RequestFactory.MEMBER_APP_FRNDS, params);

		return true;
	}

	public final boolean getGoogleIAPRequestInfo(final String storeId,
			final String tid, final ApiCallback<GoogleIAPRequest> callback) {
		// A null callback returns false and nothing is sent.
		if (callback != null) {
			final Map<String, Object> params = Util.newMap("storeId", storeId,
					"tid", tid);

			executeCallbackRequest(callback,
					RequestFactory.GOOG_IAP_GENERATE_PAYLOAD, params);

			return true;
		}

		return false;
	}

	public final void getKeys(final ApiCallback<List<Keys>> callback) {

		executeCallbackRequest(callback, RequestFactory.GET_KEYS);
	}

	public final void getLeaderboards(
			final ApiCallback<List<LeaderboardMenu>> callback,
			final long appId, final String menuId) {
		// A null menuId is sent as @top.
		final String menuIdx = menuId == null ? "@top" : menuId;
		executeCallbackRequest(callback, RequestFactory.APP_LB_LIST, Util.newMap("menu_id",
				menuIdx, "app_id", appId));
	}

	public final void getLeaderboards(
			final ApiCallback<List<LeaderboardMenu>> callback,
			final String menuId) {
		getLeaderboards(callback, config.appId, menuId);
	}

	public final void getMember(final ApiCallback<MemberInfo> callback,
			final long memberId) {
		// A memberId of 0 asks for the logged-in member through @self.
		final Map<String, Object> params = memberId == 0 ? Util.newMap("member_id", "@self")
		: Util.newMap("member_id", memberId);
		executeCallbackRequest(callback, RequestFactory.MEMBER_INFO, params);
	}

	public final void getMemberAppInfo(
			final ApiCallback<MemberAppInfo> callback, final long appId,
			final long memberId) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_APP_INFO, Util.newMap(
				"app_id", appId, "member_id", memberId));
	}

	public final boolean getMemberAppInfo(
			final ApiCallback<MemberAppInfo> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		// Uses the configured app and the logged-in member, which the check above guarantees.
		getMemberAppInfo(callback, config.appId,
				loginMember.getMemberId());

		return true;
	}

	public final void getMemberAppList(
			final ApiCallback<PagingList<App>> callback, final long memberId,
			final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		// Only a positive id is sent; zero and negatives both become @self.
		if (memberId > 0) {
			params.put("member_id", memberId);
		} else {
			params.put("member_id", "@self");
		}
		executeCallbackRequest(callback, RequestFactory.MEMBER_APPS, params);
	}

	public final void getMessage(final ApiCallback<Messages> callback,
			final long frndId, final Date date) {
		final Map<String, Object> params = Util.newMap("friend_id", frndId);
		// A date is sent as epoch milliseconds; null sends @last.
		if (date != null) {
			params.put("date", date.getTime());
		} else {
			params.put("date", "@last");
		}
		executeCallbackRequest(callback, RequestFactory.MSG_LIST, params);
	}

	public final void getMoreMessageList(
			final ApiCallback<PagingList<Friend>> callback,
			final Map<String, Object> param) {
		executeCallbackRequest(callback, RequestFactory.MSG_FRNDS, param);
	}

	public final void getNotice(final ApiCallback<Notice> callback,
			final String notice_id) {
		final Map<String, Object> params = Util.newMap("app_id", config.appId,
				"notice_id", notice_id);
		executeCallbackRequest(callback, RequestFactory.GET_NOTICE, params);
	}

	public final boolean getOptionProfile(
			final ApiCallback<OptionProfile> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId());

		executeCallbackRequest(callback, RequestFactoryPortal.MEMBER_OPTION_PROFILE, params);

		return true;
	}

	public final boolean getPayInfoChangeFingerprint(
			final ApiCallback<HashMap<String, String>> callback,
			final String tid) {
		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = Util.newMap("lang",
				Util.getLocaleCode().getLangCd(), "tid", tid);

		executeCallbackRequest(callback,
				RequestFactory.INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT,
				params);
		return true;
	}

	public final void getProduct(final long productId,
			final ApiCallback<AppProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.GET_PRODUCT, Util.newMap("app_id",
				getConfig().appId, "product_id", productId));
	}

	public final void getPromotionBanner(
			final ApiCallback<List<AppBanner>> callback) {

		// The wrapper forwards only onError and onSuccess. Its onAlreadyRunning and onPrepare are
		// empty, so the caller's own versions are never called for this request.
		executeCallbackRequest(new ApiCallback<List<AppBanner>>() {

			@Override
			public void onError(final Throwable t) {
				callback.onError(t);
			}

			@Override
			public void onSuccess(final List<AppBanner> value) {
				handleBanners(value);
			}

			@Override
			public void onAlreadyRunning() {
			}

			@Override
			public void onPrepare() {
			}

			private void handleBanners(final List<AppBanner> value) {
				callback.onSuccess(value);
			}
		}, RequestFactory.BANNER_INFO, Util.newMap("app_id", getConfig().appId));
	}

	public final boolean getQuest(final long questId,
			final ApiCallback<Quest> callback) {

		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.GET_QUEST, Util.newMap("app_id",
				getConfig().appId, "quest_id", questId));
		return true;
	}

	public final void getRecommFriendList(
			final ApiCallback<PagingList<BasicMember>> callback,
			final String snsCd, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		params.put("sns_cd", snsCd);
		executeCallbackRequest(callback, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, params);
	}

	public final void getSurvey(final ApiCallback<Boolean> callback,
			final long surveyId) {
		final Map<String, Object> params = Util.newMap("survay_id", surveyId);
		executeCallbackRequest(callback, RequestFactoryPortal.GET_SERVAY, params);
	}

	public final void getTenpayToken(
			final ApiCallbackAdapter<String> callback, final ProductBase.ProductType productType,
			final long productId, final String tid, final String gameAuth) {

		// No login check; gameAuth is added only when non-null.
		final Map<String, Object> params = Util.newMap("product_type",
				productType.productPayType, "product_id", productId, "tid",
				tid);
		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}

		executeCallbackRequest(callback, RequestFactory.TENPAY_GET_TOKEN, params);
	}

	public final boolean getTransaction(
			final ApiCallback<Payment> callback, final String tid) {

		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.GET_TRANSACTION,
				Util.newMap("app_id", getConfig().appId, "tid", tid));

		return true;
	}

	public final AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> getTwitterToken(
			final ApiCallback<SnsServiceToken> callback,
			final String token, final String verifier) {
		// Runs on the concurrent path with 14000 passed as the timeout, and the task is returned
		// to the caller.
		return executeCallbackRequest(callback, RequestFactory.TWT_ACCESS_TOKEN,
				TwitterConnRequest.makeParamMap(token, verifier), 
				14000, true);
	}

	public final void getVaProduct(final long productId,
			final ApiCallback<VaProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id",
				getConfig().appId
				, "product_id", productId));
	}

	public final boolean getValueFromStorage(final Storage.StorageType namespace,
			final long memberId, final String key,
			final ApiCallback<Storage> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		// A memberId of 0 reads the logged-in member's storage, with the namespace sent only when
		// it is not the first StorageType constant; for ordinal 2, ns=2 is sent. Any other
		// memberId reads that member's storage, and the namespace is not sent.
		if (memberId == 0) {
			final Map<String, Object> params = Util.newMap("key", key);
			if (namespace.ordinal() != 0) {
				params.put("ns", namespace.ordinal());
			}
			executeCallbackRequest(callback, RequestFactory.VALUE_FROM_STORAGE, params);
		} else {
			final Map<String, Object> params = Util.newMap("member_id", memberId,
					"key", key);
			executeCallbackRequest(callback, RequestFactory.MEMBER_VALUE_FROM_STORAGE, params);
		}
		return true;
	}

	public final void inviteSnsFriend(final ApiCallback<Boolean> callback,
			final SnsService type,
			final String sns_user_srl, final String content) {
		executeCallbackRequest(callback, RequestFactory.EXTERN_INVITE_SNS_FRND, Util.newMap(
				"sns_cd", type.name(), "sns_user_srl", sns_user_srl, "content",
				content));
	}

	/**
	 * Returns YN.N on every call, so every login-type request carries YN.N.toString() as
	 * jailbreak_yn.
	 */
	public final YN isRootedDevice() {
		return YN.N;
	}

	public final boolean listAccounts(
			final ApiCallback<List<VaAccount>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_ACCOUNTS, Util.newMap(
				"app_id", getConfig().appId));

		return true;
	}

	public final boolean listApps(
			final ApiCallback<PagingList<App>> callback,
			final PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}

		// member_id is placed first, so a member_id key from the paging map would overwrite it.
		final Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId());

		params.putAll(param.toMap());

		executeCallbackRequest(callback, RequestFactoryPortal.LIST_APP, params);
		return true;
	}

	public final void listBanners(
			final ApiCallback<List<AppBanner>> callback) {
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_GAME_BANNER);
	}

	public final void listCounty(
			final ApiCallback<List<District>> callback,
			final long districtSrl) {
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_DISTRICT,
				Util.newMap("district_srl", districtSrl));
	}

	public final void listDistrict(
			final ApiCallback<List<District>> callback) {
		// Sends no parameters.
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_COUNTY, null);
	}

	public final void listExternNonPPMember(
			final ApiCallback<PagingList<SnsRegInfo>> callback,
			final SnsService type, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		params.put("sns_cd", type.name());
		executeCallbackRequest(callback, RequestFactory.EXTERN_NON_PP_USERS, params);
	}

	public final void listExternPPMember(
			final ApiCallback<PagingList<MemberInfo>> callback,
			final SnsService type, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		params.put("sns_cd", type.name());
		executeCallbackRequest(callback, RequestFactory.EXTERN_PP_USERS, params);
	}

	/**
	 * Uses the same endpoint as listLeaderboardRankInFriends but without its login check or app_id
	 * default.
	 */
	public final void listFriendRanking(
			final ApiCallback<Scores> callback,
			final LeaderboardParam param,
			final PagingParam pagingParam) {
		final Map<String, Object> params = param.toMap();
		params.putAll(pagingParam.toMap());
		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, params);
	}

	public final void listFriends(
			final ApiCallback<PagingList<Friend>> callback,
			final PagingParam param) {
		executeCallbackRequest(callback, RequestFactory.FRNDS, param.toMap());
	}

	public final void listFriendsOfFriends(
			final ApiCallback<PagingList<Friend>> callback,
			final long frndId, final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		params.put("frnd_id", frndId);
		executeCallbackRequest(callback, RequestFactory.FRND_FRNDS, params);
	}

	public final boolean listGameCurrencyProductTransactions(
			final long accountId, final PagingParam param, final ApiCallback<PagingList<VaChargeHistory>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		// Paging keys are merged after app_id and account_id, so they win on a clash.
		final Map<String, Object> params = Util.newMap("app_id",
				getConfig().appId, "account_id", accountId);
		params.putAll(param.toMap());

		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCT_TRANSACTIONS, params);

		return true;
	}

	public final void listGameCurrencyProducts(
			final ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCTS, Util.newMap(
				"app_id", getConfig().appId));
	}

	public final void listGameCurrencyProductsByCategory(
			final String productCategory,
			final ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCTS_BY_CATEGORY, Util.newMap(
				"app_id", getConfig().appId, "product_category", productCategory));
	}

	public final boolean listIncompleteTransactions(
			final ApiCallback<List<Payment>> callback) {

		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_INCOMPLETE_TRANSACTIONS, Util.newMap(
				"app_id", getConfig().appId));

		return true;
	}

	public final boolean listInventoryItems(
			final ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {

		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.LIST_INVENTORY_ITEMS, Util.newMap(
				"app_id", getConfig().appId));
		return true;
	}

	public final boolean listInventoryItemsByType(
			final ProductLifeType productPayType,
			final ApiCallback<List<PurchaseResultLog>> callback) {

		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_INVENTORY_ITEMS_BY_PAYTYPE,
				Util.newMap("app_id", getConfig().appId, "product_pay_type",
						productPayType));
		return true;
	}

	public final boolean listKeysFromStorage(final Storage.StorageType namespace,
			final ApiCallback<List<String>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = Util.newMap("", "");
		// The namespace is sent only when it is not the first StorageType constant, the same rule
		// as the storage read and write calls.
		if (namespace.ordinal() != 0) {
			params.put("ns", namespace.ordinal());
		}

		executeCallbackRequest(callback, RequestFactory.KEYS_FROM_STORAGE, params);

		return true;
	}

	public final boolean listLeaderboardRankForMeInFriends(
			final ApiCallback<List<Ranker>> callback,
			final LeaderboardParam param,
			final long count) {
		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = param.toMap();
		// size comes from count; app_id defaults to the configured app only when param did not
		// provide one.
		params.put("size", count);

		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_FRIEND, params);

		return true;
	}

	public final boolean listLeaderboardRankForMeInGlobal(
			final ApiCallback<List<Ranker>> callback,
			final LeaderboardParam param,
			final long size) {
		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = param.toMap();
		params.put("size", size);

		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}
		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_GLOBAL_LOGIN, params);
		return true;
	}

	public final boolean listLeaderboardRankInFriends(
			final ApiCallback<Scores> callback,
			final LeaderboardParam param,
			final PagingParam pagingParam) {
		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = param.toMap();
		params.putAll(pagingParam.toMap());

		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}
		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, params);
		return true;
	}

	public final void listLeaderboardRankInGlobal(
			final ApiCallback<Scores> callback,
			final LeaderboardParam param,
			final PagingParam pagingParam) {
		// The endpoint is chosen by login state, so this call never returns false and also works
		// anonymously.
		final BasicJsonUrlRequest<Scores> req;
		if (isLoggedIn()) {
			req = RequestFactory.APP_LB_GLOBAL_LOGIN;
		} else {
			req = RequestFactory.APP_LB_GLOBAL_NON_LOGIN;
		}
		final Map<String, Object> params = param.toMap();
		params.putAll(pagingParam.toMap());

		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}
		executeCallbackRequest(callback, req, params);
	}

	public final boolean listMarbleItems(
			final ApiCallback<MarbleResult> callback) {

		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactoryPortal.LIST_MARBLE_ITEM);

		return true;
	}

	public final boolean listMembers(final long[] memberIds,
			final ApiCallback<List<MemberInfo>> callback) {
		// An empty array returns false without a request; the array itself must be non-null.
		if (!isLoggedIn() || memberIds.length == 0) {
			return false;
		}
		// Joined like completeQuests: {5, 8} gives "5|8|" and the last character is cut to "5|8".
		final StringBuilder sb = new StringBuilder();
		for (final long id : memberIds) {
			sb.append(String.valueOf(id) + "|");
		}
		final String members = sb.substring(0, sb.length() - 1);

		executeCallbackRequest(callback, RequestFactory.MEMBER_BY_ID, Util.newMap(
				"app_id", getConfig().appId, "memberIds", members));
		return true;
	}

	public final boolean listMissions(
			final ApiCallback<PagingList<Mission>> callback,
			final PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId());
		params.putAll(param.toMap());
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_MISSIONS, params);
		return true;
	}

	public final void listMsgFrnds(
			final ApiCallbackAdapter<PagingList<Friend>> callback,
			final PagingParam param) {
		executeCallbackRequest(callback, RequestFactory.MSG_FRNDS, param.toMap());
	}

	public final void listNotices(
			final ApiCallback<PagingList<Notice>> callback,
			final PagingParam param) {
		final Map<String, Object> params = param.toMap();
		// The configured app id is put after the paging map, so it overrides any app_id there.
		params.put("app_id", config.appId);
		executeCallbackRequest(callback, RequestFactory.APP_NOTICES, params);
	}

	public final void listProducts(
			final ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_PRODUCT, Util.newMap("app_id",
				getConfig().appId));
	}

	public final void listProductsByCategory(
			final String productCategory,
			final ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_PRODUCTS_BY_CATEGORY, Util
				.newMap("app_id", getConfig().appId, "product_category",
						productCategory));
	}

	public final void listPromotionBanners(
			final ApiCallback<List<AppBanner>> callback) {

		// Stores the list in the static promotionBannerList before forwarding. A null callback is
		// allowed, which lets this run just to fill the shared list.
		final ApiCallback<List<AppBanner>> thisCallback = new ApiCallbackAdapter<List<AppBanner>>() {

			@Override
			public void onError(final Throwable t) {
				if (callback != null) {
					callback.onError(t);
				}
			}

			@Override
			public void onSuccess(final List<AppBanner> value) {
				handleBanners(value);
			}

			private void handleBanners(final List<AppBanner> value) {

				promotionBannerList = value;
				if (callback != null) {
					callback.onSuccess(value);
				}
			}
		}; /* End of {@code thisCallback} */

		getPromotionBanner(thisCallback);
	}

	public final boolean listQuestgroups(
			final ApiCallback<List<QuestGroup>> callback) {

		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.LIST_QUESTGROUPS, Util.newMap(
				"app_id", getConfig().appId));
		return true;
	}

	public final boolean listQuests(final Long questGroupId,
			final QuestRepeatType repeatType,
			final QuestCompleteType completeType,
			final ApiCallback<List<Quest>> callback) {

		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = Util.newMap("app_id",
				getConfig().appId);

		// Each filter is sent only when non-null, so passing nulls asks for all quests of the app.
		if (questGroupId != null) {
			params.put("quest_group_id", questGroupId);
		}

		if (repeatType != null) {
			params.put("type", repeatType);
		}

		if (completeType != null) {
			params.put("complete_type", completeType);
		}

		executeCallbackRequest(callback, RequestFactory.LIST_QUESTS, params);
		return true;
	}

	public final boolean listTransactions(
			final ApiCallback<List<Payment>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_TRANSACTIONS, Util.newMap(
				"app_id", getConfig().appId));

		return true;
	}

	/**
	 * Synchronized only while the parameters are built and the task is started; the request itself
	 * finishes later on the concurrent path.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> login(
			final ApiCallback<Member> callback, final String email,
			final String password, final boolean merge, final String gameUniqueId) {

		final Map<String, Object> params;
		params = Util.newMap("udid", udidManager.getUdid(), "os_ver", Build.VERSION.RELEASE, 
			"app_ver", getAppVersion(), "locale", Util.getLocaleCode(), "jailbreak_yn",
			isRootedDevice().toString(), "email", email, "passwd", password, "User-Agent", 
			Util.makeUserAgentInfo(gameUniqueId));
		
		if(extraInfoString != null){
			 params.put("extra_info", extraInfoString);
		 }

		params.putAll(config.toMap());

		// merge selects ACCT_MERGE instead of LOGIN with the same parameters.
		final BasicJsonUrlRequest<LoginResult> req = merge ? RequestFactory.ACCT_MERGE
				: RequestFactory.LOGIN;

		return executeCallbackRequest(new MemberLoginCallback(callback), req,
				params, true);
	}

	public final void logout(final ApiCallback<Boolean> callback) {
		// Copies the token so the null check and the request use the same value even if another
		// thread changes the field.
		final String accessToken = this.accessToken;
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(
					callback) {
				@Override
				public void onSuccess(final Boolean value) {
					// The caller hears of success before the local state is cleared, so inside
					// that callback isLoggedIn is still true.
					getOriginal().onSuccess(value);
					intentionalLogout.set(true);
					onLogout();
				}
			}, RequestFactory.LOGOUT, Util.newMap("access_token", accessToken,
					"udid", udidManager.getUdid()));
		} else {
			// No session token: the error is delivered at once on the calling thread and no
			// request is made.
			callback.onError(new TaskCanceledException());
		}
	}

	public final boolean marblePlay(final ApiCallback<DiceResult> callback,
			final String location, final String result) {

		if (!isLoggedIn()) {
			return false;
		}
		final Map<String, Object> params = Util.newMap("key", location, "time",
				result);
		executeCallbackRequest(callback, RequestFactoryPortal.MARBLE_PLAY, params);
		return true;
	}

	public final boolean mopCheckOut(final long productId,
			final String productType, final String tid,
			final String trxId, final String isSecondService,
			final String gameAuth, final ApiCallback<Boolean> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(
				callback, RequestFactory.MOP_CHECKOUT,
				Util.newMap("app_id", getConfig().appId, "product_type",
						productType, "product_id", productId, "tid", tid,
						"trxId", trxId, "is_second_service", isSecondService, "gameAuth", gameAuth));

		return true;
	}

	/**
	 * Clears local state only when logged in. Unlike logout, it sends no request and leaves
	 * intentionalLogout as it was.
	 */
	public final void notifyTokenExpired() {
		if (!isLoggedIn()) {
			return;
		}
		onLogout();
	}

	public final void payFinalize(final ApiCallback<Boolean> callback,
			final String tid) {
		final Map<String, Object> params = Util.newMap("tid", tid);
		executeCallbackRequest(callback, RequestFactory.PAY_FINALIZE, params);
	}

	public final boolean pickMarbleItem(final ApiCallback<Boolean> callback,
			final String pickMethod, final boolean isPicked) {

		if (!isLoggedIn()) {
			return false;
		}
		// The boolean is sent as the string Y or N.
		final Map<String, Object> params = Util.newMap("token", pickMethod,
				"YN", isPicked ? "Y" : "N");
		executeCallbackRequest(callback, RequestFactoryPortal.MARBLE_ITEM_PICK, params);

		return true;
	}

	public final boolean postAchivement(final long achvId,
			final Achievement.Status status,
			final ApiCallback<Achievement> callback) {
		// A LOCK status is rejected at once, before anything is saved or sent.
		if (status == Achievement.Status.LOCK) {
			return false;
		}
		final Achievement achievement = new Achievement(achvId, getConfig().appId, status);
		
		// When logged out the achievement is saved locally for the next login's dump and false is
		// returned.
		if (!isLoggedIn()) {
			dbService.saveAchievement(achievement);
			return false;
		}
		
		final Map<String, Object> params = Util.newMap("achv_id", achvId, "status", status
				.name().toLowerCase(), "app_id", config.appId);
		executeCallbackRequest(new WrappedApiCallback<Achievement, Achievement>(callback) {
			@Override
			public void onError(final Throwable t) {
				// Only errors other than ApiFailException keep a local copy; a server rejection is
				// not retried.
				if (!(t instanceof ApiFailException)) {
					dbService.saveAchievement(achievement);
				}
				super.onError(t);
			}
		}, RequestFactory.APP_ACHV_POST, params, false);
		return true;
	}

	/**
	 * When logged out the score is saved locally and false is returned; the same local save
	 * happens on any request error that is not an ApiFailException.
	 */
	public final boolean postScore(final ScorePostParam param, final ApiCallback<ScorePostResult> callback) {

		if (!isLoggedIn()) {
			dbService.saveScore(param);
			return false;
		}
		final Map<String, Object> params = Util.newMap();
		params.putAll(param.toMap());
		params.put("app_id", getConfig().appId);
		if (getAreaName() != null) {
			params.put("addr", areaName);
		}
		executeCallbackRequest(new WrappedApiCallback<ScorePostResult, ScorePostResult>(callback) {
			@Override
			public void onError(final Throwable t) {
				if (!(t instanceof ApiFailException)) {
					dbService.saveScore(param);
				}
				super.onError(t);
			}
			
			@Override
			public void onSuccess(ScorePostResult value) {
				// The board serial is copied from the request parameter into the result before the
				// caller sees it.
				value.setBoardSrl(param.boardSrl);
				super.onSuccess(value);
			}
		}, RequestFactory.APP_SCORE_POST, params, false);
		return true;
	}

	/**
	 * POST composite of the payment and a product lookup; the lookup is the app product one when
	 * productType equals "app", and productType must be non-null.
	 */
	public final boolean processIdPayment(
			final ApiCallback<ProductBase> callback,
			final String productType, final long productId, final String pin,
			final String tid, final String gameAuth, final long toMemberId) {

		if (!isLoggedIn()) {
			return false;
		}

		final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);

		final BasicJsonUrlRequest productReq = productType.equals("app") ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET;

		final Map<String, Object> params = Util.newMap("product_type",
				productType, "product_id", productId, "tid", tid, "gameAuth",
				gameAuth, "passwd", pin);

		// A recipient is added only for a positive id; zero or negative means none.
		if (toMemberId > 0) {
			params.put("toMemberId", toMemberId);
		}

		req.addReqItem(new CompositeReqItem("pay",
				RequestFactory.INAPP_PURCHASE_ID_PAY, params));
		req.addReqItem(new CompositeReqItem("product", productReq, Util
				.newMap("product_id", productId, "app_id", getConfig().appId)));

		executeCompositeReq(new WrappedApiCallback<ProductBase, Map<String, CompositeRespItem>>(
				callback) {

			@Override
			public void onSuccess(final Map<String, CompositeRespItem> value) {
				handleResults(value);
			}

			private void handleResults(
					final Map<String, CompositeRespItem> results) {
				final boolean payResult = (Boolean) results.get("pay")
						.getResultObject();
				// A false pay result becomes an ApiFailException with API_ERR_UNKNOWN, so the
				// caller never gets a product for a refused payment.
				if (!payResult) {
					getOriginal().onError(
							new ApiFailException(new JsonResult(
									ErrorCode.API_ERR_UNKNOWN)));
					return;
				}

				final ProductBase product = (ProductBase) results.get("product")
						.getResultObject();
				getOriginal().onSuccess(product);
			}

		}, req, null);

		return true;
	}

	public final void purchaseGameCurrencyProduct(
			final ApiCallback<VaProduct> callback, final long productId,
			final String tid, final long toMemberId) {
		final Map<String, Object> params = Util.newMap("productId", productId,
				"tid", tid);
		if (toMemberId > 0) {
			params.put("toMemberId", toMemberId);
		}
		executeCallbackRequest(callback, RequestFactory.VA_CHECKOUT_VIA_VA, params);
	}

	public final void purchaseProductsMultiId(
			final long accountId, final long[] productIds,
			final String tid,
			final String gameAuth,
			final ApiCallback<List<PurchaseResultLog>> callback) {
		String products = "";
		// Unlike completeQuests the trailing separator is kept: {4, 9} gives "4|9|". An empty
		// array sends an empty string, and productIds must be non-null.
		for (int i = 0; i < productIds.length; i++) {
			products += productIds[i] + "|";
		}
		// The two branches differ only in whether the gameAuth key is present.
		if (gameAuth == null) {
			executeCallbackRequest(callback, RequestFactory.VA_PRODUCTS_PURCHASE_MULTI_ID,
					Util.newMap("app_id", getConfig().appId, "account_id", accountId,
							"product_ids", products, "tid", tid));
		} else {
			executeCallbackRequest(callback, RequestFactory.VA_PRODUCTS_PURCHASE_MULTI_ID,
					Util.newMap("app_id", getConfig().appId, "account_id", accountId,
							"product_ids", products, "tid", tid, "gameAuth",
							gameAuth));
		}
	}

	public final void purchaseProductsSingleId(
			final long accountId, final long productId,
			final int amount, final String tid,
			final String gameAuth,
			final ApiCallback<List<PurchaseResultLog>> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_PRODUCTS_PURCHASE, Util.newMap(
				"app_id", getConfig().appId, "account_id", accountId, "product_id",
				productId, "amount", amount, "tid", tid, "gameAuth",
				gameAuth));
	}

	public final void purchaseProductsSingleId(
			final long accountId, final long productId,
			final String tid, final String gameAuth,
			final ApiCallback<PurchaseResultLog> callback) {

		final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);

		final Map<String, Object> params = Util.newMap("app_id",
				getConfig().appId, "account_id", accountId, "product_id",
				productId, "gameAuth", gameAuth);

		// tid is added only when it is non-null and not empty.
		if (tid != null && tid.length() > 0) {
			params.put("tid", tid);
		}

		req.addReqItem(new CompositeReqItem("purchase",
				RequestFactory.VA_PRODUCT_PURCHASE, params));

		req.addReqItem(new CompositeReqItem("info", RequestFactory.GET_PRODUCT, Util
				.newMap("app_id", getConfig().appId, "product_id", productId)));

		executeCompositeReq(new PurchaseResultLogCallback(callback, "purchase",
				"info"), req, null);
	}

	/**
	 * Here config.toMap() is merged first, so the explicit email, nickname, passwd and udid values
	 * win over same-named config keys, the reverse of login.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> register(
			final ApiCallback<RegisterResult> callback, final String id,
			final String name, final String passwd) {

		final Map<String, Object> params = Util.newMap();
		params.putAll(config.toMap());
		params.put("email", id);
		params.put("nickname", name);
		params.put("passwd", passwd);
		params.put("udid", udidManager.getUdid());

		if (extraInfoString != null) {
			params.put("extra_info", extraInfoString);
		}

		return executeCallbackRequest(new LoginCallback<RegisterResult>(
				callback) {
			@Override
			public RegisterResult getResult(final LoginResult value) {
				final RegisterResult results = new RegisterResult(
						value.getMember());
				results.setApps(value.getApps());
				return results;
			}
		}, RequestFactory.REGISTER, params, true);
	}

	/**
	 * Always returns true once the request has been started.
	 */
	public final boolean registerC2DM(final String token, final ApiCallback<Boolean> callback) {
		
		final Map<String, Object> params = Util.newMap("device_token", token, "app_id", getConfig().appId );
		executeCallbackRequest(callback, RequestFactory.C2DM_REGISTER, params);
		return true;
	}

	public final void registerGameCurrencyProductOfTstore(
			final ApiCallback<VaProduct> callback,
			final String tstoreAppId, final String productId, final String payId, final String tid, final long toMemberId) {

		// productType is fixed to vcash; the recipient is added only for a positive id.
		final Map<String, Object> params = Util.newMap("access_token", getAccessToken(), "tstoreAppId",
				tstoreAppId, "productType", "vcash", "productId", productId, "payId", payId, "tid", tid);
		if(toMemberId>0){
			params.put("toMemberId", toMemberId);
		}
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT, params);
		
	}

	public final void registerProductOfGooglePlayMarket(
			final String signedData, final String signature,
			final String gameAuths,
			final ApiCallback<List<GoogleIAPResult>> callback) throws JSONException {

		final Map<String, Object> params = Util.newMap("signedData", signedData, "signature", signature);
		// gameAuths is parsed as a JSON object only to test that it has entries; text that is not
		// a JSON object throws JSONException to the caller before any request is made.
		if (gameAuths != null && (new JSONObject(gameAuths)).length() > 0) {
			params.put("gameAuths", gameAuths);
		}
		executeCallbackRequest(callback, RequestFactory.GOOG_IAP_VERIFY_PURCHASE,
				params);
	}

	public final void registerProductOfTstore(final ApiCallback<AppProduct> callback,
			final String tstoreAppId, final String tstoreProductId, final String payId, final String tid) {

		// productType is fixed to app here, the counterpart of the vcash value used for
		// virtual-currency products.
		final Map<String, Object> params = Util.newMap("access_token", getAccessToken(), "tstoreAppId",
				tstoreAppId, "productType", "app", "productId", tstoreProductId, "payId", payId, "tid", tid);
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT, params);
	}

	public final void registerSnsToken(final ApiCallback<Boolean> callback,
			final SnsServiceToken token) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(final Boolean value) {
				// The connected flag is set and the listener told before the caller's success
				// runs.
				snsConnStatus.put(token.getType().name(), true);
				statusListener.onSnsConnectStatusChanged(token.getType(), true);
				super.onSuccess(value);
			}
		}, RequestFactory.REGISTER_SNS_TOKEN, token.toParamMap());
	}

	public final boolean registerVaAccount(
			final ApiCallback<List<VaAccount>> callback) {

		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REGISTER, Util.newMap("app_id",
				getConfig().appId));
		return true;
	}

	public final void requestPurchaseYeepay(final ApiCallback<String> callback,
			final ProductBase.ProductType type,
			final long productId, final String tid, final String gameAuth,
			final String cardAmount, final String cardNo,
			final String cardPin, final String payType) {

		// Card amount, number and pin are sent under the parameter names shown; gameAuth is
		// optional.
		final Map<String, Object> params = Util.newMap("productType",
				type.productPayType, "productId", productId, "tid", tid,
				"pa7_cardAmt", cardAmount, "pa8_cardNo", cardNo,
				"pa9_cardPwd", cardPin, "pd_FrpId", payType);

		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}

		executeCallbackRequest(callback, RequestFactory.YEEPAY_REQUEST_PAYMENT, params);
	}

	public final void requestVerifyYeepay(
			final ApiCallback<YeePayResult> callback,
			final ProductBase.ProductType type,
			final String payId) {

		final Map<String, Object> params = Util.newMap("productType",
				type.productPayType, "payId", payId);
		executeCallbackRequest(callback, RequestFactory.YEEPAY_VERIFY, params);
	}

	public final AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> resetPassword(
			final ApiCallback<Boolean> callback, final String email) {

		final Map<String, Object> params = Util.newMap("email", email);
		// Config keys are merged after the email.
		params.putAll(config.toMap());
		return executeCallbackRequest(callback, RequestFactory.ACCT_PASSWD_RESET,
				params);
	}

	public final boolean rewardCharge(final long accountId, final long cash,
			final long point, final long mileage, final String reason,
			final ApiCallback<VaAccount> callback) {

		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = Util
		.newMap("app_id", getConfig().appId, "account_id", accountId,
				"cash", cash, "point", point, "mileage", mileage, "reason", reason);
		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REWARD_CHARGE, params);

		return true;
	}

	public final boolean saveValueToStorage(final String key, final String value,
			final Storage.StorageType namespace,
			final ApiCallback<Boolean> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		final Map<String, Object> params = Util.newMap("key", key, "data", value);
		if (namespace.ordinal() != 0) {
			params.put("ns", namespace.ordinal());
		}

		executeCallbackRequest(callback, RequestFactory.VALUE_TO_STORAGE, params);

		return true;
	}

	public final boolean searchMembers(
			final ApiCallback<PagingList<MemberInfo>> callback,
			final String keyword, final String field,
			final PagingParam param, final long appId, final int acceptedFrnd) {
		// An empty keyword or field returns false; both must be non-null for the equals calls.
		if (keyword.equals("") || field.equals("")) {
			return false;
		}

		final Map<String, Object> params = param.toMap();
		params.put("field", field);
		params.put("query", keyword);

		if (appId > 0) {
			params.put("app_id", appId);
		}

		// acceptedFrnd is sent as include_friends unchanged.
		params.put("include_friends", acceptedFrnd);

		executeCallbackRequest(callback, RequestFactory.FIND_MEMBER_PP, params);
		return true;
	}

	public final AsyncTask<Map<String, Object>, Integer, Boolean> sendFriendRequest(
			final ApiCallback<Boolean> callback, final long memberId) {
		return new ApiAsyncTask<Boolean, Map<String, Object>>(callback) {
			private Boolean execRequest(final Map<String, Object> params)
					throws PPException, JSONException {
				return reqProcessor.exec(RequestFactory.FRND_SEND_REQUEST, params);
			}

			@Override
			protected Boolean doRequest(final Map<String, Object> args)
					throws PPException, JSONException {
				return execRequest(args);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	public final void sendMessage(final ApiCallback<Boolean> callback,
			final long memberId, final String content) {
		executeCallbackRequest(callback, RequestFactory.MSG_SEND, Util.newMap(
				"friend_id", memberId, "content", content));
	}

	public final void sendMessage(final ApiCallback<Boolean> callback,
			final long memberId, final String content,
			final long currentAppId) {
		// Same as the two-argument form plus the app the message was sent from.
		executeCallbackRequest(callback, RequestFactory.MSG_SEND, Util.newMap(
				"friend_id", memberId, "content", content, "sent_app_id",
				currentAppId));
	}

	public final boolean unregisterDevice(final ApiCallback<Boolean> callback) {
		// Only against the QA server does this run a background task that reports true through
		// onSuccess; on any other server it returns false and the callback is never called.
		if (getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(final Void... params) {
					return true;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					callback.onSuccess(result);
				}
			}.execute((Void) null);
			return true;
		}
		return false;
	}

	public final boolean unRegisterC2DM(final ApiCallback<Boolean> callback) {
		// The device_token sent is the fixed literal shown, not a real token.
		final Map<String, Object> params = Util.newMap("device_token", "nothing", "app_id", getConfig().appId );
		executeCallbackRequest(callback, RequestFactory.C2DM_UNREGISTER, params);
		return true;
	}

	public final void unregisterSnsToken(final ApiCallback<Boolean> callback,
			final SnsService type) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(final Boolean value) {
				// The flag is removed and the listener told before the caller's success runs.
				snsConnStatus.remove(type.name());
				statusListener.onSnsConnectStatusChanged(type, false);
				super.onSuccess(value);
			}
		}, RequestFactory.UNREGISTER_SNS_TOKEN, Util.newMap("sns_cd", type.name()));
	}

	public final void updateFeeling(final ApiCallback<Boolean> callback,
			final String feeling) {
		// The caller's success runs first and the local member is changed afterwards; loginMember
		// must be set by then.
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(final Boolean value) {
				super.onSuccess(value);
				loginMember.setFeeling(feeling);
				statusListener.onMemberInfoChanged(loginMember);
				clone = null;
			}
		}, RequestFactory.UPDATE_FEELING, Util.newMap("feeling", feeling));
	}

	public final void updateFriendAccept(
			final ApiCallback<Boolean> callback, final String acceptCd) {
		executeCallbackRequest(callback, RequestFactory.UPDATE_FRIEND_ACCEPT, Util.newMap(
				"friend_accept_cd", acceptCd));
	}

	public final boolean updateMemberAttr(final ApiCallback<Boolean> callback,
			final MemberAttribute attr, final String value, final String password) {
		// On success the matching local field is updated, clone reset and the listener told;
		// PASSWORD has no local field but still triggers the notification, and only NICKNAME also
		// calls onNicknameChanged.
		final WrappedApiCallback<Boolean, Boolean> editCallback = new WrappedApiCallback<Boolean, Boolean>(
				callback) {
			@Override
			public void onSuccess(final Boolean result) {
				switch (attr) {
				case NICKNAME:
					loginMember.setNickname(value);
					break;
				case EMAIL:
					loginMember.setEmail(value);
					break;
				default:
					break;
				}
				clone = null;
				statusListener.onMemberInfoChanged(loginMember);
				switch (attr) {
				case NICKNAME:
					statusListener.onNicknameChanged(value);
					break;
				default:
					break;
				}
				super.onSuccess(result);
			}
		};
		final Map<String, Object> params;
		final UrlRequest<Boolean, String> req;
		// EMAIL needs the current password, PASSWORD sends the new value with the old one,
		// NICKNAME needs none; any other attribute returns false and nothing is sent.
		switch (attr) {
		case EMAIL:
			req = RequestFactory.ACCT_EMAIL_UPDATE;
			params = Util.newMap("email", value, "passwd", password);
			break;
		case NICKNAME:
			req = RequestFactory.ACCT_NICK_UPDATE;
			params = Util.newMap("nickname", value);
			break;
		case PASSWORD:
			req = RequestFactory.ACCT_PASSWD_UPDATE;
			params = Util.newMap("passwd", value, "old_passwd", password);
			break;
		default:
			return false;
		}
		executeCallbackRequest(editCallback, req, params);
		return true;
	}

	public final boolean updateOptionProfile(
			final ApiCallback<Boolean> callback, final String gender,
			final String age_group, final String preferred_genre) {
		return postOptionProfile(callback, gender, age_group, preferred_genre,
				false);
	}

	public final boolean uploadProfileImage(final ApiCallback<Boolean> callback,
			final String path) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(final Boolean value) {
				// The file at path is deleted after both success and error; on success it is first
				// stored by ImageGetter under the member's profile image URL.
				final File img = new File(path);
				if (img.exists()) {
					ImageGetter.putProfileImage(img, loginMember.getProfileImgUrl());
					img.delete();
				}
				statusListener.onMemberInfoChanged(loginMember);
				statusListener.onProfileImageChanged();
				super.onSuccess(value);
			}
			@Override
			public void onError(final Throwable t) {
				final File img = new File(path);
				if (img.exists()) {
					img.delete();
				}
				super.onError(t);
			}
		}, new ImageUploadRequest(), Util.newMap("member_id", loginMember.getMemberId(),
				"image", path), 14000, true);
		return true;
	}

	public final void verifyTstore(final String tstoreProductCode,
			final String tid, final String action, final String tstoreAppCode,
			final String gameAuth,
			ApiCallback<ProductModel> callback) {
		// action is sent as tm and the store codes under storeProductId and tstoreAppId.
		final Map<String, Object> map = Util.newMap(
									"access_token", getAccessToken(),
									"storeProductId", tstoreProductCode,
									"tstoreAppId", tstoreAppCode,
									"tid", tid,
									"tm", action,
									"gameAuth", gameAuth
											);
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE, map);
		
	}

	public final boolean writeOnSns(final ApiCallback<Boolean> callback,
			final SnsService type, final String content) {
		// Needs both a logged-in member and a connected flag for the service.
		if (!isLoggedIn() || !isSnsConnected(type)) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.PUBLISH_ON_SNS, Util.newMap(
				"sns_cd", type.name(), "content", content));
		return true;
	}

	/**
	 * Turns auto-login results into AutologinCallback calls: two server error codes become
	 * password or merge prompts using the email, nickname and profile image from errorParams, and
	 * every other error goes to onFail.
	 */
	class AutologinAdapter extends ApiCallbackAdapter {
		private AutologinCallback callback;

		public AutologinAdapter(final AutologinCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onError(final Throwable t) {
			if (t instanceof ApiFailException) {
				final ApiFailException e = (ApiFailException) t;
				final ErrorCode errCode = e.resultCode;
				final Map<String, String> params = e.errorParams;
				switch (errCode) {
				case API_ERR_AUTH_NEED_PASSWORD:
					callback.onPasswdNeeded(params.get("email"), params.get("nickname"), params.get("profile_img_url"));
					break;
				case API_ERR_AUTH_REGISTER_REQUIRE:
					callback.onMemberMergeNeeded(params.get("email"), params.get("nickname"), params.get("profile_img_url"));
					break;
				default:
					callback.onFail(t);
					break;
				}

			} else {
				callback.onFail(t);
			}
		}

		@Override
		public void onSuccess(final Object value) {
			handleMember((Member) value);
		}

		private void handleMember(final Member member) {
			final String memberPath;
			// The adult-auth flag was just written by LoginCallback, which runs before this
			// adapter receives the member.
			if (isRequireAdultAuth()) {
				if (!TextUtils.isEmpty(member.getRegPath()))
					memberPath = member.getRegPath();
				else
					memberPath = "";

				// The ALDANEX registration path combined with a special-case app gets its own
				// failure callback; an empty or missing path never matches.
				if (Util.isSpecialCase(getInstance().getConfig().appId)
						&& memberPath.equals("ALDANEX")) {
					callback.onFailedToCertifyAdultAldanex();
				} else {
					callback.onAdultAuthRequired(member);
				}

			} else {
				// Only a plain success clears the intentional-logout flag.
				intentionalLogout.set(false);
				callback.onLoginSuccess(member);
			}
		}
	}

	/**
	 * Passes the LoginResult's member straight to the caller after LoginCallback has done the
	 * session bookkeeping.
	 */
	final class MemberLoginCallback extends LoginCallback<Member> {
		public MemberLoginCallback(final ApiCallback<Member> callback) {
			super(callback);
		}

		@Override
		public Member getResult(final LoginResult value) {
			return toMember(value);
		}

		private Member toMember(final LoginResult value) {
			return value.getMember();
		}
	}

	/**
	 * Shared success handling for every login-style request; subclasses only choose what result
	 * the caller receives.
	 */
	abstract class LoginCallback<T> extends WrappedApiCallback<T, LoginResult> {

		public LoginCallback(final ApiCallback<T> callback) {
			super(callback);
		}

		public abstract T getResult(LoginResult value);

		@Override
		public void onSuccess(final LoginResult value) {
			if (PPCore.isLoggable(LogLevel.INFO)) {
				Log.i("pplus", "login succes");
			}
			// Token and member are stored before the dump tasks are queued, so the uploads start
			// only once the new session is in place.
			accessToken = value.getAccessToken();
			setPref(KEY_ACCESSTOKEN, accessToken);
			requireAdultAuth.set(value.isRequireAdultAuth());
			value.getMember().setExtraInfos(value.getExtraInfos());
			loginMember = value.getMember();
			clone = null;
			submitScoreDump();
			submitAchievementDump();
			// The caller is notified before checkSnsConnection runs, so inside that callback
			// isSnsConnected still reflects the previous state.
			getOriginal().onSuccess(getResult(value));
			checkSnsConnection(value);
			currentAppTitle = value.getCurrentAppTitle();
			// The listener receives a fresh copy from getLoginMember because clone was reset
			// above.
			statusListener.onMemberInfoChanged(getLoginMember());
		}
	}

	/**
	 * Private mode preferences under the single KEY_SHARED_PREF file.
	 */
	final SharedPreferences getSharedPref() {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Holds the device identifiers. The udid is computed once in the constructor from the
	 * persisted uuid and the telephony id, so it stays the same for the life of this instance.
	 */
	final class UdidManager {

		private static final String KEY_UUID = "pp_uuid";
		private static final String SALT = "BrareNo!";

		private String uuid = null;
		String udid = null;
		private String fallbackId = null;

		public UdidManager() {
			// The uuid stored in preferences is read first. Only when there is none is a new uuid
			// generated and stored, so udid, computed from it, stays the same across inits.
			this.uuid = PPCore.this.getPref(KEY_UUID);
			if (this.uuid == null) {
				uuid = UuidGenerator.generate(ctx);
				PPCore.this.setPref(KEY_UUID, uuid);
			}
			udid = computeUdid();
			fallbackId = computeFallbackId();
		}

		/**
		 * Prefers the telephony id; without one it hashes the upper-cased model name with the
		 * Wi-Fi MAC through md5. Any exception, or a null MAC, yields null.
		 */
		private String computeFallbackId() {
			try {
				final String telephonyDeviceId = getTelephonyDeviceId();
				if (telephonyDeviceId != null) {
					return telephonyDeviceId;
				}
				final WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				final String macAddress = wifiInfo.getMacAddress();

				if (macAddress != null) {
					return md5(Build.MODEL.toUpperCase() + macAddress);
				}
			} catch (final Exception e) {
			}
			return null;
		}

		/**
		 * SHA-1 over the uuid, a fixed literal, the telephony id and SALT, written as lowercase
		 * hex: 20 bytes give 40 characters. If getTelephonyDeviceId() returns null, Java
		 * concatenation inserts the text "null", so the hash still succeeds.
		 */
		private String computeUdid() {
			try {
				final MessageDigest digest = MessageDigest
				.getInstance("SHA1");
				final byte[] result = digest.digest((uuid + "android_id"
						+ getTelephonyDeviceId() + SALT).getBytes());
				final int l = result.length;
				final StringBuilder sb = new StringBuilder(l << 1);
				for (int i = 0; i < l; ++i) {
					// Masking with 0xf0 and 0x0f drops the sign extension of Java bytes: byte -1
					// (0xff) gives 15 and 15, written "ff", and 0x3a gives "3a".
					sb.append(Character.forDigit((result[i] & 0xf0) >> 4, 16));
					sb.append(Character.forDigit((result[i] & 0x0f), 16));
				}
				return sb.toString();
			} catch (final Exception e) {
				Log.w("pplus", e);
			}
			return null;
		}

		/**
		 * Returns whatever the TelephonyManager reports, which may be null. Any Throwable, such as
		 * a SecurityException when the permission is missing, is logged and replaced by DEFAULT.
		 */
		private String getTelephonyDeviceId() {
			String ret = null;
			try {
				final TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
				ret = telephonyManager.getDeviceId();
			} catch (final Throwable e) {
				Log.w("pplus", "failed to get telephony device id", e);
				ret = "DEFAULT";
			}
			return ret;
		}

		private String getUdid() {
			return this.udid;
		}
	}

	/**
	 * Hex MD5 padded to 32 characters. BigInteger with signum 1 keeps the value positive, and
	 * toString(16) drops leading zeros, so a digest whose first byte is 0x0a gives 31 characters
	 * and one 0 is prepended. The string is hashed in the platform default charset, and null is
	 * returned if MD5 is unavailable.
	 */
	private static String md5(final String str) {
		String ret = null;
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			ret = new BigInteger(1, messageDigest.digest()).toString(16);
			while (ret.length() < 32) {
				ret = "0" + ret;
			}
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Combines two composite parts by name: the purchase log from reqIdOriginal and the product
	 * from reqIdGet. Both callers pair it with GET_PRODUCT, so that part is cast to AppProduct.
	 */
	class PurchaseResultLogCallback extends
	WrappedApiCallback<PurchaseResultLog, Map<String, CompositeRespItem>> {

		String reqIdOriginal;
		String reqIdGet;

		public PurchaseResultLogCallback(
				final ApiCallback<PurchaseResultLog> callback,
				final String reqIdOriginal, final String reqIdGet) {
			super(callback);
			this.reqIdOriginal = reqIdOriginal;
			this.reqIdGet = reqIdGet;
		}

		@Override
		public void onSuccess(final Map<String, CompositeRespItem> results) {
			final PurchaseResultLog purchase = (PurchaseResultLog) results
					.get(reqIdOriginal).getResultObject();
			final AppProduct product = (AppProduct) results.get(reqIdGet)
					.getResultObject();
			purchase.setProduct(product);
			getOriginal().onSuccess(purchase);
		}

	}

}
