// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the call that
// SpriteRenderer.drawTriangle makes, answered through plain MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }
}
