/*
 * Caches X.509 CRLs in memory and on disk, with one subdirectory per distribution-point name,
 * named by the hex digest of that name, and separate files for base and delta CRLs. getInstance
 * builds one shared instance from an optional properties file and fills in defaults for the store
 * path, hash algorithm, memory caching, auto-clearing and debug output. loadCRL turns a
 * distribution point into candidate general names with extractGeneralNames and looks each one up
 * with findCRL. When a CRL is missing or past its next update, it calls storeCRL to fetch and
 * write it, then looks again. The property keys it reads, the file and provider names and its
 * error messages are built at runtime by decodeString from a shared byte table.
 */
package com.lordara.cpv.crl.manager;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.crl.CRLAutoClear;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.DistPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Provides a way to access Cached CRLs. 
 * @see com.lordara.cpv.crl.CRLAutoClear 
 * 
 */
public class CRLStoreManager {
    
    /**
     * Property key ("crl.store.path")
     */ 
    public static final String PATH_CRL_STORE = "crl.store.path";
    
    /**
     * Property key ("CRLStorePath")
     */   
    public static final String PATH_CRL_STORE_SF = "CRLStorePath";
    
    /**
     * Property key ("default.hashAlg")
     */       
    public static final String HASH_ALGORITHM = "default.hashAlg";
    
    /**
     * Property key ("HashAlgorithm")
     */       
    public static final String HASH_ALGORITHM_SF = "HashAlgorithm";
    
    /**
     * Property key ("memory.cache.use")
     */       
    public static final String USE_MEMORY_CACHE = "memory.cache.use";
    
    /**
     * Property key ("MemoryCacheUse")
     */       
    public static final String USE_MEMORY_CACHE_SF = "MemoryCacheUse";
    
    /**
     * Property key ("CRLAutoClear")
     */         
    public static final String CRL_AUTO_CLEAR = "CRLAutoClear";
    
    /**
     * Property key ("CRLErrorDebug")
     */     
    public static final String CRL_ERROR_DEBUG = "CRLErrorDebug";
    
    /**
     * Default storage directory name ("lordara_crl")
     */           
    public static final String DEFAULT_PATH_CRL_STORE_SF = "lordara_crl";

    /**
     * Path of the loaded properties file
     */                                                               
    private String storePath;
    
    /**
     * Hash algorithm used to name the cache directories
     */
    private String hashAlgorithm;
    
    /**
     * Memory Cache 
     */                                                                   
    private Hashtable memoryCache = new Hashtable();
    
    /**
     * Properties Object
     */                                                                       
    private Properties properties = new Properties();
    
    /**
     * Memory Cache is used when it is true.
     */                                                                           
    private boolean useMemoryCache = false;

