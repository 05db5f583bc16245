/*
 * Runs a three-mode menu screen: a list of unlocked items with an animated sprite preview (mode
 * 0), a scrollable detail text for the chosen item (mode 1), and a list of achievements whose
 * overlong selected title scrolls sideways (mode 2). init, load and open set up the cursor,
 * preview and marquee for the current mode. update handles input each tick and switches between
 * modes 0 and 1, and paint draws the current mode from the same static fields. Which items appear
 * comes from unlockedItemMask, which repacks GameScreen.unlockFlags. The achievement methods at
 * the end set bits 16 to 19 and 21 to 24 of those flags, which paint tests per row as bit row +
 * 16.
 */
package unnamed;

import com.ea.sdk.b;
import com.ea.sdk.g;
import com.ea.sdk.i;

public final class ItemListScreen {
   /**
    * Passed into each g.a lookup and replaced by its result; paint, update and resetMarquee all
    * reuse it, so its content only holds until the next lookup.
    */
   private static b titleText;
   /**
    * Holds the item detail text in mode 1 and each achievement description in turn while mode 2
    * paints.
    */
   private static b bodyText;
   /**
    * Read from lineBreaks[0] after each wrap call that fills lineBreaks.
    */
   private static int lineCount;
   /**
    * Set to lineCount times g.a(); together with textY it decides whether mode 1 may scroll down
    * and shows the down arrow.
    */
   private static int textHeight;
   /**
    * Text id of the mode 1 body; set to -1 by init when no item is unlocked.
    */
   private static int detailTextId;
   /**
    * Set by paint when the drawn title is wider than its box; update only advances marqueeOffset
    * while it is true.
    */
   private static boolean marqueeActive = false;
   // 0 = unlocked item list, 1 = item details, 2 = achievement list
   public static short mode;
   private static int itemCount;
   private static int achievementCount;
   /**
    * Pixels the selected achievement title is shifted left, advanced by 3 per tick up to at least
    * marqueeLimit.
    */
   private static int marqueeOffset;
   /**
    * Width by which the selected title overflows its box, set by resetMarquee.
    */
   private static int marqueeLimit;
   /**
    * Tick counter for the marquee: scrolling starts once it reaches 14, and after the end it is
    * set to -14 so it counts back up to 0, which restarts the marquee.
    */
   private static int marqueeTimer;
   /**
    * Top y of the mode 1 body text; 142 is the rest position, and scrolling moves it in steps of
    * 4.
    */
   private static int textY = 142;
   /**
    * Shared buffer for every wrap call; index 0 holds the number of lines.
    */
   private static short[] lineBreaks = new short[128];
   /**
    * The low three bits are passed to drawAnimFrame; bit 32 is set on the tick the preview
    * animation wraps to frame 0, and stepping stops while bits 32 and 2048 are both set.
    */
   private static int animFlags = 0;
   public static int trackedValue1;
   public static int trackedValue2;
   public static int trackedValue3;
   /**
    * Progress counters for the achievement methods below; each stops counting once its unlock bit
    * is set.
    */
   public static int achievement16Count = 0;
   public static int achievement17TrueCount = 0;
   public static int achievement17FalseCount = 0;
   public static int achievement18Count = 0;
   public static int achievement19Count = 0;
   /**
    * The Possible flags are only ever set to false here.
    */
   public static boolean achievement20Possible = true;
   public static int achievement21Count = 0;
   public static boolean achievement22Earned = false;
   public static int achievement23Count = 0;
   public static int achievement24Count = 0;
   public static boolean achievement25Possible = true;
   public static boolean achievement26Possible = true;
   public static boolean achievement27Possible = true;
   /**
    * Index into EntityTable.entities of the sprite previewed for the selected item.
    */
   private static int previewSpriteIndex = 18;
   private static int previewAnimation = 13;
   private static int previewFrame = 0;
   /**
    * Ticks left on the current preview frame; zero means the animation does not step.
    */
   private static int frameTimer;

