/*
 * Models a stationary battle unit that loads its stats from a per-variant table, adds itself to
 * the shared World tallies, and then runs a per-tick phase machine. Phase 0 handles idling and
 * scanning, phase 1 engages a target, phase 3 blinks and then moves to phase 2, and phases 2 and 4
 * end in finishRemoval, where 4 also refunds part of the cost. init reads type, team and variant,
 * so those must already be set, and spawn then registers the unit. setPhase(2 or 4) undoes the
 * unit and building counts, and finishRemoval undoes the power totals that init added. The unit
 * shares per-team power supply and demand, energy, building counts and busyCounts through World
 * statics, and think and draw both read them every frame.
 */
package unnamed;

public final class Building extends BattleUnit {
    /**
     * Four ints filled by Painter.computeBounds; updateBounds then raises entries 0 and 1 by 8 and
     * lowers entry 2 by 8, and draw uses entry 1 as the top of the health bar.
     */
    int[] bounds;
    byte type;
    byte team;
    byte variant;
    private byte offsetX;
    private byte offsetY;
    private byte offsetZ;
    /**
     * Bit n allows useAbility(n); for example, a mask of 5 allows abilities 0 and 2.
     */
    short abilityMask;
    short health;
    short maxHealth;
    /**
     * Set on each hit; regeneration in think waits until the clock value is more than 8000 past
     * this.
     */
    private long lastHitTime;
    private long lastRegenTime;
    /**
     * Set by takeDamage once health drops below half. It blocks the idle animation and is cleared
     * in think when regeneration lifts health above half.
     */
    boolean fleeing = false;
    private boolean attacking;
    private boolean aiming;
    private boolean charging;
    /**
     * Manhattan distance limit for keeping a target in phase 1; spawn doubles it in fast mode.
     */
    private int range;
    /**
     * workCounter must pass this before the unit fires.
     */
    private int workTime;
    private int spawnType;
    /**
     * Column index into Unit.damageFactors, which scales incoming damage.
     */
    private int armorClass;
    /**
     * Passed to attack, and turned by World.abilityParam into the radius for gathering a volley.
     */
    private int sightRange;
    /**
     * Key of the current target or drained field; -1 means none.
     */
    private int targetId;
    /**
     * Key of the effect unit created in spawn. clear sets 0 and init sets -1, and think treats any
     * value of 0 or less as no link.
     */
    int linkedKey;
    boolean showHitEffect;
    boolean justAttacked;
    /**
     * -1 means not alerted; takeDamage sets it to 30 for team 0 and reads a negative value as the
     * start of a new alert.
     */
    byte alertTimer;
    byte cooldown;
    /**
     * Step of the overlay drawn for variant-1 type 5, cycling 0 to 8 in draw; -1 hides the
     * overlay.
     */
    private byte effectPhase;
    /**
     * True while this unit is charged into a volley, either as leader or as recruit; leaving phase
     * 1 clears it.
     */
    private boolean lockedOn;
    /**
     * Key of the volley leader a recruit aims at; -1 when the unit is not recruited.
     */
    private int lockTargetId = -1;
    /**
     * Number of units in the current volley, leader included.
     */
    byte volleySize;
    /**
     * Counts up once per think for types 5 and 6, stopping at twice workTime, and gates firing in
     * tryFire.
     */
    private int workCounter;
    private short idleTimer;
    /**
     * Index into Movement.siteData; in phase 2 the entry four places after it is set to 48 when
     * the index is in range.
     */
    short slotIndex;
    /**
     * Set every think: always true for team 0, otherwise true only when enough of the first frame
     * lies in the visible area.
     */
    public boolean visible;

    /**
     * Runs clear so that each new instance starts in the blank state clear defines.
     */
    public Building(int serial) {
        super(serial);
        this.clear();
    }

    /**
     * Resets the unit to its empty state: type -1, targetId, lockTargetId, slotIndex and
     * alertTimer -1, and a fresh four-entry bounds array. variant, both timestamps, volleySize and
     * visible are left unchanged.
     */
    public final void clear() {
        this.recordId = 0;
        this.type = -1;
        this.team = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.abilityMask = 0;
        this.health = 0;
        this.maxHealth = 0;
        this.attacking = false;
        this.aiming = false;
        this.charging = false;
        this.range = 0;
        this.workTime = 0;
        this.spawnType = 0;
        this.armorClass = 0;
        this.sightRange = 0;
        this.targetId = -1;
        this.linkedKey = 0;
        this.showHitEffect = false;
        // 6 is the same category number passed to registerUnit, unregisterUnit, countOf and
        // addExperience for this unit.
        this.state = 6;
        this.bounds = null;
        System.gc();
        this.bounds = new int[4];
        this.justAttacked = false;
        this.alertTimer = -1;
        this.cooldown = 0;
        this.effectPhase = 0;
        this.lockedOn = false;
        this.lockTargetId = -1;
        this.workCounter = 0;
        this.flags = 0;
        this.idleTimer = 0;
        this.slotIndex = -1;
        this.fleeing = false;
    }

