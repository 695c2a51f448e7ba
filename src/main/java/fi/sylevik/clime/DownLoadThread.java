package fi.sylevik.clime;

import java.util.Vector;

/**
 * 
 * DownLoadThread handles the downloading of maps and other data in separate tasks, to
 * keep the UI responsive
 *
 */
public class DownLoadThread extends Thread {

    Gui gui;
    Vector tasks;

    /**
     * Constructor
     * @param gui main application thread
     * @param tasks list of tasks to be processed in this thread
     */
    public DownLoadThread(Gui gui, Vector tasks) {
        this.gui = gui;
        this.tasks = tasks;
    }

    public void run() {

        for (int i = 0; i < tasks.size(); i++) {

            String task = (String) tasks.elementAt(i);

            if (task.equals("setup")) gui.setup();
            else if (task.equals("updateGrid")) gui.updateGrid();
            else if (task.equals("updateSelectedLocation"))
                gui.updateSelectedLocation();
            else if (task.equals("updateMap")) gui.updateMap();
            else if (task.equals("updateArrow")) gui.updateArrow();
            else if (task.equals("updateTimeseriesChart"))
                gui.updateTimeseriesChart();
            else if (task.equals("updateSimilarity")) gui.updateSimilarity();
            else if (task.equals("updateClimateTables"))
                gui.updateClimateTables();
            else if (task.equals("updateLocationTable"))
                gui.updateLocationTable();
            else if (task.equals("updateBayesianNetwork"))
                gui.updateBayesianNetwork();
            else if (task.equals("updatePriorDistributions"))
                gui.updatePriorDistributions();
            else {
                System.out.println("no such task: " + task);
            }
        }

    }

}
