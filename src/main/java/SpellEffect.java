/*
 * Battle spell effect with its hit burst and caster shield. The caller fills in positions with
 * setup and stores attack and defence with rollCritical, which also decides whether the spell
 * lands. spawn then picks one of eight effects, setting motion, hit animation, position and an
 * attack-scaled damage range, and activate starts it. Each frame, update moves it, tests overlap
 * with the target box and raises a one-shot hit flag that consumeHitFlag reads. render draws the
 * effect, the burst at the contact point and the shield at the origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpellEffect
{
    /**
     * Copied from Scene.screenWidth by each constructor and used as the right edge for wrap-around
     * and exit.
     */
    private static int screenWidth;
    private int x;
    private int y;
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int hitX;
    private int hitY;
    private int speed;
    private int maxSpeed=30;
    /**
     * True when the effect travels leftwards; it also mirrors every drawing.
     */
    private boolean movingLeft;
    /**
     * Set once a sliding effect has wrapped past the screen edge; only after that can it hit or
     * expire.
     */
    private boolean offscreen;
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    /**
     * Shared sheets indexed by effect type 0..7. They must be loaded before any instance is built,
     * because Sprite reads each sheet's size.
     */
    private static Image[] effectImages=new Image[8];
    private Sprite[] effectAnims=new Sprite[8];
    private static Image shieldImage;
    private Sprite shieldAnim;
    private static Image[] hitImages=new Image[3];
    private Sprite[] hitAnims=new Sprite[3];
    /**
     * Advance mode for the effect animation: 0 loops, 3 plays once and then hides (see
     * Sprite.advance).
     */
    private int animTicks;
    private int hitTicks;
    private byte effectType;
    /**
     * Types 0 and 2 slide horizontally and accelerate. Type 1 stays on the target and hits by
     * overlap. Type 3 stays at the origin with no hit detection.
     */
    private byte motionType;
    private byte hitType;
    public boolean active;
    private boolean hasHit;
    public boolean visible;
    /**
     * Raised at the moment of contact and cleared by consumeHitFlag, so each hit is reported once.
     */
    private boolean hitPending;
    /**
     * Result of rollCritical. Sliding effects can only register a hit when it is true, and
     * applyDamage changes nothing when it is false.
     */
    private boolean hits;
    private int attack;
    private int defence;
    private int maxDamage;
    private int minDamage;
    private int cost;

    public SpellEffect()
    {
        SpellEffect.screenWidth=Scene.screenWidth;
        // Each sheet is a vertical strip of 64-pixel frames; the last argument is the frame delay
        // in 10 ms units.
        this.effectAnims[0] = new Sprite(SpellEffect.effectImages[0], 64, 10);
        this.effectAnims[1] = new Sprite(SpellEffect.effectImages[1], 64, 6);
        this.effectAnims[2] = new Sprite(SpellEffect.effectImages[2], 64, 6);
        this.effectAnims[3] = new Sprite(SpellEffect.effectImages[3], 64, 6);
        this.effectAnims[4] = new Sprite(SpellEffect.effectImages[4], 64,6);
        this.effectAnims[5] = new Sprite(SpellEffect.effectImages[5], 64, 6);
        this.effectAnims[6] = new Sprite(SpellEffect.effectImages[6], 64, 10);
        this.effectAnims[7] = new Sprite(SpellEffect.effectImages[7], 64, 6);
        this.hitAnims[0] = new Sprite(SpellEffect.hitImages[0], 64, 6);
        this.hitAnims[1] = new Sprite(SpellEffect.hitImages[1], 64, 6);
        this.hitAnims[2] = new Sprite(SpellEffect.hitImages[2], 64, 6);
        this.shieldAnim = new Sprite(SpellEffect.shieldImage, 64, 5);
        // Shield stays hidden until activate resets it, then plays once per activation because
        // update advances it with mode 3.
        this.shieldAnim.visible=false;
    }

    public static void loadImages(){
        SpellEffect.effectImages[0]=Resources.loadImage("/Image/claw64.png");
        SpellEffect.effectImages[1]=Resources.loadImage("/Image/fireBall64.png");
        SpellEffect.effectImages[2]=Resources.loadImage("/Image/coldBall64.png");
        SpellEffect.effectImages[3]=Resources.loadImage("/Image/fireEarthQuake64.png");
        SpellEffect.effectImages[4]=Resources.loadImage("/Image/iceEarthQuake64.png");
        SpellEffect.effectImages[5]=Resources.loadImage("/Image/sheld_sphere.png");
        SpellEffect.effectImages[6]=Resources.loadImage("/Image/Critical_Claw.png");
        SpellEffect.effectImages[7]=Resources.loadImage("/Image/retore_HP_or_MP.png");
        SpellEffect.shieldImage=Resources.loadImage("/Image/sheld64.png");
        SpellEffect.hitImages[0]=Resources.loadImage("/Image/hit64.png");
        SpellEffect.hitImages[1]=Resources.loadImage("/Image/lightHit64.png");
        SpellEffect.hitImages[2]=Resources.loadImage("/Image/Critical_Hit.png");
    }
    /**
     * Only clears the two static arrays. Sprites already built keep their own references to the
     * images, and shieldImage stays loaded.
     */
    public static void unloadImages() {
        for(int j = 0; j < SpellEffect.effectImages.length; j++)
            SpellEffect.effectImages[j]=null;
        for(int k = 0; k < SpellEffect.hitImages.length; k++)
            SpellEffect.hitImages[k]=null;
        System.gc();
    }
    /**
     * Cost is a fixed, truncated percentage of maxMp: skill 1 with maxMp 90 gives 90*25/100 = 22.
     * An unlisted skill returns whatever cost the previous call left.
     */
    public final int manaCost(int skill, int maxMp) {
        switch (skill){
            case 0:
                cost=0;
                break;
            case 1:
                cost=maxMp*25/100;
                break;
            case 2:
                cost=maxMp*20/100;
                break;
            case 3:
                cost=maxMp*40/100;
                break;
            case 4:
                cost=maxMp*35/100;
                break;
            case 5:
                cost=maxMp*35/100;
                break;
            case 6:
                cost=maxMp*30/100;
                break;
            case 7:
                cost=maxMp*40/100;
                break;
        }
            return cost;
    }
       /**
        * Must come before spawn, which places the effect from these origin and target values;
        * reverse selects leftward travel.
        */
       public final void setup(int startX, int startY, boolean reverse, int targetX, int targetY, int targetWidth, int targetHeight){
         originX=startX;
          originY=startY;
          movingLeft=reverse;
               this.targetX=targetX;
               this.targetY=targetY;
               this.targetWidth=targetWidth;
               this.targetHeight=targetHeight;
    }

    public final void rollCritical(int casterLevel, int attack, int defence) {
        this.attack=attack;
        this.defence=defence;
        // miss chance grows with defence relative to attack, capped at 90%
        int chance = this.defence * 100 / (this.attack << 2);
        chance = Math.min(chance, 90);
        // Example: defence 40 and attack 20 give 40*100/80 = 50, so the spell lands only on rolls
        // from 50 up. The cap keeps at least a 10% landing chance.
        int roll = Resources.random.nextInt(100);
        this.hits = false;
        if (roll >= chance) {
            this.hits = true;
        }

    }

    /**
     * Ignored while active. It reads origin and target from setup and attack from rollCritical, so
     * both must be called first.
     */
    public final void spawn(byte type){
        if (!this.active) {
            this.effectType = type;
            byte kind = type;
            SpellEffect effect = this;
            effect.hitTicks=(3);
            effect.width=effect.effectAnims[kind].getFrameWidth();
            effect.height=effect.effectAnims[kind].getFrameHeight();

            switch(kind) {
            case 0:
               effect.motionType = 1;
               effect.hitType = 0;
               effect.animTicks = 3;
               effect.speed = 7;
               // Claw is centred on the target: a target at x 100 and 64 wide, with a 64-wide
               // frame, gives x 100.
               effect.x = effect.targetX + effect.targetWidth / 2 - effect.width / 2;
               effect.y = effect.targetY + effect.targetHeight / 2 - effect.height / 2;
               effect.minDamage = 80;
               effect.maxDamage = 110;
               break;
            case 1:
               effect.motionType = 0;
               effect.hitType = 0;
               effect.animTicks = 0;
               effect.speed = 5;
               effect.x = effect.originX;
               // Projectiles start at the origin, vertically centred on the target height; the
               // quake types 3 and 4 instead align their bottom edge with it.
               effect.y = effect.originY + effect.targetHeight / 2 - effect.height / 2;
               effect.minDamage = 190;
               effect.maxDamage = 250;
               break;
            case 2:
               effect.motionType = 0;
               effect.hitType = 0;
               effect.animTicks = 0;
               effect.speed = 5;
               effect.x = effect.originX;
               effect.y = effect.originY + effect.targetHeight / 2 - effect.height / 2;
               effect.minDamage = 170;
               effect.maxDamage = 210;
               break;
            case 3:
               effect.motionType = 2;
               effect.hitType = 0;
               effect.animTicks = 0;
               effect.speed = 5;
               effect.x = effect.originX;
               effect.y = effect.originY + effect.targetHeight - effect.height;
               effect.minDamage = 240;
               effect.maxDamage = 430;
               break;
            case 4:
               effect.motionType = 2;
               effect.hitType = 1;
               effect.animTicks = 0;
               effect.speed = 5;
               effect.x = effect.originX;
               effect.y = effect.originY + effect.targetHeight - effect.height;
               effect.minDamage = 205;
               effect.maxDamage = 390;
               break;
            case 5:
               effect.motionType = 3;
               effect.hitType = 0;
               effect.animTicks = 0;
               effect.speed = 0;
               effect.x = effect.originX;
               effect.y = effect.originY + effect.targetHeight / 2 - effect.height / 2;
               break;
            case 6:
               effect.motionType = 1;
               effect.hitType = 2;
               effect.animTicks = 3;
               effect.speed = 7;
               effect.x = effect.targetX;
               effect.y = effect.targetY + effect.targetHeight / 2 - effect.height / 2;
               effect.minDamage = 120;
               effect.maxDamage = 300;
               break;
            case 7:
               effect.motionType = 3;
               effect.hitType = 0;
               effect.animTicks = 0;
               effect.speed = 0;
               effect.x = effect.originX;
               effect.y = effect.originY + effect.targetHeight / 2 - effect.height / 2;
               break;
            default:
               break;
            }
            // damage range scales with the caster's level
            effect.minDamage += effect.attack * effect.minDamage / 100;
            // Each bound grows by attack percent of itself, so attack 20 turns 80..110 into
            // 96..132.
            effect.maxDamage += effect.attack * effect.maxDamage / 100;
            effect.effectAnims[effect.effectType].reset();
            effect.hitAnims[effect.hitType].reset();
        }
        }
     /**
      * Only starts an inactive effect. Clearing hasHit and offscreen readies a fresh contact, and
      * the shield replays.
      */
     public final void activate(){
       if (!this.active) {
          this.visible = true;
          this.offscreen = false;
          this.hasHit = false;
          this.active = true;
          this.shieldAnim.reset();
       }

    }

    public final int applyDamage(int damage) {
        if (!this.hits) {
           return damage;
        } else {
           // A landed spell subtracts a random amount from minDamage up to maxDamage - 1, floored
           // at zero. For example, damage 200 with the range 96..132 returns between 69 and 104.
           damage -= this.minDamage + Resources.random.nextInt(this.maxDamage - this.minDamage);
           if (damage < 0) {
              damage = 0;
           }

           return damage;
        }
     }

     public final void update() {
        if (this.active) {
           switch(this.motionType) {
           case 0:
           case 2:
              if (this.movingLeft) {
                 this.x -= this.speed;
              } else {
                 this.x += this.speed;
              }

              // Speed rises by one each frame up to maxSpeed 30, so a projectile starting at 5
              // takes 25 frames to reach full speed.
              ++this.speed;
              if (this.speed > this.maxSpeed) {
                 this.speed = this.maxSpeed;
              }
              break;
           default:
              break;
           }

           if (this.motionType != 0 && this.motionType != 2) {
              // Claw types hit as soon as their frame overlaps the target, whatever the roll said.
              // They end once their play-once animation has hidden itself.
              if (this.motionType == 1 && this.x + this.width > this.targetX && this.x < this.targetX + this.targetWidth && this.y + this.height > this.targetY && this.y < this.targetY + this.targetHeight) {
                 if (!this.hasHit) {
                    this.hasHit = true;
                    this.hitPending = true;
                    this.hitX = this.x;
                    this.hitY = this.y;
                 }

                 if (!this.effectAnims[this.effectType].visible) {
                    this.active = false;
                    this.visible = false;
                 }
              }
           } else if (!this.offscreen) {
              // wrap around the screen once before reaching the target
              if (!this.movingLeft) {
                 // Rightward travel past screenWidth restarts at -width and shifts up by
                 // BattleScreen.screenCenterY; leftward travel mirrors this and shifts down.
                 if (this.x > screenWidth) {
                    this.y -= BattleScreen.screenCenterY;
                    this.x = -this.width;
                    this.offscreen = true;
                 }
              } else if (this.x < -this.width) {
                 this.y += BattleScreen.screenCenterY;
                 this.x =screenWidth;
                 this.offscreen = true;
              }
           } else {
              // Axis-aligned rectangle intersection between the effect frame and the target box,
              // checked only until the first hit.
              if (!this.hasHit && this.hits && this.x + this.width > this.targetX && this.x < this.targetX + this.targetWidth && this.y + this.height > this.targetY && this.y < this.targetY + this.targetHeight) {
                 this.hasHit = true;
                 this.hitPending = true;
                 this.hitX = this.x;
                 this.hitY = this.y;
              }

              // A second exit off the far edge ends the effect, whether or not it hit.
              if (this.x > screenWidth && !this.movingLeft) {
                 this.active = false;
                 this.visible = false;
              } else if (this.x < -this.width && this.movingLeft) {
                 this.active = false;
                 this.visible = false;
              }
           }

           if (this.visible) {
              this.effectAnims[this.effectType].advance(this.animTicks);
           }
        }

        // The hit burst keeps playing at hitX/hitY after the effect itself is gone; hitTicks 3
        // makes it play once.
        if (this.hasHit) {
           this.hitAnims[this.hitType].advance(this.hitTicks);
        }

        this.shieldAnim.advance(3);
     }

     public final boolean consumeHitFlag() {
        boolean wasHit = this.hitPending;
        this.hitPending = false;
        return wasHit;
     }

     public final void render(Graphics g) {
        if (this.visible && this.active) {
           this.effectAnims[this.effectType].drawWithPair(this.x, this.y, g, this.movingLeft, false);
        }

        if (this.hasHit) {
           this.hitAnims[this.hitType].drawWithPair(this.hitX, this.hitY, g, this.movingLeft, false);
        }

        // Shield is drawn at the origin, vertically centred on the target height.
        this.shieldAnim.draw(this.originX, this.originY + (this.targetHeight / 2 - this.shieldAnim.getFrameHeight() / 2), g, this.movingLeft);
     }
  }
