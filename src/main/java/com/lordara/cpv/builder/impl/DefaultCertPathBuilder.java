/*
 * Turns DefaultCertPathBuilderParameters into a CertPathContext that carries the certificate chain
 * and every validation setting. engineBuild rejects any other parameter type. It then copies the
 * chain, the trust and status managers, the time, the policy flags, the policy set and the HSM
 * selection into a new context. The context is built afresh on each call, and no state is kept
 * between calls.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * Builds a CertPathContext (cert chain and its validation settings)
 * from DefaultCertPathBuilderParameters.
 *
 */

public class DefaultCertPathBuilder extends CertPathBuilderSpi {
   private static final byte[] stringKeyBytes = new byte[]{56, 59, -35, -49, -20, -20, 14, -15, 5, -18, 12, -16, -4, 80, -80, -11, -1, -4, 81, -69, -6, 66, -39, -36, -4, 2, -23, 6, -11, 46, -37, -16, -5, 33, -20, -22, 9, 35, -54, 9, -6, 5, -4, -16, 31, -20, -20, 14, -15, 5, -18, 12, -16, -4, 66};


    // Decodes an obfuscated string from the key table.
    private static String decodeString(int valueKey, int lengthKey, int indexKey) {
      int length = lengthKey * 3 + 52;
      byte[] key = stringKeyBytes;
      int value = 80 - valueKey * 2;
      int index = 4 - indexKey * 2;
      byte[] out = new byte[length];
      int last = length - 1;
      int pos;
      if (key == null) {
         pos = 0;
         index++;
         value = last - value - 3;
      } else {
         pos = 0;
      }

      // The output holds lengthKey*3 + 52 bytes, and reading starts at table index 4 - 2*indexKey.
      // Each byte after the first is the previous value minus key[index] minus 3. The loop ends
      // once the last position is written.
      while(true) {
         out[pos] = (byte)value;
         if (pos == last) {
            return new String(out, 0);
         }

         pos++;
         byte delta = key[index];
         index++;
         value = value - delta - 3;
      }
   }



	/**
	 * To build CertPath, must set up by DefaultCertPathBuilderParameters.
	 *
	 * @throws InvalidAlgorithmParameterException
	 *             if params is not instance of DefaultCertPathBuilderParameters.
	 */
	@Override
	protected CertPathContext engineBuild(CertPathBuilderParameters params)
		throws InvalidAlgorithmParameterException {
		// Only this implementation's parameter class holds the getters used below, so other
		// CertPathBuilderParameters are refused before the cast.
		if (!(params instanceof DefaultCertPathBuilderParameters)) {
			int offset = stringKeyBytes[16] + 1;
			// Passes the same derived offset for all three arguments, which fixes the message's
			// length, start value and table position.
			throw new InvalidAlgorithmParameterException(decodeString(offset, offset, offset));
		}

		DefaultCertPathBuilderParameters p = (DefaultCertPathBuilderParameters) params;

		// Gets a fresh array copy of the parameter list, so adding certificates to the parameters
		// later does not alter this context's chain.
		X509Certificate[] certList = p.getCertChain();
		TrustManager trustManager = p.getTrustManager();
		CertStatusManager certStatusChecker = p.getCertStatusChecker();
		p.isIgnoreUndeterminedCertStatus();

		// Chain order is kept exactly as the certificates were added to the parameters.
		CertPathContext context =
				new CertPathContext(certList);
		context.setTrustManager(trustManager);
		context.setCertStatusChecker(certStatusChecker);
		context.setCurrentTime(p.getCurrentTime());
		context.setCheckCertStatus(p.isCheckCertStatus());
		context.setVerifyCertSign(p.isVerifyCertSign());
		context.setIgnoreUndeterminedCertStatus(p.isIgnoreUndeterminedCertStatus());
		context.setInitialAnyPolicyInhibit(p.isInitialAnyPolicyInhibit());
		context.setInitialExplicitPolicy(p.isInitialExplicitPolicy());
		context.setInitialPolicyMappingInhibit(p.isInitialPolicyMappingInhibit());
		context.setUserInitialPolicySet(p.getUserInitialPolicySet());
		// The HSM selection string defaults to "0" in the parameters unless setHSMUseable replaced
		// it.
		context.setHSMUseable(p.getHSMSelecte());

		return context;

    }
}
