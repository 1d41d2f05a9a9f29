/*
 * Bounds a retry loop with a counter shared across calls: each scheduleRetry numbers the next
 * attempt, and either queues it on the shared scheduler after the configured delay or reports at
 * once that the limit is passed. Nothing here repeats an attempt by itself, and the counter goes
 * back to zero only through reset.
 */
package com.welvilix.trc.marketdata.client.common;

import com.welvilix.trc.marketdata.client.common.callbacks.RetryEventListener;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts retries for one listener. Each scheduleRetry calls onRetryAttempt after the configured
 * interval; once maxAttempts have been made it calls onRetryFailed instead. reset starts the count
 * again.
 */
public class RetryHandler {
    private final RetryConfig config;
    private final RetryEventListener listener;
    private final ScheduledExecutorService scheduler;
    /**
     * Atomic so that concurrent scheduleRetry calls each get their own attempt number.
     */
    private final AtomicInteger attempts = new AtomicInteger(0);
    private final Logger LOGGER = LoggerFactory.getLogger(RetryHandler.class);

    /**
     * Package-private: handlers come from RetryHandlerFactory, which passes in its single daemon
     * scheduler.
     */
    RetryHandler(RetryConfig config, RetryEventListener listener, ScheduledExecutorService scheduler) {
        this.config = config;
        this.listener = listener;
        this.scheduler = scheduler;
    }

    public void scheduleRetry() {
        // Numbering starts at 1; with maxAttempts 2, three calls give 1, 2, then 3, which fails.
        int attempt = attempts.incrementAndGet();
        if (attempt > config.getMaxAttempts()) {
            // Reports the limit rather than the overrun count; the counter keeps growing, so every
            // later call fails too until reset.
            listener.onRetryFailed(config.getMaxAttempts(), config);
            return;
        }
        // attempt is captured per call, so the delayed task reports the number handed out now, not
        // a later counter value.
        scheduler.schedule(() -> {
            try {
                listener.onRetryAttempt(attempt, config);
            } catch (RuntimeException ex) {
                // A throwing attempt is only logged; nothing here schedules another.
                LOGGER.warn("Retry attempt {} failed. (Reason='{}')", attempt, ex.getMessage());
            }
        }, config.getRetryIntervalMs(), TimeUnit.MILLISECONDS);
    }

    public void reset() {
        attempts.set(0);
    }
}
