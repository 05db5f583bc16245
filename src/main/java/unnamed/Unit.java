/*
 * Drives one battlefield unit through its life. readData takes five bytes, init loads the type's
 * stats from its 28-value row in World.unitTable and picks sprites, and spawn registers the unit
 * and starts a guard order at its spot. Each tick, update runs the timers, then a phase state
 * machine, then the current order, which decides which phase comes next. The phases are 0 idle, 1
 * stepping along a path, 2 turning to a target, 3 dying, 4 dead, 5 waiting for a path, 6
 * interacting, 7 firing, and 8 hidden before evicting a target. Phase changes go through setPhase
 * and, after spawn, order changes go through setOrder; moveTo asks PathFinder for a path and parks
 * the unit in phase 5 until waypoints arrive. takeDamage applies the damageFactors table, shields,
 * stun and kill bookkeeping, while draw and drawOverlay render the body, turret layer and status
 * bars.
 */
package unnamed;

import java.io.IOException;

/**
 * Position, facing, flags, phase, counter and params come from BattleUnit. params[0..1] hold the
 * pixel the unit is stepping to, and params[2..3] hold the guard home, which is -1 when no guard
 * order is active.
 */
public final class Unit extends BattleUnit {
	
	// damage multiplier by attack type (row) and armour class (column)
	// an entry of 64 means normal damage
	public static final int[][] damageFactors = { 
		{ 64, 32, 16, 16 }, 
		{ 32, 64, 32, 64 }, 
		{ 16, 64, 32, 16 }, 
		{ 64, 64, 64, 64 }, 
		{ 64,  0,  0,  0 }};
	
	// metadata
	byte type, team; short health;
	/**
	 * Repair never raises health above this. The health bar scales to whichever is larger, health
	 * or maxHealth.
	 */
	private short maxHealth;
	/**
	 * Pixels stepped per tick. update cuts it to 30% while stunned and to 50% while cooldown is
	 * positive; the cooldown check comes second, so it wins when both apply.
	 */
	private short speed;
	/**
	 * Manhattan radii. sightRange limits fog reveal and target scans. Under a guard order,
	 * leashRange drops a chase that strays too far from home and sends an idle unit back once it
	 * is more than half the leash away.
	 */
	private int sightRange, leashRange;
	/**
	 * Manhattan distance within which the unit may fire. Each check also needs line of sight over
	 * 10 cells, or 16 cells for rangedAttack units.
	 */
	public int attackRange;
	/**
	 * startAttack only begins once reloadTimer exceeds this value. update caps reloadTimer at
	 * twice this value.
	 */
	private int reloadTime;
	/**
	 * damageType is passed to attack() and is used as the row of damageFactors. Repair fires every
	 * 14 * damageInterval ticks, so an interval of 2 repairs about every 29 ticks.
	 */
	private int damage, damageType; byte level; private byte damageInterval;
	private int xpToNextLevel, xp;
	/**
	 * The two level bonuses are percentages per level that addExperience applies on promotion.
	 * Repair needs level >= repairMinLevel, unless World.countOf(13, 2, team) is positive.
	 */
	private short levelDamageBonus, levelCooldownBonus, repairRate, repairMinLevel;
	byte faction;
	/**
	 * rangedAttack comes from column 18 being 1. init clears canAttack for types 4, 8, 10, 11, 13
	 * and 14, which stops the retarget scans and the shooting while moving.
	 */
	private boolean rangedAttack, canAttack;
	
	// generic rendering/state
	boolean showHealth, damageFlash;
	/**
	 * Set only for types 1 and 3. These have a second sprite layer with its own direction
	 * (animDirection), which must line up with the target before they fire.
	 */
	boolean hasAnimation;
	byte animDirection;
	/**
	 * animTicks counts down to the next turret frame, and 0 stops the layer. Bit 0x20 in animFlags
	 * marks a finished or wrapped sequence, and bit 0x800 holds the last frame instead of looping.
	 */
	private int animFlags, animSpriteSet, animSeq, animFrame, animTicks;
	/**
	 * Filled by Painter.computeBounds. bounds[1] is the top edge used to place the bars, and
	 * bounds[2] - bounds[0] is the width used to size the selection ellipse.
	 */
	int[] bounds;
	/**
	 * Collision radius used by avoidCrowding: 5 by default, 8 for the larger types.
	 */
	private byte radius;
	
	// state payload
	int targetId;
	// way points are stored in reverse, index 0 is the destination
	public byte[] waypoints; private int pathId; 
	/**
	 * Index of the x entry of the pair being walked toward, so pairs are used from high index down
	 * to 0. It is -1 when there is no path. Entries are 6-pixel cells, converted with *6+3: cell
	 * 10 becomes pixel 63.
	 */
	public int waypointIndex; 
	// current order
	int order;
	
	/**
	 * Only drawn for a move order (order 2); every setOrder resets both to -1.
	 */
	private short cursorX, cursorY;
	
	/**
	 * takeDamage sets alerted for non-player units. For team 0 it clears alerted only while
	 * alertCooldown is negative, and then sets the cooldown to 30.
	 */
	boolean alerted;
	byte alertCooldown;
	byte spareByte;
	/**
	 * retargetTimer counts down to the next findTarget scan. It is reset to 2 after a scan and to
	 * 6 after a target is lost, which delays the guard unit's walk home.
	 */
	private short retargetTimer, repairTimer;
	/**
	 * Type 5 builds this charge by 1 per idle tick up to 16. Entering phases 1, 2, 3 or 6, or
	 * taking a hit, resets it to 0. At 16 the sprite variant switches and an icon is drawn.
	 */
	short specialCharge;
	/**
	 * startAttack sets this to -1. update then raises it by 1 per living tick, and the per-type
	 * firing in phase 7 keys on its value.
	 */
	private short reloadTimer;
	short cooldown; // while positive, movement runs at half speed
	/**
	 * Set by startAttack when the attack began while moving. Phase 7 keeps stepping while it is
	 * set, and afterwards returns to phase 1 rather than to phase 2.
	 */
	private boolean pendingMove;
	/**
	 * lockedByUnit other than -1 hides the unit and makes it unselectable. For type 11, linkedUnit
	 * is -1 for no link, -2 to hit the target directly, or the key of the next unit in the chain.
	 * carryAmount is pooled chain damage. stunTimer is set to 64 by heavy hits. A nonzero immunity
	 * blocks both stunning and the stun countdown.
	 */
	int lockedByUnit; short buildTime; int linkedUnit, carryAmount; short stunTimer; byte immunity;
	/** Extra damage for the next chain hit; chainPercent of a chain hit passes on to each jump. */
	int bonusDamage, chainPercent;
	/** The last status effect that hit this unit; rendered is cleared when it is picked as a target. */
	byte statusEffect; boolean rendered;
	/**
	 * A disabled unit ignores damage, cannot be overrun and shows a jam icon and jam bar.
	 */
	boolean disabled, hidden;
	/**
	 * Records whether the phase being left was movement, or aiming while pendingMove was set. Type
	 * 12 uses it to pick its alternative death frames.
	 */
	private boolean wasEngaged;
	/**
	 * shieldValue is -1 when there is no shield, otherwise 0 to 30. The shield exists while
	 * hitTimer is below 42. Type 13 units reset allies' hitTimer to 0. shieldTick adds 3 shield
	 * every 14 ticks. flashTimer is set to 4 by a hit and picks the flashing shield icon.
	 */
	private byte shieldValue, hitTimer, shieldTick, flashTimer;
	int upkeep; short popCost;
	
	/**
	 * The site id of the patrol order (order 8). waitTicks is loaded from that site's data and
	 * counts down while the unit is idle there.
	 */
	private int targetSite;
	private int waitTicks;
	/**
	 * Set when one of the listed types is killed by a type 2 or 11 unit or by a type 5 building.
	 * The body is then no longer drawn, and dying spawns an effect instead of showing a death
	 * frame.
	 */
	private boolean drainedTarget = false;
	/**
	 * Set on a unit crushed by overrunEnemies. Phase 3 then leaves a directional effect at its
	 * position.
	 */
	private boolean pendingSplash = false;
	public boolean drawTargetLine = false;
	/**
	 * Always true for team 0. Other teams are active only while World.visibleArea of the current
	 * frame is at least 40.
	 */
	public boolean active;
	
	/**
	 * clear runs before any data load, so every field starts from a known unassigned value.
	 */
	public Unit(int id) {
		super(id);
		clear();
	}

	/**
	 * Returns the object to an unassigned state so the slot can be reused. type -1 means no unit
	 * type. state 5 marks the entity as a Unit, which other code checks before casting.
	 */
	public final void clear() {
		recordId = 0;
		type = -1;
		team = 0;
		facing = 0;
		alerted = false;
		alertCooldown = -1;
		health = 0;
		maxHealth = 0;
		speed = 0;
		hasAnimation = false;
		canAttack = false;
		showHealth = false;
		faction = 0;
		animSpriteSet = -1;
		animSeq = -1;
		animFrame = -1;
		animTicks = -1;
		state = 5;
		bounds = null;
		params = null;
		waypoints = null;
		// The old arrays are dropped just before this call, so they can be collected before the
		// new ones are allocated.
		System.gc();
		bounds = new int[4];
		params = new short[4];
		pendingMove = false;
		targetId = -1;
		order = 0;
		// Room for 32 cell pairs.
		waypoints = new byte[64];
		pathId = -1;
		waypointIndex = -1;
		cursorX = -1;
		cursorY = -1;
		lockedByUnit = -1;
		level = 0;
		damageInterval = 1;
		xpToNextLevel = 1;
		xp = 0;
		levelDamageBonus = 0;
		levelCooldownBonus = 0;
		repairRate = 0;
		repairMinLevel = 0;
		repairTimer = 0;
		rangedAttack = false;
		buildTime = 0;
		reloadTimer = 0;
		linkedUnit = -1;
		carryAmount = 0;
		stunTimer = 0;
		immunity = 0;
		hidden = false;
		disabled = false;
		wasEngaged = false;
		shieldValue = -1;
		hitTimer = 42;
		shieldTick = 0;
		flashTimer = 0;
		upkeep = 0;
		flags = 0;
		targetSite = -1;
		waitTicks = 0;
	}

	/**
	 * Resets only level, xp, reload, chain link, disabled and upkeep. Stats that came from the
	 * unit table are kept.
	 */
	public final void resetProgress() {
		level = 0;
		xp = 0;
		reloadTimer = 0;
		linkedUnit = -1;
		disabled = false;
		upkeep = 0;
	}

	/**
	 * Reads five bytes in this fixed order. Stats are not loaded here; init must be called
	 * afterwards.
	 */
	public final void readData(final com.ea.sdk.a dataReader) throws IOException {
		showHealth = false;
		type = (byte) dataReader.read();
		team = (byte) dataReader.read();
		facing = (byte) dataReader.read();
		faction = (byte) dataReader.read();
		level = (byte) dataReader.read();
	}

