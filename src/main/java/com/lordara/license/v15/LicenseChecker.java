/*
 * Loads a license file into static fields and checks those fields against the signature, the host,
 * a product name and the clock. init scans the file for a marker line, then reads prefixed key
 * lines into the static fields and joins the field lines into licenseData. It also Base64-decodes
 * the signature line. dataVerify checks licenseData with the verifier that the static initializer
 * builds from an embedded public key. ipVerify, productVerify and validityCheck compare the stored
 * fields with the local addresses, a given name and the current date. Each of the four checks
 * throws while its field is still null, so init must run first.
 */
package com.lordara.license.v15;

import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.Base64Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

public class LicenseChecker extends CryptoVerification {
  /**
   * Holds the text of every message and line prefix, read by decodeString as runs of differences
   * starting at 754 minus the offset argument. Single entries are also read as plain numbers to
   * build decodeString arguments, so moving or changing any entry alters many strings at once.
   */
  private static final short[] encryptedTable = { 38, 77, 116, -110, -37, 5, -11, 15, 2, -5, -4088, 1592, 
    -360, -1204, -14536, 14364, 116, 1652, 1687, 3699, -6590, -14928, 17640, -3300, 7196, -21536,
    14488, 1235, 4077, -28, -19786, 14, 18596, -4088, 1592, -360, -15740, 14347, 
    2849, 4340, -21536, 17248, -2992, 5208, -4528, -380, -14556, 21536, -1701, -3724, 
    -1603, -14508, 14488, 1235, 4077, -28, -19786, -15, -13, -1, 10, -6, 1, 49, 
    -4088, 1592, -360, -812, -14928, -41, -7, 48, 14347, 2849, 4340, -21536, 
    14938, 785, 4077, -28, -19786, -18, -13, 9, 8, -11, 30, -39, 8, 
    11, -3, -13, 53, 14567, 5292, -7813, -11987, 14340, -3180, -11160, 18596, 
    -4088, 1592, -360, -15801, 61, 9, 21284, -21284, 16244, -1533, -3759, 10360, 
    -6832, -14480, 10952, 8900, -19852, 14340, -3180, -11168, -16, 18, 54, -62, 
    -7, -34, 3, 11, -17, 18, -17, 55, -30, 18, -6, 2, 
    40, -4088, 1592, -360, -812, -14928, 14347, 189, 4924, -19460, 14340, -3180, 
    -11168, 0, 0, 0, 0, -24, -9, 10, 36, -41, -5, 5, 
    -11, 15, 2, -5, 40, -44, 3, 6, -2, -9, -5, 14, 24, 
    0, 0, 0, 0, -11, -11, 3, 5, -5, -11, -5, 60, 7, 
    2, 3, -4, 4, -11, 15, 1, -3976, 10360, 556, -21532, 14347, 2849, 
    4340, -21536, 14347, 1876, -1856, 141, -588, -13920, 15062, -502, -14560, 18596, -4088, 
    1592, -360, -15740, 11540, 2960, -9, 5309, -28, -19786, 14, 14347, 2849, 
    -17196, -26, 26, 9, 14928, -14928, 19744, -8796, -10948, 18596, -4088, 1592, 
    -360, 5796, -21536, 18004, 256, -18260, 19464, -4528, 787, 4077, -28, -19786, 
    14, 17192, -17192, 14340, -3180, 3396, -14556, 14492, 1192, 2688, -18372, 16244, 
    -1533, -3767, -10944, 15880, -15880, 14488, 5364, -19852, 15684, 5848, -6972, -14560, -4088, 
    1592, -360, -15740, 11540, 2960, -14500, 21347, -2975, -288, -18084, 13920, 427, 
    -3395, 2968, -13920, 15062, -14, 675, 4077, -28, -19786, 18604, -4088, 1592, 
    -360, -15740, 11540, 2960, -14500, -26, 26, -22, -11, 15, 40, 0, 
    0, 0, 0, -21, -3, -2, -2, -5, 46, -41, -5, 5, -11, 
    15, 2, -5, 40, -44, 3, 6, -2, -9, -5, 14, 24, 
    0, 0, 0, 0, -17192, 10728, 5012, -4116, 3304, 4924, -19852, 18596, 
    -4088, 1592, -360, -812, -14928, 14347, 189, 4924, -19460, -41, -7, 48, 
    21536, -21536, 14252, 200, -3500, 2968, -13920, 15062, 661, 4077, -28, -19786, 
    -17192, 14340, -3180, -11168, -4088, 1592, -360, -812, -14928, 14340, -3180, 3768, 
    -14928, 19744, -8796, -10948, 14347, 2849, 4340, -21536, 14938, 785, 4077, -28, 
    -19786, 14937, -14928, 19744, -8796, -10948, 18596, -4088, 1592, -360, 5796, -21536, 
    18004, 256, 1204, -4508, -14956, 19660, -5152, 1715, -16223, 16244, -1533, -3759, 
    4724, -15676, 15880, -15880, 14938, 785, 4077, -28, -19786, 14, 14492, 1192, 
    2688, -18372, -17, -1, 15702, 5848, -21532, 16244, -1533, -3759, 4732, 2744, 
    -592, -17836, -42, -23, -21, 21, 65, -33, -47, 0, 4, 3, 6, 
    2, -19, 11, -6, 1, 70, 14880, -14872, -26, 26, -55, 22, -18, 
    42, 14565, -14556, -82, 13, 3, -13, 0, -5, 84, 10924, 3192, 1551, 
    17, -840, -14858, -4088, 1592, -360, -15740, 11540, 2960, 56, -14556, 11540, 
    4123, -4711, 8900, -19852, 19548, -5453, -14095, 14844, 3276, 3416, -21536, 17412, 
    -1217, -16195, 10904, 4819, 4077, -28, -19786, 14, -37, -45, 0, 3, 
    -3, 82, -26, 26, 14567, 5292, -7813, -11987, 18596, -4088, 1592, -360, 
    -15801, 61, 14836, 2584, 672, -4172, -13920, 15062, -502, -14560, 21291, 217, 
    -9352, -12156, 14347, 2849, -17196, 14491, 5309, -28, -19786, 9, 14508, -14508, 
    14500, -1756, -1792, 2968, -13920, 15062, 661, 4077, -28, -19786, -4088, 1592, 
    -360, -812, -14928, 14592, -3976, 10360, 556, -21532, 14347, 2849, 4340, -21536, 
    14938, 785, 4077, -28, -19786, -4088, 1592, -360, -812, -14928, 19744, -8796, 
    -10948, 14364, 116, 1652, 1687, -17819, 21408, -7453, -13955, 19548, -5453, -14095, 
    14844, 3276, 3416, -21536, 17412, -1217, -5291, 4819, 4077, -28, -19786, 14, 
    -37, -45, 0, 3, -3, 82, -26, 26, 2968, -17640, 19632, -5124, 
    -2492, -12016, 18960, 892, -19852, 12156, -12156, 19632, -5124, -2492, 9520, -21536, 
    14938, 785, 4077, -28, -19786, 11, 7, 16, -70, 14, -11, 12, 
    22, -1, 18, 20948, -7028, -13920, 14491, 5309, -28, -19786, -7, 48, 
    14592, -3976, 5495, -16111, 13164, -952, -12212, 19548, -5453, -14095, 14844, 3276, 
    3416, -21536, 17412, -1217, -5291, 4819, 4077, -28, -19786, 14, -37, -45, 
    0, 3, -3, 82, -26, 26, 14928, -14928, 11540, 2960, 8, -14508, 
    14252, 200, -3500, 2968, -13920, 15062, 661, 4077, -28, -19786, -5, 5, 
    -11, 15, 2, -5, 40, -48, -34, 3, 11, -17, 18, -17, 
    84, -76, 3, 6, -2, -9, -5, 14, 69, -67, -5, 3, 
    2, -8, 75, -83, -6, 6, -1, 15, -8, 77, -83, -1, 
    19, -17, -2, 70, 0, 0, -7, 19, -26, -20, 60 };
  
