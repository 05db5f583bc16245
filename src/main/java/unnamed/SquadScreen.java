/*
 * Drives the in-game command HUD as a small state machine: `update()` is called once per frame,
 * reads keys through the `i` queries, and moves `screenState` between entry (0), map view (1), the
 * three-column item menu (2, with sub-modes 0 to 5), squad choice (3), dialog (4) and end-of-turn
 * wait (5). `paint()` draws the view that matches the same `screenState` and `subState`, so both
 * must be read from the same frame's values. The three columns (`slotItems`, `slotCounts`,
 * `slotCursor`, `slotScroll`, `slotMasks`) are filled by `rebuildSlotItems` from per-column bit
 * masks and `World` tables, and `cooldowns` holds one counter per column-2 action. `reset()` must
 * run before `update()`, because it allocates `cooldowns`, which `update()` walks. Changes of
 * state should go through `setState` and `setSubState`, since those run the camera, teleport and
 * list-rebuild actions tied to entering and leaving each mode.
 */
package unnamed;

public final class SquadScreen {

    /**
     * Animation state of the directional cursor sprite drawn for `chosenAction` 1; it persists
     * between paints, and choosing a different sequence resets the frame index and delay.
     */
    private static int animSeqId;
    private static int animFrameIdx;
    private static int animDelay;
    /**
     * Top-level mode, 0 to 5, read by both `update` and `paint`; this class changes it only in
     * `setState`, which does nothing when the value is unchanged.
     */
    public static int screenState = 0;
    /**
     * Column-0 item id being placed in `subState` 2; it selects the footprint table in
     * `setSubState(2)`, and the value 2 switches placement to terrain type 6 snapped to the
     * nearest field.
     */
    public static int pendingAction;
    /**
     * Index 0, 1 or 2 into the per-column slot arrays; `handleSwipe` wraps it, and the three
     * column masks in state 2 set it directly.
     */
    public static int selectedColumn = 1;
    /**
     * Squad slot targeted in `subState` 1; the arrow handling keeps it within 1 and 2 unless an
     * overlay cell forces another value.
     */
    public static int selectedUnit = 1;
    /**
     * Sub-mode of `screenState` 2: 0 list, 1 squad target, 2 building placement, 3 action target,
     * 4 teleport destination, 5 pick a building.
     */
    public static int subState;
    public static int savedSubState;
    /**
     * Frames the mask-32 key has been held in state 1; it is zeroed on each new press, on release
     * and after the hold opens the squad picker.
     */
    static short holdTicks;
    /**
     * Frames since the last mask-32 press, capped at 6; a press arriving while it is below 6
     * counts as a double press.
     */
    private static short scrollTimer;
    /**
     * Set by the double press so that the matching release neither cycles squads nor builds up a
     * hold; the release clears it again.
     */
    static boolean suppressTap;
    /** 0 while the hit of ability 6 still counts for its achievement. */
    static int hintState;
    /**
     * `World.selectedSlot` as it was on entering state 3, written back on both exits from that
     * state.
     */
    private static int savedSquad;
    public static boolean active;
    /**
     * Counter cycling 0 to 7, advanced once per `showHead` call; values below 4 make alerted
     * minimap dots draw 0xffffff, and its low bit paces the alert rings.
     */
    private static int animTick;
    /**
     * When true, state 1 skips HUD frame 60 even if column 1 has entries.
     */
    public static boolean labelHidden = false;
    /**
     * Footprint table loaded in `setSubState(2)`, stored row by row with `rangeWidth` times
     * `rangeHeight` entries. Entries equal to 12 are tested by `isPlaceable`, and entries above 4
     * are drawn by `paint`.
     */
    private static byte[] rangeMask = null;
    /**
     * Pixel offset added to the cursor position before dividing by the 6-pixel tile size, so the
     * footprint's tile origin can sit away from the cursor.
     */
    private static int offsetX;
    private static int offsetY;
    private static int rangeWidth;
    private static int rangeHeight;
    /**
     * Ticks spent in the current head-panel `phase`; `drawUnits` also uses it to pick the frame of
     * the opening and closing effects.
     */
    public static int phaseTicks;

    static {
        // Item id lists indexed as `[column][playerSide][i]`, read in order by `rebuildSlotItems`.
        // Column-2 ids index `cooldowns`, so they must stay within 0 to 5.
        slotItemIds = (new byte[][][] {
            (new byte[][] {
                {
                    1, 2, 3, 4, 8, 6, 7, 5, 9
                }, {
                    1, 2, 3, 4, 8, 6, 7, 5, 9
                }
            }), (new byte[][] {
                {
                    0, 7, 4, 2, 1, 3, 8
                }, {
                    9, 12, 4, 10, 14, 11, 13
                }
            }), (new byte[][] {
                {
                    1, 2, 0
                }, {
                    3, 4, 5
                }
            })
        });
        // Lengths of the lists above, indexed as `column * 2 + side`; each must equal its inner
        // array length. For example, index 3 (column 1, side 1) is 7, matching the seven ids 9,
        // 12, 4, 10, 14, 11, 13.
        slotItemCounts = (new byte[] {
            9, 9, 7, 7, 3, 3
        });
        lastTotal = 0;
        // The labels start empty, and a `lastLabelKey` of -1 matches no text key, so the first
        // menu paint always loads the name text.
        nameLabel = new com.ea.sdk.b("");
        valueLabel = new com.ea.sdk.b("");
        extraLabel = new com.ea.sdk.b("");
        lastLabelKey = -1;
    }
    /**
     * Head-panel phase 0 to 4 stepped by `showHead`; `resetSlots` parks it at 4 (hidden).
     */
    public static int phase;

    /**
     * Full reset for a new session. It clears the columns through `resetSlots`, then allocates a
     * new `cooldowns` array, discarding any running countdowns.
     */
    public static void reset()
    {
        resetSlots();
        slideOffset = 0;
        screenState = 0;
        holdTicks = 0;
        // 6 means no recent press, so the first mask-32 press after a reset is never taken as a
        // double press.
        scrollTimer = 6;
        suppressTap = false;
        active = true;
        animTick = 0;
        phaseTicks = 0;
        // -1 marks an action not yet offered; `rebuildSlotItems` starts a countdown only from -1,
        // so this is what lets each action's initial delay apply again.
        cooldowns = new int[6];
        for(int i = 0; i < cooldowns.length; i++)
            cooldowns[i] = -1;

        cooldown = 0;
        panelOffset = 0;
        panelHidden = false;
    }

    /**
     * Empties all three columns and reloads their masks from `World`. The counts stay 0 here, so
     * state 1 refuses to open the menu until `rebuildSlotItems` runs through `setSlotBits`,
     * `clearSlotBits` or `setSubState(0)`.
     */
    public static void resetSlots()
    {
        for(int i = 0; i < 3; i++)
        {
            slotMasks[i] = 0;
            slotCursor[i] = 0;
            slotScroll[i] = 0;
            slotCounts[i] = 0;
        }

        swipeAccum = 0;
        // Bit n of a mask allows item id n. Only the low 16 bits of the `World` mask are inverted,
        // so a set bit there removes that id, and every bit from 16 up ends set. For example,
        // `inputMaskA` 0x0005 leaves ids 0 and 2 out of column 0.
        slotMasks[0] = ~(World.inputMaskA & 0xffff);
        slotMasks[1] = ~(World.inputMaskB & 0xffff);
        slotMasks[2] = ~(World.inputMaskC & 0xffff);
        panelOffset = 0;
        panelHidden = false;
        // Parks the head panel off screen; `showHead` brings it back only when supply exceeds
        // demand and `countOf(6, 8, 0)` is positive.
        phase = 4;
        pendingCost = 0;
        showIndicators = true;
        blocked = false;
    }