	/**
	 * Requires type to be set, as by readData. Every stat comes from the type's row of 28 values;
	 * for type 3 the row starts at index 84.
	 */
	public final void init() {
		// every unit type has a row of 28 values in the unit table
		final int typeOffset = type * 28;
		health = (this.maxHealth = World.unitTable[typeOffset]);
		speed = World.unitTable[typeOffset + 1];
		sightRange = World.unitTable[typeOffset + 2];
		leashRange = World.unitTable[typeOffset + 3];
		attackRange = World.unitTable[typeOffset + 4];
		reloadTime = World.unitTable[typeOffset + 5];
		// Column 7 (armour) is not copied here; takeDamage reads it straight from the table.
		damageType = World.unitTable[typeOffset + 8];
		damage = World.unitTable[typeOffset + 6];
		xp = 0;
		xpToNextLevel = World.unitTable[typeOffset + 12];
		levelDamageBonus = World.unitTable[typeOffset + 13];
		levelCooldownBonus = World.unitTable[typeOffset + 14];
		repairRate = World.unitTable[typeOffset + 15];
		repairMinLevel = World.unitTable[typeOffset + 16];
		damageInterval = (byte) World.unitTable[typeOffset + 17];
		buildTime = World.unitTable[typeOffset + 22];
		chainPercent = World.unitTable[typeOffset + 25];
		upkeep = World.unitTable[typeOffset + 26];
		rangedAttack = (World.unitTable[typeOffset + 18] == 1);
		popCost = World.unitTable[typeOffset + 27];		
		counter = 0;
		retargetTimer = 0;
		repairTimer = 0;
		specialCharge = 0;
		cooldown = 0;
		hasAnimation = false;
		canAttack = true;
		showHealth = false;
		radius = 5;
		hidden = false;
		drawTargetLine = false;
		lockedByUnit = -1;
		World.applyFaction(this, this.faction);
		
		// Chooses the body sprite set per type. Types 1 and 3 also get the turret layer, facing
		// the same way as the hull. A type not listed keeps whatever spriteSet it already had.
		switch (type) {
			case 0: {
				spriteSet = 9;
				break;
			}
			case 1: {
				hasAnimation = true;
				spriteSet = 10;
				animSpriteSet = 10;
				animDirection = facing;
				radius = 8;
				break;
			}
			case 2: {
				spriteSet = 17;
				break;
			}
			case 3: {
				hasAnimation = true;
				spriteSet = 21;
				animSpriteSet = 21;
				animDirection = facing;
				radius = 8;
				break;
			}
			case 4: {
				canAttack = false;
				spriteSet = 16;
				break;
			}
			case 5: {
				spriteSet = 18;
				break;
			}
			case 6: {
				spriteSet = 19;
				break;
			}
			case 7: {
				spriteSet = 20;
				break;
			}
			case 8: {
				spriteSet = 22;
				canAttack = false;
				radius = 8;
				break;
			}
			case 9: {
				spriteSet = 28;
				break;
			}
			case 10: {
				spriteSet = 31;
				canAttack = false;
				break;
			}
			case 11: {
				spriteSet = 33;
				canAttack = false;
				linkedUnit = -1;
				radius = 8;
				break;
			}
			case 12: {
				spriteSet = 34;
				break;
			}
			case 13: {				
				spriteSet = 35;
				canAttack = false;
				radius = 8;
				break;
			}
			case 14: {				
				spriteSet = 38;
				canAttack = false;
				linkedUnit = -1;
				radius = 8;
				break;
			}
		}
		damageFlash = false;
		pathId = -1;
		waypointIndex = -1;
		alerted = false;
		alertCooldown = -1;
		pendingMove = false;
		// Starting one tick past reloadTime lets the first startAttack go through straight away,
		// since it requires reloadTimer > reloadTime.
		reloadTimer = (short) (reloadTime + 1);
		linkedUnit = -1;
		carryAmount = 0;
		stunTimer = 0;
		immunity = 0;
		disabled = false;
		wasEngaged = false;
		drainedTarget = false;
		pendingSplash = false;
	}

	/**
	 * Sets order to -1 so that setOrder's switch for leaving the old order does nothing.
	 * setOrder(0, ...) then falls into its default branch, which makes this a guard order at the
	 * spawn point.
	 */
	public final void spawn() {
		order = -1;
		World.registerUnit(5, type, team);
		if (team == 0) {
			World.playerUnitCount++;
		}
		if (team == 1) {
			World.enemyUnitCount++;
		}
		setOrder(0, -1, -1, -1);
		revealSight();
		Movement.updatePosition(this, posX, posY);
		shieldValue = -1;
		hitTimer = 42;
		shieldTick = 0;
		flashTimer = 0;
		if (World.doubleSightMode) {
			// In doubleSightMode the doubled sight also becomes the attack range, and the leash is
			// removed; a sight of 60 gives 120 for both. Each call doubles it again.
			attackRange = (sightRange <<= 1);
			leashRange = 0;
		}
		active = true;
	}

