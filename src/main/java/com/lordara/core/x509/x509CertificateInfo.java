/*
 * Provides static helpers for X.509 certificates: PEM and Base64 conversion; loading from strings,
 * bytes, streams, files and URLs; reading policy, key identifier, authority information access,
 * CRL distribution point, subject and extended key usage data; status checks; path validation
 * through CPVWrapper; and signature checks. Instances add checkOID and checkVID, which keep what
 * they read in fields that the getters below return. Most texts the code uses, including OIDs,
 * markers, result keys and log messages, are built at run time by decodeString from stringTable.
 * The static fields lastCertOid, sbufTxt, sbufOid and x509Extnull are shared by every caller and
 * every instance, so results written by one call stay visible to later calls from anywhere.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Apart from checkOID, checkVID and their getters, every method is static and works only on its
 * arguments and the static fields. An instance gets its state only from checkOID (which sets
 * policyOid) and checkVID (which sets the identity fields). The getters return null until the
 * matching check method has run on that instance.
 */
public class x509CertificateInfo extends CryptoVerification {
	public static final String PEM_BEGIN_CERTIFICATE="-----BEGIN CERTIFICATE-----";
	public static final String PEM_END_CERTIFICATE="-----END CERTIFICATE-----";
	/**
	 * decodeString reads this table. Callers also pass some of its entries, negated or combined
	 * with constants, as decodeString's arguments. Both the position and the value of every entry
	 * therefore matter: changing one entry changes each decoded text whose read range or arguments
	 * include it. The declaration has to stay above certPolicyOid because static initializers run
	 * in textual order, and certPolicyOid decodes from this table while the class is being
	 * initialized.
	 */
	private static final short[] stringTable = {24, 91, 44, -98, -9, -41, -62, -20, -36, -10, -23, -30, -14, -18, -9, -574, 2152,
            -1229, 1179, -16157, -72, -19, -20, 21529, -6987, -14581, 14474, 5328, -19877, 14070, -14120, 14819, 3251,
            3391, -21561, 17387, -1242, -5316, 4794, 4052, -53, -19811, 10, -20, -34, 10763, 4895, -1172, -14561, 14479,
            -574, 2152, 2215, -18397, 17223, -6577, -10721, 14070, -14120, 14819, 3251, 3391, -21561, 17387, -1242,
            -5316, 4794, 4052, -53, 231, 1175, -19485, 14479, -574, 2152, -16157, 14483, 6891, -1089, -20385, 14567,
            -4001, 311, 2943, -13945, 15037, -527, -14585, 14479, -574, 2152, -16157, 14466, 5284, -53, -19811, 36,
            14466, 5284, -53, -19811, 18347, -18397, 14479, -574, 2152, -16157, 16198, -4148, -12133, 14575, -4001,
            5470, -16145, -16, 21383, -7478, 948, -14953, 16086, 5155, -10412, 4794, 4052, -53, -19811, -11, 14567,
            -4001, 307, -10973, 14479, -574, 2152, -16157, 14466, 5284, -53, -19811, -26, -25, -27, -8, 8, -60, -59,
            -38, -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, 10899, 8802, -19776, 14322, -1097, -13300,
            16099, -1802, 556, 1179, -16157, -60, -59, -38, -27, 12, -19, -20, -72, 58, 14802, 1220, -1589, -14533,
            16807, -2545, 151, 6911, -1089, -20397, -13, -72, -19, -20, -3, -84, -30, -20, 48, 11515, 2935, -14525,
            20307, -5646, 192, -14953, 17615, -3325, 7171, -21561, 14463, 1210, 4052, -53, -19811, -38, 53, -94, -38,
            -25, -22, -28, 57, -104, -13, -25, -43, -22, -25, -12, -24, 43, -93, -42, -22, -16, -30, -18, 46, -94, -44,
            -21, -23, -8, -27, -42, -14, -30, -18, 46, -94, -44, -21, 16, -51, -45, 11, -55, -7, -31, -23, 44, -95, -37,
            -22, -23, 52, -109, -13, -22, 44, -110, -23, -11, -38, 57, -92, -27, -38, -27, -14, -22, -28, -19, -23, -44,
            -10, 30, -1433, 6503, -19485, 14479, -574, 2152, -1229, 1179, -16157, -25, 10674, 3735, -14484, 12131,
            -12181, 14686, 4812, -19581, -86, -44, -21, 16, -51, -45, 11, -55, -7, -31, -23, 35, 14540, -14581, 12915,
            -33, -2005, 8875, -19877, 19523, -5478, -14120, 14819, 3251, 3391, -21561, 17387, -1242, -5316, 4794, 4052,
            -53, -19811, -38, 53, -94, -38, -25, -22, -28, 57, -104, -13, -25, -43, -22, -25, -12, -24, 43, -93, -42,
            -22, -16, -30, -18, 46, -101, -28, -11, -28, -30, -30, -18, 46, -90, 40, -92, -27, -38, -27, -14, -22, -28,
            -19, -23, -44, -10, 44, -105, -24, -22, -22, -19, -47, 50, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47,
            -13, -50, -14, -11, 14479, -574, 2152, -16157, 16198, -4148, -12125, 21383, -7478, 948, -14953, 15651,
            -4189, -633, 4794, 4052, -53, -19811, -11, -84, -4001, 307, -10973, 14479, -574, 2152, -16157, 14466, 5284,
            -53, -19811, -27, -38, -27, 11, -42, -44, -13, 47, -98, -35, 58, -103, -32, -16, -25, -22, -29, -21, -31,
            -22, -24, -23, -29, -23, -25, -25, -25, -29, -19, -28, -24, -23, -28, -22, -28, -26, -25, -27, -8, 8, -60,
            -59, -38, -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, 14315, -1433, -2005, 4703, -15705,
            14479, -574, 2152, 3695, -19877, -84, -59, -38, -27, 33, 1, -84, -22, -29, -21, -31, -22, -24, -23, -29,
            -23, -25, -25, -25, -29, -19, -28, -24, -23, -28, -22, -29, -7478, 3433, -2882, -14581, 14479, -574, 2152,
            -16157, 14322, 2824, -17250, -55, 10, -20, -34, 10763, 4895, -1172, -14561, 14479, -574, 2152, 2215, -18397,
            17223, -6577, -10721, 14070, -14120, 14819, 3251, 3391, -21561, 17387, -1242, -5316, 4794, 4052, -53,
            -19811, -11, -26, -25, -27, -8, 8, -60, -59, -38, -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11,
            -72, -19, -20, -3, -84, -30, -20, 48, 11515, 2935, 403, 1179, -16157, 14479, -574, 2152, -16157, 14322,
            -1097, -13300, 12467, 6751, -19301, -65, -56, -22, -22, -19, -47, 64, -60, -69, -14, -26, 35, 21520, -21561,
            16099, -1802, 5092, -4533, -14981, 14463, -593, -13945, 15037, 636, 4052, -53, -19811, -11, 14322, -1097,
            -13300, 12467, 6751, -1209, -18109, 12915, 8571, -21561, 10563, 4315, -14953, 19747, -4113, -15709, 13891,
            -3038, -4, 3167, 1963, -1397, -14771, -25, -25, -13, -22, 44, -98, -20, -26, -34, -31, -14, -22, -28, -19,
            -23, -44, -14, -31, -24, 53, -111, -4, -36, -34, -9, 44, -95, -34, -28, 57, -92, -30, -22, -23, -33, -23,
            -30, -18, 46, -98, -20, 43, -93, -36, -15, -39, 58, -103, -26, -30, 59, -94, -44, -10, -35, -26, 45, -46,
            -33, 52, -109, -30, -16, -14, 14548, -574, 2152, 1927, -18109, 17395, -2937, 5715, -2237, 311, -18397,
            17395, 3139, -757, -5782, -14120, 14903, 3531, 3027, -21561, 17387, -1242, -5268, 3903, 818, 4052, -53,
            -19811, -9, -38, -28, -21, -76, -21, -10, -34, -15, -26, -24, 43, -100, -19, -45, 64, -110, -23, -7, -31,
            -23, 36, -35, -21, -32, -18, -29, -32, -14, -30, -29, -11, 21502, -7035, -14533, 14227, 175, -3525, 2943,
            -13945, 15037, 636, 4052, -53, -19811, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47, -13, -50, -14, -11,
            -45, -26, -35, 58, -60, -59, -38, -27, -14, -22, -28, -19, -23, -44, -10, 44, -98, -35, 58, -94, -44, -10,
            -35, -26, -10, -24, 43, -76, -59, -6, -33, -20, -23, -42, 26, -68, -33, -10, -38, -21, -12, -44, -14, -38,
            -8, -2, -44, -37, -17, 44, -94, -44, -21, -10, -34, -30, -15, -31, -24, 53, -91, -44, -24, 59, -103, -26,
            -30, 59, -94, -44, -10, -35, -26, -10, -24, 43, -94, -44, -21, -10, -34, -30, -15, -31, -24, 53, -95, -34,
            -28, 57, -111, -8, -38, -16, -22, -28, -19, -23, -44, -14, -31, -24, 53, -104, -16, 45, -25, -114, -15, -31,
            -22, 57, -98, -20, -26, -34, -31, -14, -19, -23, -44, -14, -31, -24, -26, -25, -27, -8, 8, -60, -59, -38,
            -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, 19187, -7929, 291, 6723, -18397, 13167, 4819,
            1403, 363, -19877, -72, -19, -20, 11, 19719, -3546, -1688, -14585, 15043, 3475, -3777, -14841, 21486, -5813,
            4052, -53, -19811, 14527, 5284, -53, -19811, -574, 2152, -1229, 1179, -16157, 21266, 192, -9377, -12181,
            14322, 2824, 863, -18109, 14474, 5328, -19877, 14070, -14120, 14819, 3251, 3391, -21561, 17387, -1242,
            -5316, 4794, 4052, -53, -19811, -19, 12475, 3223, -3289, -12501, 11291, 6620, -3450, -14561, 21266, 192,
            -9377, -12181, 14322, 2824, -17230, -2937, 5715, -2237, -18061, 14479, -574, 2152, -16157, 21493, -6987,
            -14581, -59, -56, -43, -11, 22, -23, -5, 14479, -2037, 6674, -19216, 14070, -14120, 14819, 3251, 3391,
            -21561, 17387, -1242, -5316, 4794, 4052, -53, -19811, -11, -92, -27, -38, -27, 23, -54, -44, -6, 11, -55,
            18347, -18397, 10755, 3647, -14477, 14479, -574, 2152, -16157, 16198, -4148, 5959, -18109, 21383, -7478,
            -3028, 8875, -19877, 19523, -5478, -14120, 14819, 3251, 3391, -21561, 17387, -1242, -5316, 4794, 4052, -53,
            -19811, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47, -13, -50, -14, -11, 14479, -574, 2152, 5379, -21561,
            10591, 7786, -18452, 14322, -452, 5519, -4533, -14981, 10755, 3647, 5375, -19877, 16219, -1558, -3792,
            -10969, 15855, -15905, 14913, 760, 4052, -53, -19811, -11, 13167, 4819, -18061, -73, -59, -22, -32, -12,
            -20, -26, -38, 57, -51, 1, -38, 53, -94, -38, -25, -22, -28, 57, -104, -13, -25, -43, -22, -25, -12, -24,
            43, -93, -42, -22, -16, -30, -18, 46, -92, -37, -24, -33, -8, -38, -27, -14, -30, -18, 46, -109, -13, -22,
            44, -73, -14, -33, 20, -92, -27, -38, -27, -14, -22, -28, -19, -23, -44, -10, 44, -98, -30, -31, -20, 54,
            -91, -32, -30, -12, -42, -32, 64, -95, -34, -28, -20, -13, -44, 45, -55, -28, -23, -26, 59, -58, -70, -14,
            -30, -32, -28, 57, -51, 1, -19, -30, -19, -31, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47, -13, -55, -25,
            5, 16198, -144, -16129, 14322, 2824, -17221, -51, 1, -38, 53, -94, -38, -25, -22, -28, 57, -104, -13, -25,
            -43, -22, -25, -12, -24, 43, -93, -42, -22, -16, -30, -18, 46, -109, -13, -22, 44, -79, -12, -20, 11, -111,
            -4, -36, -22, -20, -22, -44, -14, -31, -24, 39, -12, -40, -26, -22, -21, -42, -7, -31, -13, -21, -32, -18,
            -29, -32, -14, -30, -23, -26, -25, -27, -8, 8, -60, -59, -38, -27, 11, -56, -22, -22, -19, -47, 52, -13,
            -50, -14, -11, -84, 17, -22, -29, -21, -31, -22, -24, -23, -29, -23, -25, -25, -25, -30, -18, -28, -22, -28,
            -22, -32, -65, 24, -13, -84, 17, -22, -29, -21, -31, -22, -24, -23, -29, -23, -25, -25, -25, -29, -19, -32,
            -18, -28, -22, -28, -22, -34, -63, 24, -13, -84, 17, -22, -29, -21, -31, -22, -24, -23, -29, -23, -25, -25,
            -25, -29, -19, -32, -18, -31, -19, -28, -22, -29, -68, 24, -13, -84, 17, -22, -29, -21, -31, -22, -24, -23,
            -29, -23, -25, -25, -25, -30, -18, -28, -22, -28, -22, -29, -68, 24, -13, -84, 17, -22, -29, -21, -31, -22,
            -24, -23, -29, -23, -25, -25, -25, -30, -18, -28, -22, -28, -22, -28, -69, 24, -13, -84, 17, -22, -29, -21,
            -31, -22, -24, -23, -29, -23, -25, -25, -25, -29, -19, -32, -18, -28, -22, -28, -22, -32, -65, 24, -13, -84,
            17, -22, -29, -21, -31, -22, -24, -23, -29, -23, -25, -25, -25, -29, -19, -32, -18, -31, -19, -28, -22, -28,
            -69, 24, -13, -84, 17, -22, -29, -21, -31, -22, -24, -23, -29, -23, -25, -25, -25, -30, -18, -28, -22, -28,
            -22, -33, -17, -35, -62, -21, -32, -18, -29, -32, -14, -30, -24, -14, -33, 17, -59, -38, -27, 33, 1, -59,
            -38, -27, -14, -22, -28, -19, -23, -44, -10, 44, -73, -56, -22, -22, -19, -31, -21, -39, 50, -35, -21, -32,
            -18, -29, -32, -14, -30, -24, -16, 21502, -7035, -14533, 14227, 175, -3525, 2943, -13945, 15037, 636, 4052,
            -53, -19811, -22, -19, 0, -58, -23, 31, 1, -13, -41, -22, -16, -22, -36, -21, -32, -18, -29, -32, -14, -30,
            -27, -21, -32, -18, -29, -32, -14, -30, -29, -58, 3, -59, -7, -30, -1, -59, -22, -32, -12, -20, -26, -38,
            20, -76, -4, -27, -36, -29, -14, -31, -24, 53, -51, 1, -2713, -3830, 3780, 182, -14736, 18539, 1055, 1849,
            -7035, -14533, 14227, 175, -3525, 2943, -13945, 15037, 636, 4052, -53, -19811, -20, -21, -574, 2152, -16157,
            20307, -5429, -14953, -76, -59, -6, -33, -20, -23, -42, 26, -68, -33, -10, -38, -21, -12, -44, -14, -38, -8,
            -2, -44, -37, -17, 36, -103, -12, -20, 10742, 3780, -14529, 14686, -14745, 21502, -7035, -14533, 14227, 175,
            -3525, 2943, -13945, 15037, 636, 4052, -53, -19811, -16, -10, -26, -25, -27, -8, 18347, -18397, 10755, 3647,
            -14477, 14479, -574, 2152, -16157, 16198, -4148, -12125, 21383, -7478, 948, -14953, 15651, -4189, -585,
            3923, -14925, 19747, -5249, -14573, -73, -59, -22, -32, -12, -20, -26, -38, 57, 18347, -18397, 13167, 4819,
            23, -18109, 20207, 702, -1184, -53, -19811, -11, 14707, 254, -15036, 14322, 2824, -17221, -51, 1, -14, -11,
            14479, -574, 2152, -16157, 16198, -4148, -12125, 21383, -7478, 576, -14581, 14595, -3697, -10973, -60, -41,
            -9, 10, -73, -59, -22, -32, -12, -20, -26, -38, 57, 13055, 7871, -10301, 4203, -14953, 15651, -4189, -633,
            4794, 4052, -53, -19811, -11, 16198, -144, -16129, 14819, 3251, -18145, -51, 1, 17, -32, -20, -34, 18347,
            1455, -19877, 10755, 3647, -14477, 14479, -574, 2152, -16157, 16198, -4148, 5959, -18109, 21383, -7478,
            -3036, -10969, 15855, -15905, 14913, 760, 4052, -53, -19811, -11, 16219, -1677, -14617, -51, 1, -33, -8,
            -38, -16, -22, -44, -3, -27, -38, -27, 47, -13, -50, -14, -11, 10755, 3647, -14477, 16099, -1802, 5088,
            -19485, 17759, 1455, -19289, -73, -59, -22, -32, -12, -20, -26, -38, 57, 18347, -18397, 16198, -4148, 5959,
            -18109, 21383, -7478, -3036, -10969, 15855, -15905, 14913, 4889, -19877, 14479, -574, 2152, -1649, 2971,
            843, -18397, 14819, 3251, 227, -18397, 13167, 4819, -7126, 8840, -53, -19811, -11, 16219, -1677, -14617,
            -51, 1, -33, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47, -13, -50, -14, -11, 14479, -574, 2152, 5379,
            -21561, 11319, 9607, -21001, 19439, -4533, -14981, 19635, -5177, 1690, -16248, 16219, -1558, -3792, -10969,
            15855, -15905, 14913, 760, 4052, -53, -19811, -11, 13167, 4819, -18061, -73, -59, -22, -32, -12, -20, -26,
            -38, 57, -51, 1, -12, -24, -30, -34, -12, -23, -42, -36, -15, -22, -19, -30, -17, -34, -25, -25, -25, -25,
            -46, -28, -27, -27, -30, 21, -60, -27, -38, -27, -14, -22, -28, -19, -23, -44, -10, -1, -25, -25, -25, -25,
            -22, -30, -20, -33, -17, -28, -22, -32, -18, -32, -18, -34, -16, -31, -29, -15, -28, 36, -109, -13, -22, 44,
            -95, -28, -28, -18, 44, -93, -36, -15, -39, 58, -103, -26, -30, 59, -94, -44, -10, -35, -26, 59, -104, -28,
            57, -92, -23, -38, -25, -26, -30, 59, -107, -12, -21, -28, 43, -98, -36, 45, -11, 18347, 1455, -19877,
            10755, 3647, -14477, 14479, -574, 2152, -16157, 16198, -4148, 5959, -18109, 21383, -7478, -3036, -10969,
            15855, -15905, 14913, -7, -14981, 19747, -5249, -14573, -73, -59, -22, -32, -12, -20, -26, -38, 57, 18347,
            -18397, 13167, 4819, 23, -18109, 20207, 702, -1184, -53, -19811, -11, 16219, -1677, -14617, -51, 1, -33,
            -23, 14512, -574, 2152, -16157, 14322, 2824, -17250, -55, -8, -38, -16, -22, -44, -3, -27, -38, -27, 47,
            -13, -50, -14, -11, 14479, -574, 2152, -16157, 16198, -4148, -12125, 21383, -7478, 576, -14581, 14595,
            -3697, -10973, -60, -41, -9, 10, -73, -59, -22, -32, -12, -20, -26, -38, 57, 13055, 7871, -10301, 4203,
            -14953, 15651, -4189, -633, 4794, 4052, -53, -19811, -11, 16198, -144, -16129, 14819, 3251, -18145, -51, 1,
            -26, -25, -27, -8, 8, -60, -59, -38, -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, 14315, -1433,
            -2005, 4703, -15705, 14479, -574, 2152, -1621, -14561, -104, -19, -20, 21561, -6983, -14585, -84, -574,
            2152, -16157, 17223, -6577, -10729, -65, -14, -33, 11, -16, 14070, 808, -14953, 14819, 3251, 3391, -21561,
            17387, -1242, -5316, 4794, 4052, -53, -19811, -28, -28, -18, -4, -42, -44, -13, 21, 1, -36, -36, -22, -20,
            43, -73, -56, -22, -22, -19, -47, 64, -77, -55, -12, -25, 44, -51, 1, -26, -25, -27, -8, 8, -60, -59, -38,
            -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, -84, -29, -45, -14, -37, -25, -21, -8, -29, -34,
            -22, -21, -34, -31, -4, -29, -27, -38, -27, -4, -42, -24, -22, -22, -19, -47, 1, -46, -10, -44, -21, -4,
            -23, 21554, -6987, -14581, 21511, -7249, 507, -949, -13945, 17740, -6866, 5183, -16157, 19187, -7929, 291,
            -11649, 21493, -6979, 3783, -18397, 13167, 4819, 1386, 328, -53, -19811, -22, -19, 14575, -14581, 11858,
            -984, -10949, 14479, -574, 2152, 1927, -18109, 14474, 5328, -19877, 14070, -14120, 14819, 3251, 3391,
            -21561, 17387, -1242, -5316, 4794, 4052, -53, -19811, -11, -110, -22, -19, 0, -58, -23, 28, -55, -21, -32,
            -18, -29, -32, -14, -28, -31, 14903, -14953, 14511, -3637, -10949, 12103, -1250, -10943, 12118, 8823, 279,
            -21305, 14479, -574, 2152, -16157, 19222, -901, -18396, 11375, 3083, -613, 4427, -18397, 14483, 4994, -8617,
            8840, -53, -19811, -19, -99, -12, -24, -30, -34, -12, -23, -42, 50, -26, -25, -27, -8, 8, -60, -59, -38,
            -27, 11, -56, -22, -22, -19, -47, 52, -13, -50, -14, -11, -72, -26, -25, -27, -8, 8, 20951, -1166, -5304,
            -14581, 16219, -1558, -3784, 9999, -21001, 14595, -3721, 5183, 3695, -19877, 17391, 1827, -3609, -15710,
            -25, -25, -24, -60, -59, -38, -27, 12, -19, -20, -72, 58, 14802, 1220, -1541, -14581, 12915, 8571, -10637,
            3167, 1543, 5715, -1089, -20385, -72, -19, -20, -3, -84, -30, -20, 48, 11515, 2935, -14525, 20307, -5646,
            -180, -14581, 10674, 3780, -14529, 10563, -10613, 14811, 2559, 647, 3279, -21421, 15855, -1558, -3448, 3167,
            1963, -1397, -14771, -31, -15, -76, -4, -27, -36, -29, -14, -31, -24, 53, -51, 1, -14, -11, -72, -19, -20,
            -3, -84, -30, -20, 48, 11515, 2935, 403, 1179, -16157, 14479, -574, 2152, -16157, 14322, -1097, -13300,
            12467, 6751, -19301, -65, -56, -22, -22, -19, -47, 64, -60, -69, -14, -26, 35, 21520, -21561, 16099, -1802,
            5092, -4533, -14981, 14463, -593, -13945, 15037, 636, 4052, -53, -19811, -11, 14322, -1097, -13300, 12467,
            6751, -1209, -18109, 12915, 8571, -21561, 10563, 4315, -14953, 19747, -4113, -15709, 13891, -3038, -4, 3167,
            1963, -1397, -14771, -27, -22, -32, -12, -20, -26, -38, 18141, -18109, 13257, 1249, -14581, 15855, -15905,
            14913, 760, 4052, -53, -19811, -11, -33, -97, -27, -22, -32, -12, -20, -26, -38, 31, 1, -66, -62, -20, -36,
            -10, -23, -30, 38, -23, -27, -59, -38, -27, -14, -11, -21, -32, -18, -29, -32, -14, -28, -28, 10, -20, -34,
            10763, 4895, -1172, -14561, 14479, -574, 2152, 2215, -18397, 17223, -6577, -10721, 14070, -14120, 14819,
            3251, 3391, -21561, 17387, -1242, -5316, 4794, 4052, -53, -19811, -11, -92, -27, -38, -27, 23, -54, -44, -6,
            11, -55, -574, 2152, -16157, 14322, -1097, -13308, -97, -24, -22, -22, -19, -47, 55, 14540, -14581, 21511,
            -7249, 507, 4983, -19877, 14070, -14120, 14819, 3251, 3391, -21561, 17387, -1242, -5316, 4794, 4052, -53,
            -19811, -23, 14512, -574, 2152, 2215, -18397, 14466, 3911, -1039, -2878, -14585, 14479, -574, 2152, 1927,
            -18109, 21383, -7478, -3028, 8875, -19877, 14070, -14120, 14819, 3251, 3391, -21561, 17387, -1242, -5316,
            4794, 4052, -53, -19811, -58, -30, 59, -62, -76, -10, -35, -26, -24, 44, -40, -19, -43, -20, 4, -8, -62,
            -66, -14, -37, -14, -26, 44, -94, -44, -4, -27, -36, -29, -14, -31, -24, 53, -104, -13, -25, -43, -22, -12,
            -24, -574, 2152, -16157, 21493, -7035, -14533, 14227, 175, -3525, 2943, -13945, 15037, 636, 4052, -53,
            -19811, -27, 36, 19827, -19877, 13895, 727, -3745, 2943, -13945, 15037, 4765, -19877, 14479, -574, 2152,
            -16157, 16198, -4148, -12125, 21383, -7478, -13980, 14315, 6926, -6836, -14505, 14466, 5284, -53, -19811,
            -25, -25, -25, -25, -49, -34, -15, 11, -60, -27, -38, -27, -14, -22, -28, -19, -23, -44, -10, -1, -25, -25,
            -25, -25, -59, -38, -27, -14, -22, -28, -19, -23, -44, -10, 7, -76, -4, -27, -36, -29, -14, -31, -24, 53,
            -51, 1, 40, -107, -8, -38, -15, -36, -23, 52, -111, -4, -36, -34, -9, 44, -95, -34, -28, 57, -92, -30, -22,
            -23, -33, -23, -30, -18, 46, -98, -20, 43, -93, -36, -15, -39, 58, -103, -26, -30, 59, -94, -44, -10, -35,
            -26, 45, -27, -38, -27, -14, -22, -28, -19, -23, -44, -10, 44, -93, -36, -15, -39, 58, -103, -26, -30, 59,
            -94, -44, -10, -35, -26, 45, -43, -20, 4, -8, -61, -58, -23, -37, -14, -26, 44, -94, -44, -4, -27, -36, -29,
            -14, -31, -24, 53, -104, -13, -25, -43, -22, -12, -24, 18347, -18397, 10755, 3647, -14477, 14479, -574,
            2152, -16157, 16198, -4148, -12125, 21383, -7478, 948, -14953, 15651, -4189, -11537, 10879, 4794, 4052, -53,
            -19811, -60, -59, -38, -27, 11, -42, -44, -13, -7, -36, -36, -22, -20, -22, -44, -20, -28, 57, -62, -76, -4,
            -27, -36, -29, -14, -31, -24, 53, -51, 1, -92, -27, -38, -27, 59, -105, -10, -44, -13, 47, -111, -4, -36,
            -22, -20, -22, -44, -14, -31, -24, 53, -98, -35, 58, -95, -20, -33, -28, 37, -11, -574, 2152, -16157, 11515,
            2935, 31, -14581, 14474, 32, -14581, 15855, -15905, 14913, 760, 4052, -53, -19811, -8, -38, -16, -22, -44,
            -3, -27, -38, -27, 47, -13, -55, -25, 5, 14647, -193, -14529, 14322, 2824, -17221, -51, 1, -40, -19, -18,
            -76, -4, -27, -36, -29, -14, -31, -24, 53, -51, 1, -38, -42, -14, -23, -40, 59, -60, -59, -38, -27, -14,
            -22, -28, -19, -23, -44, -10, 37, -101, 58, -73, -62, -6, -35, -22, -19, 42, -68, -51, -45, 64, -51, 1, -12,
            -40, -26, -22, -21, -42, 3, -37, -14, -26, -60, -59, -38, -27, 11, -42, -44, -13, -7, -36, -36, -22, -20,
            -22, -44, -20, -28, 57, -62, -76, -4, -27, -36, -29, -14, -31, -24, 53, -51, 1, -92, -27, -38, -27, 59,
            -105, -10, -44, -13, 47, -111, -4, -36, -22, -20, -22, -44, -14, -31, -24, 53, -98, -35, 58, -95, -20, -33,
            -28, 37, -22, -30, -20, -33, -17, -28, -22, -32, -18, -32, -18, -34, -16, -28, -22, -28, -59, -6, -33, -20,
            -23, -42, 26, -68, -33, -10, -38, -21, -12, -44, -14, -38, -8, -2, -44, -37, -17, 44, -95, -34, -28, 57,
            -92, -30, -22, -23, -33, -23, -30, -18, 46, -79, -12, -20, 11, -93, -36, -15, -39, 58, -103, -26, -30, 59,
            -94, -44, -10, -35, -26, 59, -98, -30, 53, -109, -13, -22, 44, -92, -27, -38, -27, -14, -22, -28, -19, -23,
            -44, -10, 30, -574, 2152, -16157, 11515, 2935, -17, -14533, 14227, 175, -3525, 2943, -13945, 15037, 636,
            4052, -53, -19811, -78, -27, -38, -27, 11, -42, -44, -13, 18, -55, -25, -25, -25, -25, -46, -28, -27, -27,
            -30, 21, -60, -27, -38, -27, -14, -22, -28, -19, -23, -44, -10, -1, -25, -25, -25, -25, 10, -11, -36, -13,
            -20, -25, 3303, 1778, -901, -18396, 17279, -6601, 10765, -7035, -14533, 14227, 175, -3525, 2943, -13945,
            15037, 636, 4052, -53, -19811, -13, -41, -22, -12, -26};
	
