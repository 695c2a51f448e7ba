/*
 * Combo box that carries a row index and two flags (prior data, root node), which callers set and
 * read back; both flags start false.
 */
package fi.sylevik.clime;

import javax.swing.JComboBox;

public class JComboBoxX extends JComboBox {

    /**
     * Starts at 0 until setRowIndex is called.
     */
    private int rowindex;
    private boolean priordata = false;
    private boolean rootnode = false;

    public JComboBoxX(String[] comboValues) {
        super(comboValues);
    }

    public int getRowIndex() {
        return rowindex;
    }

    public void setRowIndex(int index) {
        this.rowindex = index;
    }

    public boolean hasPriorData() {
        if (this.priordata) {
            return true;
        }
        return false;
    }

    public boolean isRootNode() {
        if (this.rootnode) {
            return true;
        }
        return false;
    }

    public void setHasPriorData(boolean hasdata) {
        this.priordata = hasdata;
    }

    public void setIsRootNode(boolean isroot) {
        this.rootnode = isroot;
    }

}