  /**
   * Combined with bit masks to form decodeString arguments; the shown code only reads it, so those
   * arguments stay fixed.
   */
  private static int seed = 88;
  
  /**
   * Built once in the static initializer and shared by every dataVerify call; it stays null if
   * Signature.getInstance fails.
   */
  private static Signature verifier = null;
  
  /**
   * Set only after a whole file parses without error; init compares a new path with it to decide
   * whether it may skip reading the file.
   */
  private static String checkedPath = null;
  
  private static long lastLoadTime = 0L;
  
  /**
   * Caches a successful signature check so dataVerify can return at once; init resets it before
   * reading a new file.
   */
  private static boolean dataVerified = false;
  
  /**
   * These fields keep their values between init calls and are only overwritten when a matching
   * line is read, so a field absent from a later file keeps the earlier file's value.
   */
  private static int version = 0;
  private static String serialNumber = null;
  private static String site = null;
  private static String usage = null;
  private static String[] ipAddresses = null;
  private static String product = null;
  private static String validity = null;
  /**
   * Both stay null when the validity line holds the special no-dates value; otherwise they come
   * from the two dash-separated dates.
   */
  private static Date validFrom = null;
  private static Date validUntil = null;
  
  /**
   * Sets a grace deadline twelve hours after class load; validityCheck warns instead of throwing
   * until this time passes.
   */
  private static Date expiresAt = null;
  
