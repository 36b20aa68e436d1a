/*
 * Static helpers for byte and int arrays, base64 through Base64InputStream and Base64OutputStream,
 * hex text, stream reading and PEM-style text framing. Fixed text pieces are not literals but are
 * built at run time by decodeString from stringTable, so toPem, formatPemLines and the hex
 * toString methods depend on that table staying unchanged. Base64 text with line breaks goes from
 * encodeBase64 into formatPemLines, which wraps each line, while toPem frames encoded or raw bytes
 * between a header line and a footer line. The table is the only field and is only read.
 */
package com.lordara.license.crypto.asn1;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * This class provides utility functions used for ASN.1 handling.
 * 
 */
public class ASN1Util
{

    /**
     * Read by decodeString; several entries are also passed as arguments to decodeString calls, so
     * changing any entry changes the text those calls build.
     */
    private final static byte[] stringTable = { 82, -5, -68, -59, 10, 2,
            16, 62, -62, 21, -4, 22, -10, 24, -12, 12, 4, 7, 7, 7, 7, -17,
            -2, 17, 43, -18, 7, 7, 7, 7, -14, 4, 5, 5, 2, 53, 7, 7, 7, 7,
            9, -4, 5, 16, -6, 28, 5, -15, 51, -17, -2, 13, 14, -6, 18, 5,
            8, 43, -38, 15, -7, 7, 25, 1, 9 };

    // for obfuscating
    private static String decodeString( int k, int l, int hashCode )
    {
        // The result has 24 - l characters, so l must be below 24: l = 24 gives an empty array and
        // data[0] fails, and a larger l gives a negative size.
        int length = 24 - l;
        // c is the code of the first character, k + 34; each later character is the previous code
        // minus a table entry plus 7, cut to a byte.
        int c = k + 34;
        // m is advanced before each read, so the entries used run from table[42 - hashCode] over
        // length - 1 places, and that range must stay inside the table's 65 entries.
        int m = 41 - hashCode;
        byte[] table = stringTable;
        byte[] data = new byte[length];
        int i = -1;
        int last = length - 1;

        if ( table == null )
        {
            c = m - c + 7;
            i = -1;
        }

        while ( true )
        {
            i++;
            m++;
            data[i] = (byte) c;
            if ( i == last )
                return (new String( data, 0 ));
            c = c - table[m] + 7;
        }
    }

    private static String formatPemLines( byte[] pem )
    {
        try
        {
            // The bytes are read as lines in the platform default charset.
            BufferedReader br = new BufferedReader( new InputStreamReader(
                    new ByteArrayInputStream( pem ) ) );

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter( baos );

            String curString = null;
            String nextString;

            // Each line is held back for one pass, so the last line can get a different suffix
            // from the lines before it.
            while ( (nextString = br.readLine()) != null )
            {
                if ( curString != null )
                {
                    // Every line but the last gets the same prefix and suffix, built from
                    // stringTable.
                    pw.println( decodeString(
                            stringTable[63] - 1,
                            23 | stringTable[63] - 1, -stringTable[58] )
                            + curString
                            + decodeString( stringTable[63] - 1, stringTable[9],
                                    stringTable[5] ) );
                }
                curString = nextString;
            }

            // The last line shares the prefix but takes a suffix built from other table entries;
            // with empty input the loop leaves curString null, so this line holds the text null.
            pw.println( decodeString( stringTable[63] - 1,
                    23 | stringTable[63] - 1, -stringTable[58] )
                    + curString
                    + decodeString( stringTable[63] - 1, stringTable[11],
                            stringTable[23] ) );

            pw.flush();

            return new String( baos.toByteArray() );
        }
        catch ( IOException ioe )
        {
            // Callers get null instead of an exception.
            return null;
        }
    }

