package com.lordara.inibase.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * <pre>
 * This class extends Properties class.
 * It can load system environment variables into the properties object,
 * and we can access system environment variables via this properties object.
 * If a tagged key is used inside of the value of some property,
 * the system environment value of that key will be applied to that property value.
 * If there's no system environment variable like that, the property with that key is used;
 * if there's none either, the tag is removed from the value.
 * </pre>
 */
public class SystemEnvProperties extends Properties {

    /**
     * Serial version UID
     */ 
    private static final long serialVersionUID = 6843971401591801313L;
    
    /**
     * Location of properties file
     */ 
    private File propertiesFile = null;
    
    protected static final String PROPERTIES_FILE_PATH = "PROPERTIES_FILE_PATH";
    
    /**
     * Loaded system environment variables
     */ 
    private HashMap systemEnv = null;
    
    /**
     * Each decoded character is the previous one plus an entry minus 660, so editing one entry
     * shifts every later character of the string that uses it.
     */
    private static final short[] encodedShorts = {50, 61, -97, 34, 573, 697, 657, 647, 639, 694, 657, 661, 649, 673, 662, 649, 656, 674, 662, 657, 661, 649, 673, 662, 649, 656, 674, 672, 635, 663, 663, 653, 686, 645, 645, 679, 648, 646, 675, 664, 591, 724, 647, 672, 652, 646, 665, 650, 671, 668, 656, 669, 668, 698, 654, 661, 645, 668, 631, 694, 657, 661, 649, 673, 662, 649, 656, 674, 591, 722, 663, 646, 663, 592, -10276, -4284, -3312, 20512, -13680, 4052, -7856, 5168, 15616, -13828, -575, -3417, 688, 20446, 646, -15535, 744, 2291, 212, -544, 16792, 736, 663, 646, 663, 592, -10292, -7936, 1837, 19031, -20512, 11052, 11440, -10292, -4055, 643, 1500, 670, 651, 606, 715, 679, 641};
    
    /**
     * Several decodeString calls derive their arguments from seed, so changing it changes which
     * strings are decoded.
     */
    private static int seed = 56;
    
    /**
     * Decodes a string from encodedShorts.
     * @param param1 offset into encodedShorts (minus 4)
     * @param param2 length of the string minus one
     * @param param3 value of the first character minus 49
     */
    private static String decodeString(int param1, int param2, int param3) {
        short[] shorts = encodedShorts;
        
        //param1t: length. param2t: current character value. param3t: offset.
        int param1t = param2 + 1;
        int param2t = param3 + 49;
        // The string starts at index param1 + 4, and param2 of 0 yields one character without
        // reading any table entry.
        int param3t = param1 + 4;

        //main decryption routine
        char[] data = new char[param1t];
        int index = -1;
        if (shorts == null) {
        	param2t = param3t + param1t - 1 - 660;
        	param3t++;
        }
        while (true) {
        	index++;
        	data[index] = (char) param2t;
        	if (index == param1t - 1) {
        		String test = new String(data);
        		return test;
        	}
        	param2t += (int) shorts[param3t] - 660;
        	param3t++;
        }
        
    }
    
