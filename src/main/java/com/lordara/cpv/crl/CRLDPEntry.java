package com.lordara.cpv.crl;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.DistPoint;

public class CRLDPEntry {
    private Name issuerName;
    private DistPoint dp;

    private boolean forDeltaCRL;
    private String defaultDirectoryServer;

    public CRLDPEntry() {
    }

    public CRLDPEntry(DistPoint dp, Name issuerName) {
        this(dp, issuerName, false, decodeString(0, 0, 0));
    }

    public CRLDPEntry(DistPoint dp, Name issuerName, boolean forDeltaCRL,
                      String defaultDirectoryServer) {
        super();

        this.dp = dp;
        this.issuerName = issuerName;
        this.forDeltaCRL = forDeltaCRL;
        this.defaultDirectoryServer = defaultDirectoryServer;
    }

    private static final byte[] encodedBytes =
        {111, 71, -36, -17, -11, -16, -34, 35,
         -8, -19, -21, -20, -24, -10, -21, -17,
         -21, -17, -22};

    private static String decodeString(int val, int inc, int flag) {
        byte[] createdBytes = new byte[16];
        int index = 4;
        int value;
        if (encodedBytes == null) {
            value = 16 - index - 19;
            index = 5;
        } else {
            value = 108;
        }
        for (int i = 0; ; ++i) {
            createdBytes[i] = (byte) value;
            if (i == 15) {
                return new String (createdBytes, 0);
            }
            value = value - encodedBytes[index] - 19;
            index++;
        }
    }

    /**
     * be returned the DistPoint associated with this entry.
     */
    public DistPoint getDp() {
        return dp;
    }

    /**
     * be returned the default directory sever address which contains CRL.
     */
    public String getDefaultDirectoryServer() {
        return defaultDirectoryServer;
    }

    /**
     * be returned the X.500 name used to create this entry.
     */
    public Name getIssuerName() {
        return issuerName;
    }

    /**
     * be returned true if this entry is for a delta CRL.
     */
    public boolean isForDeltaCRL() {
        return forDeltaCRL;
    }

    /**
     * Sets the default directory server which may contain CRL
     */
    public void setDefaultDirectoryServer(String defaultDirectoryServer) {
        this.defaultDirectoryServer = defaultDirectoryServer;
    }

    /**
     * Sets the distribution point used
     */
    public void setDp(DistPoint dp) {
        this.dp = dp;
    }

    /**
     * Sets whether this for delta CRL entry.
     */
    public void setForDeltaCRL(boolean forDeltaCRL) {
        this.forDeltaCRL = forDeltaCRL;
    }

    /**
     * Sets the X.500 name
     */
    public void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }
}