   public static final void init() {
      // Both counts come from the text id arrays, so they bound every cursor move in update.
      itemCount = GameCanvas.itemTextIds.length;
      achievementCount = GameCanvas.bonusTitleIds.length;
      GameCanvas.cursorIndex = 0;
      GameCanvas.scrollStart = 0;
      marqueeTimer = 0;
      // In mode 0 the detail text defaults to the first unlocked item; for example, if item 2 is
      // the first unlocked one, detailTextId becomes 435.
      if (mode == 0) {
         int unlocked = unlockedItemMask();
         boolean found = false;

         for(int index = 0; index < itemCount; ++index) {
            if ((unlocked & 1 << index) != 0) {
               detailTextId = index + 433;
               found = true;
               break;
            }
         }

         if (!found) {
            detailTextId = -1;
         }
      }

   }

   /**
    * Step 0 sets loadStep to 1, and steps 1 to 8 set it to 9. The mode setup runs only while
    * loadStep is 9, and the increment to 10 stops it from running again.
    */
   static final void load(int step) {
      if (step == 0) {
         GameScreen.loadStep = 1;
      } else if (step <= 8) {
         GameScreen.loadStep = 9;
      } else if (GameScreen.loadStep == 9) {
         int found;
         int unlocked;
         switch(mode) {
         case 0:
            // Selects the first unlocked item and loads its preview so paint has a sprite and
            // animation from the first frame.
            found = 0;
            GameCanvas.cursorIndex = 0;
            unlocked = unlockedItemMask();

            for(int index = 0; index < itemCount; ++index) {
               if ((unlocked & 1 << index) != 0) {
                  GameCanvas.cursorIndex = index;
                  updatePreview();
                  found = 1;
                  break;
               }
            }

            // With no unlocked item, cursorIndex is -1. update and paint then skip selection and
            // the preview.
            if (found == 0) {
               GameCanvas.cursorIndex = -1;
            }
            break;
         case 1:
         default:
            break;
         // The achievement list always starts on the first entry with the marquee idle.
         case 2:
            GameCanvas.cursorIndex = 0;
            marqueeTimer = 0;
         }

         // Moving past 9 keeps this setup from repeating on later calls with step > 8.
         ++GameScreen.loadStep;
      }

   }

   /**
    * Does nothing when the selected item is locked, and needs cursorIndex >= 0. Ids 423, 424,
    * 427 and 430 keep the previous sprite.
    */
   private static final void updatePreview() {
      int unlocked = unlockedItemMask();
      if ((unlocked & 1 << GameCanvas.cursorIndex) != 0) {
         // Only the sprite index depends on the item; the text ids that are not listed leave
         // previewSpriteIndex as it was.
         switch(GameCanvas.itemTextIds[GameCanvas.cursorIndex]) {
         case 421:
            previewSpriteIndex = 18;
            break;
         case 422:
            previewSpriteIndex = 9;
            break;
         case 425:
            previewSpriteIndex = 17;
            break;
         case 426:
            previewSpriteIndex = 20;
            break;
         case 428:
            previewSpriteIndex = 31;
            break;
         case 429:
            previewSpriteIndex = 19;
            break;
         case 431:
            previewSpriteIndex = 28;
            break;
         case 432:
            previewSpriteIndex = 34;
         }

         // Runs after the sprite index is chosen, because setPreviewAnimation reads the first
         // frame's duration from that sprite.
         setPreviewAnimation(13);
         if (GameCanvas.itemTextIds[GameCanvas.cursorIndex] == 431) {
            setPreviewAnimation(11);
         }

      }
   }

