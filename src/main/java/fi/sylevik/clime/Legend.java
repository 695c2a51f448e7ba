/*
 * Builds the map legend as a 140 by 136 pixel image: a colour-bar picture loaded once from
 * Gui.legendURL, labels at its top, middle and bottom, and a unit line, then hands the image to
 * the Gui. The labels come from the Gui's selected map and variable at the moment update runs.
 */
package fi.sylevik.clime;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class Legend
{
    private Gui gui;
    private BufferedImage image;

    private int width= 140;
    private int height= 136;


    public Legend(Gui gui)
			{
				this.gui= gui;
        try
          {
            image= ImageIO.read(Gui.legendURL);
          }
				catch (Exception e)
					{
						System.out.println(e);
						image= null;
					}
      }




    public void update()
			{
				BufferedImage legend= new BufferedImage(width, height,
                                BufferedImage.TYPE_INT_RGB);
        Graphics g= legend.createGraphics();

        // Create white background
        g.setColor(Color.white);
        g.fillRect(0, 0, width+1, height+1);

        // Centres the bar horizontally; all labels are placed relative to its left and right
        // edges.
        int left= (width- image.getWidth())/ 2;
        g.drawImage(image, left, 9, gui);

				Font labelFont= new Font("Tahoma", Font.PLAIN, 11);
        g.setFont(labelFont);
        FontMetrics fm= gui.getFontMetrics(labelFont);
        g.setColor(Color.black);

        String max1;
        String max2;
        String min1;
        String min2;
        String unit;
        if (gui.getSelectedMapName().equals("Absolute change"))
          {
						double max= Double.parseDouble(gui.variableSet.getVariableScale());
						max1= "+"+ max;
						max2= "+"+ max/ 2;
						min1= "-"+ max;
						min2= "-"+ max/ 2;
            // Whole halves drop the decimals: scale 2.0 gives +2, +1, -2 and -1, while 1.0 keeps
            // +1.0 and +0.5 because its half is 0.5.
            if (max/2 % 1 ==0) // test if not .5, .25 etc.
              {
							  max1 = "+" + (int)max;
							  max2 = "+" + (int)(max/2);
							  min1 = "-" + (int)max;
							  min2 = "-" + (int)(max/2);
              }
						unit= "Unit: "+ gui.variableSet.getVariableUnit();
          }
        else
					{
						min1= "-100%";
						min2= "-50%";
						max1= "+100%";
						max2= "+50%";
						unit= "Compared to current level";
					}
				// Left labels end at the bar's left edge and right labels start one pixel past its
				// right edge; baselines 14, 63 and 113 mark top, middle and bottom.
				g.drawString(min1, left- fm.stringWidth(min1), 14);
				g.drawString(min2, left- fm.stringWidth(min2), 63);
				g.drawString("0", left- fm.stringWidth("0"), 113);
				g.drawString(max1, left+image.getWidth()+1, 14);
				g.drawString(max2, left+image.getWidth()+1, 63);
				g.drawString("0", left+image.getWidth()+1, 113);
				g.drawString(unit, width/2- fm.stringWidth(unit)/2, 133);

        gui.setLegend(legend);
			}


}