	/**
	 * Order of work each tick: visibility, a full skip when flag 8 is set, timers for living
	 * units, the phase state machine, the sprite and turret frame advance, and finally the order
	 * logic.
	 */
	public final void update() {
		if (team == 0) {
			active = true;
		} else if (World.visibleArea(captureFirstFrame()) >= 40) {
			active = true;
		} else {
			active = false;
		}
		if ((flags & 8) != 0) {
			return;
		}
		// Phases 3 and 4 are dying and dead, so reload, repair, stun, cooldown and shields freeze
		// there.
		if (phase != 3 && phase != 4) {
			++reloadTimer;
			// Keeps reloadTimer no higher than 2 * reloadTime; with reloadTime 20 it stays at 40
			// or below.
			if (reloadTimer > reloadTime << 1) {
				reloadTimer = (short) (reloadTime << 1);
			}
			++repairTimer;
			// The timer passes 14 * damageInterval, and then each successful repair adds
			// repairRate * 2. With repairRate 3 at 55 of 60 health, the unit gets 6 points and is
			// capped at 60.
			if (repairTimer > 14 * damageInterval) {
				if ((level >= repairMinLevel || World.countOf(13, 2, team) > 0) && health < maxHealth && health > 0) {
					health += repairRate << 1;
					if (health > maxHealth) {
						health = maxHealth;
					}
				}
				repairTimer = 0;
			}
			// The countdown pauses while immunity is set. When it reaches 0, refreshFrame swaps
			// the stunned idle or move frame back to the normal one.
			if (stunTimer > 0 && immunity == 0) {
				--stunTimer;
				if (stunTimer == 0) {
					refreshFrame();
				}
			}
			--cooldown;
			if (cooldown < 0) {
				cooldown = 0;
			}
			if (hitTimer < 42) {
				++hitTimer;
			}
			// The shield appears at 0 while hitTimer is below 42 and is removed once hitTimer
			// reaches 42. Regrowth is 3 per 14 ticks: from 0 it reaches the 30 cap after 140
			// ticks.
			if (shieldValue >= 0) {
				if (hitTimer == 42) {
					shieldValue = -1;
				}
			} else if (hitTimer < 42) {
				shieldValue = 0;
			}
			++shieldTick;
			if (shieldTick >= 14 && shieldValue >= 0) {
				shieldValue += 3;
				if (shieldValue > 30) {
					shieldValue = 30;
				}
				shieldTick = 0;
			}
			
			// type 13 keeps the shields of nearby allies up
			if (type == 13 && hitTimer > 7) {
				// Scans all 64 slots for living same-team units within a squared distance of
				// 10000, that is within 100 pixels. If this unit is in a slot, its own hitTimer
				// also resets, so the scan repeats about every 8 ticks.
				for (int i = 0; i < 64; ++i) {
					Unit entry;
					if (World.slotUsed[i] == 1 && (entry = (Unit) World.entityAt(i)) != null && entry.health > 0 && entry.team == team) {
						final int distSq = (posX - entry.posX) * (posX - entry.posX) + (posY - entry.posY) * (posY - entry.posY);
						if (distSq < 10000) {
							entry.hitTimer = 0;
						}
					}
				}
			}
			
		}
		// Phase logic. A break here leaves only the phase switch, so the frame advance and the
		// order logic below still run this tick.
		switch (phase) {
			case 0: {
				switch (type) {
					case 5: {
						if ((flags & 0x100) != 0x0) {
							break;
						}
						++specialCharge;
						if (specialCharge > 16) {
							specialCharge = 16;
							break;
						}
						break;
					}
				}
				alignTurret();
				if (stunTimer != 0) {
					break;
				}
				// Stunned units skip the idle count, so they never start the idle animation.
				++counter;
				// Idle starts counter at -100..-200. At 50 a one-shot idle animation (frame 11,
				// held by 0x800) plays; once it finishes, the count restarts negative.
				if (counter == 50) {
					if ((flags & 0x100) != 0x0) {
						break;
					}
					switch (type) {
						case 0:
						case 2:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 14: {
							flags |= 0x800;
							Painter.random(2);
							setFrame(11);
							break;
						}
					}
				}
				else if (counter > 50 && isFrameDone()) {
					counter = -Painter.randomRange(100, 200);
					showIdleFrame();
					break;
				}
				break;
			}
			case 1: {
				boolean shouldUpdates = true;
				if (hasAnimation) {
					// Turret units first turn the hull toward the waypoint, one step per tick, and
					// only move once it faces the waypoint.
					final int dx = params[0] - posX, dy = params[1] - posY;
					if (Math.abs(dx) + Math.abs(dy) > 4) {
						final byte targetFacing = BattleUnit.directionFacing(dx, dy);
						if (targetFacing != facing) {
							facing = BattleUnit.turnToward(targetFacing, facing);
							showMoveFrame();
							// the hull turns first and moves only once it faces the way point
							if (targetFacing != facing) {
								shouldUpdates = false;
							}
						}
					}
				}
				if (shouldUpdates) {
					revealSight();
					final int oldX = posX;
					final int oldY = posY;
					// With speed 10, a stunned unit moves 3 pixels and a cooling-down unit moves
					// 5; cooldown is checked last, so 5 wins when both apply.
					int moveCost = speed;
					if (stunTimer > 0) {
						moveCost = 30 * speed / 100;
					}
					if (cooldown > 0) {
						moveCost = 50 * speed / 100;
					}
					// A nonzero result means the path ended or the next point is blocked, so the
					// unit goes idle. Overrun and the position update still run with the pre-step
					// coordinates.
					if (step(moveCost) != 0) {
						setPhase(0);
						overrunEnemies();
						Movement.updatePosition(this, oldX, oldY);
						break;
					}
					showMoveFrame();
					overrunEnemies();
					Movement.updatePosition(this, oldX, oldY);
				}
				// Fires while moving. A turret unit turns its turret toward the target. A unit
				// without a turret skips the shot when its facing is more than 2 steps off.
				// startAttack(true) keeps the unit walking during the attack.
				if (canAttack && stunTimer == 0 && targetId != -1) {
					final BattleUnit targetUnit = World.findEntity(targetId);
					if (targetUnit != null && targetUnit.getHealth() > 0) {
						final int dx = targetUnit.posX - posX;
						final int dy = targetUnit.posY - posY;
						int maxDist = 10;
						if (rangedAttack) {
							maxDist = 16;
						}
						if (Math.abs(dx) + Math.abs(dy) <= attackRange && Grid.hasLineOfSight(this, targetUnit, maxDist)) {
							final byte targetFacing = BattleUnit.directionFacing(dx, dy);
							if (targetFacing != facing || (hasAnimation && targetFacing != animDirection)) {
								if (hasAnimation) {
									animDirection = BattleUnit.turnToward(targetFacing, animDirection);
									showMoveFrame();
								} else if (Math.abs(facing - targetFacing) > 2) {
									break;
								}
							}
							if (isFrameDone()) {
								if (hasAnimation) {
									if (animDirection == targetFacing) {
										startAttack(true);
									}
								} else {
									startAttack(true);
								}
							}
							break;
						}
						if (shouldUpdates) {
							alignTurret();
						}
					}
					break;
				}
				if (shouldUpdates) {
					alignTurret();
					break;
				}
				break;
			}
			case 2: {
				// Phase 2 aims at the target. It drops a missing or dead target, and goes idle
				// when the target is out of range or sight, leaving the order logic to decide
				// whether to move.
				final BattleUnit targetUnit = World.findEntity(targetId);
				if (targetUnit == null || targetUnit.getHealth() <= 0) {
					targetId = -1;
					setPhase(0);
					break;
				}
				final int dx = targetUnit.posX - posX;
				final int dy = targetUnit.posY - posY;
				int maxDist = 10;
				if (rangedAttack) {
					maxDist = 16;
				}
				if (Math.abs(dx) + Math.abs(dy) <= attackRange && Grid.hasLineOfSight(this, targetUnit, maxDist)) {
					// Turns one step per tick, by the turret or by the hull. Frame offset 34
					// applies to the turret sequences of types 1 and 3, and offset 60 to the
					// listed foot types while stunned. startAttack(false) starts only once the
					// facing matches.
					final byte targetFacing = BattleUnit.directionFacing(dx, dy);
					if (targetFacing != facing || (hasAnimation && targetFacing != animDirection)) {
						if (hasAnimation) {
							animDirection = BattleUnit.turnToward(targetFacing, animDirection);
						} else {
							facing = BattleUnit.turnToward(targetFacing, facing);
						}
						if ((flags & 0x100) == 0x0) {
							int baseFrameOffset = 0;
							switch (type) {
								case 0:
								case 2:
								case 4:
								case 5:
								case 6:
								case 7:
								case 9:
								case 10:
								case 12: {
									baseFrameOffset = 0;
									if (stunTimer > 0) {
										baseFrameOffset = 60;
										break;
									}
									break;
								}
								case 1:
								case 3: {
									baseFrameOffset = 34;
									break;
								}
								case 8:
								case 13: {
									baseFrameOffset = 0;
									break;
								}
								case 11:
								case 14: {
									baseFrameOffset = 0;
									break;
								}
							}
							if (hasAnimation) {
								if (animSeq != baseFrameOffset + animDirection) {
									setAnimSequence(baseFrameOffset + animDirection);
								}
							} else {
								if (frame != baseFrameOffset + facing) {
									setFrame(baseFrameOffset + facing);
								}
								updateBounds();
							}
						}
					}
					if (hasAnimation) {
						if (animDirection == targetFacing) {
							startAttack(false);
							break;
						}
						break;
					}
					else {
						if (facing == targetFacing) {
							startAttack(false);
							break;
						}
						break;
					}
				}
				else {
					setPhase(0);
					break;
				}
			}
			case 3: {
				// a unit that was overrun leaves a directional effect behind
				if (pendingSplash && subFrame == 1) {
					// The effect faces away from the unit, wrapped into 0..7 and offset by 12.
					// Facing 5 gives 9, which wraps to 1, and the effect type is 13.
					int fxType = facing + 4;
					if (fxType > 7) {
						fxType = fxType - 7 - 1;
					}
					fxType += 12;
					World.addEffect(posX, posY, 2, fxType, 0, 1);
					final Sprite entity = EntityTable.entities[2];
					entity.computeBounds(fxType, posX, posY, 0);
					Grid.updateBlocking(Sprite.frameBounds);
				}
				// Waits for the body frame and, for turret units, also the turret sequence before
				// entering phase 4.
				if (isFrameDone() && (!hasAnimation || (hasAnimation && animSequenceDone()))) {
					setPhase(4);
					break;
				}
				break;
			}
			case 4: {
				// counter was loaded from unit stat 9 when phase 4 began. The unit is removed once
				// its frame is done and that delay has run out. Types 1 and 3 leave effect 8 or 9
				// behind.
				--counter;
				if (isFrameDone() && counter < 0) {
					World.remove(this);
					int fxType2 = -1;
					switch (type) {
						case 1: {
							fxType2 = 8;
							break;
						}
						case 3: {
							fxType2 = 9;
							break;
						}
					}
					if (fxType2 != -1) {
						World.addEffect(posX, posY, 2, fxType2, 0, 1);
						final Sprite entity2 = EntityTable.entities[2];
						entity2.computeBounds(fxType2, posX, posY, 0);
						Grid.updateBlocking(Sprite.frameBounds);
					}
				}
				break;
			}
			case 5: {
				// Polls the request each tick. When it is ready, fetchPath fills waypoints and
				// returns the index of the first pair to walk, and a negative index means an empty
				// path. When it has failed, the unit takes a guard order where it stands.
				final int pathStatus = PathFinder.pollRequest(pathId);
				if (pathStatus == PathFinder.READY) {
					waypointIndex = PathFinder.fetchPath(pathId, waypoints);
					pathId = -1;
					if (waypointIndex >= 0) {
						setMoveTargetFromWaypoint(waypointIndex);
						setPhase(1);
						break;
					}
					
					setPhase(0);
					break;
				}
				else if (pathStatus == PathFinder.FAILED) {
					setOrder(1, -1, -1, -1);
					break;
				}
				else {
					break;
				}
			}
			case 6: {
				// Interaction phase. If the target is gone, the unit steps aside from idle units.
				// Otherwise it waits for the current frame to finish, calls tryInteract once, and
				// returns to guarding.
				final BattleUnit targetUnit = World.findEntity(targetId);
				if (targetUnit == null) {
					targetId = -1;
					if (avoidCrowding()) {
						setOrder(0, -1, -1, -1);
					}
					break;
				}
				if (isFrameDone()) {
					targetUnit.tryInteract(this);
					setPhase(0);
					setOrder(0, -1, -1, -1);
					break;
				}
				break;
			}
			case 7: {
				if (pendingMove) {
					revealSight();
					final int oldX = posX;
					final int oldY = posY;
					int moveCost = speed;
					if (stunTimer > 0) {
						moveCost = 30 * speed / 100;
					}
					if (cooldown > 0) {
						moveCost = 50 * speed / 100;
					}
					if (step(moveCost) != 0) {
						pendingMove = false;
					}
					overrunEnemies();
					Movement.updatePosition(this, oldX, oldY);
				}
				boolean shouldEngage = false;
				int attackFrame = 0;
				// Per-type firing schedule, counted from reloadTimer = -1 and raised once per
				// tick. Type 3 fires at 0 and 2 and ends at 2, two shots over three ticks. Type 8
				// fires at 0, 5 and 10 and ends at 10. Type 11 fires on its attack subframe and
				// sends the damage, plus pooled carryAmount, to its link if it has one. Other
				// types fire once on the frame given by stat 21.
				switch (type) {
					case 3: {
						if (reloadTimer != 2 && reloadTimer != 0) {
							break;
						}
						if (animSeq != 58 + animDirection && (flags & 0x100) == 0x0) {
							setAnimSequence(58 + animDirection);
						}
						attack(team, damageType, damage, targetId, posX, posY);
						if (reloadTimer == 2) {
							shouldEngage = true;
							break;
						}
						break;
					}
					case 8: {
						if (reloadTimer != 5 && reloadTimer != 10 && reloadTimer != 0) {
							break;
						}
						if (frame != 24 + facing && (flags & 0x100) == 0x0) {
							setFrame(24 + facing);
						}
						attack(team, damageType, damage, targetId, posX, posY);
						if (reloadTimer == 10) {
							shouldEngage = true;
							break;
						}
						break;
					}
					case 11: {
						attackFrame = World.getUnitStat(type, 21);
						if (attackFrame < 0) {
							attackFrame = 0;
						}
						if (subFrame == attackFrame) {
							int targetRef = targetId;
							if (linkedUnit >= 0) {
								targetRef = linkedUnit;
							}
							attack(team, damageType, damage + carryAmount, targetRef, posX, posY);
							linkedUnit = -1;
							carryAmount = 0;
						}
						if (isFrameDone()) {
							shouldEngage = true;
							break;
						}
						break;
					}
					default: {
						attackFrame = World.getUnitStat(type, 21);
						if (hasAnimation) {
							if (attackFrame < 0) {
								attackFrame = 0;
							}
							if (animFrame == attackFrame) {
								attack(team, damageType, damage, targetId, posX, posY);
							}
						}
						else {
							if (attackFrame < 0) {
								attackFrame = 0;
							}
							if (subFrame == attackFrame) {
								attack(team, damageType, damage, targetId, posX, posY);
							}
						}
						if ((isFrameDone() && !hasAnimation) || (animSequenceDone() && hasAnimation)) {
							shouldEngage = true;
							break;
						}
						break;
					}
				}
				// Once the attack animation is done, the unit returns to moving if the attack
				// began while moving, otherwise to aiming.
				if (shouldEngage) {
					final short savedReload = reloadTimer;
					if (pendingMove) {
						setPhase(1);
					} else {
						setPhase(2);
					}
					reloadTimer = savedReload;
					break;
				}
				break;
			}
			case 8: {
				// setPhase(8) loaded 20 and set flag 0x10 to hide the unit. After the countdown, a
				// living target gets evictAll, and the guard order that follows clears flag 0x10
				// when order 7 is left.
				--counter;
				if (counter <= 0) {
					final BattleUnit targetUnit = World.findEntity(targetId);
					if (targetUnit != null && targetUnit.getHealth() > 0) {
						targetUnit.evictAll();
					}
					setOrder(1, -1, -1, -1);
					break;
				}
				break;
			}
		}
		if (spriteSet >= 0) {
			advanceFrame();
		}
		// Advances the turret layer. A layer with animTicks 0 is stopped, and a finished sequence
		// with the hold bit set stays on its last frame. Past the end, the layer either holds
		// (0x800) or wraps to frame 0, and in both cases it sets 0x20 so animSequenceDone reports
		// completion.
		if (hasAnimation && animSpriteSet >= 0) {
			if (animTicks != 0 && (animFlags & 0x820) != 0x820) {
				animFlags &= 0xFFFFFFDF;
				--animTicks;
				if (animTicks <= 0) {
					final Sprite entry = EntityTable.entities[animSpriteSet];
					++animFrame;
					if (animFrame >= entry.frameCount(animSeq)) {
						if ((animFlags & 0x800) != 0x0) {
							--animFrame;
						} else {
							animFrame = 0;
						}
						animFlags |= 0x20;
					}
					animTicks = entry.frameDuration(animSeq, animFrame);
				}
			}
		}
		// Order logic: 1 guard, 2 move, 3 attack, 4 enter the target, 6 type-specific interaction,
		// 7 engage, 8 patrol sites. Order 5, dead, has no case.
		switch (order) {
			case 1: {
				if (targetId != -1) {
					// A guard unit that drifts more than leashRange from its home while moving
					// gives up the chase. retargetTimer 6 then delays the walk home by two ticks.
					if (phase == 1 && Math.abs(params[2] - posX) + Math.abs(params[3] - posY) > leashRange) {
						targetId = -1;
						retargetTimer = 6;
						setPhase(0);
						break;
					}
					final BattleUnit targetUnit3 = World.findEntity(targetId);
					if (targetUnit3 == null || targetUnit3.getHealth() <= 0) {
						targetId = -1;
						setPhase(0);
						retargetTimer = 6;
						break;
					}
					if (phase != 2 && phase != 7 && Math.abs(targetUnit3.posX - posX) + Math.abs(targetUnit3.posY - posY) <= attackRange) {
						int distance2 = 10;
						if (rangedAttack) {
							distance2 = 16;
						}
						if (Grid.hasLineOfSight(this, targetUnit3, distance2)) {
							setPhase(2);
						} else if (phase != 5 && phase != 1) {
							moveTo(targetUnit3.posX, targetUnit3.posY);
						}
					} else if (phase == 0) {
						moveTo(targetUnit3.posX, targetUnit3.posY);
					}
				}
				else if (phase == 0 && Math.abs(posX - params[2]) + Math.abs(posY - params[3]) > leashRange >> 1 && retargetTimer <= 4) {
					moveTo(params[2], params[3]);
				}
				// look for targets within the sight range left over from the distance to the guard post
				--retargetTimer;
				if (retargetTimer <= 0) {
					retargetTimer = 2;
					int distance3 = 10;
					if (rangedAttack) {
						distance3 = 16;
					}
					if ((flags & 0x4000) == 0x0) {
						// Scan radius shrinks with distance from home. With sight 60 and the unit
						// 25 from home, the scan radius is 35; far from home it can be zero or
						// negative.
						final int range = sightRange - (Math.abs(params[2] - posX) + Math.abs(params[3] - posY));
						final BattleUnit findTargetUnit = findTarget(team, range, attackRange, type, distance3);
						if (findTargetUnit != null) {
							targetId = findTargetUnit.getKey();
						}
					}
				}
				break;
			}
			case 2: {
				if (phase == 5) {
					break;
				}
				// An idle unit with path left re-requests a path to waypoints[0..1], the
				// destination. Without a path it steps aside, and once clear of other units it
				// starts guarding where it stands.
				if (phase == 0) {
					if (waypointIndex >= 0) {
						moveTo(waypoints[0] * 6 + 3, waypoints[1] * 6 + 3);
						break;
					} else {
						if (avoidCrowding()) {
							setOrder(1, -1, -1, -1);
							break;
						}
						break;
					}
				}
				else if (canAttack && stunTimer == 0) {
					--retargetTimer;
					if (retargetTimer <= 0) {
						retargetTimer = 2;
						int distance3 = 10;
						if (rangedAttack) {
							distance3 = 16;
						}
						int rv = attackRange;
						if (attackRange > sightRange) {
							rv = sightRange;
						}
						if ((flags & 0x4000) == 0x0) {
							BattleUnit findTargetUnit;
							if ((findTargetUnit = findTarget(team, rv, attackRange, type, distance3)) != null && targetId != findTargetUnit.getKey()) {
								targetId = findTargetUnit.getKey();
								drawTargetLine = false;
							}
						}
					}
					break;
				}
				break;
			}
			case 3: {
				// Without a target, an idle unit steps aside and then guards. A dead target clears
				// the attack and stops the target line.
				if (targetId == -1) {
					if (phase == 0 && avoidCrowding()) {
						setOrder(0, -1, -1, -1);
					}
					drawTargetLine = false;
					break;
				}
				final BattleUnit targetUnit4 = World.findEntity(targetId);
				if (targetUnit4 == null || targetUnit4.getHealth() <= 0) {
					targetId = -1;
					setPhase(0);
					drawTargetLine = false;
					break;
				}
				if (phase != 2 && phase != 7 && Math.abs(targetUnit4.posX - posX) + Math.abs(targetUnit4.posY - posY) <= attackRange) {
					int distance4 = 10;
					if (rangedAttack) {
						distance4 = 16;
					}
					if (Grid.hasLineOfSight(this, targetUnit4, distance4)) {
						setPhase(2);
						break;
					}
					if (phase != 5 && phase != 1) {
						moveTo(targetUnit4.posX, targetUnit4.posY);
						break;
					}
					break;
				}
				else {
					if (phase == 0) {
						moveTo(targetUnit4.posX, targetUnit4.posY);
						break;
					}
					// The loop walks pairs from the current index down to pair 0, so it ends on
					// the path's destination. If the index is already below 2, params[0..1] stand
					// in as the path end.
					if (phase == 1) {
						final int dx = posX - targetUnit4.posX;
						final int dy = posY - targetUnit4.posY;
						if (Math.abs(dx) + Math.abs(dy) < sightRange) {
							// distance from the target to the end of the current path
							int distance2 = params[0] - targetUnit4.posX, distance5 = params[1] - targetUnit4.posY;
							int wpIndex = waypointIndex;
							while (wpIndex >= 0) {
								wpIndex -= 2;
								if (wpIndex >= 0) {
									distance2 = waypoints[wpIndex] * 6 + 3 - targetUnit4.posX;
									distance5 = waypoints[wpIndex + 1] * 6 + 3 - targetUnit4.posY;
								}
							}
							// Stops to re-path when the path ends more than 24 +
							// Painter.random(24) pixels from where the target now stands, for
							// example when the target has walked 50 pixels away.
							if (Math.abs(distance2) + Math.abs(distance5) > 24 + Painter.random(24)) {
								setPhase(0);
								break;
							}
							break;
						}
						else {
							break;
						}
					}
					else {
						break;
					}
				}
			}
			case 4: {
				final BattleUnit targetUnit5 = World.findEntity(targetId);
				if (targetUnit5 == null) {
					targetId = -1;
					if (phase == 0 && avoidCrowding()) {
						setOrder(0, -1, -1, -1);
					}
					break;
				}
				final int dx = targetUnit5.posX - posX;
				final int dy = targetUnit5.posY - posY;
				// Within range, the unit enters the target if tryAccept agrees. It is then
				// unregistered, its team count drops and it leaves the world; if the target
				// refuses, the unit guards.
				if (Math.abs(dx) + Math.abs(dy) <= attackRange) {
					if (targetUnit5.tryAccept(this)) {
						World.unregisterUnit(5, type, team);
						if (team == 0) {
							World.playerUnitCount--;
						}
						if (team == 1) {
							World.enemyUnitCount--;
						}
						health = 0;
						Movement.updatePosition(this, posX, posY);
						World.remove(this);
						break;
					}
					setOrder(0, -1, -1, -1);
					break;
				}
				else {
					if (phase == 0) {
						moveTo(targetUnit5.posX, targetUnit5.posY);
						break;
					}
					break;
				}
			}
			case 7: {
				engageTarget();
				break;
			}
			case 6: {
				final BattleUnit targetUnit5 = World.findEntity(targetId);
				if (targetUnit5 == null) {
					targetId = -1;
					if (phase == 0 && avoidCrowding()) {
						setOrder(0, -1, -1, -1);
					}
					break;
				}
				// Range rule per type. Type 4 uses the full attackRange and is consumed by a
				// successful tryInteract. Type 5 needs half the range plus line of sight. Type 6
				// needs a quarter of the range. With attackRange 40 these are 40, 20 and 10; types
				// 5 and 6 then enter phase 6.
				switch (type) {
					case 4: {
						final int dx = targetUnit5.posX - posX;
						final int dy = targetUnit5.posY - posY;
						if (Math.abs(dx) + Math.abs(dy) <= attackRange) {
							if (targetUnit5.tryInteract(this)) {
								if (team == 0) {
									World.playerUnitCount--;
								}
								if (team == 1) {
									World.enemyUnitCount--;
								}
								World.onUnitRemoved(this);
								World.remove(this);
								break;
							}
							setOrder(0, -1, -1, -1);
							break;
						}
						else {
							if (phase == 0) {
								moveTo(targetUnit5.posX, targetUnit5.posY);
								break;
							}
							break;
						}
					}
					case 5: {
						final int dx = targetUnit5.posX - posX;
						final int dy = targetUnit5.posY - posY;
						if (Math.abs(dx) + Math.abs(dy) <= attackRange >> 1) {
							if (Grid.hasLineOfSight(this, targetUnit5, 10)) {
								if (phase != 6) {
									setPhase(6);
									break;
								}
								break;
							}
							else {
								if (phase == 0) {
									moveTo(targetUnit5.posX, targetUnit5.posY);
									break;
								}
								break;
							}
						}
						else {
							if (phase == 0) {
								moveTo(targetUnit5.posX, targetUnit5.posY);
								break;
							}
							break;
						}
					}
					case 6: {
						final int dx = targetUnit5.posX - posX;
						final int dy = targetUnit5.posY - posY;
						if (Math.abs(dx) + Math.abs(dy) <= attackRange >> 2) {
							if (phase != 6) {
								setPhase(6);
								break;
							}
							break;
						}
						else {
							if (phase == 0) {
								moveTo(targetUnit5.posX, targetUnit5.posY);
								break;
							}
							break;
						}
					}
					default: {
						break;
					}
				}
				break;
			}
			case 8: {
				if (phase == 5) {
					break;
				}
				// In doubleSightMode a patrol unit drops any target while walking.
				if (World.doubleSightMode && phase == 1) {
					targetId = -1;
					break;
				}
				// The check above has already returned for doubleSightMode with phase 1, so this
				// branch runs only for non-idle phases outside doubleSightMode: it rescans targets
				// while walking or fighting.
				if (phase != 0 && (!World.doubleSightMode || phase == 1)) {
					if (canAttack && stunTimer == 0) {
						--retargetTimer;
						if (retargetTimer <= 0) {
							retargetTimer = 2;
							int distance3 = 10;
							if (rangedAttack) {
								distance3 = 16;
							}
							int distance2 = attackRange;
							if (attackRange > sightRange) {
								distance2 = sightRange;
							}
							if ((flags & 0x4000) == 0x0) {
								final BattleUnit findTargetUnit = findTarget(team, distance2, attackRange, type, distance3);
								if (findTargetUnit != null && targetId != findTargetUnit.getKey()) {
									targetId = findTargetUnit.getKey();
								}
							}
						}
					}
					break;
				}
				// While idle, the unit first finishes any path left toward the site.
				if (waypointIndex >= 0) {
					moveTo(waypoints[0] * 6 + 3, waypoints[1] * 6 + 3);
					break;
				}
				// wait at the site before heading to the next one
				if (waitTicks > 0) {
					--waitTicks;
					if (targetId != -1) {
						final BattleUnit targetUnit5 = World.findEntity(targetId);
						if (targetUnit5 != null && targetUnit5.getHealth() > 0) {
							if (phase != 2 && phase != 7 && Math.abs(targetUnit5.posX - posX) + Math.abs(targetUnit5.posY - posY) <= attackRange) {
								int distance2 = 10;
								if (rangedAttack) {
									distance2 = 16;
								}
								if (Grid.hasLineOfSight(this, targetUnit5, distance2)) {
									setPhase(2);
									break;
								}
								targetId = -1;
								break;
							}
							if (World.doubleSightMode) {
								if (Math.abs(targetUnit5.posX - posX) + Math.abs(targetUnit5.posY - posY) > attackRange) {
									targetId = -1;
									break;
								}
								break;
							}
							targetId = -1;
							break;
						}
						targetId = -1;
						retargetTimer = 6;
						break;
					}
					--retargetTimer;
					if (retargetTimer <= 0) {
						retargetTimer = 2;
						int distance3 = 10;
						if (rangedAttack) {
							distance3 = 16;
						}
						BattleUnit findTargetUnit;
						if ((flags & 0x4000) == 0x0 && (findTargetUnit = findTarget(team, sightRange, attackRange, type, distance3)) != null) {
							targetId = findTargetUnit.getKey();
							break;
						}
					}
					break;
				}
				
				// Once waiting is over, the unit patrols to the next site from siteData[index +
				// 3]. It guards where it stands when there is no next site or the current site is
				// not found.
				final int siteIndex = Movement.findSite(targetSite);
				if (siteIndex >= 0) {
					final short nextSite = Movement.siteData[siteIndex + 3];
					if (nextSite >= 0) {
						setOrder(8, nextSite, -1, -1);
						break;
					}
					setOrder(1, -1, -1, -1);
					break;
				}
				else {
					setOrder(1, -1, -1, -1);
					break;
				}
			}
		}
	}

