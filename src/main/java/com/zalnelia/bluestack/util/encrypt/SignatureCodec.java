package com.zalnelia.bluestack.util.encrypt;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Block layout: bytes 0-15 are a prefix, then the value, then a 4-byte tag, for value size plus 20
 * bytes in total.
 */
public abstract class SignatureCodec {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeyPair keys;

    public SignatureCodec(SecretKeyPair keys) {
        this.keys = keys;
    }

    /**
     * Creates an HmacSHA1 Mac instance.
     */
    static Mac createMac() {
        return createHmacSha1();
    }

    /**
     * Packs a timestamp (in milliseconds) into a 64-bit value whose most significant 32 bits hold the seconds
     * and whose lower bits hold the remaining microseconds.
     *
     * @param timestampMs the timestamp to pack.
     * @return the packed timestamp.
     */
    private static long packTimestamp(long timestampMs) {
        // Example: 1500 ms gives 1 in the upper 32 bits and 500 * 1000 = 500000 (0x7A120) in the
        // lower bits, i.e. 0x10007A120.
        return (timestampMs / 1000L << 32) | (timestampMs % 1000L * 1000L);
    }

    private static Mac createHmacSha1() {
        try {
            return Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Computes an authentication tag for the provided data.
     *
     * @param data the buffer holding the data to authenticate.
     * @return the truncated authentication tag.
     */
    private int computeChecksum(byte[] data) {
        // The tag covers the value bytes first, then the 16-byte prefix; the last 4 bytes are
        // excluded. Changing the order changes every tag. The first 4 HMAC bytes are read as a
        // big-endian int.
        try {
            Mac mac = createHmacSha1();
            mac.init(keys.getSecondKey());
            mac.update(data, 0x10, data.length - 0x14);
            mac.update(data, 0x00, 0x10);
            return ByteConverter.readInt(mac.doFinal());
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Applies a keystream in place to the bytes following the 16 byte prefix of the buffer.
     *
     * @param data the buffer to crypt.
     */
    private void applyKeystream(byte[] data) {
        // The XOR covers only the value bytes, so the trailing tag stays as written. Example: a
        // 25-byte value gives a 45-byte buffer, 2 blocks, 20 then 5 bytes. A zero-length value
        // gives 0 blocks.
        int rawLen = data.length - 20;
        int blocks = (data.length - 1) / 20;
        Mac mac = createHmacSha1();
        // Bytes 0-19 receive each HMAC digest; bytes 20-22 hold the counter fed after the prefix
        // from the second block on.
        byte[] counter = new byte[23];
        int counterIndex = 0;

        for (int offset = 0; offset < blocks; offset++) {
            int currentLen = Math.min(rawLen - offset * 20, 20);
            try {
                mac.reset();
                mac.init(keys.getFirstKey());
                mac.update(data, 0x00, 0x10);
                if (counterIndex != 0) {
                    mac.update(counter, 0x14, counterIndex);
                }
                mac.doFinal(counter, 0x00);
            } catch (ShortBufferException | InvalidKeyException e) {
                throw new IllegalStateException(e);
            }

            for (int i = 0; i < currentLen; i++) {
                data[0x10 + offset * 20 + i] ^= counter[i];
            }

            // Only the digest bytes are cleared; the counter bytes carry over to the next block.
            Arrays.fill(counter, 0x00, 0x14, (byte) 0x00);
            if (counterIndex != 0) {
                if (++counter[19 + counterIndex] != 0)
                    continue;
            }
            counterIndex++;
        }
    }

    /**
     * Encodes a data buffer to a Base64 String.
     *
     * @param data the data buffer.
     * @return the String representation.
     */
    protected String toBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a newline.
        return Base64.encodeToString(data, 0);
    }

    /**
     * Creates a byte array with room for the value plus 20 bytes of metadata.
     * <p>
     * The first 16 bytes will be set to the provided buffer or to the clock and random number if it's {@code null}.
     * The offset of the clock is {@code 0} and its size is {@code 8}. The offset of the random number is {@code 8} and its size is {@code 8}.
     *
     * @param size   the value's maximum byte size.
     * @param buffer the buffer containing the prefix.
     * @return a buffer of {@code size + 20} bytes with the prefix filled in.
     */
    protected byte[] prepareBlock(int size, byte[] buffer) {
        // A non-null buffer supplies at most 16 prefix bytes; a shorter one leaves the rest zero.
        byte[] output = new byte[size + 20];
        if (buffer == null) {
            ByteBuffer buf = ByteBuffer.wrap(output);
            buf.putLong(0x00, packTimestamp(System.currentTimeMillis()));
            buf.putLong(0x08, RANDOM.nextLong());
        } else {
            System.arraycopy(buffer, 0x00, output, 0x00, Math.min(0x10, buffer.length));
        }
        return output;
    }

    /**
     * Writes an authentication tag into a copy of the payload and encrypts it.
     *
     * @param payload the payload to sign.
     * @return a new byte array containing the signed payload.
     */
    public byte[] signData(byte[] payload) {
        // Works on a copy, so the caller's array is unchanged. The tag is computed over the
        // plaintext before the keystream is applied. The payload needs at least 20 bytes.
        payload = payload.clone();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        buffer.putInt(payload.length - 0x04, computeChecksum(payload));
        applyKeystream(payload);
        return payload;
    }

    /**
     * Writes an authentication tag into a copy of the payload and encrypts it, the same way as {@link #signData(byte[])}.
     *
     * @param payload the payload to sign.
     * @return a new byte array containing the signed payload.
     */
    public byte[] signDataAlt(byte[] payload) {
        payload = payload.clone();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        buffer.putInt(payload.length - 0x04, computeChecksum(payload));
        applyKeystream(payload);
        return payload;
    }

    public static class SecretKeyPair {
        private final SecretKey firstKey;
        private final SecretKey secondKey;

        /**
         * Throws InvalidKeyException if either key cannot initialise HmacSHA1.
         */
        public SecretKeyPair(SecretKey firstKey, SecretKey secondKey) throws InvalidKeyException {
            this.firstKey = firstKey;
            this.secondKey = secondKey;

            // Validates that both keys can initialise the Mac
            Mac mac = SignatureCodec.createMac();
            mac.init(firstKey);
            mac.reset();

            mac.init(secondKey);
            mac.reset();
        }

        public SecretKey getFirstKey() {
            return firstKey;
        }

        public SecretKey getSecondKey() {
            return secondKey;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;

            if (obj instanceof SecretKeyPair) {
                SecretKeyPair other = (SecretKeyPair) obj;
                return firstKey.equals(other.firstKey) && secondKey.equals(other.secondKey);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // XOR of both key hashes, consistent with equals.
            return firstKey.hashCode() ^ secondKey.hashCode();
        }
    }

    /**
     * Encodes doubles and strings using a 16 byte prefix built from the clock and a random number.
     */
    public static class ValueEncoder extends SignatureCodec {
        public ValueEncoder(SecretKeyPair keys) {
            super(keys);
        }

        private String encodeLong(long unencodedValue, byte[] buffer) {
            return toBase64(buildLongBlock(unencodedValue, buffer));
        }

        private byte[] buildStringBlock(String unencodedValue, byte[] buffer) {
            // The block size comes from the encoded bytes in the platform default charset, not
            // from the character count.
            byte[] output = prepareBlock(unencodedValue.getBytes().length, buffer);
            System.arraycopy(unencodedValue.getBytes(), 0x00, output, 0x10, unencodedValue.getBytes().length);
            return signDataAlt(output);
        }

        private byte[] buildLongBlock(long unencodedValue, byte[] buffer) {
            byte[] output = prepareBlock(8, buffer);
            ByteBuffer wrapper = ByteBuffer.wrap(output);
            wrapper.putLong(0x10, unencodedValue);
            return signData(output);
        }

        public String encodeDouble(double unencodedValue) {
            // Keeps six decimal places, truncated toward zero. Example: 1.5 becomes 1500000. NaN
            // gives 0 and overly large values saturate at the long limits.
            return encodeLong((long) (unencodedValue * 1000000L), null);
        }

        public String encodeString(String unencodedValue) {
            return toBase64(buildStringBlock(unencodedValue, null));
        }
    }
}
