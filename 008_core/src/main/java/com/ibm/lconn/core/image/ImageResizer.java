package com.ibm.lconn.core.image;

import com.ibm.lconn.core.file.LCTempFile;
import com.ibm.lconn.core.file.LCTempFileManager;
import com.ibm.lconn.core.file.LCTempFileManagerFactory;
import com.ibm.lconn.core.io.LConnIOUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Static helpers that decode an image, scale it onto a canvas filled with a background colour, and
 * write the result, mostly as JPEG. Failures are logged rather than thrown, so callers get empty
 * or partial output.
 */
public class ImageResizer {

	private static final Logger logger = Logger.getLogger(ImageResizer.class.getName());

	public static final Color DEFAULT_COLOR = Color.WHITE;

	/**
	 * Read an image from the input stream and write the resized image to the outputstream
	 * @param is
	 * @param os
	 * @param width
	 * @param height
	 * @param backgroundColor
	 */
	public static void resizeImage(InputStream is, OutputStream os, int width, int height, Color backgroundColor) {
		// A colour model of -1 means "choose from the source": ARGB for translucent images, RGB
		// otherwise.
		resizeImage(is, os, width, height, backgroundColor, -1);
	}

	public static void resizeImage(InputStream is, OutputStream os, int width, int height, Color backgroundColor, String outputType) {
		resizeImage(is, os, width, height, backgroundColor, outputType, -1);
	}

	public static void resizeImage(InputStream is, OutputStream os, int width, int height, Color backgroundColor, int colorModel) {
		resizeImage(is, os, width, height, backgroundColor, "jpeg", colorModel);
	}

	public static void resizeImage(InputStream is, OutputStream os, int width, int height, Color backgroundColor, String outputType,
			int colorModel) {
		// Preferred offsets of 0 centre the scaled image on both axes.
		resizeImage(is, os, width, height, 0, 0, backgroundColor, outputType, colorModel);
	}

