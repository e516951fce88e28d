// Stand-in for androidx.startup's InitializationProvider, which the work-runtime AAR adds to the
// app's manifest: when the app starts, it initializes WorkManager.
package androidx.startup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import androidx.work.WorkManager;

public final class InitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Unlike androidx.startup, which runs the initializers named in the manifest's metadata,
        // this stub always initializes WorkManager directly.
        WorkManager.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