    /**
     * The single shared instance. getInstance creates and configures it lazily under the class
     * lock, and later calls reuse it unchanged.
     */
    private static CRLStoreManager instance;
    /**
     * Deltas read by decodeString. Each call depends on exact positions in this table, so
     * changing, inserting or reordering entries changes every string built from it. Static
     * initializers run in textual order, so this field must stay above DEFAULT_PATH_CRL_STORE,
     * which reads it.
     */
    private static final byte[] lookupTable = {5, -55, -80, 103, -10, -6, -15, 38, -4, 12, -14, -1, 6, 16, -5, 8, 16, -5, -6, 46, 1, -2, 4, -45, 34, -2, 20, -13, -7, 9, 3, 4, 8, -74, 54, -1, 3, 6, -2, -54, 72, -1, -13, 4, 4, -6, -54, 70, -13, 12, -14, 18, -16, 20, -4, 4, -12, 13, -7, -18, 20, 8, -10, 20, -10, 14, -16, -16, 28, -43, 16, -5, -2, 43, 1, 3, -15, 14, -81, 71, 4, -3, 8, -7, -67, 68, -1, 14, 1, 2, 6, -83, 67, 4, -68, 71, 10, 7, -6, -9, -53, -13, 42, 44, -83, 78, 9, -1, 2, -83, 67, 4, -68, 81, 3, -12, 15, -13, 10, 7, -83, 88, -14, -2, 10, -77, 71, 16, -8, 1, -29, 20, 13, -7, -68, 71, 4, -3, 8, -7, -67, 80, -1, -3, 12, -14, 0, -53, 2, 2, -4, 21, -8, 9, -69, 59, -6, 19, -10, -38, 44, -4, 6, -4, 12, -14, -1, 6, -8, 22, -20, -50, 60, 7, -64, 71, -6, 4, -11, 6, 10, -26, 2, 8, 9, -18, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 74, 11, 1, 3, -15, 14, -81, 79, -12, 13, -7, -68, 74, 11, -82, 79, 8, -8, 1, -61, -16, -5, -2, 43, 1, 3, -15, 14, -81, 74, 11, -82, 79, 8, -8, 1, -61, 26, 19, -10, -38, 44, -4, 9, 4, -8, 12, -11, 6, -41, 8, -4, 10, 54, -20, 9, 4, -10, 2, 11, -6, -68, 36, 16, -5, -43, 68, -1, 14, 1, 2, 6, -83, 67, 4, -68, 71, 10, 7, -6, -9, -53, -7, -2, 16, 25, 9, 3, 4, 8, -53, 31, 3, 6, -2, -15, 31, -13, 16, -5, -61, 70, 2, -4, 4, -12, -54, 67, -14, 20, -11, -1, -13, 14, -67, 59, 8, -1, -7, 0, -13, -13, 6, -4, 12, -14, -1, 6, -8, 5, 16, -5, 16, -5, 8, 34, -4, 4, -12, -20, 18, 20, -11, -86, 38, 38, -4, 12, -14, -1, 6, -20, -10, 13, 1, -3, 3, 30, 1, 6, -35, 18, 20, -11, 22, 3, 14, 3, -20, 6, 2, 8, 9, -18, -50, 54, 16, -5, 16, -5, -10, 53, 0, -4, -43, 42, -6, -3, 18, -12, 13, -7, -18, 20, 8, -10, 20, -10, 14, -16, -16, 28, -43, 16, -5, -2, 43, 1, 3, -15, 14, -81, 74, 11, -82, 79, 8, -8, 1, -61, -16, -5, -2, 43, 1, 3, -15, 14, -81, 68, 13, 0, 7, -18, 9, 6, 6, -82, 80, 0, -1, 14, -88, 80, 0, -8, -68, 69, 6, 11, 2, -10, 6, -6, 15, -11, 11, -10, -2, 0, -67, 79, -12, 13, -7, -68, 88, -14, -2, 10, -77, 86, -1, -13, -68, 79, -12, 13, -7, -18, 20, 8, -10, 20, -10, 14, -16, -16, 28, -43, 16, -5, -2, 43, 1, 3, -15, 14, -67, 3, 14, 3, -69, 54, 16, -5, -16, -5, -2, 43, 1, 3, -15, 14, -81, 78, 9, -1, 2, -83, 67, 4, -68, 66, -64, 69, 6, 10, -12, -1, 18, -4, 4, 8, -88, 79, -12, 13, -7, -68, 88, -14, -2, 10, -77, 86, -1, -13, -68, 79, -12, 13, -7, -18, 20, 8, -10, 20, -10, 14, -16, -16, 28, -43, 16, -5, -2, 43, 1, 3, -15, 14, -67};     
    /**
     * Mixed into several decodeString offsets. Changing it shifts which table entries those calls
     * read, and it too must be set before DEFAULT_PATH_CRL_STORE is initialized.
     */
    private static int seed = 200;

    /**
     * Default CRL storage path
     */           
    public static final String DEFAULT_PATH_CRL_STORE = decodeString(57, 341, lookupTable[468]) +
                                                           System.getProperty(
                                                           decodeString(lookupTable[34], seed | 0x104, lookupTable[204])) +
                                                           decodeString(51, seed | 0x122, lookupTable[121] + 1);

    /**
     * Creates a manager without loading properties
     */                                                                           
    private CRLStoreManager(){
        // Delegates to the boolean constructor, which does nothing, so an instance made here
        // starts with empty properties and relies on getInstance for every default.
        this(false);
    }
    
