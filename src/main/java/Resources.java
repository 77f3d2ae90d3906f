/*
 * Keeps the game's shared static state: one random generator, screen-size flags, fixed RGB
 * colours, three text renderers and helpers for images, record-store saves, big-endian integers
 * and accent-coloured outlines. loadResources reads Scene.screenWidth, so it must run after the
 * screen size is known and before anything uses the fonts, smallScreen, titleHeight or
 * promptHeight, which stay null or zero until then. readRecord and writeRecord treat each store
 * name as holding its data in record 1. readInt and writeInt pack four-byte fields inside those
 * record arrays.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Resources {
    public static Random random = new Random();
    public static Calendar clock;
    public static boolean smallScreen;
    public static int titleHeight;
    public static int promptHeight;

    // dark fills under the white fonts
    public static final int backgroundColor = 0x101828;
    public static final int bgColor = 0x1c2c48;
    public static final int colorBackground = 0x1c2c48;
    public static final int statsBackColor = 0x1c2c48;
    public static final int statusBgColor = 0x101828;
    public static final int colorBand = 0x2c4470;
    public static final int colorPanel = 0x5a3418;
    public static final int panelColor = 0x28385c;
    public static final int barColor = 0x28385c;
    public static final int headerColor = 0x3c5c94;
    public static final int rowColor = 0x2c4470;
    public static final int cursorColor = 0x3c6cb4;
    public static final int highlightColor = 0x3c6cb4;
    public static final int accentColor = 0x48c048;
    public static final int colorAccent = 0xffcc33;
    public static final int alertColor = 0xe83c3c;
    public static final int borderColor = 0x404040;
    // light fill under the dark font
    public static final int fillColor = 0xfff4d0;
    public static final int skyColor = 0x88ccf8;
    public static final int groundColor = 0x50a83c;

    public static TextRenderer largeFont;
    public static TextRenderer smallFont;
    public static TextRenderer font;

    public static void loadResources() {
        // The two larger-purpose renderers draw white text for the dark fills. The third draws
        // near-black text (0x202020) for use on fillColor.
        largeFont = new TextRenderer(Font.SIZE_MEDIUM, 0xffffff);
        smallFont = new TextRenderer(Font.SIZE_SMALL, 0xffffff);
        font = new TextRenderer(Font.SIZE_SMALL, 0x202020);
        // Screens narrower than 176 pixels count as small: a width of 128 gives true, and 176
        // gives false.
        smallScreen = Scene.screenWidth < 176;
        titleHeight = largeFont.getHeight();
        promptHeight = smallFont.getHeight();
    }

    public static Image loadImage(String path) {
        try {
            // On IOException the stack trace is printed and null is returned, so callers must
            // handle a missing image as null.
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // One record store per name, holding one record.
    public static byte[] readRecord(String name) {
        try {
            // With create set to false, a store that does not exist yet throws
            // RecordStoreException, which is caught below. A null result therefore means either no
            // store or an empty store.
            RecordStore store = RecordStore.openRecordStore(name, false);
            // MIDP record IDs start at 1, so record 1 is the first record that writeRecord added.
            byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public static void writeRecord(byte[] data, String name) {
        RecordStore store = null;
        try {
            // Passing true creates the store on the first save. The first write adds record 1, and
            // later writes overwrite it in place, so the store keeps a single record.
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                // data must not be null: data.length would throw NullPointerException, which the
                // catch below does not handle.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            // A failed save is only printed, so the caller gets no sign that nothing was written.
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the store even when add or set failed. Errors from
                // closing are ignored.
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    public static int readInt(int offset, byte[] data) {
        // Reads big-endian, most significant byte first. Masking with 0xff stops sign extension:
        // bytes 00 00 04 D2 give 1234, while an unmasked 0xD2 would become negative and fill the
        // upper bits.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    /**
     * The inverse of readInt. Each (byte) cast keeps the low eight bits of its shift. The array
     * needs four bytes from offset onward, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void writeInt(int value, int offset, byte[] data) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    // A short line on each side of a centred title or selected item.
    public static void drawTextHighlight(int centerX, int centerY, int textWidth, Graphics g) {
        int gap = (textWidth >> 1) + 6;
        g.setColor(colorAccent);
        g.drawLine(centerX - gap - 16, centerY, centerX - gap, centerY);
        g.drawLine(centerX + gap, centerY, centerX + gap + 16, centerY);
    }

    public static void drawBorder(int inset, Graphics g) {
        g.setColor(colorAccent);
        // drawRect covers width+1 pixels, so the -1 keeps the right and bottom edges on screen,
        // and inset<<1 removes the inset from both sides. Inset 2 on a 176-wide screen gives width
        // 171, with the last column at 173.
        g.drawRect(inset, inset, Scene.screenWidth - 1 - (inset << 1), Scene.screenHeight - 1 - (inset << 1));
    }
}
