/*
 * Paints the score and best counters into a one-line bar. Pass 8 draws the background, both
 * labels, the best value and a bottom rule; pass 64 repaints only the score digits. The 0x60 set
 * by score changes contains bit 64, and the 0x18 set by setBest contains bit 8. Its two load steps
 * must run in order, because step 1 measures the digit field and resets the score.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top bar showing the score and best labels with three-digit counters.
 */
public class StatusBar extends Layer {

  private final FontRenderer font;
  private int score;
  private int best;
  private Image bestLabel;
  private int scoreLabelWidth;
  private Image scoreLabel;
  private int bestLabelWidth;
  private int digitsWidth;

  public StatusBar(Graphics g) {
    super(g);
    font = FontRenderer.getInstance();
    // One text line plus a pixel above and a separator row at the bottom.
    size.y = FontRenderer.getInstance().getHeight() + 2;
    position.y = 1;
  }

  public final void incrementScore() {
    score++;
    flags.set(0x60);
  }

  public final void setScore(int score) {
    this.score = score;
    flags.set(0x60);
  }

  public final void setBest(int best) {
    this.best = best;
    flags.set(0x18);
  }

  public final int getScore() {
    return score;
  }

  public final void paint(int what) {
    font.setColorMode(1);
    int padding = 2;
    int y = position.y;
    if(what == 8) {
      graphics.setColor(0x3399);
      graphics.fillRect(0, 0, size.x, size.y - 1);
      graphics.drawImage(scoreLabel, padding, y, 0);
      // The best label sits just left of the right-hand digit field, which leaves padding plus one
      // pixel at the edge.
      graphics.drawImage(bestLabel, size.x - digitsWidth - bestLabelWidth - padding - 1, y, 0);
      // padLeft gives three digits, so 7 becomes "007"; 1000 or more comes out wider than
      // digitsWidth.
      font.drawText(graphics, TextUtils.getInstance().padLeft(String.valueOf(best), 3), (size.x - digitsWidth) - padding - 1, y, true);
      graphics.setColor(0);
      graphics.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
    }
    if(what == 64) {
      graphics.setColor(0x3399);
      // Clears only the score digits, so the label drawn in pass 8 stays.
      graphics.fillRect(scoreLabelWidth + padding, y - 1, digitsWidth + 1, size.y - 2);
      font.drawText(graphics, TextUtils.getInstance().padLeft(String.valueOf(score), 3), scoreLabelWidth + 2,  y, true);
      graphics.setColor(0);
    }
  }

  public final int getLoadSteps() {
    return !flags.isSet(128) ? 2 : 0;
  }

  public final void onLoad(int idx) {
    switch(idx) {
    case 0:
      if(!resources.hasImage("s2")) {
        // Colour mode 1 set here is still in effect when step 1 renders its label.
        font.setColorMode(1);
        scoreLabel = font.renderText(resources.getString(38), 0x3399);
        resources.cacheImage("s2", scoreLabel);
      } else {
        scoreLabel = resources.getImage("s2");
      }
      scoreLabelWidth = scoreLabel.getWidth();
      break;
    case 1:
      if(!resources.hasImage("s1")) {
        bestLabel = font.renderText(resources.getString(39), 0x3399);
        resources.cacheImage("s1", bestLabel);
      } else {
        bestLabel = resources.getImage("s1");
      }
      bestLabelWidth = bestLabel.getWidth();
      // The field width comes from "000", the same length padLeft produces for scores up to 999.
      digitsWidth = font.measureString("000");
      // Runs after both label widths and digitsWidth are known, so the first score paint has valid
      // positions.
      setScore(0);
      break;
    default:
      break;
    }
  }

  public final void releaseImages() {
    resources.removeImage("s2");
    resources.removeImage("s1");
  }

  public final int getLayerId() {
    return 3;
  }
}
