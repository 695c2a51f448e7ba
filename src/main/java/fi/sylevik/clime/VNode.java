package fi.sylevik.clime;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.CPF;
import edu.ksu.cis.bnj.ver3.core.DiscreteEvidence;
import edu.ksu.cis.bnj.ver3.core.Value;
import edu.ksu.cis.bnj.ver3.core.values.ValueDouble;
import edu.ksu.cis.bnj.ver3.inference.exact.LSonline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/** The class represents nodes in the Bayesian network.
 */
public class VNode {

  /** The node in the belief network.
   */
  BeliefNode beliefNode;
  /** In case of adjusment nodes this contains reference to the control node (contains default probability for evidence).
   * Otherwise this is null. 
   */
  BeliefNode controlBeliefNode;
  
  /** True is node is a root in the Bayesian network. */
  private boolean root;

  /** Is parent for gui.
   */
  private Gui gui;

  /**Offset from left edge in graph panel. */  
  public static int leftInset = 2;
  /** Offset from top edge in graph panel. 
   *  We have defined the following places for adjusment bars:
      topinset        - xempty-node
      topinset+hFifth - veryFalse
      topinset+2*hFifth - false
      topinset+3*hFifth - average
      topinset+4*hFifth - true
      topinset+5*hFifth - veryTrue
   */
  public static int topInset = 15;
  /** Offset from bottom edge in graph panel.
   */
  public static int bottomInset = 2;  
  /** Fillcolors for all possible class values of the node. */
  private static Color[] bnColors =
    new Color[] {new Color(255, 255, 255),  
                 new Color(153, 204, 255),   
                 new Color(204, 255, 153), new Color(255, 255, 153), 
                 new Color(255, 204, 102), new Color(255, 149, 77)};
  
  /** Highest possible bar height (corresponds probaility value 1). */
  private int hValue; 
  /** Diameter of the drawn node. */
  private int hEllipse;
  /** Height of one class bar in probability distribution. */
  private int hFifth;
  /** Width of one class bar in probability distribution. */
  private int barWidth;

  /** Font for adjustment node title. */
  private static Font nodeFont = new Font("Tahoma", Font.PLAIN, 11);
  /** Font for adjustment node name and ? tags. */
  private static Font titleFont = new Font("Tahoma", Font.BOLD, 11);
  /** Fontmetric of the title font. */
  protected FontMetrics titleFontMetrics;
  /** Fontmetric of the name font. */
  protected FontMetrics nodeFontMetrics;

  /** Y-axis points for left probability bar graph */
  private double[] yLeftBox = new double[5];
  /** Y-axis points for right probability bar graph. */
  private double[] yRightBox = new double[5];
  
  /** Heights of right classes bars. */
  private double[] rightBoxHeights = new double[5];
  /** Heights of left classes bars. */
  private double[] leftBoxHeights = new double[5]; 
  
  /** X-axix point for left probability bar graph */
  private int xLeftBox;
  /** X-axis point for right probability bar graph. */
  private int xRightBox;

  /** Selected border line in node. */
  private int selectedBorder = -1;
  
  /** Is node selection on or off. Node is selected when its name is clicket or selected from node lis. */
  private boolean selected;
  
  /** Half width of a drawn node. */
  private int width;
  /** X-axis position of drawn node. */
  private int x0;
  /** Y-axis position of drawn node. */
  private int y0;  
  
  /** Boolean value that indicates if the node is causal adjustment node.
   *False, if node is effect node or other node that cannot be manually adjusted. 
   *True, if the node is adjustment node (name starts with "Current")*/
  private boolean adj_node;
  
  /** Stores probabilities of effect node, if adj_node == false. Probabilities are
   * derived during inference of the net.
   * */
  private CPF cpf = null;
  /** Stores probabilities of adjusmetn node, if adj_node == true. */
  private CPF cpf_saved;
  
  /** Indicates whether the adjustment node has user data, i.e. probabilities that
   * differ from control scenario probabilities.
   */
  private boolean hasUserData = false;

  /** Is node calibration lake. */
  private boolean isCalibrationLake = false;