   /**
    * Handles one tick of input for the current mode; the i.b checks are tested in a fixed order,
    * so only the first that is true acts in a tick.
    */
   public static final void update() {
      switch(mode) {
      case 0:
         int unlocked = unlockedItemMask();
         // Maps the selected item's text id to its detail id, which is 12 higher (421 gives 433),
         // then wraps the body and switches to mode 1.
         if (i.b(4144)) {
            textY = 142;
            if (GameCanvas.cursorIndex == -1) {
               return;
            }

            switch(GameCanvas.itemTextIds[GameCanvas.cursorIndex]) {
            case 421:
               detailTextId = 433;
               break;
            case 422:
               detailTextId = 434;
               break;
            case 423:
            case 424:
            case 427:
            case 430:
            default:
               break;
            case 425:
               detailTextId = 437;
               break;
            case 426:
               detailTextId = 438;
               break;
            case 428:
               detailTextId = 440;
               break;
            case 429:
               detailTextId = 441;
               break;
            case 431:
               detailTextId = 443;
               break;
            case 432:
               detailTextId = 444;
            }

            mode = 1;
            // The wrap width leaves 54 pixels of margin; a 240-pixel screen wraps at 186.
            int wrapWidth = GameScreen.screenWidth - 24 - 20 - 10;
            g.a(bodyText = g.a(detailTextId, bodyText), lineBreaks, wrapWidth, (short)124);
            // For example, 10 lines with g.a() returning 12 give a textHeight of 120.
            textHeight = (lineCount = lineBreaks[0]) * g.a();
         } else if (i.b(524352)) {
            // Leaves the list for GameScreen state 4 with screenId 11 and the cursor on the first
            // entry.
            GameScreen.setState(4);
            GameCanvas.screenId = 11;
            GameCanvas.cursorIndex = 0;
         } else if (i.b(513)) {
            if (GameCanvas.cursorIndex == -1) {
               return;
            }

            // Walks up past locked items and pulls scrollStart up whenever the cursor moves above
            // it. With mask 0b0110 and the cursor on 2, it stops on 1. With mask 0b0010 and the
            // cursor on 1, it reaches locked item 0 and the cursor is restored to 1.
            int previous = GameCanvas.cursorIndex;
            if (unlocked != 0) {
               do {
                  if (GameCanvas.cursorIndex != 0) {
                     --GameCanvas.cursorIndex;
                     if (GameCanvas.cursorIndex < GameCanvas.scrollStart) {
                        --GameCanvas.scrollStart;
                     }
                  }
               } while((unlocked & 1 << GameCanvas.cursorIndex) == 0 && GameCanvas.cursorIndex > 0);
            }

            if (GameCanvas.cursorIndex == 0 && (unlocked & 1 << GameCanvas.cursorIndex) == 0) {
               GameCanvas.cursorIndex = previous;
               return;
            }

            // Reached only when the cursor is on an unlocked item, so the preview always matches a
            // shown entry.
            updatePreview();
         } else if (i.b(32770)) {
            if (GameCanvas.cursorIndex == -1) {
               return;
            }

            int previous = GameCanvas.cursorIndex;
            int previousTop = GameCanvas.scrollStart;
            // Walks down past locked items. If the walk stops on the last index and that item is
            // locked, both the selection and scrollStart are restored.
            if (unlocked != 0) {
               do {
                  if (GameCanvas.cursorIndex < itemCount - 1) {
                     ++GameCanvas.cursorIndex;
                  }
               } while((unlocked & 1 << GameCanvas.cursorIndex) == 0 && GameCanvas.cursorIndex < itemCount - 1);
            }

            if (GameCanvas.cursorIndex == itemCount - 1 && (unlocked & 1 << GameCanvas.cursorIndex) == 0) {
               GameCanvas.cursorIndex = previous;
               GameCanvas.scrollStart = previousTop;
               return;
            }

            updatePreview();
         }
         break;
      case 1:
         // Counts down the current frame; when it reaches zero the frame advances, wrapping to 0
         // and setting bit 32 after the sprite's last frame, and the next frame's duration is
         // loaded. Bit 32 is cleared first, so it only marks the tick of the wrap.
         if (frameTimer != 0 && (animFlags & 2080) != 2080) {
            animFlags &= -33;
            --frameTimer;
            if (frameTimer <= 0) {
               Sprite sprite = EntityTable.entities[previewSpriteIndex];
               ++previewFrame;
               if (previewFrame >= sprite.frameCount(previewAnimation)) {
                  previewFrame = 0;
                  animFlags |= 32;
               }

               frameTimer = sprite.frameDuration(previewAnimation, previewFrame);
            }
         }

         if (i.b(524352)) {
            // Restarts the preview animation from frame 0 before returning to the list.
            updatePreview();
            mode = 0;
         }

         // Scrolls while the text still runs below screenHeight - 48 and i.a(32770) holds; on a
         // 320-pixel screen the text may move up until its bottom is at most 272.
         if (textY + textHeight > GameScreen.screenHeight - 30 - 20 + 2 && i.a(32770)) {
            textY -= 4;
         }

         // textY only moves in steps of 4 from 142, so scrolling back up stops exactly at 142.
         if (textY < 142 && i.a(513)) {
            textY += 4;
         }
         break;
      case 2:
         // In the achievement list this input does nothing.
         if (i.b(4144)) {
            return;
         }

         if (i.b(524352)) {
            // Resets the marquee before leaving so it does not resume mid-scroll on return.
            marqueeTimer = 0;
            resetMarquee();
            GameScreen.setState(4);
            GameCanvas.screenId = 11;
            GameCanvas.cursorIndex = 0;
            return;
         }

         if (i.b(513)) {
            marqueeTimer = 0;
            if (GameCanvas.cursorIndex == -1) {
               return;
            }

            // Each move resets the marquee for the newly selected title.
            if (GameCanvas.cursorIndex != 0) {
               --GameCanvas.cursorIndex;
               if (GameCanvas.cursorIndex < GameCanvas.scrollStart) {
                  --GameCanvas.scrollStart;
               }
            }

            resetMarquee();
            return;
         }

         if (i.b(32770)) {
            marqueeTimer = 0;
            if (GameCanvas.cursorIndex == -1) {
               return;
            }

            // paint shows two rows, so scrollStart advances once the cursor is two rows below it;
            // for example, scrollStart 0 with the cursor moving from 1 to 2 gives scrollStart 1.
            if (GameCanvas.cursorIndex < achievementCount - 1) {
               ++GameCanvas.cursorIndex;
               if (GameCanvas.cursorIndex - GameCanvas.scrollStart >= 2) {
                  ++GameCanvas.scrollStart;
               }
            }

            resetMarquee();
            return;
         }

         // Scroll a title that is too wide, then pause before starting over
         if (marqueeTimer >= 14 && marqueeActive) {
            // With marqueeLimit 20 the offset goes 3, 6, and so on up to 21 over seven ticks; the
            // next tick sets the timer to -14, giving a 14-tick pause at the end.
            if (marqueeOffset < marqueeLimit) {
               marqueeOffset += 3;
            } else {
               marqueeTimer = -14;
            }
         }

         ++marqueeTimer;
         // The timer reaches 0 again only after the end pause, since each restart path also sets
         // it to 0 without incrementing.
         if (marqueeTimer == 0) {
            resetMarquee();
            return;
         }
      }

   }

