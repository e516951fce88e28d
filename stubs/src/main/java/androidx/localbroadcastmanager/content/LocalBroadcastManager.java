// Stand-in for AndroidX LocalBroadcastManager (served only as an AAR): broadcasts within the process, delivered on the
// main thread to the receivers whose filter matches the intent's action.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.appContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        boolean sent = false;
        for (Object[] entry : new ArrayList<>(receivers)) {
            // Only the action is matched here, whereas the library runs the whole IntentFilter
            // match, so data, type and categories are ignored.
            if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
                handler.post(() -> receiver.onReceive(appContext, intent));
                sent = true;
            }
        }
        return sent;
    }
}
