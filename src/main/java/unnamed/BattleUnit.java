/*
 * Runs every battlefield object through one integer state that picks its behaviour. Units (5) and
 * buildings (6) cast this object to their subclass and delegate; other states keep their data in
 * the per-state params and intParams arrays that setState allocates. After setState, the object is
 * filled either by load or by one of the init methods. tick and render then dispatch on the same
 * state each frame, and takeHit, tryAccept and attack link objects to each other. Every object
 * shares World.objects and World.slotUsed. findTarget reads slots 0-63 as units, 64-159 as
 * buildings and 160-415 as other objects. Effects such as trails keep their particle records
 * inside params.
 */
package unnamed;

import java.io.IOException;

public class BattleUnit {
	/**
	 * Shared counter behind nextSerial, kept in the 12-bit range 0..4095.
	 */
	private static short serial = 0;
	private static com.ea.sdk.b iconImage;
	/**
	 * Scratch buffer that drawLabel passes to the text layout call and replaces with whatever that
	 * call returns.
	 */
	private static short[] paletteBuffer = new short[128];
	/**
	 * getKey joins keyHigh and keyLow into the 32-bit key that World.findEntity and the hit
	 * methods use. The constructor sets only keyLow.
	 */
	short keyHigh, keyLow;
	/**
	 * Flag bits used in this class: 0x7 is the draw transform, 0x8 skips tick, 0x10 skips render,
	 * 0x20 marks that an animation wrapped or ended, 0x80 animates in the default tick, 0x200
	 * removes a state-2 effect once its animation is done, 0x800 holds the last sub-frame, 0x2000
	 * drops the header offset, and 0x8000 excludes the object from findTarget.
	 */
	int state, recordId, flags, posX, posY;
	byte facing;
	int renderMode;
	/**
	 * phase and counter mean different things per state, such as trigger strength and fuse for
	 * state 7, attack phase for 110/111, and ownership payout timing for 13.
	 */
	int phase, counter;
	/**
	 * Per-state scratch arrays. setState sizes them, except for trail objects, whose params
	 * initType or initPath replaces.
	 */
	short[] params;
	private int[] intParams;
	private int labelOffset, labelId;
	/**
	 * spriteSet indexes EntityTable.entities, and -1 means nothing is drawn. frame, subFrame and
	 * frameDelay are the animation cursor that setFrame and advanceFrame move.
	 */
	int spriteSet, frame, subFrame, frameDelay;

	/**
	 * Pre-increments and masks, so the values run 1, 2, ..., 4095, 0, 1, and so on.
	 */
	protected static short nextSerial() {
		return serial = (short) (serial + 1 & 0xfff);
	}

	/**
	 * Only the low 16 bits of key are kept. state starts at 0 here, while reset uses -1.
	 */
	public BattleUnit(final int key) {
		keyLow = (short) key;
		state = 0;
		recordId = 0;
		flags = 0;
		posX = 0;
		posY = 0;
		renderMode = 0;
		counter = 0;
		intParams = null;
		params = null;
		spriteSet = 0;
		frame = 0;
		subFrame = 0;
		frameDelay = 0;
		facing = 0;
		labelOffset = 0;
		labelId = 0;
	}

	/**
	 * state -1 makes act return at once. Both arrays are dropped, so any state that needs them
	 * must get new ones from setState.
	 */
	public final void reset() {
		state = -1;
		recordId = 0;
		flags = 0;
		posX = 0;
		posY = 0;
		renderMode = 0;
		counter = 0;
		intParams = null;
		params = null;
		spriteSet = 0;
		frame = 0;
		subFrame = 0;
		frameDelay = 0;
		facing = 0;
		labelOffset = 0;
		labelId = 0;
	}

	/**
	 * Calling with the current state keeps the existing arrays and data, but still resets phase,
	 * spriteSet and flags below.
	 */
	public final void setState(final int newState) {
		Object guard = null;
		if (GameCanvas.checkIntegrity16()) return;
		if (state != newState) {
			reset();
			switch (newState) {
			case 2:
				// intParams[1] is the start delay that tick counts down; initFull overwrites both
				// entries.
				intParams = new int[2];
				intParams[0] = -1;
				intParams[1] = 0;
				break;
			case 9:
				params = new short[2];
				break;
			case 10:
				intParams = new int[1];
				break;
			case 11:
				params = new short[6];
				// intParams 0..7 hold occupant keys (-1 when free), and 8..15 hold each occupant's
				// faction at slot+8, as admit and release use them.
				intParams = new int[16];
				break;
			case 13:
				// params[4] is cleared by render after every draw, so the health bar shows only on
				// frames where it was set again.
				params = new short[5];
				params[4] = 0;
				break;
			case 103:
				// Layout for 103 is set by initWithParams: target x/y, kind, team, damage, speed,
				// splash, two 32-bit keys split into shorts, gravity, climb speed, height, trail
				// slot and arrived flag.
				params = new short[16];
				break;
			case 104:
				params = new short[2];
				break;
			case 105:
				params = new short[4];
				break;
			case 106:
				// Used by initDrop and tick as phase, elapsed ticks, drop y, fall speed and one
				// more value.
				intParams = new int[6];
				break;
			case 109:
				params = new short[6];
				break;
			case 110:
			case 111:
				// Filled by initAirStrike or initGunship.
				params = new short[16];
				break;
			case 112:
				// Two header entries (countdown and pick limit) followed by one unit key per pick,
				// as filled by initShield.
				intParams = new int[2 + World.getParam(2, 3)];
				break;
			case 113:
				params = new short[6];
				break;
			case 114:
				params = new short[3];
				break;
			case 115:
				// Four x,y pairs, one per storm sprite piece, set by initStorm and slid by tick.
				params = new short[8];
				break;
			default:
				break;
			}
		}
		state = newState;
		// phase -1 lets the first setAnimState call go through even for target phase 0. spriteSet
		// -1 keeps drawSprite silent until a sprite is assigned.
		phase = -1;
		spriteSet = -1;
		flags = 0;
	}

