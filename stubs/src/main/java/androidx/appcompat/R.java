// Stand-in for androidx.appcompat's resources (served only as an AAR): the attributes the app names, as the platform's.
package androidx.appcompat;

public final class R {
    public static final class attr {
        public static final int borderlessButtonStyle = android.R.attr.borderlessButtonStyle;
    }
}
