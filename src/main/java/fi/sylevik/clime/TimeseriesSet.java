/*
 * Reads seasonal Min and Max values for two scenarios from the document held in doc by the XML
 * superclass, and finds the range they span. Nodes of scenario 'C' fill row 0 and nodes of the
 * scenario in gui.variableSet fill row 1. setTimeseries puts each node's values into columns 0 to
 * 3 by season. min and max then cover all eight cells.
 */
package fi.sylevik.clime;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Node;

public class TimeseriesSet extends XML {
	public double[][] scenarioMin,  scenarioMax;
	public double min, max;

	public TimeseriesSet(String URL, Gui gui) {
		super(URL, gui);

		// When ok is false, both arrays stay null and min and max stay 0.0.
		if (!ok)
			return;

		scenarioMin = new double[2][4];
		scenarioMax = new double[2][4];

		List list  = doc.selectNodes("//Scenario[Name='C']/Value");
		int scenario = 0;
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Node node = (Node) iter.next();
			setTimeseries(node, scenario);
		}

		// The range starts from row 0's Winter cell; a season with no node keeps 0.0 and still
		// counts toward the range.
		min = scenarioMin[scenario][0];
		max = scenarioMax[scenario][0];

		for (int i = 1; i < 4; i++) {
			if (min > scenarioMin[scenario][i])
				min = scenarioMin[scenario][i];

			if (max < scenarioMax[scenario][i])
				max = scenarioMax[scenario][i];
		}


		list  = doc.selectNodes("//Scenario[Name='" + gui.variableSet.scenario + "']/Value");
		scenario = 1;
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Node node = (Node) iter.next();
			setTimeseries(node, scenario);
		}

		for (int i = 0; i < 4; i++) {
			if (min > scenarioMin[scenario][i])
				min = scenarioMin[scenario][i];

			if (max < scenarioMax[scenario][i])
				max = scenarioMax[scenario][i];
		}
	}

	/**
	 * A Season other than the four named is ignored, and a later node for the same season
	 * overwrites an earlier one.
	 */
	private void setTimeseries(Node node, int scenario) {
		String season = node.valueOf("Season");

		if (season.equals("Winter")) {
			scenarioMin[scenario][0] = node.numberValueOf("Min").doubleValue();
			scenarioMax[scenario][0] = node.numberValueOf("Max").doubleValue();
		} else if (season.equals("Spring")) {
			scenarioMin[scenario][1] = node.numberValueOf("Min").doubleValue();
			scenarioMax[scenario][1] = node.numberValueOf("Max").doubleValue();
		} else if (season.equals("Summer")) {
			scenarioMin[scenario][2] = node.numberValueOf("Min").doubleValue();
			scenarioMax[scenario][2] = node.numberValueOf("Max").doubleValue();
		} else if (season.equals("Autumn")) {
			scenarioMin[scenario][3] = node.numberValueOf("Min").doubleValue();
			scenarioMax[scenario][3] = node.numberValueOf("Max").doubleValue();
		}
	}
}