    /**
     * <pre>
     * Constructor function
     * </pre>
     * @param propertiesFile file instance of properties file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public SystemEnvProperties(File propertiesFile) throws FileNotFoundException, IOException {
        this.propertiesFile = null;
        this.systemEnv = null;
        
        this.propertiesFile = propertiesFile;
        
        String confFilePath = propertiesFile.getAbsolutePath();
        // This strips the file name and the separator before it, e.g. "/opt/app/conf.properties"
        // (24) minus "conf.properties" (15) minus 1 gives 8, leaving "/opt/app".
        int value = confFilePath.length() - propertiesFile.getName().length() - 1;
        confFilePath = confFilePath.substring(0, value);

        // This is set before the file is loaded, so a file entry with the same key overrides it,
        // and either value can fill tags.
        setProperty(decodeString(seed >>> 2, (seed >>> 2) + 5, (seed >>> 2) + 5 | 12), confFilePath);

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(propertiesFile);
            // super.load is needed because this class's load always throws; load failures are only
            // printed, and construction goes on with whatever was read.
            super.load(fin);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fin != null)
                try {fin.close();} catch (Exception ex) {}
        }
        
        String autoApplySysEnv = getProperty(decodeString(1, 13, 31), decodeString(1, 0, 0));

        if (!autoApplySysEnv.equals(decodeString(1, 0, 0))) {
            try {
                this.systemEnv = new HashMap<String, String>();
                // Load failures propagate out of the constructor, and tag substitution is then
                // skipped.
                loadSystemEnv();
            }
            catch (FileNotFoundException ex) {
                if (!autoApplySysEnv.equals(decodeString(1, 0, 0)))
                    throw ex;
            }
            catch (IOException ex) {
                if (!autoApplySysEnv.equals(decodeString(1, 0, 0)))
                    throw ex;
            }
            
            // This must run after the environment map is filled, because substitution checks it
            // before falling back to properties.
            supportDynamicProperties();
        }
    }
    
    /**
     * 
     * <pre>
     * Method to return the value that is stored in the systemEnv(HashMap) with the system variable key(String).
     * </pre>
     * @param systemVariableKey system environment variable key
     * @return value of system environment variable
     */
    public String getSystemProperty(String systemVariableKey) {
        // systemEnv stays null when the environment was not loaded, and then no value is found.
        if (systemEnv == null)
            return null;
        return (String) systemEnv.get(systemVariableKey);
    }
    
    /**
     * DO NOT use this method. It always throws IOException when you use this.
     * @param inStream file input stream
     * @throws IOException
     */
    @Override
    public void load(InputStream inStream) throws IOException {
    	// Callers cannot reload through this method; the constructor performs the only load.
    	throw new IOException(decodeString(encodedShorts[0] - 1, seed + 2, encodedShorts[3]));
    }
    
    /**
     * <pre>
     * This method checks the os information and calls the method
     * that will load the system environment variables for the specific environment. 
     * </pre>
     * @throws IOException
     */
    public void loadSystemEnv() throws IOException {
        // The OS name is lowercased so the prefix test ignores case, and every other OS takes the
        // Unix branch.
        String os_name = System.getProperty(decodeString(encodedShorts[3] + 1, 6, 62)).toLowerCase();

        if (os_name.startsWith(decodeString(41, 6, 70))) {
                loadWin32SystemEnv();
        }
        else {
                loadUnixSystemEnv();
        }
    }
    
    /**
     * <pre>
     * This method loads system environment variables in Unix/Linux
     * by executing a command that prints them.
     * </pre>
     * @throws IOException
     */
    protected void loadUnixSystemEnv() throws IOException {
        Process proc = Runtime.getRuntime().exec(decodeString(47, 2, seed - 4));

        // Get the stdout of system environment loading command
        InputStream envStdOut = proc.getInputStream();
        
        // Parsing section of system environment variables
        try {
            // The output is read to its end before the process is destroyed, so no variables are
            // cut off.
            parseSystemEnv(envStdOut);
            envStdOut.close();
            proc.destroy();
        } catch (Exception ex) {
            // The cause and message are not kept in the IOException.
            throw new IOException();
        } finally {
            // Close IO stream
            if (envStdOut != null)
                try {envStdOut.close(); } catch (Exception ex) {}
        }
    }
    
