/*
 * Draws and measures newline-separated text in one bold proportional font and a fixed colour.
 * drawString and stringWidth both split the text with line(): the first stacks the lines one font
 * height apart, and the second returns the widest line's width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Indexed directly by drawString's anchor argument, so only 0 to 2 are accepted.
     */
    private static final int[] anchors = new int[]{Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.TOP | Graphics.HCENTER};
    private Font font;
    private int color;

    public TextRenderer(int size, int color) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        this.color = color;
    }

    // Draws each '\n'-separated line, the first one's top at y; anchor 0 = left, 1 = right, 2 = centred on x.
    public final void drawString(String text, int x, int y, int anchor, Graphics g) {
        g.setColor(this.color);
        g.setFont(this.font);
        int start = 0;
        int end;
        do {
            // Once no '\n' remains, indexOf returns -1, so line() takes the rest of the text and
            // the loop stops after this pass.
            end = text.indexOf('\n', start);
            g.drawString(line(text, start, end), x, y, anchors[anchor]);
            y += this.font.getHeight();
            start = end + 1;
        } while (end >= 0);
    }

    public final int getHeight() {
        return this.font.getHeight();
    }

    public final int stringWidth(String text) {
        int widest = 0;
        int start = 0;
        int end;
        do {
            end = text.indexOf('\n', start);
            // For "ab\nabcd", both lines are measured and the width of "abcd" is returned.
            widest = Math.max(widest, this.font.stringWidth(line(text, start, end)));
            start = end + 1;
        } while (end >= 0);
        return widest;
    }

    private static String line(String text, int start, int end) {
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }
}
