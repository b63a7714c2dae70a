// Tests of ScTimer scheduling: a one-shot task runs after its delay, a periodic task repeats
// until cancelled.
package sun.serengeti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ScTimerTest {

    @Test
    public void taskRunsOnceAfterItsDelay() throws Exception {
        // The name is only passed to the timer; the second test uses the no-argument constructor.
        ScTimer timer = new ScTimer("ScTimerTest");
        final CountDownLatch ran = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        long start = System.nanoTime();
        timer.schedule(new ScTimerTask() {
            public void run() {
                runs.incrementAndGet();
                ran.countDown();
            }
        }, 200);
        // The 5 s bound makes a task that never runs fail the test instead of hanging it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        // The threshold is 190 rather than 200 ms, so a run measured up to 10 ms short of the
        // delay still passes.
        assertTrue("ran after " + elapsedMs + " ms", elapsedMs >= 190);
        // After another 300 ms, a count still at 1 shows the one-shot task did not repeat.
        Thread.sleep(300);
        assertEquals(1, runs.get());
        timer.cancel();
    }

    @Test
    public void periodicTaskRepeatsUntilCancelled() throws Exception {
        ScTimer timer = new ScTimer();
        final CountDownLatch threeRuns = new CountDownLatch(3);
        final AtomicInteger runs = new AtomicInteger();
        ScTimerTask task = new ScTimerTask() {
            public void run() {
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        };
        // With no initial delay and a 50 ms period, three runs need about 100 ms, well inside the
        // 5 s wait.
        timer.schedule(task, 0, 50);
        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
        // cancel gives true here because the task is still scheduled; the second cancel below
        // gives false.
        assertTrue(task.cancel());
        int after = runs.get();
        Thread.sleep(200);
        // One more run is allowed for a run that may already have begun when cancel returned.
        assertTrue(runs.get() <= after + 1);
        assertFalse(task.cancel());
        timer.cancel();
    }
}
