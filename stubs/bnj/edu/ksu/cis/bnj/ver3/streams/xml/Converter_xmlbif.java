// Stand-in for BNJ (Bayesian Network tools in Java), which no registry serves:
// only the members that CLIME DSS calls.
package edu.ksu.cis.bnj.ver3.streams.xml;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.CPF;
import edu.ksu.cis.bnj.ver3.core.Domain;
import edu.ksu.cis.bnj.ver3.core.Vertex;
import edu.ksu.cis.bnj.ver3.core.values.ValueDouble;
import edu.ksu.cis.bnj.ver3.streams.OmniFormatV1_Reader;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an XMLBIF 0.3 network: VARIABLE (NAME, OUTCOMEs, PROPERTY
 * "position = (x, y)") and DEFINITION (FOR, GIVENs, TABLE with the FOR
 * variable's probabilities in a row for each parent configuration).
 */
public class Converter_xmlbif {
    private static final Pattern POSITION = Pattern.compile("position\\s*=\\s*\\(\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*\\)");

    public void load(InputStream in, OmniFormatV1_Reader reader) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(in);

        LinkedHashMap<String, BeliefNode> nodes = new LinkedHashMap<>();
        NodeList variables = doc.getElementsByTagName("VARIABLE");
        for (int i = 0; i < variables.getLength(); i++) {
            Element v = (Element) variables.item(i);
            NodeList outcomes = v.getElementsByTagName("OUTCOME");
            String[] names = new String[outcomes.getLength()];
            for (int j = 0; j < names.length; j++)
                names[j] = outcomes.item(j).getTextContent().trim();
            int x = 0, y = 0;
            NodeList properties = v.getElementsByTagName("PROPERTY");
            for (int j = 0; j < properties.getLength(); j++) {
                Matcher m = POSITION.matcher(properties.item(j).getTextContent());
                if (m.find()) {
                    x = Integer.parseInt(m.group(1));
                    y = Integer.parseInt(m.group(2));
                }
            }
            String name = text(v, "NAME");
            nodes.put(name, new BeliefNode(name, new Domain(names), new Vertex(x, y)));
        }

        LinkedHashMap<BeliefNode, BeliefNode[]> parents = new LinkedHashMap<>();
        NodeList definitions = doc.getElementsByTagName("DEFINITION");
        for (int i = 0; i < definitions.getLength(); i++) {
            Element d = (Element) definitions.item(i);
            BeliefNode node = nodes.get(text(d, "FOR"));
            NodeList given = d.getElementsByTagName("GIVEN");
            BeliefNode[] p = new BeliefNode[given.getLength()];
            for (int j = 0; j < p.length; j++)
                p[j] = nodes.get(given.item(j).getTextContent().trim());
            String[] table = text(d, "TABLE").split("\\s+");
            CPF cpf = new CPF(table.length);
            for (int j = 0; j < table.length; j++)
                cpf.put(j, new ValueDouble(Double.parseDouble(table[j])));
            node.setCPF(cpf);
            parents.put(node, p);
        }

        BeliefNetwork bn = new BeliefNetwork();
        for (BeliefNode node : nodes.values())
            bn.addNode(node, parents.getOrDefault(node, new BeliefNode[0]));
        reader.addBeliefNetwork(bn);
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
