/*
 * Builds and runs one server call, either an event POST or a simple call to a fixed URL, each
 * chosen by its constructor. For events, getApiUrl and getEventPayload supply the target and the
 * form-encoded body that NetworkCall sends. sendEvent wraps that call in an Observable, and
 * dataSenderObserver turns the resulting string into a ResponseEvent for the listeners. A
 * CountDownLatch set from outside is released when the Observable completes, and the Context is
 * then dropped.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class NetworkApi {
    private Context context;
    private Event event;
    private EventActionListener actionListener;
    private CountDownLatch countDownLatch;
    private String simpleCallUrl;
    private NetworkSimpleCallListener simpleCallListener;

    /**
     * Consumes the string emitted by sendEvent. The event is first recorded as recently sent, and
     * then a response is produced and handed on.
     */
    Observer<String> dataSenderObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(String s) {
            addToRecentEvents();
            ResponseEvent response;
            // A queued event gets a synthetic "queued" response instead of parsing the server
            // text. It goes to the global listener if one is set, otherwise to
            // processResponseEvent.
            if (event.isQueued()) {
                response = new ResponseEvent();
                response.setName(event.getName());
                response.setType("queued");

                if(PelradexSDK.getInstance(context).globalEventActionListener!=null){
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(response);
                }else{
                    PelradexSDK.getInstance(context).processResponseEvent(response,null);
                }
            } else{
                // Non-queued events are built from the raw server string, which NetworkCall may
                // have extended with segments and serviceData.
                response = ResponseEvent.Build(s);
            }
            // The per-call listener receives the response in both branches, after the global
            // handling.
            if (actionListener != null) {
                actionListener.onResponse(response);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only printed. The latch is counted down only in onComplete.
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
            // The latch is released before the Context is cleared, so a waiting thread resumes
            // with this instance already detached from it.
            if (countDownLatch!= null)
                countDownLatch.countDown();
            context = null;
        }
    };

    /**
     * Event constructor. simpleCallUrl and simpleCallListener stay null, so this instance is meant
     * for sendEvent.
     */
    NetworkApi(Context context, Event event, EventActionListener eventActionListener) {
        this.context = context;
        this.event = event;
        this.actionListener = eventActionListener;
    }

    private static String URLEncode(String value) throws UnsupportedEncodingException {
        // Form-encodes with UTF-8, so a space becomes '+'.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Adds a lightweight copy of the event (name, timestamp and queued state)
     * to the recently sent events.
     */
    void addToRecentEvents( ) {
        // Only name, timestamp and queued flag are copied. Data and custom data are not kept in
        // the recent list.
        Event lightEvent = new Event(this.context);
        lightEvent.setName(this.event.getName());
        lightEvent.setTimestamp(this.event.getTimestamp());
        lightEvent.setQueued(this.event.isQueued());
        EventManager.getInstance(this.context).addToRecentSentEvents(lightEvent);
    }

    EventActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Used to retieve the URL that calls the server
     * The protocol used is always https and the property is retrieved
     * from the PelradexEnvironment value.
     *
     * @return A string representing an applications event url
     */
    String getApiUrl() {
        String apiUrl = PelradexSDK.getInstance(this.context).getEnvironment().getURL();
        if (PelradexSDK.getInstance(this.context).getEnvironment() != PelradexEnvironment.PRODUCTION && PelradexSDK.getInstance(context).getEnvironment() != PelradexEnvironment.WEBGLPRODUCTION) {
            apiUrl = "https://" + apiUrl;
        } else {
            apiUrl = "https://" + PelradexConfigManager.getInstance(context).spil.subDomain + apiUrl;
        }
        // The package name and event name are appended with no separator before the package name,
        // so the environment URL must already end accordingly.
        return apiUrl + PelradexSDK.getInstance(this.context).getApplicationPackageName() + "/" + this.event.getName();
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * This methods gets all the information stored in an event, encodes the data using UTF-8
     * and returns the form-encoded payload that is sent as the body of the event call.
     *
     * @return A String representing the event - UrlEncoded and ready to be sent
     */
    String getEventPayload() {
        try {
            String eventPayload = "";
            String eventLogPayload = "";
            String retry = "";
            // The retry reason is appended raw, not URL-encoded, at the end of both strings.
            if (event.hasRetryReason()) {
                retry = '&'+"retryreason"+'='+event.getRetryReason();
            }
            JsonObject send = new JsonObject();
            send.addProperty("id", EventManager.getInstance(this.context).getSendId());
            send.addProperty("ts", System.currentTimeMillis());
            // Minutes east of UTC including daylight saving. For example, 3600000 ms zone plus
            // 3600000 ms DST gives 7200000 / 60000 = 120.
            send.addProperty("timezoneOffset", (Calendar.getInstance(TimeZone.getDefault()).get(Calendar.ZONE_OFFSET) + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DST_OFFSET))/60000 );

            //User privacy status from storage
            int privStatus = PelradexSDK.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);

            // A readable copy for logging only. Its values are not encoded, and the spil token is
            // masked below.
            eventLogPayload = "PelradexSDK Event: ";
            eventLogPayload += "name=" + event.getName();
            eventLogPayload += "&data=" + event.data.toString();
            eventLogPayload += "&customData=" + event.customData.toString();
            eventLogPayload += "&send=" + send.toString();
            eventLogPayload += "&queued=" + ((event.isQueued()) ? 1 : 0);
            // A missing gdprStatus is stored as -1 and is sent as priv=0.
            if(privStatus > -1){
                eventLogPayload += "&priv=" + privStatus;
            }else{
                eventLogPayload += "&priv=" + 0;
            }
            eventLogPayload += retry;

            // name, data and customData are URL-encoded. The send JSON is appended as it is.
            eventPayload += "name=" + URLEncode(event.getName());
            eventPayload += "&data=" + URLEncode(event.data.toString());
            eventPayload += "&customData=" + URLEncode(event.customData.toString());
            eventPayload += "&send=" + send.toString();
            eventPayload += "&queued=" + ((event.isQueued()) ? 1 : 0);
            if(privStatus > -1){
                eventPayload += "&priv=" + privStatus;
            }else{
                eventPayload += "&priv=" + 0;
            }
            eventPayload += retry;

            // The debug flag comes after the retry reason, and the token comes last.
            if(PelradexConfigManager.getInstance(this.context).isDebugModeEnabled()){
                eventPayload += "&" + "debugMode=true";
                eventLogPayload += "&" + "debugMode=true";
            }

            // Spil token if exists
            if(event.getSpilToken() != null){
                eventPayload += "&spilToken=" + URLEncode(event.getSpilToken());
                eventLogPayload += "&spilToken=***";
            }



            LoggingUtil.d(eventLogPayload);
            LoggingUtil.d("Environment set to: "+PelradexSDK.getInstance(this.context).getEnvironment().getName());
            return eventPayload;
        } catch (Exception e) {
            // Any failure while building yields an empty body rather than an exception.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * This method will return an rx Observable with the response as a String.
     * The call itself is made by NetworkCall.
     *
     * @return The Observable with the String response
     */
    Observable<String> sendEvent() {
        // Each subscription performs a new network call. NetworkCall handles most failures itself
        // and returns its response string, so onError here sees only what escapes it.
        final NetworkApi api = this;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    emitter.onNext(NetworkCall.makeNetworkCall(context, api));
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * This method will return an rx Observable with the response as a String.
     * The call itself is made by NetworkSimpleCall; the listener, if set, receives the response first.
     *
     * @return The Observable with the String response
     */
    public Observable<String> sendSimpleCall() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // Simple calls use only the stored URL. No event, payload or Context is
                    // involved.
                    String response = NetworkSimpleCall.makeNetworkCall(simpleCallUrl);

                    // The listener is called on the subscribing thread before subscribers get
                    // onNext. If it throws, the emitter reports onError instead.
                    if(simpleCallListener!=null){
                        simpleCallListener.onSuccess(response);
                    }

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Must be set before subscribing for onComplete to release it.
     */
    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    /**
     * Simple-call constructor. event and actionListener stay null, so event-based methods do not
     * apply to this instance.
     */
    public NetworkApi(Context context, String simpleCallUrl, NetworkSimpleCallListener simpleCallListener) {
        this.context = context;
        this.simpleCallUrl = simpleCallUrl;
        this.simpleCallListener = simpleCallListener;
    }
}
