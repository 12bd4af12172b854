/*
 * Checks two threading helpers. MessageHandler queues its callbacks on the main looper, so nothing
 * arrives until the Robolectric looper is idled. CountdownThread reports its ticks from another
 * thread and is joined before they are read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    @Test
    public void errorTextArrivesAsWhatMinusOneAndDataKeepsItsKey() {
        List<Object[]> got = new ArrayList<>();
        MessageHandler handler = new MessageHandler((what, b, errText) -> got.add(new Object[]{what, b, errText}));

        handler.sendErrorText("boom");
        handler.sendInt(7, "n", 42);
        handler.sendString(8, "s", null);
        // Idling delivers the three queued messages in the order they were sent, which the
        // index-based asserts below rely on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, got.size());
        assertEquals(-1, got.get(0)[0]);
        assertNull(got.get(0)[1]);
        assertEquals("boom", got.get(0)[2]);
        assertEquals(42, ((Bundle) got.get(1)[1]).getInt("n"));
        // A null string arrives as an empty string under the same key.
        assertEquals("", ((Bundle) got.get(2)[1]).getString("s"));
    }

    @Test
    public void countdownEndsWithOneLastTickThatIsNotRunning() throws Exception {
        List<String> ticks = new ArrayList<>();
        CountdownThread thread = new CountdownThread(2, (second, running) -> {
            // Guarded because the ticks are added from the countdown thread, not the test thread.
            synchronized (ticks) {
                ticks.add(second + ":" + running);
            }
        });
        // With a count of 2 the expected ticks are 1 while running, then 0 with running false;
        // join waits at most 5 seconds.
        thread.join(5000);
        assertEquals(List.of("1:true", "0:false"), ticks);
    }
}
