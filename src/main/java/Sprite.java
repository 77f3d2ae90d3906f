/*
 * Frame animation over a sprite sheet whose frames are stacked vertically, each as wide as the
 * sheet. advance steps the frame on a wall-clock timer and applies an end-of-range rule. reset and
 * setRange restart playback, and draw or drawWithPair copy the current frame's region, mirrored
 * when asked.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private Image sheet;
    public boolean visible;
    private int frame;
    private int frameCount;
    private int frameDelay;
    private int frameHeight;
    private int frameWidth;
    private int startFrame;
    private int endFrame;
    private long lastFrameTime;
    private boolean timerStarted;

    public Sprite(Image sheet, int frameHeight, int frameDelay) {
        this.sheet = sheet;
        this.frameHeight = frameHeight;
        this.frameWidth = sheet.getWidth();
        this.frameDelay = frameDelay;
        // A sheet 384 pixels high with 64-pixel frames gives 6 frames, numbered 0..5; integer
        // division drops any partial frame at the bottom.
        this.frameCount = sheet.getHeight() / frameHeight;
        this.startFrame = 0;
        this.endFrame = this.frameCount - 1;
        this.frame = this.startFrame;
        this.visible = true;
    }

    public final void advance(int mode) {
        if (this.visible) {
            // The first advance after a reset only starts the clock, so timing counts from the
            // first frame actually shown.
            if (!this.timerStarted) {
                this.lastFrameTime = System.currentTimeMillis();
                this.timerStarted = true;
            }

            // frameDelay is in 10 ms units and must be exceeded, so delay 6 needs at least 70 ms
            // since the last step.
            if ((System.currentTimeMillis() - this.lastFrameTime) / 10L > this.frameDelay) {
                // Mode 2 keeps the clock running but holds the frame. Mode 0 loops back to
                // startFrame, 1 sticks on endFrame, and 3 hides the sprite on endFrame.
                if (mode != 2) {
                    ++this.frame;
                }

                this.lastFrameTime = System.currentTimeMillis();
            }

            if (this.frame > this.endFrame && mode == 0) {
                this.frame = this.startFrame;
            } else if (this.frame > this.endFrame && mode == 1) {
                this.frame = this.endFrame;
            } else if (this.frame > this.endFrame && mode == 3) {
                this.visible = false;
                this.frame = this.endFrame;
            }

        }
    }

    public final void setFrameDelay(int delay) {
        this.frameDelay = delay;
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Plays only frames start..end and restarts from start. Both must lie within 0..frameCount-1,
     * because drawing reads frame*frameHeight from the sheet.
     */
    public final void setRange(int start, int end) {
        this.startFrame = start;
        this.endFrame = end;
        this.reset();
    }

    public final void reset() {
        this.frame = this.startFrame;
        this.lastFrameTime = System.currentTimeMillis();
        this.timerStarted = false;
        this.visible = true;
    }

    public final void draw(int x, int y, Graphics g, boolean reverse) {
        if (this.visible) {
            if (!reverse) {
                // Transform 2 is the MIDP mirror about the vertical axis, used when reverse is
                // true.
                g.drawRegion(this.sheet, 0, this.frame * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, 0);
            } else {
                g.drawRegion(this.sheet, 0, this.frame * this.frameHeight, this.frameWidth, this.frameHeight, 2, x, y, 0);
            }

        }
    }

    public final void drawWithPair(int x, int y, Graphics g, boolean reverse, boolean isOwner) {
        if (this.visible) {
            if (!reverse) {
                g.drawRegion(this.sheet, 0, this.frame * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, 0);
            } else {
                g.drawRegion(this.sheet, 0, this.frame * this.frameHeight, this.frameWidth, this.frameHeight, 2, x, y, 0);
            }

        }
    }
}
