/*
 * Reads a secure-mail container: a header, then a block of encrypted verify data whose length the
 * header gives, then the encrypted content. The content is not kept here; it is handed to the
 * StreamStoreProvider under this object as key and fetched again by getEncryptedContentStream.
 * verify(password) decrypts the verify block and checks it against a fixed marker text. It then
 * decrypts the content, whose plaintext begins with a header digest and a content digest, and
 * checks those before returning the remaining payload stream.
 */
package com.lordara.ismail;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IniSMContents {
	public static final String VERSION_102 = "J 1.0.2";
	public static final String VERSION_104 = "J 1.0.4";

	protected Header	header = null;
	
	protected byte[] encryptedVerifyData = null;
	
	protected StreamStoreProvider ssp = null;
	
	protected String encode = "euc-kr";

	public IniSMContents(InputStream is, StreamStoreProvider ssp) throws INISAFEMailFormatException, IOException{
		this.ssp = ssp;
		parse(is, ssp);
	}
	
	public IniSMContents(InputStream is, StreamStoreProvider ssp, String encode) throws INISAFEMailFormatException, IOException{
		this.ssp = ssp;
		parse(is, ssp);
		// The encoding is assigned only after parsing, and nothing in this class reads it.
		this.encode = encode;
	}
	
	public void parse(InputStream is, StreamStoreProvider ssp) throws INISAFEMailFormatException, IOException{
		header = new Header(is);
		encryptedVerifyData = IOUtils.toByteArray(is, header.getVfDataLength());
		// Everything left in the input after the verify block is the encrypted content, stored
		// under this instance so that later lookups with the same key find it.
		ssp.storeStream(this, is);
	}
	
	public Header getHeader(){
		return header;
	}

	public byte[] getEncryptedVerifyData(){
		return encryptedVerifyData;
	}
	
	public InputStream getEncryptedContentStream(){
		return ssp.getInputStream(this);
	}
	
	// PBKDF2 decryption: 5139 iterations, mode 2 (decrypt)
	private InputStream createDecryptCipherStream(String password, InputStream encryptedContentStream) throws Exception {
		INICipher ci = new INICipher();
		return ci.createPKBDF2CipherStream(header.getIV(), password, header.getHmacHashAlgorithm(), 5139, 2, header.getSymmAlgorithm(), encryptedContentStream);
	}
	
	public InputStream verify(String password) throws INISAFEMailFormatException, Exception{
		InputStream retIs = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole verify block is decrypted into memory; a wrong password gives plaintext
			// that fails the comparison below.
			IOUtils.copyLarge(createDecryptCipherStream(password, new ByteArrayInputStream(getEncryptedVerifyData())), baos);
			
			if(!"Lordara".equals(new String(baos.toByteArray()))){
				throw new INISAFEMailFormatException("Verify failed. VerifyData invalid");
			}
			
			// Decrypted content is laid out as header digest, content digest, then payload, each
			// digest digestBlockSize bytes long.
			retIs = createDecryptCipherStream(password, getEncryptedContentStream());
			int digestBlockSize = new INIMessageDigest().getDigestBlockSize(getHeader().getHashAlgorithm());
			byte[] headerHashData = IOUtils.toByteArray(retIs, digestBlockSize);
			if(! INISAFEMailUtil.blockEquals(getHeader().generateHash() , headerHashData )){
				throw new INISAFEMailFormatException("Verify failed. Header hash is not valid");
			}
			
			byte[] contentHashData = IOUtils.toByteArray(retIs, digestBlockSize);
			// Only version J 1.0.4 checks the content digest; any other version returns the stream
			// already past both digests, with no content check.
			if(VERSION_104.equals(getHeader().getVersion())){
				// The payload must be read twice, once to digest it and once by the caller, so it
				// is spooled to the provider under a fixed key and reopened each time.
				ssp.storeStream("decryptedIniSMContents", retIs);
				IOUtils.closeQuietly(retIs);
				retIs = ssp.getInputStream("decryptedIniSMContents");
				if( !INISAFEMailUtil.blockEquals(new INIMessageDigest().doDigest(retIs, header.getHashAlgorithm()), contentHashData)){
					throw new INISAFEMailFormatException("Verify failed. Content hash is not valid");
				}
				return ssp.getInputStream("decryptedIniSMContents");
			}else{
				return retIs;
			}
		}catch(INISAFEMailFormatException e){
			IOUtils.closeQuietly(retIs);
			throw e;
		}catch(Exception e){
			IOUtils.closeQuietly(retIs);
			throw e;
		}
	}
	
	@Override
	public String toString(){
		return header.toString();
	}
}
