package V1;

import U1.e_2;

import java.io.Serializable;

/**
 * Callers reach the shared instance through a() or through the j object, which forwards to it.
 */
public abstract class c_2 {

    public static final a_2 j = new a_2(null);

    private static final c_2 k = P1.b_2.a.a();

    public static final c_2 a() {
        return (k);
    }

    public abstract int b(int value);

    @SuppressWarnings("serial")
    public static final class a_2 extends c_2 implements Serializable {

        private a_2() {
            super();
        }

        /**
         * Every call is forwarded to the instance from a(), so j behaves exactly like it.
         */
        @Override
        public int b(int value) {
            return (c_2.a().b(value));
        }

        public a_2(e_2 marker) {
            this();
        }
    }
}
