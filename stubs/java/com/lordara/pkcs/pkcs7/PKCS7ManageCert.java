/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.PKCS7ManageCert (library not available here).
 * Callers only create one and never use it, so it holds nothing.
 */
package com.lordara.pkcs.pkcs7;

public class PKCS7ManageCert {
}
