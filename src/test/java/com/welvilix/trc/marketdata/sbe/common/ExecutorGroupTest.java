/*
 * Checks that ExecutorGroup gives each new member the executor with the fewest members, returns
 * the same executor for a repeated member, and counts a removed member's slot as free again.
 */
package com.welvilix.trc.marketdata.sbe.common;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

class ExecutorGroupTest {

    @Test
    void newMemberGetsTheLeastUsedExecutor() {
        ExecutorGroup group = ExecutorGroup.create(2);
        ExecutorService first = group.getExecutor("a");
        ExecutorService second = group.getExecutor("b");
        assertNotSame(first, second);
        assertSame(first, group.getExecutor("a"));
        group.removeMember("a");
        // "a" left the first executor, so it is now the least used.
        assertSame(first, group.getExecutor("d"));
        group.shutdown();
    }
}
