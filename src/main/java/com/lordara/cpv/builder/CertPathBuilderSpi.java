/*
 * Abstract provider base for path building: a subclass turns builder parameters into a
 * CertPathContext, or rejects parameters it cannot use.
 */
package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

/**
 * CertPathBuilder의 SPI.
 */
public abstract class CertPathBuilderSpi {
    public CertPathBuilderSpi() {
    }

    /**
     * @return 인증서 체인과 검증 설정
     */
    protected abstract CertPathContext engineBuild(CertPathBuilderParameters params)
        throws InvalidAlgorithmParameterException;
}