    /**
     * base64ToBytes: Creates binary data from base64.
     * 
     * @param base64
     *            The base64 data to convert.
     * @return The converted binary data.
     */
    public static byte[] base64ToBytes( String base64 )
    {
        try
        {
            // getBytes uses the platform default charset; on a Base64Exception the stack trace is
            // printed and null is returned.
            return decodeBase64( base64.getBytes() );
        }
        catch ( Base64Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This method copies the bytes from the src one to the dest one.
     */
    public static void copy( byte[] src, int src_i, byte[] dest, int dest_i,
            int len )
    {
        // Copies forward from the lowest index; when src and dest are the same array and dest_i is
        // above src_i, bytes are overwritten before they are read.
        for ( int i = 0; i < len; i++ )
            dest[dest_i + i] = src[src_i + i];
    }

    public static void copy( byte[] src, byte[] dest )
    {
        for ( int i = 0; i < src.length; i++ )
            dest[i] = src[i];
    }

    /**
     * This method copies the ints from the src one to the dest one.
     */
    public static void copy( int[] src, int src_i, int[] dest, int dest_i,
            int len )
    {
        for ( int i = 0; i < len; i++ )
            dest[dest_i + i] = src[src_i + i];
    }

    public static void copy( int[] src, int[] dest )
    {
        for ( int i = 0; i < src.length; i++ )
            dest[i] = src[i];
    }

    /**
     * decodeBase64: Creates binary data from base64.
     * 
     * @param base64
     *            The base64 data to convert.
     * @return The converted binary data.
     */
    public static byte[] decodeBase64( byte[] base64 ) throws Base64Exception
    {
        Base64InputStream b64is = new Base64InputStream( new ByteArrayInputStream( base64 ) );

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        int n;

        try
        {
            // Reading stops on a count of 0 as well as -1; an IOException is rethrown as a
            // Base64Exception carrying only its message.
            while ( (n = b64is.read( buffer )) > 0 )
                baos.write( buffer, 0, n );
        }
        catch ( IOException e )
        {
            throw new Base64Exception( e.getMessage() );
        }

        return baos.toByteArray();
    }

    /**
     * encodeBase64: Encodes binary data in base64;
     * 
     * @param bytes
     *            The data to be encoded in base64.
     * @return The converted base64 data.
     */
    public static byte[] encodeBase64( byte[] bytes )
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // false turns off line breaks; the result is taken from baos after flush and the stream is
        // not closed.
        Base64OutputStream b64os = new Base64OutputStream( baos, false );

        try
        {
            b64os.write( bytes );
            b64os.flush();
            return baos.toByteArray();
        }
        catch ( IOException e )
        {
            throw new RuntimeException( e.toString() );
        }

    }

    public static byte[] encodeBase64( byte[] bytes, boolean withLineBreak )
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // With withLineBreak set, toBase64String passes this output to formatPemLines.
        Base64OutputStream b64os = new Base64OutputStream( baos, withLineBreak );

        try
        {
            b64os.write( bytes );
            b64os.flush();
            return baos.toByteArray();
        }
        catch ( IOException e )
        {
            throw new RuntimeException( e.toString() );
        }

    }

    /**
     * This method returns true if bytes are same, false otherwise.
     */
    public static boolean equals( byte[] src1, int src_i, byte[] src2,
            int dest_i, int len )
    {
        // A len of 0 returns true without reading either array.
        for ( int i = 0; i < len; i++ )
            if ( src1[src_i + i] != src2[dest_i + i] )
                return false;
        return true;
    }

    public static boolean equals( byte[] src1, byte[] src2 )
    {
        // Arrays of different length are unequal before any byte is read.
        if ( src1.length != src2.length )
            return false;

        return equals( src1, 0, src2, 0, src1.length );
    }

    /**
     * Fill the byte array bufffer from the stream. It guarantees that bufffer
     * is filled exactly.
     */
    public static void fillArray( byte[] buffer, InputStream in )
            throws IOException
    {

        int offset = 0;
        int needed = buffer.length;

        int len;

        do
        {
            // read may return fewer bytes than asked, so the loop repeats until the buffer is
            // full; bytes read before an end of stream stay in the buffer when EOFException is
            // thrown.
            len = in.read( buffer, offset, needed );
            // For an empty buffer needed is 0, read returns 0 and the loop ends at once.
            if ( len < 0 )
                throw new EOFException();
            offset += len;
            needed -= len;
        }
        while ( needed > 0 );
    }

