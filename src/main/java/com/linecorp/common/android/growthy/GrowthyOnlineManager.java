/*
 * Collects tracked events into two bounded FIFO queues and sends them in batches through the
 * context's ServerCommunicater, along with profile, purchase, play time, return time and
 * advertising ID requests. Each queue holds at most 1000 entries, and the oldest entry is dropped
 * when a new one arrives at a full queue. start starts the HBScheduler, sends return time and the
 * advertising ID, then flushes both queues; stop flushes both queues, sends play time, then
 * suspends the scheduler. A failed batch, profile or purchase send registers a TimerTask on a
 * RetryTimer that calls the same send method again with the same data.
 */
package com.linecorp.common.android.growthy;

import d.e.a.h;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GrowthyOnlineManager class is used when online
 */
class GrowthyOnlineManager {

    /**
     * Log tag used by every GLog call in this class.
     */
    private static final String TAG = GrowthyOnlineManager.class.getSimpleName();

    /**
     * 蓄積可能な計測データの最大値 {@value}
     */
    private static final int MAX_METRICS_SIZE = 1000;

    /**
     * Created in the constructor, started in start and suspended in stop, so heartbeat scheduling
     * follows those two lifecycle calls.
     */
    private HBScheduler mHBScheduler;
    /**
     * イベントデータのキュー
     */
    private final BlockingQueue<JSONObject> mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    /**
     * シーケンシャルイベントデータのキュー
     */
    private final BlockingQueue<JSONObject> mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /**
     * コンテキストを参照する
     */
    private GrowthyContext mContext;

    /**
     * One timer per request kind, shared by all profile (or purchase) sends; each retry task
     * replaces the one set before on the same timer, and sendProfile and sendPurchase call cancel
     * on it before a new request.
     */
    private RetryTimer mSendProfileRetryTimer = RetryTimer.defaultTimer();
    private RetryTimer mSendPurchaseRetryTimer = RetryTimer.defaultTimer();

    /**
     * Holds the timers of event batches whose latest attempt failed: a timer is removed when its
     * retry starts and added back only if that retry fails, so a batch that has succeeded no
     * longer appears here.
     */
    private Set<RetryTimer> mSendEventsRetryTimers = new HashSet<RetryTimer>();
    private Set<RetryTimer> mSendSequentialEventsRetryTimers = new HashSet<RetryTimer>();

    /**
     * コンストラクタ
     */
    GrowthyOnlineManager(GrowthyContext context) {
        // NetworkReachability is initialized with the application context before the HBScheduler
        // is built, so reachability is set up before any heartbeat work begins.
        mContext = context;

        // Initialize NetworkReachability
        NetworkReachability.initialize(context.getApplicationContext());

        // Schedule HB
        mHBScheduler = new HBScheduler(context);
    }
    
    /**
     * キューに追加する
     * @param queue キュー
     * @param obj JSONObject
     */
    private void addQueue(final BlockingQueue<JSONObject> queue, final JSONObject obj) {
        // When the queue already holds MAX_METRICS_SIZE entries, the head is removed so the newest
        // event is kept; e.g. with 1000 queued, tracking a 1001st drops the first one tracked.
        if (queue.remainingCapacity() == 0) {
            try {
                GLog.d(TAG, "Queue is full. So take queue.");
                // 最初のイベントを取り除く
                queue.take();
            } catch (Exception e) {
                GLog.d(TAG, "Exception occurred when you take the queue.");
            }
        }
        // キューに追加
        if (!queue.offer(obj)) {
            GLog.d(TAG, "Failed to add the Queue.");
        }
    }

    /**
     * inputstreamをユニコードの文字列に変換する
     * @param inputStream inputstream
     * @return ユニコードの文字列
     */
    private static String inputStream2String(InputStream inputStream) {
        // Returns this empty string for a null stream or a read failure, so callers can always
        // append the result to a log message.
        String toreturn = "";
        if (inputStream == null) {
            return toreturn;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            // readLine strips line terminators, so the lines are joined with nothing between them;
            // a body of "a\nb" becomes "ab".
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            toreturn = sb.toString();
        } catch (Exception e) {
            // 読み込みに失敗した場合は空文字列を返す
        } finally {
            try {
                // Closing in finally releases the reader and the wrapped stream whether reading
                // succeeded or threw.
                in.close();
            } catch (IOException e) {
                // クローズ時のエラーは無視する
            }
        }

        return toreturn;
    }

