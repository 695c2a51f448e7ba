/*
 * Reads a probability distribution from the XML the superclass loaded and, if that load succeeded,
 * prints any Error text, sizes the array from the Distribution element's bins value and fills
 * slots from bin elements.
 */
package fi.sylevik.clime;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Node;

public class Distribution extends XML {

    /** Array of probabilities */
    public double[] bins;

    public Distribution(String URL, Gui gui) {
        super(URL, gui);
        if (!ok) return;

        String e = doc.valueOf("//Error");
        if (e != null && !e.equals("")) System.out.println(e);

        Node node = doc.selectSingleNode("//Distribution");
        int n = Integer.parseInt(node.valueOf("bins"));
        bins = new double[n];

        // The leading // matches bin elements anywhere in the document; a missing probability
        // gives 0.0, as do slots no bin names.
        List list = node.selectNodes("//bin");
        ListIterator itr = list.listIterator();
        for (int i = 0; i < list.size(); i++) {
            Node b = (Node) itr.next();

            int index = Integer.parseInt(b.valueOf("index"));
            String str = b.valueOf("probability");
            if (str == null || str.equals("")) bins[index] = 0.0;
            else bins[index] = Double.parseDouble(str);
        }
    }
}
