/*
 * Builds real images with ImageIO and runs them through ImageResizer and ImageOverlay, checking
 * output sizes and sampled pixel colours. image draws a picture filled with one colour, while in
 * and read move bytes to and from streams. Resizing fits the image in the box and fills the rest
 * with background, translucent PNG input is accepted, and getSize reads dimensions or gives null
 * for data that is not an image. Cropping and overlaying give the expected sizes.
 */
package com.ibm.lconn.core.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Resizing, cropping and overlaying real PNG and JPEG data. */
class ImageTest {

	/** A width x height image: red, or translucent red on transparency when alpha. */
	static byte[] image(int width, int height, String format, boolean alpha) throws Exception {
		BufferedImage img = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// An alpha of 128 is about half opacity, so the PNG carries partial transparency.
		g.setColor(alpha ? new Color(255, 0, 0, 128) : Color.RED);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static BufferedImage read(ByteArrayOutputStream out) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	static InputStream in(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	@Test
	void resizeKeepsRatioOnBackground() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 200×100 image fits a 50×50 box at a quarter scale, giving 50×25 centred with bands of
		// about 12 pixels above and below. So pixel (25,2) falls in the light band and (25,25) in
		// the red, where green is near 0.
		ImageResizer.resizeImage(in(image(200, 100, "jpeg", false)), out, 50, 50);
		BufferedImage small = read(out);
		assertEquals(new Dimension(50, 50), new Dimension(small.getWidth(), small.getHeight()));
		assertTrue(new Color(small.getRGB(25, 2)).getGreen() > 200, "white band above");
		assertTrue(new Color(small.getRGB(25, 25)).getGreen() < 60, "red in the middle");

		// a translucent PNG still gives a JPEG, flattened on the background
		out.reset();
		// A 64×64 translucent PNG scaled into a 32×32 box.
		ImageResizer.resizeImage(in(image(64, 64, "png", true)), out, 32, 32);
		assertEquals(32, read(out).getWidth());
		out.reset();
		// The longer overload takes an explicit background colour, here white.
		ImageResizer.resizeImage(in(image(64, 64, "png", true)), out, 32, 32, 0, 0, Color.WHITE, -1);
		assertEquals(32, read(out).getHeight());
		out.reset();
		// The stepwise resize brings 400×400 down to 40 pixels wide.
		ImageResizer.resizeImageStepwise(in(image(400, 400, "png", true)), out, 40, 40);
		assertEquals(40, read(out).getWidth());
		// a translucent PNG already at the target size gives a JPEG too
		byte[] same = ImageResizer.resizeImageStepwise(image(32, 32, "png", true), 32, 32, Color.WHITE, -1, 100000);
		assertEquals(32, ImageIO.read(in(same)).getWidth());

		assertEquals(new Dimension(200, 100), ImageResizer.getSize(in(image(200, 100, "png", false))));
		// Bytes that are not an image give null rather than an exception.
		assertNull(ImageResizer.getSize(in("not an image".getBytes())));
	}

	@Test
	void cropAndOverlay() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Crop fractions from 0.25 to 0.75 of a 100×100 image select the central 50×50, scaled to
		// 20×20, so the centre pixel stays red.
		ImageResizer.resizeAndCrop(in(image(100, 100, "png", false)), out, 20, 20, 0.25, 0.25, 0.75, 0.75);
		BufferedImage cropped = read(out);
		assertEquals(20, cropped.getWidth());
		assertTrue(new Color(cropped.getRGB(10, 10)).getRed() > 200);

		out.reset();
		// A 10×10 PNG goes over a 40×30 JPEG, and the output keeps the second image's size.
		ImageOverlay.overlayImage(in(image(10, 10, "png", false)), in(image(40, 30, "jpeg", false)), out);
		BufferedImage overlaid = read(out);
		assertEquals(new Dimension(40, 30), new Dimension(overlaid.getWidth(), overlaid.getHeight()));
	}
}