    /**
     * Creates a manager and loads the properties from the given file
     */                                                                               
    private CRLStoreManager(String storePath){
        // Runs the no-argument chain first, so the field initializers for the cache and properties
        // are already in place before loading.
        this();
      try{
        this.storePath = storePath;
        FileInputStream pis = null;
        
        try{
            // Reads key=value pairs from the given file into properties. Keys that are absent are
            // later given defaults in getInstance.
            pis = new FileInputStream(this.storePath);
            properties.load(pis);
        }
        catch(Exception e){
            // A missing or unreadable file is only reported through Debug. Construction continues
            // with whatever was loaded, possibly nothing.
            Debug.handleException(e);
        }
        finally{
            // Close failures are ignored, including the case where the stream was never opened.
            try{pis.close();}catch(Exception fe){/**/}
        }
      }
      catch(Throwable ub){
          // The throwable is rethrown as-is, not wrapped, so callers see the original exception
          // type.
          throw rethrowUnchecked(ub);
      }
    }

    /**
     * Empty constructor; the flag is not used.
     * 
     * @param memCache unused flag
     */                                                                               
    private CRLStoreManager(boolean memCache){
        
    }

    /**
     * Decodes a string from the lookup table.
     */
    private static String decodeString(int start, int offset, int lengthKey){
        // The result has 93 minus lengthKey characters. The first character is start plus 48, and
        // each later character is the previous one plus the next table entry minus one. Reading
        // starts just after index 502 minus offset, so offset and lengthKey together select a
        // contiguous run of table entries.
        int length = 93 - lengthKey;
        int value = start + 48;
        byte[] table = lookupTable;
        int index = 502 - offset;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos;
        if(table == null){
            value = value + index - 1;
            pos = -1;
        }else{
            pos = -1;
        }
        while(true){
            pos++;
            index++;
            chars[pos] = (byte)value;
            if(pos == last){
                // Each byte becomes one char with a zero high byte, so only values 0 to 255
                // survive as written.
                return new String(chars, 0);
            }
            value = value + table[index] - 1;
        }
    }

    /**
     * Returns the cached CRL stored under the hashed CRL name
     * 
     * @param crlName CRL Name
     * @param isDeltaCRL Delta CRL 
     * @return X509CRL Returns the X509CRL Object, or null if it is not cached
     * @exception CRLManagerException throws CRL Object Exception
     */              
     private X509CRL findCRL(String crlName, boolean isDeltaCRL)
      throws CRLManagerException{

        try{
            String nm = null;
            // Delta CRLs get a suffix appended to the memory-cache key, so a base and a delta CRL
            // for the same name occupy separate entries. The on-disk directory is still derived
            // from crlName alone.
            if(isDeltaCRL)
                nm = crlName+decodeString(lookupTable[19] + 1, 322, lookupTable[121] - 1);
            else
                nm = crlName;

            // A memory hit returns immediately without touching the disk. A null stored value
            // falls through to the disk lookup.
            if(useMemoryCache){
                if(memoryCache.containsKey(nm)){
                    X509CRL crl = (X509CRL)memoryCache.get(nm);
                    if(crl != null){
                        return crl;
                    }
                }
            }

            // The store directory comes from the first key, or else from the second one.
            // getInstance sets the first key when both are absent, so one of them is normally
            // present.
            String crlStorePath = properties.getProperty(decodeString(51, 208, lookupTable[204]));
            File sp = null;
            if(crlStorePath != null){
                sp = new File(crlStorePath);
            }
            else{
                crlStorePath = properties.getProperty(decodeString(lookupTable[157], 174, lookupTable[113]));
                sp = new File(crlStorePath);
            }
            String changedName = null;
            try{
                // The directory name is the hex digest of the name's bytes under the configured
                // algorithm and provider. storeCRL computes it the same way, and any difference in
                // algorithm, provider or encoding would make stored files unfindable.
                MessageDigest md = MessageDigest.getInstance(hashAlgorithm, decodeString(lookupTable[282], 496, lookupTable[468]));
                String encoding = decodeString(lookupTable[7] - 1, 187, lookupTable[121] + 1);
                byte[] crlNamebytes = crlName.getBytes(encoding);

                md.update(crlNamebytes);

                byte[] digested = md.digest();
                changedName = Hex.dumpHex(digested);
            }catch(Exception e){
                Debug.handleException(e);
                throw new CRLManagerException(e);
            }

            String crlFileName = null;

            // Base and delta CRLs share the digest directory and are told apart only by this file
            // name.
            if(isDeltaCRL) crlFileName = decodeString(51, 141, lookupTable[204]);
            else crlFileName = decodeString(51, lookupTable[97], lookupTable[468] - 1);

            File crlDirectory = new File(sp, changedName);
            File crlPath = new File(crlDirectory, crlFileName);

            // If the directory or the file is missing, the method falls through to return null,
            // which loadCRL takes as a signal to fetch.
            if(crlDirectory.exists()) {
                if(crlPath.exists()){
                    FileInputStream fis = null;
                    try{
                        fis = new FileInputStream(crlPath);
                        // Parses the file with a certificate factory from the same provider used
                        // for hashing.
                        CertificateFactory cf = CertificateFactory.getInstance(decodeString(40, 257, lookupTable[121]), decodeString(lookupTable[282], 496, lookupTable[468]));
                        X509CRL crl1 = (X509CRL)cf.generateCRL(fis);

                        if(useMemoryCache){
                            // Caches under the same key checked above, so the next lookup for this
                            // name and delta flag skips the disk.
                            memoryCache.put(nm, crl1);
                        }
                        return crl1;
                    }
                    catch(Exception ge){
                        Debug.handleException(ge);
                        // A file that cannot be parsed is treated like a missing one, so loadCRL
                        // will refetch and overwrite it.
                        return null;
                    }
                    finally{
                        try{fis.close();}catch(Exception ie){/**/}
                    }
                }
            }

            return null;
        }catch(Throwable ub){
                // Checked exceptions such as CRLManagerException pass through this catch
                // unchanged.
                throw rethrowUnchecked(ub);
        }
    }

