// Stand-in replacing the maker's com.lordara.pki.util.Hex (not available): hex text of bytes for logging, the same
// dumpHex as the com.lordara.cryptox.util.Hex stand-in.
package com.lordara.pki.util;

public class Hex extends com.lordara.cryptox.util.Hex {
}
