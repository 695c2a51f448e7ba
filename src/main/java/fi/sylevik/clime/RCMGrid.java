/*
 * Converts a world point to a grid image pixel and returns its red and green channels as a Point,
 * searching outward when that pixel has a zero channel.
 */
package fi.sylevik.clime;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RCMGrid extends Map
{

	public RCMGrid( ImageHash imageHash, Rectangle2D.Double bBox, String URL )
	{
		super( imageHash, bBox, URL );
	}
	
	public Point getCoordinates( Point2D.Double worldPoint )
	{
		if( image == null || worldPoint == null ) return null;

		// pixel coordinates
		Point point = world2Image( worldPoint );

		// check for bounds
		int w = image.getWidth();
		int h = image.getHeight();
		
		if( point.x < 0 || point.x >= w ||
		    point.y < 0 || point.y >= h ) return null;
		
		// solid color
		Point a = useRGB( point.x, point.y ); if( a != null ) return a;
		
		// otherwise search the surrounding pixels at growing distances
		for( int i = 1; i < 6; i++ )
			for( int x1 = -1; x1 < 2; x1++ )
				for( int y1 = -1; y1 < 2; y1++ )
				{
					if( y1 == 0 && x1 == 0 ) continue;
					// Probes distance i along eight rays, so i = 2 from (10,10) tests (8,8),
					// (10,8) and so on, skipping pixels between the rays.
					int x2 = point.x + i*x1;
					int y2 = point.y + i*y1;
					
					if( x2 < 0 || x2 >= w || y2 < 0 || y2 >= h ) continue;
					
					a = useRGB( x2, y2 ); if( a != null ) return a;
				}
		
		// Null after five rings yield no pixel whose red and green are both nonzero.
		return null;
	}
	
	private Point useRGB( int x, int y )
	{
		// pixel color
		int rgb = image.getRGB( x, y );
		
		// get map pixel components
		int red   = (rgb >> 16) & 0xFF;
		int green = (rgb >>  8) & 0xFF;

		// Both channels must be nonzero; blue is ignored.
		if( red > 0 & green > 0 )  return new Point( red, green );
		return null;
	}
	
}