    /**
     * Loads stats from a 20-entry row at type * 20 in baseStats for variant 0, or in altStats for
     * any other variant. For example, type 3 reads entries 60 to 79, with the offsets at 60 to 62,
     * the ability mask at 66 and health at 69.
     */
    public final void init() {
        this.renderMode = 3;
        if (this.variant == 0) {
            this.spriteSet = 0;
        } else {
            this.spriteSet = 27;
        }
        short[] stats = this.variant == 0 ? World.baseStats : World.altStats;
        int base = this.type * 20;
        this.offsetX = (byte) stats[base];
        this.offsetY = (byte) stats[base + 1];
        this.offsetZ = (byte) stats[base + 2];
        this.abilityMask = stats[base + 6];
        // The unit starts at full health; think and draw both compare health against this maximum.
        this.health = this.maxHealth = stats[base + 9];
        this.range = stats[base + 10];
        this.workTime = stats[base + 11];
        this.spawnType = stats[base + 12];
        this.armorClass = stats[base + 13];
        this.sightRange = stats[base + 14];
        this.attacking = false;
        this.aiming = false;
        this.charging = false;
        this.counter = 0;
        this.targetId = -1;
        this.linkedKey = -1;
        this.slotIndex = -1;
        this.showHitEffect = false;
        // Entry 16 is the unit's power. Type 1 takes it out of the team's power supply, and a
        // positive value adds to the team's power demand.
        short delta = stats[base + 16];
        // Only types 5 and 6 set attacking here, so only they run the enemy scan in think. Type 5
        // charges, which ties its engagement to the power balance, and type 6 aims, which makes it
        // turn before firing.
        switch (this.type) {
            case 1: {
                if (this.team == 0) {
                    World.powerSupplyA -= delta;
                    break;
                }
                if (this.team != 1) break;
                World.powerSupplyB -= delta;
                break;
            }
            case 5: {
                this.effectPhase = 0;
                this.lockedOn = false;
                this.attacking = true;
                this.charging = true;
                break;
            }
            case 6: {
                this.attacking = true;
                this.aiming = true;
                break;
            }
        }
        // Power demand changes only for teams 0 and 1. For example, delta 5 on team 0 adds 5 to
        // powerDemandA, while a type 1 with delta -10 adds 10 to powerSupplyA and leaves demand
        // unchanged.
        if (this.team == 0) {
            if (delta > 0) {
                World.powerDemandA += (int) delta;
            }
        } else if (this.team == 1) {
            if (delta > 0) {
                World.powerDemandB += (int) delta;
            }
            if (this.type == 9) {
                // Placing a type 9 on team 1 starts all six of the opponent's power cooldowns
                // (14 ticks a second).
                for (int slot = 0; slot < 6; ++slot) {
                    Opponent.cooldowns[slot] = 14 * World.getParam(slot, 0);
                }
            }
        }
        // Clears the alert state so the next hit on a team-0 unit begins a new alert.
        this.justAttacked = false;
        this.alertTimer = -1;
    }

    /**
     * Places the unit after init: it marks the map tile, claims ground, creates any linked effect,
     * registers with World counts and sets the first frame.
     */
    public final void spawn() {
        int offset = 0;
        if (this.variant == 1) {
            offset = 10;
        }
        // Variant 1 shifts the tile mark by 10, so a variant-1 type 3 marks 13.
        World.markTile(this.posX, this.posY, offset + this.type);
        if (!World.fastMode) {
            this.claimArea(true);
        }

        int index;
        // Stat 17 of -1 means no linked unit. Otherwise its key is kept in linkedKey for think to
        // show or hide it.
        if ((index = World.statFor(this.variant, this.type, 17)) != -1) {
            BattleUnit effect;
            (effect = World.spawn(14)).setSimplePos(this.posX, this.posY, 0, index, 0, 1);
            this.linkedKey = effect.getKey();
        }

        // Type 2 binds to the nearest field within 64; phase 0 drains energy from that target
        // every 33 steps.
        if (this.type == 2) {
            this.targetId = -1;
            BattleUnit pick;
            if ((pick = World.nearestField(this.posX, this.posY, 64)) != null) {
                this.targetId = pick.getKey();
            }
        }

        if (GameScreen.fogEnabled && this.team == 0) {
            // Stat 8 is the claim radius in 6-unit cells (see claimArea), so multiplying by 6
            // converts it to position units; a stat of 4 reveals 24.
            int clearRange = World.statFor(this.variant, this.type, 8) * 6;
            World.revealArea(this.posX, this.posY, clearRange);
        }

        World.registerUnit(6, this.type, this.team);
        SquadScreen.rebuildSlotItems();
        this.setPhase(0);
        this.effectPhase = 0;
        this.lockedOn = false;
        this.lockTargetId = -1;
        this.workCounter = 0;
        this.slotIndex = -1;
        // Selects the sprite variant before drawing begins, using the same rule draw applies each
        // frame.
        this.applyFrame(EntityTable.entities[this.spriteSet]);
        if (this.team == 0) {
            World.buildingCountA++;
        }

        if (this.team == 1) {
            World.buildingCountB++;
        }

        this.idleTimer = 0;
        if (World.fastMode) {
            // Doubles the range init loaded, so 40 becomes 80.
            this.range <<= 1;
        }
        this.visible = true;
    }

