package fi.sylevik.clime;

import edu.ksu.cis.bnj.ver3.core.BeliefNetwork;
import edu.ksu.cis.bnj.ver3.core.BeliefNode;
import edu.ksu.cis.bnj.ver3.core.DiscreteEvidence;
import edu.ksu.cis.bnj.ver3.inference.exact.LSonline;
import edu.ksu.cis.bnj.ver3.streams.OmniFormatV1_Reader;
import edu.ksu.cis.bnj.ver3.streams.xml.Converter_xmlbif;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds the Bayesian belief network of the selected topic, its nodes
 * and the inference, and paints the network.
 */
public class Bayes  
{
	public BeliefNetwork bn = null;			// Variable for the Bayesian belief network
	private BeliefNetwork controlBn;		// Control Bayesian network
	private LSonline LSR;					// For inference. The network to be modified and shown to the user.
	private LSonline controlLSR;			// For inference. For control (reference) values.
	private VNode [] nodes;					// Array of nodes
	private VNode selectedNode;				// The node which is shown in its own panel.
	private boolean dataAvailable;			// Is there data available for running BN
	private String noDataMessage = "";		// Message shown to the user if no data is available (depending of the user action)
	private BufferedImage bnImage;			// Belief network image
	private Gui gui;						// Pointer to the object that contains GUI
	public static int leftInset = 2, topInset = 8, bottomInset = 2;
											// Belief network image insets
	private HashMap networkCache;			// Stores a network so that it is fetched only once
	private DistributionHash distributionCache;
											// Stores distributions so that they are fetched only once
	
	
	
	/**********************************
	 * Bayes 
	 *
	 * Creates Bayesian network. 
	 **********************************/
	public Bayes(Gui g)	
	{
		gui = g;
	
		LSR = new LSonline();
		controlLSR = new LSonline();
			
		networkCache = new HashMap();
		distributionCache = new DistributionHash(gui);
	}
	
	/**********************************
	 * getBN
	 * 
	 * Gets the BNX data and converts it into a Belief Network. 
	 **********************************/
	public void getBN()
	{
		bn = null;
		
		String XML = gui.topicSet.getBNURI();
		if (XML == null)
			return;
		
		// Cache key is the URI without the cookie; failed loads are not stored, so they are
		// retried next time.
		bn = (BeliefNetwork)networkCache.get(XML);
		
		if (bn == null)
		{
			Converter_xmlbif xmlbif = new Converter_xmlbif();
			OmniFormatV1_Reader ofv1 = new OmniFormatV1_Reader();
		
			System.out.println(XML);
			gui.showStatus(XML);
			
			try
			{
				// The cookie is appended with "&", so the network URI is expected to already carry
				// a query string.
				URL source = new URL(XML + "&cookie=" + gui.cookie);
				InputStream s = source.openStream();
				xmlbif.load(s,ofv1);
			
				bn = ofv1.GetBeliefNetwork(0);
			
				gui.showStatus("Done");
				
				networkCache.put(XML, bn);
			}
			catch(Exception e)
			{
				System.err.println("Failed: " + e.getMessage());
				bn = null;

				gui.showStatus("Failed");
			}
		}
	}
	
	
	/**********************************
	 * selectNewTopic
	 *
	 * Creates Belief Network structure and nodes containing prior values
	 * and initializes values. The selected location is the one shown in 
	 * the map.
	 **********************************/
	public void selectNewTopic(Lake lake)
	{
		getBN();
		if (bn == null)
		{
			nodes = null;
			dataAvailable = false;
			noDataMessage = "Bayesian network not available.";
			return;
		}
		
		// The control copy is taken before any prior is set, so it receives only the "C" priors
		// from updateBN.
		controlBn = bn.copy(); // A copy of the Belief Network loaded first.
	
		// Create nodes for the network and its control copy.
		BeliefNode[] bnodes = bn.getNodes();
		BeliefNode[] controlBnodes = controlBn.getNodes();
		// Index i of bnodes and controlBnodes must be the same node, since newNodes pairs them by
		// position.
		newNodes(bnodes, controlBnodes);
								
		String nodeName = "";
		if (selectedNode != null)				// attempt to select same node as the earlier bn selected
			nodeName = selectedNode.beliefNode.getName();
		// Falls back to the first node when the earlier selection's name is absent; the loop
		// starts at 1 because index 0 is already the default.
		selectedNode = nodes[0];
		if (selectedNode != null)
		{
			for (int i = 1; i < bnodes.length; i++)
			{
				if (nodeName.equals( bnodes [i].getName()))  
				{
					selectedNode = nodes[i];
					break;
				}
			}
		}
		selectedNode.setSelected(true);
	   
	    updateBN(lake);
	}
	
