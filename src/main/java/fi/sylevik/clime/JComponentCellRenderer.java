package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Allows any Jcomponent to be displayed as a cell value in a JTable.
 * 
 */
public class JComponentCellRenderer implements TableCellRenderer {

    /** The combo box shown in column 1, on the model of the cell's combo box. */
    private JComboBox combo = new JComboBox();

    /**
     * Gets the cell renderer. In column 1 the value is a combo box, shown in
     * black when "Distribution" is selected and in red otherwise.
     * 
     * @param table table
     * @param value value
     * @param isSelected is selected
     * @param hasFocus has focus
     * @param row row
     * @param column column
     * @return component
     * 
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        ((JComponent) value).setBackground(Color.white);

        // Every cell value must be a JComponent. In column 1 it must be a JComboBox whose selected
        // item is a non-null String.
        if (column == 1) {
            String sOutcome = (String) ((JComboBox) value).getSelectedItem();
            // One combo box serves all rows. It borrows each cell's model so it shows that cell's
            // selection.
            combo.setModel(((JComboBox) value).getModel());
            // Exact, case-sensitive match. Anything else is shown in red.
            if (sOutcome.equals("Distribution")) {
                combo.setForeground(Color.black);
            } else {
                combo.setForeground(Color.red);
            }
            combo.setBackground(Color.white);
            return combo;
        }

        // Other columns show the cell's own component, already given a white background.
        return (JComponent) value;
    }
}
