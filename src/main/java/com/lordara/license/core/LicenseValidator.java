/*
 * Checks a list of LicenseInfo entries and prints a message through an OutputHandle for each
 * problem it finds. The constructor copies the caller's entries, folds the first entry carrying
 * one particular product name into all the others, and drops that entry; whether such an entry was
 * found is kept in valid. checkReady reports that result. validateEntries checks the fields and
 * date windows of each entry, and checkDuplicates checks entries that share a product. Each check
 * walks every entry and keeps going after a failure, so all problems are printed before false is
 * returned.
 */
package com.lordara.license.core;

import com.lordara.license.cons.OutputHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

final class LicenseValidator 
{
  private static final short[] scrambledTable = {70, 95, 109, -106, 14533, 30, 12, -10, -21452, 7450, -4504, 1181, 2713, 14553, 56,
            -13366, -6467, 19826, -14628, -3811, 18369, -16127, 1774, 3392, -3931, 957, -4087, 18001, -16127, 1774,
            -5116, 19457, -19250, 873, -1092, 19457, 30, 12, -10, -21580, 21533, -14941, -788, -4080, 25, 19783, -39,
            -4, 49, -2, -33, -21411, 7450, -1928, 1765, -447, 14553, -20341, 7395, -8487, 1061, 20357, -10927, -8830,
            19748, 30, 12, -10, -18128, 18081, -14494, -3939, 7472, -4718, -20, 837, 14855, -39, -4, 49, -2, -33,
            -14511, 14505, -21521, 6959, 14553, -17647, 1957, 4737, 10941, -21350, 6640, 14701, -21411, 7450, -1112,
            4125, 10941, 5, -10, -14576, -3811, 18369, -14507, -1182, 4745, -8868, 25, 19783, 14533, -16135, -731, 1117,
            15745, -14722, -4840, 19554, -17831, 17816, -14494, -3939, 3916, 14505, -19999, 1398, -872, 4525, -790,
            -4080, 25, 19783, -17, -25, -4, 49, -2, -33, -13307, 2713, 10585, -21283, 3241, -51, 18081, -14623, 3665,
            -3951, 14897, -14494, -3939, 3868, 14553, -21143, 6678, 3521, -8868, 25, 19783, 14533, -10731, -5015, 4113,
            11662, 4, -21459, 7450, -4504, 1181, 2713, 14553, 56, -13366, -6467, 19826, -14628, -3811, 18369, -16127,
            1774, 3392, -3931, 957, -4087, 18001, -19250, 873, -1092, 19457, -10731, -5015, 4113, 11662, 4, -51, -21521,
            7007, 14505, -14941, -788, -4080, 25, 19783, -39, -4, 49, -2, -33, -21411, 7450, -1928, 1765, -447, 14553,
            -20341, 7395, -8487, 1061, 20357, -19747, 3518, 16220, -10731, -5015, 4113, 11662, 4, -18135, 18081, -14494,
            -3939, 7472, -4718, -20, 837, 14855, -39, -4, 49, -2, -33, -14511, 14505, -21521, 6959, 14553, -17647, 1957,
            4737, 10941, -21350, 6640, 14701, -21411, 7450, -1112, 4125, 10941, 5, -10, -14576, -3811, 18369, -14507,
            -1182, 4745, -8868, 25, 19783, 14533, -14595, 3973, -10363, -559, 121, 7450, -4504, 1181, 2713, 14553, 56,
            -13366, -6467, 19826, -14628, -3811, 18369, -16127, 1774, 3392, -3931, 957, -4087, 18001, -16127, 1774,
            -5116, 19457, -14595, 3973, -10363, -559, 6969, 14557, -10783, -3675, 14449, -15687, -59, 3765, -8383, 6457,
            -1039, 14925, -14595, 3973, -339, -2971, 13917, -15065, -664, -4080, 25, 19783, -39, -4, 49, -2, -33,
            -21411, 7450, -1928, 1765, -447, 14553, -20341, 7395, -8487, 1061, 20357, -14595, 3973, -335, 10945, -20355,
            6457, -4195, 18081, -14494, -3939, 7472, -4718, -20, 837, 14855, -14548, 14533, -14343, 3389, 10945, -14350,
            1069, -1236, 14505, -14941, -6377, 21309, -1, -10845, -3874, 14708, -14350, -2852, 17193, -11990, -3756,
            4113, 11623, -10936, -6855, 17780, -14494, -3939, 3916, 14505, -14941, -788, -4080, 25, 19783, -17, -25, -4,
            49, -2, -33, -14343, 3389, 10945, -14350, 1069, -1236, 14505, -16835, 2517, -179, -5367, 5929, 13917,
            -10702, -3808, 3549, -4718, -20, 837, 14855, -17, -25, -4, 49, -2, -33, -14343, 3389, 10945, -14350, 1069,
            -1236, 14505, -14941, -4917, -1556, 6894, 14505, -17989, -1789, 1933, 17833, -1, -10845, -3874, 14708,
            -14350, -2852, 17193, -11990, -3756, 4113, 11623, -10936, -6855, 3224, 14553, -14494, -3939, 7472, -3951,
            -115, 15009, -10938, -8868, 25, 19783, -11034, -4911, 15938, -64, -21294, 9405, -5176, 17053, -14494, -3939,
            3916, 14505, -19999, 1398, -872, 4525, -790, -4080, 25, 19783, -17, -25, -4, 49, -2, -33, -10975, -4911,
            15877, -14494, -3939, 1368, 17053, -14494, -5312, 25, 19783, -39, -4, 49, -2, -33, -21294, 9405, -5176,
            17053, -14494, -3939, 3868, 14553, -16131, 4026, 1144, -3951, 14897, -19635, 5121, 2489, -6071, 18081,
            -14494, -3939, 7472, -4718, -20, 837, 14855, 14533, -14595, 3973, -10363, -559, 121, 7450, -4504, 1181,
            2713, 14553, 56, -13366, -6467, 19826, -14628, -3811, 18369, -16127, 1774, 3392, -3931, 957, -4087, 18001,
            -16127, 1774, -5116, 19457, -14595, 3973, -10363, -559, 21588, -14297, -4028, 18318, -14564, -11, 14505,
            -14941, -788, -4080, 25, 19783, -39, -4, 49, -2, -33, -21411, 7450, -1928, 1765, -447, 14553, -20341, 7395,
            -8487, 1061, 20357, -19747, 3518, 16220, -14595, 3973, -10363, -559, 21588, -14297, -4028, 18318, -14564,
            -59, 14553, -14494, -3939, 7472, -4718, -20, 837, 14855, -39, -4, 49, -2, -33, -14511, 14505, -21521, 6959,
            14553, -17647, 1957, 4737, 10941, -21350, 6640, 14701, -21411, 7450, -1112, 4125, 10941, 5, -10, -14576,
            -3811, 18369, -14507, -1182, 4745, -8868, 25, 19783, 14533, -21411, 7450, -164, -6863, 20973, -14494, -3939,
            3916, 14505, -19999, 1398, -872, 4525, -790, -4080, 25, 19783, -17, -25, -4, 49, -2, -33, -14494, -3939,
            -3094, 7007, 14505, -14941, 371, -3275, 17833, -20979, 3781, 17197, -18491, 6349, -2367, -1195, 15681,
            -12999, -87, -1851, -3079, 2121, 4974, 10909, -14576, -3811, 18369, -14507, -1182, 4745, -8868, 25, 19783,
            -14906, -3279, 18125, -12755, -5078, 3449, 14373, 49, -64, -19530, 5024, 14497, -14343, 3177, 11165, 9, -5,
            -3, -1, -4, -14906, -3279, 18178, -64, -21202, 6678, 14517, -64, -11034, -4911, 15938, -64, -14940, 14925,
            -17966, 7001, 12, 10941, -19747, 3518, 1712, 14505, -17787, 7053, -210, -8868, 25, 19783, -17, -25, -4, 49,
            -2, -33, -19530, 5024, 14497, -14343, 3177, -3771, 14925, -19250, 873, -1092, 19457, 38, 4, -21587, 21533,
            -21514, 5785, -4080, 25, 19769, 10, -16, -1, -14906, -3279, 18125, -14358, 1069, -840, -1771, 15886, 49,
            -64, -14343, 3177, 11165, 14533, -14595, 3973, -10363, -559, 121, 7450, -4504, 1181, 2713, 14553, 56,
            -13366, -6467, 19826, -14628, -3811, 18369, -16127, 1774, 3392, -3931, 957, -4087, 18001, -16127, 1774,
            -5116, 19457, -14595, 3973, -10363, -559, 21588, -15746, 1202, 14537, -14564, -11, 14505, -14941, -788,
            -4080, 25, 19783, -39, -4, 49, -2, -33, -21411, 7450, -1928, 1765, -447, 14553, -20341, 7395, -8487, 1061,
            20357, -19747, 3518, 16220, -14595, 3973, -10363, -559, 21588, -15746, 1202, 14537, -14564, -59, 14553,
            -14494, -3939, 7472, -4718, -20, 837, 14855, -39, -4, 49, -2, -33, -14511, 14505, -21521, 6959, 14553,
            -17647, 1957, 4737, 10941, -21350, 6640, 14701, -21411, 7450, -1112, 4125, 10941, 5, -10, -14576, -3811,
            18369, -14507, -1182, 4745, -8868, 25, 19783, 14533, -19551, 1677, 3361, -3318, 17816, -14494, -3939, 3916,
            14505, -19999, 1398, -872, 4525, -790, -4080, 25, 19783, -17, -25, -4, 49, -2, -33, -14511, 14505, -10934,
            -6855, 3220, 14557, -10975, -4911, 15877, -14494, -3939, 2180, 5310, -3563, -5312, 25, 19783, -39, -4, 49,
            -2, -33, -21294, 9405, -5176, 17053, -14494, -3939, 3868, 14553, -21143, 6678, 3521, -8868, 25, 19783,
            -14940, 14925, -17966, 7001, 12, 10941, -19747, 3518, 1712, 14505, -17787, 7053, -210, -8868, 25, 19783,
            -17, -25, -4, 49, -2, -33, -10731, -5015, 4113, 11662, 4, -21459, 7450, -4504, 1181, 2761, 14505, 56,
            -21470, 7450, -1112, 4125, 10994, -64, -16226, 4120, -2407, 14501, -10955, -9411, 20357, -14511, -1718,
            1684, 14533, -19530, 5024, 157, 3177, -3403, 14557, -14255, -203, 3505, 10941, -15883, 15877, -14941, -788,
            -4080, 25, 19783, -39, -4, 49, -2, -33, -17051, 6073, -3763, 3781, 10945, -19530, 5024, 157, 3177, 11157,
            -14350, -2852, -2659, 19849, -16246, 1900, 3385, -4718, -20, 837, 14855};