  /**
   * Holds the field lines of the last license block, joined without separators; these are the
   * exact bytes that must match licenseSignature.
   */
  private static byte[] licenseData = null;
  private static byte[] licenseSignature = null;
  
  private static byte[] publicKeyBytes = { /* placeholder: DER-encoded public key */ };
  
  private static PublicKeyInfo publicKeyInfo = null;
  
  private static PublicKey publicKey = null;
  static {
    // Prints a decoded message to standard output each time the class is loaded.
    System.out.println(decodeString(-14633, encryptedTable[318], -encryptedTable[515]));
    
    // Sets twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
    long halfDay = 43200000L;
    long now = System.currentTimeMillis();
    
    expiresAt = new Date(now + halfDay);
    try
    {
      // Any failure in parsing the key, getting the algorithm or initializing is only printed, so
      // class loading still succeeds and dataVerify fails later.
      publicKeyInfo = new PublicKeyInfo(publicKeyBytes);
      
      publicKey = publicKeyInfo.getPublicKey();
      
      // Uses the two-argument form, so both the algorithm name and the provider name are decoded;
      // with length 79 the algorithm name is 90 − 79 = 11 characters long, read from table index
      // 754 − 111 = 643.
      verifier = Signature.getInstance(
        decodeString(-14643, 111, 79), 
        decodeString(-14633, 750, -encryptedTable[737]));
      // A Signature must be put in verify mode before update and verify can be called in
      // dataVerify.
      verifier.initVerify(publicKey);
    }
    catch (Exception e) {
      System.err.println(decodeString(-14651, 232, encryptedTable[185]));
      e.printStackTrace();
    }
  }
  
  /**
   * Builds a string of 90 − length characters. The first character code is −14560 − passcode, and
   * each later code is the previous one minus the next table entry, starting at index 754 −
   * offset. An n-character string therefore reads n − 1 table entries. The length argument must be
   * at most 89, or the char array is empty or negative in size and the call throws.
   */
  private static String decodeString(int passcode, int offset, int length) {
    int code = -14560 - passcode;
    short[] table = encryptedTable;
    int newLength = 90 - length;
    int toOffset = 754 - offset;
    char[] decoded = new char[newLength];
    int index = 0;
    int lastIndex = newLength - 1;
    if (table == null) {
      code = lastIndex - toOffset;
      toOffset++;
    }
    for (;;)
    {
      // The cast keeps the low 16 bits, so negative or large running codes still give a valid
      // char.
      decoded[index] = ((char)code);
      if (index == lastIndex)
        return new String(decoded);
      index++;
      code -= table[toOffset];
      toOffset++;
    }
  }
  
