package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class GameScreen implements com.ea.sdk.d, com.ea.sdk.k {
  static com.ea.sdk.b versionText;
  static int screenWidth = 240;
  static int screenHeight = 320;
  static int viewLeft = 0;
  static int headerHeight = 22;
  static int playWidth = screenWidth;
  static int playHeight = screenHeight - headerHeight;
  static int tileColumns = ((playWidth + 24) - 1) / 24 + 1;
  static int tileRows = ((playHeight + 24) - 1) / 24 + 1;
  static int bufferWidth = tileColumns * 24;
  static int bufferHeight = tileRows * 24;
  static int rightEdge;
  static int rightPanelX = rightEdge = screenWidth - 22;
  static int listTop = screenWidth - 20;
  static int scoreX = screenWidth - 27;
  static int visibleRows = ((screenHeight - 75) - 20) / 29;
  private static int rowsHeight = 29 * visibleRows;
  static int listBottom = ((75 + rowsHeight) - 29) + 16;
  static int rangeMarkerX = (rightEdge - 10 - 10) - 18;
  private static int footerHeight = 35;
  private static int footerTextY = (screenHeight + 5) - footerHeight;
  private static int footerY = screenHeight - footerHeight;
  static int boardRight = playWidth + 64;
  static int thirdPlayHeight = playHeight / 3;
  static int screenHeightHalf = screenHeight >> 1;
  static int scrollMarginTop = 64 - headerHeight;
  static int textAreaWidth = playWidth - 40;
  static int textAreaBottom = screenHeight - 20;
  static short dialogTop = (short) ((screenHeight >> 1) - 40);
  static int barX = (screenWidth >> 1) - 30;
  static int barValueX = ((screenWidth >> 1) + 30) + 5;
  protected static com.ea.sdk.h gameListener;
  static com.ea.sdk.i canvas;
  public static Font defaultFont = Font.getFont(0, 0, 8);
  public static Font menuFont = Font.getFont(0, 0, 8);
  public static Font textFont = Font.getFont(0, 0, 8);
  public static Object[] fontCache;
  public static com.ea.sdk.b textBuffer = new com.ea.sdk.b("");
  public static int state;
  public static boolean showEndMenu;
  private static int canvasWidth;
  private static int canvasHeight;
  static int loadStep;
  private static int loadStepCount;
  private static int loadDoneTicks;
  static int gameTicks = 0;
  private static long stateStartTime;
  private static int loaderX;
  private static boolean waitingForAnimation = false;
  static int campaignOneLevel = 0;
  static int campaignTwoLevel = -1;
  static int unlockedLevels = 0;
  static int nextLevel = -1;
  public static boolean vibrationEnabled = true;
  static boolean soundEnabled = false;
  static boolean levelRunning = false;
  static boolean showResults = false;
  static int scoreTotal = 0;
  static int bonusTotal = 0;
  private static int musicDelay = 120;
  static boolean tutorialDone = false;
  static boolean hintsEnabled = true;
  static int language = -1;
  private static boolean skipIntro = false;
  static boolean fogEnabled = true;
  /** In battle, music 43 is playing instead of 42. */
  static boolean altMusic = false;
  private static int introFrame = 0;
  private static int introFrameDelay = 40;
  private int[] introColumnX = new int[]{35, 88, 140};
  private int[] introOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
  private int[] introPoses;
  private int[][] introFrames;
  private boolean introActive;
  private static boolean showingLogo = true;
  private static boolean askingSound = false;
  private static boolean playingIntro = false;
  public static int introWidth = 240;
  public static int introHeight = 320;
  private long logoStartTime;
  private static int introTick = 1;
  private com.ea.sdk.c logoImage;
  private com.ea.sdk.c soundPromptImage;
  private com.ea.sdk.c introBackground;
  private com.ea.sdk.c introImageHigh;
  private com.ea.sdk.c introImageLow;
  private com.ea.sdk.c[] introImages;
  private static int saveRecordId = 1;
  private static byte[] saveBuffer = new byte[80];
  private static int savePosition = 0;
  public static int unlockFlags;
  public static boolean exitRequested = false;
  private static boolean continuePressed = false;
  private static int loaderSprite = 18;
  private static int loaderAnimation = 11;
  private static int loaderFrame = 0;
  private static int loaderFrameTicks;
  private static int loaderFlags = 0;
  private static com.ea.sdk.b[] cheatCodes = new com.ea.sdk.b[]{
      new com.ea.sdk.b("1234"),
      new com.ea.sdk.b("2345"),
      new com.ea.sdk.b("3456"),
      new com.ea.sdk.b("1337"),
      new com.ea.sdk.b("4567"),
      new com.ea.sdk.b("4321")};
  private static com.ea.sdk.b[] cheatNames = new com.ea.sdk.b[]{
      new com.ea.sdk.b("UNLOCK_ALL_LEVELS"),
      new com.ea.sdk.b("INSTANT_WIN"),
      new com.ea.sdk.b("INSTANT_LOOSE"),
      new com.ea.sdk.b("GOD_MODE"),
      new com.ea.sdk.b("REVEAL_MAP"),
      new com.ea.sdk.b("SHOW ALL ACHIVEMENTS")};
  private static boolean cheatsEnabled = false;
  private static char[] cheatInput = new char[10];
  private static int cheatInputPos;
  private static int cheatDisplayTicks;
  private static int activeCheats;

  public GameScreen(com.ea.sdk.i screenCanvas) {
    int[] spareOffsets = {16, 12, 2, -8, -12};
    this.introPoses = new int[]{18, 15, -2, 0};
    int[][] frames = new int[34][];
    frames[0] = new int[]{2, introOffsets[6], 0, introOffsets[6], 1, introOffsets[6], 500};
    frames[1] = new int[]{2, introOffsets[2], 0, introOffsets[2], 1, introOffsets[2], introFrameDelay};
    frames[2] = new int[]{2, introOffsets[1], 0, introOffsets[1], 1, introOffsets[1], introFrameDelay};
    frames[3] = new int[]{2, introOffsets[0], 0, introOffsets[0], 1, introOffsets[0], introFrameDelay, 2};
    frames[4] = new int[]{-1, introPoses[0], -1, introPoses[0], -1, introPoses[0], introFrameDelay};
    frames[5] = new int[]{-1, introPoses[0], 5, introPoses[0], -1, introPoses[0], introFrameDelay};
    frames[6] = new int[]{-1, introPoses[0], 5, introPoses[1], -1, introPoses[0], introFrameDelay};
    frames[7] = new int[]{-1, introPoses[0], 5, introPoses[2], -1, introPoses[0], introFrameDelay};
    frames[8] = new int[]{-1, introPoses[0], 5, introPoses[3], -1, introPoses[0], introFrameDelay};
    frames[9] = new int[]{-1, introPoses[0], 5, introPoses[0], -1, introPoses[0], introFrameDelay};
    frames[10] = new int[]{-1, introPoses[0], 5, introPoses[1], 5, introPoses[0], introFrameDelay, 1};
    frames[11] = new int[]{-1, introPoses[0], 5, introPoses[2], 5, introPoses[1], introFrameDelay};
    frames[12] = new int[]{5, introPoses[0], 5, introPoses[3], 5, introPoses[2], introFrameDelay};
    frames[13] = new int[]{5, introPoses[1], 5, introPoses[0], 5, introPoses[3], introFrameDelay};
    frames[14] = new int[]{5, introPoses[2], 5, introPoses[1], 5, introPoses[0], introFrameDelay};
    frames[15] = new int[]{5, introPoses[3], 5, introPoses[2], 5, introPoses[1], introFrameDelay};
    frames[16] = new int[]{5, introPoses[0], 5, introPoses[3], 5, introPoses[2], introFrameDelay};
    frames[17] = new int[]{5, introPoses[1], 5, introPoses[0], 5, introPoses[3], introFrameDelay};
    frames[18] = new int[]{5, introPoses[2], 2, introOffsets[0], 5, introPoses[0], introFrameDelay};
    frames[19] = new int[]{5, introPoses[3], 2, introOffsets[1], 5, introPoses[1], introFrameDelay};
    frames[20] = new int[]{5, introPoses[0], 2, introOffsets[2], 5, introPoses[2], introFrameDelay};
    frames[21] = new int[]{5, introPoses[1], 2, introOffsets[3], 5, introPoses[3], introFrameDelay};
    frames[22] = new int[]{5, introPoses[2], 2, introOffsets[4], 5, introPoses[0], introFrameDelay};
    frames[23] = new int[]{5, introPoses[3], 2, introOffsets[5], 5, introPoses[1], introFrameDelay};
    frames[24] = new int[]{3, introOffsets[0], 2, introOffsets[6], 5, introPoses[2], introFrameDelay};
    frames[25] = new int[]{3, introOffsets[1], 2, introOffsets[6], 5, introPoses[3], introFrameDelay};
    frames[26] = new int[]{3, introOffsets[2], 2, introOffsets[6], 5, introPoses[0], introFrameDelay};
    frames[27] = new int[]{3, introOffsets[3], 2, introOffsets[6], 5, introPoses[1], introFrameDelay};
    frames[28] = new int[]{3, introOffsets[4], 2, introOffsets[6], 5, introPoses[2], introFrameDelay};
    frames[29] = new int[]{3, introOffsets[5], 2, introOffsets[6], 5, introPoses[3], introFrameDelay};
    frames[30] = new int[]{4, introOffsets[0], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay};
    frames[31] = new int[]{4, introOffsets[1], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay};
    frames[32] = new int[]{4, introOffsets[2], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay};
    frames[33] = new int[]{4, introOffsets[6], 2, introOffsets[6], 3, introOffsets[6], 1000};
    this.introFrames = frames;
    this.introActive = true;
    this.logoStartTime = -1L;
    this.introImages = new com.ea.sdk.c[6];
    canvas = screenCanvas;
  }

  public final void a() {
    if (this.introActive) {
      this.logoImage = com.ea.sdk.a.b(17);
      this.soundPromptImage = com.ea.sdk.a.b(27);
      this.introBackground = com.ea.sdk.a.b(16);
      this.introImageHigh = com.ea.sdk.a.b(25);
      this.introImageLow = com.ea.sdk.a.b(26);
      for (int i = 0; i < 6; i++) {
        this.introImages[i] = com.ea.sdk.a.b(i + 19);
      }
    }
    GameCanvas.loadPromoText();
    setState(0);
  }

  private void releaseIntroImages() {
    this.logoImage = null;
    this.soundPromptImage = null;
    this.introBackground = null;
    this.introImageHigh = null;
    this.introImageLow = null;
    for (int i = 0; i < 6; i++) {
      this.introImages[i] = null;
    }
    this.introImages = null;
  }

  public final byte[] a(int resourceId) {
    return com.ea.sdk.a.a(resourceId);
  }

  public static void updateScreenSize(boolean force) {
    canvasWidth = canvas.getWidth();
    canvasHeight = canvas.getHeight();
    if (screenWidth != canvasWidth || screenHeight != canvasHeight || force) {
      GameScreen.screenWidth = canvasWidth;
      GameScreen.screenHeight = canvasHeight;
      GameScreen.viewLeft = 0;
      GameScreen.headerHeight = 22;
      GameScreen.playWidth = GameScreen.screenWidth;
      GameScreen.playHeight = GameScreen.screenHeight - GameScreen.headerHeight;
      updateLayout();
    }
  }

  public static void updateLayout() {
    GameScreen.tileColumns = ((GameScreen.playWidth + 24) - 1) / 24 + 1;
    GameScreen.tileRows = ((GameScreen.playHeight + 24) - 1) / 24 + 1;
    GameScreen.bufferWidth = GameScreen.tileColumns * 24;
    GameScreen.bufferHeight = GameScreen.tileRows * 24;
    GameScreen.rightPanelX = GameScreen.rightEdge = GameScreen.screenWidth - 22;
    GameScreen.listTop = GameScreen.screenWidth - 20;
    GameScreen.scoreX = GameScreen.screenWidth - 27;
    GameScreen.rangeMarkerX = (GameScreen.rightEdge - 10 - 10) - 18;
    GameScreen.boardRight = GameScreen.playWidth + 64;
    GameScreen.scrollMarginTop = 64 - GameScreen.headerHeight;
    GameScreen.textAreaWidth = GameScreen.playWidth - 40;
    GameScreen.textAreaBottom = GameScreen.screenHeight - 20;
    GameScreen.visibleRows = ((GameScreen.screenHeight - 75) - 20) / 29;
    GameScreen.rowsHeight = 29 * GameScreen.visibleRows;
    GameScreen.listBottom = ((75 + rowsHeight) - 29) + 16;
    GameScreen.dialogTop = (short) ((GameScreen.screenHeight >> 1) - 40);
    GameScreen.barX = (GameScreen.screenWidth >> 1) - 30;
    GameScreen.barValueX = ((GameScreen.screenWidth >> 1) + 30) + 5;
    GameScreen.screenHeightHalf = GameScreen.screenHeight >> 1;
    GameScreen.footerTextY = (GameScreen.screenHeight + 5) - footerHeight;
    GameScreen.footerY = GameScreen.screenHeight - footerHeight;
    GameScreen.thirdPlayHeight = GameScreen.playHeight / 3;
  }

  public final void a(long currentTime) {
    try {
      Thread.sleep(5L);
    } catch (Exception e) {
    }
    updateScreenSize(false);
    if (GameScreen.cheatsEnabled) {
      if (GameScreen.cheatDisplayTicks > 0) {
        GameScreen.cheatDisplayTicks = GameScreen.cheatDisplayTicks - 1;
      }
      if (com.ea.sdk.i.b(0x1FF80)) {
        // record pressed digit keys in a ring buffer
        for (int i = 0; i < 10; i++) {
          if (com.ea.sdk.i.b(128 << i)) {
            GameScreen.cheatInput[GameScreen.cheatInputPos++] = (char) (i + 48);
            if (GameScreen.cheatInputPos >= 10) {
              GameScreen.cheatInputPos = 0;
            }
          }
        }
        for (int cheat = 0; cheat < 6; cheat++) {
          com.ea.sdk.b code = GameScreen.cheatCodes[cheat];
          int length = code.a();
          int pos;
          // compare the code backwards with the latest input
          for (pos = length - 1; pos >= 0 && code.b(pos) == GameScreen.cheatInput[((GameScreen.cheatInputPos - (length - pos)) + 10) % 10]; pos--) {
          }
          if (pos == -1) {
            GameScreen.cheatDisplayTicks = 20;
            GameScreen.activeCheats ^= 1 << cheat;
            if (isCheatActive(0)) {
              GameScreen.campaignOneLevel = 7;
              GameScreen.campaignTwoLevel = 14;
              GameScreen.unlockedLevels = 18;
            }
            if (isCheatActive(1) && GameScreen.state == 5) {
              com.ea.sdk.i.d(2);
              World.finishLevel(0);
            }
            if (isCheatActive(2) && GameScreen.state == 5) {
              com.ea.sdk.i.d(2);
              World.finishLevel(1);
            }
            if (isCheatActive(4)) {
              GameScreen.fogEnabled = false;
              World.revealArea(0, 0, Grid.pixelWidth, Grid.pixelHeight);
            }
            else if (!isCheatActive(4)) {
              GameScreen.fogEnabled = true;
            }
          }
        }
      }
    }
    if (GameScreen.soundEnabled && GameScreen.musicDelay == 0) {
      gameListener.a(-1);
      gameListener.c(41);
      GameScreen.musicDelay = -1;
    }
    if (this.introActive) {
      if (showingLogo) {
        if (this.logoStartTime < 0L) {
          this.logoStartTime = currentTime;
          return;
        }
        if (currentTime - this.logoStartTime > 2000L) {
          showingLogo = false;
          askingSound = true;
        }
        return;
      }
      if (askingSound) {
        this.logoStartTime = 0L;
        return;
      }
      if (playingIntro) {
        if (introFrame < this.introFrames.length - 1) {
          if (++introTick == 3) {
            introTick = 1;
            introFrame++;
            return;
          }
        }
        else {
          this.introActive = false;
          setState(0);
          GameScreen.stateStartTime = -1L;
        }
        return;
      }
    }

    switch (state) {
      case 0:
        EntityTable.initEntities();
        String version = new StringBuffer("VERSION: ").append(SDKMIDlet.a("MIDlet-Version")).toString();
        GameScreen.versionText = new com.ea.sdk.b(version);
        GameScreen.fontCache = new Object[9];
        for (int i = 0; i < 9; i++) {
          GameScreen.fontCache[i] = Font.getFont(0, 0, 8);
        }
        GameCanvas.initGame();
        ItemListScreen.init();
        EntityTable.initSpecialEntities();
        EntityTable.updateFlags();
        GameScreen.state = -1;
        setState(2);
        this.releaseIntroImages();
        GameScreen.loadStep = 0;
        GameScreen.loadStepCount = 11;
        GameScreen.loadDoneTicks = 0;
        GameScreen.campaignOneLevel = 0;
        GameScreen.campaignTwoLevel = -1;
        GameScreen.unlockedLevels = 15;
        GameScreen.nextLevel = -1;
        if (!com.ea.sdk.g.f(GameScreen.saveRecordId)) {
          GameScreen.saveBuffer = com.ea.sdk.g.e(GameScreen.saveRecordId);
          GameScreen.campaignOneLevel = readInt();
          GameScreen.campaignTwoLevel = readInt();
          GameScreen.unlockedLevels = readInt();
          GameScreen.nextLevel = readInt();
          GameScreen.unlockFlags = readInt();
          ItemListScreen.trackedValue1 = readInt();
          ItemListScreen.trackedValue2 = readInt();
          ItemListScreen.trackedValue3 = readInt();
          ItemListScreen.achievement16Count = readInt();
          ItemListScreen.achievement17TrueCount = readInt();
          ItemListScreen.achievement17FalseCount = readInt();
          ItemListScreen.achievement18Count = readInt();
          ItemListScreen.achievement19Count = readInt();
          ItemListScreen.achievement20Possible = readBoolean();
          ItemListScreen.achievement21Count = readInt();
          ItemListScreen.achievement22Earned = readBoolean();
          ItemListScreen.achievement23Count = readInt();
          ItemListScreen.achievement24Count = readInt();
          ItemListScreen.achievement25Possible = readBoolean();
          ItemListScreen.achievement26Possible = readBoolean();
          ItemListScreen.achievement27Possible = readBoolean();
          tutorialDone = readBoolean();
          hintsEnabled = readBoolean();
          vibrationEnabled = readBoolean();
          GameScreen.language = readInt();
        }
        initCheats();
        GameScreen.stateStartTime = GameCanvas.timeMillis();
        updateLayout();
        loaderSprite = 18;
        setAnimation(18);
        GameCanvas.onLoaded();
        break;
      case 1:
        if ((currentTime - GameScreen.stateStartTime) > 3000L) {
          int languageIndex = com.ea.sdk.g.d(GameScreen.language);
          if (languageIndex < 0) {
            GameCanvas.cursorIndex = 0;
            setState(13);
            GameScreen.stateStartTime = currentTime;
            com.ea.sdk.g.c(GameCanvas.cursorIndex);
          }
          else {
            com.ea.sdk.g.c(languageIndex);
            GameScreen.language = languageIndex;
            setState(state + 1);
            GameScreen.stateStartTime = currentTime;
          }
        }
        if (state == 2) {
          EntityTable.splashImage = null;
          System.gc();
        }
        break;
      case 2:
        updateLoadingAnimation();
        if (GameScreen.loadStep == GameScreen.loadStepCount) {
          if (++GameScreen.loadDoneTicks == 40) {
            setState(state + 1);
          }
        }
        else if ((!waitingForAnimation && loaderAnimation != 18 || GameScreen.loadStep % 3 != 0 && GameScreen.loadStep % 5 != 0)
            && (GameScreen.loadStep != 5 || continuePressed)) {
          System.gc();
          switch (GameScreen.loadStep) {
            case 0:
              World.clearMap();
              World.clearUnits();
              World.clearEffects();
              MapView.buffer = com.ea.sdk.g.a(GameScreen.bufferWidth, GameScreen.bufferHeight);
              MapView.bufferGraphics = MapView.buffer.a();
              World.screenId = -1;
              World.active = false;
              World.scrollSpeedX = 2;
              World.scrollSpeedY = 2;
              EntityTable.entities[40].flags |= 0x403;
              break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              EntityTable.streamEntities();
              break;
            case 9: {
              Selection.setUnit(-1);
              Selection.setTarget(-1);
              Buffers.intCount = 0;
              Buffers.intPool = new int[288];
              Buffers.shortCount = 0;
              Buffers.shortPool = new short[480];
              Buffers.smallCount = 0;
              Buffers.smallPool = new short[160];
              Events.reset();
              break;
            }
            case 10:
              Effects.slots = new int[64][4];
              Effects.counters = new int[6];
              Effects.reset();
              Opponent.reset();
              Events.seed(GameCanvas.timeMillis());
              com.ea.sdk.g.b(2);
              break;

            default:
              break;
          }
          GameScreen.loadStep = GameScreen.loadStep + 1;
          com.ea.sdk.a.a();
          System.gc();
        }
        // loading pauses at step 5 until a key is pressed
        if (GameScreen.loadStep == 5 && com.ea.sdk.i.b(0x1010)) {
          continuePressed = true;
        }
        break;
      case 3:
        if (soundEnabled) {
          gameListener.a(-1);
          gameListener.c(41);
        }
        setState(state + 1);
        break;
      case 4:
        GameCanvas.handleKeys();
        if (GameCanvas.loaded) {
          GameCanvas.loaded = false;
        }
        break;
      case 5:
        GameScreen.gameTicks = gameTicks + 1;
        World.update();
        break;
      case 6:
        GameCanvas.handleKeys();
        break;
      case 7:
        GameCanvas.handleKeys();
        break;
      case 8:
        updateLoadingAnimation();
        if (!waitingForAnimation && loaderAnimation != 18 || GameScreen.loadStep % 3 != 0 && GameScreen.loadStep % 5 != 0) {
          World.loadLevel(World.screenId, GameScreen.loadStep);
        }
        if (GameScreen.loadStep == 10) {
          if (World.screenId <= 14) {
            GameScreen.nextLevel = World.screenId;
            if (World.screenId <= 7) {
              if (GameScreen.campaignOneLevel < GameScreen.nextLevel) {
                GameScreen.campaignOneLevel = GameScreen.nextLevel;
              }
            }
            else if (World.screenId <= 14 && GameScreen.campaignTwoLevel < GameScreen.nextLevel) {
              GameScreen.campaignTwoLevel = GameScreen.nextLevel;
            }
            saveState();
          }
          setState(5);
          GameScreen.levelRunning = false;
          GameScreen.showResults = true;
          GameScreen.scoreTotal = 0;
          GameScreen.bonusTotal = 0;
          GameScreen.musicDelay = -1;
          if (soundEnabled) {
            gameListener.a(-1);
            gameListener.c(42);
          }
        }
        break;
      case 9:
        updateLoadingAnimation();
        if (!waitingForAnimation && loaderAnimation != 18 || GameScreen.loadStep % 3 != 0 && GameScreen.loadStep % 5 != 0) {
          ItemListScreen.load(GameScreen.loadStep);
        }
        if (GameScreen.loadStep == 10) {
          setState(10);
        }
        break;
      case 10:
        ItemListScreen.update();
        break;
      case 11:
        GameCanvas.handleKeys();
        break;
      case 13:
        if (com.ea.sdk.i.b(0x1030)) {
          com.ea.sdk.g.c(GameCanvas.cursorIndex);
          GameScreen.language = GameCanvas.cursorIndex;
          setState(2);
          break;
        }
        if (com.ea.sdk.i.b(0x201)) {
          if (--GameCanvas.cursorIndex < 0) {
            GameCanvas.cursorIndex = GameCanvas.itemCount - 1;
          }
          break;
        }
        if (com.ea.sdk.i.b(0x8002)) {
          GameCanvas.cursorIndex = (GameCanvas.cursorIndex + 1) % GameCanvas.itemCount;
        }
        break;

      default:
        break;
    }
    if (GameCanvas.started) {
      try {
        ((MIDlet) com.ea.sdk.e.a()).platformRequest(GameCanvas.titleText);
      }
      catch (ConnectionNotFoundException e) {
        e.printStackTrace();
      }
      finally {
        ((MIDlet) com.ea.sdk.e.a()).notifyDestroyed();
      }
    }
  }

  public final void a(com.ea.sdk.f graphics) {
    graphics.d(0, 0, canvasWidth, canvasHeight);
    graphics.a(0);
    graphics.c(0, 0, canvasWidth, canvasHeight);
    com.ea.sdk.g.a(graphics);
    Sprite.drawAll(graphics);
    if (this.introActive) {
      if (showingLogo) {
        graphics.a(0);
        graphics.c(0, 0, GameScreen.introWidth, GameScreen.introHeight);
        graphics.a(this.logoImage, GameScreen.introWidth >> 1, GameScreen.introHeight >> 1, 3);
        return;
      }
      if (askingSound) {
        graphics.a(0);
        graphics.c(0, 0, GameScreen.introWidth, GameScreen.introHeight);
        graphics.a(this.logoImage, GameScreen.introWidth >> 1, GameScreen.introHeight >> 1, 3);
        graphics.a(this.soundPromptImage, GameScreen.introWidth >> 1, GameScreen.introHeight, 33);
        return;
      }
      if (playingIntro) {
        graphics.a(0);
        graphics.c(0, 0, GameScreen.introWidth, GameScreen.introHeight);
        graphics.a(this.introBackground, GameScreen.introWidth >> 1, GameScreen.introHeight >> 1, 3);
        graphics.a(32, 50);
        for (int i = 0; i < 3; i++) {
          if (introFrames[introFrame][i << 1] != -1) {
            int x = this.introColumnX[i];
            if (introFrames[introFrame][i << 1] == 3) {
              x = this.introColumnX[0];
            }
            else if (introFrames[introFrame][i << 1] == 4) {
              x = this.introColumnX[2];
            }
            if (introFrames[introFrame][i << 1] == 5) {
              int[] shift = new int[]{0, -1, -1};
              if (introFrames[introFrame][(i << 1) + 1] == introPoses[0]) {
                graphics.a(introImageHigh, x + shift[i], 73, 17);
              }
              else if (introFrames[introFrame][(i << 1) + 1] == introPoses[1]) {
                graphics.a(introImages[introFrames[introFrame][i << 1]], x, 100, 3);
              }
              else if (introFrames[introFrame][(i << 1) + 1] == introPoses[2]) {
                graphics.a(introImageLow, x + shift[i], 72, 17);
              }
            }
            else {
              graphics.a(introImages[introFrames[introFrame][i << 1]], x, introFrames[introFrame][(i << 1) + 1] + 100, 3);
            }
          }
        }

        graphics.a(-32, -50);
        return;
      }

      return;
    }
    switch (state) {
      case 1:
        graphics.a(EntityTable.splashImage, screenWidth >> 1, screenHeight >> 1, 3);
        break;
      case 2:
        drawLoading(graphics);
        break;
      case 4:
        GameCanvas.paintScreen(graphics);
        break;
      case 5:
        drawGame(graphics);
        break;
      case 6: {
        drawGame(graphics);
        GameCanvas.paintScreen(graphics);
        break;
      }
      case 7:
        GameCanvas.paintScreen(graphics);
        break;
      case 8:
        drawLoading(graphics);
        break;
      case 9:
        drawLoading(graphics);
        break;
      case 10:
        ItemListScreen.paint(graphics);
        break;
      case 11:
        GameCanvas.paintScreen(graphics);
        break;
      case 13: {
        graphics.a(0);
        graphics.c(0, 0, screenWidth, screenHeight);
        graphics.a(0xFFFFFF);
        com.ea.sdk.g.a(fontCache[4]);
        int lineHeight = com.ea.sdk.g.a();
        int lineY = (screenHeight >> 1) - ((lineHeight * GameCanvas.itemCount) >> 1);
        for (int i = 0; i < GameCanvas.itemCount; i++) {
          com.ea.sdk.g.a(i, 0, textBuffer);
          if (i == GameCanvas.cursorIndex) {
            graphics.a(0xFF0000);
            graphics.a(0xFF0000);
            com.ea.sdk.g.a(fontCache[1]);
            com.ea.sdk.g.a(textBuffer, screenWidth >> 1, lineY, 17);
            graphics.a(0xFFFFFF);
            com.ea.sdk.g.a(fontCache[4]);
          }
          else {
            com.ea.sdk.g.a(textBuffer, screenWidth >> 1, lineY, 1);
          }

          lineY = lineY + lineHeight;
        }

        graphics.a(0xFF0000);
        SquadScreen.drawMessage(com.ea.sdk.g.a(GameCanvas.cursorIndex, 1, textBuffer), true, 4, 0);
      }
      break;

      default:
        break;
    }
    if (GameScreen.cheatsEnabled && GameScreen.cheatDisplayTicks > 0) {
      int lineY = 5;
      for (int i = 0; i < 6; i++) {
        if (isCheatActive(i)) {
          graphics.a(0xFFFFFF);
          com.ea.sdk.g.a(fontCache[4]);
          com.ea.sdk.g.a(cheatNames[i], 3, lineY, 0);
        }
        else {
          graphics.a(0xFF0000);
          com.ea.sdk.g.a(fontCache[5]);
          com.ea.sdk.g.a(cheatNames[i], 3, lineY, 0);
        }

        lineY = lineY + 20;
      }
    }
  }

  public final void c() {
    if (GameCanvas.checkIntegrity9()) {
      return;
    }
    SquadScreen.suppressTap = false;
    SquadScreen.holdTicks = 0;
    try {
      if (GameScreen.gameListener != null) {
        GameScreen.gameListener.c();
      }
    }
    catch (Exception e) {
    }

    if ((World.worldState > 0) && (World.worldState < 3)) {
      Events.flushPending = true;
      Events.clearOnDraw = false;
      Events.flushDelay = 20;
      World.worldState = 3;
      World.worldPaused = false;
    }
    if (GameScreen.state == 5) {
      setState(6);
    }
  }

  public final void b() {
    try {
      Thread.sleep(500L);
      return;
    }
    catch (Exception e) {
      return;
    }
  }

  public final void d() {
    saveState();
  }

  private static void updateLoadingAnimation() {
    if (GameScreen.loaderFrameTicks != 0 && (GameScreen.loaderFlags & 0x820) != 0x820) {
      GameScreen.loaderFlags &= ~0x20;
      if (--GameScreen.loaderFrameTicks <= 0) {
        Sprite sprite = EntityTable.entities[GameScreen.loaderSprite];
        if (++GameScreen.loaderFrame >= sprite.frameCount(GameScreen.loaderAnimation)) {
          GameScreen.loaderFrame = 0;
          GameScreen.loaderFlags |= 0x20;
        }

        GameScreen.loaderFrameTicks = sprite.frameDuration(GameScreen.loaderAnimation, GameScreen.loaderFrame);
      }
    }
    int stepWidth = GameScreen.screenWidth / GameScreen.loadStepCount;
    // the loader walks until it reaches the current step's part of the bar
    if (GameScreen.loaderX - 42 < stepWidth * (GameScreen.loadStep + 1) && GameScreen.loadStep < 9) {
      if (GameScreen.loaderAnimation != 18) {
        setAnimation(18);
      }
      GameScreen.loaderX = GameScreen.loaderX + 3;
      return;
    }
    if (GameScreen.loadStep < 9 && GameScreen.loadStep % 5 == 0) {
      if (GameScreen.loaderAnimation != 13) {
        setAnimation(13);
        GameScreen.loaderFrameTicks = 1;
      }
      if (!isAnimationDone()) {
        waitingForAnimation = true;
        return;
      }
    }
    else {
      if (GameScreen.loadStep < 9 && GameScreen.loadStep % 3 == 0) {
        if (GameScreen.loaderAnimation != 64) {
          setAnimation(64);
        }
        if (!isAnimationDone() && GameScreen.loaderFrame <= 2) {
          waitingForAnimation = true;
          return;
        }
        waitingForAnimation = false;
        return;
      }
      if (GameScreen.loadStep >= 9) {
        if (GameScreen.loaderAnimation != 64) {
          setAnimation(64);
        }
        if (!isAnimationDone() && GameScreen.loaderFrame <= 2) {
          waitingForAnimation = true;
          return;
        }
        waitingForAnimation = false;
        return;
      }
    }
    waitingForAnimation = false;
  }

  public final void b(int keyCode) {
    if (introActive) {
      if (askingSound) {
        if (keyCode == 32) {
          askingSound = false;
          playingIntro = true;
          gameListener = com.ea.sdk.h.a();
          gameListener.a(this);
          soundEnabled = true;
          gameListener.a(1);
          gameListener.c(28);
          return;
        }
        if (keyCode == 64) {
          askingSound = false;
          playingIntro = true;
          gameListener = com.ea.sdk.h.a();
          gameListener.a(this);
          soundEnabled = false;
        }
      }
      return;
    }
    if (GameCanvas.pendingExit) {
      if (keyCode == 32) {
        GameCanvas.markStarted();
      }
      else if (keyCode == 64) {
        GameCanvas.pendingExit = false;
        GameCanvas.setScreen(0);
      }
    }
    if (GameCanvas.showMessage) {
      if (keyCode == 32) {
        GameCanvas.markStarted();
      }
      else if (keyCode == 64) {
        exitRequested = true;
        SDKMIDlet.c();
        return;
      }
    }
    if ((GameCanvas.promoMenu != null) && GameCanvas.promoMenu.a() && GameCanvas.promoMenu.a(keyCode) == 1) {
      GameCanvas.loaded = true;
    }
    switch (state) {
      case 5:
        if (keyCode != 64 && keyCode != 524288) {
          break;
        }
        setState(6);
        break;
      default:
        break;
    }
  }

  private static void drawGame(com.ea.sdk.f graphics) {
    World.draw(graphics);
    graphics.a(0xFFFFFF);
    com.ea.sdk.g.a(GameScreen.fontCache[4]);
  }

  private static void drawLoading(com.ea.sdk.f graphics) {
    Sprite sprite = EntityTable.entities[45];
    graphics.a(0);
    graphics.c(0, 0, screenWidth, screenHeight);
    if (GameScreen.state != 8) {
      int flagFrame = 0;
      if (GameScreen.language == 1) {
        flagFrame = 17;
      }

      if (GameScreen.language == 3) {
        flagFrame = 20;
      }

      if (GameScreen.language == 2) {
        flagFrame = 0;
      }

      sprite.drawFrame(flagFrame, 58, 12, 0);
    }

    if ((GameScreen.state == 2) || (GameScreen.state == 8) || (GameScreen.state == 9)) {
      int x = 42;
      int y = GameScreen.footerY;
      int stepWidth = GameScreen.screenWidth / GameScreen.loadStepCount + 1;
      sprite.drawFrame(3, 0, y, 0);
      sprite.drawFrame(3, 15, y, 0);
      sprite.drawFrame(3, 30, y, 0);
      // only the finished part of the progress bar is drawn
      graphics.d(42, 0, stepWidth * (GameScreen.loadStep + 1), GameScreen.screenHeight);
      for (int i = 0; i < ((GameScreen.screenWidth / 15) + 1); i++) {
        sprite.drawFrame(3, x, y, 0);
        x = x + 15;
      }

      graphics.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      Sprite loader = EntityTable.entities[GameScreen.loaderSprite];
      loader.setVariant(0);
      loader.drawAnimFrame(GameScreen.loaderAnimation, GameScreen.loaderFrame, GameScreen.loaderX, GameScreen.footerY, GameScreen.loaderFlags & 7);
    }

    if (GameScreen.loadStep != GameScreen.loadStepCount) {
      graphics.a(0xFFFFFF);
      com.ea.sdk.g.a(GameScreen.fontCache[4]);
      if (GameScreen.loadStep == 5 && GameScreen.state == 2) {
        com.ea.sdk.g.a(15, GameScreen.textBuffer);
      }
      else {
        com.ea.sdk.g.a(17, GameScreen.textBuffer);
      }
      com.ea.sdk.g.a(GameScreen.textBuffer, GameScreen.screenWidth >> 1, GameScreen.footerTextY, 17);
    }

  }

  static void setState(int newState) {
    switch (state) {
      case 3: {
        if (EntityTable.entities[47] != null) {
          EntityTable.entities[47].release();
          EntityTable.entities[47] = null;
        }
      }
      break;
      case 4:
      GameCanvas.leaveScreen();
      break;
      case 6:
      GameCanvas.leaveScreen();
      com.ea.sdk.i.d(2);
      break;
      case 11:
      GameCanvas.leaveScreen();
      break;
      default:
      break;
    }
    switch (newState) {
      case 2:
        resetLoadingAnimation();
        com.ea.sdk.g.b(1);
        break;
      case 3:
        Events.start(true, 1, true);
        Events.refresh();
        break;
      case 4:
        com.ea.sdk.g.b(20);
        if ((state != 3) && (state != 10) && soundEnabled) {
          gameListener.a(-1);
          gameListener.c(41);
        }
        EntityTable.entities[11].setVariant(0);
        GameCanvas.setScreen(0);
        break;
      case 6:
        SquadScreen.suppressTap = false;
        SquadScreen.holdTicks = 0;
        com.ea.sdk.i.d(2);
        GameCanvas.setScreen(3);
        break;
      case 7:
        World.endLevel();
        GameCanvas.barGrowth = 0;
        if (GameScreen.showEndMenu) {
          GameCanvas.setScreen(18);
        }
        else {
          GameCanvas.setScreen(5);
        }
        break;
      case 8:
        gameListener.c();
        Camera.x = 0;
        Camera.y = 0;
        World.reset();
        GameScreen.loadStep = 0;
        World.turnCounter = 0;
        com.ea.sdk.i.d(2);
        resetLoadingAnimation();
        break;
      case 9:
        GameScreen.loadStep = 0;
        resetLoadingAnimation();
        ItemListScreen.load(GameScreen.loadStep);
        com.ea.sdk.i.d(2);
        break;
      case 10:
        ItemListScreen.open();
        break;
      case 11:
        GameCanvas.setScreen(12);
        break;
      case 12:
        GameCanvas.setScreen(13);
        break;

      default:
        break;
    }
    state = newState;
  }

  private static void resetLoadingAnimation() {
    waitingForAnimation = false;
    GameScreen.loaderX = 42;
    GameScreen.loaderSprite = 18;
    setAnimation(18);
  }

  private static void writeInt(int value) {
    if ((GameScreen.savePosition + 4) >= GameScreen.saveBuffer.length) {
      System.out.println(new StringBuffer("int BUFFER_SIZE too small!").append(GameScreen.savePosition).toString());
      return;
    }
    // little-endian
    for (int i = 0; i < 4; i++) {
      GameScreen.saveBuffer[GameScreen.savePosition++] = (byte) value;
      value = value >> 8;
    }

  }

  private static void writeBoolean(boolean value) {
    if (GameScreen.savePosition >= GameScreen.saveBuffer.length) {
      System.out.println("bool BUFFER_SIZE too small!");
      return;
    }
    GameScreen.saveBuffer[GameScreen.savePosition++] = (byte) (value ? 1 : 0);
  }

  private static int readInt() {
    if (GameScreen.savePosition + 4 >= saveBuffer.length) {
      return 0;
    }
    int value = 0;
    for (int i = 0; i < 4; i++) {
      value += (GameScreen.saveBuffer[GameScreen.savePosition++] & 0xFF) << (i << 3);
    }
    return value;
  }

  private static boolean readBoolean() {
    if (GameScreen.savePosition >= saveBuffer.length) {
      return false;
    }
    if (saveBuffer[savePosition++] == 1) {
      return true;
    }
    return false;
  }

    public static void saveState() {
      savePosition = 0;
      writeInt(campaignOneLevel);
      writeInt(campaignTwoLevel);
      writeInt(unlockedLevels);
      writeInt(nextLevel);
      writeInt(unlockFlags);
      writeInt(ItemListScreen.trackedValue1);
      writeInt(ItemListScreen.trackedValue2);
      writeInt(ItemListScreen.trackedValue3);
      writeInt(ItemListScreen.achievement16Count);
      writeInt(ItemListScreen.achievement17TrueCount);
      writeInt(ItemListScreen.achievement17FalseCount);
      writeInt(ItemListScreen.achievement18Count);
      writeInt(ItemListScreen.achievement19Count);
      writeBoolean(ItemListScreen.achievement20Possible);
      writeInt(ItemListScreen.achievement21Count);
      writeBoolean(ItemListScreen.achievement22Earned);
      writeInt(ItemListScreen.achievement23Count);
      writeInt(ItemListScreen.achievement24Count);
      writeBoolean(ItemListScreen.achievement25Possible);
      writeBoolean(ItemListScreen.achievement26Possible);
      writeBoolean(ItemListScreen.achievement27Possible);
      writeBoolean(tutorialDone);
      writeBoolean(hintsEnabled);
      writeBoolean(vibrationEnabled);
      writeInt(language);
      com.ea.sdk.g.a(GameScreen.saveRecordId, GameScreen.saveBuffer);
    }
  private static void setAnimation(int animation) {
    GameScreen.loaderAnimation = animation;
    GameScreen.loaderFrame = 0;
    GameScreen.loaderFrameTicks = EntityTable.entities[GameScreen.loaderSprite].frameDuration(GameScreen.loaderAnimation, GameScreen.loaderFrame);
    GameScreen.loaderFlags = GameScreen.loaderFlags & ~0x20;
  }

  private static boolean isAnimationDone() {
    if (GameScreen.loaderFrameTicks != 0 && (GameScreen.loaderFlags & 0x20) == 0) {
      return false;
    }
    return true;
  }

  private static void initCheats() {
    try {
      String setting = SDKMIDlet.a("Enable-Cheats");
      if (setting != null) {
        GameScreen.cheatsEnabled = setting.trim().toUpperCase().equals("ON");
      }
      else {
        GameScreen.cheatsEnabled = false;
      }

    }
    catch (Exception e) {
      GameScreen.cheatsEnabled = false;
    }

    GameScreen.activeCheats = 0;
    for (int i = 0; i < 10; i++) {
      GameScreen.cheatInput[i] = '\u0000';
    }
    GameScreen.cheatInputPos = 0;
  }

  public static boolean isCheatActive(int index) {
    if (!cheatsEnabled) {
      return false;
    }
    if ((activeCheats & (1 << index)) != 0) {
      return true;
    }
    return false;
  }

  public static void clearCheat(int index) {
    if (!cheatsEnabled) {
      return;
    }
    activeCheats &= ~(1 << index);
  }
}
