/*
 * Holds the fields of one license record and supports copying, merging, comparing and rendering
 * them as text. An instance starts with only its product set; every other reference field is null
 * and every int code is -1, and that absent state is what mergeFrom fills in and toString skips.
 * The int codes type, level, status and variant share a vocabulary of three names that codeOf
 * turns into 0, 1 and 2 and codeName turns back into text. All literal text in toString, codeOf
 * and codeName comes from decodeString reading stringTable, so their output depends on that table
 * and on the mask field.
 */
package com.lordara.license.core;

import com.lordara.license.KSDateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

final class LicenseInfo
{
  private String product;
  private Date startDate;
  private Date endDate;
  private String user;
  private String company;
  private String region;
  private String contact;
  private String version;
  /**
   * Each of the four int codes uses -1 for absent; codeOf yields only -1, 0, 1 or 2, and toString
   * prints the codes by name through codeName.
   */
  private int type;
  private int level;
  private int status;
  private int variant;
  /**
   * The three lists hold Strings and stay null until first added or set; toString copies them into
   * a String[], so an element of another type would throw ArrayStoreException there.
   */
  private ArrayList features;
  private Date releaseDate;
  private Date updateDate;
  private ArrayList tags;
  private ArrayList domains;


  /**
   * Only product is kept from the argument; the remaining assignments put every other field in its
   * absent state, null or -1.
   */
  LicenseInfo(String product)
  {
    this.product = null;
    startDate = null;
    endDate = null;
    user = null;
    company = null;
    region = null;
    contact = null;
    version = null;
    type = -1;
    level = -1;
    status = -1;
    variant = -1;
    features = null;
    releaseDate = null;
    updateDate = null;
    tags = null;
    domains = null;
    this.product = product;
  }

  final String getProduct()
  {
    return product;
  }

  final void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  final Date getStartDate()
  {
    return startDate;
  }

  final void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  final void setUser(String user)
  {
    this.user = user;
  }

  final String getUser()
  {
    return user;
  }

  final void setCompany(String company)
  {
    this.company = company;
  }

  final String getCompany()
  {
    return company;
  }

  final void setRegion(String region)
  {
    this.region = region;
  }

  final String getRegion()
  {
    return region;
  }

  final void setContact(String contact)
  {
    this.contact = contact;
  }

  final String getContact()
  {
    return contact;
  }

  final void setVersion(String version)
  {
    this.version = version;
  }

  final String getVersion()
  {
    return version;
  }

  final void setType(int type)
  {
    this.type = type;
  }

  final int getType()
  {
    return type;
  }

  final void setLevel(int level)
  {
    this.level = level;
  }

  final int getLevel()
  {
    return level;
  }

  final void setStatus(int status)
  {
    this.status = status;
  }

  final int getStatus()
  {
    return status;
  }

  final void setVariant(int variant)
  {
    this.variant = variant;
  }

  final int getVariant()
  {
    return variant;
  }

  /**
   * The list is created lazily, so after clearFeatures the next add starts a fresh one-element
   * list; duplicates are appended as given.
   */
  final void addFeature(String feat)
  {
    if (features == null) features = new ArrayList();
    features.add(feat);
  }

  /**
   * Stores a shallow clone, so later changes to the caller's list don't reach this object; a null
   * argument throws NullPointerException.
   */
  final void setFeatures(ArrayList feats)
  {
    features = (ArrayList) feats.clone();
  }

  final void clearFeatures()
  {
    features = null;
  }

  /**
   * Returns the live list, not a copy, so a caller that modifies it changes this object; the
   * result is null until a feature is added or set.
   */
  final ArrayList getFeatures()
  {
    return features;
  }

  final void setReleaseDate(Date releaseDate)
  {
    this.releaseDate = releaseDate;
  }

  final Date getReleaseDate()
  {
    return releaseDate;
  }

  final void setUpdateDate(Date updateDate)
  {
    this.updateDate = updateDate;
  }

  final Date getUpdateDate()
  {
    return updateDate;
  }

  final void addTag(String tag)
  {
    if (tags == null) tags = new ArrayList();
    tags.add(tag);
  }

  final void setTags(ArrayList tags)
  {
    this.tags = (ArrayList) tags.clone();
  }

  final void clearTags()
  {
    tags = null;
  }

  final ArrayList getTags()
  {
    return tags;
  }

  final void addDomain(String domain)
  {
    if (domains == null) domains = new ArrayList();
    domains.add(domain);
  }

  final void setDomains(ArrayList domains)
  {
    this.domains = (ArrayList) domains.clone();
  }

  final void clearDomains()
  {
    domains = null;
  }

  final ArrayList getDomains()
  {
    return domains;
  }