     /**
     * Returns the names of the stored CRLs
     * 
     * @return Enumeration of The loaded CRL Names
     */              
    private Enumeration listStoredNames(){
        // With memory caching on, only the keys currently held in memory are returned. These
        // include delta-suffixed keys and exclude CRLs that are only on disk.
        if((useMemoryCache) && (memoryCache.keys()!= null)){
            return memoryCache.keys();
        }
        Vector storedNames = new Vector();
        // Resolves the store directory with the same two-key fallback as findCRL.
        String crlStorePath = properties.getProperty(decodeString(51, 208, lookupTable[204]));
        File sp = null;

        if(crlStorePath != null){
            sp = new File(crlStorePath);
        }else{
            crlStorePath = properties.getProperty(decodeString(lookupTable[157], 174, lookupTable[113]));
            sp = new File(crlStorePath);
        }


        // listFiles gives null when the directory does not exist, which yields an empty
        // enumeration below.
        File[] storedCRLs = sp.listFiles();

        if(storedCRLs != null){
				for(int j = 0; j<storedCRLs.length; j++ ){
					// Only subdirectories count, and what is returned is their file-system names,
					// which are the digest strings written by storeCRL.
					if(storedCRLs[j].isDirectory()){
						String crlName = storedCRLs[j].getName();
						storedNames.add(crlName);
					}
			  }
        }

        return storedNames.elements();
    }