  /** Constructor of the node class.
   * @param gui gui object, which owns the node
   * @param bnode node (causal adjustment, effect)
   * @param controlBnode control node to adjustment node (choses only inputs from control scenario
   */
  public VNode(Gui gui, BeliefNode bnode, BeliefNode controlBnode) {
    this.gui = gui;
    nodeFontMetrics = gui.getFontMetrics(nodeFont);
    titleFontMetrics = gui.getFontMetrics(titleFont);
    // Class bar max height is 2 time the text height
    hValue = nodeFontMetrics.getHeight() * 2;
    hEllipse = hValue;
    hFifth = hValue;
    barWidth = hValue;

    beliefNode = bnode;
    controlBeliefNode = controlBnode;
    // With "Current" prefix node is causal adjustment node
    String name = beliefNode.getName();
    // The "Current" prefix alone decides whether the node is adjustable and whether a snapshot is
    // kept.
    if (name.startsWith("Current")) {
      adj_node = true;
      // The snapshot is taken before any updateCPT call and is what restoreCPF puts back.
      this.cpf_saved = beliefNode.getCPF().copy();
      isCalibrationLake = false;
    }    
  }

  /** Recognizes if the node is end node.
   * @return  true if is the node is end node
   */
  public boolean isEndNode() {return false;}
  
  /** Computes and draws new class bars, if border line is dragged.
   * @param y mouse position in Y-axis
   * @return true, if mouse is in inside class probabilities bars
   */
  boolean dragBoxes(int y) {
    // Get border line array based on whether the node has effect or adjustment node    
    double[] yLines = getBorderLines();
    int endh = (int)(yLines[0] - 5 * hFifth);
    // Nothing changes unless onBorder picked a line in setBorder, and a pointer outside the bar
    // area is ignored rather than clamped.
    if (selectedBorder >= 0  && y <= yLines[0] && y >= endh) {
      double coeficent;
      double[] boxHeights = getBoxHeights();
      // Pointer above the grabbed line: lines from the grabbed one upward are scaled toward endh,
      // so the bar below it grows and those above shrink.
      if (y < yLines[selectedBorder]) {
	// If top of box is dragged
	coeficent = (y - endh) / (yLines[selectedBorder] - endh);
	for (int i = selectedBorder; i < 5; i++) {
	  yLines[i] = endh + coeficent * (yLines[i] - endh);
	  boxHeights[i - 1] =  yLines[i - 1] - yLines[i];
	}
      } else {
	// If botton of box is dragged
	coeficent = (yLines[0] - y) / (yLines[0] - yLines[selectedBorder]);
	for (int i = 1; i < selectedBorder + 1; i++) {
	  yLines[i] = yLines[0] - coeficent * (yLines[0] - yLines[i]);
	  boxHeights[i - 1] =  yLines[i - 1] - yLines[i];
	  // On the grabbed line the bar above it now runs from y to the next line. The bar heights
	  // still add up to 5 * hFifth, which stopDragging reads as a total probability of 1.
	  if (i == selectedBorder && i < 4)
	    // Drawing the last box
	    boxHeights[i] =  y - yLines[i+1];
	  else
	    boxHeights[i] =  y - endh;
	}
      }
      // The height of last box is always up to endh
      boxHeights[4] = yLines[4] - endh;
      // yLines and boxHeights are the node's own fields, so the new layout persists until the next
      // paint.
      return true;
    }
    else return false;
  }

  
  /** Draws simple ellipse with node name and a possible exclamation mark indicating
   * that the node needs evidence. Used in drawing small node images.
   * @param g Graphic context from panel image
   * @param LSR inference engine object
   */
  void drawNodeSimple(Graphics g, LSonline LSR) {
    int xa;
    String x = beliefNode.getName();
    xa = nodeFontMetrics.stringWidth(x);
    width = nodeWidth();
    // Define title and fill color for the node based on max probability class
    double max = 0.21;
    int maxValueIndex = -1;
    // The marginal is kept in the field, and onBorder returns -1 until a draw has set it.
    cpf = LSR.queryMarginal(beliefNode);
    if (beliefNode.hasEvidence()) {
      // With evidence the colour follows the observed class, whatever the marginal says.
      maxValueIndex = ((DiscreteEvidence) beliefNode.getEvidence()).getDirectValue();
    }
    else {
      Value v;
      double max1;
      for (int j = 0; j < cpf.size(); j++)  {
        v = cpf.get(j);
        max1 = ((ValueDouble) v).getValue();
	if (max < max1) {
	  max = max1;
	  maxValueIndex = j;
        }
      }
    }
    // bnColors is offset by one: entry 0 is the "no dominant class" colour and entries 1..5 follow
    // the classes.
    g.setColor(bnColors[maxValueIndex + 1]);
    g.fillOval(x0 - width, y0 - hEllipse / 2, 2 * width, hEllipse);
    // Draw border around the node
    g.setColor(Color.black);
    if (selected) {
      Stroke stroke = new BasicStroke(4f); //use 4-unit wide pen
      Graphics2D g2 = (Graphics2D) g;
      g2.setStroke(stroke);
      // The thick ring is drawn 2 px outside the fill so that it does not cover the ellipse.
      g2.drawOval(x0 - width - 2, y0 - hEllipse / 2 - 2, 2 * width + 4, hEllipse + 4);
      // The Graphics object is shared with later drawing, so the stroke goes back to 1 px.
      stroke = new BasicStroke(1f);
      g2.setStroke(stroke);
    } else if (!hasUserData && !beliefNode.hasEvidence() && !isCalibrationLake) {
      g.drawOval(x0 - width, y0 - hEllipse / 2, 2 * width, hEllipse);
    } else {
      // draw orange line around the adj node for user node
      Stroke stroke = new BasicStroke(4f); //use 4-unit wide pen
      Graphics2D g2 = (Graphics2D) g;
      g2.setStroke(stroke);
      g2.setColor(Color.orange);
      g2.drawOval(x0 - width - 2, y0 - hEllipse / 2 - 2, 2 * width + 4, hEllipse + 4);
      g2.setColor(Color.black);
      stroke = new BasicStroke(1f);
      g2.setStroke(stroke);
      g.drawOval(x0 - width, y0 - hEllipse / 2, 2 * width, hEllipse);
    }
    g.setFont(nodeFont);    
    // hEllipse / 4 - 3 below the centre roughly centres the text baseline in the ellipse.
    g.drawString(x, x0 - xa / 2, y0 + hEllipse / 4 - 3);
    // Put warning sign ! after evidence node that is missing the evidence
    if (needsEvidence()) {
      g.setColor(Color.white);
      // The warning box is placed 5 px right of the name, which is xa wide and centred on x0.
      g.fillRect(x0 + xa / 2 + 5, y0 + hEllipse / 4 - 13, 10, 12);
      g.setColor(Color.black);
      g.drawRect(x0 + xa / 2 + 5, y0 + hEllipse / 4 - 13, 10, 12);
      g.setColor(Color.red);
      g.setFont(titleFont);
      g.drawString("!", x0 + xa / 2 + 10, y0 + hEllipse / 4 - 3);      
    }
  }

