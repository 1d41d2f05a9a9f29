/*
 * Connection failure codes; NONE marks a requested, error-free disconnect.
 */
package com.welvilix.trc.marketdata.client.enums;

public enum ConnectionError {
    NONE,
    INVALID_CONNECTION,
    DISCONNECTED,
    PERMISSION_DENIED,
    MAX_ATTEMPTS_REACHED
}
