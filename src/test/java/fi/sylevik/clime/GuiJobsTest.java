/*
 * Drives the Gui through JUnit, one test per user task, by reaching its private Swing widgets and
 * fields through reflection and changing them on the event thread as a user would. A local HTTP
 * server, started once for the class, is made the JVM's HTTP proxy, so the tests expect requests
 * for the server URL to reach it. Each test gets a fresh visible Gui. The helpers choose, tick and
 * mouse each end with settle, which waits for DownLoadThread threads and the event queue, so every
 * assertion reads the state left after downloads and their follow-up events. The tests then check
 * labels, tables, map state and Bayesian network marginals, some against values worked out in the
 * test itself.
 */
package fi.sylevik.clime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cda.Main;
import com.sun.net.httpserver.HttpServer;
import dss.DssServer;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.CPF;
import edu.ksu.cis.bnj.ver3.core.values.ValueDouble;
import edu.ksu.cis.bnj.ver3.inference.exact.LSonline;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of ../shared/JOBS.md, each through Gui as cda.Main joins it,
 * against the DSS stand-in reached through the JVM's proxy settings.
 */
public class GuiJobsTest {
    /**
     * The item picked in serverCB by connect; requests for it are expected to reach the local
     * server through the proxy properties set in startDss.
     */
    static final String SERVER = "http://dss.example/wms.pl?SERVICE=CLIME_DSS";
    /**
     * Shared by every test in the class: started once in startDss and stopped once in stopDss.
     */
    static HttpServer dss;
    /**
     * A new instance for each test, built in startGui on the event thread and disposed in
     * closeGui.
     */
    Gui gui;

