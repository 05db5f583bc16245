/*
 * Keeps a table of 48 Sprite entities, decides from World.playerSide and World.enemySide which of
 * them and how many of their variants are wanted, and loads the wanted ones from numbered
 * resources. initEntities must run first, because the other methods index the entities array but
 * never build it. updateFlags rewrites each Sprite's flags word: the low bits pick variants, and
 * 0x400 must be set for streamEntities to load the entity. streamEntities then reads those bits in
 * steps set by GameScreen.loadStep, walking resource ids in the same order as the entity indices.
 * The remaining two methods load a few fixed entities and images from fixed ids.
 */
package unnamed;

import java.io.IOException;

public final class EntityTable
{
// Per-entity load flags: 0x2000 / 0x4000 select the entity category, 0x40, 0x80, 0x100 and 0x1000 steer streaming.
private static short[] entityFlags = new short[] {8192, 320, 320, 256, 320, 256, 448, 0, 320, 8192, 8192, 0, 0, 0, 0, 0, 0, 8192, 0, 16384, 8192, 8192, 8192, 8192, 0, 0, 0, 16384, 16384, 0, 0, 16384, 8192, 16384, 16384, 16384, 0, 16384, 16384, 0, 0, 0, 0, 0, 256, 0, 0, 0};
// Number of variant resources stored for each entity.
private static byte[] entitySizes = new byte[] {2, 1, 1, 1, 1, 1, 1, 0, 1, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 1, 2, 2, 2, 1, 1, 1, 0, 2, 2, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 0, 2, 1, 1, 6, 1, 1, 1, 1};
public static final byte[] headerBytes = new byte[] { 44 };

/**
 * Set by initSpecialEntities from resource id 157.
 */
static com.ea.sdk.c tileImage;
// The image that GameScreen state 1 shows while it checks the language.
static com.ea.sdk.c splashImage;
/**
 * Indexed like entityFlags and entitySizes; initEntities fills all 48 slots.
 */
static Sprite[] entities = new Sprite[48];

/**
 * Builds one Sprite per index from its entityFlags value; calling it again replaces every Sprite.
 */
public static void initEntities() {
    // The tables are edited before the loop, so Sprites 1, 2, 4, 5, 6, 8 and 44 start with flags 0
    // and streamEntities also reads 0 for them. Entities 24, 25 and 47 get size 0, so streaming
    // skips them without using ids.
    entityFlags[1] = entityFlags[2] = entityFlags[4] = entityFlags[5] = entityFlags[6] = entityFlags[8] = entityFlags[44] = 0;
    entitySizes[24] = entitySizes[25] = entitySizes[47] = 0;
    for (int i = 0; i < 48; ++i) {
        entities[i] = new Sprite(entityFlags[i], i);
    }
}

/**
 * Wipes the selection bits, marks entities, then adds the variant count to the 0x2000 group when
 * either side is 0 and to the 0x4000 group when either side is 1.
 */
public static void updateFlags() {
    for (int i = 0; i < 48; ++i) {
        Sprite sprite;
        if ((sprite = entities[i]) != null) {
            // The mask clears bits 0 to 5 and 0x400, leaving 0x800 and the category bits
            // untouched.
            sprite.flags &= 0xFFFFFBC0;
        }
    }
    for (int i = 0; i < 48; ++i) {
        Sprite sprite;
        if ((sprite = entities[i]) != null) {
            // After this pass every entity has 0x400 and bits 0, 1 and 2 set, so the later ORs
            // only add bits beyond these, as 0x43F does for entity 43 with bits 3 to 5.
            sprite.flags |= 0x407;
        }
    }
    // Entity 11 is reset only when it holds 0x800 without 0x400, tested on the flags left by the
    // pass above.
    if ((EntityTable.entities[11].flags & 0x400) == 0x0 && (EntityTable.entities[11].flags & 0x800) != 0x0) {
        EntityTable.entities[11].reset();
    }
    EntityTable.entities[11].flags |= 0x403;
    if (World.playerSide == 0) {
        EntityTable.entities[29].flags |= 0x401;
    }
    else {
        EntityTable.entities[30].flags |= 0x401;
    }
    EntityTable.entities[45].flags |= 0x401;
    EntityTable.entities[46].flags |= 0x401;
    EntityTable.entities[13].flags |= 0x401;
    EntityTable.entities[2].flags |= 0x401;
    EntityTable.entities[12].flags |= 0x401;
    EntityTable.entities[25].flags |= 0x401;
    EntityTable.entities[36].flags |= 0x401;
    EntityTable.entities[6].flags |= 0x401;
    EntityTable.entities[40].flags |= 0x403;
    EntityTable.entities[41].flags |= 0x401;
    EntityTable.entities[42].flags |= 0x401;
    EntityTable.entities[43].flags |= 0x43F;
    EntityTable.entities[15].flags |= 0x401;
    EntityTable.entities[16].flags |= 0x403;
    EntityTable.entities[18].flags |= 0x403;
    EntityTable.entities[23].flags |= 0x401;
    // Equal sides want three variants, otherwise one: playerSide 0 and enemySide 1 give 1, both 0
    // give 3.
    int variantCount = 1;
    if (World.playerSide == World.enemySide) {
        variantCount = 3;
    }
    if (World.playerSide == 0 || World.enemySide == 0) {
        for (int j = 0; j < 48; ++j) {
            if (EntityTable.entities[j] != null && (EntityTable.entities[j].flags & 0x2000) != 0x0) {
                int enabledCount = 0;
                // Counts set bits among the first three, ignoring bits at or above the entity's
                // size. Size 2 with bits 0 to 2 set gives 2, so with variantCount 1 a loaded
                // entity is reset.
                for (int size = EntityTable.entitySizes[j], bit = 0; bit < 3; ++bit) {
                    if (bit < size && (EntityTable.entities[j].flags & 1 << bit) != 0x0) {
                        ++enabledCount;
                    }
                }
                // a loaded entity whose variant set changes is reset before being flagged again
                if (enabledCount != variantCount && (EntityTable.entities[j].flags & 0x800) != 0x0) {
                    EntityTable.entities[j].reset();
                }
                // OR only adds bits, so set variant bits stay set; variantCount 3 adds bits 0 and
                // 1, and 1 adds bit 0.
                EntityTable.entities[j].flags |= (0x400 | variantCount);
            }
        }
        // Entity 18 gets its first two variants whenever side 0 is in play, whatever variantCount
        // is.
        EntityTable.entities[18].flags |= 0x3;
    }
    // The 0x4000 group is handled only when side 1 is in play; with both sides 0 the method ends
    // here.
    if (World.playerSide != 1 && World.enemySide != 1) {
        return;
    }
    for (int j = 0; j < 48; ++j) {
        if (EntityTable.entities[j] != null && (EntityTable.entities[j].flags & 0x4000) != 0x0) {
            int enabledCount = 0;
            for (int size = EntityTable.entitySizes[j], bit = 0; bit < 3; ++bit) {
                if (bit < size && (EntityTable.entities[j].flags & 1 << bit) != 0x0) {
                    ++enabledCount;
                }
            }
            if (enabledCount != variantCount && (EntityTable.entities[j].flags & 0x800) != 0x0) {
                EntityTable.entities[j].reset();
            }
            EntityTable.entities[j].flags |= (0x400 | variantCount);
        }
    }
}

// Loads the entities of the current loading step, skipping the resource ids of entities not needed.
public static void streamEntities() {
    // Each step covers entities start to end inclusive, and resourceId is the first one's id. The
    // ranges cover 0 to 44 without gaps, so entities 45 to 47 are never streamed here.
    int start;
    int end;
    int resourceId;
    switch (GameScreen.loadStep) {
        case 1: {
            start = 0;
            resourceId = 48;
            end = 4;
            break;
        }
        case 2: {
            start = 5;
            resourceId = 59;
            end = 9;
            break;
        }
        case 3: {
            start = 10;
            resourceId = 68;
            end = 15;
            break;
        }
        case 4: {
            start = 16;
            resourceId = 82;
            end = 19;
            break;
        }
        case 5: {
            start = 20;
            resourceId = 93;
            end = 22;
            break;
        }
        case 6: {
            start = 23;
            resourceId = 102;
            end = 28;
            break;
        }
        case 7: {
            start = 29;
            resourceId = 110;
            end = 33;
            break;
        }
        case 8: {
            start = 34;
            resourceId = 123;
            end = 44;
            break;
        }
        default: {
            return;
        }
    }
    for (int i = start; i <= end; ++i) {
        final Sprite sprite;
        boolean needed;
        // Loaded only when updateFlags set 0x400 and 0x800 is clear.
        if (((sprite = EntityTable.entities[i]).flags & 0x400) != 0x0 && (sprite.flags & 0x800) == 0x0) {
            needed = true;
        }
        else {
            needed = false;
        }
        int length;
        // Size-0 entities have no ids, so the counter does not move for them.
        if ((length = EntityTable.entitySizes[i]) == 0) {
            continue;
        }
        if (!needed) {
            // Skips the main id, one id per variant and one more when 0x80 is set, so the next
            // entity's id lines up: entity 0 in step 1 (size 2) puts entity 1 at 48 + 3 = 51.
            resourceId += 1 + length;
            if ((EntityTable.entityFlags[i] & 0x80) != 0x0) {
                resourceId += 1;
            }
        }
        else {
            try {
                // The post-increment leaves resourceId at the next id, used by the 0x100 branch or
                // as the variant base.
                final com.ea.sdk.a input = new com.ea.sdk.a(resourceId++);
                sprite.load(input);
                input.close();
            }
            catch (IOException ex) {}
            System.gc();
            if ((EntityTable.entityFlags[i] & 0x100) != 0x0) {
                try {
                    final com.ea.sdk.a input = new com.ea.sdk.a(resourceId++);
                    sprite.loadSecond(input);
                    input.close();
                }
                catch (IOException ex2) {}
                System.gc();
            }
            else {
                // Lists the set bits below length, up to six: bit 0 becomes -1 and bit k becomes
                // resourceId + k. For entity 0 in step 1 with bits 0 and 1, resourceId is 49 here,
                // the list is {-1, 50}, and resourceId then moves to 51.
                int count = 0;
                for (int j = 0; j < 6; ++j) {
                    if (j < length && (sprite.flags & 1 << j) != 0x0) {
                        ++count;
                    }
                }
                final int[] variantIds = new int[count];
                int next = 0;
                if ((sprite.flags & 0x1) != 0x0) {
                    variantIds[next++] = -1;
                }
                for (int k = 1; k < 6; ++k) {
                    if (k < length && (sprite.flags & 1 << k) != 0x0) {
                        variantIds[next++] = resourceId + k;
                    }
                }
                sprite.resources = com.ea.sdk.a.a(resourceId, variantIds);
                resourceId += length;
            }
            // The 0x80 resource follows the variant ids, matching the extra id counted when
            // skipping.
            if ((EntityTable.entityFlags[i] & 0x80) != 0x0) {
                try {
                    final com.ea.sdk.a input = new com.ea.sdk.a(resourceId++);
                    EntityTable.entities[i].loadThird(input);
                    input.close();
                }
                catch (IOException ex3) {}
                System.gc();
            }
            // With 0x40 the entity is unloaded right after loading; 0x1000 also drops its data,
            // frames and buffers, nulling each element first.
            if ((EntityTable.entityFlags[i] & 0x40) != 0x0) {
                EntityTable.entities[i].unload();
                if ((EntityTable.entityFlags[i] & 0x1000) != 0x0) {
                    EntityTable.entities[i].data = null;
                    if (EntityTable.entities[i].frames != null) {
                        for (int j = 0; j < EntityTable.entities[i].frames.length; ++j) {
                            EntityTable.entities[i].frames[j] = null;
                        }
                    }
                    EntityTable.entities[i].frames = null;
                    if (EntityTable.entities[i].buffers != null) {
                        for (int j = 0; j < EntityTable.entities[i].buffers.length; ++j) {
                            EntityTable.entities[i].buffers[j] = null;
                        }
                    }
                    EntityTable.entities[i].buffers = null;
                }
                System.gc();
            }
        }
    }
    // Called once after the whole range, whatever was loaded.
    com.ea.sdk.a.a();
    System.gc();
}

/**
 * Resets entity 11 to 0. When entity 46 lacks 0x800, it loads entity 46 from id 155 and its single
 * image from 156, the ids initSpecialEntities uses, and sets 0x400 if the load does not throw.
 */
public static void attachEntityAsset() {
    EntityTable.entities[11].resetTo(0);
    if ((EntityTable.entities[46].flags & 0x800) == 0x0) {
        try {
            final com.ea.sdk.a input = new com.ea.sdk.a(155);
            EntityTable.entities[46].load(input);
            EntityTable.entities[46].flags |= 0x400;
            input.close();
        }
        catch (IOException ex) {}
        System.gc();
        EntityTable.entities[46].resources = new com.ea.sdk.c[1];
        EntityTable.entities[46].resources[0] = com.ea.sdk.a.b(156);
    }
}

/**
 * Loads entities 45, 46, 16 and 18 and the two images from fixed ids without checking or setting
 * any flags.
 */
public static void initSpecialEntities() {
    final int[] firstVariantIds = { -1, 84 };
    final int[] secondVariantIds = { -1, 90 };
    try {
        final com.ea.sdk.a input = new com.ea.sdk.a(153);
        EntityTable.entities[45].load(input);
        input.close();
    }
    catch (IOException ex) {}
    System.gc();
    EntityTable.entities[45].resources = new com.ea.sdk.c[1];
    EntityTable.entities[45].resources[0] = com.ea.sdk.a.b(154);
    try {
        final com.ea.sdk.a input = new com.ea.sdk.a(155);
        EntityTable.entities[46].load(input);
        input.close();
    }
    catch (IOException ex2) {}
    System.gc();
    EntityTable.entities[46].resources = new com.ea.sdk.c[1];
    EntityTable.entities[46].resources[0] = com.ea.sdk.a.b(156);
    EntityTable.tileImage = com.ea.sdk.a.b(157);
    EntityTable.splashImage = com.ea.sdk.a.b(15);
    try {
        final com.ea.sdk.a input = new com.ea.sdk.a(82);
        EntityTable.entities[16].load(input);
        input.close();
    }
    catch (IOException ex3) {}
    System.gc();
    // Entity 16 has size 2, so in step 4's layout it uses 82, base 83 and variant 84, giving {-1,
    // 84}. Entity 17 takes 85 to 87, which puts entity 18 at 88 with base 89.
    EntityTable.entities[16].resources = com.ea.sdk.a.a(83, firstVariantIds);
    try {
        final com.ea.sdk.a input = new com.ea.sdk.a(88);
        EntityTable.entities[18].load(input);
        input.close();
    }
    catch (IOException ex4) {}
    System.gc();
    EntityTable.entities[18].resources = com.ea.sdk.a.a(89, secondVariantIds);
}
}