  /**
   * Splits a line on the splitter character, except inside double quotes. An opening quote is left
   * out of the field, and a closing quote ends the field at once: "\"x,y\"" with ',' gives the
   * single field x,y. A null or empty line returns null, not an empty array. No empty field is
   * added for a trailing splitter, so "a," gives only "a".
   */
  private static String[] splitFields(String line, char splitter)
  {
    Vector vSplitStr = new Vector();
    
    if ((line == null) || (line.equals(""))) {
      return null;
    }
    char[] chStr = line.toCharArray();
    int index = 0;
    int charCount = 0;
    int beginIndex = 0;
    boolean inDoubleQuote = false;
    boolean hasUnopenedDoubleQuote = false;
    for (int i = 0; i < chStr.length; i++) {
      charCount++;
      if (chStr[i] == '"')
      {
        if (!inDoubleQuote)
        {
          inDoubleQuote = true;
          beginIndex++;
          // Takes the opening quote back out of the count, since beginIndex has moved past it.
          charCount--;
          hasUnopenedDoubleQuote = false;
        }
        else
        {
          inDoubleQuote = false;
          hasUnopenedDoubleQuote = true;
        }
      }
      // Reached at an unquoted splitter or right after a closing quote; the pre-decrement drops
      // that splitter or quote from the field length.
      if (((chStr[i] == splitter) && (!inDoubleQuote)) || 
        (hasUnopenedDoubleQuote))
      {
        String tmpStr = new String(chStr, beginIndex, --charCount);
        
        vSplitStr.addElement(tmpStr);
        beginIndex = i + 1;
        charCount = 0;
        hasUnopenedDoubleQuote = false;
      }
    }
    
    // Adds the text after the last split as the final field, but only when something is left.
    if (beginIndex < chStr.length) {
      vSplitStr.addElement(line.substring(beginIndex));
    }
    int size = vSplitStr.size();
    String[] retStr = new String[size];
    for (; index < size; index++) {
      retStr[index] = ((String)vSplitStr.elementAt(index));
    }
    return retStr;
  }
  
  /**
   * Needs licenseData and licenseSignature from init. Success is cached in dataVerified. A failed
   * or thrown check leaves the cache false, so the next call checks again.
   */
  public static void dataVerify()
    throws LicenseException
  {
    if ((licenseData == null) || (licenseSignature == null)) {
      throw new LicenseException(
        decodeString(seed & 0x1F4, 132, encryptedTable[730] - 1));
    }
    if (dataVerified) {
      return;
    }
    try
    {
      // Feeds all the signed bytes before verify; verify then compares them against the decoded
      // signature bytes.
      verifier.update(licenseData);
      if (!verifier.verify(licenseSignature)) {
        throw new LicenseException(
          decodeString(4004, 744, encryptedTable[469]));
      }
      dataVerified = true;
    }
    catch (Exception e) {
      throw new LicenseException(
        decodeString(4004, 171, encryptedTable[63] + 1) + e.toString());
    }
  }
  
  /**
   * Returns the stored array itself, not a copy; it is null until init reads an address line.
   */
  public static String[] getIPAddresses()
  {
    return ipAddresses;
  }
  
  public static String getProduct()
  {
    return product;
  }
  
  public static String getSerialNumber()
  {
    return serialNumber;
  }
  
  public static String getSite()
  {
    return site;
  }
  
  public static String getUsage()
  {
    return usage;
  }
  
  public static String getValidity()
  {
    return validity;
  }
  
  public static int getVersion()
  {
    return version;
  }
  
