// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only fillTriangle,
// which fills through MIDP's Graphics.fillTriangle in the colour's RGB part (alpha is dropped).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The real DirectGraphics is an interface, not a class.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        graphics.setColor(argbColor & 0xFFFFFF);
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
}
