// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.inference.exact;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.CPF;
import edu.ksu.cis.bnj.ver3.core.DiscreteEvidence;
import edu.ksu.cis.bnj.ver3.core.values.ValueDouble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Exact inference by variable elimination: run() computes, for every node,
 * P(state | all evidence) from the CPFs and evidence the network has now.
 */
public class LSonline {
    private HashMap<BeliefNode, CPF> marginals = new HashMap<>();

    /** A table over some nodes (by index), the last one changing fastest. */
    private static class Factor {
        int[] vars;
        double[] p;

        Factor(int[] vars, int[] card) {
            this.vars = vars;
            int size = 1;
            for (int v : vars)
                size *= card[v];
            p = new double[size];
        }

        int index(int[] states, int[] card) {
            int k = 0;
            for (int v : vars)
                k = k * card[v] + states[v];
            return k;
        }

        boolean has(int var) {
            for (int v : vars)
                if (v == var)
                    return true;
            return false;
        }
    }

    public void run(BeliefNetwork bn) {
        marginals = new HashMap<>();
        BeliefNode[] nodes = bn.getNodes();
        int[] card = new int[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            card[i] = nodes[i].getDomain().getOrder();
        List<Factor> factors = new ArrayList<>();
        for (int i = 0; i < nodes.length; i++) {
            BeliefNode[] parents = bn.getParents(nodes[i]);
            int[] vars = new int[parents.length + 1];
            for (int j = 0; j < parents.length; j++)
                vars[j] = indexOf(nodes, parents[j]);
            vars[parents.length] = i;
            Factor f = new Factor(vars, card);
            CPF cpf = nodes[i].getCPF();
            for (int k = 0; k < f.p.length; k++)
                f.p[k] = ((ValueDouble) cpf.get(k)).getValue();
            if (nodes[i].hasEvidence()) {
                int e = ((DiscreteEvidence) nodes[i].getEvidence()).getDirectValue();
                for (int k = 0; k < f.p.length; k++)
                    if (k % card[i] != e)
                        f.p[k] = 0;
            }
            factors.add(f);
        }
        for (int i = 0; i < nodes.length; i++) {
            double[] p = marginal(factors, i, card);
            CPF cpf = new CPF(p.length);
            for (int k = 0; k < p.length; k++)
                cpf.put(k, new ValueDouble(p[k]));
            marginals.put(nodes[i], cpf);
        }
    }

    public CPF queryMarginal(BeliefNode node) {
        return marginals.get(node);
    }

    private static int indexOf(BeliefNode[] nodes, BeliefNode node) {
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i] == node)
                return i;
        return -1;
    }

    /** Eliminates every node but the query, smallest product first, and normalises. */
    private static double[] marginal(List<Factor> factors, int query, int[] card) {
        List<Factor> work = new ArrayList<>(factors);
        TreeSet<Integer> left = new TreeSet<>();
        for (int i = 0; i < card.length; i++)
            if (i != query)
                left.add(i);
        while (!left.isEmpty()) {
            int best = -1;
            long bestSize = Long.MAX_VALUE;
            for (int v : left) {
                long size = 1;
                for (int u : union(work, v))
                    size *= card[u];
                if (size < bestSize) {
                    bestSize = size;
                    best = v;
                }
            }
            List<Factor> with = new ArrayList<>();
            for (Factor f : work)
                if (f.has(best))
                    with.add(f);
            work.removeAll(with);
            work.add(multiply(with, best, card));
            left.remove(best);
        }
        Factor r = multiply(work, -1, card);
        double[] p = new double[card[query]];
        double sum = 0;
        for (int k = 0; k < p.length; k++)
            sum += r.p[k];
        for (int k = 0; k < p.length; k++)
            p[k] = sum > 0 ? r.p[k] / sum : 0;
        return p;
    }

    private static TreeSet<Integer> union(List<Factor> factors, int var) {
        TreeSet<Integer> vars = new TreeSet<>();
        for (Factor f : factors)
            if (var < 0 || f.has(var))
                for (int v : f.vars)
                    vars.add(v);
        return vars;
    }

    /** The product of the factors, with the node sumOut (if any) summed out. */
    private static Factor multiply(List<Factor> factors, int sumOut, int[] card) {
        TreeSet<Integer> all = union(factors, -1);
        int[] vars = all.stream().mapToInt(Integer::intValue).toArray();
        Factor r = new Factor(all.stream().filter(v -> v != sumOut).mapToInt(Integer::intValue).toArray(), card);
        int[] states = new int[card.length];
        while (true) {
            double prod = 1;
            for (Factor f : factors)
                prod *= f.p[f.index(states, card)];
            r.p[r.index(states, card)] += prod;
            int j = vars.length - 1;
            while (j >= 0 && ++states[vars[j]] == card[vars[j]])
                states[vars[j--]] = 0;
            if (j < 0)
                return r;
        }
    }
}
