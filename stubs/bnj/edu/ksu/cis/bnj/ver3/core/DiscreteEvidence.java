// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core;

/** Evidence that a node is in one of its states. */
public class DiscreteEvidence {
    private int state;

    public DiscreteEvidence(int state) {
        this.state = state;
    }

    public int getDirectValue() {
        return state;
    }
}
