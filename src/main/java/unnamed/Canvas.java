package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing target: a wrapper around one javax.microedition.lcdui.Graphics (the screen's,
 * or an off-screen image's after bind). Colours are 0xRRGGBB; a high alpha byte is ignored.
 */
public final class Canvas {
    public Graphics graphics;

    public void bind(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void setColor(int rgb) {
        graphics.setColor(rgb & 0xFFFFFF);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * The outline of the ellipse inside the box (x, y, width, height).
     */
    public void drawCircle(int x, int y, int width, int height) {
        graphics.drawArc(x, y, width, height, 0, 360);
    }
}
