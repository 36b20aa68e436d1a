// Stand-in replacing the maker's com.lordara.provider.crypto.spec.KCDSAParameterSpec (not available): the type of
// KCDSA domain parameters. No KCDSA algorithm is provided, so nothing produces one.
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterSpec implements AlgorithmParameterSpec {
}