	/**
	 * Some call sites mix this mutable static into decodeString's arguments with a bitwise OR. If
	 * it is reassigned, the texts produced at those call sites change too, while calls made with
	 * literal arguments are not affected.
	 */
	private static int decodeKey = 52;
		
	/**
	 * Decoded once, at class initialization, from the same arguments that getCertOID and
	 * getCertOIDs pass on each call. That makes getCertificatePolicy and checkOID look up the same
	 * extension as those methods.
	 */
	private static String certPolicyOid = decodeString(stringTable[371], stringTable[143], -stringTable[1144]);

	// policy OID last read from a certificate
	private static String lastCertOid = null;

	/**
	 * Holds the comma-joined descriptions of the extended key usages that the last successful
	 * getX509ExtensionInfo call matched. That call replaces the buffer with a new object, so a
	 * reference fetched earlier through getKeyUsageText keeps the older content.
	 */
	public static StringBuffer sbufTxt= new StringBuffer();
	
	/**
	 * Holds the comma-joined OIDs that match sbufTxt entry for entry, in the same order. It is
	 * replaced together with sbufTxt.
	 */
	public static StringBuffer sbufOid= new StringBuffer();
	
	/**
	 * Starts as the empty string. getX509ExtensionInfo sets it to null when a certificate has no
	 * extended key usage extension, and no code in this class assigns it again after that.
	 */
	public static String x509Extnull= "";

