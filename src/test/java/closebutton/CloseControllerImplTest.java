/*
 * Checks CloseControllerImpl's two ways to close on Robolectric's main looper. The close button
 * works only once its countdown has run, and a controller with a countdown of 0 closes itself when
 * its duration runs out. Time moves only through idleFor, so the clock at each step is exact.
 */
package closebutton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.callara.displaysdk.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseControllerImplTest {

    @Test
    public void theCloseButtonClosesOnlyAfterItsCountdownAndTheDurationClosesByItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambdas count closes, since Java lambdas capture only
        // effectively final locals.
        int[] closes = {0};
        CloseControllerImpl controller = new CloseControllerImpl(activity, 5000, 3000, new CloseButtonView(activity));
        controller.setListener(() -> closes[0]++);
        View button = controller.getView().findViewById(R.id.close_button);
        controller.resume();

        button.performClick();
        // 2500 ms is short of the 3000 ms countdown, so the earlier click did nothing and the
        // button still cannot close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(controller.canClose());
        assertTrue(closes[0] == 0);

        // 600 ms more makes 3100 ms, past the countdown, so one click now closes once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(controller.canClose());
        button.performClick();
        assertTrue(closes[0] == 1);

        // With a countdown of 0 and a duration of 5000, idling 5100 ms makes this controller close
        // by itself, which raises the count to 2.
        CloseControllerImpl timed = new CloseControllerImpl(activity, 5000, 0, new CloseButtonView(activity));
        timed.setListener(() -> closes[0]++);
        timed.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(closes[0] == 2);
    }
}
