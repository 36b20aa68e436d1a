package com.lordara.cpv.crl;

import java.util.Date;

/**
 * CRL로 확인한 인증서 상태.<br>
 * status: -1 폐지되지 않음(기본값), 0..10 CRL 폐지 사유, 255 확인 불가.
 */
public class CertStatusInfo {
    private int status = -1;
    private Date revokeDate = null;

    public CertStatusInfo() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(Date revokeDate) {
        this.revokeDate = revokeDate;
    }
}
