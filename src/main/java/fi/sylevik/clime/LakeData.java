/*
 * Reads land cover amounts and their total, with units, from an XML document that the XML
 * superclass loads from the given URL, using XPath queries on its doc field.
 */
package fi.sylevik.clime;

public class LakeData extends XML
{
		public LakeData(String URL, Gui gui)
			{
				super(URL, gui);
				if (!ok) return;
			}


    public int getNLandCoverClasses()
			{
				return doc.selectNodes("//Amount").size();
			}


    public String getLandCoverClass(int i)
			{
				// Callers pass zero-based indexes, but XPath positions start at 1, so index 0
				// selects the first Amount element.
				i++;
				return doc.valueOf("//Amount["+i+"]/@LandCoverClass");
			}


    public String getUnit(int i)
			{
				i++;
				return doc.valueOf("//Amount["+i+"]/@Unit");
			}


		public String getAmountOfLandCoverClass(int i)
			{
				i++;
				return doc.valueOf("//Amount["+i+"]");
			}




		public String getTotal()
			{
				return doc.valueOf("//Total");
			}




    public String getUnitOfTotal()
			{
				return doc.valueOf("//Total/@Unit");
			}



}