  /**
   * Overwrites every field, absent ones included, with info's values; Dates and lists are cloned
   * while Strings, being immutable, are shared.
   */
  public final void copyFrom(LicenseInfo info)
  {
    product = info.product;
    startDate = (info.startDate != null ? (Date) info.startDate.clone() : null);
    endDate = (info.endDate != null ? (Date) info.endDate.clone() : null);
    user = info.user;
    company = info.company;
    region = info.region;
    contact = info.contact;
    version = info.version;
    type = info.type;
    level = info.level;
    status = info.status;
    variant = info.variant;
    features = (info.features != null ? (ArrayList) info.features.clone() : null);
    releaseDate = (info.releaseDate != null ? (Date) info.releaseDate.clone() : null);
    updateDate = (info.updateDate != null ? (Date) info.updateDate.clone() : null);
    tags = (info.tags != null ? (ArrayList) info.tags.clone() : null);
    domains = (info.domains != null ? (ArrayList) info.domains.clone() : null);
  }

  /**
   * Fills only fields still absent here (null, or -1 for the codes) from info and never overwrites
   * a value already set; product, startDate and endDate are not touched. Example: if this has user
   * set and type -1 while info has user and type 2, only type becomes 2.
   */
  public final void mergeFrom(LicenseInfo info)
  {
    if (user == null && info.user != null) user = info.user;
    if (company == null && info.company != null) company = info.company;
    if (region == null && info.region != null) region = info.region;
    if (contact == null && info.contact != null) contact = info.contact;
    if (version == null && info.version != null) version = info.version;
    if (type == -1 && info.type != -1) type = info.type;
    if (level == -1 && info.level != -1) level = info.level;
    if (status == -1 && info.status != -1) status = info.status;
    if (variant == -1 && info.variant != -1) variant = info.variant;
    if (features == null && info.features != null) features = (ArrayList) info.features.clone();
    if (tags == null && info.tags != null) tags = (ArrayList) info.tags.clone();
    if (domains == null && info.domains != null) domains = (ArrayList) info.domains.clone();
    if (releaseDate == null && info.releaseDate != null) releaseDate = (Date) info.releaseDate.clone();
    if (updateDate == null && info.updateDate != null) updateDate = (Date) info.updateDate.clone();
  }

  /**
   * Null-safe comparison used by equals: two nulls match and one null doesn't. Dates match when
   * they denote the same millisecond, lists when they have the same size and pairwise-equal
   * elements, and anything else falls back to equals. s2 is cast to the type of s1, so both
   * arguments must be of the same type.
   */
  private static boolean valuesEqual(Serializable s1, Serializable s2)
  {
    if (s1 == null && s2 != null) return false;
    if (s1 != null && s2 == null) return false;
    if (s1 == null && s2 == null) return true;
    if (s1 instanceof Date) {
      Date d1 = (Date) s1;
      Date d2 = (Date) s2;
      return (d1.compareTo(d2) == 0);
    }
    if (s1 instanceof ArrayList) {
      ArrayList a1 = (ArrayList) s1;
      ArrayList a2 = (ArrayList) s2;
      if (a1.size() != a2.size()) return false;
      // Order matters: a list [a, b] does not match [b, a].
      for (int ii = 0; ii < a1.size(); ii++) if (!a1.get(ii).equals(a2.get(ii))) return false;
      return true;
    }
    if (s1 != null) return s1.equals(s2);
    return false;
  }

  /**
   * Compares all seventeen fields, reference fields through valuesEqual and the int codes
   * directly; a non-LicenseInfo argument, null included, gives false.
   */
  @Override
  public final boolean equals(Object obj)
  {
    if (obj instanceof LicenseInfo) {
      LicenseInfo info = (LicenseInfo) obj;
      if (!valuesEqual(info.product, product)) return false;
      if (!valuesEqual(info.startDate, startDate)) return false;
      if (!valuesEqual(info.endDate, endDate)) return false;
      if (!valuesEqual(info.user, user)) return false;
      if (!valuesEqual(info.company, company)) return false;
      if (!valuesEqual(info.region, region)) return false;
      if (!valuesEqual(info.contact, contact)) return false;
      if (!valuesEqual(info.version, version)) return false;
      if (!valuesEqual(info.features, features)) return false;
      if (!valuesEqual(info.releaseDate, releaseDate)) return false;
      if (!valuesEqual(info.updateDate, updateDate)) return false;
      if (!valuesEqual(info.tags, tags)) return false;
      if (!valuesEqual(info.domains, domains)) return false;
      if (info.type != type) return false;
      if (info.level != level) return false;
      if (info.status != status) return false;
      if (info.variant != variant) return false;
      return true;
    }
    return false;
  }

