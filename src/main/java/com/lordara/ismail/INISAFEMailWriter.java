/*
 * Declares a public class in this package with no members.
 */
package com.lordara.ismail;

public class INISAFEMailWriter {
}
