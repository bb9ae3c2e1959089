package com.dratevan.base.tasks;

/**
 * Lets long work see whether it was cancelled and report its progress as a string resource id.
 */
public interface CancelToken {

    boolean isCancelled();

    void setStatus(int messageId);
}
