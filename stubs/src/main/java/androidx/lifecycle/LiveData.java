// Stand-in for androidx.lifecycle's LiveData (served only as an AAR): a value held on the main
// thread and handed to the observers registered with observeForever.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
    private final List<Observer<? super T>> observers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean set;
    private T value;

    private static void assertMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
        }
    }

    public void observeForever(Observer<? super T> observer) {
        assertMainThread("observeForever");
        if (observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        if (set) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        assertMainThread("removeObserver");
        observers.remove(observer);
    }

    public T getValue() {
        return value;
    }

    protected void setValue(T value) {
        assertMainThread("setValue");
        this.value = value;
        this.set = true;
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }

    protected void postValue(T value) {
        // Each post dispatches its own value here, whereas the library keeps only the latest value
        // when several posts arrive before the main thread runs.
        main.post(() -> setValue(value));
    }
}