	/**
	 * Holds the policy ID that checkOID looked at most recently. When no configured value matches,
	 * this is the last policy in the certificate.
	 */
	private ASN1OID policyOid = null;

	/**
	 * Holds the user information decoded from the matching alternative name entry during checkVID.
	 */
	private VIDUserInfo userInfo = null;
	/**
	 * Holds the VID taken from userInfo. checkVID reads the hash algorithm and the hashed data
	 * from it.
	 */
	private VID vid = null;
	/**
	 * Holds the digest algorithm named inside the certificate's VID. getVIDHashAlgorithm reads it,
	 * so that method works only after checkVID has set this field.
	 */
	private AlgorithmID hashAlgorithmId = null;

	/**
	 * Holds the identity number passed to the last checkVID call, stored as given.
	 */
	private String idNumber = null;
	/**
	 * Holds the Base64-decoded random value from the last checkVID call. It is combined with
	 * idNumber to rebuild the VID that gets hashed.
	 */
	private byte[] vidRandom = null;
	/**
	 * Holds the digest of the digest of the DER-encoded rebuilt VID, computed by checkVID and
	 * compared with vidHash.
	 */
	private byte[] twiceHash = null;
	/**
	 * Holds the hashed VID data stored in the certificate, which is the reference value for the
	 * comparison in checkVID.
	 */
	private byte[] vidHash = null;

	/**
	 *
	 * Change Certification To Pem format (-----BEGIN CERTIFICATE-----)
	 *
	 * @param	certificate	java.security.cert.X509Certificate
	 * @return  java.lang.String	- base 64 encoded cert format
	 *
	 */
	public static String X509CertificateToPem(X509Certificate certificate) throws IOException, CertificateEncodingException {

		// Gets the Base64 text of the DER encoding from X509CertificateToStr. Encoding failures
		// from getEncoded propagate to the caller unchanged.
		String certificateStr =  X509CertificateToStr(certificate);

		// A null or empty Base64 result is reported as an encoding failure, so the method never
		// returns a PEM block with an empty body.
		if(certificateStr==null|| certificateStr.equals("")) throw  new CertificateEncodingException(decodeString(-14482, -stringTable[140], 2277));

		// Builds the result from a decoded header, the Base64 body, a decoded separator and a
		// decoded footer. The footer uses the same decodeString arguments as END_CERTIFICATE in
		// binraryCert and in loadCertificate(byte[]), so those methods find the footer this method
		// writes.
		return decodeString(stringTable[316], -stringTable[141], 3429) + certificateStr
				+ decodeString(stringTable[1624], stringTable[1624], stringTable[1])
				+ decodeString(stringTable[316], stringTable[0], 2929);
	}


