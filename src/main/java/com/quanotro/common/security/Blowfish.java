/*
 * Encrypts and decrypts UTF-8 text with a Blowfish key made from the key string's UTF-8 bytes.
 * Each encrypt call draws a fresh IV from the one shared SecureRandom, and decrypt picks the form
 * by looking for a colon. Both directions end in the private cipher helper, which chooses the
 * transformation by whether it was given an IV.
 */
package com.quanotro.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption of text values in CBC mode with a random IV; the encrypted value is written as
 * hex text, the IV, a colon and the cipher text. A value without the colon is read as written before,
 * in ECB mode.
 */
public class Blowfish {

    private static final String ALGORITHM = "Blowfish";

    private static final String CBC = "Blowfish/CBC/PKCS5Padding";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    /**
     * @param key the secret key
     */
    public Blowfish(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM);
    }

    /**
     * @param rawString the plain value
     * @return encrypted value as hex
     */
    public String encrypt(String rawString) {
        // Eight bytes because Blowfish works on 64-bit blocks and a CBC IV must be one block long.
        // For example, "abc" pads to one 8-byte block, which gives 16 hex digits of IV, the colon
        // and 16 hex digits of cipher text.
        byte[] iv = new byte[8];
        RANDOM.nextBytes(iv);
        return HexFormat.of().formatHex(iv) + ":"
                + HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, iv, rawString.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @param encodedString the encrypted value as hex
     * @return decrypted value
     * @throws IllegalArgumentException if the value was not encrypted with this key
     */
    public String decrypt(String encodedString) {
        int colon = encodedString.indexOf(':');
        // Hex never holds a colon, so the first colon is the only split point. Malformed hex makes
        // parseHex throw IllegalArgumentException before any decryption starts.
        byte[] plain = colon < 0 ? cipher(Cipher.DECRYPT_MODE, null, HexFormat.of().parseHex(encodedString))
                : cipher(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(encodedString.substring(0, colon)),
                        HexFormat.of().parseHex(encodedString.substring(colon + 1)));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** iv: the CBC mode's IV, or null for a value in ECB mode */
    private byte[] cipher(int mode, byte[] iv, byte[] input) {
        try {
            // The bare algorithm name takes the provider's default mode and padding, and that is
            // how values without an IV are read.
            Cipher cipher = Cipher.getInstance(iv == null ? ALGORITHM : CBC);
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Unknown algorithms, a bad key or IV, and bad padding all arrive here and leave as
            // the one unchecked type that decrypt documents.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
