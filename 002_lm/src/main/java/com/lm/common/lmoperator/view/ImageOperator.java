package com.lm.common.lmoperator.view;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Loads the images of LM from the class path (com/lm/resources/images). Each call makes a new
 * Image, which the caller disposes.
 */
public class ImageOperator {
	private static final String IMAGE_PATH = "/com/lm/resources/images/";

	/**
	 * A button image of the launcher or a module window: navigation/&lt;name&gt;&lt;state&gt;.gif.
	 */
	public static Image loadNavigationMenu(String name, String state) {
		return load(IMAGE_PATH + "navigation/" + name + state + ".gif");
	}

	public static Image loadCommonImage(String name, String extension) {
		return load(IMAGE_PATH + name + "." + extension);
	}

	public static Image loadCommonIcon(String fileName) {
		return load(IMAGE_PATH + "icons/" + fileName);
	}

	/**
	 * An image from a URL (such as a patron photo) or a file path.
	 */
	public static Image getImage(String location) {
		try (InputStream in = location.contains("://") ? new URL(location).openStream() : new FileInputStream(location)) {
			return new Image(Display.getCurrent(), in);
		} catch (IOException e) {
			Logger.getLogger(ImageOperator.class).error("Cannot load image " + location, e);
			return null;
		}
	}

	private static Image load(String resource) {
		try (InputStream in = ImageOperator.class.getResourceAsStream(resource)) {
			return new Image(Display.getCurrent(), in);
		} catch (IOException e) {
			Logger.getLogger(ImageOperator.class).error("Cannot load image " + resource, e);
			return null;
		}
	}
}
