/*
 * Holds replay settings as static fields and builds an RSA public key once, when the class
 * initializes, by decoding base64 text into an X.509 key spec; any decoding failure aborts class
 * initialization.
 */
package com.example.mcsrranked.sim.replay;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class ReplayConfig {

    private static final String REPLAY_PUBLIC_KEY_STRING = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvrJFV3KHy8jXWTok/3R3CHLqY6PPXoGjx8vCaAzuZgW/7ZP6Dp95IkSEQioszuYJs6yawag+rZVzuVMjtZ9v8jVXeBw+nZdftsiSIJjOrL7BpJksBOGrKQp54SSV5Jel9ZVLff640lq5xMk/GgD+1hFtlBowd0deo9Y97GPRnmye9NpjCRQ5LZbOU9qxfDYNjjcjyc9EmAzSbWqZNfhjMBAAT2XoEeTKxCwNW6BQ+UriL7b58nfV1bBG11bFR2fXPlkYCqjS1HEpsFPawwod58pZ75Aa7kvlTeOJ4MCejF2UBWLVrXK7BDyRyUqBcQHRheX9BOxOU5GDa5fjSGOZBwIDAQAB";
    public static final PublicKey REPLAY_PUBLIC_KEY = decodePem(REPLAY_PUBLIC_KEY_STRING);
    public static final int REPLAY_CACHE_COUNT = 2;
    /**
     * Non-final and public, so other code can reassign this and the next field; both start at
     * zero.
     */
    public static long CHANGE_POSE_TIME = 0L;
    public static long CHANGE_RD_TIME = 0L;

    private ReplayConfig() {
    }

    // Decodes a base64 X.509 encoded RSA public key.
    private static PublicKey decodePem(String str) {
        try {
            // The MIME decoder skips line separators and other non-base64 characters, so wrapped
            // key text still decodes.
            var spec = new X509EncodedKeySpec(Base64.getMimeDecoder().decode(str));
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Checked exceptions are wrapped because the caller is a static initializer; the throw
            // surfaces as an ExceptionInInitializerError on first use of the class.
            throw new RuntimeException(e);
        }
    }
}
