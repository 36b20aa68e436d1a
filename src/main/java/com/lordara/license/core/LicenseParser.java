/*
 * Turns license text into a list of LicenseInfo objects, one per block. A block opens with a
 * header line whose inner text names the product, continues with key/value lines, and ends at a
 * terminator line or at the end of the text. Each recognised key is sent to a setter or add method
 * of LicenseInfo, with dates parsed through KSDateFormat. The key names, separators and date
 * formats are rebuilt at run time by decodeString from the table, and seed supplies some of its
 * arguments. Any malformed line or unparsable date aborts the whole parse with
 * INVALID_LICENSEFILE.
 */
package com.lordara.license.core;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * This class parses the license information and stores them into LicenseInfo.
 */
final class LicenseParser {

	public LicenseParser() {
	}

	private static final short[] table = {
		43, 25, 116, -95, -590, -598, -597, -587, -656, -529, -606, -582, -604, -589,
		-606, -585, -592, -607, -587, -656, -544, -593, -595, -593, -581, -595, -664, -533, -602, -578, -612, -588,
		-523, -616, -584, -598, -600, -595, -598, -576, -610, -650, -540, -586, -605, -15199, 13941, -11911, -7240,
		2858, 13913, -15067, -3888, -2294, 3933, -1382, -4672, -567, 19191, -523, -616, -584, -598, -600, -595,
		-598, -576, -610, -650, -543, -592, -593, -593, -590, -15209, 13941, -11911, -7240, 2858, 13913, -15067,
		-3888, -2294, 3933, -1382, -4672, -567, 19191, -590, -598, -597, -587, -656, -536, -588, -661, -533, -602,
		-578, -612, -588, -584, -612, -582, -589, -665, -526, -609, -582, -591, -608, -601, -593, -584, -612, -582,
		-589, -665, -541, -584, -597, -607, -587, -590, -616, -584, -598, -600, -595, -598, -576, -610, -650, -540,
		-586, -605, -584, -612, -582, -589, -665, -525, -610, -576, -599, -616, -584, -598, -600, -595, -598, -576,
		-610, -650, -543, -592, -593, -593, -590, -2471, 1261, -732, 13909, -509, -663, -597, -611, -19191, 3493,
		-2187, -235, 15145, -12135, -3555, -603, 13913, -15663, -5310, -612, -567, -584, -612, -582, -589, -665,
		-544, -593, -595, -593, -581, -595, -595, -595, -595, -671, -563, -595, -627, -540, -595, -585, -592, -607,
		-587, -656, -544, -593, -595, -593, -581, -595, -584, -612, -582, -589, -665, -536, -588, -610, -592, -595,
		-581, -608, -581, -595, -595, -595, -595, -670, -564, -595, -626, -541, -595, -600, -618, -595, -609, -544,
		-595, -646, -538, -595, -584, -612, -582, -589, -665, -536, -590, -603, -586, -590, -598, -597, -587, -656,
		-544, -593, -595, -593, -581, -595, -664, -533, -602, -578, -612, -588, -536, -585, -595, -593, -611, -650,
		-541, -598, -576, -610, -15200, 13941, -11911, -7240, 2858, 13913, -15067, -3888, -2294, 3933, -1382, -4672,
		-567, 19191, -590, -598, -597, -587, -656, -523, -616, -584, -598, -600, -595, -598, -576, -610, -650, -533,
		-602, -578, -612, -588, -585, -595, -593, -611, -650, -541, -598, -576, -610 };
			
	/**
	 * Masked or shifted to give decodeString arguments; for example, seed & 0xf is 11 and seed - 3
	 * is 120.
	 */
	private static int seed = 0x7b;
	/**
	 * The result has 30 - lengthDelta chars, and the first char code is -14315 - base. Each later
	 * char adds table[pos] + 595 to the previous code, with pos starting at offset + 4. A
	 * lengthDelta of 29 gives one char without reading the table; a lengthDelta of 20 gives 10
	 * chars, using table[offset+4] through table[offset+12].
	 */
	private static String decodeString( int base, int offset, int lengthDelta ) {
		int keyStartPost = offset + 4;
		int key = -14315 - base;
		int length = 30 - lengthDelta;
		short[] table = LicenseParser.table;
		char[] result = new char[length];
		int i = -1;
		int end = length - 1;
		int pos;
		
		if( table == null ) {
			pos = keyStartPost;
			pos++;
			key = keyStartPost + end + 595;
			i = -1;
		} else {
			pos = keyStartPost;
		}
				
		while( true ) {
			i++;
			result[i] = (char)key;
			if( i == end ) return new String( result );
			short delta = table[pos];
			pos++;
			key = key + delta + 595;
		}		
	} 
		
