/*
 * Loads a UTF-8, tab-separated file of per-character sort weights into an in-memory map and
 * answers lookups by character. The constructor reads the file line by line, passes each line to
 * parseWeight and stores the resulting Weight under its character. getWeight then only reads that
 * map. Each Weight holds up to five weight strings, taken from the columns after the character
 * column.
 */
package de.jallezo.lucene.index.sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeightTable {
    
    private static final Log LOG = LogFactory.getLog(MethodHandles.lookup().lookupClass());
    
    public static final String WT_DIRECT_SEARCH = "DS";
    public static final String WT_NEUTRAL_LANGUAGE = "NL";
    public static final String WT_HEADWORD_AC = "AC";
    
    private static final String WEIGHTTABLE_ENCODING = "UTF-8";
    /**
     * Marker an alphabetic-weight column holds when the character has no alphabetic weight;
     * parseWeight turns it into the empty string.
     */
    private static final String EMPTY_CHAR = "¬";
    
    /**
     * Holds one table row: the character plus its alphabetic, upper/lowercase, accented, blanks
     * and sort weight strings. Those after the alphabetic one stay null when their column is
     * missing.
     */
    public static class Weight
    {
        private Character m_character;
        private String m_alphabeticWeight;
        private String m_upperLowercaseWeight;
        private String m_accentedWeight;
        private String m_blanksWeight;
        private String m_sortWeight;
        
        public String getAccentedWeight() {
            return m_accentedWeight;
        }
        public void setAccentedWeight(String accentedWeight) {
            m_accentedWeight = accentedWeight;
        }
        public String getAlphabeticWeight() {
            return m_alphabeticWeight;
        }
        public void setAlphabeticWeight(String alphabeticWeight) {
            m_alphabeticWeight = alphabeticWeight;
        }
        public String getBlanksWeight() {
            return m_blanksWeight;
        }
        public void setBlanksWeight(String blanksWeight) {
            m_blanksWeight = blanksWeight;
        }
        public String getUpperLowercaseWeight() {
            return m_upperLowercaseWeight;
        }
        public void setUpperLowercaseWeight(String upperLowercaseWeight) {
            m_upperLowercaseWeight = upperLowercaseWeight;
        }
        public String getSortWeight() {
            return m_sortWeight;
        }
        public void setSortWeight(String sortWeight) {
            m_sortWeight = sortWeight;
        }
        public Character getCharacter() {
            return m_character;
        }
        public void setCharacter(Character character) {
            m_character = character;
        }
    }

    /**
     * Keyed by the first character of each line, so a later line for the same character replaces
     * the earlier entry.
     */
    private HashMap<Character, Weight> m_weigthMap = new HashMap<Character, Weight>();
    
    /**
     * Liest die Gewichtstabelle aus der übergebenen Datei.
     * 
     * @param path Pfad zur Gewichtstabelle
     */
    public WeightTable( File path )
    {
        // Try-with-resources closes the three readers even when reading fails part-way.
        try( FileInputStream input = new FileInputStream( path );
             Reader rawReader = new InputStreamReader( input, WEIGHTTABLE_ENCODING );
             LineNumberReader reader = new LineNumberReader( rawReader ) )
        {
            String line = null;
            while ( (line = reader.readLine()) != null )
            {
                Weight weight = parseWeight( line );
                m_weigthMap.put( weight.getCharacter(), weight);
            }
        }
        catch (IOException e) {
            // On an open or read failure the error is only logged, so the table keeps whatever
            // lines were stored before it, possibly none.
            LOG.error( e.getMessage(), e );
        }
    }
    
    /**
     * Parsed die übergebene String-Repräsentation eines Zeichen-Gewichts
     * 
     * @param line
     * @return das geparsede Zeichen-Gewicht
     */
    private Weight parseWeight( String line )
    {
        Weight weight = new Weight();
        // Columns are character, alphabetic, upper/lowercase, accented, blanks and sort. For
        // "a\t¬\t2" the alphabetic weight becomes "", the upper/lowercase weight "2" and the rest
        // stay null. split drops trailing empty columns, so those also stay null.
        String parts[] = line.split( "\t" );
        weight.setCharacter( parts[0].charAt( 0 ) );
        if ( parts[1] != null && parts[1].equals( EMPTY_CHAR ) )
            weight.setAlphabeticWeight( "" );
        else
            weight.setAlphabeticWeight( parts[1] );
        if ( parts.length > 2 )
            weight.setUpperLowercaseWeight( parts[2] );
        if ( parts.length > 3 )
            weight.setAccentedWeight( parts[3] );
        if ( parts.length > 4 )
            weight.setBlanksWeight( parts[4] );
        if ( parts.length > 5 )
            weight.setSortWeight( parts[5] );
        
        return weight;
    }
    
    /**
     * Liefert das Gewicht für das übergebene Zeichen oder null,
     * wenn keines in der Tabelle hinterlegt ist.
     *  
     * @param character
     * @return das Gewicht für character
     */
    public Weight getWeight( char character )
    {
        // Autoboxes the char for the lookup and returns null for characters absent from the file.
        return m_weigthMap.get( character );
    }

}
