package com.welvilix.trc.marketdata.sbe.common.exceptions;

/** Used for translating errors that cannot be expressed in standard message flows. */
public class TranslationFailure extends RuntimeException {
    /**
     * Unchecked, so it can propagate without being declared.
     */
    public TranslationFailure(String message) {
        super(message);
    }
}