   /**
    * Draws the shared background and tiles, then the content of the current mode, and ends with
    * the soft-key message common to all modes.
    */
   public static final void paint(com.ea.sdk.f graphics) {
      GameCanvas.drawMenuBackground(true);
      Sprite background = EntityTable.entities[46];
      background.drawFrame(0, 0, 0, 0);
      Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameCanvas.drawRepeatedTile(GameScreen.screenWidth - 120, 16, 60, 15, 2);
      GameCanvas.drawRepeatedTile(GameScreen.screenWidth - 40, 16, 20, 40, 2);
      GameCanvas.drawRepeatedTile(GameScreen.screenWidth - 40, 16, 20, GameScreen.screenHeight - 18, 2);
      Sprite frameSprite = EntityTable.entities[42];
      // The preview box sits at the left in the list and is centred in the detail view.
      if (mode == 0 || mode == 1) {
         int frameX;
         if (mode == 0) {
            frameX = 50;
         } else {
            frameX = (GameScreen.screenWidth >> 1) - 13;
         }

         int frameY;
         // Portrait screens use fixed positions; on a 240-pixel-high landscape screen frameY is
         // 80.
         if (GameScreen.screenHeight > GameScreen.screenWidth) {
            frameY = 100;
         } else {
            frameY = (GameScreen.screenHeight >> 1) - 35 - 5;
         }

         frameSprite.drawFrame(0, frameX, frameY, 0);
         // Skipped when no item is unlocked, since there is no sprite to preview.
         if (GameCanvas.cursorIndex != -1) {
            int previewX;
            if (mode == 0) {
               previewX = 63;
            } else {
               previewX = GameScreen.screenWidth >> 1;
            }

            int previewY;
            if (GameScreen.screenHeight > GameScreen.screenWidth) {
               previewY = 107;
            } else {
               // The preview sits 7 pixels below the top of its frame, matching 107 against 100 in
               // portrait.
               previewY = (GameScreen.screenHeight >> 1) - 35 - 5 + 7;
            }

            Sprite preview = EntityTable.entities[previewSpriteIndex];
            preview.setVariant(0);
            preview.drawAnimFrame(previewAnimation, previewFrame, previewX, previewY, animFlags & 7);
         }
      }

      Sprite iconSprite = EntityTable.entities[42];
      switch(mode) {
      case 0:
         titleText = g.a(386, titleText);
         graphics.a(16711680);
         g.a(GameScreen.fontCache[1]);
         // The shift applies to the whole difference, which centres the title; a 240-pixel screen
         // and a 100-pixel title give x = 70.
         g.a(titleText, GameScreen.screenWidth - GameScreen.defaultFont.stringWidth(titleText.toString()) >> 1, 20, 20);
         int unlocked = unlockedItemMask();
         // The unlocked mask is passed so that drawMenuItems can tell which entries are unlocked.
         GameCanvas.drawMenuItems(graphics, false, false, (byte)17, (short)10, GameScreen.screenHeightHalf - 15, 7, unlocked, -1, 1, 4, 4, itemCount);
         SquadScreen.drawMessage(g.a(8, titleText), true, 4, 0);
         break;
      case 1:
         // Drawing the title with the body's breaks would give it the body's line layout, hence
         // the separate wrap pass.
         titleText = g.a(GameCanvas.itemTextIds[GameCanvas.cursorIndex], titleText);
         graphics.a(16711680);
         g.a(GameScreen.fontCache[1]);
         // The title is wrapped into lineBreaks and drawn before the body text is wrapped into the
         // same array below. Swapping the order would draw the title with the body's breaks.
         g.a(titleText, lineBreaks, GameScreen.screenWidth, (short)124);
         lineCount = lineBreaks[0];
         graphics.a(16777215);
         g.a(titleText, lineBreaks, 1, lineCount, GameScreen.screenWidth >> 1, 20, 1);
         titleText = g.a(GameCanvas.itemTextIds[GameCanvas.cursorIndex], titleText);
         graphics.a(16777215);
         g.a(GameScreen.fontCache[4]);
         int clipWidth = GameScreen.screenWidth - 10;
         int wrapWidth = GameScreen.screenWidth - 24 - 20 - 10;
         g.a(bodyText = g.a(detailTextId, bodyText), lineBreaks, wrapWidth, (short)124);
         textHeight = (lineCount = lineBreaks[0]) * g.a();
         // Clips the body to the band from y 140 down to 50 pixels above the bottom so scrolled
         // text stays inside it; the full clip is restored right after.
         graphics.d(5, 140, clipWidth, GameScreen.screenHeight - 140 - 30 - 20);
         graphics.a(16777215);
         g.a(bodyText, lineBreaks, 1, lineCount, 20, textY, 4);
         graphics.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         Sprite arrows = EntityTable.entities[11];
         // Uses the same limits as update's scrolling, so the arrows appear exactly when scrolling
         // in their direction is possible, and each arrow changes frame while its direction's i.a
         // check holds.
         if (textY + textHeight > GameScreen.screenHeight - 30 - 20 + 2) {
            arrows.drawFrame(i.a(32770) ? 93 : 14, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 20 - 30 + 7, 0);
         }

         if (textY < 142) {
            // Evaluates to half the screen height minus 22.
            arrows.drawFrame(i.a(513) ? 92 : 13, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 20 - -5 - 7, 0);
         }
         break;
      case 2:
         titleText = g.a(385, titleText);
         graphics.a(16711680);
         g.a(GameScreen.fontCache[1]);
         g.a(titleText, GameScreen.screenWidth - GameScreen.defaultFont.stringWidth(titleText.toString()) >> 1, 20, 20);
         int rowY = 65;
         int rowHeight;
         // Portrait rows are 5 × g.a() high and landscape rows 4 × g.a() + 10; with g.a() of 12 a
         // portrait row is 60.
         if (GameScreen.screenHeight > GameScreen.screenWidth) {
            rowHeight = g.a() * 5;
         } else {
            rowHeight = 2 * g.a() * 2 + 10;
         }

         // Draws at most two rows, starting at scrollStart.
         for(int row = GameCanvas.scrollStart; row < achievementCount && row - GameCanvas.scrollStart < 2; ++row) {
            // The addition accumulates across rows, so the second visible row's box is 5 pixels
            // taller than the first.
            rowHeight += 5;
            if (GameCanvas.cursorIndex == row) {
               paintFrame(graphics, true, rowY - 10, rowHeight);
            } else {
               paintFrame(graphics, false, rowY - 10, rowHeight);
            }

            // Frame 3 marks an earned achievement and frame 24 one not yet earned; row r tests
            // unlock bit r + 16.
            if ((GameScreen.unlockFlags & 1 << row + 16) != 0) {
               iconSprite.drawFrame(3, 34, rowY + 5, 0);
            } else {
               iconSprite.drawFrame(24, 34, rowY + 5, 0);
            }

            graphics.a(16777215);
            g.a(GameScreen.fontCache[0]);
            int titleWidth = g.a(titleText = g.a(GameCanvas.bonusTitleIds[row], titleText));
            int maxWidth = 130;
            if (GameScreen.screenHeight < GameScreen.screenWidth) {
               maxWidth = 190;
            }

            // Only the selected row is shifted by marqueeOffset, and the clip keeps the shifted
            // title inside the box from x 70.
            if (titleWidth > maxWidth) {
               marqueeActive = true;
               graphics.d(70, rowY, maxWidth, g.a());
               if (GameCanvas.cursorIndex == row) {
                  g.a(titleText, 70 - marqueeOffset, rowY, 20);
               } else {
                  g.a(titleText, 70, rowY, 20);
               }

               graphics.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            } else {
               // A short title below the selected row leaves marqueeActive alone, so a fitting row
               // drawn after a long selected title does not stop its marquee.
               if (!marqueeActive || GameCanvas.cursorIndex >= row) {
                  marqueeActive = false;
               }

               g.a(titleText, 70, rowY, 20);
            }

            graphics.a(16777215);
            g.a(GameScreen.fontCache[4]);
            int descriptionWidth;
            if (GameScreen.screenHeight > GameScreen.screenWidth) {
               descriptionWidth = 130;
            } else {
               descriptionWidth = 190;
            }

            g.a(bodyText = g.a(GameCanvas.bonusDescIds[row], bodyText), lineBreaks, descriptionWidth, (short)124);
            lineCount = lineBreaks[0];
            graphics.a(16777215);
            g.a(bodyText, lineBreaks, 1, lineCount, 70, rowY + g.a(), 20);
            graphics.a(16777215);
            g.a(GameScreen.fontCache[0]);
            // Portrait rows get an extra 20 pixels of spacing.
            if (GameScreen.screenHeight > GameScreen.screenWidth) {
               rowY += rowHeight + 20;
            } else {
               rowY += rowHeight;
            }
         }

         Sprite listArrows = EntityTable.entities[11];
         GameCanvas.enableSoftKeyIcons();
         // Up and down arrows show only when the cursor can move in that direction.
         if (GameCanvas.cursorIndex > 0) {
            listArrows.drawFrame(GameCanvas.iconIds[0], GameScreen.screenWidth >> 1, 50, 0);
         }

         if (GameCanvas.cursorIndex < achievementCount - 1) {
            listArrows.drawFrame(GameCanvas.iconIds[1], GameScreen.screenWidth >> 1, GameScreen.screenHeight - 10, 0);
         }
      }

      Sprite.current().a(16777215);
      SquadScreen.drawMessage(g.a(4, titleText), false, 4, 0);
   }