    /**
     * Runs once per tick. It updates visibility and the linked effect, and unless flag 8 is set,
     * it regenerates health, advances timers and animation, and then acts according to phase.
     */
    public final void think() {
        if (this.team == 0) {
            this.visible = true;
        } else if (World.visibleArea(this.captureFirstFrame()) >= 40) {
           this.visible = true;
        } else {
           this.visible = false;
        }

        // A linkedKey of 0 or less means no linked unit. Flag 16 hides a unit in draw, and this
        // unit's own flag 16 is passed on to the linked unit.
        if (this.linkedKey > 0) {
            BattleUnit linked = World.findEntity(this.linkedKey);

            if (GameScreen.fogEnabled) {
                if (this.visible) {
                	linked.flags &= ~16;
                } else {
                	linked.flags |= 16;
                }
            }

            if ((this.flags & 16) != 0) {
                linked.flags |= 16;
            }
        }
        // Flag 8 skips everything below: no regeneration, no animation and no phase work.
        if ((this.flags & 8) != 0) {
        } else {
            // Regeneration adds 10 each time both waits have passed. From 50 of 100 health, it
            // goes to 60 and, for a type other than 6, clears fleeing; from 95 of 100, it would
            // pass the maximum, so health is set to 100 instead.
            if (this.health < this.maxHealth
                    && com.ea.sdk.i.a() - this.lastHitTime > 8000L
                    && com.ea.sdk.i.a() - this.lastRegenTime > 2000L) {
                if (this.health + 10 < this.maxHealth) {
                    this.health += 10;
                    if (this.fleeing && this.health > this.maxHealth / 2
                            && this.type != 6) {
                        this.updateSprite();
                        this.fleeing = false;
                    }
                } else {
                    this.health = this.maxHealth;
                }

                // Reset after either branch, so the next gain needs the 2000 wait again.
                this.lastRegenTime = com.ea.sdk.i.a();
            }

            // The counter stops at twice workTime, so with workTime 20 it stays at 40.
            if ((this.type == 5 || this.type == 6)
                    && this.workCounter < this.workTime << 1) {
                ++this.workCounter;
            }

            if (this.spriteSet >= 0) {
                this.advanceFrame();
            }

            switch (this.phase) {
            case 0: {
                Building self = this;
                // Types 5 and 6 and fleeing units skip the idle animation. Others, when the timer
                // runs out, the frame is done and the team is active, play idle frame 54 to 58 for
                // types 0 to 4 or 59 to 61 for types 7 to 9, and then wait a random 14 to 140
                // steps.
                if (this.type != 6 && self.type != 5 && !self.fleeing) {
                    self.idleTimer -= (byte) 1;
                    if (self.idleTimer <= 0 && self.isFrameDone()
                            && World.isActive(self.team)) {
                        self.idleTimer = (short) Painter.randomRange(14, 140);
                        int spriteIndex = 0;
                        switch (self.type) {
                        case 0: {
                            spriteIndex = 54;
                            break;
                        }
                        case 1: {
                            spriteIndex = 55;
                            break;
                        }
                        case 2: {
                            spriteIndex = 56;
                            break;
                        }
                        case 3: {
                            spriteIndex = 57;
                            break;
                        }
                        case 4: {
                            spriteIndex = 58;
                            break;
                        }
                        case 7: {
                            spriteIndex = 59;
                            break;
                        }
                        case 8: {
                            spriteIndex = 60;
                            break;
                        }
                        case 9: {
                            spriteIndex = 61;
                            break;
                        }
                        }
                        if (self.frame != spriteIndex) {
                            self.setFrame(spriteIndex);
                        }
                    } else if (self.idleTimer > 0 && self.isFrameDone()) {
                        self.updateSprite();
                    }
                }
                // The enemy scan runs every fifth step: counter counts 4, 3, 2, 1, 0, -1, then
                // resets to 4.
                if (self.attacking) {
                    self.counter -= 1;
                    if (self.counter < 0) {
                        self.counter = 4;
                        BattleUnit victim;
                        // Flag 16384 stops the scan. findTarget receives the range as both of its
                        // first distance arguments.
                        if ((self.flags & 16384) == 0
                                && (victim = self
                                        .findTarget(
                                                self.team,
                                                self.range,
                                                self.range,
                                                -1,
                                                10)) != null) {
                            // A charging unit engages only while its team's power demand does not
                            // exceed its supply and nothing of type 1 is busy. A team other
                            // than 0 or 1 always passes this check.
                            if (self.health > 0
                                    && (!self.charging
                                            || (self.team == 0
                                                    ? World.powerDemandA <= World.powerSupplyA
                                                    && World.busyCounts[0][1] <= 0
                                                    : self.team != 1
                                                            || World.powerDemandB 
                                                            <= World.powerSupplyB
                                                            && World.busyCounts[1][1] <= 0))) {
                                self.targetId = victim.getKey();
                                self.setPhase(1);
                            }
                        }
                    }
                }
                // Type 2 never sets attacking, so counter is free here as a drain timer. It drains
                // when counter passes 32, which is every 33 steps, and only while this team and
                // type are not busy; team 2 never drains.
                if (self.type == 2) {
                    if (self.team != 2
                            && World.busyCounts[self.team][self.type] <= 0) {
                        self.counter += (byte) 1;
                        BattleUnit target;
                        if (self.counter > 32
                                && (target = World
                                        .findEntity(self.targetId)) != null) {
                            self.counter = 0;
                            // The energy taken from the field is halved when the team is inactive,
                            // so 100 becomes 50, and it is added to the owning team's energy.
                            int energy = target.spendEnergy(100);
                            if (!World.isActive(self.team)) {
                                energy >>= 1;
                            }
                            if (self.team == 0) {
                                World.energyA += energy;
                                break;
                            }
                            if (self.team != 1) break;
                            World.energyB += energy;
                        }
                    }
                } else if (self.type == 5 && self.variant == 0) {
                    // Any team other than 0 or 1 leaves the switch before the frame check.
                    int balance;
                    if (self.team == 0) {
                        balance = World.powerSupplyA - World.powerDemandA;
                    } else {
                        if (self.team != 1)
                            break;
                        balance = World.powerSupplyB - World.powerDemandB;
                    }
                    // Shows frame 5 while the team's power supply exceeds its demand and type 1 is
                    // not busy, otherwise frame 53. Setting effectPhase to -1 hides the overlay in
                    // draw until the balance returns.
                    if (balance > 0 && World.busyCounts[self.team][1] <= 0) {
                        if (self.frame != 5) {
                            self.setFrame(5);
                            return;
                        }
                    } else if (self.frame != 53) {
                        self.setFrame(53);
                        return;
                    }
                } else if (self.type == 5 && self.variant == 1) {
                    int balance;
                    if (self.team == 0) {
                        balance = World.powerSupplyA - World.powerDemandA;
                    } else {
                        if (self.team != 1)
                            break;
                        balance = World.powerSupplyB - World.powerDemandB;
                    }
                    // Variant 1 follows the same balance rule as variant 0 and also drives the
                    // overlay: a positive balance restores effectPhase from -1 to 0 so that draw
                    // shows the overlay again.
                    if (balance > 0 && World.busyCounts[self.team][1] <= 0) {
                        if (self.effectPhase == -1) {
                            self.effectPhase = 0;
                        }
                        if (self.frame != 5) {
                            self.setFrame(5);
                        }
                    } else {
                        self.effectPhase = -1;
                        if (self.frame != 53) {
                            self.setFrame(53);
                            return;
                        }
                    }
                }
                break;
            }
            // outcome 1 means the engagement ended, and 0 means the unit keeps aiming and firing
            // this step.
            case 1: {
                Building self = this;
                BattleUnit linked = World.findEntity(targetId);
                int outcome;
                // A charging unit drops its target and any charge progress as soon as its team
                // becomes inactive.
                if (self.charging && !World.isActive(self.team)) {
                    self.counter = 0;
                    self.workCounter = 0;
                    self.targetId = -1;
                    self.setPhase(0);
                    outcome = 1;
                } else if (linked == null || linked.getHealth() <= 0) {
                    // A variant-1 type 5 holding a lockTargetId keeps firing after its own target
                    // is gone, because it aims at its volley leader instead. Any other unit drops
                    // the target and returns to phase 0 once its current frame finishes.
                    if (self.type != 5 || self.variant != 1
                            || self.lockTargetId == -1) {
                        self.counter = 0;
                        self.targetId = -1;
                        if (self.isFrameDone()) {
                            self.setPhase(0);
                        }
                        outcome = 1;
                    } else {
                        outcome = 0;
                    }
                } else {
                    int distance;
                    // Manhattan distance to the target: a target 30 across and 20 down is 50,
                    // which ends the engagement if range is below 50. Flag 32768 on the target or
                    // flag 16384 on this unit also ends it.
                    if ((distance = Math.abs(linked.posX - self.posX)
                            + Math.abs(linked.posY - self.posY)) <= self.range
                            && (linked.flags & 32768) == 0
                            && (self.flags & 16384) == 0) {
                        outcome = 0;
                    } else {
                        self.counter = 0;
                        self.targetId = -1;
                        self.setPhase(0);
                        outcome = 1;
                    }
                }
                if (outcome == 0) {
                    BattleUnit foe = World.findEntity(self.targetId);
                    // A recruit's lock on its leader takes priority over its own target.
                    if (self.lockTargetId != -1) {
                        foe = World.findEntity(self.lockTargetId);
                    }
                    if (foe != null) {
                        byte direction = BattleUnit.directionFacing(foe.posX - self.posX,
                                foe.posY - self.posY);
                        // Aiming units (type 6) turn one step toward the target only when counter
                        // is above 2, resetting it after each step. Non-aiming units face the
                        // target at once.
                        if (self.aiming && direction != self.facing) {
                            if (self.counter > 2) {
                                self.facing = BattleUnit.turnToward(
                                        direction, self.facing);
                                self.updateSprite();
                                self.counter = 0;
                            }
                        } else {
                            self.facing = direction;
                        }
                        if (self.aiming) {
                            self.counter += (byte) 1;
                            // Holds fire until the turret faces the target.
                            if (self.facing != direction) {
                                return;
                            }
                        }
                        self.tryFire();
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.finishRemoval(false);
                break;
            }
            case 3: {
                Building self = this;
                self.counter += (byte) 1;
                if (self.counter > 14) {
                    self.setPhase(2);
                }
                break;
            }
            case 4: {
                this.finishRemoval(true);
                break;
            }
            }
        }
    }

    /**
     * Skipped entirely when flag 16 is set. Otherwise it draws the sprite, the variant-1 type 5
     * overlay, the health bar and the busy or inactive icons.
     */
    public final void draw(com.ea.sdk.f graphics) {
        if ((this.flags & 16) != 0) {
            return;
        }
        this.applyFrame(EntityTable.entities[this.spriteSet]);
        // Phase 3 blinks: the sprite is skipped whenever counter is a multiple of 3, such as 0, 3,
        // 6, 9 or 12.
        if (this.phase == 3) {
            if (this.counter % 3 != 0) {
                this.drawSprite();
            }
        } else {
            this.drawSprite();
            if (this.type == 5 && this.variant == 1) {
                Sprite flash = EntityTable.entities[36];
                int x = this.posX - Camera.x;
                int y = this.posY + GameScreen.headerHeight - Camera.y;
                // When locked on, it draws a column effectPhase rows tall and three pixels wide;
                // otherwise it draws a 3 by 2 block that rises by effectPhase above the base. The
                // step then wraps modulo 9, going 0 to 8 and back to 0.
                if (this.effectPhase >= 0) {
                    if (this.lockedOn) {
                        for (int i3 = 0; i3 < this.effectPhase; ++i3) {
                            flash.drawFrame(76, x, y - 7 - i3, 0);
                            flash.drawFrame(76, x - 1, y - 7 - i3, 0);
                            flash.drawFrame(76, x - 2, y - 7 - i3, 0);
                        }
                    } else {
                        flash.drawFrame(76, x - 1, y - 7 - this.effectPhase, 0);
                        flash.drawFrame(76, x - 2, y - 7 - this.effectPhase, 0);
                        flash.drawFrame(76, x, y - 7 - this.effectPhase, 0);
                        flash.drawFrame(76, x - 1, y - 7 - 1 - this.effectPhase, 0);
                        flash.drawFrame(76, x - 2, y - 7 - 1 - this.effectPhase, 0);
                        flash.drawFrame(76, x, y - 7 - 1 - this.effectPhase, 0);
                    }
                    this.effectPhase = (byte) ((this.effectPhase + 1) % 9);
                }
            }
        }
        // The bar is 72 wide and centred on posX. Its fill is health * 72 / maxHp, so 300 of 400
        // fills 54. maxHp is raised to health whenever health is above the maximum, which keeps
        // the fill within 72.
        if (this.showHitEffect || this.health < this.maxHealth
                || World.busyCounts[this.team][this.type] > 0) {
            com.ea.sdk.f canvas = graphics;
            Building self = this;
            int left = self.posX - 36 - Camera.x;
            int top = self.bounds[1] - 4 - Camera.y
                    + GameScreen.headerHeight;
            int color = 16776960;
            if (self.team == 0) {
                color = 700682;
            } else if (self.team == 1) {
                color = 16711680;
            }
            canvas.a(color);
            short maxHp = self.maxHealth;
            if (self.health > maxHp) {
                maxHp = self.health;
            }
            // A maxHealth of 0 skips the fill, leaving only the outline.
            if (self.maxHealth != 0) {
                if (World.busyCounts[self.team][self.type] > 0) {
                    canvas.a(4210752);
                }
                canvas.c(left, top, self.health * 72 / maxHp, 4);
            }
            if (self.team == 0) {
                canvas.a(354565);
            } else if (self.team == 1) {
                canvas.a(9830400);
            }
            canvas.b(left, top, 72, 4);
            if (self.maxHealth != 0) {
                canvas.b(left, top, self.health * 72 / maxHp, 4);
            }
            // The busy count is shown divided by 14, so 70 displays 5. It is placed at half the
            // fill width from the left edge of the bar; fast-mode type 0 divides by 4000 instead
            // of maxHealth for that position.
            if (World.busyCounts[self.team][self.type] > 0) {
            	System.out.println("a111");
                canvas.a(16777215);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                if (World.fastMode && self.type == 0) {
                    Painter.drawValue(World.busyCounts[self.team][self.type] / 14,
                            left + (self.health * 72 / 4000 >> 1), top, 33);
                } else {
                    Painter.drawValue(World.busyCounts[self.team][self.type] / 14,
                            left + (self.health * 72 / self.maxHealth >> 1),
                            top, 33);
                }
            }
        }
        if (this.showHitEffect && (this.type == 5 || this.type == 6)) {
            int x = this.posX - Camera.x;
            int y = this.posY - Camera.y + GameScreen.headerHeight;
            SquadScreen.drawRangeCircle(graphics, this.type, x, y);
        }
        // Cleared on every draw, so the bar and range circle triggered by showHitEffect appear
        // only until the next draw, unless it is set again.
        this.showHitEffect = false;
        int hasBusy = 0;
        // The busy icon (frame 91) takes priority; the inactive icon (frame 90) shows only when
        // there is no busy icon, and never for types 0 and 6.
        if (World.busyCounts[this.team][this.type] > 0) {
            Sprite icon;
            (icon = EntityTable.entities[11]).drawFrame(91, this.posX
                    - Camera.x,
                    this.posY - Camera.y + GameScreen.headerHeight, 0);
            hasBusy = 1;
        }
        if (this.type != 0 && !World.isActive(this.team) && hasBusy == 0
                && this.type != 6) {
            Sprite icon;
            (icon = EntityTable.entities[11]).drawFrame(90, this.posX
                    - Camera.x,
                    this.posY - Camera.y + GameScreen.headerHeight, 0);
        }
    }

    /**
     * Chooses sprite variant 0 or 1 for this team. Team 0 uses 0 when its variant matches
     * playerSide. Team 1 uses 0 when its variant matches enemySide, unless both sides are equal;
     * then the rule flips, so with both sides 0 a team-1 variant-0 unit uses 1 and stays distinct
     * from the player. Other teams use 0.
     */
    private void applyFrame(Sprite sprite) {
        int side = 0;
        if (this.team == 0) {
            if (this.variant == World.playerSide) {
                side = 0;
            } else {
                side = 1;
            }
        } else if (this.team == 1) {
            if (World.playerSide != World.enemySide) {
                if (this.variant == World.enemySide) {
                    side = 0;
                } else {
                    side = 1;
                }
            } else if (this.variant != World.enemySide) {
                side = 0;
            } else {
                side = 1;
            }
        }
        sprite.setVariant(side);
    }

    /**
     * Recomputes bounds from the current frame and shrinks it by 8 on entries 0, 1 and 2; entry 3
     * is left unchanged.
     */
    private void updateBounds() {
        this.bounds = Painter.computeBounds(this.bounds, this.captureFrame());
        this.bounds[0] += 8;
        this.bounds[2] -= 8;
        this.bounds[1] += 8;
    }

    /**
     * Trains unit abilityIndex at the offset position loaded by init, if the mask bit allows it.
     * Team 0 passes the unit selected in SquadScreen, and other teams pass 0.
     */
    public final void useAbility(int abilityIndex) {
        if ((1 << abilityIndex & this.abilityMask) == 0) {
            return;
        }
        Unit hit;
        if (this.team == 0) {
            hit = World.trainUnit(abilityIndex,
                    this.posX + this.offsetX, this.posY + this.offsetY,
                    (int) this.team, (int) this.offsetZ, (byte) SquadScreen.selectedUnit);
        } else {
            hit = World.trainUnit(abilityIndex,
                    this.posX + this.offsetX, this.posY + this.offsetY,
                    (int) this.team, (int) this.offsetZ, (byte) 0);
        }
        // The cost from stat 10 is deducted and the count raised only when training succeeded.
        if (hit != null) {
            if (this.team == 0) {
                World.energyA -= World.getUnitStat(abilityIndex, 10);
                World.statCounts[2]++;
            } else if (this.team == 1) {
                World.energyB -= World.getUnitStat(abilityIndex, 10);
                World.statCounts[3]++;
            }
        }
    }

    /**
     * Writes ownership over a square of 6-unit cells, from the centre cell minus the radius up to
     * the centre plus the radius minus 1. For example, posX 60 with radius 3 covers columns 7 to
     * 12. The mark is 1 + team when claiming and 0 when releasing; cells above 4 are never
     * changed.
     */
    public final void claimArea(boolean claim) {
        int cellX = this.posX / 6;
        int cellY = this.posY / 6;
        int radius = World.statFor((int) this.variant,
                (int) this.type, 8);
        // Types 5 and 6 do not claim ground, but they still release it when called with false.
        if (this.type != 5 && this.type != 6 || !claim) {
            int mark = 1 + (int) this.team;
            if (!claim) {
                mark = 0;
            }
            for (int row = cellY - radius; row < cellY + radius; ++row) {
                for (int col = cellX - radius; col < cellX + radius; ++col) {
                    if (Grid.getCell(col, row) > 4)
                        continue;
                    Grid.setCell(col, row, mark);
                }
            }
        }
    }

    /**
     * Applies a hit scaled by armour, records the hit time, credits the attacker with experience
     * and moves the unit to phase 2 at zero health.
     */
    public final void takeDamage(int damage, int attackType, int attackerId) {
        World.noteCombat();
        if (this.team == 0) {
            if (this.alertTimer < 0) {
                this.justAttacked = false;
            }
            this.alertTimer = 30;
            // When cheat 3 is active, team-0 units return here and take no damage.
            if (GameScreen.isCheatActive(3)) {
                return;
            }
        } else {
            this.justAttacked = true;
        }
        int loss;
        int scaled;
        // The factor is in 64ths: 20 damage with a factor of 96 gives 1920 >> 6 = 30 lost.
        loss = (scaled = damage * Unit.damageFactors[attackType][this.armorClass]) >> 6;
        // A unit already at zero health takes no further change.
        if (this.health > 0) {
            this.health = (short) (this.health - loss);
            // Both timestamps restart, so regeneration again needs the full 8000 wait.
            this.lastHitTime = com.ea.sdk.i.a();
            this.lastRegenTime = com.ea.sdk.i.a();
            BattleUnit attacker;
            if ((attacker = World.findEntity(attackerId)) != null && attacker.state == 5) {
                Unit striker;
                (striker = (Unit) attacker).addExperience(this.health, (int) this.variant,
                        (int) 6, (int) this.type);
            }
            // Health is clamped to 0 and the unit enters phase 2 once. setPhase does nothing if it
            // is already in phase 2.
            if (this.health <= 0) {
                if (attacker != null
                        && (attacker.state == 114 || attacker.state == 106
                        || attacker.state == 110 || attacker.state == 111)
                        && this.team == 1) {
                    ItemListScreen.countAchievement17(false);
                }
                this.health = 0;
                this.setPhase(2);
                return;
            }
            // Below half health, units other than type 6 switch to damage frame 43 + type (45 for
            // type 2) and start fleeing.
            if (this.health < this.maxHealth >> 1 && this.type != 6) {
                this.setFrame(43 + this.type);
                this.fleeing = true;
            }
        }
    }

    /**
     * Called each phase-1 step. Most units fire when workCounter passes workTime. A variant-1 type
     * 5 first locks on, gathering nearby charged units of the same kind into a volley, and fires
     * on a later step.
     */
    private void tryFire() {
        if (this.type == 5 && this.variant == 1) {
            // workTime - 9 + 1 is the charge point: with workTime 30, locking starts once
            // workCounter passes 22. Locking sets workCounter back to 22, and firing waits until
            // it passes 30.
            if (this.workCounter > this.workTime - 9 + 1 && this.targetId != -1
                    && !this.lockedOn) {
                int other;
                Building candidate;
                int distSq;
                // Locks only at the start of an overlay cycle, so the overlay animation lines up
                // with the lock.
                if (this.effectPhase != 0) {
                    return;
                }
                this.volleySize = 1;
                int sightSquared;
                int radiusSq = (sightSquared = World.abilityParam(this.sightRange, 3))
                        * sightSquared;
                // pull nearby ready units of the same kind into this volley
                if (World.countOf(6, 5, (int) this.team) > 1) {
                    // Entities in used slots 64 to 159 are read as Building. A candidate must be a
                    // living variant-1 type 5 of the same team, other than this unit, and strictly
                    // inside the squared radius.
                    for (other = 64; other < 160; ++other) {
                        if (World.slotUsed[other] != 1)
                            continue;
                        if ((candidate = (Building) World.entityAt(other)).type != 5
                                || candidate.variant != 1
                                || candidate.health <= 0
                                || candidate.getKey() == this.getKey()
                                || candidate.team != this.team
                                || (distSq = (candidate.posX - this.posX)
                                        * (candidate.posX - this.posX)
                                        + (candidate.posY - this.posY)
                                        * (candidate.posY - this.posY)) >= radiusSq)
                            continue;
                        int leaderKey = this.getKey();
                        Building rival = candidate;
                        BattleUnit rivalTarget = World
                                .findEntity(candidate.targetId);
                        BattleUnit rivalLock = World
                                .findEntity(rival.lockTargetId);
                        boolean locked;
                        // Only a charged candidate with no live target and no existing lock is
                        // recruited.
                        if (rival.workCounter >= rival.workTime - 9 + 1
                                && (rivalTarget == null || rival.targetId == -1)
                                && rivalLock == null) {
                            // Recruits are forced straight into phase 1 without going through
                            // setPhase, and they aim at this unit's key through lockTargetId.
                            rival.phase = 1;
                            rival.updateSprite();
                            rival.updateBounds();
                            rival.lockTargetId = leaderKey;
                            rival.lockedOn = true;
                            rival.effectPhase = 0;
                            rival.workCounter = rival.workTime - 9 + 1;
                            rival.volleySize = 1;
                            locked = true;
                        } else {
                            locked = false;
                        }
                        if (!locked) continue;
                        // Counts the recruits, so a volley of three ends with volleySize 3.
                        volleySize += 1;
                    }
                }
                this.workCounter = this.workTime - 9 + 1;
                this.lockedOn = true;
                return;
            }
            // Fires at the unit's own target, or else at the leader it is locked to; flag 16384
            // holds fire without resetting the charge.
            if (this.workCounter > this.workTime) {
                if ((this.flags & 16384) == 0) {
                    this.workCounter = 0;
                    this.lockedOn = false;
                    this.setIdleAnim();
                    if (this.targetId != -1) {
                        this.attack(this.team, this.sightRange, this.spawnType,
                                this.targetId, this.posX, this.posY);
                    } else if (this.lockTargetId != -1) {
                        this.attack(this.team, this.sightRange, this.spawnType,
                                this.lockTargetId, this.posX, this.posY);
                    }
                    this.lockTargetId = -1;
                    return;
                }
            } else if (this.isFrameDone()) {
                this.updateSprite();
                return;
            }
        } else if (this.workCounter > this.workTime) {
            if ((this.flags & 16384) == 0) {
                this.workCounter = 0;
                this.setIdleAnim();
                this.attack(this.team, this.sightRange, this.spawnType,
                        this.targetId, this.posX, this.posY);
                return;
            }
        } else if (this.isFrameDone()) {
            this.updateSprite();
        }
    }

    /**
     * Switches phase and applies the entry work for the new phase; calling it with the current
     * phase does nothing. Phases 0, 1 and 3 reset counter and the sprite, while phases 2 and 4
     * unregister the unit.
     */
    public final void setPhase(int newPhase) {
        if (this.phase == newPhase) {
            return;
        }
        switch (this.phase) {
        case 1: {
            this.lockedOn = false;
            break;
        }
        }
        this.renderMode = 3;
        // Clears flag 2048 on every change; only phases 2 and 4 set it again.
        this.flags &= (short) (65535 ^ 2048);
        switch (newPhase) {
        case 0: {
            this.counter = 0;
            this.updateSprite();
            this.updateBounds();
            break;
        }
        case 1: {
            this.counter = 0;
            this.updateSprite();
            this.updateBounds();
            break;
        }
        // Death: shows frame 33 + type (33 to 42 for types 0 to 9), zeroes health, frees the site
        // entry, removes the unit from the counts and spawns a burst that depends on type. Each
        // case sets phase itself because it returns early.
        case 2: {
            int idleSprite;
            this.renderMode = 3;
            this.flags |= 2048;
            Building self = this;
            idleSprite = 0;
            switch (self.type) {
            case 0: {
                idleSprite = 33;
                break;
            }
            case 1: {
                idleSprite = 34;
                break;
            }
            case 2: {
                idleSprite = 35;
                break;
            }
            case 3: {
                idleSprite = 36;
                break;
            }
            case 4: {
                idleSprite = 37;
                break;
            }
            case 5: {
                idleSprite = 38;
                break;
            }
            case 6: {
                idleSprite = 39;
                break;
            }
            case 7: {
                idleSprite = 40;
                break;
            }
            case 8: {
                idleSprite = 41;
                break;
            }
            case 9: {
                idleSprite = 42;
                break;
            }
            }
            if (self.frame != idleSprite) {
                self.setFrame(idleSprite);
            }
            this.updateBounds();
            if (this.health > 0) {
                this.health = 0;
            }
            if (this.slotIndex >= 0 && this.slotIndex < Movement.slotCount * 5) {
                Movement.siteData[this.slotIndex + 4] = 48;
            }
            World.unregisterUnit(6, this.type, (int) this.team);
            if (this.team == 0) {
                --World.buildingCountA;
            }
            if (this.team == 1) {
                --World.buildingCountB;
            }
            switch (this.type) {
            case 0: {
                this.spawnBurst(7, 30, 0, 0, 0);
                this.phase = newPhase;
                return;
            }
            case 5: {
                this.spawnBurst(1, 0, 0, 0, 0);
                this.spawnBurst(1, 0, 0, -25, 1);
                this.phase = newPhase;
                return;
            }
            case 6: {
                this.spawnBurst(1, 0, 0, 0, 0);
                this.phase = newPhase;
                return;
            }
            default: {
                this.spawnBurst(5, 25, 0, 0, 0);
                this.phase = newPhase;
                return;
            }
            }
        }
        case 3: {
            // counter restarts so that phase 3 blinks for 15 steps before think moves the unit to
            // phase 2.
            this.counter = 0;
            this.updateSprite();
            this.updateBounds();
            break;
        }
        // Removes the unit from counts without a death frame or burst. The refund and bonus happen
        // later in finishRemoval(true).
        case 4: {
            this.renderMode = 3;
            this.flags |= 2048;
            World.unregisterUnit(6, this.type, (int) this.team);
            if (this.team == 0) {
                --World.buildingCountA;
            }
            if (this.team == 1) {
                --World.buildingCountB;
            }
        }
        }
        this.phase = newPhase;
    }

    /**
     * Called by think every step in phase 2 or 4, and does nothing until the current frame
     * finishes. It then undoes init's power changes, updates the statistics, refunds on instant
     * removal and removes the unit from World.
     */
    private void finishRemoval(boolean instant) {
        if (this.isFrameDone()) {
            int amount = World.statFor((int) this.variant, this.type,
                    16);
            // Type 1 hands its stat-16 amount back to the power supply, undoing the deduction in
            // init. A positive amount is also taken back off the power demand.
            if (this.type == 1) {
                if (this.team == 0) {
                    World.powerSupplyA += amount;
                } else if (this.team == 1) {
                    World.powerSupplyB += amount;
                }
            }
            if (this.team == 0) {
                if (amount > 0) {
                    World.powerDemandA -= amount;
                }
                int remaining;
                if ((remaining = World.countOf(6, this.type,
                        (int) this.team)) == 0) {
                    SquadScreen.rebuildSlotItems();
                }
                // Only a destroyed unit counts here; an instant removal does not.
                if (!instant) {
                    World.statCounts[5]++;
                }
            } else if (this.team == 1) {
                if (amount > 0) {
                    World.powerDemandB -= amount;
                }
                if (!instant) {
                    World.statCounts[4]++;
                }
            }
            // Instant removal refunds 65% of stat 15, rounded down: 200 returns 130.
            if (instant) {
                int bonus = World.statFor((int) this.variant,
                        this.type, 15) * 65 / 100;
                if (this.team == 0) {
                    World.energyA += bonus;
                } else if (this.team == 1) {
                    World.energyB += bonus;
                }
            }
            World.remove(this);
            Building self = this;
            int sound;
            // The value selects the effect frame: -1 for type 2 means no effect, 0 for types 5 and
            // 6 and 10 for all others.
            switch (self.type) {
            case 2: {
                sound = -1;
                break;
            }
            case 5:
            case 6: {
                sound = 0;
                break;
            }
            default: {
                sound = 10;
            }
            }
            int soundId;
            // The effect and the blocking update happen only for destruction, not for instant
            // removal; Sprite.frameBounds is passed to Grid.updateBlocking right after
            // computeBounds on the burst sprite.
            if ((soundId = sound) != -1 && !instant) {
                World.addEffect(this.posX, this.posY, 2,
                        soundId, (int) 0, (int) 1);
                Sprite burst;
                (burst = EntityTable.entities[2]).computeBounds(soundId, this.posX,
                        this.posY, 0);
                Grid.updateBlocking(Sprite.frameBounds);
                return;
            }
        }
    }

    /**
     * Sets the base frame for the type: types 0 to 5 use frames 0 to 5, type 6 uses 6 + facing,
     * types 7 to 9 use 14 to 16, and any other type uses 0.
     */
    public final void updateSprite() {
        int spriteIndex;
        spriteIndex = 0;
        switch (this.type) {
        case 0: {
            spriteIndex = 0;
            break;
        }
        case 1: {
            spriteIndex = 1;
            break;
        }
        case 2: {
            spriteIndex = 2;
            break;
        }
        case 3: {
            spriteIndex = 3;
            break;
        }
        case 4: {
            spriteIndex = 4;
            break;
        }
        case 5: {
            spriteIndex = 5;
            break;
        }
        case 6: {
            spriteIndex = 6 + this.facing;
            break;
        }
        case 7: {
            spriteIndex = 14;
            break;
        }
        case 8: {
            spriteIndex = 15;
            break;
        }
        case 9: {
            spriteIndex = 16;
            break;
        }
        }
        this.setFrame(spriteIndex);
    }

    /**
     * Sets the firing frame, 25 + facing for type 6 and 17 + facing for every other type. It is
     * set only when the frame differs, so a frame already playing is not restarted.
     */
    private void setIdleAnim() {
        int idle;
        idle = 17;
        switch (this.type) {
        case 5: {
            idle = 17;
            break;
        }
        case 6: {
            idle = 25;
            break;
        }
        }
        if (this.frame != idle + this.facing) {
            this.setFrame(idle + this.facing);
        }
    }
}
