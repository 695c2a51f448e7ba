/*
 * Fills a Swing table with the land-cover amounts of a lake's catchment, loaded from a URL through
 * LakeData. update clears the table first, so a failed load leaves it empty. It then builds one
 * row per land-cover class plus a total row and installs a read-only model with a right-aligned
 * amount column. The public lakeData field keeps the last loaded data for other code to read.
 */
package fi.sylevik.clime;

import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class CatchmentTableHandler
{
	private Gui gui;
	public LakeData lakeData;
	private JTable catchmentTable;

	public CatchmentTableHandler(Gui g, JTable t)
	{
		gui = g;
		catchmentTable = t;
	}
	
	public void clear()
	{
		catchmentTable.setModel(new DefaultTableModel());
	}
	
	public void update(String URL)
	{
		clear();
		
		lakeData = new LakeData(URL, gui);
		if (!lakeData.ok)
			return;
		
		int n = lakeData.getNLandCoverClasses();
		// One extra row holds the total, so three land-cover classes give four rows.
		String lakeTable[][] = new String[n + 1] [2];

		DecimalFormat fmt = new DecimalFormat(); 
		fmt.setMinimumFractionDigits(2);
		fmt.setMaximumFractionDigits(2);
		for (int i =0; i <n; i++)
		{
			lakeTable[i][0] = lakeData.getLandCoverClass(i);
			// Amounts arrive as strings and are reformatted with exactly two decimals, so "12.5"
			// is shown as "12.50".
			double x = Double.parseDouble(lakeData.getAmountOfLandCoverClass(i));
			lakeTable[i][1] = fmt.format(x) + " " + lakeData.getUnit(i);
		}

		lakeTable[n][0] = "Total";
		// The total is shown as LakeData returns it, without the two-decimal formatting.
		lakeTable[n][1] = lakeData.getTotal() + " " +
						  lakeData.getUnitOfTotal();
		String header[] = new String [2];
		header[0] = "Land cover class";
		header[1] = "Amount";

		catchmentTable.setModel(new DefaultTableModel(lakeTable, header)
		{
			public Class getColumnClass(int columnIndex)
			{
				return String.class;
			}
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return false;
			}
		}); // for catchment table

		TableColumn column = null;
		DefaultTableCellRenderer customTCR = new DefaultTableCellRenderer();
		customTCR.setHorizontalAlignment(SwingConstants.RIGHT);
		for (int i = 0; i < 2; i++)
		{
			column = catchmentTable.getColumnModel().getColumn(i);
			if (i == 0) 
			{
				column.setPreferredWidth(180);
			} 
			else 
			{
				column.setPreferredWidth(100); 
				// Only the amount column gets the right-aligned renderer, so the numbers line up.
				column.setCellRenderer(customTCR);
			}
		} 
		
		// The heading names the lake currently selected in gui.lakeSet.
		String heading = "Percentages of land cover types in the catchment of " +
			gui.lakeSet.selectedLake;
		
		gui.setCatchmentLabel(heading);
	}
}
