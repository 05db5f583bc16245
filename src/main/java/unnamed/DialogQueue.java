/*
 * Holds up to eight text messages and shows them in one of two ways, chosen by active. The first
 * is a full-screen page that scrolls and steps through entries with forward and back keys. The
 * second is a pop-up box over the squad screen that opens with an animation, splits long text into
 * pages and accepts input only after a countdown. open resets the queue and runs a Decoder script
 * to completion; enqueue writes one slot of the parallel arrays. showHead and showPage load the
 * current slot and wrap its message into charBuffer, update reacts to keys each tick, and draw
 * renders the slot. All state is static, and draw itself advances the pop-up animation that update
 * waits on through heightReached.
 */
package unnamed;

import com.ea.sdk.GraphicsContext;
import com.ea.sdk.Input;
import com.ea.sdk.TextRenderer;
import com.ea.sdk.TextString;

public final class DialogQueue {
   // queued dialog entries are kept in 8-slot arrays indexed from currentIndex to queueEnd
   private static int currentIndex = -1;
   /**
    * One past the last written slot. Pop-up writes wrap with % 8; full-screen writes only
    * increment and stop once it reaches 8.
    */
   private static int queueEnd = 0;
   private static short[] topLabels = new short[8];
   private static short[] bottomLabels = new short[8];
   private static short[] messageIds = new short[8];
   /**
    * Pop-up only: copied into mode by showPage.
    */
   private static short[] flags = new short[8];
   /**
    * Pop-up only: box rows, two of which are not used for message lines when pages are sized.
    */
   private static short[] boxRowCounts = new short[8];
   private static short[] styles = new short[8];
   private static TextString messageText = new TextString();

   static {
      new TextString();
   }

   /**
    * Message lines per pop-up page, set by showPage.
    */
   private static int pageSize;
   /**
    * Zero-based page now shown; update moves it forward up to pageCount - 1 and then calls
    * showPage for the next entry.
    */
   private static int pageIndex;
   private static int pageCount;
   /**
    * Flag of the current pop-up entry: 1 to 31 makes it paged, with 2, 4, 8 and 16 picking
    * pageStyle, and 128 or 256 make draw center the lines.
    */
   private static int mode = 0;
   private static int boxRows = 0;
   /**
    * Style of the current pop-up entry. Bit 4 skips the Input.resetKeys(2) call in showPage, and a
    * value of exactly 1 keeps the box sized for a full page on a short last page.
    */
   private static int effect = 0;
   /**
    * Output of TextRenderer.wrapText: entry 0 holds the line count and drawLines reads per-line
    * entries from index 1.
    */
   private static short[] charBuffer = new short[128];
   private static boolean paged = false;
   /**
    * Button frame drawn at the header of a paged box; a paged flag other than 2, 4, 8 or 16 leaves
    * the earlier value in place.
    */
   private static int pageStyle = 0;
   /**
    * Full-screen: all wrapped lines. Pop-up: the lines the box height is sized for, set again by
    * draw each frame.
    */
   private static int lineCount;
   /**
    * Last computeBounds result, shared by button drawing and label placement in draw.
    */
   private static int[] bounds;
   private static short[] titleIds = new short[8];
   private static short[] topOffsets = new short[8];
   private static short[] bottomOffsets = new short[8];
   private static short[] durations = new short[8];
   /**
    * Frame of the selected button; a button whose frame equals it is drawn as selected.
    */
   private static short[] selectionOffsets = new short[8];
   private static TextString topText = new TextString();
   private static TextString bottomText = new TextString();
   private static TextString centerText = new TextString();
   /**
    * Button frames of the shown full-screen entry; a negative value hides that button.
    */
   private static int topSelection = -1;
   private static int bottomSelection = -1;
   private static int textHeightTotal = 0;
   /**
    * Y of the first full-screen line. 89 is the top of the text window in draw, and scrolling only
    * lowers it from there in steps of 5.
    */
   private static int scrollOffset = 89;
   /**
    * Pop-up ticks left before keys are accepted.
    */
   private static int remainingTime = 28;
   private static int lineHeight = 0;
   private static int dialogCenterY;
   private static int halfWidth;
   private static int halfHeight;
   /**
    * Per-frame growth of the opening box: it rises by 4 per frame while widening, then restarts at
    * 1 and rises by 2 per frame while heightening.
    */
   private static int growStep;
   private static boolean widthReached;
   private static boolean heightReached;
   /**
    * True selects full-screen mode. enqueue sets it from fullScreen on each call, and the
    * full-screen exits clear it.
    */
   private static boolean active = true;
   private static int selection = 0;
   /**
    * Picks screen 0 instead of screen 6 when backing out of the first full-screen entry.
    */
   private static boolean canCancel = false;

