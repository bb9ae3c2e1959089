package com.dratevan.base.helpers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copying (whole or in fixed-size chunks through a transform), reading to the end
 * and closing without throwing.
 */
public final class CloseHelper {

    /**
     * The one checked failure a chunk transform may throw; it wraps the cause.
     */
    public static final class NetworkException extends Exception {
        public NetworkException(final Throwable cause) {
            super(cause);
        }
    }

    public interface StreamChunkTransform {
        byte[] transform(byte[] data, int length) throws NetworkException;
    }

    /**
     * Every chunk but the last holds exactly chunkSize bytes, whatever sizes the stream's reads
     * return, so a transform that works per block keeps its block boundaries. An interrupt between
     * chunks ends the copy with InterruptedException.
     */
    public static void copyChunked(final InputStream input, final OutputStream output, final int chunkSize,
                                   final StreamChunkTransform transform) throws IOException, NetworkException, InterruptedException {
        final byte[] data = new byte[chunkSize];
        int length;
        do {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            length = 0;
            int read;
            while (length < chunkSize && (read = input.read(data, length, chunkSize - length)) >= 0) {
                length += read;
            }
            if (length > 0) {
                output.write(transform.transform(data, length));
            }
        } while (length == chunkSize);
    }

    /**
     * The first length bytes of data, as a new array.
     */
    public static byte[] slice(final byte[] data, final int length) {
        final byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException ignored) {
            }
        }
    }

    /**
     * Reads to the end; the stream is left open.
     */
    public static byte[] readAll(final InputStream input) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = input.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Copies to the end and closes both streams, also on failure.
     */
    public static void copy(final InputStream input, final OutputStream output) throws IOException {
        try {
            final byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }
}