	/**
	 * Draws only for living units with drawTargetLine set, and only for team 0 outside SquadScreen
	 * state 5. One line goes to the move cursor under a move order, and one to the current target.
	 * World coordinates are shifted by the camera and the header height.
	 */
	public final void drawOverlay(final com.ea.sdk.f g) {
		if (health <= 0) {
			return;
		}
		if (!drawTargetLine) {
			return;
		}
		if (showHealth && order == 2 && cursorX != -1 && cursorY != -1 && team == 0 && SquadScreen.screenState != 5) {
			g.a(16777215);
			g.a(0 + posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0 + cursorX - Camera.x, GameScreen.headerHeight + cursorY - Camera.y);
		}
		final BattleUnit target;
		if ((target = World.findEntity(targetId)) != null && team == 0 && SquadScreen.screenState != 5) {
			g.a(16711680);
			g.a(0 + posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0 + target.posX - Camera.x, GameScreen.headerHeight + target.posY - Camera.y);
		}
	}

	public final void draw(final com.ea.sdk.f g) {
		// Units hidden by flag 0x10 (phase 8) or locked by another unit are not drawn at all.
		if (lockedByUnit != -1 || (flags & 0x10) != 0x0) {
			return;
		}
		// selection ellipse; hidden units blink
		if (((showHealth && !this.hidden) || (this.hidden && GameScreen.gameTicks / 5 % 2 != 0)) && health > 0 && (flags & 0x10) == 0x0) {
			final int xd = posX - Camera.x;
			int yd = posY - Camera.y + GameScreen.headerHeight;
			int height = 20;
			int width = 50;
			yd -= 5;
			if (width > (bounds[2] - bounds[0] << 1) || type == 7 || isSmallUnit()) {
				height = 10;
				width = 25;
			}
			final int sx = xd - (width >> 1);
			int sy = yd;
			int colour1 = 16777215;
			int colour2 = 16777215;
			if (faction == 1) {
				colour1 = 184645;
				colour2 = 10222532;
			}
			if (faction == 2) {
				colour1 = 15596056;
				colour2 = 16507139;
			}
			g.a(colour1);
			g.a(sx, sy, width, height, 0, 360);
			g.a(colour2);
			sy -= 1;
			g.a(sx - 1, sy, width + 2, height + 2, 0, 360);
			g.a(colour1);
			sy -= 1;
			g.a(sx - 2, sy, width + 4, height + 4, 0, 360);
		}
		final Sprite entity = EntityTable.entities[this.spriteSet];
		// Sprite variant: type 5 uses variant 1 once fully charged. Type 4 uses variant 1 when its
		// side is 1. Team 1 uses variant 1 only when the player and enemy sides are equal.
		int colorIndex = 0;
		if (team == 0) {
			colorIndex = 0;
		}
		else if (team == 1) {
			if (World.playerSide != World.enemySide) {
				colorIndex = 0;	
			}
			else {
				colorIndex = 1;
			}
		}
		if (type == 5) {
			if (specialCharge >= 16) {
				colorIndex = 1;
			} else {
				colorIndex = 0;
			}
		} 
		else if (type == 4) {
			if (team == 0) {
				if (World.playerSide == 1) {
					colorIndex = 1;
				} else {
					colorIndex = 0;
				}
			} 
			else if (World.enemySide == 1) {
				colorIndex = 1;
			} else {
				colorIndex = 0;
			}
		}
		entity.setVariant(colorIndex);
		if (!drainedTarget) {
			drawSprite();
		}
		if (hasAnimation) {
			final int xd = posX - Camera.x;
			int yd = posY - Camera.y;
			if ((flags & 0x2000) == 0x0) {
				yd += GameScreen.headerHeight;
			}
			final Sprite animSprite = EntityTable.entities[animSpriteSet];
			animSprite.drawAnimFrame(animSeq, animFrame, xd, yd, animFlags & 0x7);
		}
		
		// health bar, 20 pixels long
		if (showHealth || damageFlash) {
			if (health > 0) {
				final int drawX = posX - 10 - Camera.x;
				int drawY = bounds[1] - 3 - 1 - Camera.y + GameScreen.headerHeight;					
				
				if (hasAnimation) { drawY -= 6; }
				
				short bar_length = maxHealth;
				// health above the maximum scales the bar to the current health
				if (health > bar_length) {
					bar_length = health;
				}
								
				com.ea.sdk.f g2 = g;
				
				if (this.team == 0) {
					g2.a(700682);
				}
				else {
					if (this.team == 2) {
						g2.a(16776960);						
					}
					else {
						g2.a(16711680);
					}
				}
				
				// A zero divisor is skipped, so a unit with both maxHealth and health at 0 draws
				// only the outline.
				if (bar_length != 0) {
					g2.c(drawX, drawY, 20 * health / bar_length, 3);
				}
				if (this.team == 0) {
					g2.a(354565);
				}
				else {
					if (this.team == 2) {
						g2.a(16776960);						
					}
					else {
						g2.a(9830400);
					}	
				}
				g2.b(drawX, drawY, 20, 3);
				if (bar_length != 0) {
					g2.b(drawX, drawY, 20 * health / bar_length, 3);
				}					
			}				
		}
		if (type == 5 && specialCharge >= 16) {
			Sprite icon1 = EntityTable.entities[36];
			icon1.drawFrameAnchored(1, 0 + posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0, 17);
		}
		
		// level icon
		if (this.level != 0) {
			if (health > 0) {
				final int drawX = posX - 10 - Camera.x - 5;
				final int drawY = bounds[1] - 3 - 1 - Camera.y + GameScreen.headerHeight;	
				Sprite icon1 = EntityTable.entities[11];
				if (level == 1) {
					icon1.drawFrame(63, drawX, drawY, 0);						
				}
				else {
					if (level == 2) {
						icon1.drawFrame(76, drawX, drawY, 0);						
					}						
				}
			}
		}
		
		if (disabled) {				
			if (health > 0) {					
				com.ea.sdk.f g2 = g;
				int drawX = posX - Camera.x;
				int drawY = posY + GameScreen.headerHeight - Camera.y;
				
				Sprite icon1 = EntityTable.entities[36];
				icon1.drawFrame(0, drawX, drawY, flags & 0x7);		
					
				drawX = posX - 10 - Camera.x;					
				drawY = bounds[1] - 6 - 1 - Camera.y + GameScreen.headerHeight;					
				
				if (this.showHealth) {
					g2.a(16711680);
					g2.b(drawX, drawY, 20, 3);												
					
					// The jam bar shows SquadScreen.cooldown out of 14 * World.getParam(2, 5).
					int jam_capacity = 2 * 7 * World.getParam(2, 5);
											
					g2.c(drawX, drawY, SquadScreen.cooldown * 20 / jam_capacity, 3);
				}					
			}
		}
		
		// shield icon and shield bar
		if (shieldValue >= 0) {
			com.ea.sdk.f g2 = g;
			if (health > 0) {
				if (shieldValue >= 0) {
					int drawX = posX - Camera.x;
					int drawY = posY - Camera.y + GameScreen.headerHeight;
					Sprite icon1 = EntityTable.entities[36];
					if (flashTimer > 0) { flashTimer--; }				
					boolean shouldDraw = true;
					// the icon blinks once the shield has not been refreshed for a while
					if (hitTimer > 14) {
						if (((hitTimer % 8) < 4)) {
							shouldDraw = false;
						}
					}						
					if (shouldDraw) {
						if (flashTimer > 0) {
							icon1.drawFrame(2, drawX, drawY, flags & 0x7);
						}
						else {
							icon1.drawFrame(3, drawX, drawY, flags & 0x7);
						}
					}
					if (this.showHealth || this.damageFlash) {
						drawX = posX - 10 - Camera.x;
						drawY = bounds[1] - 6 - 2 - Camera.y + GameScreen.headerHeight;						
						g2.a(1973920);
						g2.b(drawX, drawY, 20, 3);												
						// The bar fills against the 30 cap: shield 15 gives 10 of the 20 pixels.
						int i = 30;
						g2.c(drawX, drawY, shieldValue * 20 / i, 3);
						
						g2.a(96);
						g2.b(drawX, drawY, 20, 3);
						if (shieldValue != 0) {
							g2.b(drawX, drawY, 20 * shieldValue / i, 3);
						}							
					}
				}					
			}
		}	
		
		// damageFlash shows the bars for only the one frame after it is set.
		damageFlash = false;
	}

