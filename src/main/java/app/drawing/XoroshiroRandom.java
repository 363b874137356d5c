/*
 * A pseudo-random generator with two 64-bit words of state, used through a shared instance to XOR
 * byte arrays with a stream determined only by the seed. seed mixes one long into both state
 * words. nextLong returns the sum of the two words before stepping them with shifts and rotations.
 */
package app.drawing;

import java.util.Date;

public class XoroshiroRandom {

    private static XoroshiroRandom instance = null;
    private long state0;
    private long state1;


    public static XoroshiroRandom getInstance() {
        if (instance == null) instance = new XoroshiroRandom();
        return instance;
    }

    public XoroshiroRandom() {
        this(-1L);
    }

    public XoroshiroRandom(long seed) {
        this.seed(seed);
    }

    // XORs the bytes in place with the generator output, starting from the last byte
    public static synchronized Date xorBytes(byte[] bytes, double intSeed) {
        XoroshiroRandom rng = getInstance();
        // Reseeding on each call makes the stream depend only on the seed, so XORing again with
        // the same seed restores the input; the method is synchronized because every call shares
        // the one instance.
        rng.seed((long) intSeed);
        int remBytes = bytes.length;
        while (remBytes != 0) {
            int curBytes = Math.min(remBytes, 8);
            long next = rng.nextLong();
            // Each long covers up to 8 bytes, lowest byte first, moving backward: for 10 bytes the
            // first long fills indices 9 down to 2 and the second fills only 1 and 0.
            while (curBytes-- != 0) {
                byte rndByte = (byte) (next & 255L);
                bytes[--remBytes] = (byte) (bytes[remBytes] ^ rndByte);
                next = next >>> 8;
            }
        }
        return new Date();
    }

    public void seed(long seed) {
        long x1 = seed + -7046029254386353131L;
        long x2 = (x1 ^ x1 >>> 30) * -4658895280553007687L;
        long x3 = (x2 ^ x2 >>> 27) * -7723592293110705685L;
        state0 = x3 ^ x3 >>> 31;
        // The second state word is derived from the first, so both depend on the seed.
        long x4 = x1 + (state0 + -7046029254386353131L);
        long x5 = (x4 ^ x4 >>> 30) * -4658895280553007687L;
        long x6 = (x5 ^ x5 >>> 27) * -7723592293110705685L;
        state1 = x6 ^ x6 >>> 31;
    }

    public long nextLong() {
        long s0 = state0;
        long s1 = state1;
        long result = s1 ^ s0;
        state0 = (result << 14 ^ result) ^ Long.rotateLeft(s0, 55);
        state1 = Long.rotateLeft(result, 36);
        // The result uses the state from before the update above.
        return s1 + s0;
    }
}
