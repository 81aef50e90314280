/*
 * Keeps the per-process state behind the logging calls: device and instance identifiers, session
 * and log ids, the user and login type, the logging options and a queue of pending purchase
 * records. Events go through postGrowthyEvent onto an event bus on which the server communicator
 * is registered; network work runs on a single-thread executor via submitNetworkRequest. setUserId
 * must come before a start event, because a start is refused without a user id. Only an accepted
 * start sets the started flag that canSendLog needs, and a stop event flushes the purchase queue
 * before clearing that flag. Play and return times are measured against a finish time kept in
 * SharedPreferences.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.GrowthyEvent.Type;
import com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption;
import com.linecorp.common.android.growthy.GrowthyManager.GrowthyPhase;
import com.linecorp.common.android.growthy.GrowthyManager.LoginType;

import lib.eventbus.core.EventBus;
import lib.eventbus.core.EventBusDefaults;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class GrowthyContext
{
    private static final String TAG = "GrowthyContext";

    /**
     * Alphabet for randomString: 62 letters and digits, each one picked by Random.nextInt(62).
     */
    private static String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final String DEFAULT_MARKET_CODE = "gp";

    private String mAppId;
    private String mMarketCode;
    private String mAndroidId;
    private String mSessionID;
    private AdvertisingInfo mAdvertisingInfo;
    /**
     * Construction time in whole epoch seconds. The instance id starts with it, and session ids
     * measure their elapsed part from it.
     */
    private int mInstanceTime;
    private String mInstanceID;
    /**
     * mSessionIndex counts accepted start events and prefixes session ids. mSequenceIndex numbers
     * log ids for the whole instance and is never reset by a new session.
     */
    private AtomicInteger mSessionIndex;
    private AtomicInteger mSequenceIndex;
    private boolean mFirstExecuted;
    private String mUserId;
    private GrowthyManager.LoginType mLoginType = GrowthyManager.LoginType.BEFORE_LOGIN;

    /**
     * Stays null until getReturnTime first runs, which makes getPlayTime return 0 before then.
     */
    private Calendar mPlayStartTime; //플레이 타임 체크를 위한 타임 스탬프

    /**
     * Purchase records waiting for flushPurchaseQueue. Every access to it is made while holding a
     * lock on the queue itself.
     */
    private Queue<JSONObject> mQueuePurchaseLog;
    private GrowthyIABEventManager mIABEventManager;

    private Context mAndroidContext;

    private EventBus mEventBus;
    private ExecutorService mExecutorService;
    private ServerCommunicater mServerCommunicator;

    /**
     * Set only from postGrowthyEvent: true after an accepted start event, false after a stop
     * event. canSendLog refuses every event while it is false.
     */
    private boolean mStarted = false;

    private boolean mTrackAllUser;

    private GrowthyManager.GrowthyLoggingOption mLoggingOption;

    /**
     * Order matters here: the first-run check reads SharedPreferences through mAndroidContext, the
     * session id needs mInstanceTime and mSessionIndex assigned first, and the communicator is
     * registered on the bus only after it exists.
     */
    protected GrowthyContext(Context context, String appId, final GrowthyPhase phase, boolean trackAllUser, GrowthyManager.GrowthyLoggingOption loggingOption)
    {
        mAndroidContext = context;

        String androidId = Secure.getString(mAndroidContext.getContentResolver(), "android_id");
        mAndroidId = androidId;

        mQueuePurchaseLog = new LinkedList<JSONObject>();
        mEventBus = new EventBus(EventBusDefaults.DEFAULT);
        // A single worker thread runs submitted network requests one at a time, in the order they
        // were submitted.
        mExecutorService = Executors.newSingleThreadExecutor();

        mAppId = appId;
        mMarketCode = DEFAULT_MARKET_CODE;

        mTrackAllUser = trackAllUser;
        mLoggingOption = loggingOption;
        mAdvertisingInfo = new AdvertisingInfo("", false);

        if (TextUtils.isEmpty(mMarketCode)) {
            GLog.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = DEFAULT_MARKET_CODE;
        }

        // Read once here, so isFirstExecuted keeps its answer for this context even after the
        // preference has been written.
        mFirstExecuted = checkFirstExecuted();

        mServerCommunicator = new ServerCommunicater(phase, this);

        mSessionIndex = new AtomicInteger(0);
        mSequenceIndex = new AtomicInteger(0);

        mInstanceTime = (int)(System.currentTimeMillis() / 1000);
        // For example, an instance time of 1000000 gives "1000000-" followed by four random
        // characters.
        mInstanceID = String.format(Locale.ENGLISH, "%d-%s", mInstanceTime, randomString(4));
        mSessionID = generateSessionId();
        mIABEventManager = new GrowthyIABEventManager(mAndroidContext);

        mEventBus.register(mServerCommunicator);
    }

    private boolean checkFirstExecuted()
    {
        // A stored first-execution time above zero means an earlier run already wrote it.
        // Otherwise this call stores the current millis and reports a first execution, so only the
        // first call against this app's preferences returns true.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("GROWTHY_COMMON_SHARED_PREFERENCE", 0);
        long executedTime = sharedPreferences.getLong("GROWTHY_Key_First_Execute_Time", 0);

        if (executedTime > 0) {
            GLog.d(TAG, "first exection time : " + new Date(executedTime));
            return false;
        } else {
            GLog.d(TAG, "first exection");

            Editor edit = sharedPreferences.edit();

            edit.putLong("GROWTHY_Key_First_Execute_Time", new Date().getTime());
            edit.apply();
            return true;
        }
    }

    private boolean checkIsUuid(String str)
    {
        try {
            // Only whether parsing throws matters here; the parsed value is discarded. A null
            // string also ends up in the catch.
            UUID uuid = UUID.fromString(str);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    private String generateSessionId()
    {
        String ret = "";
        int currentTime = (int)(System.currentTimeMillis() / 1000);
        // Seconds since construction. For example, session index 2 at 90 seconds after
        // construction gives "2-90-" plus four random characters.
        int elapsed = currentTime - mInstanceTime;

        ret += mSessionIndex + "-" + elapsed + "-" +  randomString(4);
        return ret;
    }

    private String randomString(int len)
    {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();

        for (int i = 0; i < len; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }

        return sb.toString();
    }

    private void saveFinishTimeToLocalCache()
    {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SCC_Play", 0);
        Editor edit = sharedPreferences.edit();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        DateFormat formatter = DateFormat.getInstance();
        // Adds the current zone offset to UTC millis, so the stored value is in local wall-clock
        // seconds. getReturnTime computes its current stamp the same way, so the two values
        // compare directly.
        final int timestamp = (int) ((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()))/1000);

        edit.putString("SCC_FinishTime", String.valueOf(timestamp));

        GLog.d(TAG, "save finish time : " + timestamp + ", formatted:" + formatter.format(calendar.getTime()));

        edit.apply();
    }

    private void setStarted(boolean started)
    {
        mStarted = started;
    }

    /**
     * Gate for ordinary logs: nothing passes before an accepted start event, and after that the
     * login and logging-option rules decide.
     */
    protected boolean canSendLog(final Type eventType)
    {
        if (!mStarted) {
            GLog.d(TAG, ">> cannot send log. not started. (" + eventType + ")");
            return false;
        }

        return canSendLogWithLoginType(eventType);
    }

    protected boolean canSendLogWithLoginType(final Type eventType)
    {
         // 구매 로그에 대한 로깅 옵션 확인
        if (mLoggingOption == GrowthyLoggingOption.PURCHASE_ALL && eventType == Type.PURCHASE) {
            // PURCHASE_ALL lets purchases through before the login check, so they are sent even
            // when mTrackAllUser is false and the user is not on LINE_LOGIN.
            return true;
        } else if (mLoggingOption == GrowthyLoggingOption.PURCHASE_NONE && eventType == Type.PURCHASE) {
            GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")");
            return false;
        }

        // 모든 유저를 트래킹하지 않는 설정인데, 라인 아이디로 로그인하지 않은 유저일 경우
        if (!mTrackAllUser && mLoginType != LoginType.LINE_LOGIN) {
            GLog.d(TAG, ">> cannot send log. (login type : " + mLoginType + " / track all user : " + mTrackAllUser +")");
            return false;
        }

        // 구매만 트래킹 옵션일 경우 구매 외의 이벤트는 보내지 않음.
        if (mLoggingOption == GrowthyLoggingOption.PURCHASE_ONLY && eventType != Type.PURCHASE) {
            GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")");
            return false;
        }

        return true;
    }

    public void clearAdvertisingInfo()
    {
        mAdvertisingInfo.setAdvertisingInfo("", false);
        GLog.d(TAG, "Set ADID: " + mAdvertisingInfo.getAdvertisingId() + " IsAdIdentifierEnabled: " + mAdvertisingInfo.getIsAdIdentifierEnabled());
    }

    /**
     * Adds the record without checking options or login state; those rules are applied when the
     * queue is flushed.
     */
    protected void enquePurchaseObject(JSONObject obj)
    {
        synchronized (mQueuePurchaseLog) {
            mQueuePurchaseLog.add(obj);
        }
    }

    /**
     * Runs while a stop event is being handled and before mStarted is cleared. It drains the queue
     * into separate GrowthyPurchaseEvent posts, and each of these passes back through
     * postGrowthyEvent.
     */
    protected void flushPurchaseQueue()
    {
        if (mLoggingOption == GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }

        // Returning here leaves the queue intact, so purchases queued before a user id is set wait
        // for a later flush.
        if (TextUtils.isEmpty(mUserId)) {
            GLog.d(TAG, "UserID is Empty. Cannot send purchase.");
            return;
        }

        synchronized (mQueuePurchaseLog)
        {
            if (mQueuePurchaseLog.size() == 0) {
                GLog.d(TAG, "purchase item not exist.");
                return;
            }

            // When the login and option rules would refuse purchases, the queued records are
            // dropped instead of being kept.
            if (!canSendLogWithLoginType(Type.PURCHASE)) {
                mQueuePurchaseLog.clear();
                return;
            }

            GLog.d(TAG, "flush purchase queue.");
            JSONArray array = new JSONArray();

            // Purchase 로그는 한건씩 보냅니다.
            while(!mQueuePurchaseLog.isEmpty()) {
                JSONObject object = mQueuePurchaseLog.poll();
                array.put(object);
                postGrowthyEvent(new GrowthyPurchaseEvent(object));
            }

            GLog.d(TAG, "");
        }
    }

    public AdvertisingInfo getAdvertisingInfo()
    {
        return mAdvertisingInfo;
    }

    public String getAndroidId()
    {
        return mAndroidId;
    }

    protected String getAppId()
    {
        return mAppId;
    }

    protected Context getApplicationContext()
    {
        return mAndroidContext;
    }

    protected String getInstanceID()
    {
        return mInstanceID;
    }

    protected String getLogID()
    {
        // The sequence starts at 1, so the first log id looks like "1-" plus four characters, the
        // next "2-" plus four, and so on.
        return mSequenceIndex.incrementAndGet() + "-" + randomString(4);
    }

    protected LoginType getLoginType()
    {
        return mLoginType;
    }

    protected String getMarketCode()
    {
        return mMarketCode;
    }

    /**
     * Returns the seconds since the last getReturnTime call, floored at 0. It does not move the
     * start point, but it rewrites the stored finish time that the next getReturnTime measures
     * from.
     */
    protected long getPlayTime()
    {
        if (mPlayStartTime == null) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        long curTime = calendar.getTimeInMillis();
        long diff = (curTime - (long)mPlayStartTime.getTimeInMillis()) / 1000;

        if (diff <= 0) {
            GLog.d(TAG, "PlayTime is not under 0 seconds. playtime:" + diff);
            diff = 0;
        }

        GLog.d(TAG, "PlayTime : " + diff + "s");

        // 로컬캐시에 마지막 종료시간을 갱신 한다.
        saveFinishTimeToLocalCache();

        return diff;
    }

    /**
     * Returns the minutes since the last stored finish time, at least 1 when one exists. It
     * returns 0 when none is stored or the stored value fails to parse. It then restarts play-time
     * measurement and stores now as the finish time.
     */
    protected long getReturnTime()
    {
        long returnTime = 0;

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SCC_Play", 0);
        String previousFinishTime =  sharedPreferences.getString("SCC_FinishTime", null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final int currentTimeStamp = (int) ((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()))/1000);
        GLog.d(TAG, "stored previous finish time : " + previousFinishTime + " / current timestamp : " + currentTimeStamp);

        if (previousFinishTime != null) {

            try {
                // Example: a stored value of 1000 and a current value of 1150 give 150 seconds,
                // which integer division turns into 2 minutes. A gap of 30 seconds would give 0,
                // which is raised to 1 below.
                int diff = currentTimeStamp - Integer.parseInt(previousFinishTime);

                // sec가 아니고 분단위로 변환 한다.
                diff = (diff / 60);

                // 디버깅을 위함.
                int diffSeconds = currentTimeStamp - Integer.parseInt(previousFinishTime);
                GLog.d(TAG, "returnTime : " + diff +"min ("+ diffSeconds +"sec)");

                // 최소값 1로 고정 (0min은 없는 값)
                if (diff <= 0) {
                    diff = 1;
                }

                returnTime = diff;

            } catch (Exception ex) {
                // A stored value that does not parse as an int leaves returnTime at 0, but timing
                // is still restarted below.
                ex.printStackTrace();
            }
        }

        // 플레이 타임 측정 시작
        if (mPlayStartTime == null) {
            // The Calendar is created once and reused afterwards; only its time is reset.
            mPlayStartTime = Calendar.getInstance();
        }

        Date dateCur = new Date();
        mPlayStartTime.setTime(dateCur);
        GLog.d(TAG, "new start time :" + mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));

        // 로컬캐시에 정보를 갱신한다.
        saveFinishTimeToLocalCache();

        return returnTime;
    }

    protected ServerCommunicater getServerCommunicater()
    {
        return mServerCommunicator;
    }

    protected String getSessionID()
    {
        return mSessionID;
    }

    protected String getUserId()
    {
        return mUserId;
    }

    public boolean isFirstExecuted()
    {
        return mFirstExecuted;
    }

    /**
     * A start event is accepted only when not already started and a user id is set. It then opens
     * a new session and triggers purchase tracking, even if the login rules go on to stop the
     * event from being posted.
     */
    protected void postGrowthyEvent(GrowthyEvent event)
    {
        if (event instanceof GrowthyStartEvent) {
            if (mStarted) {
                GLog.d(TAG, "Already Started.");
                return;
            } else if (TextUtils.isEmpty(mUserId)) {
                GLog.d(TAG, "UserID is Empty. Cannot start GROWTHY.");
                return;
            }

            GLog.d(TAG, "GROWTHY Start.");
            // Incrementing before generating makes the first session id begin with 1 instead of
            // the 0 used at construction.
            mSessionIndex.incrementAndGet();
            mSessionID = generateSessionId();
            trackInAppPurchase();
            // When this check refuses the start, mStarted stays false and the event is never
            // posted, so canSendLog keeps blocking later logs.
            if (!canSendLogWithLoginType(Type.START)) {
                return;
            }
            setStarted(true);
        }

        // Every event other than a refused start reaches the bus; this method applies no
        // canSendLog check to other event types.
        mEventBus.post(event);

        // The stop event is posted before the queue is flushed, so queued purchases reach the bus
        // after the stop.
        if (event instanceof GrowthyStopEvent) {
            GLog.d(TAG, "GROWTHY Stop.");
            flushPurchaseQueue();
            setStarted(false);
        }
    }

    protected void registerGrowthyManager(GrowthyOnlineManager onlineManager)
    {
        mEventBus.register(onlineManager);
    }

    public void setAdvertisingInfo(AdvertisingInfo advertisingInfo)
    {
        // Only an identifier that parses as a UUID is taken. Otherwise the previous values stay
        // and an error is logged.
        if (checkIsUuid(advertisingInfo.getAdvertisingId())) {
            // Copies the values into the held object rather than replacing it, so a reference
            // obtained earlier from getAdvertisingInfo sees the change.
            mAdvertisingInfo.setAdvertisingInfo(advertisingInfo.getAdvertisingId(),
                    advertisingInfo.getIsAdIdentifierEnabled());
            GLog.d(TAG, "Set ADID: " + mAdvertisingInfo.getAdvertisingId() + " IsAdIdentifierEnabled: "
                    + mAdvertisingInfo.getIsAdIdentifierEnabled());
        }
        else {
            GLog.e(TAG, "Invalid UUID string: " + advertisingInfo.getAdvertisingId());
        }
    }

    protected void setApplicationContext(Context context)
    {
        mAndroidContext = context;
    }

    /**
     * No checks are made on the values. An empty id blocks start events and purchase flushes, and
     * the login type feeds canSendLogWithLoginType.
     */
    protected void setUserId(String userId, GrowthyManager.LoginType loginType)
    {
        mUserId = userId;
        mLoginType = loginType;
    }

    protected void submitNetworkRequest(Runnable runnable)
    {
        // Once the executor is shut down, requests are dropped with a log line; calling submit
        // then would throw RejectedExecutionException.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            GLog.d(TAG, "executor is stopped. cannot send log.");
            return;
        }

        mExecutorService.submit(runnable);
    }

    protected void trackInAppPurchase()
    {
        // PURCHASE_NONE skips in-app purchase tracking entirely, which matches flushPurchaseQueue
        // returning early for the same option.
        if (mLoggingOption == GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }

        mIABEventManager.trackPurchaseData();
    }
}
