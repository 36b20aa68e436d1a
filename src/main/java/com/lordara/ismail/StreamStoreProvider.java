/*
 * Contract for keeping streams under arbitrary keys, reading them back, and dropping everything
 * stored.
 */
package com.lordara.ismail;

import java.io.IOException;
import java.io.InputStream;

/**
 * 스트림 데이터를 관리(저장/복원/삭제)하는 기능을 제공
 */
public interface StreamStoreProvider {
    public long storeStream(Object key, InputStream data) throws IOException;
    public InputStream getInputStream(Object key);
    public void clear();
}
