package com.fennolor.filemanage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

 /**
  * Writes sections of name/value pairs to an ini file.
  */
 public class IniWriter {
 	   /**
     * Line delimiter written after each line.
     */
     public static final String LINE_SEPARATOR = "\r\n";

 
    /**
     * when set, the file is written with the GB2312 encoding.
     */
   public static  boolean isAscii;
 
    /**
     * file encoding.
     */
   public static final String encoding = "GB2312";
 
    /**
     * use buffer to append info
     */
    public StringBuffer buffer;
    
    /**
     * Writes the given sections to the ini file.
     * 
     * @param filePath
     *            The path of the ini file.
     * @throws IOException
     *             if the file is not writeable.
     */
    public IniWriter(String filePath,Map<String, Map<String, String>> Section) throws IOException {
        this.buffer = new StringBuffer();
        BufferedWriter bufferedWriter=null;
        try {
        	bufferedWriter = openWriter(filePath);
            appendSections(Section);
            // The whole file is built in memory first and written in one call; a failure while
            // building leaves the file created but empty.
            bufferedWriter.write(this.buffer.toString());
        } finally {
        	if(bufferedWriter!=null){
        		bufferedWriter.close();
        	}
        }
    }
    /**
     * Opens the Writer that will be used for writing the ini file.
     * 
     * @return Writer object for writing the ini file.
     * @throws IOException
     *             if the file is not found or is not writable
     */
    public final BufferedWriter openWriter(String filePath) throws IOException {
        BufferedWriter bufferedWriter = null;
        File file_writer = new File(filePath);
       
        // The flag is static, so setting it changes the encoding for every writer created
        // afterwards.
        if (isAscii) {
            OutputStream outputStream = new FileOutputStream(file_writer);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
        } else {
        	// Passing false truncates any existing file.
        	bufferedWriter = new BufferedWriter(new FileWriter(file_writer,false));
        }
        return bufferedWriter;
    }
    /**appendSections the section names and their contents.
      *
      * @param sections     sections to append
      */
    public final void appendSections(Map<String, Map<String, String>> sections) {
         for (Map.Entry<String,Map<String, String>> sectionsEntry : sections.entrySet()) { 
             String sectionname = sectionsEntry.getKey();  
             Map<String, String> Header =   sectionsEntry.getValue(); 
             // Sections and entries are written in the iteration order of the given maps, so
             // insertion-ordered maps keep their order on disk.
             this.buffer.append("[" + sectionname + "]");
             this.buffer.append(LINE_SEPARATOR);
             
             for (Map.Entry<String,String> HeaderEntry : Header.entrySet()) {
                  // An entry whose value is exactly ";" is written as ";" followed by the key,
                  // i.e. as a comment line, which IniReader ignores on reading.
                  if(";".equals(HeaderEntry.getValue())){
                	  this.buffer.append(HeaderEntry.getValue()+HeaderEntry.getKey());
                    }else{
                	  this.buffer.append(HeaderEntry.getKey()+"="+HeaderEntry.getValue());
                    }
                  this.buffer.append(LINE_SEPARATOR);
                  }
             
        }  
    }
 
 }
