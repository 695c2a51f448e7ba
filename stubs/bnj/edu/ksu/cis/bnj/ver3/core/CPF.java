// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core;

/**
 * A conditional probability table: for each configuration of the parents
 * (the last parent changing fastest) the probabilities of the node's states.
 * A root node's table has one entry per state.
 */
public class CPF {
    private Value[] values;

    public CPF(int size) {
        values = new Value[size];
    }

    public CPF copy() {
        CPF c = new CPF(values.length);
        System.arraycopy(values, 0, c.values, 0, values.length);
        return c;
    }

    public int size() {
        return values.length;
    }

    public Value get(int i) {
        return values[i];
    }

    public void put(int i, Value v) {
        values[i] = v;
    }
}