    /**
     * Parsing the Distribution Point of CRL Stream 
     * 
     * @param dp Distribution Points 
     * @param issuerDN issuer DN Name
     * @return General Name of Distribution Points 
     * @exception CRLManagerException CRL Object Result Exception
     */              
	private static GeneralName[] extractGeneralNames(DistPoint dp, Name issuerDN)
		throws CRLManagerException
	{
        // Collects candidate names in the order later tried by loadCRL and storeCRL.
        ArrayList gns = new ArrayList();

        //[STEP 1] CHECK "distributionPoint" VALUE OF DistributionPoint
        if(dp.containsFullName() || dp.getRDN() != null){
            // Non-empty fullName entries are copied as they are, and the relative-name path below
            // is then skipped.
            GeneralNames gns2 = dp.getFullName();
            if(gns2 != null && gns2.size() > 0){
                Enumeration vec_e = gns2.elements();
                while( vec_e.hasMoreElements() ){
                    gns.add((GeneralName)vec_e.nextElement());
                }
            }else{
                //now assumes "nameRelativeToCRLIssuer"
                if(dp.getRDN() != null){
                    // Without a full name, the relative name must be appended to a directory name
                    // taken from cRLIssuer or, if that is empty, from the certificate issuer DN.
                    RDN nameRelative2CRLIssuer = dp.getRDN();
                    GeneralName gn;

                    //[STEP 2] take the "cRLIssuer" attribute of "DistributionPoint"
                    GeneralNames crlIssuerNames = dp.getIssuer();
                    if(crlIssuerNames != null && crlIssuerNames.size() > 0){
                        //there must be only one
                        if(crlIssuerNames.size() == 1){
                            // Exactly one cRLIssuer entry is accepted, and it must be a non-null
                            // directoryName. Each other case throws with its own message.
                            GeneralName crlIssuerName = crlIssuerNames.elementAt(0);
                            if(!crlIssuerName.isNullName()){
                                // 4 is the directoryName type
                                if(crlIssuerName.getType() == 4){
                                    //[STEP 3] append "nameRelative2CRLIssuer" to "crlIssuerName"
                                    if(!nameRelative2CRLIssuer.isNull()){
                                        // Cloning keeps the appended RDN from altering the name
                                        // held by the distribution point.
                                        Name dn = (Name)((Name)crlIssuerName.getGeneralNameInterface()).clone();
                                        dn.add(nameRelative2CRLIssuer);
                                        gn = new GeneralName(dn);
                                        gns.add(gn);
                                    }else{
                                        // An empty relative name is rejected rather than producing
                                        // a name equal to the issuer.
                                        throw new CRLManagerException(decodeString(62, 117, -lookupTable[216]));
                                    }
                                }else{
                                    throw new CRLManagerException(decodeString(51, lookupTable[146], lookupTable[282]));
                                }
                            }else{
                                throw new CRLManagerException(decodeString(51, lookupTable[468], lookupTable[57]));
                            }
                        }else{
                            throw new CRLManagerException(decodeString(51, lookupTable[468], lookupTable[57]));
                        }
                    }
                    else{
                        //if dp does not have crlIssuerNames, use the given issuer DN
                        if(issuerDN != null && !issuerDN.isNullDN()){
                            // Cloning keeps the caller's issuer DN unchanged when the RDN is
                            // appended.
                            Name temp = (Name)issuerDN.clone();
                            temp.add(nameRelative2CRLIssuer);
                            gn = new GeneralName(temp);
                            gns.add(gn);
                        }else{
                            // Neither a cRLIssuer nor a usable issuer DN is available, so no name
                            // can be formed.
                            throw new CRLManagerException(decodeString(lookupTable[157], 317, -lookupTable[216]));
                        }
                    }

                }else{
                    // Reached when the full name is empty and there is no relative name to fall
                    // back on.
                    throw new CRLManagerException(decodeString(62, 447, lookupTable[146]));
                }

            }
        }else{
            //means cRLIssuer is directly needed
            GeneralNames gns2 = dp.getIssuer();
            // With no distributionPoint field, the cRLIssuer names are used directly as fetch
            // locations. An empty cRLIssuer is an error.
            if(gns2 != null && gns2.size() > 0){
                Enumeration vec_e = gns2.elements();
                while( vec_e.hasMoreElements() ){
                    gns.add((GeneralName)vec_e.nextElement());
                }
            }else{
                throw new CRLManagerException(decodeString(51, 286, lookupTable[197] + 1));
            }
        }



        return (GeneralName[])gns.toArray(new GeneralName[0]);
    }

