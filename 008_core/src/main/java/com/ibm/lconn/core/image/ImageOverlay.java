package com.ibm.lconn.core.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Composites a foreground image onto the top right corner of a background and writes the result as
 * JPEG.
 */
public class ImageOverlay {
    private static final Logger logger = Logger
            .getLogger(ImageOverlay.class.getName());

    /**
     * Overlay one image onto another at the top right of the image.
     * 
     * @param foregroundStream the image to draw on top
     * @param backgroundStream the image to draw underneath
     * @param outputStream receives the result as JPEG
     */
    public static void overlayImage(InputStream foregroundStream,
            InputStream backgroundStream, OutputStream outputStream) {
        // Null input writes nothing and raises nothing.
        if ((foregroundStream == null) || (backgroundStream == null)) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, ImageOverlay.class.getSimpleName() + ":overlayImage:null"); 
            }
            return;
        }

        // Every failure is logged rather than thrown, so callers cannot tell a failed write from a
        // successful one. ImageIO.read returns null for data no reader recognises, and the later
        // dereference ends in the generic catch.
        try {
            BufferedImage foregroundImg = ImageIO.read(foregroundStream);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "foreground image info: " + foregroundImg.toString());
            }

            BufferedImage backgroundImg = ImageIO.read(backgroundStream);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "background image info: " + backgroundImg.toString());
            }
            
            BufferedImage overlaid = overlay(backgroundImg, foregroundImg);
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "output (overlayed) image info: " + overlaid.toString());
            }

            // The canvas has no alpha channel, which matches JPEG.
            ImageIO.write(overlaid, "jpeg", outputStream);
        } catch (IOException e) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, e.getMessage(), e);
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, e.getMessage(), e);
            }
        }
    }

    /**
     * Overlay one image onto another.
     * 
     * @param backgroundImg the image drawn underneath
     * @param foregroundImg the image drawn at the top right
     * @return The image which results from the foreground being overlaid onto
     *         the background.
     */
    private static BufferedImage overlay(BufferedImage backgroundImg,
            BufferedImage foregroundImg) {
        // The output always takes the background's size. The foreground is right-aligned at x =
        // bWidth - fWidth: for a 200-wide background and a 50-wide foreground that is x = 150. A
        // wider foreground gets a negative x, and its left part is clipped, as is anything below
        // the background's height.
        int fWidth = foregroundImg.getWidth();
        int bWidth = backgroundImg.getWidth();
        int height = backgroundImg.getHeight();

        // New RGB pixels start black, so transparent areas of the background come out black.
        // Foreground alpha still blends over the background.
        BufferedImage buffered = new BufferedImage(bWidth, height,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = buffered.createGraphics();
        
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The background is drawn first so the foreground lands on top.
        g2d.drawImage(backgroundImg, 0, 0, null);
        g2d.drawImage(foregroundImg, bWidth - fWidth, 0, null);

        // Releases the graphics context only after both images are drawn.
        g2d.dispose();
        return buffered;
    }
}
