/*
 * Builds and drives the main Swing window of a climate and lake impact tool: menus for model,
 * scenario, lake, topic, calibration site, variable, season and map, a zoomable map panel, a
 * timeseries chart, climate and catchment tables, and Bayesian network panels. The constructor
 * loads shared icons and init builds the components. Picking an entry in the server menu runs
 * setup on a DownLoadThread, and queryServer there fills the data sets and menus from the server.
 * Afterwards, menu and mouse events hand lists of update method names to a DownLoadThread, and
 * each update method rebuilds one view from the shared selection fields. The integer stage field
 * gates all of this: downloads need stage 3 or more, and painting and mouse handling need stage 5.
 */
package fi.sylevik.clime;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;

/**
 * Main frame, and also the shared state holder: the data sets, current map, coordinates, grid and
 * selected location are public fields so that helper objects, which all receive this frame, can
 * read them.
 */
public class Gui extends javax.swing.JFrame {

    /**
     * server is the base request prefix returned by the chosen server, and query parts such as
     * "doc=Arrow&..." are appended to it directly. location is the region name from the same
     * reply. cookie is assigned in queryServer before any data request is made.
     */
    public String server,location,cookie;
    /**
     * mapSet, topicSet, variableSet and lakeSet stay null until queryServer downloads them. They
     * hold the menu contents and the current selections, which the update methods read back.
     */
    public MapSet mapSet;
    public TopicSet topicSet;
    public VariableSet variableSet;
    public LakeSet lakeSet;
    /**
     * The three table handlers are created in init, after initComponents has created the tables
     * they wrap. They stay null if init stops at the Java version check.
     */
    private PatternsTableHandler patternsTableHandler;
    private ClimateTableHandler climateTableHandler;
    private CatchmentTableHandler catchmentTableHandler;
    /**
     * arrow is the migration arrow for the selected grid cell, or null when none is loaded or its
     * download failed. showArrow follows the Arrow check box and decides whether paintMapPanel
     * draws it.
     */
    public Arrow arrow = null;
    boolean showArrow = true;
    /**
     * Rebuilt by updateTimeseriesChart, and null when no chart can be shown. paintVariablePanel
     * skips drawing while it is null.
     */
    private TimeseriesChart timeseriesChart = null;
    public Bayes bayes;
    /**
     * The current map image object, either a WebMap or a LakesMap. updateMap sets it to null first
     * and leaves it null when no image could be obtained, and the painting and mouse code checks
     * for that.
     */
    public LakesMap map = null;
    /**
     * Similarity map for the chosen calibration site, rebuilt by updateCalibrationSiteMenu and
     * passed to map.updateLakeSimilarity.
     */
    public Map similarityMap = null;
    /**
     * Created on the first full updateMap, then rebuilt on each later call from the old world and
     * a clamped copy of the old viewport, so zoom and pan survive map changes.
     */
    public Coordinates coordinates = null;
    private Legend legend;
    /**
     * Point in world coordinates, set by a map click (snapped to a lake when one is hit) or by the
     * lake menu. updateGrid and selectLake turn it into gridPoint.
     */
    public Point2D.Double selectedLocation = null;
    /**
     * Grid cell of selectedLocation in the climate model grid. null means no location, and the
     * arrow, timeseries and climate table updates then show only their "not selected" text.
     */
    Point gridPoint = null;
    public RCMGrid grid;
    /**
     * Either "zoom" or "pan". The map objects read it to decide what a drag does, and selectZoom
     * and selectPan switch it.
     */
    public String mapManipulationMode;
    /**
     * Static, so every Gui instance shares these icons, and each constructor call loads them
     * again. The plain and highlighted zoom and pan icons are swapped to show the current map
     * mode, and actionIcon and noActionIcon mark a download in progress.
     */
    public static ImageIcon help = null,zoom = null,pan = null,restore = null,
            zoomHilite = null,panHilite = null,actionIcon = null,noActionIcon = null;
    public static URL legendURL = null;
    public ImageHash imageHash;
    public HelpTexts helpTexts;
    /**
     * Sentinel entry appended to the variable, season, lake and topic menus, so a menu can sit on
     * "nothing chosen". Handlers pass it on like any other item.
     */
    public String noSelection = "";
    private JLabel statusBar;
    /**
     * Lifecycle gate. It is 1 after the constructor, 2 after init has built the window, 3 while
     * queryServer runs the first full round of updates, 4 when queryServer completes, and 5 once
     * setup finishes. Downloads need stage 3 or more, and mouse handling and painting need 5. It
     * is also briefly set to 0 or -1 around selections made from code, to limit what combo box
     * listeners do.
     */
    public int stage = 0;

    /**
     * Loads icons and help infrastructure but builds no components, so init must be called before
     * anything touches the window. Bayes is created first and receives this frame, whose other
     * fields are still unset at that moment. Setting stage to 1 at the end marks construction as
     * finished.
     */
    public Gui(Class resources) {
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        bayes = new Bayes(this);
        legendURL = resources.getResource("/cda/images/Legend.png");
        help = new ImageIcon(resources.getResource("/cda/images/help.png"));
        zoom = new ImageIcon(resources.getResource("/cda/images/stock-selection-16.png"));
        pan = new ImageIcon(resources.getResource("/cda/images/stock-navigation-16.png"));
        restore = new ImageIcon(resources.getResource("/cda/images/stock-layer-to-imagesize-16.png"));
        zoomHilite = new ImageIcon(resources.getResource("/cda/images/stock-selection-hilite-16.png"));
        panHilite = new ImageIcon(resources.getResource("/cda/images/stock-navigation-hilite-16.png"));
        actionIcon = new ImageIcon(resources.getResource("/cda/images/Earth-09-june.gif"));
        noActionIcon = new ImageIcon(resources.getResource("/cda/images/Sea.gif"));
        imageHash = new ImageHash(this);
        helpTexts = new HelpTexts(this);
        stage = 1;
    }

    /**
     * Shows msg in the status bar, and an empty string restores the default "CLIME DSS" text. msg
     * must not be null, because equals is called on it. Update methods call this with a message
     * before a download and with "" afterwards.
     */
    public void showStatus(String msg) {
        if (msg.equals(""))
            msg = "CLIME DSS";
        statusBar.setText(msg);
        statusBar.repaint();
    }

    /**
     * Sizes the window, checks the Java version, and only on a new enough runtime builds the
     * components, handlers and tooltip style and runs the first round of updates. Those updates
     * run at stage 2, so each one only resets its view. When the version is too old, stage stays 1
     * and no component exists.
     */
    public void init() {
        System.out.println ("Begin init ver. 24.9.2006.");
        // The size is set before the version check, so the frame has its 1024x768 size on both
        // paths.
        setSize (1024,768);
        /*
        * Check java version
        */
        String javaVersion = System.getProperty("java.version");
        System.out.println ("Checking Java version: " + javaVersion);
        // The pattern matches runtimes 1.0 to 1.4, which are rejected. "1.4.2_10" matches, so it
        // is rejected. "1.5.0" does not match, and "1.10" does not match either, because the \b
        // needs a non-word character after the digit. Version strings such as "17.0.2" fail the
        // pattern, so those runtimes proceed.
        if (!javaVersion.matches("1\\.[0-4]\\b.*")) {
            initComponents();
            // The handlers wrap the tables that initComponents just created, so this order is
            // required. Creating a handler before initComponents would hand it a null table.
            climateTableHandler = new ClimateTableHandler(this,climateTable);
            patternsTableHandler = new PatternsTableHandler(this,patternsTable);
            catchmentTableHandler = new CatchmentTableHandler(this,catchmentTable);
            // The map starts in zoom mode, so the zoom icon is highlighted to match
            // mapManipulationMode.
            zoomLabel.setIcon(zoomHilite);
            mapManipulationMode = "zoom";
            // The similarity mask check box stays hidden until updateCalibrationSiteMenu loads a
            // similarity map. The legend label stays hidden until updateMap shows a climate map
            // type.
            similarityMaskChB.setVisible(false);
            legendLabel.setVisible(false);
            // Tooltips appear after 50 ms and stay for 1,000,000 ms, roughly 16.7 minutes, so the
            // long HTML help texts can be read. ToolTipManager is shared, so this affects every
            // component in the application.
            ToolTipManager.sharedInstance().setInitialDelay(50);
            ToolTipManager.sharedInstance().setDismissDelay(1000000);
            // UIManager defaults are global: every tooltip created later gets a white background,
            // black text, and a 2-pixel black line around a 5-pixel padding.
            UIManager.put("ToolTip.background",Color.white);
            UIManager.put("ToolTip.foreground",Color.black);
            Border emptyB = BorderFactory.createEmptyBorder(5,5,5,5);
            Border lineB = BorderFactory.createLineBorder(Color.black,2);
            UIManager.put("ToolTip.border",
                BorderFactory.createCompoundBorder(lineB,emptyB));
            // Stage is still 2 here, so these calls only clear tables, set "not selected" labels
            // and hide the arrow box. Real downloads start after a server is chosen.
            updateMap();
            updateArrow();
            updateTimeseriesChart();
            updateClimateTables();
            updateLocationTable();
            updateBayesianNetwork();
            System.out.println ("End init.");
            stage = 2;
        } else {
            // Resets the cursor and leaves the frame empty, with stage left at 1 and no components
            // built.
            System.out.println ("Too old Java, sorry!");
            setTheCursor("");
            return;
        }
    }