   /**
    * Resets the Decoder and the queue for the current screen, then steps the given script until
    * the decoder reports nothing left. Without a script it sets GameScreen state 8 directly, the
    * same state the full-screen exit keys set.
    */
   static void open(int scriptId, boolean fromMenu) {
      Decoder.reset();
      Decoder.loadLevel(World.screenId);
      Decoder.setupLevel(World.screenId);
      currentIndex = 0;
      queueEnd = 0;
      topSelection = -1;
      bottomSelection = -1;
      textHeightTotal = 0;
      scrollOffset = 89;
      remainingTime = 28;
      lineHeight = 0;
      canCancel = fromMenu;
      if (scriptId >= 0) {
         int handle = Decoder.start(scriptId, 0, 0, 0, 0);
         int remaining = 1;
         if (handle >= 0) {
            // run the script until the decoder reports nothing left
            while(remaining > 0) {
               remaining = Decoder.step(handle);
            }

            Decoder.reset();
         }
      } else {
         GameScreen.setState(8);
      }
   }

   /**
    * fullScreen picks which arrays are filled and also switches the whole class into that mode
    * through active. In full-screen mode entries past the eighth are dropped; in pop-up mode the
    * ring wraps and no full check is made.
    */
   static void enqueue(int messageId, int topLabel, int bottomLabel, int titleId, int topFrame, int bottomFrame, int speakerFrame, int duration, int flag, int boxRowCount, int style, boolean fullScreen) {
      active = fullScreen;
      if (!fullScreen || queueEnd < 8) {
         // When queueEnd equals the shown slot, as after open sets both to 0, it is moved one past
         // it first. This keeps the new entry off the slot currentIndex points at, and showPage
         // then advances onto the new entry.
         if (!active && currentIndex == queueEnd) {
            queueEnd = (currentIndex + 1) % 8;
         }

         messageIds[queueEnd] = (short)messageId;
         topLabels[queueEnd] = (short)topLabel;
         bottomLabels[queueEnd] = (short)bottomLabel;
         if (!active) {
            flags[queueEnd] = (short)flag;
            boxRowCounts[queueEnd] = (short)boxRowCount;
            styles[queueEnd] = (short)style;
            // Pop-ups wait at least 14 ticks before taking keys.
            if (duration < 14) {
               duration = 14;
            }

            durations[queueEnd] = (short)duration;
            queueEnd = (queueEnd + 1) % 8;
            // If the squad screen is not already in dialog state 4, the entry is shown at once.
            // showPage advances onto it, then the screen and sub-state are saved for the restore
            // in showPage, and phase is reset unless it is 4.
            if (SquadScreen.screenState != 4) {
               showPage();
               SquadScreen.savedScreenState = SquadScreen.screenState;
               SquadScreen.savedSubState = SquadScreen.subState;
               if (SquadScreen.phase != 4) {
                  SquadScreen.phase = 0;
                  SquadScreen.phaseTicks = 0;
               }

               SquadScreen.setState(4, true);
               World.pendingDialog = 1;
            }
         } else {
            titleIds[queueEnd] = (short)titleId;
            // A frame of 2 is stored as 4. The comparison uses the value after truncation to
            // short.
            if ((short)topFrame != 2) {
               topOffsets[queueEnd] = (short)topFrame;
            } else {
               topOffsets[queueEnd] = 4;
            }

            if ((short)speakerFrame != 2) {
               selectionOffsets[queueEnd] = (short)speakerFrame;
            } else {
               selectionOffsets[queueEnd] = 4;
            }

            if ((short)bottomFrame != 2) {
               bottomOffsets[queueEnd] = (short)bottomFrame;
            } else {
               bottomOffsets[queueEnd] = 4;
            }

            durations[queueEnd] = (short)duration;
            // The entry being written is the one on screen when the queue has not moved past it,
            // for example the first entry after open; it is loaded right away.
            if (currentIndex == queueEnd) {
               showHead();
            }

            // No wrap here; the queueEnd < 8 check above keeps the index in range.
            ++queueEnd;
         }

      }
   }