	public static void resizeImage(InputStream is, OutputStream os, int width, int height, int preferredX, int preferredY, Color backgroundColor,
			String outputType, int colorModel) {
		if (is == null) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, ImageResizer.class.getSimpleName() + ":resizeImage:null");
			return;
		}
		try {
			// ImageIO.read returns null when no reader accepts the data; the NullPointerException
			// that follows lands in the generic catch below.
			BufferedImage oBI = ImageIO.read(is);
			BufferedImage cBI = resize(oBI, width, height, preferredX, preferredY, backgroundColor, colorModel);
			ImageIO.write(cBI, outputType, os);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * Read the image from the LCTempFile, but write it in high-quality JPEG.
	 * @param file
	 * @param os
	 * @param width
	 * @param height
	 * @param minWidthOrSquare
	 * @param minHeight
	 * @param backgroundColor
	 * @param colorModel
	 */
	public static void resizeImage(LCTempFile file, OutputStream os, int width, int height, int minWidthOrSquare, int minHeight,
			Color backgroundColor, int colorModel) {
		resizeImage(file, os, width, height, minWidthOrSquare, minHeight, 0, 0, backgroundColor, colorModel);
	}

	/**
	 * Only images whose size exactly matches width x height skip scaling. minWidthOrSquare and
	 * minHeight are logged but do not affect the result.
	 */
	public static void resizeImage(LCTempFile file, OutputStream os, int width, int height, int minWidthOrSquare, int minHeight, int preferredX,
			int preferredY, Color backgroundColor, int colorModel) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ImageResizer.class.getSimpleName(), "resizeImage",
					new Object[] { file, os, width, height, minWidthOrSquare, minHeight, backgroundColor, colorModel });
		if (file == null)
			return;

		boolean square = width == height; // the target size is a square
		try {
			// Type detection and decoding each get their own open() call rather than sharing one
			// stream.
			InputStream typeIs = file.open();
			String type;
			try {
				type = ImageUtils.getImageType(typeIs);
			} finally {
				LConnIOUtils.closeQuietly(typeIs);
			}
			boolean isJPEG = (type != null) && type.contains("JPEG");

			InputStream imageIs = file.open();
			BufferedImage oBI;
			try {
				oBI = ImageIO.read(imageIs);
			} finally {
				LConnIOUtils.closeQuietly(imageIs);
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "input image type: " + oBI.getType());
			}

			int inputX = oBI.getWidth();
			int inputY = oBI.getHeight();

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "inputX: " + inputX + ", inputY: " + inputY);
			}

			if (inputX == width && inputY == height) { // image matches the size we want
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "input image size matches target size exactly");
				// An exact-size JPEG is copied byte for byte, which avoids a second lossy encode.
				if (isJPEG) { // don't re-write a JPEG, just copy it to the output

					InputStream copyIs = file.open();
					try {
						LConnIOUtils.copy(os, copyIs);
					} finally {
						LConnIOUtils.closeQuietly(copyIs);
					}
				} else { // re-encode a non-JPEG image as JPEG
					// Even at the same size, a non-JPEG is redrawn over the background colour so
					// it can be encoded as JPEG.
					ImageUtils.writeHighQualityJpeg(resize(oBI, inputX, inputY, preferredX, preferredY, backgroundColor, colorModel), os);
				}
			} else {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "input image size does not match target or min size, calling resizer");
				// the image needs to be resized...
				if (square && (inputX != inputY)) {
					// if the image is rectangular, resize to a square using the larger target side
					int max = Math.max(width, height);
					ImageUtils.writeHighQualityJpeg(resize(oBI, max, max, preferredX, preferredY, backgroundColor, colorModel), os);
				} else {
					// otherwise just resize to the target size
					ImageUtils.writeHighQualityJpeg(resize(oBI, width, height, preferredX, preferredY, backgroundColor, colorModel), os);
				}
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
	}

	public static void resizeImage(InputStream is, OutputStream os, int width, int height, int minWidthOrSquare, int minHeight,
			Color backgroundColor, int colorModel) {
		resizeImage(is, os, width, height, minWidthOrSquare, minHeight, 0, 0, backgroundColor, colorModel);
	}

	/**
	 * Buffers the stream into a temp file because the file-based overload opens the data more than
	 * once.
	 */
	public static void resizeImage(InputStream is, OutputStream os, int width, int height, int minWidthOrSquare, int minHeight, int preferredX,
			int preferredY, Color backgroundColor, int colorModel) {
		LCTempFile file = null;
		try {
			LCTempFileManager tempFileManager = LCTempFileManagerFactory.getInstance();
			if (tempFileManager != null) {
				file = tempFileManager.newTempFile(is);
			} else {
				// Used when no temp file manager is available. The UUID prefix meets
				// createTempFile's three-character minimum, and an empty suffix gives a name
				// without ".tmp".
				File tempFile = File.createTempFile(UUID.randomUUID().toString(), "");
				file = new LCTempFile(tempFile, is);
			}
			resizeImage(file, os, width, height, minWidthOrSquare, minHeight, preferredX, preferredY, backgroundColor, colorModel);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} finally {
			// The temp file is deleted whether the resize succeeded or failed.
			if (null != file) {
				file.delete();
			}
		}
	}

	/**
	 * Scale an image stepwise until it is close to the pixel size of the desired target before
	 * scaling the final scalefactor in one step.
	 * @param is inputstream to an image
	 * @param os outputstream
	 * @param width
	 * @param height
	 */
	public static void resizeImageStepwise(InputStream is, OutputStream os, int width, int height, Color backgroundColor) {
		resizeImageStepwise(is, os, width, height, backgroundColor, -1);
	}

	public static void resizeImageStepwise(InputStream is, OutputStream os, int width, int height, Color backgroundColor, int imageType) {
		if (is == null) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, ImageResizer.class.getSimpleName() + ":resizeImage:null");
			return;
		}
		try {
			BufferedImage oBI = ImageIO.read(is);
			BufferedImage cBI = oBI;
			int oBIWidth = oBI.getWidth();
			int oBIHeight = oBI.getHeight();

			// Unlike the byte-array version, this keeps an alpha channel for translucent sources on a
			// see-through background unless a type is given.
			if (imageType == -1)
				imageType = (oBI.getTransparency() != Transparency.OPAQUE && oBI.getTransparency() != Transparency.BITMASK
						&& backgroundColor != null && backgroundColor.getAlpha() < 255) ? BufferedImage.TYPE_INT_ARGB
						: BufferedImage.TYPE_INT_RGB;

			// Integer division, so the loop continues while either side is at least three times
			// its target. Example: 1600x1200 to 100x100 halves to 800x600, 400x300 and 200x150,
			// then stops because 200/100 is 2. A target of 0 throws ArithmeticException, which the
			// generic catch logs.
			while (oBIWidth / width > 2.0 || oBIHeight / height > 2.0) {
				// Math.max keeps each side from dropping below its target. Once one side is
				// clamped and the other keeps halving, the intermediate aspect ratio changes; the
				// final resize pads it.
				cBI = resize(cBI, Math.max(oBIWidth / 2, width), Math.max(oBIHeight / 2, height));
				oBIWidth = cBI.getWidth();
				oBIHeight = cBI.getHeight();
			}
			// The final step keeps proportions and fills the rest with the background colour.
			if (oBIWidth != width || oBIHeight != height || cBI.getColorModel().hasAlpha())
				cBI = resize(cBI, width, height, backgroundColor, imageType);

			ImageIO.write(cBI, "jpeg", os);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * Version of resizeImageStepwise working on byte arrays.
	 * 
	 * The original data is returned unchanged if it already has the target size, is a JPEG and
	 * is not larger than maxReturnBytes; otherwise it is resized and written as JPEG.
	 * 
	 * @param data
	 * @param width
	 * @param height
	 * @param backgroundColor
	 * @param imageType
	 * @param maxReturnBytes 
	 * @return the image bytes, or null on failure
	 */
	public static byte[] resizeImageStepwise(byte[] data, int width, int height, Color backgroundColor, int imageType, int maxReturnBytes) {
		if (data == null) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, ImageResizer.class.getSimpleName() + ":resizeImageStepwise:null");
			return null;
		}
		InputStream is = new ByteArrayInputStream(data);
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			BufferedImage oBI = ImageIO.read(is);
			BufferedImage cBI = oBI;
			int oBIWidth = oBI.getWidth();
			int oBIHeight = oBI.getHeight();
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Image size: " + data.length + " Max: " + maxReturnBytes);
			}

			// The original bytes are returned only when size, format and byte limit all match. A
			// negative maxReturnBytes therefore always forces a re-encode.
			if (oBIWidth == width && oBIHeight == height && isJpeg(data) && (data.length <= maxReturnBytes)) {			
				
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Original image is correct size, is not too many bytes, and is jpeg.  Using original");
				}
				
				return data;
			}

			// Defaults to opaque RGB, since the result is always written as JPEG.
			if (imageType == -1)
				imageType = BufferedImage.TYPE_INT_RGB;

			while (oBIWidth / width > 2.0 || oBIHeight / height > 2.0) {
				cBI = resize(cBI, Math.max(oBIWidth / 2, width), Math.max(oBIHeight / 2, height));
				oBIWidth = cBI.getWidth();
				oBIHeight = cBI.getHeight();
			}
			if (oBIWidth != width || oBIHeight != height || cBI.getColorModel().hasAlpha())
				cBI = resize(cBI, width, height, backgroundColor, imageType);

			ImageIO.write(cBI, "jpeg", os);
						
			byte[] result = os.toByteArray();
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Result size: " + result.length);
			}
			
			return result;
			
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
		} finally {
			LConnIOUtils.closeQuietly(is);
			LConnIOUtils.closeQuietly(os);
		}
		
		
		// Reached only after an exception; callers must handle null.
		return null;
	}

	/**
	 * Determines whether the data is a JPEG image by its detected format
	 */
	private static boolean isJpeg(byte[] data) {
		InputStream is = new ByteArrayInputStream(data);
		try {
			String type = ImageUtils.getImageType(is);
			boolean isJPEG = (type != null) && type.contains("JPEG");
			
			return isJPEG;
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, e.getMessage(), e);
		} finally {
			LConnIOUtils.closeQuietly(is);
		}
		
		// An unreadable stream is treated as not JPEG.
		return false;
	}
	
	/**
	 * Resize an image keeping the ratio constant and setting the background color when the image is
	 * non-square
	 * @param is
	 * @param os
	 * @param width
	 * @param height
	 */
	public static void resizeImage(InputStream is, OutputStream os, int width, int height) {
		resizeImage(is, os, width, height, DEFAULT_COLOR);
	}

	/**
	 * Scale an image stepwise until it is close to the pixel size of the desired target before
	 * scaling the final scalefactor in one step.
	 * @param is inputstream to an image
	 * @param os outputstream
	 * @param width
	 * @param height
	 */
	public static void resizeImageStepwise(InputStream is, OutputStream os, int width, int height) {
		resizeImageStepwise(is, os, width, height, DEFAULT_COLOR);
	}

	/**
	 * Read an image from the input stream, crop the source (if required) and write the cropped
	 * image as resized image to the outputstream
	 * @param is
	 * @param os
	 * @param width
	 * @param height
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param backgroundColor
	 */
	public static void resizeAndCrop(InputStream is, OutputStream os, int width, int height, double left, double top, double right, double bottom,
			Color backgroundColor) {
		resizeAndCrop(is, os, width, height, left, top, right, bottom, backgroundColor, -1);
	}

	public static void resizeAndCrop(InputStream is, OutputStream os, int width, int height, double left, double top, double right, double bottom,
			Color backgroundColor, int colorModel) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ImageResizer.class.getSimpleName(), "resizeAndCrop",
					new Object[] { is, os, width, height, left, top, right, bottom, backgroundColor, colorModel });
		try {
			BufferedImage oBI = ImageIO.read(is);
			BufferedImage cBI = crop(oBI, left, top, right, bottom);
			cBI = resize(cBI, width, height, backgroundColor, colorModel);

			// write as high-quality JPEG
			ImageUtils.writeHighQualityJpeg(cBI, os);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, e.getMessage(), e);
			}
		}
	}

	/**
	 * Resize and crop an image keeping the ratio constant and setting the background color when the
	 * image is non-square
	 * @param is
	 * @param os
	 * @param width
	 * @param height
	 */
	public static void resizeAndCrop(InputStream is, OutputStream os, int width, int height, double left, double top, double right, double bottom) {
		resizeAndCrop(is, os, width, height, left, top, right, bottom, DEFAULT_COLOR);
	}

	/**
	 * Returns a cropped image based on a crop area defined by the left, top, right, bottom
	 * parameter. For square source image, this is a normal crop. For non-square source image, the
	 * crop areas are added. The crop is ranging from 0 - 1.
	 * @param source BufferedImage to crop
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return cropped BufferedImage
	 */
	private static BufferedImage crop(BufferedImage source, double left, double top, double right, double bottom) {
		int cLeft, cTop, cRight, cBottom;

		// Crop fractions refer to a square of the longer side with the image centred in it, the
		// same layout resize uses. Only the shorter axis is remapped. Example: for 400x200,
		// leftOffset = 200/800 = 0.25 and factor = 2, so top 0.25 maps to 0 and bottom 0.75 maps
		// to 1.0.
		if (source.getWidth() > source.getHeight()) {
			double leftOffset = (source.getWidth() - source.getHeight()) / (source.getWidth() * 2.0);
			double factor = (double) source.getWidth() / source.getHeight();
			top = (top - leftOffset) * factor;
			bottom = (bottom - leftOffset) * factor;
		} else {
			double topOffset = (source.getHeight() - source.getWidth()) / (source.getHeight() * 2.0);
			double factor = (double) source.getHeight() / source.getWidth();
			left = (left - topOffset) * factor;
			right = (right - topOffset) * factor;
		}

		cLeft = (int) (left * source.getWidth());
		cTop = (int) (top * source.getHeight());
		cRight = (int) (right * source.getWidth());
		cBottom = (int) (bottom * source.getHeight());
		// assure that crop size does not exceed the image size to avoid exception when cropping
		// images with errornous cropping coordinates
		cLeft = (cLeft < 0) ? 0 : cLeft;
		cTop = (cTop < 0) ? 0 : cTop;
		// Right and bottom are clamped to the last pixel index, so a crop reaching 1.0 stays
		// inside the image.
		cRight = (cRight >= source.getWidth()) ? source.getWidth() - 1 : cRight;
		cBottom = cBottom >= source.getHeight() ? source.getHeight() - 1 : cBottom;
		// getType() is 0 (TYPE_CUSTOM) for some decoded images, and the BufferedImage constructor
		// rejects that type.
		int imgType = source.getType() > 0 ? source.getType() : BufferedImage.TYPE_INT_RGB;
		// A crop with zero or negative width or height makes this constructor throw
		// IllegalArgumentException.
		final BufferedImage crop = new BufferedImage(cRight - cLeft, cBottom - cTop, imgType);
		Graphics2D g = crop.createGraphics();
		g.drawImage(source, 0, 0, crop.getWidth() + 1, crop.getHeight() + 1, cLeft, cTop, cRight, cBottom, null);
		g.dispose();

		return crop;
	}

	/**
	 * Returns an resized image. When the aspect ratio of the target size differs from the aspect
	 * ratio of the source, the background color is set. The images are auto-centered according to
	 * the aspect-difference.
	 * @param source BufferedImage to resize
	 * @param height
	 * @param width
	 * @param backgroundColor
	 * @param colorModel
	 * @return resized BufferedImage
	 */
	private static BufferedImage resize(BufferedImage source, int width, int height, Color backgroundColor, int colorModel) {
		return resize(source, width, height, 0, 0, backgroundColor, colorModel);
	}

	/**
	 * Returns an resized image. When the aspect ratio of the target size differs from the aspect
	 * ratio of the source, the background color is set. The images are auto-centered according to
	 * the aspect-difference.
	 * @param source BufferedImage to resize
	 * @param width
	 * @param height
	 * @param preferredX If < 0, the resized image will be located on the left. If 0, the resized image will be centered horizontally.  If > 0, the resized image will be on the right.
	 * @param preferredY If < 0, the resized image will be located on the top. If 0, the resized image will be centered vertically.  If > 0, the resized image will be on the bottom.
	 * @param backgroundColor
	 * @param colorModel
	 * 
	 * @return resized BufferedImage
	 */
	private static BufferedImage resize(BufferedImage source, int width, int height, int preferredX, int preferredY, Color backgroundColor,
			int colorModel) {
		int imgColorModel;
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		// The source is placed on a square canvas of its longer side, which is then mapped onto
		// width x height. Proportions are kept only when the target is square.
		int maxSide = (sourceWidth > sourceHeight) ? sourceWidth : sourceHeight;

		// The canvas is filled with the background first, so only a see-through background keeps
		// alpha (JPEG cannot be written from an ARGB image).
		if (colorModel == -1)
			imgColorModel = (source.getTransparency() != Transparency.OPAQUE && source.getTransparency() != Transparency.BITMASK
					&& backgroundColor != null && backgroundColor.getAlpha() < 255) ? BufferedImage.TYPE_INT_ARGB
					: BufferedImage.TYPE_INT_RGB;
		else
			imgColorModel = colorModel;

		final BufferedImage img = new BufferedImage(width, height, imgColorModel);
		Graphics2D g = img.createGraphics();

		// select hi-quality image rendering
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Example: a 400x200 source and a 100x100 target give maxSide 400 and scale 0.25. The
		// image is drawn at y = 100, leaving 25-pixel background bands above and below.
		g.scale((double) width / maxSide, (double) height / maxSide);
		g.setColor(backgroundColor);
		// Fills the whole canvas first, so padding areas get the background colour.
		g.fillRect(0, 0, maxSide, maxSide);

		// Passing backgroundColor here also paints it behind transparent source pixels, which
		// flattens alpha onto the background.
		g.drawImage(source, (preferredX == 0) ? (maxSide - sourceWidth) / 2 : (preferredX < 0) ? 0 : (maxSide - sourceWidth),
				(preferredY == 0) ? (maxSide - sourceHeight) / 2 : (preferredY < 0) ? 0 : (maxSide - sourceHeight), backgroundColor, null);
		g.dispose();
		return img;
	}

	/**
	 * Returns an image scaled to the given width and height without keeping the aspect ratio.
	 * @param source BufferedImage to resize
	 * @param width
	 * @param height
	 * @return resized BufferedImage
	 */
	private static BufferedImage resize(BufferedImage source, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int imgColorModel = (source.getTransparency() != Transparency.OPAQUE && source.getTransparency() != Transparency.BITMASK) ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB;
		final BufferedImage img = new BufferedImage(width, height, imgColorModel);
		Graphics2D g = img.createGraphics();

		// select hi-quality image rendering
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.scale((double) width / sourceWidth, (double) height / sourceHeight);
		g.drawImage(source, 0, 0, sourceWidth, sourceHeight, null);
		g.dispose();
		return img;
	}

	/**
	 * An image is compatible if it 'matches' the local environment's color model
	 * @param image
	 * @return
	 */
	@SuppressWarnings("unused")
	private static BufferedImage toCompatibleImage(BufferedImage image) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// A headless environment has no screen configuration, so the image is returned unchanged.
		if (ge.isHeadlessInstance()) {
			return image;
		}

		GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();

		if (image.getColorModel().equals(gc.getColorModel())) {
			return image;
		}

		BufferedImage newImage = gc.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
		Graphics2D g2d = (Graphics2D) newImage.getGraphics();
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();

		return newImage;
	}

	/**
	 * Gets the size of the image Returns the Dimension of the image; null if the image can't be
	 * parsed
	 * @param is
	 */
	public static Dimension getSize(InputStream is) {
		Dimension size = null;
		try {
			BufferedImage oBI = ImageIO.read(is);
			if (oBI != null) {
				int h, w;
				h = oBI.getHeight();
				w = oBI.getWidth();
				size = new Dimension();
				size.setSize(w, h);
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, e.getMessage(), e);
			}
		}
		return size;
	}
}
