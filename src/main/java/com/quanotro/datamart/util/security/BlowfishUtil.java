package com.quanotro.datamart.util.security;

import com.quanotro.common.security.Blowfish;

/**
 * The <code>BlowfishUtil</code> offers convenience encryption and decryption methods.
 */
public class BlowfishUtil {

    /** the secret key: the environment variable DATAMART_BLOWFISH_KEY where it is set, else the built-in key */
    private static final String KEY = System.getenv().getOrDefault("DATAMART_BLOWFISH_KEY", "<BLOWFISH_KEY>");

    /**
     * @param encodedString the encrypted value
     * @return decrypted value
     */
    public String decrypt( String encodedString) {
        Blowfish blowfish = new Blowfish(KEY);
        return blowfish.decrypt(encodedString);
    }

    /**
     * @param rawString the plain value
     * @return encrypted value
     */
    public String encrypt( String rawString) {
        Blowfish blowfish = new Blowfish(KEY);
        return blowfish.encrypt(rawString);
    }

}
