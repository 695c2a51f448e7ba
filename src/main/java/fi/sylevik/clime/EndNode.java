package fi.sylevik.clime;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.CPF;
import edu.ksu.cis.bnj.ver3.core.values.ValueDouble;
import edu.ksu.cis.bnj.ver3.inference.exact.LSonline;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 
 * An EndNode can be a parent or a child in a Bayesian Tree.
 *
 */
public class EndNode extends VNode {

    /**
     * Null until setCurrentNode is called. While null, the delegating methods below do nothing,
     * return false or return 0.
     */
    VNode parentNode = null;

    /**
     * Constructor
     * @param gui the gui
     * @param bnode the node to be visualised
     * @param controlBnode node for calculating the control value if it is different from
     *        bnode
     */
    public EndNode(Gui gui, BeliefNode bnode, BeliefNode controlBnode) {
        super(gui, bnode, controlBnode);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEndNode() {
        return true;
    }

    boolean dragBoxes(int y) {
        if (parentNode == null) return false;
        return parentNode.dragBoxes(y);
    }

    int inside(int x, int y) {
        if (parentNode == null) return 0;
        return parentNode.inside(x, y);
    }

    int onBorder(int x, int y) {
        if (parentNode == null) return 0;
        return parentNode.onBorder(x, y);
    }

    public boolean mayGetNewDistribution() {
        return true;
    }

    void setBorder(int x, int y) {
        if (parentNode == null) return;
        parentNode.setBorder(x, y);
    }

    void stopDragging() {
        if (parentNode == null) return;
        parentNode.stopDragging();
    }

    void setCurrentNode(VNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * @return parent of this node
     */
    public VNode getParentNode() {
        return parentNode;
    }

    /**
     * {@inheritDoc}
     */
    public void updateCPT(double[] dValArray, int type) {

        if (parentNode == null) return;

        // Only type 1 changes anything. It overwrites CPF entries 0 to 4 of the parent's belief
        // node, so dValArray needs at least five values.
        if (type == 1) {
            CPF cpf1 = parentNode.beliefNode.getCPF();
            for (int i = 0; i < 5; i++) {
                ValueDouble V = new ValueDouble(dValArray[i]);
                cpf1.put(i, V);
            }
        }
    }

    void paintSingleNodeImage(JPanel singleVarPanel, Graphics gPanel,
            LSonline controlLSR, String scenarioName, LSonline LSR,
            BeliefNetwork bn, boolean forChild) {
        if (parentNode == null) return;

        // Always passes true for forChild, whatever this call received, so the parent paints
        // itself as seen from a child.
        parentNode.paintSingleNodeImage(singleVarPanel, gPanel, controlLSR,
                scenarioName, LSR, bn, true);
    }
}
