package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

/**
 * RSA암호와 클래스.
 * <p>
 * RSA암호 알고리즘을 규약에 따라 구현한 클래스이다.
 * </p>
 */
public class RSACipher {

	// ===============================================
	// Public constant Fields
	// ===============================================	
	/** 암호화 모드 정의 */
	public static final int ENCRYPT_MODE = 1;
	
	/** 복호화 모드 정의 */
	public static final int DECRYPT_MODE = 2;
	
	// ===============================================
	// Public instance method
	// ===============================================
	
	/**
	 * 생성자.
	 */
	public RSACipher() { }

	/**
	 * 지정된 길이의 입력 데이터를 암호화/복호화하고 결과를 출력배열에 저장한다.
	 * @param inBuf 
	 * 			암호화할 데이터
	 * @param inBufOfst 
	 * 			inBuf 버퍼내에서 암호할할 데이터의 위치
	 * @param inBufLen 
	 * 			입력 버퍼 내에서 암호화할 데이터의 길이
	 * @param outBuf 
	 * 			결과 저장을 위한 버퍼
	 * @param outBufOfst 
	 *			outBuf 버퍼 내에서 결과를 저장할 위치
	 * @return 
	 * 			실제 결과가 저장된 바이트 수
	 * @exception CryptoException 
	 * 			결과가 없거나 결과를 출력 버퍼에 저장할 수 없는 경우 또는 암호화 도중 오류가 발생한 경우
	 */
	public int engineDoFinal(byte[] inBuf, int inBufOfst, int inBufLen,
			byte[] outBuf, int outBufOfst) throws CryptoException {
		
		byte[] b = engineDoFinal(inBuf, inBufOfst, inBufLen); 
		if ( b == null )
			throw new CryptoException(decodeString(encodedStrings[641], -17821, 296));
		
		try {
			System.arraycopy(b, 0, outBuf, outBufOfst, b.length);
		} catch(Exception e) {
			throw new CryptoException(decodeString(encodedStrings[5], -21397, 573));
		}

		return b.length;

	}
	
