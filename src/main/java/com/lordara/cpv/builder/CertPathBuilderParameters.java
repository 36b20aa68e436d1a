package com.lordara.cpv.builder;

/**
 * CertPathBuilder의 생성 파라메터.
 */
public interface CertPathBuilderParameters {
}