    /**
     * Per-frame logic. It runs the shared counters and the panel slide first, then handles input
     * for the current `screenState`; most branches also step the head panel through `showHead`.
     */
    public static void update()
    {
        if(lastTotal != World.energyA)
            lastTotal = World.energyA;
        // Cooldowns count down only while World.isActive(0) holds and screenState is below 4. Values of
        // -1 and 0 stay as they are.
        for(int i = 0; i < cooldowns.length; i++)
            if(cooldowns[i] > 0 && World.isActive(0) && screenState < 4)
                cooldowns[i]--;

        // The HUD countdown shown as `cooldown / 14` by `drawHud`; it pauses while a dialog (state
        // 4) is open.
        if(cooldown > 0 && screenState != 4)
            cooldown--;
        // The black bands slide 6 px per frame between 0 and 24. For example, after `hidePanel`
        // they reach full height in 4 frames, and the clamps keep the value inside that range.
        if(panelHidden)
        {
            if(panelOffset < 24)
                panelOffset += 6;
            if(panelOffset > 24)
                panelOffset = 24;
        } else
        {
            if(panelOffset > 0)
                panelOffset -= 6;
            if(panelOffset < 0)
                panelOffset = 0;
        }
        switch (screenState) {
            // The entry state only sets things up: one head step, then state 1 in the same frame.
            case 0:
                showHead();
                setState(1, true);
                return;

            case 1:
            {
                showHead();
                // 393344 is 0x80 | 0x20000 | 0x40000, the union of the three masks that state 2
                // and `setState(2)` map to columns 0, 1 and 2.
                int buttonMask = 393344;
                // A new mask-32 press: within 6 frames of the previous press it recentres the
                // camera; otherwise it only restarts the double-press window.
                if(com.ea.sdk.i.b(32))
                {
                    holdTicks = 0;
                    if(scrollTimer < 6)
                    {
                        // a quick second press centres the view on the selected squad
                        int s = World.slotUnitId(World.selectedSlot);
                        if(s != -1)
                        {
                            Unit unit = (Unit)World.entityAt(s);
                            if(unit != null)
                            {
                                // Centres the view on the squad's unit, clamped so the view stays
                                // on the map. For example, a unit at x 40 with a play width of 176
                                // gives tx -48, which clamps to 0.
                                int tx = unit.posX - (GameScreen.playWidth >> 1);
                                int ty = unit.posY - (GameScreen.playHeight >> 1);

                                if(tx < 0)
                                    tx = 0;
                                if(tx > Grid.pixelWidth - GameScreen.playWidth)
                                    tx = Grid.pixelWidth - GameScreen.playWidth;
                                if(ty < 0)
                                    ty = 0;
                                if(ty > Grid.pixelHeight - GameScreen.playHeight)
                                    ty = Grid.pixelHeight - GameScreen.playHeight;
                                Camera.moveTo(tx, ty);
                            }
                        }
                        suppressTap = true;
                        scrollTimer = 6;
                    } else
                    {
                        scrollTimer = 0;
                    }
                }
                // While the key is held and no double press is pending, `holdTicks` grows; while
                // it is not held, `scrollTimer` counts up toward 6.
                if(com.ea.sdk.i.a(32))
                {
                    if(!suppressTap)
                    {
                        holdTicks++;
                        // Holding for more than 16 frames, while MapCursor.pressed and not blocked,
                        // opens the squad picker once. holdTicks is zeroed, so the hold must build
                        // up again before it can repeat.
                        if(holdTicks > 16 && MapCursor.pressed && !blocked)
                        {
                            holdTicks = 0;
                            setState(3, true);
                        }
                    }
                } else
                if(++scrollTimer > 6)
                    scrollTimer = 6;
                // On release, a tap (held at least one frame, no double press) cycles to the next
                // squad when `hasOtherSquad` finds one. Either way the hold state is cleared for
                // the next press.
                if(com.ea.sdk.i.c(32))
                {
                    if(!suppressTap && holdTicks > 0 && hasOtherSquad())
                    {
                        // Steps through slots 1 and 2 only, wrapping 2 back to 1, until
                        // `slotUnitId` returns something other than -1; a selection of 0 moves to
                        // 1.
                        do
                            if(++World.selectedSlot >= 3)
                                World.selectedSlot = 1;
                        while (World.slotUnitId(World.selectedSlot) == -1);
                        // Clears the map cursor's pick so it does not carry over to the newly
                        // selected squad.
                        MapCursor.clearPick();
                    }
                    suppressTap = false;
                    holdTicks = 0;
                }
                MapCursor.refresh();
                // Any column mask opens the menu, but only when some column has an entry above 0.
                // Id 0 alone does not count, while locked entries (stored as 50 and up) do.
                // Columns are checked in the order 1, 0, 2.
                if(com.ea.sdk.i.b(buttonMask))
                {
                    byte items[] = slotItems[1];
                    byte count = slotCounts[1];
                    boolean hasUnit = false;
                    for(int i = 0; i < count; i++)
                        if(items[i] > 0)
                        {
                            hasUnit = true;
                            break;
                        }

                    if(!hasUnit)
                    {
                        items = slotItems[0];
                        count = slotCounts[0];
                        for(int l = 0; l < count; l++)
                            if(items[l] > 0)
                            {
                                hasUnit = true;
                                break;
                            }

                    }
                    if(!hasUnit)
                    {
                        items = slotItems[2];
                        count = slotCounts[2];
                        for(int j1 = 0; j1 < count; j1++)
                            if(items[j1] > 0)
                            {
                                hasUnit = true;
                                break;
                            }

                    }
                    if(hasUnit)
                        setState(2, true);
                }
                return;
            }

            case 2:
            {
                showHead();
                // Pressing the mask of the column already shown closes the menu and frees the
                // camera; pressing another column's mask switches to it and returns to the list.
                if(com.ea.sdk.i.b(393344))
                {
                    if(com.ea.sdk.i.b(0x80))
                    {
                        if(selectedColumn != 0)
                        {
                            selectedColumn = 0;
                            setSubState(0);
                        } else
                        {
                            Camera.lock(Camera.FREE);
                            setState(1, true);
                        }
                    } else
                    if(com.ea.sdk.i.b(0x20000))
                    {
                        if(selectedColumn != 1)
                        {
                            selectedColumn = 1;
                            setSubState(0);
                        } else
                        {
                            Camera.lock(Camera.FREE);
                            setState(1, true);
                        }
                    } else
                    if(com.ea.sdk.i.b(0x40000))
                    {
                        if(selectedColumn == 2)
                        {
                            Camera.lock(Camera.FREE);
                            setState(1, true);
                        } else
                        {
                            selectedColumn = 2;
                            setSubState(0);
                        }
                    }
                } else
                {
                    // Column swipes and the mask-32 close work only in `subState` 0 and 1; the
                    // targeting sub-modes handle those keys themselves.
                    if(subState != 5 && subState != 2 && subState != 3 && subState != 4)
                    {
                        // Each frame one of these holds feeds `handleSwipe` one step; the column
                        // changes only after two steps in the same direction. A frame with neither
                        // resets the count.
                        if(com.ea.sdk.i.a(0x804))
                        {
                            handleSwipe(-1);
                            setSubState(0);
                        } else
                        if(com.ea.sdk.i.a(0x2008))
                        {
                            handleSwipe(1);
                            setSubState(0);
                        } else
                        {
                            // A frame with neither direction held breaks the run, so a later swipe
                            // needs two consecutive frames again.
                            swipeAccum = 0;
                        }
                        // `c(32)` in the list or squad view leaves to state 1 and frees the
                        // camera.
                        if(com.ea.sdk.i.c(32))
                        {
                            Camera.lock(Camera.FREE);
                            setState(1, true);
                            return;
                        }
                    }
                    byte items[] = slotItems[selectedColumn];
                    // Each branch ends with `return` except `subState` 5 and the `cursorMode() ==
                    // 2` break, which both fall to the shared `return` below.
                    switch (subState) {
                        case 0:
                            // Up and down move the cursor with wrap-around; `moveSlotCursor` keeps
                            // the scroll window on the cursor.
                            if(com.ea.sdk.i.c(513))
                            {
                                com.ea.sdk.i.d(1);
                                moveSlotCursor(selectedColumn, -1);
                                return;
                            }
                            if(com.ea.sdk.i.c(32770))
                            {
                                com.ea.sdk.i.d(1);
                                moveSlotCursor(selectedColumn, 1);
                                return;
                            }
                            // Confirm. A cursor of -1 or a locked entry (50 and up) does nothing,
                            // and unaffordable or blocked choices also stay in the list.
                            if(com.ea.sdk.i.c(4112))
                            {
                                com.ea.sdk.i.d(1);
                                if(slotCursor[selectedColumn] != -1 && items[slotCursor[selectedColumn]] < 50)
                                {
                                    if(selectedColumn == 0)
                                    {
                                        // Column 0 proceeds when the building count is below its
                                        // limit; item 12 is exempt from the limit and opens
                                        // building picking (`subState` 5) instead of placement.
                                        if(World.buildingCountA != World.buildingLimit || items[slotCursor[selectedColumn]] == 12)
                                        {
                                            if(items[slotCursor[selectedColumn]] == 12)
                                            {
                                                setSubState(5);
                                                return;
                                            }
                                            byte itemId = slotItems[selectedColumn][slotCursor[selectedColumn]];
                                            int tmax = 15;
                                            // Placement is entered only if the cost `statFor(side,
                                            // id, 15)` fits `energyA`; the same check is repeated
                                            // on confirm in `subState` 2, because energy can
                                            // change in between.
                                            int cost = World.statFor(World.playerSide, itemId, tmax);
                                            if(cost <= World.energyA)
                                            {
                                                pendingAction = itemId;
                                                setSubState(2);
                                                return;
                                            }
                                        }
                                    } else
                                    if(selectedColumn == 1)
                                    {
                                        // Column 1 needs free unit capacity and
                                        // `World.isActive(0)`; `setSubState(1)` may still refuse
                                        // if the unit's cost exceeds `energyA`, leaving the list
                                        // shown.
                                        if(World.playerUnitCount != World.unitLimit && World.isActive(0))
                                        {
                                            setSubState(1);
                                            return;
                                        }
                                    } else
                                    if(selectedColumn == 2)
                                    {
                                        // A column-2 action fires only at exactly 0. Both -1
                                        // (absent or locked) and positive (still counting) values
                                        // block it.
                                        int slot = items[slotCursor[selectedColumn]];
                                        if(cooldowns[slot] == 0 && World.isActive(0))
                                        {
                                            chosenAction = slotItems[selectedColumn][slotCursor[selectedColumn]];
                                            setSubState(3);
                                            return;
                                        }
                                    }
                                }
                                return;
                            }
                            break;

                        case 1:
                        {
                            // `repeatTimer` is set to 14 on entry and on each arrow, so the camera
                            // focuses on the chosen squad once, 14 frames after the last change.
                            // After that it keeps falling below 0 and does not refocus.
                            if(--repeatTimer == 0)
                            {
                                int id = World.slotUnitId(selectedUnit);

                                if(id != -1) {
                                    Camera.focus(id);
                                }
                            }

                            // an overlay cell for the chosen item forces the target squad
                            int lastPosition = -1;
                            // Scans 8 overlay cells. An active cell (`[0]` 1) of type 5 whose
                            // `[6]` equals the current item forces the target squad to its `[8]`
                            // value when positive, and the last matching cell wins.
                            for (int s = 0; s < 8*1; s++) {
                                if(Overlay.cells[s][0] == 1)
                                {
                                    int type = Overlay.cells[s][1];

                                    if(type == 0x05)
                                    {
                                        int def = Overlay.cells[s][8];
                                        int item;
                                        if((item = Overlay.cells[s][6+ 0]) == slotItems[selectedColumn][slotCursor[selectedColumn]])
                                        {
                                            if(def > 0)
                                            {
                                                lastPosition = def;
                                            }
                                        }
                                    }
                                }
                            }

                            // The forced squad is applied before and after each arrow, so the
                            // arrows cannot move off it.
                            if(lastPosition >= 0)
                                selectedUnit = lastPosition;

                            // Arrows clamp `selectedUnit` to 1 and 2 and restart the 14-frame
                            // focus delay.
                            if(com.ea.sdk.i.c(513))
                            {
                                if(selectedUnit > 1)
                                    selectedUnit--;
                                repeatTimer = 14;
                                if(lastPosition >= 0)
                                    selectedUnit = lastPosition;
                            } else
                            if(com.ea.sdk.i.c(32770))
                            {
                                if(selectedUnit < 2)
                                    selectedUnit++;
                                if(lastPosition >= 0)
                                    selectedUnit = lastPosition;
                                repeatTimer = 14;
                            } else
                            if(com.ea.sdk.i.c(4112))
                            {
                                if(lastPosition >= 0)
                                {
                                    selectedUnit = lastPosition;
                                }
                                byte itemId = slotItems[selectedColumn][slotCursor[selectedColumn]];
                                // Confirm trains only if the unit's cost fits `energyA`, there is
                                // free unit capacity, and the trainer found for this item has a
                                // `busyCounts` entry of 0 or less. The menu then returns to the
                                // list whether or not training happened.
                                int cost = World.getUnitStat(itemId, 10);
                                if(cost <= World.energyA && World.playerUnitCount < World.unitLimit)
                                {
                                    Building unit = World.trainerFor(itemId, 0);
                                    if(unit != null && World.busyCounts[unit.team][unit.type] <= 0)
                                    {
                                        unit.useAbility(itemId);
                                    }
                                }
                                // Leaving `subState` 1 moves the camera back to where it was when
                                // the menu opened.
                                setSubState(0);
                                com.ea.sdk.i.d(1);
                            }
                            return;
                        }

                        case 2:
                            // For item 2 the preview snaps each frame to the nearest field within
                            // 64 px of the cursor, one pixel below it. `paint` clears
                            // `previewValid` after drawing, so it is recomputed every frame.
                            if(pendingAction == 2)
                            {
                                BattleUnit unit = World.nearestField(MapCursor.cursorX, MapCursor.cursorY, 64);
                                if(unit != null) {
                                    previewValid = true;
                                    previewX = unit.posX;
                                    previewY = unit.posY + 1;
                                    if(!isPlaceable(previewX, previewY)) {
                                        previewValid = false;
                                    }
                                } else {
                                    previewValid = false;
                                }
                            }
                            // `c(32)` abandons placement and returns to the list; `setSubState`
                            // frees the camera on leaving `subState` 2.
                            if(com.ea.sdk.i.c(32))
                            {
                                setSubState(0);
                                return;
                            }
                            if(com.ea.sdk.i.c(4112))
                            {
                                boolean placed = false;
                                int cost;
                                int tmax = 15;
                                // Three guards (cost against `energyA`, building limit,
                                // `busyCounts[0][0]`) leave placement active without placing; the
                                // player can still move the cursor or cancel.
                                if((cost = World.statFor(World.playerSide, pendingAction, tmax)) > World.energyA)
                                {
                                    // just exit
                                } else
                                if(World.buildingCountA >= World.buildingLimit)
                                {
                                    // just exit
                                } else
                                if(World.busyCounts[0][0] > 0)
                                {
                                    // just exit
                                } else
                                {

                                    // The snapped preview position, when valid, replaces the raw
                                    // cursor as the placement point.
                                    int px = MapCursor.cursorX, py = MapCursor.cursorY;

                                    if(previewValid) {
                                        px = previewX;
                                        py = previewY;
                                    }

                                    if(isPlaceable(px, py))
                                    {
                                        boolean found = true;
                                        // For item 2 the field is searched again from the final
                                        // point, and the building goes one pixel below the field
                                        // found.
                                        if(pendingAction == 2)
                                        {
                                            BattleUnit target;
                                            if((target = World.nearestField(px, py, 64)) == null)
                                            {
                                                found = false;
                                            } else
                                            {
                                                px = target.posX;
                                                py = target.posY + 1;
                                            }
                                        }
                                        if(found)
                                        {
                                            // The cost is charged to the side of the created unit:
                                            // energyA for team 0, energyB for team 1, priced with
                                            // the unit's variant. placed becomes true even when
                                            // placeBuilding returns null, so placement then ends
                                            // without any charge.
                                            Building unit = World.placeBuilding(pendingAction, px, py, 0, World.playerSide);

                                            if(unit != null)
                                            {
                                                if(unit.team == 0)
                                                {
                                                    World.energyA -= World.statFor(unit.variant, pendingAction, tmax);
                                                    World.statCounts[0] += 1;
                                                } else if(unit.team == 1)
                                                {
                                                    World.energyB -= World.statFor(unit.variant, pendingAction, tmax);
                                                    World.statCounts[1] += 1;
                                                }
                                            }

                                            placed = true;
                                        }
                                    }
                                }
                                // Only a passed `isPlaceable` check (and a field found for item 2)
                                // ends placement; otherwise `subState` 2 stays so the player can
                                // retry.
                                if(placed)
                                {
                                    setSubState(0);
                                }
                                com.ea.sdk.i.d(1);
                            }
                            // The map cursor is cleared every frame of placement, whether or not a
                            // key was pressed.
                            MapCursor.clearCursor();
                            return;

                        case 3:
                            if(com.ea.sdk.i.c(32))
                            {
                                setSubState(0);
                                return;
                            }
                            // Confirm is ignored in `cursorMode` 2. The break leaves the
                            // `subState` switch directly, skipping the action, `i.d(2)` and
                            // `clearCursor` for that frame.
                            if(com.ea.sdk.i.c(4112))
                            {
                                if(MapCursor.cursorMode() == 2)
                                    break;
                                boolean placed = false;
                                // Each action is fired at the cursor for team 0. Action 4 only
                                // marks the source point and goes on to `subState` 4 for the
                                // destination; every other action returns to state 1 at once.
                                switch (chosenAction) {
                                    case 0: // '\0'
                                        World.dropStrike(0, MapCursor.cursorX, MapCursor.cursorY);
                                        break;

                                    case 1: // '\001'
                                        World.airStrike(0, MapCursor.cursorX, MapCursor.cursorY);
                                        break;

                                    case 2: // '\002'
                                        World.shieldField(0, MapCursor.cursorX, MapCursor.cursorY);
                                        break;

                                    case 3: // '\003'
                                        World.gunshipRun(0, MapCursor.cursorX, MapCursor.cursorY);
                                        break;

                                    case 4: // '\004'
                                        World.teleportFrom(MapCursor.cursorX, MapCursor.cursorY);
                                        setSubState(4);
                                        placed = true;
                                        break;

                                    case 5: // '\005'
                                        World.lightningStorm(0, MapCursor.cursorX, MapCursor.cursorY);
                                        break;
                                }
                                com.ea.sdk.i.d(2);
                                // `placed` marks the teleport case, which must stay in the menu to
                                // pick a destination.
                                if(!placed)
                                    setState(1, true);
                            }
                            MapCursor.clearCursor();
                            return;

                        case 4:
                            // Cancelling the teleport destination returns to the list and clears
                            // the pending teleport.
                            if(com.ea.sdk.i.c(32))
                            {
                                setSubState(0);
                                switch (chosenAction) {
                                    case 4: // '\004'
                                        World.clearTeleport();
                                        break;
                                }
                                return;
                            }
                            // A destination outside `cursorMode` 2 completes the teleport and
                            // counts achievement 19. State 1 follows either way, and `setState`
                            // then clears the teleport only if `World.turnTimer` is 0.
                            if(com.ea.sdk.i.c(4112))
                            {
                                switch (chosenAction) {
                                    case 4: // '\004'
                                        if(MapCursor.cursorMode() != 2)
                                        {
                                            World.teleportTo(MapCursor.cursorX, MapCursor.cursorY);
                                            ItemListScreen.countAchievement19();
                                        }
                                        break;
                                }
                                setState(1, true);
                            }
                            MapCursor.clearCursor();
                            return;

                        case 5:
                        {
                            if(com.ea.sdk.i.c(32))
                            {
                                setSubState(0);
                                return;
                            }
                            // Building picking for item 12: a valid pick moves that building to
                            // phase 4, and the mode stays open for further picks until `c(32)`.
                            BattleUnit unit;
                            // Only a team 0 Building in state 6 with a non-zero unitType can be
                            // picked.
                            if(com.ea.sdk.i.c(4112) && (unit = World.entityAt(MapCursor.pickedSlot)) != null && unit.state == 0x06 && ((Building)unit).type != 0 && ((Building)unit).team == 0)
                            {
                                Building picked;
                                (picked = (Building)unit).setPhase(4);
                            }
                            MapCursor.clearCursor();
                            MapCursor.clearTarget();
                            break;
                        }
                    }
                }
                return;
            }

            case 3:
                // choose another squad
                showHead();
                // Both exits (`b(32)` and `c(4112)`) write `savedSquad` back before returning to
                // state 1; `b(513)` and `b(32770)` step `selectedSlot` within 1 and 2.
                if(com.ea.sdk.i.b(32))
                {
                    World.selectedSlot = savedSquad;
                    setState(1, true);
                    com.ea.sdk.i.d(1);
                } else
                if(com.ea.sdk.i.b(513))
                {
                    if(World.selectedSlot > 1)
                        World.selectedSlot--;
                } else
                if(com.ea.sdk.i.b(32770))
                {
                    if(World.selectedSlot < 2)
                        World.selectedSlot++;
                } else
                if(com.ea.sdk.i.c(4112))
                {
                    // The confirm path also ends the map cursor's press so the hold that opened
                    // this state is not reused.
                    MapCursor.endPress();
                    World.selectedSlot = savedSquad;
                    setState(1, true);
                    com.ea.sdk.i.d(1);
                }
                return;

            case 5:
                // The turn ends on `b(32)` only once victory is ready, its delay has run out and
                // no screen shake is active; `paint` shows message 12 under the same condition.
                if(com.ea.sdk.i.b(32) && World.victoryReady && World.victoryDelay == 0 && Painter.shakeTimer <= 0)
                    World.finishTurn();
                break;

            case 4:
                showHead();
                // While a dialog runs, the head panel keeps animating but no HUD input is read.
                DialogQueue.update();
                return;
        }
    }

