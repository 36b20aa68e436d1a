/*
 * Sends an OCSP request over HTTP and turns the reply into either an OCSPException or stored
 * state. getResponseType checks the HTTP status and then the OCSP response status. On success it
 * keeps the response object, its enumeration of single responses and its certificates in instance
 * fields, which getResponse, getCert, getResType_ExtensionValue and cert_verify read, so those
 * need a successful getResponseType call first. getAlgName creates the AlgorithmID that
 * setMDAlgorithmID later changes, so it must run first. Message texts and lookup names are rebuilt
 * by decodeString from one shared short table.
 */
package com.lordara.core.x509;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.OCSPException;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.OCSPResponseType;
import com.lordara.core.ocsp.ProtocolRequestFactory;
import com.lordara.core.ocsp.RAWResponse;
import com.lordara.core.ocsp.net.HttpOCSPRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class OCSPHandler {
   private static final short[] encodedTable = new short[]{5, -1, -59, 28, 185, 177, 187, 174, 190, 179, 185, 175, 189, 175, 189, 173, 191, 176, 178, 192, 179, 185, 178, 185, 177, 187, 174, 190, 179, 185, 175, 189, 175, 189, 173, 191, 176, 178, 192, 179, 185, 179, 190, 192, 184, 158, 195, 195, 170, 178, 194, 173, 195, 183, 157, 243, 12386, 6574, -3906, 626, -3146, -11442, 16314, 1869, -3129, -14326, 11154, 3942, -3615, 9047, 154, -19604, 138, 182, 186, 211, 149, 201, 163, 181, 184, 230, 138, 193, 181, 225, 170, 141, 179, 198, 175, 187, 182, 181, 173, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 200, 177, 176, 197, 169, 186, 195, 171, 163, 208, 169, 182, 185, 179, 171, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 188, 189, 195, 162, 183, 194, 175, 179, 191, 165, 203, 183, 157, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 190, 192, 184, 158, 195, 195, 170, 178, 194, 173, 195, 183, 157, 188, 189, 195, 162, 183, 194, 175, 179, 191, 165, 203, 183, 157, 243, 11106, 9009, -19569, 12386, 6574, -3906, 626, -3146, 8410, -19670, 135, 194, 166, 185, 16362, 1358, -2198, -14746, 16314, 910, -938, 2526, -17902, 14914, -1379, -2045, -10762, 21322, -10010, 3742, -14326, 15120, 967, 4259, 154, -19604, 182, 138, 182, 186, 211, 149, 201, 163, 181, 184, 230, 138, 193, 181, 225, 155, 157, 195, 162, 183, 194, 175, 179, 191, 165, 203, 183, 180, 177, 191, 193, 251, 109, 172, 265, 104, 175, 191, 182, 196, 194, 171, 188, 173, 179, 187, 190, 183, 155, 195, 195, 170, 178, 198, 168, 181, 173, 243, 135, 194, 166, 185, 230, 21354, -3350, -17458, 10881, 3987, 186, -14326, 11154, 3942, -3615, 9047, 154, -19604, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 196, 194, 171, 188, 173, 179, 187, 190, 183, 155, 195, 195, 170, 178, 198, 168, 181, 173, 234, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 189, 184, 175, 176, 201, 193, 163, 197, 169, 171, 194, 166, 185, 12113, 3979, -15498, 14277, 1015, -14746, 17822, -3118, 7378, -21354, 17594, -1035, -5109, 5001, 4259, 154, -19604, 196, 142, 138, 182, 186, 211, 149, 201, 163, 181, 184, 230, 138, 193, 181, 225, 194, 166, 185, 167, 229, 182, 182, 181, 189, 184, 175, 176, 201, 193, 163, 197, 169, 171, 243, 135, 194, 166, 185, 16362, 1358, -2198, -14746, 14682, 1366, -1135, 319, -14322, 17822, -3118, 4214, -18190, 14725, 5394, -5017, -14374, 11126, 5118, -15698, 15120, 967, 4259, 154, -19604, 195, 168, 185, 183, 183, 177, 196, 251, 98, 177, 191, 193, 251, 109, 172, 265, 104, 175, 191, 182, 194, 166, 185, 167, 229, 182, 182, 173, 194, 166, 185, 167, 229, 182, 182, 174, 194, 166, 185, 167, 229, 182, 182, 175, 194, 166, 185, 167, 229, 182, 182, 176, 188, 157, 185, 179, 181, 174, 191, 199, 243, 135, 194, 166, 185, 12113, 3979, -1403, -13913, 15242, 1002, -15698, 15120, 5096, -19670, 15026, 3458, 3598, -21354, 17594, -1035, -5109, 5001, 4259, 154, -19604, 194, 166, 185, 167, 229, 182, 182, 178, 194, 166, 185, 167, 229, 182, 182, 179, 194, 166, 185, 167, 229, 182, 182, 180, 200, 177, 176, 197, 169, 186, 195, 171, 163, 208, 169, 182, 185, 179, 171, 243, 135, 194, 166, 185, 230, 16314, 1358, -17126, 20514, -3094, -16874, 15026, 3458, 3598, -21354, 17594, -1035, -5109, 5001, 4259, 154, -19604, 196, 147, 184, 21191, 486, -21098, 10881, 3987, 186, -14326, 11154, 3942, -3615, 9047, 154, -19604, 194, 166, 185, 185, 162, 169, 195, 176, 184, 169, 238, 126, 195, 170, 178, 198, 168, 181, 240, 149, 188, 157, 185, 179, 181, 174, 191, 199, 194, 166, 185, 167, 229, 182, 181, 182, 194, 166, 185, 167, 229, 182, 181, 183, 138, 182, 186, 211, 149, 201, 163, 181, 184, 230, 138, 193, 181, 225, 167, 145, 176, 197, 169, 186, 195, 171, 258, 131, 164, 169, 178, 199, 169, 264, 145, 137, 182, 185, 179};
   /**
    * It is mixed into several decodeString keys below; it is 105 and nothing in this class assigns
    * it, so for example seed & 0x1e is 8 and seed >>> 2 is 26.
    */
   private static int seed = 105;
   /**
    * getResponseType sets it to a BasicResponse or a RAWResponse; it is null until then.
    */
   private OCSPResponseType response = null;
   /**
    * Both this field and certs are taken from response on a successful getResponseType and are
    * returned directly by getResponse and getCert.
    */
   private Enumeration responses = null;
   private X509Certificate[] certs = null;
   /**
    * getAlgName creates it; setMDAlgorithmID dereferences it, so getAlgName must have run by then.
    */
   private AlgorithmID algorithmId = null;
   private Object signAlg = null;

   /**
    * Builds a string of 55 - lengthKey chars. The first char code is valueKey + 49, and each later
    * one subtracts table[index] and adds 182, reading forward from index 683 - indexKey. For
    * decodeString(256, 46, 30) that gives 9 chars read from index 427. A lengthKey of 55 gives
    * length 0, and then the first store throws ArrayIndexOutOfBoundsException.
    */
   private static String decodeString(int indexKey, int lengthKey, int valueKey) {
      short[] table = encodedTable;
      int value = valueKey + 49;
      int length = 55 - lengthKey;
      int index = 683 - indexKey;
      char[] chars = new char[length];
      int pos = 0;
      // The table is a static final array initialised above, so this branch does not run.
      if(table == null) {
         int previous = index;
         index++;
         value = previous - length + 182;
         pos = 0;
      }

      while(true) {
         int next = pos + 1;
         chars[pos] = (char)value;
         if(next == length) {
            return new String(chars);
         }

         short delta = table[index];
         index++;
         value = value - delta + 182;
         pos = next;
      }
   }

   /**
    * Verifies the stored response with publicKey. Any exception is rethrown wrapped in the
    * unchecked SecurityException, including the NullPointerException raised when response is still
    * null because getResponseType has not succeeded.
    */
   public void cert_verify(PublicKey publicKey) {
      try {
         this.response.verify(publicKey);
      } catch (Exception ex) {
         throw new SecurityException(ex);
      }

   }

   /**
    * Parses algorithm into algorithmId, which setMDAlgorithmID later changes, and stores the
    * clone() result as signAlg for getSignAlg; the returned name comes from algorithmId itself.
    */
   public String getAlgName(String algorithm) {
      this.algorithmId = new AlgorithmID(algorithm);
      String algName = this.algorithmId.getAlgName();
      this.signAlg = this.algorithmId.clone();
      return algName;
   }

   public X509Certificate[] getCert() {
      return this.certs;
   }

   /**
    * Casts the stored response to BasicResponse and looks up a fixed extension name;
    * encodedTable[1] is -1, so the value key is 0 and the name is 20 chars read from index 4.
    */
   public byte[] getResType_ExtensionValue(String name) {
      return ((BasicResponse)this.response).getExtensionValue(decodeString(679, 35, encodedTable[1] + 1));
   }

   public Enumeration getResponse() {
      return this.responses;
   }

   /**
    * Runs one OCSP exchange against url. First the HTTP code is checked: 200 continues, 403, 401
    * and 500 each get their own message, and any other code is appended to a generic one. Then the
    * OCSP status of the parsed reply is checked. On success the response, responses and certs
    * fields are replaced. Reassigning ocspResponse changes only the local parameter, so the
    * caller's object is not updated.
    */
   public void getResponseType(String url, OCSPRequest request, OCSPResponse ocspResponse) throws OCSPException {
      try {
         ProtocolRequestFactory factory = new HttpOCSPRequest(url);
         int code = factory.request(request);
         if(code != 200) {
            if(code == 403) {
               throw new OCSPException(decodeString(256, 46, 30), decodeString(611, 31, 23));
            }

            if(code != 500) {
               if(code == 401) {
                  short key = encodedTable[3];
                  throw new OCSPException(decodeString(114, 46, 30), decodeString(436, key, key - 5));
               }

               throw new OCSPException(decodeString(122, 46, 30), decodeString(292, 18, 30) + code);
            }

            // encodedTable[1] is -1, so start is 0 and length is 19, giving decodeString(0, 19,
            // 23); the title uses seed + 1 = 106.
            int start = encodedTable[1] + 1;
            int length = start | 0x13;
            throw new OCSPException(decodeString(seed + 1, 46, 30), decodeString(start, length, length + 4));
         }

         // From here ocspResponse is the factory's parsed reply rather than the caller's argument.
         ocspResponse = factory.getOCSPResponse();
         code = ocspResponse.getStatus();
         // Status 0 is the OCSP success value; each nonzero status is logged at ERROR and then
         // thrown, with statuses other than 1, 2, 3, 5 and 6 sharing the final generic pair.
         if(code != 0) {
            if(code == 1) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(398, 17, 42));
               throw new OCSPException(decodeString(encodedTable[707], 46, 30), decodeString(seed | 0x100, 15, 30));
            }

            if(code == 2) {
               short indexKey = encodedTable[483];
               int lengthKey = encodedTable[1] + 1;
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, lengthKey, lengthKey | 0x2a));
               throw new OCSPException(decodeString(encodedTable[279], 46, 30), decodeString(588, 19, 30));
            }

            if(code == 3) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(248, 14, 42));
               throw new OCSPException(decodeString(encodedTable[273], 46, 30), decodeString(322, 24, 30));
            }

            if(code == 5) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(641, 24, 42));
               throw new OCSPException(decodeString(encodedTable[150], 46, 30), decodeString(520, 21, 30));
            }

            if(code == 6) {
               int indexKey = encodedTable[627] + 1;
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, indexKey & 0xb, 42));
               // seed & 0x1e is 8 and 8 | 0x26 is 46, so this title has the same 9-char length as
               // the other titles.
               int key = seed & 0x1e;
               throw new OCSPException(decodeString(key, key | 0x26, 30), decodeString(553, 21, 30));
            }

            int indexKey = encodedTable[54] - 1;
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, indexKey & 0x77, 42));
            // seed >>> 2 is 26, so the detail is 29 chars read from index 639 with value key 30.
            int key = seed >>> 2;
            throw new OCSPException(decodeString(16, 46, 30), decodeString(44, key, key + 4));
         }
      } catch (MalformedURLException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // A null response type is an error. Otherwise a type equal to a fixed 20-char name selects
      // BasicResponse and any other value selects RAWResponse.
      String responseType = ocspResponse.getResponseType();
      if(responseType == null) {
         // seed & 0x1d7 is 65, so this message is 13 chars read from index 273.
         throw new OCSPException(decodeString(410, 42, seed & 0x1d7));
      } else {
         if(responseType.equals(decodeString(660, 35, encodedTable[1] + 1))) {
            this.response = (BasicResponse)ocspResponse.getResponse();
         } else {
            this.response = (RAWResponse)ocspResponse.getResponse();
         }

         // Both reads go through the newly stored response, so response must be assigned before
         // them.
         this.responses = this.response.getResponses();
         this.certs = this.response.getCerts();
      }
   }

   /**
    * This overload follows the same flow as the three-argument form, except that option is passed
    * to the HttpOCSPRequest constructor and the null-response-type message is decoded with
    * different keys.
    */
   public void getResponseType(String url, OCSPRequest request, OCSPResponse ocspResponse, String option) throws OCSPException {
      try {
         ProtocolRequestFactory factory = new HttpOCSPRequest(url, option);
         int code = factory.request(request);
         if(code != 200) {
            if(code == 403) {
               throw new OCSPException(decodeString(256, 46, 30), decodeString(611, 31, 23));
            }

            if(code != 500) {
               if(code == 401) {
                  short key = encodedTable[3];
                  throw new OCSPException(decodeString(114, 46, 30), decodeString(436, key, key - 5));
               }

               throw new OCSPException(decodeString(122, 46, 30), decodeString(292, 18, 30) + code);
            }

            int start = encodedTable[1] + 1;
            int length = start | 0x13;
            throw new OCSPException(decodeString(seed + 1, 46, 30), decodeString(start, length, length + 4));
         }

         ocspResponse = factory.getOCSPResponse();
         code = ocspResponse.getStatus();
         if(code != 0) {
            if(code == 1) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(398, 17, 42));
               throw new OCSPException(decodeString(encodedTable[707], 46, 30), decodeString(seed | 0x100, 15, 30));
            }

            if(code == 2) {
               short indexKey = encodedTable[483];
               int lengthKey = encodedTable[1] + 1;
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, lengthKey, lengthKey | 0x2a));
               throw new OCSPException(decodeString(encodedTable[279], 46, 30), decodeString(588, 19, 30));
            }

            if(code == 3) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(248, 14, 42));
               throw new OCSPException(decodeString(encodedTable[273], 46, 30), decodeString(322, 24, 30));
            }

            if(code == 5) {
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(641, 24, 42));
               throw new OCSPException(decodeString(encodedTable[150], 46, 30), decodeString(520, 21, 30));
            }

            if(code == 6) {
               int indexKey = encodedTable[627] + 1;
               INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, indexKey & 0xb, 42));
               int key = seed & 0x1e;
               throw new OCSPException(decodeString(key, key | 0x26, 30), decodeString(553, 21, 30));
            }

            int indexKey = encodedTable[54] - 1;
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(indexKey, indexKey & 0x77, 42));
            int key = seed >>> 2;
            throw new OCSPException(decodeString(16, 46, 30), decodeString(44, key, key + 4));
         }
      } catch (MalformedURLException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      String responseType = ocspResponse.getResponseType();
      if(responseType == null) {
         throw new OCSPException(decodeString(encodedTable[124], 34, seed & 0x1d7));
      } else {
         if(responseType.equals(decodeString(660, 35, encodedTable[1] + 1))) {
            this.response = (BasicResponse)ocspResponse.getResponse();
         } else {
            this.response = (RAWResponse)ocspResponse.getResponse();
         }

         this.responses = this.response.getResponses();
         this.certs = this.response.getCerts();
      }
   }

   /**
    * Null until getAlgName has run.
    */
   public Object getSignAlg() {
      return this.signAlg;
   }

   /**
    * Changes the AlgorithmID created by getAlgName; calling this before getAlgName throws
    * NullPointerException.
    */
   public void setMDAlgorithmID(String algorithm) {
      this.algorithmId.setAlgorithm(algorithm);
   }
}