	/**
	 *
	 * Change Certification Certification to base64
	 * @param	certificate	java.security.cert.X509Certificate
	 * @return  java.lang.String	- base 64 encoded cert format
	 *
	 */
	public static String X509CertificateToStr(X509Certificate certificate) throws IOException, CertificateEncodingException {

		// Base64-encodes the DER form of the certificate with Base64Util. The second argument is
		// passed through exactly as written here.
		byte[] byCertificate = Base64Util.encode(certificate.getEncoded(), false);

		// Turns the encoded bytes into a String using the platform default charset.
		return (new String(byCertificate));
	}

	// each character is derived from the previous one and the next table entry
    private static String decodeString(int seed, int lastIndex, int offset) {
        // The output has lastIndex + 1 characters. A negative lastIndex makes the array allocation
        // below fail.
        int length = lastIndex + 1;
        // Each character after the first reads one table entry. Character i, for i of at least
        // one, uses stringTable[offset + 4 + i], so offset + 4 + lastIndex must stay inside the
        // table.
        int position = offset + 4;
        short[] table = stringTable;
        // The first character is seed + 10, cast to char, which keeps only its low 16 bits. For
        // example, a seed of 5 gives the code point 15 as the first character.
        int value = seed + 10;
        char[] chars = new char[length];
        int end = length - 1;
        int index = 0;
        // stringTable is assigned in a static initializer that appears before any caller, so table
        // holds the array here by the time this method is reached.
        if (table == null) {
            value = value - position - 25;
            index = 0;
        }

        while(true) {
            // Writes the current value, cast to char, into the current position of the output.
            chars[index] = (char) value;
            ++position;
            // Returns as soon as the last slot has been written. A lastIndex of 0 therefore
            // produces a single character and reads no table entry.
            if(index == end) {
                return new String(chars);
            }

            ++index;
            // Each next character equals the previous value minus the current table entry minus
            // 25. With seed 5 and lastIndex 1, the result is two characters: 15, then 15 -
            // stringTable[offset + 5] - 25.
            value = value - table[position] - 25;
        }
    }

