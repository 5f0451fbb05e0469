package com.ads.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ads.device.DeviceInfo;
import com.ads.logging.AdsLogger;
import com.ads.net.HttpRequest;
import com.ads.net.HttpResponse;
import com.ads.net.request.HttpMethod;
import com.ads.net.request.RequestListener;
import com.a.utils.CommonUtils;
import com.a.utils.FileBasedQueue;
import com.a.utils.HandlerUtils;
import com.a.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p/>
 * EventSender is singleton class that sends event requests from file based event queue.
 * Event url is sent with GET or POST method
 */
public class EventSender {

  // minimum interval before the same event is sent again
  private static int intervalSeconds = 3;

  /**
   * defines current state of the queue
   */
  private enum SenderState {
    // nothing to do for sending url request
    IDLE,

    // url request is running
    RUNNING,

    // the queue is suspended
    PAUSE
  }

  /**
   * An interface that listens events sent.
   * To receive events, perform <code>setListener</code> method with implemented instance.
   */
  public interface EventCallback {

    /**
     * An url is going to be sent.
     *
     * @param urlStr current url
     */
    void onStartEvent(String urlStr);

    /**
     * Url send process finished.
     *
     * @param urlStr  current url
     * @param success true if successful otherwise on error
     */
    void onFinishEvent(String urlStr, boolean success);

    /**
     * Retry sending url which is failed due to temporary problem.
     *
     * @param urlStr current url
     * @param retry  retry count
     */
    void onRetryEvent(String urlStr, int retry);
  }

  /**
   * singleton instance
   */
  private static class InstanceHolder {
    private final static EventSender instance = new EventSender();
  }

  public static EventSender getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * context
   */
  private Context context;

  /**
   * Instance of event callback
   */
  private EventCallback listener;

  /**
   * file based queue for storing url events
   */
  private FileBasedQueue eventStore = null;

  /**
   * instance for request event
   */
  private RequestListener loadListener;

  /**
   * current state of the queue
   */
  private EventSender.SenderState state;

  /**
   * event currently being sent
   */
  private JSONObject currentEvent;

  /**
   * maximum retry count
   */
  private int maxRetries = 5;

  /**
   * delay seconds between retries
   */
  private int retryDelaySeconds = 30;

  /**
   * last event sent time (milliseconds)
   */
  private long lastSendTime = 0;

  /**
   * Handler for scheduling subsequent processQueue() method
   */
  private Handler handler;

  /**
   * HashMap params
   */
  private HashMap<String, String> params;

  /**
   * task for scheduling processQueue()
   */
  private Runnable processTask = new Runnable() {
    public void run() {
      EventSender.this.processQueue();
    }
  };

  /**
   * task for scheduling retryEvent()
   */
  private Runnable retryTask = new Runnable() {
    public void run() {
      EventSender.this.retryEvent();
    }
  };

  /**
   * Initialize the singleton sender.
   *
   * @param context context
   */
  public static void init(Context context) {

    EventSender sender = getInstance();
    sender.context = context;
    sender.state = SenderState.IDLE;
    sender.handler = sender.createHandler();
    sender.params = new HashMap<String, String>();

    // The file-backed queue is opened only once, so events saved by a previous process stay
    // queued.
    if (sender.eventStore == null) {
      sender.eventStore = FileBasedQueue.getInstance("event", context);
    }

    // A nonzero stored retry count means an event was mid-retry when the process ended. That event
    // is made current again so its retries continue instead of restarting at zero.
    if (sender.hasRetries()) {
      sender.currentEvent = sender.peekEvent();
    }
  }

  /**
   * Pause event managing. event management resumes when resume() is called.
   */
  public static void pause() {
    EventSender sender = getInstance();
    // Both pending tasks are removed and the state set to PAUSE. processQueue and retryEvent also
    // check for PAUSE before doing anything.
    sender.handler.removeCallbacks(sender.processTask);
    sender.handler.removeCallbacks(sender.retryTask);
    sender.state = SenderState.PAUSE;
  }