    /**
     * Rebuilds the climate model grid for the model chosen in climateModelCB and maps the current
     * selectedLocation onto it. The menu index is passed plus one, so the first model is requested
     * as 1. climateModelCBActionPerformed lists this before the arrow, climate table and chart
     * updates, because those read the gridPoint it recomputes.
     */
    public void updateGrid () {
        grid = null;
        String URL = variableSet.getGridURL(climateModelCB.getSelectedIndex()+1);
        grid = new RCMGrid(imageHash,variableSet.getWorld(),URL);
        gridPoint = grid.getCoordinates(selectedLocation);
    }

    public void updateSelectedLocation () {
    }

    /**
     * Rebuilds the main map for the current map menu entry. It sets the map tooltip, switches the
     * side panel between legend and similarity mode, keeps the zoom state through a rebuilt
     * Coordinates, and loads either a web map (entries listed by mapSet) or a lake visualization
     * (all other entries, looked up in variableSet). If no image arrives, the map is dropped and
     * the panel title says what is missing. Otherwise the mask, heading and legend are refreshed.
     */
    public void updateMap () {
        // Cleared first so that any repaint during the download sees no map rather than the
        // previous one.
        map = null;
        // Before queryServer reaches stage 3, the data sets and legend do not exist, so only a
        // repaint is possible.
        if (stage < 3) {
            mainMapPanel.repaint();
            return;
        }
        // inAction shows the busy icon for the duration of the download, and is reset before
        // either exit further down.
        inAction.setIcon(actionIcon);
        // Climate map types come from the variable set, and everything else in the map menu is a
        // web map. The tooltip text is taken from whichever set owns mapSet.map.
        Vector climateVisuals = variableSet.getList("MapType");
        String sHelp;
        if (climateVisuals.contains(mapSet.map))
            sHelp = variableSet.getMapTypeDescription(mapSet.map);
         else
            sHelp = mapSet.getDescription();
        mapCB.setToolTipText(helpTexts.stringWrap(sHelp,helpTexts.width,true));
        String selectedMap = (String)mapCB.getSelectedItem();
        // For a climate map type, the side panel becomes a legend, and legend.update fills it
        // further down. For other maps it becomes the climatic similarity panel with its help
        // icon. Only the legend branch forces the panel visible.
        if (climateVisuals.contains(selectedMap)) {
            ((TitledBorder)similarityPanel.getBorder()).setTitle("Map legend");
            similarityHelp.setVisible(false);
            legendLabel.setVisible(true);
            showSimilarityPanel(true);
        } else {
            ((TitledBorder)similarityPanel.getBorder()).setTitle("Climatic similarity");
            similarityHelp.setToolTipText(helpTexts.getSimilarityHelp());
            similarityHelp.setVisible(true);
            legendLabel.setVisible(false);
        }
        String mapName = (String)mapCB.getSelectedItem();
        Vector webMaps = mapSet.getMaps();
        // On the first call the viewport is the full world. Later calls clamp a copy of the old
        // viewport into the world. For example, with world x 0 and width 100, a viewport at x -10
        // with width 50 becomes x 0 with width 50, and a viewport at x 80 with width 40 keeps x 80
        // and shrinks to width 20. The same rules apply on y.
        if (coordinates == null) {
            coordinates = new Coordinates(variableSet.getWorld(),mainMapPanel);
        } else {
            // A clone is taken, so the clamping never changes the viewport still held by the old
            // Coordinates object.
            Rectangle2D.Double viewPort = (Rectangle2D.Double)coordinates.viewPort.clone();
            if (viewPort.x < coordinates.world.x)
                viewPort.x = coordinates.world.x;
            if (viewPort.y < coordinates.world.y)
                viewPort.y = coordinates.world.y;
            if (viewPort.x + viewPort.width > coordinates.world.x  + coordinates.world.width)
                viewPort.width = coordinates.world.x  + coordinates.world.width - viewPort.x;
            if (viewPort.y + viewPort.height > coordinates.world.y + coordinates.world.height)
                viewPort.height = coordinates.world.y + coordinates.world.height - viewPort.y;
            coordinates = new Coordinates(coordinates.world,mainMapPanel,viewPort);
        }
        // Web maps are requested through the server with the map name, the map set's spatial
        // reference and the current coordinates. Lake visualizations come from a URL in
        // variableSet, and when that URL is null the map simply stays null.
        if (webMaps.contains(mapName)) {
            String  URL = server + WebMap.Request(mapName,mapSet.getSRS(),coordinates);
            map = new WebMap(this,mainMapPanel,imageHash,coordinates.viewPort,URL);
        }  else {
            String  URL = variableSet.getVisualizationURL((String)mapCB.getSelectedItem());
            if (URL != null)
                map = new LakesMap(this,mainMapPanel,imageHash,variableSet.getWorld(),URL);
        }
        inAction.setIcon(noActionIcon);
        // A missing map or an image that failed to load both end here. The title lists the menus
        // that may still be unselected, and the busy icon and cursor are reset.
        if (map == null || map.image == null) {
            map = null;
            setTheCursor("");
            ((TitledBorder)mainMapPanel.getBorder()).
                setTitle("Climate model, Scenario, Variable, or Season unselected");
            mainMapPanel.repaint();
            return;
        }
        // hasLegend is set only for climate map types, the same test that switched the side panel
        // to legend mode above.
        map.hasLegend = climateVisuals.contains(selectedMap);
        // The new map object does not inherit the mask state, so it is re-applied from the check
        // box.
        if (similarityMaskChB.isSelected())
            map.addMask();
        else
            map.removeMask();
        // Web maps take the map set title, and climate maps take the heading for the selected map
        // type.
        String heading = "";
        if (webMaps.contains(mapName))
            heading = mapSet.getTitle();
        else
            heading = variableSet.getMapHeading(mapSet.map);
        ((TitledBorder)mainMapPanel.getBorder()).setTitle(heading);
        // legend is created in queryServer, so reaching this line requires that queryServer has
        // run, which the stage check above guarantees.
        legend.update();
        mainMapPanel.repaint();
    }

    public void showSimilarityPanel (boolean b) {
        similarityPanel.setVisible(b);
    }

    /**
     * Reloads the climate migration arrow for the selected model, scenario and grid cell. Without
     * a grid point, or before stage 3, the arrow stays null and its check box is hidden.
     */
    public void updateArrow () { // Climate migration arrow
        arrow = null;
        if (stage < 3 || gridPoint == null) {
            arrowCheckBox.setVisible(false);
        } else {
            showStatus("Downloading climate migration data");
            // For model M, scenario S and grid cell (12,30) this appends
            // "doc=Arrow&model=M&scenario=S&rlat=12&rlon=30". rlat takes gridPoint.x and rlon
            // takes gridPoint.y.
            String URL = server+"doc=Arrow"
                +"&model="+variableSet.model
                +"&scenario="+variableSet.scenario
                +"&rlat="+gridPoint.x
                +"&rlon="+gridPoint.y;
            arrow = new Arrow(URL,this,grid);
            // A failed Arrow download is dropped, so paintMapPanel draws nothing, while the check
            // box is still made visible.
            if (!arrow.ok)
                arrow = null;
            arrowCheckBox.setVisible(true);
            showStatus("");
            mainMapPanel.repaint();
            return;
        }
    }

    /**
     * Rebuilds the timeseries chart for gridPoint. It needs stage 3, a grid point and a non-empty
     * variable, and otherwise it leaves the "not selected" label and a null chart.
     */
    public void updateTimeseriesChart () {
        timeseriesChart = null;
        variableLabel.setText("Location or variable not selected");
        if (stage < 3 || gridPoint == null || variableSet.variable == null || variableSet.variable.equals("")) {
            variablePanel.repaint();
            return;
        }
        showStatus("Downloading climate timeseries");
        // TimeseriesChart downloads with this frame's settings, and a chart that reports not ok is
        // discarded so the panel paints nothing.
        timeseriesChart = new TimeseriesChart(this,gridPoint);
        if (!timeseriesChart.ok)
            timeseriesChart = null;
        variablePanel.repaint();
        showStatus("");
    }

    /**
     * Pushes the current similarity map into the current map object and repaints the similarity
     * panel. It is listed after updateMap in most update lists, so the map that gets the
     * similarity is the freshly loaded one. With no map, only the repaint happens.
     */
    public void updateSimilarity () {
        System.out.println("updateSimilarity");
        if (map != null)
            map.updateLakeSimilarity(similarityMap);
        similarityPanel.repaint();
    }