     /**
     * Returns the shared instance, creating and configuring it on first use.
     * 
     * @param path the properties file path, or null
     */              
    public static synchronized CRLStoreManager getInstance(String path) {

        // Only the first call configures the instance. Later calls return it and ignore their path
        // argument.
        if(instance == null) {
            if(path != null){
                instance = new CRLStoreManager(path);
            }else{
                instance = new CRLStoreManager();
            }

            // The boolean memory-cache key is read first. Only when it yields false is a second,
            // integer key consulted, and there any nonzero value turns caching on.
            instance.useMemoryCache = PropertyUtil.getBoolean(instance.properties,
                            decodeString(-lookupTable[216], seed | 0x113, -lookupTable[125]), false);
            if(instance.useMemoryCache == false){
                int keyStart = -lookupTable[130];
                int noCache = PropertyUtil.getInt(instance.properties,
                            decodeString(keyStart, keyStart | 0xc0, lookupTable[204]), 0);
                if(noCache == 0){
                    instance.useMemoryCache = false;
                }else{
                    instance.useMemoryCache = true;
                }
            }

            // Stays empty unless the second store-path key is rewritten below. Its value is what
            // CRLAutoClear.startClear receives.
            String alias = "";
            // When neither store-path key is set, the first key is given a path made of two system
            // properties followed by DEFAULT_PATH_CRL_STORE.
            if((instance.properties.getProperty(decodeString(51, 208, lookupTable[204])) == null) &&
               (instance.properties.getProperty(decodeString(lookupTable[157], 174, lookupTable[113])) == null)){
           
                instance.properties.setProperty(decodeString(51, 208, lookupTable[204]),
                                System.getProperty(decodeString(lookupTable[444], seed - 5, 84)) +
                                System.getProperty(decodeString(lookupTable[34], seed | 0x104, lookupTable[204]))+
                                DEFAULT_PATH_CRL_STORE);
            }

            String tempConfigDir = instance.properties.getProperty(decodeString(lookupTable[157], 174, lookupTable[113]));
            if(tempConfigDir != null) {
            	// When the second key's value contains a marker substring, it is replaced by a
            	// path built from system properties and DEFAULT_PATH_CRL_STORE.
            	if(tempConfigDir.indexOf(decodeString(lookupTable[197] + 1, 163, lookupTable[47])) >= 0) {
            		 alias = System.getProperty(decodeString(lookupTable[155] - 1, 335, lookupTable[204])) +
                             System.getProperty(decodeString(lookupTable[34], seed | 0x104, lookupTable[204]))+
                             DEFAULT_PATH_CRL_STORE;
            		 instance.properties.setProperty(decodeString(lookupTable[157], 174, lookupTable[113]), alias);
            	}
            }

            // The first hash key wins when it holds anything other than the default. When it is
            // missing or equals the default, the second key is read with the same default.
            instance.hashAlgorithm = instance.properties.getProperty(decodeString(lookupTable[378] - 1, 355, lookupTable[105]),
                            decodeString(lookupTable[186], lookupTable[186] | 0x1d0, lookupTable[121] + 1));
            if(instance.hashAlgorithm.equals(decodeString(lookupTable[186], lookupTable[186] | 0x1d0, lookupTable[121] + 1)))
                instance.hashAlgorithm = instance.properties.getProperty(decodeString(lookupTable[282] - 1, 269, lookupTable[141]),
                            decodeString(lookupTable[186], lookupTable[186] | 0x1d0, lookupTable[121] + 1));


            // getProperty with a default cannot return null here, so trim is safe. Only an exact
            // match of the enabling value starts auto-clearing.
            String autoClear = instance.properties.getProperty(decodeString(lookupTable[157], seed & 0x3a0, lookupTable[113]),
                            decodeString(lookupTable[146], lookupTable[146] | 0x1bf, 92)).trim(); 
            if(autoClear.equals(decodeString(lookupTable[20], lookupTable[20] | 0x1be, 92))){
                CRLAutoClear.startClear(alias);
            }

            String debug = instance.properties.getProperty(decodeString(lookupTable[157], 487, lookupTable[141]),
                            decodeString(lookupTable[146], lookupTable[146] | 0x1bf, 92)).trim();
            if(debug.equals(decodeString(lookupTable[20], lookupTable[20] | 0x1be, 92))){
                // Sets a static flag on Debug, so this affects debug output for all code using it,
                // not just this manager.
                Debug.debug = true;
            }else{
                Debug.debug = false;
            }
        }
        return instance;
    }

