/*
 * Wraps a string into lines that fit a pixel width, then shows them one page of linesPerPage lines
 * at a time, starting at scrollOffset. The static font must be set before any instance is built,
 * since the constructor reads its height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText {

    public int width = 156;
    public int lineHeight;
    public int linesPerPage = 0;
    public int scrollOffset = 0;
    public Vector lines;
    public static Font font;
    public boolean hasText;
    public int color;

    public PagedText(int maxWidth, int linesPerPage, int color) {
        this.width = maxWidth;
        this.linesPerPage = linesPerPage;
        lines = new Vector();
        lineHeight = font.getHeight();
        this.color = color;
    }

    public final void setText(String text) {
        scrollOffset = 0;
        if (text != null) {
            wrapText(text, width);
        }
        hasText = true;
    }

    public final void paint(Graphics g, int x, int y, boolean centered) {
        g.setFont(font);
        g.setColor(color);
        for (int i = scrollOffset, end = ((lines.size() - scrollOffset < linesPerPage) ? (lines.size()) : (linesPerPage + scrollOffset)); i < end; i++) {
            String string;
            if ((string = (String) lines.elementAt(i)) == null) {
                return;
            }
            // Anchor 17 is HCENTER|TOP; 0 places the top-left corner at the point.
            g.drawString(string, 6 + x, y + lineHeight * (i - scrollOffset), (centered) ? 17 : 0);
        }
    }

    private void wrapText(String text, int width) {
        scrollOffset = 0;
        lines.removeAllElements();
        for (int i = 1; i <= text.length(); i++) {
            // The two characters slash and n force a break; they are dropped and the rest starts a
            // new line.
            if (i > 1 && text.substring(i - 2, i).equals("/n")) {
                String s = text.substring(0, i - 2);
                lines.addElement(s);
                text = text.substring(i);
                i = 0;
            }
            // Once the first i characters are too wide, the first i-1 become a line and wrapping
            // restarts at the overflowing character; i = 0 lets the increment restart at 1.
            if (i != 0 && font.stringWidth(text.substring(0, i)) > width) {
                String str = text.substring(0, i - 1);
                lines.addElement(str);
                text = text.substring(i - 1);
                i = 0;
            }
        }
        if (text.length() > 0) {
            lines.addElement(text);
        }
    }

    public final boolean hasPrevious() {
        if (scrollOffset > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasNext() {
        if (lines.size() - scrollOffset > linesPerPage) {
            return true;
        }
        return false;
    }

    public final void scroll(int direction) {
        if (hasNext() && direction == 1) {
            // Moves forward only while lines remain past this page; moving back is clamped at 0.
            scrollOffset += linesPerPage;
        }
        if (hasPrevious() && direction == -1) {
            scrollOffset -= linesPerPage;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    }

    public final boolean fitsOnPage() {
        if (lines.size() <= linesPerPage) {
            return true;
        }
        return false;
    }

    public final void removeFirstPage() {
        // Needs at least linesPerPage lines, since removeElementAt(0) throws on an empty Vector.
        for (int i = 0; i < linesPerPage; i++) {
            lines.removeElementAt(0);
        }
    }

    public final void clear() {
        lines.removeAllElements();
        hasText = false;
    }
}
