/*
 * Holds one lake's name, world position and optional catchment outline, draws it as a square
 * marker over a translucent catchment polygon, and tests whether a cursor lies on the marker.
 * Conversion to panel pixels and the viewport test come from the Coordinates object passed to
 * paint and cursorOverLake, so a lake keeps no panel state of its own.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Node;

public class Lake
{
		public Point2D.Double location = null;      // Stored in world coordinates
		public String name= null;
		/**
		 * Half-width of the marker in pixels; paint grows it by one for highlighted lakes, while
		 * cursorOverLake always uses this base value.
		 */
		int squareRadius= 3;
		/**
		 * World-coordinate Point2D.Double corners of the catchment outline, or null when the
		 * constructor got fewer than three points.
		 */
		Vector catchment= null;

		// Constructor
		public Lake(String name, Point2D.Double location, List catchmentPoints)
			{
				if (name!= null) this.name= new String(name);
				if (location!= null) this.location= (Point2D.Double)location.clone();
				// A polygon needs at least three corners; entries without X or Y are skipped
				// below, so the result can still fall short, which paint checks again.
				if (catchmentPoints!= null &&
						catchmentPoints.size()> 2)
					{
						catchment= new Vector();
						for (int i= 0; i< catchmentPoints.size();  i++)
							{
								Node n= (Node)catchmentPoints.get(i);
								Number x= n.numberValueOf("X");
								Number y= n.numberValueOf("Y");
								if (x!= null && y!= null)
									{
										Point2D.Double q= new Point2D.Double(x.doubleValue(), y.doubleValue());
										catchment.addElement(q);
									}
							}
					}
			}

		public String toString()
			{
				return name;
			}

		public String getName()
			{
				return name;
			}






		public void paint(Graphics g, Coordinates coordinates,
					 boolean selected, boolean calibrationLake)
			{
				if (location== null) return;
				Point p= coordinates.world2Panel(location);
        // A lake whose position is outside the viewport draws nothing, not even its catchment.
        if (! coordinates.inViewPort(location)) return;
				if (catchment!= null && catchment.size()> 2)
					{
						Color cc= new Color(0.5F, 1.0F, 0.5F, 0.4F);
						g.setColor(cc);
						Polygon catchmentPolygon= new Polygon();
						Iterator it= catchment.iterator();
						while (it.hasNext())
							{
								Point2D.Double q= (Point2D.Double)it.next();
								Point v= coordinates.world2Panel(q);
								catchmentPolygon.addPoint(v.x, v.y);
							}
						g.fillPolygon(catchmentPolygon);
						cc= new Color(0.0F, 0.0F, 0.0F, 0.6F);
						g.setColor(cc);
	          g.drawPolygon(catchmentPolygon);

					}
				int sqR= squareRadius;
				if (selected || calibrationLake) sqR++;
				if (selected) g.setColor(Color.yellow);
				else if (calibrationLake)
					g.setColor(Color.yellow);
				else g.setColor(Color.black);
				// With radius 3 the outer square spans 7 pixels centred on p and the inner one 3
				// pixels from p.x-1, leaving a 2-pixel border; radius 4 gives 9 and 5.
				g.fillRect(p.x- sqR, p.y- sqR, sqR*2+1, sqR*2+1);
				if (calibrationLake) g.setColor(Color.blue);
				else if (selected) g.setColor(Color.red);
				else g.setColor(Color.white);
				g.fillRect(p.x- sqR+2, p.y- sqR+2, sqR*2-3, sqR*2-3);
    	}








		public boolean cursorOverLake(Point2D.Double p, Coordinates coordinates)
			{
				if (location== null) return false;
				// Offsets go from world units to pixels; with pixelSize 10, a 25-unit offset is
				// 2.5 pixels, inside the 3-pixel limit.
				double dw= Math.abs(p.x- location.x)/coordinates.pixelSize;
        double dh= Math.abs(p.y- location.y)/coordinates.pixelSize;
        if (dw< squareRadius && dh< squareRadius) return true;
        return false;
			}



		public void setName(String name)
			{
				this.name= name;
			}
}
