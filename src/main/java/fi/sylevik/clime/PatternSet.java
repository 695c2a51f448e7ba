/*
 * Counts the document's Pattern elements on load and reads child values of the pattern whose ID
 * attribute matches a number.
 */
package fi.sylevik.clime;

public class PatternSet extends XML
{
	private static int patternCount;
	
	public PatternSet( String URL, Gui gui )
	{
		super( URL, gui );
		if ( !ok ) return;
		patternCount = doc.selectNodes( "//Pattern" ).size();
	}
	
	public int getPatternCount()
	{
		return patternCount;
	}
		
	public String getAttribute( int iPattern, String attribute )
	{
		return doc.valueOf( "//Pattern[@ID='" + iPattern + "']/" + attribute );
	}

}