	/**
	 * With arg true, only living, unlocked, visible team 0 units count. With arg false, any team
	 * qualifies except team 1 units carrying flag 0x8000.
	 */
	public final boolean isSelectable(final boolean arg) {
		if (health <= 0 || lockedByUnit != -1) {
			return false;
		}
		if ((flags & 0x400) != 0x0) {
			return false;
		}
		if ((flags & 0x10) != 0x0) {
			return false;
		}
		if (arg) {
			if (team != 0) {
				return false;
			}
		}
		else {
			if (team == 1 && (flags & 0x8000) != 0x0) {
				return false;
			}
		}
		return true;
	}

	public final void setPhase(final int newPhase) {
		// Re-entering the current phase is a no-op, so entry actions such as resetting counter
		// run only on a real change.
		if (phase == newPhase) {
			return;
		}
		switch (phase) {
			case 0: {
				wasEngaged = false;
				break;
			}
			case 1: {
				wasEngaged = true;
				break;
			}
			case 2: {
				if (pendingMove) {
					wasEngaged = true;
					break;
				}
				break;
			}
		}
		// Common entry steps: render mode 3 and clearing the hold-last-frame bit on both layers.
		// Flag 0x100 then suppresses every frame change below.
		renderMode = 3;
		flags &= 0xFFFFF7FF;
		animFlags &= 0xFFFFF7FF;
		switch (newPhase) {
			case 0:
			case 5: {
				showIdleFrame();
				counter = -Painter.randomRange(100, 200);
				break;
			}
			case 1: {
				showMoveFrame();
				specialCharge = 0;
				break;
			}
			case 2: {
				showIdleFrame();
				specialCharge = 0;
				break;
			}
			case 3: {
				// Entering phase 3 always zeroes health, which is how overrun and order 5 kill a
				// unit. statCounts[7] counts player deaths and statCounts[6] counts enemy deaths.
				health = 0;
				if ((flags & 0x100) == 0x0) {
					flags |= 0x800;
					animFlags |= 0x800;
					facing = 0;
					animDirection = 0;
					switch (type) {
						case 0:
						case 2:
						case 4:
						case 5:
						case 6:
						case 9:
						case 10: {
							// A drained unit spawns an effect entity in place of a death frame.
							// The turret types and the heavy types also spawn one, 10 pixels
							// lower.
							if (drainedTarget) {
								final BattleUnit unitEntry = World.spawn(2);
								if (unitEntry != null) {
									unitEntry.initFull(posX, posY, 15, 1, 512, 4, -1, 0);
								}
								break;
							}
							setFrame(56 + facing);
							break;
						}
						case 1:
						case 3: {
							setAnimSequence(66 + animDirection);
							final BattleUnit unitEntry2 = World.spawn(2);
							if (unitEntry2 != null) {
								unitEntry2.initFull(posX, posY + 10, 15, 0, 512, 4, -1, 0);
							}
							setFrame(32 + facing);
							break;
						}
						case 7: {
							setFrame(56 + facing);
							break;
						}
						case 8:
						case 11:
						case 13:
						case 14: {
							final BattleUnit unitEntry2 = World.spawn(2);
							if (unitEntry2 != null) {
								unitEntry2.initFull(posX, posY + 10, 15, 0, 512, 4, -1, 0);
							}
							setFrame(32 + facing);
							break;
						}
						case 12: {
							if (wasEngaged) {
								setFrame(60 + facing);
								break;
							}
							setFrame(56 + facing);
							break;
						}
					}
				}
				specialCharge = 0;
				cooldown = 0;
				if (team == 0) {
					++World.statCounts[7];
					break;
				}
				if (team == 1) {
					++World.statCounts[6];
					break;
				}
				break;
			}
			case 4: {
				// Entering phase 4 loads the removal delay from unit stat 9 and switches to render
				// mode 1. It also unregisters the unit and lowers its team's count, undoing spawn.
				Movement.updatePosition(this, posX, posY);
				renderMode = 1;
				counter = World.getUnitStat(this.type, 9);
				if ((flags & 0x100) == 0x0) {
					flags |= 0x800;
					animFlags |= 0x800;
					facing = 0;
					switch (type) {
						case 0:
						case 2:
						case 4:
						case 5:
						case 6:
						case 9: {
							if (!drainedTarget) {
								setFrame(59 + facing);
								break;
							}
							break;
						}
						case 1:
						case 3: {
							setFrame(33 + facing);
							setAnimSequence(67 + animDirection);
							break;
						}
						case 12: {
							if (wasEngaged) {
								setFrame(61 + facing);
								break;
							}
							setFrame(59 + facing);
							break;
						}
						case 13: {
							setFrame(33 + facing);
							break;
						}
					}
				}
				World.unregisterUnit(5, this.type, team);
				if (team == 0) {
					World.playerUnitCount--;
				}
				if (team == 1) {
					World.enemyUnitCount--;
					break;
				}
				break;
			}
			// Phase 6 sets the hold bit and returns early after its own updateBounds. Only types 5
			// and 6 change frame.
			case 6: {
				flags |= 0x800;
				specialCharge = 0;
				switch (type) {
					case 5:
					case 6: {
						if ((flags & 0x100) == 0x0) {
							setFrame(60 + facing);
						}
						updateBounds();
						phase = newPhase;
						return;
					}
					default: {
						updateBounds();
						phase = newPhase;
						return;
					}
				}
			}
			case 8: {
				// Flag 0x10 hides the unit from draw, isSelectable and overrun. Leaving order 7 in
				// setOrder clears it.
				flags |= 0x10;
				counter = 20;
				break;
			}
		}
		updateBounds();
		phase = newPhase;
	}

