package com.lordara.cpv.manager;

/**
 * 신뢰 관리 모듈(TrustManager)의 생성 파라메터.
 */
public interface TrustManagerParameters
{
}