  /** Scales the width of node depending on the lenght of the node's name.
   * @return  node's new width
   */
  public int nodeWidth() {
    String x = beliefNode.getName();
    int xa = nodeFontMetrics.stringWidth(x);
    // This is the half-width. A 85 px name gives round(50.0) = 50, so the ellipse is 100 px wide.
    int width = (int)Math.round((double)xa/1.7);
    return width;
  }

  /** Checks whether point is on border lines of any class.
   * @param x mouse point in X-axis
   * @param y mouse point in Y-axis
   * @return line number, if one is near the point, otherwise -1
   */
  int onBorder(int x, int y) {
    int xStart;
    // cpf is only set by drawing, so borders can't be grabbed before the node has been painted.
    if (cpf == null) return -1;
    // Get border line array based on whether the node has effect or adjustment node
    double[] yLines = getBorderLines();
    xStart = getXStart();
    // If y is within+-2, set the border. Otherwise remove eny existing
    for (int i = 1; i < cpf.size(); i++)
      if (x > xStart && x < xStart + barWidth &&
          y > yLines[i] - 2 && y < yLines[i] + 2)  
        return i;
    return -1;
  }

  /** Selects border based on position.
   * @param x mouse position in X-axis
   * @param y mouse possition in Y-axis
   */
  void setBorder(int x, int y) {
    selectedBorder = onBorder(x, y);
  }

