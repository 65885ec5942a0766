/*
 * Narrows a long to int with a range check, throwing the unchecked OverflowException instead of
 * wrapping.
 */
package std;

class LangCasts {
    public static int castInt(long size) throws OverflowException {
        if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE){
            throw new OverflowException();
        }
        return (int)size;
    }

    public static class OverflowException extends RuntimeException{}
}
