/*
 * Checks that AsyncTaskRunner.executeOnPrimarySafely still runs a task once the primary pool is
 * full. Ten LatchTasks each hold a pool thread on one shared latch, each confirmed started before
 * the next is submitted, and an eleventh task whose latch is already zero must then start within
 * five seconds.
 */
package app.util;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskRunnerTest {
    static class LatchTask extends AsyncTask<Void, Void, Void> {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release;

        LatchTask(CountDownLatch release) {
            this.release = release;
        }

        @Override
        protected Void doInBackground(Void... params) {
            started.countDown();
            try {
                // Waits at most ten seconds, so the threads are freed even if the test fails
                // before releasing the latch.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Test
    public void aTaskThePrimaryPoolRejectsRunsOnTheBackupPool() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The primary pool (set up by the application) holds ten threads and no queue.
        for (int i = 0; i < 10; i++) {
            LatchTask busy = new LatchTask(release);
            AsyncTaskRunner.executeOnPrimarySafely(busy);
            assertTrue(busy.started.await(5, TimeUnit.SECONDS));
        }
        // A latch created at zero lets await return at once, so this task finishes immediately
        // after signalling that it started.
        LatchTask rejected = new LatchTask(new CountDownLatch(0));
        AsyncTaskRunner.executeOnPrimarySafely(rejected);
        assertTrue(rejected.started.await(5, TimeUnit.SECONDS));
        // Lets the ten blocked tasks finish so their threads return to the pool.
        release.countDown();
    }
}
