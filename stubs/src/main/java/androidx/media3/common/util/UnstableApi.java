// Stand-in for AndroidX Media3 (media player library served only as an AAR): marks the APIs that may change.
package androidx.media3.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UnstableApi {
}
