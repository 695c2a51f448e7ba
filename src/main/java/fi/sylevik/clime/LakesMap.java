/*
 * Draws the lakes of the GUI's lake set on a map, with the calibration site and the selected lake
 * highlighted. It also maps cursor positions to lakes for tooltips and selection, and turns a
 * similarity map reading into a 0 to 100 score drawn on a vertical scale. myPaint records
 * calibrationLakeIndex and selectedLakeIndex, and paintSelectedLocation reuses them, so it depends
 * on myPaint having run first. Lakes are matched to the selection and the calibration site by
 * name.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LakesMap extends Map
{
    public Lake[] lakes= new Lake[0];
		int calibrationLakeIndex= -1;
    int selectedLakeIndex= -1;
		public boolean hasLegend= false;
		int yIcons= 15;
		public int modelSimilarity= -1;



		public LakesMap()
			{
			}



    // Reads the lakes from the lake set, if there is one

    public LakesMap(Gui gui, JComponent host,
								 ImageHash imageHash, Rectangle2D.Double bBox, String URL)
			{
				super(gui, host, imageHash, bBox, URL);
        // Without a lake set the array stays empty, so every lookup loop below finds nothing and
        // returns null or -1.
        if (gui.lakeSet!= null) lakes= gui.lakeSet.getLakes();
			}
                           





    public Lake getSelectedLake()
      {
      	for (int i= 0; i< lakes.length; i++)
					{
						// Match is by name, so the first lake with a duplicate name wins; a null
						// selectedLake never matches.
						if (lakes[i].name.equals(gui.lakeSet.selectedLake)) return lakes[i];
					}
				return null;
      }







		public String getSelectedLocationName()
			{
        Lake lake= getSelectedLake();
        if (lake!= null) return lake.name;
				else return "selected location";
			}






    public Lake getLakeByLocation(Point2D.Double location)
      {
  		  if (location== null) return null;
      	for (int i= 0; i< lakes.length; i++)
					{
						if (lakes[i].cursorOverLake(location, gui.coordinates)) return lakes[i];
					}
        return null;
      }





		/**
		 * Returns the index of the first lake under the location, or -1 when none is hit or the
		 * location is null.
		 */
		public int setSelectedLake(Point2D.Double location)            // First lake also gets the location
			{
				if (location== null) return -1;
				for (int i= 0; i< lakes.length; i++)
					{
						if (lakes[i].cursorOverLake(location, gui.coordinates))
							{
								// The lake at index 0 is the slot that takes a clicked location;
								// the point is cloned so later changes to the caller's object do
								// not move the lake.
								if (i== 0)
									{
										lakes[0].setName("New lake from map");
										lakes[0].location= (Point2D.Double)location.clone();
									}
								return i;
							}
					}
				return -1;
			}



		public void updateLakeSimilarity(Map similarityMap)
			{
				if (similarityMap== null || similarityMap.image== null)
					{
						modelSimilarity= -1;
						return;
					}
				Point2D.Double location= null;
				Lake lake= getSelectedLake();
				// Falls back to the free map location when no lake of the set is selected.
				if (lake== null) location= gui.selectedLocation;
				else location= lake.location;
				if (location== null) return;
		  	modelSimilarity= similarityMap.getSimilarity(location, gui.variableSet.scenario);
				// Rescales the 0 to 255 reading to an integer percentage, e.g. 204 gives 80.
				modelSimilarity= modelSimilarity* 100/ 255;
				// Stretches 40 to 100 onto 0 to 100, e.g. 80 becomes 40*5/3 = 66, 100 stays 100
				// and anything up to 40 becomes 0.
				if (modelSimilarity> 40) modelSimilarity= (modelSimilarity- 40)*5/3;
				else modelSimilarity= 0;
			}







    public void paintMoving(Graphics g, int dx, int dy)   // dx, dy are pixel offsets
			{
				super.paintMoving(g, dx, dy);
			}







    public boolean myPaint(Graphics g)
      {
        // When the base map does not paint, the lakes are skipped but true is still returned.
        if (! super.myPaint(g)) return true;
        // Reset on every paint so indexes from an earlier lake list are not reused.
        calibrationLakeIndex= -1;
        selectedLakeIndex= -1;
      	for (int i= 0; i< lakes.length; i++)
					{
						if (gui.topicSet.calibrationSite!= null &&
												lakes[i].name.equals(gui.topicSet.calibrationSite))
							{
								calibrationLakeIndex= i;
							}
						if (gui.lakeSet.selectedLake!= null &&
								     lakes[i].name.equals(gui.lakeSet.selectedLake))
							{
								selectedLakeIndex= i;
							}
						else if (calibrationLakeIndex!= i) lakes[i].paint(g, gui.coordinates, false, false);
					}

        if (calibrationLakeIndex!= -1 && calibrationLakeIndex!= selectedLakeIndex)
					{
						lakes[calibrationLakeIndex].paint(g, gui.coordinates, false, true);
					}
        if (selectedLakeIndex!= -1)
					{
						// The last flag marks the selected lake as also being the calibration
						// site, so it gets both highlights in one call.
						lakes[selectedLakeIndex].paint(g, gui.coordinates, true, calibrationLakeIndex== selectedLakeIndex);
					}
				else if (gui.selectedLocation!= null)
					{
				    // The plain location marker is drawn only when no lake is selected.
				    super.paintSelectedLocation(g, gui.selectedLocation);
					}
        return true;
      }
                                           



                                                       





    public void paintSelectedLocation(Graphics g, Point2D.Double location)
      {
        // Three cases by whether calibration and selected lakes coincide, so a lake that is both
        // is drawn once with both highlights.
        if (calibrationLakeIndex!= -1 && calibrationLakeIndex!= selectedLakeIndex)
						lakes[calibrationLakeIndex].paint(g, gui.coordinates, false, true);
        if (selectedLakeIndex!= -1 && calibrationLakeIndex!= selectedLakeIndex)
						lakes[selectedLakeIndex].paint(g, gui.coordinates, true, false);

        if (selectedLakeIndex!= -1 && calibrationLakeIndex== selectedLakeIndex)
						lakes[selectedLakeIndex].paint(g, gui.coordinates, true, true);

				if (selectedLakeIndex== -1)       // If selected location is not a lake
					{
						super.paintSelectedLocation(g, location);
					}
      }



    




    // Mouse is not grabbed; used only for setting tool tip and cursor

    public void mouseMoved(MouseEvent evt)
      {
				if (host== null) return;
				int x= evt.getX();
				int y= evt.getY();
        // Panel pixels are converted to world coordinates because lakes are hit-tested in world
        // space.
        Point2D.Double p= gui.coordinates.panel2World(new Point(x, y));

				Lake lake= getLakeByLocation(p);
				if (lake!= null)
					{
          	host.setToolTipText(lake.name);
            gui.setTheCursor("HAND");				
					}
				else
					{
          	host.setToolTipText(null);
            gui.setTheCursor("DEFAULT");                       
					}
      }




		public void paintSimilarityPanel(Graphics g, JPanel panel)
			{
				int h= panel.getHeight();
				int w= panel.getWidth();
				// Scale runs from h/4 (Strong) down to h0 (Weak), with ticks at every eighth of
				// the height in between.
				int h0= h*7/8;
        g.setColor(Color.white);
        g.fillRect(5, 20, w- 10, h- 25);
				g.setColor(Color.black);
        Font simFont= new Font("Tahoma", Font.PLAIN, 11);
        FontMetrics fm= panel.getFontMetrics(simFont);
        g.setFont(simFont);
				// -1 means no similarity was computed, so a message replaces the scale.
				if (modelSimilarity== -1)
					{
						String na1= "Similarity data";
						String na2= "not available.";
						g.drawString(na1, 25, 70);
						g.drawString(na2, 25, 85);
            gui.showSimilarityPanel(true);
						return;
					}
				
        gui.showSimilarityPanel(true);
				g.drawLine(w/2-1, h0, w/2-1, h/4);
				g.drawLine(w/2+1, h0, w/2+1, h/4);
				g.drawLine(w/2-6, h/4, w/2+6, h/4);
				g.drawLine(w/2-6, h0, w/2+6, h0);
				g.drawLine(w/2-3, h*3/8, w/2+3, h*3/8);
				g.drawLine(w/2-3, h*4/8, w/2+3, h*4/8);
				g.drawLine(w/2-3, h*5/8, w/2+3, h*5/8);
				g.drawLine(w/2-3, h*6/8, w/2+3, h*6/8);
        String s1= "Strong";
        String s2= "Weak";
				int w1= fm.stringWidth(s1);
        int w2= fm.stringWidth(s2);
        g.drawString(s1, w/2-w1/2, h/4-6);
        g.drawString(s2, w/2-w2/2, h0+15);
				// simH spans the scale length 5h/8 for a score of 100, e.g. h=160 and a score of
				// 50 give 50, putting the marker at 90, halfway between 40 and 140.
				int simH= h*5*modelSimilarity/800;
        g.setColor(Color.lightGray);
        // The 5-pixel marker starts 2 pixels above the value so it sits centred on it.
        g.fillRect(w/2-15, h0-simH-2, 31, 5);
				g.setColor(Color.black);
        g.drawRect(w/2-15, h0-simH-2, 31, 5);
			}





}