    public static void fillZeros( byte[] array )
    {
        fillZeros( array, 0, array.length );
    }

    public static void fillZeros( byte[] array, int offset, int length )
    {
        for ( int i = offset; i < offset + length; i++ )
            array[i] = 0;
    }

    public static void fillZeros( int[] array )
    {
        fillZeros( array, 0, array.length );
    }

    public static void fillZeros( int[] array, int offset, int length )
    {
        for ( int i = offset; i < offset + length; i++ )
            array[i] = 0;
    }

    public static byte[] readStream( InputStream in ) throws IOException
    {
        // Reads until -1 and leaves the stream open for the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( 10240 );
        byte[] buffer = new byte[10240];
        int read;

        while ( (read = in.read( buffer )) != -1 )
            baos.write( buffer, 0, read );

        return baos.toByteArray();
    }

    public static byte[] resizeArray( byte[] array, int newSize )
    {
        byte[] newArray = new byte[newSize];
        // Shrinking drops the tail; growing pads with zeros.
        System.arraycopy( array, 0, newArray, 0, Math.min( newSize,
                array.length ) );
        return newArray;
    }

    public static Object[] resizeArray(
            Object[] array,
            int newSize )
    {
        // The new array keeps the runtime component type of the old one, so a String[] stays
        // castable to String[]; new slots are null.
        Object[] newArray = (Object[]) Array.newInstance(
                array.getClass().getComponentType(), newSize );
        System.arraycopy( array, 0, newArray, 0, Math.min( newSize,
                array.length ) );
        return newArray;
    }

    /**
     * toArray: Converts the Vector to an array.
     * 
     * @param vector
     *            The vector to convert.
     */
    public static Object[] toArray( Vector vector )
    {
        Object[] objArray = new Object[vector.size()];
        vector.copyInto( objArray );
        return objArray;
    }

    /**
     * toArray: Converts the Vector to an array.
     * 
     * @param vector
     *            The vector to convert.
     * @param componentType
     *            The componentType of the vector's elements.
     */
    public static Object[] toArray( Vector vector, Class componentType )
    {
        // componentType must be a reference type that all elements fit, or copyInto fails; a
        // primitive type makes the cast to Object[] fail.
        Object[] objArray = (Object[]) Array.newInstance( componentType,
                vector.size() );
        vector.copyInto( objArray );
        return objArray;
    }

    /**
     * toBase64String: Converts binary data to a base64 string.
     * 
     * @param bytes
     *            The data to convert.
     * @return The converted string.
     */
    public static String toBase64String( byte[] bytes )
    {
        return toBase64String( bytes, false );
    }

    public static String toBase64String( byte[] bytes, boolean withLineBreak )
    {
        // The encoding breaks lines when withLineBreak is set, and formatPemLines then wraps every
        // line of the result.
        byte[] encoded = encodeBase64( bytes, withLineBreak );
        if ( withLineBreak )
            return formatPemLines( encoded );
        else
            return new String( encoded );
    }

    public static int toByte( char c, int radix )
    {
        int result = -1;

        // Letters of either case map to 10 to 35, so 'f' with radix 16 gives 15 and 'g' gives 16,
        // which the range check turns into -1.
        if ( c >= '0' && c <= '9' )
            result = c - '0';
        else if ( c >= 'A' && c <= 'Z' )
            result = c - 'A' + 10;
        else if ( c >= 'a' && c <= 'z' )
            result = c - 'a' + 10;

        if ( result < 0 || result >= radix )
            return -1;

        return result;
    }

    public static byte[] toByteArray( String s )
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int length = s.length();
        // a holds a pending high nibble and b the low one; -1 means not yet read.
        int a = -1;
        int b = -1;

        for ( int i = 0; i < length; i++ )
        {
            // While no high nibble is pending, characters that are not hex digits are skipped.
            if ( a == -1 )
            {
                a = toByte( s.charAt( i ), 16 );
                b = -1;
            }
            else
            {
                // An invalid character here leaves a pending, so "4 1" still yields one byte,
                // 0x41; a trailing odd digit is dropped.
                b = toByte( s.charAt( i ), 16 );
            }

            if ( a != -1 && b != -1 )
            {
                // The two nibbles make one byte, so "ff" writes 255; write keeps the low eight
                // bits.
                bos.write( a << 4 | b );
                a = -1;
            }
        }