  /**
   * Only read in checkDuplicates, where it shapes decode arguments; the shown code never assigns
   * it.
   */
  private static int seed = 191;

  /**
   * Holds the copies made in the constructor, so merging into and removing from this list leave
   * the caller's list as it was.
   */
  private ArrayList entries = null;
  private OutputHandle output = null;
  /**
   * True only when removeDuplicateRoot found its entry; read by checkReady.
   */
  private boolean valid = false;

  LicenseValidator(ArrayList entries, OutputHandle output)
  {
    this.entries = new ArrayList();
    for (int i=0; i<entries.size(); ++i)
    {
      // Each element must be a LicenseInfo, or the cast throws ClassCastException out of the
      // constructor.
      this.entries.add(((LicenseInfo)entries.get(i)).copy());
    }
    // This runs before output is set; removeDuplicateRoot prints nothing, so the still-null output
    // is not used here.
    this.valid = removeDuplicateRoot();
    this.output = output;
  }

  // Decodes a string kept in scrambledTable.
  private static String decode(int start, int size, int offset)
  {
    // The arguments set the start point. value begins at -14504 minus start, the first table index
    // read is 967 minus offset, and the result has 116 minus size characters; for example, size
    // 111 gives 5 characters, and offset 250 starts reading at index 717.
    int index = 966 - offset;
    int length = 116 - size;
    short[] table = scrambledTable;
    int value = -14504 - start;
    char[] buffer = new char[length];
    int end = length - 1;
    int pos = 0;
    if (table == null)
    {
      pos = 0;
      value = index + end + 3;
    }
    while (true)
    {
      // Each character is the running sum cut to 16 bits by the char cast; every further step adds
      // the next table entry plus 3.
      buffer[pos] = (char)value;
      ++index;
      if (pos == end) return new String(buffer);
      ++pos;
      value += table[index] + 3;
    }
  }

