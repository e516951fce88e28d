package tcf;

import android.util.Base64;

import java.util.Set;
import java.util.TreeSet;

/**
 * The consents of an IAB TCF v2 TC string: its core segment holds the purposes and vendors that
 * the user agreed to.
 */
public class TcfConsent {
    private final Set<Integer> purposesConsent = new TreeSet<>();
    private final Set<Integer> vendorConsent = new TreeSet<>();

    public Set<Integer> getPurposesConsent() {
        return purposesConsent;
    }

    public Set<Integer> getVendorConsent() {
        return vendorConsent;
    }

    /**
     * Decodes the core segment (the part before the first '.'); throws on a string that isn't one.
     */
    public static TcfConsent parse(String tcString) {
        String core = tcString.split("\\.")[0];
        Bits bits = new Bits(Base64.decode(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        if (bits.read(6) != 2) {
            throw new IllegalArgumentException("Not a TCF v2 string");
        }
        // created, last updated, cmp id, cmp version, consent screen, language, vendor list
        // version, policy version, service specific, non-standard texts, special features
        bits.skip(36 + 36 + 12 + 12 + 6 + 12 + 12 + 6 + 1 + 1 + 12);
        TcfConsent consent = new TcfConsent();
        for (int purpose = 1; purpose <= 24; purpose++) {
            if (bits.read(1) == 1) {
                consent.purposesConsent.add(purpose);
            }
        }
        // legitimate interests, purpose one treatment, publisher country
        bits.skip(24 + 1 + 12);
        int maxVendorId = bits.read(16);
        if (bits.read(1) == 0) {
            for (int vendor = 1; vendor <= maxVendorId; vendor++) {
                if (bits.read(1) == 1) {
                    consent.vendorConsent.add(vendor);
                }
            }
        } else {
            int entries = bits.read(12);
            for (int i = 0; i < entries; i++) {
                boolean isRange = bits.read(1) == 1;
                int start = bits.read(16);
                int end = isRange ? bits.read(16) : start;
                for (int vendor = start; vendor <= end; vendor++) {
                    consent.vendorConsent.add(vendor);
                }
            }
        }
        return consent;
    }

    private static final class Bits {
        private final byte[] bytes;
        private int position;

        Bits(byte[] bytes) {
            this.bytes = bytes;
        }

        void skip(int count) {
            position += count;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++, position++) {
                if (position / 8 >= bytes.length) {
                    throw new IllegalArgumentException("TC string too short");
                }
                value = (value << 1) | ((bytes[position / 8] >> (7 - position % 8)) & 1);
            }
            return value;
        }
    }
}
