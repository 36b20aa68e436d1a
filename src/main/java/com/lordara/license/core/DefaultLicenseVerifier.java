/*
 * Checks a parsed license against the current time and against the class and method that called
 * doVerify, and reacts to each failed check by printing a warning to out or by throwing
 * LicenseException. doVerify runs the date-window check first and then checkAccess. checkAccess
 * finds the caller from the stack. Its first pass refuses callers listed in the domains, under the
 * variant code, and its second pass allows callers listed in the tags, under the status code. A
 * UsageLimiter is shared by all these checks: it is asked through isPermitted before a check and
 * told through register after a check passes.
 */
package com.lordara.license.core;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class will use license information and check with current usage
 */
final class DefaultLicenseVerifier implements LicenseVerifier {

	/**
	 * Destination for warnings printed when a level, status or variant code is 1. It starts as
	 * System.out and is replaced through setOut.
	 */
	private PrintStream out = null;
	private LicenseInfo license = null;
	/**
	 * Each check asks isPermitted with a key and skips or returns when the answer is false. Each
	 * passing check calls register with a key.
	 */
	private UsageLimiter checker = null;
	
	DefaultLicenseVerifier( LicenseInfo license, UsageLimiter checker) {
		this.license = license;
		this.checker = checker;
		this.out = System.out;
	}

	private static final short[] table = {
		26, -62, -113, -7, 567, 570, 541, 573, 559, 557, 494, 628, 572, 565, 550, 570,
		501, 613, 564, 562, 564, 576, 562, 493, 624, 555, 579, 545, 569, 515, 592, 575, 491, 639, 478, 632, 565,
		567, 552, 494, 629, 574, 560, 499, 621, 567, 557, 573, 547, 560, 567, 504, 624, 559, 556, 564, 571, 567,
		548, 507, 634, 494, 632, 488, 592, 591, 556, 564, 571, 567, 548, 547, 577, 575, 553, 559, 565, 558, 575,
		543, 585, 494, 560, 565, 557, 615, 571, 551, 580, 562, 479, 645, 563, 543, 564, 570, 501, 548, 540, 561,
		585, 575, 579, 532, 599, 613, 541, 564, 573, 566, 478, 646, 550, 563, 572, 479, 629, 571, 551, 580, 562,
		479, 632, 574, 559, 560, 485, 641, 549, 566, 577, 560, 546, 560, 581, 547, 493, 638, 559, 572, 563, 492,
		550, -17442, 306, 4322, 15088, 562, 562, 562, 487, 593, 562, 531, 616, 562, 507, 589, 562, 548, 613, 562,
		511, 619, 562, 629, 574, 560, 499, 621, 567, 557, 573, 547, 560, 567, 504, 624, 559, 556, 564, 571, 567,
		548, 507, 634, 494, 632, 488, 592, 591, 556, 564, 571, 567, 548, 547, 577, 575, 553, 559, 565, 558, 575,
		543, 585, 494, 560, 565, 557, 616, 573, 537, 577, 575, 553, 559, 581, -13789, -6115, 7030, 15122, -18034,
		4650, -1030, 922, 16302, -13785, 1634, -1091, 15490, -14030, 4538, 226, -2406, 14482, -14500, -99, -3515,
		590, 20348, 562, 581, 478, 567, 570, 541, 573, 559, 557, 494, 629, 567, 559, 560, 570, 501, 634, 541, 573,
		559, 557, 562, 559, 581, 547, 507, 624, 555, 579, 545, 569, 515, 541, 573, 559, 557, 559, 581, 547, -13789,
		-6115, 7030, 15122, -18034, 4650, -1030, 922, 16302, -13785, 1634, -1091, 15490, -14030, 4538, 226, -2406,
		14482, -14500, -99, -3515, 590, 20348, 567, 570, 541, 573, 559, 557, 494, 629, 567, 559, 560, 570, 501, 613,
		564, 562, 564, 576, 562, 493, 624, 555, 579, 545, 569, 515, 570, -14006, 15131, -19299, 20414, -18034, 4650,
		-1030, 922, 16302, -20414, 6, 7166, 15490, -14030, 4538, 226, -2406, 14482, -14500, -99, -3515, 590, 20348,
		548, 570, -15130, 1767, 541, 15088, 570, -14006, 15131, -19299, 20414, -16630, 17754, -10166, -4450, 4678,
		-2742, 15490, -10278, -3309, -4187, 20022, -18034, 4650, -1030, 922, 16302, -13778, 3742, -2786, 15070,
		-14506, -4153, 545, 590, 20348 };
	private static int seed = 65;
	/**
	 * Rebuilds a text constant from the table. The result has lastIndex + 1 chars; the first char
	 * code is 126 - valueDelta, and each later char adds table[pos] - 562 to the previous code,
	 * with pos starting at offset + 5. With lastIndex 0 the table is not read. With lastIndex 24
	 * it yields 25 chars, reading table[offset+5] through table[offset+28].
	 */
	private static String decodeString( int offset, int lastIndex, int valueDelta ) {
		int pos = offset + 4;
		short[] table = DefaultLicenseVerifier.table;
		int key = 126 - valueDelta;
		int length = lastIndex + 1;
		char[] result = new char[length];
		int i = -1;
		int end = length - 1;
		
		if( table == null ) {
			i = -1;
			key = key + end - 562;
		} 
				
		while( true ) {
			i++;
			result[i] = (char)key;
			if( i == end ) return new String( result );
			pos++;
			key = key + table[pos] - 562;
		}		
	} 
	
