/*
 * Fills a read-only JTable from a PatternSet loaded from a URL and supplies tooltip text for it.
 * Rows list the scenarios first and then four weather variables; columns hold a row label, one
 * value per pattern, and a final help column marked with Gui.help on the variable rows. update
 * replaces the model on every call, and getHelp maps a mouse position back to a variable row to
 * fetch its description from gui.variableSet.
 */
package fi.sylevik.clime;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PatternsTableHandler
{
	private Gui gui;
	private JTable patternsTable; 
	public PatternSet patternSet = null;
	
	public PatternsTableHandler( Gui gui, JTable patternsTable )
	{
		this.gui = gui;
		this.patternsTable = patternsTable;
	}

	public String getHelp( MouseEvent e )
	{
		String tip = null;
		Point p = e.getPoint();
		
		int colIndex = patternsTable.columnAtPoint( p );
		// Converted to the model index so a moved column still counts as the help column; only the
		// last model column on the variable rows, from getScenarioCount()+1 down, gets a tip, and
		// every other cell gets an empty string.
		int realColumnIndex = patternsTable.convertColumnIndexToModel( colIndex );
		int colCount = patternsTable.getModel().getColumnCount();
		if( realColumnIndex < colCount - 1 ) return "";
		
		int rowIndex = patternsTable.rowAtPoint( p );
		if( rowIndex < gui.variableSet.getScenarioCount() + 1 ) return "";

		String variable = (String)patternsTable.getValueAt( rowIndex, 0 );		
		tip = gui.variableSet.getPatternDescription( variable );
			
		return tip;
	}
	
	public void clear()
	{
		// Emptied first, so a failed load leaves a blank table rather than stale data.
		patternsTable.setModel( new DefaultTableModel() );		
	}
	
	public void update( String URL )
	{
		clear();
			
		patternSet = new PatternSet( URL, gui );
		if ( !patternSet.ok ) return;

		// allocate buffer
		int scenarioCount = gui.variableSet.getScenarioCount() + 1;
		int variableCount = 4;
		int patternCount = patternSet.getPatternCount();
		// Columns: label at 0, patterns at 1 to patternCount, help at patternCount+1; five
		// patterns give seven columns.
		Object[][] dayTypeData = new Object[variableCount+scenarioCount][patternCount+2];
		
		// fill body
		for( int i = 0; i < scenarioCount; i++ )
		{
			dayTypeData[i][0] = gui.variableSet.getScenarioName( i + 1 );
			// Only the label is renamed; the attribute lookup below still uses the raw scenario
			// name.
			if( dayTypeData[i][0].equals( "C" ) )
				dayTypeData[i][0] = "Control";
		}

		// variable names in first column
		dayTypeData[scenarioCount+0][0] = gui.variableSet.getVariableName( "t2m" );
		dayTypeData[scenarioCount+1][0] = gui.variableSet.getVariableName( "precip" );
		dayTypeData[scenarioCount+2][0] = gui.variableSet.getVariableName( "w10m" );
		dayTypeData[scenarioCount+3][0] = gui.variableSet.getVariableName( "snow" );
		for( int i = scenarioCount; i < variableCount+scenarioCount; i++ )
			dayTypeData[i][patternCount+1] = Gui.help;
		
		// header with empty names
		String[] header = new String[patternCount+2];
		for( int k = 0; k < patternCount+2; k++ ) header[k]  = "";

		// create model
		patternsTable.setModel( 
				new DefaultTableModel( dayTypeData, header ) {	
					// The last row is the snow row, so the help column reports the class of
					// Gui.help and the table picks a renderer for it; pattern columns report the
					// class of their value once filled and fall back to String while empty.
					public Class getColumnClass( int columnIndex ) 
					{
						// column type is taken from the last row
						if( getValueAt( getRowCount() - 1, columnIndex ) != null )
							return getValueAt( getRowCount() - 1, columnIndex ).getClass();
						return String.class;
					}
					public boolean isCellEditable( int rowIndex, int columnIndex ) {
						return false;
					}
				}
		);
		
		TableColumn column = null;
		DefaultTableCellRenderer customTCR = new DefaultTableCellRenderer();
		customTCR.setHorizontalAlignment( DefaultTableCellRenderer.CENTER ); 

		// set column sizes and alignments
		for( int i = 0; i < patternCount+2; i++ )
		{
			column = patternsTable.getColumnModel().getColumn( i );
			if( i == 0 )
				column.setPreferredWidth( 100 );
			else if( i < patternCount + 1 ) {
				column.setPreferredWidth( 60 );
				column.setCellRenderer( customTCR );		
			}
			else
				column.setPreferredWidth( 25 );
		}

		TableModel tm = patternsTable.getModel();

		// fill body
		for( int i = 0; i < variableCount+scenarioCount; i++ )
		{
			String attributeName;
			
			if( i == scenarioCount + 0 )
				attributeName = "t2m";
			else if( i == scenarioCount + 1 )
				attributeName = "precip";
			else if( i == scenarioCount + 2 )
				attributeName = "w10m";
			else if ( i == scenarioCount + 3 )
				attributeName = "snow";
			else
				attributeName = gui.variableSet.getScenarioName( i + 1 );
				
			// Column 0 and the help column keep what dayTypeData set; only pattern columns are
			// filled, keyed by pattern index and attribute name.
			for( int j = 1; j < patternCount + 1; j++ )
			{
				String value = patternSet.getAttribute( j, attributeName );
				tm.setValueAt( value, i, j );
			}
		}
	}
}
