package com.sollario.reader_sdk.component.object.content;

/**
 * A failure to get or read content: why it failed, where it was raised and the exception behind
 * it, if any.
 */
public class ContentException extends Exception {

    public enum Reason {
        EXCEPTION,
        INVALID_IMAGE,
        UNKNOWN
    }

    private final Reason reason;
    private final String source;
    private final Exception internalException;

    public ContentException(Reason reason, String source) {
        this(reason, source, null);
    }

    public ContentException(Reason reason, String source, Exception internalException) {
        super(reason.name(), internalException);
        this.reason = reason;
        this.source = source;
        this.internalException = internalException;
    }

    public Reason getReason() {
        return reason;
    }

    public String getSource() {
        return source;
    }

    public Exception getInternalException() {
        return internalException;
    }
}