	/**********************************
	 * newNodes
	 * 
	 * Creates VNodes from the nodes 
	 * given as parameter.
	 **********************************/
	private void newNodes(BeliefNode[] bnodes, BeliefNode[] controlBnodes)
	{
		nodes = new VNode[bnodes.length]; 

		// Initialize nodes
		for (int i = 0; i < bnodes.length; i++)
		{
			// Nodes with no children become EndNodes; only nodes with children can be flagged as
			// root and get priors.
			if (bn.getChildren(bnodes[i]).length == 0)	// nodes without children
				nodes[i] = new EndNode(gui, bnodes[i], controlBnodes[i]);
			else
			{
				nodes[i] = new VNode(gui, bnodes[i], controlBnodes[i]);
				if (bn.getParents(bnodes[i]).length == 0)		// root nodes
					nodes[i].setRoot(true);
			}
		}
		
		setCurrentNodes(bnodes);
	}
	

	private void setCurrentNodes(BeliefNode[] bnodes)
	{
		// For each EndNode find the 'current value' node
		for (int i =0; i < bnodes.length; i++)
		{
			if (nodes[i].isEndNode())
			{
				// use parent from BN; prefer a parent whose name starts with "Current"
				BeliefNode[] parents = bn.getParents(bnodes[i]);
				// Defaults to the first parent when no parent name starts with "Current".
				BeliefNode parent = parents[0];
				for (int j =0; j < parents.length; j++)
				{
					if (parents[j].getName().startsWith("Current"))
					{
						parent = parents[j];
						break;
					}
				}

				// Find node associated with the parent
				for (int k = 0; k < nodes.length; k++)
				{
					// Matches by identity against the same bn nodes stored in the VNodes.
					if (nodes[k].beliefNode == parent)
					{
						((EndNode)nodes[i]).setCurrentNode(nodes[k]);
						break;
					}
				}
			}
		}
	}
 
