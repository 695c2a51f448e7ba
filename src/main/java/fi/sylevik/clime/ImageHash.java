/*
 * Fetches images by URL through ImageIO and caches them by URL in a table, reporting progress and
 * failures on the Gui status line. The cookie option appends the Gui's cookie to the request but
 * not to the cache key.
 */
package fi.sylevik.clime;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Loads images from URLs and keeps a cache of them.
 */
public class ImageHash {

    Hashtable DData = new Hashtable();

    Gui gui;

    public ImageHash(Gui gui) {
        this.gui = gui;
    }

    public BufferedImage getBufferedImage(String url, Boolean useCookie) {

        BufferedImage image = (BufferedImage) DData.get(url);

        if (image == null) {

            gui.showStatus(url);

            try {
                System.out.println(url);
                if (useCookie) {
                    // The cookie is joined with "&", so the given URL must already carry a query
                    // string.
                    image = ImageIO.read(new URL(url + "&cookie="
                            + gui.cookie));
                } else {
                    image = ImageIO.read(new URL(url));
                }
                gui.showStatus("");
                // The cache is replaced rather than trimmed: at 36 entries the next load empties
                // it, so it holds at most 36 images.
                if (DData.size() > 35) {
                    DData = new Hashtable();
                }
                // Failed or unreadable loads are not cached, so the next call retries them.
                if (image != null) DData.put(url, image);

            } catch (Exception e) {
                System.out.println(e);
                image = null;
            }

            if (image == null) {
                System.out.println("Failed.");
                gui.showStatus("Not found.");
            }
        }

        return image;
    }

}
