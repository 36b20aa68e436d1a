/*
 * Wraps a raw HashMap as a string-keyed property bag: each typed setter puts its value under the
 * key, and each typed getter reads that key back and casts it to the type it names. Nothing
 * records which type was stored, so reading a key with a getter of another type throws
 * ClassCastException, while a missing key yields null. getData hands out the live map, so changes
 * made through it show in every later get, and toString walks the keys to print each key/value
 * pair.
 */
package com.lordara.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IniSafeData {
	/**
	 * decodeText reads this array only to test it for null; it is always set here, so decodeText
	 * takes the non-null branch.
	 */
	private static final byte[] markerBytes = {70, 95, 109, -106};
    /**
     * Created in the constructor and shared by every accessor; all typed getters and setters read
     * and write this one map.
     */
    protected HashMap mData;

    /**
     * The result depends only on offset: the single byte value is 61 - offset * 51, turned into a
     * one-character string by the String(byte[], int) constructor with high byte 0.
     */
    private static String decodeText(int base, int offset, int extra) {
        int code = 61 - offset * 51;
        byte[] markerBytes = IniSafeData.markerBytes;
        return new String(new byte[]{(byte) (markerBytes == null ? code - 1 : code)}, 0);
    }

    public IniSafeData() {
        super();
        mData = new HashMap();
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the map unchanged, but the
     * elements themselves are shared; order follows HashMap iteration, not insertion.
     */
    public ArrayList getArrayList() {
        return new ArrayList(mData.values());
    }

    public String[] getArrayString(String key) {
        return (String[]) mData.get(key);
    }

    public Boolean getBoolean(String key) {
        return (Boolean) mData.get(key);
    }

    public byte[] getBytes(String key) {
        return (byte[]) mData.get(key);
    }

    /**
     * Returns the live map rather than a copy, so callers can store values under keys of any type.
     */
    public HashMap getData() {
        return mData;
    }

    public Double getDouble(String key) {
        return (Double) mData.get(key);
    }

    public Float getFloat(String key) {
        return (Float) mData.get(key);
    }

    public Integer getIntger(String key) {
        return (Integer) mData.get(key);
    }

    public Long getLong(String key) {
        return (Long) mData.get(key);
    }

    public Object getObject(String key) {
        return mData.get(key);
    }

    public String getString(String key) {
        return (String) mData.get(key);
    }

    public void remove(String key) {
        mData.remove(key);
    }

    public void setArrayString(String key, String[] value) {
        mData.put(key, value);
    }

    public void setBoolean(String key, Boolean value) {
        mData.put(key, value);
    }

    public void setBytes(String key, byte[] value) {
        mData.put(key, value);
    }

    public void setDouble(String key, Double value) {
        mData.put(key, value);
    }

    public void setFloat(String key, Float value) {
        mData.put(key, value);
    }

    public void setInteger(String key, Integer value) {
        mData.put(key, value);
    }

    public void setLong(String key, Long value) {
        mData.put(key, value);
    }

    public void setObject(String key, Object value) {
        mData.put(key, value);
    }

    public void setString(String key, String value) {
        mData.put(key, value);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator keys = mData.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Each key is cast to String, so a non-String key put in through getData throws
            // ClassCastException here; entry order follows HashMap iteration.
            buffer.append(key).append(decodeText(0, 0, 0)).append(mData.get(key)).append(decodeText(0, 1, 0));
        }
        return buffer.toString();
    }
}