	/**********************************
	 * updateBN
	 * 
	 * Starts the update. The selected location is the one shown in 
	 * the map.
	 **********************************/
	public void updateBN(Lake lake)
	{	
		if (this.nodes == null)
		{
			dataAvailable = false;
			noDataMessage = "Bayesian network not available";
			return;
		}
		
		dataAvailable = true;

		for (int i = 0; i < nodes.length; i++)			
		{
			// Each root gets the chosen scenario prior in the main network (option 1) and the "C"
			// prior in the control network (option 0); inference runs only after all are set.
			setPriorValues(this.nodes[i], 
					gui.variableSet.scenario, // Second parameter specifies climate change scenario.
					lake,
					1);				
			
			// Set control values
			setPriorValues(this.nodes[i], "C", lake, 0);		
		}
		
		LSR.run(bn);
		controlLSR.run(controlBn);
	} //updateBN

	
	/**********************************
	 * setPriorValues
	 * 
	 * Sets the prior distribution of a root node. Does nothing for
	 * other nodes, nor for adjustment nodes when option is 0.
	 * Climate variable priors are fetched for the grid cell of the
	 * lake (or the selected location) and the given scenario.
	 * Adjustment nodes get an equal distribution, or their stored
	 * CPF for the calibration lake.
	 **********************************/
	private boolean setPriorValues(VNode node, String scenario, 
			Lake lake, int option)
	{
		// && binds tighter: skip non-roots, and adjustment nodes only for the control pass.
		if (!node.isRoot() ||
			node.isAdjNode() && option == 0)
			return false;

		// All distributions are assumed to have five states.
		double[] dPriorArray = new double[5];
	
		if (!node.isAdjNode())
		{
			String variable = node.beliefNode.getName();
					
			// Find coordinates on this grid
			Point2D.Double location;
			if (lake != null)
				location = lake.location;
			else
				location = gui.selectedLocation;
			Point gridPoint = gui.grid.getCoordinates(location);
		
			if (gridPoint == null)
				return false;
		
			// X of the grid point is used as rlat and Y as rlon.
			int rlat = (int)gridPoint.getX();
			int rlon = (int)gridPoint.getY();

			String network = gui.topicSet.getNetworkURI();
			dPriorArray = distributionCache.getDistribution(network, 
					rlat, rlon, gui.variableSet.model, scenario, variable);
			
			// A null distribution keeps the earlier noDataMessage.
			if (dPriorArray == null)
			{
				dataAvailable = false;
				return false;
			}
			else
			{
				// A first entry above 2 is taken as a sea cell, as the message says.
				if (dPriorArray[0] > 2)
				{
					noDataMessage = "Select a place from land, not from sea.";
					dataAvailable = false;
					return false;
				}
			}
			
			node.setHasUserData(false);			// The node has no user defined private data
		}
		else // Adj node
		{
			// The calibration lake keeps its stored CPF, so updateCPT is skipped by returning
			// here.
			if (isCalibrationLake(lake))
			{
				node.setIsCalibrationLake(true);	// calibration lake's CPF will be used
				node.restoreCPF();
				return true;
			}
			
			node.setIsCalibrationLake(false);
			dPriorArray = getEqualArray();			// adjustments node prior in case of other location
			node.setHasUserData(false); 			// The node has no user defined private data
		}
			
		node.updateCPT(dPriorArray, option);
		
		return true;
	} // setPriorValues

	
	
	/**********************************
	 * isCalibrationLake
	 * says whether the lake is the one used for 
	 * calibration.
	 **********************************/
	protected boolean isCalibrationLake(Lake lake)
	{
		if (lake == null)
			return false;
		
		return (lake.getName().equals(gui.topicSet.calibrationSite));
	}
	
	/**********************************
	 * getEqualArray
	 * 
	 * Returns array of equal distribution.
	 **********************************/
	private double[] getEqualArray()
	{
		double[] dPriorArray = new double[5];
		// Five entries of 0.2 that sum to 1.
		for (int j = 0; j <= 4; j ++)
			dPriorArray[j] = 1/5.0; // equal probabilities
		
		return dPriorArray;
	}
	
	
	
	
	
	/**********************************
	 * getSelectedNode
	 * 
	 * Returns the node the properties of which
	 * are shown separately in a node panel.
	 **********************************/
	public VNode getSelectedNode() 
	{
		return selectedNode;
	}
	


	/**********************************
	 * bayesPanelMouseMoved 
	 * 
	 * When the mouse moves in the BN panel we must find out 
	 * if a node is hit. Returns the name of the hit node,
	 * or null if none is hit.
	 **********************************/
	public String bayesPanelMouseMoved(int x, int y)
	{
		// Returns the first hit in array order when nodes overlap.
		for (int i = 0; i < nodes.length; i++)
		{  
			if (nodes[i].includes(x,y))
				return nodes[i].beliefNode.getName();
		}
		return null;
	}
	
	
	/**********************************
	 * nodePanelMouseClicked
	 * 
	 * Called when the user clicks with mouse 
	 * inside the node panel. If a distribution 
	 * bar is clicked then the value is set as evidence.
	 * If the evidence is already set, the evidence 
	 * is removed and the former probabilities are
	 * restored.
	 **********************************/
	public void nodePanelMouseClicked(int x, int y, Lake lake) 
	{
		if (bn == null)
			return;
		
		VNode selNode = selectedNode;
		// For an end node, evidence goes to its parent node, while the bar hit test still uses the
		// end node's own bars.
		if (selectedNode.isEndNode())
			selNode = ((EndNode)selectedNode).getParentNode();
		
		int selectedValue = selectedNode.inside(x, y);
		// inside returns -1 for a miss; only bars 0 to 4 are valid.
		if (selectedValue > -1 && selectedValue < 5)  // outside the buttons nothing happens
		{
			if (selNode.beliefNode.getEvidence() != null)  // remove evidence
			{
				selNode.beliefNode.setEvidence(null);
				// After the evidence is cleared, the scenario prior is set again so the node's
				// earlier distribution returns.
				setPriorValues(selNode, gui.variableSet.scenario, 
						lake, 1);
			}
			else    // set evidence
			{
				selNode.beliefNode.setEvidence(new DiscreteEvidence(selectedValue));
			}
		}
		
	    // Inference reruns even when the click hit no bar.
	    LSR.run(bn);
	}// nodePanelMouseClicked
	
	
	