	/**
	 * Offset into the printed stack trace text where the caller's frame text begins. It is static,
	 * so the first fallback call computes it and later calls reuse it.
	 */
	private static int cachedIndex = -1;
	/**
	 * A code of 1 prints a warning and returns, 2 throws NOT_GRANTED_ACCESS, any other positive
	 * value throws INVALID_LICENSEFILE, and 0 or below skips that pass.
	 */
	private void checkAccess() throws LicenseException {
		String[] names = null;
		String className = null;
		String methodName = null;
		String classname = null;
		String methods = null;
		
		// Check the caller against the license domains when a variant is set
		if( license.getVariant() > 0 ) {
			// The names are kept in locals so the status pass below can reuse them instead of
			// walking the stack a second time.
			names = getCallerNames();
			
			// get names of class and method
			className = names[0];
			methodName = names[1];
			
			// the caller has already been checked
			if( !checker.isPermitted( decodeString( 137, 0, 93 ) + className + decodeString( 142, 0, 80 ) + methodName )) {
				return ;
			}
				
			// check whether the caller is listed in the license domains
			List domains = license.getDomains();
			StringTokenizer tokenizer = null;
			boolean isMatched = false;
			if( domains != null ) {
				for( int i = 0; i < domains.size(); i++ ) {
					String domain = (String)domains.get(i);
					// An entry is either a bare class name, which matches every method, or a class
					// name followed by a delimited method list. start marks where the list opens
					// and end where it closes. The list is split into method names on a third
					// delimiter, and both sides are trimmed before comparing.
					int start = domain.indexOf( decodeString( 298, 0, 3 ) );
					int end = domain.indexOf( decodeString( 298, 0, 1 ));							
					if( start != -1 ) {
						classname = domain.substring( 0, start );
						methods = domain.substring( start+1, end );
					} else {
						classname = domain;
						methods = null;
					}
					// Class names are compared exactly and case-sensitively, so an entry must
					// carry the same fully qualified name the stack reports.
					if( !classname.equals( className ) ) {
						continue;
					}
					
					if( methods != null ) {
						tokenizer = new StringTokenizer( methods, decodeString( 298, 0, 2 ));
						while( tokenizer.hasMoreTokens() ){
							String token = tokenizer.nextToken();
							if( methodName.trim().equals( token.trim() )) {
								isMatched = true;
							}
						}
					} else {
						isMatched = true;
					}
				}	
			} 
			
			// access is not granted
			if( isMatched ) {
				// Variant 1 returns before register and before the status pass, so a warned caller
				// is never checked against the tags.
				if( license.getVariant() == 1 ) {
					out.println( className + decodeString( 142, 0, 80 ) + methodName + decodeString( seed | 0x94, 24, 94 ) );
					return ;
				} else if( license.getVariant() == 2 ) {
					throw new LicenseException( LicenseException.NOT_GRANTED_ACCESS, 
							decodeString( 137, 0, 93 ) + className + decodeString( 298, 0, 3 ) + methodName + decodeString( 298, 0, 1 ) );
				} else {
					throw new LicenseException( LicenseException.INVALID_LICENSEFILE, 
							decodeString( -1, table[0], table[0] - 5 ) + license.getStatus() );
				}
			}
			// Reached only when no domain entry matched the caller.
			checker.register( className + decodeString( 142, 0, 80 ) + methodName );
		}

		// A status of zero or below turns the tag pass off, leaving access decided by the domain
		// pass alone.
		if( license.getStatus() <= 0 ) {
			return ;
		} else {
			// Resolve the caller names if the variant check did not
			if( names == null ) {
				names = getCallerNames();
				className = names[0];
				methodName = names[1];
			}
		}		
		
		if( !checker.isPermitted( className + decodeString( 142, 0, 80 ) + methodName )) {
			return ;
		}
		
		List tags = license.getTags();
		if( tags == null ) {
			return ;
		}
		
		// Tags use the same entry format as domains, but here a match grants access: the first
		// matching entry registers the caller and returns.
		for( int index = 0; index < tags.size(); index++ ) {
			String tag = (String)tags.get(index);
			int start = tag.indexOf( decodeString( 298, 0, 3 ) );
			int end = tag.indexOf( decodeString( 298, 0, 1 ));							
			if( start != -1 ) {
				classname = tag.substring( 0, start );
				methods = tag.substring( start+1, end );
			} else {
				classname = tag;
				methods = null;
			}
			if( !classname.equals( className ) ) {
				continue;
			}
			
			if( methods == null ) {
				checker.register( className + decodeString( 142, 0, 80 ) + methodName );
				return;
			}else {
				StringTokenizer tokenizer = new StringTokenizer( methods, decodeString( 298, 0, 2 ));
				while( tokenizer.hasMoreTokens() ){
					String token = tokenizer.nextToken();
					if( methodName.trim().equals( token.trim() )) {
						checker.register( className + decodeString( 142, 0, 80 ) + methodName );
						return;
					}
				}				
			}	
		}
		
		// No tag entry matched the caller, so the status code decides between a printed warning
		// and an exception. The INVALID_LICENSEFILE message carries the status value.
		if( license.getStatus() == 1 ) {
			out.println( className + decodeString( 142, 0, 80 ) + methodName + decodeString( 275, 23, 94 ));
			return;
		} else if( license.getStatus() == 2 ) {
			throw new LicenseException( LicenseException.NOT_GRANTED_ACCESS, 
					className + decodeString( 298, 0, 3 ) + methodName + decodeString( 298, 0, 1 ) );
		} else {
			throw new LicenseException( LicenseException.INVALID_LICENSEFILE, 
					decodeString( 298, table[0], table[0] - 5 ) + license.getStatus() );
		}
	}

