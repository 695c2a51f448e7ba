// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.core;

/** A discrete node of a belief network. */
public class BeliefNode {
    private String name;
    private Domain domain;
    private Vertex owner;
    private CPF cpf;
    private DiscreteEvidence evidence;

    public BeliefNode(String name, Domain domain, Vertex owner) {
        this.name = name;
        this.domain = domain;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public Domain getDomain() {
        return domain;
    }

    public Vertex getOwner() {
        return owner;
    }

    public CPF getCPF() {
        return cpf;
    }

    public void setCPF(CPF cpf) {
        this.cpf = cpf;
    }

    public Object getEvidence() {
        return evidence;
    }

    public void setEvidence(DiscreteEvidence evidence) {
        this.evidence = evidence;
    }

    public boolean hasEvidence() {
        return evidence != null;
    }
}
