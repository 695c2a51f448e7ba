package fi.sylevik.clime;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 * This class contains help texts for the main parts of the Clime user interface and
 * some utility functions.
 *
 */
public class HelpTexts {

    JFrame frame;

    int width = 300;

    /**
     * Each text starts as "" so a getter never returns null before its setter runs.
     */
    String modelMenuHelp = "";
    String scenarioMenuHelp = "";
    String calibrationSiteMenuHelp = "";
    String lakeMenuHelp = "";
    String mapMenuHelp = "";
    String seasonMenuHelp = "";
    String topicMenuHelp = "";
    String variableMenuHelp = "";

    String nodeHelp = "";
    String mapHelp = "";
    String patternsHelp = "";
    String bayesHelp = "";
    String catchmentHelp = "";
    String climateHelp = "";
    String similarityHelp = "";

    String variableHelp = "";
    String similarityMaskHelp = "";

    String arrowHelp = "";

    /**
     * Constructor
     * @param frame main user interface window
     */
    public HelpTexts(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Sets the model menu help text of the Clime UI.
     * @param s the help text
     */
    public void setModelMenuHelp(String s) {
        // The regex matches the literal "/>", so "<br/>" becomes "<br>". Every setter below does
        // the same. A null argument throws NullPointerException.
        modelMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the model menu help text of the Clime UI.
     * @return the help text
     */
    public String getModelMenuHelp() {
        return modelMenuHelp;
    }

    /**
     * Sets the scenario menu help text of the Clime UI.
     * @param s the help text
     */
    public void setScenarioMenuHelp(String s) {
        scenarioMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the scenario menu help text of the Clime UI.
     * @return the help text
     */
    public String getScenarioMenuHelp() {
        return scenarioMenuHelp;
    }

    /**
     * Sets the calibration site menu help text of the Clime UI.
     * @param s the help text
     */
    public void setCalibrationSiteMenuHelp(String s) {
        calibrationSiteMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the calibration site menu help text of the Clime UI.
     * @return the help text
     */
    public String getCalibrationSiteMenuHelp() {
        return calibrationSiteMenuHelp;
    }

    /**
     * Sets the lake menu help text of the Clime UI.
     * @param s the help text
     */
    public void setLakeMenuHelp(String s) {
        lakeMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the lake menu help text of the Clime UI.
     * @return the help text
     */
    public String getLakeMenuHelp() {
        return lakeMenuHelp;
    }

    /**
     * Sets the map menu help of the Clime UI.
     * @param s the help text
     */
    public void setMapMenuHelp(String s) {
        mapMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the map menu help text of the Clime UI.
     * @return the help text
     */
    public String getMapMenuHelp() {
        return mapMenuHelp;
    }

    /**
     * Sets the season menu help text of the Clime UI.
     * @param s the help text
     */
    public void setSeasonMenuHelp(String s) {
        seasonMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Returns the season help text of the Clime UI.
     * @return the help text
     */
    public String getSeasonMenuHelp() {
        return seasonMenuHelp;
    }

    /**
     * Sets the topic menu help text of the Clime UI.
     * @param s the help text
     */
    public void setTopicMenuHelp(String s) {
        topicMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the topic menu help text of the Clime UI.
     * @return the help text
     */
    public String getTopicMenuHelp() {
        return topicMenuHelp;
    }

    /**
     * Sets the variable menu help text of the Clime UI.
     * @param s the help text
     */
    public void setVariableMenuHelp(String s) {
        variableMenuHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the variable menu help text of the Clime UI.
     * @return the help text
     */
    public String getVariableMenuHelp() {
        return variableMenuHelp;
    }

    /**
     * Sets the node window help text of the Clime UI.
     * @param s the help text
     */
    public void setNodeHelp(String s) {
        nodeHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the node window help text of the Clime UI.
     * @return the help text
     */
    public String getNodeHelp() {
        return nodeHelp;
    }

    /**
     * Sets the map window help text of the Clime UI.
     * @param s the help text
     */
    public void setMapHelp(String s) {
        mapHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the map window help text of the Clime UI.
     * @return the help text
     */
    public String getMapHelp() {
        return mapHelp;
    }

    /**
     * Sets the patterns window help text of the Clime UI.
     * @param s the help text
     */
    public void setPatternsHelp(String s) {
        patternsHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the patterns window help text of the Clime UI.
     * @return the help text
     */
    public String getPatternsHelp() {
        return patternsHelp;
    }

    /**
     * Sets the bayes help text of the Clime UI.
     * @param s the help text
     */
    public void setBayesHelp(String s) {
        bayesHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the bayes help text of the Clime UI.
     * @return the help text
     */
    public String getBayesHelp() {
        return bayesHelp;
    }

    /**
     * Sets the catchment help text of the Clime UI.
     * @param s the help text
     */
    public void setCatchmentHelp(String s) {
        catchmentHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the catchment help text of the Clime UI.
     * @return the help text
     */
    public String getCatchmentHelp() {
        return catchmentHelp;
    }

    /**
     * Sets the climate help text of the Clime UI.
     * @param s the help text
     */
    public void setClimateHelp(String s) {
        climateHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the climate help text of the Clime UI.
     * @return the help text
     */
    public String getClimateHelp() {
        return climateHelp;
    }

    /**
     * Sets the similarity help text of the Clime UI.
     * @param s the help text
     */
    public void setSimilarityHelp(String s) {
        similarityHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the similarity help text of the Clime UI.
     * @return the help text
     */
    public String getSimilarityHelp() {
        return similarityHelp;
    }

    /**
     * Sets the variable window help text of the Clime UI.
     * @param s the help text
     */
    public void setVariableHelp(String s) {
        variableHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the variable window help text of the Clime UI.
     * @return the help text
     */
    public String getVariableHelp() {
        return variableHelp;
    }

    /**
     * Sets the similarity mask help text of the Clime UI.
     * @param s the help text
     */
    public void setSimilarityMaskHelp(String s) {
        similarityMaskHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the similarity mask help text of the Clime UI.
     * @return the help text
     */
    public String getSimilarityMaskHelp() {
        return similarityMaskHelp;
    }

    /**
     * Sets the arrow help text of the Clime UI.
     * @param s the help text
     */
    public void setArrowHelp(String s) {
        arrowHelp = s.replaceAll("\\/\\>", ">");
    }

    /**
     * Gets the arrow help text of the Clime UI.
     * @return the help text
     */
    public String getArrowHelp() {
        return arrowHelp;
    }

    /**
     * Wraps the text into lines narrower than len pixels, joined with
     * &lt;br&gt;; newlines in the text also break lines. Optionally the
     * result is enclosed in &lt;html&gt; tags.
     */
    String stringWrap(String text, int len, boolean addHtml) {

        // Widths are measured in this fixed font, whatever font the wrapped text is later shown
        // in.
        Font font = new Font("TimesRoman", Font.BOLD | Font.ITALIC, 10);
        // Needs a non-null frame, even when text is null.
        FontMetrics fm = frame.getFontMetrics(font);

        // Null text comes back as null, with no html tags added.
        if (text == null) return text;
        String result = "";
        String new_word = null;
        String line = "";
        if (addHtml) result = "<html>";
        // Returning the delimiters keeps spaces as tokens, so they count in the line width and
        // stay in the output. Newlines come back as tokens to force breaks.
        StringTokenizer st = new StringTokenizer(text, "\n ", true);
        // Counts the lines already flushed. Only the first one goes in without a leading "<br>".
        int i = 0;
        while (st.hasMoreTokens()) {
            new_word = st.nextToken();
            // A newline flushes the current line, even when it is empty, so consecutive newlines
            // give empty lines.
            if (new_word.equals("\n")) {
                if (i == 0) result += line;
                else result += "<br>" + line;
                line = "";
                i++;
            } else if (fm.stringWidth(new_word) + fm.stringWidth(line) < len) {
                line += new_word;
            } else {
                if (i == 0) result += line;
                else result += "<br>" + line;
                // The overflowing token starts the next line. If it is a space, that line begins
                // with a space.
                line = new_word;
                i++;
            }
        }
        // Flushes the last line. For empty text the result is "", or "<html></html>" with addHtml.
        // With a large len, "a b\nc" gives "a b<br>c".
        if (i == 0) result += line;
        else result += "<br>" + line;
        if (addHtml) result += "</html>";
        return result;
    }

}
