package com.lordara.license.crypto.asn1;

/**
 * Called by {@link ASN1#encodeTo} before an object is encoded.
 */
public interface ASN1Notifier {
	void callNotified( ASN1 obj, int arg ) throws ASN1Exception;
}