	/**
	 * Only states 5 and 6 do anything here. The building branch frees its linked slot, gives up
	 * its claimed area outside replay mode, and drops a map marker before it refreshes both
	 * totals.
	 */
	public final void act() {
		if (state == -1) return;
		// recordId is cleared for every state, including those with no case below.
		recordId = 0;
		switch (state) {
		case 5:
			((Unit) this).resetProgress();
			break;
		case 6: {
			final Building building = (Building) this;
			World.releaseSlot(building.linkedKey);
			building.linkedKey = -1;
			building.slotIndex = -1;
			if (!World.replayMode) building.claimArea(false);
			int fill = 0;
			if (building.type == 2) fill = 6;
			int shapeBase = 0;
			// Marker shape is type plus 10 for variant 1. For example, variant 1 type 3 gives
			// shape 13, with fill 0 unless type is 2 (fill 6) or the replay override below
			// applies.
			if (building.variant == 1) shapeBase = 10;
			if (World.replayMode && (building.type == 6 || building.type == 5)) {
				fill = 1;
			}
			World.placeMarker(building.posX, building.posY, shapeBase + building.type, fill);
			World.updateTotals(1);
			World.updateTotals(0);
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Every state reads recordId and position first, then its own fields. setState must already
	 * have run, or the params/intParams writes below find no array.
	 */
	public final void load(final com.ea.sdk.a in) throws IOException {
		recordId = in.b();
		setPosition(in.b(), in.b());
		switch (state) {
		case 0:
		case 1:
			// States 0 and 1 read the same four fields, and state 1 reads one more byte into
			// subFrame, which render uses as the sprite variant.
			spriteSet = in.read();
			frame = in.read();
			// OR-merged, so bits already present stay set; setState has just cleared flags to 0.
			flags |= in.read();
			renderMode = in.read();
			if (state == 1) {
				subFrame = in.read();
				return;
			}
			break;
		case 2:
			spriteSet = in.read();
			frame = in.read();
			flags |= in.read();
			renderMode = in.read();
			return;
		case 5:
			((Unit) this).readData(in);
			return;
		case 6: {
			final Building building = (Building) this;
			building.type = (byte) in.read();
			building.team = (byte) in.read();
			building.variant = (byte) in.read();
			return;
		}
		case 7:
			phase = in.read();
			return;
		case 8:
			phase = in.read();
			flags |= in.read();
			return;
		case 9:
			params[0] = in.b();
			params[1] = in.b();
			return;
		case 10:
			// Masked to 0..65535 so that a value with the top bit set does not turn negative.
			intParams[0] = in.c() & 0xffff;
			return;
		case 11:
			// Stored one lower. Frames are then 1+params[0] when empty, +6 when occupied, and +12
			// when an occupant is in phase 2, so a stored byte of 1 gives frames 1, 7 and 13.
			params[0] = (short) ((in.read() & 0xff) - 1);
			spriteSet = 1;
			renderMode = 3;
			params[5] = (short) (in.read() & 0xff);
			// Current and full health start equal. takeHit lowers params[2], and render draws the
			// bar as params[2] out of params[3].
			params[2] = params[3] = in.b();
			// Only the first five occupant keys come from the stream; startAction resolves them
			// and clears slots 5..7.
			for (int i = 0; i < 5; i++) {
				intParams[i] = in.b();
			}
			return;
		case 13:
			// The byte casts sign-extend. params[0] is the kind and params[1] the owner, where 2
			// means unowned.
			params[0] = (byte) in.read();
			params[1] = (byte) in.read();
			// params[2] is the bar's full value and params[3] the current health returned by
			// getHealth.
			params[2] = params[3] = (short) in.b();
			break;
		default:
			break;
		}
	}

	public final void prepare() {
		switch (state) {
		case 5:
			((Unit) this).init();
			return;
		case 6:
			((Building) this).init();
			return;
		case 7:
			renderMode = 3;
			spriteSet = 14;
			return;
		case 8:
			spriteSet = 4;
			renderMode = 2;
			return;
		case 9:
			// Loaded link ids are record ids. Each one that is not -1 is swapped for the keyLow of
			// the matching state-8 object, which later World.entityAt calls index by. This assumes
			// the lookup finds the object.
			for (int i = 0; i <= 1; i++) {
				if (params[i] != -1) {
					final BattleUnit linked = World.lookup(8, params[i]);
					params[i] = linked.keyLow;
				}
			}
			spriteSet = 4;
			renderMode = 2;
			return;
		case 10:
			spriteSet = 1;
			renderMode = 3;
			World.markTile(posX, posY, 22);
			return;
		case 11:
			params[4] = 0;
			// A bunker starts empty and unowned (2), so the first unit to enter decides the owner.
			params[1] = 2;
			return;
		case 13:
			params[4] = 0;
			spriteSet = 1;
			renderMode = 3;
			break;
		default:
			break;
		}
	}

	public final void startAction() {
		switch (state) {
		case 2:
			return;
		case 5:
			((Unit) this).spawn();
			return;
		case 6:
			((Building) this).spawn();
			return;
		case 8: {
			// phase holds the animation state read by load. It is reset to -1 first because
			// setAnimState does nothing when asked for the current phase.
			final int target = phase;
			phase = -1;
			setAnimState(target, false);
			return;
		}
		case 9:
			setFrame(2);
			return;
		case 10:
			setFrame(0);
			return;
		case 11:
			setFrame(1 + params[0]);
			for (int i = 0; i < 5; i++) {
				// Each slot is cleared before admit runs, because admit fills the first slot equal
				// to -1. A key that resolves to no unit just leaves the slot free.
				final int key = intParams[i];
				intParams[i] = -1;
				BattleUnit occupant;
				if ((occupant = World.lookup(5, key)) != null) {
					admit(occupant);
				}
			}
			for (int i = 5; i < 8; i++) {
				intParams[i] = -1;
			}
			return;
		case 13:
			updateOwnerFrame();
			// Registers the point under its current owner; tryAccept and takeHit unregister it
			// with the same values.
			World.registerUnit(13, params[0], params[1]);
			break;
		default:
			break;
		}
	}

	public final void tick() {
		if ((flags & 0x8) != 0) return;
		switch (state) {
		case 2: {
			int delay;
			// Worked example: a delay of 2 waits while it counts 2, 1 and 0. On the tick that sees
			// 0, the frame restarts and the delay becomes -1. From then on the effect animates,
			// and render draws it only while intParams[1] is negative.
			if ((delay = intParams[1]) >= 0) {
				if (delay == 0) setFrame(frame);
				delay--;
			} else {
				advanceFrame();
				if ((flags & 0x200) != 0 && isFrameDone()) {
					World.remove(this);
				}
			}
			intParams[1] = delay;
			return;
		}
		case 5:
			((Unit) this).update();
			return;
		case 6:
			((Building) this).think();
			return;
		case 7: {
			// phase turns negative only after takeHit triggers the object, so an untriggered one
			// just sits here.
			if (phase < 0) {
				counter--;
				if (counter == 0) {
					final int x = posX;
					final int y = posY;
					// On the tick the fuse reaches 0, every used slot within 56 Manhattan pixels
					// takes -phase*(100-dist) damage, except this slot and type-6 units. For
					// example, phase -2 at distance 20 deals 160. A struck state-7 object starts
					// its own fuse, which chains the blasts.
					for (int i = 0; i < 416; i++) {
						BattleUnit other;
						int dist;
						if (World.slotUsed[i] == 1 && i != keyLow
								&& ((other = World.objects[i]).state != 5 || ((Unit) other).type != 6)
								&& (dist = Math.abs(other.posX - x) + Math.abs(other.posY - y)) < 56) {
							other.takeHit(-phase * (100 - dist), 1, getKey());
						}
					}
					return;
				}
				// The tick after the blast, counter goes negative and the object removes itself.
				if (counter < 0) {
					World.remove(this);
				}
			}
			return;
		}
		case 10:
			advanceFrame();
			return;
		case 11: {
			// Recomputed only while occupied. An occupant that World.findEntity can no longer find
			// is released, which may empty the bunker and already set the empty frame, so
			// params[4] is checked again before the frame is set.
			if (params[4] > 0) {
				int targetFrame = 1 + params[0] + 6;
				final short capacity = params[5];
				for (int i = 0; i < capacity; i++) {
					if (intParams[i] != -1) {
						BattleUnit occupant;
						if ((occupant = (Unit) World.findEntity(intParams[i])) == null) {
							release(i);
						} else if (occupant.phase == 2) {
							targetFrame = 1 + params[0] + 12;
						}
					}
				}
				if (params[4] > 0 && targetFrame != frame) {
					setFrame(targetFrame);
				}
			}
			advanceFrame();
			return;
		}
		case 13: {
			advanceFrame();
			short owner;
			// Only an owned kind-0 point pays out. After capture, counter is 0, so the first tick
			// pays at once and each later payment comes 20 ticks apart, 10 energy to the owner's
			// pool.
			if ((owner = params[1]) != 2) {
				switch (params[0]) {
				case 0:
					counter--;
					if (counter <= 0) {
						counter = 20;
						if (owner == 0) {
							World.energyA += 10;
							return;
						}
						if (owner == 1) {
							World.energyB += 10;
						}
					}
					break;
				default:
					break;
				}
			}
			return;
		}
		case 103: {
			final short kind = params[2];
			boolean arrived = params[15] == 1;
			switch (kind) {
			case 6:
				if (params[14] >= 0) {
					World.entityAt(params[14]).stepWalkers(posX, posY, 0);
				}
				break;
			case 9:
			case 10:
			case 13:
				if (params[14] >= 0) {
					World.entityAt(params[14]).stepWalkers(posX, posY, params[13]);
				}
				// While in flight, height grows by the climb speed, and the climb speed then falls
				// by the gravity in params[11]. This draws the arc for kinds 9, 10 and 13.
				if (!arrived) {
					advanceFrame();
					params[13] += params[12];
					params[12] -= params[11];
				}
				break;
			case 12:
				if (!arrived) {
					advanceFrame();
				}
				break;
			default:
				break;
			}
			// Runs only on the first arrival. It hits the target only if the key still resolves,
			// applies splash when the radius is positive, and spawns an impact effect and
			// vibration only when the kind has an effect frame.
			if (stepToward(params[5], false) == 1 && !arrived) {
				final int hitType = World.abilityParam(kind, 1);
				// Rebuilds a 32-bit key from its two halves. The low half is masked so that its
				// sign does not spill into the high bits.
				final int sourceKey = params[9] & 0xffff | params[10] << 16;
				BattleUnit target;
				if ((target = World.findEntity(params[7] & 0xffff | params[8] << 16)) != null) {
					target.takeHit(params[4], hitType, sourceKey);
				}
				if (params[6] > 0) {
					World.splashDamage(posX, posY, params[6], params[4], hitType, sourceKey);
				}
				int effectFrame;
				if ((effectFrame = World.abilityParam(kind, 7)) >= 0) {
					BattleUnit effect;
					if ((effect = World.spawn(2)) != null) {
						effect.initFull(posX, posY, World.abilityParam(kind, 6), effectFrame, 512, 4, -1, 0);
					}
					if (GameScreen.vibrationEnabled && World.demoMode == 0) {
						if (kind == 13) {
							GameScreen.gameListener.vibrate(300);
						} else if (kind == 12) {
							GameScreen.gameListener.vibrate(100);
						}
					}
				}
				params[15] = 1;
				arrived = true;
			}
			// Kinds that own a trail stay until every trail particle has faded, then remove the
			// trail and themselves. Other kinds are removed on the arrival tick.
			if (arrived) {
				if (kind == 9 || kind == 13 || kind == 10 || kind == 6) {
					if (params[14] < 0) {
						World.remove(this);
						return;
					}
					BattleUnit trail;
					if (!(trail = World.entityAt(params[14])).allWalkersDone()) {
						return;
					}
					World.remove(trail);
				}
				World.remove(this);
			}
			return;
		}
		case 104:
			// Removed on the seventh tick, after counter has gone from 0 to 7.
			counter++;
			if (counter > 6) World.remove(this);
			return;
		case 105: {
			final short[] values = params;
			int ttl;
			// A ttl of 32760 never counts down, so that text stays until something else removes
			// it.
			if ((ttl = values[1]) != 32760) {
				ttl--;
			}
			if (ttl <= 0) {
				World.remove(this);
				return;
			}
			switch (values[0]) {
			// counter is set back to 1 and then reaches 0 on the next tick, so kind-0 text rises
			// one pixel every tick.
			case 0:
				counter--;
				if (counter <= 0) {
					posY--;
					counter = 1;
				}
				break;
			default:
				break;
			}
			values[1] = (short) ttl;
			return;
		}
		case 106: {
			switch (intParams[0]) {
			case 0:
				intParams[2] += intParams[3];
				// On landing, the drop is pinned to its target y, switched to sprite 41, and given
				// flag 0x800, so the impact animation holds its last sub-frame instead of looping.
				if (intParams[2] >= posY) {
					intParams[0] = 1;
					intParams[2] = posY;
					spriteSet = 41;
					setFrame(0);
					flags |= 0x800;
					return;
				}
				intParams[3]++;
				// Fall speed grows by 1 per tick up to 32. Starting from initDrop (400 above,
				// speed 4), the drop moves 4, 5, 6, ... pixels per tick.
				if (intParams[3] > 32) {
					intParams[3] = 32;
					return;
				}
				break;
			case 1:
				advanceFrame();
				if (GameScreen.vibrationEnabled && World.demoMode == 0) {
					GameScreen.gameListener.vibrate(1000);
				}
				// The impact deals damage minus Manhattan distance to every used slot in range,
				// then hides the sprite and starts the lingering phase.
				if (isFrameDone()) {
					final int x = posX;
					final int y = posY;
					final int range = World.getParam(0, 4);
					final int damage = World.getParam(0, 5);
					final int hitType = World.getParam(0, 3);
					for (int i = 0; i < 416; i++) {
						int dist;
						if (World.slotUsed[i] == 1
								&& (dist = Math.abs(World.objects[i].posX - x) + Math.abs(World.objects[i].posY - y)) < range) {
							World.objects[i].takeHit(damage - dist, hitType, getKey());
						}
					}
					spriteSet = -1;
					intParams[0] = 2;
					counter = 0;
					intParams[4] = -1;
					return;
				}
				break;
			case 2:
				counter++;
				// Flat damage lands once every getParam(0,10)+1 ticks, and the object is removed
				// once intParams[1] passes getParam(0,6).
				if (counter > World.getParam(0, 10)) {
					final int x = posX;
					final int y = posY;
					final int range = World.getParam(0, 8);
					final int damage = World.getParam(0, 9);
					final int hitType = World.getParam(0, 7);
					for (int i = 0; i < 416; i++) {
						int dist;
						if (World.slotUsed[i] == 1
								&& (dist = Math.abs(World.objects[i].posX - x) + Math.abs(World.objects[i].posY - y)) < range) {
							World.objects[i].takeHit(damage, hitType, getKey());
						}
					}
					counter = 0;
				}
				intParams[1]++;
				if (intParams[1] > World.getParam(0, 6)) {
					World.remove(this);
				}
				break;
			default:
				break;
			}
			return;
		}
		case 107:
			return;
		case 109: {
			if (params[5] == 1 && !isFrameDone()) {
				advanceFrame();
			}
			// Only kinds 11 and 16 live for 7 ticks. Every other kind has lifetime 0 and is
			// removed on its first tick.
			int lifetime = 0;
			switch (params[0]) {
			case 11:
			case 16:
				lifetime = 7;
				break;
			default:
				break;
			}
			counter++;
			if (counter >= lifetime) World.remove(this);
			return;
		}
		case 110:
		case 111: {
			advanceFrame();
			int moved;
			// stepToward returns 0 while moving. The facing frame and the trail offset from
			// World.offsets (two entries per facing from index 256) are refreshed only when the
			// facing changes.
			if ((moved = stepToward(params[8], false)) == 0) {
				if (frame != 0 + facing) {
					setFrame(0 + facing);
					params[14] = World.offsets[256 + (facing << 1)];
					params[15] = World.offsets[256 + (facing << 1) + 1];
				}
				if (params[13] != -1) {
					World.entityAt(params[13]).stepWalkers(posX + params[14], posY + params[15], params[12]);
				}
			} else if (moved == 1) {
				// Arrival at the aim point is never more than twice the speed away from it, so
				// params[0..1] are switched to the exit point. Arrival at the exit point, far from
				// the aim, removes the aircraft.
				if (Math.abs(params[2] - posX) + Math.abs(params[3] - posY) > params[8] << 1) {
					World.remove(this);
					return;
				}
				params[0] = params[4];
				params[1] = params[5];
			}
			// Phase 0 turns into the firing phase within params[6] of the aim. Phases
			// 1..params[11] fire one shot every params[10] ticks. Example: initAirStrike gives 8 shots
			// every 6 ticks; initGunship gives 5 every 3.
			if (phase == 0) {
				if (Math.abs(params[2] - posX) + Math.abs(params[3] - posY) <= params[6]) {
					phase = 1;
					counter = 0;
					return;
				}
			} else if (phase >= 1 && phase < 1 + params[11]) {
				counter++;
				if (counter >= params[10]) {
					phase++;
					counter = 0;
					final int damage = World.abilityParam(params[9], 0);
					final BattleUnit shot = World.spawn(103);
					int fromX;
					int fromY;
					int toX;
					int toY;
					// Sprite 37 fires toward the aim point with ±20 jitter. The other sprite drops
					// straight down from a jittered x to its own ground y ±20. Both fire from the
					// altitude in params[12].
					if (spriteSet == 37) {
						fromX = posX;
						fromY = posY - params[12];
						toX = params[2] + Painter.randomRange(-20, 20);
						toY = params[3] + Painter.randomRange(-20, 20);
					} else {
						fromX = posX + Painter.randomRange(-20, 20);
						fromY = posY - params[12];
						toX = fromX;
						toY = posY + Painter.randomRange(-20, 20);
					}
					if (shot != null) {
						shot.initWithParams(params[9], params[7], fromX, fromY, toX, toY, -1, damage, getKey());
					}
				}
			}
			return;
		}
		// Countdown mirrored into SquadScreen.cooldown. At zero every picked unit that still
		// exists is re-enabled.
		case 112: {
			intParams[0]--;
			SquadScreen.cooldown = intParams[0];
			if (intParams[0] <= 0) {
				for (int i = 2; i < 2 + intParams[1]; i++) {
					Unit unit;
					if ((unit = (Unit) World.findEntity(intParams[i])) != null) {
						unit.disabled = false;
					}
				}
				World.remove(this);
				return;
			}
			return;
		}
		case 113: {
			BattleUnit trail;
			(trail = World.entityAt(params[5])).stepWalkers(posX, posY, 0);
			counter++;
			if (!trail.allWalkersDone()) {
				if (trail.params[1] != 0) {
					return;
				}
			}
			World.remove(trail);
			World.remove(this);
			return;
		}
		case 114: {
			counter++;
			// Damage lands only on the first tick, and the bolt is removed on the fifth.
			if (counter == 1) {
				final int x = posX;
				final int y = posY;
				final int range = World.getParam(5, 6);
				final int damage = World.getParam(5, 5);
				final int hitType = World.getParam(5, 3);
				for (int i = 0; i < 416; i++) {
					int dist;
					if (World.slotUsed[i] == 1
							&& (dist = Math.abs(World.objects[i].posX - x) + Math.abs(World.objects[i].posY - y)) < range) {
						World.objects[i].takeHit(damage - dist, hitType, getKey());
					}
				}
			}
			if (counter > 4) World.remove(this);
			return;
		}
		case 115: {
			boolean settled = true;
			switch (phase) {
			// Pieces slide 8 pixels per tick toward x offsets -24, 0, +16 and +32 from posX and
			// stop at those limits. The phase ends on the first tick on which all four are already
			// clamped. params[3] moves together with params[2].
			case 0:
				counter++;
				params[0] += 8;
				if (params[0] >= posX - 24) {
					params[0] = (short) (posX - 24);
				} else settled = false;
				params[2] += 8;
				params[3] += 8;
				if (params[2] >= posX) {
					params[2] = (short) posX;
				} else settled = false;
				params[4] -= 8;
				if (params[4] <= posX + 16) {
					params[4] = (short) (posX + 16);
				} else settled = false;
				params[6] -= 8;
				if (params[6] <= posX + 32) {
					params[6] = (short) (posX + 32);
				} else settled = false;
				if (settled) {
					phase = 1;
					counter = 0;
					return;
				}
				break;
			case 1: {
				// Spawns one bolt per tick at a random offset within the spread, drawn from a
				// third of the play height above. counter runs 1..19, so 19 bolts fall before the
				// pieces slide back out.
				counter++;
				final int spread = World.getParam(5, 4);
				final int offsetX = Painter.randomRange(0, spread) - (spread >> 1);
				final int offsetY = Painter.randomRange(0, spread) - (spread >> 1);
				BattleUnit bolt;
				if ((bolt = World.spawn(114)) != null) {
					final int fromX = posX + offsetX;
					final int fromY = posY - GameScreen.thirdPlayHeight;
					bolt.renderMode = 4;
					bolt.posX = posX + offsetX;
					bolt.posY = posY + offsetY;
					bolt.params[0] = (short) fromX;
					bolt.params[1] = (short) fromY;
					bolt.counter = 0;
				}
				if (GameScreen.vibrationEnabled && World.demoMode == 0) {
					GameScreen.gameListener.vibrate(18);
				}
				if (counter > 18) {
					phase = 2;
					counter = 0;
					return;
				}
				break;
			}
			case 2:
				// Pieces slide outward to boardRight on each side, and the storm removes itself
				// once all four are clamped.
				counter++;
				params[0] -= 8;
				if (params[0] <= posX - GameScreen.boardRight) {
					params[0] = (short) (posX - GameScreen.boardRight);
				} else settled = false;
				params[2] -= 8;
				params[3] -= 8;
				if (params[2] <= posX - GameScreen.boardRight) {
					params[2] = (short) (posX - GameScreen.boardRight);
				} else settled = false;
				params[4] += 8;
				if (params[4] >= posX + GameScreen.boardRight) {
					params[4] = (short) (posX + GameScreen.boardRight);
				} else settled = false;
				params[6] += 8;
				if (params[6] >= posX + GameScreen.boardRight) {
					params[6] = (short) (posX + GameScreen.boardRight);
				} else settled = false;
				if (settled) World.remove(this);
				break;
			default:
				break;
			}
			return;
		}
		case 117:
			return;
		default:
			if ((flags & 0x80) != 0 && spriteSet >= 0) {
				advanceFrame();
			}
			break;
		}
	}

	public final void render(final com.ea.sdk.f g) {
		if ((flags & 0x10) != 0) {
			return;
		}
		switch (state) {
		case 0:
			drawPlain();
			return;
		case 1:
			// subFrame is used as the sprite variant only for this one draw, and the variant is
			// set back to 0 afterwards.
			EntityTable.entities[spriteSet].setVariant(subFrame);
			drawPlain();
			EntityTable.entities[spriteSet].setVariant(0);
			return;
		case 2:
			if (intParams[1] < 0) {
				drawSprite();
			}
			return;
		case 5:
			if (GameScreen.fogEnabled) {
				final Unit unit;
				// Under fog, a unit becomes visible once it belongs to team 0 or enough of its
				// first frame lies in a visible area (40 or more). active stays true afterwards,
				// so the check is not repeated.
				if (!(unit = (Unit) this).active
						&& (unit.team == 0 || World.visibleArea(captureFirstFrame()) >= 40)) {
					unit.active = true;
				}
				if (unit.active) {
					unit.draw(g);
					return;
				}
				break;
			}
			((Unit) this).draw(g);
			return;
		case 6:
			if (GameScreen.fogEnabled) {
				final Building building;
				if (!(building = (Building) this).visible
						&& (building.team == 0 || World.visibleArea(captureFirstFrame()) >= 40)) {
					building.visible = true;
				}
				if (((Building) this).visible) {
					((Building) this).draw(g);
					return;
				}
				break;
			}
			((Building) this).draw(g);
			return;
		case 7:
			// Drawn while untriggered (phase above 0) or during the fuse. On the frame counter
			// hits 0, render spawns the blast puff instead of drawing.
			if (phase > 0) {
				drawSprite();
				return;
			}
			if (counter > 0) {
				drawSprite();
				return;
			}
			if (counter == 0) {
				spawnBurst(1, 0, 0, 0, 0);
			}
			return;
		case 10:
			drawSprite();
			return;
		case 11: {
			// A fogged bunker is drawn with its empty frame, so the true frame is saved and
			// restored around the draw.
			if (GameScreen.fogEnabled && World.visibleArea(captureFrame()) < 40) {
				final int savedFrame = frame;
				frame = 1 + params[0];
				drawSprite();
				frame = savedFrame;
				return;
			}
			drawSprite();
			if (params[4] > 0) {
				final int[] bounds = captureFrame();
				final short owner = params[1];
				final short total = params[3];
				final short remaining = params[2];
				int x = posX - 36 - Camera.x;
				final int y = bounds[1] - 4 - 1 - Camera.y + GameScreen.headerHeight;
				// One bar color for owner 0, another for owner 1, and a third for anyone else.
				int color = 16776960;
				if (owner == 0) {
					color = 65280;
				} else if (owner == 1) {
					color = 16711680;
				}
				g.a(color);
				if (total != 0) {
					// The bar is 72 pixels wide and filled in proportion, so 30 out of 120 gives
					// 18 pixels. The fill is skipped when the full value is 0 to avoid dividing by
					// zero.
					g.c(x, y, remaining * 72 / total, 4);
				}
				g.a(color);
				g.b(x, y, 72, 4);
				int icon = 36;
				final short capacity = params[5];
				final short occupied = params[4];
				final Sprite sprite = EntityTable.entities[1];
				// One 9-pixel icon per capacity slot under the bar: frame 36 for the first
				// params[4] slots, then 37 for the rest.
				for (int i = 0; i < capacity; i++) {
					if (i >= occupied) {
						icon = 37;
					}
					sprite.drawFrame(icon, x, y + 4 + 3, 0);
					x += 9;
				}
				return;
			}
			return;
		}
		case 13: {
			drawSprite();
			if (params[4] != 0) {
				final int[] bounds = captureFrame();
				final short owner = params[1];
				final short total = params[2];
				final short remaining = params[3];
				final int x = posX - 36 - Camera.x;
				final int y = bounds[1] - 4 - 1 - Camera.y + GameScreen.headerHeight;
				int color = 16776960;
				if (owner == 0) {
					color = 65280;
				} else if (owner == 1) {
					color = 16711680;
				}
				g.a(color);
				if (total != 0) {
					g.c(x, y, remaining * 72 / total, 4);
				}
				g.a(color);
				g.b(x, y, 72, 4);
			}
			params[4] = 0;
			return;
		}
		case 14: {
			if ((flags & 0x10) == 0) {
				final int x = posX - Camera.x;
				final int y = posY - Camera.y + GameScreen.headerHeight;
				EntityTable.entities[spriteSet].drawFrame(frame, x, y, flags & 0x7);
			}
			return;
		}
		case 103: {
			switch (params[2]) {
			// Kinds 0, 2, 3 and 15 are hit-scan style shots with no visual in flight.
			case 0:
			case 2:
			case 3:
			case 15:
				return;
			case 1:
			case 5:
			case 12:
				drawSprite();
				return;
			case 6: {
				if (params[14] >= 0) {
					World.entityAt(params[14]).drawWalkers(g);
				}
				final Sprite sprite;
				(sprite = EntityTable.entities[spriteSet]).drawFrame(4 + facing, posX, posY, 0);
				break;
			}
			case 9:
			case 13: {
				final int dx = params[0] - posX;
				final int dy = params[1] - posY;
				final short height = params[13];
				// Painter.arcFrame picks an extra frame from the direction and climb speed, and 16
				// means none is drawn. The extra frame and drawSprite both lift the shot by its
				// height.
				final int arc = Painter.arcFrame(dx, dy, params[12]);
				final Sprite sprite = EntityTable.entities[spriteSet];
				if (arc != 16) {
					sprite.drawFrame(arc + 26, posX - Camera.x, posY + GameScreen.headerHeight - Camera.y - height, 0);
				}
				if (params[14] >= 0) {
					World.entityAt(params[14]).drawWalkers(g);
				}
				drawSprite();
				return;
			}
			case 10: {
				final int dx = params[0] - posX;
				final int dy = params[1] - posY;
				final short height = params[13];
				// The segment runs from the raised position 7 steps along Painter.dirX/dirY for
				// the facing toward the target.
				final byte dir = directionFacing(dx, dy);
				g.a(0);
				g.a(posX - Camera.x, posY + GameScreen.headerHeight - Camera.y - height,
						posX - Camera.x + Painter.dirX[dir] * 7,
						posY + GameScreen.headerHeight - Camera.y - height + Painter.dirY[dir] * 7);
				if (params[14] >= 0) {
					World.entityAt(params[14]).drawWalkers(g);
				}
				drawSprite();
				return;
			}
			default:
				break;
			}
			return;
		}
		case 104:
			// Coordinates are shifted left by 6 before they are passed to Painter.drawBolt, which
			// takes 1/64-pixel units.
			Painter.drawBolt(g, posX << 6, posY << 6, params[0] << 6, params[1] << 6, 32, 128, true, 16777215, 8421631);
			return;
		case 105: {
			final short[] values = params;
			switch (values[0]) {
			case 0: {
				g.a(16777215);
				com.ea.sdk.g.a(GameScreen.fontCache[4]);
				final int fontHeight = com.ea.sdk.g.a();
				final com.ea.sdk.b text;
				final int boxWidth = com.ea.sdk.g.a(text = com.ea.sdk.g.a(values[2], GameScreen.versionText)) + 4;
				final int boxHeight = fontHeight + 2;
				int x = 0 + posX - Camera.x;
				final int y = GameScreen.headerHeight + posY - Camera.y;
				// keep the text box on screen according to its anchor
				if ((values[3] & 4) != 0) {
					// Example for anchor bit 4: x=-10 with a 40-pixel box gives -10+20 >= 0, so
					// the box is pinned to x=1. At x=-30 it is moved fully off screen to -44
					// instead.
					if (x <= 0) {
						if (x + boxWidth / 2 >= 0) {
							x = 1;
						} else {
							x = -boxWidth - 4;
						}
					} else if (x + boxWidth + 2 >= GameScreen.playWidth) {
						if (x + boxWidth / 2 + 2 <= GameScreen.playWidth) {
							x = GameScreen.playWidth - boxWidth - 2;
						} else {
							x = GameScreen.playWidth;
						}
					}
				} else if ((values[3] & 1) != 0) {
					// With anchor bit 1 the box is centred on x, so the tests use half its width.
					// It is clamped inside the play area when the anchor point is still on screen,
					// and pushed fully out otherwise.
					if (x - boxWidth / 2 < 0) {
						if (x >= 0) {
							x = boxWidth / 2;
						} else {
							x = -boxWidth - 4;
						}
					} else if (x + boxWidth / 2 > GameScreen.playWidth) {
						if (x <= GameScreen.playWidth + boxWidth / 2) {
							x = GameScreen.playWidth - boxWidth / 2;
						} else {
							x = GameScreen.playWidth + boxWidth;
						}
					}
				} else if ((values[3] & 8) != 0) {
					if (x + boxWidth < 0) {
						if (x + boxWidth + boxWidth / 2 > 0) {
							x = -boxWidth;
						} else {
							x = boxWidth * -2 - 4;
						}
					} else if (x > GameScreen.playWidth) {
						if (x - boxWidth / 2 < GameScreen.playWidth) {
							x = GameScreen.playWidth;
						} else {
							x = GameScreen.playWidth + boxWidth + 2;
						}
					}
				}
				g.a(0);
				// The backing box is centred on x horizontally and ends at y, then the text is
				// drawn with the anchor bits from params[3].
				g.c(x - (boxWidth >> 1), y - (boxHeight - 1), boxWidth, boxHeight);
				g.a(65280);
				com.ea.sdk.g.a(text, x, y, values[3]);
				break;
			}
			default:
				break;
			}
			return;
		}
		case 106: {
			switch (intParams[0]) {
			case 0: {
				final int dropY = intParams[2];
				final int x = posX + 0 - Camera.x;
				final int y = GameScreen.headerHeight + dropY - Camera.y;
				final Sprite sprite;
				(sprite = EntityTable.entities[41]).drawFrame(0, x, y, 0);
				return;
			}
			case 1:
				if (spriteSet >= 0) {
					drawSprite();
				}
				break;
			default:
				break;
			}
			return;
		}
		case 107:
			return;
		case 109: {
			int x1 = params[1] - Camera.x;
			int y1 = params[2] + GameScreen.headerHeight - Camera.y;
			int x2 = params[3] - Camera.x;
			int y2 = params[4] + GameScreen.headerHeight - Camera.y;
			if (params[5] == 1 && !isFrameDone()) {
				drawSprite();
			}
			// On the last drawn tick (counter 6) only the plain line is drawn, with no sparks.
			if (counter == 6) {
				g.a(3407871);
				g.a(x1, y1, x2, y2);
				return;
			}
			final Sprite sprite = EntityTable.entities[36];
			g.a(16777215);
			g.a(x1, y1, x2, y2);
			// Bresenham walk placing sparks along the line
			final boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
			// Swapping axes for steep lines lets the loop step along the longer axis. Each point
			// is swapped back when drawn, and the endpoint x2 itself is not drawn.
			if (steep) {
				int swap = x1;
				x1 = y1;
				y1 = swap;
				swap = x2;
				x2 = y2;
				y2 = swap;
			}
			if (x1 > x2) {
				int swap = x1;
				x1 = x2;
				x2 = swap;
				swap = y1;
				y1 = y2;
				y2 = swap;
			}
			final int deltaX = x2 - x1;
			final int deltaY = Math.abs(y2 - y1);
			int error = deltaX / 2;
			final int stepY = y1 < y2 ? 1 : -1;
			int y = y1;
			for (int x = x1; x < x2; x++) {
				if (steep) {
					sprite.drawFrame(76, y, x, 0);
				} else {
					sprite.drawFrame(76, x, y, 0);
				}
				if ((error -= deltaY) < 0) {
					y += stepY;
					error += deltaX;
				}
			}
			return;
		}
		case 110:
		case 111: {
			final Sprite sprite = EntityTable.entities[6];
			// The ground shadow frame depends on the sprite (11+facing or 19+facing). The aircraft
			// itself is drawn lifted by params[12], and posY is restored afterwards because it is
			// the real position.
			if (spriteSet == 37) {
				sprite.drawFrame(11 + facing, 0 + posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0);
			} else {
				sprite.drawFrame(19 + facing, 0 + posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0);
			}
			if (params[13] != -1) {
				World.entityAt(params[13]).drawWalkers(g);
			}
			final int savedY = posY;
			posY -= params[12];
			drawSprite();
			posY = savedY;
			return;
		}
		case 113: {
			World.entityAt(params[5]).drawWalkers(g);
			final Sprite sprite = EntityTable.entities[spriteSet];
			// For kind 6 the head is drawn for the first three ticks, and an arrow at the end
			// point on tick 2 only. The arrow frame is chosen by the dominant axis: 24 right, 26
			// left, 25 down, 23 up.
			if (params[0] == 6) {
				if (counter < 3) {
					sprite.drawFrame(4 + facing, posX - Camera.x, GameScreen.headerHeight + posY - Camera.y, 0);
				}
				if (counter > 1 && counter < 3) {
					final Sprite arrows = EntityTable.entities[23];
					final int x1 = params[1] - Camera.x;
					final int y1 = params[2] + GameScreen.headerHeight - Camera.y;
					final int x2 = params[3] - Camera.x;
					final int y2 = params[4] + GameScreen.headerHeight - Camera.y;
					final int dx = x2 - x1;
					final int dy = y2 - y1;
					int arrowFrame;
					if (Math.abs(dx) > Math.abs(dy)) {
						if (dx > 0) {
							arrowFrame = 24;
						} else {
							arrowFrame = 26;
						}
					} else if (dy > 0) {
						arrowFrame = 25;
					} else {
						arrowFrame = 23;
					}
					arrows.drawFrame(arrowFrame, x2, y2, 0);
				}
			}
			return;
		}
		case 114:
			Painter.drawBolt(g, params[0] << 6, params[1] << 6, posX << 6, posY << 6, 32, 256, false, 16777215, 8421631);
			return;
		case 115: {
			final int x = 0 - Camera.x;
			final int y = GameScreen.headerHeight - Camera.y;
			final Sprite sprite;
			(sprite = EntityTable.entities[spriteSet]).drawFrame(26, x + params[2], y + params[3], 0);
			sprite.drawFrame(27, x + params[4], y + params[5], 0);
			sprite.drawFrame(25, x + params[0], y + params[1], 0);
			sprite.drawFrame(28, x + params[6], y + params[7], 0);
			return;
		}
		case 117:
			return;
		default:
			drawSprite();
			break;
		}
	}

	public final void drawLabel(final com.ea.sdk.f g) {
		boolean b = false;
		switch (state) {
		case 6:
			labelOffset = 30;
			labelId = 40 + ((Building) this).variant * 10 + ((Building) this).type;
			iconImage = com.ea.sdk.g.a(labelId, iconImage);
			break;
		case 9:
			b = true;
			labelOffset = 0;
			// When both links exist, the second link decides the label.
			for (int i = 0; i <= 1; i++) {
				if (params[i] != -1) {
					if (World.entityAt(params[i]).phase == 1) {
						labelId = 109;
					} else {
						labelId = 110;
					}
				}
			}
			iconImage = com.ea.sdk.g.a(labelId, iconImage);
			break;
		case 10:
			b = World.isVisible(posX, posY);
			labelOffset = 75;
			labelId = 117;
			iconImage = (iconImage = com.ea.sdk.g.a(labelId, iconImage)).d(intParams[0]);
			break;
		case 13:
			b = true;
			if (params[1] != 2) {
				return;
			}
			labelOffset = 94;
			labelId = 103 + params[0];
			iconImage = com.ea.sdk.g.a(labelId, iconImage);
			break;
		default:
			break;
		}
		// Buildings always show their label. States 9, 10 and 13 show it only when selected, and
		// state 10 also only when its tile is visible. A state-13 point shows a label only while
		// unowned, because it returns early otherwise.
		if (b && MapCursor.selectedKey == getKey() || state == 6) {
			int n;
			// Near either map edge the label x is pinned to a fixed screen column instead of
			// following the camera.
			if (posX < 60) {
				n = 62;
			} else if (posX > Grid.pixelWidth - 60) {
				n = GameScreen.playWidth - 60 - 2;
			} else {
				n = posX - Camera.x;
			}
			final int n2 = posY - Camera.y + GameScreen.headerHeight - labelOffset;
			g.a(16777215);
			com.ea.sdk.g.a(GameScreen.fontCache[4]);
			paletteBuffer = com.ea.sdk.g.a(iconImage, paletteBuffer, 120, (short) 124);
			g.a(16777215);
			com.ea.sdk.g.a(iconImage, paletteBuffer, 1, paletteBuffer[0], n, n2, 1);
		}
	}

	public final void setFrame(final int frame) {
		this.frame = frame;
		subFrame = 0;
		// Needs a valid spriteSet. The first sub-frame duration is loaded, and 0x20 is cleared so
		// isFrameDone starts false unless that duration is 0.
		frameDelay = EntityTable.entities[spriteSet].frameDuration(this.frame, subFrame);
		flags &= ~0x20;
	}

	public final void advanceFrame() {
		// Does nothing for untimed frames (duration 0) or once a held animation has ended (0x800
		// and 0x20 both set). In a looping animation 0x20 is cleared again on the next tick, so it
		// marks only the wrap tick.
		if (frameDelay != 0 && (flags & 0x820) != 0x820) {
			flags &= ~0x20;
			frameDelay--;
			if (frameDelay <= 0) {
				final Sprite sprite = EntityTable.entities[spriteSet];
				subFrame++;
				// Past the last sub-frame, a held animation steps back to the final sub-frame and
				// a looping one restarts at 0. Either way 0x20 is set.
				if (subFrame >= sprite.frameCount(frame)) {
					if ((flags & 0x800) != 0) {
						subFrame--;
					} else {
						subFrame = 0;
					}
					flags |= 0x20;
				}
				frameDelay = sprite.frameDuration(frame, subFrame);
			}
		}
	}

	public final boolean isFrameDone() {
		return frameDelay == 0 || (flags & 0x20) != 0;
	}

	public final void drawSprite() {
		if (spriteSet < 0) return;
		final int n = posX - Camera.x;
		int n2 = posY - Camera.y;
		// Flag 0x2000 draws without the header offset.
		if ((flags & 0x2000) == 0) n2 += GameScreen.headerHeight;
		final Sprite sprite = EntityTable.entities[spriteSet];
		// Projectile kinds 9, 10 and 13 are lifted by their current height in params[13]; other
		// kinds draw at ground level.
		if (state == 103) {
			if (params[2] != 9 && params[2] != 13) {
				if (params[2] == 10) {
					sprite.drawAnimFrame(frame, subFrame, n, n2 - params[13], flags & 0x7);
					return;
				}
				sprite.drawAnimFrame(frame, subFrame, n, n2, flags & 0x7);
				return;
			}
			sprite.drawAnimFrame(frame, subFrame, n, n2 - params[13], flags & 0x7);
			return;
		}
		sprite.drawAnimFrame(frame, subFrame, n, n2, flags & 0x7);
	}

	public final int[] captureFrame() {
		final Sprite sprite;
		(sprite = EntityTable.entities[spriteSet]).computeBounds(sprite.getFrameIndex(frame, subFrame), posX, posY, 0);
		return Sprite.frameBounds;
	}

	public final int[] captureFirstFrame() {
		final Sprite sprite;
		(sprite = EntityTable.entities[spriteSet]).computeBounds(sprite.getFrameIndex(frame, 0), posX, posY, 0);
		return Sprite.frameBounds;
	}

	public final int getHealth() {
		Object guard = null;
		if (GameCanvas.checkIntegrity7()) return 0;
		switch (state) {
		case 5:
			return ((Unit) this).health;
		case 6:
			return ((Building) this).health;
		case 7:
			return 1;
		case 11:
			// A bunker reports health only while occupied, so an empty bunker counts as 0.
			if (hasOccupants()) return params[2];
			return 0;
		case 13:
			return params[3];
		default:
			return 0;
		}
	}

	public final int getKey() {
		// Both halves are masked before joining. For example, keyHigh 1 and keyLow 5 give 65541.
		return (keyHigh & 0xFFFF) << 16 | keyLow & 0xFFFF;
	}

	public final void setPosition(final int posX, final int posY) {
		// For units, Movement.updatePosition is called after the fields change and is given the
		// old coordinates.
		if (state == 5) {
			final int oldX = this.posX;
			final int oldY = this.posY;
			this.posX = posX;
			this.posY = posY;
			Movement.updatePosition((Unit) this, oldX, oldY);
			return;
		}
		this.posX = posX;
		this.posY = posY;
	}

	// Hook for subclasses.
	void setMode(final int mode) {
	}

	private int stepToward(final int speed, final boolean snap) {
		final short targetX = params[0];
		final short targetY = params[1];
		final int n2 = targetX - posX;
		final int n3 = targetY - posY;
		final int abs = Math.abs(n2);
		final int abs2 = Math.abs(n3);
		final int n4;
		// Within 4 Manhattan pixels the object snaps to the target without changing facing. Within
		// speed it snaps after facing the target. Both cases return 1.
		if ((n4 = abs + abs2) <= 4) {
			posX = targetX;
			posY = targetY;
			return 1;
		}
		facing = directionFacing(n2, n3);
		if (n4 <= speed) {
			posX = targetX;
			posY = targetY;
			return 1;
		}
		// Moves speed pixels along the major axis and scales the minor axis, in 1/64 fixed point.
		// Example: dx=30, dy=10, speed 3 gives +192/64 = 3 and +64/64 = 1. The fraction is lost
		// each step because position is stored as whole pixels.
		final int n5 = abs > abs2 ? abs : abs2;
		final int n6 = (n2 * speed << 6) / n5;
		final int n7 = (n3 * speed << 6) / n5;
		final int n8 = (posX << 6) + n6 >> 6;
		final int n9 = (posY << 6) + n7 >> 6;
		posX = n8;
		posY = n9;
		return 0;
	}

	/**
	 * Rotates the current direction b2 one step toward b on the 8-step compass and wraps to stay
	 * in 0..7. Example: from 1 toward 6, 5 < 2 is false, so it steps to 0.
	 */
	public static byte turnToward(final byte b, final byte b2) {
		if (b2 == b) {
			return b2;
		}
		byte b3;
		if (b2 > b) {
			if (b2 - b >= 7 - b2 + b) {
				b3 = (byte) (b2 + 1);
			} else {
				b3 = (byte) (b2 - 1);
			}
		} else if (b - b2 < 7 - b + b2) {
			b3 = (byte) (b2 + 1);
		} else {
			b3 = (byte) (b2 - 1);
		}
		if (b3 > 7) {
			b3 = 0;
		}
		if (b3 < 0) {
			b3 = 7;
		}
		return b3;
	}

	/**
	 * Returns 0 up, 2 right, 4 down and 6 left, with the odd values for diagonals (1 up-right, 3
	 * down-right, 5 down-left, 7 up-left). A pure axis is chosen when the major component is at
	 * least twice the minor. Example: (10,4) gives 2, while (10,6) gives 3.
	 */
	public static byte directionFacing(final int n, final int n2) {
		if (Math.abs(n) >= Math.abs(n2)) {
			if (n >= 0) {
				if (Math.abs(n) >= Math.abs(n2 << 1)) {
					return 2;
				}
				if (n2 >= 0) {
					return 3;
				}
				return 1;
			}
			if (Math.abs(n) >= Math.abs(n2 << 1)) {
				return 6;
			}
			if (n2 >= 0) {
				return 5;
			}
			return 7;
		}
		if (n2 >= 0) {
			if (Math.abs(n2) >= Math.abs(n << 1)) {
				return 4;
			}
			if (n >= 0) {
				return 3;
			}
			return 5;
		}
		if (Math.abs(n2) >= Math.abs(n << 1)) {
			return 0;
		}
		if (n >= 0) {
			return 1;
		}
		return 7;
	}

	public void takeHit(final int amount, final int hitType, final int from) {
		// Negative amounts are ignored. Any other hit, including 0, is reported to
		// World.noteCombat.
		if (amount < 0) return;
		World.noteCombat();
		switch (state) {
		case 5:
			((Unit) this).takeDamage(amount, hitType, from);
			return;
		case 6:
			((Building) this).takeDamage(amount, hitType, from);
			return;
		case 7: {
			// Triggers only once, because the negated phase fails this test later. When hit by
			// another state-7 blast the fuse grows with distance, so distance 28 gives 1+28*4/56 =
			// 3 ticks.
			if (phase >= 0) {
				final BattleUnit source = World.findEntity(from);
				phase = -phase;
				if (source != null && source.state == 7) {
					counter = 1 + (Math.abs(source.posX - posX) + Math.abs(source.posY - posY)) * 4 / 56;
				} else {
					counter = 1;
				}
				if (GameScreen.vibrationEnabled && World.demoMode == 0) {
					GameScreen.gameListener.vibrate(200);
				}
			}
			return;
		}
		case 8: {
			// Only hits above 50 switch to animation state 1. Living units in slots 0-63 within 48
			// pixels then get order 5.
			if (amount > 50) {
				setAnimState(1, true);
				if (GameScreen.vibrationEnabled && World.demoMode == 0) {
					GameScreen.gameListener.vibrate(500);
				}
				for (int i = 0; i < 64; i++) {
					Unit unit;
					if (World.slotUsed[i] == 1 && (unit = (Unit) World.objects[i]).health > 0
							&& Math.abs(posX - unit.posX) + Math.abs(posY - unit.posY) < 48) {
						unit.setOrder(5, -1, -1, -1);
					}
				}
				return;
			}
			return;
		}
		case 11: {
			if (params[4] > 0) {
				final int scaled;
				// Damage is scaled by column 3 of Unit.damageFactors for the hit type, where 64
				// means full. Reaching 0 ejects everyone before removal.
				final int loss = (scaled = amount * Unit.damageFactors[hitType][3]) >> 6;
				// Example: amount=100, cost factor 64, two occupants gives loss 6400>>6 = 100, and each
				// occupant takes 6400*40/200>>6 = 20.
				final int shared = scaled * 40 / (100 * params[4]) >> 6;
				final short capacity = params[5];
				for (int i = 0; i < capacity; i++) {
					BattleUnit occupant;
					if ((occupant = (Unit) World.findEntity(intParams[i])) != null) {
						occupant.takeHit(shared, hitType, from);
					}
				}
				int remaining;
				if ((remaining = params[2] - loss) <= 0) {
					remaining = 0;
					spawnBurst(1, 0, 0, 0, 0);
					evictAll();
					World.remove(this);
				}
				params[2] = (short) remaining;
				return;
			}
			return;
		}
		case 13: {
			// Same scaling as the bunker. At 0 the point is unregistered under its current owner
			// and removed.
			final int loss = amount * Unit.damageFactors[hitType][3] >> 6;
			int remaining;
			if ((remaining = params[3] - loss) <= 0) {
				remaining = 0;
				World.unregisterUnit(13, params[0], params[1]);
				spawnBurst(1, 0, 0, 0, 0);
				World.remove(this);
			}
			params[3] = (short) remaining;
			break;
		}
		default:
			break;
		}
	}

	final BattleUnit findTarget(final int n, final int n2, final int n3, final int n4, final int n5) {
		int n6 = -1;
		int n7 = -1;
		int n8 = 1;
		// An object whose first argument is 2 never searches.
		if (n == 2) return null;
		for (int n9 = 0; n9 < 64; n9++) {
			final Unit unit;
			// Skips units locked inside a bunker, units on team n or team 2, dead units and units
			// with flag 0x8000. Distance is Manhattan and must be below n2.
			if (World.slotUsed[n9] == 1 && (unit = (Unit) World.objects[n9]).lockedByUnit == -1 && unit.team != n
					&& unit.team != 2 && unit.health > 0 && (unit.flags & 0x8000) == 0) {
				final int abs = Math.abs(unit.posX - posX);
				final int abs2 = Math.abs(unit.posY - posY);
				final int dist;
				if ((dist = abs + abs2) < n2 && canAttack(unit, this)) {
					// A unit with specialCharge of 16 or more inside a 48 by 24 box is returned at
					// once, with no line-of-sight or score check, and its charge is reset.
					if (unit.specialCharge >= 16) {
						if (abs < 48 && abs2 < 24) {
							unit.specialCharge = 0;
							return unit;
						}
					} else if (Grid.hasLineOfSight(this, unit, n5)) {
						// With n4 equal to 5, only units whose current target is a type-5 unit are
						// kept.
						if (n4 == 5) {
							final BattleUnit target;
							if ((target = World.findEntity(unit.targetId)) == null || target.state != 5
									|| ((Unit) target).type != 5) {
								continue;
							}
							ItemListScreen.failAchievement27();
						}
						final int scoreTarget = scoreTarget(unit, n3, dist, n5);
						// The lowest score wins, and a later candidate replaces the best only when
						// strictly lower.
						if (n6 < 0 || scoreTarget < n6) {
							n6 = scoreTarget;
							n7 = n9;
							unit.rendered = false;
						}
					}
				}
			}
		}
		// These n4 values restrict the search to units, skipping buildings and the objects in
		// slots 160 and up.
		if (n4 >= 0) {
			switch (n4) {
			case 4:
			case 5:
			case 6:
			case 7:
			case 12:
				n8 = 0;
				break;
			default:
				break;
			}
		}
		if (n8 != 0) {
			for (int i = 64; i < 160; i++) {
				final Building building;
				final int dist;
				if (World.slotUsed[i] == 1 && (building = (Building) World.objects[i]).team != n && building.team != 2
						&& building.health > 0 && (building.flags & 0x8000) == 0
						&& (dist = Math.abs(building.posX - posX) + Math.abs(building.posY - posY)) < n2
						&& Grid.hasLineOfSight(this, building, n5)) {
					final int scoreTarget2 = scoreTarget(building, n3, dist, n5);
					if (n6 < 0 || scoreTarget2 < n6) {
						n6 = scoreTarget2;
						n7 = i;
					}
				}
			}
			for (int n11 = 160; n11 < 416; n11++) {
				if (World.slotUsed[n11] == 1) {
					final BattleUnit battleUnit;
					if ((battleUnit = World.objects[n11]).state == 11) {
						final int dist;
						// A bunker qualifies only when it is owned by a team other than n, since
						// isFreeFor is true for unowned or own bunkers. Owned resource points of
						// another team qualify the same way.
						if (!battleUnit.isFreeFor(n)
								&& (dist = Math.abs(battleUnit.posX - posX) + Math.abs(battleUnit.posY - posY)) < n2) {
							final int scoreTarget3 = scoreTarget(battleUnit, n3, dist, n5);
							if (n6 < 0 || scoreTarget3 < n6) {
								n6 = scoreTarget3;
								n7 = n11;
							}
						}
					} else {
						final short deployingPlayer;
						final int dist;
						if (battleUnit.state == 13 && (deployingPlayer = battleUnit.params[1]) != 2 && deployingPlayer != n
								&& (dist = Math.abs(battleUnit.posX - posX) + Math.abs(battleUnit.posY - posY)) < n2) {
							final int scoreTarget4 = scoreTarget(battleUnit, n3, dist, n5);
							if (n6 < 0 || scoreTarget4 < n6) {
								n6 = scoreTarget4;
								n7 = n11;
							}
						}
					}
				}
			}
		}
		if (n7 != -1) {
			return World.objects[n7];
		}
		return null;
	}

	public static boolean canAttack(final BattleUnit p, final BattleUnit b2) {
		if (b2 != null && p != null) {
			// Buildings can be attacked only by units and buildings. For unit targets, bits of the
			// target's stat 26 decide which attacker states qualify.
			if (b2.state == 6) {
				if (p.state != 5 && p.state != 6) {
					return false;
				}
				return true;
			}
			if (b2.state != 5) {
				return false;
			}
			final int a = World.getUnitStat(((Unit) b2).type, 26);
			switch (p.state) {
			case 5:
				// Units with flag 0x100 need bit 0x2, like buildings; other units need bit 0x1.
				if ((((Unit) p).flags & 0x100) != 0) {
					if ((a & 0x2) != 0) {
						return true;
					}
					return false;
				}
				if ((a & 0x1) != 0) {
					return true;
				}
				return false;
			case 6:
				if ((a & 0x2) != 0) {
					return true;
				}
				return false;
			case 7:
				if ((a & 0x10) != 0) {
					return true;
				}
				return false;
			case 11:
				if ((a & 0x20) != 0) {
					return true;
				}
				return false;
			default:
				return false;
			}
		}
		return false;
	}

	private int scoreTarget(final BattleUnit battleUnit, final int n, final int n2, final int n3) {
		int playerTypeOffset = 0;
		byte n5 = 1;
		// damageTable has rows of 19 entries per attacker type. Building types 5 and 6 use the
		// rows at 304 (16*19) and 285 (15*19). Columns 15 and 16 are building types 6 and 5, 17 is
		// a bunker, and 18 a resource point.
		if (state == 5) {
			playerTypeOffset = ((Unit) this).type * 19;
		} else if (state == 6) {
			switch (((Building) this).type) {
			case 5:
				playerTypeOffset = 304;
				break;
			case 6:
				playerTypeOffset = 285;
				break;
			default:
				break;
			}
		}
		switch (battleUnit.state) {
		case 5:
			n5 = World.damageTable[playerTypeOffset + ((Unit) battleUnit).type];
			break;
		case 6:
			switch (((Building) battleUnit).type) {
			case 5:
				n5 = World.damageTable[playerTypeOffset + 16];
				break;
			case 6:
				n5 = World.damageTable[playerTypeOffset + 15];
				break;
			default:
				break;
			}
			break;
		case 11:
			n5 = World.damageTable[playerTypeOffset + 17];
			break;
		case 13:
			n5 = World.damageTable[playerTypeOffset + 18];
			break;
		default:
			break;
		}
		// Lower is better. With line of sight, distances under n count as n, so being closer gives
		// no extra edge. Without it, n is added as a penalty. Example: n=40, distance 20, factor
		// 64 gives (40<<6)/64 = 40.
		if (Grid.hasLineOfSight(this, battleUnit, n3)) {
			if (n2 < n) {
				return (n << 6) / n5;
			}
			return (n2 << 6) / n5;
		}
		return (n + n2 << 6) / n5;
	}

	public final boolean tryAccept(final BattleUnit unit) {
		switch (state) {
		// Repairs the building the unit targets, which need not be this one. The unit's popCost is
		// added, capped at maxHealth. A fleeing building above half health gets its sprite back,
		// except type 6.
		case 6: {
			final Unit unit2 = (Unit) unit;
			final Building obj = (Building) World.findEntity(unit2.targetId);
			if (obj.health + unit2.popCost < obj.maxHealth) {
				obj.health += unit2.popCost;
			} else {
				obj.health = obj.maxHealth;
			}
			if (obj.fleeing && obj.health > obj.maxHealth / 2 && obj.type != 6) {
				obj.updateSprite();
				obj.fleeing = false;
			}
			return true;
		}
		case 9: {
			int triggered = 0;
			// Acts as a toggle. If any linked object is in animation state 1, all of them go back
			// to 0. Otherwise all go to 1, and nearby living units are scattered with order 5.
			for (int n = 0; n <= 1; n++) {
				if (params[n] != -1 && World.entityAt(params[n]).phase == 1) triggered = 1;
			}
			for (int n = 0; n <= 1; n++) {
				if (params[n] != -1) {
					final BattleUnit e = World.entityAt(params[n]);
					if (triggered != 1) {
						e.setAnimState(1, true);
						if (GameScreen.vibrationEnabled && World.demoMode == 0) {
							GameScreen.gameListener.vibrate(500);
						}
						for (int i = 0; i < 64; i++) {
							final Unit unit4;
							if (World.slotUsed[i] == 1 && (unit4 = (Unit) World.objects[i]).health > 0
									&& Math.abs(e.posX - unit4.posX) + Math.abs(e.posY - unit4.posY) < 48) {
								unit4.setOrder(5, -1, -1, -1);
							}
						}
						continue;
					}
					e.setAnimState(0, true);
				}
			}
			return true;
		}
		case 11:
			// Falls through to return false even when the unit gets in.
			admit(unit);
			break;
		case 13: {
			final Unit capturer = (Unit) unit;
			// Only an unowned point can be captured. The registration moves from owner 2 to the
			// capturer's team, and the payout timer restarts.
			if (params[1] != 2) {
				return false;
			}
			World.unregisterUnit(13, params[0], params[1]);
			params[1] = capturer.team;
			World.registerUnit(13, params[0], params[1]);
			counter = 0;
			updateOwnerFrame();
			return true;
		}
		default:
			break;
		}
		return false;
	}

	public final boolean tryInteract(final Unit unit) {
		final Building obj = (Building) this;
		switch (unit.type) {
		case 4:
		case 5:
			ItemListScreen.countAchievement16();
			// Types 4 and 5 set the busy count for this building's team and type from stat 19.
			// Type 6 destroys the building outright.
			World.busyCounts[obj.team][obj.type] = (short) World.statFor(obj.variant, obj.type, 19);
			return true;
		case 6:
			obj.health = 0;
			obj.setPhase(3);
			return true;
		default:
			return false;
		}
	}

	public final void initFull(final int posX, final int posY, final int spriteSet, final int frame, final int flags, final int renderMode, final int targetKey, final int ownerIdx) {
		this.posX = posX;
		this.posY = posY;
		this.spriteSet = spriteSet;
		this.frame = frame;
		this.flags = flags;
		this.renderMode = renderMode;
		// For state 2 the last argument becomes the start delay that tick counts down, and the
		// animation cursor is reset so the first tick restarts the frame.
		if (state == 2) {
			subFrame = 0;
			frameDelay = 0;
			intParams[0] = -1;
			intParams[1] = ownerIdx;
		}
		startAction();
	}

	private void drawPlain() {
		final int x = posX - Camera.x;
		int y = posY - Camera.y;
		if ((flags & 0x2000) == 0) {
			y += GameScreen.headerHeight;
		}
		EntityTable.entities[spriteSet].drawFrame(frame, x, y, flags & 0x7);
	}

	public final void setSimplePos(final int posX, final int posY, final int n, final int frame, final int n2, final int n3) {
		this.posX = posX;
		this.posY = posY;
		this.spriteSet = 0;
		this.frame = frame;
		this.flags = 0;
		this.renderMode = 1;
	}

	private void initWithParams(final int n, final int n2, final int posX, final int posY, final int n3, final int n4, final int n5, final int n6, final int n7) {
		renderMode = 3;
		this.posX = posX;
		this.posY = posY;
		params[0] = (short) n3;
		params[1] = (short) n4;
		// Slots 7-10 keep the target and source keys as low and high 16-bit halves. tick rebuilds
		// them with a mask.
		params[2] = (short) n;
		params[3] = (short) n2;
		params[4] = (short) n6;
		params[5] = (short) World.abilityParam(n, 2);
		params[6] = (short) World.abilityParam(n, 3);
		params[7] = (short) n5;
		params[8] = (short) (n5 >> 16);
		params[9] = (short) n7;
		params[10] = (short) (n7 >> 16);
		params[15] = 0;
		switch (n) {
		case 6: {
			final BattleUnit trail;
			if ((trail = World.spawn(107)) != null) {
				trail.initType((short) 2, posX, posY, 0);
				params[14] = trail.keyLow;
			} else {
				params[14] = -1;
			}
			spriteSet = 36;
			facing = directionFacing(n3 - posX, n4 - posY);
			return;
		}
		case 9:
		case 13: {
			// Kinds 9 and 13 aim within ±14 pixels of the target and fall with gravity 1. The
			// launch speed comes from Painter.launchSpeed, given the flight time in ticks
			// (major-axis distance divided by speed) and the gravity.
			params[0] = (short) (n3 + Painter.randomRange(-14, 14));
			params[1] = (short) (n4 + Painter.randomRange(-14, 14));
			params[13] = 0;
			params[11] = 1;
			final int n10 = Math.abs(n3 - posX);
			final int n11 = Math.abs(n4 - posY);
			final int n12 = n10 > n11 ? n10 : n11;
			params[12] = (short) Painter.launchSpeed(n12 / params[5], params[11]);
			final BattleUnit trail;
			if ((trail = World.spawn(107)) != null) {
				trail.initType((short) 0, posX, posY, 0);
				params[14] = trail.keyLow;
			} else {
				params[14] = -1;
			}
			spriteSet = 12;
			setFrame(20);
			// Clearing 0x800 lets the flight animation loop instead of holding.
			flags &= ~0x800;
			return;
		}
		case 10: {
			params[13] = 0;
			params[11] = 0;
			final int n16 = Math.abs(n3 - posX);
			final int n17 = Math.abs(n4 - posY);
			final int n18 = n16 > n17 ? n16 : n17;
			params[12] = (short) Painter.launchSpeed(n18 / params[5], params[11]);
			final BattleUnit trail;
			if ((trail = World.spawn(107)) != null) {
				trail.initType((short) 1, posX, posY, 0);
				params[14] = trail.keyLow;
			} else {
				params[14] = -1;
			}
			spriteSet = 12;
			setFrame(21);
			flags &= ~0x800;
			return;
		}
		case 12:
			spriteSet = World.abilityParam(n, 4);
			setFrame(World.abilityParam(n, 5));
			// Kind 12 uses its own sprite from the ability table with render mode 5, and other
			// kinds use the default mode 3 set above.
			renderMode = 5;
			return;
		default:
			spriteSet = World.abilityParam(n, 4);
			setFrame(World.abilityParam(n, 5));
			return;
		}
	}

	final void attack(final int team, final int kind, int damage, final int targetKey, final int dx, final int dy) {
		final BattleUnit target;
		if ((target = World.findEntity(targetKey)) == null) {
			return;
		}
		// The muzzle offset comes from the attacker's type and facing. Objects that are neither
		// units nor buildings fire from dx/dy unchanged.
		if (state == 5) {
			World.setUnitOffset(((Unit) this).type, facing);
		} else if (state == 6) {
			World.setBuildingOffset(((Building) this).type, ((Building) this).variant, facing);
		} else {
			World.offsetX = 0;
			World.offsetY = 0;
		}
		final int fromX = dx + World.offsetX;
		final int fromY = dy + World.offsetY;
		// A negative damage falls back to the ability's base damage, which is entry 0 of its table
		// row.
		if (damage < 0) {
			damage = World.abilityParam(kind, 0);
		}
		switch (kind) {
		case 0:
		case 2:
		case 7:
		case 15: {
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			final BattleUnit effect;
			if ((effect = World.spawn(2)) != null) {
				effect.initFull(target.posX, target.posY - 5, 12, 1, 512, 4, -1, 0);
				return;
			}
			break;
		}
		case 3:
		case 4: {
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			final BattleUnit bolt;
			if ((bolt = World.spawn(104)) != null) {
				bolt.renderMode = 4;
				bolt.posX = fromX;
				bolt.posY = fromY;
				bolt.params[0] = (short) target.posX;
				bolt.params[1] = (short) target.posY;
				bolt.counter = 0;
				return;
			}
			break;
		}
		case 6: {
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			final BattleUnit chain;
			if ((chain = World.spawn(113)) != null) {
				if (target.state == 5 && SquadScreen.hintState == 0) {
					ItemListScreen.countAchievement24();
				}
				chain.initPath(kind, fromX, fromY, target.posX, target.posY);
				return;
			}
			break;
		}
		case 8:
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			return;
		case 11: {
			final Unit self = (Unit) this;
			final BattleUnit spark;
			if ((spark = World.spawn(109)) != null) {
				spark.spawnWalker(11, fromX, fromY, targetKey, false, 0, 0);
			}
			// Any stored bonus damage is added and consumed by this one hit.
			final int total = damage + self.bonusDamage;
			self.bonusDamage = 0;
			target.takeHit(total, 0, getKey());
			// Chains only when the target differs from the unit's linkedUnit. Up to four other
			// live enemies in slots 0-159 within abilityParam(11,3) of the target get an arc. Only
			// a type-11 unit deals chained damage, total*chainPercent/100, so 50 at 40 percent
			// gives 20.
			if (self.linkedUnit != targetKey) {
				// chain to up to four nearby enemies
				int jumps = 4;
				int i = 0;
				while (true) {
					if (i >= 160) {
						return;
					}
					if (World.slotUsed[i] == 1) {
						if (jumps <= 0) {
							break;
						}
						final BattleUnit other;
						final Unit unit;
						final Building building;
						if (((other = World.entityAt(i)).state == 5
								? (unit = (Unit) other).health > 0 && unit.team != team && unit.team != 2
								: other.state != 6 || (building = (Building) other).health > 0 && building.team != team && building.team != 2)
								&& Math.abs(target.posX - other.posX) + Math.abs(target.posY - other.posY) <= World.abilityParam(11, 3)
								&& target.getKey() != other.getKey()) {
							final BattleUnit arc;
							if ((arc = World.spawn(109)) != null) {
								arc.spawnWalker(11, target.posX, target.posY, other.getKey(), true, 0, 0);
							}
							if (state == 5 && ((Unit) this).type == 11) {
								other.takeHit(total * ((Unit) this).chainPercent / 100, 0, getKey());
							}
							jumps--;
						}
					}
					i++;
				}
			}
			break;
		}
		case 14: {
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			if (target.state == 5) {
				((Unit) target).statusEffect = 14;
			}
			final BattleUnit effect;
			if ((effect = World.spawn(2)) != null) {
				effect.initFull(target.posX, target.posY - 5, 12, 1, 512, 4, -1, 0);
				return;
			}
			break;
		}
		case 16: {
			final BattleUnit spark = World.spawn(109);
			// A type-5 variant-1 building aiming at an allied twin only draws the link between
			// them, with no damage.
			if (target.state == 6 && state == 6) {
				final Building self = (Building) this;
				final Building other = (Building) target;
				if (self.type == 5 && self.variant == 1 && other.type == 5 && other.variant == 1 && other.team == self.team) {
					World.setBuildingOffset(5, 1, directionFacing(-other.posX + self.posX, -other.posY + self.posY));
					if (spark != null) {
						spark.spawnWalker(16, fromX, fromY, targetKey, false, World.offsetX, World.offsetY);
					}
					return;
				}
			}
			final Building self;
			if (state == 6 && (self = (Building) this).type == 5 && self.variant == 1) {
				// That same building type multiplies damage by its volleySize when firing at
				// anything else.
				damage *= self.volleySize;
			}
			if (spark != null) {
				spark.spawnWalker(16, fromX, fromY, targetKey, false, 0, 0);
			}
			target.takeHit(damage, 0, getKey());
			return;
		}
		case 17: {
			target.takeHit(damage, World.abilityParam(kind, 1), getKey());
			final BattleUnit chain;
			if ((chain = World.spawn(113)) != null) {
				chain.initPath(kind, fromX, fromY, target.posX, target.posY);
				return;
			}
			break;
		}
		default: {
			final BattleUnit shot;
			if ((shot = World.spawn(103)) != null) {
				shot.initWithParams(kind, team, fromX, fromY, target.posX, target.posY, targetKey, damage, getKey());
			}
			break;
		}
		}
	}

	/**
	 * The burst appears at posY+offsetY, and posY is restored afterwards. With count=1 no extra
	 * puffs are made; otherwise count-1 puffs scatter within spread with random delays.
	 */
	protected final void spawnBurst(int count, final int spread, final int unused, final int offsetY, final int startDelay) {
		final BattleUnit burst = World.spawn(2);
		posX = posX;
		posY += offsetY;
		if (burst != null) {
			burst.initFull(posX, posY, 15, 0, 512, 4, -1, startDelay);
			for (; count > 1; count--) {
				// Each extra puff is delayed by a random amount between count/2 and count*2, plus
				// startDelay. dx is random within ±spread, and dy is 0 when dx lands exactly on an
				// edge.
				final int delay = Painter.randomRange(count >> 1, count << 1) + startDelay;
				final int dx;
				final int dy;
				if ((dx = Painter.randomRange(-spread, spread)) != spread && dx != -spread) {
					dy = Painter.randomRange(-spread - dx, spread + dx);
				} else {
					dy = 0;
				}
				final BattleUnit puff;
				if ((puff = World.spawn(2)) != null) {
					puff.initFull(posX + dx, posY + dy, 15, 0, 512, 4, -1, delay);
				}
			}
		}
		posX = posX;
		posY -= offsetY;
	}

	final void setAnimState(final int phase, final boolean b) {
		// Asking for the current phase does nothing, so markers and blocking are not applied
		// twice.
		if (phase == this.phase) return;
		switch (phase) {
		case 0:
			setFrame(0);
			World.placeMarker(posX, posY, 20 + (flags & 0x1), 0);
			break;
		case 1:
			spawnBurst(1, 0, 0, 0, 0);
			setFrame(1);
			World.markTile(posX, posY, 20 + (flags & 0x1));
			break;
		default:
			break;
		}
		// With b set, the blocking grid is refreshed from the new frame's shape bounds, which the
		// open frame 0 and the blocked frame 1 change.
		if (b) {
			final Sprite sprite;
			(sprite = EntityTable.entities[spriteSet]).computeBounds(sprite.getShapeIndex(frame, subFrame), posX, posY, 0);
			Grid.updateBlocking(Sprite.frameBounds);
		}
		this.phase = phase;
	}

	/**
	 * Returns 1 as soon as any linked object is in animation state 1, and 0 otherwise or when both
	 * links are -1.
	 */
	public final int linkedActive() {
		for (int i = 0; i <= 1; i++) {
			if (params[i] != -1 && World.entityAt(params[i]).phase == 1) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Sets up a state-105 text: params[0] is the kind, params[1] the ttl, params[2] the text id,
	 * and params[3] the anchor bits that render uses for clamping.
	 */
	public final void setSpriteParams(final int n, final int posX, final int posY, final int n2, final int n3, final int n4) {
		this.posX = posX;
		this.posY = posY;
		renderMode = 5;
		final short[] values;
		(values = params)[0] = (short) n;
		values[1] = (short) n2;
		values[2] = (short) n3;
		values[3] = (short) n4;
		if (n == 0) {
			counter = 0;
		}
	}

	/**
	 * Always takes 100 from a positive pool. It returns the argument when the pool covered it, or
	 * the remainder when it did not. Example: pool 250 becomes 150 and returns e. Pool 30 becomes
	 * 0 and returns 30. An empty pool returns 0.
	 */
	public final int spendEnergy(int e) {
		int n = 0;
		int n2;
		if ((n2 = intParams[0]) > 0) {
			if ((n2 -= 100) < 0) {
				e = n2 + 100;
				n2 = 0;
			}
			n = e;
		}
		intParams[0] = n2;
		return n;
	}

	public final boolean hasRoom() {
		if (params[4] < params[5]) return true;
		return false;
	}

	public final boolean hasOccupants() {
		if (params[4] > 0) return true;
		return false;
	}

	public final boolean isFreeFor(final int team) {
		final short owner;
		if ((owner = params[1]) != 2 && owner != team) return false;
		return true;
	}

	private void admit(final BattleUnit battleUnit) {
		final Unit unit = (Unit) battleUnit;
		if (!hasRoom()) {
			return;
		}
		// The first occupant of an empty bunker sets its owner, and units from another team are
		// turned away.
		if (params[4] == 0) {
			params[1] = unit.team;
		}
		if (unit.team != params[1]) {
			return;
		}
		final short n = params[5];
		int n5;
		// Finds the first free slot among the capacity. When every slot is taken, nothing changes.
		for (n5 = 0; n5 < n && intParams[n5] != -1; n5++) {
		}
		if (n5 != n) {
			params[4]++;
			intParams[n5] = unit.getKey();
			intParams[n5 + 8] = unit.faction;
			// The unit is locked to this bunker, moved onto it one pixel higher, given order 1 and
			// removed from the world. Its key and faction stay in the slot so release can bring it
			// back.
			unit.lockedByUnit = getKey();
			unit.showHealth = false;
			unit.posX = posX;
			unit.posY = posY - 1;
			unit.setOrder(1, -1, -1, -1);
			World.remove(unit);
			final int n6;
			if ((n6 = 1 + params[0] + 6) != frame) {
				setFrame(n6);
			}
		}
	}

	private Unit release(final int slot) {
		if (intParams[slot] == -1) {
			return null;
		}
		final Unit unit;
		if ((unit = (Unit) World.findEntity(intParams[slot])) != null) {
			unit.lockedByUnit = -1;
			// The unit comes back through World.restoreUnit with its saved faction. The slot is
			// freed even if the unit no longer resolves.
			World.restoreUnit(unit, intParams[slot + 8]);
		}
		intParams[slot] = -1;
		params[4]--;
		// The last one out makes the bunker unowned again and shows the empty frame.
		if (params[4] == 0) {
			params[1] = 2;
			setFrame(1 + params[0]);
		}
		return unit;
	}

	public final void evictAll() {
		Object guard = null;
		if (GameCanvas.checkIntegrity16()) return;
		// The grid cells are 6 pixels, and Grid.findFreeCell searches within 8 cells of the
		// bunker's cell. A released unit goes to the centre of the found cell, so cell 17 gives
		// x=105. It is then ordered to move there.
		final int n = posX / 6;
		final int n2 = posY / 6;
		final short n3 = params[5];
		for (int n4 = 0; n4 < n3; n4++) {
			final Unit release;
			if ((release = release(n4)) != null && Grid.findFreeCell(n, n2, 8)) {
				release.posX = Grid.foundX * 6 + 3;
				release.posY = Grid.foundY * 6 + 3;
				release.setOrder(2, -1, release.posX, release.posY);
			}
		}
		// release has already lowered the count for each filled slot; the count is also forced to
		// 0 here.
		params[4] = 0;
	}

	private void initType(final short type, final int x, final int y, final int height) {
		switch (type) {
		case 0:
			// 113 shorts is an 8-entry header plus 15 particles of 7 fields each. The header holds
			// type, particle count, next ring slot, last x/y/height, animation frame and the
			// all-done flag.
			params = new short[113];
			params[0] = type;
			params[1] = 15;
			params[2] = 0;
			params[3] = (short) x;
			params[4] = (short) y;
			params[5] = (short) height;
			params[7] = 0;
			params[6] = 0;
			spriteSet = 23;
			break;
		case 1:
			params = new short[113];
			params[0] = type;
			params[1] = 15;
			params[2] = 0;
			params[3] = (short) x;
			params[4] = (short) y;
			params[5] = (short) height;
			params[7] = 0;
			params[6] = 1;
			spriteSet = 23;
			break;
		default:
			break;
		}
		posX = x;
		posY = y;
		// Clears every particle, so all start with 0 life and are skipped by stepWalkers and
		// drawWalkers.
		for (int n = 0; n < params[1]; n++) {
			setWalkerField(n, 0, (short) 0);
			setWalkerField(n, 1, (short) 0);
			setWalkerField(n, 2, (short) 0);
			setWalkerField(n, 3, (short) 0);
			setWalkerField(n, 4, (short) 0);
			setWalkerField(n, 5, (short) 0);
			setWalkerField(n, 6, (short) 0);
		}
	}

	private void stepWalkers(final int n, final int n2, final int n3) {
		final Sprite sprite = EntityTable.entities[spriteSet];
		final short n4 = params[6];
		switch (params[0]) {
		case 0:
		case 1: {
			params[7] = 1;
			// Ages every live particle by one tick and advances its own sub-frame on its own
			// delay. The done flag stays 1 only when no particle is still alive after aging.
			for (int n6 = 0; n6 < params[1]; n6++) {
				if (getWalkerField(n6, 0) > 0) {
					setWalkerField(n6, 0, (short) (getWalkerField(n6, 0) - 1));
					if (getWalkerField(n6, 0) > 0) {
						params[7] = 0;
						frameDelay = getWalkerField(n6, 6);
						frameDelay--;
						if (frameDelay <= 0) {
							subFrame = getWalkerField(n6, 5) + 1;
							setWalkerField(n6, 5, (short) subFrame);
							frameDelay = sprite.frameDuration(params[6], subFrame);
						}
						setWalkerField(n6, 6, (short) frameDelay);
					}
				}
			}
			// add a new walker at the given position
			final int n8 = n + Painter.randomRange(-1, 1);
			final int n9 = n2 + Painter.randomRange(-1, 1);
			final int n10 = n3 + Painter.randomRange(-1, 1);
			final short a = (short) sprite.frameCount(n4);
			final short n11 = params[2];
			setWalkerField(n11, 1, (short) n8);
			setWalkerField(n11, 2, (short) n9);
			setWalkerField(n11, 3, (short) n10);
			setWalkerField(n11, 4, (short) 0);
			final int a2 = 0 + Painter.randomRange(0, 4);
			setWalkerField(n11, 5, (short) a2);
			setWalkerField(n11, 0, (short) (a - a2));
			frameDelay = EntityTable.entities[spriteSet].frameDuration(n4, a2);
			setWalkerField(n11, 6, (short) frameDelay);
			params[2] = (short) ((n11 + 1) % params[1]);
			params[3] = (short) n;
			params[4] = (short) n2;
			params[5] = (short) n3;
			// A head that did not move since the last step also marks the trail done.
			if (posX == n && posY == n2) {
				params[7] = 1;
			}
			posX = n;
			posY = n2;
			return;
		}
		case 2:
		case 3: {
			params[7] = 1;
			for (int n21 = 0; n21 < params[1]; n21++) {
				// Path trails only age their particles and step each sub-frame by one per tick.
				// Their particles come from initPath.
				if (getWalkerField(n21, 0) > 0) {
					setWalkerField(n21, 0, (short) (getWalkerField(n21, 0) - 1));
					if (getWalkerField(n21, 0) > 0) {
						params[7] = 0;
						setWalkerField(n21, 5, (short) (getWalkerField(n21, 5) + 1));
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private void drawWalkers(final com.ea.sdk.f g) {
		final int offsetX = 0 - Camera.x;
		final int offsetY = GameScreen.headerHeight - Camera.y;
		boolean linked = false;
		final Sprite sprite = EntityTable.entities[spriteSet];
		if (params[0] == 2) {
			for (int n = 0; n < params[1]; n++) {
				if (getWalkerField(n, 0) > 0) {
					final short frame;
					final int prev;
					// Once a particle's sub-frame passes 16 (type 2) or 66 (type 3), the first
					// such particle draws a line from the particle before it to the head. Past 17
					// or 67, a second frame 4 higher is drawn under it.
					if ((frame = getWalkerField(n, 5)) > 16 && !linked && (prev = n - 1) >= 0) {
						g.a(16777215);
						g.a(getWalkerField(prev, 1) + offsetX, getWalkerField(prev, 2) + offsetY, params[3] + offsetX,
								params[4] + offsetY);
						linked = true;
					}
					if (frame > 17) {
						sprite.drawFrame(getWalkerField(n, 5) + 4, getWalkerField(n, 1) + offsetX, getWalkerField(n, 2) + offsetY, 0);
					}
					sprite.drawFrame(getWalkerField(n, 5), getWalkerField(n, 1) + offsetX, getWalkerField(n, 2) + offsetY, 0);
				}
			}
			return;
		}
		if (params[0] == 3) {
			for (int n = 0; n < params[1]; n++) {
				if (getWalkerField(n, 0) > 0) {
					final short frame;
					final int prev;
					if ((frame = getWalkerField(n, 5)) > 66 && !linked && (prev = n - 1) >= 0) {
						g.a(16777215);
						g.a(getWalkerField(prev, 1) + offsetX, getWalkerField(prev, 2) + offsetY, params[3] + offsetX,
								params[4] + offsetY);
						linked = true;
					}
					if (frame > 67) {
						sprite.drawFrame(getWalkerField(n, 5) + 4, getWalkerField(n, 1) + offsetX, getWalkerField(n, 2) + offsetY, 0);
					}
					sprite.drawFrame(getWalkerField(n, 5), getWalkerField(n, 1) + offsetX, getWalkerField(n, 2) + offsetY, 0);
				}
			}
			return;
		}
		// Types 0 and 1 draw the shared animation frame from params[6], each particle at its own
		// sub-frame and lifted by its height.
		for (int n = 0; n < params[1]; n++) {
			if (getWalkerField(n, 0) > 0) {
				sprite.drawAnimFrame(params[6], getWalkerField(n, 5), getWalkerField(n, 1) + offsetX,
						getWalkerField(n, 2) + offsetY - getWalkerField(n, 3), 0);
			}
		}
	}

	private short getWalkerField(final int walker, final int field) {
		// Particle fields start after the 8-entry header at 7 shorts per particle: life, x, y,
		// height, an unused slot, sub-frame and delay.
		return params[8 + walker * 7 + field];
	}

	private void setWalkerField(final int walker, final int field, final short value) {
		params[8 + walker * 7 + field] = value;
	}

	private boolean allWalkersDone() {
		return params[7] == 1;
	}

	private void spawnWalker(final int n, final int n2, final int n3, final int n4, final boolean b, final int n5, final int n6) {
		Object guard = null;
		if (GameCanvas.checkIntegrity16()) return;
		renderMode = 5;
		counter = 0;
		flags = 0;
		params[0] = (short) n;
		params[1] = (short) n2;
		params[2] = (short) n3;
		final BattleUnit e;
		// When the target no longer exists, the spark removes itself instead of drawing.
		if ((e = World.findEntity(n4)) == null) {
			World.remove(this);
			return;
		}
		posX = params[3] = (short) (e.posX + n5);
		posY = params[4] = (short) (e.posY + n6);
		// Only a chained kind-11 arc is animated, with params[5] set to 1 and its own sprite;
		// other sparks draw as lines only.
		params[5] = (short) (b && n == 11 ? 1 : 0);
		if (b && n == 11) {
			spriteSet = World.abilityParam(11, 6);
			setFrame(World.abilityParam(11, 7));
		}
	}

	private void initPath(final int n, final int n2, final int n3, final int n4, int n5) {
		// Kind 6 aims 14 pixels above the target point.
		if (n == 6) n5 -= 14;
		params[0] = (short) n;
		params[1] = (short) n2;
		params[2] = (short) n3;
		params[3] = (short) n4;
		params[4] = (short) n5;
		final BattleUnit trail = World.spawn(107);
		if (trail == null) {
			World.remove(this);
			return;
		}
		params[5] = trail.keyLow;
		spriteSet = 36;
		posX = n4;
		posY = n5;
		final int n6 = n4 - n2;
		final int n7 = n5 - n3;
		facing = directionFacing(n6, n7);
		final int n8;
		// One particle every 4 Manhattan pixels. A path shorter than 4 gets no particles, so the
		// chain removes itself on its first tick.
		final int n9 = (n8 = Math.abs(n6) + Math.abs(n7)) / 4;
		trail.params = new short[8 + n9 * 7];
		if (n == 6) {
			trail.params[0] = 2;
		} else if (n == 17) {
			trail.params[0] = 3;
		}
		trail.params[1] = (short) n9;
		trail.params[2] = 0;
		trail.params[3] = (short) n4;
		trail.params[4] = (short) n5;
		trail.params[5] = 0;
		trail.params[7] = 0;
		if (n == 6) {
			trail.params[6] = 4;
		} else if (n == 17) {
			trail.params[6] = 9;
		}
		trail.spriteSet = 36;
		counter = 0;
		// Particles are laid from the target back toward the source in 1/64 steps. Example: 40
		// pixels gives 10 particles. Progress for particle i is the distance covered divided by
		// total/9, so particle 5 gets 1280/284 = 4 and life min(4, 9-4) = 4. Its sub-frame is
		// progress plus 12 (kind 6) or 62 (kind 17).
		int n10 = n4 << 6;
		int n11 = n5 << 6;
		final int n12 = n2 << 6;
		final int n13 = n3 << 6;
		final int n14 = Math.abs(n12 - n10) + Math.abs(n13 - n11);
		if (n9 == 0) {
			return;
		}
		final int n15 = (n12 - n10) / n9;
		final int n16 = (n13 - n11) / n9;
		final int n17 = n14 / 9;
		for (int i = 0; i < n9; i++) {
			final int progress = (n14 - (Math.abs(n12 - n10) + Math.abs(n13 - n11))) / n17;
			int life;
			if ((life = 9 - progress) > 4) {
				life = 4;
			}
			trail.setWalkerField(i, 0, (short) life);
			trail.setWalkerField(i, 1, (short) (n10 >> 6));
			trail.setWalkerField(i, 2, (short) (n11 >> 6));
			trail.setWalkerField(i, 3, (short) 0);
			trail.setWalkerField(i, 4, (short) 0);
			if (n == 6) {
				trail.setWalkerField(i, 5, (short) (progress + 12));
			} else if (n == 17) {
				trail.setWalkerField(i, 5, (short) (progress + 62));
			}
			trail.setWalkerField(i, 6, (short) 0);
			n10 += n15;
			n11 += n16;
		}
	}

	public final void initDrop(final int n, final int n2) {
		renderMode = 5;
		posX = n;
		posY = n2;
		intParams[0] = 0;
		intParams[1] = 0;
		// The drop starts 400 pixels above the target at speed 4.
		intParams[2] = posY - 400;
		intParams[3] = 4;
		intParams[4] = 4;
	}

	/**
	 * Start x is 0 when the aim is in the left half, or Grid.pixelWidth otherwise; y works the same
	 * way. The exit point lies 1500 Manhattan pixels from the start along the aim direction.
	 */
	public final void initAirStrike(final int n, final int n2, final int n3) {
		renderMode = 6;
		spriteSet = 32;
		params[7] = (short) n;
		// Example: with a map 480 wide, aim x=300 gives 300/240 = 1 and starts at x=480, while aim
		// x=100 starts at 0. From start (0,0) aiming at (100,50), the exit is at (1000,500).
		posX = n2 / (Grid.pixelWidth >> 1) * Grid.pixelWidth;
		posY = n3 / (Grid.pixelHeight >> 1) * Grid.pixelHeight;
		final int n4 = n2 - posX;
		final int n5 = n3 - posY;
		final int n6 = Math.abs(n4) + Math.abs(n5);
		params[0] = (short) n2;
		params[1] = (short) n3;
		params[4] = (short) (posX + n4 * 1500 / n6);
		params[5] = (short) (posY + n5 * 1500 / n6);
		params[2] = (short) n2;
		params[3] = (short) n3;
		// Speed 3, ability 12, a shot every 6 ticks, 8 shots, altitude 128, no trail (-1), and
		// firing begins within 126 pixels of the aim.
		params[8] = 3;
		params[9] = 12;
		params[10] = 6;
		params[11] = 8;
		params[12] = 128;
		params[13] = -1;
		params[14] = 0;
		params[15] = 0;
		params[6] = 126;
		phase = 0;
	}

	public final void initGunship(final int n, final int n2, final int n3) {
		renderMode = 6;
		spriteSet = 37;
		params[7] = (short) n;
		posX = n2 / (Grid.pixelWidth >> 1) * Grid.pixelWidth;
		posY = n3 / (Grid.pixelHeight >> 1) * Grid.pixelHeight;
		final int n4 = n2 - posX;
		final int n5 = n3 - posY;
		final int n6 = Math.abs(n4) + Math.abs(n5);
		params[0] = (short) n2;
		params[1] = (short) n3;
		params[4] = (short) (posX + n4 * 1500 / n6);
		params[5] = (short) (posY + n5 * 1500 / n6);
		params[2] = (short) n2;
		params[3] = (short) n3;
		// Speed 9, ability 13, a shot every 3 ticks, 5 shots, firing within 256 pixels, with a
		// particle trail at height 128 when a slot is free.
		params[8] = 9;
		params[9] = 13;
		params[10] = 3;
		params[11] = 5;
		params[12] = 128;
		params[6] = 256;
		final BattleUnit trail;
		if ((trail = World.spawn(107)) != null) {
			trail.initType((short) 0, posX, posY, 128);
		}
		params[13] = trail != null ? trail.keyLow : -1;
		params[14] = 0;
		params[15] = 0;
		phase = 0;
	}

	final void initShield(final int n, final int n2) {
		// The countdown is 14 ticks per point of getParam(2,5), and it is mirrored into
		// SquadScreen.cooldown straight away.
		intParams[0] = 14 * World.getParam(2, 5);
		SquadScreen.cooldown = intParams[0];
		intParams[1] = World.getParam(2, 3);
		final int radius = World.getParam(2, 4);
		int next = 2;
		int farthest = -1;
		// limit is the entry threshold. It starts as the radius squared, and once every pick slot
		// is full it becomes the farthest pick's squared distance. Only strictly closer units then
		// get in, each one replacing the farthest, and the farthest is then recomputed.
		int limit = radius * radius;
		for (int i = 0; i < 64; i++) {
			final Unit unit;
			if (World.slotUsed[i] == 1 && (unit = (Unit) World.objects[i]).team == 0 && unit.health > 0
					&& (unit.posX - n) * (unit.posX - n) + (unit.posY - n2) * (unit.posY - n2) < limit) {
				if (next >= 2 + intParams[1]) {
					// replace the farthest picked unit with this closer one
					final int key = unit.getKey();
					unit.disabled = true;
					((Unit) World.findEntity(intParams[farthest])).disabled = false;
					intParams[farthest] = key;
					limit = 0;
					for (int j = 2; j < 2 + intParams[1]; j++) {
						final BattleUnit picked;
						final int distSq;
						if ((distSq = Math.abs((picked = (Unit) World.findEntity(intParams[j])).posX - n) * Math.abs(picked.posX - n)
								+ Math.abs(picked.posY - n2) * Math.abs(picked.posY - n2)) > limit) {
							farthest = j;
							limit = distSq;
						}
					}
					continue;
				}
				// Picked units are disabled until tick re-enables them when the countdown ends.
				intParams[next++] = unit.getKey();
				unit.disabled = true;
				if (next == 2 + intParams[1]) {
					limit = 0;
					for (int j = 2; j < 2 + intParams[1]; j++) {
						final BattleUnit picked;
						final int distSq;
						if ((distSq = ((picked = (Unit) World.findEntity(intParams[j])).posX - n) * (picked.posX - n)
								+ (picked.posY - n2) * (picked.posY - n2)) > limit) {
							farthest = j;
							limit = distSq;
						}
					}
				}
			}
		}
	}

	public final void initStorm(final int posX, final int posY) {
		renderMode = 5;
		this.posX = posX;
		this.posY = posY;
		// The four pieces start boardRight pixels to each side of the target and a third of the
		// play height above it, then slide inward in phase 0.
		params[0] = (short) (this.posX - GameScreen.boardRight);
		params[1] = (short) (this.posY - GameScreen.thirdPlayHeight + 8);
		params[2] = (short) (this.posX - GameScreen.boardRight);
		params[3] = (short) (this.posY - GameScreen.thirdPlayHeight - GameScreen.boardRight);
		params[4] = (short) (this.posX + GameScreen.boardRight);
		params[5] = (short) (this.posY - GameScreen.thirdPlayHeight - 16);
		params[6] = (short) (this.posX + GameScreen.boardRight);
		params[7] = (short) (this.posY - GameScreen.thirdPlayHeight + 8);
		counter = 0;
		phase = 0;
		spriteSet = 36;
	}

	private void updateOwnerFrame() {
		// Frames come in threes per kind: unowned, own and enemy, as seen by the viewing player.
		// For playerSide 1, owners 0 and 1 are swapped. Example: kind 1, owner 0, side 1 gives
		// 3+1+19 = 23.
		int owner = params[1];
		if (World.playerSide == 1 && owner != 2) {
			owner ^= 1;
		}
		setFrame(params[0] * 3 + owner + 19);
	}
}