   /**
    * Loads the current slot for full-screen display. Strings with a negative id are not reloaded,
    * the three button frames are copied, and the message is wrapped to screenWidth - 54 pixels.
    * Scroll position and countdown are reset for the new entry.
    */
   private static void showHead() {
      short messageId = messageIds[currentIndex];
      short topLabel = topLabels[currentIndex];
      short bottomLabel = bottomLabels[currentIndex];
      short titleId = titleIds[currentIndex];
      if (messageId >= 0) {
         messageText = TextRenderer.loadString(messageId, messageText);
      }

      if (topLabel >= 0) {
         topText = TextRenderer.loadString(topLabel, topText);
      }

      if (bottomLabel >= 0) {
         bottomText = TextRenderer.loadString(bottomLabel, bottomText);
      }

      if (titleId >= 0) {
         centerText = TextRenderer.loadString(titleId, centerText);
      }

      topSelection = topOffsets[currentIndex];
      bottomSelection = bottomOffsets[currentIndex];
      selection = selectionOffsets[currentIndex];
      TextRenderer.setSpacing(-3);
      int wrapWidth = GameScreen.screenWidth - 24 - 20 - 10;

      // Zeroes the entries the previous wrap counted before wrapping again.
      for(int i = 1; i <= charBuffer[0]; ++i) {
         charBuffer[i] = 0;
      }

      charBuffer[0] = 0;
      TextRenderer.wrapText(messageText, charBuffer, wrapWidth, (short)124);
      lineCount = charBuffer[0];
      Sprite.current().setColor(16777215);
      // Line height for scrolling comes from font 4, the font draw uses for the message; font 0 is
      // left selected afterwards.
      TextRenderer.setFont(GameScreen.fontCache[4]);
      lineHeight = TextRenderer.getLineHeight();
      Sprite.current().setColor(16777215);
      TextRenderer.setFont(GameScreen.fontCache[0]);
      TextRenderer.getLineHeight();
      // For example, 20 lines at lineHeight 15 give 300 pixels of text to scroll.
      textHeightTotal = lineCount * lineHeight;
      scrollOffset = 89;
      TextRenderer.setSpacing(0);
      remainingTime = 28;
   }

   /**
    * Back to the state where nothing is shown.
    */
   private static void clearQueue() {
      currentIndex = -1;
      queueEnd = 0;
   }

   /**
    * Moves to the next entry. In pop-up mode it restarts the opening animation and restores a
    * phase replaced by a paged entry. It then either closes the dialog when no entry is left or
    * loads and paginates the next one. In full-screen mode it only steps forward, stopping at slot
    * 7.
    */
   private static void showPage() {
      if (!active) {
         growStep = 1;
         halfHeight = growStep;
         halfWidth = growStep;
         widthReached = false;
         heightReached = false;
         if (SquadScreen.selectedItem != -1) {
            SquadScreen.phase = SquadScreen.selectedItem;
            SquadScreen.selectedItem = -1;
         }

         paged = false;
         // Only the shown slot remains, so the screen goes back to the state saved by enqueue and
         // the pending dialog flag is cleared.
         if ((queueEnd - currentIndex + 8) % 8 == 1) {
            SquadScreen.setState(SquadScreen.savedScreenState, true);
            SquadScreen.setSubState(SquadScreen.savedSubState);
            SquadScreen.resetSlotCursor(SquadScreen.selectedColumn);
            World.pendingDialog = 0;
            Input.resetKeys(1);
         } else {
            currentIndex = (currentIndex + 1) % 8;
            short messageId = messageIds[currentIndex];
            effect = styles[currentIndex];
            mode = flags[currentIndex];
            boxRows = boxRowCounts[currentIndex];
            remainingTime = durations[currentIndex];
            if (mode > 0 && mode < 32) {
               paged = true;
               switch(mode) {
               case 2:
                  pageStyle = 0;
                  break;
               case 4:
                  pageStyle = 3;
                  break;
               case 8:
                  pageStyle = 2;
                  break;
               case 16:
                  pageStyle = 1;
               }
            }

            // Paged entries switch SquadScreen.phase to 2. The old phase is kept in
            // SquadScreen.selectedItem and put back at the start of the next showPage call.
            if (paged) {
               SquadScreen.selectedItem = SquadScreen.phase;
               SquadScreen.phase = 2;
            }

            messageText = TextRenderer.loadString(messageId, messageText);
            Sprite.current().setColor(16777215);
            TextRenderer.setFont(GameScreen.fontCache[4]);
            TextRenderer.setSpacing(-3);
            // Pop-up text wraps to screenWidth - 25 pixels, wider than the full-screen width.
            int wrapWidth = GameScreen.screenWidth - 10 - 5 - 10;

            for(int i = 1; i <= charBuffer[0]; ++i) {
               charBuffer[i] = 0;
            }

            charBuffer[0] = 0;
            TextRenderer.wrapText(messageText, charBuffer, wrapWidth, (short)124);
            short lineTotal = charBuffer[0];
            // Lines per page are capped at boxRows - 2, and pageCount rounds up. For example, 7
            // lines with boxRows 5 give pageSize 3 and pageCount 3, and the last page holds one
            // line.
            pageSize = Math.min(lineTotal, boxRows - 2);
            // The division needs pageSize above zero, which holds when the message has at least
            // one line and boxRows is 3 or more.
            pageCount = (lineTotal + pageSize - 1) / pageSize;
            pageIndex = 0;
            if (pageCount > 1) {
               new TextString((new StringBuffer(String.valueOf(Integer.toString(pageIndex + 1)))).append("/").append(Integer.toString(pageCount)).toString());
            }

            TextRenderer.setSpacing(0);
            if ((effect & 4) == 0) {
               Input.resetKeys(2);
            }
         }

      } else {
         // Stops at slot 7, the last array slot; update also checks against queueEnd before
         // calling here.
         if (currentIndex < 7) {
            ++currentIndex;
            showHead();
         }

      }
   }

