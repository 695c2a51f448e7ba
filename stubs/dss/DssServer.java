// Stand-in for the CLIME DSS server (climate data, WMS maps and Bayesian networks),
// which can't be had here. It does not model climate: it computes every answer from
// the request and a small data set of its own (climate fields over each model's grid,
// a land/sea mask, lakes and topics), on the JDK alone.
// Start: java stubs/dss/DssServer.java PORT
// The program reaches it as http://dss.example/ through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
package dss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DssServer {
    static final String BASE = "http://dss.example/wms.pl?";
    static final String LOCATION = "Lakeland";
    static final String SRS = "EPSG:3035";
    // the world box, in metres of the projected system
    static final double MINX = 4800000, MINY = 4000000, WIDTH = 800000, HEIGHT = 1000000;
    // images over the world box; model grids leave a margin outside their domain
    static final int IMG_W = 200, IMG_H = 250, MARGIN = 10;

    static final String[] MODELS = {"RCM-1", "RCM-2"};
    static final int[] ROWS = {20, 25}, COLS = {16, 20};
    static final String[] SCENARIOS = {"C", "A2", "B2"};
    static final String[] SEASONS = {"Winter", "Spring", "Summer", "Autumn"};
    // acronym, name, unit, legend scale, description
    static final String[][] VARIABLES = {
        {"t2m", "Temperature", "deg C", "5", "Air temperature two metres above the ground"},
        {"precip", "Precipitation", "mm/day", "2", "Rain and snow, as water"},
        {"w10m", "Wind speed", "m/s", "2", "Wind speed ten metres above the ground"},
        {"snow", "Snow depth", "cm", "20", "Depth of the snow cover"}};
    static final String[] MAP_TYPES = {"Absolute change", "Relative change"};
    static final String[] LAYERS = {"Land and sea", "Relief"};

    // name, u, v (place in the world box, 0..1 from the south-west corner), DBID, description,
    // land cover % of forest, agriculture, peatland, built-up area, water
    static final Object[][] LAKES = {
        {"Lake Aava", .45, .62, "101", "A large clear-water lake", new double[] {58, 14, 9, 3, 16}},
        {"Lake Kivi", .70, .45, "102", "A shallow lake among fields", new double[] {31, 47, 4, 8, 10}},
        {"Lake Suvi", .60, .80, "103", "A brown-water forest lake", new double[] {66, 5, 19, 1, 9}},
        {"Lake Tumma", .80, .70, "104", "A deep lake near a town", new double[] {44, 18, 6, 21, 11}}};
    static final String[] LAND_COVER = {"Forest", "Agriculture", "Peatland", "Built-up area", "Water"};

    static final String[] STATES = {"very low", "low", "average", "high", "very high"};
    // climate roots of the networks: name, variable index, season index (-1: the year), class limits
    static final Object[][] CLIMATE_NODES = {
        {"Air temperature", 0, 2, new double[] {12, 14, 16, 18}},
        {"Wind speed", 2, 2, new double[] {3.6, 4.2, 4.8, 5.4}},
        {"Precipitation", 1, -1, new double[] {1.8, 2.1, 2.4, 2.7}}};
    // topics: name, calibration lake (index), network, description
    static final Object[][] TOPICS = {
        {"Water temperature", 0, "wt", "Summer surface water temperature of the lake"},
        {"Water temperature", 1, "wt", "Summer surface water temperature of the lake"},
        {"Phytoplankton biomass", 2, "pb", "Summer biomass of algae in the lake"}};
    // network nodes: network, name, x, y, parents and their weights (none: a root), description
    static final Object[][] NODES = {
        {"wt", "Air temperature", 80, 40, new String[0], null, "Mean summer air temperature"},
        {"wt", "Wind speed", 260, 60, new String[0], null, "Mean summer wind speed"},
        {"wt", "Current water temperature", 440, 40, new String[0], null, "Water temperature now"},
        {"wt", "Predicted water temperature", 260, 220,
            new String[] {"Air temperature", "Wind speed", "Current water temperature"},
            new double[] {0.8, -0.3, 1}, "Water temperature in the chosen climate"},
        {"pb", "Air temperature", 80, 40, new String[0], null, "Mean summer air temperature"},
        {"pb", "Precipitation", 250, 30, new String[0], null, "Mean yearly precipitation"},
        {"pb", "Nutrient loading", 250, 130, new String[] {"Precipitation"}, new double[] {1},
            "Phosphorus washed into the lake from its catchment"},
        {"pb", "Current phytoplankton biomass", 430, 50, new String[0], null, "Algal biomass now"},
        {"pb", "Predicted phytoplankton biomass", 300, 240,
            new String[] {"Air temperature", "Nutrient loading", "Current phytoplankton biomass"},
            new double[] {0.5, 0.5, 1}, "Algal biomass in the chosen climate"}};
    static final String[] HELPS = {"ModelMenuHelp", "ScenarioMenuHelp", "CalibrationSiteMenuHelp",
        "LakeMenuHelp", "MapMenuHelp", "SeasonMenuHelp", "TopicMenuHelp", "VariableMenuHelp", "NodeHelp",
        "MapHelp", "ArrowHelp", "PatternsHelp", "BayesHelp", "CatchmentHelp", "ClimateHelp",
        "SimilarityHelp", "VariableHelp", "SimilarityMaskHelp"};
    // weather types: name and their departures from the season's climate (t2m, precip, w10m, snow)
    static final String[] PATTERNS = {"Cold and calm", "Westerly and wet", "Mild and dry", "Northerly"};
    static final double[][] PATTERN_SHIFTS = {{-4, -0.8, -1, 5}, {1, 1.5, 2, 0}, {2, -0.6, -1.5, -3}, {-2, 0.3, 1, 2}};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("DSS stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DssServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        Object answer;
        try {
            answer = answer(q);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body;
        if (answer instanceof BufferedImage) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write((BufferedImage) answer, "png", out);
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (answer != null) {
            body = ("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n" + answer).getBytes("US-ASCII");
            ex.getResponseHeaders().set("Content-Type", "text/xml");
        } else {
            body = "Not found".getBytes("US-ASCII");
        }
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Object answer(Map<String, String> q) {
        if ("CLIME_DSS".equals(q.get("SERVICE")))
            return serverDoc();
        if ("GetCapabilities".equals(q.get("REQUEST")))
            return capabilities();
        if ("GetMap".equals(q.get("REQUEST")))
            return getMap(q);
        String doc = q.get("doc");
        if (doc == null)
            return null;
        switch (doc) {
            case "ClimateVarsSet": return LOCATION.equals(q.get("Location")) ? climateVarsSet() : null;
            case "LakeSet": return lakeSet();
            case "TopicSet": return topicSet();
            case "LakeData": return lakeData(q.get("dbid"));
            case "Grid": return gridImage(model(q));
            case "Visualization": return visualization(q);
            case "Similarity": return similarityImage(model(q), Integer.parseInt(q.get("site")));
            case "Network": return network(Integer.parseInt(q.get("topic")));
            default:
        }
        int m = model(q), rlat = Integer.parseInt(q.get("rlat")), rlon = Integer.parseInt(q.get("rlon"));
        if (rlat < 1 || rlat > ROWS[m] || rlon < 1 || rlon > COLS[m])
            return null;
        switch (doc) {
            case "Arrow": return arrow(m, scenario(q.get("scenario")), rlat, rlon);
            case "ClimateTimeseries": return timeseries(m, q.get("variable"), scenario(q.get("scenario")), rlat, rlon);
            case "Climate": return climateDoc(m, season(q.get("season")), rlat, rlon);
            case "Patterns": return patterns(m, season(q.get("season")), rlat, rlon);
            case "Distribution": return distribution(q.get("network"), m, scenario(q.get("scenario")), q.get("variable"), rlat, rlon);
            default: return null;
        }
    }

    static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return i;
        throw new IllegalArgumentException(name);
    }

    static int model(Map<String, String> q) { return indexOf(MODELS, q.get("model")); }
    static int scenario(String s) { return indexOf(SCENARIOS, s); }
    static int season(String s) { return indexOf(SEASONS, s); }

    // ---- the data: land, climate and the model grids ----

    static boolean land(double u, double v) {
        return u > 0.22 + 0.08 * Math.sin(v * 9) && !(v < 0.18 && u < 0.55) && u < 1 && v < 1 && u >= 0 && v >= 0;
    }

    /** Variable a in season k (-1: the year) under scenario s of model m at (u, v). */
    static double climate(int m, int s, int k, int a, double u, double v) {
        if (k < 0) {
            double sum = 0;
            for (int i = 0; i < 4; i++)
                sum += climate(m, s, i, a, u, v);
            return sum / 4;
        }
        double t = new double[] {-8, 2, 15, 5}[k] - 10 * (v - 0.5) + (k == 0 ? 3 : -1) * (0.5 - u) + (m == 0 ? -0.3 : 0.4);
        double p = 1.6 + 0.8 * (1 - u) + new double[] {0.2, -0.3, 0.4, 0.6}[k] + 0.1 * m;
        double w = 4 + 1.5 * (1 - u) + new double[] {1, 0, -0.5, 0.8}[k] - 0.2 * m;
        if (s > 0) {
            double f = (s == 1 ? 1 : 0.6) * (m == 0 ? 1.1 : 0.9);
            t += f * new double[] {4.5, 3.5, 3, 3.8}[k] * (1 + 0.3 * v);
            p *= 1 + f * new double[] {0.2, 0.1, -0.05, 0.1}[k];
            w += f * new double[] {0.3, 0.1, 0, 0.2}[k];
        }
        double[] values = {t, p, w, Math.max(0, k == 2 ? 0 : 3 * p - 4 * t)};
        return values[a];
    }

    /** The grid cell (rlat, rlon) of model m under image pixel (px, py), or null outside the domain. */
    static int[] cell(int m, int px, int py) {
        if (px < MARGIN || py < MARGIN || px >= IMG_W - MARGIN || py >= IMG_H - MARGIN)
            return null;
        int col = (px - MARGIN) * COLS[m] / (IMG_W - 2 * MARGIN);
        int row = (py - MARGIN) * ROWS[m] / (IMG_H - 2 * MARGIN);
        return new int[] {ROWS[m] - row, col + 1};
    }

    /** The image pixel (column j, row i) at the centre of a cell. */
    static int[] centre(int m, int rlat, int rlon) {
        int j = MARGIN + (int) ((rlon - 0.5) * (IMG_W - 2 * MARGIN) / COLS[m]);
        int i = MARGIN + (int) ((ROWS[m] - rlat + 0.5) * (IMG_H - 2 * MARGIN) / ROWS[m]);
        return new int[] {j, i};
    }

    static double[] uv(int m, int rlat, int rlon) {
        int[] c = centre(m, rlat, rlon);
        return new double[] {(c[0] + 0.5) / IMG_W, 1 - (c[1] + 0.5) / IMG_H};
    }

    static double cellClimate(int m, int s, int k, int a, int rlat, int rlon) {
        double[] p = uv(m, rlat, rlon);
        return climate(m, s, k, a, p[0], p[1]);
    }

    static boolean landCell(int m, int rlat, int rlon) {
        double[] p = uv(m, rlat, rlon);
        return land(p[0], p[1]);
    }

    static int[] lakeCell(int m, int lake) {
        double u = (Double) LAKES[lake][1], v = (Double) LAKES[lake][2];
        return cell(m, (int) (u * IMG_W), (int) ((1 - v) * IMG_H));
    }

    /** Distance of two climates (yearly temperature and precipitation). */
    static double distance(double t1, double p1, double t2, double p2) {
        return Math.hypot((t1 - t2) / 5, (p1 - p2) / 0.6);
    }

    static String fmt(double x, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", x);
    }

    static String el(String name, Object text) {
        return "<" + name + ">" + text + "</" + name + ">";
    }

    // ---- documents ----

    static String serverDoc() {
        StringBuilder b = new StringBuilder("<CLIME_DSS>" + el("server", BASE) + el("Location", LOCATION));
        for (String h : HELPS)
            b.append(el(h, el("HTML", "Help on " + h.replaceAll("Help$", "").replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase()
                + " in the " + LOCATION + " DSS.")));
        return b.append("</CLIME_DSS>").toString();
    }

    static String bbox() {
        return "<BoundingBox SRS=\"" + SRS + "\" minx=\"" + MINX + "\" miny=\"" + MINY + "\" maxx=\"" + (MINX + WIDTH)
            + "\" maxy=\"" + (MINY + HEIGHT) + "\"/>";
    }

    static String climateVarsSet() {
        StringBuilder b = new StringBuilder("<ClimateVarsSet>" + bbox());
        for (int a = 0; a < VARIABLES.length; a++) {
            String[] v = VARIABLES[a];
            b.append("<Variable ID=\"" + (a + 1) + "\">" + el("Name", v[1]) + el("Acronym", v[0]) + el("Unit", v[2])
                + el("Scale", v[3]) + el("Description", v[4]));
            double mid = climate(0, 0, -1, a, 0.6, 0.6);
            b.append("<Rule category=\"Low\">&lt; " + fmt(mid * 0.8, 1) + " " + v[2] + "</Rule>");
            b.append("<Rule category=\"High\">&gt; " + fmt(mid * 1.2, 1) + " " + v[2] + "</Rule></Variable>");
        }
        for (int s = 0; s < SCENARIOS.length; s++)
            b.append("<ClimateScenario ID=\"" + (s + 1) + "\">" + el("Name", SCENARIOS[s])
                + el("Description", s == 0 ? "Control climate, 1961-1990" : "IPCC SRES emission scenario " + SCENARIOS[s] + ", 2071-2100")
                + "</ClimateScenario>");
        for (int k = 0; k < SEASONS.length; k++)
            b.append("<Season ID=\"" + (k + 1) + "\">" + el("Name", SEASONS[k]) + el("Description", SEASONS[k] + " months") + "</Season>");
        for (int m = 0; m < MODELS.length; m++)
            b.append("<ClimateModel ID=\"" + (m + 1) + "\">" + el("Name", MODELS[m])
                + el("Description", "Regional climate model with a " + ROWS[m] + " x " + COLS[m] + " grid")
                + el("GridURL", (BASE + "doc=Grid&model=" + MODELS[m]).replace("&", "&amp;")) + "</ClimateModel>");
        for (int t = 0; t < MAP_TYPES.length; t++)
            b.append("<MapType ID=\"" + (t + 1) + "\">" + el("Name", MAP_TYPES[t])
                + el("Description", MAP_TYPES[t] + " from the control climate") + "</MapType>");
        for (int a = 0; a < VARIABLES.length; a++) {
            b.append("<ClimateVariable VariableID=\"" + (a + 1) + "\">");
            for (int k = 0; k < SEASONS.length; k++)
                for (int s = 0; s < SCENARIOS.length; s++)
                    for (int m = 0; m < MODELS.length; m++)
                        for (int t = 0; t < MAP_TYPES.length; t++)
                            b.append("<VisualizationURL SeasonID=\"" + (k + 1) + "\" ClimateScenarioID=\"" + (s + 1)
                                + "\" ClimateModelID=\"" + (m + 1) + "\" MapTypeID=\"" + (t + 1) + "\">" + BASE
                                + "doc=Visualization&amp;variable=" + a + "&amp;season=" + k + "&amp;scenario=" + s
                                + "&amp;model=" + MODELS[m] + "&amp;type=" + t + "</VisualizationURL>");
            b.append("</ClimateVariable>");
        }
        return b.append("</ClimateVarsSet>").toString();
    }

    /**
     * The capabilities document here holds only the layer tree. It has no Service section and no
     * Request list of operations and formats, both of which a WMS 1.1.1 capabilities document
     * carries.
     */
    static String capabilities() {
        StringBuilder b = new StringBuilder("<WMT_MS_Capabilities version=\"1.1.1\"><Capability><Layer>"
            + el("Name", LOCATION) + el("Title", LOCATION) + el("SRS", SRS) + bbox());
        for (String l : LAYERS)
            b.append("<Layer>" + el("Name", l) + el("Title", l + " of " + LOCATION)
                + el("Abstract", l.equals("Relief") ? "Height of the land, shaded" : "Coast line, lakes and catchments") + "</Layer>");
        return b.append("</Layer></Capability></WMT_MS_Capabilities>").toString();
    }

    static String lakeSet() {
        StringBuilder b = new StringBuilder("<LakeSet>");
        for (int i = 0; i < LAKES.length; i++) {
            Object[] l = LAKES[i];
            double x = MINX + (Double) l[1] * WIDTH, y = MINY + (Double) l[2] * HEIGHT;
            b.append("<Lake SiteCode=\"" + (i + 1) + "\">" + el("Name", l[0]) + el("DBID", l[3]) + el("Description", l[4])
                + "<Location>" + el("X", fmt(x, 0)) + el("Y", fmt(y, 0)) + "</Location><Catchment>");
            for (int k = 0; k < 6; k++) {
                double r = 30000 * (1 + 0.3 * Math.sin(3 * k + i)), a = k * Math.PI / 3;
                b.append("<Point>" + el("X", fmt(x + r * Math.cos(a), 0)) + el("Y", fmt(y + r * Math.sin(a), 0)) + "</Point>");
            }
            b.append("</Catchment></Lake>");
        }
        return b.append("</LakeSet>").toString();
    }

    static String lakeData(String dbid) {
        for (Object[] l : LAKES)
            if (l[3].equals(dbid)) {
                StringBuilder b = new StringBuilder("<LakeData>");
                double total = 0;
                for (int i = 0; i < LAND_COVER.length; i++) {
                    double x = ((double[]) l[5])[i];
                    total += x;
                    b.append("<Amount LandCoverClass=\"" + LAND_COVER[i] + "\" Unit=\"%\">" + fmt(x, 1) + "</Amount>");
                }
                return b.append("<Total Unit=\"%\">" + fmt(total, 1) + "</Total></LakeData>").toString();
            }
        return null;
    }

    static String topicSet() {
        StringBuilder b = new StringBuilder("<TopicSet>");
        for (int i = 0; i < TOPICS.length; i++) {
            Object[] t = TOPICS[i];
            int lake = (Integer) t[1];
            b.append("<Topic TopicCode=\"" + (i + 1) + "\">" + el("Name", t[0]) + el("Site", LAKES[lake][0])
                + el("BNURI", BASE + "doc=Network&amp;topic=" + (i + 1)) + el("NetworkXML", t[2])
                + el("Description", t[3] + ", calibrated at " + LAKES[lake][0]));
            for (Object[] n : NODES)
                if (n[0].equals(t[2]))
                    b.append("<Variable Name=\"" + n[1] + "\">" + el("Description", n[6]) + "</Variable>");
            for (String m : MODELS)
                b.append("<SuitabilityMap model=\"" + m + "\">" + BASE + "doc=Similarity&amp;site=" + (lake + 1)
                    + "&amp;model=" + m + "</SuitabilityMap>");
            b.append("</Topic>");
        }
        return b.append("</TopicSet>").toString();
    }

    static String arrow(int m, int s, int rlat, int rlon) {
        double t = cellClimate(m, s, -1, 0, rlat, rlon), p = cellClimate(m, s, -1, 1, rlat, rlon);
        int[] best = {rlat, rlon};
        double dBest = Double.MAX_VALUE;
        for (int i = 1; i <= ROWS[m]; i++)
            for (int j = 1; j <= COLS[m]; j++) {
                if (!landCell(m, i, j))
                    continue;
                double d = distance(t, p, cellClimate(m, 0, -1, 0, i, j), cellClimate(m, 0, -1, 1, i, j));
                if (d < dBest) {
                    dBest = d;
                    best = new int[] {i, j};
                }
            }
        int[] from = centre(m, rlat, rlon), to = centre(m, best[0], best[1]);
        return "<ArrowSet><Arrow>" + el("from_i", from[1]) + el("from_j", from[0]) + el("to_i", to[1]) + el("to_j", to[0])
            + el("similarity", fmt(0.5 + 0.5 * Math.exp(-dBest), 3)) + "</Arrow></ArrowSet>";
    }

    static String timeseries(int m, String acronym, int s, int rlat, int rlon) {
        int a = 0;
        while (!VARIABLES[a][0].equals(acronym))
            a++;
        StringBuilder b = new StringBuilder("<Timeseries>");
        for (int sc : new int[] {0, s}) {
            b.append("<Scenario>" + el("Name", SCENARIOS[sc]));
            for (int k = 0; k < 4; k++) {
                double x = cellClimate(m, sc, k, a, rlat, rlon);
                double spread = a == 0 ? 2.5 : 0.2 * Math.abs(x) + 0.3;
                b.append("<Value>" + el("Season", SEASONS[k]) + el("Min", fmt(a == 0 ? x - spread : Math.max(0, x - spread), 2))
                    + el("Max", fmt(x + spread, 2)) + "</Value>");
            }
            b.append("</Scenario>");
        }
        return b.append("</Timeseries>").toString();
    }

    static String climateDoc(int m, int k, int rlat, int rlon) {
        boolean land = landCell(m, rlat, rlon);
        StringBuilder b = new StringBuilder("<SiteClimate>");
        for (int s = 0; s < SCENARIOS.length; s++) {
            b.append("<Scenario Name=\"" + SCENARIOS[s] + "\">");
            for (int a = 0; a < VARIABLES.length; a++)
                b.append("<VariableSeasonalAverage Name=\"" + VARIABLES[a][0] + "\">"
                    + (land ? fmt(cellClimate(m, s, k, a, rlat, rlon), 2) : "no data") + "</VariableSeasonalAverage>");
            b.append("</Scenario>");
        }
        return b.append("</SiteClimate>").toString();
    }

    /** Shares of days of each weather type: the types nearest the scenario's departure from the control get the most. */
    static String patterns(int m, int k, int rlat, int rlon) {
        StringBuilder b = new StringBuilder("<Patterns>");
        double[][] shares = new double[SCENARIOS.length][PATTERNS.length];
        for (int s = 0; s < SCENARIOS.length; s++) {
            double sum = 0;
            for (int w = 0; w < PATTERNS.length; w++) {
                double d = 0;
                for (int a = 0; a < 2; a++)
                    d += Math.pow((cellClimate(m, s, k, a, rlat, rlon) - cellClimate(m, 0, k, a, rlat, rlon)
                        - PATTERN_SHIFTS[w][a] / 4) / (a == 0 ? 2 : 0.5), 2);
                shares[s][w] = Math.exp(-d);
                sum += shares[s][w];
            }
            for (int w = 0; w < PATTERNS.length; w++)
                shares[s][w] /= sum;
        }
        for (int w = 0; w < PATTERNS.length; w++) {
            b.append("<Pattern ID=\"" + (w + 1) + "\">" + el("Name", PATTERNS[w]));
            for (int s = 0; s < SCENARIOS.length; s++)
                b.append(el(SCENARIOS[s], fmt(100 * shares[s][w], 0) + "%"));
            for (int a = 0; a < VARIABLES.length; a++) {
                double x = cellClimate(m, 0, k, a, rlat, rlon) + PATTERN_SHIFTS[w][a];
                b.append(el(VARIABLES[a][0], fmt(a == 0 ? x : Math.max(0, x), 1)));
            }
            b.append("</Pattern>");
        }
        return b.append("</Patterns>").toString();
    }

    /** P(class) of a climate node at a cell: a logistic spread around the cell's value, cut at the class limits. */
    static double[] classes(Object[] node, int m, int s, int rlat, int rlon) {
        double[] limits = (double[]) node[3];
        double x = cellClimate(m, s, (Integer) node[2], (Integer) node[1], rlat, rlon);
        double width = (limits[3] - limits[0]) / 6, below = 0;
        double[] p = new double[5];
        for (int i = 0; i < 5; i++) {
            double upTo = i < 4 ? 1 / (1 + Math.exp(-(limits[i] - x) / width)) : 1;
            p[i] = upTo - below;
            below = upTo;
        }
        return p;
    }

    static Object[] climateNode(String name) {
        for (Object[] c : CLIMATE_NODES)
            if (c[0].equals(name))
                return c;
        return null;
    }

    static String distribution(String network, int m, int s, String variable, int rlat, int rlon) {
        Object[] node = climateNode(variable);
        boolean known = false;
        for (Object[] n : NODES)
            known |= n[0].equals(network) && n[1].equals(variable);
        if (!known || node == null)
            return "<DistributionSet>" + el("Error", "No climate variable " + variable + " in network " + network) + "</DistributionSet>";
        // a sea cell has no distribution: its first probability is over 2
        double[] p = landCell(m, rlat, rlon) ? classes(node, m, s, rlat, rlon) : new double[] {9, 0, 0, 0, 0};
        StringBuilder b = new StringBuilder("<DistributionSet><Distribution>" + el("bins", 5));
        for (int i = 0; i < 5; i++)
            b.append("<bin>" + el("index", i) + el("probability", fmt(p[i], 4)) + "</bin>");
        return b.append("</Distribution></DistributionSet>").toString();
    }

    /**
     * The topic's network in XMLBIF 0.3. A child's states spread around 2 + the weighted sum of its
     * parents' departures from "average"; the calibration site's "Current" node holds the classes of
     * the site's control climate (the network's first climate node).
     */
    static String network(int topic) {
        Object[] t = TOPICS[topic - 1];
        int lake = (Integer) t[1];
        StringBuilder vars = new StringBuilder(), defs = new StringBuilder();
        double[] site = null;
        for (Object[] n : NODES) {
            if (!n[0].equals(t[2]))
                continue;
            vars.append("<VARIABLE TYPE=\"nature\">\n" + el("NAME", n[1]) + "\n");
            for (String state : STATES)
                vars.append(el("OUTCOME", state));
            vars.append("\n" + el("PROPERTY", "position = (" + n[2] + ", " + n[3] + ")") + "\n</VARIABLE>\n");
            String[] parents = (String[]) n[4];
            defs.append("<DEFINITION>\n" + el("FOR", n[1]) + "\n");
            for (String parent : parents)
                defs.append(el("GIVEN", parent) + "\n");
            StringBuilder table = new StringBuilder();
            if (parents.length == 0) {
                Object[] c = climateNode((String) n[1]);
                if (c != null && site == null) {
                    int[] cell = lakeCell(0, lake);
                    site = classes(c, 0, 0, cell[0], cell[1]);
                }
                for (int i = 0; i < 5; i++)
                    table.append(fmt(c == null ? site[i] : 0.2, 4) + " ");
            } else {
                double[] w = ((double[]) n[5]).clone();
                w[0] *= 1 - 0.1 * lake;
                for (int config = 0; config < Math.pow(5, parents.length); config++) {
                    double mean = 2;
                    for (int j = parents.length - 1, c = config; j >= 0; j--, c /= 5)
                        mean += w[j] * (c % 5 - 2);
                    double sum = 0;
                    double[] p = new double[5];
                    for (int i = 0; i < 5; i++)
                        sum += p[i] = Math.exp(-Math.pow(i - mean, 2) / 0.72);
                    for (int i = 0; i < 5; i++)
                        table.append(fmt(p[i] / sum, 4) + " ");
                    table.append("\n");
                }
            }
            defs.append(el("TABLE", table.toString().trim()) + "\n</DEFINITION>\n");
        }
        return "<BIF VERSION=\"0.3\">\n<NETWORK>\n" + el("NAME", t[0]) + "\n" + vars + defs + "</NETWORK>\n</BIF>\n";
    }

    // ---- images ----

    static BufferedImage gridImage(int m) {
        BufferedImage img = new BufferedImage(IMG_W, IMG_H, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMG_W; x++)
            for (int y = 0; y < IMG_H; y++) {
                int[] c = cell(m, x, y);
                img.setRGB(x, y, c == null ? 0 : c[0] << 16 | c[1] << 8);
            }
        return img;
    }

    /** Change of a variable from the control climate, per model grid cell: red up, blue down. */
    static BufferedImage visualization(Map<String, String> q) {
        int m = model(q), a = Integer.parseInt(q.get("variable")), k = Integer.parseInt(q.get("season"));
        int s = Integer.parseInt(q.get("scenario")), type = Integer.parseInt(q.get("type"));
        double scale = Double.parseDouble(VARIABLES[a][3]);
        BufferedImage img = new BufferedImage(IMG_W, IMG_H, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMG_W; x++)
            for (int y = 0; y < IMG_H; y++) {
                int[] c = cell(m, x, y);
                if (c == null || !land((x + 0.5) / IMG_W, 1 - (y + 0.5) / IMG_H)) {
                    img.setRGB(x, y, c == null ? 0xffffff : 0xd8e4ec);
                    continue;
                }
                double base = cellClimate(m, 0, k, a, c[0], c[1]), change = cellClimate(m, s, k, a, c[0], c[1]) - base;
                double f = type == 0 ? change / scale : (base == 0 ? 0 : change / Math.abs(base));
                int level = 255 - (int) (200 * Math.min(1, Math.abs(f)));
                img.setRGB(x, y, f >= 0 ? 0xff0000 | level << 8 | level : level << 16 | level << 8 | 0xff);
            }
        return img;
    }

    /** Green: similarity of the climate under A2 to the site's control climate; blue: under B2. */
    static BufferedImage similarityImage(int m, int site) {
        int[] c0 = lakeCell(m, site - 1);
        double t0 = cellClimate(m, 0, -1, 0, c0[0], c0[1]), p0 = cellClimate(m, 0, -1, 1, c0[0], c0[1]);
        BufferedImage img = new BufferedImage(IMG_W, IMG_H, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMG_W; x++)
            for (int y = 0; y < IMG_H; y++) {
                int[] c = cell(m, x, y);
                if (c == null || !land((x + 0.5) / IMG_W, 1 - (y + 0.5) / IMG_H))
                    continue;
                int rgb = 0;
                for (int s = 1; s <= 2; s++) {
                    double d = distance(t0, p0, cellClimate(m, s, -1, 0, c[0], c[1]), cellClimate(m, s, -1, 1, c[0], c[1]));
                    rgb |= (int) (255 * Math.exp(-d * d / 2)) << (s == 1 ? 8 : 0);
                }
                img.setRGB(x, y, rgb);
            }
        return img;
    }

    /** A WMS layer for the asked box and size: sea, land (shaded by height for Relief), lakes and catchments. */
    static BufferedImage getMap(Map<String, String> q) {
        String layer = q.get("Layers");
        // A layer the stub does not have throws here, and handle turns that into a plain 404 "Not
        // found". A WMS 1.1.1 server reports it instead as a service exception document with the
        // code LayerNotDefined.
        indexOf(LAYERS, layer); // an unknown layer is not found
        String[] box = q.get("BBOX").split(",");
        double x0 = Double.parseDouble(box[0]), y0 = Double.parseDouble(box[1]);
        double x1 = Double.parseDouble(box[2]), y1 = Double.parseDouble(box[3]);
        // Only Layers, BBOX, WIDTH and HEIGHT are read. SRS, FORMAT, STYLES and VERSION are
        // ignored, so the box is always taken in this stub's projected metres and the reply is
        // always PNG. A WMS 1.1.1 server instead answers in the asked FORMAT and SRS, or reports
        // that it cannot.
        int w = Integer.parseInt(q.get("WIDTH")), h = Integer.parseInt(q.get("HEIGHT"));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int px = 0; px < w; px++)
            for (int py = 0; py < h; py++) {
                double u = (x0 + (px + 0.5) * (x1 - x0) / w - MINX) / WIDTH;
                double v = (y1 - (py + 0.5) * (y1 - y0) / h - MINY) / HEIGHT;
                int rgb = 0x9cc3e6;
                if (land(u, v)) {
                    double height = 0.5 + 0.3 * v + 0.2 * Math.sin(13 * u) * Math.cos(11 * v);
                    int g = (int) (255 * Math.min(1, height));
                    rgb = layer.equals("Relief") ? g << 16 | g << 8 | g : 0xb4d79c;
                    for (Object[] l : LAKES)
                        if (Math.hypot(u - (Double) l[1], (v - (Double) l[2]) * HEIGHT / WIDTH) < 0.012)
                            rgb = 0x3a78c0;
                }
                img.setRGB(px, py, rgb);
            }
        return img;
    }
}
