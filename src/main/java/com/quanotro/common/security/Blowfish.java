package com.quanotro.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption of text values; the encrypted value is written as hex text.
 */
public class Blowfish {

    private static final String ALGORITHM = "Blowfish";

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
        return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, rawString.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @param encodedString the encrypted value as hex
     * @return decrypted value
     * @throws IllegalArgumentException if the value was not encrypted with this key
     */
    public String decrypt(String encodedString) {
        return new String(cipher(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(encodedString)), StandardCharsets.UTF_8);
    }

    private byte[] cipher(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
