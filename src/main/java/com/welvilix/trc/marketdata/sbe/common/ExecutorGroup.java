/*
 * Spreads members across a fixed set of single-thread executors. When a member is first seen it
 * gets the executor with the fewest members and keeps it, so all work for one member runs in order
 * on one thread. A concurrent map holds each member's executor, and a list sorted by member count,
 * guarded by its own lock, picks the least-loaded one. Instances come from create, and shutdown
 * stops every executor.
 */
package com.welvilix.trc.marketdata.sbe.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorGroup {
    /**
     * Sorted by member count, ascending, after every change, so index 0 is always the least
     * loaded; read and written only while synchronized on this list. With a threadCount of 0, the
     * first new member fails in get(0).
     */
    private final ArrayList<ExecutorDetails> executorsOrderByUsage;
    private final ConcurrentHashMap<Object, ExecutorDetails> executorsPerMember = new ConcurrentHashMap<>();
    private final Logger LOGGER = LoggerFactory.getLogger(ExecutorGroup.class);

    private ExecutorGroup(int threadCount) {
        executorsOrderByUsage = IntStream.range(0, threadCount)
                .mapToObj((i) -> new ExecutorDetails())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private ExecutorDetails addIfAbsent(Object member) {
        // computeIfAbsent runs the lambda at most once per key, so a member is counted once.
        // Example with three executors: counts [0,0,0] become [1,0,0] after the first member,
        // which the stable sort turns into [0,0,1], so the next member lands on another idle
        // executor.
        return executorsPerMember.computeIfAbsent(member, k -> {
            synchronized (executorsOrderByUsage) {
                ExecutorDetails newExecutorDetails = executorsOrderByUsage.get(0);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Adding member {} to executor group {} (Executor='{}').", member, this, newExecutorDetails);
                }
                newExecutorDetails.incrementMemberCount();
                Collections.sort(executorsOrderByUsage);
                return newExecutorDetails;
            }
        });
    }

    public ExecutorService getExecutor(Object member) {
        ExecutorDetails executorDetails = addIfAbsent(member);
        return executorDetails.getExecutor();
    }

    public ExecutorService removeMember(Object member) {
        // A member not seen before is first assigned and counted here, then decremented below, so
        // its net count is unchanged. The member stays in executorsPerMember, so later calls for
        // it reuse this executor without counting it again.
        ExecutorDetails executorDetails = addIfAbsent(member);

        synchronized (executorsOrderByUsage) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Removing member {} from executor group {} (Executor='{}').", member, this, executorDetails);
            }
            executorDetails.decrementMemberCount();
            Collections.sort(executorsOrderByUsage);
        }
        return executorDetails.getExecutor();
    }

    public void shutdown() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Shutting down executor group {}.", this);
        }
        // Executors are stopped one after another under the lock, each waiting up to 60 seconds.
        // An interrupt on one is logged and the loop moves on to the rest.
        synchronized (executorsOrderByUsage) {
            executorsOrderByUsage.forEach((executorDetails) -> {
                try {
                    executorDetails.shutdown();
                } catch (InterruptedException e) {
                    LOGGER.warn("Interrupted while shutting down executor.", e);
                }
            });
        }
    }

    @ToString
    private static class ExecutorDetails implements Comparable<ExecutorDetails> {
        @Getter
        private final ExecutorService executor;
        private final AtomicInteger memberCount;
        private static final Logger LOGGER = LoggerFactory.getLogger(ExecutorDetails.class);

        public ExecutorDetails() {
            this.executor = Executors.newSingleThreadExecutor();
            this.memberCount = new AtomicInteger(0);
        }

        public void incrementMemberCount() {
            memberCount.incrementAndGet();
        }

        public void decrementMemberCount() {
            memberCount.decrementAndGet();
        }

        public void shutdown() throws InterruptedException {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Shutting down executor '{}'.", this);
            }
            executor.shutdown();
            // Queued tasks may still finish; this waits at most 60 seconds and returns whether or
            // not they have.
            executor.awaitTermination(60, TimeUnit.SECONDS);
        }

        @Override
        public int compareTo(ExecutorDetails o) {
            return Integer.compare(memberCount.get(), o.memberCount.get());
        }
    }

    /**
     * threadCount sets the number of executors. Each executor creates its thread only when its
     * first task is submitted.
     */
    public static ExecutorGroup create(int threadCount) {
        return new ExecutorGroup(threadCount);
    }
}