   /**
    * Handles one tick of input. In pop-up mode keys are ignored until remainingTime reaches zero.
    * In full-screen mode the forward, back, exit and scroll keys are read with isKeyPressed or
    * isKeyDown.
    */
   public static void update() {
      if (!active) {
         if (remainingTime <= 0) {
            // Key 4112 or 32 steps on; keys 128, 131072 and 262144 leave for squad state 2 with
            // column 0, 1 or 2, but only while panelOffset is 0 or below.
            if (!Input.isKeyReleased(4112) && !Input.isKeyReleased(32)) {
               if (Input.isKeyReleased(128)) {
                  if (SquadScreen.panelOffset > 0) {
                     return;
                  }

                  SquadScreen.setState(2, true);
                  SquadScreen.selectedColumn = 0;
                  SquadScreen.setSubState(0);
                  World.pendingDialog = 0;
                  Input.resetKeys(1);
               } else if (Input.isKeyReleased(131072)) {
                  if (SquadScreen.panelOffset > 0) {
                     return;
                  }

                  SquadScreen.setState(2, true);
                  SquadScreen.selectedColumn = 1;
                  SquadScreen.setSubState(0);
                  World.pendingDialog = 0;
                  Input.resetKeys(1);
               } else if (Input.isKeyReleased(262144)) {
                  if (SquadScreen.panelOffset > 0) {
                     return;
                  }

                  SquadScreen.setState(2, true);
                  SquadScreen.selectedColumn = 2;
                  SquadScreen.setSubState(0);
                  World.pendingDialog = 0;
                  Input.resetKeys(1);
               }
            } else {
               // With pageCount 3, pageIndex goes 0, 1, 2, and the next press calls showPage for
               // the following entry.
               if (pageIndex < pageCount - 1) {
                  ++pageIndex;
               } else if (pageIndex == pageCount - 1) {
                  showPage();
               }

               Input.resetKeys(1);
            }
         } else if (heightReached) {
            --remainingTime;
         }

      } else {
         if (Input.isKeyPressed(4112)) {
            // On the last written entry, forward ends the full-screen view: GameScreen state 8,
            // active cleared so later entries use pop-up mode, and the queue emptied.
            if (currentIndex >= queueEnd - 1) {
               GameScreen.setState(8);
               active = false;
               clearQueue();
               return;
            }

            showPage();
         } else if (Input.isKeyPressed(64)) {
            // Back on the first entry leaves the screen entirely.
            if (currentIndex <= 0) {
               GameCanvas.leaveScreen();
               if (canCancel) {
                  GameCanvas.setScreen(0);
               } else {
                  GameCanvas.setScreen(6);
               }

               clearQueue();
               return;
            }

            if (currentIndex > 0) {
               --currentIndex;
               showHead();
            }
         } else {
            if (Input.isKeyPressed(32)) {
               GameScreen.setState(8);
               active = false;
               clearQueue();
               return;
            }

            if (Input.isKeyPressed(524288)) {
               GameCanvas.leaveScreen();
               GameCanvas.setScreen(6);
               clearQueue();
               return;
            }

            Sprite.current().setColor(16777215);
            TextRenderer.setFont(GameScreen.fontCache[0]);
            int fontHeight = TextRenderer.getLineHeight();
            // Text moves up while its bottom lies below the text window. With screenHeight 320 and
            // fontHeight 13 that limit is 255, so 300 pixels of text scroll from 89 in steps of 5
            // until scrollOffset is -46, where the bottom is 254.
            if (scrollOffset + textHeightTotal > GameScreen.screenHeight - (15 - fontHeight - 2) - 65 && Input.isKeyDown(32770)) {
               scrollOffset -= 5;
            }

            // Scrolling back stops once the first line is at 89 again.
            if (scrollOffset < 89 && Input.isKeyDown(513)) {
               scrollOffset += 5;
            }
         }

      }
   }

