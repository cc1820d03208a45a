package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class DialogLine extends BaseEvent {
  // dialog variables
  private int[][] colorRanges;
  String text;
  int duration, boxPosition;

  int style;
  private boolean hasBackdrop;

  private int labelColor, labelShadowColor;
  int labelPosition;

  String portraitName;
  boolean hasOverlay;
  String overlayName; // overlay image over the backdrop
  private int overlayOffsetX, overlayOffsetY; // offset of overlay image from dialogue border

  private boolean hasLabel;
  private String label;

  int backdropPosition; // y position of the frame strip

  // for character background-image textbox
  int drawX, drawY;
  int labelY;
  int portraitAlignment;

  // variables for text display
  int line0Y, line0Chars;
  int line1Y, line1Chars;
  int line2Y, line2Chars;

  DialogLine(DataInputStream in) {
    type = 1;
    try {
      // The count is a signed byte, so at most 127 colour ranges are read.
      int colorRangeSize = in.readByte();
      colorRanges = new int[colorRangeSize][3];
      for (int i = 0; i < colorRanges.length; i++) {
        colorRanges[i][0] = in.readInt();
        colorRanges[i][1] = in.readInt();
        colorRanges[i][2] = in.readInt();
      }
      text = in.readUTF();
      duration = in.readInt();
      hasBackdrop = in.readBoolean();
      boxPosition = in.readInt();

      style = in.readInt();

      // Styles 1 and 2 read the same fields; style 3 also reads portraitAlignment; style 0 and unknown
      // styles read nothing more.
      switch (style) {
        case 0: {
          break;
        }
        case 1:
        case 2: {
          hasLabel = in.readBoolean();
          if (hasLabel) {
            label = in.readUTF();
            labelColor = in.readInt();
            labelShadowColor = in.readInt();
            labelPosition = in.readInt();
          }

          portraitName = in.readUTF();
          hasOverlay = in.readBoolean();
          if (hasOverlay) {
            overlayName = in.readUTF();
            overlayOffsetX = in.readInt();
            overlayOffsetY = in.readInt();
          }
          
          break;
        }
        case 3: {
          hasLabel = in.readBoolean();
          if (hasLabel) {
            label = in.readUTF();
            labelColor = in.readInt();
            labelShadowColor = in.readInt();
            labelPosition = in.readInt();
          }

          portraitName = in.readUTF();
          hasOverlay = in.readBoolean();
          if (hasOverlay) {
            overlayName = in.readUTF();
            overlayOffsetX = in.readInt();
            overlayOffsetY = in.readInt();
          }
          portraitAlignment = in.readInt();
          break;
        }
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  // returns true if this action is over
  final boolean drawText(
          String text, Graphics g, Image portrait, Image overlay,
          int textX, int startIndex, int endIndex, int charsPerLine) {
    // When textRows is 2, the line widths passed in replace the loaded ones, and row 1 holds one
    // character fewer than row 0.
    if (TitleScreen.textRows == 2) {
      this.line0Chars = charsPerLine;
      line1Chars = charsPerLine - 1;
    }
    int x = 0;
    int row = 0;
    int fontWidth = TitleScreen.fontCharWidth;
    boolean lastTextReached = false;
    GameEngine.instance.drawWorld();
    if (hasBackdrop) {
      drawFrameStrip(0, backdropPosition);
    }
    // Style 0 draws only the text and the optional frame strip.
    if (style != 0) { // styles other than 0 draw the portrait and the label
      GameEngine.instance.graphics.drawImage(portrait, drawX, drawY, 0);
      if (overlay != null) {
        GameEngine.instance.graphics.drawImage(overlay, drawX + overlayOffsetX, drawY + overlayOffsetY, 0);
      }
      if (hasLabel) {
        // The label is drawn one pixel up, down, left and right in the shadow colour before being
        // drawn once in the main colour, which outlines it.
        GameEngine.instance.graphics.setColor(labelShadowColor);
        GameEngine.instance.graphics.drawString(label, drawX + 3, labelY - 1,0);
        GameEngine.instance.graphics.drawString(label, drawX + 3, labelY + 1,0);
        GameEngine.instance.graphics.drawString(label, drawX + 3 - 1, labelY,0);
        GameEngine.instance.graphics.drawString(label, drawX + 3 + 1, labelY,0);
        GameEngine.instance.graphics.setColor(labelColor);
        GameEngine.instance.graphics.drawString(label, drawX + 3, labelY,0);
      }
    }

    // Colour ranges are applied in array order, so where ranges overlap the later one wins;
    // characters outside every range keep whatever colour was set last.
    for (int i = startIndex; i < endIndex; i++) {
      for (int range = 0; range < colorRanges.length; range++) {
        // A range covers character indexes from [1] up to but not including [2], and [0] is the
        // colour.
        if (i >= colorRanges[range][1] && i < colorRanges[range][2]) {
          GameEngine.instance.graphics.setColor(colorRanges[range][0]);
        }
      }
      if (text.charAt(i) == '\n') {
        row++;
        x = 0;
        continue;
      }
      // Only rows below textRows are drawn; characters on later rows are walked but not painted.
      if (row < TitleScreen.textRows) {
        // The first key press while music is on starts the music player, and firstRun is cleared
        // so this happens only once.
        if (OptionsMenu.musicOn && GameEngine.firstRun && GameEngine.instance.getKeys() != 0) {
          GameEngine.firstRun = false;
          if (MapLoader.musicPlayer != null && OptionsMenu.musicOn) {
            try {
              MapLoader.musicPlayer.start();
            } catch (MediaException me) {
              me.printStackTrace();
            }
          }
        }
        switch (row) {
          // print a character and advance x
          case 0: {
            g.drawChar(text.charAt(i), textX + x * fontWidth, line0Y, 0);
            x++;

            // jump to next row if the last char was reached
            if (x >= line0Chars) {
              row++;
              x = 0;
            }
            break;
          }

          case 1: {
            g.drawChar(text.charAt(i), textX + x * fontWidth, line1Y, 0);
            x++;

            // jump to next row if the last char was reached
            if (x >= line1Chars) {
              row++;
              x = 0;
            }
            break;
          }

          case 2: {
            g.drawChar(text.charAt(i), textX + x * fontWidth, line2Y, 0);
            x++;

            // jump to next row if the last char was reached
            if (x >= line2Chars) {
              // Here x is not reset, unlike the other rows.
              row++;
            }
            break;
          }
        }
      }
    }

    // The return value is true once the walk has reached or passed row textRows, whether by a
    // newline or by filling a row.
    if (row >= TitleScreen.textRows) {
      lastTextReached = true;
    }

    return lastTextReached;
  }

  // draws the frame strip from left to right across the screen
  public static void drawFrameStrip(int x, int y) {
    GameEngine.instance.speakSprite.setFrame(0);
    GameEngine.instance.speakSprite.setPosition(x, y);
    GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
    GameEngine.instance.speakSprite.setFrame(1);
    // Middle tiles are 14 pixels apart, and the loop stops only once x reaches or passes
    // screenWidth, so the last tile can run past the screen edge.
    while (x < TitleScreen.screenWidth) {
      x += 14;
      GameEngine.instance.speakSprite.setPosition(x, y);
      GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
    }

    // draws the other end of the frame
    GameEngine.instance.speakSprite.setFrame(2);
    // The end tile is drawn last so that it covers any middle tile under the right edge.
    GameEngine.instance.speakSprite.setPosition(TitleScreen.screenWidth - 14, y);
    GameEngine.instance.speakSprite.paint(GameEngine.instance.graphics);
  }
  
  static void waitFrame(long lastFrameTime){
    // get the elapsed time since the last frame capture
    long now = System.currentTimeMillis();
    long elapsedTime = now - lastFrameTime;
    // if we have not yet reached a frame-length then sleep
    // to throttle the output frame rate
    if (elapsedTime < 33L) {
        TitleScreen.sleep((int) (33L - elapsedTime));
    }
    }
  
}
