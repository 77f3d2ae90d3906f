/*
 * Draws a side-scrolling backdrop: sky, ground and hill strips, drifting clouds, a building layer
 * and an optional hedge and grass row. The images are static, loaded by loadImages and dropped by
 * releaseImages, so loadImages must run before draw or drawShadow. Each instance sizes itself from
 * the Scene screen size, fills the static groundLevels bands and places its clouds. update moves
 * the clouds each frame, and draw tiles images only across the span visible under the caller's
 * Graphics translation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scenery {

    private static Image[] backgroundImages;
    private static Image[][] buildingImages;
    private static Image shadowImage;
    private static Image cloudImage;
    private static Image hedgeImage;
    private static Image glassImage;
    private int cloudCount = 5;
    private int cloudWidth = 64;
    private int cloudHeight = 32;
    private int viewWidth;
    private int levelWidth;
    private int levelHeight;
    private int screenWidth;
    private int screenHeight;
    private int scrollStep;
    private int skyOffset;
    private int scrollStart;
    private int scrollEnd;
    private int hedgeStep = 64;
    private int hedgeHeight = 24;
    private int glassStep = 64;
    private int glassHeight = 16;
    private int[] rowX;
    private int[] rowY;
    /**
     * Band lines at 40, 50, 60, 70 and 80 percent of the screen height, plus the bottom edge.
     * Being static, every instance overwrites them.
     */
    public static int[] groundLevels = new int[6];
    /**
     * Slot 0 is the building layer and slot 1 the hedge and grass row. The constructor resets them
     * for every instance.
     */
    private static boolean[] layerVisible = new boolean[6];
    /**
     * Cloud i moves 1 px every cloudPeriods[i] frames. Periods 0 and 1 both mean every frame, so
     * the speeds are 1, 1/2, 1/4, 1/6 and 1/8 px per frame.
     */
    private int[] cloudPeriods = new int[]{0, 2, 4, 6, 8};
    private int[] cloudTimers = new int[5];
    private int[] cloudPositions;
    private int[] cloudScreenY;

    public Scenery() {
        int width = screenWidth = viewWidth = levelWidth = Scene.screenWidth;
        int height = screenHeight = levelHeight = Scene.screenHeight;
        groundLevels[0] = 4 * height / 10;
        groundLevels[1] = 5 * height / 10;
        groundLevels[2] = 6 * height / 10;
        groundLevels[3] = 7 * height / 10;
        groundLevels[4] = 8 * height / 10;
        groundLevels[5] = height;
        for (int i = 0; i < layerVisible.length; i++) {
            layerVisible[i] = true;
        }
        layerVisible[1] = false;
        cloudScreenY = new int[cloudCount];
        cloudPositions = new int[cloudCount];
        int offset = 5;
        for (int i = 0; i < cloudCount; i++) {
            // The offset doubles as 5, 10, 20, 40, 80, filled in reverse. Cloud 4 sits 45 px above
            // groundLevels[0] and cloud 0 sits 120 px above it.
            cloudScreenY[(cloudCount - 1) - i] = groundLevels[0] - (offset + 40);
            // The screen must be wider than 64 px, because nextInt rejects a bound that is not
            // positive.
            cloudPositions[i] = Resources.random.nextInt(width - 64);
            offset <<= 1;
        }
        scrollStep = 32;
        skyOffset = 128;
        // Reuses width as a count of 64 px columns plus one; a 240 px screen gives 3 + 1 = 4.
        width = (levelWidth / 64) + 1;
        rowY = new int[width];
        rowX = new int[width];
        for (int i = 0; i < width; i++) {
            rowY[i] = 1;
            rowX[i] = 3;
        }
    }

    public static void loadImages() {
        backgroundImages = new Image[3];
        buildingImages = new Image[5][];
        buildingImages[3] = new Image[1];
        buildingImages[4] = new Image[1];

        backgroundImages[0] = Resources.loadImage("/Image/skyBlue1.png");//sky
        backgroundImages[1] = Resources.loadImage("/Image/ground1.png");//green ground
        backgroundImages[2] = Resources.loadImage("/Image/nui.png");//hill

        cloudImage = Resources.loadImage("/Image/clound.png");
        hedgeImage = Resources.loadImage("/Image/hangrao64.png");
        glassImage = Resources.loadImage("/Image/smallglass64.png");
        Resources.loadImage("/Image/largeglass64.png");
        shadowImage = Resources.loadImage("/Image/shadow.png");

        buildingImages[3][0] = Resources.loadImage("/Image/coixoaygio.png");
        buildingImages[4][0] = Resources.loadImage("/Image/house1.png");
    }

    /**
     * draw and drawShadow fail after this until loadImages runs again.
     */
    public static void releaseImages() {
        buildingImages = null;
        backgroundImages = null;
        cloudImage = null;
        hedgeImage = null;
        glassImage = null;
        shadowImage = null;

        System.gc();
    }

    public final void setLevelSize(int width, int height) {
        levelWidth = width;
        levelHeight = height;
    }

    public final void setViewWidth(int x) {
        viewWidth = x;
    }

    public final void update() {
        for (int i = 0; i < cloudPositions.length; i++) {
            if (cloudTimers[i] >= cloudPeriods[i]) {
                cloudPositions[i]++;
                cloudTimers[i] = 0;
            }
            // A cloud more than one cloud width past the view restarts off the left edge at -(64 +
            // r), with r from 0 to 99. For example, r = 30 gives -94.
            if (cloudPositions[i] > viewWidth + cloudWidth) {
                cloudPositions[i] = -Resources.random.nextInt(100) - cloudWidth;
            }
            cloudTimers[i]++;
        }
    }

    public final void draw(Graphics g) {
//draw blue sky
        g.setColor(Resources.skyColor);
        // -g.getTranslateX() is the left edge of the visible area in level coordinates.
        g.fillRect(-g.getTranslateX(), 0, levelWidth, groundLevels[0]);
//draw green ground
        g.setColor(Resources.groundColor);
        g.fillRect(-g.getTranslateX(), groundLevels[0], levelWidth, levelHeight - groundLevels[0]);
        // With translate -100, step 32 and a 240 px screen, columns 3 through 10 are drawn,
        // covering x 96 to 351.
        scrollStart = -g.getTranslateX() / scrollStep;
        scrollEnd = (-g.getTranslateX() + screenWidth) / scrollStep;
        for (int i = scrollStart; i <= scrollEnd; i++) {
            // The sky image's top sits 128 px above the ground line, and the hill image's bottom
            // rests on it.
            g.drawImage(backgroundImages[0], i * scrollStep, groundLevels[0] - skyOffset, 0);
            g.drawImage(backgroundImages[1], i * scrollStep, groundLevels[0], 0);
            g.drawImage(backgroundImages[2], i * scrollStep, groundLevels[0] - backgroundImages[2].getHeight(), 0);
        }
        // Cloud i uses row i of the sprite sheet, where each row is 32 px tall. It is drawn only
        // while within one screen width of the view.
        for (int i = cloudCount - 1; i >= 0; i--) {
            if (-g.getTranslateX() > cloudPositions[i] - screenWidth && -g.getTranslateX() < cloudPositions[i] + screenWidth) {
                g.drawRegion(cloudImage, 0, i * cloudHeight, cloudWidth, cloudHeight, 0,
                        cloudPositions[i], cloudScreenY[i], Graphics.TOP | Graphics.LEFT);
            }
        }
        if (layerVisible[0]) {
            // Placed at the right end of three level widths, with its bottom resting on
            // groundLevels[0].
            int coixoayX = levelWidth * 3 - buildingImages[3][0].getWidth();
            int coixoayY = groundLevels[0];
            if (-g.getTranslateX() > coixoayX - screenWidth && -g.getTranslateX() < coixoayX + screenWidth) {
                g.drawImage(buildingImages[3][0], coixoayX, coixoayY - buildingImages[3][0].getHeight(), 0);
            }
            // Three 128 by 64 frames from the house sheet (row i at y = i*64) stand 144 px apart
            // from x 0, their bottoms 8 px below the ground line.
            int houseY = groundLevels[0] + 8 - 64;
            for (int i = 0; i < 3; i++) {
                int houseX = i * 144;
                if (-g.getTranslateX() > houseX - screenWidth && -g.getTranslateX() < houseX + screenWidth) {
                    g.drawRegion(buildingImages[4][0], 0, i << 6, 128, 64, 0, houseX, houseY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Off by default, since the constructor clears slot 1. The hedge's bottom rests on
        // groundLevels[1], and the grass row's bottom sits 10 px below it.
        if (layerVisible[1]) {
            int y = groundLevels[1] - hedgeHeight;
            scrollStart = -g.getTranslateX() / hedgeStep;
            scrollEnd = (-g.getTranslateX() + screenWidth) / hedgeStep;
            for (int i = scrollStart; i <= scrollEnd; i++) {
                int x = i * hedgeStep;
                g.drawRegion(hedgeImage, 0, 3 * hedgeHeight, hedgeStep, hedgeHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }

            scrollStart = -g.getTranslateX() / glassStep;
            scrollEnd = (-g.getTranslateX() + screenWidth) / glassStep;
            for (int i = scrollStart; i <= scrollEnd; i++) {
                g.drawRegion(glassImage, 0, 1 * glassHeight, glassStep, glassHeight, 0, i * glassStep, groundLevels[1] + 10 - glassHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void drawShadow(int x, int y, Graphics g) {
        // Halving the image size centres the shadow on (x, y).
        g.drawImage(shadowImage, x - (shadowImage.getWidth() >> 1), y - (shadowImage.getHeight() >> 1), 0);
    }
}
