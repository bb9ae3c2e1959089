/*
 * A checked exception for image failures, made from a message or a cause.
 */
package com.dratevan.base.helpers;

public final class ImageException extends Exception {

    public ImageException(final String message) {
        super(message);
    }

    public ImageException(final Throwable cause) {
        super(cause);
    }
}