   /**
    * Renders the current slot, reading currentIndex into the slot arrays, so a slot must be shown.
    * In pop-up mode each call also advances the opening animation one step.
    */
   static void draw(GraphicsContext graphics) {
      if (active) {
         Sprite arrows = EntityTable.entities[11];
         int clipWidth = GameScreen.screenWidth - 24 - 20;
         int tile;
         // Screens below 8 use tile 2 and arrow variant 0; the rest use tile 7 and variant 1.
         if (World.screenId < 8) {
            tile = 2;
         } else {
            tile = 7;
         }

         if (tile == 2) {
            arrows.setVariant(0);
         } else {
            arrows.setVariant(1);
         }

         graphics.setColor(16777215);
         TextRenderer.setFont(GameScreen.fontCache[4]);
         TextRenderer.setSpacing(-3);
         Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         graphics.setColor(16777215);
         TextRenderer.setFont(GameScreen.fontCache[0]);
         int fontHeight = TextRenderer.getLineHeight();
         GameCanvas.drawRepeatedTile(GameScreen.screenWidth - 20, 16, 20, 74 - fontHeight - 2, tile);
         GameCanvas.drawRepeatedTile(GameScreen.screenWidth, 16, 0, 74, tile);
         // The bottom bar is 20 pixels narrower when a bottom button sits beside it.
         if (bottomSelection >= 0) {
            GameCanvas.drawRepeatedTile(GameScreen.screenWidth - 20, 16, 0, GameScreen.screenHeight - 15 - fontHeight - 2, tile);
         } else {
            GameCanvas.drawRepeatedTile(GameScreen.screenWidth, 16, 0, GameScreen.screenHeight - 15 - fontHeight - 2, tile);
         }

         Sprite buttons = EntityTable.entities[40];
         // A button whose frame equals selection uses variant 0 and its label uses font 0; others
         // use variant 1 and font 3. The variant is set back to 0 after drawing.
         if (bottomSelection >= 0) {
            if (selection != bottomSelection) {
               buttons.setVariant(1);
            } else {
               buttons.setVariant(0);
            }

            bounds = buttons.computeBounds(bottomSelection, 0, 0, 0);
            buttons.drawFrame(bottomSelection, GameScreen.screenWidth - bounds[2], GameScreen.screenHeight - 15 - bounds[3], 0);
            buttons.setVariant(0);
            if (bottomLabels[currentIndex] != -1) {
               if (selection == bottomSelection) {
                  graphics.setColor(16777215);
                  TextRenderer.setFont(GameScreen.fontCache[0]);
               } else {
                  graphics.setColor(12303291);
                  TextRenderer.setFont(GameScreen.fontCache[3]);
               }

               // The label is right-aligned 10 pixels left of the button, using defaultFont for
               // the width.
               TextRenderer.drawString(bottomText, GameScreen.screenWidth - bounds[2] - 10 - GameScreen.defaultFont.stringWidth(bottomText.toString()), GameScreen.screenHeight - 15 - fontHeight - 1, 20);
            }
         }

         if (topSelection >= 0) {
            if (selection != topSelection) {
               buttons.setVariant(1);
            } else {
               buttons.setVariant(0);
            }

            bounds = buttons.computeBounds(topSelection, 0, 0, 0);
            buttons.drawFrame(topSelection, -10, 74 - bounds[3], 0);
            buttons.setVariant(0);
         }

         // The label x uses bounds from the last computeBounds call: the top button's when one is
         // drawn, otherwise the bottom button's or an earlier frame's.
         if (topLabels[currentIndex] != -1) {
            if (selection == topSelection) {
               TextRenderer.setFont(GameScreen.fontCache[0]);
            } else {
               TextRenderer.setFont(GameScreen.fontCache[3]);
            }

            TextRenderer.drawString(topText, bounds[2] - 10, 74 - fontHeight - 1, 20);
         }

         if (titleIds[currentIndex] != -1) {
            TextRenderer.setFont(GameScreen.fontCache[0]);
            // The subtraction runs before the shift, so the title is centered horizontally at y
            // 32.
            TextRenderer.drawString(centerText, GameScreen.screenWidth - GameScreen.defaultFont.stringWidth(centerText.toString()) >> 1, 32, 20);
         }

         SquadScreen.drawMessage(TextRenderer.loadString(12, GameScreen.textBuffer), true, 4, -3);
         SquadScreen.drawMessage(TextRenderer.loadString(4, GameScreen.textBuffer), false, 4, -3);
         TextRenderer.drawString(TextRenderer.loadString(11, GameScreen.textBuffer), GameScreen.screenWidth >> 1, GameScreen.screenHeight - 1 - 3, 33);
         // With screenHeight 320 and fontHeight 13 the window spans y 89 to 255, the same limit
         // update scrolls against.
         graphics.setClip(24, 89, clipWidth, GameScreen.screenHeight - 74 - 15 - (15 - fontHeight - 2) - 65);
         graphics.setColor(16777215);
         TextRenderer.setFont(GameScreen.fontCache[4]);
         graphics.setColor(16777215);
         TextRenderer.drawLines(messageText, charBuffer, 1, lineCount, 29, scrollOffset, 4);
         graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         TextRenderer.setSpacing(0);
         int arrowFrame;
         // The down arrow shows while text reaches past the window and the up arrow while the text
         // is scrolled; frames 93 and 92 are used while the matching key is held, 14 and 13
         // otherwise.
         if (scrollOffset + textHeightTotal > GameScreen.screenHeight - (15 - fontHeight - 2) - 65) {
            if (Input.isKeyDown(32770)) {
               arrowFrame = 93;
            } else {
               arrowFrame = 14;
            }

            arrows.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, GameScreen.screenHeight - (15 - fontHeight - 2) - 65 + 15, 0);
         }

         if (scrollOffset < 89) {
            if (Input.isKeyDown(513)) {
               arrowFrame = 92;
            } else {
               arrowFrame = 13;
            }

            arrows.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, 82, 0);
         }

      } else {
         graphics.setColor(16777215);
         TextRenderer.setFont(GameScreen.fontCache[4]);
         TextRenderer.setSpacing(-3);
         int tile;
         // Player side 0 uses tile 2; any other side uses tile 7.
         if (World.playerSide == 0) {
            tile = 2;
         } else {
            tile = 7;
         }

         int visibleLines;
         // For example, 7 lines with pageSize 3 on pageIndex 2 show one line, and lineCount is 3
         // when effect is 1, otherwise 1.
         if (effect == 1) {
            lineCount = pageSize;
            visibleLines = Math.min(pageSize, charBuffer[0] - pageIndex * pageSize);
         } else {
            visibleLines = Math.min(pageSize, charBuffer[0] - pageIndex * pageSize);
            lineCount = Math.min(pageSize, charBuffer[0] - pageIndex * pageSize);
         }

         int rightEdge = GameScreen.screenWidth - 5 - 10;
         Sprite buttons = EntityTable.entities[40];
         int headerY = 49;
         int bottomY;
         if (paged && pageStyle >= 0) {
            buttons.setVariant(0);
            bounds = buttons.computeBounds(pageStyle, 0, 0, 0);
            headerY = 49 + bounds[3];
            // The box extends lineCount + 2 line heights below the header.
            bottomY = headerY + (lineCount + 2) * TextRenderer.getLineHeight();
            // + binds tighter than >>, so this is (bottomY + headerY - 24) >> 1.
            dialogCenterY = bottomY + (headerY - 24) >> 1;
         } else {
            headerY += 54;
            bottomY = 103 + (lineCount + 2) * TextRenderer.getLineHeight();
            // For example, lineCount 3 and line height 12 give bottomY 163 and center 133, so the
            // box spans 103 to 163.
            dialogCenterY = bottomY + 103 >> 1;
         }

         // the box opens horizontally first, then vertically
         if (widthReached) {
            if (halfHeight + growStep + dialogCenterY < bottomY) {
               halfHeight += growStep;
               growStep += 2;
            } else {
               halfHeight = bottomY - dialogCenterY;
               heightReached = true;
            }
         } else if (halfWidth + growStep < GameScreen.screenWidth >> 1) {
            halfWidth += growStep;
            growStep += 4;
         } else {
            halfWidth = GameScreen.screenWidth >> 1;
            growStep = 1;
            widthReached = true;
         }

         // The box is cleared inside a clip matching its current animated size.
         graphics.setClip((GameScreen.screenWidth >> 1) - halfWidth, dialogCenterY - halfHeight, 2 * halfWidth, 2 * halfHeight + 4 - 4);
         if (paged) {
            int style = pageStyle;
         }

         GameCanvas.clearScreen((com.ea.sdk.f) graphics);
         graphics.setClip((GameScreen.screenWidth >> 1) - halfWidth, dialogCenterY - halfHeight, 2 * halfWidth, 2 * halfHeight + 4 - 2);
         GameCanvas.drawRepeatedTile(GameScreen.screenWidth, 16, 0, headerY, tile);
         short topLabel = topLabels[currentIndex];
         if (topLabel != -1) {
            // Paged flags right-align the label near the button; others center it 12 pixels above
            // the header.
            switch(mode) {
            case 2:
            case 4:
            case 8:
            case 16:
               graphics.setColor(16777215);
               TextRenderer.setFont(GameScreen.fontCache[0]);
               TextRenderer.drawString(TextRenderer.loadString(topLabel, GameScreen.textBuffer), GameScreen.screenWidth - 48, headerY - 12 - (TextRenderer.getLineHeight() >> 1), 24);
               break;
            default:
               graphics.setColor(16777215);
               TextRenderer.setFont(GameScreen.fontCache[0]);
               TextRenderer.drawString(TextRenderer.loadString(topLabel, GameScreen.textBuffer), GameScreen.screenWidth >> 1, headerY - 12, 3);
            }

            graphics.setColor(16777215);
            TextRenderer.setFont(GameScreen.fontCache[4]);
         }

         int textY = headerY + TextRenderer.getLineHeight();
         if (pageCount > 1) {
            // The page counter sits at screenWidth - 30.
            Painter.drawFraction(pageIndex + 1, pageCount, "/", rightEdge + 5 - 20, headerY - 2, 1, 0);
         }

         graphics.setColor(16777215);
         TextRenderer.setFont(GameScreen.fontCache[4]);
         if (mode != 128 && mode != 256) {
            graphics.setColor(16777215);
            // Lines start at 1 + pageIndex * pageSize because entry 0 is the count; page 2 with
            // pageSize 3 starts at entry 7.
            TextRenderer.drawLines(messageText, charBuffer, 1 + pageIndex * pageSize, visibleLines, 15, textY, 4);
         } else {
            graphics.setColor(16777215);
            TextRenderer.drawLines(messageText, charBuffer, 1 + pageIndex * pageSize, visibleLines, GameScreen.screenWidth >> 1, textY, 1);
         }

         // These bars mark the top and bottom edges of the box as it grows.
         GameCanvas.drawRepeatedTile(GameScreen.screenWidth, 16, 0, dialogCenterY - halfHeight, tile);
         GameCanvas.drawRepeatedTile(GameScreen.screenWidth, 16, 0, dialogCenterY + halfHeight, tile);
         graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         // The page button appears only once the box is fully open.
         if (heightReached && paged && pageStyle >= 0) {
            buttons.drawFrame(pageStyle, 10, headerY - bounds[3], 0);
         }

         TextRenderer.setSpacing(0);
         // Shown once the countdown in update has run out and keys are accepted.
         if (remainingTime == 0) {
            graphics.setColor(16711680);
            SquadScreen.drawMessage(TextRenderer.loadString(5, GameScreen.textBuffer), true, 4, 0);
         }

      }
   }
}
