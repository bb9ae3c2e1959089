package com.dratevan.base.sources;

/**
 * A source that cannot be opened or whose result cannot be read; the message is a string resource.
 */
public final class SourceException extends Exception {

    private final int messageResId;

    public SourceException(final int messageResId, final Throwable cause) {
        super(cause);
        this.messageResId = messageResId;
    }

    public final int getMessageResId() {
        return messageResId;
    }
}
