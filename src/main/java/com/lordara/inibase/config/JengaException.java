/*
 * Checked exception that carries an optional error code and a wrapped cause, and turns the code
 * into readable text through a resource bundle loaded once when the class is initialized. Callers
 * set the code with setErrorCode after construction. getErrorMessage then looks the code up in the
 * bundle. It falls back to the plain exception message when no code is set, and to the code itself
 * when the bundle has no such key. The bundle name and fallback texts are rebuilt at run time by
 * decodeString from the packed byte table.
 */
package com.lordara.inibase.config;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ユーザが直感的に理解できるようなエラーメッセージを表示/ログ出力するための
 * 詳細なエラー情報を入手する一意なエラーコードを表現するException
 *
 */
public class JengaException extends Exception {
    /**
     * Only decodeString reads this table, and each call picks its start index, first value and
     * length from its three arguments, so every byte must stay in place and in order.
     */
    private static final byte[] packedStrings = {
         86, -70, 21, -56, -26, 26, -46, -33, 79, -84, 15, -19,  4, 84, -65, -21, 21, -8, -3, 11,
         -1, -10,  7, -27, -9,  7,  6, 28,-51, 21, -2,-11, -4, 11, -6,  1, 78,-26, 26,-12,  2, 63,
        -59, -5,  5,-11, 15,  2, -5, 58,-60,  5, -9,  7,  6, 51,-31,-24,-14,  0, 18, -6,  2,-27,
         -9,  7,  6, 65,-45,-24,-14,  0, 18, -6,  2, 69,-73,-10, 83,-69, -8, -3, -4, -5
    };
    /**
     * Static fields initialize in textual order, so packedStrings is already set when this runs.
     * If getBundle cannot find the bundle it throws MissingResourceException, and class
     * initialization fails.
     */
    private static ResourceBundle errorBundle = ResourceBundle.getBundle(decodeString(67,-JengaException.packedStrings[17],34),Locale.getDefault());
    private String errorCode = null;
    private String errorMessage = null;
    /**
     * Kept apart from Throwable's own cause, which these constructors never set, so getCause does
     * not return it while causeException does.
     */
    private Exception cause = null;
    private String causeInfo = null;
    private String extraInfo = null;

    /**
     * Decodes a string stored as running differences in packedStrings.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int indexSeed) {
        // The seeds are shifted by fixed offsets. The result has lengthSeed+17 characters, the
        // first is valueSeed+32, and each later one subtracts the next packedStrings byte,
        // starting at index indexSeed+5. new String(bytes, 0) gives each char the byte's low eight
        // bits and a zero high byte, so no charset is involved.
        indexSeed = indexSeed + 4;
        lengthSeed = lengthSeed + 17;
        valueSeed = valueSeed + 32;
        byte[] table = JengaException.packedStrings;
        int pos = 0;
        int length = lengthSeed;
        int value = valueSeed;
        int index = indexSeed;
        byte[] chars = new byte[length];
        if (table == null) {
            value = index - value;
            pos = 0;
        }
        while (true) {
            index++;
            chars[pos] = (byte)value;
            // The test comes after the store, so exactly length characters are written and the
            // table is read length-1 times.
            if (++pos == length) break;
            value -= table[index];
        }
        return new String(chars, 0);
    }

    public JengaException() {
        super();
    }

    /**
     * Exception하나를 받는다.
     */
    public JengaException(Exception e){
        // The wrapped exception's message becomes this exception's message. A null e throws
        // NullPointerException at getMessage, before cause is set.
        this(e.getMessage());
        cause = e;
    }

    /**
     * 메시지를 받는다.
     */
    public JengaException(String errorMessage){
        super(errorMessage);
    }

    /**
     * 메시지와 Exception을 받는다.
     */
    public JengaException(String errorMessage,Exception e){
        this(errorMessage);
        cause = e;
    }

    /**
     * cause의 Exception의 종류를 나타낸다.
     */
    public Throwable causeException() { return cause; }

    /**
     * cause의 Exception의 추가적인 정보를 가져온다.
     */
    public String causeExceptionInfo() { return null; }

    /**
     * errorCode를 가져온다.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 번들에서 errorCode에 해당하는 메시지를 찾아서 반환한다.
     */
    public String getErrorMessage() {
        if (errorBundle == null) {
            return decodeString(42,JengaException.packedStrings[44],JengaException.packedStrings[49]);
        }
        try {
            // With no error code set there is no key to look up, so the exception's own
            // message is returned instead.
            if (getErrorCode() == null) {
                return getMessage();
            }
            // getString throws MissingResourceException for an unknown key. The catch prints the
            // stack trace and then falls through to return the raw error code.
            String _errorMessage = errorBundle.getString(getErrorCode());
            if (_errorMessage == null)
            {
                if (getErrorMessage() == null || getErrorMessage().equals(""))
                {
                    return decodeString(42,JengaException.packedStrings[59],JengaException.packedStrings[60])+getErrorCode()+decodeString(JengaException.packedStrings[59],-JengaException.packedStrings[18],JengaException.packedStrings[20]);
                } else {
                    return getErrorMessage();
                }
            }
            return _errorMessage;
        }
        catch (MissingResourceException e)
        {
            e.printStackTrace();
        }

        return getErrorCode();
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
