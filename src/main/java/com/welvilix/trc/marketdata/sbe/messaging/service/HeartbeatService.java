/*
 * A process-wide singleton sends heartbeat messages to registered clients whose links have gone
 * idle. Registering a client stores a State holding its interval and attaches a callback that
 * records heartbeats received from it. One scheduler thread checks every client every 500 ms and
 * sends a heartbeat once the time since its last activity reaches its interval. Callers report
 * outgoing traffic through updateLastActivityTime, so heartbeats go out only on idle links.
 */
package com.welvilix.trc.marketdata.sbe.messaging.service;

import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Heartbeat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatService {

    private static final AtomicReference<HeartbeatService> instance = new AtomicReference<>();
    private final ScheduledExecutorService scheduler;
    /**
     * Concurrent because the scheduler thread iterates this map while callers register and
     * unregister clients on other threads.
     */
    private final ConcurrentHashMap<SbeNettyClient, State> clientStates;
    private final Logger LOGGER = LoggerFactory.getLogger(HeartbeatService.class);

    private HeartbeatService() {
        this.scheduler = Executors.newScheduledThreadPool(1); // one thread
        this.clientStates = new ConcurrentHashMap<>();
        // With a 500 ms tick, a heartbeat can go out up to about 500 ms after the interval ends.
        // For example, with a 30 s interval and idle since t=0, it is sent at the first tick at or
        // after 30000 ms.
        scheduler.scheduleAtFixedRate(this::sendHeartbeats, 500, 500, TimeUnit.MILLISECONDS);
        LOGGER.debug("Heartbeat service started");
    }

    /**
     * Synchronized, so updateAndGet never retries and only one service, with one scheduler, is made.
     */
    public static synchronized HeartbeatService getInstance() {
        return instance.updateAndGet(current -> current == null ? new HeartbeatService() : current);
    }

    private void sendHeartbeats() {
        clientStates.forEach(this::sendHeartbeat);
    }

    private void sendHeartbeat(SbeNettyClient client, State state) {
        if(state.shouldSendHeartbeat()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending heartbeat to client {}", client);
            }
            // The activity time is reset before sending, so the next heartbeat waits a full
            // interval even when this send throws.
            state.updateLastActivityTime();
            try {
                client.send(Heartbeat.builder().build());
            } catch (RuntimeException ex) {
                // A client that closes before it is unregistered must not end the task for every
                // other client.
                LOGGER.warn("Failed to send heartbeat to client {}. (Reason='{}')", client, ex.getMessage());
            }
        }
    }

    public void registerClient(SbeNettyClient client, int heartBeatIntervalSeconds) {
        LOGGER.debug("Registering client {} with heartbeat interval of {} seconds", client, heartBeatIntervalSeconds);
        // Registering the same client again replaces its State, which restarts both of its timers.
        clientStates.put(client, new State(heartBeatIntervalSeconds));
        client.attachMessageCallback(Heartbeat.class, this::onHeartbeat);
    }

    private void onHeartbeat(SbeNettyClient client, Heartbeat hb) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Received heartbeat from client {}", client);
        }
        // The callback is attached only after the state is put and detached before it is removed,
        // so a registered client has a state here.
        clientStates.get(client).updateLastHeartbeatReceivedTime();
    }

    public void unregisterClient(SbeNettyClient client) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Unregistering client {}", client);
        }
        client.detachMessageCallback(Heartbeat.class);
        clientStates.remove(client);
    }

    public void updateLastActivityTime(SbeNettyClient client) {
        State state = clientStates.get(client);
        // Activity reported for a client that is not registered is ignored.
        if(state!=null) {
            state.updateLastActivityTime();
        }
    }

    private static class State {
        private final int heartBeatIntervalMs;
        private long lastActivityTime;
        private long lastHeartbeatReceivedTimeMs;

        private State(int heartBeatIntervalSeconds) {
            long time = System.currentTimeMillis();
            this.lastActivityTime = time;
            this.lastHeartbeatReceivedTimeMs = time;
            this.heartBeatIntervalMs = heartBeatIntervalSeconds * 1000;
        }

        public void updateLastActivityTime() {
            lastActivityTime = System.currentTimeMillis();
        }

        public void updateLastHeartbeatReceivedTime() {
            lastHeartbeatReceivedTimeMs = System.currentTimeMillis();
        }

        public Boolean shouldSendHeartbeat() {
            long timeElapsed = System.currentTimeMillis() - lastActivityTime;
            // An interval of zero or less makes every 500 ms tick send a heartbeat.
            return timeElapsed >= heartBeatIntervalMs;
        }
    }
}