    /**
     * Loads the CRL of the distribution point, fetching it when it is missing or expired
     * 
     * @param crldpEntry CRL Entry 
     * @return X509CRL 
     * @exception CRLManagerException CRL Object Result Exception
     */              
	protected X509CRL loadCRL(CRLDPEntry crldpEntry) 
		throws CRLManagerException 
	{
        // Names are tried in extractGeneralNames order, and the first one yielding a CRL is
        // returned.
        GeneralName[] gns = extractGeneralNames(crldpEntry.getDp(), crldpEntry.getIssuerName());
		X509CRL crl = null;

        for(int i =0; i<gns.length;i++){
            GeneralName gn = gns[i];

            if(gn.toString().toLowerCase().startsWith(decodeString(lookupTable[172], 224, lookupTable[121] + 1))){
                gn.toString(true);
            }
            String emn = gn.toString();
            // The lookup key is the name's toString form, and it must equal what storeCRL used
            // when writing.
            crl = findCRL(emn, crldpEntry.isForDeltaCRL());

            // A CRL is refetched when it is absent or its next update time has already passed.
            if(crl == null || crl.getNextUpdate().before(new Date())) {
                // storeCRL fetches and writes for every candidate name, not only this one, then
                // the same name is looked up again.
                storeCRL(crldpEntry);
                crl = findCRL(emn, crldpEntry.isForDeltaCRL());
            } 

            if(crl != null){
                return crl;
            }    
        }

		// Reached only when no candidate produced a CRL. storeCRL may already have thrown earlier.
		if(crl == null) {
			int start = lookupTable[51] - 1;
			int offset = start | 0xec;
			throw new CRLManagerException(decodeString(start, offset, offset >>> 2));
		}
		return crl;
    }

    /**
     * Loads all stored CRLs
     * 
     * @return CRLs Result Certificate Revocation List
     * @exception CRLManagerException CRL Object Result Exception
     */              
    protected CRLs loadCachedCRLs()throws CRLManagerException {

        CRLs rtnCRLs = new CRLs();
        // With memory caching on, these are memory keys. Otherwise they are on-disk directory
        // names.
        Enumeration storedNames = listStoredNames();

        while(storedNames.hasMoreElements()){
            String name = (String)storedNames.nextElement();

            // Every name is looked up as a base CRL, and the result of findCRL is added as
            // returned.
            X509CRL crl = findCRL(name, false);
            rtnCRLs.add(crl);
        }
        return rtnCRLs;
    }

    /**
     * Loads the stored CRLs whose name equals the hash code of the issuer DN
     * 
     * @param crlIssuerDN CRL Issuer DName
     * @return CRLs Result Certificate Revocation List 
     * @exception CRLManagerException CRL Object Result Exception
     */              
    protected CRLs loadCachedCRLs(Name crlIssuerDN) throws CRLManagerException{

        // The issuer DN's hashCode, as a decimal string, is compared with each stored name for
        // exact equality.
        String hashcode = Integer.toString(crlIssuerDN.hashCode());
        CRLs rtnCRLs = new CRLs();


        Enumeration storedNames = listStoredNames();

        while(storedNames.hasMoreElements()){
            String name = (String)storedNames.nextElement();
            if(name.equals(hashcode)){
                X509CRL tada = findCRL(name, false);
                rtnCRLs.add(tada);
            }
        }
        return rtnCRLs;
    }

