/*
 * Reads a climate XML document, counting its Scenario elements once and fetching a named
 * variable's seasonal average for a scenario by XPath.
 */
package fi.sylevik.clime;

public class SiteClimateSet extends XML
{
	private int scenarioCount;
	
	public SiteClimateSet( String URL, Gui gui )
	{
		super( URL, gui );
		// On a failed load scenarioCount stays 0.
		if ( !ok ) return;
		scenarioCount = doc.selectNodes( "//Scenario" ).size();
	}
	
	public int getScenarioCount()
	{
		return scenarioCount;
	}

	public String getAttribute( String sScenario, String attribute )
	{
		return doc.valueOf( "//Scenario[@Name='" + sScenario + "']/VariableSeasonalAverage[@Name='" + attribute + "']" );
	}

}