  private boolean removeDuplicateRoot()
  {
    // Only the first entry whose product equals the decoded name is used as comp.
    LicenseInfo comp = null;

    for (int i=0; i<entries.size(); ++i)
    {
      LicenseInfo candidate = (LicenseInfo)entries.get(i);
      if (!candidate.getProduct().equals(decode(-14571, scrambledTable[2] + 1, 250))) continue;
      comp = candidate;
      break;
    }

    // With no such entry the list stays exactly as copied, and valid becomes false.
    if (comp == null) return false;

    for (int i=0; i<entries.size(); ++i)
    {
      LicenseInfo item = (LicenseInfo)entries.get(i);
      // Every entry whose product differs from that name takes data from comp through mergeFrom;
      // other entries carrying the same name get no merge.
      if (!item.getProduct().equals(decode(-14571, scrambledTable[2] + 1, 250))) item.mergeFrom(comp);
    }
  
    // remove(Object) drops only the first element equal to comp, so later entries with the same
    // product stay in the list.
    entries.remove(comp);

    return true;
  }

  /**
   * Prints one line for each entry whose company is null or whitespace only; it returns nothing,
   * so validateEntries does not fail on these.
   */
  private void reportBlankValue()
  {
    LicenseInfo item = null;
    String value = null;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      value = item.getCompany();
      if ((value == null) || (value.trim().equals("")))
      {
        int key = scrambledTable[367] + 1;
        // The message layout shared by the checks below: a decoded prefix, the product, a decoded
        // separator, the company, another separator, and then a decoded text that the last decode
        // call selects.
        String msg = decode(scrambledTable[270], 111, 241)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(key, key | 0x42, 857);
        try
        {
          output.println(msg);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Works like reportBlankValue but tests getVersion; only the closing decoded text differs.
   */
  private void reportBlankAlias()
  {
    LicenseInfo item = null;
    String value = null;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      value = item.getVersion();
      if ((value == null) || (value.trim().equals("")))
      {
        int key = scrambledTable[367] + 1;
        String msg = decode(scrambledTable[270], 111, 241)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(key, key | 0x3a, 322);
        try
        {
          output.println(msg);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  private boolean checkRequiredFlags()
  {
    LicenseInfo item = null;
    boolean ok = true;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      // Only entries with type 2 need a feature list; all other types are skipped.
      if (item.getType() != 2) continue;
      if (item.getFeatures() == null)
      {
        String msg = decode(scrambledTable[270], 111, 245)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(scrambledTable[367] + 1, scrambledTable[99], 808);
        try
        {
          output.println(msg);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        ok = false; 
      }
    }
    return ok;
  }

  /**
   * Only entries with level 2 are checked: each needs a release date and an update date, and the
   * current time is compared against that window.
   */
  private boolean checkDateWindows()
  {
    LicenseInfo item = null;
    Date now = null, start = null, end = null;
    boolean ok = true;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      if (item.getLevel() != 2) continue;
      // now is taken again for each entry, so entries later in the list are compared against a
      // slightly later time.
      now = new Date(); start = item.getReleaseDate(); end = item.getUpdateDate();
      if (start == null)
      {
        int key = scrambledTable[367] + 1;
        String msg = decode(scrambledTable[270], 111, 245)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(key, key, key | 0xaf);
        try
        {
          output.println(msg);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // A missing start date fails whatever the end date is.
        ok = false; 
      }
      else if (end != null)
      {
        // An entry outside its date window is only reported.
        if ((now.compareTo(start) < 0) || (now.compareTo(end) > 0))
        {
          int key = scrambledTable[367] + 1;
          String msg = decode(scrambledTable[270], 111, 245)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(key, key | 0x1d, 698);
          try
          {
            output.println(msg);
          }
          catch(Exception e3)
          {
            e3.printStackTrace();
          }
        }
      }
      else
      {
        // A start date with no end date also fails, so an open-ended window is never accepted.
        int key = scrambledTable[367] + 1;
        String msg = decode(scrambledTable[270], 111, 245)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(key, key, key | 0x1b5);
        try
        {
          output.println(msg);
        }
        catch(Exception exception)
        {
          exception.printStackTrace();
        }
        ok = false;
      }
    }
    return ok;
  }

  /**
   * Works like checkRequiredFlags, but the entries are picked by status 2 and the tags list is
   * required.
   */
  private boolean checkOptionalFlags()
  {
    LicenseInfo item = null;
    boolean ok = true;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      if (item.getStatus() != 2) continue;
      if (item.getTags() == null)
      {
        String msg = decode(scrambledTable[270], 111, 245)+item.getProduct()+decode(-14544, -scrambledTable[457], 265)+item.getCompany()+decode(-14545, -scrambledTable[457], 265)+decode(scrambledTable[367] + 1, scrambledTable[717], 963);
        try
        {
          output.println(msg);
        }
        catch(Exception e2)
        {
          e2.printStackTrace();
        }
        ok = false;
      }
    }
    return ok;  
  }

  /**
   * Returns the removeDuplicateRoot result; when it is false, one message is printed first.
   */
  final boolean checkReady()
  {
    if (!valid)
    {
      short start = scrambledTable[270];
      int mask = start & 0x30;
      String msg = decode(start, mask, mask | 0x1c8);
      try
      {
        output.println(msg);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return false;
    }
    return true;
  }

  /**
   * Fails each entry whose user is null or blank, then runs the other checks over the whole list.
   */
  final boolean validateEntries()
  {
    LicenseInfo item = null;
    String value = null;
    boolean ok = true;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      value = item.getUser();
      if ((value == null) || (value.trim().equals("")))
      {
        int key = scrambledTable[367] + 1;
        int keyMask = key | 0x37;
        String msg = decode(scrambledTable[270], 111, 237)+ item.getProduct() + decode(key, keyMask, keyMask + 5);
        try
        { 
          output.println(msg);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        ok = false;
      }
    }
    // These two only print; their findings never change the result.
    reportBlankValue();
    reportBlankAlias(); 
    // Writing check() ? ok : false instead of ok && check() makes every check run even after an
    // earlier failure, so all their messages are printed.
    ok = ((checkRequiredFlags())?ok:false);
    ok = ((checkDateWindows())?ok:false);
    ok = ((checkOptionalFlags())?ok:false);
    return ok;
  }

  /**
   * Checks two things: that each entry has at least one usable setting, and that entries sharing a
   * product do not clash.
   */
  final boolean checkDuplicates()
  {
    LicenseInfo item = null, other = null;
    boolean ok = true;
    for (int i=0; i<entries.size(); ++i)
    {
      item = (LicenseInfo)entries.get(i);
      // Each flag needs both a field other than -1 and its matching data present.
      boolean iconst = (item.getStatus() != -1) && 
                       (item.getTags() != null);
      boolean ivar = (item.getVariant() != -1) &&
                     (item.getDomains() != null);
      boolean ilev = (item.getLevel() != -1) && 
                     (item.getReleaseDate() != null) &&
                     (item.getUpdateDate() != null);
      boolean itype = (item.getType() != -1) &&
                      (item.getFeatures() != null);
  
      // An entry with none of the four flags and no region fails, but it is still compared against
      // the others below.
      if (!iconst && !ivar && !ilev && !itype && (item.getRegion() == null))
      {
        String msg = decode(scrambledTable[270], 102, seed-3)+item.getProduct()+decode(-14545, 7, 612);
        try
        {
          output.println(msg);
        }
        catch(Exception exception)
        {
          exception.printStackTrace();
        }
        ok = false;
      }
      // Starting j at i and skipping i itself visits each pair once, with the earlier entry as
      // item; 3 entries give 3 pairs, and n entries give n(n-1)/2.
      for (int j=i; j<entries.size(); ++j)
      {
        if (i==j) continue;
        other = (LicenseInfo)entries.get(j);
        if (!item.getProduct().equals(other.getProduct())) continue;
        // If either side has type 2, the pair passes unless their feature names overlap.
        if ((item.getType() == 2) || 
            (other.getType() == 2))
        {
          List ifs = item.getFeatures();
          List ofs = other.getFeatures();
          // A missing feature list on either side skips the pair without a message.
          if ((ifs == null) || (ofs == null)) continue;
          ArrayList ifs2 = new ArrayList(),
                    ofs2 = new ArrayList();
          for (int x=0; x<ifs.size(); ++x)
          {
            String ns = (String)ifs.get(x);
            // Each feature string is split on a decoded set of delimiter characters, and each
            // token is cut at the first occurrence of a decoded separator, so only the text before
            // it counts as the name.
            StringTokenizer nt = new StringTokenizer(
                                        ns, decode(scrambledTable[18], -scrambledTable[457], 233));
            while (nt.hasMoreTokens())
            {
              String tk = nt.nextToken();
              int inx = tk.indexOf(decode(-14539, -scrambledTable[457], 437));
              if (inx != -1) tk = tk.substring(0, inx);
              ifs2.add(tk);
            }
          }
          for (int x=0; x<ofs.size(); ++x)
          {
            String ns = (String)ofs.get(x);
            StringTokenizer nt = new StringTokenizer(
                                        ns, decode(scrambledTable[18], -scrambledTable[457], 233));
            while (nt.hasMoreTokens())
            {
              String tk = nt.nextToken();
              int inx = tk.indexOf(decode(-14539, -scrambledTable[457], 437));
              if (inx != -1) tk = tk.substring(0, inx);
              ofs2.add(tk);
            }
          }
          // Every matching pair of names is reported, so a name listed twice on one side gives two
          // messages and still fails.
          for (int x=0; x<ifs2.size(); ++x)
          {
            for (int z=0; z<ofs2.size(); ++z)
            {
              String name = (String)ifs2.get(x);
              if (name.equals((String)ofs2.get(z)))
              {
                short start = scrambledTable[270];
                String msg = decode(start, start & 0x166, 265)+ item.getProduct()+decode(-14545, scrambledTable[0], 233)+ name + decode(-14538, -scrambledTable[457], 437);
                try
                {
                  output.println(msg);
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
                ok = false;
              }
            }
          }
        }
        else
        {
          // Two same-product entries where neither has type 2 fail outright, with one message for
          // the pair.
          short start = scrambledTable[270];
          String msg = decode(start, start & 0x166, 265)+ item.getProduct()+decode(-14545, seed & 0x55, scrambledTable[367] + 1);
          try
          {
            output.println(msg);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          ok = false;
        }
      }
    }
    // false if any entry lacked settings or any pair clashed.
    return ok;
  }
}
