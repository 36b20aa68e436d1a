/*
 * Wraps one X509Certificate and answers questions about it. It reads issuer and subject attributes
 * by scanning the string form of each DN, formats serial numbers and validity dates, and maps
 * certificate policy OIDs and bank codes to names. Those mappings come from a ResourceBundle.
 * Every literal the class needs is rebuilt at runtime by decodeString from one shared byte table:
 * attribute names, separators, bundle keys, charset names, date patterns and comparison constants.
 * Shared state is the certificate, plus the policy map and the two bank lists, which are filled
 * lazily on first use and then reused for the life of the instance.
 */
package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.inibase.misc.DateUtil;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CertificateInfo
{
	/**
	 * Source of every DN, date, serial and extension read. Most getters dereference it, so a null
	 * certificate makes them throw NullPointerException.
	 */
	private X509Certificate certificate = null;
	/**
	 * Policy OID string mapped to its code, built once by getPolicyOID from indexed bundle
	 * entries. Stays null until that method first runs.
	 */
	private HashMap policyNames = null;
	/**
	 * Parallel to bankNames: the code at index i belongs to the name at index i. Both lists are
	 * filled together by loadBankTable.
	 */
	private ArrayList bankCodes = null;
	private ArrayList bankNames = null;


	/**
	 * Only ever combined with masks, shifts or offsets to produce index and length arguments for
	 * decodeString.
	 */
	static private final int seed = 191;
    /**
     * Raw input for decodeString: a run of signed step values, read as successive differences from
     * a starting byte.
     */
    static private final byte[] encodedTable = {
        77, 2, -101, 98, 0, -37, -8, 21,
        -11, 3, 5, 68, -35, -44, 11, -1,
        -16, 18, -28, 20, -7, -40, 12, -8,
        -3, 43, -35, 0, -14, 13, -14, 0,
        -2, -13, -2, 70, -69, -2, 19, -8,
        5, 2, -17, 16, -10, 64, -52, 1,
        -13, 3, 61, -1, -2, -13, -2, 70,
        -66, 1, 3, 3, 6, -22, 75, -65,
        6, 5, 54, -53, -12, -6, 7, -6,
        4, -7, 7, -4, -7, 11, -5, 1,
        -16, 18, 22, -30, -7, -11, -11, -13,
        -19, -2, -13, -2, 70, -69, -2, 19,
        -8, 5, 2, -17, 16, -10, 64, -52,
        1, -13, 3, 61, -53, -12, -6, 7,
        -6, -2, -13, -2, 70, -66, 1, 3,
        3, 6, -22, 75, -65, 6, 5, 54,
        12, -8, -3, 10, 2, -7, 3, -4,
        -3, 13, 4, 20, -14, 0, 10, 2,
        -7, 1, 14, 14, -12, 2, 63, -59,
        -5, 5, -11, 15, 2, -5, 58, -59,
        -5, 5, 7, 1, -18, 14, 55, -58,
        3, -7, -4, 11, -13, 68, -21, -34,
        -13, -2, 11, 3, -3, 6, 2, -19,
        15, 21, -31, 3, 3, 6, -22, 42,
        6, 5, -12, 2, 63, -59, -5, 5,
        -11, 15, 2, -5, 58, -59, -5, 5,
        7, 1, -18, 14, 55, -58, 3, -7,
        -4, 11, -13, 68, -21, -34, -13, -2,
        11, 3, -3, 6, 2, -19, 15, 28,
        -37, 8, -9, 79, -26, 26, -73, -5,
        -8, 21, -11, 3, 5, 68, -78, 13,
        -12, 8, 69, -2, -6, 0, 0, 0,
        44, 0, -23, 0, 0, 3, -4, -38,
        46, -37, -8, 21, -11, 3, 5, 68,
        -46, -19, -12, 8 };
	/**
	 * Loaded once at class initialisation for the default locale. If the bundle is absent,
	 * getBundle throws MissingResourceException and class loading fails.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(decodeString(143, encodedTable[264], encodedTable[82]), Locale.getDefault());

	// Decodes strLen + 1 characters from the table, starting after index mult + 4
	static private String decodeString(int mult, int strLen, int ofId) {
		// The result always has strLen + 1 characters. The first comes from ofId alone; each later
		// one subtracts the next table entry from the previous byte.
		byte [] b = new byte[strLen + 1];
		int data = 121 - ofId;
		// x is incremented before any read, so the first table entry used is mult + 5. For strLen
		// 2, the entries at mult + 5 and mult + 6 are read. Arguments that run past the table end
		// throw ArrayIndexOutOfBoundsException.
		int x = mult + 4;
		int i = 0;
		while (true) {
			b[i] = (byte) data;
			x++;
			if (i == strLen) {
				// The hibyte constructor maps each byte to one char with a zero high byte, so no
				// charset is involved.
				return new String(b, 0);
			}
			i++;
			data -= encodedTable[x];
		}
	}
	static private String extractDNValue(String dnInfo, String name)
	{
		// Matches the attribute name immediately followed by one decoded character. A miss returns
		// the empty string, so callers never receive null.
		int start = dnInfo.indexOf(name + decodeString(seed & 0x5B,
        	    encodedTable[4],
        	    encodedTable[4] | 60));

		if ( start >= 0 ) {
			// Moves past the name and the one matched character, leaving start on the value's
			// first character.
			start += name.length() + 1;
		} else return "";

		int end = dnInfo.indexOf(decodeString(encodedTable[43], 	
        	    encodedTable[4],
        	    encodedTable[0]), start);

		// When no closing delimiter follows, indexOf returns -1, which is below start, so the
		// value runs to the end of the DN.
		if ( end < start ) {
			end = dnInfo.length();
		}

		String value = dnInfo.substring(start, end);
		
		if ( value.startsWith(decodeString(82,
        	    encodedTable[1],
        	    (byte)encodedTable[1] | (byte)84)) ) {
			// Characters 3 and 4 of the value are two hex digits forming a byte-length prefix. For
			// example, "0C" gives (0 << 4) + 12 = 12 bytes.
			int len =(byte)((Integer.parseInt(value.substring(3,4), 16)<<4) 
				+ Integer.parseInt(value.substring(4,5), 16)) & 0xFF;

			byte[] buffer = null;
			String input = null;

			// Values under 0x80 are hex-decoded from character 5 onward. Otherwise len + 5
			// characters are dropped and the rest is returned as raw text.
			if ( len < 0x80 ) {
				buffer = new byte[len];
				input = value.substring(5);
			} else {	
				value = value.substring(len+5);
			}

			if ( buffer != null ) {
				// Consumes two hex digits per output byte; i advances by 2 while j advances by 1.
				for(int i=0, j=0; i<input.length(); j++) {
					buffer[j] =
						(byte)((Integer.parseInt(input.substring(i, i+1), 16)<<4)
							+ Integer.parseInt(input.substring(i+1, i+2), 16)); 
					i += 2;
				}
			}

			if ( buffer != null ) {
			try {
				// Interprets the decoded bytes in one charset, then re-encodes and decodes them so
				// the string holds text in the form the rest of the class expects. An unsupported
				// charset name leaves value as the raw hex text.
				String temp = new String(buffer, decodeString(seed & 0x3cc,
        	    									  encodedTable[9],
        	    									  seed & 0x64));
				
				value = new String(temp.getBytes(decodeString(encodedTable[14], 	
        	    											  encodedTable[10],
        	    											  -encodedTable[46])));
			} catch (UnsupportedEncodingException e) {}
			}
		}

		return value;
	}
	

	/**
	 * Fills both bank lists from the bundle: a count key, then entries whose keys are a prefix
	 * plus 1..count. Each entry is split at the first separator, code before and name after. An
	 * entry without the separator makes substring throw StringIndexOutOfBoundsException.
	 */
	private void loadBankTable()
	{
		bankCodes = new ArrayList();
		bankNames = new ArrayList();

		String entry;
		int separator;
		// A non-numeric count makes parseInt throw NumberFormatException, and a missing key throws
		// MissingResourceException.
		int entry_count = Integer.parseInt(bundle.getString(
        		decodeString(84,seed&88,encodedTable[82])));

		for ( int i=1; i<=entry_count; i++ ) {
			entry = bundle.getString(decodeString(seed & 0x5B,
        		    encodedTable[38],
        		    encodedTable[82]) + i);

			separator = entry.indexOf(decodeString(encodedTable[43], 	
        	    						   encodedTable[4],
        	    						   encodedTable[4] | 85));

			bankCodes.add(entry.substring(0, separator));
			bankNames.add(entry.substring(separator+1, entry.length()));
		}
	}


	public CertificateInfo(X509Certificate cert)
	{
		this.certificate = cert;
	}


	public boolean checkValidity()
	{
		// Checks the current time only. Either exception is printed and turned into false.
		boolean rv = true;

		try {
    		certificate.checkValidity(new Date(System.currentTimeMillis()));
	    } catch (CertificateExpiredException e) {
			e.printStackTrace();
    		rv = false;
    	} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
    		rv = false;
    	}

    	return rv;
	}


	public String getBankCode()
	{
		String bankCode = "";

		String subject = getSubjectDN();

		// Splits the subject DN into RDN tokens and takes the bank code from the first token
		// containing either of two decoded markers.
		StringTokenizer stok = new StringTokenizer(subject, decodeString(encodedTable[43],	
        	    												 encodedTable[4],
        	    												 encodedTable[0]));
		String token;
		int start;
		int end;

		while ( stok.hasMoreTokens() ) {
			token = stok.nextToken();

			if ( 	token.indexOf(decodeString(encodedTable[235]+1, 	
        	    								encodedTable[47],
        	    								encodedTable[82])) >= 0
					|| token.indexOf(decodeString(81, encodedTable[47], encodedTable[66])) >= 0 ) {
				start = token.lastIndexOf(decodeString(encodedTable[43], 	
        	    							   encodedTable[4],
        	    							   encodedTable[4] | 80));

				if ( start >= 0 ) {
					start++;
					// The code is exactly the four characters after the last occurrence of the
					// marker character. If that character sits at index 10, characters 11 to 14
					// are returned. A shorter token throws StringIndexOutOfBoundsException.
					end = start+4;

					bankCode = token.substring(start, end);

					break;
				}
			}
		}

		return bankCode;
	}


	public String getBankCodeAsName(String bankName)
	{
		// Decoded default, returned when the name is empty, null or not listed.
		String rv = decodeString(260,encodedTable[14],seed&0x70);

		if ( bankName != null && bankName.length() > 0 ) {
			if ( bankCodes == null ) {
				loadBankTable();
			}

			// Reverse lookup by name. With duplicate names, indexOf returns the code of the
			// earliest entry.
			int index = bankNames.indexOf(bankName);

			if ( index >= 0 ) {
				rv = (String) bankCodes.get(index);
			}
		}

		return rv;
	}


	public String getBankName()
	{
		String bankName = "";

		// Chains the subject-DN code extraction into getBankNameAsCode. Returns the empty string
		// when no code is found.
		String bankCode = getBankCode();

		if ( bankCode != null && bankCode.length() > 0 ) {
			bankName = getBankNameAsCode(bankCode);
		}

		return bankName;
	}


	public String getBankNameAsCode(String bankCode)
	{
		// Default result. It is returned unchanged when the code is null or not four characters
		// long.
		String rv = decodeString(encodedTable[4],encodedTable[14],seed&0x70);

		if ( bankCode != null && bankCode.length() == 4 ) {
			if ( bankCodes == null ) {
				loadBankTable();
			}

			int index = bankCodes.indexOf(bankCode);

			if ( index >= 0 ) {
				rv = (String) bankNames.get(index);
			}

			try {
				// Converts the name through two charsets. This applies to the default value too
				// when the code has four characters but is not listed.
				rv = new String(	rv.getBytes(decodeString(seed | 64,	
        	    										 encodedTable[10],
        	    										 -encodedTable[63])),
									decodeString(encodedTable[62], 	
        	    								 encodedTable[10],
        	    								 -encodedTable[46]));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return rv;
	}


	public String getCaName()
	{
		// The CA name is taken from the issuer's organisation attribute.
		return getIssuerO();
	}


	public String getIssuerC()
	{
		// Each issuer and subject getter passes a decoded attribute name to extractDNValue. A
		// missing attribute yields the empty string.
		return extractDNValue(getIssuerDN(), decodeString(encodedTable[264], 	
        	    										  encodedTable[4],
        	    										  encodedTable[66]));
	}


	public String getIssuerCN()
	{
		return extractDNValue(getIssuerDN(), decodeString(81, 	
        	    										  encodedTable[47],
        	    										  encodedTable[66]));
	}


	public String getIssuerDN()
	{
		return certificate.getIssuerDN().toString();
	}


	public String getIssuerEmail()
	{
		String dnStr = getIssuerDN();
		String email;

		// Tries one decoded attribute name first and falls back to a second only when the first
		// yields nothing.
		email = extractDNValue(dnStr, decodeString(encodedTable[43], 	
        	    									   encodedTable[14],
        	    									   -encodedTable[46]));

		if ( email != null && email.length() > 0 ) {
			return email;
		}

		email = extractDNValue(dnStr, decodeString(123, 	
        	    								   encodedTable[9],
        	    								   encodedTable[22]));
		
		return email;
	}


	public String getIssuerL()
	{
		return extractDNValue(getIssuerDN(), decodeString(encodedTable[264], 	
        	    										  encodedTable[4],
        	    										  encodedTable[4] | 45));
	}


	public String getIssuerO()
	{
		return extractDNValue(getIssuerDN(), decodeString(encodedTable[264], 	
        	    										  encodedTable[4],
        	    										  encodedTable[191]));
	}


	public String getIssuerOU()
	{
		return extractDNValue(getIssuerDN(), decodeString(247, 	
        	    										  encodedTable[47],
        	    										  encodedTable[191]));
	}


	public String getIssuerST()
	{
		return extractDNValue(getIssuerDN(), decodeString(encodedTable[264], 	
        	    										  encodedTable[47],
        	    										  -encodedTable[263]));
	}


	public String getNotAfter()
	{
		return certificate.getNotAfter().toString();
	}


	public String getNotAfter(String format)
	{
		// Builds a new SimpleDateFormat on every call because that class is not thread-safe. It
		// uses the default locale and time zone. An invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(format).format(certificate.getNotAfter());
	}


	public String getNotBefore()
	{
		// Date.toString form, in the JVM default time zone.
		return certificate.getNotBefore().toString();
	}


	public String getNotBefore(String format)
	{
		return new SimpleDateFormat(format).format(certificate.getNotBefore());
	}

	protected String getOptionalDN(	String dnInfo,
									boolean printKName,
									boolean isNameSpace)
	{
		// Rebuilds a DN string token by token. Keys are upper- or lower-cased by printKName. The
		// key-value separator and the entry delimiter are decoded characters, and isNameSpace adds
		// one extra decoded character after each delimiter.
		StringBuffer stBuff = new StringBuffer();

		StringTokenizer stok = new StringTokenizer(
			dnInfo,
			decodeString(encodedTable[43], 	
        	    		 encodedTable[4],
        	    		 encodedTable[0]));

		String token;
		int start;
		String K;
		String V;

		while (stok.hasMoreElements()) {
			token = stok.nextToken();

			// Tokens without '=' or with an empty value are printed to standard output and left
			// out of the result.
			if ( (start=token.indexOf('=')) == -1  || (start + 1) == token.length()) {
				System.out.println(decodeString(seed - 2,
        	    								encodedTable[158],
        	    								encodedTable[82]) + token + decodeString(encodedTable[43], 	
        	    																	 encodedTable[4],encodedTable[4]|87));
				continue;
			}

			K = token.substring(0, start);
			V = token.substring(start+1, token.length());

			// Only the key's case changes; the value is copied as is.
			stBuff.append(printKName ? K.toUpperCase() : K.toLowerCase());
			stBuff.append(decodeString(seed & 0x5B, 	
        	    		       encodedTable[4],
        	    		       encodedTable[4] | 60));
			stBuff.append(V);

			// A delimiter is added only while more tokens remain, so no trailing delimiter follows
			// the last token.
			if (stok.hasMoreTokens()) {
				stBuff.append(decodeString(encodedTable[43], 	
        	    						   encodedTable[4],
        	    						   encodedTable[0]));

				if (isNameSpace) {
					stBuff.append(decodeString(encodedTable[43], 	
        	    							   encodedTable[4],encodedTable[4] | 89));
				}
			}
		}	

		return stBuff.toString();

	}

	public String getOptionalIssuerDN(	boolean printKName,
	                                	boolean isNameSpace)
	{
		return getOptionalDN(getIssuerDN(), printKName, isNameSpace);
	}

	public String getOptionalSubjectDN(	boolean printKName,
	                                	boolean isNameSpace)
	{
		return getOptionalDN(getSubjectDN(), printKName, isNameSpace);
	}


	public String getPolicyCode()
	{
		String rv = "";

		String oid = getPolicyOID();

		// policyNames is non-null here because getPolicyOID, called just above, builds it before
		// returning.
		if ( oid != null && oid.length() > 0 && policyNames.get(oid) != null ) {
			rv = (String) policyNames.get(oid);
		}

		return rv;
	}
	
	
	/**
	 * Builds the policy map on the first call, then returns the first policy ID in the
	 * certificate's policies extension that has an entry in the map.
	 */
	public String getPolicyOID()
	{
		if ( policyNames == null ) {
			policyNames = new HashMap();

			String entry;
			int separator;
			int entry_count = Integer.parseInt(bundle.getString(
            		decodeString(seed>>>2,encodedTable[19],encodedTable[82])));

			for ( int i=1; i<=entry_count; i++ ) {
				entry = bundle.getString(decodeString(108, 	
        											  encodedTable[155],
        											  encodedTable[82]) + i);

				separator = entry.indexOf(decodeString(encodedTable[43], 	
        	    						   encodedTable[4],
        	    						   encodedTable[4] | 85));

				// Maps the text before the first separator to the text after it. A repeated OID
				// keeps the later entry, because HashMap.put overwrites.
				policyNames.put(entry.substring(0, separator), entry.substring(separator+1, entry.length()));
			}
		}

		// The extension OID passed here is decoded. A certificate without that extension returns
		// null and falls through to the empty string.
		byte[] ext = certificate.
			getExtensionValue(decodeString(encodedTable[11] - 1, 	
                                           encodedTable[233],
                                           encodedTable[35] + 1));

		if ( ext != null && ext.length > 0 ) {
			try {
				// Malformed extension data raises ASN1Exception, which is swallowed, and the
				// method returns the empty string.
				CertificatePolicies cps = new CertificatePolicies(ext);
				Enumeration e = cps.elements();
				PolicyInfo pi;
				ASN1OID oid;
				while (e.hasMoreElements()) {
					pi = (PolicyInfo) e.nextElement();
					oid = pi.getPolicyID();

					if ( policyNames.containsKey(oid.getName()) ) {
						return oid.getName();
					}
				}
			} catch (ASN1Exception ignore) {}
		}

		return "";
	}


	// Prefixes one padding character when the hex serial has odd length
	public String getSerialEvenNumberHex() {
		// BigInteger.toString(16) drops leading zeros and yields lowercase, so "abc" becomes "ABC"
		// and, having odd length, gets one prefix character.
		String sn = getSerialNumberHex().toUpperCase();
		
		if(sn.length()%2 == 0) {
			return sn;
		}

		return decodeString(seed & 0x5B, 	
        	    				   encodedTable[4],
        	    				   -encodedTable[238]) + sn;
	}	


	public String getSerialNumber()
	{
		return certificate.getSerialNumber().toString();
	}


	// Left-pads the decimal serial number to 12 characters
	public String getSerialNumber12()
	{
		int i;
		String padding = decodeString(seed & 0x5B, 	
        							  encodedTable[4],
        							  -encodedTable[238]);
		String serialNumber = getSerialNumber();
		// Serials already 12 characters or longer give a zero or negative count, so they are
		// returned unpadded. A 9-digit serial gets 3 padding characters.
		int padCount = 12-serialNumber.length();

		for(i = 0; i < padCount; i++)
			serialNumber = padding + serialNumber;
	
		return(serialNumber);
	}
	


	public String getSerialNumberHex()
	{
		// Lowercase hex without leading zeros.
		return certificate.getSerialNumber().toString(16);
	}


	public String getSigAlgName()
	{
		return certificate.getSigAlgName();
	}


	public String getSigAlgOID()
	{
		return certificate.getSigAlgOID();
	} 


	public byte[] getSigAlgParams()
	{
		// X509Certificate returns null here when the algorithm carries no parameters.
		return certificate.getSigAlgParams();
	}


	public String getSubjectC()
	{
		return extractDNValue(getSubjectDN(), decodeString(encodedTable[264], 	
        	    										   encodedTable[4],
        	    										   encodedTable[66]));
	}


	public String getSubjectCN()
	{
		return extractDNValue(getSubjectDN(), decodeString(81, 	
        	    										   encodedTable[47],
        	    										   encodedTable[66]));
	}


	public String getSubjectDN()
	{
		return certificate.getSubjectDN().toString();
	}


	public String getSubjectEmail()
	{
		String dnStr = getSubjectDN();
		String email;

		email = extractDNValue(dnStr, decodeString(encodedTable[43], 	
        	    									   encodedTable[14],
        	    									   -encodedTable[46]));

		if ( email != null && email.length() > 0 ) {
			return email;
		}

		email = extractDNValue(dnStr, decodeString(123, 	
        	    								   encodedTable[9],
        	    								   encodedTable[22]));
		
		return email;
	}


	public String getSubjectL()
	{
		return extractDNValue(getSubjectDN(), decodeString(encodedTable[264], 	
        	    										   encodedTable[4],
        	    										   encodedTable[4] | 45));
	}


	public String getSubjectO()
	{
		return extractDNValue(getSubjectDN(), decodeString(encodedTable[264], 	
        	    										   encodedTable[4],
        	    										   encodedTable[191]));
	}


	public String getSubjectOU()
	{
		return extractDNValue(getSubjectDN(), decodeString(247, 	
        	    										   encodedTable[47],
        	    										   encodedTable[191]));
	}


	public String getSubjectST()
	{
		return extractDNValue(getSubjectDN(), decodeString(encodedTable[264], 	
        	    										   encodedTable[47],
        	    										   -encodedTable[263]));
	}


	public String getUserEngName()
	{
		String begin;
		String end;
		String name = getSubjectCN();

		begin = decodeString(encodedTable[43], 	
        	    			 encodedTable[4],
        	    			 encodedTable[4] | 81);
		
		// Takes the text between the last begin character and the last end character of the
		// subject CN. With s = 4 and e = 10, characters 5 to 9 are returned. If the end character
		// comes first, substring throws.
		int s = name.lastIndexOf(begin);
		
		end =	decodeString(encodedTable[43], 	
        	    			 encodedTable[4],
        	    			 encodedTable[4] | 80);
		
		int e = name.lastIndexOf(end);

		if ( s >= 0 && e >= 0 ) {
			name = name.substring(s+1, e);
		}

		return name;
	}


	public String getUserName()
	{
		String name = getSubjectCN();

		// Uses the same character that getUserEngName treats as its start, so this returns the
		// part of the CN before that character.
		String separator = decodeString(encodedTable[43], 	
        	    						encodedTable[4],
        	    						encodedTable[4] | 81);
		
		int index = name.lastIndexOf(separator);

		if ( index >= 0 ) {
			name = name.substring(0, index);
		}

		return name;
	}


	public int getVersion()
	{
		// X509Certificate reports 1, 2 or 3 here.
		return certificate.getVersion();
	}


	public X509Certificate getX509Certificate()
	{
		// Returns the held reference itself, not a copy.
		return certificate;
	}


	public boolean isCrossCertificate()
	{
		boolean rv = false;

		String policyCode = getPolicyCode();

		if ( policyCode != null && policyCode.length() > 0 ) {
			// True only when a policy code exists and differs from one decoded code. Certificates
			// with no recognised policy give false.
			rv = !policyCode.equals(decodeString(encodedTable[15],encodedTable[47],-encodedTable[238]));
		}
		return rv;
	}


	public boolean isRenewable()
	{
		// A certificate outside its validity window is never renewable.
		if(!checkValidity())
			return false;

		String notAfterStr = getNotAfter(decodeString(248,encodedTable[70],encodedTable[4]));
		// Shifts notAfter by a span of -30 through DateUtil and compares the result with the
		// current local time in the same pattern. Both strings must parse as int, or parseInt
		// throws NumberFormatException. The result is true once the shifted date is at or before
		// now.
		String dtBuf = DateUtil.getDatewithSpan(notAfterStr, -30, decodeString(248,encodedTable[70],encodedTable[4]));
		String curVal = DateUtil.getLocalDateTime(decodeString(248,encodedTable[70],encodedTable[4]));

		return (Integer.parseInt(dtBuf) <= Integer.parseInt(curVal));
	}


	public boolean isSelfbank(String bankCode)
	{
		boolean rv = false;

		// getBankCode never returns null and is called twice here, re-tokenising the subject DN
		// each time. A null argument makes equals return false.
		if ( getBankCode() != null ) {
			if ( getBankCode().equals(bankCode) ) {
				rv = true;
			}
		}

		return rv;
	}


	public boolean isSignKorea()
	{
		boolean isSignKorea = false;
		
		// Compares the lower-cased issuer organisation with a decoded constant. A missing
		// organisation gives the empty string and so false.
		if ( getCaName().toLowerCase().equals(
        		decodeString(126,
        	    encodedTable[233],
        	    encodedTable[60])) ) {

			isSignKorea = true;
		}
		
		return isSignKorea;
	}


	public boolean isYessign()
	{
		boolean isYessign = false;

		// Same comparison as the method above, against a different decoded constant.
		if ( getCaName().toLowerCase().equals(decodeString(seed & 0x3C6,encodedTable[60],encodedTable[4])) ) {
			isYessign = true;
		}

		return isYessign;
	}


	public void setX509Certificate(X509Certificate certificate)
	{
		// The policy map and bank lists come from the bundle, not the certificate, so they stay
		// valid after the certificate is replaced.
		this.certificate = certificate;
	}
}