    /**
     * Fetches the CRLs of the distribution point and saves them to the cache 
     * 
     * @param crldpEntry CRL Entry
     * @exception CRLManagerException CRL Object Result Exception
     */              
	protected void storeCRL(CRLDPEntry crldpEntry) throws CRLManagerException {

	  try{
		GeneralName[] gns = extractGeneralNames(crldpEntry.getDp(), crldpEntry.getIssuerName());
		String lastTriedGn = null;
		X509CRL crl = null;
        
        // One name's transport failure is caught at the end of the loop body, so the remaining
        // names are still tried.
        for(int i =0; i<gns.length;i++){
            GeneralName gn = gns[i];
            
            try {
                if(gn.toString().toLowerCase().startsWith(decodeString(lookupTable[172], 224, lookupTable[121] + 1))){
                    lastTriedGn = gn.toString(true);
                }
                lastTriedGn = gn.toString();
                
                // 4 is the directoryName type
                if(gn.getType() == 4){
    			    // Directory names are fetched through the entry's default directory server.
    			    // Other name types are fetched by their string form.
    			    crl = CRLFetcher.getCRLByDirectoryName(lastTriedGn, crldpEntry.getDefaultDirectoryServer(), crldpEntry.isForDeltaCRL());
                }
                else{
				    crl = CRLFetcher.getCRL(lastTriedGn, crldpEntry.isForDeltaCRL());
                }

				// A name that returns no CRL is skipped, and nothing is cached or written for it.
				if(lastTriedGn == null || crl == null) {
					continue;
				}

				boolean isDeltaCRL = crldpEntry.isForDeltaCRL();
				if(useMemoryCache){
					if(isDeltaCRL){
						// The memory key is built with the same delta suffix findCRL uses, so the
						// read that follows in loadCRL hits this entry.
						memoryCache.put(lastTriedGn+decodeString(lookupTable[19] + 1, 322, lookupTable[121] - 1), crl);
					}else{
						memoryCache.put(lastTriedGn, crl);          					
					}
				}

				// The store directory is resolved with the same two-key fallback as findCRL, so
				// files land where findCRL looks.
				String crlStorePath = properties.getProperty(decodeString(51, 208, lookupTable[204]));
				File sp = null;
                if(crlStorePath != null){
                    sp = new File(crlStorePath);
                }
                else{
                    crlStorePath = properties.getProperty(decodeString(lookupTable[157], 174, lookupTable[113]));
                    sp = new File(crlStorePath);
                }
				
				String changedName = null;
                try{
					// This must match findCRL's digest step exactly, with the same algorithm,
					// provider and encoding, for the directory name to agree.
					MessageDigest md = MessageDigest.getInstance(hashAlgorithm, decodeString(lookupTable[282], 496, lookupTable[468]));
					String encoding = decodeString(lookupTable[7] - 1, 187, lookupTable[121] + 1);
					byte[] crlNamebytes = lastTriedGn.getBytes(encoding);

					md.update(crlNamebytes);

					byte[] digested = md.digest();
					changedName = Hex.dumpHex(digested);

				}catch(Exception e){
					Debug.handleException(e);
					throw new CRLManagerException(e);
				}

    			String crlFileName = null;

				// These are the same base and delta file names that findCRL reads.
				if(isDeltaCRL) crlFileName = decodeString(51, 141, lookupTable[204]);
				else crlFileName = decodeString(51, lookupTable[97], lookupTable[468] - 1);


				File crlDirectory = new File(sp, changedName);
				File crlPath = new File(crlDirectory, crlFileName);

				if(!crlDirectory.exists()){
					// Creates the digest directory and any missing parent directories on first
					// store.
					crlDirectory.mkdirs();
				}
				
				FileOutputStream fos = null;
				try{
					// Opening the stream replaces any earlier file, and the CRL's encoded bytes
					// are written in full.
					fos = new FileOutputStream(crlPath);
					fos.write(crl.getEncoded());
					fos.flush();
				} 
				catch(Exception fe){
					Debug.handleException(fe);
					// A write failure ends the whole call rather than moving on to the next name.
					throw new CRLManagerException(fe);
				}
				finally{
					try{
					    fos.close();
					}catch(Exception fe){
					}
				}
			} catch(TransportException e) {
                Debug.handleException(e);
			}
        }

		// The check uses the values left by the last loop iteration, so an empty name list or a
		// final name with no CRL ends in this exception.
		if(lastTriedGn == null || crl == null) {
			int start = lookupTable[51] - 1;
			int offset = start | 0xec;
			throw new CRLManagerException(decodeString(start, offset, offset >>> 2));
		}
	  }catch(Throwable ub){
		  throw rethrowUnchecked(ub);
	  }
	}

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to a type parameter is unchecked, so any Throwable is thrown without a throws
        // clause. The RuntimeException return type only lets callers write throw in front of the
        // call.
        throw (T) thrown;
    }
}
