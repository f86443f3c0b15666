/*
 * Holds packed frame data and creates each frame's Image only when drawFrame first needs it, then
 * reuses the cached Image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LazyImageSet {

    public byte[] packedData;
    public int[][] frameRects;
    public Image[] images;
    public boolean[] loaded;
    public int displayMode;

    public LazyImageSet(byte[] data, int[][] rects, GameScreen gs) {
        displayMode = 0;
        int frameCount = rects.length;
        packedData = data;
        frameRects = rects;
        images = new Image[frameCount];
        loaded = new boolean[frameCount];
    }

    private void loadImage(int index) {
        if (images[index] == null) {
            images[index] = ResourceUtil.createImageFromBytes(index, frameRects, packedData);
        }
        loaded[index] = true;
    }

    public final void drawFrame(Graphics g, int x, int y, int index) {
        // Out-of-range indexes draw nothing, so callers may pass any int.
        if (index >= loaded.length || index < 0) {
            return;
        }
        g.setClip(0, 0, 300, GameScreen.SCREEN_HEIGHT);
        if (!loaded[index]) {
            loadImage(index);
        }

        if (displayMode == 1) {
            g.setClip(76, 76, 24, 35);
        }
        // Anchor 33 is HCENTER|BOTTOM, so (x, y) marks the frame's bottom centre.
        g.drawImage(images[index], x, y, 33);
        // Restores the full clip so later drawing isn't cut to the mode 1 rectangle.
        if (displayMode == 1) {
            g.setClip(0, 0, 300, GameScreen.SCREEN_HEIGHT);
        }
    }
}
