/*
 * Computes the 32-bit MurmurHash3 x86 hash of length bytes starting at offset, with the given
 * seed. Each 4-byte block is mixed into the state, leftover bytes get their own mix, then the
 * length is folded in and the bits avalanched.
 */
package app.core;

/**
 * Helper class for generating 32-bit hashes following the MurmurHash3
 * algorithm.
 *
 */
public class Murmur3Hash {

    /** Block MurmurHash3_x86_32 implementation. */
    public static int hash32(byte[] data, int offset, int length, int seed) {
        final int firstMultiplier = 0xcc9e2d51;
        final int secondMultiplier = 0x1b873593;

        int hash = seed;
        // For length 7 there is one block, and length & 3 leaves three tail bytes read from pos.
        int count = length >> 2; // all ints have 4 bytes

        // body
        int pos = offset;
        for (int i = 0; i < count; pos += 4, i++) {
            // Bytes are read little-endian. The top byte needs no mask, because shifting by 24
            // drops its sign-extended bits.
            int block = (data[pos] & 0xff)
                    | ((data[pos + 1] & 0xff) << 8)
                    | ((data[pos + 2] & 0xff) << 16)
                    | (data[pos + 3] << 24);

            // mix block
            block *= firstMultiplier;
            block = Integer.rotateLeft(block, 15);
            block *= secondMultiplier;

            hash ^= block;
            hash = Integer.rotateLeft(hash, 13);
            hash = (hash * 5) - 0x19ab949c;
        }

        // tail
        int block = 0;
        // The cases fall through, so a 3-byte tail also takes in bytes 1 and 0 before the shared
        // mix.
        switch (length & 3) { // length % 4
            case 3:
                block = (data[pos + 2] & 0xff) << 16;
            case 2:
                block |= (data[pos + 1] & 0xff) << 8;
            case 1:
                block |= (data[pos] & 0xff);
                block *= firstMultiplier;
                block = Integer.rotateLeft(block, 15);
                block *= secondMultiplier;
                hash ^= block;
        }

        // finalization
        hash ^= length;
        hash ^= (hash >>> 16);
        hash *= 0x85ebca6b;
        hash ^= (hash >>> 13);
        hash *= 0xc2b2ae35;
        hash ^= (hash >>> 16);

        return hash;
    }
}
