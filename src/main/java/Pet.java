/*
 * Models one virtual pet: five care stats (hunger, training, fun, cleanliness, health) kept in
 * 0..5000, a growth total whose fifth-thousandths give the level, combat numbers derived from
 * both, and its walking, status icons, speech bubble and level-up overlay. tick() counts about one
 * tick per wall-clock second and every 30 ticks applies decay and growth, while
 * applyOfflineDecay() charges the time since lastTime in one step. All growth goes through
 * addGrowth or addGrowthCapped into levelUp, which may change life stage, raise base stats and
 * save. update() advances the state each frame and draw() renders it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pet {

	public String name;
    public int type;
    public int level;
    /**
     * Running growth total; level is always growth / 5000, so 5000 is level 1, and levelUp clamps
     * it to 600000 (level 120).
     */
    public int growth;
    public int cycleCount;
    /**
     * Counts wall-clock ticks of at least one second each, from 0 up to 3600, where tick() wraps
     * it and bumps cycleCount.
     */
    public int ticks;
    /**
     * 0 to 4; levelUp and evolve move it to 2, 3 and 4 at levels 10, 40 and 80, and tick() moves 0
     * to 1.
     */
    public int lifeStage;
    /**
     * Whole seconds since the epoch, stored as int, marking when the pet was last resumed or
     * created.
     */
    public int lastTime;
    public int highScore;
    /**
     * Level-dependent slack subtracted from 5000 by applyItem to decide whether a stat is full; it
     * ranges from 1500 at low levels to 0 at level 110 and above.
     */
    private int decayOffset;
    public int hunger;
    public int training;
    public int fun;
    public int cleanliness;
    public int health;
    /**
     * meanStat and weightedStat are averages of the care stats, rebuilt by recomputeStats and used
     * as percentage bonuses to attack and defence.
     */
    private int meanStat;
    private int weightedStat;
    /**
     * Set back to maxHp and maxMp on every recomputeMaxStats call.
     */
    public int hp;
    public int pendingHp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int attack;
    public int defence;
    public int battleSpeed;
    private int strength;
    private int speed;
    private int power;
    private int skill;
    
    public int posX;
    public int posY;
    public int width = 32;
    public int height = 32;
    
    private int frame = 0;
    public int moveSpeed;
    public int animDelay;
    /**
     * idleTimer cycles 0..idleThreshold+idleRange: walking below 110, standing and turning from
     * 110 to 159, then reset.
     */
    private int idleTimer = 0;    private int idleThreshold = 110;
    
    private int idleRange = 50;
    private int rightBound;
    private int leftBound;
    private int frameTick;
    /**
     * Tick value at which the next 30-tick decay and growth step runs; it wraps with ticks at
     * 3600.
     */
    private int nextEventTick;
    /**
     * Start of the current tick in milliseconds; tick() measures elapsed tenths of a second from
     * here.
     */
    private long lastTickMillis;
    private static Image pigWalkImage;
    private static Image chickWalkImage;
    private static Image mohoiImage;
    private static Image conRuoiImage;
    private static Image themImage;
    private static Image buonTeImage;
    private static Image biBenhImage;
    private static Image nhuNhuocImage;
    private static Image heartImage;
    private static Image faceImage;
    /**
     * One walking sprite per pet type, indexed by type, so type must be 0 or 1 wherever it is
     * used.
     */
    private Sprite[] sprites = new Sprite[2];
    /**
     * These sprites and the bubble text are static, shared by every Pet and rebuilt by each
     * constructor call.
     */
    private static Sprite faceSprite;
    private static Sprite mohoiSprite;
    private static Sprite flySprite;
    private static Sprite themSprite;
    private static Sprite buonTeSprite;
    private static Sprite biBenhSprite;
    private static Sprite nhuNhuocSprite;
    private static String bubbleText;
    private boolean showHeart;
    private int heartX;
    private int heartBaseX;
    private int heartY;
    private boolean heartRising;
    private boolean showLowFunIcon;
    private boolean showLowHealthIcon;
    private boolean showLowHungerIcon;
    private boolean showSwarm;
    private boolean showLowTrainingIcon;
    private int swarmCount = 2;
    /**
     * Parallel arrays for the flies, one entry per swarmCount slot; updateFlags writes indices 0
     * and 1 directly.
     */
    private int[] swarmX = new int[this.swarmCount];
    private int[] swarmY = new int[this.swarmCount];
    private int[] swarmSpeed = new int[this.swarmCount];
    private boolean[] swarmMovingRight = new boolean[this.swarmCount];
    private boolean[] swarmMovingDown = new boolean[this.swarmCount];
    public boolean showMohoi;
    private boolean showBubble;
    public boolean active;
    /**
     * When set, the bubble switches to autoNextMode once its time runs out instead of closing;
     * mode 10 means none.
     */
    private boolean hasAutoNext = false;
    private int autoNextMode;
    /**
     * Set by applyItem when the stat was low before the item, so update() shows a follow-up
     * message after the bubble ends.
     */
    private boolean pendingHeal;
    public boolean poseActive;
    private int poseDuration;
    private int poseStart;
    /**
     * Number of update() calls a bubble stays up; setBubbleAnimation resets it to 39, or 24 for
     * mode 3.
     */
    private int bubbleTicks = 40;
    private int bubbleElapsed = 0;
    /**
     * Chooses the overlay text while asleep: 0 level up, 1 stage change, 2 hatching, 3 newly
     * created; draw() maps these to message lines.
     */
    private int resultKind;
    /**
     * Pose 0 walks and idles, 2 runs at speed 5 with a faster frame delay, 3 and the others are
     * driven by playPose and copyFrom.
     */
    private int poseState;
    /**
     * 10 means the pet is free for input; any other value is the bubble mode currently shown and
     * makes onTouch ignore input.
     */
    private int actionMode;
    /**
     * Cleared whenever poseState changes so the next update() reloads frames and speed for the new
     * pose once.
     */
    private boolean posInitialized;    public boolean facingLeft;
    private static int screenWidth;
    private static int screenHeight;
    private boolean asleep = false;
    /**
     * While asleep, update() counts sleepElapsed up to sleepDuration (60 updates) before clearing
     * the overlay.
     */
    private int sleepDuration = 60;    private int sleepElapsed;
    

    /**
     * Takes the screen size from Scene and builds the sprites from the static images, so
     * loadImages() must run first for the sprites to get real images.
     */
    public Pet() {
        super();
        Pet.screenWidth = Scene.screenWidth;
        Pet.screenHeight = Scene.screenHeight;
        Pet.bubbleText = "";
        Pet.mohoiSprite = new Sprite(Pet.mohoiImage, 32, 5);
        Pet.flySprite = new Sprite(Pet.conRuoiImage, 4, 5);
        Pet.nhuNhuocSprite = new Sprite(Pet.nhuNhuocImage, 16, 6);
        sprites[0] = new Sprite(Pet.pigWalkImage, 32, 15);
        sprites[1] = new Sprite(Pet.chickWalkImage, 32, 15);
        Pet.themSprite = new Sprite(Pet.themImage, 32, 15);
        Pet.buonTeSprite = new Sprite(Pet.buonTeImage, 32, 15);
        Pet.biBenhSprite = new Sprite(Pet.biBenhImage, 32, 15);
        Pet.faceSprite = new Sprite(Pet.faceImage, 64, 15);
    }
    
    /**
     * Loads every image the pet draws into static fields shared by all instances.
     */
    public static void loadImages() {
        Pet.pigWalkImage = Resources.loadImage("/Image/pigwalk.png");
        Pet.chickWalkImage = Resources.loadImage("/Image/chickwalk.png");
        Pet.faceImage = Resources.loadImage("/Image/commonFace.png");
        Pet.themImage = Resources.loadImage("/Image/themAnIcon.png");
        Pet.buonTeImage = Resources.loadImage("/Image/buonTe.png");
        Pet.biBenhImage = Resources.loadImage("/Image/biBenh.png");
        Pet.mohoiImage = Resources.loadImage("/Image/mohoi.png");
        Pet.conRuoiImage = Resources.loadImage("/Image/conRuoi.png");
        Pet.nhuNhuocImage = Resources.loadImage("/Image/nhuNhuoc.png");
        Pet.heartImage = Resources.loadImage("/Image/hearthIcon.png");
    }
    

    /**
     * Charges the time since lastTime as one lump of growth and stat loss, then resets display
     * state and refreshes flags.
     */
    public final void applyOfflineDecay() {
        GameCanvas.updateEnabled = true;
        // A pet at stage 0 gets no offline growth or decay, but the reset below still runs.
        if (this.lifeStage != 0) {
            final Pet pet = this;
            // elapsed is in seconds; if the clock went backwards it is negative and no tier below
            // matches.
            final int now = (int)(System.currentTimeMillis() / 1000L);
            final int elapsed = now - pet.lastTime;
            final int elapsedMinutes = elapsed / 60;
            final int elapsedHours = elapsed / 3600;
            final int elapsedDays = elapsed / 86400;
            // Tiers are checked longest first so only one applies. At 3 days growth gets
            // addGrowthCapped(30) and hunger loses 90% (4500 points), training 80%, fun 85%,
            // health and cleanliness 90%; at 7 days or more every stat drops to 0.
            if (elapsedDays >= 7) {
                pet.addGrowthCapped(true, 10 * elapsedDays);
                pet.decayStats(100, 100, 100, 100, 100, false);
            }
            else if (elapsedDays >= 3) {
                pet.addGrowthCapped(true, 10 * elapsedDays);
                pet.decayStats(90, 80, 85, 90, 90, false);
            }
            else if (elapsedDays >= 1) {
                pet.addGrowthCapped(true, 10 * elapsedDays);
                pet.decayStats(80, 70, 75, 80, 80, false);
            }
            else if (elapsedHours >= 12) {
                pet.addGrowthCapped(true, 8);
                pet.decayStats(50, 40, 45, 50, 50, false);
            }
            else if (elapsedHours >= 6) {
                pet.addGrowthCapped(true, 6);
                pet.decayStats(30, 20, 25, 30, 30, false);
            }
            else if (elapsedHours >= 1) {
                pet.addGrowthCapped(true, 5);
                pet.decayStats(10, 5, 7, 10, 10, false);
            }
            else if (elapsedMinutes >= 30) {
                pet.addGrowthCapped(true, 3);
                pet.decayStats(2, 1, 1, 2, 2, false);
            }
            else if (elapsedMinutes >= 15) {
                pet.addGrowthCapped(true, 2);
            }
            else if (elapsedMinutes >= 5) {
                pet.addGrowthCapped(true, 1);
            }
        }
        // Runs for every stage so the pet is re-centred and its icons match the stats after any
        // decay.
        this.resetState();
        this.recomputeStats();
        this.updateFlags();
    }
    
    

    /**
     * Stamps the current time into lastTime before saving, unless the clock reads earlier than the
     * stored time, in which case the larger value is kept.
     */
    public final void resume() {
        GameCanvas.updateEnabled = false;
        final int now = (int)(System.currentTimeMillis() / 1000L);
        if (now >= this.lastTime) {
            this.lastTime = now;
        }
        this.save();
    }
    
    

    /**
     * Creates a fresh pet at stage 0 with growth 5000 (level 1), every care stat at 1500 (30%) and
     * base stats for its type, saves it, and shows the resultKind 3 overlay.
     */
    public final void initialize(final String name, final int type) {
        this.name = name;
        this.type = type;
        this.lifeStage = 0;
        this.growth = 5000;
        this.level = this.growth / 5000;
        this.cycleCount = 0;
        this.ticks = 0;
        this.highScore = 0;
        this.lastTime = 0;
        this.cleanliness = 1500;
        this.health = 1500;
        this.fun = 1500;
        this.training = 1500;
        this.hunger = 1500;
        this.weightedStat = 1500;
        this.meanStat = 1500;
        // Level 1 is below 20, so decayOffset becomes scaledAmount(5000, 30) = 1500.
        this.updateDecayOffset();
        this.lastTickMillis = System.currentTimeMillis();
        this.frameTick = 0;
        this.nextEventTick = 30;
        this.lastTime = (int)(System.currentTimeMillis() / 1000L);
        this.resetState();
        this.recomputeStats();
        // Base stats are set after recomputeStats, so combat values are refreshed only on the next
        // recompute.
        this.applyTypeStats(type);
        this.save();
        this.showBubble = false;
        this.active = false;
        this.asleep = true;
        this.resultKind = 3;
    }
    
    

    /**
     * Maps the level to a percentage of 5000: level under 20 gives 30% (1500), 20..39 gives 25%
     * (1250), down to 0 at level 110 and above.
     */
    private void updateDecayOffset() {
        if (this.level >= 110) {
            this.decayOffset = 0;
        }
        else if (this.level >= 100) {
            this.decayOffset = scaledAmount(5000, 10);
        }
        else if (this.level >= 80) {
            this.decayOffset = scaledAmount(5000, 15);
        }
        else if (this.level >= 40) {
            this.decayOffset = scaledAmount(5000, 20);
        }
        else if (this.level >= 20) {
            this.decayOffset = scaledAmount(5000, 25);
        }
        else {
            this.decayOffset = scaledAmount(5000, 30);
        }
    }
    
    

    /**
     * Writes the persistent fields into the save slot chosen by PetScreen.activePet; restore takes
     * the same values except level, which it derives from growth.
     */
    public final void save() {
        GameCanvas.mainMenuScene.saveSlot(PetScreen.activePet, this.name, this.type, this.lifeStage, this.level, this.growth, this.cycleCount, this.ticks, this.hunger, this.training, this.fun, this.cleanliness, this.health, this.highScore, this.strength, this.speed, this.power, this.skill, this.lastTime);
    }
    
    

    /**
     * Rebuilds a pet from saved values, deriving level from growth and realigning the event
     * schedule with the saved tick count.
     */
    public final void restore(final String name, final int type, final int lifeStage, final int growth, final int cycleCount, final int ticks, final int hunger, final int training, final int fun, final int cleanliness, final int health, final int highScore, final int strength, final int speed, final int power, final int skill, final int lastTime) {
        this.name = name;
        this.type = type;
        this.lifeStage = lifeStage;
        this.growth = growth;
        this.level = this.growth / 5000;
        this.cycleCount = cycleCount;
        this.ticks = ticks;
        this.hunger = hunger;
        this.training = training;
        this.fun = fun;
        this.cleanliness = cleanliness;
        this.health = health;
        this.highScore = highScore;
        this.strength = strength;
        this.speed = speed;
        this.power = power;
        this.skill = skill;
        this.updateDecayOffset();
        this.lastTickMillis = System.currentTimeMillis();
        this.frameTick = 0;
        // Rounds ticks down to a multiple of 30 and adds 30, so with ticks 95 the next step runs
        // at tick 120.
        this.nextEventTick = this.ticks / 30 * 30 + 30;
        this.lastTime = lastTime;
        this.resetState();
        this.recomputeStats();
        this.updateFlags();
    }
    
    

    /**
     * Returns the display to its starting state: pose 0, full-screen bounds, no bubble, heart and
     * flies placed on the pet, walk frames loaded and the pet centred.
     */
    public final void resetState() {
        this.poseState = 0;
        this.rightBound = Pet.screenWidth;
        this.leftBound = 0;
        this.actionMode = 10;
        this.showBubble = false;
        this.active = true;
        this.heartX = (this.heartBaseX = this.posX + this.width / 2);
        this.heartY = this.posY;
        this.heartRising = false;
        for (int i = 0; i < this.swarmCount; ++i) {
            this.swarmMovingRight[i] = false;
            this.swarmMovingDown[i] = false;
            this.swarmX[i] = this.posX;
            this.swarmY[i] = this.posY;
            this.swarmSpeed[i] = 5;
        }
        this.setSprite(this.type, this.lifeStage);
        // Mode 0 gives speed 0 for stages 0, 1 and for type 0 at stage 4, and 2 for the other
        // walking stages.
        this.setMoveSpeed(0);
        this.posInitialized = true;
        this.centerPosition();
    }
    
    

    /**
     * meanStat averages hunger and training; weightedStat weights training 3, hunger 2 and fun 2
     * out of 7, so all three at 1500 give 1500.
     */
    private void recomputeStats() {
        this.meanStat = (this.hunger + this.training) / 2;
        this.weightedStat = (this.training * 3 + (this.hunger << 1) + (this.fun << 1)) / 7;
        this.recomputeMaxStats();
    }
    
    

    /**
     * Derives combat values from strength, speed, power and skill with integer division before
     * each multiply, then adds percentage bonuses from the care averages.
     */
    public final void recomputeMaxStats() {
        this.attack = (this.strength * 4 + this.speed) / 5 * 7;
        this.defence = (this.speed * 4 + this.strength) / 5 * 7;
        this.battleSpeed = (this.strength + this.speed * 2) / 3 * 7;
        this.maxHp = (this.power * 4 + this.strength) / 5 * 120;
        this.maxMp = (this.skill * 4 + this.speed) / 5 * 120;
        // The average is first turned into a whole percentage. For a new type 0 pet attack is
        // (48+8)/5*7 = 77 and meanStat 1500 gives 15%, so the bonus is 15*77/100 = 11 and attack
        // ends at 88.
        final int attackBonus = this.meanStat * 100 / 10000 * this.attack / 100;
        final int defenceBonus = this.weightedStat * 100 / 10000 * this.defence / 100;
        this.attack += attackBonus;
        this.defence += defenceBonus;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }
    
    

    /**
     * Sets base strength, speed, power and skill for type 0 or 1; any other type leaves them
     * unchanged.
     */
    private void applyTypeStats(final int type) {
        switch (type) {
            case 0: {
                this.strength = 12;
                this.speed = 8;
                this.power = 15;
                this.skill = 5;
                break;
            }
            case 1: {
                this.strength = 13;
                this.speed = 10;
                this.power = 9;
                this.skill = 8;
                break;
            }
        }
    }
    
    

    /**
     * Sets type and level directly and derives the life stage from the given level (80, 40 and 10
     * are the thresholds), then rebuilds base stats as if every level's gains had been applied.
     */
    public final void evolve(final int type, final int level) {
        if (type == 0 || type == 1) {
            this.type = type;
        }
        if (level >= 80) {
            this.lifeStage = 4;
        }
        else if (level >= 40) {
            this.lifeStage = 3;
        }
        else if (level >= 10) {
            this.lifeStage = 2;
        }
        else {
            this.lifeStage = 1;
        }
        // A level of 0 or less keeps the current level but still yields stage 1 above.
        if (level > 0) {
            this.level = level;
        }
        // Text.eggNames must have an entry for this type and stage.
        this.name = Text.eggNames[this.type][this.lifeStage];
        this.poseState = 1;
        this.actionMode = 10;
        this.showBubble = false;
        this.active = true;
        this.setSprite(this.type, this.lifeStage);
        this.setMoveSpeed(1);
        this.applyTypeStats(this.type);
        // Per-level gains match levelUp. A type 0 pet at level 10 ends with strength 12+40 = 52,
        // speed 28, power 45 and skill 15.
        if (this.type == 0) {
            this.strength += 4 * this.level;
            this.speed += 2 * this.level;
            this.power += 3 * this.level;
            this.skill += 1 * this.level;
        }
        else if (this.type == 1) {
            this.strength += 3 * this.level;
            this.speed += 4 * this.level;
            this.power += 1 * this.level;
            this.skill += 2 * this.level;
        }
        this.recomputeStats();
    }
    
    

    /**
     * Copies identity, growth, base stats and care stats from another pet and shows it in pose 3;
     * ticks, cycleCount, highScore and lastTime are not copied.
     */
    public final void copyFrom(final Pet pet) {
        this.name = pet.name;
        this.type = pet.type;
        this.lifeStage = pet.lifeStage;
        this.growth = pet.growth;
        this.level = this.growth / 5000;
        this.poseState = 3;
        this.actionMode = 10;
        this.showBubble = false;
        this.active = true;
        this.strength = pet.strength;
        this.speed = pet.speed;
        this.power = pet.power;
        this.skill = pet.skill;
        this.hunger = pet.hunger;
        this.training = pet.training;
        this.fun = pet.fun;
        this.health = pet.health;
        this.cleanliness = pet.cleanliness;
        this.setSpriteFrames(this.type, this.lifeStage, this.poseState);
        this.setMoveSpeed(1);
        this.recomputeStats();
    }
    
    

    /**
     * Mode 2 asks for the running speed 5; stages 0 and 1 never move, type 0 at stage 4 moves only
     * when running, other walking stages use 2. Any type or stage not listed leaves moveSpeed
     * unchanged.
     */
    public final void setMoveSpeed(final int mode) {
        if (this.type == 0) {
            if (this.lifeStage == 1 || this.lifeStage == 0) {
                this.moveSpeed = 0;
                return;
            }
            if (this.lifeStage != 2 && this.lifeStage != 3) {
                if (this.lifeStage == 4) {
                    if (mode == 2) {
                        this.moveSpeed = 5;
                        return;
                    }
                    this.moveSpeed = 0;
                    return;
                }
            }
            else {
                this.moveSpeed = 2;
                if (mode == 2) {
                    this.moveSpeed = 5;
                    return;
                }
            }
        }
        else if (this.type == 1) {
            if (this.lifeStage == 1 || this.lifeStage == 0) {
                this.moveSpeed = 0;
                return;
            }
            if (this.lifeStage == 2 || this.lifeStage == 3 || this.lifeStage == 4) {
                this.moveSpeed = 2;
                if (mode == 2) {
                    this.moveSpeed = 5;
                }
            }
        }
    }
    
    

    /**
     * Also writes type and lifeStage, and always selects pose 0 frames with a delay of 15.
     */
    private void setSprite(final int type, final int lifeStage) {
        this.type = type;
        this.lifeStage = lifeStage;
        this.selectFrames(this.type, this.lifeStage, 0);
        this.animDelay = 15;
        this.sprites[this.type].setFrameDelay(15);
    }
    
    

    /**
     * Pose 2 (running) uses a delay of 6 so the walk cycle plays faster; every other pose uses 15.
     */
    public final void setSpriteFrames(final int type, final int lifeStage, final int poseState) {
        this.type = type;
        this.lifeStage = lifeStage;
        this.poseState = poseState;
        this.selectFrames(this.type, this.lifeStage, this.poseState);
        int animDelay = 15;
        if (this.poseState == 2) {
            animDelay = 6;
        }
        this.animDelay = animDelay;
        this.sprites[this.type].setFrameDelay(animDelay);
    }
    
    

    // Picks the sprite frame range for the given life stage and pose
    private void selectFrames(final int type, final int lifeStage, final int pose) {
        int startFrame = 0;
        int endFrame = 0;
        if (lifeStage == 0) {
            startFrame = 0;
            endFrame = 1;
        }
        else if (lifeStage == 1) {
            startFrame = 2;
            endFrame = 3;
            // Poses 4 and 5 pin a single frame; pose 3 picks the two frames just before the walk
            // range.
            if (pose == 4) {
                startFrame = (endFrame = 4);
            }
            else if (pose == 5) {
                startFrame = (endFrame = 5);
            }
        }
        else if (lifeStage == 2) {
            startFrame = 7;
            endFrame = 10;
            if (pose == 3) {
                startFrame = 6;
                endFrame = 7;
            }
            else if (pose == 4) {
                startFrame = (endFrame = 11);
            }
            else if (pose == 5) {
                startFrame = (endFrame = 12);
            }
        }
        else if (lifeStage == 3) {
            startFrame = 14;
            endFrame = 17;
            if (pose == 3) {
                startFrame = 13;
                endFrame = 14;
            }
            else if (pose == 4) {
                startFrame = (endFrame = 18);
            }
            else if (pose == 5) {
                startFrame = (endFrame = 19);
            }
        }
        else if (lifeStage == 4) {
            if (type == 0) {
                startFrame = 20;
                // For type 0 at stage 4 the running range depends on the poseState field rather
                // than the pose argument.
                if (this.poseState == 2) {
                    startFrame = 22;
                    endFrame = 23;
                }
                else {
                    endFrame = 21;
                }
                if (pose == 4) {
                    startFrame = (endFrame = 24);
                }
                else if (pose == 5) {
                    startFrame = (endFrame = 25);
                }
            }
            else {
                startFrame = 21;
                endFrame = 24;
                if (pose == 3) {
                    startFrame = 20;
                    endFrame = 21;
                }
                else if (pose == 4) {
                    startFrame = (endFrame = 25);
                }
                else if (pose == 5) {
                    startFrame = (endFrame = 26);
                }
            }
        }
        // An unknown stage leaves the range at 0..0.
        this.sprites[this.type].setRange(startFrame, endFrame);
    }
    
    

    public final void setFrameDelay(final int frameDelay) {
        this.sprites[this.type].setFrameDelay(frameDelay);
    }
    
    

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
    
    

    /**
     * Subtraction binds before the shift, so on a 240-wide screen x is (240-32)>>1 = 104; y puts
     * the sprite's bottom on ground level 2.
     */
    public final void centerPosition() {
        this.setPosition(Pet.screenWidth - this.height >> 1, Scenery.groundLevels[2] - this.height);
    }
    
    

    /**
     * Each mode maps to one two-frame row of the face sprite and a frame delay; modes 0 and 6
     * chain to 1 and 7 when their time ends.
     */
    private void setBubbleAnimation(final int mode) {
        int row = 0;
        int animDelay = 10;
        this.hasAutoNext = false;
        this.autoNextMode = 10;
        this.bubbleTicks = 39;
        switch (mode) {
            case 0: {
                row = 0;
                this.hasAutoNext = true;
                this.autoNextMode = 1;
                animDelay = 8;
                break;
            }
            case 1: {
                row = 1;
                animDelay = 8;
                break;
            }
            case 2: {
                row = 2;
                animDelay = 15;
                break;
            }
            case 3: {
                row = 3;
                animDelay = 80;
                this.bubbleTicks = 24;
                break;
            }
            case 4: {
                row = 4;
                break;
            }
            case 5: {
                row = 5;
                break;
            }
            case 6: {
                row = 6;
                animDelay = 10;
                this.hasAutoNext = true;
                this.autoNextMode = 7;
                break;
            }
            case 7: {
                row = 7;
                animDelay = 10;
                break;
            }
            case 8: {
                row = 8;
                animDelay = 10;
                break;
            }
            case 9: {
                row = 9;
                animDelay = 10;
                break;
            }
        }
        // Mode 3 uses frames 6 and 7 with delay 80 and a shorter 24-update bubble; a mode outside
        // 0..9 falls back to row 0.
        final int startFrame = row << 1;
        final int endFrame = startFrame + 1;
        Pet.faceSprite.setRange(startFrame, endFrame);
        Pet.faceSprite.setFrameDelay(animDelay);
    }
    
    

    /**
     * Adds at most one tick per call, after at least a second has passed since lastTickMillis, so
     * a longer gap between calls still counts once; every 30 ticks it applies decay and growth.
     */
    public final void tick() {
        this.frameTick = (int)((System.currentTimeMillis() - this.lastTickMillis) / 100L);
        if (this.frameTick >= 10) {
            this.frameTick = 0;
            this.lastTickMillis = System.currentTimeMillis();
            ++this.ticks;
        }
        // Stage 0 skips decay and growth entirely; it only waits for hatching below.
        if (this.ticks >= this.nextEventTick && this.lifeStage != 0) {
            // Each step costs 2% (100 points) of hunger, training and fun, and 1% (50) of health
            // and cleanliness.
            this.decayStats(2, 2, 2, 1, 1, false);
            this.updateFlags();
            // Each stat gives its own growth bonus by tier; with hunger 3000 and the pet at level
            // 10, addGrowth(40) adds (120-10)*40/100 = 44.
            if (this.hunger >= 4000) {
                this.addGrowth(true, 50);
            }
            else if (this.hunger >= 2500) {
                this.addGrowth(true, 40);
            }
            else if (this.hunger >= 1500) {
                this.addGrowth(true, 30);
            }
            else if (this.hunger >= 500) {
                this.addGrowth(true, 10);
            }
            if (this.training >= 4000) {
                this.addGrowth(true, 80);
            }
            else if (this.training >= 2500) {
                this.addGrowth(true, 70);
            }
            else if (this.training >= 1500) {
                this.addGrowth(true, 60);
            }
            else if (this.training >= 500) {
                this.addGrowth(true, 20);
            }
            if (this.health >= 4000) {
                this.addGrowth(true, 50);
            }
            else if (this.health >= 2500) {
                this.addGrowth(true, 40);
            }
            else if (this.health >= 1500) {
                this.addGrowth(true, 30);
            }
            else if (this.health >= 500) {
                this.addGrowth(true, 10);
            }
            if (this.cleanliness >= 4000) {
                this.addGrowth(true, 50);
            }
            else if (this.cleanliness >= 2500) {
                this.addGrowth(true, 40);
            }
            else if (this.cleanliness >= 1500) {
                this.addGrowth(true, 30);
            }
            else if (this.cleanliness >= 500) {
                this.addGrowth(true, 10);
            }
            // At 3600 ticks the counter restarts and cycleCount rises, so one cycle is about an
            // hour of ticks.
            if (this.ticks >= 3600) {
                this.ticks = 0;
                ++this.cycleCount;
                GameCanvas.infoScene.updatePet(this);
            }
            this.nextEventTick += 30;
            // Keeps the schedule aligned after the wrap: at tick 3600 ticks becomes 0 and
            // nextEventTick 3630, which this brings back to 30.
            if (this.nextEventTick >= 3600 && this.ticks <= 1) {
                this.nextEventTick -= 3600;
            }
        }
        // The egg hatches after 180 ticks
        if (this.lifeStage == 0 && this.ticks >= 180) {
            this.showBubble = false;
            this.active = false;
            this.asleep = true;
            this.resultKind = 2;
            this.lifeStage = 1;
            this.setSprite(this.type, this.lifeStage);
            this.recomputeStats();
            this.setMoveSpeed(0);
            this.centerPosition();
            this.save();
            this.lastTickMillis = System.currentTimeMillis();
        }
    }
    
    

    /**
     * Compares the level implied by growth with the level before the gain; when it rose and stays
     * below 120 it shows the overlay, updates stage and base stats, recomputes and saves.
     */
    private void levelUp(final int previousLevel) {
        final int newLevel = this.growth / 5000;
        if (newLevel > previousLevel) {
            if (newLevel < 120) {
                this.showBubble = false;
                this.active = false;
                this.asleep = true;
                this.level = newLevel;
                this.updateDecayOffset();
                // Thresholds are checked highest first, so a jump from level 9 to 45 lands
                // directly on stage 3 with resultKind 1.
                if (newLevel >= 80 && previousLevel < 80) {
                    this.lifeStage = 4;
                    this.resultKind = 1;
                }
                else if (newLevel >= 40 && previousLevel < 40) {
                    this.lifeStage = 3;
                    this.resultKind = 1;
                }
                else if (newLevel >= 10 && previousLevel < 10) {
                    this.lifeStage = 2;
                    this.resultKind = 1;
                }
                else {
                    this.resultKind = 0;
                }
                this.setSprite(this.type, this.lifeStage);
                // Gains scale with levels gained at once; type 0 going from 9 to 11 gets strength
                // +8, speed +4, power +6 and skill +2.
                final int levels = newLevel - previousLevel;
                switch (this.type) {
                    case 0: {
                        this.strength += 4 * levels;
                        this.speed += 2 * levels;
                        this.power += 3 * levels;
                        this.skill += levels;
                        break;
                    }
                    case 1: {
                        this.strength += 3 * levels;
                        this.speed += 4 * levels;
                        this.power += levels;
                        this.skill += 2 * levels;
                        break;
                    }
                }
                this.recomputeStats();
                // The pet is re-centred only when the game scene is current.
                if (GameCanvas.currentScene == GameCanvas.gameScene) {
                    this.setMoveSpeed(0);
                    this.centerPosition();
                }
                this.save();
            }
            else {
                // Reaching level 120 clamps growth to 120 * 5000 with no other change.
                this.growth = 600000;
            }
        }
        // Runs on every call, whether or not the level changed.
        GameCanvas.infoScene.updatePet(this);
    }
    
    

    /**
     * Each loss is a percentage of 5000 taken through applyChange, so values never go below 0.
     */
    private void decayStats(final int hungerLoss, final int trainingLoss, final int funLoss, final int healthLoss, final int cleanLoss, final boolean quiet) {
        this.hunger = applyChange(this.hunger, false, hungerLoss);
        this.training = applyChange(this.training, false, trainingLoss);
        this.fun = applyChange(this.fun, false, funLoss);
        this.health = applyChange(this.health, false, healthLoss);
        this.cleanliness = applyChange(this.cleanliness, false, cleanLoss);
    }
    
    

    /**
     * Range the pet walks in; update() lets it go up to one width left of leftBound before turning
     * back.
     */
    public final void setBounds(final int leftBound, final int rightBound) {
        this.leftBound = leftBound;
        this.rightBound = rightBound;
    }
    
    

    /**
     * Ignores input while a bubble mode is active, while asleep, at stage 0, or when the pet is
     * outside its bounds. Actions 0, 8, 9 and 6 feed hunger, health, cleanliness and training;
     * action 2 only shows a message.
     */
    public final void onTouch(final int action) {
        if (this.actionMode != 10 || this.asleep || this.lifeStage == 0) {
            return;
        }
        if (this.posX < this.leftBound - this.width || this.posX > this.rightBound) {
            return;
        }
        if (action == 0) {
            this.applyItem(action, this.hunger);
        }
        else if (action == 8) {
            this.applyItem(action, this.health);
        }
        else if (action == 9) {
            this.applyItem(action, this.cleanliness);
        }
        else if (action == 6) {
            this.applyItem(action, this.training);
        }
        else if (action == 2) {
            this.showMessage(2, Text.petSayings[12]);
        }
        // Runs for every accepted action, including codes not handled above.
        this.recomputeStats();
        this.updateFlags();
    }
    
    

    /**
     * Decides whether the stat is already full and, if not, raises it and shows the matching
     * bubble; a refused item still shows a bubble but changes nothing.
     */
    private void applyItem(final int action, final int current) {
        boolean full = false;
        int threshold;
        if (action == 8) {
            // Health allows 5 points more slack than the others; at a low level the threshold is
            // 1500+1750 = 3250, so health counts as full from 1750.
            threshold = this.decayOffset + scaledAmount(5000, 35);
        }
        else {
            threshold = this.decayOffset + scaledAmount(5000, 30);
        }
        // For the other items at level 5 the threshold is 3000, so a stat at 2000 or more is full.
        if (current >= 5000 - threshold) {
            full = true;
        }
        switch (action) {
            case 0: {
                if (full) {
                    this.showMessage(3, Text.petSayings[4]);
                    return;
                }
                // Hunger gets a follow-up message at 2500 or less, the others at 1500 or less.
                // Hunger 1800 at level 5 is not full, sets pendingHeal, and 1800+4000 is clamped
                // to 5000.
                if (current <= 2500) {
                    this.pendingHeal = true;
                }
                this.hunger = applyChange(this.hunger, true, 80);
                this.showMessage(action, Text.petSayings[0]);
                return;
            }
            case 9: {
                if (full) {
                    this.showMessage(3, Text.petSayings[13]);
                    return;
                }
                if (current <= 1500) {
                    this.pendingHeal = true;
                }
                this.cleanliness = applyChange(this.cleanliness, true, 80);
                this.showMessage(9, Text.petSayings[3]);
                return;
            }
            case 8: {
                if (full) {
                    this.showMessage(4, Text.petSayings[6]);
                    return;
                }
                if (current <= 1500) {
                    this.pendingHeal = true;
                }
                this.health = applyChange(this.health, true, 90);
                this.showMessage(8, Text.petSayings[2]);
                return;
            }
            case 6: {
                if (full) {
                    this.showMessage(3, Text.petSayings[5]);
                    return;
                }
                if (current <= 1500) {
                    this.pendingHeal = true;
                }
                this.training = applyChange(this.training, true, 80);
                this.showMessage(6, Text.petSayings[1]);
                break;
            }
        }
    }
    
    

    /**
     * Starts a bubble in the given mode with the given text; the pet is hidden for all modes
     * except 8 and 9.
     */
    private void showMessage(final int mode, final String bubbleText) {
        this.actionMode = mode;
        Pet.bubbleText = bubbleText;
        this.bubbleElapsed = 0;
        this.showBubble = true;
        // Modes 8 and 9 keep the pet visible, re-centre it and move idleTimer to the standing
        // phase so it stays in place.
        if (this.actionMode != 8 && this.actionMode != 9) {
            this.active = false;
        }
        else {
            this.centerPosition();
            this.idleTimer = this.idleThreshold;
        }
        // Mode 2 grants addGrowth(50) every time it is shown, including as a follow-up after an
        // item.
        if (this.actionMode == 2) {
            this.addGrowth(true, 50);
        }
        this.setBubbleAnimation(this.actionMode);
    }
    
    

    /**
     * Advances one frame: switches pose by position, moves the pet, animates icons, heart and
     * flies, and counts down the bubble and the sleep overlay.
     */
    public final void update() {
        // Inside the band from two widths left of leftBound to one width right of rightBound;
        // outside it the pet switches to running.
        if (this.posX >= this.leftBound - (this.width << 1) && this.posX <= this.rightBound + this.width) {
            if (this.poseState != 0) {
                // A running pet returns to pose 0 only while inside the strip just left of the
                // middle; with bounds 0..240 and width 32 that is 88 < posX < 120.
                final int middle = this.leftBound + (this.rightBound - this.leftBound) / 2;
                if (this.posX > middle - this.width && this.posX < middle) {
                    this.poseState = 0;
                    this.posInitialized = false;
                }
            }
        }
        else if (this.poseState != 2) {
            this.poseState = 2;
            this.posInitialized = false;
        }
        if (this.poseActive) {
            this.revertPose();
        }
        if (this.active) {
            switch (this.poseState) {
                case 0: {
                    final Pet pet = this;
                    if (!this.posInitialized) {
                        pet.setSpriteFrames(pet.type, pet.lifeStage, 0);
                        pet.setMoveSpeed(0);
                        pet.posInitialized = true;
                    }
                    // Walks for the first 110 updates, turning at the bounds, then stands on frame
                    // 2.
                    if (pet.idleTimer < pet.idleThreshold) {
                        if (!pet.facingLeft) {
                            pet.posX += pet.moveSpeed;
                            if (pet.posX > pet.rightBound) {
                                pet.facingLeft = true;
                            }
                        }
                        else {
                            pet.posX -= pet.moveSpeed;
                            if (pet.posX < pet.leftBound - pet.width) {
                                pet.facingLeft = false;
                            }
                        }
                    }
                    else if (pet.idleTimer < pet.idleThreshold + pet.idleRange) {
                        if (pet.frame != 2) {
                            pet.frame = 2;
                        }
                        // While standing it flips facing at 110 + 10, 12, 16 and 25, that is at
                        // 120, 122, 126 and 135.
                        if (pet.idleTimer == pet.idleThreshold + pet.idleRange / 5 || pet.idleTimer == pet.idleThreshold + pet.idleRange / 4 || pet.idleTimer == pet.idleThreshold + pet.idleRange / 3 || pet.idleTimer == pet.idleThreshold + pet.idleRange / 2) {
                            pet.facingLeft = !pet.facingLeft;
                        }
                    }
                    else {
                        pet.frame = 0;
                        pet.idleTimer = 0;
                    }
                    ++pet.idleTimer;
                    break;
                }
                // Running moves every update with no idle phase.
                case 2: {
                    final Pet pet = this;
                    if (!this.posInitialized) {
                        pet.setSpriteFrames(pet.type, pet.lifeStage, 2);
                        pet.setMoveSpeed(2);
                        pet.posInitialized = true;
                    }
                    if (!pet.facingLeft) {
                        pet.posX += pet.moveSpeed;
                        if (pet.posX > pet.rightBound) {
                            pet.facingLeft = true;
                        }
                    }
                    else {
                        pet.posX -= pet.moveSpeed;
                        if (pet.posX < pet.leftBound - pet.width) {
                            pet.facingLeft = false;
                        }
                    }
                    pet.frame = 0;
                    break;
                }
            }
            // Poses other than 0 and 2 do not move the pet, but its sprite still animates.
            this.sprites[this.type].advance(this.frame);
        }
        if (this.showLowHungerIcon) {
            Pet.themSprite.advance(0);
        }
        if (this.showLowFunIcon) {
            Pet.buonTeSprite.advance(0);
        }
        if (this.showLowHealthIcon) {
            Pet.biBenhSprite.advance(0);
        }
        if (this.showLowTrainingIcon) {
            Pet.nhuNhuocSprite.advance(0);
        }
        // The heart sways 3 pixels either side of heartBaseX and climbs 2 pixels per update,
        // restarting at the pet's top once it passes y 0.
        if (this.showHeart) {
            final Pet pet = this;
            if (!this.heartRising) {
                pet.heartX += 3;
            }
            else {
                pet.heartX -= 3;
            }
            if (pet.heartX > pet.heartBaseX + 3) {
                pet.heartRising = true;
            }
            else if (pet.heartX < pet.heartBaseX - 3) {
                pet.heartRising = false;
            }
            pet.heartY -= 2;
            if (pet.heartY < 0) {
                pet.heartY = pet.posY;
                pet.heartX = (pet.heartBaseX = pet.posX + pet.width / 2);
            }
        }
        // Each fly moves by its speed, which halves every update, so it slows until it passes a
        // bound; with the pet at x 100 and width 32 the bounds are 84 and 148.
        if (this.showSwarm) {
            final Pet pet = this;
            for (int width = this.width, i = 0; i < pet.swarmCount; ++i) {
                // When swarmMovingRight is set, x decreases; the flag is also used as the fly's
                // flip in draw().
                if (!pet.swarmMovingRight[i]) {
                    pet.swarmX[i] += pet.swarmSpeed[i];
                }
                else {
                    pet.swarmX[i] -= pet.swarmSpeed[i];
                }
                if (!pet.swarmMovingDown[i]) {
                    pet.swarmY[i] -= 2;
                }
                else {
                    pet.swarmY[i] += 2;
                }
                pet.swarmSpeed[i] /= 2;
                // On crossing a side the fly turns and gets a fifth of the distance to the other
                // bound as speed; a fly at 150 gets (150-84)/5 = 13.
                if (pet.swarmX[i] > pet.posX + pet.width / 2 + width) {
                    pet.swarmMovingRight[i] = true;
                    pet.swarmSpeed[i] = (pet.swarmX[i] - (pet.posX + pet.width / 2 - width)) / 5;
                }
                else if (pet.swarmX[i] < pet.posX + pet.width / 2 - width) {
                    pet.swarmMovingRight[i] = false;
                    pet.swarmSpeed[i] = (pet.posX + pet.width / 2 + width - pet.swarmX[i]) / 5;
                }
                if (pet.swarmY[i] < pet.posY + pet.height / 2 - pet.height) {
                    pet.swarmMovingDown[i] = true;
                }
                else if (pet.swarmY[i] > pet.posY + pet.height / 2 + pet.height) {
                    pet.swarmMovingDown[i] = false;
                }
                // Speed is kept within 4..100 so halving never stops a fly.
                if (pet.swarmSpeed[i] < 4) {
                    pet.swarmSpeed[i] = 4;
                }
                else if (pet.swarmSpeed[i] > 100) {
                    pet.swarmSpeed[i] = 100;
                }
            }
            Pet.flySprite.advance(0);
        }
        // The bubble plays for bubbleTicks updates, then chains to its auto-next mode, then to a
        // pending follow-up, and only after those closes and frees the pet.
        if (this.showBubble) {
            final Pet pet = this;
            if (this.bubbleElapsed < pet.bubbleTicks) {
                Pet.faceSprite.advance(0);
                ++pet.bubbleElapsed;
            }
            else if (pet.hasAutoNext && pet.autoNextMode != 10) {
                pet.actionMode = pet.autoNextMode;
                pet.setBubbleAnimation(pet.actionMode);
                pet.bubbleElapsed = 0;
            }
            else if (pet.pendingHeal) {
                if (pet.actionMode == 1) {
                    pet.showMessage(2, Text.petSayings[8]);
                }
                else if (pet.actionMode == 8) {
                    pet.showMessage(2, Text.petSayings[9]);
                }
                else if (pet.actionMode == 9) {
                    pet.showMessage(2, Text.petSayings[10]);
                }
                else if (pet.actionMode == 7) {
                    pet.showMessage(2, Text.petSayings[11]);
                }
                pet.pendingHeal = false;
            }
            else {
                pet.showBubble = false;
                pet.active = true;
                pet.actionMode = 10;
            }
        }
        // The overlay from levelUp, hatching or creation stays for sleepDuration updates and then
        // frees the pet.
        if (this.asleep) {
            if (this.sleepElapsed < this.sleepDuration) {
                ++this.sleepElapsed;
            }
            else {
                this.asleep = false;
                this.showBubble = false;
                this.active = true;
                this.actionMode = 10;
                this.sleepElapsed = 0;
            }
        }
    }
    
    

    /**
     * Time is in tenths of a second since the epoch; when poseDuration of them has passed since
     * playPose, frames switch to pose 3.
     */
    private void revertPose() {
        if ((int)(System.currentTimeMillis() / 100L) - this.poseStart > this.poseDuration) {
            this.setSpriteFrames(this.type, this.lifeStage, 3);
            this.poseActive = false;
        }
    }
    
    

    /**
     * Shows a pose for duration tenths of a second; update() and updateSprite() revert it, so it
     * only ends while one of them is being called.
     */
    public final void playPose(final int poseState, final int duration) {
        this.poseDuration = duration;
        this.setSpriteFrames(this.type, this.lifeStage, poseState);
        this.poseStart = (int)(System.currentTimeMillis() / 100L);
        this.poseActive = true;
    }
    
    

    /**
     * Draws the pet when active, the status icons, heart and flies only while no bubble is shown,
     * then the bubble and the sleep overlay on top.
     */
    public final void draw(final Graphics graphics) {
        if (this.active) {
            this.sprites[this.type].drawWithPair(this.posX, this.posY, graphics, this.facingLeft, false);
        }
        if (!this.showBubble) {
            if (this.showLowHungerIcon) {
                Pet.themSprite.drawWithPair(this.posX + this.width, this.posY - Pet.themSprite.getFrameHeight(), graphics, false, false);
            }
            if (this.showLowFunIcon) {
                Pet.buonTeSprite.drawWithPair(this.posX - Pet.buonTeSprite.getFrameWidth() - 4, this.posY - Pet.buonTeSprite.getFrameHeight(), graphics, false, false);
            }
            if (this.showLowHealthIcon) {
                Pet.biBenhSprite.drawWithPair(this.posX, this.posY - Pet.biBenhSprite.getFrameHeight() - 7, graphics, false, false);
            }
            if (this.showLowTrainingIcon) {
                Pet.nhuNhuocSprite.drawWithPair(this.posX, this.posY - Pet.nhuNhuocSprite.getFrameHeight() / 2, graphics, false, false);
            }
            if (this.showHeart) {
                graphics.drawImage(Pet.heartImage, this.heartX, this.heartY, 0);
            }
            if (this.showSwarm) {
                for (int i = 0; i < this.swarmCount; ++i) {
                    Pet.flySprite.drawWithPair(this.swarmX[i], this.swarmY[i], graphics, this.swarmMovingRight[i], false);
                }
            }
        }
        if (this.showBubble) {
            // Clears any translation so the bubble and face are placed in screen coordinates.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            final int x = Pet.screenWidth - Pet.faceSprite.getFrameWidth() >> 1;
            final int y = Pet.screenHeight - Pet.faceSprite.getFrameHeight() >> 1;
            Pet.faceSprite.drawWithPair(x, y, graphics, false, false);
            if (Pet.bubbleText != "") {
                int bubbleY = y + Pet.faceSprite.getFrameHeight() + 5;
                // On small screens the text box moves to the top edge, though the text line itself
                // is still drawn below the face.
                if (Resources.smallScreen) {
                    bubbleY = 0;
                }
                final int width = Resources.font.stringWidth(Pet.bubbleText);
                // The box is text width plus 30, centred. On a 240-wide screen with text 100 wide,
                // bubbleX is (240-130)>>1 = 55 and the tail points are at 95, 105 and 115.
                final int bubbleX = Pet.screenWidth - width - 30 >> 1;
                // The tail's right points are capped at the screen centre so the tail never
                // crosses it.
                int tailMiddle = bubbleX + 50;
                if (tailMiddle > Pet.screenWidth / 2) {
                    tailMiddle = Pet.screenWidth / 2;
                }
                int tailTip = bubbleX + 60;
                if (tailTip > Pet.screenWidth / 2) {
                    tailTip = Pet.screenWidth / 2;
                }
                graphics.setColor(16777215);
                graphics.fillTriangle(bubbleX + 40, bubbleY, tailMiddle, bubbleY, tailTip, bubbleY - 10);
                graphics.setColor(16777215);
                graphics.fillRoundRect(bubbleX, bubbleY, width + 30, Resources.font.getHeight() + 10, 15, 15);
                graphics.setColor(Resources.borderColor);
                graphics.drawRoundRect(bubbleX, bubbleY, width + 30, Resources.font.getHeight() + 10, 15, 15);
                Resources.font.drawString(Pet.bubbleText, Pet.screenWidth >> 1, y + Pet.faceSprite.getFrameHeight() + 10, 2, graphics);
            }
        }
        // The box is lineCount lines high and 80 pixels wider than the text; textY centres the
        // text within those lines.
        if (this.asleep) {
            int messageIndex = 1;
            int lineCount = 4;
            if (this.resultKind == 1) {
                messageIndex = 2;
                lineCount = 2;
            }
            else if (this.resultKind == 2) {
                messageIndex = 3;
                lineCount = 3;
            }
            else if (this.resultKind == 3) {
                messageIndex = 4;
                lineCount = 3;
            }
            final int lineHeight = Resources.font.getHeight();
            final int centerX = Pet.screenWidth >> 1;
            final int textY = Pet.screenHeight - (lineCount - 1) * lineHeight >> 1;
            final int width2 = Resources.font.stringWidth(Text.messages[Text.categoryEvent][messageIndex]);
            graphics.setColor(Resources.fillColor);
            graphics.fillRoundRect(Pet.screenWidth - (width2 + 80) >> 1, Pet.screenHeight - lineCount * lineHeight >> 1, width2 + 80, lineCount * lineHeight, 5, 5);
            Resources.font.drawString(Text.messages[Text.categoryEvent][messageIndex], centerX, textY, 2, graphics);
        }
    }
    
    

    /**
     * Used for a simpler display that only animates the walking sprite and the optional mohoi
     * sprite, with no movement or stats.
     */
    public final void updateSprite() {
        if (this.poseActive) {
            this.revertPose();
        }
        this.sprites[this.type].advance(0);
        if (this.showMohoi) {
            Pet.mohoiSprite.advance(0);
        }
    }
    
    

    /**
     * Draws the pet and, when showMohoi is set, the mohoi sprite offset half a width left and half
     * a height up.
     */
    public final void drawPet(final Graphics graphics) {
        this.sprites[this.type].drawWithPair(this.posX, this.posY, graphics, this.facingLeft, false);
        if (this.showMohoi) {
            Pet.mohoiSprite.drawWithPair(this.posX - this.width / 2, this.posY - this.height / 2, graphics, false, false);
        }
    }
    
    

    /**
     * Draws the current frame at the given point, never flipped, without changing any state.
     */
    public final void drawAt(final int x, final int y, final Graphics graphics) {
        this.sprites[this.type].drawWithPair(x, y, graphics, false, false);
    }
    
    

    /**
     * Reloads pose 0 frames only when type or stage differ, so repeated calls keep the animation
     * running.
     */
    public final void setStateAndDraw(final int x, final int y, final int type, final int lifeStage, final Graphics graphics) {
        if (this.type != type || this.lifeStage != lifeStage) {
            this.setSprite(type, lifeStage);
        }
        this.sprites[this.type].drawWithPair(x, y, graphics, false, false);
    }
    
    

    /**
     * Raises fun by 80% (4000) at the cost of 5% (250) hunger and cleanliness, or 10% (500) each
     * when extra is set.
     */
    public final void applyCare(final boolean extra) {
        if (!extra) {
            this.hunger = applyChange(this.hunger, false, 5);
            this.cleanliness = applyChange(this.cleanliness, false, 5);
        }
        else {
            this.hunger = applyChange(this.hunger, false, 10);
            this.cleanliness = applyChange(this.cleanliness, false, 10);
        }
        this.fun = applyChange(this.fun, true, 80);
        this.updateFlags();
    }
    
    

    /**
     * Derives the status icons, heart and flies from the care stats; icons show below 1500.
     */
    private void updateFlags() {
        this.showLowHungerIcon = (this.hunger < 1500);
        this.showLowFunIcon = (this.fun < 1500);
        this.showLowHealthIcon = (this.health < 1500);
        this.showLowTrainingIcon = (this.training < 1500);
        // The heart needs all five stats above 2500 and is placed on the pet only when it first
        // appears, so its animation is not restarted each call.
        if (this.hunger > 2500 && this.training > 2500 && this.health > 2500 && this.cleanliness > 2500 && this.fun > 2500) {
            if (!this.showHeart) {
                this.showHeart = true;
                this.heartX = (this.heartBaseX = this.posX + this.width / 2);
                this.heartY = this.posY;
            }
        }
        else {
            this.showHeart = false;
        }
        // Flies appear below 1500 cleanliness; they start at speed 10 within one width left of the
        // pet and one height below its top.
        if (this.cleanliness < 1500) {
            if (!this.showSwarm) {
                this.showSwarm = true;
                for (int i = 0; i < this.swarmCount; ++i) {
                    this.swarmSpeed[i] = 10;
                    this.swarmX[i] = this.posX - Resources.random.nextInt(this.width);
                    this.swarmY[i] = this.posY + Resources.random.nextInt(this.height);
                }
                // Fly 0 starts moving right and up and fly 1 left and down, so the two spread
                // apart.
                this.swarmMovingRight[0] = false;
                this.swarmMovingDown[0] = false;
                this.swarmMovingRight[1] = true;
                this.swarmMovingDown[1] = true;
            }
        }
        else {
            this.showSwarm = false;
        }
    }
    
    

    /**
     * Adds growth scaled by how far the level is from 120: at level 10 an amount of 50 adds 55
     * points, and from level 111 onward a fixed 10% applies, so 50 adds 5. Then levelUp checks for
     * a new level.
     */
    public final void addGrowth(final boolean positive, final int amount) {
        final int level = this.growth / 5000;
        int gain;
        if (120 - level < 10) {
            gain = amount * 10 / 100;
        }
        else {
            gain = (120 - level) * amount / 100;
        }
        this.growth += gain;
        this.levelUp(level);
    }
    
    

    /**
     * Scales like addGrowth, but each resulting point is worth 50 growth and at least one point is
     * always given.
     */
    private void addGrowthCapped(final boolean positive, final int amount) {
        final int level = this.growth / 5000;
        int gain;
        if (120 - level < 10) {
            gain = amount * 10 / 100;
        }
        else {
            gain = (120 - level) * amount / 100;
        }
        if (gain <= 0) {
            gain = 1;
        }
        // At level 0, seven days away gives amount 70, gain 120*70/100 = 84 and growth +4200; at
        // level 115 an amount of 1 gives gain 0, raised to 1, so growth +50.
        this.growth += gain * 5000 / 100;
        this.levelUp(level);
    }
    
    

    // Changes a stat by a percentage of its 5000 maximum, clamped to 0..5000
    public static int applyChange(int value, final boolean increase, final int percent) {
        if (increase) {
            // A percent of 80 adds 4000, so 1500 would become 5500 and is clamped to 5000; a
            // percent of 2 removes 100.
            value += percent * 5000 / 100;
            if (value > 5000) {
                value = 5000;
            }
        }
        else {
            value -= percent * 5000 / 100;
            if (value < 0) {
                value = 0;
            }
        }
        return value;
    }
    
    

    /**
     * Returns the given percent of 5000, with negative percents counted as 0; scaledAmount(5000,
     * 30) is 1500.
     */
    private static int scaledAmount(int max, int percent) {
        if (percent < 0) {
            percent = 0;
        }
        return percent * 5000 / 100;
    }

}