    /**
     * <pre>
     * This method loads system environment variables in Windows.
     * </pre>
     * @throws IOException
     */
    protected void loadWin32SystemEnv() throws IOException {
        // Run the command interpreter and load system environment variables
        Process proc = Runtime.getRuntime().exec(decodeString(107, 6, encodedShorts[0]));

        // Get the stdout of system environment loading command
        InputStream envStdOut = proc.getInputStream();
        
        // Writer used to send a command to the command interpreter
        BufferedWriter envSetCmd = null;
        envSetCmd = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
        
        // Parsing section of system environment variables
        try {
            envSetCmd.write(decodeString(encodedShorts[3] - 1, 2, 66));
            envSetCmd.newLine();
            envSetCmd.flush();
            // Closing stdin lets the interpreter exit after the single command, so its stdout ends
            // and readLine cannot block forever.
            envSetCmd.close();
            
            parseSystemEnv(envStdOut);
            envStdOut.close();
            proc.destroy();
        } catch (Exception ex) {
            throw new IOException();
        } finally {
            // Close IO stream
            if (envStdOut != null)
                try {envStdOut.close(); } catch (Exception ex) {}
            try {envSetCmd.close();} catch(Exception ex) {}
        }
    }
    
    /**
     * <pre>
     * This method parses the system environment strings from the system environement loading command message,
     * and then save key/value pair of them in HashMap object.
     * </pre>
     * @param stdOut file input stream
     * @throws IOException
     */
    public void parseSystemEnv(InputStream stdOut) throws IOException {
        // Parsing section of system environment variables
        String line = null;

        BufferedReader envSetResult = new BufferedReader(new InputStreamReader(stdOut));

        // Read one line(one environment variable and going on)
        while ((line = envSetResult.readLine()) != null) {
            // The split is at the first separator, so values may contain it, and lines without it,
            // such as continuation lines, are dropped.
            int idx = line.indexOf(decodeString(1, 0, 12));
            if (idx != -1) {
                // Store environment variable key and value
                try {
                    // The key is kept untrimmed and the value is trimmed; a repeated key keeps the
                    // last line, and any failure skips only this line.
                    this.systemEnv.put(line.substring(0, idx), line.substring(idx + 1, line.length()).trim());
                } catch (Exception ex) {}
            }
        }
    }
    
    /**
     * <pre>
     * This method is needed to apply the system environment variables to the specific properties.
     * Tagged keys inside property values are replaced with the system environment value,
     * or else with the property value of that key.
     * </pre>
     */
    protected void supportDynamicProperties() {
        StringBuffer strBuffer = null;
        // setProperty below only replaces values of existing keys, so no key is added during this
        // enumeration.
        Enumeration<Object> propNames = keys();
        String propName = null;
        String propValue = null;

        // Listing properties
        while (propNames.hasMoreElements()) {
            propName = (String) propNames.nextElement();
            propValue = getProperty(propName, "");
            if (propValue == null)
                    propValue = "";

            strBuffer = new StringBuffer ();

            // end is the index of the last consumed character, and -1 means nothing has been
            // consumed yet.
            int end = -1;
            int left = -1;
            int right = -1;
            // Find tagged keys inside the property value
            while ((left = propValue.indexOf(decodeString(0, 1, 74), end)) != -1) {
                strBuffer.append(propValue.substring(end + 1, left));

                // Extract system environment variable key that is surrounded with the tags
                right = propValue.indexOf(decodeString(encodedShorts[3] + 1, 0, 76), left);

                // The closing tag is searched from left, so it must follow the opening one.
                if (right == -1) {
                    // Unclosed tag: keep the rest of the value unchanged
                    end = left - 1;
                    break;
                }

                // The opening tag is two characters long, e.g. with it at 1 and the closing tag at
                // 5, the key is substring(3, 5) and the search resumes from 5.
                String sysEnvKey = propValue.substring(left + 2, right);
                String sysEnvValue = (String) systemEnv.get(sysEnvKey);
                if (sysEnvValue == null)
                    sysEnvValue = getProperty(sysEnvKey);
                // If neither source has the key, the tag is dropped with no replacement.
                if (sysEnvValue != null)
                    strBuffer.append(sysEnvValue);
                end = right;
            }
            strBuffer.append(propValue.substring(end + 1));

            // Replaced text is not rescanned, and a lookup of another property may see its raw or
            // already substituted value, depending on enumeration order.
            setProperty(propName, strBuffer.toString());
            // Dynamic properties setting finished
        }
    }
}
