/*
 * Checks whether an X.509 certificate is still valid by sending a fixed-format text request over a
 * socket to a status server and reading a '$'-delimited reply. Both constructors store the typed
 * parameters and call loadConfig, which copies settings from a Properties source into static
 * fields of OCSPGDCertStatusManagerParameters and registers the server with SocketManager. These
 * static fields are shared by every instance, so the most recently constructed manager's
 * configuration applies to all. engineIsUsable and engineIsValid match the certificate issuer
 * against the configured issuer substrings. The validity check then builds a version 3 or 4
 * request, sends it, and interprets the reply with isValidFromResponse_v40, optionally sending a
 * second request whose fields fill resultInfo.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>This class performs certificate validity check by querying a status server
 * over a socket and parsing its '$'-delimited response.<br>
 * Configuration parameters are read from a properties file.</p>
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi {
    /**
     * Typed view of the constructor parameters. Only propertiesPath is read from it; every other
     * setting lives in static fields of the parameters class.
     */
    private OCSPGDCertStatusManagerParameters params;

    /**
     * Takes configuration from the file at params.propertiesPath, because config is still null
     * when loadConfig runs.
     */
    public OCSPGDCertStatusManager(CertStatusManagerParameters parameters) throws InvalidAlgorithmParameterException {
        super(parameters);
        // Any other parameter subtype is rejected before configuration is touched, so loadConfig
        // only runs with a usable propertiesPath.
        if (!(parameters instanceof OCSPGDCertStatusManagerParameters))
            throw new InvalidAlgorithmParameterException(decodeString(-scrambledData[899], -scrambledData[899] | 0xffffd580, decodeSeed | 0x381));
        else {
            params = (OCSPGDCertStatusManagerParameters) parameters;
            // Runs after params is assigned, because loadConfig may read params.propertiesPath.
            loadConfig();
        }
    }

    /**
     * Same as the first constructor, except that a non-null Properties object replaces the file.
     * Passing null falls back to loading params.propertiesPath.
     */
    public OCSPGDCertStatusManager(CertStatusManagerParameters parameters, Properties properties) throws InvalidAlgorithmParameterException {
        super(parameters);
        if (!(parameters instanceof OCSPGDCertStatusManagerParameters))
            throw new InvalidAlgorithmParameterException(decodeString(-scrambledData[899], -scrambledData[899] | 0xffffd580, decodeSeed | 0x381));
        else {
            params = (OCSPGDCertStatusManagerParameters) parameters;
            // The field initializer for config has already run after super returns, so config is
            // null here unless this line sets it.
            if (properties != null)
                config = properties;
            loadConfig();
        }
    }

    /**
     * Fills the shared static settings from config, loading config from disk first if the
     * constructor did not supply it. It also re-registers the status server with SocketManager, so
     * each new manager redirects later socket requests for that key.
     */
    private void loadConfig() {
        // A missing or unreadable file is only printed. Config is then left empty, so every
        // getProperty below returns its default.
        if (config == null) {
            config = new Properties();
            FileInputStream in = null;
            try {
                in = new FileInputStream(params.propertiesPath);
                config.load(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (config != null) {
            // getProperty is given a decoded default, and decodeString always returns a non-null
            // String, so versionValue is never null here.
            String versionValue = config.getProperty(decodeString(scrambledData[58], -10827, 1089), decodeString(scrambledData[306], scrambledData[306] | 0xffffd5d0, 1368));
            try {
                // A non-numeric value is logged and leaves the previous static version in place,
                // which may be the value set by an earlier manager.
                OCSPGDCertStatusManagerParameters.version = Integer.parseInt(versionValue);
            } catch (Exception e) {
                e.printStackTrace();
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(scrambledData[897], -10827, 893) + versionValue);
            }
            // The default is a non-null decoded literal, so trim cannot fail even when the key is
            // absent.
            OCSPGDCertStatusManagerParameters.ipAddr = config.getProperty(decodeString(scrambledData[22], -10827, 980), decodeString(scrambledData[22], -10797, 398)).trim();
            String portValue = config.getProperty(decodeString(scrambledData[114], -10827, 1452), decodeString(scrambledData[445], -10800, 1455));
            try {
                // On a parse failure the earlier port value stays, as with version above.
                OCSPGDCertStatusManagerParameters.port = Integer.parseInt(portValue);
            } catch (Exception e) {
                e.printStackTrace();
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(scrambledData[184], -10827, 575) + portValue);
            }
            // The entry under this key is removed and then added again with the current address
            // and port.
            SocketManager.removeHost(decodeString(scrambledData[256], -10827, 1012));
            SocketManager.addHost(OCSPGDCertStatusManagerParameters.ipAddr, OCSPGDCertStatusManagerParameters.port, decodeString(scrambledData[256], -10827, 1012));
            OCSPGDCertStatusManagerParameters.raCode = config.getProperty(decodeString(scrambledData[256], -10827, 1619), decodeString(scrambledData[445], -10796, 1607)).trim();
            // dbQuery is true only when the trimmed value equals one specific decoded literal
            // exactly. Any other text sets it false.
            String dbQueryValue = config.getProperty(decodeString(scrambledData[58], -10827, 818), decodeString(scrambledData[306], scrambledData[306] | 0xffffd5d4, decodeSeed | 0x510)).trim();
            if (dbQueryValue.equals(decodeString(scrambledData[306], scrambledData[306] | 0xffffd5d3, 1368)))
                OCSPGDCertStatusManagerParameters.dbQuery = true;
            else
                OCSPGDCertStatusManagerParameters.dbQuery = false;
            // Unlike the other keys, this one defaults to null, so it is trimmed only when the key
            // is present.
            OCSPGDCertStatusManagerParameters.certRegURL = config.getProperty(decodeString(scrambledData[1282], scrambledData[1282] | 0xffffd5a5, 696), null);
            if (OCSPGDCertStatusManagerParameters.certRegURL != null)
                OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL.trim();
            // issuer entries are numbered from 1 to 100
            Vector issuerList = new Vector();
            // Every index from 1 to 100 is probed, so gaps in numbering are allowed. Empty values
            // are skipped, and order follows the index.
            for (int i = 1; i <= 100; i++) {
                String value = config.getProperty(decodeString(scrambledData[58], -10827, 1076) + i, "");
                if (!value.equals("")) {
                    issuerList.addElement(value);
                }
            }
            // The array can be empty when no keys are set; engineIsUsable then reports the
            // certificate as not usable.
            OCSPGDCertStatusManagerParameters.issuers = (String[]) issuerList.toArray(new String[0]);
        }
    }

    /**
     * Builds the version 3 request. It is a header made of a prefix chosen by secondRequest, a
     * 14-digit local timestamp and a separator literal, then a four-character body length, then
     * the body. The body holds raCode, a separator, the issuer DN, then the hex authority key id,
     * the hex serial and the first URI access location, separated by '$' and ended by a literal.
     */
    private static String buildRequestV3(X509Certificate certificate, boolean secondRequest) throws UndeterminedCertStatusException {
        String issuer = certificate.getIssuerDN().toString();
        // The Authority Information Access extension is required. Without it the status cannot be
        // asked for and the check ends as undetermined rather than invalid.
        byte[] aiaValue = certificate.getExtensionValue(decodeString(scrambledData[1282], scrambledData[1282] | 0xffffd5c3, 227));
        if (aiaValue == null)
            throw new UndeterminedCertStatusException(decodeString(scrambledData[136], -10839, 1512));
        // Stays empty if the extension lists no URI-type name, and the request is still sent with
        // an empty location field.
        String location = "";

        try {
            AuthorityInfoAccess aia = new AuthorityInfoAccess(aiaValue);
            // Only names for this one access-method OID are searched, and the first URI among them
            // is used.
            GeneralName[] names = aia.get(new ASN1OID(decodeString(scrambledData[2], scrambledData[2] | 0xffffd5c2, 765)));
            for (int i = 0; i < names.length; i++) {
                // type 6: uniform resource identifier
                if (names[i].getType() == 6) {
                    location = names[i].toString();
                    break;
                }
            }
        } catch (Exception e) {
            // Any parsing failure, including a null names array, is reported as an undetermined
            // status.
            throw new UndeterminedCertStatusException(decodeString(scrambledData[180], -10839, 183));
        }
        // The Authority Key Identifier extension is also required. Its key id identifies the
        // issuing key to the server.
        byte[] akiValue = certificate.getExtensionValue(decodeString(scrambledData[22], -10798, 1020));
        if (akiValue == null)
            throw new UndeterminedCertStatusException(decodeString(-scrambledData[172], -10839, -scrambledData[172]));
        String keyId;
        try {
            AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiValue);
            // Any failure here, including a missing key id, becomes an undetermined status.
            keyId = Hex.dumpHex(aki.getKID());
        } catch (Exception e) {
            throw new UndeterminedCertStatusException(decodeString(60, -10839, decodeSeed | 0x180));
        }
        // BigInteger.toByteArray is two's-complement, so a serial of 128 yields the two bytes 00
        // 80, and both bytes are passed to Hex.dumpHex.
        String serial = Hex.dumpHex(certificate.getSerialNumber().toByteArray());
        // Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss.f…, so the substrings below
        // pick out the fixed digit positions 0-4, 5-7, 8-10, 11-13, 14-16 and 17-19.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String time = now.toString() + decodeString(scrambledData[201], -10796, decodeSeed | 0x510);
        StringBuffer request = new StringBuffer();
        // The first and second requests differ only in this prefix, which tells the server which
        // kind of answer to send.
        request.append(secondRequest ?
                decodeString(scrambledData[351], -10804, 83) :
                decodeString(scrambledData[351], scrambledData[351] | 0xffffd5ce, 654));
        // Concatenating the six digit groups drops the separators, giving yyyymmddhhmmss.
        request.append(time.substring(0, 4));
        request.append(time.substring(5, 7));
        request.append(time.substring(8, 10));
        request.append(time.substring(11, 13));
        request.append(time.substring(14, 16));
        request.append(time.substring(17, 19));
        request.append(decodeString(scrambledData[445], -10796, 1604));
        // The body is built separately because its length must be known before it is appended
        // after the header.
        StringBuffer body = new StringBuffer();
        body.append(OCSPGDCertStatusManagerParameters.raCode);
        // raCode is written first and followed by a literal separator, not '$'.
        body.append(decodeString(scrambledData[256], -10784, 1368));
        body.append(issuer);
        body.append('$');
        body.append(keyId);
        body.append('$');
        body.append(serial);
        body.append('$');
        body.append(location);
        body.append(decodeString(scrambledData[306], scrambledData[306] | 0xffffd5e0, 1455));
        String bodyText = body.toString();
        // body length is left-padded to four digits
        String lengthText = Integer.toString(bodyText.length());
        int digits = lengthText.length();
        // The loop runs 4 minus the digit count times. An 87-character body gets two prefixes. A
        // body of 10000 or more characters gets none, and the field is wider than four.
        for (int i = 0; i < 4 - digits; ++i) {
            lengthText = decodeString(scrambledData[306], scrambledData[306] | 0xffffd5d4, decodeSeed | 0x510) + lengthText;
        }
        request.append(lengthText);
        request.append(bodyText);
        return request.toString();
    }

    /**
     * Builds the version 4 request. It is the same as buildRequestV3 except for one more body
     * field, the certificate policy ID, placed after the location and followed by the same
     * terminating literal.
     */
    private static String buildRequestV4(X509Certificate certificate, boolean secondRequest) throws UndeterminedCertStatusException {
        String issuer = certificate.getIssuerDN().toString();
        // The Certificate Policies extension must be present and non-empty, otherwise the check
        // ends as undetermined.
        byte[] policiesValue = certificate.getExtensionValue(decodeString(scrambledData[22], -10798, 1063));
        if (policiesValue == null || policiesValue.length == 0)
            throw new UndeterminedCertStatusException(decodeString(-scrambledData[899], -10839, scrambledData[884]));
        String policyId;
        try {
            CertificatePolicies policies = new CertificatePolicies(policiesValue);
            Enumeration policyInfos = policies.elements();
            // If the policy list is empty, policyId stays null, and StringBuffer.append(null)
            // later writes the text "null".
            policyId = null;
            while (policyInfos.hasMoreElements()) {
                PolicyInfo policyInfo = (PolicyInfo) policyInfos.nextElement();
                // Each pass overwrites policyId, so with several policies only the last one is
                // sent.
                policyId = policyInfo.getPolicyID().getName().trim();
            }
        } catch (Exception e) {
            throw new UndeterminedCertStatusException(decodeString(61, -10839, 1286));
        }
        // The AIA and AKI steps from here on match buildRequestV3 and fail with the same messages.
        byte[] aiaValue = certificate.getExtensionValue(decodeString(scrambledData[1282], scrambledData[1282] | 0xffffd5c3, 227));
        if (aiaValue == null)
            throw new UndeterminedCertStatusException(decodeString(scrambledData[136], -10839, 1512));
        String location = "";

        try {
            AuthorityInfoAccess aia = new AuthorityInfoAccess(aiaValue);
            GeneralName[] names = aia.get(new ASN1OID(decodeString(scrambledData[2], scrambledData[2] | 0xffffd5c2, 765)));
            for (int i = 0; i < names.length; i++) {
                // type 6: uniform resource identifier
                if (names[i].getType() == 6) {
                    location = names[i].toString();
                    break;
                }
            }
        } catch (Exception e) {
            throw new UndeterminedCertStatusException(decodeString(scrambledData[180], -10839, 183));
        }
        byte[] akiValue = certificate.getExtensionValue(decodeString(scrambledData[22], -10798, 1020));
        if (akiValue == null)
            throw new UndeterminedCertStatusException(decodeString(-scrambledData[172], -10839, -scrambledData[172]));
        String keyId;
        try {
            AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiValue);
            keyId = Hex.dumpHex(aki.getKID());
        } catch (Exception e) {
            throw new UndeterminedCertStatusException(decodeString(60, -10839, decodeSeed | 0x180));
        }
        // The serial includes any leading sign byte, as in buildRequestV3.
        String serial = Hex.dumpHex(certificate.getSerialNumber().toByteArray());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String time = now.toString() + decodeString(scrambledData[201], -10796, decodeSeed | 0x510);
        StringBuffer request = new StringBuffer();
        request.append(secondRequest ?
                decodeString(scrambledData[351], -10804, 83) :
                decodeString(scrambledData[351], scrambledData[351] | 0xffffd5ce, 654));
        request.append(time.substring(0, 4));
        request.append(time.substring(5, 7));
        request.append(time.substring(8, 10));
        request.append(time.substring(11, 13));
        request.append(time.substring(14, 16));
        request.append(time.substring(17, 19));
        // The header layout is identical to version 3, so the server tells the versions apart from
        // the body alone.
        request.append(decodeString(scrambledData[445], -10796, 1604));
        StringBuffer body = new StringBuffer();
        body.append(OCSPGDCertStatusManagerParameters.raCode);
        body.append(decodeString(scrambledData[256], -10784, 1368));
        body.append(issuer);
        body.append('$');
        body.append(keyId);
        body.append('$');
        body.append(serial);
        body.append('$');
        body.append(location);
        body.append(decodeString(scrambledData[306], scrambledData[306] | 0xffffd5e0, 1455));
        // The policy field is the only difference from the version 3 body. It is terminated by the
        // same literal as the location.
        body.append(policyId);
        body.append(decodeString(scrambledData[306], scrambledData[306] | 0xffffd5e0, 1455));
        String bodyText = body.toString();
        // body length is left-padded to four digits
        String lengthText = Integer.toString(bodyText.length());
        int digits = lengthText.length();
        // The padding rule is the same as version 3, so a body of 10000 or more characters
        // overflows the four-character field.
        for (int i = 0; i < 4 - digits; ++i) {
            lengthText = decodeString(scrambledData[306], scrambledData[306] | 0xffffd5d4, decodeSeed | 0x510) + lengthText;
        }
        request.append(lengthText);
        request.append(bodyText);
        return request.toString();
    }

    /**
     * Message from the status server is delimited by '$'.
     * This method splits it on the delimiter, keeping quoted parts together.
     *
     * @param text original String
     * @param delimiter delimiter
     * @return String array split by delimiter
     */
    public static String[] split(String text, char delimiter) {
        // Fields are gathered in order. A leading double quote opens a quoted field that can
        // contain the delimiter, and the quotes are not kept. For example, "a$b$" splits to a, b
        // and an empty string, while a text that is just "b$c" in quotes splits to the single
        // field b$c.
        Vector parts = new Vector();
        // Null or empty input gives null, not an empty array, and isValidFromResponse_v40 treats
        // null as a malformed reply.
        if (text == null || text.equals("")) {
            return null;
        } else {
            char[] chars = text.toCharArray();
            int start = 0;
            int length = 0;
            boolean inQuotes = false;
            boolean quoteClosed = false;
            for (int i = 0; i < chars.length; ++i) {
                // length counts the current char before it is examined, which is why one is taken
                // off at each cut below.
                ++length;
                if (chars[i] == '"') {
                    if (!inQuotes) {
                        // The opening quote is skipped by moving start past it and undoing its
                        // count.
                        ++start;
                        --length;
                        inQuotes = true;
                        quoteClosed = false;
                    } else {
                        inQuotes = false;
                        quoteClosed = true;
                    }
                }
                // A field ends at an unquoted delimiter or right after a closing quote. Because &&
                // binds tighter than ||, a closed quote alone is enough.
                if (chars[i] == delimiter && !inQuotes || quoteClosed) {
                    // The pre-decrement drops the delimiter or closing quote that was just
                    // counted. A leading delimiter therefore yields an empty first field.
                    parts.addElement(new String(chars, start, --length));
                    start = i + 1;
                    length = 0;
                    quoteClosed = false;
                }
            }
            // Whatever follows the last cut is the final field, provided any characters remain.
            if (start < chars.length) {
                parts.addElement(text.substring(start));
            }
            // A trailing delimiter leaves nothing after the last cut, so an explicit empty field
            // is added to keep the field count.
            if (text.charAt(text.length() - 1) == delimiter) {
                parts.addElement("");
            }
            return (String[]) parts.toArray(new String[0]);
        }
    }

    /**
     * The manager is usable only when a certificate is set, at least one issuer string is
     * configured, and the certificate's issuer DN contains one of those strings as a
     * case-sensitive substring. Each false result sets errorMessage.
     */
    @Override
    protected boolean engineIsUsable() {
        if (cert == null) {
            errorMessage = decodeString(scrambledData[3], 10628, 139);
            return false;
        } else if (OCSPGDCertStatusManagerParameters.issuers == null || OCSPGDCertStatusManagerParameters.issuers.length == 0) {
            errorMessage = decodeString(47, -10827, 1442);
            return false;
        }
        String issuer = cert.getIssuerDN().toString();
        // The first configured entry found inside the issuer DN is enough, so short entries can
        // match many issuers.
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
                return true;
            }
        }
        errorMessage = decodeString(47, scrambledData[306], scrambledData[306] | 0x135);
        return false;
    }

    /**
     * Checks the stored cert. Only the first issuer entry matching the issuer DN is used, because
     * every path through the attempt loop returns or throws. If no entry matches, the result is
     * false with the same message as engineIsUsable.
     */
    @Override
    protected boolean engineIsValid() throws UndeterminedCertStatusException {
        // Cleared on each call so that a value set by an earlier reply does not carry over. Only
        // isValidFromResponse_v40 sets it again.
        inefficacy = false;
        // cert must be non-null here. Unlike engineIsUsable, this method does not check it.
        String issuer = cert.getIssuerDN().toString();
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
                // The shared static settings are copied once, so both attempts of this call use
                // the same server and version.
                int version = OCSPGDCertStatusManagerParameters.version;
                String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
                int port = OCSPGDCertStatusManagerParameters.port;
                boolean secondRequest = false;
                // Attempt 0 asks for the status. Attempt 1 is reached only when dbQuery is on and
                // the first answer was valid, and then it sends the result-info request.
                for (int attempt = 0; attempt < 2; ++attempt) {
                    if (attempt == 0) {
                        INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[20], -10797, 82));
                    } else {
                        INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[20], -10804, 919));
                    }
                    String request;
                    // Only versions 3 and 4 are supported. Any other configured number ends the
                    // check as undetermined.
                    if (version == 4) {
                        request = buildRequestV4(cert, secondRequest);
                    } else {
                        if (version != 3) {
                            throw new UndeterminedCertStatusException(decodeString(scrambledData[201], 6528, scrambledData[306]) + version + decodeString(scrambledData[27], scrambledData[27] | 0xffffd5c4, 805));
                        }
                        request = buildRequestV3(cert, secondRequest);
                    }
                    if (request == null)
                        throw new UndeterminedCertStatusException(decodeString(scrambledData[0], scrambledData[0] | 0xffffd594, 629));
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[0], -10798, 116) :
                            decodeString(scrambledData[0], decodeSeed | 0xffffd581, 1546));
                    // The full request text, including issuer, key id and serial, is written to
                    // the debug log.
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[114], -10810, 653) + request);
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(-scrambledData[249], -10799, 1168) :
                            decodeString(scrambledData[1509], -10797, 1129));
                    Socket socket = null;
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        // The read timeout of 15000 ms bounds each read below. Linger enabled with
                        // zero seconds makes close reset the connection at once instead of waiting
                        // for unsent data.
                        socket = SocketManager.getSocket(ipAddr, port);
                        socket.setSoTimeout(15000);
                        socket.setSoLinger(true, 0);
                        in = socket.getInputStream();
                        out = socket.getOutputStream();
                    } catch (Exception e) {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        throw new UndeterminedCertStatusException(decodeString(-scrambledData[980], -10827, 1395) + ipAddr + decodeString(scrambledData[22], -10841, 773) + port + decodeString(scrambledData[306], scrambledData[306] | 0xffffd5a7, 1196));
                    }
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[727], -10800, 1315) :
                            decodeString(scrambledData[740], -10797, 848));
                    try {
                        // The request is encoded with the platform default charset.
                        out.write(request.getBytes());
                    } catch (Exception e) {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (out != null)
                                out.close();
                        } catch (Exception ignored) {
                        }
                        throw new UndeterminedCertStatusException(decodeString(-scrambledData[253], -10827, 373) + request);
                    }
                    int sentStart = decodeSeed | 0xffffd585;
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[727], sentStart, sentStart & 0xef9) :
                            decodeString(scrambledData[740], -10797, 1356));
                    // Reading continues until read returns -1 or 0, so the reply ends only when
                    // the server closes the connection. A silent server triggers the timeout after
                    // 15 s, which is reported as undetermined together with any bytes already
                    // received.
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    int read;
                    try {
                        byte[] buffer = new byte[512];
                        do {
                            read = in.read(buffer);
                            if (read > 0)
                                response.write(buffer, 0, read);
                        } while (read > 0);
                    } catch (Exception e) {
                        byte[] received = response.toByteArray();
                        if (received == null) {
                            received = new byte[0];
                        }
                        throw new UndeterminedCertStatusException(decodeString(55, -10827, 1601) + new String(received));
                    } finally {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (out != null)
                                out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[114], -10810, 585) + response);
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[20], decodeSeed | 0xffffd584, 680) :
                            decodeString(-scrambledData[132], -10797, 1195));
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(-scrambledData[225], -10803, 1055) :
                            decodeString(36, -10797, decodeSeed | 0x1a4));
                    // The second argument selects how the reply is parsed. For a status reply this
                    // result is the validity. For a result-info reply it is true even when no info
                    // was found.
                    boolean valid = isValidFromResponse_v40(response.toByteArray(), secondRequest);
                    // with dbQuery, a valid status is followed by a second request for result info
                    if (OCSPGDCertStatusManagerParameters.dbQuery) {
                        if (secondRequest) {
                            return valid;
                        } else if (valid) {
                            secondRequest = true;
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return valid;
                    }
                }
            }
        }
        // Reached only when no configured issuer string occurs in the issuer DN.
        errorMessage = decodeString(47, scrambledData[306], scrambledData[306] | 0x135);
        return false;
    }

    /**
     * Same flow as engineIsValid(), applied to the given certificate instead of the stored cert.
     * The request is sent to the same server, and the same dbQuery two-step rule applies.
     */
    @Override
    protected boolean engineIsValid(X509Certificate certificate) throws UndeterminedCertStatusException {
        inefficacy = false;
        // The certificate argument must be non-null, because its issuer DN is read before any
        // check.
        String issuer = certificate.getIssuerDN().toString();
        for (int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
            if (issuer.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
                int version = OCSPGDCertStatusManagerParameters.version;
                String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
                int port = OCSPGDCertStatusManagerParameters.port;
                boolean secondRequest = false;
                for (int attempt = 0; attempt < 2; ++attempt) {
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[20], -10797, 82) :
                            decodeString(scrambledData[20], -10804, 919));
                    String request;
                    if (version == 4) {
                        // The certificate argument, not the stored cert, is used to build the
                        // request.
                        request = buildRequestV4(certificate, secondRequest);
                    } else {
                        if (version != 3) {
                            throw new UndeterminedCertStatusException(decodeString(scrambledData[201], 6528, scrambledData[306]) + version + decodeString(scrambledData[27], scrambledData[27] | 0xffffd5c4, 805));
                        }
                        request = buildRequestV3(certificate, secondRequest);
                    }
                    if (request == null)
                        throw new UndeterminedCertStatusException(decodeString(scrambledData[0], scrambledData[0] | 0xffffd594, 629));
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[0], -10798, 116) :
                            decodeString(scrambledData[0], decodeSeed | 0xffffd581, 1546));
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[114], -10810, 653) + request);
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(-scrambledData[249], -10799, 1168) :
                            decodeString(scrambledData[1509], -10797, 1129));
                    Socket socket = null;
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        // Same socket settings as in engineIsValid(): a 15 s read timeout and an
                        // immediate reset on close.
                        socket = SocketManager.getSocket(ipAddr, port);
                        socket.setSoTimeout(15000);
                        socket.setSoLinger(true, 0);
                        in = socket.getInputStream();
                        out = socket.getOutputStream();
                    } catch (Exception e) {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        throw new UndeterminedCertStatusException(decodeString(-scrambledData[980], -10827, 1395) + ipAddr + decodeString(scrambledData[22], -10841, 773) + port + decodeString(scrambledData[306], scrambledData[306] | 0xffffd5a7, 1196));
                    }
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[727], -10800, 1315) :
                            decodeString(scrambledData[740], -10797, 848));
                    try {
                        out.write(request.getBytes());
                    } catch (Exception e) {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (out != null)
                                out.close();
                        } catch (Exception ignored) {
                        }
                        throw new UndeterminedCertStatusException(decodeString(-scrambledData[253], -10827, 373) + request);
                    }
                    int sentStart = decodeSeed | 0xffffd585;
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[727], sentStart, sentStart & 0xef9) :
                            decodeString(scrambledData[740], -10797, 1356));
                    // The reply is read until the end of the stream, so the server must close its
                    // side after answering.
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    int read;
                    try {
                        byte[] buffer = new byte[512];
                        do {
                            read = in.read(buffer);
                            if (read > 0)
                                response.write(buffer, 0, read);
                        } while (read > 0);
                    } catch (Exception e) {
                        byte[] received = response.toByteArray();
                        if (received == null) {
                            received = new byte[0];
                        }
                        throw new UndeterminedCertStatusException(decodeString(55, -10827, 1601) + new String(received));
                    } finally {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (out != null)
                                out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[114], -10810, 585) + response);
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(scrambledData[20], decodeSeed | 0xffffd584, 680) :
                            decodeString(-scrambledData[132], -10797, 1195));
                    // The finally block above has already closed these objects. Any exception
                    // raised by closing them again is ignored.
                    try {
                        socket.close();
                        in.close();
                        out.close();
                    } catch (Exception ignored) {
                    }
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, attempt == 0 ?
                            decodeString(-scrambledData[225], -10803, 1055) :
                            decodeString(36, -10797, decodeSeed | 0x1a4));
                    // Like the other overload, this writes errorMessage, inefficacy and resultInfo
                    // on this instance.
                    boolean valid = isValidFromResponse_v40(response.toByteArray(), secondRequest);
                    // with dbQuery, a valid status is followed by a second request for result info
                    if (OCSPGDCertStatusManagerParameters.dbQuery) {
                        if (secondRequest) {
                            return valid;
                        } else if (valid) {
                            secondRequest = true;
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return valid;
                    }
                }
            }
        }
        // Reached only when no configured issuer string occurs in the issuer DN.
        errorMessage = decodeString(47, scrambledData[306], scrambledData[306] | 0x135);
        return false;
    }

    /**
     * Reads a raw reply. It must be at least 27 bytes long, bytes 24 to 26 hold a three-character
     * result code, and the '$'-separated fields start at offset 28. For a status reply, field 5
     * selects one of three known outcomes. For a result-info reply, fields 1 and 2 are stored in
     * resultInfo.
     */
    public boolean isValidFromResponse_v40(byte[] response, boolean secondRequest) {
        if (response == null) {
            errorMessage = decodeString(scrambledData[727] - 1, -10827, 211);
            return false;
        } else if (response.length < 27) {
            errorMessage = decodeString(-scrambledData[249], -10827, 533) + (new String(response));
            return false;
        } else if ((new String(response, 24, 3)).equals(decodeString(scrambledData[201], -10796, decodeSeed | 0x510))) {
            String body = new String(response, 28, response.length - 28);
            String[] fields = split(body, '$');
            if (fields == null) {
                errorMessage = decodeString(-scrambledData[249], -10827, 533) + (new String(response));
                return false;
            } else if (!secondRequest) {
                if (fields.length > 10) {
                    // The first literal means valid. The second means not valid with no error
                    // message. The third also means not valid but sets inefficacy. Any other value
                    // is reported in errorMessage together with the whole reply.
                    if (!fields[5].equals(decodeString(scrambledData[351], scrambledData[351] | 0xffffd5d2, 1513))) {
                        if (!fields[5].equals(decodeString(scrambledData[351], scrambledData[351] | 0xffffd5d0, 1196))) {
                            if (!fields[5].equals(decodeString(scrambledData[351], -10800, 972))) {
                                errorMessage = decodeString(scrambledData[298], 4280, 1666) + fields[5] + decodeString(scrambledData[987], decodeSeed | 0xffffd591, 643) + new String(response);
                                return false;
                            } else {
                                inefficacy = true;
                                errorMessage = null;
                                return false;
                            }
                        } else {
                            errorMessage = null;
                            return false;
                        }
                    } else {
                        errorMessage = null;
                        return true;
                    }
                } else {
                    errorMessage = decodeString(-scrambledData[249], -10827, 533) + (new String(response));
                    return false;
                }
            } else if (fields.length >= 3) {
                resultInfo.put(decodeString(scrambledData[56], -10863, 327), fields[1]);
                resultInfo.put(decodeString(scrambledData[2], scrambledData[2] | 0xffffd580, 390), fields[2]);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(-scrambledData[23], -10810, 1000));
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[407], -10810, 596) + fields[1]);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(scrambledData[407], -10810, 1326) + fields[2]);
                return true;
            } else {
                // A short result-info reply clears any earlier entries and still returns true, so
                // the certificate stays valid after its status was confirmed.
                resultInfo.clear();
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(scrambledData[27], -10810, 1651));
                return true;
            }
        } else if (secondRequest) {
            resultInfo.clear();
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(scrambledData[27], -10810, 1651));
            return true;
        } else {
            // A non-success code on the first request means not valid, and the raw reply is kept
            // in errorMessage.
            errorMessage = decodeString(-scrambledData[225], -10827, 262) + (new String(response));
            return false;
        }
    }

    /**
     * Decodes a string from the scrambled data.
     *
     * @param lastIndex length of the decoded string minus one
     * @param start value from which the first character is derived
     * @param position value from which the first data index is derived
     */
    private static String decodeString(int lastIndex, int start, int position) {
        // Rebuilds a literal. The first char is -10748 minus start, and each following char is the
        // previous one minus the next table entry minus 4. For example, with first char c and
        // following entries d1 and d2, the chars are c, c-d1-4 and c-d1-4-d2-4. The result has
        // lastIndex + 1 chars.
        short[] data = scrambledData;
        // Entries are read from index 1670 - position onward, up to 1669 - position + lastIndex,
        // so the table must reach that far for each call.
        int index = 1669 - position;
        int current = -10748 - start;
        char[] chars = new char[lastIndex + 1];
        int count = 0;
        int delta;
        // The static table is assigned in the class initializer, so this branch applies only when
        // the table is not yet set.
        if (data == null) {
            count = 0;
            current = index - chars.length - 4;
        }
        while (true) {
            chars[count++] = (char) current;
            // The check comes after the store, so a lastIndex of 0 returns a single char without
            // reading any table entry.
            if (count == chars.length) {
                return new String(chars);
            }
            // Pre-increment skips the entry at the starting index itself.
            delta = data[++index];
            current = current - delta - 4;
        }
    }

    /**
     * Each literal is a run of consecutive differences read by decodeString. Editing any entry
     * changes every literal whose run covers it, and also every later char in that literal.
     */
    private static short[] scrambledData = new short[] { 33, -112, 17, 23, 816, -15884, 14934, 4910, -19856, 14500,
            -553, 2173, -16136,
            16219, -4127, -12104, 12488, 6772, -19280, -4, 26, -51, 8, -20, -1, 5, -1, 32, 18080, -18088, 11879, -963,
            -10928, 16240, -1537, -235, -14484, 14343, 2845, 884, -18088, 14945, -397, -14560, 15876, -15884, 14934,
            781, 4073, -32, -19790, 8, -20, -1, 5, -1, 18, -40, 13, -6, -48, 7, -5, -4, -4, -4, -4, -4, -5, 8, -20, -1,
            5, -1, 32, 16128, 1172, 1060, -18376, 17052, -5044, -12020, 14500, -553, 2173, -16136, 16219, -4127, -12104,
            14252, -3616, -10648, 14539, 5208, -19759, 14360, 3272, -17644, 15876, -204, -15684, 14091, -14099, 14840,
            3272, 3412, -21540, 17408, -1221, -5295, 4815, 4073, -32, -19790, 10, 15876, -204, 3776, -19464, 14360,
            3272, -17644, -30, 22, 7, 10, -51, 8, -20, -1, 5, -1, -27, 31, 4, -49, 57, 14252, -3616, -10648, 14728,
            -1565, -13175, 14360, 3272, -17644, 16191, -88, -1187, -14932, 16107, 5176, -10391, 4815, 4073, -32, -19790,
            -3, 8, 8, -20, -1, 5, -1, -29, 57, 14500, -553, 2173, -1208, -14932, -37, -56, -3, 8, -11, -7, 5, -15, -9,
            44, -41, 4, -13, 42, -38, -4, -6, -18, -4, 79, 14343, 2845, -17208, -43, 8, -20, -1, 44, -57, -1, 2, 31,
            21541, -21540, 14248, 196, -3504, 2964, -13924, 15058, 657, 4073, -32, -19790, -1, -3, -4, 8, -20, -1, 5,
            -1, 18, -38, -35, -7, -6, 8, -20, -1, 5, -1, 32, 18080, -18088, 14336, 6947, -10351, -10948, 15876, -15884,
            14484, 5360, -19856, 19243, -880, 1085, -19464, -39, -2, 21, -37, -46, -4, -6, 12, -17, 69, 5, 14343, 2845,
            4336, -21540, 16120, -1781, 5113, -5548, -13924, 15058, -18, 671, 4073, -32, -19790, 8, -20, -1, 5, -1, 32,
            16128, 1172, -17312, 14892, 6460, -6436, -14932, 15672, -4168, -612, 4815, 4073, -32, -19790, 10, -45, -11,
            15, -34, -4, -4, -51, 7, -16, -4, 0, -7, -22, -17, -8, 13, -17, 74, -5, 0, 10, -51, 8, -20, -1, 5, -1, -27,
            31, 4, -49, 57, 14252, -3616, -10648, 14539, 5208, -19759, 14360, 3272, -3088, -14560, 15876, -204, -4749,
            8861, -32, -19790, -4, 26, 16240, -1537, -235, -14484, -45, 1, 32, -30, 22, 2, 10, -51, 8, -20, -1, 5, -1,
            -27, 34, 1, -49, 57, 14252, -3616, -10648, 14728, -1565, -13175, 14360, 3272, -3088, -14560, 14360, 1631,
            -5068, 8861, -32, -19790, 8, 8, -20, -1, 5, -1, -29, 57, 14500, -553, 2173, -1208, -14932, -39, -38, -17,
            -6, 7, -1, -7, 2, -2, -23, 11, 17, -35, -1, -1, 2, -10, 0, -18, 79, 14343, 2845, -17208, -43, 2, 1, 23,
            18089, -18088, 17048, -925, -5183, 8896, -19856, 19544, -5457, -14099, 14840, 3272, 3412, -21540, 17408,
            -1221, -5295, 4815, 4073, -32, -19790, 3, 10, -51, 8, -20, -1, 5, -1, -27, 34, 1, -49, 57, 14252, -3616,
            -10648, 14539, 5208, -19759, 14360, 3272, -3088, -14560, 15876, -204, -4749, 8861, -32, -19790, -1, -6, 1,
            10, -51, 8, -20, -1, 5, -1, -27, 31, 4, -49, 57, 16016, -3467, -12561, 11879, 3793, -1128, -14560, 14231,
            4021, -7329, 8861, -32, -19790, 1, 10, -51, 8, -20, -1, 5, -1, -27, 34, 1, -49, 57, 16128, 724, -1124,
            -15744, 19628, -1856, -2856, -14932, 14347, 1664, -5071, 10020, -20980, 14616, -3676, -10952, 16016, -3467,
            1995, -14560, 16191, -88, -5180, 8861, -32, -19790, -3, -2, 10, -51, 8, -20, -1, 5, -1, -27, 31, 4, -49, 57,
            16128, 724, -1124, -15744, 19628, -1856, -2856, -14932, 14347, 1664, -5071, 10020, -20980, 14616, -3676,
            -10952, 16016, -3467, 1995, -14560, 16191, -88, -5180, 8861, -32, -19790, 8, -20, -1, 5, -1, 18, -44, -19,
            -17, -5, 6, -10, -3, 8, -20, -1, 5, -1, 18, -31, -46, -4, -6, 12, -17, 64, 0, -11, 3, -8, -11, 7, -9, -3, 5,
            10, -51, 8, -20, -1, 5, -1, -27, 34, 1, -49, 57, 14539, 5208, -19759, 14360, 3272, -3088, -14560, 11536,
            4119, -15667, 10584, -10592, 21356, -80, -3204, -18088, 18032, -6028, -1081, 8861, -32, -19790, 0, -11, 3,
            -8, -11, 7, -9, -6, 8, -20, -1, 5, -1, 32, -39, -45, -1, 0, -13, -10, -4, 26, -63, 8, 8, -20, -1, 5, -1, 32,
            19243, -880, -18375, 16240, -1537, -235, -14484, 14343, 2845, -17261, 8, -20, -1, 5, -1, 18, -31, -11, 0,
            -21, -21, 13, -16, 4, -19, 11, -17, -5, 79, -81, -12, -2, -5, 80, -70, -7, 65, -51, 8, -20, -1, 5, -1, -3,
            -38, -17, -6, 29, -37, 15, -23, -5, -2, 34, -24, -17, 9, -10, -2, -17, 30, -21, -21, 13, -16, 4, -19, 11,
            -17, -5, 65, 6, 10, -51, 8, -20, -1, 5, -1, -27, 31, 4, -49, 57, 17304, -2948, -14368, 14343, 2845, 884,
            -18088, 13160, -956, -1281, 8861, -32, -19790, 8, -20, -1, 5, -1, 32, 17304, -2948, -14368, 10759, 4916,
            -1179, -14512, 14468, 3289, 1695, -4532, 783, 4073, -32, -19790, 10, 14487, 3932, -4084, 2845, -17208, -43,
            8, -20, -1, 5, -1, 18, -44, -19, -17, -5, 6, -10, -3, 65, 5, -30, 22, -4, -1, 10, -51, 8, -20, -1, 5, -1,
            -27, 31, 4, -49, 57, 14252, -3616, -10648, 14728, -1565, -13175, 14360, 3272, -3088, -14560, 14360, 1631,
            -5068, 8861, -32, -19790, 8, -20, -1, 5, -1, 18, -26, -2, -19, -40, 12, -17, -11, 14556, -14572, 19856,
            -19865, 5, 10776, 3668, -14456, -51, 8, -20, -1, 5, -1, 32, 14924, 1200, -16136, 13916, 748, -3724, 2964,
            -13924, 15058, 4786, -19856, 17304, -2948, 123, 5305, -32, -19790, 45, 8, -52, -3, -7, -6, 19, -34, -1, -9,
            1, -12, 4, -7, -1, -11, 3, -11, 3, -13, 5, -10, -8, 6, -7, 8, 8, -20, -1, 5, -1, -29, 57, 14500, -553, 2173,
            -1208, -14932, -39, -38, -17, -6, 7, -1, -7, 2, -2, -23, 11, 17, -35, -1, -1, 2, -10, 0, -18, 79, 14343,
            2845, -17208, -43, 2, 1, 23, 21541, -21540, 14248, 196, -3504, 2964, -13924, 15058, 657, 4073, -32, -19790,
            8, -20, -1, 5, -1, 18, -25, -38, -17, -6, 30, -23, -6, 14, -1, 2, 4, 10, -51, 8, -20, -1, 5, -1, -27, 34, 1,
            -49, 57, 16016, -3467, -12561, 11879, 3793, -1128, -14560, 14231, 4021, -7329, 8861, -32, -19790, 1, -4, 26,
            14728, -1565, -13175, 14360, 3272, -17644, -30, 22, 5, 14487, 5305, -32, -19790, 10, 14539, 5208, -19759,
            14360, 3272, -17644, -30, 22, 8, -20, -1, 5, -1, 32, 14500, -553, 2173, -16136, 16219, -4127, -12104, 14252,
            -3616, -10648, 14728, -1565, -13175, 14360, 3272, -17644, 16191, -88, -1187, -14932, 15672, -4168, -612,
            4815, 4073, -32, -19790, -4, 26, 14112, 3324, 1799, -880, -1071, -6580, -10732, -30, 22, -4, 26, 14539,
            5208, -19759, 14360, 3272, -17644, -30, 22, 8, -20, -1, 5, -1, 32, 11312, 304, -11628, 10759, 4916, -1179,
            -14512, 14468, 3289, 1695, -4532, 783, 4073, -32, -19790, 10, 14487, 3932, -4084, 2845, -17208, -43, 8, -20,
            -1, 5, -1, 18, -38, -35, -7, -6, 71, 5, -30, 22, 8, -20, -1, 5, -1, 32, 14924, 1200, -16136, 14836, -14844,
            14539, 5208, -19759, 17864, -2188, -1768, 7612, -21540, 14343, 1872, -1860, 137, -592, -13924, 15058, 657,
            4073, -32, -19790, 10, 14539, 5208, -19759, 14360, 3272, -17644, -30, 22, -7, 2, 10, -51, 8, -20, -1, 5, -1,
            -27, 31, 4, -49, 57, 14539, 5208, -19759, 14360, 3272, -3088, -14560, 11536, 4119, -15667, 10584, -10592,
            21356, -80, -3204, -18088, 18032, -6028, -1081, 8861, -32, -19790, 8, 8, -20, -1, 5, -1, -29, 57, 14500,
            -553, 2173, -1208, -14932, 14500, -553, 7017, 300, -21284, 21287, 213, -9356, -12160, 15679, 1557, -2768,
            -14492, -29, -56, -3, 8, -11, -7, 5, -15, -9, 42, -30, -24, 44, 1, 23, 18089, -18088, 14945, 4899, -19856,
            19544, -5457, -14099, 14840, 3272, 3412, -21540, 17408, -1221, -5295, 4815, 4073, -32, -19790, -5, -9, 5,
            -6, -2, -6, -2, -7, 12, -20, 16, -20, 8, -20, -1, 5, -1, 1, -26, -2, 10, -17, 15, -14, 1, 8, -20, -1, 5, -1,
            32, 16128, 1172, 1060, -18376, 14500, -553, 2173, -16136, 16219, -4127, -12104, 14252, -3616, -10648, 14728,
            -1565, -13175, 14360, 3272, -17644, 15995, -323, -756, -14932, 15672, -4168, -612, 4815, 4073, -32, -19790,
            10, 11879, 3793, -15684, 14360, 3272, -17644, -30, 22, 12, -20, 16, -20, 8, -20, -1, 5, -1, 1, -26, -2, 10,
            -17, 15, -24, -4, 1, 3668, -14456, 14500, -553, 2173, 3716, -19856, -51, 8, -20, -1, 5, -1, 32, 14924,
            -14932, 19243, -880, 1085, -19464, -39, -2, 21, -37, -46, -4, -6, 12, -17, 69, 14933, 1200, -16136, 17408,
            3599, -10071, -10952, 14500, -553, 2173, 5400, -21540, 15064, 4711, 13, -32, -19790, 8, -20, -1, 5, -1, 32,
            18080, -18088, 11879, -963, -10928, 14500, -553, 2173, -16136, 21404, -7457, 969, -14932, 15672, -4168,
            -612, 4815, 4073, -32, -19790, 10, 14539, 5208, -19759, 14360, 3272, -17644, -30, 22, -1, -9, 1, -12, 4, -7,
            -1, -11, 3, -11, 3, -13, 5, -7, -1, -7, 8, -20, -1, 5, -1, 32, 14924, 1200, -16136, 14836, -14844, 14539,
            5208, -19759, 17864, -2188, -1768, -13924, 20964, -6464, 7024, -21540, -20, 12, 14487, 5305, -32, -19790, 8,
            8, -20, -1, 5, -1, -29, 57, 14500, -553, 2173, -1208, 1200, -16136, -51, 8, -20, -1, 44, -57, -1, 2, 40,
            18080, -18088, 12936, -12, -1984, 8896, -19856, 19544, -5457, -14099, 14840, 3272, 3412, -21540, 17408,
            -1221, -5295, 4815, 4073, -32, -19790, -7457, -3015, -10948, 16240, -1537, -235, -14484, 14500, -553, 2173,
            5400, -21540, 16120, -1781, 5113, -5548, -13924, 15058, -18, 671, 4073, -32, -19790, 0, 10, -51, 8, -20, -1,
            5, -1, -27, 34, 1, -49, 57, 14252, -3616, -10648, 14728, -1565, -13175, 14360, 3272, -17644, 16191, -88,
            -1187, -14932, 16107, 5176, -10391, 4815, 4073, -32, -19790, 4, -1, 10, -51, 8, -20, -1, 5, -1, -27, 34, 1,
            -49, 57, 17304, -2948, -14368, 14343, 2845, 884, -18088, 13160, -956, -1281, 8861, -32, -19790, 8, 8, -20,
            -1, 5, -1, -29, 57, 14500, -553, 2173, -1208, -14932, 14500, -553, 7017, 300, -21284, 21287, 213, -9356,
            -12160, 15679, 1557, -2768, -14492, -29, -56, -3, 8, -11, -7, 5, -15, -9, 42, -30, -24, 44, 1, 23, 5, 14343,
            2845, 4336, -21540, 14248, 196, -3504, 2964, -13924, 15058, 657, 4073, -32, -19790, -2948, -14368 };
    /**
     * Several call sites build their decodeString arguments from this mutable value with | or &,
     * so changing it changes those literals.
     */
    private static int decodeSeed = 74;

    /**
     * Source of all settings read by loadConfig. It is set by the second constructor or loaded
     * from the file, and after loadConfig it is never null.
     */
    private Properties config = null;
}
