/*
 * Number wrapper for a 4-bit value, plus static helpers that pack two nibbles into a byte and
 * split a byte back into them. A cache of 16 instances, one for each value 0–15, is built once
 * when the class loads. All numeric views return the same small value, and equality, ordering and
 * hashing use it too.
 */
package std;

public final class Nibble extends Number implements Comparable<Nibble> {
    private final byte mValue;

    private static final Nibble[] sCache;
    static{
        byte i = 0;
        sCache = new Nibble[16];
        while(i<sCache.length){
            // i++ passes the current value and then advances, so slot k holds the Nibble for k.
            sCache[i] = new Nibble(i++);
        }
    }

    private Nibble(byte val){
        mValue = val;
    }

    public static byte createByte(int fst, int snd){
        return createByte((byte)fst, (byte)snd);
    }

    /**
     * fst goes into the low four bits and snd into the high four: createByte(3, 10) gives 0xA3.
     * The range check runs only when the Debug feature is active. Otherwise bits of fst above 15
     * spill into the high half, and snd's excess bits are lost.
     */
    public static byte createByte(byte fst, byte snd) throws ArithmeticException{
        if(FeaturesLang.Debug.isActive() && (fst >= 16 || snd >= 16)) {
            throw new ArithmeticException("Values must be between 0 and 16.");
        }
        return (byte)(fst | (snd << 4));
    }

    @Override
    public int intValue() {
        return mValue;
    }

    @Override
    public long longValue() {
        return mValue;
    }

    @Override
    public float floatValue() {
        return mValue;
    }

    @Override
    public double doubleValue() {
        return mValue;
    }

    @Override
    public int compareTo(Nibble o) {
        return Lang.compare(mValue, o.mValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final Nibble nibble = (Nibble) obj;
        return mValue == nibble.mValue;
    }

    @Override
    public int hashCode() {
        return mValue;
    }

    @Override
    public String toString() {
        return Byte.toString(mValue);
    }

    public static byte high(byte val) {
        // Masking with 0xFF first stops a negative byte from sign-extending, so 0xA3 gives 0x0A
        // instead of a negative value.
        int masked = val & 0xFF;
        return (byte)(masked >> 4);
    }

    public static byte low(byte val) {
        return (byte)(val & 0x0F);
    }
}
