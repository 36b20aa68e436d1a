/*
 * Keys for the stream store, taken from the fully qualified names of two classes.
 */
package com.lordara.ismail;

/**
 * StreamStoreProvider 에서 사용하는 키를 제공
 */
public class StreamKeyConstants {
    public static final String SSK_ATTACHED_FILE_PREFIX = AttachedFile.class.getName();
    public static final String SSK_IniSMContents = IniSMContents.class.getName();
}