    /**
     * Clears both climate tables, then refills them for the selected model, season and grid cell,
     * and writes the matching headings. It needs stage 3, a grid point and a non-empty season.
     * Otherwise the tables stay empty under a "not selected" label.
     */
    public void updateClimateTables () {
        climateTableHandler.clear();
        patternsTableHandler.clear();
        climateLabel.setText("Location or season not selected");
        patternsLabel.setText("");
        if (stage < 3 || gridPoint == null || variableSet.season == null || variableSet.season.equals("")) {
            climatePanel.repaint();
            return;
        }
        inAction.setIcon(actionIcon);
        showStatus("Downloading climate data");
        String heading,end;
        String at = "selected location";
        // The map object names the selected place. Without a map, the generic text "selected
        // location" is used.
        if (map != null)
            at = map.getSelectedLocationName();
        // Both tables share the model, season and cell parts. With model M, season "Summer" and
        // cell (12,30), the climate request ends
        // "doc=Climate&model=M&season=Summer&rlat=12&rlon=30", and the headings end " in summer
        // according to M".
        String ms = "&model="+variableSet.model
                    +"&season="+variableSet.season;
        String r = "&rlat="+gridPoint.x
                    +"&rlon="+gridPoint.y;
        climateTableHandler.update(server+"doc=Climate"+ms+r);
        patternsTableHandler.update(server+"doc=Patterns"+ms+r);
        heading = "Average values of variables at " + at;
        end = " in " + variableSet.season.toLowerCase() + " according to " + variableSet.model;
        climateLabel.setText(heading+end);
        heading = "Shares of daily weather types at " + at;
        patternsLabel.setText(heading+end);
        inAction.setIcon(noActionIcon);
        climatePanel.repaint();
        showStatus("");
  }

    /**
     * Clears the catchment table and reloads it for the lake chosen in lakeSet. An empty database
     * id means no lake with catchment data, so nothing is downloaded and the "not selected" label
     * stays.
     */
    public void updateLocationTable () {
        catchmentTableHandler.clear();
        catchmentLabel.setText("Lake with catchment data not selected");
        if (stage < 3) {
            locationPanel.repaint();
            return;
        }
        inAction.setIcon(actionIcon);
        showStatus("Downloading lake and catchment data");
        String dbid = lakeSet.getDBID();
        if (!dbid.equals("")) {
            String URL = server + "doc=LakeData" + "&dbid=" + dbid;
            catchmentTableHandler.update(URL);
         }
        inAction.setIcon(noActionIcon);
        showStatus("");
        locationPanel.repaint();
    }

    /**
     * Refills the calibration site menu for the current topic and loads that site's similarity
     * map. The similarity map and mask box are reset first. With no sites, the site is cleared and
     * the menu hidden. Otherwise the previously chosen site is kept when still offered, or the
     * first site is taken, and in both cases the map is reloaded for the current model.
     */
    public void updateCalibrationSiteMenu () {
        if (stage < 3)
            return;
        similarityMap = null;
        similarityMaskChB.setVisible(false);
        Vector calibrationSites = topicSet.getCalibrationSites();
        if (calibrationSites == null || calibrationSites.size() == 0) {
            topicSet.setCalibrationSite(null);
            calibrationSiteSelPanel.setVisible(false);
            setTheCursor("");
            return;
        }
        calibrationSiteSelPanel.setVisible(true);
        calibrationSiteCB.setModel(new DefaultComboBoxModel(calibrationSites));
        boolean found = false;
        // Stage is set to 0 around setSelectedIndex, so the site menu's listener records the site
        // but returns before queueing a network rebuild. Without this, refilling the menu would
        // start another updateBayesianNetwork from inside the running one.
        if (topicSet.calibrationSite != null)
            for (int i=0;i<calibrationSites.size();i++) {
                String s = (String)calibrationSites.elementAt(i);
                if (topicSet.calibrationSite.equals(s)) {
                    int st = stage;
                    stage = 0;
                    calibrationSiteCB.setSelectedIndex(i);
                    stage = st;
                    found = true;
                    break;
                }
        }
        // When the old site is gone or none was chosen, index 0 is selected the same quiet way,
        // and the choice is written to topicSet explicitly.
        if (!found) {
            int st = stage;
            stage = 0;
            calibrationSiteCB.setSelectedIndex(0);
            stage = st;
            topicSet.setCalibrationSite((String)calibrationSiteCB.getSelectedItem());
        }
        // The URL depends on both the chosen site and the climate model. A null URL leaves the
        // similarity map null and the mask box hidden.
        String URL = topicSet.getSimilarityMapURL(variableSet.model);
        if (URL != null) {
            similarityMap = new Map(imageHash,variableSet.getWorld(),URL);
            if (similarityMap != null)
                similarityMaskChB.setVisible(true);
        }
        mainMapPanel.repaint();
    }

    /**
     * Rebuilds the Bayesian network for the selected lake. Below stage 5 the topic is not
     * reloaded, because bayes only receives a topic after setup. The priors are then updated when
     * bayes has a network and a grid point, and the calibration site menu and topic tooltip are
     * refreshed.
     */
    public void updateBayesianNetwork () {
        Lake lake = getSelectedLake();
        inAction.setIcon(actionIcon);
        // selectNewTopic runs only after setup has finished. During the first round in
        // queryServer, stage is 3, so only the later steps run.
        if (stage >= 5)
            bayes.selectNewTopic(lake);
        // updateBayesLocation also rewrites the network heading and returns false when there is no
        // network or no grid point, in which case updateBN is skipped.
        if (updateBayesLocation())
                bayes.updateBN(lake);
        updateCalibrationSiteMenu();
        inAction.setIcon(noActionIcon);
        String s = null;
        // topicSet is null until queryServer downloads it, so the topic tooltip is only set after
        // that.
        if (topicSet != null)
            s = topicSet.getDescription(null);
        if (s!= null)
            topicCB.setToolTipText(helpTexts.stringWrap(s,helpTexts.width,true));
    }

    /**
     * Updates only the network's prior distributions for the current lake and location, without
     * reloading the topic. Model, scenario and lake changes list it last, after the grid and
     * climate updates.
     */
    public void updatePriorDistributions () {
        Lake lake = getSelectedLake();
        inAction.setIcon(actionIcon);
        if (updateBayesLocation ())
            bayes.updateBN(lake);
        inAction.setIcon(noActionIcon);
    }

    /**
     * Prefers the map's selected lake. With no map, it uses the lake menu, whose index 0 is
     * fetched as lake 1. Before queryServer, lakeSet is null and this returns null.
     */
    private Lake getSelectedLake () { // .. of the map, or of the Lake menu when there is no map
        if (map != null)
            return map.getSelectedLake();
        if (lakeSet == null)
            return null;
        return lakeSet.getLake(lakeCB.getSelectedIndex()+1);
    }

    /**
     * Writes the network heading and returns true only when bayes has a network and a grid point
     * exist. Otherwise it blanks the node and network labels and returns false, and the callers
     * then skip updateBN.
     */
    public boolean updateBayesLocation () {
        if (bayes.bn == null || gridPoint == null) {
            nodeLabel.setText("");
            bayesLabel.setText("");
            nodePanel.repaint();
            bayesPanel.repaint();
            return false;
        }
        String heading = "Bayesian network on ";
        // The topic's first letter is lowered to fit the sentence, so "Water quality" gives
        // "Bayesian network on water quality", followed by " for " and the place name when a map
        // exists. topicSet.topic needs at least one character here.
        String f = topicSet.topic.substring(0,1).toLowerCase();
        String r = topicSet.topic.substring(1,topicSet.topic.length());
        heading = heading + f + r;
        if (map != null)
            heading = heading + " for " + map.getSelectedLocationName();
        bayesLabel.setText(heading);
        nodePanel.repaint();
        bayesPanel.repaint();
        return true;
    }