	/**
	 *
	 * Change Certification from Pem format (-----BEGIN CERTIFICATE-----) to Binary format
	 * @param	String	PEM format certification
	 * @return	String	Binary format certification
	 *
	 */
	public static String binraryCert(String certPEMStr) throws Exception
	{
		// BEGIN_CERTIFICATE and END_CERTIFICATE are decoded from the same arguments that
		// loadCertificate(byte[]) uses, so both methods recognize the same markers.
		String BEGIN_CERTIFICATE  = decodeString(stringTable[316], stringTable[848], 2029);
		String END_CERTIFICATE	  = decodeString(stringTable[316], stringTable[0], 2929);		
		try {
		    // Writes the whole input to the DEBUG log before parsing it.
		    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(102, stringTable[143], stringTable[143] | 0x616)+certPEMStr);			
			// Strips only when both markers appear somewhere in the input. If either marker is
			// missing, the input is returned unchanged.
			if(certPEMStr.indexOf(BEGIN_CERTIFICATE) >= 0 &&
				certPEMStr.indexOf(END_CERTIFICATE) >= 0) {
				// Starts cutting at an index equal to the length of the begin marker, not at the
				// index where the marker was found, and stops at the first end marker. For "B" +
				// body + "E" with the begin marker at position 0, the result is exactly the body,
				// including any line breaks it contains.
				return certPEMStr.substring(BEGIN_CERTIFICATE.length(), certPEMStr.indexOf(END_CERTIFICATE));
			} else {
				return certPEMStr;
			}			
		} catch(Exception e) {		
		    // Any runtime failure, such as the one indexOf raises on a null input, is logged here
		    // together with its stack trace.
		    INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[1249], stringTable[316], 715));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// The new exception carries only a decoded message. The original exception survives
			// only in the stack trace written just above.
			throw new Exception(decodeString(87, 74, 1164));
		}
	}

	
	/**
	 *
	 * Check Certification status
	 *
	 * @param LogPath		String
	 * @param crlMethod		String[] status check methods
	 * @param certPath		String[] config path for each method
	 * @param oidList		String
	 * @param cert			X509Certificate
	 * @param hashSignature	String
	 * @param authCert		String
	 * @param url			String
	 * @return java.util.Hashtable	result of the check
	 */
	public static Hashtable checkCertStatus(String LogPath, String [] crlMethod, String [] certPath,
									String oidList, X509Certificate cert, String hashSignature,
									String authCert, String url) throws INICoreException {

		// Accumulates the result that is returned. Every path uses the same decoded key for the
		// result code, and most failure paths store the same decoded error code under it.
		Hashtable tbl = new Hashtable();
				
		// Copied out of the loop so that the OID narrowing below persists into later iterations
		// that take the same branch.
		String oid = oidList;
		// Tries the status methods in array order, each as a fallback for the ones before it. A
		// method moves control on to the next one only when it is unusable, when its status is
		// undetermined, or when it is invalid with a non-empty error message. Every other outcome
		// returns at once.
		for (int ndx = 0 ; ndx < crlMethod.length ; ndx++) {	
			// Get method			
			String method = crlMethod[ndx];
			
			// Get cert or cert manager path
			String confPath = null;
			// When certPath is shorter than crlMethod, the remaining methods reuse its last entry.
			// For example, with three methods and paths {a, b}, the third method gets b. certPath
			// needs at least one entry.
			if (ndx < certPath.length)
				confPath = certPath[ndx];
			else
				confPath = certPath[certPath.length-1];
			
			// Get cert status manager
			CertStatusManagerParameters params = null;
			CertStatusManager csm = null;
		    try {		    	
                // Sets the CRL store configuration path globally on CRLManager before asking for a
                // manager. The manager itself is built with empty CRL parameters.
                if (method.equals(decodeString(stringTable[221], -stringTable[859], 2853))) {
                	CRLManager.setStoreManagerConfigPath(confPath);
                    csm = CertStatusManager.getInstance(method, new CRLCertStatusManagerParameters());

                } else if (method.equals(decodeString(-stringTable[759], stringTable[2862], stringTable[2862] | 0x2ea))) {
                	params = new VFSVRCertStatusManagerParameters(confPath);
			    	csm = CertStatusManager.getInstance(method, params);		    	

			    } else if (method.equals(decodeString(-stringTable[620], stringTable[1274], 3480))) {
			    	csm = CertStatusManager.getInstance(method, new CRLCertStatusManagerParameters());
			    			    			    	
			    } else if (method.equals(decodeString(-stringTable[620], stringTable[2862], 1745))) {

			    	// When no OID list is given, the manager is built from the configuration path
			    	// alone. Before that, several INFO lines are logged.
			    	if (oid == null || oid.equals(""))
			    	{
			    		INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], 75, 134));			    		
                        INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], -stringTable[767], decodeKey | 0x98a));
        			    INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], -stringTable[1311], 2330));

                        INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], stringTable[400], 933));
                        INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], 220, 1338));
                        
        			    // Calling getCertOID here also overwrites the shared lastCertOid as a side
        			    // effect of logging.
        			    INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[620], stringTable[3161], 2240) + getCertOID(cert)
        			    		+ decodeString(83, stringTable[2862], stringTable[2862] | 0x3d0));

			    		params = new OPPRACertStatusManagerParameters(confPath);
				    	csm = CertStatusManager.getInstance(method, params);
			    	}
			    	else
			    	{			    		
	    				// Keeps the characters at indexes 1 and 2. For example, "x12y" becomes
	    				// "12". A value shorter than three characters throws
	    				// StringIndexOutOfBoundsException, which the catch below turns into the
	    				// error result.
	    				oid = oid.substring(1, 3);
	    				
	    				if (oid == null || oid.equals(""))
	    				{	    					
	    			    	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[620], -stringTable[216], decodeKey | 0x200));
	    					String keyResultCode  = decodeString(-stringTable[20], stringTable[42], 3244);
	    					String keyResultMsg   = decodeString(-stringTable[20], -stringTable[4], -stringTable[4] | 0x520);
	    					tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));
	    					tbl.put(keyResultMsg, decodeString(stringTable[400], -stringTable[759], 2607));
	    					return tbl;
	    				}
	    				
					    // Get cert status manager
					    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-stringTable[620], stringTable[1627], 466) + oid
					    		+ decodeString(83, stringTable[1274], stringTable[1]));
	    		    	// This getInstance overload also receives the narrowed OID, so the manager
	    		    	// can be chosen per OID.
	    		    	csm = CertStatusManager.getInstance(method, oid, new OPPRACertStatusManagerParameters(confPath));
			    	}
			    	
			    } else if (method.equals(decodeString(-stringTable[620], stringTable[1274], 1624))) {			    	
			        // The parameters are built from the configuration path. The static flags of
			        // this class are read again after a positive result.
			        params = new OCSPGDCertStatusManagerParameters(confPath);
			           
			    	csm = CertStatusManager.getInstance(method, params);
			    	
			    } else {
			    	// An unknown method name is logged. The INICoreException thrown next is caught
			    	// by this block's own catch, so callers never see it.
			    	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[44], 386) + method + decodeString(83, -stringTable[452], 2900));
			    	INICoreException ex = new INICoreException();
			    	// This error code is the same decoded text that the catch below stores under
			    	// the result-code key, so the caller gets the same code either way.
			    	ex.setErrorCode(decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));
			    	throw ex;
			    }
		    } catch (Exception e) {
		    	// Any failure while choosing or building a manager ends the whole check at once,
		    	// without trying the remaining methods. The result holds the error code and a
		    	// message ending in the exception text.
		    	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[6], 2178) + e.toString());
			    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		    	String keyResultCode = decodeString(-stringTable[20], stringTable[42], 3244);
		    	String keyResultMsg  = decodeString(-stringTable[20], -stringTable[4], -stringTable[4] | 0x520);
		    	tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));
		    	tbl.put(keyResultMsg, decodeString(stringTable[400], stringTable[390], -stringTable[166]) + e.toString());
		    	return tbl;
		    }
			
			// Client information and the certificate have to be set before isUsable and isValid,
			// which work on them.
			csm.setClientInfo(hashSignature, authCert);
			csm.setCertificate(cert);
			
			// An unusable manager is skipped without writing anything to the table while later
			// methods remain.
			if (csm.isUsable() == false) {
				if (ndx < crlMethod.length - 1) {
					INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(108, -stringTable[12], 795) + method
							+ decodeString(stringTable[1049], stringTable[215], 2116) + csm.getErrorMessage()
							+ decodeString(stringTable[1627], stringTable[1624], stringTable[1624] | 0x217));
				} else {
					// Only the last method can end the loop as unusable. In that case just the
					// error code is returned, with no message entry.
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[12], 795) + method
							+ decodeString(stringTable[1049], stringTable[3171], 1856) + csm.getErrorMessage()
							+ decodeString(stringTable[1627], stringTable[1624], stringTable[1624] | 0x217));
		        	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[20], 1888) + csm.getErrorMessage()
		        			+ decodeString(stringTable[1627], stringTable[1624], stringTable[1624] | 0x217));
	        	
			    	String keyResultCode  = decodeString(-stringTable[20], stringTable[42], 3244);
			    	tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));
			    	return tbl;	
				}
			} else {
				try {
					// isValid can throw UndeterminedCertStatusException, which the first catch
					// below handles as a fallback case.
					if (csm.isValid()) {
						INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(108, -stringTable[12], 795) + method
								+ decodeString(stringTable[1049], stringTable[2726], 96));
			        	
				    	String keyResultCode  = decodeString(-stringTable[20], stringTable[42], 3244);
			    		// Stores the success code. The next line stores the method name under its
			    		// own key, so the caller can tell which method produced the verdict.
			    		tbl.put(keyResultCode, decodeString(stringTable[2726], -stringTable[859], -stringTable[859] | 0x290));
				    	tbl.put(decodeString(-stringTable[1158], -stringTable[859], stringTable[1656]), method);
				    	
				    	// Applies only to the method name that selects OCSPGD parameters, and only
				    	// when that class's static dbQuery flag is set and certRegURL is non-null.
				    	if (method.equals(decodeString(-stringTable[620], stringTable[1274], 1624)) && OCSPGDCertStatusManagerParameters.dbQuery && 
				    		OCSPGDCertStatusManagerParameters.certRegURL != null) {				    				    	
				    		// A null url yields a distinct result code, a message and the
				    		// registration URL under a third key, and this return replaces the
				    		// regular success entry. A non-null url falls through to the general
				    		// success path.
				    		if (url == null) {	
					    		INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(108, -stringTable[12], 795) + method
					    				+ decodeString(stringTable[1049], stringTable[371], 2454));
					        	String keyResultMsg   = decodeString(-stringTable[20], -stringTable[4], -stringTable[4] | 0x520);
					        	
					        	tbl.put(keyResultCode, decodeString(stringTable[230], -stringTable[859], -stringTable[859] | 0xd81));
					        	tbl.put(keyResultMsg,  decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0xaa5) + method
					        			+ decodeString(stringTable[1049], stringTable[371], 2454));
					        	tbl.put(decodeString(-stringTable[20], stringTable[148], stringTable[148] | 0x7d4), OCSPGDCertStatusManagerParameters.certRegURL);
					    		
					    		return tbl;
					    	}
				    	}
				    	
							
						// The manager's detail map is stored as a single value under its own key.
						HashMap checkTbl = csm.getResultInfo();
						
				    	// Puts the same success code again. Hashtable.put replaces the existing
				    	// value, so the entry set on the success line above stays unchanged.
				    	tbl.put(keyResultCode, decodeString(stringTable[2726], -stringTable[859], -stringTable[859] | 0x290));
				    	tbl.put(decodeString(-stringTable[1410], stringTable[1652], 2026), checkTbl);
				    	return tbl;							    					  	
					} else {
						// A negative verdict that carries a message is only logged. The loop then
						// goes on to the next method, or after the last one returns the table as
						// it stands.
						String msg = csm.getErrorMessage();
						if (msg != null && msg.equals("") == false) {
				    		INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[12], 795) + msg);					    		
						} else {
					    	String keyResultCode  = decodeString(-stringTable[20], stringTable[42], 3244);
					    	String keyResultMsg   = decodeString(-stringTable[20], -stringTable[4], -stringTable[4] | 0x520);
							// A negative verdict without a message is split by isInefficacy into
							// two distinct result codes. Both return immediately, each with a
							// message naming the method.
							if (csm.isInefficacy() == true) {
					    		INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(108, stringTable[221], 1107) + method);
	
							    tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x4e4));
							    tbl.put(keyResultMsg, decodeString(108, stringTable[221], 1107) + method);
						    	return tbl;													
							} else {
					    		INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[2793], 1960) + method);

							    tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], 1252));
							    tbl.put(keyResultMsg, decodeString(108, stringTable[2793], 1960) + method);							    	
						    	return tbl;														
							}
						}	
					}
				} catch (UndeterminedCertStatusException e) {					
					// An undetermined status ends the check with the error code only when this was
					// the last method. Otherwise it is logged and the next method is tried.
					if (ndx >= crlMethod.length - 1) {			        	
			        	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[12], 795) + method
			        			+ decodeString(stringTable[1049], stringTable[0], 3074));			        	
			        	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[1049], 1256) + e.toString());
			        	 
				        // Logs the underlying cause when the exception carries one, on both sides
				        // of the fallback decision.
				        Exception r = e.getCauseException();
				        if (r != null ) INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[1049], 3175) + r.toString());

				    	String keyResultCode  = decodeString(-stringTable[20], stringTable[42], 3244);
				    	tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));
				    	return tbl;								        
					} else {			        	
			        	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[12], 795) + method
			        			+ decodeString(stringTable[1049], stringTable[215], 1749) + e.getMessage());			        	
			        	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[1049], 1256) + e.toString());
			        	 
				        Exception r = e.getCauseException();
				        if (r != null ) INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[1049], 3175) + r.toString());

					}
			    		        	
				} catch (Exception e) {					
					// Any other failure during isValid or result collection returns the error code
					// and message immediately, even when later methods remain.
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, -stringTable[12], 795) + method
							+ decodeString(stringTable[1049], stringTable[3171], stringTable[3171] | 0x413));
			    	
		            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(108, stringTable[1049], 1256) + e);					            

		            String keyResultCode = decodeString(-stringTable[20], stringTable[42], 3244);
		            String keyResultMsg  = decodeString(-stringTable[20], -stringTable[4], -stringTable[4] | 0x520);
			    	tbl.put(keyResultCode, decodeString(stringTable[400], -stringTable[859], -stringTable[859] | 0x699));					           
			    	tbl.put(keyResultMsg, decodeString(108, -stringTable[12], 795) + method
			    			+ decodeString(stringTable[1049], stringTable[3171], stringTable[3171] | 0x413));
			    	return tbl;		            
				}	
			}
		}
		// Reached only after every method was skipped or gave a negative verdict with a message.
		// Skipped iterations write nothing to the table, so it is empty here and carries no result
		// code.
		return tbl;
	}

	/**
	 *
	 * Get the access location from the authority information access extension
	 *
	 * @param cert		X509Certificate
	 * @return  String	name of the first matching access description, or null
	 *
	 */
	public static String getAuthorityInfoAccess(X509Certificate cert) {
    	// Decodes the extension OID to look up and the access method OID to match.
    	String oidSubjectAuthInfoAccess = decodeString(stringTable[1325], stringTable[252], stringTable[252] | 0xce1);
    	String oidCAIssuers				= decodeString(stringTable[1325], stringTable[1364], 2055);

    	String CA_issuer_url			= null;
    	X509CertImpl x509Cert = null;
    	try {
			// Parses the certificate's encoding again into the library's X509CertImpl so its
			// extension accessor can be used. Encoding or parse errors are printed to standard
			// error and produce null.
			x509Cert = new X509CertImpl(cert.getEncoded());
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		}
		
		// Fetches the extension value twice, once to test for it and once to parse it. A
		// certificate without the extension returns null.
		if(x509Cert.getExtensionValue(oidSubjectAuthInfoAccess)!=null){
			AuthorityInfoAccess authorityInforAccess = null;
			Enumeration elem = null;
			try {
				authorityInforAccess = new AuthorityInfoAccess(x509Cert.getExtensionValue(oidSubjectAuthInfoAccess));
				elem = authorityInforAccess.elements();
			} catch (ASN1Exception e) {
				e.printStackTrace();
				return null;
			}
			// Goes through the access descriptions in encoded order.
			while(elem.hasMoreElements()){
				AccessDescription ad =(AccessDescription)elem.nextElement();
				// Stops at the first description whose method equals the decoded access method, so
				// later matches are ignored.
				if(ad.getMethod().equals(oidCAIssuers)){
					GeneralName gn = ad.getName();
					
					// Returns the GeneralName's own string form, whatever kind of name it holds.
					CA_issuer_url = gn.toString();
					break;
				}
			}
		}	
		return CA_issuer_url;

	}
	
	/**
	 *
	 * Get the key id of the authority key identifier extension
	 *
	 * @param certPEM		X509Certificate
	 * @return  byte[]	key id, or null
	 *
	 */

	public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate certPEM){
		// Any exception, including a failure from a missing extension, results in null.
		try {
			AuthorityKeyIdentifier akIdentifier = new AuthorityKeyIdentifier(certPEM.getExtensionValue(
					decodeString(stringTable[371], stringTable[143], stringTable[143] | 0x656)));
			// Returns the key identifier bytes that AuthorityKeyIdentifier holds.
			return akIdentifier.getKID();
		} catch (Exception e) {
			return null;
		}

	}
	
	/**
	 *
	 * Get the CRL distribution point
	 *
	 * @param certPEM		X509Certificate
	 * @return  String	name of the distribution point, or null
	 *
	 */	
	public static String getCRLDistPoints(X509Certificate certPEM){
		// Starts as the empty string, so an extension with no distribution points returns ""
		// rather than null.
		String url = "";
		Enumeration elem;
		try {
			// Parse errors and any other exception in this block end in null.
			CRLDistPoints crlDpts = new CRLDistPoints(certPEM.getExtensionValue(decodeString(stringTable[371], stringTable[143], 1330)));			
			
			if (crlDpts.equals(""))
			{
				return null;
			}	
			
			elem = crlDpts.elements();			
			
			// Each point that has a full name overwrites url with its first name, so the value
			// that survives comes from the last such point.
			while(elem.hasMoreElements()){
				DistPoint dPoint = (DistPoint)elem.nextElement();
				GeneralNames fullName = dPoint.getFullName();
				
				// A point without a full name stops the walk and returns the name found so far.
				// For points P1 with name n1 followed by P2 with none, the result is n1.
				if (fullName == null)
				{
					return url;
				}
				
				// Only the first name of each full name is used. An empty full name leaves url
				// unchanged.
				Enumeration fullNameEl = fullName.elements();
				
				if (fullNameEl.hasMoreElements())
				{					
					GeneralName name = (GeneralName)fullNameEl.nextElement();
					url = name.toString();
				}				
			}
			// Returned only after every point has supplied a full name.
			return url;
		} catch (Exception e) {
			return null;
		}
	}	
	
	/**
	 *
	 * Get the first certificate policy OID
	 *
	 * @param cert		X509Certificate
	 * @return  String	policy OID, or null
	 *
	 */	
	public static String getCertOID(X509Certificate cert){
		// A null certificate and a missing or empty extension both give null without logging.
		if(cert==null) return null;
		// The decoded OID is the same one certPolicyOid holds.
		byte[] extValue = cert.getExtensionValue(decodeString(stringTable[371], stringTable[143], -stringTable[1144]));
		if(extValue==null || extValue.length==0) return null;
		
		CertificatePolicies certPolicies;
		ASN1OID policyInfoID = null;
		try {
			certPolicies = new CertificatePolicies(extValue);
			Enumeration elem = certPolicies.elements();

			// Returns inside the first pass, so only the first policy counts. A policy sequence
			// with no entries falls through to null.
			while(elem.hasMoreElements()){
				PolicyInfo pi = (PolicyInfo)elem.nextElement();
				policyInfoID = pi.getPolicyID();
				// The trimmed name is also stored in the shared lastCertOid, which the instance
				// method getCertOID() reports.
				lastCertOid = policyInfoID.getName().trim();
				return lastCertOid;
			}
		} catch (Exception e) {
			// Parse failures are logged with their stack trace and give null.
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, -stringTable[141], stringTable[42]));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		return null;
	}	
	/**
	 *
	 * Get all certificate policy OIDs
	 *
	 * @param cert		X509Certificate
	 * @return  String[]	policy OIDs, or null
	 *
	 */	
	public static String[] getCertOIDs(X509Certificate cert){
		// Collects the trimmed names in the order the policies appear.
		Vector v = new Vector();
		// Null input and a missing or empty extension give null. A parsed extension with no
		// policies gives an empty array instead.
		if(cert==null) return null;
		byte[] extValue = cert.getExtensionValue(decodeString(stringTable[371], stringTable[143], -stringTable[1144]));
		if(extValue==null || extValue.length==0) return null;
		
		CertificatePolicies certPolicies;
		PolicyInfo pi;
		try {
			certPolicies = new CertificatePolicies(extValue);
			Enumeration elem = certPolicies.elements();
			// Unlike getCertOID, this loop does not touch lastCertOid.
			while(elem.hasMoreElements()){
				pi = (PolicyInfo)elem.nextElement();
				v.addElement(pi.getPolicyID().getName().trim());
			}			
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, -stringTable[141], stringTable[42]));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		// After a parse error partway through, the names already collected are still returned,
		// possibly as an empty array.
		return (String[])v.toArray(new String[0]);
	}		

	/**
	 *
	 * Get the policy ID of the last certificate policy
	 *
	 * @param cert		X509Certificate
	 * @return  String	policy ID
	 *
	 */

	public static String getCertificatePolicy(X509Certificate cert) throws Exception{

		// Reads the extension through the OID decoded once into certPolicyOid.
		byte [] oid = cert.getExtensionValue(certPolicyOid);
		CertificatePolicies cp		= new CertificatePolicies(oid);
		PolicyInfo policy			= null;
		ASN1OID [] policies    		= cp.getPolicyIDs();
		
		// Each pass overwrites policy, so only the last policy ID is kept. For IDs [a, b], the
		// policy for b is used.
		for(int i=0;i<policies.length;i++){
			policy		= cp.getPolicy(policies[i]);
		}
		
		// An empty policy list leaves policy null, which is logged and thrown as an Exception.
		if(policy==null){
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[505], 2776));
			throw new Exception(decodeString(87, stringTable[215], 333));
		}
		ASN1OID policyid = policy.getPolicyID();			
		// Returns the policy ID's text through get(), while getCertOID and getCertOIDs use
		// getName().trim().
		return policyid.get();
	}	
	
	/**
	 *
	 * Get Key Use OID
	 *
	 * @return  StringBuffer	Key Use OID
	 *
	 */

	public static StringBuffer getKeyUsageOID()
	{
		// Returns the shared buffer itself, so a caller's edits change what every other caller
		// sees.
		return sbufOid;
	}
	
	/**
	 *
	 * Get Key Use Context OID
	 *
	 * @return  StringBuffer	Key Use Context OID String
	 *
	 */


	public static StringBuffer getKeyUsageText()
	{
		// Returns the shared buffer itself. A later getX509ExtensionInfo call replaces the field
		// but does not change a buffer a caller is already holding.
		return sbufTxt;
	}
	
	/**
	 *
	 * Get Public Key Info
	 * @param	cert	Certification
	 * @return	byte[]	Public Key, or null
	 *
	 */


	public static byte[] getSimplePublicKeyInfo(X509Certificate cert){
		// Reads the encoded public key from the certificate before parsing it into PublicKeyInfo.
		PublicKey pub				= cert.getPublicKey();
		byte [] pubKeyInputData;
		byte [] publicKeyRaw 		= pub.getEncoded();

		try {
			// Parses the encoded key structure and keeps the byte array that PublicKeyInfo exposes
			// for the key.
			PublicKeyInfo pkinfo = new PublicKeyInfo(publicKeyRaw);
			pubKeyInputData                   = pkinfo.getPublicKeyAsByteArray();
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[719], -stringTable[2419]));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			// A parse failure is logged and turned into null instead of an exception.
			pubKeyInputData= null;
		}

		return pubKeyInputData;
	}

	/**
	 *
	 * Get a field of the subject DN
	 *
	 * @param cert	X509 Certificatin
	 * @return	String	first value of the field, or null
	 *
	 */

	public static String getSubjectDN(X509Certificate cert) {
		String s=null;
		try {
			// Needs the subject principal to be a Name. Any other type throws ClassCastException,
			// which the empty catch turns into null.
			Name subject = (Name) cert.getSubjectDN();
			// Takes the first value stored for the decoded attribute. A missing attribute or an
			// empty array also ends in the empty catch and null.
			s=subject.get(decodeString(stringTable[221], stringTable[506], stringTable[506] | 0x65c))[0];
		} catch(Exception e) {}
		return s;
	}
	
	/**
	 *
	 * Get Subject Key Identifier KeyID
	 *
	 * @param certPEM	X509 Certificatin
	 * @return	Certificate KeyID
	 *
	 */

	public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate certPEM){
		// Any exception, including one from a missing extension, gives null.
		try {
			SubjectKeyIdentifier skIdentifier = new SubjectKeyIdentifier(certPEM.getExtensionValue(
					decodeString(stringTable[371], stringTable[143], stringTable[143] | 0xaa1)));
			return skIdentifier.getKID();
		} catch (Exception e) {
			return null;
		}

	}
	
	/**
	 *
	 * Get x509 Extention Information
	 *
	 * @param certPEM	X509 Certificatin
	 * @param confOID	HashMap  key usage oid to text
	 *
	 */


	public static void getX509ExtensionInfo(X509Certificate certPEM, HashMap confOID) throws Exception {		
		// Looks up the extended key usage extension. The same decodeString arguments are used in
		// isHSMCert.
		byte[] extValue = certPEM.getExtensionValue(decodeString(stringTable[371], stringTable[143], 1638));
		
		// A certificate without the extension sets x509Extnull to null and leaves sbufTxt and
		// sbufOid holding their previous content.
		if (extValue ==null)
		{
			x509Extnull =null;
			return;
		}
		
		try{
			ExtKeyUsage usage = new ExtKeyUsage(extValue);
			
			// The buffers are replaced only after the extension parses. When parsing throws, the
			// old buffers stay in place.
			sbufTxt = new StringBuffer();
			sbufOid = new StringBuffer();

			// Walks the configured keys in the HashMap's iteration order, which is also the order
			// of the output.
			String[] confoid = (String[])confOID.keySet().toArray(new String[0]);
			
			for (int ndx = 0 ; ndx<confoid.length ; ndx++){
						
				// A key that is present gets its text appended to sbufTxt and the key itself to
				// sbufOid. For keys A and B both present, the buffers become "textA,textB" and
				// "A,B".
				if (usage.isProperUsage(confoid[ndx])){
					// A comma goes before every entry except the first, so no trailing separator
					// appears.
					if (sbufTxt.length()>0) {
						sbufTxt.append(',');
						sbufOid.append(',');
					}
					// The text value is cast to String, so confOID values have to be Strings or
					// this line throws.
					sbufTxt.append((String)confOID.get(confoid[ndx]));
					sbufOid.append(confoid[ndx]);
				}				
			}			
		} catch (Exception e){
	        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14318, -stringTable[253], 282));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new Exception(decodeString(87, -stringTable[1158], 209) + e.toString());	
		}			
	}	
	
	/**
	 *
	 * Get Extention Information
	 *
	 * @return	String	Extention information
	 *
	 */

	public static String getx509ExtensionObj()
	{
		// Returns "" until getX509ExtensionInfo meets a certificate without the extension, and
		// null from then on.
		return x509Extnull;
	}
	
	/**
	 *
	 * Check Use KeyUse
	 *
	 * @param certPEM	X509 Certificatin
	 * @return	boolean
	 *
	 */

	public static boolean isHSMCert(X509Certificate certPEM)  throws INICoreException{

		// A null certificate returns false without logging.
		if(certPEM == null) return false;
		// Uses the same extension OID as getX509ExtensionInfo. A missing extension is logged at
		// INFO and returns false.
		byte[] extValue = certPEM.getExtensionValue(decodeString(stringTable[371], stringTable[143], 1638));
		if(extValue == null) {
		    INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(stringTable[713], -stringTable[5], 754));
			return false;
		}
		ExtKeyUsage usage = null;
		try {
			usage = new ExtKeyUsage(extValue);
		} catch (Exception e) {					
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
		}
		// Returns true only when the extended key usage contains the decoded usage OID.
		if (usage.isProperUsage(decodeString(stringTable[1325], stringTable[1211], stringTable[1211] | 0x1e3)))
		{
			return true;
		}
		return false;
	}	
	
	/**
	 *
	 * Load CRL
	 *
	 * @param fis	FileInputStream
	 * @return	X509CRL
	 *
	 */
	public static X509CRL loadCertCRL(FileInputStream fis) throws Exception{
		X509CRL crl=null;
		try{
			// The certificate type and the provider name are decoded here.
			// loadCertificate(InputStream) uses the same arguments.
			CertificateFactory CF=CertificateFactory.getInstance(decodeString(-stringTable[3424], stringTable[2862], stringTable[2862] | 0x738),
					decodeString(-stringTable[1410], -stringTable[843], stringTable[506]));
			
			// The cast requires the provider to return X509CRLImpl. A ClassCastException is not
			// one of the caught types and goes to the caller as is.
			crl = (X509CRLImpl) CF.generateCRL(fis);			
		}catch (CertificateException ce){	
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);			
			// Each checked failure is rethrown as the same exception type, with a decoded prefix
			// and the original text appended.
			throw new CertificateException(decodeString(stringTable[221], stringTable[1049], 2953) + ce);
		}catch (NoSuchProviderException nspe){
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(102, stringTable[1325], 2683));	
	        LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);			
			throw new NoSuchProviderException(decodeString(-stringTable[849], -stringTable[140], 1646) + nspe);
		}catch (CRLException ce){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);			
			throw new CRLException(decodeString(stringTable[221], -stringTable[12], decodeKey | 0xc49) + ce);
		}		
		
		return crl;
	}	
	
	/**
	 *
	 * Load Certification from URL
	 * @param certURL	String	Certification location
	 * @return java.security.X509Certificate.
	 *
	 */
	
	
	public static X509Certificate loadCertFromURL(String certURL) throws MalformedURLException, IOException
	{			
		URLConnection urlCon = null;
		InputStream certStream = null;
		X509Certificate result = null;

		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-stringTable[2112], stringTable[2968], 1617) + certURL);
		
		byte[] output_data=null;
		// Failures to open the connection propagate as MalformedURLException or IOException. Only
		// parse failures later on turn into null.
		urlCon = (new URL(certURL)).openConnection();
		// This stream must be closed on every path. The finally block below closes it if the
		// normal path has not done so.
		certStream = urlCon.getInputStream();

		try {
			// read the whole stream; available() may report only part of it
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until read returns -1, so the whole response is collected
			// whatever its length.
			byte[] chunk = new byte[4096];
			int read;
			while ((read = certStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			output_data = buffer.toByteArray();
			// The stream is set to null after a successful close so the finally block does not
			// close it twice.
			certStream.close();
			certStream = null;

		} catch(Exception e) {			
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			// A read failure is logged and replaced by an IOException without a message.
			throw new IOException();
		} finally {
			try {
				if(certStream != null) certStream.close();
			} catch (Exception e) {}
		}

		// Converts the collected bytes with the platform default charset before handing them to
		// the String overload.
		String certData = new String(output_data);			

		try {
			// Accepts PEM or DER content through loadCertificate(String).
			result = loadCertificate(certData);
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(75, stringTable[3161], 2409) + certURL
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			// Content that fails to parse is logged and gives null, so callers have to check the
			// result.
			result = null;
		}

		return result;
	}
	
	/**
	 *
	 * Load Certification from stream
	 * @param fis	InputStream
	 * @return java.security.X509Certificate.
	 *
	 */	
	
	public static X509Certificate loadCertificate(InputStream fis) throws Exception{
		X509Certificate x=null;
		try{
			// Uses the fixed decoded provider. The DER branch of loadCertificate(byte[]) asks
			// INISAFECore.getProviderName() instead.
			CertificateFactory CF=CertificateFactory.getInstance(decodeString(-stringTable[3424], stringTable[2862], stringTable[2862] | 0x738),
					decodeString(-stringTable[1410], -stringTable[843], stringTable[506]));
			// The stream is read but not closed here. The caller owns it.
			x = (X509Certificate) CF.generateCertificate(fis);
		}	catch (CertificateException ce){
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[3424], -stringTable[141], stringTable[3161]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, ce);            
			throw new CertificateException(decodeString(stringTable[221], stringTable[1049], 2953) + ce.toString());

		}catch (NoSuchProviderException nspe){
		
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(102, stringTable[1325], 2683));	
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);            
            throw new NoSuchProviderException(decodeString(-stringTable[849], -stringTable[140], 1646) + nspe.toString());

		}		
		
		return x;
	}		
	/**
	 *
	 * Load Certification from string
	 * @param certPEM		String Certification PEM Form
	 * @return java.security.X509Certificate.
	 *
	 */
	
	public static X509Certificate loadCertificate(String certPEM)
	throws Exception{
		// Converts with the platform default charset and lets the byte overload choose between PEM
		// and DER.
		return loadCertificate(certPEM.getBytes());
	}

	/**
	 *
	 * Load Certification from bytes
	 *
	 * @param certBytes		PEM or binary form
	 *
	 * @return java.security.X509Certificate.
	 *
	 */
	
	public static X509Certificate loadCertificate(byte[] certBytes) throws Exception {
		X509Certificate result = null;
		// The bytes are viewed as text only to test for the PEM marker.
		String certPEM = new String(certBytes);
	
		// PEM handling requires the decoded begin marker at the very start. Anything else is
		// treated as DER.
		if(certPEM.startsWith( decodeString(stringTable[316], stringTable[848], 2029) ) ) { // X509 Cert PEM Form
			String BEGIN_CERTIFICATE = decodeString(stringTable[316], stringTable[848], 2029);
			String END_CERTIFICATE = decodeString(stringTable[316], stringTable[0], 2929);

			// Cuts from the marker's length to the first end marker. Without an end marker,
			// indexOf returns -1 and substring throws, an exception the IOException catch below
			// does not handle.
			String certBase64 = certPEM.substring(BEGIN_CERTIFICATE.length(), certPEM.indexOf(END_CERTIFICATE));

			try {
				// certBytes is overwritten with the decoded DER. If decoding throws, it still
				// holds the original input.
				certBytes = Base64Util.decode(certBase64.getBytes());
				// Parses the decoded DER through the stream overload, which uses that overload's
				// fixed provider.
				result = loadCertificate(new ByteArrayInputStream(certBytes));
			}catch(IOException ioe){
				// Dumps certBytes in hex. This is the decoded DER or the original input, depending
				// on which step failed.
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-17398, stringTable[237], 1029) + Hex.dumpHex(certBytes)
						+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
	            LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);			
            	throw new IOException(decodeString(-stringTable[1410], -stringTable[155], 2594) + ioe);
			}
		} else {
			// Parses the raw bytes directly as an encoded certificate.
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
				// The provider comes from INISAFECore.getProviderName() here, not from the fixed
				// decoded name used by the PEM path.
				CertificateFactory CF = CertificateFactory.getInstance(decodeString(-stringTable[3424], stringTable[2862], stringTable[2862] | 0x738),
						INISAFECore.getProviderName());
				result = (X509Certificate) CF.generateCertificate(bais);
			}
			catch(Exception ex) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[3424], stringTable[1325], 2737) + Hex.dumpHex(certBytes)
						+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
	            LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);			
				throw new Exception(ex);
			}
		}


		return result;
	}		
	/**
	 *
	 * Load Certification from file
	 * @param	fis	String	file path
	 * @return	java.security.X509Certificate.
	 *
	 */
	
	public static X509Certificate loadCertificateFromFile(String fis) throws Exception{
		X509Certificate result = null;
		
		// A null path is rejected before any file access.
		if (fis ==null) {
			throw new Exception(decodeString(89, -stringTable[707], -stringTable[707] | 0x1a0));
		}
		
		try{
			// Opens the file and parses it through the stream overload. A missing file is logged
			// with its path; every failure is wrapped in a new Exception.
			result = loadCertificate(new FileInputStream(fis));
		}catch (FileNotFoundException fnfe){

			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, -stringTable[141], 3402) + fis
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));		
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, fnfe);            
			throw new Exception(fnfe);
			
		}catch (Exception e){

			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[3424], -stringTable[452], 535));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);         
			throw new Exception(e);
		}		
		return result;
	}		

	/**
	 *
	 * Certification validation check (using CPV)
	 *
	 * @param	cert			Certification
	 * @param	configPath		String
	 * @param	profile			String
	 * @return	boolean	   		true if a validation result was returned
	 *
	 */

	public static boolean validate(X509Certificate cert,
			String configPath, String profile) throws INICoreException {
		CertPathValidateResult result = null;
		try {
			// Uses the CPVWrapper instance for this configuration path and profile.
			result = CPVWrapper.getInstance(configPath, profile).validate(cert);
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[1049], stringTable[713], decodeKey | 0xc82));
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[843], 497) + String.valueOf(cert)
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		// Returns true whenever validate returned any result object. The result's contents are not
		// inspected. Failures arrive as exceptions and are thrown as INICoreException.
		if( result != null )
			return true;
		else
			return false;

	}



	/**
	 *
	 * Certification validation check (using CPV)
	 * @param cert				Certification
	 * @param timeStamp			String
	 * @param profile			String
	 * @param timeStampServer	String
	 *
	 */

	public static boolean validate(X509Certificate cert, String timeStamp, String profile,
			String timeStampServer) throws INICoreException {
		CertPathValidateResult result = null;

		try {
			// Passes timeStamp where the three-argument overload passes configPath, and sends the
			// server name along to validate.
			result = CPVWrapper.getInstance(timeStamp, profile).validate(cert, timeStampServer);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[1049], -stringTable[144], 3098));
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[843], 497) + String.valueOf(cert)
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		// As in the overload above, any non-null result counts as success.
		if( result !=null) return true;
		else return false;

	}


	/**
	 *
	 * Certification validation check (using CPV)
	 * @param cert			Certification
	 * @param propFileName		Properties
	 * @param timeStampServer   String
	 * @return	boolean	   		true if validation succeeded
	 *
	 */

	public static boolean validate(X509Certificate cert, Properties propFileName, String timeStampServer) throws INICoreException {
		CPVWrapper cpv = null;
		CertPathValidateResult result = null;

		// All three log values start as the same decoded placeholder and are replaced only when
		// the result carries that part.
		String anchor=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);
		String key=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);
		String policy=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);

		try {
			// Builds a new CPVWrapper on each call from the given properties instead of using
			// getInstance.
			cpv = new CPVWrapper(propFileName, timeStampServer);
			result = cpv.validate(cert);			
			// A null result throws NullPointerException here. The catch treats that as a failed
			// validation and returns false.
			if(result.getTrustAnchorCert()!=null) anchor = result.getTrustAnchorCert().toString();
			// Logs the result's public key encoding through Hex.prettyDump with the arguments
			// shown.
			if(result.getPublicKey()!=null) key = Hex.prettyDump(result.getPublicKey().getEncoded(),48,' ');
			if(result.getPolicyTree()!=null) policy= result.getPolicyTree().toString();
			
			INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(74, -stringTable[12], 1238) + anchor);
			INISAFECore.CoreLogger(INISAFECore.INFO,decodeString(74, stringTable[505], 3211) + key);
			INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[759], -stringTable[21], 2311) + policy);			
			
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[1049], -stringTable[144], 3098));
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[843], 497) + String.valueOf(cert)
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			// Every failure, including path validation errors, is logged and reported as false.
			// INICoreException is declared but not thrown here.
			return false;
		}
		
		return true;
	}
	


	/**
	 *
	 * Certification validation check (using CPV)
	 * @param cert				Certification
	 * @param prop				Properties
	 * @param timeStamp			String
	 * @param timeStampServer	String
	 * @return	boolean	   		true if validation succeeded
	 *
	 */

	public static boolean validate(X509Certificate cert, Properties prop, String timeStamp,
			String timeStampServer) throws INICoreException {
		CPVWrapper cpv = null;
		CertPathValidateResult result = null;

		String anchor=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);
		String key=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);
		String policy=decodeString(-stringTable[849], stringTable[42], stringTable[42] | 0xb11);

		try {
			// Same as the properties overload above, except that timeStamp goes to the constructor
			// and timeStampServer to validate.
			cpv = new CPVWrapper(prop, timeStamp);
			result = cpv.validate(cert, timeStampServer);
			if(result.getTrustAnchorCert()!=null) anchor = result.getTrustAnchorCert().toString();
			if(result.getPublicKey()!=null) key = Hex.prettyDump(result.getPublicKey().getEncoded(),48,' ');
			if(result.getPolicyTree()!=null) policy= result.getPolicyTree().toString();
			
			INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(74, -stringTable[12], 1238) + anchor);
			INISAFECore.CoreLogger(INISAFECore.INFO,decodeString(74, stringTable[505], 3211) + key);
			INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(-stringTable[759], -stringTable[21], 2311) + policy);			
			
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[1049], -stringTable[144], 3098));
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[843], 497) + String.valueOf(cert)
					+ decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			// As above, any exception, including one from a null result, gives false.
			return false;
		}
		
		return true;
	}
	
	
	/**
	 *
	 * Verify the signature of refCert with its own public key
	 * @param reqCert			Certification (logged on failure)
	 * @param refCert			Certification to verify
	 * @return boolean   		true - signature verified
	 *
	 */

	public static boolean verifyCert(X509Certificate reqCert, X509Certificate refCert) throws Exception {

		try {
	        String algorithm = null;
			// Derives the digest name from the signature algorithm name. If the decoded separator
			// starts at index 6, the first six characters are used. Otherwise a decoded default
			// name is used.
			String sigAlgName = refCert.getSigAlgName();
			int algoFind = sigAlgName.indexOf(decodeString(-stringTable[266], stringTable[1652], 3456));
			if (algoFind >= 0)
				algorithm = sigAlgName.substring(0, algoFind);
			else
				algorithm = decodeString(-stringTable[1158], stringTable[1652], stringTable[2968]);
		
			// Checks refCert's TBS bytes and signature against refCert's own public key, so this
			// succeeds only for a certificate that verifies under its own key. reqCert is used
			// only in the failure log.
			INISignature verifySig = new INISignature();
			return verifySig.doVerify(refCert.getPublicKey(), refCert
					.getTBSCertificate(), refCert.getSignature(),
					algorithm);
		} catch (Exception e) {
	        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[44], 2809));
	        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], -stringTable[4], -stringTable[4] | 0x870) + reqCert.getSubjectDN().toString()
	                + decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
	        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(decodeKey | 0xffffac42, stringTable[174], 523)
                 + refCert.getSubjectDN().toString() + decodeString(83, stringTable[1624], stringTable[1624] | 0x4e4));
		
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new Exception(e);
		}
	}



	/**
	 *
	 * Server Certification check
	 * @param reqCert			Certification to check
	 * @param serverCertURL		String directory of the issuer certification files
	 * @return boolean   		true - Certification check sucess, false - Certification check failed
	 *
	 */

	public static boolean verifyServerCert(X509Certificate reqCert, String serverCertURL) throws Exception	{

		boolean verified			= false;
		String certPath				= "";
		File file					= null;
		X509Certificate issuerCert	= null;

		try {							
				// Requires the issuer principal to be a Name so its DER encoding can be hashed.
				byte[] encoded = ((Name)reqCert.getIssuerDN()).getEncoded();
				INIMessageDigest shaDigest = new INIMessageDigest();
				// Digests the issuer name with a decoded algorithm name.
				byte[] digestvalue = shaDigest.doDigest(encoded, decodeString(67, -stringTable[859], -stringTable[859] | 0x6cd));
				String hexStr = "";
				// Appends the dumps of digest bytes 3, 2, 1 and 0, in that order. For bytes b0,
				// b1, b2, b3, the name reads b3 b2 b1 b0. The result is lowercased to form the
				// file name.
				for(int i=3; i>=0; i--) {
					hexStr +=Hex.dumpHex(digestvalue[i]);
				}
				
				certPath = hexStr.toLowerCase();						
										
				// Builds the path as the base directory, a decoded subdirectory, the hash name and
				// a decoded suffix.
				file=new File(serverCertURL + File.separatorChar + decodeString(stringTable[221], stringTable[1274], 2722)
						+ File.separatorChar + certPath
						+ decodeString(stringTable[96], stringTable[506], stringTable[506] | 0xb52));
				// An unreadable or missing file throws inside the try. The catch then wraps that
				// exception once more, so callers see it as the cause.
				if (!file.canRead()) {
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[275], -stringTable[4], decodeKey | 0x8ca)
							+ serverCertURL + File.separatorChar + decodeString(stringTable[221], stringTable[1274], 2722)
							+ File.separatorChar + certPath
							+ decodeString(stringTable[96], stringTable[506], stringTable[506] | 0xb52));
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[1364], 3158));
	                throw new Exception(decodeString(81, stringTable[1624], stringTable[1624] | 0x4e4) + serverCertURL 
	                		+ decodeString(83, stringTable[2], 2072));
				}
		} catch (Exception e) {
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);			
			throw new Exception(e);
		}

		// The validity test uses strict comparisons, so a certificate whose notBefore or notAfter
		// equals the current time is rejected.
		Date now = new Date(System.currentTimeMillis());
		Date beforeFrom = reqCert.getNotBefore();
		Date afterTo = reqCert.getNotAfter();

		// Only a certificate within its validity period goes on to load the issuer file. An
		// expired or not-yet-valid one returns false without any signature check.
		if( beforeFrom.before(now) && afterTo.after(now))
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-14570, stringTable[148], 420));
			// Loading errors from loadCertificateFromFile propagate to the caller.
			issuerCert = loadCertificateFromFile(file.getPath());
		}
		else
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-17982, -stringTable[141], stringTable[618]));
			return false;
		}
					
		// Derives the digest name from reqCert exactly as verifyCert does.
		String algorithm = null;
		String sigAlgName = reqCert.getSigAlgName();
		int algoFind = sigAlgName.indexOf(decodeString(-stringTable[266], stringTable[1652], 3456));
		if (algoFind >= 0)
			algorithm = sigAlgName.substring(0, algoFind);
		else
			algorithm = decodeString(-stringTable[1158], stringTable[1652], stringTable[2968]);

		INISignature verifySig = new INISignature();
		// Verifies reqCert's TBS bytes and signature with the public key of the issuer loaded from
		// the file.
		verified = verifySig.doVerify(issuerCert.getPublicKey(), reqCert
				.getTBSCertificate(), reqCert.getSignature(),
				algorithm);

		return verified;
	}

	/**
	 * Returns true as soon as any policy OID of the certificate is configured, either as a key or
	 * as a value of confOID.
	 */
	public boolean checkOID(X509Certificate cert, Properties confOID) throws INICoreException, Exception {

		if (cert == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[252], 2883));
			throw new INICoreException(decodeString(89, stringTable[848], 3020));			
		}
		
		// Reads the policies extension through certPolicyOid. A missing or empty value throws
		// INICoreException with no message.
		byte [] oid = cert.getExtensionValue(certPolicyOid);				
		if(oid==null || oid.length<=0){
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[221], stringTable[230], 1574));
			throw new INICoreException();
		}

		CertificatePolicies cp		= new CertificatePolicies(oid);		
		PolicyInfo policy			= null;
		Enumeration elem = cp.elements();
		// Each policy visited updates policyOid and the shared lastCertOid, so after a miss both
		// hold the last policy's ID.
		while(elem.hasMoreElements()){
			
			policy		= (PolicyInfo)elem.nextElement();
			policyOid	= policy.getPolicyID();
			lastCertOid = policyOid.getName().trim();
			// Values are checked before keys. For confOID {k -> "1.2.3"} and policies [x, 1.2.3],
			// the match happens on the second policy.
			if(confOID.containsValue(lastCertOid)) return true;
			if(confOID.containsKey(lastCertOid)) return true;
		}

		return false;
	}

	/**
	 * Rebuilds the VID from idNumber and vidRandom and checks whether its double digest equals the
	 * hashed VID stored in the certificate's alternative names. It returns false on a mismatch and
	 * throws on missing input or missing data.
	 */
	public boolean checkVID(X509Certificate cert, String idNumber, byte[] vidRandom) throws INICoreException, Exception {

		if (cert == null || cert.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[252], 2883));
			throw new INICoreException(decodeString(89, stringTable[848], 3020));			
		}
		
		if (idNumber == null || idNumber.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14094, -stringTable[21], 3461));
			throw new INICoreException(decodeString(106, stringTable[2793], 660));			
		}
		
		if (vidRandom == null || vidRandom.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-17170, stringTable[1211], 1671));
			throw new INICoreException(decodeString(87, stringTable[719], 2975));			
		}
		
		this.idNumber = idNumber;
		// vidRandom has to hold Base64 text. The decoded bytes are what get encoded into the VID.
		this.vidRandom = Base64Util.decode(vidRandom);

		// Reads the subject alternative name extension. Without it, the method throws
		// INICoreException.
		byte[] extValue =cert.getExtensionValue(decodeString(stringTable[371], stringTable[143], stringTable[143] | 0x986));
		
		if (extValue == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-14482, stringTable[390], 1693));
			throw new INICoreException(decodeString(-stringTable[1158], -stringTable[1158], 3329));			
		}
		
		SubjectAltName san = new SubjectAltName(extValue);		
		Enumeration elem = san.elements();
		
		GeneralName name;
		AnotherName another;
		boolean find = false;
		while(elem.hasMoreElements())
		{
			name = (GeneralName)elem.nextElement();
			// Only type 0 entries are considered, and the cast to AnotherName below relies on
			// that.
			if (name.getType() != 0) {
				continue;
			}
			
			another = (AnotherName)name.getGeneralNameInterface();
			
			// Skips other-name entries whose OID differs from the decoded identity OID.
			if (another.getOID().equals(decodeString(stringTable[1325], stringTable[1211], stringTable[1211] | 0x1aa))==false) {
				continue;
			}
			
			// Records that a matching entry exists. The fields below may still hold values from an
			// earlier call, so this flag is what detects a certificate without the entry.
			find = true;
			
			byte[] vidData = another.getBytes();
			
			IdentifyData idData = new IdentifyData();
			
			try {
				// A DER decoding failure of the entry is logged and raised as INICoreException.
				idData.decode(vidData);
			} catch (ASN1Exception e) { // DER decoding failed
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[2793], stringTable[2449], 3046));
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 3046));	
			}

			// Each step from userInfo to the hashed data must be non-null. Otherwise
			// INICoreException is thrown with the same decoded message.
			userInfo = idData.getUserInfo();
			if (userInfo == null)
				throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 3046));	
			
			vid = userInfo.getVID();
			if (vid == null)
				throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 3046));	

			hashAlgorithmId = vid.getHashAlgorithmID();
			if (hashAlgorithmId == null)
				throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 3046));	
			
			vidHash = vid.getHashedData();
			if (vidHash == null)
				throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 3046));				
			
			// Only the first matching entry is used.
			break;
		} 
			
		// Fields left over from an earlier call can pass this test, so the find check after it is
		// also needed.
		if (userInfo == null || vid == null) 
			throw new INICoreException(decodeString(87, stringTable[230], decodeKey | 0x4ca));
		
		
		// No matching entry in this certificate is reported here, even if an earlier call filled
		// userInfo and vid.
		if (!find) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(74, decodeKey | 0x48, stringTable[2294] + 1));
			throw new INICoreException(decodeString(74, decodeKey | 0x48, stringTable[2294] + 1));
		}
				
		// The rebuilt VID is DER-encoded so its bytes can be hashed the same way as the stored
		// value.
		DEREncoder enc = new DEREncoder();
		
		// Builds the VID from the stored identity number and the decoded random value.
		VID vidExtist = new VID();
		vidExtist.setIDNAndRandom(this.idNumber, this.vidRandom);		
		
		try {
			vidExtist.encode(enc);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[2793], stringTable[2449], 2855));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(decodeString(stringTable[2793], stringTable[2449], 2855));	
		}

		// These DER bytes are the input to the double digest.
		byte[] vidArray = enc.toByteArray();
		
		MessageDigest md;
		
		// Uses the algorithm named in the certificate's VID and the same decoded provider as the
		// certificate factory in loadCertificate(InputStream).
		md = MessageDigest.getInstance(getVIDHashAlgorithm(), decodeString(-stringTable[1410], -stringTable[843], stringTable[506]));
					
		md.update(vidArray);
		// digest() returns the first hash and resets the engine, which then takes that hash as its
		// next input.
		md.update(md.digest());
		
		// twiceHash equals H(H(vidArray)) and stays readable through getTwiceHash after the
		// comparison.
		twiceHash = md.digest();
		
		// Compares the stored hash and the recomputed hash byte for byte through
		// ArrayComparator.equals.
		if (vidHash != null && ArrayComparator.equals(vidHash, twiceHash)) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Returns the shared static value last set by getCertOID(cert) or by checkOID on any instance,
	 * not a value tied to this instance.
	 */
	public String getCertOID() {
		return lastCertOid;
	}

	/**
	 * Returns the identity number stored by the last checkVID call on this instance, or null
	 * before that.
	 */
	public String getIDNumber() {
		return idNumber;
	}
	
	/**
	 * Returns null until checkVID has reached the digest step.
	 */
	public byte[] getTwiceHash() {
		return twiceHash;
	}
	
	/**
	 * Returns the hashed VID bytes read from the certificate, not the VID object.
	 */
	public byte[] getVID() {
		return vidHash;
	}

	/**
	 * Needs hashAlgorithmId, which only checkVID sets. Called earlier, it throws
	 * NullPointerException.
	 */
	public String getVIDHashAlgorithm() {
		
		return hashAlgorithmId.getAlgName();
	}

	/**
	 * Returns the Base64-decoded random bytes, not the text that was passed to checkVID.
	 */
	public byte[] getVIDRandom() {
		return vidRandom;
	}
}