  /** Paints node graph in z node panel in the middle of the node (selected) panel.
   * @param singleVarPanel specific subpanel for one node
   * @param gPanel graphic context from the panel
   * @param controlLSR control scenario inference engine instance
   * @param scenarioName selected scenario
   * @param LSR other scenario inference engine instance
   * @param bn Bayesian network object
   * @param forChild indicator for drawing the graph for the child node
   */
  void paintSingleNodeImage(JPanel singleVarPanel, Graphics gPanel,
                            LSonline controlLSR, String scenarioName,
                            LSonline LSR, BeliefNetwork bn,
      boolean forChild) {
    BeliefNode[] child;
    int cpfSize;
    int width, height;
    CPF controlCpf;
    Graphics g;

    // Calculate a height for fifth class to avoid overflow
    width = singleVarPanel.getWidth() - 2 * leftInset;
    height = singleVarPanel.getHeight() - topInset - bottomInset;
    // One sixth of the height is the title row and the other five are the bar area. A height of
    // 300 gives hFifth = 50, leaving 250 px for bars.
    hFifth = height / 6;
    // BufferedImage rejects a zero or negative size, so the panel must be larger than the insets.
    BufferedImage singleVarImage = new BufferedImage(width, height,
      BufferedImage.TYPE_INT_RGB);
    g = singleVarImage.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);

    // An effect node shows its current-scenario marginal on the right and the control engine's
    // marginal for controlBeliefNode on the left.
    if(!adj_node) {
      // Plot effect node: first node in BN is effect node
      cpf = LSR.queryMarginal(beliefNode);
      controlCpf = controlLSR.queryMarginal(controlBeliefNode);
    } else {
      //Before drawing effect node, check whether queried node has child,
      //i.e. is effect node to be drawn/plotted in right side of the box 
      if (forChild) {
        // Only the first child is plotted. Without forChild an adjustment node keeps the cpf that
        // the last drawNodeSimple stored, and its size sets the layout below.
        child = bn.getChildren(beliefNode);
        cpf = LSR.queryMarginal(child[0]);
      }
      // For an adjustment node the left graph comes from the same scenario engine, not from
      // controlLSR.
      controlCpf = LSR.queryMarginal(beliefNode);
    }
    // A null cpf gives zero classes, so no bars are drawn, and the baseline sits one hFifth down.
    cpfSize = (cpf == null) ? 0 : cpf.size();

    // Position of the left png-box top corner. box has fifth=5 different a adjustment possibilities
    xLeftBox = width / 2 - barWidth * 5 /4;   
    // Initial y0-position is the highest level of each draw bar.
    yLeftBox[0] = (cpfSize +1) * hFifth; 

    // Position of the right png-box top corner depending on A/B node type
    xRightBox = xLeftBox + 3 * barWidth / 2;
    //Justify 10 px to width (although, the node box graphic and height is same)
    if (adj_node) xRightBox +=10;
    // Both halves share one baseline. With five classes it is 6 * hFifth, so the bar tops meet the
    // title row at hFifth. The boxes are centred with a gap of barWidth / 2 (plus 10 px for
    // adjustment nodes).
    yRightBox[0] = yLeftBox[0];

