/*
 * Answers XPath queries over the parent's parsed document for one location layer and one selected
 * child layer. The location keys the SRS, the child layer names and the bounding box, while the
 * selected map keys the title and abstract. The constructor preselects the first child name, so
 * map stays null when loading failed or the location has no children, and lookups then query
 * Name='null'.
 */
package fi.sylevik.clime;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Node;

public class MapSet extends XML
{
	String location;
	String map = null;
	
	public MapSet( String URL, Gui gui, String location )
	{
		super( URL, gui );
		if ( !ok ) return;
		this.location = new String( location );
		Vector v = getMaps();
		if ( v.size() > 0 ) map = (String) v.elementAt( 0 );
	}
	
	public void setSelectedMap( String map )
	{
		this.map = map;
	}
	
	public String getTitle()
	{
		return doc.valueOf( "//Layer[Name='" + map + "']/Title" );
	}

	public String getDescription()
	{
		String s = doc.valueOf( "//Layer[Name='" + map + "']/Abstract" );
		if ( s != null && !s.equals( "" ) )
			return s;
		else
			return "No description yet";
	}
	
	public String getSRS()
	{
		return doc.valueOf( "//Layer[Name='" + location + "']/SRS" );
	}
	
	public Vector getMaps()
	{
		List layerNames = doc.selectNodes( "//Layer[Name='" + location + "']/Layer/Name" );
		Vector data = new Vector();
				
		for ( Iterator i = layerNames.iterator(); i.hasNext(); ) {
			Node node = (Node)i.next(); 
			data.addElement( node.getText() );
		}
			
		return data;
	}

	public Rectangle2D.Double getWorld()
	{
		Node boundingBox = doc.selectSingleNode( "//Layer[Name='" + location + "']/BoundingBox" );

		double minx = boundingBox.numberValueOf( "@minx" ).doubleValue();
		double miny = boundingBox.numberValueOf( "@miny" ).doubleValue();
		double maxx = boundingBox.numberValueOf( "@maxx" ).doubleValue();
		double maxy = boundingBox.numberValueOf( "@maxy" ).doubleValue();

		// Converts the corners to origin plus extent, so minx -10 and maxx 30 give width 40.
		return new Rectangle2D.Double( minx, miny, maxx-minx, maxy-miny );
	}
}
