package com.welvilix.trc.marketdata.client.common;

import com.welvilix.trc.marketdata.client.common.callbacks.RetryEventListener;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Creates RetryHandlers that share one daemon scheduler thread, so a factory can serve many
 * subscribers without keeping the JVM alive.
 */
public class RetryHandlerFactory {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "retry-handler");
        thread.setDaemon(true);
        return thread;
    });

    public RetryHandler createNew(RetryConfig config, RetryEventListener listener) {
        return new RetryHandler(config, listener, scheduler);
    }
}