  /**
   * Resume event managing. Call this method to restart the paused queue.
   */
  public static void resume() {
    EventSender sender = getInstance();
    // If a retry was waiting, it is sent at once (later failures keep the backoff), unless one is
    // already under way. Otherwise the sender goes back to IDLE and processes the queue.
    if (sender.hasRetries()) {
      if (sender.state != SenderState.RUNNING) {
        sender.state = SenderState.RUNNING;
        sender.handler.post(sender.getRetryTask());
      }
    } else {
      sender.state = SenderState.IDLE;
      sender.handler.post(sender.processTask);
    }
  }

  /**
   * Set an event callback instance to receive events.
   *
   * @param listener url sender event listener
   */
  public static void setListener(EventCallback listener) {
    getInstance().listener = listener;
  }

  /**
   * private constructor
   */
  private EventSender() {
  }

  private boolean useMainLooper;

  /**
   * Create the handler once, either on the main looper or on a dedicated thread.
   *
   * @return handler instance
   */
  private Handler createHandler()
  {
      // The handler is created once and reused on later init() calls. This way a repeated init
      // starts no extra HandlerThread.
      if (handler == null) {
          if (useMainLooper) {
              this.handler = new Handler(Looper.getMainLooper());
          } else {
              HandlerThread thread = new HandlerThread("sampleAdsLibraryEvent");
              thread.start();
              this.handler = new Handler(thread.getLooper());
          }
      }
      return this.handler;
  }

  private String fillPlaceholders(String urlString)
  {
      urlString = this.replaceParams(urlString, this.params);

      // Every placeholder is filled when the event is enqueued, not when it is sent. __SDK_TIME__
      // therefore records enqueue time in whole seconds, even after retries.
      urlString = urlString.replace("__SDK_TIME__", CommonUtils.urlEncode(String.valueOf(System.currentTimeMillis() / 1000)));
      urlString = urlString.replace("__USER_AGENT__", CommonUtils.urlEncode(DeviceInfo.getUserAgent()));
      urlString = urlString.replace("__OS_VERSION__", CommonUtils.urlEncode(DeviceInfo.getOsVersion()));
      // __OS__ is replaced after __OS_VERSION__. Reversing the order would rewrite the prefix of
      // __OS_VERSION__ and leave "_VERSION__" behind.
      urlString = urlString.replace("__OS__", CommonUtils.urlEncode(DeviceInfo.getOs()));
      urlString = urlString.replace("__MODEL__", CommonUtils.urlEncode(DeviceInfo.getModel()));
      urlString = urlString.replace("__HARDWARE_VERSION__", CommonUtils.urlEncode(String.valueOf(1)));
      urlString = urlString.replace("__MAKER__", CommonUtils.urlEncode(DeviceInfo.getMaker()));
      urlString = urlString.replace("__LANGUAGE__", CommonUtils.urlEncode(DeviceInfo.getLanguage(this.context)));
      urlString = urlString.replace("__DEVICE_TYPE__", CommonUtils.urlEncode(String.valueOf(DeviceInfo.getDeviceType(this.context))));
      urlString = urlString.replace("__COUNTRY__", CommonUtils.urlEncode(DeviceInfo.getCountry(this.context)));
      urlString = urlString.replace("__CONNECTION_TYPE__", CommonUtils.urlEncode(String.valueOf(DeviceInfo.getConnectionType(this.context))));
      urlString = urlString.replace("__CARRIER_NAME__", CommonUtils.urlEncode(DeviceInfo.getCarrierName(this.context)));
      urlString = urlString.replace("__APP_VERSION__", CommonUtils.urlEncode(DeviceInfo.getAppVersion(this.context)));
      urlString = urlString.replace("__APP_BUNDLE__", CommonUtils.urlEncode(DeviceInfo.getAppBundle(this.context)));
      urlString = urlString.replace("__IFA__", CommonUtils.urlEncode(DeviceInfo.getIfa(this.context)));

      return urlString;
  }

  /**
   * Replaces every key of the map found in the string with its url encoded value.
   *
   * @param urlString string to fill
   * @param map       keys and values to replace
   * @return filled string
   */
  private String replaceParams(String urlString, HashMap<String, String> map)
  {
      if (map != null) {
          for (Map.Entry<String, String> entry : map.entrySet()) {
              urlString = urlString.replace(entry.getKey(), CommonUtils.urlEncode(entry.getValue()));
          }
      }
      return urlString;
  }

