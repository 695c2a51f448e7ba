// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.streams;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;

import java.util.ArrayList;
import java.util.List;

/** Receives the networks that a converter loads. */
public class OmniFormatV1_Reader {
    private List<BeliefNetwork> networks = new ArrayList<>();

    public void addBeliefNetwork(BeliefNetwork bn) {
        networks.add(bn);
    }

    /** The i-th network loaded (0: the first). */
    public BeliefNetwork GetBeliefNetwork(int i) {
        return networks.get(i);
    }
}
