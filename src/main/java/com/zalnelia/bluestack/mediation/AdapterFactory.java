/*
 * Maps an ad server config's adapter name to an adapter class name and builds that adapter by
 * reflection through the injected instantiator. Every adapter gets four constructor arguments,
 * kept as two parallel lists of types and values. Most cases pass a copy of the config parameters
 * first, while the bidding cases put the whole AdServer config in that slot instead.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.util.AdapterInstantiator;
import com.zalnelia.bluestack.util.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterFactory {
    private static final String TAG = "a";

    /**
     * Does the reflective construction; this class only chooses the class name and the constructor
     * arguments.
     */
    private final AdapterInstantiator adapterLoader;

    public AdapterFactory(AdapterInstantiator adapterLoader) {
        this.adapterLoader = adapterLoader;
    }

    public AdsAdapter createAdapter(AdServer config, Context context, Handler loaderHandler, int timeoutMs)
            throws AdapterNotFoundError, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        String className;
        List<Class<?>> parameterTypes;
        List<Object> parameterValues;

        // Default constructor shape is (HashMap, Context, Handler, int). Index 0 is the only slot
        // the switch replaces, and it must be changed in both lists together so types and values
        // keep matching.
        parameterTypes = new ArrayList<>(ObjectLists.asList(HashMap.class, Context.class, Handler.class, int.class));
        // The parameter map is copied into a new HashMap so the value really is a HashMap,
        // matching the declared type whatever map getParams returns.
        parameterValues = new ArrayList<>(ObjectLists.asList(new HashMap<>(config.getParams()), context, loaderHandler, timeoutMs));

        switch (config.getAdapter()) {
            case "adMob":
                className = "com.zalnelia.bluestack.mediation.AdMobAdapter";
                DebugLog.d(TAG, "Admob selected: " + config);
                break;
            case "dfp":
                className = "com.zalnelia.bluestack.mediation.AdManagerAdapter";
                DebugLog.d(TAG, "DFP selected: " + config.toString());
                break;
            case "applovin":
                className = "com.zalnelia.bluestack.mediation.applovin.AppLovinAdapter";
                DebugLog.d(TAG, "AppLovin selected: " + config);
                break;
            case "prebid":
                className = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
                parameterTypes.set(0, AdServer.class);
                parameterValues.set(0, config);
                DebugLog.d(TAG, "In-App Header Bidding Adapter selected " + config);
                break;
            case "bidmachine":
                className = "com.zalnelia.bluestack.mediation.bidmachine.BidMachineAdapter";
                DebugLog.d(TAG, "BidMachine selected: " + config);
                break;
            case "mngperf":
                // When header bidder configs are present, the bidding adapter gets the full
                // AdServer as its first argument; an empty list selects the perf adapter with the
                // plain parameter map.
                className = config.getHeaderBidderConfigs().isEmpty() ? "com.zalnelia.bluestack.mediation.PerfAdapter" :
                        "com.zalnelia.bluestack.mediation.BiddingAdapter";
                if (!config.getHeaderBidderConfigs().isEmpty()) {
                    parameterTypes.set(0, AdServer.class);
                    parameterValues.set(0, config);
                    DebugLog.d(TAG, "Bluestack Bidding Adapter selected: " + config.toString());
                } else {
                    DebugLog.d(TAG, "Perf selected: " + config.toString());
                }
                break;
            case "smartAdServer":
                className = "com.zalnelia.bluestack.mediation.CallaraAdapter";
                DebugLog.d(TAG, "SmartAdServer selected: " + config.toString());
                break;
            default:
                DebugLog.d(TAG, "Adapter not found " + config.toString());
                // Unknown adapter names end here, so className is always assigned by the time the
                // call below runs.
                throw new AdapterNotFoundError(config.getAdapter());
        }

        // Any checked exception from the instantiator reaches the caller through the exceptions
        // declared on this method.
        return (AdsAdapter) adapterLoader.createAdapter(className, parameterTypes, parameterValues);
    }
}
