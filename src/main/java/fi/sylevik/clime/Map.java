/*
 * Shows a raster map that covers a world-coordinate bounding box inside a host component, converts
 * between world and image pixel coordinates, and lets the mouse zoom or pan it. A press anchors
 * the zoom rectangle, drags draw rubber-band feedback or a shifted preview, and the release hands
 * the result to gui.coordinates. myPaint clamps the panel's world bounds to the box and stores the
 * source and destination corners that paintMoving reuses, so it must run before a pan drag. A
 * masked copy can replace the image, with each pixel's alpha taken from another Map's similarity
 * image.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class Map
{
	/**
	 * Both gui and host stay null for maps built with the four-argument constructor; myPaint then
	 * returns false straight away.
	 */
	public Gui gui  = null;
	public JComponent host = null;

	// map and its bounding box and the bounds
	private Rectangle2D.Double bBox = null;
	public BufferedImage image = null;

	// overlay mask map
	protected BufferedImage masked = null;

	// bounds in source and destination images
	private Point s1 = null; 
	/**
	 * Corners stored by myPaint: s1 and s2 in image pixels, d1 and d2 in panel pixels; paintMoving
	 * offsets d1 and d2 by the drag.
	 */
	private Point s2 = null;
	private Point d1 = null;
	private Point d2 = null;

	// dragging rect
	protected Rectangle zoom = null;
	
	// constructor for a map
	public Map() {}
	
	public Map(ImageHash imageHash, Rectangle2D.Double bBox, String URL)
	{
		// Copied so later changes to the caller's rectangle do not move this map; an empty URL
		// leaves image null, and myPaint then shows a notice instead.
		this.bBox = new Rectangle2D.Double( bBox.x, bBox.y, bBox.width, bBox.height );
		System.out.println( "map bbox: " + bBox.x + " " + bBox.y + " " + bBox.width + " " + bBox.height );
		if ( !URL.equals( "" ) ) {
			image = imageHash.getBufferedImage( URL, true );
		}
	}
	
	public Map( Gui gui, JComponent host, ImageHash imageHash, Rectangle2D.Double bBox, String URL )
	{
		this.gui = gui;
		this.host = host;
		this.bBox = new Rectangle2D.Double( bBox.x, bBox.y, bBox.width, bBox.height );
		System.out.println( "map bbox: " + bBox.x + " " + bBox.y + " " + bBox.width + " " + bBox.height );
		if ( !URL.equals( "" ) ) {
			image = imageHash.getBufferedImage( URL, true );
		}
	}
	
	public void mousePressed( MouseEvent evt )
	{
		// Zero-size rectangle anchored at the press; width and height later become signed drag
		// offsets.
		zoom = new Rectangle( evt.getX(), evt.getY(), 0, 0 );
	}
	
	public void mouseDragged( MouseEvent evt )
	{
		if( zoom == null ) return;
		  
		Graphics g = host.getGraphics();
		
		if( gui.mapManipulationMode.equals( "zoom" ) )
		{
			// In XOR mode drawing the same rectangle twice restores the pixels, so the first
			// drawRect erases the previous outline before the new one is drawn.
			g.setXORMode( Color.orange ); // Color of line varies 
			// with image colors
			
			g.drawRect( zoom.x, zoom.y,  zoom.width, zoom.height );
			zoom.width = evt.getX() - zoom.x;
			zoom.height = evt.getY() - zoom.y;
			g.drawRect( zoom.x, zoom.y,  zoom.width, zoom.height );
		}
		else if ( gui.mapManipulationMode.equals( "pan" ) )
		{
			g.setColor( Color.white );
			int maxx = host.getWidth();
			int maxy = host.getHeight();
			// Offsets are signed; a drag from (50,40) to (70,30) gives width 20 and height -10, so
			// the white fill covers the exposed bottom and left bands before the shifted image is
			// drawn.
			zoom.width = evt.getX() - zoom.x;
			zoom.height = evt.getY() - zoom.y;

			if( zoom.width > 0 && zoom.height > 0 )
			{
				g.fillRect( 0, 0, maxx, zoom.height );
				g.fillRect( 0, zoom.height, zoom.width, maxy );
			}
			else if( zoom.width > 0 && zoom.height < 0 )
			{
				g.fillRect( 0, maxy + zoom.height, maxx, maxy );
				g.fillRect( 0, 0, zoom.width, maxy + zoom.height );
			}
			else if( zoom.width < 0 && zoom.height > 0 )
			{
				g.fillRect( 0, 0, maxx, zoom.height );
				g.fillRect( maxx + zoom.width - (maxx - image.getWidth()), 
                            zoom.height, maxx, maxy );
			}
			else
			{
				g.fillRect( 0, maxy + zoom.height, maxx, maxy );
				g.fillRect( maxx + zoom.width - (maxx - image.getWidth()), 
                            zoom.height, maxx, maxy );
			}
			
			// Reuses the corners from the last myPaint, shifted by the drag.
			paintMoving( g, zoom.width, zoom.height );
		}
		// The Graphics from getGraphics is owned here and must be released.
		g.dispose();
	}
	
	public boolean mouseReleased( MouseEvent evt )
	{
		if( zoom == null ) return true;

		// The +1 makes a release at the press point yield 1x1, which counts as a click and returns
		// false.
		zoom.width = evt.getX() - zoom.x + 1;
		zoom.height = evt.getY() - zoom.y + 1;
		
		if( zoom.width == 1 && zoom.height == 1 ) return false;
		
		if( gui.mapManipulationMode.equals( "zoom" ) )
		{
			// Only a drag down and to the right zooms; any other direction just sets the wait
			// cursor.
			if( zoom.width > 0 && zoom.height > 0 )
			{
				gui.coordinates.setZoom( zoom );
			}
			else
			{
				host.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			}
		}
		else if ( gui.mapManipulationMode.equals( "pan" ) )
		{
			// Pan gets the inclusive size, so a drag of 20 pixels right is passed as 21.
			gui.coordinates.pan( zoom.width, zoom.height );
		}
		return true;
	}
	
	public void addMask()
	{
		// Does nothing until a variable set exists; the similarity map is built on demand, or
		// rebuilt when its image is missing, from the world box and the model's URL.
		if( gui == null ) return;
		if( gui.variableSet == null ) return;
		if( gui.similarityMap == null || gui.similarityMap.image == null )
			gui.similarityMap = new Map( gui.imageHash, gui.variableSet.getWorld(), 
                                         gui.topicSet.getSimilarityMapURL( gui.variableSet.model ) );
		computeMaskedMap();
	}
	
	public void removeMask()
	{
		masked = null;
	}
	
	public boolean hasMask()
	{
		return ( masked != null );
	}
	
	public void paintMoving( Graphics g, int dx, int dy )
	{
		// Draws without recomputing corners, so it depends on s1, s2, d1 and d2 from a prior
		// myPaint.
		if( masked == null && image != null )
			g.drawImage( image, d1.x + dx, d1.y + dy, d2.x + dx, d2.y + dy,
                         s1.x, s1.y, s2.x, s2.y, gui );
		else if( masked != null )
			g.drawImage( masked, d1.x + dx, d1.y + dy, d2.x + dx, d2.y + dy,
                         s1.x, s1.y, s2.x, s2.y, gui );
	}

	public boolean myPaint( Graphics g )
	{
		if( gui == null || gui.coordinates == null || gui.coordinates.panel == null ) return false;

		// prepare to write a message, should it be needed
		Font font = new Font( "Tahoma", Font.PLAIN, 11 );

		// if no map available
		if( image == null )
		{
			g.setColor( Color.black );
			g.setFont( font );
			g.drawString( "Map not available", gui.coordinates.panel.getWidth()/4, 
                          gui.coordinates.panel.getHeight()/4 + 13 );
			return false;
		}
		
		// world bounds of the PANEL
		Point2D.Double c1 = gui.coordinates.UL();
		Point2D.Double c2 = gui.coordinates.LR();
		
		// if UL-LR are larger than bbox, limit them to bbox
		if (c1.x < bBox.x) c1.x = bBox.x;
		// c1 is the upper-left corner, so its y is capped at the box top (y plus height) while
		// c2's y is floored at the box bottom.
		if (c1.y > bBox.y + bBox.height) c1.y = bBox.y + bBox.height;
		if (c2.x > bBox.x + bBox.width ) c2.x = bBox.x + bBox.width;
		if (c2.y < bBox.y ) c2.y = bBox.y;

		// compute source rectangle
		s1 = world2Image( c1 );
		// Clamping first keeps s1 to s2 inside the image, so drawImage scales only the visible
		// part of the map into the panel rectangle d1 to d2.
		s2 = world2Image( c2 );

		// destination bounds
		d1 = gui.coordinates.world2Panel( c1 );
		d2 = gui.coordinates.world2Panel( c2 );

		// paint
		if( masked == null && image != null )
			g.drawImage( image, d1.x, d1.y, d2.x, d2.y, s1.x, s1.y, s2.x, s2.y, gui );
		else if( masked != null )
			g.drawImage( masked, d1.x, d1.y, d2.x, d2.y, s1.x, s1.y, s2.x, s2.y, gui );

		// model title bar
		Color headingBg = new Color( 1, 1, 1, .7f );
		// Seventy percent opaque white bar 18 pixels high across the top of the drawn map.
		g.setColor( headingBg );
		g.fillRect( d1.x, d1.y, d2.x-d1.x, 18 );
		return true;
	}
	
	public void paintSelectedLocation( Graphics g, Point2D.Double location )
	{
		if( location == null ) return;
		// Orange dot 9 pixels wide with a black ring and cross, all centred on the point's panel
		// position.
		g.setColor( new Color( 255, 130, 0 ) );
		Point p = gui.coordinates.world2Panel( location );
		g.fillOval( p.x - 4, p.y - 4, 9, 9 );
		g.setColor( Color.black );
		g.drawOval( p.x - 5, p.y - 5, 10, 10 );
		g.drawLine( p.x - 4, p.y, p.x + 4, p.y );
		g.drawLine( p.x, p.y - 4, p.x, p.y + 4 );
	}
	
	public Point2D.Double image2World( Point point )
	{
		// The pixel is scaled to a 0–1 fraction and then into the box, with y flipped because rows
		// grow downward: in a 100x100 image over a box at (20,60) sized 10x10, pixel (50,20) maps
		// to world (25,68).
		double x = ((double)point.x)/image.getWidth();
		double y = ((double)point.y)/image.getHeight();
		
		// world coordinates within the map
		x = bBox.x + x*bBox.width;
		y = (bBox.y+bBox.height) - y*bBox.height; // images are from the top
		
		Point2D.Double worldPoint = new Point2D.Double( x, y );
		return worldPoint;
	}
	
	public Point world2Image( Point2D.Double worldPoint )
	{
		// Inverse of image2World with truncation toward zero: world (25,68) in that setup gives
		// pixel (50,20). Points outside the box give coordinates outside the image.
		double x = (worldPoint.x-bBox.x)/bBox.width*image.getWidth();
		double y = (1.0-(worldPoint.y-bBox.y)/bBox.height)*image.getHeight();
		
		Point point = new Point((int)x,(int)y);
		return point;
	}
		
	public Point world2ImageReally( Point2D.Double worldPoint )
	{
		double x = (worldPoint.x-bBox.x)/bBox.width*image.getWidth();
		double y = (1.0-(worldPoint.y-bBox.y)/bBox.height)*image.getHeight();
		
		Point point = new Point((int)x,(int)y);
		
		// Same conversion, but clamped into 0..w-1 and 0..h-1 so the result always indexes the
		// image.
		int w = image.getWidth();
		int h = image.getHeight();
		
		if( point.x < 0 )  point.x = 0;
		if( point.y < 0 )  point.y = 0;
		if( point.x >= w ) point.x = w - 1;
		if( point.y >= h ) point.y = h - 1;
		
		return point;
	}
	
	// computes the masked map image
	public void computeMaskedMap()
	{
		// Leaves any existing mask untouched when the similarity image is missing.
		if( gui.similarityMap.image == null ) return;
		
		// map dimensions
		int w = image.getWidth();
		int h = image.getHeight();
		System.out.println( "comp mask " + w + " " + h );
		// ARGB keeps the computed alpha; colour comes from this map and only alpha from
		// similarity.
		masked = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		
		String scenario = gui.variableSet.scenario;
		
		Point p = new Point( 0, 0 );
		for( p.x = 0; p.x < w; p.x++ )
			for( p.y = 0; p.y < h; p.y++ )
			{
				int origRGB = image.getRGB( p.x, p.y );
				
				// get map pixel components
				int red   = (origRGB >> 16) & 0xFF;
				int green = (origRGB >>  8) & 0xFF;
				int blue  = (origRGB >>  0) & 0xFF;

				// current world coordinate
				Point2D.Double q = image2World( p );
				
				// find similarity of site q for current scenario
				int alpha = gui.similarityMap.getSimilarity( q, scenario );
				// Similarity s becomes alpha 255 - min(255, 2*(255 - s)): 255 stays opaque, 200
				// gives 145, and anything at or below 127 becomes fully transparent.
				alpha = (255-alpha)*2;
				alpha = Math.min( 255, alpha );
								
				alpha = 255 - alpha;
				
				// combine all to RGB 32 + alpha
				int resultRGB = ( (alpha << 24) | (red << 16) | (green << 8) | blue );
				
				masked.setRGB( p.x, p.y, resultRGB );
			}
	}
	
	public int getSimilarity( Point2D.Double q, String scenario )
	{
		// Reads one channel of this map's pixel, green for scenario A2 and blue for B2; any other
		// scenario or a point off the image gives 0, which the mask renders fully transparent.
		Point p = world2Image( q );
		if( p.x < 0 || p.y < 0 || 
			p.x >= image.getWidth() || p.y >= image.getHeight() ) return 0;
		int rgb = image.getRGB( p.x, p.y );
		if( scenario.equals( "A2" ) )      return (rgb >>  8) & 0xFF;
		else if( scenario.equals( "B2" ) ) return (rgb >>  0) & 0xFF;
		return 0;
	}
	
}