	/**
	 * Parse license files.
	 * @param licenseText input buffer
	 * @return list of LicenseInfo
	 */		
	final ArrayList parseLicenses(String licenseText) throws LicenseException {
		// Blocks are added in the order their headers appear; text with no header line yields an
		// empty list.
		ArrayList licenseArray = new ArrayList();
		StringReader stringReader = new StringReader(licenseText);
		LineNumberReader lineNumberReader = new LineNumberReader(stringReader);

		try {
			while( true ) {
				String line = lineNumberReader.readLine();		
				if (line == null)
					break;
								
				String text = decodeString( -14406, 155, 29 );
				// Lines outside a block that do not start with the header marker are skipped
				// without error.
				if ( line.startsWith(text) ) {
					// The product name is the header line without its first and last characters;
					// for example, a 9-char header gives a 7-char name.
					String product = line.substring(1, line.length() - 1);
					LicenseInfo licenseInfo = new LicenseInfo( product );
							
					options:
					while ( true ) {						
						while (true) {
							line = lineNumberReader.readLine();		

							text = decodeString( -14348, seed & 0x1e5, 29 );
							// A null line (end of text) or the terminator line closes the current
							// block, so a last block with no terminator is still added.
							if (line != null && !line.equals(text)) {
								text = decodeString( -14376, seed - 3, 29 );
								// The line is split at the first separator, so later separators
								// stay in the value. A line with no separator, including a blank
								// line inside a block, throws INVALID_LICENSEFILE with that line
								// as its message.
								int index = line.indexOf( text );
								if (index == -1) {
									throw new LicenseException(LicenseException.INVALID_LICENSEFILE, line );
								}

								String key = line.substring(0, index);
								String value = line.substring(index + 1, line.length());
								key = key.trim();
								value = value.trim();
								
								text = decodeString( -14420, 309, 20 );
				 				if (key.equals( text )) {
									// The value holds either a single date, stored as the start
									// date, or two dates split at the first range separator,
									// stored as start and end. A parse failure is reported with
									// the product name, and the parser's own message is added only
									// in the two-date case.
									text = decodeString( -14436, 221, seed & 0xf );
									KSDateFormat dateFormat = new KSDateFormat( text );
									index = value.indexOf( decodeString( -14439, 196, 29 ) );
									if (index == -1) {
										try {
											licenseInfo.setStartDate(dateFormat.parse(value));
										} catch (Exception e) {
											text = decodeString( -14361, 265, 5 );
											throw new LicenseException( LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct() +  text );
										}
									} else {
										try {
											licenseInfo.setStartDate(dateFormat.parse(value.substring(0, index)));
											licenseInfo.setEndDate(dateFormat.parse(value.substring(index + 1, value.length())));
										} catch (Exception e) {
											text = decodeString( -14361, 265, 5 );
											throw new LicenseException( LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct() + text + e.getMessage());
										}
									}
								} else {
									// Keys are compared exactly and case-sensitively. Type, level,
									// status and variant values go through LicenseInfo.codeOf.
									// Feature, tag and domain keys call add methods, so they may
									// repeat. A key that matches none of these is ignored.
									text = decodeString( -14418, 109, seed & 0x16 );
									if ( key.equals( text ) ) {
										licenseInfo.setUser( value );
									} else {
										text = decodeString( -14418, seed & 0x1e5, seed & 0x15 );
										if( key.equals( text ) ) {
											licenseInfo.setCompany( value );
										} else {
											text = decodeString( -14418, 132, 20 );
											if (key.equals( text )) {
												licenseInfo.setRegion( value );
											} else {
												text = decodeString( -14418, 239, 20 );
												if (key.equals( text )) {
													licenseInfo.setContact( value );
												} else {
													text = decodeString( -14414, 0, 18 );
													if (key.equals( text )) {
														licenseInfo.setVersion( value );
													} else {
														text = decodeString( -14414, 84, 16 );
														if (key.equals( text )) {
															licenseInfo.setType( LicenseInfo.codeOf( value ) );
														} else {
															text = decodeString( -14414, 289, seed & 0xd );
															if (key.equals( text )) {
																licenseInfo.setLevel( LicenseInfo.codeOf( value ) );
															} else {													
																text = decodeString( -14414, 248, 12 );
																if (key.equals( text )) {
																	licenseInfo.setStatus( LicenseInfo.codeOf( value ) );
																} else {
																	int variantOffset = seed & 0xf;
																	text = decodeString( -14413, variantOffset, variantOffset + 1 );
																	if (key.equals(text)) {
																		licenseInfo.setVariant(LicenseInfo.codeOf(value));
																	} else {																	
																		text = decodeString( -14418, 207, 15 );
																		if (key.equals( text )) {
																			licenseInfo.addFeature( value );																	
																		} else {
																			text = decodeString( -14418, 176, seed & 0x16 );
																			if( key.equals( text ) ) {
																				licenseInfo.addTag( value );
																			} else {
																				text = decodeString( -14413, 196, seed & 0x16 );
																				if (key.equals( text )) {
																					licenseInfo.addDomain( value );
																				} else {
																					text = decodeString( -14433, 141, 15 );
																					if (key.equals( text )) {
																						// Release and update dates are parsed with a format
																						// string built separately from the one used for the
																						// start date.
																						text = decodeString( -14436, 187, 20 );
																						KSDateFormat dateFormat = new KSDateFormat( text );
																						try {
																							licenseInfo.setReleaseDate( dateFormat.parse( value ));
																						} catch (Exception e) {
																							throw new LicenseException( LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct() + decodeString( -14361, 55, 0 ));
																						}
																					} else {
																						text = decodeString( -14433, seed - 3, seed & 0x15 );
																						if (key.equals( text )) {
																							text = decodeString( -14436, 187, 20 );
																							KSDateFormat dateFormat = new KSDateFormat( text );
																							try {
																								licenseInfo.setUpdateDate(dateFormat.parse(value));
																							} catch (Exception e) {
																								throw new LicenseException( LicenseException.INVALID_LICENSEFILE, licenseInfo.getProduct() + decodeString( -14361, 28, seed & 6 ) );
																							}
																						}
																					}
																				}																			
																			}
																		}
																
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							} else {
								// A block is added only when it closes. An exception thrown
								// earlier discards it along with every block parsed so far,
								// because no list is returned.
								licenseArray.add( licenseInfo );
								break options;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Reading from an in-memory StringReader is the only source of this IOException; it is
			// reported as INVALID_LICENSEFILE.
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, decodeString( 0, 155, 8 ) );
		} 
		
		return licenseArray;
	}
	
}
