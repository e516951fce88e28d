/*
 * Builds a cache file name from an image URI: the URI's MD5 digest in base 36 plus the extension
 * of the last path segment, so one URI always gets one name.
 */
package io.pelradex.sdk.utils.images.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.FileNameGenerator;

public class ImageFileNameGenerator implements FileNameGenerator {
    private static final int RADIX = 36;
    private static final String HASH_ALGORITHM = "MD5";


    private byte[] getMD5(byte[] data) {
        byte[] res = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            digest.update(data);
            res = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String generate(String imageUri) {
        byte[] md5 = getMD5(imageUri.getBytes());
        // BigInteger reads the digest as a signed number, so abs() keeps a minus sign out of the
        // name.
        BigInteger bi = new BigInteger(md5).abs();
        // Takes everything from the last '.' in the last path segment, ignoring any query or fragment, e.g. "img/a.png" gives ".png".
        String path = imageUri.split("[?#]", 2)[0];
        // Cutting to the last segment first stops a dot in a directory, as in "v1.2/img", from
        // being taken as the extension.
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        return bi.toString(RADIX) + ext;
    }
}