	/**
	 * 암호화/복호화 작업을 수행하고 결과를 바이트 배열로 리턴한다.
	 * @param b 입력데이터
	 * @param ofst 입력데이터내에서 암호화/복호화할 데이터의 위치
	 * @param len 입력데이터내에서 암호화/복호화할 데이터의 길이
	 * @return 결과 데이터
	 * @throws CryptoException 복호화시 입력데이터가 키 길이의 배수가 아닐경우 또는 암호화/복호화 도중 오류발생시
	 */
	public byte[] engineDoFinal(byte[] b, int ofst, int len) throws CryptoException {
		
		byte[] pc;
		byte[] cb;
		byte[] tmp;
		byte[] b_tmp = new byte[len];
		System.arraycopy(b,ofst,b_tmp,0,len);
		b=b_tmp;
		if ( padding == 2 ) { //NO_PADDING mode : a little different from DEFAULT_PADDING mode
			return rsaCrypt(b); // Encrypt or Decrypt
		} else {
			if ( opmode == ENCRYPT_MODE ) {
				if (blockType == 2 && random==null ) {
					random = SecureRandomProvider.newDefaultInstance();
					random.setSeed(System.currentTimeMillis());
				}
				
				int m = getKeyByteLength();
				
				if ( m < 11+30 ) // minimum
					throw new CryptoException(decodeString(encodedStrings[157], encodedStrings[157] | 0xffffba42, encodedStrings[524]));
				m = m-11;
				
				int pages = (len+(m-1))/m ;
				cb = new byte[pages * (m+11)];
				
				int currentBt = blockType;
				if ( blockType == -1 ) { // Automatic
					if ( publicKey != null ) currentBt = 2;
					else currentBt = 1;
				}
				
				for(int i=0;i<pages;i++) {
				// Key_Size byte block with Padded message
					if ( i+1 == pages )	{
						tmp = new byte[len-m*i];
						System.arraycopy(b, len - (len-m*i), tmp, 0, (len-m*i));
					} else {
						tmp = new byte[m];
						System.arraycopy(b, m*i, tmp, 0, m);
					}
					
					
	
					pc  = new byte[m+11];
					byte pad ;
					
					int padLen = pc.length-tmp.length-2;
					pc[0]= 0;
					pc[1]= (byte)currentBt;
					if (blockType == 2 ) {
						for(int k=0;k<padLen-1;k++) {
							do {
								pad = (byte)random.nextInt();
							} while (pad == 0 );
							pc[k+2]=pad;
						}
					} else {
						if ( blockType == 0 && b[0] == 0 ) {
							throw new CryptoException(decodeString(encodedStrings[157], -16945, 331 ));
						}
						
						pad = blockType == 0 ? (byte)0x0 : (byte)0xFF;
						for(int j=0;j<padLen-1;j++)
							pc[j+2]=pad;
					}
					pc[padLen+1]=0;
					System.arraycopy(tmp,0,pc,padLen+2,tmp.length);
					byte[] enc_result = rsaCrypt(pc);
					if ( enc_result == null )
						throw new CryptoException(decodeString(-encodedStrings[26], (mask&0xa8), (mask&0xa8)|0x50));
					if ( enc_result.length < pc.length ) {
						byte[] enc = new byte[pc.length];
						System.arraycopy(enc_result, 0, enc, pc.length-enc_result.length, enc_result.length);
						enc_result = enc;
					}
					System.arraycopy(enc_result,0,cb,pc.length*i,pc.length);
				}
			} else {
				int m = getKeyByteLength();
				if (len % m != 0)
					throw new CryptoException(decodeString(encodedStrings[2], -15089, 151 ));
				int pkg_num = len / m;
				cb = null;
	
				
				for(int a=0;a<pkg_num;a++) {
					
					tmp = new byte[m];
					System.arraycopy(b, a*m, tmp, 0, m);
					
					// Ciphering
					tmp = rsaCrypt(tmp);
					if ( tmp == null ) throw new CryptoException(decodeString(encodedStrings[641], (40&mask), (40|89) ));
					int n = tmp.length;
	
					// Parse the padded block
					if ( n >= m )
						throw new CryptoException(decodeString(encodedStrings[0], encodedStrings[0] | 0xffffbd22, 554));
					else if ( n >= m-1 ) {
						int type = (int)tmp[0];
						
						if (type == 1 ) { // Private key encrypted
							if ( privateKey != null )
								throw new CryptoException(decodeString(30, encodedStrings[271], (49&mask) ));
						} else if ( type == 2 ) { // Public key encrypted
							if ( publicKey != null )
								throw new CryptoException(decodeString(30, encodedStrings[271], 183 ));
						} else
							throw new CryptoException(decodeString(encodedStrings[656], encodedStrings[656] | 0xffffbdcc,
												(encodedStrings[656] | 0xffffbdcc) & 0x3fe) +
												(int)tmp[0] +
												decodeString(-encodedStrings[264], -19889, 207));
						
						if ( blockType != -1 && blockType != type)
							throw new CryptoException(decodeString(30, encodedStrings[271], (mask&0x1df) ));
						
						// Find the zero byte that ends the padding
						int count = 0;
						int iv;
						while ( true ) {
							count++;
							if ( count >= n )
								throw new CryptoException(decodeString(-encodedStrings[264], -15089, 287));
							iv = (int)(tmp[count] & 0x00ff );
							if ( iv == 0 )
								break;
							if ( type == 1 && iv != 0xff )
								throw new CryptoException(decodeString(encodedStrings[257], -11549, 516) + iv + 
											decodeString(-encodedStrings[156], -encodedStrings[156] | 0xffffb240, encodedStrings[5] ));
							
						}
						int pad = count-1;
						if ( pad < 8 ) throw new CryptoException(decodeString(encodedStrings[110], -11549, 491));
						
						int dataLength = n-count-1;
						
						byte[] tmpPack = new byte[dataLength];
						System.arraycopy(tmp, count+1, tmpPack,0,dataLength);
						tmp = tmpPack;
						
					} else { // Block type 0: the zero padding was stripped along with the leading zero
						if ( privateKey != null )
							throw new CryptoException(decodeString(30, encodedStrings[271], 632 ));
						if ( blockType != -1 && blockType != 0)
							throw new CryptoException(decodeString(30, encodedStrings[271], (mask&0x1df) ));
					}
					
					if (cb != null) {
						cb = ASN1Util.resizeArray(cb, cb.length + tmp.length);
						System.arraycopy(tmp, 0, cb, cb.length - tmp.length, tmp.length);
					} else {
						cb = new byte[tmp.length];
						System.arraycopy(tmp,0,cb,0,tmp.length);
					}
				}
			}
			return cb;
		}		
	}
	
	// ===============================================
	// Not supported method
	// ===============================================
	
	/**
	 * <b>Not Supported</b>
	 * @return RSA cipher will hit exception, If it will be run. 
	 */
	public int engineGetBlockSize() {
		throw new RuntimeException(decodeString(encodedStrings[515], mask | 0xffffc90a, 430));
	}
	
