/*
 * Generates and draws a side-scrolling cave as a ring buffer of 4-pixel columns, each with a
 * ceiling height, a floor height, an optional obstacle and an optional block. advance writes a new
 * column over the oldest slot and moves the start index on. paint draws the buffer from that
 * index, so the newest column lands at the right edge. The two collision checks read the column
 * under the submarine: a wall or obstacle hit dispatches event 3 through keyHandler, and a block
 * pickup passes its type to valueHandler. onLoad stages 0 to 4 must run before paint, advance or
 * the checks, since they create the images, sizes and free range those use.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.callback.KeyHandler;
import app.callback.ValueHandler;

// Layer that generates and manages the cave environment
public class CaveLayer extends Layer {
    private final SubmarineLayer submarine;                  // Player's submarine reference
    /**
     * -1 marks a column with no obstacle; paint and checkWallCollision skip such columns.
     */
    private final int[] obstacleY;                // Obstacle Y positions
    /**
     * 0 marks a column with no block; checkBlockCollision resets a collected block to 0.
     */
    private final int[] blockY;                // Block Y positions
    /**
     * Ceiling height in pixels; the floor height of the same column is gapMax minus this, raised
     * to 0 if negative.
     */
    private final int[] ceilingHeights;             // Ceiling heights for each column
    private final int[] blockType;                // Block types
    private int minObstacle;                 // Minimum obstacle height
    private int maxObstacle;                 // Maximum obstacle height
    /**
     * Slot of the oldest column, drawn at x 0; advance overwrites this slot, then moves the index
     * on by one and wraps it at columnCount.
     */
    private int column;                      // Current column index
    private int prevColumn;                  // Previous column index
    private int blockFrame;                  // Block animation frame
    private int columnCount;                        // Number of columns
    private int gapCenter;                   // Center of the gap
    /**
     * Sum of ceiling and floor heights in every column, not the opening between them; each
     * updateObstacleRange adds one, so the passage narrows over time.
     */
    private int gapMax;                      // maximum gap
    private int gapStep;                     // Gap change increment
    private int obstacleCounter;                  // Countdown to the next obstacle
    private int obstacleInterval;                     // Obstacle spacing
    private int blockCounter;             // Countdown to the next block
    private int blockInterval;            // Block spacing
    /**
     * Counts advance calls down from 100; at zero updateObstacleRange runs and the count restarts.
     */
    private int timer;                      // Timer for obstacle height updates
    /**
     * Span of random obstacle and block offsets; advance takes a remainder by it, so it is kept at
     * 1 or more.
     */
    private int freeRange;                   // Free range for obstacle placement
    private Image blockImage0;                 // Block images for different types
    private Image blockImage1;                 // Block images for different types
    private Image blockImage2;                 // Block images for different types
    private Image obstacleImage;                // Obstacle image
    private Image gradientImage;              // Gradient background
    private Size obstacleSize;               // Obstacle dimensions
    private Size blockSize;              // Block dimensions
    private Random random;                  // Random number generator
    private KeyHandler keyHandler;               // Key event handler
    private ValueHandler valueHandler;            // Value handler for blocks

    public CaveLayer(Graphics g, SubmarineLayer sublayer) {
        super(g);
        this.random = new Random();
        this.column = 0;
        this.prevColumn = 0;
        this.gapStep = 1;
        // Spacing counted in columns. Example: a 176-pixel-wide screen gives (176 - 20) / 4 = 39
        // columns between obstacles, 78 between blocks, and a first block after 19 advances.
        this.obstacleInterval = (GameConfig.screenSize.x - 20) / 4;
        this.blockInterval = this.obstacleInterval * 2;
        this.obstacleCounter = 0;
        this.blockCounter = this.obstacleInterval / 2;
        this.submarine = sublayer;
        this.timer = 100;
        this.gapMax = 20;
        this.random.setSeed(System.currentTimeMillis());
        // The cave starts one font line plus 2 pixels down, leaving the text row above it, and its
        // height shrinks by the same amount so it still reaches the screen bottom.
        this.position.y = FontRenderer.getInstance().getHeight() + 2;
        this.size.y -= FontRenderer.getInstance().getHeight() + 2;
        // One column per 4 pixels plus one, so the buffer covers the whole width. Example: 176
        // pixels give 45 columns.
        this.columnCount = this.size.x / 4 + 1;
        this.ceilingHeights = new int[this.columnCount];
        // Every column starts with ceiling gapCenter (10) and floor gapMax - 10 (10), an even
        // passage.
        this.gapCenter = this.gapMax / 2;
        this.obstacleY = new int[this.columnCount];
        this.blockY = new int[this.columnCount];
        this.blockType = new int[this.columnCount];
        for(int i = 0; i < this.columnCount; i++) {
            this.ceilingHeights[i] = this.gapCenter;
            this.obstacleY[i] = -1;
            this.blockY[i] = 0;
            this.blockType[i] = 0;
        }
    }

    /**
     * Slot in LayerManager's 8-entry array; layers are painted in ascending slot order, so this
     * draws before the submarine layer in slot 5.
     */
    public final int getLayerId() {
        return 4;
    }

    public final void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    public final void paint(int stage) {
        if(stage == 64) {
            // The gradient is tiled in strips quarterWidth wide across the layer width.
            for(int i = 0; i < this.size.x; i += GameConfig.quarterWidth)
                this.graphics.drawImage(
                    this.gradientImage, i, this.position.y, 0
                );

            this.graphics.setColor(0xFCA200);
            int x = 0;

            // The first pass draws slots column to the end from x 0; the second pass continues x
            // with slots 0 to column - 1, so the buffer reads oldest to newest from left to right.
            for(int i = this.column; i < this.columnCount; i++) {
                if(this.blockType[i] != 0) {
                    Image blockImg = null;
                    switch(this.blockType[i]) {
                    case 1: blockImg = this.blockImage2; break;
                    case 2: blockImg = this.blockImage1; break;
                    case 3: blockImg = this.blockImage0; break;
                    }
                    // The block image holds 5 frames side by side; clipping to one frame and
                    // shifting the image left by blockFrame / 1024 frame widths shows frame 0 to
                    // 4. Example: blockFrame 2500 shows frame 2.
                    this.graphics.setClip(x, this.position.y +
                        this.blockY[i], this.blockSize.x, this.blockSize.y);
                    this.graphics.drawImage(blockImg,
                        x - this.blockFrame / 1024 * this.blockSize.x,
                        this.position.y + this.blockY[i], 0);
                    this.graphics.setClip(0, 0,
                        GameConfig.screenSize.x, GameConfig.screenSize.y);

                    // blockFrame advances once per block drawn, not once per paint, and wraps at 5
                    // * 1024 so the frame index stays 0 to 4.
                    this.blockFrame++;
                    if(this.blockFrame == 1024 * 5)
                        this.blockFrame = 0;
                }

                // The obstacle's top-left corner sits at the column's x and obstacleY below the
                // layer top.
                if(this.obstacleY[i] != -1)
                    this.graphics.drawImage(this.obstacleImage,
                        x, this.position.y + this.obstacleY[i], 0);

                // The ceiling hangs from the layer top and the floor rises from the layer bottom,
                // both in the 0xFCA200 set above.
                int floor = this.gapMax - this.ceilingHeights[i];
                if(floor < 0)
				    	floor = 0;

				    this.graphics.fillRect(x, this.position.y, 4, this.ceilingHeights[i]);
				    this.graphics.fillRect(x, this.position.y + this.size.y -
                    floor, 4, floor);

				x += 4;
            }

            // Wrapped part of the ring buffer; each slot is drawn exactly as in the first pass.
            for(int i = 0; i < this.column; i++) {
                if(this.blockType[i] != 0) {
                    Image blockImg = null;
                    switch(this.blockType[i]) {
                    case 1: blockImg = this.blockImage2; break;
                    case 2: blockImg = this.blockImage1; break;
                    case 3: blockImg = this.blockImage0; break;
                    }
                    this.graphics.setClip(x, this.position.y +
                        this.blockY[i], this.blockSize.x, this.blockSize.y);
                    this.graphics.drawImage(blockImg,
                        x - this.blockFrame / 1024 * this.blockSize.x,
                        this.position.y + this.blockY[i], 0);
                    this.graphics.setClip(0, 0,
                        GameConfig.screenSize.x, GameConfig.screenSize.y);

                    this.blockFrame++;
                    if(this.blockFrame == 1024 * 5)
                        this.blockFrame = 0;
                }

                if(this.obstacleY[i] != -1)
                    this.graphics.drawImage(this.obstacleImage,
                        x, this.position.y + this.obstacleY[i], 0);

                int floor = this.gapMax - this.ceilingHeights[i];
                if(floor < 0)
				    	floor = 0;

				    this.graphics.fillRect(x, this.position.y, 4, this.ceilingHeights[i]);
				    this.graphics.fillRect(x, this.position.y + this.size.y -
                    floor, 4, floor);

				x += 4;
            }

            // Black line along the layer's bottom row.
            this.graphics.setColor(0);
            this.graphics.drawLine(0, this.position.y + this.size.y - 1,
                this.size.x, this.position.y + this.size.y - 1);
        }
    }

    public final void advance() {
        // About 5 times in 16 the step is replaced by a random value from -2 to 2; otherwise the
        // previous step keeps moving the gap.
        int step = Math.abs(this.random.nextInt()) % 16;
        if(step <= 4)
            this.gapStep = step - 2;

        this.gapCenter += this.gapStep;
        // Keeps gapCenter between 4 and gapMax - 4 and reverses the step at either edge. Example:
        // gapMax 21, gapCenter 16 and step 2 give 18, clamped to 17 with step -2.
        if(this.gapCenter < 4) {
            this.gapCenter = 4;
            this.gapStep = -this.gapStep;
        }
        if(this.gapCenter > this.gapMax - 4) {
            this.gapCenter = this.gapMax - 4;
            this.gapStep = -this.gapStep;
        }

        // The slot being overwritten is the oldest, at the left edge, and after the index moves it
        // becomes the newest column on the right.
        this.ceilingHeights[this.column] = this.gapCenter;
        this.obstacleY[this.column] = -1;

        // obstacleCounter starts at 0, so the first advance already places an obstacle.
        this.obstacleCounter--;
        if(this.obstacleCounter <= 0) {
            this.obstacleCounter = this.obstacleInterval;
            // Offset from the layer top is minObstacle plus a remainder below freeRange, capped at
            // maxObstacle.
            int obsY = Math.abs(this.random.nextInt()) % 
                this.freeRange + this.minObstacle;
            if(obsY > this.maxObstacle)
                obsY = this.maxObstacle;
            this.obstacleY[this.column] = obsY;
        }

        this.blockY[this.column] = 0;
        this.blockType[this.column] = 0;

        this.blockCounter--;
        if(this.blockCounter <= 0) {
            this.blockCounter = this.blockInterval;
            // Blocks use the same placement range as obstacles; the type is 0 to 3, and paint
            // draws a block only for types 1 to 3.
            int blkY = Math.abs(this.random.nextInt()) % this.freeRange + this.minObstacle;
            if(blkY > this.maxObstacle)
                blkY = this.maxObstacle;
            this.blockY[this.column] = blkY;
            int blkType = Math.abs(this.random.nextInt()) % 4;
            this.blockType[this.column] = blkType;
        }

        this.timer--;
        if(this.timer == 0) {
            updateObstacleRange();
            this.timer = 100;
        }

        this.prevColumn = this.column;
        this.column++;
        if(this.column >= this.columnCount)
            this.column = 0;

        // 96 is 64 + 32, the two stages LayerManager tests before calling paint(64) and
        // paintLayer(g, 32).
        this.flags.set(96);
    }

    /**
     * Tests the column subColumn slots after the oldest one. That column's screen x is
     * 4*subColumn, the submarine's x. A hit dispatches event 3.
     */
    public final void checkWallCollision() {
        int subHeight = this.submarine.getHalfSize().y;
        // Top edge of the submarine, whose position is its centre.
        int subY = this.submarine.getPosition().y - subHeight;

        int columnIdx = this.column + GameConfig.subColumn;
        if(columnIdx >= this.columnCount)
            columnIdx -= this.columnCount;

        // A hit occurs when the top edge is at or above the ceiling's lower edge, or when the full
        // height (2 * subHeight) would reach the floor. Example: layer height 196, gapMax 21,
        // ceiling 10 and subHeight 8 give a lower limit 196 - 11 - 16 = 169 below the layer top.
        int ceilingTop = this.ceilingHeights[columnIdx] + this.position.y;
        int ceilingBottom = this.size.y - (this.gapMax -
            this.ceilingHeights[columnIdx]) - 2 * subHeight + this.position.y;

        if(subY <= ceilingTop || subY >= ceilingBottom)
            this.keyHandler.dispatch(3);

        // Obstacle hit when the submarine's vertical span overlaps the obstacle's; both tests can
        // dispatch, so one call may dispatch 3 twice.
        int obsY = this.obstacleY[columnIdx];
        if(obsY != -1) {
            int obsTop = this.position.y + obsY - subHeight * 2;
            int obsBottom = this.position.y + obsY + this.obstacleSize.y;
            if(subY >= obsTop && subY <= obsBottom)
                this.keyHandler.dispatch(3);
        }
    }

    /**
     * Tests the same column and vertical overlap as the obstacle test; on a hit it reports the
     * block type to valueHandler and clears the slot so each block is collected once.
     */
    public final void checkBlockCollision() {
        int subHeight = this.submarine.getHalfSize().y;
        int subY = this.submarine.getPosition().y - subHeight;

        int columnIdx = this.column + GameConfig.subColumn;
        if(columnIdx >= this.columnCount)
            columnIdx -= this.columnCount;

        int blkY = this.blockY[columnIdx];
        if(blkY != 0) {
            int blkTop = this.position.y + blkY - subHeight * 2;
            int blkBottom = this.position.y + blkY + this.blockSize.y;
            if(subY >= blkTop && subY <= blkBottom) {
                this.valueHandler.update(this.blockType[columnIdx]);
                this.blockY[columnIdx] = 0;
                this.blockType[columnIdx] = 0;
            }
        }
    }

    /**
     * Matches the five onLoad stages 0 to 4; LayerManager uses this count to route load steps.
     */
    public final int getLoadSteps() {
        return 5;
    }

	public final void onLoad(int stage) {
        switch(stage) {
        case 0:
		    // Stage 0 builds one gradient strip quarterWidth wide and as tall as the layer, which
		    // paint tiles.
		    this.gradientImage = TextUtils.getInstance().createGradient(
            GameConfig.quarterWidth, this.size.y, GameConfig.gradientStops);
			break;
        case 1:
		    this.obstacleImage = this.resources.getImage("obstacle");
		    this.obstacleSize = new Size(
            this.obstacleImage.getWidth(), this.obstacleImage.getHeight());
		    // Runs before minObstacle is set, so this first maxObstacle is computed from a
		    // minObstacle of 0, and gapMax becomes 21; later runs come from advance's timer.
		    updateObstacleRange();
		    this.minObstacle = this.gapMax;
		    break;
        case 2:
		    this.blockImage0 = this.resources.getImage("b0");
		    // The width is divided by 5 frames; blockImage1 and blockImage2 are drawn with this
		    // same frame size.
		    this.blockSize = new Size(
            this.blockImage0.getWidth() / 5, this.blockImage0.getHeight());
		    break;
        case 3:
		    this.blockImage1 = this.resources.getImage("b1");
		    break;
        case 4:
            this.blockImage2 = this.resources.getImage("b2");
		    break;
        }
	}

    public final void onEvent(int type) {
        super.onEvent(type);
        // Event 5 requests both paint stages.
        if(type == 5)
            this.flags.set(96);
    }
    
    public final void releaseImages() {
        this.resources.removeImage("w");
    }

    /**
     * Each call raises gapMax by one. maxObstacle is computed before freeRange is clamped to 1,
     * the least that advance can take a remainder by.
     */
    private void updateObstacleRange() {
        this.gapMax++;
        // Layer height minus the rock, minus 16 more pixels. Example: height 196 and gapMax 21
        // give 159, so maxObstacle is minObstacle + 159 minus the obstacle height.
        this.freeRange = this.size.y - this.gapMax - 4 - 12;
        this.maxObstacle = this.minObstacle + this.freeRange - this.obstacleSize.y;
        if(this.freeRange < 1)
            this.freeRange = 1;
    }

    public final void setValueHandler(ValueHandler valueHandler) {
        this.valueHandler = valueHandler;
    }
}