    /**
     * 広告IDを送信する
     */
    private void sendAdvertisingID() {

        // The permission check runs on the caller's thread, so no thread is started when this log
        // type may not be sent.
        if (!mContext.canSendLog(GrowthyEvent.Type.ADTRACK)) {
            return;
        }

        // Reading the advertising info and starting the request run on a new thread instead of the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String advertisingID = mContext.getAdvertisingInfo().getAdvertisingId();
                final boolean isLAT = mContext.getAdvertisingInfo().getIsAdIdentifierEnabled();

                mContext.getServerCommunicater().sendAdvertisingID(advertisingID, isLAT, new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(final InputStream is, final int statusCode, Exception exception) {
                        // Only status 200 counts as success; any other code is logged, and no
                        // retry is scheduled for the advertising ID.
                        if (statusCode == 200) {
                            GLog.i(TAG, "sendAdvertisingID OK");
                        } else {
                            GLog.e(TAG, "sendAdvertisingID NG : " + statusCode);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * イベントを送る
     * @param events 一度に送るイベントのリスト
     * @param retryTimer 再送を行う
     */
    private void sendCustomEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        // The timer is taken out of the set before the resend so that a later failure can add it
        // back once, and a success leaves it out.
        if (retryTimer != null) {
            mSendEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendEvents(events, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, Exception exception) {
                // A success cancels the retry timer only when this call was itself a retry; a
                // first attempt has a null timer and needs nothing cancelled.
                if (responseCode == 200) {
                    GLog.i(TAG, "sendEvents OK");
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    // if response is not OK, send events again
                    GLog.e(TAG, "sendEvents NG : " + responseCode);
                    GLog.e(TAG, "sendEvents error response : " + inputStream2String(is));

                    // リトライのタイマーを設定します
                    RetryTimer newRetryTimer = retryTimer;
                    // The first failure of a batch creates a default timer; later failures reuse
                    // the same timer, so all retries of one batch share it.
                    if (newRetryTimer == null) {
                        newRetryTimer = RetryTimer.defaultTimer();
                    }
                    final RetryTimer retryTimerBlock = newRetryTimer;
                    TimerTask retryTask = new TimerTask() {
                        @Override
                        public void run() {
                            // もう一度リクエストを投げます
                            GLog.i(TAG, "retry sendEvents start");
                            // The retry resends the same captured list, so a batch's content stays
                            // fixed across retries, and events tracked later go out in a later
                            // flush.
                            sendCustomEvents(events, retryTimerBlock);
                        }
                    };
                    retryTimerBlock.setRetryTask(retryTask);
                    // Keeping the timer in the set records this batch as pending a retry until its
                    // next attempt starts.
                    mSendEventsRetryTimers.add(retryTimerBlock);
                    GLog.i(TAG, "size of mSendEventsRetryTimers is "+ mSendEventsRetryTimers.size());
                }
            }
        });
    }

    /**
     * playtimeを送信
     */
    private void sendPlayTime() {

        if (!mContext.canSendLog(GrowthyEvent.Type.PLAYTIME)) {
            return;
        }

        // Play time is read when the request is built, so it is the value at stop time, not at the
        // moment the response arrives.
        final long playtime = mContext.getPlayTime();
        mContext.getServerCommunicater().sendPlayTime(playtime, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, final Exception exception) {
                if (responseCode == 200) {
                    GLog.i(TAG, "sendPlayTime OK");
                } else {
                    GLog.e(TAG, "sendPlayTime NG : " + responseCode);
                }
            }
        });
    }

