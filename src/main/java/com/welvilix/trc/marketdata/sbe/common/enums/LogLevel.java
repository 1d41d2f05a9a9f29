/*
 * Maps this library's log levels onto Netty's, plus DISABLED, which carries no Netty level.
 */
package com.welvilix.trc.marketdata.sbe.common.enums;

/**
 * Level at which Netty's LoggingHandler logs channel events; DISABLED adds no LoggingHandler.
 */
public enum LogLevel {
    /**
     * null stands for no Netty level at all.
     */
    DISABLED(null),
    TRACE(io.netty.handler.logging.LogLevel.TRACE),
    DEBUG(io.netty.handler.logging.LogLevel.DEBUG),
    INFO(io.netty.handler.logging.LogLevel.INFO),
    WARN(io.netty.handler.logging.LogLevel.WARN),
    ERROR(io.netty.handler.logging.LogLevel.ERROR);

    private final io.netty.handler.logging.LogLevel nettyLogLevel;

    LogLevel(io.netty.handler.logging.LogLevel nettyLogLevel) {
        this.nettyLogLevel = nettyLogLevel;
    }

    /**
     * Returns null for DISABLED and the Netty level of the same name for every other value.
     */
    public io.netty.handler.logging.LogLevel getNettyLogLevel() {
        return nettyLogLevel;
    }
}