  /**
   * Reads the file line by line with a decoded charset and fills the static fields. Field lines
   * are recognised by a decoded prefix at position 0, and the key is cut off with a fixed
   * substring index. Number-format and I/O errors are wrapped into a LicenseException along with
   * the cause's text.
   */
  public static void init(String filePath)
    throws LicenseException
  {
    if ((filePath == null) || (filePath.equals(""))) {
      throw new LicenseException(
        decodeString(4004, 481, -encryptedTable[731]));
    }
    File file = new File(filePath);
    if (!file.exists()) {
      throw new LicenseException(
        filePath + decodeString(-encryptedTable[569], -encryptedTable[124], 73));
    }
    // Skips the file only when the same path was parsed before and lastModified reports 0;
    // otherwise the file is read again.
    if ((null != checkedPath) && (checkedPath.equals(filePath))) if (0L == file
        .lastModified()) return;
    BufferedReader in = null;
    try
    {
      // Cleared first so that any data loaded from this file must pass dataVerify again.
      dataVerified = false;
      in = new BufferedReader(new InputStreamReader(
        new FileInputStream(filePath), 
        decodeString(-14661, seed | 0x221, encryptedTable[478])));
      String buffLine;
      // The outer loop looks for the start marker; each marker starts a fresh buffer, so with
      // several blocks licenseData ends up holding the last one.
      while ((buffLine = in.readLine()) != null) {
        StringBuffer licDataBuff = new StringBuffer();
        if (buffLine.equals(
          decodeString(-14605, 445, encryptedTable[185] - 1)))
        {
          while ((buffLine = in.readLine()) != null) {
            if (buffLine.indexOf(
              decodeString(-14646, 697, encryptedTable[519])) == 0) {
              // Drops the first 8 characters as the key; a non-numeric value throws
              // NumberFormatException, which the outer catch wraps.
              version = Integer.parseInt(buffLine.substring(8));
            } else if (buffLine.indexOf(
              decodeString(-14643, encryptedTable[534] + 1, encryptedTable[1])) == 0)
            {
              serialNumber = buffLine.substring(13);
            } else if (buffLine.indexOf(
              decodeString(-14643, 449, seed - 3)) == 0) {
              site = buffLine.substring(5);
            } else if (buffLine.indexOf(
              decodeString(-14645, 621, encryptedTable[478])) == 0) {
              usage = buffLine.substring(6);
            } else if (buffLine.indexOf(
              decodeString(-14633, encryptedTable[8], encryptedTable[8] | 0x55)) == 0)
            {
              // Splits the text after the key on commas into address patterns, which ipVerify
              // later splits on dots.
              ipAddresses = splitFields(buffLine.substring(3), ',');
            } else if (buffLine.indexOf(
              decodeString(-14640, 628, encryptedTable[519])) == 0) {
              product = buffLine.substring(8);
            } else if (buffLine.indexOf(
              decodeString(-14646, 576, encryptedTable[519] - 1)) == 0)
            {
              validity = buffLine.substring(9);
              // The special value clears both dates, and validityCheck then accepts the license
              // without comparing dates.
              if (validity.equals(
                decodeString(-14677, 568, encryptedTable[519] - 1))) {
                validFrom = null;
                validUntil = null;
              } else {
                String[] validityStr = splitFields(
                  buffLine.substring(9), 
                  '~');
                // Requires at least a start and an end joined by '~'; any parts after the second
                // are ignored.
                if ((validityStr == null) || (validityStr.length < 2)) {
                  throw new LicenseException(
                    decodeString(
                    encryptedTable[150], 
                    encryptedTable[150] | 0x230, encryptedTable[132]) + 
                    buffLine.substring(9));
                }
                
                String[] dateStr = splitFields(validityStr[0]
                  .trim(), '-');
                if ((dateStr == null) || (dateStr.length != 3)) {
                  throw new LicenseException(
                    decodeString(
                    encryptedTable[150], 
                    encryptedTable[150] | 0x230, encryptedTable[132]) + 
                    validityStr[0]);
                }
                
                // The deprecated java.sql.Date(int, int, int) constructor takes the year minus
                // 1900, a month from 0 to 11 and a day of the month, and the file's numbers are
                // passed through unchanged.
                validFrom = new Date(Integer.parseInt(dateStr[0]), 
                  Integer.parseInt(dateStr[1]), Integer.parseInt(dateStr[2]));
                
                dateStr = splitFields(validityStr[1].trim(), '-');
                if ((dateStr == null) || (dateStr.length != 3)) {
                  throw new LicenseException(
                    decodeString(
                    encryptedTable[150], 
                    encryptedTable[150] | 0x230, encryptedTable[132]) + 
                    validityStr[1]);
                }
                
                validUntil = new Date(Integer.parseInt(dateStr[0]), 
                  Integer.parseInt(dateStr[1]), Integer.parseInt(dateStr[2]));
              }
            }
            else if (buffLine.indexOf(
              decodeString(
              -14635, 
              encryptedTable[150], encryptedTable[150] | 0x56)) == 0)
            {
              // the signature line is not part of the signed data
              licenseSignature = Base64Util.decode(
                buffLine.substring(4).getBytes());
              // Skips the append below, so the signature is not part of the bytes it signs.
              continue;
            } else {
              // An end-marker line closes the block; any other unknown line is dropped and is not
              // signed.
              if (buffLine.indexOf(
                decodeString(-14605, seed | 0x204, encryptedTable[105])) == 0)
                break;
              continue;
            }
            // Appends recognised field lines without any separator, in file order; changing the
            // order or spacing in the file changes the signed bytes.
            licDataBuff.append(buffLine);
          }
          
          // Encodes the block with the platform default charset, which must match the bytes that
          // were signed.
          licenseData = licDataBuff.toString().getBytes();
        }
      }
      // Recorded only after the whole file parsed, so a failed read is never skipped on the next
      // call.
      checkedPath = filePath;
    } catch (Exception e) {
      throw new LicenseException(
        decodeString(4004, 269, encryptedTable[92] - 1) + e.toString());
    }
    finally
    {
      // Always closes the reader; an error while closing is ignored so it cannot hide the main
      // result.
      if (in != null) {
        try {
          in.close();
        }
        catch (Exception ignored) {}
      }
    }
  }
  