    /**
     * Enqueue url and save it to file.
     *
     * @param url url to send
     */
  public static void sendGet(String url) {
      enqueue("GET", getInstance().fillPlaceholders(url), null, null);
  }

    /**
     * Enqueue url with extra params and save it to file.
     *
     * @param url    url to send
     * @param params keys and values to replace in the url
     */
    public static void sendGetWithParams(String url, HashMap<String, String> params)
    {
        EventSender sender = getInstance();
        // Device placeholders are filled first and the caller's params after, both url-encoded.
        // This means a caller key that also appears in this.params has already been replaced.
        String actualURL = sender.replaceParams(sender.fillPlaceholders(url), params);

        enqueue("GET", actualURL, null, null);
    }

    /**
     * Enqueue param and save it to file.
     *
     * @param url      url to send
     * @param value    params to post
     */
    public static void sendPost(String url, JSONObject value) {
        // The body is stored under "pramString", the same key getPramString and isCurrentEvent
        // read back. Renaming it here alone would send POST requests with no body.
        enqueue("POST", getInstance().fillPlaceholders(url), "pramString", value.toString());
    }

    /**
     * Add events.
     *
     * @param sendType GET, POST
     * @param url url to send
     * @param key params's key
     * @param value params's value
     */
    private static void enqueue(String sendType, String url, String key, String value)
    {
        EventSender sender = getInstance();
        Map<String, String> data = new HashMap<String, String>();
        data.put("sendType", sendType);
        data.put("url", url);

        if( sendType.equals("POST") ) {
            // An empty POST body is not stored, so the request goes out with a null param.
            if( CommonUtils.isNotEmpty(key) && CommonUtils.isNotEmpty(value) ) {
                data.put(key, value);
            }
        }

        sender.eventStore.addAndSave(new JSONObject(data));
        sender.handler.post(sender.getProcessTask());
    }
    /**
     * Reset internal variables related to event sending.
     */
    public static void reset() {
    EventSender sender = getInstance();
    sender.lastSendTime = 0;
    sender.state = SenderState.IDLE;
  }

  /**
   * If using the main looper runnable is created because the handler is attached to main looper.
   *
   * @return runnable to perform process queue
   */
  private Runnable getProcessTask()
  {
      // On the main looper a new Runnable is returned each time, so removeCallbacks in pause()
      // does not cancel it. On the dedicated thread, the shared processTask is returned instead.
      return this.useMainLooper ? new Runnable() {
          public void run() {
              EventSender.this.processQueue();
          }
      } : this.processTask;
  }

  /**
   * extract event data from the queue and initiates the request
   */
  private void processQueue() {
    // While a request or retry is in flight, the state is RUNNING, so extra posts from enqueue()
    // are ignored. This keeps only one event being sent at a time.
    if(state.equals(SenderState.RUNNING) || isBlocked()) {
      return;
    }

    // peekEvent returns currentEvent whenever it is set, so an unfinished event always stays at
    // the head. The previous value is kept only for the duplicate-send check.
    JSONObject previousEvent = this.currentEvent;
    this.currentEvent = this.peekEvent();

    if (this.currentEvent != null) {
      boolean sendNow = false;

      // The same event is being sent again right after the previous attempt. It is sent only after
      // intervalSeconds since lastSendTime; otherwise processQueue is rescheduled for
      // intervalSeconds later and the state is set to IDLE.
      if (isCurrentEvent(previousEvent)) {
        if (System.currentTimeMillis() >= (lastSendTime + (intervalSeconds * 1000))) {
          sendNow = true;
        } else {
          HandlerUtils.postDelayed(this.handler, getProcessTask(), intervalSeconds * 1000);
        }
      } else {
        sendNow = true;
      }

      if(sendNow) {
        state = SenderState.RUNNING;
        sendCurrentEvent();
      } else {
        state = SenderState.IDLE;
      }
    } else {
      // An empty queue clears lastSendTime, so the next event is never held back by the interval
      // check.
      reset();
    }
  }

  private boolean isBlocked() {
    // Being offline blocks sending just like a pause, but nothing is rescheduled. Sending restarts
    // on the next enqueue, resume or finished event.
    return state.equals(SenderState.PAUSE) || (! CommonUtils.isNetworkConnected(context));
  }

