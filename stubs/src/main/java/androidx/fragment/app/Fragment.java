package androidx.fragment.app;

/**
 * Stand-in for AndroidX's Fragment (served only as an AAR): the platform fragment, hosted by an
 * activity's own fragment manager.
 */
@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
