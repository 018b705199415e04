package com.quanotro.datamart.util.security;

import com.quanotro.common.security.Blowfish;

/**
 * The <code>BlowfishUtil</code> offers convenience encryption and decryption methods.
 */
public class BlowfishUtil {

    /**
     * @param encodedString the encrypted value
     * @return decrypted value
     */
    public String decrypt( String encodedString) {
        Blowfish blowfish = new Blowfish("<BLOWFISH_KEY>");
        return blowfish.decrypt(encodedString);
    }

    /**
     * @param rawString the plain value
     * @return encrypted value
     */
    public String encrypt( String rawString) {
        Blowfish blowfish = new Blowfish("<BLOWFISH_KEY>");
        return blowfish.encrypt(rawString);
    }

}
