/*
 * Builds map-server GetMap query strings and paints the map image held by the inherited LakesMap
 * state, stretched to fill the GUI's current image size. draw and drawMasked use the same source
 * and destination rectangles, and drawMasked paints a white background first.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class WebMap extends LakesMap {

	public static String Request(String name,String SRS, Coordinates coordinates)
	{
		// Only the layer name is escaped, so "Lake depth" becomes "Lake%20depth"; SRS and the
		// coordinate part are used exactly as given.
		name=name.replaceAll(" ","%20");
		// Styles is left empty, and the bounding-box parameters from
		// coordinates.getWebMapRequest() end the query.
		return "VERSION=1.1.1&REQUEST=GetMap&Layers="+name+"&Styles="+"&SRS="+SRS+"&FORMAT=image/png"+"&"+coordinates.getWebMapRequest();
	}

	public WebMap(Gui gui, JComponent host,ImageHash imageHash, Rectangle2D.Double bBox,String URL) {
		super(gui, host, imageHash, bBox,URL);
	}

	public void draw(Graphics g) {
		// No image has arrived yet, so nothing is painted.
		if (image == null) return;
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = gui.coordinates.imageDimension.width;
		int dy2 = gui.coordinates.imageDimension.height;
		int sx1 = 0;
		int sy1 = 0;
		int sx2 = image.getWidth();
		int sy2 = image.getHeight();
		System.out.println("dest: " + dx1 + " " + dy1 + " " + dx2 + " " +dy2 + " src: " + sx1 + " " +sy1 + " " + sx2 + " " + sy2);

		// The whole source image is scaled into the rectangle from 0,0 to imageDimension, with gui
		// as the observer notified as loading continues.
		g.drawImage(image, dx1, dy1, dx2,  dy2, sx1, sy1, sx2, sy2, gui);
	}

	public void drawMasked(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, gui.coordinates.imageDimension.width, gui.coordinates.imageDimension.height);
		if (image == null) return;
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = gui.coordinates.imageDimension.width;
		int dy2 = gui.coordinates.imageDimension.height;
		int sx1 = 0;
		int sy1 = 0;
		int sx2 = image.getWidth();
		int sy2 = image.getHeight();
		// The null check above tests image, but this call paints masked.
		g.drawImage(masked, dx1, dy1, dx2,  dy2,  sx1, sy1, sx2, sy2, gui);
	}
}
