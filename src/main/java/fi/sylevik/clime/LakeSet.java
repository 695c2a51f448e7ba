/*
 * Reads lake records from the XML document held by the XML superclass and tracks the selected lake
 * by name. The bulk readers assume site codes run from 1 up to the number of Lake elements, so
 * array slot i-1 holds site code i; the selected-lake getters look the record up by Name instead.
 */
package fi.sylevik.clime;

import java.awt.geom.Point2D;
import java.util.List;

import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

public class LakeSet extends XML
{
    /**
     * Empty string means no selection; getDBID and getDescription test for it before querying.
     */
    public String   selectedLake= "";


    public LakeSet(String URL, Gui gui)
			{
				super(URL, gui);
			}


		public void setSelectedLake(String name)
			{
				selectedLake= name;
			}


    public Lake[] getLakes()
			{
		  	int lakeCount= doc.selectNodes("//Lake").size();
        Lake[] lakes= new Lake[lakeCount];
        double x, y;
        String name;
        for (int i= 1; i<=lakeCount; i++)    // Site codes start from 1
					{
						// Each field is found by its own query on the site code, so one lake costs
						// four searches of the document.
						x= doc.numberValueOf("//Lake[@SiteCode='"+i+"']/Location/X").doubleValue();
					  y= doc.numberValueOf("//Lake[@SiteCode='"+i+"']/Location/Y").doubleValue();
					  name= doc.valueOf("//Lake[@SiteCode='"+i+"']/Name");
					  List points= doc.selectNodes("//Lake[@SiteCode='"+i+"']/Catchment/Point");
					  lakes[i-1]= new Lake(name, new Point2D.Double(x, y), points);
					}
				return lakes;
			}





		public Lake getLake(int i)          // Site code
			{
        Number n= doc.numberValueOf("//Lake[@SiteCode='"+i+"']/Location/X");
        // A null or NaN X is taken to mean there is no lake with that site code, and null is
        // returned.
        if (n== null || Double.isNaN(n.doubleValue())) return null;
        double x= n.doubleValue();
        double y= doc.numberValueOf("//Lake[@SiteCode='"+i+"']/Location/Y").doubleValue();
        String name= doc.valueOf("//Lake[@SiteCode='"+i+"']/Name");
        List points= doc.selectNodes("//Lake[@SiteCode='"+i+"']/Catchment/Point");
        Lake lake= new Lake(name, new Point2D.Double(x, y), points);
				return lake;
			}






    public String[] getLakeNames()
			{
		  	int lakeCount= doc.selectNodes("//Lake").size();
        String[] lakes= new String[lakeCount];
        String name;
        for (int i= 1; i<=lakeCount; i++)    // Site codes start from 1
					{
						name= doc.valueOf("//Lake[@SiteCode='"+i+"']/Name");
						lakes[i-1]= new String(name);
					}
				return lakes;
			}




    // Value of the given child of the selected lake; the name is bound as a variable, not spliced into the query
    private String valueOfSelectedLake(String child)
			{
				// Only the fixed child path is concatenated; if several lakes share the name, the
				// string value comes from the first match in document order.
				XPath xpath= doc.createXPath("//Lake[Name=$lakeName]/"+ child);
				SimpleVariableContext variables= new SimpleVariableContext();
				variables.setVariableValue("lakeName", selectedLake);
				xpath.setVariableContext(variables);
				return xpath.valueOf(doc);
			}




    public String getDBID()               // .. of the selected lake
			{
        if (selectedLake.equals("")) return "";
				String dbid= valueOfSelectedLake("DBID");
				return dbid;
			}




    public String getDescription()               // .. of the selected lake
			{
        // Placeholder texts stand in for no selection and for a blank or absent Description
        // element.
        if (selectedLake== null || selectedLake.equals("")) return "No selection";
				String s= valueOfSelectedLake("Description");
				if (s== null || s.equals("")) return "No description yet";
				return s;
			}







}
