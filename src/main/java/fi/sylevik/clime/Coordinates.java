package fi.sylevik.clime;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * 
 * Coordinates handles the geographical coordinates of the mapPanel.
 *
 */
public class Coordinates {

    protected JPanel panel;

    /** World rectangle. */
    public Rectangle2D.Double world = null;

    /** The visual part of the world. */
    public Rectangle2D.Double viewPort = null; // for wms

    /** Image width and height. */
    public Dimension imageDimension;

    /** Horizontal or vertical length of pixel. */
    public double pixelSize;

    /**
     * Constructor, the viewport is the whole world.
     * 
     * @param world world rectangle
     * @param panel an image panel
     */
    public Coordinates(Rectangle2D.Double world, JPanel panel) {

        this.panel = panel;
        if (world != null) {
            this.world = (Rectangle2D.Double) world.clone();
            viewPort = (Rectangle2D.Double) world.clone();
        }

        imageDimension = new Dimension(panel.getWidth(), panel.getHeight());

        setPixelSize();
    }

    /**
     * Constructor
     * 
     * @param world the world rectangle
     * @param panel an image panel
     * @param viewPort part of the world rectangle
     */
    public Coordinates(Rectangle2D.Double world, JPanel panel,
            Rectangle2D.Double viewPort) {
        this.panel = panel;
        this.world = (Rectangle2D.Double) world.clone();
        if (viewPort != null) {
            this.viewPort = (Rectangle2D.Double) viewPort.clone();
        }
        if (this.viewPort == null) {
            this.viewPort = (Rectangle2D.Double) world.clone();
        }

        imageDimension = new Dimension(panel.getWidth(), panel.getHeight());

        setPixelSize();
    }

    /**
     * @return viewport upper left corner
     */
    public Point2D.Double UL() {
        return new Point2D.Double(viewPort.x, viewPort.y + viewPort.height);
    }

    /**
     * @return viewport lower right corner
     */
    public Point2D.Double LR() {
        return new Point2D.Double(viewPort.x + viewPort.width, viewPort.y);
    }

    private void setPixelSize() {
        if (viewPort == null || imageDimension.width == 0
                || imageDimension.height == 0) {
            pixelSize = 0.0;
        } else {
            pixelSize = viewPort.width / (double) imageDimension.width;
            pixelSize = Math.max(pixelSize, viewPort.height
                    / (double) imageDimension.height);
            viewPort.width = imageDimension.width * pixelSize;
            viewPort.height = imageDimension.height * pixelSize;
        }
    }

    /**
     * @param p point
     * @return true if p is in viewport
     */
    public boolean inViewPort(Point2D.Double p) {
        return (p.x >= viewPort.x && p.y >= viewPort.y
                && p.x <= viewPort.x + viewPort.width && p.y <= viewPort.y
                + viewPort.height);
    }

    public String getWebMapRequest() {
        String url = "BBOX=" + getMapBBOX();
        url += "&WIDTH=" + imageDimension.width;
        url += "&HEIGHT=" + imageDimension.height;
        return url;
    }

    /*
     * BBOX has two parts: lower left corner and upper right corner.
     */
    public String getMapBBOX() {
        double maxx = viewPort.x + viewPort.width;
        double maxy = viewPort.y + viewPort.height;
        return "" + viewPort.x + "," + viewPort.y + "," + maxx + "," + maxy;
    }

    /**
     * Pan to direction w,h
     * 
     * @param w x pixels
     * @param h y pixels
     */
    public void pan(int w, int h) {
        Point dl = new Point(-w, imageDimension.height - h);
        Point2D.Double min = panel2World(dl);
        viewPort = new Rectangle2D.Double(min.x, min.y, viewPort.width,
                viewPort.height);
        setPixelSize();

    }

    /**
     * Sets the zoom level.
     * 
     * @param zoom the z rectangle
     */
    public void setZoom(Rectangle zoom) {
        Point p = new Point(zoom.x, zoom.y + zoom.height - 1);
        Point2D.Double q = panel2World(p);

        viewPort = new Rectangle2D.Double(q.x, q.y, zoom.width * pixelSize,
                zoom.height * pixelSize);
        setPixelSize();
    }

    /**
     * Removes the zooming.
     */
    public void removeZoom() {
        viewPort = (Rectangle2D.Double) world.clone();
        setPixelSize();
    }

    /**
     * Returns the aspect ratio.
     * 
     * @return height/width
     */
    public double aspectRatio() { // world
        return world.height / world.width;
    }

    /*
     * Image panel y is 0 at top.
     */

    /**
     * Transforms panel frame to world frame.
     * 
     * @param p panel frame position
     * @return world frame position
     */
    public Point2D.Double panel2World(Point p) {
        Point2D.Double q = new Point2D.Double(viewPort.x, viewPort.y);
        q.x += p.x * pixelSize;
        q.y += (imageDimension.height - p.y) * pixelSize;
        return q;
    }

    /**
     * Transforms world frame to panel frame.
     * 
     * @param p world frame position
     * @return panel frame position
     */
    public Point world2Panel(Point2D.Double p) {
        double x = p.x;
        double y = p.y;
        x -= viewPort.x;
        y -= viewPort.y;
        Point q = new Point();
        q.x = (int) (x / pixelSize);
        q.y = imageDimension.height - (int) (y / pixelSize);
        return q;
    }

    /**
     * Transforms world frame point to panel frame point (limited to panel size).
     * 
     * @param p world frame position
     * @return panel frame position (limited to panel size)
     */
    public Point world2PanelReally(Point2D.Double p) {
        double x = p.x;
        double y = p.y;
        x -= viewPort.x;
        y -= viewPort.y;
        Point q = new Point();
        q.x = (int) (x / pixelSize);
        q.y = imageDimension.height - (int) (y / pixelSize);

        if (q.x < 0) q.x = 0;
        if (q.y < 0) q.y = 0;
        if (q.x >= imageDimension.width) q.x = imageDimension.width - 1;
        if (q.y >= imageDimension.height) q.y = imageDimension.height - 1;

        return q;
    }
}
