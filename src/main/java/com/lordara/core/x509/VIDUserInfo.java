package com.lordara.core.x509;

/**
 * The user information of an IdentifyData: the virtual ID.
 */
public class VIDUserInfo {
	private final VID vid;

	VIDUserInfo(VID vid) {
		this.vid = vid;
	}

	public VID getVID() {
		return vid;
	}
}
