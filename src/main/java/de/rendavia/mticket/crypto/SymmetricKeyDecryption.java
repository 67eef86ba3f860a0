package de.rendavia.mticket.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the files the ticket sync stores encrypted: AES/CBC/PKCS5 with the 16-byte IV in front of
 * the cipher text, and the plain text gzipped.
 */
public final class SymmetricKeyDecryption {
    private static final String KEY_SEED = "de.rendavia.mticket.ticket_template_color";
    private static final int IV_LENGTH = 16;

    private SymmetricKeyDecryption() {
    }

    /**
     * The AES-128 key shared with the backend for the ticket colour file.
     */
    public static SecretKey getAESKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain bytes, or null when the data is too short or does not decrypt with the key.
     */
    public static byte[] decrypt(byte[] data, SecretKey key) {
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static String gunzip(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("nothing to gunzip");
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