  /**
   * Tries each license pattern against each local host address and stops at the first full match.
   * Each of the four dot-separated fields matches when it equals a decoded token or the address
   * byte's numeric value. A field is only compared after the field before it matched. A pattern
   * without exactly four parts throws, and so does finding no match.
   */
  public static void ipVerify()
    throws LicenseException
  {
    if (ipAddresses == null) {
      throw new LicenseException(
        decodeString(4004, 690, seed & 0x1EE));
    }
    
    boolean isFieldVerified1 = false;
    boolean isFieldVerified2 = false;
    boolean isFieldVerified3 = false;
    boolean isFieldVerified4 = false;
    
    InetAddress hostAddresses = null;
    try {
      // Resolves every address registered for the local host name, so a machine with several
      // interfaces matches if any one of its addresses fits.
      InetAddress[] allHostAddresses = InetAddress.getAllByName(
        InetAddress.getLocalHost().getHostName());
      for (int i = 0; i < ipAddresses.length; i++) {
        String[] ips = splitFields(
          ipAddresses[i].trim(), '.');
        for (int j = 0; j < allHostAddresses.length; j++) {
          hostAddresses = allHostAddresses[j];
          // Masks each signed byte to the range 0 to 255; for example byte −64 becomes 192. Only
          // the first four bytes of each address are read.
          int[] hostAddrStr = { hostAddresses.getAddress()[0] & 0xFF, 
            hostAddresses.getAddress()[1] & 0xFF, 
            hostAddresses.getAddress()[2] & 0xFF, 
            hostAddresses.getAddress()[3] & 0xFF };
          // Resets the flags for each address, so a partial match on one address cannot carry over
          // to the next.
          isFieldVerified1 = false;
          isFieldVerified2 = false;
          isFieldVerified3 = false;
          isFieldVerified4 = false;
          if ((ips != null) && (ips.length == 4)) {
            isFieldVerified1 = 
              ips[0].equals(
              decodeString(-14602, seed | 0x221, (seed | 0x221) & 0x1DF)) || 
              (Integer.parseInt(ips[0]) - 
              hostAddrStr[0] == 0);
            if (isFieldVerified1) {
              isFieldVerified2 = 
                ips[1].equals(
                decodeString(-14602, seed | 0x221, (seed | 0x221) & 0x1DF)) || 
                (Integer.parseInt(ips[1]) - 
                hostAddrStr[1] == 0);
            }
            if (isFieldVerified2) {
              isFieldVerified3 = 
                ips[2].equals(
                decodeString(-14602, seed | 0x221, (seed | 0x221) & 0x1DF)) || 
                (Integer.parseInt(ips[2]) - 
                hostAddrStr[2] == 0);
            }
            if (isFieldVerified3) {
              isFieldVerified4 = 
                ips[3].equals(
                decodeString(-14602, seed | 0x221, (seed | 0x221) & 0x1DF)) || 
                (Integer.parseInt(ips[3]) - 
                hostAddrStr[3] == 0);
            }
            if (isFieldVerified4) break; 
          } else { throw new LicenseException(
              decodeString(2600, 415, encryptedTable[491] + 1));
          }
        }
        if (isFieldVerified4) {
          break;
        }
      }
      // Uses the non-short-circuit &, so all four flags, which come from the last address
      // compared, must be true.
      if (!(isFieldVerified1 & isFieldVerified2 & isFieldVerified3 & isFieldVerified4))
      {
        throw new LicenseException(
          decodeString(2600, 415, encryptedTable[491] + 1));
      }
    }
    catch (Exception e)
    {
      throw new LicenseException(
        decodeString(
        -14633, seed | 0x6, encryptedTable[491] + 1) + e.toString());
    }
  }
  
