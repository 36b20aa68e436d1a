/*
 * Wraps a provider object and forwards each build request to it. getInstance returns a builder
 * backed by DefaultCertPathBuilder when the type is null or equals a name assembled from the
 * class's byte table. Any other type throws NoSuchAlgorithmException.
 */
package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

/**
 * CertPathBuilder 클래스<br>
 * 인증서 경로를 검증 인증서 객체를 생성 관리한다<br>
 * 
 * @see com.lordara.cpv
 * @see java.security.cert
 */


public class CertPathBuilder {
    private CertPathBuilderSpi spi;
    /**
     * Source bytes for decodeString; each step of that method reads the entry after the current
     * index.
     */
    private static final byte[] stringKeyBytes = {3,-123,32,50,-36,-4,2,-23,6,-11,-71,-14,7,-17,80,-81,-4,-8,81,-72,-22,12,-13,-4,67,-37,-16,-5,33,-20,-22,9,35,-54,9,-6,5,-4,-16,79,-29,23,-36,-46,2,-11,-6,6,-14,9,-8,74};

    private static int keySeed = 231;


    // Decodes an obfuscated string from the key table.
    private static String decodeString(int lengthKey, int indexKey, int valueKey) {
      int value = 68 - valueKey;
      byte[] key = stringKeyBytes;
      int length = 28 - lengthKey * 3;
      int index = indexKey + 4;
      byte[] out = new byte[length];
      int pos;
      if (key == null) {
         value = index - length - 3;
         pos = 0;
      } else {
         pos = 0;
      }

      // Starting at 68 - valueKey, each later byte equals the previous value minus the next table
      // byte minus 3, and the result has 28 - 3*lengthKey bytes.
      while(true) {
         int next = pos + 1;
         out[pos] = (byte)value;
         if (next == length) {
            return new String(out, 0);
         }

         index++;
         value = value - key[index] - 3;
         pos = next;
      }
   }


    public CertPathBuilder(CertPathBuilderSpi spi) {
        this.spi = spi;
    }

    public static CertPathBuilder getInstance(String type) throws NoSuchAlgorithmException {
        // A null type also gets the default builder, so callers may skip naming a type.
        if (type == null || type.equals(decodeString(stringKeyBytes[12], -1, 0))) {
            return new CertPathBuilder(new DefaultCertPathBuilder());
        }
        // The exception message puts the rejected type between two strings built from the table.
        throw new NoSuchAlgorithmException(decodeString(0, -stringKeyBytes[29], keySeed & 1) + type + decodeString(-stringKeyBytes[5], stringKeyBytes[36], -stringKeyBytes[4]));

    }

	public CertPathContext build(CertPathBuilderParameters params) throws InvalidAlgorithmParameterException {
        return spi.engineBuild(params);
    }
}