    /**
     * プロファイル送信
     */
    private void sendProfileExecute(final JSONObject json, final boolean isUpdate) {

        // Unlike event batches, a profile retry calls this method again directly, with the same
        // json and isUpdate, and registers its task on the single shared profile timer.
        mContext.getServerCommunicater().sendProfile(json, isUpdate, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, final Exception exception) {
                if (responseCode == 200) {
                    GLog.i(TAG, "sendProfile OK");
                } else {
                    GLog.e(TAG, "sendProfile NG : " + responseCode);
                    GLog.e(TAG, "sendProfile error response : " + inputStream2String(is));
                    // A failure schedules another attempt with the same arguments, so a profile is
                    // retried after each failure until a 200 response or until sendProfile cancels
                    // the timer.
                    TimerTask retryTask = new TimerTask() {
                        @Override
                        public void run() {
                            // もう一度リクエストを投げます
                            GLog.i(TAG, "retry sendProfile start");
                            sendProfileExecute(json, isUpdate);
                        }
                    };
                    mSendProfileRetryTimer.setRetryTask(retryTask);
                }
            }
        });
    }

    /**
     * 課金の履歴を送信する
     * @param payments 課金の履歴の情報を含むJSONObject
     */
    private void sendPurchaseExecute(final JSONObject payments) {
        // Same retry scheme as the profile send: each non-200 result registers a task on the
        // shared purchase timer that resends the same payments object.
        mContext.getServerCommunicater().sendPurchase(payments, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, final Exception exception) {
                if (responseCode == 200) {
                    GLog.i(TAG, "sendPurchase OK");
                } else {
                    GLog.e(TAG, "sendPurchase NG : " + responseCode);
                    GLog.e(TAG, "sendPurchase Error response : " + inputStream2String(is));
                    TimerTask retryTask = new TimerTask() {
                        @Override
                        public void run() {
                            // もう一度リクエストを投げます
                            GLog.i(TAG, "retry sendPurchase start");
                            sendPurchaseExecute(payments);
                        }
                    };
                    mSendPurchaseRetryTimer.setRetryTask(retryTask);
                }
            }
        });
    }

    /**
     * returntimeを送信
     */
    private void sendReturnTime() {

        if (!mContext.canSendLog(GrowthyEvent.Type.RETURNTIME)) {
            return;
        }

        // Return time is read at start, before the advertising ID is sent and the queues are
        // flushed.
        final long returnTime = mContext.getReturnTime();
        mContext.getServerCommunicater().sendReturnTime(returnTime, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, final Exception exception) {
                if (responseCode == 200) {
                    GLog.i(TAG, "sendReturnTime OK");
                } else {
                    GLog.e(TAG, "sendReturnTime NG : " + responseCode);
                }
            }
        });
    }

    /**
     * イベントを送る
     * @param events 一度に送るイベントのリスト
     * @param retryTimer 再送を行う
     */
    private void sendSequentialEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        // Follows the same retry scheme as sendCustomEvents, but uses its own endpoint and its own
        // set of timers, so sequential and custom batches retry independently.
        if (retryTimer != null) {
            mSendSequentialEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendSequentialEvents(events, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(final InputStream is, final int responseCode, Exception exception) {
                if (responseCode == 200) {
                    GLog.i(TAG, "sendSequentialEvents OK");
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                } else {
                    // if response is not OK, send events again
                    GLog.e(TAG, "sendSequentialEvents NG : " + responseCode);
                    GLog.e(TAG, "sendSequentialEvents error response : " + inputStream2String(is));

                    // リトライのタイマーを設定します
                    RetryTimer newRetryTimer = retryTimer;
                    if (newRetryTimer == null) {
                        newRetryTimer = RetryTimer.defaultTimer();
                    }
                    final RetryTimer retryTimerBlock = newRetryTimer;
                    TimerTask retryTask = new TimerTask() {
                        @Override
                        public void run() {
                            // もう一度リクエストを投げます
                            GLog.i(TAG, "retry sendSequentialEvents start");
                            sendSequentialEvents(events, retryTimerBlock);
                        }
                    };
                    retryTimerBlock.setRetryTask(retryTask);
                    mSendSequentialEventsRetryTimers.add(retryTimerBlock);
                    GLog.i(TAG, "size of mSendSequentialEventsRetryTimers is "+ mSendSequentialEventsRetryTimers.size());
                }
            }
        });
    }

    @h
    public void didUserChangeEvent (final GrowthyDidUserChangeEvent event) {
        GLog.d(TAG,"didUserChangeEvent");
    }
    
    @h
    public void flushAllEvents(final GrowthyFlushAllEvent event) {
        // Custom events are flushed before sequential events; null is passed because neither flush
        // method reads its event parameter.
        flushCustomEvents(null);
        flushSequentialEvents(null);
    }
    
    @h
    public void flushCustomEvents(final GrowthyFlushCustomEvent event) {
        final List<JSONObject> events;
        // Copy and clear run together under the queue's monitor; the copy keeps FIFO order, so a
        // batch lists events in the order they were tracked.
        synchronized (mEvents) {
            // イベントをコピーし、キューをクリアします
            events = new ArrayList<JSONObject>(mEvents);
            mEvents.clear();
        }

        // もしイベントがない場合
        if (events.size() == 0) {
            // An empty queue sends no request and creates no retry timer.
            GLog.d(TAG, "No event to send.");
            return;
        }

        // A null timer marks the first attempt of this batch.
        sendCustomEvents(events, null);
    }

    @h
    public void flushSequentialEvents(final GrowthyFlushSequentialEvent event) {
        final List<JSONObject> events;
        synchronized (mSequentialEvents) {
            // イベントをコピーし、キューをクリアします
            events = new ArrayList<JSONObject>(mSequentialEvents);
            mSequentialEvents.clear();
        }

        // もしイベントがない場合
        if (events.size() == 0) {
            GLog.d(TAG, "No SequentialEvent to send.");
            return;
        }

        // Passes null for the same reason as the custom flush: a timer appears only once this
        // batch has failed.
        sendSequentialEvents(events, null);
    }
    
    @h
    public void sendProfile(final GrowthyProfileEvent event) {
        if (mSendProfileRetryTimer != null) {
            // リクエストを送る前に前のタイマーのリクエストを停止します
            mSendProfileRetryTimer.cancel();
        }
        // The profile JSON and the update flag come from the event and are captured for any later
        // retry.
        sendProfileExecute(event.getProfile(), event.isUpdate());
    }
    
    @h
    public void sendPurchase(final GrowthyPurchaseEvent event) {
        // Cancels the purchase timer before a new purchase is sent, in the same way sendProfile
        // does for profiles.
        if (mSendPurchaseRetryTimer != null) {
            mSendPurchaseRetryTimer.cancel();
        }
        sendPurchaseExecute(event.getPurchase());
    }

    @h
    public void start(final GrowthyStartEvent event) {
        // The scheduler starts first; return time and the advertising ID are sent next, and events
        // queued while stopped are flushed last.
        if (mHBScheduler != null) {
            mHBScheduler.start();
        }
        sendReturnTime();
        sendAdvertisingID();
        this.flushAllEvents(null);
    }

    @h
    public void stop(final GrowthyStopEvent event) {
        // Queued events are flushed before play time is sent and before the scheduler is
        // suspended.
        this.flushAllEvents(null);
        sendPlayTime();
        if (mHBScheduler != null) {
            mHBScheduler.suspend();
        }
    }
    
    @h
    public void trackCustomEvent(final GrowthyCustomEvent event) {
        try {
            // If building the JSON throws, the event is logged and dropped, and the queue is left
            // unchanged.
            JSONObject paramsJson = event.toJsonObject();
            addQueue(mEvents, paramsJson);
        } catch (JSONException e) {
            GLog.e(TAG, "JSON exception.", e);
        }
    }

    @h
    public void trackSequentialEvent(final GrowthySequentialEvent event) {
        try {
            // A failed conversion drops only this sequential event; the sequential queue is left
            // unchanged.
            JSONObject paramsJson = event.toJsonObject();
            addQueue(mSequentialEvents, paramsJson);
        } catch (JSONException e) {
            GLog.e(TAG, "JSON exception.", e);
        }
    }
}
