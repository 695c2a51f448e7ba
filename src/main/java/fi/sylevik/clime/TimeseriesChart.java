/*
 * Loads a timeseries document for one grid point and draws it as a seasonal band chart. The
 * constructor builds a query from the server address, model, variable acronym and scenario. Only
 * when the document loads does it set the label, font metrics, value range and colours and mark
 * the chart usable. paint lays out the axes, then stores the plot height and rounded y range in
 * fields that toY reads, so the bands must be drawn after that setup.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Iterator;

import javax.swing.JComponent;

import no.velvenix.cc.util.NiceNumber;
import no.velvenix.cc.util.NiceNumbers;

public class TimeseriesChart {
	/**
	 * Set true only after the document loaded; paint needs the font, metrics and colours assigned
	 * at that point.
	 */
	public boolean ok = false;

	Gui gui;
	private TimeseriesSet xml = null;

	int bottomInset = 20;
	int topInset = 25;
	int leftInset = 35;
	int rightInset = 17;
	int tick = 3;
	int y_ticks = 5;
	Font font = null;
	FontMetrics fm = null;
	String winter = "winter";
	String spring = "spring";
	String summer = "summer";
	String autumn = "autumn";

	Color controlColor = Color.green;
	Color scenarioColor;
	Color scenarioBorder;

	float scenarioRed = 1;
	float scenarioGreen = 0.1f;
	float scenarioBlue = 0.1f;
	float scenarioAlpha = 0.6f;

	double min, max;
	double yh;
	double miny, H; 

	/**
	 * Last host width and height, and dw, the pixel step between season ticks; for a width of 400,
	 * dw is (400 - 35 - 17) / 3 = 116.
	 */
	int w, h, dw;

	public TimeseriesChart(Gui g, Point gridPoint) {
		gui = g;
		String URL = gui.server
		+ "doc=ClimateTimeseries"
		+ "&model="
		+ gui.variableSet.model
		+ "&variable="
		+ gui.variableSet.getVariableAcronym()
		+ "&scenario="
		+ gui.variableSet.scenario
		+ "&rlat=" + gridPoint.x
		+ "&rlon=" + gridPoint.y;

		xml = new TimeseriesSet(URL, gui);

		if (xml.ok) {
			String at = "";

			if (gui != null && gui.map != null) {
				at = gui.map.getSelectedLocationName();
			}
			String title = gui.variableSet.getVariableTitle();
			title += " at " + at;
			gui.setVariableLabel(title);

			font = new Font("Tahoma", Font.PLAIN, 11);
			fm = gui.getFontMetrics(font);

			min = xml.min;
			max = xml.max;

			scenarioColor = new Color(scenarioRed, scenarioGreen, scenarioBlue, scenarioAlpha);
			scenarioBorder = new Color(0, 0, 0, scenarioAlpha);

			ok = true;
		}
	}

	public void paint(Graphics g, JComponent host) {

		w = host.getWidth();
		h = host.getHeight();

		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);

		g.setColor(Color.black);
		g.setFont(font);

		// Show axes
		g.drawLine(leftInset,  h - bottomInset, w - rightInset,  h - bottomInset);
		g.drawLine(leftInset,  h - bottomInset,leftInset,  h - bottomInset + tick);
		g.drawString(winter,  leftInset - fm.stringWidth(winter)/2, h - 1);

		dw = (w - leftInset - rightInset) / 3;

		g.drawLine(leftInset + dw,  h - bottomInset, leftInset + dw, h - bottomInset + tick);
		g.drawString(spring, leftInset + dw - fm.stringWidth(spring)/2, h - 1);

		g.drawLine(leftInset + 2*dw,  h - bottomInset, leftInset + 2*dw, h - bottomInset + tick);
		g.drawString(summer, leftInset + 2*dw - fm.stringWidth(summer)/2, h - 1);

		g.drawLine(w - rightInset,  h - bottomInset, w - rightInset, h - bottomInset + tick);
		g.drawString(autumn, w - rightInset - fm.stringWidth(autumn)/2, h - 1);

		g.drawLine(leftInset,  topInset, leftInset,  h - bottomInset);

		// The y axis spans the rounded first and last values from NiceNumbers, not the raw data
		// min and max.
		NiceNumbers nn = new NiceNumbers(min, max, y_ticks, false);
		miny = nn.getFirstValue();
		double maxy = nn.getLastValue();
		H = maxy - miny;

		yh = h - bottomInset - topInset;

		// Vertical ticks and texts
		int fh = fm.getHeight() - 2;
		Iterator iter = nn.iterator();
		while (iter.hasNext()) {
			NiceNumber dn = (NiceNumber) iter.next();
			// Only values of rank below 1 get a tick and label.
			if (dn.getRank() < 1) {
				double y = dn.getValue();
				int iy = toY(y);
				String s = Double.toString(y);
				g.drawString(s, leftInset - tick - fm.stringWidth(s), iy + fh/2);
				g.drawLine(leftInset - tick, iy, leftInset,iy);
			}
		}

		// scenarios
		paintScenarioTimeseries(g, 0, Color.black, controlColor);
		paintScenarioTimeseries(g, 1, scenarioBorder, scenarioColor);
	}

	/**
	 * Maps a data value to a pixel row, growing upward from the bottom axis; with h 200, yh 155,
	 * miny 0 and H 10, a value of 5 gives 200 - 20 - 77 = 103.
	 */
	private int toY(double y) {
		return h - bottomInset - (int) (yh * (y - miny) / H);
	}

	/**
	 * Builds a closed outline from the four seasonal minimums left to right and the four maximums
	 * right to left, then strokes it in the border colour and fills it in the fill colour.
	 */
	private void paintScenarioTimeseries(Graphics g, int scenario, Color border, Color fill) {
		Polygon bounds = new Polygon();

		int x = leftInset;
		for (int i = 0; i < 4; i++) {
			int y = toY(xml.scenarioMin[scenario][i]);
			bounds.addPoint(x, y);
			x += dw;
		}
		// The loop leaves x one step past the last point, so step back before placing the
		// maximums.
		x -= dw;
		for (int i = 3; i >= 0; i--) {
			int y = toY(xml.scenarioMax[scenario][i]);
			bounds.addPoint(x, y);
			x -= dw;
		}
		// Repeats the first minimum point to close the outline.
		x = leftInset;
		int y = toY(xml.scenarioMin[scenario][0]);
		bounds.addPoint(x, y);

		g.setColor(border);
		g.drawPolygon(bounds);
		g.setColor(fill);
		g.fillPolygon(bounds);
	}
}
