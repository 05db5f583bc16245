package unnamed;

/**
 * The level scripts: briefings and battle messages. Script n is resource 300 + n:
 * <pre>
 * u8 pages, then per page (one full-screen entry of DialogQueue):
 *   s16 message, s16 top label, s16 bottom label, s16 title,
 *   u8 top frame, u8 bottom frame, u8 frame of the speaker (frames of sprite 40)
 * u8 messages, then per battle message (a popup when its trigger holds, see Events):
 *   u8 kind, s16 param, u8 wait (ticks), s16 message, s16 label (speaker), u8 mode (2/4/8/16)
 * </pre>
 */
public final class Decoder {
  static final int PAGE_BYTES = 11;
  private static com.ea.sdk.a script;
  private static int pagesLeft;
  /** The level whose battle messages are loaded, -1 for none. */
  static int level = -1;
  static int messageCount;
  static byte[] kinds = new byte[16];
  static short[] params = new short[16];
  static byte[] waits = new byte[16];
  static short[] messages = new short[16];
  static short[] labels = new short[16];
  static byte[] modes = new byte[16];

  private static com.ea.sdk.a open(int scriptId) {
    if (scriptId < 0) {
      return null;
    }
    try {
      return new com.ea.sdk.a(300 + scriptId);
    } catch (java.io.IOException e) {
      return null;
    }
  }

  private static void close(com.ea.sdk.a in) {
    try {
      in.close();
    } catch (java.io.IOException e) {
    }
  }

  /** Drops the running script; the loaded battle messages stay. */
  static void reset() {
    if (script != null) {
      close(script);
      script = null;
    }
    pagesLeft = 0;
  }

  /** Loads the battle messages of the level's script (none when the level has no script). */
  static void loadLevel(int lvl) {
    level = lvl;
    messageCount = 0;
    com.ea.sdk.a in = open(World.slotHandle(lvl, 10));
    if (in == null) {
      return;
    }
    try {
      for (int i = in.read() * PAGE_BYTES; i > 0; i--) {
        in.read();
      }
      int count = Math.min(in.read(), kinds.length);
      for (int i = 0; i < count; i++) {
        kinds[i] = (byte) in.read();
        params[i] = in.b();
        waits[i] = (byte) in.read();
        messages[i] = in.b();
        labels[i] = in.b();
        modes[i] = (byte) in.read();
        messageCount = i + 1;
      }
    } catch (java.io.IOException e) {
    }
    close(in);
  }

  /** Arms the loaded battle messages for a new battle. */
  static void setupLevel(int lvl) {
    Events.arm();
  }

  /** Opens a briefing; the handle is the script id, -1 when there is nothing to show. */
  static int start(int scriptId, int a, int b, int c, int d) {
    reset();
    script = open(scriptId);
    if (script == null) {
      return -1;
    }
    try {
      pagesLeft = script.read();
    } catch (java.io.IOException e) {
      pagesLeft = 0;
    }
    if (pagesLeft <= 0) {
      reset();
      return -1;
    }
    return scriptId;
  }

  /** Puts the next briefing page into DialogQueue; gives the number of pages still to come. */
  static int step(int handle) {
    if (script == null || pagesLeft <= 0) {
      return 0;
    }
    try {
      short message = script.b();
      short topLabel = script.b();
      short bottomLabel = script.b();
      short title = script.b();
      int topFrame = script.read();
      int bottomFrame = script.read();
      int speaker = script.read();
      DialogQueue.enqueue(message, topLabel, bottomLabel, title, topFrame, bottomFrame, speaker, 0, 0, 0, 0, true);
    } catch (java.io.IOException e) {
      pagesLeft = 0;
      return 0;
    }
    return --pagesLeft;
  }
}