    /**
     * Steps only the head panel and `animTick`; calling it in the same frame as `update` advances
     * them twice.
     */
    public static void tick()
    {
        showHead();
    }


    /**
     * Draws only the minimap panel, with no other HUD parts.
     */
    public static void draw(com.ea.sdk.f canvas) {
        drawUnits(canvas);
    }

    /**
     * Draws the overlay for the current `screenState`. Every state ends with message 7 drawn by
     * `drawMessage` at the screen's right edge, and most states also run `Overlay.paint`.
     */
    public static void paint(com.ea.sdk.f gfx) {
        switch (screenState) {
            case 0:
                Overlay.paint(gfx);
                break;

            case 1:
            {
                Sprite hud = EntityTable.entities[11];
                MapCursor.paintCursor(gfx);
                drawHud(gfx);
                drawUnits(gfx);
                drawTurnCounter(gfx);
                gfx.a(0xffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);

                // Message 9, built into `versionText`, is shown only while another slot has a
                // squad, which is when a tap can cycle squads.
                if(hasOtherSquad())
                {
                    gfx.a(0xffffff);
                    drawMessage(com.ea.sdk.g.a(9, GameScreen.versionText), true, 4, 0);
                }
                // Frame 60 depends on column 1 alone, unlike `update`, which checks all three
                // columns before opening the menu.
                byte items[] = slotItems[1];
                byte count = slotCounts[1];
                boolean hasUnit = false;
                int k = 0;
                for(; k < count; k++)
                    if(items[k] > 0)
                    {
                        hasUnit = true;
                        break;
                    }

                if(hasUnit && !labelHidden)
                    hud.drawFrameAnchored(60, 0 + (GameScreen.playWidth >> 1) - 4, GameScreen.headerHeight + GameScreen.playHeight, 0, 32);
                // Column-2 countdowns show in the map view too, so the player can see when an
                // action becomes ready.
                drawCooldowns(gfx);
                Overlay.paint(gfx);
                drawPanelBars(gfx);
                break;
            }

            case 2:
            {
                Sprite hud_ = EntityTable.entities[11];
                switch (subState)
                {
                    case 0:
                    {
                        // Three frame-3 strips at y 140, 60 and 0 form the menu background, drawn
                        // before the column content.
                        hud_.drawFrame(3, GameScreen.screenWidth, 140, 0);
                        hud_.drawFrame(3, GameScreen.screenWidth, 60, 0);
                        hud_.drawFrame(3, GameScreen.screenWidth, 0, 0);
                        drawMessageTile(selectedColumn);
                        drawSlotItems(gfx, selectedColumn, true);
                        // The block below draws the detail box for the cursor row; with a cursor
                        // of -1 only the list is drawn.
                        int column = selectedColumn;
                        com.ea.sdk.f gx = gfx;
                        Sprite sp = EntityTable.entities[11];
                        byte curSlot = slotCursor[column];
                        byte scroll = slotScroll[column];
                        byte columnItems[] = slotItems[column];
                        int sType = 0;
                        if(curSlot != -1)
                        {
                            // Rows are 29 px apart from y 75, counted from the scroll position.
                            // For example, cursor 4 with scroll 2 gives 75 + 2 * 29 = 133.
                            int yCurSlot = 75 + (curSlot - scroll) * 29;
                            int labelBase = 0;
                            int cost = 0;
                            // Removes the +50 that marks a locked entry, so text and table lookups
                            // use the real id.
                            int itemId = columnItems[curSlot] < 50 ? (int)columnItems[curSlot] : columnItems[curSlot] - 50;
                            // Column 1 picks the text key for the third line from the item id; ids
                            // not listed keep `sType` 0.
                            if(column == 1)
                            {
                                switch (itemId) {
                                    case 1: // '\001'
                                        sType = 102;
                                        break;

                                    case 2: // '\002'
                                    case 9: // '\t'
                                        sType = 97;
                                        break;

                                    case 3: // '\003'
                                        sType = 101;
                                        break;

                                    case 4: // '\004'
                                        sType = 108;
                                        break;

                                    case 8: // '\b'
                                    case 11: // '\013'
                                        sType = 98;
                                        break;

                                    case 13: // '\r'
                                        sType = 100;
                                        break;

                                    case 14: // '\016'
                                        sType = 99;
                                        break;

                                    case 0: // '\0'
                                    case 7: // '\007'
                                    case 10: // '\n'
                                    case 12: // '\f'
                                        sType = 96;
                                        break;
                                }
                            }
                            // A locked entry shows its name, text 73 and the missing requirements,
                            // drawn with 0xff0000 and font 5.
                            if(columnItems[curSlot] >= 50)
                            {
                                // locked item: list the requirements that are still missing
                                int mask = 0;
                                // Label bases per column: 40 + side * 10 for column 0, 25 for
                                // column 1 and 63 for column 2, added to the id to get the name
                                // key.
                                int buildingType = 0;
                                switch (column) {
                                    case 0: // '\0'
                                        labelBase = 40 + World.playerSide * 10;
                                        mask = World.statFor(World.playerSide, itemId, 3);
                                        break;

                                    case 1: // '\001'
                                        labelBase = 25;
                                        mask = World.getUnitStat(itemId, 24);
                                        break;

                                    case 2: // '\002'
                                        labelBase = 63;
                                        mask = World.getParam(itemId, 1);
                                        break;
                                }
                                // `lastLabelKey` caches the name text between paints; it is
                                // fetched again only when the key changes. Both branches share it.
                                if(lastLabelKey != labelBase + itemId)
                                {
                                    com.ea.sdk.g.a(labelBase + itemId, nameLabel);
                                    lastLabelKey = labelBase + itemId;
                                }
                                valueLabel = com.ea.sdk.g.a(73, valueLabel);
                                // Each set requirement bit whose building count is 0 loads that
                                // building's name into `versionText`, replacing the previous one.
                                // For example, mask 0b101 with both missing leaves only the name
                                // for type 2 (key 42 on side 0).
                                for(; mask != 0; mask >>= 1)
                                {
                                    if((mask & 1) != 0 &&
                                       World.countOf(6, buildingType, 0) == 0)
                                        GameScreen.versionText = com.ea.sdk.g.a(40 + World.playerSide * 10 + buildingType, GameScreen.versionText);
                                    buildingType++;
                                }

                                gx.a(0xff0000);
                                com.ea.sdk.g.a(GameScreen.fontCache[5]);
                                valueLabel = valueLabel.a(GameScreen.versionText);
                                com.ea.sdk.g.a(sType, extraLabel);
                            } else
                            {
                                // An unlocked column-2 entry gets its own one-line box; the
                                // `break` at its end skips the shared cost layout below.
                                if(column == 2)
                                {
                                    int wrapWidth = GameScreen.rightEdge - 20 - 10;
                                    if(lastLabelKey != itemId + 63)
                                    {
                                        com.ea.sdk.g.a(itemId + 63, nameLabel);
                                        lastLabelKey = itemId + 63;
                                    }
                                    // `cooldowns / 14` is nonzero from 14 upward, so the name is
                                    // drawn in 0xff0000 until fewer than 14 ticks remain.
                                    if(cooldowns[itemId] / 14 != 0)
                                    {
                                        gx.a(0xff0000);
                                        com.ea.sdk.g.a(GameScreen.fontCache[5]);
                                    } else
                                    {
                                        gx.a(0xffffff);
                                        com.ea.sdk.g.a(GameScreen.fontCache[4]);
                                    }
                                    // The box grows in 14-px tiles. For example, text 60 px wide
                                    // gives spare 30, tiles 30 / 14 + 1 = 3 and a width of 40 + 42
                                    // = 82, right-aligned 20 px from `rightEdge`.
                                    int spare = com.ea.sdk.g.a(nameLabel) + 10 - 19 - 21;
                                    if(spare < 0)
                                        spare = 0;
                                    int tiles = spare / 14 + 1;
                                    int panelWidth = 40 + tiles * 14;
                                    int panelX = GameScreen.rightEdge - 20 - panelWidth;
                                    int labelY = yCurSlot - com.ea.sdk.g.a() / 2;
                                    // Frame 57 starts the box at `panelX + 19`, frames 58 repeat
                                    // every 14 px, and frame 59 ends it half a tile back from the
                                    // last step.
                                    int tileX = panelX + 19;
                                    sp.drawFrame(57, tileX, yCurSlot, 0);
                                    tileX += 7;
                                    for(int t = 0; t < tiles; t++)
                                    {
                                        sp.drawFrame(58, tileX, yCurSlot, 0);
                                        tileX += 14;
                                    }

                                    tileX -= 7;
                                    sp.drawFrame(59, tileX, yCurSlot, 0);
                                    // Names wider than the space are split into lines with
                                    // `stringLengths` and centred; others are centred by
                                    // `stringWidth`.
                                    if(com.ea.sdk.g.a(nameLabel) >= wrapWidth)
                                    {
                                        com.ea.sdk.g.a(nameLabel, GameCanvas.stringLengths, wrapWidth, (short)124);
                                        gx.a(0xffffff);
                                        com.ea.sdk.g.a(nameLabel, GameCanvas.stringLengths, 1, GameCanvas.stringLengths[0], panelX + panelWidth / 2, labelY - com.ea.sdk.g.a() / 2, 1);
                                    } else
                                    {
                                        com.ea.sdk.g.a(nameLabel, panelX + panelWidth / 2 - GameScreen.defaultFont.stringWidth(nameLabel.toString()) / 2, labelY, 20);
                                    }
                                    gx.a(0xffffff);
                                    com.ea.sdk.g.a(GameScreen.fontCache[4]);
                                    break;
                                }
                                if(column == 0)
                                {
                                    // Item 12 uses label base 75 - 12, so its name key is 75, and
                                    // a cost of -1 marks it as having no cost line.
                                    if(columnItems[curSlot] == 12)
                                    {
                                        labelBase = 75 - itemId;
                                        cost = -1;
                                    } else
                                    {
                                        labelBase = 40 + World.playerSide * 10;
                                        cost = World.statFor(World.playerSide, itemId, 15);
                                    }
                                } else
                                if(column == 1)
                                {
                                    labelBase = 25;
                                    cost = World.getUnitStat(itemId, 10);
                                }
                                // Name, text 74 with the cost, and the column-1 extra line are
                                // rebuilt only on a key change, so the cost shown comes from when
                                // the key last changed.
                                if(lastLabelKey != labelBase + itemId)
                                {
                                    com.ea.sdk.g.a(labelBase + itemId, nameLabel);
                                    com.ea.sdk.g.a(74, valueLabel);
                                    valueLabel = Painter.cellFill(valueLabel, cost, 0);
                                    lastLabelKey = labelBase + itemId;
                                    if(column == 1)
                                        com.ea.sdk.g.a(sType, extraLabel);
                                }
                                // 0xffffff when affordable and either `World.isActive(0)` or
                                // column 0; otherwise 0xff0000 and font 5, matching the rules
                                // `update` uses to accept the choice.
                                if(cost <= World.energyA && (World.isActive(0) || column == 0))
                                {
                                    gx.a(0xffffff);
                                    com.ea.sdk.g.a(GameScreen.fontCache[4]);
                                } else
                                {
                                    gx.a(0xff0000);
                                    com.ea.sdk.g.a(GameScreen.fontCache[5]);
                                }
                            }
                            int nameWidth = com.ea.sdk.g.a(nameLabel);
                            int valueWidth = com.ea.sdk.g.a(valueLabel);
                            int extraWidth = com.ea.sdk.g.a(extraLabel);
                            // Box width follows the widest label, capped at `rightEdge - 39`, and
                            // uses the same 14-px tile rule as the column-2 box.
                            int textWidth = nameWidth > valueWidth ? nameWidth : valueWidth;
                            if(column == 1)
                                textWidth = textWidth > extraWidth ? textWidth : extraWidth;
                            if(textWidth > GameScreen.rightEdge - 20 - 19)
                                textWidth = GameScreen.rightEdge - 20 - 19;
                            int overflow = textWidth + 10 - 19 - 21;
                            if(overflow < 0)
                                overflow = 0;
                            int boxWidth = 40 + (overflow / 14 + 1) * 14;
                            int boxX = GameScreen.rightEdge - 20 - boxWidth;
                            int textY;
                            // A cost of -1 centres the single name line on the row; otherwise text
                            // starts a full line higher to leave room for the cost.
                            if(cost < 0)
                                textY = yCurSlot - com.ea.sdk.g.a() / 2;
                            else
                                textY = yCurSlot - com.ea.sdk.g.a();
                            int maxWidth = GameScreen.rightEdge - 20 - 10;
                            int valueLine = 1;
                            int lineHeight = com.ea.sdk.g.a() - 2;
                            if(column == 1)
                            {
                                textY -= lineHeight >> 1;
                                valueLine = 2;
                            }
                            // Each pair of labels that both wrap adds a line, so the block moves
                            // up one more line to stay centred.
                            if(nameWidth > maxWidth && valueWidth > maxWidth || nameWidth > maxWidth && extraWidth > maxWidth || valueWidth > maxWidth && extraWidth > maxWidth)
                                textY -= lineHeight;
                            // A wrapped name takes two lines, so the following lines are pushed
                            // down by one line height.
                            if(nameWidth > maxWidth)
                            {
                                com.ea.sdk.g.a(nameLabel, GameCanvas.stringLengths, maxWidth, (short)124);
                                if(column != 1)
                                    textY -= lineHeight >> 1;
                                gx.a(0xffffff);
                                com.ea.sdk.g.a(nameLabel, GameCanvas.stringLengths, 1, GameCanvas.stringLengths[0], boxX + boxWidth / 2, textY, 1);
                                textY += lineHeight;
                            } else
                            {
                                com.ea.sdk.g.a(nameLabel, boxX + boxWidth / 2 - GameScreen.defaultFont.stringWidth(nameLabel.toString()) / 2, textY, 20);
                            }
                            // Cost and extra lines are drawn only for items with a cost (not item
                            // 12).
                            if(cost >= 0)
                            {
                                if(valueWidth > maxWidth)
                                {
                                    com.ea.sdk.g.a(valueLabel, GameCanvas.stringLengths, maxWidth, (short)124);
                                    if(extraWidth > maxWidth)
                                        textY += lineHeight;
                                    gx.a(0xffffff);
                                    com.ea.sdk.g.a(valueLabel, GameCanvas.stringLengths, 1, GameCanvas.stringLengths[0], boxX + boxWidth / 2, textY + valueLine * lineHeight, 1);
                                    if(extraWidth > maxWidth)
                                        textY -= lineHeight;
                                } else
                                {
                                    if(extraWidth > maxWidth)
                                        textY += lineHeight;
                                    com.ea.sdk.g.a(valueLabel, boxX + boxWidth / 2 - GameScreen.defaultFont.stringWidth(valueLabel.toString()) / 2, textY + valueLine * lineHeight, 20);
                                    if(extraWidth > maxWidth)
                                        textY -= lineHeight;
                                }
                                if(column == 1)
                                {
                                    if(extraWidth > maxWidth)
                                    {
                                        com.ea.sdk.g.a(extraLabel, GameCanvas.stringLengths, maxWidth, (short)124);
                                        gx.a(0xffffff);
                                        com.ea.sdk.g.a(extraLabel, GameCanvas.stringLengths, 1, GameCanvas.stringLengths[0], boxX + boxWidth / 2, textY + lineHeight, 1);
                                    } else
                                    {
                                        com.ea.sdk.g.a(extraLabel, boxX + boxWidth / 2 - GameScreen.defaultFont.stringWidth(extraLabel.toString()) / 2, textY + lineHeight, 20);
                                    }
                                }
                                gx.a(0xffffff);
                                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                            }
                        }
                        break;
                    }

                    case 1:
                    {
                        hud_.drawFrame(3, GameScreen.screenWidth, 140, 0);
                        hud_.drawFrame(3, GameScreen.screenWidth, 60, 0);
                        hud_.drawFrame(3, GameScreen.screenWidth, 0, 0);
                        drawMessageTile(selectedColumn);
                        drawSlotItems(gfx, selectedColumn, false);

                        // In squad targeting the list is drawn without its side frames, and the
                        // squad tabs sit at the cursor row.
                        int yCurSlot = 75 + (slotCursor[selectedColumn] - slotScroll[selectedColumn]) * 29;
                        drawSlotTabs(GameScreen.rangeMarkerX, yCurSlot, selectedUnit, gfx);
                        break;
                    }

                    case 2:
                    {
                        // outline the tiles the selected building may be placed on
                        com.ea.sdk.f g2 = gfx;
                        // Outlines every tile where the pending building may stand. Tile size is 6
                        // px, and positions are shifted by the camera and the header height.
                        gfx.a(0xff00);
                        // Normal buildings need terrain 1; item 2 needs terrain 6 inside a block
                        // whose flag byte has bit 8.
                        int terrainType = 1;
                        if(pendingAction == 2)
                            terrainType = 6;
                        // The outer ring of tiles is skipped, so the neighbour reads below stay
                        // inside the grid.
                        for(int y = 1; y < Grid.tilesHigh - 1; y++) {
                            for(int x = 1; x < Grid.tilesWide - 1; x++) {
                                // Each 4x4-tile block has two bytes, and the second holds flags.
                                // For example, tile (9, 5) with `blockStride` 10 is block (2, 1),
                                // at byte (10 + 2) * 2 + 1 = 25.
                                byte ff = Grid.blockData[((y / 4 * Grid.blockStride + x / 4) << 1) + 1];

                                if((Grid.tiles[y * Grid.tilesWide + x] & 0x7F) != terrainType ||
                                ((ff & 8) == 0 && pendingAction == 2))
                                    continue;

                                // the tile is filled once, on its first outer edge
                                boolean needFill = true;

                                // An edge is drawn only against a neighbour that is neither the
                                // same terrain nor type 12, and the tile body is drawn once, with
                                // the first such edge.
                                int left = Grid.tiles[y * Grid.tilesWide + (x - 1)] & 0x7F;
                                if(left != terrainType && left != 12) {
                                    g2.a(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, x*6 - Camera.x, (y + 1)*6 - Camera.y + GameScreen.headerHeight);
                                    g2.a(0xcc00);
                                    g2.b(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, 6, 6);
                                    needFill = false;
                                }

                                int right = Grid.tiles[y * Grid.tilesWide + (x + 1)] & 0x7F;
                                if(right != terrainType && right != 12) {
                                    g2.a((x + 1)*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, (x + 1)*6 - Camera.x, (y + 1)*6 - Camera.y + GameScreen.headerHeight);
                                    if(needFill) {
                                        g2.a(0xcc00);
                                        g2.b(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, 6, 6);
                                        needFill = false;
                                    }
                                }

                                int up = Grid.tiles[(y - 1) * Grid.tilesWide + x] & 0x7F;
                                if(up != terrainType && up != 12) {
                                    g2.a(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, (x + 1)*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight);
                                    if(needFill) {
                                        g2.a(0xcc00);
                                        g2.b(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, 6, 6);
                                        needFill = false;
                                    }
                                }

                                int down = Grid.tiles[(y + 1) * Grid.tilesWide + x] & 0x7F;
                                if(down != terrainType && down != 12) {
                                    g2.a(x*6 - Camera.x, (y + 1)*6 - Camera.y + GameScreen.headerHeight, (x + 1)*6 - Camera.x, (y + 1)*6 - Camera.y + GameScreen.headerHeight);
                                    if(needFill) {
                                        g2.a(0xcc00);
                                        g2.b(x*6 - Camera.x, y*6 - Camera.y + GameScreen.headerHeight, 6, 6);
                                    }
                                }

                            }
                        }

                        com.ea.sdk.f g3 = gfx;
                        int ox = MapCursor.cursorX;
                        int oy = MapCursor.cursorY;

                        if(previewValid) {
                            ox = previewX;
                            oy = previewY;
                        }

                        // The footprint origin snaps to the 6-px grid from the preview or the
                        // cursor, the same way `isPlaceable` computes it.
                        int cx = (ox + offsetX) / 6;
                        int cy = (oy + offsetY) / 6;

                        int px = cx*6;
                        int py = cy*6;
                        int ind = 0;
                        int color = 0xFF00;
                        // The footprint is drawn with 0xFF00 where `isPlaceable` passes and
                        // 0xFF0000 where it fails.
                        if(!isPlaceable(ox, oy)) {
                            color = 0xFF0000;
                        }
                        g3.a(color);
                        for(int y = 0; y < rangeHeight; y++, py += 6) {

                            int tx = px;
                            for(int x = 0; x < rangeWidth; x++, ind++, tx += 6) {
                                // Each footprint entry above 4 passes the 3x3 tiles around it to
                                // `gfx.c`, so the drawn area extends one tile beyond the table.
                                if(rangeMask[ind] > 4) {
                                    for(int fx = tx - 6; fx <= tx + 6; fx += 6) {
                                        for(int fy = py - 6; fy <= py + 6; fy += 6) {
                                            g3.c(fx - Camera.x, fy - Camera.y + GameScreen.headerHeight, 6, 6);
                                        }
                                    }
                                }

                            }

                        }

                        // The range circle follows the raw cursor, not the snapped preview, and
                        // only actions 5 and 6 get one.
                        drawRangeCircle(gfx, pendingAction, MapCursor.cursorX - Camera.x, MapCursor.cursorY - Camera.y + GameScreen.headerHeight);
                        drawCooldowns(gfx);
                        // Clearing the preview here makes `update` recompute it every frame.
                        previewValid = false;
                        break;
                    }

                    case 3:
                        drawCursorOverlay(gfx, 3);
                        drawCooldowns(gfx);
                        break;

                    case 4:
                        drawCursorOverlay(gfx, 4);
                        break;

                    case 5:
                        drawCursorOverlay(gfx, 5);
                        break;
                }
                drawHud(gfx);
                drawUnits(gfx);
                drawTurnCounter(gfx);
                gfx.a(0xffffff);
                drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), true, 4, 0);

                Overlay.paint(gfx);
                break;
            }