	public final void updateBounds() {
		bounds = Painter.computeBounds(bounds, captureFrame());
	}

	/**
	 * Applies a hit of the given amount and damage kind (a row of damageFactors) from the entity
	 * keyed attackerId. It handles chain pooling, alerts, stun, shields, experience for the
	 * attacker, and death, which goes through setOrder(5).
	 */
	public final void takeDamage(final int amount, final int damageKind, final int attackerId) {
		if (GameCanvas.checkIntegrity7()) {
			return;
		}
		
		// damage passed on by a type 11 unit of the same team is pooled and forwarded along the chain
		BattleUnit tokenUnit;
		// A type 11 unit hit by a same-team type 11 adds the amount to carryAmount instead of
		// taking it. If it has a real link (key > 0), it forwards the whole pool at once.
		if (this.type == 11 && (tokenUnit = World.findEntity(attackerId)) != null && tokenUnit.state == 5 && ((Unit) tokenUnit).team == team && ((Unit) tokenUnit).type == 11) {
			carryAmount += amount;
			if (linkedUnit > 0) {
				attack(team, damageType, carryAmount, linkedUnit, posX, posY);					
				carryAmount = 0;
			}		
			return;
		}
			
		repairTimer = 0;
		this.specialCharge = 0;
		shieldTick = 0;
		
		if (team == 0) {
			if (alertCooldown < 0) {
				alerted = false;
			}
			alertCooldown = 30;
			
			// With cheat 3 active, player units take no damage, though they are still alerted.
			if (GameScreen.isCheatActive(3)) {
				return;
			}
						
		} 
		else {
			alerted = true;
		}
		if (disabled) {
			return;
		}
		int unitDefinitionFrame = this.type * 28;
		final short armor = World.unitTable[unitDefinitionFrame + 7];
		
		// The factor is out of 64. An amount of 40 of kind 0 against armour 2 gives 40 * 16 >> 6 =
		// 10, and kind 4 deals nothing except against armour 0. damageKind must be 0..4 and armour
		// 0..3.
		int finalDamage = (amount * damageFactors[damageKind][armor]) >> 6;
		
		// Unit stat 23 is the stun threshold, where -1 means the type cannot be stunned. A hit at
		// or above it sets stunTimer to 64 and, when the unit was not already stunned, refreshes
		// the frame.
		int stunThreshold = World.getUnitStat(this.type, 23);
		if (stunThreshold != -1) {
			if (finalDamage >= stunThreshold && immunity == 0) {
				if (stunTimer <= 0) {
					stunTimer = 64;
					refreshFrame();
				}
				stunTimer = 64;
			}
		}

		boolean shouldTakeDamage = true; 
		// Kind 4 kills the listed types outright: damage equals current health, bypasses the
		// shield and does not flash.
		if (damageKind == 4) {
			switch (this.type) {
				case 0: 
				case 2: 
				case 4: 							
				case 5: 
				case 6: 
				case 7: 
				case 9: 
				case 10: 
				case 12: {
					finalDamage = health;
					shouldTakeDamage = false;
					break;
				}
			}
		}
		else if (stunTimer > 0) {
			// A stunned unit takes 70% of the damage. A type 10 unit hit by a small unit takes
			// 20%, so 50 damage becomes 10.
			int keptPercent = 70;

			final BattleUnit attacker;
			if ((attacker = World.findEntity(attackerId)) != null && attacker.state == 5 && ((Unit) attacker).isSmallUnit() && this.type == 10) {
				keptPercent = 20;
			}			
			finalDamage = finalDamage * keptPercent / 100;
		}
		if (shouldTakeDamage) {
			flashTimer = 4;
		}
		if (health > 0) {
			// The shield absorbs first. Shield 10 against 25 damage leaves the shield at 0 and
			// takes 15 off health.
			if (shouldTakeDamage && shieldValue > 0) {
				if (finalDamage <= shieldValue) {
					shieldValue -= finalDamage;
				}
				else {
					health -= finalDamage - shieldValue;
					shieldValue = 0;
				}
			}
			else {
				health -= finalDamage;
			}
			final BattleUnit attacker;
			if ((attacker = World.findEntity(attackerId)) != null && attacker.state == 5) {
				// the attacker gains experience from the hit
				((Unit) attacker).addExperience(health, 0, 5, this.type);
			}
			if (health <= 0) {
				health = 0;
				final BattleUnit killer;
				if ((killer = World.findEntity(attackerId)) != null) {
					if (killer.state == 5) {
						if (((Unit) killer).team == 0) {
							if (((Unit) killer).type == 2) {
								ItemListScreen.countAchievement23();
							}
							else {
								if (((Unit) killer).health <= ((Unit) killer).maxHealth / 2) {
									ItemListScreen.countAchievement21();
								}
							}
						}
					}
					else if (killer.state != 114 && killer.state != 106) {
						if (killer.state == 7 && team == 1) {
							ItemListScreen.earnAchievement22();
						}
					}
					else if (team == 1) {
						ItemListScreen.countAchievement17(true);
					}
				
					// Marks the listed types as drained when a type 2 or 11 unit, or a type 5
					// building, kills them. Their death then spawns an effect instead of a body
					// frame.
					switch (this.type) {
						case 0: 
						case 2: 
						case 4: 							
						case 5: 
						case 6: 
						case 9: 
						case 10: {
							if (killer.state == 5) {
								if (((Unit) killer).type == 2 || ((Unit) killer).type == 11) {
									drainedTarget = true;
								}
							}
							else if (killer.state == 6 && ((Building) killer).type == 5) {
								drainedTarget = true;
							}
							break;
						}
					}
				}
				
				setOrder(5, -1, -1, -1);
				World.onUnitRemoved(this);
			}
		}
	}

	/**
	 * Restarts the turret sequence at frame 0 with that frame's duration and clears the finished
	 * bit.
	 */
	final void setAnimSequence(int sequence) {
		animSeq = sequence;
		animFrame = 0;
		animTicks = EntityTable.entities[animSpriteSet].frameDuration(animSeq, animFrame);
		animFlags &= 0xFFFFFFDF;
	}
	
	/**
	 * True once the turret layer is stopped (animTicks 0) or has set its finished bit.
	 */
	private boolean animSequenceDone() { 
		if (animTicks != 0 && (animFlags & 0x20) == 0x0) {
			return false;
		}
		return true;
	}

	/**
	 * step calls this with (-1, -1) when a path ends.
	 */
	private void setMoveTarget(final int x, final int y) {
		if (GameCanvas.checkIntegrity16()) {
			return;
		}
		this.params[0] = (short) x;
		this.params[1] = (short) y;
	}
	
	/**
	 * index must point at an x entry with its y right after it. Cell (7, 2) becomes pixel (45,
	 * 15).
	 */
	private void setMoveTargetFromWaypoint(final int index) {
		if (GameCanvas.checkIntegrity16()) {
			return;
		}
		this.params[0] = (short) (waypoints[index] * 6 + 3);
		this.params[1] = (short) (waypoints[index + 1] * 6 + 3);
	}

	private void setHome(int x, int y) {		
		params[2] = (short) x;
		params[3] = (short) y;		
	}

	public final void setCursor(final int mousemove_x, final int mousemove_y) {
		cursorX = (short) mousemove_x;
		cursorY = (short) mousemove_y;
	}

	/**
	 * Clamps the destination to 1 .. size - 1 on each axis, so x -5 becomes 1. It then reuses or
	 * starts a path request and waits in phase 5. If no request can be made, the unit guards where
	 * it stands.
	 */
	private void moveTo(int destination_x, int destination_y) {
		if (destination_x >= Grid.pixelWidth) {
			destination_x = Grid.pixelWidth - 1;
		}
		if (destination_x <= 0) {
			destination_x = 1;
		}
		if (destination_y >= Grid.pixelHeight) {
			destination_y = Grid.pixelHeight - 1;
		}
		if (destination_y <= 0) {
			destination_y = 1;
		}
		if (pathId != -1) {
			pathId = PathFinder.reissueRequest(pathId, posX, posY, destination_x, destination_y);
		}
		else {
			pathId = PathFinder.startRequest(posX, posY, destination_x, destination_y);
		}
		if (pathId == -1) {
			setOrder(0, -1, -1, -1);
			return;
		}
		setPhase(5);
	}

