/*
 * Unchecked wrapper for failures while creating or initialising a cipher.
 */
package com.dratevan.base.helpers;

public final class CipherException extends RuntimeException {
    public CipherException() {
        super();
    }

    public CipherException(Throwable cause) {
        super(cause);
    }
}
