/*
 * Loads a properties file, caches it by path, and reuses the cached copy while the file's
 * modification time is unchanged. The cache is static and shared by all instances. Each cached
 * Properties stores its file time under a decoded key, and configFileCompare reads that key to
 * decide whether to reload. Every fresh load also passes the properties to PropertyConfigurator.
 * Any load failure surfaces as an Exception with one fixed decoded message.
 */
package com.lordara.inibase.misc;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConfiguration {
	
	   /**
	    * decodeString adds each entry plus 2246 to the previous character code, so -2246 repeats a
	    * character and -2245 raises it by one.
	    */
	   private static final short[] encodedShorts = {
		            107, 122, 115, 118, -2256, -2257, -2188, -2241, -2251, -2235, 
		            -2261, -2248, -2241, -2267, -2218, -2240, -2249, -2261, -2244, -2300, 
		            -2206, -2250, -2264, -2243, -2267, -2215, -2223, -2228, -2298, -2227, 
		            -2249, -2249, -2212, -2249, -2251, -2251, -2248, -2229, -2315, -2220, 
		            -2241, -2251, -2236, -2264, -2241, -2247, -2248, -2212, -2233, -2244, 
		            -2295, -2212, -2237, -2240, -2261, -2233, -2320, -2206, -2209, -2265, 
		            -2236, -2249, -2252, -2304, -2192, -2231, -2255, -2228, -2318, -2181, 
		            -2244, -2249, -2245, -2257, -2233, -2244, -2257, -2250, -2232, -2314, 
		            -2220, -2241, -2251, -2252, -2212, -2233, -2244, -2295, -2212, -2237, 
		            -2240, -2261, -2233, -2314, -2180, -2244, -2249, -2245, -2257, -2233, 
		            -2244, -2257, -2250, -2232, -2245, -2241, -2258, -2245, -2241, -2253, 
		            -2245, -2260, -2225, -2257, -2242, -2254, -469, 561, -5206, -2254, 12262, 
		            -16498, -2446, 12206, -13198, -5214, 11674, -17308, -8608, -1182, 18126, -2258, 
		            -16745, -2303, 12310, -18126, 13634, -17184, -3031, -6323, -2218, 17540, -2245, 
		            -2246, -2244, -2263, -2216, -2261, -2247, -2243, -2244, -2284, -2213, -2245, 
		            -2246, -2244, -2263, -2265, -2244, -2245, -2245, -2246, -2244, -2263, -2216, 
		            -2258, -2260, -2233, -2242, -2263, -2233
		    };

		    /**
		     * This value is masked to form decodeString arguments: 119 & 0x1eb = 99, 119 & 28 =
		     * 20, 119 & 13 = 5.
		     */
		    private static int seed = 119;
		    /**
		     * Maps a file path to the Properties last loaded from it, including that load's time
		     * entry.
		     */
		    private static Properties loadedProperties = new Properties();
		    private String lastModifiedKey;
		  
		    /**
		     * Builds k + 7 characters starting at code i + 68. The index is advanced before each
		     * read, so the first entry used is at j + 5.
		     */
		    private static String decodeString(int i, int j, int k) {
		        int current = i + 68;
		        int index = j + 4;
		        short table[] = encodedShorts;
		        int length = k + 7;
		        char chars[] = new char[length];
		        int last = length - 1;
		        int pos = 0;
		        if (table == null) {
		            current = current + index + 2246;
		            pos = 0;
		        }
		        while (true) {
		            index++;
		            chars[pos] = (char) current;
		            if (pos == last) {
		                return new String(chars);
		            }
		            pos++;
		            current = current + table[index] + 2246;
		        }
		    }
		    
		  
		  public PropertiesConfiguration() {
		    // This decoded string names the entry that holds the file time, and it is also the
		    // object that configFileCompare locks on.
		    this.lastModifiedKey = decodeString(40, 105, 0);
		  }
		  
		  public Properties configFileCompare(String cFile) throws Exception {
		     
		    // File.lastModified gives 0 for a missing file, so a missing path compares as "0" and
		    // then fails in loadProperties.
		    String lm = String.valueOf(new File(cFile).lastModified());
		    synchronized(lastModifiedKey) {
		      Properties properties = (Properties)loadedProperties.get(cFile);
		      // The cache is reused only when the stored time string equals the current one. Any
		      // difference, newer or older, forces a reload.
		      boolean flag = properties != null && ((String)properties.get(lastModifiedKey)).equals(lm);
		      if(flag) {//변경이 없다.
		    	  System.out.println(decodeString(42, seed & 0x1eb, 0));
		      } else {//변경
		        properties = loadProperties(cFile);
		        // The time entry is added after loading, so it overwrites any same-named key from
		        // the file and appears in the Properties returned to callers.
		        properties.put(lastModifiedKey, lm);
		        loadedProperties.put(cFile, properties);
		      }
		      return properties;
		    }
		  }
		  
		  private static Properties loadProperties(String cFile) throws Exception {
		    File file = new File(cFile);
		    InputStream fileStream = null;
		    InputStream bufferedStream = null;
		    Properties properties = new Properties();
		    try {
		      if(file.exists() && file.canRead()) {
		        fileStream = new FileInputStream(file);
		        bufferedStream = new BufferedInputStream(fileStream);
		        properties.load(bufferedStream);
		      }
		      else {
		        // This throw is caught just below and rethrown with the same message, so callers
		        // cannot tell a missing file from a read error.
		        throw new Exception(decodeString(-16160, 111, seed & 28));
		      }
		    } catch (Exception e) {
		      // any failure while opening or reading is reported with the same message
		      throw new Exception(decodeString(-16160, 111, seed & 28));
		    } finally {
		      // Each close is wrapped in its own try, so a failed close neither stops the other
		      // close nor replaces the result.
		      if(bufferedStream!=null) {
		        try {
		          bufferedStream.close();
		        } catch (Exception ignored) {}
		      }
		      if(fileStream!=null) {
		        try {
		          fileStream.close();
		        } catch (Exception ignored) {}
		      }
		    }  
		
		    // This call runs only on a fresh load, never on a cache hit. It also runs before
		    // configFileCompare adds the time entry.
		    PropertyConfigurator.configure(properties);
		
		    return properties;
		  }
		  
		  public static void main(String args[]) throws Exception {
		    
		    PropertiesConfiguration propertiescon = new PropertiesConfiguration();
		    // Loads one decoded path and prints two of its values.
		    Properties properties = propertiescon.configFileCompare(decodeString(0, -1, 94));
		    System.out.println(properties.getProperty(decodeString(11, 155, seed & 13)));
		    
		    System.out.println(properties.getProperty(decodeString(11, 137, 12)));
		  }
		}