	/**
	 * Turns the turret one step per call toward the hull's facing, using turret sequence 50 +
	 * direction.
	 */
	private void alignTurret() {
		if (GameCanvas.checkIntegrity7()) {
			return;
		}
		if (hasAnimation && facing != animDirection) {
			animDirection = BattleUnit.turnToward(facing, animDirection);
			if (animSeq != 50 + animDirection) {
				setAnimSequence(50 + animDirection);
			}
		}
	}

    /**
     * arg is true when the attack starts while moving. The reload gate comes first, and type 11
     * also resolves its damage chain. After that the attack frame is chosen (32 moving, 24
     * standing, 48 stunned for the foot types, 58 for turret types), reloadTimer restarts at -1
     * and phase 7 begins.
     */
    private void startAttack(final boolean arg) {
    	if (reloadTimer <= reloadTime) {
    		// still reloading
    		linkedUnit = -1;
    		return;
    	}
    	if (type == 11) {
    		findChainLink();
    		// Without a link, type 11 waits while reloadTimer equals reloadTime + 1; at any other
    		// value it sets reloadTimer to 0 and still enters phase 7.
    		if (this.linkedUnit < 0) {
				if (reloadTimer == reloadTime + 1) {
					return;					
				}
				else {
					reloadTimer = 0;
				}
    		} else {
				// Follows linkedUnit keys to the end of the chain, falling back to this unit when
				// a link is missing or dead. It waits if the unit at the end has not reloaded yet.
				findChainLink();
				final int firstID = getKey();
				int next = firstID;  
				Unit unitEntry = this;	
				if (linkedUnit > 0) {
					next = unitEntry.linkedUnit;
					unitEntry = (Unit) World.findEntity(next);
				}
				int linkedID;
				if (unitEntry != null) {					
					// follow the chain to its end; a broken chain falls back to this unit
					while (unitEntry.linkedUnit > 0) {
	    				if (unitEntry == null) {
		    				next = firstID;		    				
		    				break;
		    			}
    					if (next == firstID) {
    						break;
    					}
    					next = unitEntry.linkedUnit;
    					unitEntry = (Unit) World.findEntity(next);
    					if (unitEntry == null || unitEntry.health <= 0) {
		    				next = firstID;			    				
		    				break;	
		    			}
	    			}	    				
					linkedID = next;
				} else {
					linkedID = firstID;
				}
				final Unit targetUnit = (Unit) World.findEntity(linkedID);
				if (targetUnit.reloadTimer <= targetUnit.reloadTime) {
					return;
				}
				this.reloadTimer = -1;
    		}
		} else {
			reloadTimer = -1;
		}    	
    	
    	int animState = 58;
    	switch (type) {
    		case 0: case 2: 
    		case 4: case 5: 
    		case 6: case 7: 
    		case 9: case 10: 
    		case 12: {
    			if (arg) {
    				animState = 32;
    			} else {
    				animState = 24;
    			}
    			if (this.canAttack && stunTimer > 0) {
    				animState = 48;
    			}
    			break;
    		}
    		case 8: case 11: 
    		case 13: case 14: {
    			animState = 24;
    			break;
    		} 	
    	}
    	pendingMove = arg;    	
    	repairTimer = 0;
		
    	if (hasAnimation) {
    		if ((flags & 0x100) == 0x0) {
    			setAnimSequence(animState + animDirection);
    		}
    	} else if ((flags & 0x100) == 0x0) {     		
    		setFrame(animState + facing);
    	}
    	setPhase(7);
    }

	// moves towards params[0..1]; returns 0 while moving, 1 at the end of the path, 2 when blocked
	private int step(int speed) {
		final int mm = speed;
		int res = 0;
		final BattleUnit unit = this;
		final short xaxis = unit.params[0];
		final short yaxis = unit.params[1];
		final int off_x = xaxis - unit.posX;
		final int off_y = yaxis - unit.posY;
		final int xdist = Math.abs(off_x);
		final int ydist = Math.abs(off_y);
		final int total = xdist + ydist;
		boolean moving = false;
		// A unit already on terrain above 4 may step onto such terrain, so a stuck unit can walk
		// out. Otherwise a blocked end point returns 2.
		if (Grid.getTerrain(unit.posX, unit.posY) > 4) {
			moving = true;
		}
		if (total <= 4) {
			if (!moving && Grid.getTerrain(xaxis, yaxis) > 4) {
				res = 2;
			}
			else {
				unit.posX = xaxis;
				unit.posY = yaxis;
				res = 1;
			}
		}
		else {
			unit.facing = BattleUnit.directionFacing(off_x, off_y);
			if (total <= mm) {
				if (!moving && Grid.getTerrain(xaxis, yaxis) > 4) {
					res = 2;
				}
				else {
					unit.posX = xaxis;
					unit.posY = yaxis;
					res = 1;
				}
			}
			else {
				// Scales the offset so the longer axis moves by the full speed. An offset of (30,
				// -10) at speed 6 moves (6, -2).
				final int max = (xdist > ydist) ? xdist : ydist;
				final int rx = off_x * mm / max;
				final int ry = off_y * mm / max;
				unit.posX += rx;
				unit.posY += ry;
				res = 0;
			}
		}
		switch (res) {
			case 2: {
				return 2;
			}
			// On reaching a point, the index drops to the next pair, so walking continues. After
			// pair 0, the move target becomes (-1, -1) and 1 is returned.
			case 1: {
				waypointIndex -= 2;
				
				if (waypointIndex >= 0) {
					setMoveTargetFromWaypoint(waypointIndex);
					return 0;
				}
				setMoveTarget(-1, -1);
				return 1;
			}
			default: {
				return 0;
			}
		}
	}

    /**
     * Returns true when this unit overlaps no idle unit. Otherwise it picks a random one of 8
     * directions, up to 30 tries, preferring terrain of 4 or less, starts moving there in phase 1
     * and returns false. On the last try the point is used even if blocked.
     */
    public final boolean avoidCrowding() {
        for (int i = 0; i < 64; ++i) {
        	BattleUnit bu;
        	if (World.slotUsed[i] == 1) {
        		if ((bu = World.objects[i]) != this) {
        			if (bu.state == 5 && bu.phase == 0) {
        				// step aside when overlapping an idle unit
        				final Unit unitEntry = (Unit) bu;
        				// + binds tighter than <<, so radii 5 and 8 give (5 + 8) * 2 = 26. The
        				// step then goes 26 - 5 = 21 pixels from this unit.
        				final int radiiSum = radius + unitEntry.radius << 1;
        				if (Math.abs(posX - bu.posX) + Math.abs(posY - bu.posY) < radiiSum) {
        					int tries = 30;
        					int randomTemporX;
        					int randomTemporY;
        					do {
        						final int dir = Painter.random(64) & 0x7;
        						randomTemporX = posX + Painter.dirX[dir] * (radiiSum - radius);
        						randomTemporY = posY + Painter.dirY[dir] * (radiiSum - radius);
        					} 
        					while (Grid.getTerrain(randomTemporX, randomTemporY) > 4 && --tries > 0);
        					setMoveTarget(randomTemporX, randomTemporY);
        					setPhase(1);
        					return false;
        				}
        			}
        		}
        	}
        }
        return true;	
    }

	public final boolean isBasicInfantry() {
		if (type != 0 && type != 9) {
			return false;
		}
		return true;
	}

	private boolean isSmallUnit() {
		if (type != 0 && type != 2 && type != 10 && type != 9) {
			return false;
		}
		return true;
	}

	/**
	 * Only player units reveal fog, and only when fog is on.
	 */
	final void revealSight() {
		if (!GameScreen.fogEnabled || team != 0) {
			return;
		}
		World.revealArea(posX, posY, sightRange);
	}
	
	/**
	 * Within attackRange the unit enters phase 8, hides, and evicts the target's occupants after
	 * 20 ticks. An idle unit out of range paths to the target. A missing target ends the order
	 * once the unit has stepped clear of idle units.
	 */
	private void engageTarget() {
		BattleUnit entry;
		if (GameCanvas.checkIntegrity16()) {
			return;
		}
		if ((entry = World.findEntity(targetId)) == null) {
			targetId = -1;
			if (phase == 0 && avoidCrowding()) {
				setOrder(0, -1, -1, -1);
			}
			return;
		}
		if (Math.abs(entry.posX - posX) + Math.abs(entry.posY - posY) <= attackRange) {
			setPhase(8);
			return;
		}
		if (phase == 0) {
			moveTo(entry.posX, entry.posY);
			return;
		}
	}