            case 5:
                Overlay.paint(gfx);
                drawPanelBars(gfx);
                // Message 12 appears under the same condition that lets `update` call
                // `World.finishTurn`.
                if(World.victoryReady && World.victoryDelay == 0 && Painter.shakeTimer <= 0)
                {
                    gfx.a(0xffffff);
                    drawMessage(com.ea.sdk.g.a(12, GameScreen.textBuffer), true, 4, 0);
                }

                break;

            case 4:
                // While the panel is hidden the dialog shows without HUD, minimap or counters.
                if(!panelHidden)
                {
                    drawHud(gfx);
                    drawUnits(gfx);
                    drawTurnCounter(gfx);
                }
                Overlay.paint(gfx);
                drawPanelBars(gfx);
                DialogQueue.draw(gfx);
                break;

            case 3:
            {
                System.out.println("ChangeSquad_Draw");
                com.ea.sdk.f g5 = gfx;
                // The squad tabs follow the cursor on screen, clamped to x 32 to `playWidth - 32`
                // and y 96 to `playHeight - 64`. For example, a cursor at screen x 10 draws the
                // tabs at x 32.
                int x = 0 + MapCursor.cursorX - Camera.x, 
                    y = GameScreen.headerHeight + MapCursor.cursorY - Camera.y;

                if(x < 32)
                    x = 32;
                if(x > GameScreen.playWidth - 32)
                    x = GameScreen.playWidth - 32;
                if(y < 96)
                    y = 96;
                if(y > GameScreen.playHeight - 64)
                    y = GameScreen.playHeight - 64;
                drawSlotTabs(x, y, World.selectedSlot, g5);

                Overlay.paint(gfx);
                gfx.a(0xffffff);
                drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), true, 4, 0);
                break;
            }
        }

        // Message 7 is drawn last in every state, on top of the state's overlay.
        gfx.a(0xffffff);
        drawMessage(com.ea.sdk.g.a(7, GameScreen.textBuffer), false, 4, 0);
    }

    /**
     * Changes `screenState` and runs the entry actions for the new state. Calling it with the
     * current state does nothing, so the entry actions run once per change.
     */
    public static void setState(int idx, boolean message) {
        if(screenState == idx)
            return;
        // Leaving the menu while a teleport destination is pending cancels that teleport, but only
        // when `World.turnTimer` is 0.
        if(screenState == 2 && subState == 4 && chosenAction == 4 && World.turnTimer == 0)
            World.clearTeleport();

        switch (idx) {
            case 1:
                panelHidden = false;
                World.mode = 0;
                break;

            case 2:
                // The camera position is saved so leaving squad targeting (`subState` 1) can
                // return the view to it.
                savedScrollX = Camera.x;
                savedScrollY = Camera.y;

                // The held column mask chooses the first column; with none of the three,
                // `selectedColumn` keeps its previous value.
                if(com.ea.sdk.i.b(0x80))
                {
                    selectedColumn = 0;
                    setSubState(0);
                } else
                if(com.ea.sdk.i.b(0x20000))
                {
                    selectedColumn = 1;
                    setSubState(0);
                } else
                if(com.ea.sdk.i.b(0x40000))
                {
                    selectedColumn = 2;
                    setSubState(0);
                }

                // Lists are rebuilt and all three cursors reset to their first entry, or to -1 for
                // an empty column.
                rebuildSlotItems();
                for(int i = 0; i < 3; i++)
                    resetSlotCursor(i);

                // `subState` is assigned directly, so no exit action of the previous `subState`
                // runs here.
                subState = 0;
                panelHidden = false;
                break;
            case 3:
                panelHidden = false;
                // Slot 0 is never offered in the squad picker, so a selection of 0 starts at 1;
                // `savedSquad` still keeps the original 0 to write back.
                savedSquad = World.selectedSlot;

                if(World.selectedSlot == 0)
                {
                    World.selectedSlot = 1;
                }
                break;
            case 4:
                // Entering the dialog or end-of-turn state releases the map cursor lock.
                MapCursor.locked = false;
                break;

            case 5:
                MapCursor.locked = false;
                panelHidden = true;
                break;
        }

        screenState = idx;
    }

    /**
     * Bit n of `mask` allows item id n in that column, and the lists are rebuilt at once. For
     * example, `setSlotBits(2, 1 << 3)` allows action 3.
     */
    public static void setSlotBits(int slot, int mask) {
        slotMasks[slot] |= mask;
        rebuildSlotItems();
    }

    public static void clearSlotBits(int slot, int mask) {
        slotMasks[slot] &= ~mask;
        rebuildSlotItems();
    }

    /**
     * Rebuilds all three columns from slotMasks and the faction tables. An item is listed only
     * when its mask bit is set and its requirement mask is non-zero. That mask comes from statFor
     * for column 0, getUnitStat for column 1 and getParam for column 2. An item whose requirement mask
     * is 0 is left out. Each list is rewritten from index 0 and slotCounts holds its new length,
     * so entries past it are never read.
     */
    public static void rebuildSlotItems() {
        for(int s = 0; s < 3; s++) {
            byte items[] = slotItems[s];
            int mask = slotMasks[s];
            int count = 0;
            // Lists are read for the player's side; `slotItemCounts` uses index `column * 2 +
            // side`.
            byte maxItems = slotItemCounts[(s*2) + World.playerSide];
            for(int i = 0; i < maxItems; i++)
            {
                byte item = slotItemIds[s][World.playerSide][i];
                if((mask & (1 << item)) != 0)
                {
                    byte tempItem = item;
                    int costId = 0;
                    // Each column takes its requirement mask from its own table, the same one
                    // `paint` uses to list missing requirements.
                    switch (s)
                    {
                        case 0: // '\0'
                            costId = World.statFor(World.playerSide, tempItem, 3);
                            break;

                        case 1: // '\001'
                            costId = World.getUnitStat(tempItem, 24);
                            break;

                        case 2: // '\002'
                            costId = World.getParam(tempItem, 1);
                            break;
                    }
                    if(costId != 0)
                    {
                        int requirement = 0;
                        boolean unlocked = true;

                        // Walks the requirement bits from bit 0 up. Bit n counts as met when
                        // World.countOf(6, n, 0) is non-zero. A mask of 0b101 checks requirements 0
                        // and 2, and the first unmet one marks the item locked.
                        for (int cost = costId; cost != 0;)
                        {
                            if((cost & 1) != 0 &&
                                    World.countOf(6, requirement, 0) == 0)
                            {
                                unlocked = false;
                                break;
                            }
                            requirement++;
                            cost >>= 1;
                        }
                        // items with a missing requirement are stored offset by 50
                        if(unlocked)
                        {

                            // Columns hold at most 12 entries; the longest list is 9 plus item 12,
                            // so they fit.
                            items[count++] = item;
                        } else
                        {
                            items[count++] = (byte)(item + 50);
                        }
                    }
                }
            }
            // Item 12 is added to column 0 from mask bit 12 alone, after the side's list and
            // without a requirement check.
            if(s == 0 && (mask & 0x1000) != 0)
                items[count++] = 12;
            slotCounts[s] = (byte)count;
            // Column 2 ids index cooldowns, 0 to 5. -1 means the action is absent or locked. An
            // action that becomes available starts at 14 * getParam(k, 0) ticks. One that is
            // already counting keeps its value, so a rebuild mid-countdown does not restart it.
            if(s == 2)
            {
                // Column-2 ids are compared with and without the +50 offset, so a locked action is
                // found and kept at -1.
                for(int k1 = 0; k1 < 6; k1++)
                {
                    int k2 = -1;
                    for(int l3 = 0; l3 < count; l3++)
                        if(k1 == items[l3] || k1 == items[l3] + 50)
                            k2 = l3;

                    if(k2 == -1)
                        cooldowns[k1] = -1;
                    else
                    if(items[k2] >= 50)
                        cooldowns[k1] = -1;
                    else
                    if(cooldowns[k1] == -1)
                        cooldowns[k1] = 14 * World.getParam(k1, 0);
                }

            }
        }

    }

    /**
     * Puts the cursor on the first entry with the scroll at 0; an empty column keeps -1, which
     * `update` and `paint` treat as no selection.
     */
    public static void resetSlotCursor(int slot) {
        slotCursor[slot] = -1;
        slotScroll[slot] = 0;
        moveSlotCursor(slot, 1);
    }

    private static void moveSlotCursor(int slot, int dir) {
        byte cur;
        int val = (cur = slotCursor[slot]) + dir;
        // An empty column leaves the cursor unchanged, which avoids a wrap to -1.
        if(slotCounts[slot] == 0)
            return;
        // Wraps at both ends. For example, with 7 entries, going back from 0 gives 6.
        if(val < 0)
            val = slotCounts[slot] - 1;
        else
        if(val >= slotCounts[slot])
            val = 0;
        // Keeps the cursor inside the window of `visibleRows` rows. For example, with 4 rows,
        // moving to 6 sets the scroll to 6 - 4 + 1 = 3, and moving to 4 from scroll 0 sets it to
        // 1.
        if(val < slotScroll[slot])
            slotScroll[slot] = (byte)val;
        else
        if(val >= slotScroll[slot] + GameScreen.visibleRows)
            slotScroll[slot] = (byte)((val - GameScreen.visibleRows) + 1);
        slotCursor[slot] = (byte)val;
    }

    /**
     * Switches column after two consecutive steps in the same direction. A step against the
     * current run restarts it at ±1. For example, -1 then -1 reaches -2 and moves left, with
     * column 0 wrapping to 2.
     */
    private static void handleSwipe(int dir) {
        int val = selectedColumn;
        if(dir > 0)
        {
            if(swipeAccum < 0)
            {
                swipeAccum = (byte)dir;
                return;
            }
        } else
        if(swipeAccum > 0)
        {
            swipeAccum = (byte)dir;
            return;
        }
        if(Math.abs(swipeAccum += (byte)dir) < 2)
            return;
        // Held steady, the column changes every second frame, because `swipeAccum` returns to 0
        // after each switch.
        if((val += dir) < 0)
            val = 2;
        if(val >= 3)
            val = 0;
        selectedColumn = val;
        swipeAccum = 0;
    }

    /**
     * Steps the head panel once per call. Phase 4 is parked at -28 and moves to 0 when energyGain
     * exceeds spent and World.countOf(6, 8, 0) > 0. Phase 0 slides in over 4 ticks. Phase 2 holds for
     * 20 ticks, then goes to 1 if that condition still holds, otherwise to 3. Phase 1 waits until
     * the condition fails and returns to 2. Phase 3 slides out over 6 ticks and returns to 4.
     */
    private static void showHead()
    {
        // `animTick` advances even in phases that move nothing, and the minimap alert flashing
        // depends on it.
        animTick = (animTick + 1) % 8;
        switch (phase) {
            case 0:
                phaseTicks++;
                // Slides in by 7 px per tick: from -28 it goes -21, -14, -7, then 0 on the fourth
                // tick, when phase 2 begins.
                if(slideOffset < -7)
                    slideOffset -= -7;
                else
                    slideOffset = 0;
                if(phaseTicks == 4)
                {
                    phase = 2;
                    phaseTicks = 0;
                    return;
                }
                break;

            case 1:
                slideOffset = 0;
                // Phase 1 holds the panel shown while supply exceeds demand and `countOf(6, 8, 0)`
                // is nonzero; a failure sends it back to phase 2 for another 20 ticks.
                if(World.powerSupplyA > World.powerDemandA && World.countOf(6, 8, 0) != 0)
                    break;
                phase = 2;
                phaseTicks = 0;
                return;

            case 2:
                slideOffset = 0;
                if(++phaseTicks == 20)
                {
                    if(World.powerSupplyA > World.powerDemandA && World.countOf(6, 8, 0) > 0)
                        phase = 1;
                    else
                        phase = 3;
                    phaseTicks = 0;
                    return;
                }
                break;

            case 3:
                phaseTicks++;
                // Slides out by 4 px per tick: 0, -4 ... -24 over 6 ticks, then phase 4 sets -28.
                if(slideOffset > -32)
                    slideOffset -= 4;
                else
                    slideOffset = -28;
                if(phaseTicks == 6)
                {
                    phase = 4;
                    phaseTicks = 0;
                    return;
                }
                break;

            // Phase 4 pins the panel at -28 until the show condition holds.
            case 4:
                slideOffset = -28;
                if(World.powerSupplyA > World.powerDemandA && World.countOf(6, 8, 0) > 0)
                {
                    phase = 0;
                    phaseTicks = 0;
                }
                break;
        }
    }

    /**
     * Tests the footprint at a pixel position. The tile origin is `(px + offsetX) / 6`, and only
     * entries equal to 12 are checked. An empty footprint passes.
     */
    private static boolean isPlaceable(int px, int py)
    {
        int cx = (px + offsetX) / 6;
        int cy = (py + offsetY) / 6;
        int a = 0;

        // Item 2 needs each checked tile itself to be type 6 inside a block with flag 8;
        // neighbouring tiles are not examined.
        if(pendingAction == 2)
        {
            for(int ay = 0; ay < rangeHeight; ay++)
            {
                for(int ax = 0; ax < rangeWidth; ax++)
                {
                    if(rangeMask[a] == 12)
                    {
                        if(Grid.getCell(cx + ax, cy + ay) != 6)
                            return false;
                        byte flags = Grid.blockData[(((((cy + ay) / 4) * Grid.blockStride ) + (cx + ax) / 4) << 1) + 1];
                        if((flags & 8) == 0 && pendingAction == 2)
                            return false;
                    }
                    a++;
                }
            }

            return true;
        }

        for(int y = 0; y < rangeHeight; y++) {
            for (int x = 0; x < rangeWidth; x++) {
                if(rangeMask[a] == 12) {
                    // Other buildings need each checked tile and its 8 neighbours to be type 1.
                    // For example, a 2x2 block of 12s needs a 4x4 area of type 1.
                    for(int dx = -1; dx <= 1; dx++) {
                        for(int dy = -1; dy <= 1; dy++) {
                            if(Grid.getCell(cx + x + dx, cy + y + dy) != 1)
                                return false;
                        }
                    }
                }
                a++;
            }
        }

        return true;
    }

    /**
     * Changes the menu sub-mode, running the exit action of the old one and then the entry action
     * of the new one. Calling it with the current value does nothing.
     */
    public static void setSubState(int sub) {
        if(subState == sub)
            return;
        // Leaving placement frees the camera, leaving squad targeting restores the view saved by
        // `setState(2)`, and leaving the teleport destination cancels that teleport.
        if(subState == 2)
            Camera.lock(Camera.FREE);
        else
        if(subState == 1)
            Camera.moveTo(savedScrollX, savedScrollY);
        else
        if(subState == 4 && chosenAction == 4)
          World.clearTeleport();
        switch(sub)
        {
        case 0: // '\0'
            // Returning to the list rebuilds the columns, so requirement changes show up there.
            rebuildSlotItems();
            break;

        case 1: // '\001'
        {
            int id = slotItems[selectedColumn][slotCursor[selectedColumn]];
            int cost = World.getUnitStat(id, 10);
            // An unaffordable unit leaves `subState` unchanged; the exit action of the old
            // sub-mode has already run by then.
            if(cost > World.energyA)
                return;
            repeatTimer = 14;

            break;
        }

        case 2: // '\002'
        {
            // Placement starts with the cursor in the middle of the current view and the camera in
            // placement mode.
            MapCursor.cursorX = Camera.x + (GameScreen.playWidth >> 1);
            MapCursor.cursorY = Camera.y + (GameScreen.playHeight >> 1);
            Camera.lock(Camera.PLACEMENT);
            int offsetType = 0;
            if(World.playerSide == 1)
                offsetType = 10;
            // Footprint table index is `side * 10 + pendingAction`. For example, side 1 and item 3
            // use table 13, with entries 0 to 3 giving offsets and size.
            rangeMask = World.loadTable(offsetType + pendingAction);
            offsetX = World.tableValue(offsetType + pendingAction, 0);
            offsetY = World.tableValue(offsetType + pendingAction, 1);
            rangeWidth = World.tableValue(offsetType + pendingAction, 2);
            rangeHeight = World.tableValue(offsetType + pendingAction, 3);

            break;
        }
        }
        subState = sub;
    }
    public static int  savedScreenState;
    public static int selectedItem=-1;
    /**
     * Camera position when the menu opened, restored when `subState` 1 is left.
     */
    private static int savedScrollX = 0;
    private static int savedScrollY = 0;
    /**
     * Frames until squad targeting focuses the camera on the chosen squad, set to 14 on entry and
     * on each arrow.
     */
    private static int repeatTimer = 0;
    /**
     * Countdown shown in the HUD as `cooldown / 14`, decremented by `update` except in state 4.
     */
    public static int cooldown = 0;
    /**
     * Run of consecutive swipe steps, from -2 to 2, with the sign giving the direction.
     */
    private static byte swipeAccum = 0;
    /**
     * Whether `previewX`/`previewY` hold a snapped placement point for this frame; `update` sets
     * it and `paint` clears it.
     */
    private static boolean previewValid = false;
    private static int previewX;
    private static int previewY;
    public static int frame;
    public static int pendingCost;
    /**
     * Vertical offset of the head panel frame, from -28 (hidden) up to 0 (shown).
     */
    private static int slideOffset;
    public static int scratchCount;
    public static boolean showIndicators;
    public static boolean blocked;
    /**
     * Entry ids per column, with 50 added for locked entries; only the first `slotCounts` entries
     * are current.
     */
    public static byte slotItems[][] = new byte[3][12];
    private static byte slotCounts[] = new byte[3];
    private static int slotMasks[] = new int[3];
    /**
     * Cursor row per column, or -1 when the column is empty.
     */
    public static byte slotCursor[] = new byte[3];
    public static byte slotScroll[] = new byte[3];
    private static byte slotItemIds[][][];
    public static byte slotItemCounts[];
    /**
     * Countdown per column-2 action id 0 to 5: -1 absent or locked, 0 ready, positive still
     * counting.
     */
    public static int cooldowns[];
    /**
     * Column-2 action id being targeted in `subState` 3 and 4.
     */
    public static int chosenAction;
    /**
     * Height in pixels of the black bands drawn by `drawPanelBars`, 0 to 24.
     */
    public static int panelOffset;
    private static boolean panelHidden;
    private static int lastTotal;
    private static com.ea.sdk.b nameLabel;
    private static com.ea.sdk.b valueLabel;
    private static com.ea.sdk.b extraLabel;
    /**
     * Text key last loaded into `nameLabel`, or -1 when none has been loaded.
     */
    static int lastLabelKey;

    /**
     * Draws the minimap panel at `slideOffset`. During the head animation's phases 0, 2 and 3 it
     * draws effects instead of the map, and phase 4 draws only the frame.
     */
    private static void drawUnits(com.ea.sdk.f gfx) {
        Sprite hud = EntityTable.entities[11];

        hud.drawFrame(0, 0, slideOffset, 0);
        int team0Color;
        int team1Color;

        // Teams 0 and 1 swap 0xFF0000 and 0xFF according to `playerSide`; other teams use
        // 0xA0A0A0.
        if(World.playerSide == 0)
        {
            team0Color = 0xFF0000;
            team1Color = 0xFF;
        } else
        {
            team0Color = 0xFF;
            team1Color = 0xFF0000;
        }
        // screen effect
        if(phase == 0)
        {
            gfx.a(0x400000);
            // Opening effect: tick 0 draws a small mark near (29, 23), then three boxes centred
            // there grow from 14x10 to 42x30.
            switch (phaseTicks) {
                case 0: // '\0'
                    gfx.a(27, 23, 29, 21);
                    gfx.a(28, 23, 29, 22);
                    gfx.a(27, 23, 29, 25);
                    gfx.a(28, 23, 29, 24);
                    gfx.a(31, 23, 29, 21);
                    gfx.a(30, 23, 29, 22);
                    gfx.a(31, 23, 29, 25);
                    gfx.a(30, 23, 29, 24);
                    gfx.a(29, 23, 29, 23);
                    break;

                case 1: // '\001'
                    gfx.b(22, 17, 14, 10);
                    break;

                case 2: // '\002'
                    gfx.b(15, 12, 28, 21);
                    break;

                case 3: // '\003'
                    gfx.b(8, 7, 42, 30);
                    break;
            }
        } else
        {
            if(phase == 3)
            {
                gfx.a(0xdfdfdf);
                // Closing effect: lines move in toward y 23 and shrink to a mark. Case 3 draws a
                // short line and then continues into the case 4 and 5 mark.
                switch (phaseTicks) {
                    case 0: // '\0'
                        gfx.a(1, 7, 57, 7);
                        gfx.a(1, 6, 57, 6);
                        gfx.a(1, 37, 57, 37);
                        gfx.a(1, 36, 57, 36);
                        break;

                    case 1: // '\001'
                        gfx.a(1, 17, 57, 17);
                        gfx.a(1, 16, 57, 16);
                        gfx.a(1, 27, 57, 27);
                        gfx.a(1, 26, 57, 26);
                        break;

                    case 2: // '\002'
                        gfx.a(1, 23, 57, 23);
                        break;

                    case 3: // '\003'
                        gfx.a(15, 23, 43, 23);

                    case 4: // '\004'
                    case 5: // '\005'
                        gfx.a(27, 23, 29, 21);
                        gfx.a(28, 23, 29, 22);
                        gfx.a(27, 23, 29, 25);
                        gfx.a(28, 23, 29, 24);
                        gfx.a(31, 23, 29, 21);
                        gfx.a(30, 23, 29, 22);
                        gfx.a(31, 23, 29, 25);
                        gfx.a(30, 23, 29, 24);
                        gfx.a(29, 23, 29, 23);
                        break;

                    default:
                        break;
                }
            } else if(phase == 2)
            {
                // random static lines
                for(int k1 = 0; k1 < Painter.random(20); k1++)
                {
                    // The loop bounds call `Painter.random`/`randomRange` on each test, so the
                    // number of lines varies within one frame as well.
                    int y = Painter.randomRange(4, 44);
                    for(int l1 = 0; l1 < Painter.randomRange(1, 4); l1++)
                    {
                        int y1 = y + l1 - 2;
                        int padding = 0;
                        int start = Painter.random(6);
                        int c;
                        if(Painter.random(2) == 1)
                            c = 0xDFDFDF;
                        else
                            c = 0x202020;
                        gfx.a(c);
                        gfx.a(1, y1, 1 + start, y1);
                        // XOR with 0xffffff swaps 0xDFDFDF and 0x202020, so each line alternates
                        // between the two in runs of 2 to 6 px.
                        c ^= 0xffffff;
                        int x;
                        for(x = start + 1; x < 57; x += padding)
                        {
                            padding = Painter.randomRange(2, 6);
                            gfx.a(c);
                            gfx.a(x, y1, x + padding, y1);
                            c ^= 0xffffff;
                        }

                        // The last run is drawn from its start to x 57, so every line ends at the
                        // panel's right edge.
                        int restX = x - padding;
                        gfx.a(restX, y1, restX + (57 - restX), y1);
                    }

                }

            } else if(phase != 4)
            {
                // Slots 0 to 63 hold Unit objects drawn 2x2, and slots 64 to 159 hold Building
                // objects drawn 3x3. Only slots whose slotUsed entry is 1 are read.
                for(int k1 = 0; k1 < 64; k1++)
                {
                    if(World.slotUsed[k1] != 1)
                        continue;
                    // Slots 0 to 63 are cast to `Unit`; this relies on `slotUsed` marking only
                    // unit slots in that range.
                    Unit unit = (Unit)World.objects[k1];
                    // While fogEnabled is set, units not on team 0 are hidden unless they are active.
                    if(unit.health <= 0 || (unit.flags & 0x10) != 0 || GameScreen.fogEnabled && unit.team != 0 && !unit.active)
                        continue;
                    // Map positions scale to a 56x42 area offset by (1, 2). For example,
                    // `pixelWidth` 336 and `posX` 168 give x 1 + 28 = 29.
                    int x = 1 + (unit.posX * 56) / Grid.pixelWidth;
                    int y2;
                    int y1 = 2 + (unit.posY * 42) / Grid.pixelHeight;
                    if(unit.team == 0)
                    {
                        if(unit.showHealth)
                            gfx.a(0xffffff);
                        else
                            gfx.a(team0Color);
                        // An alert counts `alertCooldown` down during painting, so the minimap
                        // changes unit state; `spareByte` grows by 2 or 3 per frame modulo 6 and
                        // sets the ring spacing.
                        if(unit.alertCooldown >= 0)
                        {
                            unit.alertCooldown--;
                            unit.spareByte += 2 + (animTick & 1);
                            unit.spareByte %= 6;
                            // Once the unit is inside the camera view it is marked alerted, and
                            // the rings stop for the rest of the countdown.
                            if(unit.posX > Camera.x && unit.posX < Camera.x + GameScreen.playWidth && unit.posY > Camera.y && unit.posY < Camera.y + GameScreen.playHeight)
                                unit.alerted = true;
                            if(!unit.alerted)
                            {
                                // expanding rings around a unit that is off screen
                                gfx.a(team0Color);
                                // Four rings spaced `spareByte` apart, with thickness `y2 *
                                // spareByte / 6` rows growing with `y2` 2, 4, 6, 8; a `spareByte`
                                // of 0 draws nothing.
                                y2 = 2;
                                int k2 = 0;
                                for(int k3 = unit.spareByte; k2 < 4; k3 += unit.spareByte)
                                {
                                    for(int l3 = 0; l3 < (y2 * unit.spareByte) / 6; l3++)
                                    {
                                        gfx.a(x - (k3 / 2) / 2, y1 - k3 / 2 + l3, x + (k3 / 2) / 2, y1 - k3 / 2 + l3);
                                        gfx.a(x - (k3 / 2) / 2, y1 + k3 / 2 + l3, x + (k3 / 2) / 2, y1 + k3 / 2 + l3);
                                        gfx.a(x - k3 / 2 + l3, y1 - (k3 / 2) / 2, x - k3 / 2 + l3, y1 + (k3 / 2) / 2);
                                        gfx.a(x + k3 / 2 + l3, y1 - (k3 / 2) / 2, x + k3 / 2 + l3, y1 + (k3 / 2) / 2);
                                    }

                                    k2++;
                                    y2 += 2;
                                }

                            }
                            if(animTick < 4)
                                gfx.a(0xffffff);
                            else
                                gfx.a(team0Color);
                        }
                        // When the countdown reaches -1, ring size and the alerted flag reset for
                        // the next alert.
                        if(unit.alertCooldown == -1)
                        {
                            unit.spareByte = 0;
                            unit.alerted = false;
                        }
                    } else
                    if(unit.team == 1)
                    {
                        gfx.a(team1Color);
                    } else
                    {
                        gfx.a(0xa0a0a0);
                    }
                    gfx.c(x, y1, 2, 2);
                }
                for(int k1 = 64; k1 < 160; k1++)
                {
                    if(World.slotUsed[k1] != 1)
                        continue;
                    Building u = (Building)World.objects[k1];
                    if(u.health <= 0 || (u.flags & 0x10) != 0 || GameScreen.fogEnabled && u.team != 0 && !u.visible)
                        continue;
                    int x = 1 + (u.posX * 56) / Grid.pixelWidth;
                    int y1 = 2 + (u.posY * 42) / Grid.pixelHeight;
                    if(u.team == 0)
                    {
                        gfx.a(team0Color);
                        if(u.alertTimer >= 0)
                        {
                            u.alertTimer--;
                            // Building rings grow by only 0 or 1 per frame, following the low bit
                            // of `animTick`.
                            u.cooldown += animTick % 2;
                            u.cooldown %= 6;
                            if(u.posX > Camera.x && u.posX < Camera.x + GameScreen.playWidth && u.posY > Camera.y && u.posY < Camera.y + GameScreen.playHeight)
                                u.justAttacked = true;
                            if(!u.justAttacked)
                            {
                                int ring = 0;
                                for(int k2 = u.cooldown; ring < 4; k2 += u.cooldown)
                                {
                                    int k3 = k2 / 2;
                                    gfx.a(x - k3 / 2, y1 - k3, x + k3 / 2, y1 - k3);
                                    gfx.a(x - k3 / 2, y1 + k3, x + k3 / 2, y1 + k3);
                                    gfx.a(x - k3, y1 - k3 / 2, x - k3, y1 + k3 / 2);
                                    gfx.a(x + k3, y1 - k3 / 2, x + k3, y1 + k3 / 2);
                                    ring++;
                                }

                            }
                            if(animTick < 4)
                                gfx.a(0xffffff);
                            else
                                gfx.a(team0Color);
                        }
                        if(u.alertTimer == -1)
                        {
                            u.cooldown = 0;
                            u.justAttacked = false;
                        }
                    } else
                    if(u.team == 1)
                    {
                        gfx.a(team1Color);
                    } else
                    {
                        gfx.a(0xa0a0a0);
                    }
                    gfx.c(x, y1, 3, 3);
                }

                // The camera's view is drawn as a rectangle, scaled by the same 56/42 factors as
                // the dots.
                gfx.a(0xff00);
                int x = 1 + (Camera.x * 56) / Grid.pixelWidth;
                int y = 2 + (Camera.y * 42) / Grid.pixelHeight;
                gfx.b(x, y, ((GameScreen.playWidth * 56) / Grid.pixelWidth) - 1, ((GameScreen.playHeight * 42) / Grid.pixelHeight) + 1);
            }
        }
    }

    /**
     * Draws the top bar, energy, HUD countdown, zoom cost text and power bars.
     */
    private static void drawHud(com.ea.sdk.f gfx) {
        Sprite hud = EntityTable.entities[11];
        // Repeat count is `(screenWidth - 101) / 71 + 1`, spaced 83 px from x 91 with alternating
        // flips. For example, width 240 gives 2 copies, at x 91 and 174.
        int x2 = GameScreen.screenWidth - 45 - 56;
        x2 /= 71;
        x2++;
        int x = 91;
        boolean flipX = true;
        hud.drawFrame(1, (GameScreen.screenWidth>>1) + 28, 0, 0);
        for (int i2 = 1; i2 <= x2; i2++) {
            hud.drawFrame(1, x, 0, flipX ? 1 : 0);
            if(flipX)
                flipX = false;
            else
                flipX = true;
            x += 83;
        }

        hud.drawFrame(96, (GameScreen.screenWidth>>1) - 28, 0, 0);
        gfx.a(0xffffff);
        com.ea.sdk.g.a(GameScreen.fontCache[4]);
        Painter.drawValue(World.energyA, (GameScreen.screenWidth>>1) - 5+28, -1, 0);

        System.out.println("a222");
        // The countdown is shown in units of 14 ticks and hidden at 0.
        if(cooldown > 0) {
            Painter.drawValue(cooldown / 14, (GameScreen.screenWidth>>1) - 20, 22, 0);
        }

        System.out.println("a222" + (cooldown / 14));

        // In zoomed view, text 76 followed by `pendingCost` is drawn at (90, 35).
        if(World.zoomed) {
            com.ea.sdk.g.a(76, GameScreen.versionText);
            GameScreen.versionText = GameScreen.versionText.d(pendingCost);
            com.ea.sdk.g.a(GameScreen.versionText, 90, 35, 0);
        }

        drawCostBar();
    }

    /**
     * Draws the power bar: demand segments, then supply beyond them, plus an end marker.
     * `showIndicators` turns it off.
     */
    private static void drawCostBar() {
        if(!showIndicators)
            return;
        int limitCost = World.powerDemandA;

        Sprite hud = EntityTable.entities[11];

        int fillA = (int)Painter.scaleLong(limitCost);
        int fillB = (int)Painter.scaleLong(World.powerSupplyA);

        // A nonzero `busyCounts[0][1]` zeroes supply for the bar, so only the demand part shows.
        if(World.busyCounts[0][1] > 0) {
            fillB = 0;
        }
        // demandBars is fillA >> 6, and supplyBars adds (fillB - fillA) >> 3 to it. Both are capped at 20
        // segments of 5 px each, so fillA 640 and fillB 720 give 10 and 20. When busyCounts[0][1]
        // > 0, fillB is 0 and supplyBars can fall below demandBars; total then follows demandBars.
        int demandBars = (fillA >> 6),
            supplyBars = (fillA >> 6) + ((fillB - fillA) >> 3);

        if(demandBars > 20) {
            demandBars = 20;
        }

        if(supplyBars > 20)
            supplyBars = 20;

        // The bar spans the larger of the two counts, so demand stays visible when supply falls
        // below it.
        int total = supplyBars;
        if(supplyBars < demandBars)
            total = demandBars;

        int count = 0;
        int x = (GameScreen.screenWidth >> 1) - 10 + 28;

        int supplyMarked=0, supplyX = x;

        int demandEndX = x;

        for(; count < total; count++) {
            // Segments below demand use frame 28; the segment at the demand count also gets frame
            // 27 as a divider; the rest use frame 30.
            if(count < demandBars) {
                hud.drawFrame(28, x, 16, 0);
                if(World.powerDemandA >= World.powerSupplyA)
                    demandEndX = x;
            } else if(count == demandBars) {
                hud.drawFrame(30, x, 16, 0);
                hud.drawFrame(27, x, 16, 0);
            }
            else
                hud.drawFrame(30, x, 16, 0);

            // supplyX is the x of the first segment at or past supplyBars. If there is none, it is the last
            // segment drawn.
            if(count >= supplyBars && supplyMarked <= 0) {
                supplyX = x;
                supplyMarked = 1;
            }

            x += 5;
        }

        if(supplyMarked <= 0) {
            supplyX = x - 5;
        }

        // The end marker goes on the last demand segment when demand meets or exceeds supply,
        // otherwise on the supply end, with frame 27 added if supply added no segments.
        if(World.powerDemandA >= World.powerSupplyA) {
            hud.drawFrame(28, demandEndX, 16, 0);
        } else {
            hud.drawFrame(30, supplyX, 16, 0);
            if(demandBars == total) {
                    hud.drawFrame(27, supplyX, 16, 0);
            }
        }
    }

    private static void drawTurnCounter(com.ea.sdk.f gfx) {
        Sprite hud = EntityTable.entities[11];
        hud.drawFrame(80, GameScreen.screenWidth - 37 - 15, 5, 0);
        hud.drawFrame(81, GameScreen.screenWidth - 37 - 15, 15, 0);

        // At or over a limit the count blinks, using 0xff0000 and font 5 on every third tick
        // before the colour is restored.
        if(World.playerUnitCount >= World.unitLimit && GameScreen.gameTicks % 3 == 0)
        {
            gfx.a(0xff0000);
            com.ea.sdk.g.a(GameScreen.fontCache[5]);
        }

        Painter.drawFraction(World.playerUnitCount, World.unitLimit, "/", GameScreen.screenWidth - 28 - 15, 0, 0, 0);

        if(World.playerUnitCount >= World.unitLimit && GameScreen.gameTicks % 3 == 0)
        {
            gfx.a(0xffffff);
            com.ea.sdk.g.a(GameScreen.fontCache[4]);
        }

        if(World.buildingCountA >= World.buildingLimit && GameScreen.gameTicks % 3 == 0)
        {
            gfx.a(0xff0000);
            com.ea.sdk.g.a(GameScreen.fontCache[5]);
        }

        Painter.drawFraction(World.buildingCountA, World.buildingLimit, "/", GameScreen.screenWidth - 28 - 15, 11, 0, 0);

        if(World.buildingCountA >= World.buildingLimit && GameScreen.gameTicks % 3 == 0)
        {
            gfx.a(0xffffff);
            com.ea.sdk.g.a(GameScreen.fontCache[4]);
        }
    }

    /**
     * Only actions 5 and 6 have a range circle. Its radius comes from `statFor(side, action, 10)`
     * and is doubled when zoomed.
     */
    public static void drawRangeCircle(com.ea.sdk.f gfx, int action, int x, int y) {
        if(action == 6 || action == 5)
        {
            int radius = World.statFor(World.playerSide, action, 10);
            if(World.zoomed)
                radius <<= 1;
            int r = radius * 3 >> 2;
            gfx.a(0xff00);
            // `r` is three quarters of the radius, and the arc box is offset by about 1.25 r with
            // a size of 2.5 r. For example, radius 40 gives r 30, offset 37 and size 75.
            gfx.a(x - (r + (r >> 2)), y - (r + (r >> 2)), (r >> 1) + (r << 1), (r >> 1) + (r << 1), 0, 360);
        }
    }

    /**
     * Draws the column header at `rightEdge`, y 40: frame 8 as the base and frame 9 plus the
     * column on top.
     */
    private static void drawMessageTile(int word) {
            Sprite hud = EntityTable.entities[11];
            hud.drawFrame(8, GameScreen.rightEdge, 40, 0);
            hud.drawFrame(word + 9, GameScreen.rightEdge, 40, 0);
    }

    private static void drawSlotItems(com.ea.sdk.f gfx, int column, boolean left) {
        Sprite hud = EntityTable.entities[11];
        Sprite itemHud = EntityTable.entities[13];
        Sprite hudSprite;

        if(World.playerSide == 0)
            hudSprite = EntityTable.entities[29];
        else
            hudSprite = EntityTable.entities[30];
        byte cursor = slotCursor[column];
        byte scroll = slotScroll[column];
        byte items[] = slotItems[column];
        byte count = slotCounts[column];
        int y = 75;
        int i3 = 0;
        // Frame base per column: 16 for column 0, 1 for column 1 and 26 for column 2, plus the
        // item id. For example, column 2 item 3 uses frame 29.
        if(column == 0)
            i3 = 16;
        else
        if(column == 1)
            i3 = 1;
        else
        if(column == 2)
            i3 = 26;
        // Rows other than the cursor are drawn at `rightPanelX`; `y` advances for every row,
        // including skipped ones, so spacing stays at 29 px.
        for(int i = scroll; i < scroll + GameScreen.visibleRows; i++)
        {
            if(i < count && i != cursor)
                if(items[i] == 12 && column == 0)
                    itemHud.drawFrame(54, GameScreen.rightPanelX, y, 0);
                else
                if(items[i] >= 50)
                {
                    // Locked entries pass a 32x32 box to `gfx.d`, get `Painter.fillRect` over the
                    // icon, and then `gfx.d` is set back to the whole screen.
                    gfx.d(GameScreen.rightPanelX - 16, y - 16, 32, 32);
                    hudSprite.drawFrame(i3 + (items[i] - 50), GameScreen.rightPanelX, y, 0);
                    Painter.fillRect(GameScreen.rightPanelX - 16, y - 16, 32, 32);
                    gfx.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                } else
                {
                    hudSprite.drawFrame(i3 + items[i], GameScreen.rightPanelX, y, 0);
                } 
            y += 29;
        }

        if(cursor != -1)
        {
            // The cursor row is drawn at `scoreX` instead, using the same row formula as the
            // detail box.
            int cursorY = 75 + (cursor - scroll) * 29;
            if(items[cursor] == 12 && column == 0)
                itemHud.drawFrame(54, GameScreen.scoreX, cursorY, 0);
            else
            if(items[cursor] >= 50)
            {
                gfx.d(GameScreen.scoreX - 16, cursorY - 16, 32, 32);
                hudSprite.drawFrame(i3 + (items[cursor] - 50), GameScreen.scoreX, cursorY, 0);
                Painter.fillRect(GameScreen.scoreX - 16, cursorY - 16, 32, 32);
                gfx.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            } else
            {
                hudSprite.drawFrame(i3 + items[cursor], GameScreen.scoreX, cursorY, 0);
            }
        }
        // draw frames
        if(left)
        {
            // Frames 13 and 14 at `listTop` draw the list's side pieces; squad targeting leaves
            // them out.
            hud.drawFrame(13, GameScreen.listTop, 59, 0);
            hud.drawFrame(14, GameScreen.listTop, GameScreen.listBottom, 0);
        } 
    }

    /**
     * Draws tabs for squad slots 1 and 2, 15 px apart from `y - 8`, with frames 13 and 14 above
     * and below them.
     */
    private static void drawSlotTabs(int x, int y, int column, com.ea.sdk.f gfx) {
        Sprite hud = EntityTable.entities[11];
        int top;
        int tabY = top = y - 13 + 5;

        for(int tab = 1; tab < 3; tab++) {
            if(tab != column) {
                // An unselected tab uses frame `18 + tab * 2` and gets `Painter.fillRect` over it;
                // the selected slot uses the next frame, for example frame 23 for slot 2.
                hud.drawFrame(18 + (tab << 1), x, tabY, 0);
                gfx.d(x - 13, tabY - 6, 26, 12);
                Painter.fillRect(x - 13, tabY - 6, 26, 12);
                gfx.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            tabY += 15;
        }

        hud.drawFrame(18 + (column << 1) + 1, x, top + (column - 1) * 15, 0);
        hud.drawFrame(13, x, top - 10, 0);
        hud.drawFrame(14, x, tabY - 15 + 10, 0);
    }

    private static void drawCursorOverlay(com.ea.sdk.f gfx, int mode) {
        MapCursor.paintCursor(gfx);

        // In `cursorMode` 2 only the cursor is drawn, matching `update`, which ignores confirms in
        // that mode.
        if(MapCursor.cursorMode() == 2)
            return;

        if(mode == 3)
        {
            switch (chosenAction)
            {
                case 0: // '\0'
                {
                    gfx.a(0xff0000);
                    // Action 0's radius is three quarters of `getParam(0, 4)`. For example, 40
                    // gives 30 and a 60-px box.
                    int i = World.getParam(0, 4);
                    i *= 3;
                    i >>= 2;
                    gfx.a(0 + MapCursor.cursorX - Camera.x - i, GameScreen.headerHeight + MapCursor.cursorY - Camera.y - i, i << 1, i << 1, 0, 360);
                    return;
                }

                case 1: // '\001'
                {
                    int baseX = MapCursor.cursorX;
                    // The base is the map's near or far corner: integer division by half the width
                    // yields 0 or 1, so a cursor in the right half gives `baseX = pixelWidth`.
                    baseX /= Grid.pixelWidth >> 1;
                    baseX *= Grid.pixelWidth;
                    int baseY = MapCursor.cursorY;
                    baseY /= Grid.pixelHeight >> 1;
                    baseY *= Grid.pixelHeight;
                    int dir = Painter.arcFrame(MapCursor.cursorX - baseX, MapCursor.cursorY - baseY, 0);
                    byte flip = 0;
                    Sprite spr = EntityTable.entities[13];
                    // `arcFrame` results 0, 4, 8 and 12 are moved to a neighbouring direction
                    // based on which side of the base the cursor lies.
                    switch (dir) {
                        case 0: // '\0'
                            if(MapCursor.cursorX > baseX)
                                dir = 15;
                            else
                                dir = 1;
                            break;

                        case 4: // '\004'
                            if(MapCursor.cursorY > baseY)
                                dir = 3;
                            else
                                dir = 5;
                            break;

                        case 8: // '\b'
                            if(MapCursor.cursorX >= baseX)
                                dir = 9;
                            else
                                dir = 7;
                            break;

                        case 12: // '\f'
                            if(MapCursor.cursorY > baseY)
                                dir = 13;
                            else
                                dir = 11;
                            break;

                        default:
                            break;
                    }
                    // directions past 8 reuse the mirrored frames
                    if(dir > 8) {
                        dir = 16 - dir;
                        flip = 1;
                    }
                    // Directions become sequences from 22 up. For example, 13 mirrors to 3 with
                    // flip and uses sequence 25.
                    dir += 22;
                    // A new sequence restarts at frame 0; otherwise the delay counts down once per
                    // paint, and the frame advances and wraps when the delay runs out.
                    if(animSeqId != dir)
                    {
                        animSeqId = dir;
                        animFrameIdx = 0;
                        animDelay = spr.frameDuration(animSeqId, animFrameIdx);
                    } else
                    {
                        animDelay--;
                    }
                    if(animDelay <= 0)
                    {
                        if(animFrameIdx + 1 < spr.frameCount(animSeqId))
                            animFrameIdx++;
                        else
                            animFrameIdx = 0;
                        animDelay = spr.frameDuration(animSeqId, animFrameIdx);
                    }
                    spr.drawAnimFrame(animSeqId, animFrameIdx, MapCursor.cursorX - Camera.x, MapCursor.cursorY - Camera.y + GameScreen.headerHeight, flip);
                    return;
                }

                case 2: // '\002'
                {
                    int shieldRadius = World.getParam(2, 4);
                    gfx.a(0xff0000);
                    gfx.a(0 + MapCursor.cursorX - Camera.x - shieldRadius, GameScreen.headerHeight + MapCursor.cursorY - Camera.y - shieldRadius, shieldRadius << 1, shieldRadius << 1, 0, 360);
                    return;
                }

                case 3: // '\003'
                {
                    gfx.a(0xff0000);
                    // Action 3 always uses a fixed 120-px circle.
                    gfx.a(0 + MapCursor.cursorX - Camera.x - 60, GameScreen.headerHeight + MapCursor.cursorY - Camera.y - 60, 120, 120, 0, 360);
                    return;
                }

                case 4: // '\004'
                {
                    // The teleport radius comes from `getParam(4, 3)` and is drawn with 0xffffff
                    // rather than 0xff0000.
                    int teleportRadius = World.getParam(4, 3);
                    gfx.a(0xffffff);
                    gfx.a(0 + MapCursor.cursorX - Camera.x - teleportRadius, GameScreen.headerHeight + MapCursor.cursorY - Camera.y - teleportRadius, teleportRadius << 1, teleportRadius << 1, 0, 360);
                    return;
                }

                case 5: // '\005'
                {
                    gfx.a(0xff0000);
                    int i3 = World.getParam(5, 4);
                    i3 *= 3;
                    i3 >>= 2;
                    // Action 5's shape is narrower in height than width: `i3 * 2` wide and `i3 * 3
                    // / 2` high.
                    gfx.a(0 + MapCursor.cursorX - Camera.x - i3, GameScreen.headerHeight + MapCursor.cursorY - Camera.y - i3, i3 << 1, i3 * 3 / 2, 0, 360);
                    break;
                }
            }
        }
    }

    /**
     * Draws an icon and a timer for each unlocked column-2 action, in list order; despite its
     * name, `y` is the horizontal step.
     */
    private static void drawCooldowns(com.ea.sdk.f gfx)
    {
        Sprite hud;

        if(World.playerSide==0)
            hud = EntityTable.entities[29];
        else
            hud = EntityTable.entities[30];
        // Entries start with the icon at x 133 and the timer at x 125, and move 38 px right per
        // entry.
        int y = 178;
        byte items[] = slotItems[2];
        byte count = slotCounts[2];
        for(int i = 0; i < count; i++)
        {
            int item = items[i];
            if(item >= 50)
                continue;
            // A counter at 0 is raised to 10 here, and `update` counts it back down, so a ready
            // action cycles between 10 and 0 while this runs each frame. Values 0 to 4 and 10 draw
            // in 0xff0000 and 5 to 9 in 0xffffff, so the entry blinks.
            if(cooldowns[item] == 0)
                cooldowns[item] += 10;
            if(cooldowns[item] <= 70 && cooldowns[item] % 10 < 5)
            {
                gfx.a(0xff0000);
                com.ea.sdk.g.a(GameScreen.fontCache[5]);
            } else
            {
                gfx.a(0xffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
            }
            hud.drawFrame(32 + item, y - 20 - 25, 38, 0);
            // Ticks are divided by 14 and split by 60. For example, 1700 gives 121, shown as 2 and
            // 1 around ":".
            Painter.drawFraction(cooldowns[item] / 14 / 60, cooldowns[item] / 14 % 60, ":", y - 8 - 20 - 25, 53, 0, 2);
            y += 38;
            gfx.a(0xffffff);
            com.ea.sdk.g.a(GameScreen.fontCache[4]);
        }

    }

    /**
     * Checks all three slots, including 0, for a squad other than the selected one.
     */
    private static boolean hasOtherSquad()
    {
        for(int i = 0; i < 3; i++)
            if(i != World.selectedSlot && World.slotUnitId(i) != -1)
                return true;

        return false;
    }

    /**
     * Only the flag changes here; `update` slides `panelOffset` toward 24, and state 4 also hides
     * the HUD while the flag is set.
     */
    static void hidePanel()
    {
        panelHidden = true;
    }

    static void showPanel()
    {
        panelHidden = false;
    }

    /**
     * Bands of height `panelOffset` at the top and bottom of the screen, drawn with colour 0.
     */
    private static void drawPanelBars(com.ea.sdk.f gfx)
    {
        if(panelOffset > 0)
        {
            gfx.a(0);
            gfx.c(0, 0, GameScreen.playWidth, panelOffset);
            gfx.c(0, GameScreen.screenHeight - panelOffset, GameScreen.playWidth, panelOffset);
        }
    }

    /**
     * `align` picks the spot: x 1 with anchor 36, or the right edge with anchor 40. `yOffset`
     * shifts the line vertically.
     */
    static void drawMessage(com.ea.sdk.b text, boolean align, int a, int yOffset)
    {
        Sprite.current().a(0xffffff);
        com.ea.sdk.g.a(GameScreen.fontCache[4]);
        if(align)
            com.ea.sdk.g.a(text, 1, GameScreen.screenHeight - 1 + yOffset, 36);
        else
            com.ea.sdk.g.a(text, GameScreen.screenWidth - 1, GameScreen.screenHeight + yOffset, 40);
    }
}