        return bos.toByteArray();
    }

    public static String toPem( byte[] bytes, String header, boolean binary )
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream( 10240 );

        try
        {
            // The line ending is read from a system property whose key is built by decodeString.
            String endl = System.getProperty( decodeString(
                    74,
                    stringTable[4],
                    -stringTable[58] ) );

            // A null header is replaced by a default built from the table.
            if ( header == null )
                header = decodeString( 46, stringTable[63] - 1,
                        stringTable[63] - 1 );

            // The opening line is a prefix, the header, a suffix and the line ending.
            os.write( (decodeString( stringTable[15] - 1,
                    stringTable[51], stringTable[6] )
                    + header + decodeString( stringTable[15] - 1,
                    stringTable[54] + 1, -stringTable[44] ) + endl).getBytes() );

            // With binary false the bytes are base64-encoded with line breaks; with binary true
            // they are written raw and turned into text by the platform default charset at the
            // end.
            if ( !binary )
                os.write( ASN1Util.encodeBase64( bytes, true ) );
            else
                os.write( bytes );

            // The closing line takes a different prefix from the opening line but the same suffix.
            os.write( (endl
                    + decodeString( stringTable[15] - 1, stringTable[59],
                            stringTable[62] ) + header + decodeString(
                    stringTable[15] - 1, stringTable[54] + 1,
                    -stringTable[44] ) + endl).getBytes() );
        }
        catch ( IOException e )
        {
        }

        // An IOException leaves whatever was written so far, and that partial text is returned.
        return new String( os.toByteArray() );

    }

    /**
     * Converts a byte to two hex digits.
     */
    public static String toString( byte b )
    {
        StringBuffer buf = new StringBuffer( 2 );

        // Masking with 0xf0 before the shift keeps the sign bit from spreading, so -1 gives high
        // 15 and low 15, shown as "FF"; 0x3A gives "3A".
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);

        if ( high > 9 )
            high = 'A' + (high - 10);
        else
            high = '0' + high;

        buf.append( new Character( (char) high ) );

        if ( low > 9 )
            low = 'A' + (low - 10);
        else
            low = '0' + low;

        buf.append( new Character( (char) low ) );

        return buf.toString();
    }

    public static String toString( int data )
    {
        byte[] buf = new byte[4];
        // Bytes are taken high first, so 258 gives 00, 00, 01, 02 and four hex pairs joined by the
        // separator that toString(byte[]) inserts.
        buf[0] = (byte) (data >> 24);
        buf[1] = (byte) (data >> 16);
        buf[2] = (byte) (data >> 8);
        buf[3] = (byte) (data);

        return toString( buf );
    }

    public static String toString( long data )
    {
        // The high 32 bits are printed before the low 32 bits, with the same separator call as
        // between bytes, so all eight pairs are spaced alike.
        return toString( (int) (data >> 32) )
                + decodeString( stringTable[13], stringTable[13] - 1,
                        stringTable[62] ) + toString( (int) data );
    }

    /**
     * convert data to string
     */
    public static String toString( byte[] data )
    {
        return toString( data, 0, data.length );
    }

    public static String toString( byte[] data, int pos, int len )
    {
        // len is cut back so reading stops at the array's end; a pos past the end leaves len
        // negative and the StringBuffer capacity then fails.
        if ( data.length < pos + len )
            len = data.length - pos;

        StringBuffer buf = new StringBuffer( len * 2 );
        boolean head = true;

        for ( int i = 0; i < len; i++ )
        {
            // The head flag puts the separator only between pairs, never before the first one.
            if ( head )
            {
                head = false;
            }
            else
                buf.append( decodeString( stringTable[13], stringTable[13] - 1,
                        stringTable[62] ) );

            buf.append( toString( data[pos + i] ) );
        }

        return buf.toString();
    }
}
