package fi.sylevik.clime;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * 
 * GraphicsArrow creates an arrow visual.
 *
 */
public class GraphicsArrow {

    /** Base (x0, y0) and tip (x1, y1) of the arrow */
    int x0, x1, y0, y1;

    /**
     * Head size in pixels: back-length 8 from the tip, half-width 5 either side of the shaft.
     */
    int _headLength = 8;
    int _headwidth = 5;

    /**
     * Constructor
     * @param x0 the base of the arrow
     * @param y0 the base of the arrow
     * @param x1 the tip of the arrow
     * @param y1 the tip of the arrow
     */
    public GraphicsArrow(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * Draw the arrow.
     * @param g graphics
     * @param lineWidth width of the arrow shaft
     */
    public void draw(Graphics g, int lineWidth) {
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        int lengthdeltaX = 0;
        int lengthdeltaY = 0;
        int widthdeltaX = 0;
        int widthdeltaY = 0;

        int deltaX = x1 - x0;
        int deltaY = y1 - y0;
        // atan only covers (-π/2, π/2). A vertical arrow gives ±Infinity and atan ±π/2. A
        // zero-length arrow gives NaN, which casts to 0, so the head collapses onto the tip.
        double theta = Math.atan((double) deltaY / (double) deltaX);
        double theta2 = theta;

        // Leftward arrows need π added to point the head the right way.
        if (deltaX < 0) theta2 = theta + Math.PI;

        // Rightward arrow (theta2 = 0): lengthdelta (-8, 0), widthdelta (0, 5), so the head
        // corners are (x1-8, y1-5) and (x1-8, y1+5).
        lengthdeltaX = -(int) (Math.cos(theta2) * _headLength);
        lengthdeltaY = -(int) (Math.sin(theta2) * _headLength);
        widthdeltaX = (int) (Math.sin(theta2) * _headwidth);
        widthdeltaY = (int) (Math.cos(theta2) * _headwidth);

        xPoints[0] = x1;
        yPoints[0] = y1;
        xPoints[1] = x1 + lengthdeltaX + widthdeltaX;
        yPoints[1] = y1 + lengthdeltaY - widthdeltaY;
        xPoints[2] = x1 + lengthdeltaX - widthdeltaX;
        yPoints[2] = y1 + lengthdeltaY + widthdeltaY;

        // The Graphics passed in must be a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);

        // The head is drawn with the incoming stroke, before the shaft width is set.
        g.drawLine(xPoints[1], yPoints[1], x1, y1);
        g.drawLine(xPoints[2], yPoints[2], x1, y1);

        Stroke stroke = new BasicStroke(lineWidth);
        g2.setStroke(stroke);

        g.drawLine(x0, y0, x1, y1);

        // Resets to width 1, not to the stroke that was there before.
        stroke = new BasicStroke(1);
        g2.setStroke(stroke);
    }
}
