// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core;

import java.util.ArrayList;
import java.util.List;

/** A belief network: its nodes in order, and each node's parents in order. */
public class BeliefNetwork {
    private List<BeliefNode> nodes = new ArrayList<>();
    private List<BeliefNode[]> parents = new ArrayList<>();

    /** Adds a node whose CPF is conditioned on the given parents, in that order. */
    public void addNode(BeliefNode node, BeliefNode[] nodeParents) {
        nodes.add(node);
        parents.add(nodeParents);
    }

    public BeliefNode[] getNodes() {
        return nodes.toArray(new BeliefNode[0]);
    }

    public BeliefNode[] getParents(BeliefNode node) {
        return parents.get(nodes.indexOf(node));
    }

    public BeliefNode[] getChildren(BeliefNode node) {
        List<BeliefNode> children = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++)
            for (BeliefNode p : parents.get(i))
                if (p == node)
                    children.add(nodes.get(i));
        return children.toArray(new BeliefNode[0]);
    }

    /** A network with its own nodes, CPFs and evidence, in the same order. */
    public BeliefNetwork copy() {
        BeliefNetwork c = new BeliefNetwork();
        BeliefNode[] m = new BeliefNode[nodes.size()];
        for (int i = 0; i < m.length; i++) {
            BeliefNode n = nodes.get(i);
            m[i] = new BeliefNode(n.getName(), n.getDomain(), n.getOwner());
            m[i].setCPF(n.getCPF().copy());
            m[i].setEvidence((DiscreteEvidence) n.getEvidence());
        }
        for (int i = 0; i < m.length; i++) {
            BeliefNode[] p = parents.get(i);
            BeliefNode[] q = new BeliefNode[p.length];
            for (int j = 0; j < p.length; j++)
                q[j] = m[nodes.indexOf(p[j])];
            c.addNode(m[i], q);
        }
        return c;
    }
}
