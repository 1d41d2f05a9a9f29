/*
 * Takes one RetryHandler through a full cycle: two delayed attempts, the failure on the third
 * call, and numbering that starts again after reset.
 */
package com.welvilix.trc.marketdata.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvilix.trc.marketdata.client.common.callbacks.RetryEventListener;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RetryHandlerTest {
    /**
     * Filled from the scheduler thread or from the test thread, and polled by the test.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    void attemptsAfterTheIntervalThenGivesUpAndResetStartsOver() throws InterruptedException {
        // Two attempts 50 ms apart keep the test short while the delay can still be measured.
        RetryConfig config = RetryConfig.builder().isEnabled(true).maxAttempts(2).retryIntervalMs(50).build();
        RetryHandler handler = new RetryHandlerFactory().createNew(config, new RetryEventListener() {
            @Override
            public void onRetryAttempt(int attempt, RetryConfig settings) {
                events.add("attempt " + attempt);
            }

            @Override
            public void onRetryFailed(int attempt, RetryConfig settings) {
                events.add("failed " + attempt);
            }
        });
        long start = System.nanoTime();
        handler.scheduleRetry();
        assertEquals("attempt 1", events.poll(5, TimeUnit.SECONDS));
        // The first attempt must not run before 50 ms have passed since scheduleRetry.
        assertEquals(true, System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));
        handler.scheduleRetry();
        assertEquals("attempt 2", events.poll(5, TimeUnit.SECONDS));
        handler.scheduleRetry();
        // The third call passes maxAttempts 2 and reports 2, the limit, at once on the test thread
        // with no delay.
        assertEquals("failed 2", events.poll(5, TimeUnit.SECONDS));
        handler.reset();
        handler.scheduleRetry();
        // reset sets the counter to zero, so numbering starts at 1 again.
        assertEquals("attempt 1", events.poll(5, TimeUnit.SECONDS));
    }
}
