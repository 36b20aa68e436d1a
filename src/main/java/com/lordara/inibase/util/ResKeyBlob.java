package com.lordara.inibase.util;

/**
 * Result of a KeyBlobHandler call: a result code and the data produced.
 */
public class ResKeyBlob {
	private String rescode;
	private byte[] resdata;

	public ResKeyBlob() {
	}

	public String getRescode() {
		return rescode;
	}

	public void setRescode(String rescode) {
		this.rescode = rescode;
	}

	public byte[] getResdata() {
		return resdata;
	}

	public void setResdata(byte[] resdata) {
		this.resdata = resdata;
	}
}