   /**
    * Draws a bordered box from x 36 to screenWidth - 36 and from y to y + height, using
    * highlighted frames when selected. The four corners use transforms 3, 2, 1 and 0, and the
    * edges are tiled in 17-pixel steps with the final partial tile clipped.
    */
   public static final void paintFrame(com.ea.sdk.f graphics, boolean selected, int y, int height) {
      Sprite sprite = EntityTable.entities[42];
      int lastX = GameScreen.screenWidth - 48 - 12;
      int cornerFrame;
      int edgeFrame;
      if (selected) {
         cornerFrame = 5;
         edgeFrame = 4;
      } else {
         cornerFrame = 29;
         edgeFrame = 28;
      }

      int tileSize = 17;
      sprite.drawFrame(cornerFrame, 36, y + 12, 3);
      sprite.drawFrame(cornerFrame, GameScreen.screenWidth - 24 - 12, y + 12, 2);
      sprite.drawFrame(cornerFrame, 36, y + height - 12, 1);
      sprite.drawFrame(cornerFrame, GameScreen.screenWidth - 24 - 12, y + height - 12, 0);

      int edgeX;
      // On a 240-pixel screen lastX is 180, so tiles are drawn at 36, 53 and so on up to 172,
      // leaving edgeX at 189.
      for(edgeX = 36; edgeX <= lastX; edgeX += tileSize) {
         sprite.drawFrame(edgeFrame, edgeX, y + 3, 2);
         sprite.drawFrame(edgeFrame, edgeX, y + height - 3, 0);
      }

      // The last horizontal tiles are clipped to the remaining width
      graphics.d(edgeX, y, GameScreen.screenWidth - edgeX - 24 - 12, 3);
      sprite.drawFrame(edgeFrame, edgeX, y + 3, 2);
      graphics.d(edgeX, y + height - 3, GameScreen.screenWidth - edgeX - 24 - 12, 3);
      sprite.drawFrame(edgeFrame, edgeX, y + height - 3, 0);
      graphics.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      int edgeY;
      // Stops a full tile short of the bottom corner so that the clipped tiles below fill the
      // remainder.
      for(edgeY = y + 12; edgeY < height + y - 12 - tileSize; edgeY += tileSize) {
         sprite.drawFrame(edgeFrame, 27, edgeY, 4);
         sprite.drawFrame(edgeFrame, GameScreen.screenWidth - 24 - 3, edgeY, 6);
      }

      // The last vertical tiles are clipped to the remaining height
      graphics.d(24, edgeY, 3, height + y - 12 - edgeY);
      sprite.drawFrame(edgeFrame, 27, edgeY, 4);
      graphics.d(GameScreen.screenWidth - 24 - 3, edgeY, 3, height + y - 12 - edgeY);
      sprite.drawFrame(edgeFrame, GameScreen.screenWidth - 24 - 3, edgeY, 6);
      // Restores the full-screen clip for later drawing.
      graphics.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
   }