	/**********************************
	 * nodePanelMouseReleased
	 * 
	 * Called when user releases the mouse inside 
	 * the node panel. If there is a node the distribution
	 * of which has been changed, the new distribution is
	 * stored.
	 **********************************/	
	public boolean nodePanelMouseReleased(int y) 
	{
		if (bn == null)
			return false;
		
		// Returns true only when a dragged distribution ended and inference was rerun.
		if (selectedNode.mayGetNewDistribution())
		{
			selectedNode.stopDragging();
			LSR.run(bn);
			return true;
		}
		else
			return false;
	}
	
	/**********************************
	 * getNodes
	 * 
	 * Returns the array of nodes.
	 **********************************/
	public VNode [] getNodes()
	{
		return nodes;
	}
	
	
	/**********************************
	 * paintBNImage
	 * 
	 * Shows the belief network representation. 
	 **********************************/
	public void paintBNImage(Graphics g1, JPanel bnImagePanel)
	{
		if (bn != null && dataAvailable)
		{	
			// A new image is made on every paint, sized to the panel minus the insets.
			bnImage = new BufferedImage(bnImagePanel.getWidth() - leftInset*2, 
					bnImagePanel.getHeight() - topInset - bottomInset, BufferedImage.TYPE_INT_RGB);
			Graphics g = bnImage.getGraphics();
			
			int width = bnImage.getWidth(null);
			int height = bnImage.getHeight(null);
                
			g.setColor(Color.white);
			g.fillRect(0,0,width,height);
			
			int max_noderadius = 0;
			for (int i = 0; i < nodes.length; i++)
			{
				max_noderadius = Math.max(max_noderadius, nodes[i].nodeWidth());
			}
		    // Margins of the widest node plus 5 keep the outermost nodes inside the image.
		    int panelX0 = max_noderadius + 5;
		    int panelX1 = width - max_noderadius - 5;
		    int h = nodes[0].nodeFontMetrics.getHeight();
		    // Two font heights are kept free at the top and bottom for node text.
		    int panelY0 = 2*h;
		    int panelY1 = height - 2*h;

			// Get the width and height of the drawing area
			int displayX0 = panelX0;
			int displayX1 = panelX1;
			int displayY0 = panelY0;
			int displayY1 = panelY1;
			
			// Get rectangle area where nodes are situated:
			// find minimum and maximum x and y
			int nodesXMin = nodes[0].beliefNode.getOwner().getx();
		    int nodesYMin = nodes[0].beliefNode.getOwner().gety();
		    int nodesXMax = nodes[0].beliefNode.getOwner().getx();
		    int nodesYMax = nodes[0].beliefNode.getOwner().gety();
			for (int i = 0; i < nodes.length; i++)
			{
				nodesXMin = Math.min(nodesXMin, nodes[i].beliefNode.getOwner().getx());
				nodesYMin = Math.min(nodesYMin, nodes[i].beliefNode.getOwner().gety());
				nodesXMax = Math.max(nodesXMax, nodes[i].beliefNode.getOwner().getx());
				nodesYMax = Math.max(nodesYMax, nodes[i].beliefNode.getOwner().gety());
			}
			
			// Scaling factors sx and sy
			double sx = (double)(displayX1 - displayX0)/(nodesXMax - nodesXMin);
			double sy = (double)(displayY1 - displayY0)/(nodesYMax - nodesYMin);
			
			// make new coordinates properly scaled for the display area
			for (int i = 0; i < nodes.length; i++)
			{
				// Linear map from network to image coordinates; e.g. sx = 2, x = 150 and nodesXMin
				// = 100 give displayX0 + 100.
				nodes[i].setX0(displayX0 + (int)Math.round(sx*(nodes[i].beliefNode.getOwner().getx() -nodesXMin)));
				nodes[i].setY0(displayY0 + (int)Math.round(sy*(nodes[i].beliefNode.getOwner().gety() -nodesYMin)));
			}
			
			for (int i = 0; i < nodes.length; i++)
			{
				g.setColor(Color.black);
				BeliefNode [] children = bn.getChildren(nodes[i].beliefNode);
				for (int j = 0; j < children.length; j++)
				{
					for (int k = 0; k < nodes.length; k++)
					{
						if (children[j].equals(nodes[k].beliefNode))
						{
							// Draw arrow between nodes
							int x1 = displayX0 + (int)Math.round(sx*(children[j].getOwner().getx() - nodesXMin));
							int y1 = displayY0 + (int)Math.round(sy*(children[j].getOwner().gety() - nodesYMin));
							
							/* Make arrow to end at the oval of the node
							 */
							int deltaX = x1 - nodes [i].getX0();
							int deltaY = y1 - nodes [i].getY0();
							
							// 1. adjust end point y towards the surrounding text/oval
							if (deltaY < 0)
							{
								y1 = (int)(y1 + h * 1.0);
							}
							else
							{
								y1 = (int)(y1 - h * 1.0);
							}
							
							// 2. direction of the arrow (x,y to x1,y1)
							double theta = Math.atan(((double)deltaY)/deltaX);
							double theta2 = theta;
							if (deltaX < 0)
								theta2 += Math.PI;
							
							// Only x is pulled back along the direction; e.g. h = 12 with the
							// child straight to the right gives x1 -= 12.
							int x2 = (int)(h * 1.0 * Math.cos(theta2));
							
							// 3. pull the end point back along the direction
							x1 -= x2;
							
							// Draw arrow (with arrow head)
							GraphicsArrow arrow = new GraphicsArrow(nodes[i].getX0(), nodes[i].getY0(), x1,y1);
							arrow.draw(g, 1);
							
						}     
					}     
				}    
				// The node is drawn after the arrows leaving it, so it covers their start points.
				nodes[i].drawNodeSimple(g, LSR);
			}

			g1.drawImage(bnImage, leftInset, topInset, gui);
		}
		else
		{
			// Shown when there is no network or the last update found no data.
			g1.setColor(Color.black);
			g1.setFont(new Font("Tahoma",Font.PLAIN, 26));
			g1.drawString("Data not available", bnImagePanel.getWidth()/4, bnImagePanel.getHeight()/4 + 13);
			g1.setFont(new Font("Tahoma",Font.PLAIN, 11));
			g1.drawString(noDataMessage, bnImagePanel.getWidth()/4, bnImagePanel.getHeight()/4 + 30);
		}
	} // paintBNImage

	/**********************************
	 * paintNodePanel
	 * 
	 * Paints selected node in its own panel.
	 **********************************/
	
	public boolean paintNodePanel(JPanel nodePanel, Graphics g)
	{
		if (dataAvailable)
		{
		    // Paint node
			selectedNode.paintSingleNodeImage(nodePanel, g, controlLSR, gui.variableSet.scenario, 
					LSR, bn, false);
			return true;
		}
		else
		{
			return false;
		}
	} // paintNodePanel

	/**********************************
	 * bayesPanelMouseClicked
	 * 
	 * Selects the node under the mouse.
	 **********************************/
	public void bayesPanelMouseClicked(int x, int y, JLabel nodeLabel)
	{
		// Select new node in BN panel
		for (int i = 0; i < nodes.length; i++)
		{  
			// A click on empty space keeps the current selection.
			if (nodes[i].includes(x,y))
			{
				selectedNode.setSelected(false);
				selectedNode = nodes[i];
				selectedNode.setSelected(true);
				break;
			}
		}
	} // bayesPanelMouseClicked
}
