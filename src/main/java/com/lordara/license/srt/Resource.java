package com.lordara.license.srt;
/**
 * Anchor for the licence resources, which {@link com.lordara.license.LocalSystem#getLocalJarInputStream(String)}
 * loads relative to this package. No vendor certificate, key or licence is shipped with it.
 */
public final class Resource {
	private Resource() {
	}
}
