package fi.sylevik.clime;

import java.util.Hashtable;

/**
 * 
 * DistributionHash gets the distributions from the server and handles a cache of them.
 *
 */
public class DistributionHash {
    
    Hashtable DData = new Hashtable();
    Gui gui;
    
    /**
     * Constructor
     * @param gui the gui
     */
    public DistributionHash(Gui gui) {
        this.gui = gui;
    }

    /**
     * Gets a distribution from server stores in cache.
     * @param network network number
     * @param rlat grid y index (row)
     * @param rlon grid x index (column)
     * @param model general circulation model
     * @param scenario scenario
     * @param variable climate variable
     * @return histogram values for distribution
     */
    public double[] getDistribution(String network, int rlat, int rlon,
            String model, String scenario, String variable) {

        String URL = gui.server;
        URL += "doc=Distribution&network=" + network + "&rlat=" + rlat
                + "&rlon=" + rlon + "&model=" + model + "&scenario=" + scenario
                + "&variable=" + variable;

        double[] d = (double[]) DData.get(URL);
        if (d == null) {
            try {
                Distribution distribution = new Distribution(URL, gui);
                gui.showStatus("");
                d = distribution.bins;
                if (DData.size() > 100) {
                    DData = new Hashtable();
                }
                DData.put(URL, d);
            } catch (Exception e) {
                System.out.println(e);
                gui.showStatus("Not found.");
                d = null;
            }
        }
        return d;
    }

}