  /**
   * Compare current event and given event
   *
   * @param event compare event
   * @return if event is the same return true.
   */
  private boolean isCurrentEvent(JSONObject event) {

    if (event == null || this.currentEvent == null) {
      return false;
    }

    String sendType = getSendType();
      boolean result = event.optString("url", "").equals(getUrl());

      // A GET event matches on url alone. A POST event must also carry the same pramString body.
      if (CommonUtils.isEmpty(sendType) || "GET".equals(sendType)) {
          return result;
      } else {
          result = result && event.optString("pramString", "").equals(getPramString());
      }

    return result;
  }

  /**
   * If using the main looper runnable is created because the handler is attached to main looper.
   *
   * @return runnable to perform retry url event
   */
  private Runnable getRetryTask() {
    return useMainLooper ? new Runnable() {
      public void run() {
        EventSender.this.retryEvent();
      }
    } : this.retryTask;
  }

  /**
   * Resend the current url after a failed attempt
   */
  private void retryEvent() {
    // Offline, the sender goes back to IDLE so that the next enqueue sends the event again.
    if(isBlocked()) {
      if (state == SenderState.RUNNING) {
        state = SenderState.IDLE;
      }
      return;
    }

    // The retry count is kept in shared preferences rather than in memory, so it survives a
    // process restart. init() uses it to pick the interrupted event back up.
    int retry = PreferenceHelper.getInt(context, "VeltaNexLibrary", "eventRetry", 0);

    if (listener != null) {
      listener.onRetryEvent(CommonUtils.urlDecode(getUrl()), retry);
    }

    AdsLogger.debug("retry event request (url = " + CommonUtils.urlDecode(getUrl()) + ", count = " + retry + ")");
    sendCurrentEvent();
  }

  /**
   * Called when url event is finished
   */
  private void finishCurrentEvent()
  {
    // The event is removed and the retry count reset before the next event is posted. Otherwise
    // the next event would inherit the old retry count.
    removeCurrentEvent();
    PreferenceHelper.putInt(context, "VeltaNexLibrary", "eventRetry", 0);

    // A paused sender stays paused. The next event is scheduled only when resume() is called.
    if (state != SenderState.PAUSE) {
      state = SenderState.IDLE;
      handler.post(getProcessTask());
    }
  }

  /**
   * Gets the first event in eventStore
   *
   * @return first event in eventStore
   */
  private synchronized JSONObject peekEvent()
  {
    // A set currentEvent takes precedence over the store head. This is what pins a failed event
    // until finishCurrentEvent clears it.
    JSONObject currentEvent = null;
    if (this.currentEvent != null) {
      currentEvent = this.currentEvent;
    } else if(eventStore.size() > 0) {
      currentEvent = eventStore.peekHead();
    }
    return currentEvent;
  }

  /**
   * Removes the current event from eventStore
   */
  private void removeCurrentEvent()
  {
    if(currentEvent != null) {
      eventStore.remove(currentEvent);
      this.currentEvent = null;
    }
  }

  /**
   * Send current url request
   *
   */
    private void sendCurrentEvent() {
        lastSendTime = System.currentTimeMillis();

        String urlStr = this.getUrl();
        String param = this.getPramString();
        if (listener != null) {
            listener.onStartEvent(urlStr);
        }


        AdsLogger.debug("sQueue urlStr : " + urlStr);

        // An event without a url can never succeed, so it is reported as failed and dropped
        // instead of retried.
        if (CommonUtils.isEmpty(urlStr)) {
            if (listener != null) {
                listener.onFinishEvent(CommonUtils.urlDecode(urlStr), false);
            }

            finishCurrentEvent();
            return;
        }

        HttpRequest httpRequest = null;
        String sendType = this.getSendType();

        // A missing sendType is treated as GET.
        if (CommonUtils.isEmpty(sendType) || "GET".equals(sendType)) {
            httpRequest = new HttpRequest(context, this.getLoadListener(), urlStr, HttpMethod.GET, 60000, 60000);
        } else {
            httpRequest = new HttpRequest(context, this.getLoadListener(), urlStr, HttpMethod.POST, param, 60000, 60000);
        }
        // the request could not be started
        if (!httpRequest.execute()) { // FAILED
            if (listener != null) {
                listener.onFinishEvent(CommonUtils.urlDecode(urlStr), false);
            }

            httpRequest.cancel();

            this.state = SenderState.IDLE;
            HandlerUtils.postDelayed(handler, getProcessTask(), 1000);
        }
    }