    // Effect nodes and those adj nodes, the effect node of which is created,
    // illustrated as A-nodes. Otherwise as B-nodes (XB).
    if (!adj_node || forChild) {
      // The label is replaced here, so the passed scenarioName is only shown for effect nodes
      // without forChild.
      if (forChild) scenarioName = "Predicted";
      // Right box contains different scenario results values - for A-node or for XB-node
      paintHalfGraph(scenarioName, xRightBox, yRightBox, g, cpfSize, cpf, false, rightBoxHeights);
    }    
    if (adj_node) scenarioName = "Current";
    else scenarioName = "Control";
    paintHalfGraph(scenarioName, xLeftBox, yLeftBox, g, cpfSize, controlCpf, true, leftBoxHeights);
    // The image is built off-screen and blitted at the insets, the same offsets topInset and
    // leftInset that mouse handling assumes.
    gPanel.drawImage(singleVarImage, leftInset, topInset, gui);
  }

  /** Auxiliary method for paintSinglePanel to draw half size graph, right or left from the line.
   * @param label - "scenario" that name
   * @param x - starting point in x-axis
   * @param y - starting point in y-axis
   * @param g - graphics where to plot
   * @param cpfSize - number of classes in the distribution
   * @param cpf - cpf containing plot data
   * @param left - indicator that the half plot should be drawn on left side
   * @param boxHeights - heigths of the class bars
   */
  private void paintHalfGraph(String label, int x, double[] y, Graphics g, int cpfSize, CPF cpf,
                              boolean left, double[] boxHeights) {
    int yText, labelWidth, labelW;
    double d;
    DecimalFormat fmt;
    String classLabel;
    
    // Initial y0-position of the text is the top of each draw bar.
    yText = (int) y[0];    
    fmt = new DecimalFormat();
    fmt.setMinimumFractionDigits(2);
    fmt.setMaximumFractionDigits(2);
    
    //Print title
    g.setFont(titleFont);
    g.setColor(Color.black);
    labelW = titleFontMetrics.stringWidth(label);
    // The title is centred over the bar, in the top row of the image.
    g.drawString(label, x + barWidth / 2 - labelW / 2, hFifth / 2 + 3);
    //Draw the bounding rectangle
    g.drawRect(x - 1, (int)y[0] - hFifth*5, barWidth + 1, hFifth * 5);
    //Set specific font for class labels and values
    g.setFont(nodeFont);
    for (int j = 0; j < cpfSize; j++) {
      d = 0;
      // Probability bars are drawn only if no border selected.
      if (selectedBorder == -1) {
	// Without a drag, heights come from the probabilities, with 5 * hFifth meaning 1. hFifth = 40
	// and d = 0.37 give round(74.0) = 74 px.
	d = getValue(cpf, j);
	// Based on probability draw the bar height (from the 5th box top)
	boxHeights[j] = (int)Math.round(hFifth * d * 5);
      } else {
        // During a drag the heights set by dragBoxes are kept, and the printed value is derived
        // back from them.
        d = boxHeights[j] / (hFifth * 5);
      }      
      // Define y position of text 
      yText = findTextY(y[j], boxHeights[j], yText, cpfSize, j);

      // Print the current text
      if (left) {
        classLabel = beliefNode.getDomain().getName(j) + " " + fmt.format(d);
        labelWidth = nodeFontMetrics.stringWidth(classLabel);
        g.drawString(classLabel, x - labelWidth - 10, yText);
        // The leader line runs from the label to the middle of its bar.
        g.drawLine(x - 8, yText - hFifth / 4 + 2, x, (int)(y[j] - boxHeights[j] / 2.0));
      } else {
        classLabel = fmt.format(d) + " " + beliefNode.getDomain().getName(j);
        g.drawString(classLabel, x + barWidth + 10, yText);
        g.drawLine(x + barWidth + 7, yText - hFifth / 4 + 2, x + barWidth, (int)(y[j] - boxHeights[j] / 2.0));
      }
      // While a border is dragged the lines belong to dragBoxes, so they are only restacked bar on
      // bar when no border is selected.
      drawBoxes(j, cpfSize, y[j], boxHeights[j], x, g, bnColors[j + 1]);

      // Define the top line of next bar while no border is dragged
      if (j < cpfSize - 1 && selectedBorder == -1)
	y[j + 1] = y[j] - boxHeights[j];
    }
  }

  /** Draws the box
   * @param j box number
   * @param cpfSize number of classes
   * @param yLines y-axis points of lines
   * @param boxHeights heights of boxes
   * @param xBox x-axis value of box start
   * @param g graphic context of image
   * @param color color of box
   */
  private void drawBoxes(int j, int cpfSize, double yLines, double boxHeights,
      int xBox, Graphics g, Color color) {
    int yuplim;
    g.setColor(color);
    // The tricky part to draw last bar even if no data
    if (j == cpfSize - 1) {
      // The last class is always filled up to hFifth + 1, the top of the bar area, so rounding
      // leftovers in its height never leave a gap.
      yuplim = (int) (yLines - hFifth - 1);
      g.fillRect(xBox, (int)(yLines) - yuplim, barWidth, yuplim);
    }
    else g.fillRect(xBox, (int) (yLines - boxHeights), barWidth, (int)(boxHeights));
    // After the fill, the bottom edge of the class is drawn in black.
    g.setColor(Color.black);
    g.drawLine(xBox, (int)yLines, xBox + barWidth, (int)yLines);      
  }

  /** Defines proper position of the text data in the y-axis.
   * @param yLines y-axis points of lines
   * @param boxHeights class probability bar heights
   * @param yLastText last printed text y axis position
   * @param cpfSize number of classes
   * @param j current value of the class loop
   * @return position of the text
   */
  private int findTextY(double yLines, double boxHeights, int yLastText, int cpfSize, int j) {
    int maxh, yScenarioTexti;
    
    // The label is centred on its bar, with the baseline shifted down by hFifth / 4 - 2.
    yScenarioTexti = (int) (yLines - boxHeights / 2) + hFifth / 4 - 2;
    // In case when the text is over previous text move it hFifth / 2 
    //below the previous text..
    if (j > 0 && yScenarioTexti > yLastText - hFifth / 2 + 3) {
      // Labels climb as j grows. A label within hFifth / 2 - 3 of the previous one is lifted to
      // sit hFifth / 2 - 2 above it.
      yScenarioTexti = yLastText - hFifth / 2 + 2;
    }
    // If the next text is above the top limit, bring it back
    maxh = hFifth + (hFifth / 2 - 2) * (cpfSize - j) - hFifth / 4;
    // The label is kept low enough that the remaining labels still fit below the title. hFifth =
    // 40, cpfSize = 5 and j = 4 give a floor of 40 + 18 - 10 = 48.
    if (yScenarioTexti < maxh) yScenarioTexti = maxh;
    return yScenarioTexti;
  }
  
  /** Return cpf value in position j as double
   * @param cpf probability distribution
   * @param j number of the cpf vector
   * @return value at position j, or 0 if it is not a double value
   */
  private double getValue(CPF cpf, int j) {
    double d = 0;
    Value v = cpf.get(j);
    if (v instanceof ValueDouble) d = ((ValueDouble) v).getValue();
    return d;
  }

  /** Returns border lines array from corresponding node type (effect or adjustment).
   * @return border line array
   */
  private double[] getBorderLines() {    
    return (!adj_node) ? yRightBox : yLeftBox;
  }

  /** Returns box heights array from corresponding node type (effect or adjustment).
   * @return box heights
   */
  private double[] getBoxHeights() {    
    return (!adj_node) ? rightBoxHeights : leftBoxHeights;
  }
  
  /** Returns X-axis start point from corresponding node type (effect or adjustment).
   * @return X-axis start point 
   */
  private int getXStart() {
    return (!adj_node) ? xRightBox : xLeftBox;
  }
  
  /** Finds the box index from mouse position, if mouse is on node.
   * @param x mouse x-axis position
   * @param y mouse y-axis position
   * @return box index
   */
  int inside(int x, int y) {
    double hmax;
    // Get border line array based on whether the node has effect or adjustment node    
    double[] yLines = getBorderLines();
    int xStart = getXStart();
    
    for (int i = 0; i < 5; i++) {      
      // Bar i spans from line i up to line i + 1, and the top bar up to the bar area's top. Points
      // exactly on a line belong to no bar.
      hmax = (i == 4) ? (int)(yLines[0] - 5 * hFifth - 1) : yLines[i + 1];
      if (x > xStart && x < xStart + barWidth &&
          y < yLines[i] && y > hmax)  return i;
    }
    return -1;
  }

  /** Gets whether a node need evidence for inference.
   * @return true if node needs evidence, false if not
   */
  public boolean needsEvidence() {
    return adj_node && !hasUserData && !beliefNode.hasEvidence() && !isCalibrationLake;
  }
 
  /** Sets that the adjustment node has user evidence.
   *
   * @param userData Set to true to indicate that user has set evidence data.
   */
  public void setHasUserData(boolean userData) {
    hasUserData = userData;
  }

  /** True if there is user data
   */
  public boolean hasUserData() {
    return hasUserData;
  }
  
  /** Decides if mouse pointer is inside drawn node.
   * @param x mouse position in X-axis
   * @param y mouse position in Y-axis
   * @return true, if mouse position is inside node
   */
  boolean includes(int x, int y) {
    // The test uses the ellipse's bounding rectangle, so its corners also count as inside.
    if (x < x0 + width && x > x0 - width &&
 	   y < y0 + hEllipse / 2 && y > y0 - hEllipse / 2)
       return true;
    return false;
  }
  /** Assigns x-axis node position.
   * @param x positio in x-axis
   */
  void setX0(int x) {
    x0 = x;
  }

  /** Assigns y-axis node position.
   * @param y positio in Y-axis
   */
  void setY0(int y) {
    y0 = y;
  }

  /** Gets x-axis node position.
   * @return X-axis node position
   */
  public int getX0() {
    return x0;
  }

  /** Gets y-axis node position.
   * @return Y-axis node position
   */
  public int getY0() {
    return y0;
  }
  
  /** Selects the node determined by the mouse position.
   * @param selected
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
    if (selected) {
      String name = beliefNode.getName();
      // If node is an end node, get the node name as it is onthe gui,
      // for gui API.
      if (isEndNode()){
        // This only runs where isEndNode is overridden to return true. "Predicted runoff" becomes
        // "Runoff". The name left after removing the prefix must not be empty, or substring
        // throws.
        name = name.replaceFirst("Predicted ", "");
        String beginLetter = name.substring(0, 1);
        String beginLetterUp = beginLetter.toUpperCase();      
        name = name.replaceFirst(beginLetter, beginLetterUp);
      }
      gui.setNodeLabel(name);
    }
  }
  
  /** Stops dragging from the current node.
   */
  void stopDragging() {
    // Only a drag started through setBorder ends in an update.
    if (selectedBorder == -1) return;
    // The border is cleared first so that the next paint recomputes the heights from the new
    // probabilities.
    selectedBorder = -1;
    
    // Transfer getting bar graph heights to values of prior probability array
    double[] dPriorArray = new double[5];
    double[] boxHeights = getBoxHeights();
    // Heights become probabilities with 5 * hFifth as 1. hFifth = 40 and heights 40, 60, 20, 50,
    // 30 give 0.2, 0.3, 0.1, 0.25, 0.15.
    for (int j = 0; j <= 4; j++)
      dPriorArray[j] = boxHeights[j] / (5 * hFifth);
    
    //Modify the Bayesian netw by setting the new prior probability
    updateCPT(dPriorArray, 1);
    this.hasUserData = true;
    }

  /** Sets dValArray as priors probabilities of beliefNode.
   * type defines which node (beliefNode or controlBeliefNode) is updated.
   *
   * @param dValArray Array of prior probabilities
   * @param type 1 if beliefNode is updated (actual scenario run), 0 if controlBeliefNode is updated (update from default)
   */
  public void updateCPT(double[]dValArray, int type) {
    CPF cpf;
    // Any type other than 0 or 1 is ignored without change.
    if (type == 1)  cpf = beliefNode.getCPF();
    else if (type == 0)  cpf = controlBeliefNode.getCPF();
    else return;
      
    // Exactly five entries are written, so dValArray needs at least five values.
    for (int i=0; i<5; i++) {
      ValueDouble V = new ValueDouble(dValArray[i]);
      cpf.put( i, V);
    }
    }

  /** If a node is root in the network, then a new CPF can be given to it and it is returned true.
   * @return  true if a new CPF can be given to the node
   */
  public boolean mayGetNewDistribution() {
    return this.root;
  }
  
  /** Gets node status of root or not.
   * @return  true if node is root
   */
  public boolean isRoot() {
    return this.root;
  }
  
  /** Set the node as root.
   * @param root
   */
  public void setRoot(boolean root) {
    this.root = root;
  }
  
  /** Refers to adjustment node having distinct effect node (A->B) in network.
   * @return true if node is an adjustment node, otherwise false
   */
  public boolean isAdjNode() {
    return this.adj_node;
  }

  /** Restore CPF from saved copy
   */
  public void restoreCPF() {
    // A fresh copy is installed so that later updateCPT calls leave the snapshot untouched.
    beliefNode.setCPF(cpf_saved.copy());
  }

  public void setIsCalibrationLake(boolean isCalibrationLake) {
    this.isCalibrationLake = isCalibrationLake;
  }
}