   /**
    * Runs once the list has loaded: the achievement list starts the marquee of its selected title.
    */
   public static final void open() {
      if (mode == 2) {
         resetMarquee();
      }
   }

   public static final void resetMarquee() {
      // Needs a valid cursorIndex into bonusTitleIds; it measures the selected title at the list
      // font so the limit matches what paint draws.
      titleText = g.a(GameCanvas.bonusTitleIds[GameCanvas.cursorIndex], titleText);
      Sprite.current().a(16777215);
      g.a(GameScreen.fontCache[0]);
      int titleWidth = g.a(titleText);
      int maxWidth = 130;
      if (GameScreen.screenHeight < GameScreen.screenWidth) {
         maxWidth = 190;
      }

      // A 160-pixel title on a portrait screen gives marqueeLimit 30; a title that fits leaves the
      // offset and limit as they were.
      if (titleWidth > maxWidth) {
         marqueeOffset = 0;
         marqueeLimit = titleWidth - maxWidth;
      }

      marqueeTimer = 0;
   }

   /**
    * Restarts the given animation on the current sprite: frame 0, that frame's duration, and bit
    * 32 cleared so a stale wrap mark does not carry over.
    */
   private static final void setPreviewAnimation(int animation) {
      previewAnimation = animation;
      previewFrame = 0;
      frameTimer = EntityTable.entities[previewSpriteIndex].frameDuration(previewAnimation, previewFrame);
      animFlags &= -33;
   }

