package io.pelradex.sdk.encryption.message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature sent in the Ph2 header: the SHA-256 hex digest of event name, package
 * name, user id and timestamp joined by "|".
 */
public class MessagePH {
    public static String generatePH2(String eventName, String packageName, String uid, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((eventName + "|" + packageName + "|" + uid + "|" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
