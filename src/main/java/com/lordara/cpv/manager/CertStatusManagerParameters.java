package com.lordara.cpv.manager;

/**
 * 인증서 상태 확인 모듈(CertStatusManager)의 생성 파라메터.<br>
 * 각 모듈의 파라메터 클래스가 구현한다.
 */
public interface CertStatusManagerParameters
{
}