	/**
	 * <b>Not Supported</b>
	 * @return RSA cipher will hit exception, If it will be run. 
	 */
	public byte[] engineGetIV() {
		throw new RuntimeException(decodeString(encodedStrings[515], mask | 0xffffc90a, 430));
	}
	
	public int engineGetOutputSize(int len) {
		return 0 ;
	}
	
	public int engineGetState() {
		return this.opmode;
	}
	
	/**
	 * 암호화/복호화에 사용할 키와 난수발생기를 설정한다. 내부적으로 이전설정 값을 클리어 한다. 
	 * @param opmode 모드설정
	 * <li> ENCRYPT_MODE 암호화 모드
	 * <li> DECRYPT_MODE 복호화 모드
	 * @param key 지정할 키
	 * @param rand 난수 발생기
	 * @throws CryptoException 키가 RSA 키형식이 아닐경우 또는 블록형식과 키가 맞지 않는 경우
	 */
	public void engineInit(int opmode, Key key, SecureRandom rand) 
		throws CryptoException {
		
		this.opmode = opmode;
		this.random = rand;
		publicKey = null;
		privateKey = null;
		try {
			
			if (key instanceof RSAPublicKey )
				this.publicKey = (RSAPublicKey) key;
			else if (key instanceof RSAPrivateKey)
				this.privateKey = (RSAPrivateKey)key;
			else
				throw new CryptoException(decodeString(encodedStrings[256], encodedStrings[408], encodedStrings[408] | 0x202 ));
		} catch(CryptoException e) {
			throw e;
		} catch(Exception e) {
			throw new CryptoException(decodeString(encodedStrings[5], encodedStrings[408], 510) + e.toString());
		}
		if (padding == 1) {
			if (blockType != -1) {
				if (opmode == ENCRYPT_MODE) {
					if (blockType == 2) {
						if (privateKey != null)
							throw new CryptoException(decodeString(encodedStrings[0], -16945, encodedStrings[664]));
					} else {
						if (publicKey != null)
							throw new CryptoException(decodeString(30, -16945, 416));
					}
				} else {
					if (blockType == 2) {
						if (publicKey != null)
							throw new CryptoException(decodeString(encodedStrings[0], -16945, 600));
					} else {
						if (privateKey != null)
							throw new CryptoException(decodeString(30, -16945, 363));
					}
				}
			}
		}
	}
	
	/**
	 * 이 암호와 객체의 블록 형식을 지정한다. 이 정보는 입출력데이터의 형식을 결정한다. 
	 * 형식종류는 다음 의미를 가진다.
	 * <li> AUTOMATIC : 암호화할 때는 공개키일 경우는 BT02, 개인키일 경우는 BT01을 적용한다. 복호화시는 데이터 유형에 따라 자동으로 사용된다.
	 * <li> BT00 : 암호화시 입력 데이터의 첫 바이트가 0 일 경우 에러가 발생하며 그렇지 않을 경우 패딩 부분 바이트가 모두 0 값을 가진다.
	 * <li> BT01 : 패딩 부분 바이트가 모두 0xff 값을 가진다.
	 * <li> BT02 : 패딩 부분이 난수로 채워진다.
	 * @param mode 모드 설정값 ( -1:자동, 0: BT00, 1: BT01, 2: BT02 )
	 * @throws CryptoException 블록형식이 잘못 지정된 경우
	 */
	public void engineSetMode(String mode) throws CryptoException {
		if (mode.equals(decodeString(encodedStrings[524], encodedStrings[524], encodedStrings[524] | 0x16d)) )
			this.blockType = -1;
		else {
			int m;
			try {
				m = Integer.parseInt(mode);
			} catch(NumberFormatException e) {
				throw new CryptoException(decodeString(encodedStrings[10], encodedStrings[271], 263 ));
			}
			if ( m != 0 && m != 1 && m != 2 )
				throw new CryptoException(decodeString(encodedStrings[10], -16945, 235 ));
				
			this.blockType=m;
		}
	}
	
	/**
	 * 패딩 방식을 지정한다. ( 1: DEFAULT, 2: NO_PADDING )
	 * @param padMode 패딩 방식 이름
	 * @throws CryptoException 지원하지 않는 패딩 방식인 경우
	 */
	public void engineSetPadding(String padMode) throws CryptoException {
		if (padMode.equalsIgnoreCase(decodeString(encodedStrings[256], encodedStrings[271], 376)))
			this.padding = 1;
		else if (padMode.equalsIgnoreCase(decodeString(encodedStrings[8], encodedStrings[256], 384)))
			this.padding = 2;
		else
			throw new CryptoException(decodeString(encodedStrings[109], -15097, encodedStrings[519] - 1) + padMode);
	}
	
