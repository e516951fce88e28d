package androidx.recyclerview.widget;

import android.content.Context;

/** Stand-in for AndroidX's DividerItemDecoration: dividers between the items of a list. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public DividerItemDecoration(Context context, int orientation) {
    }
}
