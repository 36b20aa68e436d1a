/*
 * A checked exception holding a message plus an integer error number, which stays 0 unless the
 * two-argument constructor or setErrorNumber sets it; the no-argument form gets its message from
 * decodeString.
 */
package com.lordara.core.x509;

public class IDVerifierException extends Exception {
   private static final byte[] messageBytes = new byte[]{75, 30, -84, -106, -28, -20, -14, 36, -36, -13, -4, -11, -26, -9, -16};
   protected int errorNumber;

   // The arguments do not affect the decoded result.
   private static String decodeString(int start, int count, int key) {
      byte[] table = messageBytes;
      byte[] bytes = new byte[12];
      int value = 86;
      int index = 4;
      int pos;
      if(table == null) {
         value = value + index + 15;
         index = 4 + 1;
         pos = 0;
      } else {
         pos = 0;
      }

      // The value starts at 86 and each step adds table[index] + 15, reading entries 4 through 14,
      // so 11 table bytes give the 12 output bytes.
      while(true) {
         int next = pos + 1;
         bytes[pos] = (byte)value;
         if(next == 12) {
            // The high-byte String constructor with 0 turns each byte into one char whose high
            // byte is zero.
            return new String(bytes, 0);
         }

         value = value + table[index] + 15;
         index++;
         pos = next;
      }
   }

   public IDVerifierException() {
      super(decodeString(0, 0, 0));
   }

   public IDVerifierException(String message) {
      super(message);
   }

   public IDVerifierException(String message, int errorNumber) {
      super(message);
      this.errorNumber = errorNumber;
   }

   public int getErrorNumber() {
      return this.errorNumber;
   }

   public void setErrorNumber(int errorNumber) {
      this.errorNumber = errorNumber;
   }
}
