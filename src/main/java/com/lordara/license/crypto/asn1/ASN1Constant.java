package com.lordara.license.crypto.asn1;

/**
 * Marker for the ASN.1 type constants.
 */
public interface ASN1Constant {
}
