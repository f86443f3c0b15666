/*
 * Draws frames cut from a sheet image laid out in rows of equal cells, and steps through named
 * frame sequences. Each draw clips to one cell and draws the whole sheet shifted so that only that
 * frame shows, then restores the full-screen clip. Sequences are rows of frame numbers with one
 * position counter each. A non-looping sequence hands control back to the sequence that was
 * current before it once it wraps.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
    public int[][] sequences;
    public int[] frameIndex;
    public boolean[] loopFlags;
    public int screenX;
    public int screenY;
    /**
     * When 1, drawing is further clipped to a fixed 24 by 40 box at (76, 76).
     */
    public int clipEnabled;
    public int drawFlags;
    public int columns;
    public int sequenceCount;
    public int currentSequence;
    public int previousSequence;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this(frameWidth, frameHeight);
        setImage(image);
    }

    public Sprite(int frameWidth, int frameHeight) {
        this.drawFlags = 0;
        this.clipEnabled = 0;
        this.sequenceCount = 0;
        this.currentSequence = 0;
        this.previousSequence = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final void releaseImage() {
        image = null;
    }

    public final boolean hasImage() {
        if (image != null) {
            return true;
        }
        return false;
    }

    public final void setImage(Image image) {
        if (this.image != null) {
            this.image = null;
        }
        this.image = image;
        // Frames per sheet row, e.g. a 320-pixel-wide image with 32-pixel frames gives 10.
        columns = this.image.getWidth() / frameWidth;

        this.image.getHeight();
    }

    private void drawFrame(Graphics g, int frameNo) {
        // Frame numbers run row by row, e.g. frame 13 with 10 columns is column 3, row 1.
        drawCell(g, screenX, screenY, frameNo % columns, frameNo / columns);
    }

    private void drawCell(Graphics g, int destX, int destY, int frameX, int frameY) {
        g.setClip(destX, destY, frameWidth, frameHeight);
        if (clipEnabled == 1) {
            g.clipRect(76, 76, 24, 40);
        }
        if (drawFlags == 0) {
            // Anchor 20 is TOP | LEFT, so the sheet's corner lands frameX and frameY cells up and
            // left of the destination.
            g.drawImage(image, destX - frameX * frameWidth, destY - frameY * frameHeight, 20);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(image, destX - frameX * frameWidth, destY - frameY * frameHeight, 20, drawFlags);
        }
        g.setClip(0, 0, GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
    }

    public final void drawAt(Graphics g, int x, int y, int frameNo) {
        // Subtracts the offset here, whereas drawFrame uses screenX and screenY, which setPosition
        // has already offset.
        drawCell(g, x - offsetX, y - offsetY, frameNo % columns, frameNo / columns);
    }

    public final void drawSequence(Graphics g, int seqIndex) {
        drawFrame(g, sequences[seqIndex][frameIndex[seqIndex]]);
    }

    public final void drawCurrent(Graphics g) {
        drawFrame(g, sequences[currentSequence][frameIndex[currentSequence]]);
    }

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void setSequences(int[][] sequences, boolean[] loopFlags) {
        this.loopFlags = loopFlags;
        this.sequences = sequences;
        sequenceCount = sequences.length;
        frameIndex = new int[sequenceCount];
    }

    public final void setSequence(int seqIndex) {
        // An out-of-range index is only printed, and it is still made current.
        if (seqIndex > sequenceCount - 1) {
            System.out.println("num out of sequence");
        }
        previousSequence = currentSequence;
        currentSequence = seqIndex;
    }

    public final void setPosition(int x, int y) {
        screenX = x - offsetX;
        screenY = y - offsetY;
    }

    public final void advanceFrame(int seqIndex) {
        // The position wraps modulo the sequence length, e.g. index 7 of an 8-frame sequence
        // becomes 0.
        frameIndex[seqIndex] = (frameIndex[seqIndex] + 1) % sequences[seqIndex].length;
        // non-looping sequences fall back to the previous one once they wrap
        if (!loopFlags[seqIndex] && frameIndex[seqIndex] == 0) {
            setSequence(previousSequence);
        }
    }

    public final void advanceCurrent() {
        advanceFrame(currentSequence);
    }
}
