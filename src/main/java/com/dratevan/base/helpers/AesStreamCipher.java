/*
 * Encrypts and decrypts streams with AES in CTR mode without padding, using a key built from a
 * password by deriveKey. encrypt makes a fresh 16-byte IV, runs the input through the cipher and
 * returns the IV, which the caller must keep and pass back to decrypt or decryptFile. Both
 * directions share one Cipher and lock on it, so an init and the copy that follows it cannot
 * interleave with another thread's use.
 */
package com.dratevan.base.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesStreamCipher extends CipherBase {

    public AesStreamCipher(final String password) {
        this(deriveKey(password));
    }

    private final Cipher cipher;
    private final Key key;

    /**
     * Any failure to get the cipher from the BC provider or to wrap the key is rethrown unchecked
     * as CipherException, so construction either yields a usable object or throws.
     */
    private AesStreamCipher(final byte[] keyData) {
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding", "BC");

            key = new SecretKeySpec(keyData, "AES");
        } catch(final Throwable e) {
            throw new CipherException(e);
        }
    }

    /**
     * Runs before each copy, resetting the shared cipher to the given direction and IV.
     */
    private void initCipher(final boolean encrypt, final byte[] iv) {
        try {
            cipher.init(
                    encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    key,
                    new IvParameterSpec(iv));
        } catch (final Throwable e) {
            throw new CipherException(e);
        }
    }

    /**
     * Created on the first encrypt call, inside the cipher lock; decrypt never uses it.
     */
    private SecureRandom random;

    public final void decrypt(final InputStream input, final OutputStream output, byte[] iv) throws IOException, CloseHelper.NetworkException, InterruptedException {
        synchronized(cipher) {
            initCipher(false, iv);

            // Input is read in chunks of the cipher's block size, and each chunk goes through
            // doFinal on its own; any cipher error surfaces as NetworkException.
            CloseHelper.copyChunked(input, output, cipher.getBlockSize(), new CloseHelper.StreamChunkTransform() {
                @Override
                public byte[] transform(final byte[] data, final int length) throws CloseHelper.NetworkException {
                    try {
                        return cipher.doFinal(CloseHelper.slice(data, length));
                    } catch (final Throwable e) {
                        throw new CloseHelper.NetworkException(e);
                    }
                }
            });
        }
    }

    public final byte[] encrypt(final InputStream input, final OutputStream output) throws IOException, CloseHelper.NetworkException, InterruptedException {
        synchronized(cipher) {
            if(random == null) {
                try {
                    random = SecureRandom.getInstance("SHA1PRNG");
                } catch (final NoSuchAlgorithmException e) {
                    throw new CipherException(e);
                }
            }

            // The IV is drawn before initCipher, so every encrypt call uses a new one.
            byte[] iv = generateIv();

            initCipher(true, iv);

            CloseHelper.copyChunked(input, output, cipher.getBlockSize(), new CloseHelper.StreamChunkTransform() {
                @Override
                public byte[] transform(final byte[] data, final int length) throws CloseHelper.NetworkException {
                    try {
                        return cipher.doFinal(CloseHelper.slice(data, length));
                    } catch (final Throwable e) {
                        throw new CloseHelper.NetworkException(e);
                    }
                }
            });

            return iv;
        }
    }

    /**
     * Decrypts into a cache file named after the source plus ".d", replacing any earlier file of
     * that name, and returns it; both streams are closed even when decryption throws.
     */
    public final File decryptFile(final Context context, final File sourceFile, final byte[] iv) throws IOException, CloseHelper.NetworkException, InterruptedException {
        File outFile = CacheFileUtils.getFile(context, sourceFile.getName() + ".d");
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(outFile);

            decrypt(fis, fos, iv);
        } finally {
            CloseHelper.closeQuietly(fis);
            CloseHelper.closeQuietly(fos);
        }

        return outFile;
    }

    // IV is 16 random bytes
    private byte[] generateIv() {
        final byte[] iv = new byte[16];

        random.nextBytes(iv);

        return iv;
    }
}
