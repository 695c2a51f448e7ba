/*
 * Reads an arrow's two endpoints and a similarity score from an XML document and draws them. The
 * constructor turns image grid indices into world points through the grid. The draw method maps
 * those points to panel pixels and marks the midpoint with a red disc, scaled by similarity,
 * inside a fixed outlined circle, then draws the arrow.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;

import org.dom4j.Node;

public class Arrow extends XML
{
	private Point2D.Double from = null, to = null;
	private double similarity = 0;
	
	static int maxSimilarRadius = 13;

	public Arrow(String URL, Gui gui, RCMGrid grid)
	{
		super(URL, gui);
		
		if (!ok)
			return;
		
		Node node = doc.selectSingleNode("//Arrow");
		if (node != null)
		{
			// The j index becomes x and the i index becomes y. Both ends must be present, or from
			// and to stay null and nothing is drawn.
			Number x = node.numberValueOf("to_j"), y = node.numberValueOf("to_i");
			if (x != null && y != null)
			{
				Point b = new Point();
				b.x = x.intValue();
				b.y = y.intValue();
				
				x = node.numberValueOf("from_j");
				y = node.numberValueOf("from_i");
				if (x != null && y != null)
				{
					Point a = new Point();
					a.x = x.intValue();
					a.y = y.intValue();
				
					from = grid.image2World(a);
					to = grid.image2World(b);
				}
			}
			
			x = node.numberValueOf("similarity");
			if (x != null && !Double.isNaN(x.doubleValue()))
			{
				similarity = x.doubleValue();
			}
		}
		
		// Map similarity from [0.5, 1] onto [0, 1]
		similarity -= 0.5;
		// Example: 0.75 becomes 0.5. A score at or below 0.5, or a missing one, becomes 0.
		similarity = Math.max(0, similarity);
		similarity *= 2;
	}
	
	public void draw(Graphics g, Coordinates coords)
	{
		if (from == null || to == null)
			return;
		
		Point a = coords.world2Panel(from);
		Point b = coords.world2Panel(to);
		Point c = new Point(a.x + (int)((b.x - a.x)/2.0), a.y + (int)((b.y - a.y)/2.0));
		// At similarity 0.5 the radius is 13 - round(6.5) = 13 - 7 = 6. At similarity 1 the red
		// disc fills the outline.
		int similarRadius = maxSimilarRadius - (int)Math.round(maxSimilarRadius*(1-similarity));
		
		g.setColor(Color.white);
		g.fillOval(c.x - maxSimilarRadius, c.y - maxSimilarRadius, maxSimilarRadius*2, maxSimilarRadius*2);
		
		g.setColor(Color.red);
		g.fillOval(c.x - similarRadius, c.y - similarRadius, similarRadius*2, similarRadius*2);		
	
		g.setColor(Color.black);
		g.drawOval(c.x - maxSimilarRadius, c.y - maxSimilarRadius, maxSimilarRadius*2, maxSimilarRadius*2);
		
		GraphicsArrow arrow = new GraphicsArrow(a.x, a.y, b.x, b.y);
		arrow.draw(g, 2);
	}
}