    @BeforeClass
    public static void startDss() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress for
        // the proxy setting below.
        dss = DssServer.start(0);
        // As system properties, http.proxyHost and http.proxyPort route the JVM's default HTTP
        // connections through the local server; they must be set before any test connects.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + dss.getAddress().getPort());
    }

    @AfterClass
    public static void stopDss() {
        // A delay of 0 closes the server at once, without waiting for open exchanges to finish.
        dss.stop(0);
    }

    @Before
    public void startGui() throws Exception {
        // Swing components are built and shown on the event dispatch thread; invokeAndWait also
        // blocks until this finishes, so each test starts with a complete window.
        SwingUtilities.invokeAndWait(() -> {
            gui = new Gui(Main.class);
            gui.init();
            gui.setVisible(true);
            // job1 expects this exact text in the status bar before any server is chosen.
            gui.showStatus("CLIME DSS");
        });
    }

    @After
    public void closeGui() throws Exception {
        // Settling first lets every download thread finish before the window it writes into is
        // disposed.
        settle();
        SwingUtilities.invokeAndWait(() -> gui.dispose());
    }

    // ---- helpers: the program's own widgets, driven as a user would ----

    Object get(Object o, String name) throws Exception {
        // Walks up the class chain because getDeclaredField finds only fields declared by that
        // exact class, so a private field declared in a superclass is found this way.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets the test read private fields; without it f.get throws
                // IllegalAccessException.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        // Reached only when no class in the chain declares a field of that name.
        throw new NoSuchFieldException(name);
    }

    Object get(String name) throws Exception {
        return get(gui, name);
    }

    /**
     * Reads the text of the JLabel held in the named Gui field.
     */
    String text(String label) throws Exception {
        return ((JLabel) get(label)).getText();
    }

    /** Waits for the download threads the program started, and for the event queue. */
    void settle() throws Exception {
        // Repeats until a whole pass finds no live DownLoadThread: handlers that run when a
        // download ends may post events or start more downloads, so one round of waiting is not
        // enough.
        for (boolean busy = true; busy; ) {
            busy = false;
            // Each empty invokeAndWait returns only after all events queued before it have run;
            // the second catches events posted by handlers that ran during the first.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            // getAllStackTraces gives a snapshot of the live threads; each join waits at most 20
            // seconds, and busy stays true so the next pass looks again whether or not the thread
            // ended.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t instanceof DownLoadThread && t.isAlive()) {
                    t.join(20000);
                    busy = true;
                }
        }
    }

    /**
     * setSelectedItem on the event thread notifies the combo's listeners much as a user's pick
     * does; settle then waits for whatever downloads and events they start.
     */
    void choose(String combo, Object item) throws Exception {
        JComboBox cb = (JComboBox) get(combo);
        SwingUtilities.invokeAndWait(() -> cb.setSelectedItem(item));
        settle();
    }

    /**
     * Sets the box's state on the event thread, which notifies its listeners, then waits for what
     * they start.
     */
    void tick(String box, boolean selected) throws Exception {
        JCheckBox cb = (JCheckBox) get(box);
        SwingUtilities.invokeAndWait(() -> cb.setSelected(selected));
        settle();
    }

    void connect() throws Exception {
        // Stage 5 is what a finished connection reaches; checking it here makes every test that
        // connects fail at once if the server data did not load.
        choose("serverCB", SERVER);
        assertEquals(5, gui.stage);
    }

    void mouse(Component c, int id, int x, int y) throws Exception {
        // Builds the event by hand: only MOUSE_DRAGGED carries BUTTON1_DOWN_MASK, as a drag holds
        // the button down, while other ids get no modifiers. Click count is 1, it is no popup
        // trigger, and the button is BUTTON1; dispatchEvent hands it to the component's listeners.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
            new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                x, y, 1, false, MouseEvent.BUTTON1)));
        settle();
    }

    /** A click as a mouse makes it: press and release at one point keep the map, then the click. */
    void clickMap(Point2D.Double world) throws Exception {
        // world2Panel turns the world point into panel pixels, so the click lands where that point
        // is drawn.
        Point p = gui.coordinates.world2Panel(world);
        Component panel = (Component) get("mainMapPanel");
        LakesMap map = gui.map;
        // Press and release at one pixel form a zero-length drag; the assertSame check shows it
        // neither zoomed nor replaced the map before the click event is sent.
        mouse(panel, MouseEvent.MOUSE_PRESSED, p.x, p.y);
        mouse(panel, MouseEvent.MOUSE_RELEASED, p.x, p.y);
        assertSame(map, gui.map);
        mouse(panel, MouseEvent.MOUSE_CLICKED, p.x, p.y);
    }

    /**
     * If the panel sits in a JTabbedPane, selecting its tab and laying the pane out gives it a
     * real size; the panel is then painted into an offscreen image of that size. Tests that read
     * node or bar positions paint first.
     */
    BufferedImage paint(String panel) throws Exception {
        JPanel p = (JPanel) get(panel);
        SwingUtilities.invokeAndWait(() -> {
            if (p.getParent() instanceof JTabbedPane) {
                ((JTabbedPane) p.getParent()).setSelectedComponent(p);
                p.getParent().doLayout();
            }
        });
        // BufferedImage throws IllegalArgumentException for a zero width or height, which a panel
        // that was never laid out would have.
        BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> p.paint(img.getGraphics()));
        return img;
    }

    String cell(String table, int row, int col) throws Exception {
        // Concatenating with "" gives the cell's string form, and "null" for an empty cell.
        return "" + ((JTable) get(table)).getValueAt(row, col);
    }

    /**
     * Copies the CPF entries into an array; each entry is cast to ValueDouble, so any other value
     * type throws ClassCastException.
     */
    double[] values(CPF cpf) {
        double[] d = new double[cpf.size()];
        for (int i = 0; i < d.length; i++)
            d[i] = ((ValueDouble) cpf.get(i)).getValue();
        return d;
    }

    /**
     * Matches on the belief node's name and returns the first match, or null when none matches,
     * after which callers such as marginal throw NullPointerException.
     */
    VNode node(String name) {
        for (VNode n : gui.bayes.getNodes())
            if (n.beliefNode.getName().equals(name))
                return n;
        return null;
    }

    double[] marginal(String name) throws Exception {
        // Reads the Bayes object's private LSR field, an LSonline exact inference engine, and asks
        // it for the node's marginal distribution.
        return values(((LSonline) get(gui.bayes, "LSR")).queryMarginal(node(name).beliefNode));
    }

    /** Selects a node in the network panel by clicking it, and paints the node panel. */
    void selectNode(String name) throws Exception {
        // Painting first gives the network panel its size and layout before a node is hit.
        paint("bayesPanel");
        VNode n = node(name);
        // The node's X0 and Y0 shifted by Bayes.leftInset and topInset is the point clicked; the
        // assertion that follows checks that it selected this node.
        mouse((Component) get("bayesPanel"), MouseEvent.MOUSE_CLICKED, n.getX0() + Bayes.leftInset, n.getY0() + Bayes.topInset);
        assertEquals(n, gui.bayes.getSelectedNode());
        paint("nodePanel");
    }

    /** A point of the node panel on bar k of the selected node (border: on the border above bar k-1). */
    Point onBar(int k, boolean border) throws Exception {
        // Scans the node panel column by column and takes the first pixel whose inside (or
        // onBorder) value equals k, then shifts it by VNode.leftInset and topInset to give the
        // point for a mouse event. Returns null when no pixel matches, and clickBar then throws
        // NullPointerException.
        VNode n = gui.bayes.getSelectedNode();
        JPanel p = (JPanel) get("nodePanel");
        for (int x = 0; x < p.getWidth(); x++)
            for (int y = 0; y < p.getHeight(); y++)
                if ((border ? n.onBorder(x, y) : n.inside(x, y)) == k)
                    return new Point(x + VNode.leftInset, y + VNode.topInset);
        return null;
    }

    /**
     * Clicks inside bar k of the selected node, then paints the node panel again.
     */
    void clickBar(int k) throws Exception {
        Point p = onBar(k, false);
        mouse((Component) get("nodePanel"), MouseEvent.MOUSE_CLICKED, p.x, p.y);
        paint("nodePanel");
    }

    // ---- the jobs ----

    @Test
    public void job1StartShowsTheWindow() throws Exception {
        // Stage 2 is the state of a freshly started Gui, before any server is chosen.
        assertEquals(2, gui.stage);
        assertEquals("CLIME DSS", text("statusBar"));
        assertEquals(" Climate and Lake Impacts", text("titleLabel"));
        assertEquals(2, ((JComboBox) get("serverCB")).getItemCount());
        assertNotNull(((JLabel) get("mapHelp")).getIcon());
        assertTrue(((JPanel) get("mainMapPanel")).isShowing());
        assertEquals("Location or variable not selected", text("variableLabel"));
    }

    @Test
    public void job2ConnectFillsTheMenus() throws Exception {
        // Everything below is filled from the server's data once connect has reached stage 5.
        connect();
        assertEquals(" Climate and Lake Impacts in Lakeland", text("titleLabel"));
        assertEquals("RCM-2", ((JComboBox) get("climateModelCB")).getSelectedItem());
        JComboBox scenarios = (JComboBox) get("scenarioCB");
        assertEquals(2, scenarios.getItemCount());
        assertEquals("A2", scenarios.getItemAt(0));
        assertEquals("Temperature", ((JComboBox) get("variableCB")).getItemAt(0));
        assertEquals("Winter", ((JComboBox) get("seasonCB")).getItemAt(0));
        assertEquals(4, ((JComboBox) get("mapCB")).getItemCount());
        assertEquals("Lake Aava", ((JComboBox) get("lakeCB")).getItemAt(0));
        assertEquals("Water temperature", ((JComboBox) get("topicCB")).getItemAt(0));
        assertEquals(3, ((JComboBox) get("topicCB")).getItemCount());
        assertTrue(((JLabel) get("mapHelp")).getToolTipText().contains("Help on map in the Lakeland DSS."));
        // selectedLocation stays null until a lake or a map point is picked.
        assertNull("no place chosen yet", gui.selectedLocation);
    }

    @Test
    public void job2FailingServerSaysSo() throws Exception {
        // Opening and closing a socket on port 0 yields a port that is most likely no longer
        // listening, so a connection through that proxy port is refused.
        ServerSocket s = new ServerSocket(0);
        String closed = "" + s.getLocalPort();
        s.close();
        System.setProperty("http.proxyPort", closed);
        // The finally block restores the real proxy port even if choose throws, so later tests
        // reach the server again.
        try {
            choose("serverCB", SERVER);
        } finally {
            System.setProperty("http.proxyPort", "" + dss.getAddress().getPort());
        }
        // A failed download leaves the failure text in the status bar and the stage at 2, as
        // before connecting.
        assertEquals("Sorry, data download failed.", text("statusBar"));
        assertEquals(2, gui.stage);
    }

    @Test
    public void job3ClimateMapNeedsVariableAndSeason() throws Exception {
        connect();
        assertEquals("Land and sea of Lakeland", ((TitledBorder) ((JPanel) get("mainMapPanel")).getBorder()).getTitle());
        assertTrue(gui.map instanceof WebMap);
        assertEquals(4, gui.map.lakes.length);
        // A change map needs a variable and a season: with neither chosen there is no map, and the
        // border title names what is unselected.
        choose("mapCB", "Absolute change");
        assertNull(gui.map);
        assertEquals("Climate model, Scenario, Variable, or Season unselected",
            ((TitledBorder) ((JPanel) get("mainMapPanel")).getBorder()).getTitle());
        choose("variableCB", "Temperature");
        choose("seasonCB", "Summer");
        assertNotNull(gui.map.image);
        assertTrue(gui.map.hasLegend);
        assertEquals("Absolute change of temperature in A2 and in summer according to RCM-2",
            ((TitledBorder) ((JPanel) get("mainMapPanel")).getBorder()).getTitle());
        // warming under A2: the map is red where the lakes are
        Point p = gui.map.world2Image(gui.map.lakes[0].location);
        // getRGB packs red in bits 16 to 23 and blue in bits 0 to 7, so red above blue means a
        // warm colour at the first lake.
        int rgb = gui.map.image.getRGB(p.x, p.y);
        assertTrue((rgb >> 16 & 0xff) > (rgb & 0xff));
    }

    @Test
    public void job4ZoomRestoreAndHover() throws Exception {
        connect();
        Component panel = (Component) get("mainMapPanel");
        double worldWidth = gui.coordinates.viewPort.width;
        // Press at (100, 150), drag and release at (250, 300) draw a 150 by 150 pixel box; the map
        // zooms to it, leaving a view port under half the first width.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 150);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 250, 300);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 250, 300);
        assertTrue(gui.coordinates.viewPort.width < worldWidth / 2);
        assertEquals(panel.getWidth(), gui.map.image.getWidth());
        double x = gui.coordinates.viewPort.x;
        // Clicking panLabel makes drags pan: a drag 50 pixels to the left is expected to move the
        // view port's x by 49 pixel sizes, within 1e-6.
        mouse((Component) get("panLabel"), MouseEvent.MOUSE_CLICKED, 2, 2);
        mouse(panel, MouseEvent.MOUSE_PRESSED, 200, 200);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 150, 200);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 150, 200);
        assertEquals(x + 49 * gui.coordinates.pixelSize, gui.coordinates.viewPort.x, 1e-6);
        // Restoring brings the view port back to the world's left edge and full width.
        mouse((Component) get("restoreLabel"), MouseEvent.MOUSE_CLICKED, 2, 2);
        assertEquals(gui.coordinates.world.x, gui.coordinates.viewPort.x, 1e-6);
        assertTrue(gui.coordinates.viewPort.width >= worldWidth - 1e-6);
        // Resizing the window must carry through to the coordinates and to the map image, both
        // matching the panel's new width.
        SwingUtilities.invokeAndWait(() -> gui.setSize(900, 700));
        settle();
        assertEquals(panel.getWidth(), gui.coordinates.imageDimension.width);
        assertEquals(panel.getWidth(), gui.map.image.getWidth());
        Point lake = gui.coordinates.world2Panel(gui.map.lakes[1].location);
        // Moving over the second lake's location sets the panel tooltip to that lake's name.
        mouse(panel, MouseEvent.MOUSE_MOVED, lake.x, lake.y);
        assertEquals("Lake Kivi", ((JPanel) panel).getToolTipText());
    }

    @Test
    public void job5SelectLakeOrPlace() throws Exception {
        connect();
        // Choosing a lake sets the selected location to that lake's location and the grid point to
        // the grid cell holding it.
        choose("lakeCB", "Lake Kivi");
        assertEquals("Lake Kivi", gui.lakeSet.selectedLake);
        assertEquals(gui.map.lakes[1].location, gui.selectedLocation);
        assertEquals(gui.grid.getCoordinates(gui.map.lakes[1].location), gui.gridPoint);
        // A point 60000 world units east of Lake Kivi: clicking it clears the lake choice and
        // moves the grid point to another cell.
        Point2D.Double place = new Point2D.Double(gui.map.lakes[1].location.x + 60000, gui.map.lakes[1].location.y);
        clickMap(place);
        assertEquals("", gui.lakeSet.selectedLake);
        assertEquals("", ((JComboBox) get("lakeCB")).getSelectedItem());
        assertEquals(gui.grid.getCoordinates(gui.selectedLocation), gui.gridPoint);
        assertNotEquals(gui.grid.getCoordinates(gui.map.lakes[1].location), gui.gridPoint);
        // Clicking right on a lake's location selects that lake again.
        clickMap(gui.map.lakes[2].location);
        assertEquals("Lake Suvi", gui.lakeSet.selectedLake);
    }

    @Test
    public void job6ArrowToTheClimateAnalogue() throws Exception {
        connect();
        // No arrow exists until a location is chosen.
        assertNull(gui.arrow);
        choose("lakeCB", "Lake Aava");
        assertNotNull(gui.arrow);
        Point2D.Double from = (Point2D.Double) get(gui.arrow, "from"), to = (Point2D.Double) get(gui.arrow, "to");
        // The arrow starts in the selected grid cell; a smaller y at its end means it points
        // south.
        assertEquals(gui.gridPoint, gui.grid.getCoordinates(from));
        // warmer in A2: the analogue lies to the south
        assertTrue(to.y < from.y);
        double similarity = (Double) get(gui.arrow, "similarity");
        // Similarity is read as a boxed Double and must lie in (0, 1].
        assertTrue(similarity > 0 && similarity <= 1);
        assertTrue(gui.showArrow);
        // Unticking the box turns showArrow off, hiding the arrow.
        tick("arrowCheckBox", false);
        assertFalse(gui.showArrow);
    }

    @Test
    public void job7TimeseriesWithNiceAxis() throws Exception {
        connect();
        choose("lakeCB", "Lake Kivi");
        // The variable label needs both a location and a variable; a lake alone keeps the
        // placeholder.
        assertEquals("Location or variable not selected", text("variableLabel"));
        choose("variableCB", "Temperature");
        assertEquals("Temperature in RCM-2, A2 at Lake Kivi", text("variableLabel"));
        paint("variablePanel");
        TimeseriesChart chart = (TimeseriesChart) get("timeseriesChart");
        TimeseriesSet set = (TimeseriesSet) get(chart, "xml");
        // control winter below scenario winter, summer above winter
        assertTrue(set.scenarioMax[0][0] < set.scenarioMax[1][0]);
        assertTrue(set.scenarioMin[0][2] > set.scenarioMax[0][0]);
        // miny and H are the chart's axis bottom and height: the axis must enclose the data's min
        // and max, and its bottom must be a multiple of 5, a rounded axis value.
        double miny = (Double) get(chart, "miny"), h = (Double) get(chart, "H");
        assertTrue(miny <= set.min && miny + h >= set.max);
        assertEquals(0, miny % 5, 1e-9);
    }

    @Test
    public void job8ClimateTablesForTheSeason() throws Exception {
        connect();
        choose("lakeCB", "Lake Kivi");
        // The climate tables need both a location and a season.
        assertEquals("Location or season not selected", text("climateLabel"));
        choose("seasonCB", "Winter");
        assertEquals("Average values of variables at Lake Kivi in winter according to RCM-2", text("climateLabel"));
        assertEquals("Temperature, deg C", cell("climateTable", 0, 0));
        assertEquals("Control", ((JTable) get("climateTable")).getColumnName(1));
        // Column 1 is the control period and column 2 the A2 scenario; winter under A2 must be
        // warmer.
        double control = Double.parseDouble(cell("climateTable", 0, 1)), a2 = Double.parseDouble(cell("climateTable", 0, 2));
        assertTrue(a2 > control);
        JTable patterns = (JTable) get("patternsTable");
        assertEquals(7, patterns.getRowCount());
        assertEquals("Control", cell("patternsTable", 0, 0));
        assertEquals("Precipitation", cell("patternsTable", 4, 0));
        // Row 1 spreads percentages over columns 1 to 4; their sum may miss 100 by 2, allowing for
        // each share's rounding.
        int shares = 0;
        for (int c = 1; c <= 4; c++)
            shares += Integer.parseInt(cell("patternsTable", 1, c).replace("%", ""));
        assertEquals(100, shares, 2);
        // A hand-made mouse event 2 pixels inside the last cell of row 4, the precipitation row,
        // asks the table for that cell's tooltip.
        java.awt.Rectangle r = patterns.getCellRect(4, patterns.getColumnCount() - 1, true);
        String tip = patterns.getToolTipText(new MouseEvent(patterns, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
        // "&lt;" is the HTML escape for "<", so the tip begins with a low-class bound.
        assertTrue(tip, tip.startsWith("<html>Low: &lt; ") && tip.endsWith("Unit: mm / day</html>"));
        // a climate map type without a variable leaves no map: the tables still come, with their heading
        choose("mapCB", "Absolute change");
        choose("seasonCB", "Summer");
        assertNull(gui.map);
        assertEquals("Average values of variables at selected location in summer according to RCM-2", text("climateLabel"));
    }

    @Test
    public void job9LakeData() throws Exception {
        connect();
        // The catchment label waits for a lake that has catchment data.
        assertEquals("Lake with catchment data not selected", text("catchmentLabel"));
        choose("lakeCB", "Lake Tumma");
        assertEquals("Percentages of land cover types in the catchment of Lake Tumma", text("catchmentLabel"));
        assertEquals(6, ((JTable) get("catchmentTable")).getRowCount());
        assertEquals("Built-up area", cell("catchmentTable", 3, 0));
        // Shares print with two decimals, while row 5 prints 100.0 % with one.
        assertEquals("21.00 %", cell("catchmentTable", 3, 1));
        assertEquals("100.0 %", cell("catchmentTable", 5, 1));
    }

    @Test
    public void job10BayesianNetworkInference() throws Exception {
        connect();
        choose("lakeCB", "Lake Tumma");
        choose("topicCB", "Water temperature");
        assertNotNull(gui.bayes.bn);
        // The water temperature network has four nodes, and only the predicted one is an end node.
        assertEquals(4, gui.bayes.getNodes().length);
        assertTrue(node("Predicted water temperature").isEndNode());
        assertTrue(node("Current water temperature").needsEvidence());
        assertEquals("Bayesian network on water temperature for Lake Tumma", text("bayesLabel"));
        // exact inference: the child's marginal is its table summed over the independent roots
        double[] a = values(node("Air temperature").beliefNode.getCPF()), w = values(node("Wind speed").beliefNode.getCPF());
        double[] c = values(node("Current water temperature").beliefNode.getCPF());
        double[] table = values(node("Predicted water temperature").beliefNode.getCPF());
        double[] expected = new double[5];
        // Each of the 125 = 5 * 5 * 5 parent combinations i picks air state i / 25, wind state i /
        // 5 % 5 and current state i % 5; for example i = 37 gives air 1, wind 2, current 2. The
        // child's table holds 5 entries per combination, so table[i * 5 + j] is the chance of
        // state j given combination i.
        for (int i = 0; i < 125; i++)
            for (int j = 0; j < 5; j++)
                expected[j] += a[i / 25] * w[i / 5 % 5] * c[i % 5] * table[i * 5 + j];
        double[] predicted = marginal("Predicted water temperature");
        for (int j = 0; j < 5; j++)
            assertEquals(expected[j], predicted[j], 1e-5);
        // the scenario prior is warmer than the control prior
        double[] control = values(node("Air temperature").controlBeliefNode.getCPF());
        // The two warmest air temperature classes carry more weight in the scenario prior than in
        // the control prior.
        assertTrue(a[4] + a[3] > control[4] + control[3]);
        VNode air = node("Air temperature");
        paint("bayesPanel");
        // Hovering at a node's X0 and Y0 in the painted network panel yields that node's name.
        assertEquals("Air temperature", gui.bayes.bayesPanelMouseMoved(air.getX0(), air.getY0()));
        assertEquals("Mean summer air temperature", gui.topicSet.getDescription("Air temperature"));
        selectNode("Predicted water temperature");
        assertEquals("Water temperature", text("nodeLabel"));
    }

    @Test
    public void job10SeaCellHasNoNetworkData() throws Exception {
        connect();
        choose("topicCB", "Water temperature");
        // A point a tenth of the way across the world at mid height, expected to fall on sea: a
        // grid point is set, but the network has no data for it.
        clickMap(new Point2D.Double(gui.coordinates.world.x + 0.1 * gui.coordinates.world.width,
            gui.coordinates.world.y + 0.5 * gui.coordinates.world.height));
        assertNotNull(gui.gridPoint);
        assertEquals(Boolean.FALSE, get(gui.bayes, "dataAvailable"));
        assertEquals("Select a place from land, not from sea.", get(gui.bayes, "noDataMessage"));
    }

    @Test
    public void job11EvidenceSetAndRemoved() throws Exception {
        connect();
        choose("lakeCB", "Lake Tumma");
        choose("topicCB", "Water temperature");
        // The marginal before any evidence, against which the changes below are measured.
        double[] before = marginal("Predicted water temperature");
        selectNode("Predicted water temperature");
        BeliefNode current = node("Current water temperature").beliefNode;
        // Clicking bar 4 in the node panel sets evidence state 4 on the current water temperature
        // node.
        clickBar(4);
        assertEquals(4, ((edu.ksu.cis.bnj.ver3.core.DiscreteEvidence) current.getEvidence()).getDirectValue());
        double[] hot = marginal("Predicted water temperature");
        // With the hottest current state observed, the two warmest predicted classes together gain
        // more than 0.2.
        assertTrue(hot[4] + hot[3] > before[4] + before[3] + 0.2);
        // Evidence puts all of the observed node's own marginal on the observed state.
        assertEquals(1.0, marginal("Current water temperature")[4], 1e-9);
        // A second click on the same bar removes the evidence, and every predicted marginal
        // returns to its value before, within 1e-9.
        clickBar(4);
        assertFalse(current.hasEvidence());
        double[] after = marginal("Predicted water temperature");
        for (int j = 0; j < 5; j++)
            assertEquals(before[j], after[j], 1e-9);
    }

    @Test
    public void job11NoMapKeepsTheCalibrationLake() throws Exception {
        // a climate map type without a variable leaves no map; the lake is still the calibration lake
        connect();
        choose("lakeCB", "Lake Aava");
        choose("topicCB", "Water temperature");
        choose("mapCB", "Absolute change");
        assertNull(gui.map);
        double[] before = marginal("Predicted water temperature");
        selectNode("Predicted water temperature");
        BeliefNode current = node("Current water temperature").beliefNode;
        // Evidence is set and removed again with no map, then the marginals must match those from
        // before.
        clickBar(1);
        assertTrue(current.hasEvidence());
        clickBar(1);
        double[] after = marginal("Predicted water temperature");
        for (int j = 0; j < 5; j++)
            assertEquals("its own CPF comes back", before[j], after[j], 1e-9);
        // The current water temperature node stops needing evidence once the scenario is B2, and
        // stays so after the calibration site is switched away and back.
        choose("scenarioCB", "B2");
        assertFalse(node("Current water temperature").needsEvidence());
        choose("calibrationSiteCB", "Lake Kivi");
        choose("calibrationSiteCB", "Lake Aava");
        assertFalse(node("Current water temperature").needsEvidence());
    }

    @Test
    public void job11DraggedDistribution() throws Exception {
        connect();
        choose("lakeCB", "Lake Tumma");
        choose("topicCB", "Water temperature");
        double[] prior = values(node("Air temperature").beliefNode.getCPF());
        double[] before = marginal("Predicted water temperature");
        selectNode("Air temperature");
        // With border true, onBar finds the border above bar 3; dragging it 20 pixels down is
        // expected to make the top class of the air temperature prior grow.
        Point border = onBar(4, true);
        Component panel = (Component) get("nodePanel");
        mouse(panel, MouseEvent.MOUSE_PRESSED, border.x, border.y);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, border.x, border.y + 20);
        mouse(panel, MouseEvent.MOUSE_RELEASED, border.x, border.y + 20);
        VNode air = node("Air temperature");
        assertTrue(air.hasUserData());
        double[] user = values(air.beliefNode.getCPF());
        assertTrue("the top class grew", user[4] > prior[4]);
        // A root node's marginal is its user CPF normalised: each entry divided by the entries'
        // sum.
        double[] m = marginal("Air temperature");
        double sum = 0;
        for (int j = 0; j < 5; j++)
            sum += user[j];
        for (int j = 0; j < 5; j++)
            assertEquals(user[j] / sum, m[j], 1e-5);
        // The change reaches the child, whose top class also grows.
        assertTrue(marginal("Predicted water temperature")[4] > before[4]);
    }

    @Test
    public void job12CalibrationSiteAndSimilarity() throws Exception {
        connect();
        choose("lakeCB", "Lake Kivi");
        choose("topicCB", "Water temperature");
        JComboBox sites = (JComboBox) get("calibrationSiteCB");
        // Two calibration sites are offered, with Lake Aava chosen by default.
        assertEquals(2, sites.getItemCount());
        assertEquals("Lake Aava", gui.topicSet.calibrationSite);
        assertTrue(node("Current water temperature").needsEvidence());
        // The map's similarity to the first site, compared later with the similarity to the new
        // site.
        int toAava = gui.map.modelSimilarity;
        assertTrue(toAava >= 0);
        choose("calibrationSiteCB", "Lake Kivi");
        assertEquals("Lake Kivi", gui.topicSet.calibrationSite);
        // the calibration lake's own CPF, as the site's network holds it
        XML network = new XML(gui.topicSet.getBNURI(), gui);
        String[] table = network.doc.valueOf("//DEFINITION[FOR='Current water temperature']/TABLE").trim().split("\\s+");
        double[] cpf = values(node("Current water temperature").beliefNode.getCPF());
        for (int j = 0; j < 5; j++)
            assertEquals(Double.parseDouble(table[j]), cpf[j], 1e-9);
        assertFalse(node("Current water temperature").needsEvidence());
        paint("mainMapPanel");
        // After painting, the map holds index 1, Lake Kivi, as the calibration lake.
        assertEquals(1, get(gui.map, "calibrationLakeIndex"));
        assertTrue("similarity to the new site", gui.map.modelSimilarity > toAava);
        // The similarity mask set here must stay on the new map built by the restore click below.
        tick("similarityMaskChB", true);
        assertTrue(gui.map.hasMask());
        mouse((Component) get("restoreLabel"), MouseEvent.MOUSE_CLICKED, 2, 2);
        assertTrue("kept on a new map", gui.map.modelSimilarity > 0 && gui.map.hasMask());
        choose("lakeCB", "Lake Aava");
        assertTrue(node("Current water temperature").needsEvidence());
        // the empty topic: no network, no calibration sites, and no similarity map to mask a new map with
        choose("topicCB", "");
        assertNull(gui.bayes.bn);
        assertNull(gui.topicSet.calibrationSite);
        assertFalse(((JPanel) get("calibrationSiteSelPanel")).isVisible());
        choose("mapCB", "Relief");
        assertEquals("Relief of Lakeland", ((TitledBorder) ((JPanel) get("mainMapPanel")).getBorder()).getTitle());
    }

    @Test
    public void job13ModelAndScenarioChangeRecompute() throws Exception {
        connect();
        choose("lakeCB", "Lake Suvi");
        choose("variableCB", "Temperature");
        choose("seasonCB", "Winter");
        choose("topicCB", "Phytoplankton biomass");
        String table = cell("climateTable", 0, 2);
        Point2D.Double to = (Point2D.Double) get(gui.arrow, "to");
        double[] prior = values(node("Air temperature").beliefNode.getCPF());
        RCMGrid grid = gui.grid;
        // Changing the climate model replaces the grid object and must change the table cell, the
        // arrow's end and the air temperature prior.
        choose("climateModelCB", "RCM-1");
        assertNotEquals(grid, gui.grid);
        assertNotEquals(table, cell("climateTable", 0, 2));
        assertEquals("Temperature in RCM-1, A2 at Lake Suvi", text("variableLabel"));
        assertNotEquals(to, get(gui.arrow, "to"));
        assertNotEquals(prior[4], values(node("Air temperature").beliefNode.getCPF())[4], 1e-6);
        prior = values(node("Air temperature").beliefNode.getCPF());
        // Moving to B2 must lower the top air temperature class, and the label takes the new
        // scenario.
        choose("scenarioCB", "B2");
        assertEquals("Temperature in RCM-1, B2 at Lake Suvi", text("variableLabel"));
        assertTrue(values(node("Air temperature").beliefNode.getCPF())[4] < prior[4]);
        // getMapHeading builds its heading from the current model, scenario and season as well as
        // the map type.
        assertEquals("Absolute change of temperature in B2 and in winter according to RCM-1",
            gui.variableSet.getMapHeading("Absolute change"));
    }
}