  /**
   * Compares product names case-insensitively by upper-casing both; productName must be non-null,
   * or toUpperCase throws outside any catch.
   */
  public static void productVerify(String productName)
    throws LicenseException
  {
    if (product == null) {
      throw new LicenseException(
        decodeString(4004, seed | 0x123, encryptedTable[730] - 1));
    }
    if (!product.toUpperCase().equals(productName.toUpperCase())) {
      throw new LicenseException(
        decodeString(4004, 616, encryptedTable[1]) + product + 
        decodeString(-14601, 648, encryptedTable[736] - 1) + 
        productName + 
        decodeString(-14601, 203, -encryptedTable[723]));
    }
  }
  
  /**
   * Returns quietly for the special no-dates value. Otherwise it compares both stored dates with a
   * Date built from today's year, month and getDay value. When that comparison trips, the check
   * throws once the twelve-hour expiresAt deadline has passed. Before then it only prints a
   * warning with the product, the file path and that deadline, and returns normally.
   */
  public static void validityCheck()
    throws LicenseException
  {
    if (validity == null) {
      throw new LicenseException(
        decodeString(4004, encryptedTable[144] + 1, encryptedTable[461]));
    }
    
    if (validity.equals(
      decodeString(-14677, 568, encryptedTable[519] - 1))) {
      return;
    }
    
    // A dated validity needs both dates; either one missing means init never parsed them, so the
    // check fails with the same message as a missing validity.
    if ((validFrom == null) || (validUntil == null)) {
      throw new LicenseException(
        decodeString(4004, encryptedTable[144] + 1, encryptedTable[461]));
    }
    
    Date cuurentTime = new Date(System.currentTimeMillis());
    
    Date curTime = new Date(cuurentTime.getYear(), cuurentTime.getMonth(), 
      cuurentTime.getDay());
    if ((validFrom.compareTo(curTime) < 0) || 
      (validUntil.compareTo(curTime) > 0)) {
      // Compares raw milliseconds: expiresAt is load time plus 43,200,000 ms, so this throws only
      // when the process has run more than twelve hours since class load.
      if (expiresAt.getTime() < cuurentTime.getTime()) {
        throw new LicenseException(
          decodeString(2600, seed | 0x127, 
          (seed | 0x127) & 0xD5) + product + 
          decodeString(-14601, 358, encryptedTable[150]));
      }
      
      // Wraps the deadline in a Timestamp so the warning shows its time of day as well as its
      // date.
      Timestamp expireDate = new Timestamp(expiresAt.getTime());
      System.err.println(
        decodeString(-14651, encryptedTable[367], -encryptedTable[723]) + 
        product + 
        decodeString(seed | 0xFFFFC6A0, 459, 79) + 
        checkedPath + 
        decodeString(-14601, 526, -encryptedTable[166]) + 
        expireDate.toString() + 
        decodeString(-encryptedTable[569], 101, encryptedTable[519]));
    }
  }
}