	// ===============================================
	// Private instance method
	// ===============================================
	
	private int getKeyByteLength() {
		BigInteger bi = BigInteger.ZERO;
		
		if (publicKey != null )
			bi = publicKey.getModulus();
		else if (privateKey != null ) 
			bi = privateKey.getModulus();	
		
		int m = bi.bitLength();
		if (m % 8 != 0 )
			m = (m/8)+1;
		else 
			m /= 8;	
		return m;
	}

	
	/* Byte데이터를 RSA연산에 적용하기 위해, Byte데이터를 양수값으로 표현된 BigInteger로 변환하고,
   	   RSA연산의 결과로 얻어진 BigInteger를 Byte데이터로 변환한다.
	   RSA엔진이 0을 리턴할 경우 - 원시 알고리즘상 0은 odd N의 Exponent 연산시 항상 0을 리턴한다. -
       리턴되는 데이터는 0번째 바이트를 제외시켜 실제 길이 - 1 의 데이터를 리턴한다. */
	private byte[] rsaCrypt(byte[] data) {
		BigInteger bi = new BigInteger(1 , data );
		byte[] tmp = null;
		
		if ( publicKey != null ) { 
			bi = publicKey.crypt(bi); 
			tmp = bi.toByteArray();
		} else if ( privateKey != null ) {
			bi = privateKey.crypt(bi);
			tmp = bi.toByteArray();
		}
		
		if ( tmp != null && tmp[0] == 0 ) {
			byte[] t = new byte[tmp.length-1];
			System.arraycopy(tmp,1,t,0,tmp.length-1);
			tmp = t; 
		} 
		return tmp;		
	}
	
	// ===============================================
	// Private instance field
	// ===============================================
	
	/** 공개키 */
	private RSAPublicKey publicKey;
	
	/** 개인키 */
	private RSAPrivateKey privateKey;
	
	/** 난수 발생기 */
	private SecureRandom random;
	
	private int opmode;
	private int padding  = 1; // 1: DEFAULT, 2: NO_PADDING
	private int blockType = -1;
	
	private static int mask=113;
	
