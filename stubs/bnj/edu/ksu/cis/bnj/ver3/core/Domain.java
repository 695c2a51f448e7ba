// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core;

/** The names of a node's states. */
public class Domain {
    private String[] names;

    public Domain(String[] names) {
        this.names = names;
    }

    public int getOrder() {
        return names.length;
    }

    public String getName(int i) {
        return names[i];
    }
}
