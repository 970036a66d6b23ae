// Stand-in for the SecureKeys library's SecureEnvironment (not served here): looks a key up in
// ProcessedMap by the SHA-256 hex of its name and hands back the stored value as it is, still
// encoded (it decodes nothing); "" when the key is absent.
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {
    public static String getString(String key) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        Object value = ProcessedMap.retrieve().get(hex.toString());
        // The SecureKeys library's own SecureEnvironment decodes the stored value before returning
        // it.
        return value == null ? "" : (String) value;
    }
}
