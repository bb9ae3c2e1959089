/*
 * Decrypts a stream with RSA and PKCS#1 padding from the BC provider, using the public key of an
 * X.509 certificate. The certificate comes from a bundled raw resource when that has content,
 * otherwise from the app's own signing certificates, accepting only one whose SHA-1 digest matches
 * one of two fixed values. Each decrypt call builds a fresh cipher under a class-wide lock and
 * passes the input through it chunk by chunk.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dratevan.base.AppResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public final class RsaStreamCipher extends CipherBase {
    private static Cipher createCipher(final Context context) {
        // A null certificate, which loadCertificate returns after logging, stops here with a
        // RuntimeException.
        X509Certificate cert = loadCertificate(context);

        if(cert == null) throw new RuntimeException("Corrupted app");

        final Cipher decipher;

        try {
            decipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");

            // Initialising with a certificate uses its public key.
            decipher.init(Cipher.DECRYPT_MODE, cert);
        } catch (Throwable e) {
            ErrorLogger.log("CH", e);

            throw new RuntimeException("Corrupted app init");
        }

        return decipher;
    }

    public final void decrypt(final Context context, final InputStream input, final OutputStream output) throws IOException, CloseHelper.NetworkException, InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        synchronized(RsaStreamCipher.class) {
            final Cipher cipher = createCipher(context);

            // Each chunk of the cipher's block size is decrypted by its own doFinal call; cipher
            // errors surface as NetworkException.
            CloseHelper.copyChunked(
                    input,
                    output,
                    cipher.getBlockSize(),
                    new CloseHelper.StreamChunkTransform() {
                        @Override
                        public byte[]  transform(final byte[] data, final int length) throws CloseHelper.NetworkException {
                            try {
                                byte[] decrypted = cipher.doFinal(CloseHelper.slice(data, length));

                                return decrypted;
                            } catch (Throwable e) {
                                throw new CloseHelper.NetworkException(e);
                            }
                        }
                    });
        }
    }

    // Uses the bundled certificate, otherwise the first signing certificate with a known SHA-1
    private static X509Certificate loadCertificate(final Context context) {
        X509Certificate result = null;

        try {
            InputStream in = context.getResources().openRawResource(AppResources.RawResources.certificate);


            // More than 10 available bytes is taken as a real bundled certificate; a smaller
            // resource falls through to the signing certificates.
            if (in.available() > 10) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");

                result = (X509Certificate) certFactory.generateCertificate(in);

                return result;
            } else {

                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature signatures[] = pinfo.signatures;

                for (int i = 0; i < signatures.length; i++) {
                    byte[] signature = signatures[i].toByteArray();
                    CertificateFactory certFactory = CertificateFactory.getInstance("X509");

                    InputStream is = new ByteArrayInputStream(signature);
                    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(is);

                    // Each signing certificate is hashed over its DER encoding and compared as hex
                    // text, so only a matching certificate is returned.
                    MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
                    md.update(cert.getEncoded());

                    String sha1 = toHex(md.digest());

                    if ("9649687b4fca5119fac48463739baa21e8d547ba".equals(sha1)
                            || "b2d146a227b2762e3bd7e4015a006b42db11d34d".equals(sha1)) {
                        return cert;
                    }
                }
            }
        } catch (Throwable error) {
            ErrorLogger.log("CH", error);
        }

        // Reached after an exception or when no signing certificate matches; the caller then gets
        // null.
        ErrorLogger.log("CH", new RuntimeException("c is not found"));

        return null;
    }
}