    private RequestListener getLoadListener()
    {
        if(loadListener == null) {
            loadListener = new RequestListener() {
                @Override
                public void finishLoad(HttpResponse httpResult) {
                    if(!httpResult.hasError() && httpResult.isSuccess()) {
                          if (listener != null) {
                            listener.onFinishEvent(CommonUtils.urlDecode(httpResult.getUrl()), true);
                          }

                        AdsLogger.debug("send event url = " + CommonUtils.urlDecode(httpResult.getUrl()));
                        finishCurrentEvent();
                    } else {
                        // on failure, retry sending url if it is known
                        String reason = httpResult.getErrorMessage();
                        AdsLogger.debug("failed to send event url = " + CommonUtils.urlDecode(httpResult.getUrl()) + ", reason = " + reason);

                        // Only a response that carries its url is retried. One without a url is
                        // reported as failed and the event is removed.
                        if(CommonUtils.isNotEmpty(httpResult.getUrl())) {
                            scheduleRetry();
                        } else {
                            if (listener != null) {
                                listener.onFinishEvent(CommonUtils.urlDecode(httpResult.getUrl()), false);
                            }

                            finishCurrentEvent();
                        }
                    }
                }
            };
        }

        return loadListener;
    }

  private void scheduleRetry()
  {
    // Paused or with no network, nothing is scheduled. The event stays at the head with its stored
    // retry count and waits for resume() or, when not paused, the next enqueue.
    if (CommonUtils.isNetworkConnected(context) && state != SenderState.PAUSE) {
      state = SenderState.RUNNING;

      int retryCnt = this.getRetryCount();
      this.incrementRetryCount();

      // The count was read before incrementing, so with maxRetries 5 there are five scheduled
      // retries. The sixth failure drops the event and reports it as failed.
      if (retryCnt < maxRetries) {
        if (CommonUtils.isNetworkConnected(context)) {
          // Backoff grows with the square of the retry count read before incrementing, so the
          // first retry fires immediately. With retryDelaySeconds 30, the delays are 0, 30, 120,
          // 270 and 480 seconds for counts 0 to 4.
          int delay = retryCnt * retryCnt * retryDelaySeconds * 1000;
          AdsLogger.debug("wait before retry event(" + (delay / 1000) + " sec)");
          HandlerUtils.postDelayed(handler, getRetryTask(), delay);
        }
      } else {
        if (listener != null) {
          listener.onFinishEvent(CommonUtils.urlDecode(getUrl()), false);
        }

        finishCurrentEvent();
      }
    } else if (state != SenderState.PAUSE) {
      state = SenderState.IDLE;
    }
  }

  /**
   * Reads the retry count value from shared preferences
   *
   * @return value of event retry count
   */
  private int getRetryCount()
  {
    return PreferenceHelper.getInt(context, "VeltaNexLibrary", "eventRetry", 0);
  }

  private boolean hasRetries()
  {
    // The count is above zero only between a failed attempt and finishCurrentEvent.
    return this.getRetryCount() > 0;
  }

  /**
   * increment retry count by 1 and save it to shared preferences
   */
  private void incrementRetryCount()
  {
    int count = this.getRetryCount() + 1;
    PreferenceHelper.putInt(context, "VeltaNexLibrary", "eventRetry", count);
  }

  /**
   * Return current loading url
   *
   * @return current url
   */
  public String getUrl() {
    return this.currentEvent != null ? this.currentEvent.optString("url", null) : null;
  }

  /**
   * Return send type of the current event
   *
   * @return current send type
   */
  public String getSendType()
  {
    return this.currentEvent != null ? this.currentEvent.optString("sendType", null) : null;
  }

  /**
   * Return post params of the current event
   *
   * @return current pramString
   */
  public String getPramString()
  {
      return this.currentEvent != null ? this.currentEvent.optString("pramString", null) : null;
  }
}