   public static final void countAchievement16() {
      // Each counter does nothing while achievements are disabled or once bit 16 (65536) is set;
      // the tenth call sets it in both unlockFlags and World.newAchievements.
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 65536) == 0) {
            ++achievement16Count;
            if (achievement16Count >= 10) {
               GameScreen.unlockFlags |= 65536;
               World.newAchievements |= 65536;
            }

         }
      }
   }

   public static final void countAchievement17(boolean counted) {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 131072) == 0) {
            if (counted) {
               ++achievement17TrueCount;
            } else {
               ++achievement17FalseCount;
            }

            // Needs 25 true calls and 10 false calls in any order before bit 17 (131072) is set.
            if (achievement17TrueCount >= 25 && achievement17FalseCount >= 10) {
               GameScreen.unlockFlags |= 131072;
               World.newAchievements |= 131072;
            }

         }
      }
   }

   public static final void countAchievement18() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 262144) == 0) {
            ++achievement18Count;
            if (achievement18Count >= 20) {
               GameScreen.unlockFlags |= 262144;
               World.newAchievements |= 262144;
            }

         }
      }
   }

   public static final void countAchievement19() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 524288) == 0) {
            ++achievement19Count;
            if (achievement19Count >= 3) {
               GameScreen.unlockFlags |= 524288;
               World.newAchievements |= 524288;
            }

         }
      }
   }

   /**
    * Clears the flag with no check of achievementsDisabled or unlock bits.
    */
   public static final void failAchievement20() {
      achievement20Possible = false;
   }

   public static final void countAchievement21() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 2097152) == 0) {
            ++achievement21Count;
            if (achievement21Count >= 30) {
               GameScreen.unlockFlags |= 2097152;
               World.newAchievements |= 2097152;
            }

         }
      }
   }

   /**
    * Unlike the counters, a single call sets bit 22 (4194304).
    */
   public static final void earnAchievement22() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 4194304) == 0) {
            achievement22Earned = true;
            GameScreen.unlockFlags |= 4194304;
            World.newAchievements |= 4194304;
         }

      }
   }

   public static final void countAchievement23() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 8388608) == 0) {
            ++achievement23Count;
            if (achievement23Count >= 20) {
               GameScreen.unlockFlags |= 8388608;
               World.newAchievements |= 8388608;
            }

         }
      }
   }

   public static final void countAchievement24() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 16777216) == 0) {
            ++achievement24Count;
            if (achievement24Count >= 30) {
               GameScreen.unlockFlags |= 16777216;
               World.newAchievements |= 16777216;
            }

         }
      }
   }

   public static final void failAchievement25() {
      // Clears the flag only while bit 25 (33554432) is unset; World.achievementsDisabled is not
      // checked here.
      if ((GameScreen.unlockFlags & 33554432) == 0) {
         achievement25Possible = false;
      }

   }

   /**
    * Clears the flag only while achievements are enabled and bit 26 (67108864) is unset.
    */
   public static final void failAchievement26() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 67108864) == 0) {
            achievement26Possible = false;
         }

      }
   }

   public static final void failAchievement27() {
      if (!World.achievementsDisabled) {
         if ((GameScreen.unlockFlags & 134217728) == 0) {
            achievement27Possible = false;
         }

      }
   }

   // Packs the unlock bits of the listed items, skipping flag bits that are not items
   private static final int unlockedItemMask() {
      int mask = 0;
      int itemBit = 0;

      // Flag bits 2, 3, 6, 7, 10, 13 and 14 are not items, so the eight remaining flag bits 0, 1,
      // 4, 5, 8, 9, 11 and 12 become item bits 0 to 7 in that order. For example, flag bit 4 set
      // gives item bit 2, a mask of 4. Callers test item index n in GameCanvas.itemTextIds against bit n of
      // this mask.
      for(int flagBit = 0; flagBit < 15; ++flagBit) {
         if (flagBit != 2 && flagBit != 3 && flagBit != 6 && flagBit != 7 && flagBit != 10 && flagBit != 13 && flagBit != 14) {
            if ((GameScreen.unlockFlags & 1 << flagBit) != 0) {
               mask |= 1 << itemBit;
            }

            ++itemBit;
         }
      }

      // Only bits 0 to 7 can be set, one for each of the eight item flag bits.
      return mask;
   }
}
