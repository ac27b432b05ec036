package com.fennolor.filemanage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

 /**
  * Reads an ini file into sections of name/value pairs.
  */
 public class IniReader {
 	    /**
 	     * store sections, and each section is stored in a map which is a name
 	     * to content map.
 	     */
 	   public Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
 	
 	    /**
 	     * Support the common comment prefixes, ";", "#" and "//".
 	     */
 	    public String[] commentPrefixes = {";", "#", "//"};
 	    
 	    public transient String currentSection;
 	    /**
 	     * Store the section content: name and value pairs.
 	     */
 	    public transient Map<String, String> currentValues;
 	    /**
 	     * parse the ini file.
 	     * 
 	     * @param reader
 	     *            the BufferedReader to read from.
 	     */
 	    public void parse(BufferedReader reader) throws IOException {
 	        String line;

 	        // Each line is trimmed before matching, so indented headers and pairs are accepted and
 	        // stored values carry no surrounding whitespace.
 	        while ((line = reader.readLine())!=null) {
 	            line = line.trim();
 	            if (line.matches("\\[.*\\]")) {
 	                // The header keeps whatever lies between the first "[" and the last "]"; the
 	                // map key is trimmed, so "[ ECG ]" is stored as "ECG".
 	                currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
 	                // A repeated header replaces the earlier section's map, so only the last block
 	                // with a given name survives.
 	                currentValues = new LinkedHashMap<String, String>();
 	                sections.put(currentSection.trim(), currentValues);
 	            } else if (line.matches(".*=.*") && !line.startsWith("#") && currentValues != null) {
 	                int i = 0;
 
 	                // Each prefix found cuts the line at its first position, so "a=1 ; note"
 	                // becomes "a=1 " and a value containing "#" or "//" is cut short.
 	                for (String prefix : this.commentPrefixes) {
 	                    i = line.indexOf(prefix);
 	                    if (i != -1) {
 	                        line = line.substring(0, i);
 	                    }
 	                }
 	                // A cut can remove the "=", so the check is repeated before splitting.
 	                if (line.length() > 0 && line.indexOf("=") != -1) {
 	                    // The limit of 2 splits only on the first "=", so "k=a=b" stores key "k"
 	                    // with value "a=b".
 	                    String[] kv = line.split("=", 2);
 	                    currentValues.put(kv[0].trim(), kv[1].trim());
 	                }
 	            }
 	        }
 	    }
 	    
 	    /**
 	     * Creates a new IniReader instance to read the ini file.
 	     * 
 	     * @param file
 	     *            the INI file.
 	     */
 	    public IniReader(String file) throws IOException {
 	        BufferedReader reader = null;
 	        try {
 	            File f = new File(file);
 	            // A missing path or a directory yields a reader with no sections instead of an
 	            // exception.
 	            if (f.exists() && f.isFile()) {
 	                    reader = new BufferedReader(new FileReader(f));
 	                    parse(reader);
 	                    reader.close();
 	               
 	            }
 	        } finally {
 	            if (reader != null) reader.close();
 
 	        }
 	    }
 	    /**
 	     * Returns true if the specified name exists within the given section.
 	     * 
 	     * @param section
 	     *            The section to look in.
 	     * @param name
 	     *            The name to check.
 	     */
 	    public boolean containsKey(String section, String name) {
 	    	Map<String, String> childNodes = sections.get(section);
 	        // A name stored with a null value counts as absent.
 	        return childNodes != null && childNodes.get(name) != null;
 	    }

 	    /**
 	     * Returns all sections, each as a map of name/value pairs.
 	     */
 	    public Map<String, Map<String, String>> getSections() {
 	        // The live map is returned, so changes by the caller alter this reader's contents.
 	        return this.sections;
 	    }
 	    /**
 	     * Fetches a value in the given section associated with the given key.
 	     * 
 	     * @param sectionName
 	     *            The name of the section the key resides in .
 	     * @param key
 	     *           the key to search.
 	     */
 	    public String getValue(String sectionName, String key) {
 	    	Map<String, String> childNodes = sections.get(sectionName);
 	        if (childNodes == null) {
 	            return null;
 	        } else {
 	            return childNodes.get(key);
 	        }

 	    }  
 	    /**
 	     * Fetches the name/value pairs of the given section.
 	     * 
 	     * @param sectionName
 	     *            The name of the section.
 	     */
 	    public Map<String, String> getValues(String sectionName) {
 	        return sections.get(sectionName);
 	      
 	    }
 	    /**
 	     * Fetches a set of the section keys.
 	     */
 	    public Set<String> sectionKeys() {
 	        return sections.keySet();
 	    }
 }