	// ===============================================
	// Encoded strings
	// ===============================================
	private static final short[] encodedStrings = {
25, 111, 28, -3, 14, 17, -7, 60, 6, -5, 26, 16917, 1584, -18474, 12137, 2372,
-14482, -7, 14585, -14551, 16869, 589, -5275, -12147, 17204, -6458, -19, 4237, -14919, 17065, -2680, 5393,
-8807, 8874, -19, -19777, 1584, -18474, 12137, 2372, -14482, -9, 14563, -14527, 17204, -6458, -19, 9161,
-19843, 16869, 589, -5275, 5937, -18075, 16253, -1524, -3778, 4097, -15003, 10944, 8874, -19, -19777, -67,
-3191, -18075, 21523, -529, -6039, -14919, 17317, -5871, 10117, -21527, 20257, -2595, -17635, 14488, 1253,
4086, -19, -19777, -2680, 5393, -8794, -10939, -39, 14, 17, -7, 60, 6, -5, 26, 11521, 7688, -19208, 35,
16137, 3289, -19399, -7, 14533, -14499, 14947, 794, 4086, -19, -19777, 8, 27, 42, 12165, 9389, -21527,
15077, 4724, 26, -19, -19777, 7688, -19182, 17429, -2903, -2875, -11615, 8, 27, 42, 12165, 5937, -18075,
13089, 7905, -10267, 253, -10935, 15889, -15871, 14947, 794, 4086, -19, -19789, 35, 7688, -19182, 17649,
-3151, 421, -323, -14551, 14376, 598, 4601, -19539, -15, 33, 14852, -2846, -355, -11615, 20977, -6451, 7037,
-21527, 19473, -4499, 65, -15003, 10944, 8874, -19, -19777, 1584, -18474, 12137, 2372, -14482, 1584, -18474,
12137, 2372, -14482, -9, 14563, -14527, 15061, -4315, -19, 9161, -19843, 21300, 226, -9343, 5937, -18075,
16253, -1524, -3778, 4097, -15003, 10944, 8874, -19, -19777, 761, 4801, -5535, -13911, 15071, 4799, -19843,
17877, -1839, 3257, -4768, 5318, -19, -19777, 1584, -18474, 12137, 2372, -14482, -7, 25, 18969, 901, -19843,
-8, 14562, -14527, 15061, -4315, -19, 9161, -19843, 16869, 589, -5275, 5937, -18075, 16253, -1524, -3778,
4097, -15003, 10944, 8874, -19, -19777, -24, 40, -8, 6, 9, 4, 4, 16, 14, 17, -7, 43, -22, -8, 6, 9, 4, 4,
16, 11, 10, 1584, -18474, 12137, 2372, -14482, -7, 25, 18969, 901, -19843, -8, 14562, -14527, 15061, -4315,
-19, 9161, -19843, 21300, 226, -9343, 5937, -18075, 16253, -1524, -3778, 4097, -15003, 10944, 8874, -19,
-19777, 1584, -18474, 12137, 2372, 26, -14499, -7, 14533, 3337, -17827, 19641, -5115, -2483, 7845, -19843,
-7, 14533, -14499, 15077, 4737, -19787, 21527, -6945, 3817, -18363, 15693, -1196, 4994, -4499, 65, -15003,
10944, 8874, -19, -19777, 1513, -795, -18475, 13929, 1969, -152, -15710, 15685, -4155, -4315, -19, -10691,
16917, 1584, -3914, -14551, 17065, -2680, 5393, -8794, -10939, 11325, 6654, -3396, -14547, 21523, -193,
-21303, 14497, 1244, 4086, -19, -19777, 14, 17, -7, 43, -22, -8, 6, 9, 4, 4, 16, 15008, -14919, 17995,
-4057, -13911, 15071, 4799, -19843, 16917, 1584, -18474, 12137, 2372, 9, 5318, -19, -19777, 1584, -18474,
12137, 2372, 78, -14551, -7, 13, 21, -8, 14, 21, -9, 27, 14104, -14086, 10961, 9417, 1185, -21527, 19473,
-4499, 65, -15003, 10944, 8874, -19, -19777, -19843, -39, 14, 17, -7, 60, 6, -5, 26, 16917, 1584, -18474,
12137, 2372, 82, 3817, -18363, 17065, -2680, 5393, -8807, 8874, -19, -19777, 14, 17, -7, 60, 6, -5, 26,
16917, 1584, -18474, 12137, 2372, -14482, -9, 19879, -19843, 21300, 226, -9343, -12147, 17204, -6458, -19,
4237, -14919, 17065, -2680, 5393, -8807, 8874, -19, -19777, -4315, -19, 8769, -19451, 17877, -2175, -1755,
7625, -21527, 14376, 2, -3403, -10939, 20977, -6451, 37, -14527, 14852, -2846, -355, 6469, -18075, 21523,
-7585, -13911, 15071, 670, 4086, -19, -19777, 12, 75, -64, -1, 92, -69, 2, 18, 9, 0, 20, -6, 2, 18, 5, 24,
10, 77, -59, 12, -10, 28, 74, -64, -1, 92, -69, 2, 18, 9, -15051, 15889, -15871, 14947, 4923, -19843, 11521,
7688, -19208, 35, 14, 17, -7, 60, 6, -5, 26, 11521, 7688, -19182, 12137, 2372, 26, -14499, 17828, -2126,
3785, -19451, 12137, 2372, 6802, -21275, 14509, -1747, -1783, 2977, -13911, 15071, 670, 4086, -19, -19777,
14, 17, -7, 60, 6, -5, 26, 16917, 1584, -18474, 12137, 2372, -14482, -8, 14586, -14551, 16869, 589, -5275,
-12147, 17204, -6458, -19, 4237, -14919, 17065, -2680, 5393, -8807, 8874, -19, -19777, -19843, 16917, 1584,
-18474, 12137, 2372, -14482, -8, 14954, -14919, 17065, -2680, 5393, -8807, 8874, -19, -19777, 1513, -795,
-2735, -15739, -60, 7, 20, -8, 18, 0, 11, 83, 19870, -19843, 14376, 598, 4601, -19539, -10, 10, 3, 33,
16869, -5227, -11615, 14517, 1724, -1706, 457, 65, -15003, 10944, 8874, -19, -19777 };
	
	/* Decodes a string of length len+3 from encodedStrings, starting after position 635-mod. */
	private static String decodeString(int len, int seed, int mod) {	
		char[] ret = new char[len+3];
	    int temp = 69 + seed;
	    int off = 635-mod;
	    short key = 9;
	    short[] data = encodedStrings;
	    int index = 0;
	    if ( data == null ) {
	    	temp = temp- off + key;
	    	index = 0;
	    }
	    while(true) {
	    	ret[index] = (char)temp;
	    	if( index == ret.length -1) break;
	    	index++;
	    	off++;
	    	temp = temp - data[off] + key;
	    }
		return new String(ret);
	}
}
