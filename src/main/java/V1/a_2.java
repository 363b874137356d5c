package V1;

import java.util.Random;

/**
 * A c_2 that draws from the java.util.Random returned by c().
 */
public abstract class a_2 extends c_2 {

    public abstract Random c();

    /**
     * Returns a random number of the given bit count (0 to 32): the upper bits of one nextInt().
     */
    @Override
    public int b(int value) {
        return ((c().nextInt() >>> (32 - value)) & (-value >> 31));
    }
}
