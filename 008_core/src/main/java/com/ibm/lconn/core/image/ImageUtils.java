package com.ibm.lconn.core.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageUtils {

	private static final Logger logger = Logger.getLogger(ImageUtils.class.getName());

	/**
	 * JPEG compression quality bounds used by ImageWriteParam: 0 is smallest output, 1 is best
	 * quality.
	 */
	public static final float MAX_COMPRESSION = 0;

	public static final float MAX_QUALITY = 1;

	/**
	 * Gets the image type of the input stream
	 */
	public static String getImageType(InputStream is) throws IOException {
		// Returns the format name of the first matching reader, for example "JPEG", or null when
		// no reader recognises the data.
		final ImageInputStream iis = ImageIO.createImageInputStream(is);
		try {
			final Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext())
				return null;

			final ImageReader reader = (ImageReader) readers.next();
			if (logger.isLoggable(Level.FINER))
				logger.exiting(ImageUtils.class.getSimpleName(), "getImageType(InputStream)", reader.getFormatName());
			return reader.getFormatName();
		} finally {
			if (iis != null)
				iis.close();
		}
	}

	/**
	 * Write JPEG image with maximum quality.
	 * @param img
	 * @param os
	 * @throws IOException
	 */
	public static void writeHighQualityJpeg(BufferedImage img, OutputStream os) throws IOException {
		float quality = MAX_QUALITY; // the valid values are between 0 (highest compression) to 1
										// (max quality)
		writeJpeg(img, os, quality);
	}

	/**
	 * 
	 * @param img
	 * @param outputStream
	 * @param jpegQuality float between ImageUtils.MAX_COMPRESSION and ImageUtils.MAX_QUALITY
	 * @throws IOException
	 */
	static void writeJpeg(BufferedImage img, OutputStream outputStream, float jpegQuality) throws IOException {
		// Find a jpeg writer
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();

		try {
			ImageWriteParam iwp = writer.getDefaultWriteParam();
			// MODE_EXPLICIT must be set first; otherwise setCompressionQuality throws
			// IllegalStateException.
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			iwp.setCompressionQuality(jpegQuality); // a float between 0 and 1

			// Writes no thumbnails and no metadata, so the writer's defaults apply.
			IIOImage image = new IIOImage(img, null, null);
			MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(outputStream);
			writer.setOutput(ios);
			try {
				writer.write(null, image, iwp);
			} finally {
				ios.close();
			}
		} finally {
			// Disposal runs even when write fails, releasing the writer's resources.
			if (writer != null)
				writer.dispose();
		}
	}
}
