package std.hash;

class ByteLong{

    /** Reads 8 bytes starting at pos as a little-endian 64-bit value. */
    public static long GetUInt64(byte[] tab,int pos) {
        if(pos>=tab.length+8)throw new java.lang.ArrayIndexOutOfBoundsException();
        // The low four bytes are built as an int and masked with 0xffffffffL below so that a set
        // top bit does not sign-extend into the high half.
        int res=(tab[pos  ]&0xff) | ((tab[pos+1]&0xff)<<8) | ((tab[pos+2]&0xff)<<16) | ((tab[pos+3]&0xff)<<24);
        return ( ( ((long) (tab[pos+4]&0xff))     )
         |       ( ((long) (tab[pos+5]&0xff))<<8  )
         |       ( ((long) (tab[pos+6]&0xff))<<16 )
         |       ( (tab[pos+7]&0xffL)<<24 )
         ) << 32 | (res & 0xffffffffL);
    }

    /** Writes len bytes of data, little-endian per long, into res starting at offset. */
    public static void PutBytes(long[] data, byte[]res, int offset, int len) {
     // j steps 0,8,…,56 and then reaches 64, which Java masks to a shift of 0, so byte i always
     // comes from bits 8*(i%8) of data[i>>3].
     for(int i=0,j=0;i<len;j&=63,i++,j+=8,offset++)
         res[offset] = (byte) ( (data[i>>3]>>j) & 0xffL);
        }//PutBytes()
}
