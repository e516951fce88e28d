package androidx.recyclerview.widget;

/** Stand-in for AndroidX's DefaultItemAnimator: the stand-in RecyclerView does not animate. */
public class DefaultItemAnimator {
}