  /**
   * Dates and lists are cloned, so later changes to either object's dates or lists leave the other
   * unaffected.
   */
  public final LicenseInfo copy()
  {
    LicenseInfo ret = new LicenseInfo(product);

    ret.product = product;
    ret.startDate = (startDate != null ? (Date) startDate.clone() : null);
    ret.endDate = (endDate != null ? (Date) endDate.clone() : null);
    ret.user = user;
    ret.company = company;
    ret.region = region;
    ret.contact = contact;
    ret.version = version;
    ret.type = type;
    ret.level = level;
    ret.status = status;
    ret.variant = variant;
    ret.features = (features != null ? (ArrayList) features.clone() : null);
    ret.releaseDate = (releaseDate != null ? (Date) releaseDate.clone() : null);
    ret.updateDate = (updateDate != null ? (Date) updateDate.clone() : null);
    ret.tags = (tags != null ? (ArrayList) tags.clone() : null);
    ret.domains = (domains != null ? (ArrayList) domains.clone() : null);

    return ret;
  }

  @Override
  public final String toString()
  {
    // Each set field adds one labelled entry followed by the same separator; null fields, -1 codes
    // and empty lists add nothing, and each list element gets its own entry. The product entry is
    // always written, as the text null when product is null.
    StringBuffer buf = new StringBuffer();

    buf.append(decodeString(stringTable[237]-1, 81, stringTable[26]));
    buf.append(product);
    buf.append(decodeString(mask<<2, 83, stringTable[26]-1));
    // The end date is shown only together with a start date, joined to it by its own text; an
    // endDate without a startDate is not printed.
    if (startDate != null) {
      KSDateFormat df = new KSDateFormat(decodeString(mask|0xa1, mask|0x61, stringTable[52]));
      String dStr = df.format(startDate);
      if (endDate != null) dStr += decodeString(139, 114, stringTable[26])+df.format(endDate);
      buf.append(decodeString(106, 0x51|mask, stringTable[22])+dStr);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (user != null) {
      buf.append(decodeString(mask|0xd0, 93, stringTable[17])+user);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (company != null) {
      buf.append(decodeString(91, 93, stringTable[101])+company);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (region != null) {
      buf.append(decodeString(118, 93, stringTable[22])+region);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (contact != null) {
      buf.append(decodeString(stringTable[140], 93, stringTable[22])+contact);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (version != null) {
      buf.append(decodeString(42, 89, stringTable[17])+version);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    // The four int codes are printed as names from codeName, not as numbers.
    if (type != -1) {
      buf.append(decodeString(mask|0x91, 89, stringTable[104])+codeName(type));
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (features != null && features.size() > 0) {
      int l = features.size();
      String s[] = new String[l];
      features.toArray(s);
      for (int n = 0; n < l; n++) {
	buf.append(decodeString(257, 93, stringTable[44])+s[n]);
	buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
      }
    }

    if (level != -1) {
      buf.append(decodeString(stringTable[105], stringTable[105]|0x59, stringTable[105])+codeName(level));
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (releaseDate != null) {
      // Release and update dates share one format pattern, built with different arguments than the
      // start and end range pattern.
      KSDateFormat df = new KSDateFormat(decodeString(130, mask|0x61, mask));
      String dStr = df.format(releaseDate);
      buf.append(decodeString(240, 108, stringTable[44])+dStr);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (updateDate != null) {
      KSDateFormat df = new KSDateFormat(decodeString(130, mask|0x61, mask));
      String dStr = df.format(updateDate);
      buf.append(decodeString(193, 108, stringTable[101])+dStr);
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (status != -1) {
      buf.append(decodeString(stringTable[237]-1, 89, stringTable[29])+codeName(status));
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (tags != null && tags.size() > 0) {
      int l = tags.size();
      String s[] = new String[l];
      tags.toArray(s);
      for (int n = 0; n < l; n++) {
	buf.append(decodeString(208, 93, stringTable[17])+s[n]);
	buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
      }
    }

    if (variant != -1) {
      buf.append(decodeString(139, 88, stringTable[29])+codeName(variant));
      buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
    }

    if (domains != null && domains.size() > 0) {
      int l = domains.size();
      String s[] = new String[l];
      domains.toArray(s);
      for (int n = 0; n < l; n++) {
	buf.append(decodeString(-stringTable[66], 88, stringTable[17])+s[n]);
	buf.append(decodeString(stringTable[26], stringTable[105], stringTable[26]));
      }
    }

    return buf.toString();
  }

  /**
   * Compares against the same three strings codeName returns, so codeOf(codeName(c)) is c for c in
   * 0, 1, 2; null or any other string gives -1, and matching is case-sensitive.
   */
  static int codeOf(String s)
  {
    if (s == null) return -1;
    if (s.equals(decodeString(stringTable[26], 100, -stringTable[70])))
      return 0;
    else
    if (s.equals(decodeString(236, 87, -stringTable[32])))
      return 1;
    else
    if (s.equals(decodeString(-stringTable[138], 88, -stringTable[32])))
      return 2;
    else
      return -1;
  }

  // Unknown codes other than -1 fall back to the name of code 0.
  private static String codeName(int code)
  {
    String ret = decodeString(stringTable[26], 100, -stringTable[70]);

    switch (code) {
      case -1:
	ret = null;
	break;
      case 0:
	ret = decodeString(stringTable[26], 100, -stringTable[70]);
	break;
      case 1:
	ret = decodeString(236, 87, -stringTable[32]);
	break;
      case 2:
	ret = decodeString(-stringTable[138], 88, -stringTable[32]);
	break;
    }

    return ret;
  }

  // Decodes an obfuscated string from stringTable.
  private static String decodeString(int index, int first, int lengthDelta)
  {
    // Produces 24 - lengthDelta bytes: the first is first + 10, and each following byte is the
    // previous value minus the next table entry minus 6, reading stringTable from index + 4
    // onward. For example a previous value of 80 and an entry of 3 give 80 - 3 - 6 = 71. Only the
    // low eight bits of each value are stored.
    byte[] table = stringTable;
    int start = index + 4;
    int value = first + 10;
    // lengthDelta must be below 24, or the allocation or first store throws, and index + 4 + size
    // - 2 must stay inside the table.
    int size = 24 - lengthDelta;
    byte str[] = new byte[size];
    int last = size - 1;
    int idx;
    int pos;
    if (table == null) {
      idx = 0;
      pos = start;
      pos++;
      value = start - value - 6;
    }
    else {
      idx = 0;
      pos = start;
    }
    while (true) {
      str[idx] = (byte) value;
      // new String(bytes, 0) puts a zero high byte on each char, so each byte becomes one char
      // from 0x00 to 0xFF.
      if (idx == last) return new String(str, 0);
      idx++;
      int diff = value - table[pos];
      pos++;
      value = diff - 6;
    }
  }

  private final static byte stringTable[] = {
      64, 32, 33, -58, -11, -3, -4, -14, 55, -78, 15, -17, -3, -1, -6, -3, -25, 9, 49, -68, 1, -23, 11, -13, 70, -35, 23, -7, -5, 3, -17,
      11, -19, -12, 64, -65, -11, 2, -15, 73, -35, 23, -16, -9, 6, -14, -11, -3, -4, -14, 55, -72, 5, -19, 3, -12, 5, 62, -35, 23, 77,
      -16, -9, 6, -14, 55, -57, -8, -6, -8, -20, -6, 77, -35, 23, -11, -3, -4, -14, 55, -57, -8, -6, -8, -20, -6, 63, -68, 1,
      -23, 11, -13, 70, -35, 23, -17, 11, -19, -12, 64, -75, 8, -19, -10, 7, 0, -8, 63, -35, 23, -16, -6, -8, 10, 49, -60,
      -3, -25, 9, 63, -35, 23, -17, 11, -19, -12, 64, -76, 9, -25, -2, 78, -35, 23, -6, -6, -6, 70, -38, -6, 26, -61, -6, -16,
      -9, 6, -14, 55, -57, -8, -6, -8, -20, -6, 63, -68, 1, -23, 11, -13, 70, -35, 23, -11, -3, -4, -14, 55, -65, -13, 60,
      -68, 1, -23, 11, -13, 70, -35, 23, -6, -6, -6, 69, -37, -6, 25, -60, -6, -1, 17, -6, 8, -57, -6, 45, -63, -6, 15, -17,
      -3, -1, -6, -3, -25, 9, 49, -61, -15, 4, 62, -35, 23, -17, 11, -19, -12, 64, -57, -8, -6, -8, -20, -6, 77, -35, 23,
      -17, 11, -19, -12, 64, -60, -17, -4, 6, -14, -11, 72, -35, 23, -17, 1, -19, -8, 15, -17, -3, -1, -6, -3, -25, 9, 49,
      -58, -9, -8, -8, -11, 72, -35, 23, -17, 11, -19, -12, 64, -65, -13, 9, -9, -6, -20, 7, -20, -6, 77, -35, 23
  };
  /**
   * Mutable and shared by all instances; toString passes values derived from it to decodeString,
   * so assigning it changes the text produced.
   */
  private static int mask = 14;
}
