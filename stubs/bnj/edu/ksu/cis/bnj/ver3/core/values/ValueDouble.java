// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core.values;

import edu.ksu.cis.bnj.ver3.core.Value;

/** A probability or other real value in a CPF. */
public class ValueDouble implements Value {
    private double value;

    public ValueDouble(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
