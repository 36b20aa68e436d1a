/*
 * Decides whether an address may be served: register records addresses in a set, and isPermitted
 * lets any unrecorded address through while applying one mode, chosen at construction, to recorded
 * ones. The modes are a single use, unlimited use, a time window in hours, days or months, and a
 * one-in-limit random chance. Decisions read and update state while holding the lock on the seen
 * set, and used and expiry belong to the whole limiter rather than to one address.
 */
package com.lordara.license.core;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

final class UsageLimiter
{
  private HashSet seen;
  private int mode;
  private int limit;
  private Calendar expiry;
  private boolean used;

  // Both arguments are ignored; such a limiter always allows a single use.
  UsageLimiter(int kind, int count)
  {
    used = false;
    seen = new HashSet();
    mode = ONCE;
    limit = -1;
    expiry = null;
  }

  /**
   * ONCE and ALWAYS match the whole string; the others match a prefix followed by an integer, and
   * a malformed number throws NumberFormatException. A spec matching nothing leaves mode -1, so
   * isPermitted refuses every registered address.
   */
  UsageLimiter(String spec)
  {
    used = false;
    seen = new HashSet();
    mode = -1;
    limit = -1;
    expiry = null;
    if (spec.equals(decodeString(codeTable[18], 0, codeTable[15]))) mode = ONCE;
    else
    if (spec.equals(decodeString(seed&5, (seed&5)+4, codeTable[24]))) mode = ALWAYS;
    else
    if (spec.startsWith(decodeString(4, 1, codeTable[12]))) {
	mode = LIMIT_HOURS;
	limit = Integer.parseInt(spec.substring(decodeString(4, 1, codeTable[12]).length()));
    }
    else
    if (spec.startsWith(decodeString(0, 0, -1))) {
	mode = LIMIT_DAYS;
	limit = Integer.parseInt(spec.substring(decodeString(0, 0, -1).length()));
    }
    else
    if (spec.startsWith(decodeString(codeTable[16]+1, codeTable[12], codeTable[21]))) {
	mode = LIMIT_MONTHS;
	limit = Integer.parseInt(spec.substring(decodeString(codeTable[16]+1, codeTable[12], codeTable[21]).length()));
    }
    else
    if (spec.startsWith(decodeString(codeTable[18]+1, seed&5, (seed&5)|16))) {
	mode = RANDOM;
	limit = Integer.parseInt(spec.substring(decodeString(codeTable[18]+1, seed&5, (seed&5)|16).length()));
    }
  }

  public final void register(String addr)
  {
    synchronized (seen) {
      if (!seen.contains(addr)) seen.add(addr);
    }
  }

  public final boolean isPermitted(String addr)
  {
    synchronized (seen) {
      if (!seen.contains(addr)) return true;
      switch (mode) {
	case ONCE:
	  if (used == false) {
	    used = true;
	    return true;
	  }
	  else return false;
	case ALWAYS:
	  return true;
	case LIMIT_HOURS:
	  // The first check stores the current time and permits; later checks permit only if the
	  // stored time is after now moved forward by limit, then store the new time.
	  if (expiry == null) expiry = Calendar.getInstance();
	  else {
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.HOUR_OF_DAY, limit);
	    if (!expiry.after(cal)) return false;
	    expiry = Calendar.getInstance();
	  }
	  return true;
	case LIMIT_DAYS:
	  if (expiry == null) expiry = Calendar.getInstance();
	  else {
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DAY_OF_YEAR, limit);
	    if (!expiry.after(cal)) return false;
	    expiry = Calendar.getInstance();
	  }
	  return true;
	case LIMIT_MONTHS:
	  if (expiry == null) expiry = Calendar.getInstance();
	  else {
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.MONTH, limit);
	    if (!expiry.after(cal)) return false;
	    expiry = Calendar.getInstance();
	  }
	  return true;
	case RANDOM:
	  // A fresh generator seeded with the clock permits when the draw is exactly 1: with limit 10
	  // the draw is 0 to 9, so one value in ten passes. Limit 1 never passes, zero or less throws
	  // IllegalArgumentException, and calls within one millisecond draw the same value.
	  Random rand = new Random();
	  rand.setSeed(System.currentTimeMillis());
	  return (rand.nextInt(limit) == 1);
      }
    }
    return false;
  }

  // Decodes an obfuscated string from codeTable.
  private static String decodeString(int first, int length, int index)
  {
    // Builds length + 4 bytes: the first is first + 100, and each following one adds the next
    // codeTable entry minus 19, reading from index + 5 onward.
    int pos = index + 4;
    int value = first + 100;
    int size = length + 4;
    byte[] table = codeTable;
    byte str[] = new byte[size];
    int last = size - 1;
    int idx;
    if (table == null) {
      value = value + pos - 19;
      idx = 0;
    }
    else idx = 0;
    while (true) {
      str[idx] = (byte) value;
      int next = idx + 1;
      pos++;
      if (idx == last) return new String(str, 0);
      value = value + table[pos] - 19;
      idx = next;
    }
  }

  private final static byte codeTable[] = {
    121, -90, -43, 48, 16, 43, -44, 26, 25, 16, -37, 36, 2, 32, 26, 14, 8, 23, 11, 18, 8, 21, 21, 16, 6, -21, 21, 18, 25, 7,
    -27 };
  private static int seed = 115;

  // Limiter modes
  private static final int ONCE = 1;
  private static final int ALWAYS = 2;
  private static final int LIMIT_HOURS = 3;
  private static final int LIMIT_DAYS = 4;
  private static final int LIMIT_MONTHS = 5;
  private static final int RANDOM = 7;
}
