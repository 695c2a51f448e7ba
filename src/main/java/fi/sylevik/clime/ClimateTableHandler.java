/*
 * Builds a table of a site's climate values, loaded from a URL through SiteClimateSet, with one
 * row per variable and one column per scenario. The lists of variables and scenarios come from
 * gui.variableSet. update clears the table first, so a failed load leaves it empty. The public
 * climateSet field keeps the last loaded set.
 */
package fi.sylevik.clime;

import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ClimateTableHandler
{
	private Gui gui;
	private JTable climateTable;
	
	public SiteClimateSet climateSet = null;

	public ClimateTableHandler(Gui g, JTable t)
	{
		gui = g;
		climateTable = t;
	}
	
	public void clear()
	{
		climateTable.setModel(new DefaultTableModel());
	}
	
	public void update(String URL)
	{
		clear();
		
		climateSet = new SiteClimateSet(URL, gui);
		if (!climateSet.ok)
			return;
		
		// +1 for control values
		int scenarioCount = gui.variableSet.getScenarioCount() + 1;
		int variableCount = gui.variableSet.getVariableCount();

		// Column 0 holds the variable label, so two scenarios plus control give four columns.
		String [][] siteClimateData = new String [variableCount][scenarioCount + 1];

		for (int i = 0; i < variableCount; i++)
		{
			// The variableSet indices start at 1, hence i+1.
			siteClimateData[i][0] = gui.variableSet.getVariableName(i+1) + ", " +
				   gui.variableSet.getVariableUnit(i+1);
		}

		String [] header = new String [scenarioCount + 1];
		header[0] = "Variable / Scenario";
		for (int k = 1; k < scenarioCount+1; k++) 
		{
			// Scenario indices 1 to scenarioCount map directly onto table columns. A scenario
			// named "C" is shown as "Control".
			header[k] = gui.variableSet.getScenarioName(k);
			if (header[k].equals("C"))
				header[k] = "Control";
		}
		
		DecimalFormat fmt = new DecimalFormat(); 
		// Values keep at most one decimal, so "3.14" becomes "3.1" and "5.0" becomes "5".
		fmt.setMinimumFractionDigits(0);
		fmt.setMaximumFractionDigits(1);
		for (int i = 0; i < variableCount; i++)
		{
			String attributeName = gui.variableSet.getVariableAcronym(i+1);
			for (int j = 1; j < scenarioCount + 1; j++)
			{
				String scenarioName = gui.variableSet.getScenarioName(j);
				// The lookup uses the raw scenario name, so "C" still matches after the header has
				// been renamed.
				String value = climateSet.getAttribute(scenarioName, attributeName);
				// "no data" is passed through as text instead of being parsed.
				if (value != "" && !value.equals("no data"))
				{
					double dValue = Double.parseDouble(value);
					value = fmt.format(dValue);
				}
				siteClimateData[i][j] = value;
			}
		} // for add values of site climate in variable table

		DefaultTableModel tm = new DefaultTableModel();
		tm.setDataVector(siteClimateData, header);
		climateTable.setModel(tm);

		DefaultTableCellRenderer customTCR = new DefaultTableCellRenderer();
		customTCR.setHorizontalAlignment(SwingConstants.RIGHT);
		// Column 0 is wide enough for the labels. The value columns are narrower and
		// right-aligned.
		for (int i = 0; i < scenarioCount + 1; i++)
		{
			TableColumn column = climateTable.getColumnModel().getColumn(i);
			if (i == 0) 
			{
				column.setPreferredWidth(180);
			} 
			else 
			{
				column.setPreferredWidth(60); 
				column.setCellRenderer(customTCR);
			}
		} // for set optimal width for variable table
		
	}
}