    /**
     * Creates every component, wires its listener to a handler method of this class, and lays
     * everything out. All component fields are null until this runs.
     */
    private void initComponents() {
        pictureButtonGroup = new ButtonGroup();
        mapOptionButtonGroup = new ButtonGroup();
        jPanel5 = new JPanel();
        logoLabel = new JLabel();
        statusBar = new JLabel();
        inAction = new JLabel();
        serverCB = new JComboBox();
        titleLabel = new JLabel();
        menuPanel = new JPanel();
        modelSelPanel = new JPanel();
        climateModelCB = new JComboBox();
        scenarioSelPanel = new JPanel();
        scenarioCB = new JComboBox();
        lakeSelPanel = new JPanel();
        lakeCB = new JComboBox();
        topicSelPanel = new JPanel();
        topicCB = new JComboBox();
        calibrationSiteSelPanel = new JPanel();
        calibrationSiteCB = new JComboBox();
        variableSelPanel = new JPanel();
        variableCB = new JComboBox();
        seasonSelPanel = new JPanel();
        seasonCB = new JComboBox();
        mapSelPanel = new JPanel();
        mapCB = new JComboBox();
        // The four drawn panels override paintComponent to call a paint method of this class after
        // the normal background paint. Each of those methods returns early below stage 5, so the
        // panels stay blank until setup finishes.
        mainMapPanel = new JPanel() {
            public void paintComponent(Graphics g) { super.paintComponent(g); paintMapPanel(g); }
        };
        similarityMaskChB = new JCheckBox();
        zoomLabel = new JLabel();
        panLabel = new JLabel();
        restoreLabel = new JLabel();
        mapHelp = new JLabel();
        arrowCheckBox = new JCheckBox();
        jTabbedPane2 = new JTabbedPane();
        variablePanel = new JPanel() {
            public void paintComponent(Graphics g) { super.paintComponent(g); paintVariablePanel(g); }
        };
        variableLabel = new JLabel();
        variableHelp = new JLabel();
        nodePanel = new JPanel() {
            public void paintComponent(Graphics g) { super.paintComponent(g); paintNodePanel(g); }
        };
        nodeLabel = new JLabel();
        nodeHelp = new JLabel();
        similarityPanel = new JPanel() {
            public void paintComponent(Graphics g) { super.paintComponent(g); paintSimilarityPanel(g); }
        };
        similarityHelp = new JLabel();
        legendLabel = new JLabel();
        jTabbedPane1 = new JTabbedPane();
        climatePanel = new JPanel();
        climateLabel = new JLabel();
        climateHelp = new JLabel();
        jScrollPane1 = new JScrollPane();
        climateTable = new JTable();
        patternsLabel = new JLabel();
        patternsHelp = new JLabel();
        // Cell tooltips of the patterns table come from patternsTableHandler for the cell under
        // the mouse. The handler is created in init right after this method returns, before any
        // tooltip can be asked for.
        patternsTable = new JTable() {
            public String getToolTipText(MouseEvent e) {
                return patternsTableHandler.getHelp(e);
            }
        };
        locationPanel = new JPanel();
        catchmentLabel = new JLabel();
        catchmentHelp = new JLabel();
        jScrollPane2 = new JScrollPane();
        catchmentTable = new JTable();
        bayesPanel = new JPanel(){
            public void paintComponent(Graphics g) { super.paintComponent(g); paintBayesPanel(g); }
        };
        bayesLabel = new JLabel();
        bayesHelp = new JLabel();

        // The content pane holds a single card, jPanel5, added at the end of this method.
        getContentPane().setLayout(new CardLayout());

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The logo is loaded from a fixed web address through an anonymous label's getIcon. A
        // malformed address yields a null icon, and the label then shows no image.
        logoLabel.setIcon(new JLabel() {
          public Icon getIcon() {
            try {
              return new ImageIcon(new java.net.URL("http://dss.example/images/small-logo1.jpg"));
            } catch(MalformedURLException ex) {
              return null;
            }
          }
        }.getIcon());
        logoLabel.setAlignmentY(0.0F);
        logoLabel.setBorder(BorderFactory.createLineBorder(new Color(84, 127, 149)));

        // Entry 0 is a prompt, and entry 1 is the server's base request. Choosing an entry fires
        // serverSelected, which runs setup, and queryServer then uses the selected text as the
        // address of its first request.
        serverCB.setModel(new DefaultComboBoxModel(new String[] { "Select DSS server", "http://dss.example/wms.pl?SERVICE=CLIME_DSS" }));
        serverCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                serverSelected(evt);
            }
        });

        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        titleLabel.setText(" Climate and Lake Impacts");
        titleLabel.setBorder(BorderFactory.createEtchedBorder());

        menuPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        modelSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        modelSelPanel.setBorder(BorderFactory.createTitledBorder("Climate model"));
        modelSelPanel.setToolTipText("Regional climate model");
        climateModelCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                climateModelCBActionPerformed(evt);
            }
        });

        modelSelPanel.add(climateModelCB);

        menuPanel.add(modelSelPanel);

        scenarioSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        scenarioSelPanel.setBorder(BorderFactory.createTitledBorder("Scenario"));
        scenarioSelPanel.setToolTipText("IPCC (Intergovernmental Panel of Climate Change) emission scenario");
        scenarioCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                scenarioCBActionPerformed(evt);
            }
        });

        scenarioSelPanel.add(scenarioCB);

        menuPanel.add(scenarioSelPanel);

        lakeSelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        lakeSelPanel.setBorder(BorderFactory.createTitledBorder("Lake"));
        lakeSelPanel.setToolTipText("Lake for study");
        // Long lake and topic lists show up to 100 rows before scrolling.
        lakeCB.setMaximumRowCount(100);
        lakeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lakeCBActionPerformed(evt);
            }
        });

        lakeSelPanel.add(lakeCB);

        menuPanel.add(lakeSelPanel);

        topicSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        topicSelPanel.setBorder(BorderFactory.createTitledBorder("Topic"));
        topicSelPanel.setToolTipText("Bayesian network");
        topicCB.setMaximumRowCount(100);
        topicCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                topicCBActionPerformed(evt);
            }
        });

        topicSelPanel.add(topicCB);

        menuPanel.add(topicSelPanel);

        calibrationSiteSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        calibrationSiteSelPanel.setBorder(BorderFactory.createTitledBorder("Calibration from"));
        calibrationSiteSelPanel.setToolTipText("Site whose data was used to create\nthe used version of the selected\nBayesian Network");
        calibrationSiteCB.setMaximumRowCount(15);
        calibrationSiteCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                calibrationSiteCBActionPerformed(evt);
            }
        });

        calibrationSiteSelPanel.add(calibrationSiteCB);

        menuPanel.add(calibrationSiteSelPanel);

        variableSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        variableSelPanel.setBorder(BorderFactory.createTitledBorder("Variable"));
        variableSelPanel.setToolTipText("Climate variable for timeseries chart\nand for climate map");
        variableCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                variableCBActionPerformed(evt);
            }
        });

        variableSelPanel.add(variableCB);

        menuPanel.add(variableSelPanel);

        seasonSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        seasonSelPanel.setBorder(BorderFactory.createTitledBorder("Season: "));
        seasonSelPanel.setToolTipText("Season for climate data information panel\nand for climate map");
        seasonCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seasonCBActionPerformed(evt);
            }
        });

        seasonSelPanel.add(seasonCB);

        menuPanel.add(seasonSelPanel);

        mapSelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        mapSelPanel.setBorder(BorderFactory.createTitledBorder("Map"));
        mapCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mapCBActionPerformed(evt);
            }
        });

        mapSelPanel.add(mapCB);

        menuPanel.add(mapSelPanel);

        mainMapPanel.setBorder(BorderFactory.createTitledBorder("Map"));
        mainMapPanel.setPreferredSize(new Dimension(450, 600));
        mainMapPanel.setRequestFocusEnabled(false);
        // Each resize of the map panel reloads the map once stage is 5, because the map image is
        // fetched for the panel's size.
        mainMapPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                mainMapPanelResized(evt);
            }
        });

        // Drags, moves, presses, releases and clicks on the map are all forwarded to handler
        // methods, which pass them on to the current map object when stage is 5 and a map exists.
        mainMapPanel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                mainMapPanelMouseDragged(evt);
            }

            public void mouseMoved(MouseEvent evt) {
                mainMapPanelMouseMoved(evt);
            }
        });

        mainMapPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                mainMapPanelMouseClicked(evt);
            }

            public void mousePressed(MouseEvent evt) {
                mainMapPanelMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                mainMapPanelMouseReleased(evt);
            }
        });

        similarityMaskChB.setText("Show climatic similarity on the map");
        similarityMaskChB.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // The similarity mask box is an item listener, so it fires on both selecting and
        // deselecting.
        similarityMaskChB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                toggleSimilarityMask(evt);
            }
        });

        // These starting icons are the plain ones. init then replaces the zoom icon with its
        // highlighted version to show the starting mode.
        zoomLabel.setIcon(new ImageIcon(getClass().getResource("/cda/images/stock-selection-16.png")));
        zoomLabel.setToolTipText("Select and zoom in");
        zoomLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                selectZoom(evt);
            }
        });

        panLabel.setIcon(new ImageIcon(getClass().getResource("/cda/images/stock-navigation-16.png")));
        panLabel.setToolTipText("Pan");
        panLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                selectPan(evt);
            }
        });

        restoreLabel.setIcon(new ImageIcon(getClass().getResource("/cda/images/stock-layer-to-imagesize-16.png")));
        restoreLabel.setToolTipText("Restore full map");
        restoreLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                resetMap(evt);
            }
        });

        mapHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        // Starts selected to match the initial showArrow value of true.
        arrowCheckBox.setSelected(true);
        arrowCheckBox.setText("Arrow");
        arrowCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        arrowCheckBox.setMargin(new Insets(0, 0, 0, 0));
        arrowCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                toggleArrow(evt);
            }
        });

        // The check boxes and tool icons sit in one row along the top of the map panel. The
        // 538-pixel container gap below them leaves the rest of the panel free for the painted
        // map.
        org.jdesktop.layout.GroupLayout mainMapPanelLayout = new org.jdesktop.layout.GroupLayout(mainMapPanel);
        mainMapPanel.setLayout(mainMapPanelLayout);
        mainMapPanelLayout.setHorizontalGroup(
            mainMapPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainMapPanelLayout.createSequentialGroup()
                .add(similarityMaskChB)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(arrowCheckBox)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(zoomLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(restoreLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mapHelp))
        );
        mainMapPanelLayout.setVerticalGroup(
            mainMapPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainMapPanelLayout.createSequentialGroup()
                .add(mainMapPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(similarityMaskChB)
                    .add(mapHelp)
                    .add(restoreLabel)
                    .add(panLabel)
                    .add(zoomLabel)
                    .add(arrowCheckBox))
                .addContainerGap(538, Short.MAX_VALUE))
        );

        variableLabel.setText("Timeseries of selected climate variable");

        variableHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        org.jdesktop.layout.GroupLayout variablePanelLayout = new org.jdesktop.layout.GroupLayout(variablePanel);
        variablePanel.setLayout(variablePanelLayout);
        variablePanelLayout.setHorizontalGroup(
            variablePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, variablePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(variableLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 139, Short.MAX_VALUE)
                .add(variableHelp))
        );
        variablePanelLayout.setVerticalGroup(
            variablePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(variablePanelLayout.createSequentialGroup()
                .add(variablePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(variableHelp)
                    .add(variableLabel))
                .addContainerGap(130, Short.MAX_VALUE))
        );
        jTabbedPane2.addTab("Variable", variablePanel);

        nodePanel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                nodePanelMouseDragged(evt);
            }

            public void mouseMoved(MouseEvent evt) {
                nodePanelMouseMoved(evt);
            }
        });

        nodePanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                nodePanelMouseClicked(evt);
            }

            public void mousePressed(MouseEvent evt) {
                nodePanelMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                nodePanelMouseReleased(evt);
            }
        });

        nodeLabel.setText("Selected node from the Bayesian Network");

        nodeHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        org.jdesktop.layout.GroupLayout nodePanelLayout = new org.jdesktop.layout.GroupLayout(nodePanel);
        nodePanel.setLayout(nodePanelLayout);
        nodePanelLayout.setHorizontalGroup(
            nodePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, nodePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(nodeLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 121, Short.MAX_VALUE)
                .add(nodeHelp))
        );
        nodePanelLayout.setVerticalGroup(
            nodePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(nodePanelLayout.createSequentialGroup()
                .add(nodePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(nodeHelp)
                    .add(nodeLabel))
                .addContainerGap(130, Short.MAX_VALUE))
        );
        jTabbedPane2.addTab("Node", nodePanel);

        similarityPanel.setBorder(BorderFactory.createTitledBorder("Climatic similarity"));
        similarityHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));
        legendLabel.setIcon(new ImageIcon(getClass().getResource("/cda/images/Legend.png")));
        org.jdesktop.layout.GroupLayout similarityPanelLayout = new org.jdesktop.layout.GroupLayout(similarityPanel);
        similarityPanel.setLayout(similarityPanelLayout);
        similarityPanelLayout.setHorizontalGroup(
            similarityPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, similarityPanelLayout.createSequentialGroup()
                .addContainerGap(67, Short.MAX_VALUE)
                .add(similarityHelp)
                .addContainerGap())
            .add(similarityPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(legendLabel)
                .addContainerGap(12, Short.MAX_VALUE))
        );
        similarityPanelLayout.setVerticalGroup(
            similarityPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(similarityPanelLayout.createSequentialGroup()
                .add(similarityHelp)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 28, Short.MAX_VALUE)
                .add(legendLabel))
        );

        climateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        climateLabel.setText("Average values of climate variables");

        climateHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        // A 4x4 model of nulls with generic column titles is the table's starting content.
        climateTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(climateTable);

        patternsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        patternsLabel.setText("Probabilities of daily weather types");

        patternsHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        patternsTable.setBorder(BorderFactory.createEtchedBorder());
        patternsTable.setAlignmentX(0.0F);
        patternsTable.setIntercellSpacing(new Dimension(4, 4));
        // The patterns table allows no row selection and shows per-cell tooltips instead.
        patternsTable.setRowSelectionAllowed(false);

        org.jdesktop.layout.GroupLayout climatePanelLayout = new org.jdesktop.layout.GroupLayout(climatePanel);
        climatePanel.setLayout(climatePanelLayout);
        climatePanelLayout.setHorizontalGroup(
            climatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, climatePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(climatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, patternsTable, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 444, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, climatePanelLayout.createSequentialGroup()
                        .add(climateLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 258, Short.MAX_VALUE)
                        .add(climateHelp))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, climatePanelLayout.createSequentialGroup()
                        .add(patternsLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 260, Short.MAX_VALUE)
                        .add(patternsHelp)))
                .addContainerGap())
        );
        climatePanelLayout.setVerticalGroup(
            climatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(climatePanelLayout.createSequentialGroup()
                .add(climatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(climateLabel)
                    .add(climateHelp))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 154, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(climatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(patternsLabel)
                    .add(patternsHelp))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(patternsTable, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE)
                .addContainerGap())
        );
        jTabbedPane1.addTab("Climate data", climatePanel);

        catchmentLabel.setText("Catchment land cover distribution");

        catchmentHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        catchmentTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(catchmentTable);

        org.jdesktop.layout.GroupLayout locationPanelLayout = new org.jdesktop.layout.GroupLayout(locationPanel);
        locationPanel.setLayout(locationPanelLayout);
        locationPanelLayout.setHorizontalGroup(
            locationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, locationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(locationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
                    .add(locationPanelLayout.createSequentialGroup()
                        .add(catchmentLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 267, Short.MAX_VALUE)
                        .add(catchmentHelp)))
                .addContainerGap())
        );
        locationPanelLayout.setVerticalGroup(
            locationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(locationPanelLayout.createSequentialGroup()
                .add(locationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(catchmentLabel)
                    .add(catchmentHelp))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 176, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(177, Short.MAX_VALUE))
        );
        jTabbedPane1.addTab("Lake data", locationPanel);

        bayesPanel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                bayesPanelMouseMoved(evt);
            }
        });

        bayesPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                bayesPanelMouseClicked(evt);
            }
        });

        bayesLabel.setText("Bayesian network");

        bayesHelp.setIcon(new ImageIcon(getClass().getResource("/cda/images/help.png")));

        org.jdesktop.layout.GroupLayout bayesPanelLayout = new org.jdesktop.layout.GroupLayout(bayesPanel);
        bayesPanel.setLayout(bayesPanelLayout);
        bayesPanelLayout.setHorizontalGroup(
            bayesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(bayesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(bayesLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 343, Short.MAX_VALUE)
                .add(bayesHelp)
                .addContainerGap())
        );
        bayesPanelLayout.setVerticalGroup(
            bayesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(bayesPanelLayout.createSequentialGroup()
                .add(bayesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(bayesLabel)
                    .add(bayesHelp))
                .addContainerGap(359, Short.MAX_VALUE))
        );
        jTabbedPane1.addTab("Bayesian network", bayesPanel);

        statusBar.setText("CLIME DSS");
        statusBar.setBorder(BorderFactory.createEtchedBorder());
        statusBar.setFocusable(false);
        inAction.setIcon(new ImageIcon(getClass().getResource("/cda/images/Ball.gif")));
        // Top row: logo, server menu, busy icon and title. Below that, the menu strip, then the
        // map on the left beside the tab panes and similarity panel on the right, and the status
        // bar at the bottom.
        org.jdesktop.layout.GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                    .add(logoLabel)
                    .add(20, 20, 20)
                    .add(serverCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(83, 83, 83)
                    .add(inAction)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 112, Short.MAX_VALUE)
                    .add(titleLabel, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                    .addContainerGap())
                .add(menuPanel, GroupLayout.DEFAULT_SIZE, 827, Short.MAX_VALUE)
                .add(statusBar, 0, 827, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup()
                    .add(mainMapPanel, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(jPanel5Layout.createSequentialGroup()
                            .add(jTabbedPane2, 0, 0, Short.MAX_VALUE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(similarityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                    .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(serverCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(titleLabel)
                        .add(logoLabel)
                        .add(inAction))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(menuPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(20, 20, 20)
                    .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel5Layout.createSequentialGroup()
                            .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                                .add(similarityPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 403, GroupLayout.PREFERRED_SIZE))
                        .add(mainMapPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(statusBar))
        );
        // The constraint string only names this card, which is the only one in the CardLayout.
        getContentPane().add(jPanel5, "card12");
    }

    /**
     * The fields from here down are the components created in initComponents. They are null before
     * init runs and stay null when the Java version check fails.
     */
    private javax.swing.JPanel bayesPanel;
    private javax.swing.JComboBox serverCB;
    private javax.swing.ButtonGroup pictureButtonGroup;
    private javax.swing.JLabel variableLabel;
    private javax.swing.JComboBox variableCB;
    private javax.swing.JLabel catchmentHelp;
    private javax.swing.JLabel climateHelp;
    private javax.swing.JTable catchmentTable;
    private javax.swing.JLabel mapHelp;
    private javax.swing.JCheckBox arrowCheckBox;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JComboBox calibrationSiteCB;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel nodeHelp;
    private javax.swing.ButtonGroup mapOptionButtonGroup;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTabbedPane jTabbedPane2;
    private javax.swing.JPanel locationPanel;
    private javax.swing.JComboBox topicCB;
    private javax.swing.JLabel catchmentLabel;
    private javax.swing.JPanel nodePanel;
    private javax.swing.JLabel bayesLabel;
    private javax.swing.JLabel similarityHelp;
    private javax.swing.JLabel nodeLabel;
    private javax.swing.JLabel legendLabel;
    private javax.swing.JPanel seasonSelPanel;
    private javax.swing.JLabel panLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel patternsLabel;
    private javax.swing.JPanel similarityPanel;
    private javax.swing.JComboBox climateModelCB;
    private javax.swing.JTable climateTable;
    private javax.swing.JCheckBox similarityMaskChB;
    private javax.swing.JComboBox seasonCB;
    private javax.swing.JPanel topicSelPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JComboBox lakeCB;
    private javax.swing.JLabel patternsHelp;
    private javax.swing.JLabel variableHelp;
    private javax.swing.JLabel zoomLabel;
    private javax.swing.JLabel inAction;
    private javax.swing.JLabel climateLabel;
    private javax.swing.JTable patternsTable;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel lakeSelPanel;
    private javax.swing.JPanel climatePanel;
    private javax.swing.JPanel mainMapPanel;
    private javax.swing.JLabel bayesHelp;
    private javax.swing.JPanel modelSelPanel;
    private javax.swing.JPanel mapSelPanel;
    private javax.swing.JLabel restoreLabel;
    private javax.swing.JPanel scenarioSelPanel;
    private javax.swing.JComboBox mapCB;
    private javax.swing.JPanel calibrationSiteSelPanel;
    private javax.swing.JComboBox scenarioCB;
    private javax.swing.JPanel menuPanel;
    private javax.swing.JPanel variablePanel;
    private javax.swing.JPanel variableSelPanel;

	/**
	 * Updates showArrow from the check box and repaints the map. Before stage 5, or with no map,
	 * the flag is left unchanged, so it can fall out of step with the box.
	 */
	private void toggleArrow (java.awt.event.ItemEvent evt) {
            if (stage < 5)
                return;
            if (map == null)
                return;
            if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED)
                showArrow = true;
            else
                showArrow = false;
            mainMapPanel.repaint();
        }

	/**
	 * Converts the mouse position into network drawing coordinates by removing Bayes' insets, then
	 * asks bayes which node is under it. A hit sets that node's wrapped description as the
	 * tooltip, and a miss clears it.
	 */
	private void bayesPanelMouseMoved (java.awt.event.MouseEvent evt) {
            if (bayes.bn == null)
                return;
            int x = evt.getX() - Bayes.leftInset;
            int y = evt.getY() - Bayes.topInset;
            String node = bayes.bayesPanelMouseMoved(x,y);
            if (node != null)
                bayesPanel.setToolTipText(helpTexts.stringWrap(topicSet.getDescription(node),helpTexts.width,true));
            else
                bayesPanel.setToolTipText(null);
        }

	/**
	 * Passes the click, in network drawing coordinates, to bayes, which can select a node and
	 * update nodeLabel. Both Bayes panels are then repainted to show the new selection.
	 */
	private void bayesPanelMouseClicked (java.awt.event.MouseEvent evt) {
            if (bayes.bn == null)
                return;
            int x = evt.getX() - Bayes.leftInset;
            int y = evt.getY() - Bayes.topInset;
            bayes.bayesPanelMouseClicked(x,y,nodeLabel);
            nodePanel.repaint();
            bayesPanel.repaint();
        }

	/**
	 * Sets the cursor for the selected node's chart. Over a box border of a node that accepts a
	 * new distribution it is a resize arrow, over the node itself a hand, and elsewhere the
	 * default. The default is only set when the cursor is not already default.
	 */
	private void nodePanelMouseMoved (java.awt.event.MouseEvent evt) {
            if (stage < 5 || bayes.bn == null)
                return;
            int x = evt.getX() - VNode.leftInset;
            int y = evt.getY() - VNode.topInset;
            VNode selectedNode = bayes.getSelectedNode();
            if (selectedNode == null)
                return;
            // onBorder and inside return -1 for a miss, so any value above -1 is a hit. The border
            // test comes first, so it wins where the two overlap.
            if (selectedNode.mayGetNewDistribution() && selectedNode.onBorder(x,y) > -1) {
                setTheCursor("NS_ARROW");
                return;
            }
            if (selectedNode.inside(x,y) > -1) {
                setTheCursor("HAND");
                return;
            }
            if (getCursor().getType() != java.awt.Cursor.DEFAULT_CURSOR)
                setTheCursor("");
        }

	/**
	 * Ends a distribution drag. bayes reports whether anything changed, and only then are both
	 * panels repainted.
	 */
	private void nodePanelMouseReleased (java.awt.event.MouseEvent evt) {
            if (stage < 5 || bayes.bn == null)
                return;
            int y = evt.getY() - VNode.topInset;
            if (bayes.nodePanelMouseReleased(y)) {
                nodePanel.repaint();
                bayesPanel.repaint();
            }
        }

	/**
	 * Starts a distribution drag: setBorder records the press position on the selected node, and
	 * the later drag and release events rely on it. It happens only for nodes that accept a new
	 * distribution.
	 */
	private void nodePanelMousePressed (java.awt.event.MouseEvent evt) {
            if (stage < 5 || bayes.bn == null)
                return;
            int x = evt.getX() - VNode.leftInset;
            int y = evt.getY() - VNode.topInset;
            VNode selectedNode = bayes.getSelectedNode();
            if (selectedNode != null && selectedNode.mayGetNewDistribution())
                selectedNode.setBorder(x,y);
        }

	/**
	 * While dragging, only the vertical position matters. When dragBoxes reports a change, the
	 * resize cursor and a repaint follow.
	 */
	private void nodePanelMouseDragged (java.awt.event.MouseEvent evt) {
            if (stage < 5 || bayes.bn == null)
                return;
            int y = evt.getY() - VNode.topInset;
            VNode selectedNode = bayes.getSelectedNode();
            if (selectedNode != null && selectedNode.mayGetNewDistribution()) {
                if (selectedNode.dragBoxes(y)) {
                    setTheCursor("NS_ARROW");
                    nodePanel.repaint();
                }
            }
        }

	/**
	 * Hands the click and the selected lake to bayes, which can change more than the network, so
	 * the climate, lake, network and node panels are all repainted.
	 */
	private void nodePanelMouseClicked (java.awt.event.MouseEvent evt) {
            if (stage < 5 || bayes.bn == null)
                return;
            int x = evt.getX() - VNode.leftInset;
            int y = evt.getY() - VNode.topInset;
            bayes.nodePanelMouseClicked(x,y,getSelectedLake());
            climatePanel.repaint();
            locationPanel.repaint();
            bayesPanel.repaint();
            nodePanel.repaint();
        }

	/**
	 * Drops the zoom from the coordinates and reloads the map and similarity on a DownLoadThread,
	 * off the event thread.
	 */
	private void resetMap (java.awt.event.MouseEvent evt) {
            if (stage < 5)
                return;
            coordinates.removeZoom();
            Vector v = new Vector();
            v.add("updateMap");
            v.add("updateSimilarity");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

	/**
	 * Switches the map to pan mode and swaps the icons so only the pan icon is highlighted. It is
	 * ignored before stage 5.
	 */
	private void selectPan (java.awt.event.MouseEvent evt) {
            if (stage < 5)
                return;
            zoomLabel.setIcon(zoom);
            panLabel.setIcon(panHilite);
            mapManipulationMode = "pan";
        }

	/**
	 * Switches back to zoom mode with the zoom icon highlighted. It is ignored before stage 5.
	 */
	private void selectZoom (java.awt.event.MouseEvent evt) {
            if (stage < 5)
                return;
            panLabel.setIcon(pan);
            zoomLabel.setIcon(zoomHilite);
            mapManipulationMode = "zoom";
        }

	/**
	 * Runs setup on a DownLoadThread, so the server downloads do not block the event thread.
	 */
	private void serverSelected (java.awt.event.ActionEvent evt) {
            setTheCursor("");
            Vector v = new Vector();
            v.add("setup");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

        /**
         * Runs queryServer and checks that it reached stage 4. Any early return there leaves stage
         * below 4, and the failure is reported in the console and status bar. On success it sets
         * the help tooltips, hides the calibration site menu, and raises stage to 5, which enables
         * mouse handling and painting.
         */
        public void setup () {
          queryServer();
          if (stage < 4) {
            System.out.println ("Sorry, data download failed.");
            showStatus("Sorry, data download failed.");
            return;
          }
          mapHelp.setToolTipText(helpTexts.getMapHelp());
          variableHelp.setToolTipText(helpTexts.getVariableHelp());
          nodeHelp.setToolTipText(helpTexts.getNodeHelp());
          similarityHelp.setToolTipText(helpTexts.getSimilarityHelp());
          climateHelp.setToolTipText(helpTexts.getClimateHelp());
          patternsHelp.setToolTipText(helpTexts.getPatternsHelp());
          catchmentHelp.setToolTipText(helpTexts.getCatchmentHelp());
          bayesHelp.setToolTipText(helpTexts.getBayesHelp());
          calibrationSiteSelPanel.setVisible(false);
          stage = 5;
          mainMapPanel.repaint();
        }

	/**
	 * Any resize after setup reloads the map and its similarity on a DownLoadThread.
	 */
	private void mainMapPanelResized (java.awt.event.ComponentEvent evt) {
                if (stage < 5)
                  return;
                Vector v = new Vector();
                v.add("updateMap");
                v.add("updateSimilarity");
                DownLoadThread t = new DownLoadThread(this,v);
                t.start();
        }

	/**
	 * The map object decides whether a release changes the view. A false result means only a
	 * repaint, while true, or no map at all, reloads the map and similarity on a DownLoadThread.
	 */
	private void mainMapPanelMouseReleased(java.awt.event.MouseEvent evt) {
                if (stage < 5)
                  return;
		if (map != null && !map.mouseReleased(evt)) {
                  mainMapPanel.repaint();
                  return;
                }
                Vector v = new Vector();
                v.add("updateMap");
                v.add("updateSimilarity");
                DownLoadThread t = new DownLoadThread(this,v);
                t.start();
        }

	/**
	 * Forwards the press to the map so it can start a zoom box or a pan. Without a map the press
	 * is ignored.
	 */
	private void mainMapPanelMousePressed(java.awt.event.MouseEvent evt) {
                if (stage < 5)
                  return;
		if (map != null)
			map.mousePressed(evt);
		else
			return;
        }

	/**
	 * Forwards the drag to the map, which tracks the zoom box or pan. Without a map the drag is
	 * ignored.
	 */
	private void mainMapPanelMouseDragged(java.awt.event.MouseEvent evt) {
                if (stage < 5)
                  return;
		if (map != null)
			map.mouseDragged(evt);
		else
			return;
        }

	/**
	 * Adds or removes the similarity mask on the current map, then refreshes the similarity and
	 * repaints. updateMap re-applies the same box state to each new map.
	 */
	private void toggleSimilarityMask (java.awt.event.ItemEvent evt) {
                if (stage < 5)
                  return;
		if (map == null)
			return;
		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED)
			map.addMask();
		else
			map.removeMask();
                updateSimilarity();
		mainMapPanel.repaint();
        }

	/**
	 * Records the chosen calibration site in topicSet even at low stage, which is what lets
	 * updateCalibrationSiteMenu select quietly with stage set to 0. From stage 3 on, it rebuilds
	 * the network and similarity on a DownLoadThread.
	 */
	private void calibrationSiteCBActionPerformed(java.awt.event.ActionEvent evt) {
                Object item = calibrationSiteCB.getSelectedItem();
                if (item == null)
                    return;
                topicSet.setCalibrationSite((String)item);
                if (stage < 3)
                  return;
                Vector v = new Vector();
                v.add("updateBayesianNetwork");
                v.add("updateSimilarity");
                DownLoadThread t = new DownLoadThread(this,v);
                t.start();
	}

	/**
	 * Records the chosen map in mapSet, then, from stage 3 on, reloads map and similarity on a
	 * DownLoadThread. During queryServer's selections, stage is below 3, so only the recording
	 * happens.
	 */
	private void mapCBActionPerformed (java.awt.event.ActionEvent evt) {
            Object item = mapCB.getSelectedItem();
            if (item == null)
                return;
            mapSet.setSelectedMap((String)item);
            if (stage < 3)
                return;
            Vector v = new Vector();
            v.add("updateMap");
            v.add("updateSimilarity");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

	/**
	 * Records the season and its tooltip. From stage 3 on, it reloads the map, similarity and
	 * climate tables, which are the views that depend on season.
	 */
	private void seasonCBActionPerformed(java.awt.event.ActionEvent evt) {
            Object item = seasonCB.getSelectedItem();
            if (item == null)
                return;
            variableSet.setSelectedSeason((String)item);
            seasonCB.setToolTipText(variableSet.getSeasonDescription());
            if (stage < 3)
              return;
            Vector v = new Vector();
            v.add("updateMap");
            v.add("updateSimilarity");
            v.add("updateClimateTables");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

	/**
	 * Records the variable and its wrapped tooltip. From stage 3 on, it reloads the map,
	 * similarity and timeseries chart.
	 */
	private void variableCBActionPerformed(java.awt.event.ActionEvent evt) {
            Object item = variableCB.getSelectedItem();
            if (item == null)
                return;
            variableSet.setSelectedVariable((String)item);
            variableCB.setToolTipText(helpTexts.stringWrap(variableSet.getVariableDescription(),helpTexts.width,true));
            if (stage < 3)
              return;
            Vector v = new Vector();
            v.add("updateMap");
            v.add("updateSimilarity");
            v.add("updateTimeseriesChart");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

	/**
	 * Records the scenario and its tooltip, and from stage 3 on hands the reload to
	 * selectNewScenario.
	 */
	private void scenarioCBActionPerformed(java.awt.event.ActionEvent evt) {
            Object item = scenarioCB.getSelectedItem();
            if (item == null)
                return;
            variableSet.setSelectedScenario((String)item);
            scenarioCB.setToolTipText(helpTexts.stringWrap(variableSet.getScenarioDescription(),helpTexts.width,true));
            if (stage < 3)
              return;
            selectNewScenario();
        }

	/**
	 * Records the topic. From stage 3 on, it rebuilds the Bayesian network, which also refills the
	 * calibration sites, and then the similarity.
	 */
	private void topicCBActionPerformed(java.awt.event.ActionEvent evt) {
            Object item = topicCB.getSelectedItem();
            if (item == null)
                return;
            topicSet.setSelectedTopic((String)item);
            if (stage < 3)
              return;
            Vector v = new Vector();
            v.add("updateBayesianNetwork");
            v.add("updateSimilarity");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();

        }

	/**
	 * A model change affects every view. The grid is rebuilt first, because the arrow, climate
	 * tables, chart and priors all read its gridPoint. Then arrow, map, similarity, tables, chart
	 * and priors are reloaded on a DownLoadThread.
	 */
	private void climateModelCBActionPerformed(java.awt.event.ActionEvent evt) {
            Object item = climateModelCB.getSelectedItem();
            if (item == null)
                return;
            variableSet.setSelectedModel((String)item);
            climateModelCB.setToolTipText(helpTexts.stringWrap(variableSet.getModelDescription(),helpTexts.width,true));
            if (stage < 3)
              return;
            Vector l = new Vector();
            l.add("updateGrid");
            l.add("updateArrow");
            l.add("updateMap");
            l.add("updateSimilarity");
            l.add("updateClimateTables");
            l.add("updateTimeseriesChart");
            l.add("updatePriorDistributions");
            DownLoadThread t = new DownLoadThread(this,l);
            t.start();
            similarityPanel.repaint();
        }

	/**
	 * Maps a cursor name to a Swing cursor: "HAND", "WAIT", and "NS_ARROW", which becomes the
	 * north-resize cursor. Any other name, including "", gives the default cursor.
	 */
	public void setTheCursor(String name) {
            Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
            if (name.equals("HAND"))
                c = new Cursor(Cursor.HAND_CURSOR);
            else if (name.equals("WAIT"))
                c = new Cursor(Cursor.WAIT_CURSOR);
            else if (name.equals("NS_ARROW"))
                c = new Cursor(Cursor.N_RESIZE_CURSOR);
            setCursor(c);
        }

	/**
	 * Converts the click from panel to world coordinates. If a lake is at that point, the location
	 * snaps to the lake's own position and that lake is selected. Otherwise the raw point is kept
	 * and the empty name deselects the lake.
	 */
	private void mainMapPanelMouseClicked(java.awt.event.MouseEvent evt) {
            if (stage < 5 || map  == null)
                return;
			selectedLocation = coordinates.panel2World(new Point(evt.getX(),evt.getY()));
                        Lake lake = map.getLakeByLocation(selectedLocation);
                        if (lake != null) {
                            selectedLocation = lake.location;
                            selectLake(lake.name);
                        } else {
			    selectLake("");
                        }
        }

	private void mainMapPanelMouseMoved(java.awt.event.MouseEvent evt) {
            if (stage < 5 || map  == null)
                return;
            map.mouseMoved(evt);
        }

	/**
	 * The stage below 0 guard lets selectLake set this menu without coming back here. Otherwise it
	 * records the lake and tooltip, sets selectedLocation from the lake, with menu index 0 fetched
	 * as lake 1 and a null lake clearing the location, and from stage 3 on selects the lake.
	 */
	private void lakeCBActionPerformed(java.awt.event.ActionEvent evt) {
            if (stage < 0)
                return;
            Object sel = lakeCB.getSelectedItem();
            lakeSet.setSelectedLake((String)sel);
            lakeCB.setToolTipText(helpTexts.stringWrap(lakeSet.getDescription(),helpTexts.width,true));
            Lake lake = lakeSet.getLake(lakeCB.getSelectedIndex()+1);
            if (lake == null)
                selectedLocation = null;
            else
                selectedLocation = lake.location;
            if (stage < 3)
                return;
            selectLake((String)sel);
        }

        /**
         * Selects a lake by name, including "" for none, and reloads every view that depends on
         * location. It returns early without a map, leaving lakeSet and the views unchanged.
         * selectedLocation must already be set by the caller, because the grid point is recomputed
         * from it.
         */
        public void selectLake (String lakeName) {
            if (map == null)
                return;
            lakeSet.setSelectedLake(lakeName);
            // Stage is set to -1 around the menu change, so lakeCBActionPerformed returns at once
            // instead of calling selectLake again. It is restored right after.
            int s = stage;
            stage = -1;
            lakeCB.setSelectedItem(lakeName);
            stage = s;
            gridPoint = grid.getCoordinates(selectedLocation);
            Vector v = new Vector();
            v.add("updateArrow");
            v.add("updateTimeseriesChart");
            v.add("updateSimilarity");
            v.add("updateClimateTables");
            v.add("updateLocationTable");
            v.add("updatePriorDistributions");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

        /**
         * A scenario change reloads the arrow, map, chart, similarity, climate tables and priors.
         * The grid is not rebuilt, because it depends only on the model.
         */
        private void selectNewScenario () {
            Vector v = new Vector();
            v.add("updateArrow");
            v.add("updateMap");
            v.add("updateTimeseriesChart");
            v.add("updateSimilarity");
            v.add("updateClimateTables");
            v.add("updatePriorDistributions");
            DownLoadThread t = new DownLoadThread(this,v);
            t.start();
        }

        /**
         * Draws the map and then, when enabled and loaded, the arrow on top in the same
         * coordinates. Nothing is drawn before stage 5 or without a map.
         */
        private void paintMapPanel (Graphics g) {
            if (stage < 5 || map == null)
                return;
            map.myPaint(g);
            if (showArrow && arrow != null)
                arrow.draw(g,coordinates);
        }

        /**
         * Draws the timeseries chart into the variable panel once setup is done and a chart
         * exists.
         */
        private void paintVariablePanel (Graphics g) {
            if (stage < 5)
                return;
            if (timeseriesChart != null)
                timeseriesChart.paint(g,variablePanel);
        }

     	/**
     	 * bayes draws the selected node's panel. It is skipped before stage 5.
     	 */
     	private void paintNodePanel(Graphics g) {
                if (stage < 5)
                  return;
		bayes.paintNodePanel(nodePanel,g);
	}

     	/**
     	 * The map object draws the similarity or legend content, so nothing appears without a map.
     	 */
     	private void paintSimilarityPanel(Graphics g) {
		if (stage < 5 || map == null)
                    return;
		map.paintSimilarityPanel(g,similarityPanel);
	}
        
        /**
         * bayes draws the whole network image into its panel. It is skipped before stage 5.
         */
        private void paintBayesPanel(Graphics g) {
            if (stage < 5)
                return;
            bayes.paintBNImage(g,bayesPanel);
        }

        /**
         * Performs the first full download from the chosen server. It reads the server reply for
         * the request prefix, location and help texts, then loads the variable, map, lake and
         * topic sets in that order and fills the menus from them. Any set reporting not ok ends
         * the method early, with stage below 4, which setup reports as a failure. On success it
         * makes default selections, runs every update at stage 3, and finishes at stage 4.
         */
        private void queryServer () {
            inAction.setIcon(actionIcon);
            cookie = "miracle";
            // The selected text of the server menu is used as the address of the first request.
            String URL = (String)serverCB.getSelectedItem();
            XML data = new XML(URL,this);
            // server becomes the prefix for all later requests, and location names the region in
            // the title and in the variable set request.
            server = data.getNodeText("server");
            location = data.getNodeText("Location");
            titleLabel.setText(" Climate and Lake Impacts in " + location);
            titleLabel.repaint();
            // Each help text from the reply is stored in helpTexts and also set as its component's
            // tooltip. setup later sets several of these tooltips again from helpTexts.
            helpTexts.setModelMenuHelp(data.getNodeHTML("ModelMenuHelp"));
            modelSelPanel.setToolTipText(helpTexts.getModelMenuHelp());
            helpTexts.setScenarioMenuHelp(data.getNodeHTML("ScenarioMenuHelp"));
            scenarioSelPanel.setToolTipText(helpTexts.getScenarioMenuHelp());
            helpTexts.setCalibrationSiteMenuHelp(data.getNodeHTML("CalibrationSiteMenuHelp"));
            calibrationSiteSelPanel.setToolTipText(helpTexts.getCalibrationSiteMenuHelp());
            helpTexts.setLakeMenuHelp(data.getNodeHTML("LakeMenuHelp"));
            lakeSelPanel.setToolTipText(helpTexts.getLakeMenuHelp());
            helpTexts.setMapMenuHelp(data.getNodeHTML("MapMenuHelp"));
            mapSelPanel.setToolTipText(helpTexts.getMapMenuHelp());
            helpTexts.setSeasonMenuHelp(data.getNodeHTML("SeasonMenuHelp"));
            seasonSelPanel.setToolTipText(helpTexts.getSeasonMenuHelp());
            helpTexts.setTopicMenuHelp(data.getNodeHTML("TopicMenuHelp"));
            topicSelPanel.setToolTipText(helpTexts.getTopicMenuHelp());
            helpTexts.setVariableMenuHelp(data.getNodeHTML("VariableMenuHelp"));
            variableSelPanel.setToolTipText(helpTexts.getVariableMenuHelp());
            helpTexts.setNodeHelp(data.getNodeHTML("NodeHelp"));
            nodeHelp.setToolTipText(helpTexts.getNodeHelp());
            helpTexts.setMapHelp(data.getNodeHTML("MapHelp"));
            mapHelp.setToolTipText(helpTexts.getMapHelp());
            helpTexts.setArrowHelp(data.getNodeHTML("ArrowHelp"));
            System.out.println(data.getNodeHTML("ArrowHelp"));
            arrowCheckBox.setToolTipText(helpTexts.getArrowHelp());
            System.out.println(helpTexts.getArrowHelp());
            helpTexts.setPatternsHelp(data.getNodeHTML("PatternsHelp"));
            patternsHelp.setToolTipText(helpTexts.getPatternsHelp());
            helpTexts.setBayesHelp(data.getNodeHTML("BayesHelp"));
            bayesHelp.setToolTipText(helpTexts.getBayesHelp());
            helpTexts.setCatchmentHelp(data.getNodeHTML("CatchmentHelp"));
            catchmentHelp.setToolTipText(helpTexts.getCatchmentHelp());
            helpTexts.setClimateHelp(data.getNodeHTML("ClimateHelp"));
            climateHelp.setToolTipText(helpTexts.getClimateHelp());
            helpTexts.setSimilarityHelp(data.getNodeHTML("SimilarityHelp"));
            similarityHelp.setToolTipText(helpTexts.getSimilarityHelp());
            helpTexts.setVariableHelp(data.getNodeHTML("VariableHelp"));
            variableHelp.setToolTipText(helpTexts.getVariableHelp());
            helpTexts.setSimilarityMaskHelp(data.getNodeHTML("SimilarityMaskHelp"));
            similarityMaskChB.setToolTipText(helpTexts.getSimilarityMaskHelp());
            // legend must exist before the first full updateMap, which calls legend.update. It is
            // created here, before the stage 3 updates below.
            legend = new Legend(this);
            URL = server+"doc=ClimateVarsSet&Location="+location;
            variableSet = new VariableSet(URL,this);
            if (!variableSet.ok)
                return;
            // The menus are filled while stage is still below 3, so any listener calls they
            // trigger only record values.
            climateModelCB.setModel(new DefaultComboBoxModel(variableSet.getList("ClimateModel")));
            scenarioCB.setModel(new DefaultComboBoxModel(variableSet.getScenarioList()));
            DefaultComboBoxModel m = new DefaultComboBoxModel(variableSet.getList("Variable"));
            // noSelection is appended last to the variable and season menus, so they can start
            // unselected, and the map and chart updates then show their "not selected" states.
            m.addElement(noSelection);
            variableCB.setModel(m);
            m = new DefaultComboBoxModel(variableSet.getList("Season"));
            m.addElement(noSelection);
            seasonCB.setModel(m);
            // The map set is read from a standard WMS GetCapabilities request to the same server.
            URL = server+"SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities";
            mapSet = new MapSet(URL,this,location);
            if (!mapSet.ok)
                return;
            Vector maps = mapSet.getMaps();
            // Climate map types are appended after the web maps in the map menu. updateMap tells
            // them apart by checking membership in the variable set's map type list.
            maps.addAll(variableSet.getList("MapType"));                
            m = new DefaultComboBoxModel(maps);
            mapCB.setModel(m);
            String catchments = "";
            // catchments is empty, so the request ends with "catchments=" and no value.
            URL = server+"doc=LakeSet&catchments=" + catchments;
            lakeSet = new LakeSet(URL,this);
            if (!lakeSet.ok)
                return;
            m = new DefaultComboBoxModel(lakeSet.getLakeNames());
            m.addElement(noSelection);
            lakeCB.setModel(m);
            URL = server+"doc=TopicSet";
            topicSet = new TopicSet(URL,this);
            if (!topicSet.ok)
                return;
            m = new DefaultComboBoxModel(topicSet.getTopics());
            m.addElement(noSelection);
            topicCB.setModel(m);
            System.out.println ("All initial data from server downloaded.");
            // Default selections are made before stage 3, so their listeners only record choices
            // and queue no downloads.
            selections();
            // Stage 3 lets the following updates download, while mouse handling and painting still
            // wait for stage 5.
            stage = 3;
            // updateGrid runs first so the arrow, chart and climate tables have a gridPoint. With
            // no location chosen yet it is whatever grid.getCoordinates returns for a null
            // location.
            updateGrid();
            updateMap();
            updateArrow();
            updateTimeseriesChart();
            updateClimateTables();
            updateLocationTable();
            updateBayesianNetwork();
            System.out.println ("End query server.");
            inAction.setIcon(noActionIcon);
            stage = 4;
        }

        /**
         * Initial menu state: the second climate model, the first scenario, the first map, and no
         * lake, topic, variable or season. Index 1 requires the model list to hold at least two
         * entries.
         */
        private void selections() {
            climateModelCB.setSelectedIndex(1);
            scenarioCB.setSelectedIndex(0);
            lakeCB.setSelectedItem(noSelection);
            topicCB.setSelectedItem(noSelection);
            variableCB.setSelectedItem(noSelection);
            seasonCB.setSelectedItem(noSelection);
            mapCB.setSelectedIndex(0);
        }

 	/**
 	 * Name of the current map menu entry, for helper classes that hold this frame.
 	 */
 	public String getSelectedMapName() {
           return (String)mapCB.getSelectedItem();
        }
	/**
	 * Replaces the legend label's image with the given legend image.
	 */
	public void setLegend(BufferedImage legend) {
            legendLabel.setIcon(new ImageIcon(legend));
        }

        /**
         * These setters let helper objects write the node, variable and catchment headings without
         * access to the private labels.
         */
        public void setNodeLabel (String label) {
            nodeLabel.setText(label);
        }

        public void setVariableLabel (String label) {
            variableLabel.setText(label);
        }

        public void setCatchmentLabel (String label) {
            catchmentLabel.setText(label);
        }
}
