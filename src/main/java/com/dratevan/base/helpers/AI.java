package com.dratevan.base.helpers;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Unlock times of effect items: item index to the epoch milliseconds of its unlock. Saved in a
 * private file per config key.
 */
public final class AI extends HashMap<Integer, Long> {
    private static final long serialVersionUID = 1L;

    private static String fileName(final String key) {
        return "unlocks-" + CipherBase.toHex(CipherBase.deriveKey(key)) + ".dat";
    }

    public static void save(final Context context, final String key, final AI ai) throws IOException {
        final ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName(key), Context.MODE_PRIVATE));
        try {
            out.writeObject(ai);
        } finally {
            CloseHelper.closeQuietly(out);
        }
    }

    /**
     * Never null: a key without saved times, or an unreadable file, gives an empty set.
     */
    public static AI restore(final Context context, final String key) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName(key)));
            return (AI) in.readObject();
        } catch (final Exception e) {
            return new AI();
        } finally {
            CloseHelper.closeQuietly(in);
        }
    }
}
