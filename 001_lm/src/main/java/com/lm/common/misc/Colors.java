/*
 * Defines fifteen shared SWT colors as RGB constants, each fetched through SWTResourceManager
 * rather than built directly. The static initializer runs on the first use of any member, so all
 * fifteen colors are created together at that point. Each constant is marked deprecated, so
 * referencing it raises a compiler warning.
 */
package com.lm.common.misc;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.graphics.Color;

public class Colors {
	/**
	 * Components are red, green and blue from 0 to 255. DarkGrey's components (218) are higher
	 * than Grey's (208), so DarkGrey is the lighter of the two.
	 */
	@Deprecated public static final Color Black = SWTResourceManager.getColor(0, 0, 0);
	@Deprecated public static final Color White = SWTResourceManager.getColor(255, 255, 255);
	@Deprecated public static final Color Grey = SWTResourceManager.getColor(208, 208, 208);
	@Deprecated public static final Color DarkGrey = SWTResourceManager.getColor(218, 218, 218);
	@Deprecated public static final Color Sky = SWTResourceManager.getColor(230, 255, 255);
	@Deprecated public static final Color Red = SWTResourceManager.getColor(255, 0, 0);
	@Deprecated public static final Color Blue = SWTResourceManager.getColor(0, 0, 255);
	@Deprecated public static final Color LightPurple = SWTResourceManager.getColor(222, 158, 255);
	@Deprecated public static final Color LightPink = SWTResourceManager.getColor(255, 158, 255);
	@Deprecated public static final Color LightBlue = SWTResourceManager.getColor(158, 158, 255);
	@Deprecated public static final Color LightCyan = SWTResourceManager.getColor(158, 255, 255);
	@Deprecated public static final Color LightGreen = SWTResourceManager.getColor(158, 255, 158);
	@Deprecated public static final Color LightYellow = SWTResourceManager.getColor(255, 255, 158);
	@Deprecated public static final Color LightOrange = SWTResourceManager.getColor(255, 222, 158);
	@Deprecated public static final Color LightRed = SWTResourceManager.getColor(255, 158, 158);
}
