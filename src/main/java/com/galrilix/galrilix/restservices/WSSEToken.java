package com.galrilix.galrilix.restservices;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WSSE UsernameToken: a fresh nonce and creation time, and the password digest
 * base64(sha1(nonce + created + password)). The nonce is sent base64 encoded.
 */
public class WSSEToken {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mUsername;
    private final String mNonce;
    private final String mCreated;
    private final String mDigest;

    public WSSEToken(String username, String password) {
        mUsername = username;
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder nonce = new StringBuilder();
        for (byte b : bytes) {
            nonce.append(String.format(Locale.US, "%02x", b));
        }
        mNonce = nonce.toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCreated = format.format(new Date());
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((mNonce + mCreated + password).getBytes(UTF8));
            mDigest = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-1
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return value of the Authorization header
     */
    public String getAuthorizationHeader() {
        return "WSSE profile=\"UsernameToken\"";
    }

    /**
     * @return value of the X-WSSE header
     */
    public String getWsseHeader() {
        return "UsernameToken Username=\"" + mUsername + "\", PasswordDigest=\"" + mDigest
                + "\", Nonce=\"" + Base64.encodeToString(mNonce.getBytes(UTF8), Base64.NO_WRAP)
                + "\", Created=\"" + mCreated + "\"";
    }
}
