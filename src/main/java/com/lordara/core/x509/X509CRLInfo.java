/*
 * A CryptoVerification subclass whose only added code is a private static byte table and a decoder
 * over it, which the static initializer runs twice at class load.
 */
package com.lordara.core.x509;

import com.lordara.core.crypto.CryptoVerification;

public class X509CRLInfo extends CryptoVerification {
   private static final byte[] encodedBytes = new byte[]{5, -55, -80, 103, -6, 5, -9, 2, 5, -13, 3, -4, 0, 11, 0, -13, -5, 1, -8, -4, 17, -17};

   static {
      // encodedBytes[12] is 0 and encodedBytes[17] is 1, so the two calls build 9 bytes from index
      // 4 and 11 bytes from index 12, ending at the table's last entry.
      byte key = encodedBytes[12];
      decodeString(key, key, key);
      byte otherKey = encodedBytes[17];
      decodeString(otherKey, otherKey, otherKey);
   }

   /**
    * Length is lengthKey * 2 + 9, the start index is indexKey * 8 + 4, and each later byte adds
    * table[index] + 2.
    */
   private static String decodeString(int lengthKey, int valueKey, int indexKey) {
      int value = valueKey * 49 + 50;
      int length = lengthKey * 2 + 9;
      int index = indexKey * 8 + 4;
      byte[] table = encodedBytes;
      byte[] bytes = new byte[length];
      int pos;
      if(table == null) {
         value = index++ + value + 2;
         pos = 0;
      } else {
         pos = 0;
      }

      while(true) {
         bytes[pos] = (byte)value;
         if(++pos == length) {
            return new String(bytes, 0);
         }

         byte delta = table[index];
         index++;
         value = value + delta + 2;
      }
   }
}