	/**
	 * Leaving order 1 clears the home. Leaving order 7 unhides the unit. A dead unit (order 5)
	 * ignores all new orders. The new order is stored before the health checks, so a unit with no
	 * health records it but does nothing else.
	 */
	public final void setOrder(final int mode, final int target, final int x, final int y) {
		// leave the previous order
		switch (order) {
		case 1:
			setHome(-1, -1);
			break;
		case 5:
			return;
		case 7:
			flags &= ~0x10;
			break;
		}
		
		cursorX = -1;
		cursorY = -1;
				
		order = mode;
		int distance2 = 0;
		switch (order) {
			case 2: {				
				if (health <= 0) {
					return;
				}
				targetId = -1;
				retargetTimer = 0;
				moveTo(x, y);
				break;
			}
			case 3: {
				// attack the target, moving closer if needed
				if (health <= 0) {
					return;
				}
				int distance = 10;
				if (rangedAttack) {
					distance = 16;
				}
				BattleUnit newTarget;
				if ((newTarget = World.findEntity(target)) == null) {
					setOrder(0, -1, -1, -1);
					return;
				}
				// A target this unit cannot attack turns the order into a move to (x, y).
				if (!BattleUnit.canAttack(newTarget, this)) {
					setOrder(2, -1, x, y);
					return;
				}
				targetId = target;
				if (Math.abs(newTarget.posX - posX) + Math.abs(newTarget.posY - posY) <= attackRange) {
					if (Grid.hasLineOfSight(this, newTarget, distance)) {
						setPhase(2);
						return;
					}
				}
				// (-1, -1) means no explicit point, so the unit moves to where the target stands.
				int targetX = x, targetY = y;
				if (targetX == -1 && targetY == -1) {
					targetX = newTarget.posX;
					targetY = newTarget.posY;
				}
				moveTo(targetX, targetY);
				break;
			}
			case 4: {
				if (health <= 0) {
					return;
				}
				final BattleUnit targetUnit4 = World.findEntity(target);
				if (targetUnit4 == null) {
					setOrder(0, -1, -1, -1);
					return;
				}
				targetId = target;
				if (Math.abs(targetUnit4.posX - posX) + Math.abs(targetUnit4.posY - posY) <= attackRange) {
					if (!targetUnit4.tryAccept(this)) {
						setOrder(0, -1, -1, -1);
						return;
					}
					World.unregisterUnit(5, this.type, team);
					if (team == 0) {
						World.playerUnitCount--;
					}
					if (team == 1) {
						World.enemyUnitCount--;
					}					
					World.remove(this);
				}
				else {
					moveTo(targetUnit4.posX, targetUnit4.posY);
				}
				break;
			}
			case 5: {
				targetId = -1;
				setPhase(3);
				break;
			}
			case 6: {
				if (health <= 0) {
					return;
				}
				final BattleUnit targetUnit6 = World.findEntity(target);
				if (targetUnit6 == null) {
					setOrder(0, -1, -1, -1);
					return;
				}
				targetId = target;
				switch (this.type) {
					case 4: {
						if (Math.abs(targetUnit6.posX - posX) + Math.abs(targetUnit6.posY - posY) <= attackRange) {									 
							if (!targetUnit6.tryInteract(this)) {
								setOrder(0, -1, -1, -1);
								return;
							}							
							if (team == 0) {
								World.playerUnitCount--;
							}
							if (team == 1) {
								World.enemyUnitCount--;
							}
							World.onUnitRemoved(this);
							World.remove(this);
						}
						else {
							moveTo(targetUnit6.posX, targetUnit6.posY);
						}
						break;
					}
					case 5: {
						distance2 = Math.abs(targetUnit6.posX - posX) + Math.abs(targetUnit6.posY - posY);
						final int halfRange = attackRange >> 1;
						if (distance2 <= halfRange) {
							if (phase != 6) {
								setPhase(6);
							}
						}
						else {
							moveTo(targetUnit6.posX, targetUnit6.posY);
						}
						break;
					}
					case 6: {
						distance2 = Math.abs(targetUnit6.posX - posX) + Math.abs(targetUnit6.posY - posY);
						final int quarterRange = attackRange >> 2;
						if (distance2 <= quarterRange) {
							if (phase != 6) {
								setPhase(6);
							}
						}
						else {
							moveTo(targetUnit6.posX, targetUnit6.posY);
						}
						break;
					}
				}
				break;
			}
			case 7: {
				if (health <= 0) {
					return;
				}
				targetId = target;		
				engageTarget();
				break;
			}
			// target is a site id. The unit stores it, loads the wait time from siteData[index +
			// 4] and walks to the site's coordinates at +1 and +2; an unknown site makes it guard
			// instead.
			case 8: {
				if (health <= 0) {
					return;
				}
				targetId = -1;
				retargetTimer = 0;
				final int siteIndex = Movement.findSite(target);
				targetSite = target;
				if (siteIndex < 0) {
					setOrder(0, -1, -1, -1);
					return;
				}
				waitTicks = Movement.siteData[siteIndex + 4];
				moveTo(Movement.siteData[siteIndex + 1], Movement.siteData[siteIndex + 2]);
				break;
			}
			// Order 0 and any unlisted mode end here. The unit guards its current position with a
			// fresh target scan and no path.
			default: {
				// any other order falls back to guarding the current position
				order = 1;
				if (health <= 0) {
					return;
				}
				targetId = -1;
				retargetTimer = 0;
				waypointIndex = -1;
				setPhase(0);
				setHome(posX, posY);
				break;
			}
		}
	}

	/**
	 * Frame 0 + facing, or 60 + facing while stunned. Turret types also restart turret sequence 34
	 * + direction. Flag 0x100 freezes all of this.
	 */
	private void showIdleFrame() {
		if ((flags & 0x100) != 0x0) {
			return;
		}
		flags &= 0xFFFFF7FF;
		animFlags &= 0xFFFFF7FF;
		switch (type) {
			case 0:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 12: {
				setFrame(0 + facing);
				if (stunTimer > 0) {
					setFrame(60 + facing);
					break;
				}
				break;
			}
			case 1:
			case 3: {
				setFrame(0 + facing);
				setAnimSequence(34 + animDirection);
				return;
			}
			case 8:
			case 11:
			case 13:
			case 14: {
				setFrame(0 + facing);
				break;
			}
		}
	}

	/**
	 * Frame 16 + facing, or 40 + facing for a stunned foot type. Other types also use turret
	 * sequence 50 + direction.
	 */
	private void showMoveFrame() {
		if ((flags & 0x100) != 0x0) {
			return;
		}
		flags &= 0xFFFFF7FF;
		animFlags &= 0xFFFFF7FF;
		int frameIndex = 0, animIndex = 0;
		switch (type) {
			case 0:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 12: {
				frameIndex = 16;
				if (stunTimer > 0) {
					frameIndex = 40;
					break;
				}
				break;
			}
			default: {
				frameIndex = 16;
				animIndex = 50;
				break;
			}
		}
		if (frame != frameIndex + facing) {
			setFrame(frameIndex + facing);
		}
		if (hasAnimation && animSeq != animIndex + animDirection) {
			setAnimSequence(animIndex + animDirection);
		}
		updateBounds();
	}

	// units with overrun capability instantly kill enemies of an overrunnable type they drive over
	private void overrunEnemies() {
		// Unit stat 19 only gates whether this type can overrun; the crush distance itself is a
		// fixed Manhattan 16.
		final int overrunRadius = World.getUnitStat(this.type, 19);
		
		if (overrunRadius > 0) {
			for (int j = 0; j < 64; ++j) {
				if (World.slotUsed[j] == 1) {
					final BattleUnit unitEntry = World.objects[j];
					if (unitEntry.state != 5) {
						continue;
					}
					final Unit unit_to_overrun = (Unit) unitEntry;
					// A victim must be on another team that is not team 2, be alive, not disabled,
					// and have crushable stat 20 above 0. Cheat 3 protects player units, and
					// hidden units (flag 0x10) are skipped.
					if (unit_to_overrun.team != team && unit_to_overrun.team != 2 && unit_to_overrun.health > 0 && !unit_to_overrun.disabled) {
						int crushable = World.getUnitStat(unit_to_overrun.type, 20);
						if (GameScreen.isCheatActive(3) && unit_to_overrun.team == 0) {
							crushable = 0;
						}
						if ((unit_to_overrun.flags & 0x10) != 0x0) {
							crushable = 0;
						}
						if (crushable > 0 && Math.abs(posX - unit_to_overrun.posX) + Math.abs(posY - unit_to_overrun.posY) <= 16) {
							addExperience(0, 0, 5, unit_to_overrun.type);
							unit_to_overrun.health = 0;
							// setOrder(5) sends the victim into phase 3, and pendingSplash makes
							// that phase leave the crush effect.
							unit_to_overrun.setOrder(5, -1, 0, 0);
							if (unit_to_overrun.team == 1) {
								ItemListScreen.countAchievement18();
							}
							unit_to_overrun.pendingSplash = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Gives xp only for a kill (targetHealth <= 0): unit stat 10 for a unit (kind 5) or
	 * World.statFor for kind 6. At most two promotions; leftover xp is dropped.
	 */
	final void addExperience(final int targetHealth, final int targetSubtype, final int targetKind, final int targetType) {
		if (targetHealth <= 0) {
			if (targetKind == 5) {
				xp += World.getUnitStat(targetType, 10);				
			}
			else {
				if (targetKind == 6) {
					xp += World.statFor(targetSubtype, targetType, 15);					
				}
			}
			// promotion raises damage and shortens the reload time
			if (xp >= xpToNextLevel && level < 2) {			
				level++;
				xp = 0;						
				// Damage is rebuilt from its base. A base of 20 with a 25% bonus gives 25 at level
				// 1 and 30 at level 2. A reload of 30 with a 10% bonus becomes 24 at level 2.
				damage = World.abilityParam(this.damageType, 0);
				damage = damage * (100 + (level * levelDamageBonus)) / 100;
				reloadTime = World.getUnitStat(this.type, 5);
				reloadTime = reloadTime * (100 - (level * levelCooldownBonus)) / 100;
			}
		}
	}

	/**
	 * Redraws the idle or move frame after a stun change. Other phases keep their frames.
	 */
	final void refreshFrame() {
		switch (phase) {
			case 0: {
				showIdleFrame();
				break;
			}
			case 1: {
				showMoveFrame();
				break;
			}
		}
	}

	// finds a closer unit of the same type and team attacking the same target to chain damage through
    private void findChainLink() {
    	// Sets linkedUnit to the closest same-type, same-team unit on the same target that is
    	// within half the type's column 4 stat of this unit, strictly nearer the target, has line
    	// of sight and a link of its own. Failing that it is -2 if this unit can hit directly,
    	// otherwise -1.
    	if (type != 11) {
    		this.linkedUnit = -1;
    		return;    		
    	}
    	if (targetId == -1) {
    		linkedUnit = -1;
    		return;
    	}   
    	BattleUnit targetUnit = World.findEntity(targetId);
    	if (targetUnit == null) {
    		linkedUnit = -1;
    		return;
    	}    	
    	if (targetUnit.state == 5) {
    		if (((Unit) targetUnit).health <= 0) {
        		linkedUnit = -1;
        		return;
        	} 
    	}
    	else {
    		if (targetUnit.state == 6) {    			
        		if (((Building) targetUnit).health <= 0) {
            		linkedUnit = -1;
            		return;
            	}     	
        	}    		
    	}    	 
    	
    	int smallestDistance;
    	smallestDistance = Math.abs(targetUnit.posX - posX) + Math.abs(targetUnit.posY - posY);
    	int closestID = -1;
    	
    	for (int j = 0; j < 64; ++j) {
			if (World.slotUsed[j] == 1) {				
				int buddyDistance = 0;
				int buddyToTarget = 0;
				
				Unit buddyUnit = (Unit) World.entityAt(j);
				if (buddyUnit.type == type && buddyUnit.targetId == targetId && buddyUnit.team == team) { 
					buddyToTarget = Math.abs(targetUnit.posX - buddyUnit.posX) + Math.abs(targetUnit.posY - buddyUnit.posY);					
					buddyDistance = Math.abs(posX - buddyUnit.posX) + Math.abs(posY - buddyUnit.posY);
					
					if (buddyDistance <= World.getUnitStat(type, 4) / 2) {						
						if (buddyToTarget < smallestDistance) {									
							if (Grid.hasLineOfSight(buddyUnit, targetUnit, 10)) {
								if (buddyUnit.getKey() != getKey()) {
									// The recursion ends because each deeper buddy must be
									// strictly nearer the target than the one that asked.
									buddyUnit.findChainLink();
									if (buddyUnit.linkedUnit != -1) {
										smallestDistance = buddyToTarget;
										closestID = buddyUnit.getKey();
									}
								}							
							} 	
						}						
					}
				}    				
			}
		}
    	
    	linkedUnit = closestID;
    	if (linkedUnit == -1) {
    		if (Math.abs(targetUnit.posX - posX) + Math.abs(targetUnit.posY - posY) <= attackRange) { 												
				if (Grid.hasLineOfSight(this, targetUnit, 10)) { 
					// -2: this unit hits the target directly
					linkedUnit = -2;  
				}
    		}
    	}
    }
    
    // moves the unit to a free cell nearby
    public final void unstick() {
    	// Searches outward from the unit's 6-pixel cell, using a search size of 16, and moves the
    	// unit to the centre of the free cell it finds.
    	if (Grid.findFreeCell(posX / 6, posY / 6, 16)) {
    		setPosition(Grid.foundX * 6 + 3, Grid.foundY * 6 + 3);
    		updateBounds();
    	}
    }
}