	// Caller names of class and method from previous stack	
	private String[] getCallerNames() {
		// Runtimes from 1.4 on expose stack frames directly. Older ones fall back to parsing the
		// text of a printed trace.
		if( LocalSystem.getJavaVersion() >= 1.4f ) {
			return getStackCallerNames();
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		new Throwable().printStackTrace( pw );
		String stack = sw.toString();
										
		if( cachedIndex == -1 )		{
			// Locate the caller frame offset once
			int stInx = stack.indexOf( decodeString( 160, 53, 94 ));
			cachedIndex = stack.indexOf( decodeString( seed | 0xac, 2, 29 ), stInx) + 3;
			if( cachedIndex == -1 ){
				System.out.println( decodeString( table[0] - 1, 112, 59 ) );		
			}
		}
		
		// Parsing stack trace to extract classname & methodname
		int bInx = stack.indexOf( decodeString( 137, 0, 86 ), cachedIndex);
		int mInx = stack.lastIndexOf( decodeString( 142, 0, 80 ), bInx );		
		String className = stack.substring(cachedIndex, mInx );
		String methodName = stack.substring( mInx + 1, bInx );		
		return new String[] { className, methodName };
	}
	
	/**
	 * Frames 0 to 3 are this method, getCallerNames, checkAccess and doVerify, so frame 4 is the
	 * code that called doVerify. This holds only when the method is reached through that exact
	 * call chain.
	 */
	private static String[] getStackCallerNames() {
		StackTraceElement [] stElements = new Throwable().getStackTrace();
		return new String[] { 
				stElements[4].getClassName(),
				stElements[4].getMethodName()	};
	}
	
	/**
	 * The date check runs before checkAccess, so an exception about dates stops the access check
	 * from running.
	 */
	@Override
	public final void doVerify() throws LicenseException {

		// Type 1 with no features only prints a notice and never throws.
		if( license.getType() == 1 ) {
			if( license.getFeatures() == null ) {
				out.println( license.getProduct() + 
						decodeString( 354, 30, 94 ));
			}
		}

		// The current time must lie between the release date and the update date, ends included,
		// because only compareTo results below or above zero fail. If either date is missing, the
		// check counts as passed and registers its key. Level 1 warns, 2 throws NOT_VALID_DATE
		// with both dates formatted, and other positive levels throw INVALID_LICENSEFILE carrying
		// the level.
		if( license.getLevel() > 0 ) {
			if ( checker.isPermitted( decodeString( 268, -table[3], -table[3] + 1 ))) {
				Date rdate = license.getReleaseDate();
				Date udate = license.getUpdateDate();
				if ( rdate != null && udate != null ) {
					String format = decodeString( 142, 18, table[340] - 1 );
					KSDateFormat dateFormat = new KSDateFormat( format );
					Date curDate = new Date();
					if( curDate.compareTo( rdate ) < 0 || 
						curDate.compareTo( udate ) > 0 ) {
						if( license.getLevel() == 1 ) {
							out.println( license.getProduct() + decodeString( 324, 30, 94 ) + 
									dateFormat.format( rdate ) + decodeString( 137, table[340] - 1, 82 ) + 
									dateFormat.format( udate ) + decodeString( 142, 0, 85 ) );
						} else if( license.getLevel() == 2 ) {
							throw new LicenseException( LicenseException.NOT_VALID_DATE, 
									dateFormat.format( rdate ) + decodeString( 298, 0, 0 ) + dateFormat.format( udate ));
						} else {
							throw new LicenseException( LicenseException.INVALID_LICENSEFILE, 
									decodeString( seed | 0xae, 29, 21 ) + license.getLevel() );
						}
					} else {
						 checker.register( decodeString( 268, -table[3], -table[3] + 1 ));
					}
				} else {
					 checker.register( decodeString( 268, -table[3], -table[3] + 1 ));
				}
			}				
		}	
		
		checkAccess();		
	}

	/**
	 * A PrintStream is used as given, and any other stream is wrapped. This method does not close
	 * the stream, so the caller keeps ownership of it.
	 */
	@Override
	public final void setOut(OutputStream out) {
		if( out instanceof PrintStream ) {
			this.out = (PrintStream)out;
		} else {
			this.out = new PrintStream( out );
		}
	}

}
