/*
 * Moves and draws the player's submarine, which sits at a fixed x and moves only vertically.
 * update adds acceleration and gravity to a clamped velocity and keeps the centre point within the
 * cave's vertical span; accept turns key 0 into lift and key 1 into release. Flags choose what
 * paint draws: the plain sprite, the sprite with its animated tail, or the explosion frames, which
 * onExplodeTick advances until it dispatches 1. CaveLayer reads getPosition and getHalfSize to
 * test collisions, and onLoad stages 0 to 4 must run before either.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.callback.KeyHandler;

// Layer that controls the player's submarine
public class SubmarineLayer extends Layer {
    private Image dynImage;       // Alternate submarine image
    private Image tailImage;      // Tail animation
    private Image explodeImage;    // Explosion animation
    private Image subImage;     // Submarine image
    private Image energyImage;    // Energy indicator image
    private int explodeFrame;      // Explosion animation frame
    private Size tailSize;      // Tail size
    private Size halfSize;      // Half the submarine's size, from its center to its corner
    private int tailFrame;      // Tail animation frame
    private int energyCount;    // Number of energy indicators
    private int subY;          // Tail Y position
    /**
     * update moves the submarine only when this is not 1, and counts it up on every call.
     */
    private int state;        // Movement state
    private int startY;      // Starting Y position
    private int velocity2;       // Movement velocity
    private int accel;        // Acceleration
    private final KeyHandler listener;

    /**
     * Cap on the velocity's size in either direction.
     */
    private static int maxVelocity = 6;

    public SubmarineLayer(Graphics graphics, KeyHandler listener) {
        super(graphics);
        this.explodeFrame = 0;
        this.tailFrame = 0;
        this.subY = 0;
        this.velocity2 = 0;
        this.accel = 0;
        // paint draws one energy icon per unit of this count.
        this.energyCount = 4;
        this.listener = listener;
    }

    public final int getLayerId() {
        // Slot 5 is painted after the cave in slot 4, so the submarine appears over the cave.
        return 5;
    }

    /**
     * Draws only on stage 64. Sprites are drawn with their center at position, so halfSize is
     * subtracted to get the top-left corner.
     */
    public final void paint(int stage) {
        if(stage == 64) {
            if(this.flags.isSet(1048576))
                this.graphics.drawImage(
                    this.subImage,
                    this.position.x - this.halfSize.x,
                    this.position.y - this.halfSize.y,
                    0
                );

            if(this.flags.isSet(4194304)) {
                // Flag 134217728 swaps in the sub_dyn sprite.
                Image subImg = this.flags.isSet(134217728)
                              ? this.dynImage : this.subImage;
                this.graphics.drawImage(
                    subImg,
                    this.position.x - this.halfSize.x,
                    this.position.y - this.halfSize.y,
                    0
                );
                // The tail strip sits 22 pixels left of the centre; its image holds 7 frames side
                // by side, clipped to one tailSize frame and shifted left by tailFrame frames.
                int subTailX = this.position.x - 22;
                // subY is taken in update before that tick's move, so the tail follows the body's
                // previous y minus 2.
                this.graphics.setClip(subTailX, this.subY,
                    this.tailSize.x, this.tailSize.y);
                this.graphics.drawImage(
                    this.tailImage,
                    subTailX - this.tailFrame * this.tailSize.x,
                    this.subY,
                    0
                );
                this.graphics.setClip(
                    0, 0,
                    GameConfig.screenSize.x,
                    GameConfig.screenSize.y
                );
            }

            // The explosion has 6 frames, each size.x wide, and stops being drawn once
            // explodeFrame reaches 6.
            if(this.flags.isSet(8388608) && this.explodeFrame < 6) {
                int explX = this.position.x - this.halfSize.x;
                int explY = this.position.y - this.halfSize.y;
                this.graphics.setClip(
                    explX, explY,
                    this.size.x,
                    this.size.y
                );
                this.graphics.drawImage(
                    this.explodeImage,
                    explX - this.explodeFrame * this.size.x,
                    explY,
                    0
                );
                // The full-screen clip is restored because the same graphics context is drawn to
                // afterwards.
                this.graphics.setClip(
                    0, 0,
                    GameConfig.screenSize.x,
                    GameConfig.screenSize.y
                );
            }

            int energyY = FontRenderer.getInstance().getHeight() + 5;
            for(int i = 0; i < this.energyCount; i++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT; icons stack down the left edge 5
                // pixels apart, starting 5 pixels below the text row.
                this.graphics.drawImage(this.energyImage, 2, energyY, 20);
                energyY += this.energyImage.getHeight() + 5;
            }
        }
    }

    /**
     * Synchronized, as accept() is, because accept() also calls it from the key path.
     */
    public final synchronized void update() {
        // state is 1 on the tick right after a key-0 press, since accept resets it to 0 and its
        // own update call makes it 1, so that next tick leaves the submarine still; from 2 on it
        // moves every tick.
        if(this.state != 1) {
            // tailFrame cycles 0 to 6, the tail image's seven frames.
            if(++this.tailFrame == 7)
                this.tailFrame = 0;

            this.subY = this.position.y - 2;
            // Acceleration plus GameConfig.gravity is added every moving tick, then clamped
            // to ±maxVelocity.
            this.velocity2 += this.accel + GameConfig.gravity;
            if(Math.abs(this.velocity2) > maxVelocity)
                this.velocity2 = (this.velocity2 > 0)
                                ? maxVelocity : -maxVelocity;

            // Integer division truncates toward zero, so speeds below velocityDivisor do not move
            // the sub.
            this.position.y += this.velocity2 / GameConfig.velocityDivisor;
            // The bottom clamp keeps the lower edge on the screen's last row, where the cave also
            // ends; the top clamp stops the top edge at the cave's top, one font line plus 2
            // pixels down.
            if(this.position.y >= GameConfig.screenSize.y -
                    this.halfSize.y)
                this.position.y = GameConfig.screenSize.y -
                    this.halfSize.y - 1;

            if(this.position.y < this.halfSize.y + FontRenderer.getInstance().getHeight() + 2)
                this.position.y = this.halfSize.y + FontRenderer.getInstance().getHeight() + 2;
        }

        // 96 requests both paint stages on every tick, moving or not.
        this.flags.set(96);
        this.state++;
    }

    public final synchronized void accept(int key, int value) {
        super.accept(key, value);
        // Only value 32768 is handled; key 1 clears acceleration so only gravity remains.
        if(value == 32768) {
            if(key == 0) {
                // Pressing key 0 applies lift as acceleration and cancels any downward velocity
                // so the change takes effect at once.
                this.accel = GameConfig.lift;
                if(this.velocity2 > 0)
                    this.velocity2 = 0;
                this.state = 0;
                update();
            }
            if(key == 1)
                this.accel = 0;
        }
    }

    public final Point getPosition() {
        return this.position;
    }

    public final int getLoadSteps() {
        return 5;
    }

    public final void onLoad(int stage) {
        switch(stage) {
        case 0:
            // Stage 0 sets size to the sprite's size, replacing the screen-size default from
            // Layer, and halfSize is derived from it.
            this.subImage = this.resources.loadImage("sub", true);
            this.size.setPosition(
                this.subImage.getWidth(),
                this.subImage.getHeight()
            );
            this.halfSize = new Size(
                this.size.x / 2,
                this.size.y / 2
            );
            // Horizontal position is 4*subColumn, matching the cave column checked for collisions.
            // Example: font height 10 and screen height 208 give y = 12 + (208 - 10 + 2) / 2 =
            // 112.
            this.position.setPosition(
                4 * GameConfig.subColumn,
                FontRenderer.getInstance().getHeight() + 2 + 
                (GameConfig.screenSize.y - FontRenderer.getInstance().getHeight() + 2) / 2
            );
            this.startY = this.position.y;
            break;
        case 1:
            this.explodeImage = this.resources.loadImage(
                "sub_expl", true
            );
            // explodeFrame is reset to 0 so a reload replays the explosion from its first frame.
            this.explodeFrame = 0;
            break;
        case 2:
            this.tailImage = this.resources.loadImage("tail", true);
            // Frame width is the image width divided by its 7 frames.
            this.tailSize = new Size(
                this.tailImage.getWidth() / 7,
                this.tailImage.getHeight()
            );
            break;
        case 3:
            this.dynImage = this.resources.getImage("sub_dyn");
            break;
        case 4:
            this.energyImage = this.resources.getImage("energy");
            break;
        }
    }

    public final void releaseImages() {
        this.resources.removeImage("sub");
        this.resources.removeImage("sub_expl");
        this.resources.removeImage("tail");
    }

    public final void onEvent(int event) {
        super.onEvent(event);
        if(event == 5)
            this.flags.set(96);
    }

    public final void onExplodeTick() {
        // Dispatches 1 only on the call that reaches 6; later calls keep counting without
        // dispatching, and paint no longer draws the explosion. Only flag 64 is requested.
        if(++this.explodeFrame == 6)
            this.listener.dispatch(1);
        this.flags.set(64);
    }

    public final Size getHalfSize() {
        return this.halfSize;
    }

    public final int getEnergyCount() {
        return this.energyCount;
    }

    /**
     * A value of zero or less makes paint draw no icons.
     */
    public final void setEnergyCount(int value) {
        this.energyCount = value;
    }
}
