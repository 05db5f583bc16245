/*
 * Drives the game's menu and front-end pages, and the start-up splash shown before them. The
 * static side is a page machine keyed by screenId. setScreen prepares a page and selects it.
 * handleKeys runs one input tick for it and paintScreen draws it. leaveScreen undoes page-specific
 * changes and sets screenId to -1, so callers normally pair leaveScreen with setScreen. These
 * methods share static state such as cursorIndex, subState, textBuffer, glyphWidths and
 * contentHeight, and initGame must run before any page is opened. The instance side decrypts an
 * embedded payload into stringTable and a splash image, and shows the splash for a fixed number of
 * frames from run. It then raises startupCount, which timeMillis, openResource and
 * currentDisplayable wait for before returning real values.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final public class GameCanvas extends Canvas implements Runnable {

    /**
     * Builds an instance without running loadAssets or setting midlet. Every page method in this
     * class is static, so the menus themselves need no instance.
     */
    public GameCanvas() {

    }

    /**
     * Page currently shown. setScreen sets it to a value from 0 to 21 and leaveScreen to -1;
     * handleKeys and paintScreen both switch on it. A value without a case makes both of them do
     * nothing, which is the state between leaveScreen and the next setScreen.
     */
    public static int screenId = 0;
    /**
     * Selected index into whichever list the current page shows, so its meaning changes per page.
     * On page 1 it becomes GameScreen.language, on pages 9 and 16 it is copied into savedCursorB,
     * C or D by subState, and on page 10 it is kept below listSize.
     */
    public static int cursorIndex = 0;
    /**
     * First entry index drawMenuItems starts from. It is set back to 0 whenever drawMenuItems is
     * called with maxItems 16, as the main menu and the extras list do.
     */
    public static int scrollStart = 0;
    /**
     * Grows by one per drawScoreBars call until it reaches 60, and caps every bar width, so result
     * bars widen over the first 60 paints. Nothing in this class lowers it again.
     */
    public static int barGrowth = 0;
    /**
     * Row count of page 1, computed from asset 29 in initGame. handleKeys wraps the cursor modulo
     * this value, so it must be above zero before page 1 is opened.
     */
    public static int itemCount;
    /**
     * Lengths cached from the id arrays in initGame; the cursor arithmetic below uses these rather
     * than the array lengths.
     */
    private static int mainMenuSize;
    private static int pauseMenuSize;
    private static int topMenuSize;
    /**
     * Wrap size for the current step of pages 9 and 16: the map count, difficultyIds.length or
     * sideIds.length, depending on subState. The forward steps take a modulo by it, so the map
     * count unlockedLevels - 14 must stay positive.
     */
    private static int currentItemCount;
    /**
     * On page 10, true while one entry is open. Back then clears it instead of leaving, the list
     * movement is ignored, and drawSlotDialog draws the entry's title and body instead of the list
     * prompts.
     */
    private static boolean listFocused;
    private static int extraMenuSize;
    /**
     * Entry count on page 10. setScreen(3) and setScreen(10) set it to 0; at 0 the page shows only
     * the back prompt and the idle scroll timers do not run.
     */
    private static int listSize;
    /**
     * Vertical scroll of pages 14 and 17, moved in steps of 10. setScreen(14) and setScreen(17)
     * reset it to 0, so the start value 40 lasts only until one of them runs.
     */
    private static int scrollY = 40;
    /**
     * Scroll of the bonus page 12, stepped by 10 and reset by setScreen(12).
     */
    private static int infoScroll = 0;
    /**
     * Scroll of the result pages 4 and 5, stepped by 10 and reset when either page opens;
     * drawScoreBars subtracts it from every row position.
     */
    private static int scrollOffset = 0;
    /**
     * One bit per index of extraMenuIds. -4 has bits 0 and 1 clear and every higher bit set, so
     * both extra entries start locked. Main-menu entry 339 sets bit 0, and also bit 1 when the low
     * 16 bits of GameScreen.unlockFlags are non-zero.
     */
    private static int unlockFlags = -4;
    /**
     * Choices remembered per step of pages 9 and 16: B for the map or side, C for the first
     * difficulty column and D for the second. handleKeys rewrites the one for the current subState
     * after every key. Paint reads all three, so each column shows its current value even while
     * another step is active.
     */
    private static int savedCursorB;
    private static int savedCursorC;
    private static int savedCursorD;
    /**
     * Step of the setup pages. On page 9, 0 picks the map, 1 the player value and 2 the opponent
     * value; page 16 uses only steps 0 and 1.
     */
    private static int subState = 0;
    /**
     * syncPainterTime passes the clock to Painter only while this is true.
     */
    private static boolean ready = true;
    /**
     * Which list page 6 shows: 0 for the first campaign (modeOneIds) and 1 for the second
     * (modeTwoIds). Page 15 stores 2 before opening page 9, and page 6 paints no list for that
     * value.
     */
    private static short menuMode = 0;
    /**
     * Height of the scrollable content measured by the most recent paint. handleKeys compares it
     * with the scroll offsets to decide whether forward scrolling may continue, so the check
     * always uses the layout of the previous frame.
     */
    private static int contentHeight = 0;
    /**
     * Frames of EntityTable.entities[11] for the four arrows, in the order of masks 513, 32770,
     * 2052 and 8200. enableSoftKeyIcons and useBasicSoftKeyIcons refill the array just before
     * paint draws arrows, so its contents reflect whichever of the two ran last.
     */
    public static int[] iconIds = new int[4];
    /**
     * Main-menu entries as text ids. handleKeys acts on the id under the cursor rather than the
     * index. Index 0 (335) is the continue entry, hidden and skipped while GameScreen.nextLevel is
     * negative, and entry 333 sits at index 2, the bit paint clears to hide it.
     */
    private static final int[] mainMenuIds = new int[]{
            335, 331, 333, 336, 339, 337, 338, 3};
    /**
     * Page 15 entries: 369 and 370 open page 6 with menuMode 0 or 1, and 334 opens page 9 with
     * menuMode 2.
     */
    private static final int[] optionMenuIds = new int[]{369, 370, 334};
    /**
     * First campaign list of page 6. Entry k sets World.screenId to k, so the eight entries cover
     * worlds 0 to 7.
     */
    private static final int[] modeOneIds = new int[]{
            346, 347, 348, 349, 350, 351, 352, 353};
    /**
     * Second campaign list; entry k sets World.screenId to 8 + k, covering worlds 8 to 14.
     */
    private static final int[] modeTwoIds = new int[]{354, 355, 356, 357, 358, 359, 360};
    /**
     * Page 7 entries. Paint draws entry 0 as text 377 or 378 depending on GameScreen.soundEnabled,
     * and 383 is refused and skipped while GameScreen.state is 6.
     */
    private static final int[] topMenuIds = new int[]{377, 383};
    /**
     * Extras shown on page 11; the entry at index i can be used only while bit i of unlockFlags is
     * set.
     */
    private static final int[] extraMenuIds = new int[]{385, 386};
    /**
     * Pause-menu entries. The one at hiddenIndex is neither drawn nor reachable by the cursor, so
     * five of the six appear.
     */
    private static final int[] pauseMenuIds = new int[]{
            340, 343, 336, 337, 341, 342};
    /**
     * Pause-menu index that the cursor steps over and paint leaves out; with the current array it
     * hides entry 343.
     */
    private static int hiddenIndex = 1;
    /**
     * Three choices for the difficulty columns of pages 9 and 16. When a column becomes active,
     * currentItemCount takes this length, so the cursor there stays in 0..2 and can index soundIds
     * as well.
     */
    private static final int[] difficultyIds = new int[]{369, 370, 371};
    /**
     * Map names on page 9, drawn at savedCursorB. Its length of four is also the start value of
     * currentItemCount.
     */
    private static final int[] subIds = new int[]{362, 363, 364, 365};
    /**
     * Two choices for the first step of page 16: cursor 0 picks world 20 and cursor 1 picks world
     * 19.
     */
    private static final int[] sideIds = new int[]{465, 466};
    /**
     * Label buffers for the pause page, sized to pauseMenuIds.length in initGame and filled by
     * setScreen(3).
     */
    private static com.ea.sdk.b[] labels;
    /**
     * Widest label measured by setScreen(3), plus 32. Page 1 uses it as the width of its box when
     * painted in state 6.
     */
    private static int maxLabelWidth;
    /**
     * Titles of the five result rows. Row r compares the World.scores entries at indices 2r and 2r
     * + 1.
     */
    private static final int[] scoreIds = new int[]{390, 391, 392, 393, 394};
    /**
     * Row 7 of menuTable.
     */
    public static final int[] itemTextIds =
            new int[]{421, 422, 425, 426, 428, 429, 431, 432};
    /**
     * Row 8 of menuTable.
     */
    private static int[] bonusIds = new int[]{433, 434, 437, 438, 440, 441, 443, 444};
    /**
     * Titles for bits 16 to 27 of World.newAchievements, one per bit in order. setScreen(12)
     * measures them for the marquee and page 12 draws them.
     */
    public static final int[] bonusTitleIds =
            new int[]{397, 398, 399, 400, 401, 402, 403, 404, 405, 406, 407, 408};
    /**
     * Descriptions paired by index with bonusTitleIds and wrapped under each title on page 12.
     */
    public static final int[] bonusDescIds = new int[]{409, 410, 411, 412, 413, 414, 415, 416, 417, 418, 419, 420};
    /**
     * Frames of EntityTable.entities[42] drawn above the two difficulty columns, indexed by
     * savedCursorC and savedCursorD.
     */
    private static final int[] soundIds = new int[]{1, 8, 31};
    /**
     * Built in initGame from asset 30. While its b() returns true, main-menu entry 333 is hidden
     * by paint and stepped over by the cursor.
     */
    public static com.ea.sdk.l promoMenu = null;
    public static boolean loaded;
    /**
     * Shared scratch text. Most lookups write into it and return the buffer that is then stored
     * back here, so its contents hold only until the next lookup. paintScreen, handleKeys and the
     * helpers all overwrite it.
     */
    private static com.ea.sdk.b textBuffer;
    /**
     * First visible row of the page 10 list, which shows a window of five rows.
     */
    private static int listScroll;
    /**
     * Camera fields captured by setScreen(10) before page 10 resets the camera, and written back
     * by leaveScreen when page 10 is left.
     */
    private static int savedX;
    private static int savedY;
    private static int savedOffsetX;
    private static int savedOffsetY;
    private static int savedC2;
    private static int savedScale;
    private static int savedMinX;
    private static int savedMinY;
    private static int savedFlags;
    /**
     * Headings of the two sections of page 12. setScreen(12) builds them once with the bonus count
     * appended as " (n)", so they do not change while the page is shown.
     */
    private static com.ea.sdk.b bonusLabelA;
    private static com.ea.sdk.b bonusLabelB;
    /**
     * Timer for the horizontal title scroll on page 10. After 14 idle ticks the title moves 3
     * pixels per tick until it reaches scrollLimit. The timer then jumps to -14 and, on reaching
     * 0, resetScrollPosition rewinds it.
     */
    private static int scrollTicks;
    /**
     * Timer for the vertical body scroll on page 10. It follows the same pattern as scrollTicks,
     * with a 28-tick pause and one pixel per tick.
     */
    private static int scrollPhase;
    /**
     * Current horizontal title offset on page 10 and its end point; resetScrollPosition sets both.
     */
    private static int scrollOffsetA;
    private static int scrollLimit;
    /**
     * Current vertical body offset on page 10 and its end point, recomputed whenever scrollPhase
     * returns to 0.
     */
    private static int scrollOffsetB;
    private static int scrollLimitB;
    /**
     * Result array of the text-wrapping calls, reused and replaced by their return value. Every
     * draw passes 1 and element 0 as its range, so element 0 acts as the line count of whatever
     * text was wrapped last.
     */
    private static short[] glyphWidths = new short[128];
    /**
     * Text id shown by page 18, or -1 when none was chosen. setScreen clears it on every call, so
     * only setScreen(18) can leave it set.
     */
    private static int pendingTextId;
    /**
     * Line data for the page 18 text, filled by setScreen(18). Element 0 is read as the line count
     * and elements 1 onward as the character index where each line ends.
     */
    static short[] stringLengths = new short[20];
    /**
     * Revealed part of each page 18 line, rebuilt every tick by handleKeys from inputPosition.
     * leaveScreen zeroes it together with stringLengths.
     */
    private static short[] stringPositions = new short[20];
    /**
     * Character index reached by the page 18 reveal. It advances by one per tick and then past any
     * spaces.
     */
    private static short inputPosition;
    /**
     * Marquee for bonus titles wider than their panel on page 12. setScreen(12) sets the flag and
     * the largest overflow in pixels; handleKeys then counts overflowScroll down each tick to -14
     * and restarts it at 30.
     */
    private static boolean hasOverflow;
    private static int overflowScroll;
    /**
     * Lists drawMenuItems can draw, chosen by its menu argument: 0 the main menu, 2 the extras,
     * and 11 and 12 the campaign lists. The pause page and page 15 draw their entries with their
     * own code.
     */
    private static int[][] menuTable = new int[][]{
            mainMenuIds, topMenuIds, extraMenuIds, pauseMenuIds, difficultyIds, subIds,
            scoreIds, itemTextIds, bonusIds, bonusTitleIds, bonusDescIds,
            modeOneIds, modeTwoIds
    };
    /**
     * Loaded from asset 18 by the first drawMessageScreen call and kept for later calls.
     */
    private static com.ea.sdk.c backgroundImage;
    /**
     * Fourth line of the bundled text resource, set by loadPromoText.
     */
    public static String titleText;
    /**
     * Texts drawn by drawMessageScreen. loadPromoText reads them in this order from the lines
     * after titleText.
     */
    private static com.ea.sdk.b headerLabel;
    private static com.ea.sdk.b messageLineA;
    private static com.ea.sdk.b messageLineB;
    private static com.ea.sdk.b messageLineC;
    private static com.ea.sdk.b footerLabel;
    private static com.ea.sdk.b leftSoftLabel;
    private static com.ea.sdk.b rightSoftLabel;
    /**
     * Set by setScreen(2); nothing in this class clears it.
     */
    public static boolean pendingExit = false;
    /**
     * Set when mask 32 is seen on page 13. It switches page 13 to drawMessageScreen, and that
     * screen to its three message lines and its right-hand label.
     */
    public static boolean showMessage = false;
    public static boolean started = false;
    /**
     * Twenty entries. loadAssets builds them as the decimal strings of the first 80 payload bytes,
     * then paint rewrites one per splash frame with decodeString. checkIntegrity7, 9 and 16 hash
     * entries 7, 9 and 16.
     */
    private static String[] stringTable = new String[20];
    /**
     * Encrypted blob read by decryptPayload. Byte 0 must equal payloadTag, bytes 1 to 7 are mixed
     * into the key, and the rest decrypts to an 8-byte header, the data and a 20-byte check value.
     * loadAssets replaces it with the decrypted data and afterwards sets it to null.
     */
    private static byte[] payload = {
            2, 53, 72, 31, -114, -124, 40, -113, -96, -109, 119, 33, -36, 75, -44, -106,
            55, 51, -87, -99, -25, -69, 66, 101, -109, 121, 9, -1, -37, -86, 5, -79,
            -62, -12, 108, 3, -65, 47, -128, 11, -35, 5, 14, -6, -35, -30, -40, 7,
            109, -26, -62, 127, -40, -68, -56, 17, 92, 2, -51, -23, -2, 119, -97, 62,
            45, -126, -57, 83, -60, 65, 48, -3, 8, -114, 101, 112, 94, 95, -76, -89,
            -81, -33, -110, -66, -48, -22, -67, 88, -76, -99, -85, 37, -80, 43, -33, 101,
            -65, 16, 76, -35, 39, -73, -84, 25, -17, -100, -36, -22, 41, -51, -67, 29,
            125, -101, -57, 89, -60, -50, -49, 70, -36, -83, 77, -51, -115, -2, 60, -77,
            87, -88, 86, -102, -10, 85, -6, -28, -17, -125, -18, -33, 79, -7, 52, -19,
            49, -109, 55, -37, -47, 82, 78, -78, -67, -32, -31, 17, 58, -97, -41, -126,
            59, -95, -60, -72, 19, -47, 64, 56, 52, 1, -90, -75, -89, 2, 124, -106,
            104, -91, -2, -128, 7, 72, 28, -14, 66, 76, 36, 127, 62, 112, -44, -82,
            -104, -22, -72, 103, -101, -1, 127, -44, -60, 35, 122, 36, -87, 10, 21, 45,
            76, 98, -25, 103, -55, 19, 81, -73, -10, 29, 46, 9, 54, -48, -20, 50,
            -115, 125, -18, -85, -127, 101, 99, -124, 89, 33, -58, -9, -83, -108, 11, 105,
            33, -39, 21, -52, -127, -82, 121, -57, -35, 8, 88, -61, 34, 47, 109, 41,
            94, 77, 77, -94, -123, 1, -128, -69, 36, 96, -87, 60, -38, 28, 124, 23,
            -123, 95, 14, 24, -113, -32, 16, -51, -112, -111, -51, -82, -70, -98, 44, 70,
            83, 61, 112, 82, -90, 102, 85, 74, 85, -31, 94, -40, 66, 2, 76, -57,
            -34, 7, -110, -94, 118, -124, -128, -72, -36, 101, -10, 20, 27, 118, -21, 60,
            110, -13, -12, 52, 72, 102, -5, -55, -3, -7, 101, -12, -78, 24, -17, -65,
            -106, 77, 68, 27, -41, -61, 14, 75, -29, -34, -101, -95, -107, -125, -128, 10,
            1, 112, 91, 54, -93, 81, 51, -68, -88, -64, -125, 101, -44, -90, -8, -16,
            -95, -59, 44, 84, -97, -1, 50, 114, -113, 108, -78, 106, 108, -11, 56, 118,
            -120, 122, -99, -41, -75, 66, -118, 52, -45, -20, 92, 103, -126, -99, -29, 16,
            20, 104, -95, -59, 84, 10, -13, 116, 55, -70, 61, -93, 6, -28, 105, 36,
            -73, 9, -17, -117, 98, -64, 123, 121, 13, 78, 21, 89, -92, 37, -44, -17,
            45, -1, -67, -47, -119, -128, 43, 62, -17, 118, -105, -7, -106, -51, 115, 50,
            -16, -43, 109, -59, -68, 115, 50, 123, 53, 124, 50, -105, -69, 77, -102, -50,
            -3, 67, -78, -55, -93, -28, -107, -128, -42, -19, -113, -113, -73, -121, -84, 112,
            53, 122, -31, 13, 49, -91, -67, -52, 80, 51, 49, -119, 109, 47, 43, -79,
            -24, 57, -104, -112, -104, 87, 69, 18, -41, -38, -120, 30, 109, -69, -28, 124,
            -14, 106, -114, -79, -74, -43, 91, -68, -83, -120, 12, -59, -109, 47, -60, -18,
            -106, 93, -87, -54, 50, 69, -37, 103, -61, 60, 19, -34, -9, 43, -79, 1,
            69, 95, -62, -52, -111, 53, 40, -92, 110, 12, -111, -47, 100, 48, 104, 94,
            90, -31, -70, 100, 22, -114, -48, -93, 8, -15, -95, -25, -112, -38, -87, -99,
            48, 82, 6, -97, -111, 90, 18, 28, -36, 1, -105, 37, 101, -37, 69, -93,
            111, 105, -15, 116, -25, -12, -63, -88, 48, 28, -71, 73, 112, -114, -81, 99,
            7, -84, 104, 114, 0, 2, 42, -1, 90, 52, 111, -116, 111, -90, 120, -60,
            -125, 61, -26, 43, -54, 20, -34, 39, 66, -58, 114, 57, 11, -81, -2, 39,
            23, 34, 112, 85, -33, 35, 33, 36, -53, 120, -20, -85, -110, -45, -48, -111,
            33, 21, -23, 38, -111, -24, -59, 72, -100, 43, -121, 93, 68, 92, 53, 62,
            -32, 86, 39, 69, 33, 17, 9, -59, -19, 62, -76, -83, -99, 27, -117, -95,
            -123, -69, 31, -70, 17, -88, -68, -127, -108, 11, -70, 110, 68, -13, -58, -52,
            3, -121, -60, -8, 91, 34, -114, -33, -67, -18, 96, -3, -60, -62, 58, -38,
            101, -85, -21, 122, -83, 10, -19, -39, 10, -5, 7, -89, -88, -95, -104, -109,
            40, -19, -102, 48, 66, -123, -26, -86, 23, 50, -100, 52, -7, 62, 25, 17,
            -32, -109, 41, -8, 13, 63, -71, 56, 84, -120, 0, -61, -33, 115, -27, -47,
            -70, 63, 123, -32, -20, 80, -40, 60, -50, 41, 16, -84, 20, -76, -92, 68,
            -109, -118, -27, 32, -53, 123, -90, 0, 88, 56, -67, -7, 68, 125, -30, 10,
            27, 9, -88, 115, -73, 127, -111, -97, 111, 92, 106, -73, 11, 19, -118, -21,
            -4, 5, 22, -32, 21, -36, 101, 29, -39, 35, -31, -107, -5, -86, -15, 90,
            67, -109, -121, 69, 38, 59, -60, -32, 27, 100, -69, 59, 18, -127, -46, -104,
            64, 27, 17, 35, 38, -56, -72, -10, -1, -10, 39, -122, -97, -64, -36, -57,
            -98, -9, -100, 24, 28, -62, -84, -98, 48, -117, 114, 74, 120, -122, 14, 39,
            23, 109, -27, 37, 73, -111, 1, -110, 9, 87, -120, -97, -91, 11, 113, 9,
            -44, 23, -124, -82, 29, 101, 68, 99, 116, 40, -8, -117, 124, -81, -62, -41,
            -96, 70, -71, -87, -64, 30, 110, 14, -13, 46, -67, -116, 116, 70, -95, -4,
            119, -42, 53, 115, -31, -13, -84, -48, 2, -75, -13, 64, -42, -3, 121, -128,
            -104, 82, 70, -125, 54, 127, -32, -94, 27, -9, -124, -115, 118, -114, -38, 20,
            -14, 38, 121, 121, -16, -34, -116, -35, -107, -16, -54, -103, 113, 6, 114, -110,
            -112, -78, 63, 119, -34, -124, -68, -77, 44, 94, 101, -67, -94, 47, -8, -87,
            58, -44, -126, 21, 3, -93, 106, 72, -26, 85, 43, 79, 66, -124, -91, -89,
            -57, -23, 86, -65, -11, 103, 81, -115, 114, -123, 65, -1, 25, -110, -44, -44,
            114, 122, 15, 27, 79, 97, -63, 63, -42, 12, -102, 120, -60, -83, 49, 70,
            -103, -50, -118, -17, -3, 105, -9, -74, 126, -82, 81, 51, -86, 99, -16, 113,
            -82, 2, 51, 73, 0, -20, 105, 3, 84, -68, 26, -98, -94, -124, 4, -39,
            106, -68, 65, 126, 43, 56, -97, -91, -89, 10, -119
    };
    /**
     * Zero until run finishes the splash loop and calls incrementStartup. While it is zero,
     * timeMillis returns 0, openResource and currentDisplayable return null, and paint shows the
     * splash.
     */
    private static int startupCount = 0;
    /**
     * Splash frames painted so far, counted up to 20; each of those frames rewrites one
     * stringTable entry.
     */
    private int paintCount = 0;
    /**
     * Frame length in milliseconds; together with maxElapsed it sets the splash length. With 64
     * and 2048, the loop ends after 32 frames during which the canvas was shown.
     */
    private int frameDelay;
    private long maxElapsed;
    /**
     * Splash time counted by run. It is static, so the checkIntegrity methods read its final
     * value, 2048 once run has ended.
     */
    private static long elapsedTime;
    /**
     * MIDlet given to the constructor. loadAssets uses it to end the MIDlet on failure, and
     * currentDisplayable uses it to query the display.
     */
    private static MIDlet midlet;
    /**
     * Splash image built by loadAssets from the bytes after the first 80 of the decrypted payload.
     */
    private Image splashImage;
    /**
     * Value that byte 0 of the payload must have for decryptPayload to accept it.
     */
    private byte payloadTag = 2;
    /**
     * RC4 permutation, shared with its two indices by initCipherState and cryptBytes. cryptBytes
     * saves the indices back, so consecutive calls continue a single key stream.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values and counters. digestLength holds the bits of whole blocks processed,
     * digestPending the bytes waiting in digestBuffer, and digestWords the 80-word schedule.
     * finishDigest drops both arrays, so resetDigest must run before the next digest.
     */
    private int digestH0;
    private int digestH1;
    private int digestH2;
    private int digestH3;
    private int digestH4;
    private long digestLength;
    private int digestPending;
    private byte[] digestBuffer;
    private int[] digestWords;
    /**
     * Constants compared by the checkIntegrity methods; within this class only checkValue7,
     * checkValue9 and checkValue16 are read.
     */
    private static int checkValue0 = -500986963;
    private static long checkValue1 = -106482985;
    private static int checkValue2 = 987902690;
    private static long checkValue3 = -1597112596;
    private static int checkValue4 = 1788025160;
    private static long checkValue5 = 19526;
    private static int checkValue6 = -1867857405;
    private static long checkValue7 = 1319798952;
    private static int checkValue8 = 2041371898;
    private static long checkValue9 = -136150828;
    private static int checkValue10 = -1814324598;
    private static long checkValue11 = -956485776;
    private static int checkValue12 = -956485776;
    private static long checkValue13 = 2041371898;
    private static int checkValue14 = -126577053;
    private static long checkValue15 = 2041162680;
    private static int checkValue16 = -956485776;
    private static long checkValue17 = 2080603819;
    private static int checkValue18 = -108681091;
    private static long checkValue19 = 815846602;

    /**
     * Must run after GameScreen.fontCache is filled and before any page is opened. setScreen(3)
     * writes into labels, nearly every page writes into textBuffer, and page 0 calls
     * promoMenu.b(). It caches the list sizes, creates the shared buffers, reads the page 1 row
     * count and builds promoMenu over the whole screen with five font-cache entries.
     */
    public static void initGame() {
        mainMenuSize = mainMenuIds.length;
        // The array is sized by the six pause entries, which is also enough room for the two
        // top-menu labels that setScreen(3) stores in it first.
        labels = new com.ea.sdk.b[pauseMenuSize = pauseMenuIds.length];
        topMenuSize = topMenuIds.length;
        extraMenuSize = extraMenuIds.length;
        currentItemCount = subIds.length;
        textBuffer = new com.ea.sdk.b("");
        loaded = false;
        byte[] languageData = com.ea.sdk.a.a(29);
        // The row count of page 1 is derived from asset 29, so the page's wrap arithmetic depends
        // on that asset.
        itemCount = com.ea.sdk.g.a(languageData);
        promoMenu = new ListMenu(GameScreen.screenWidth, GameScreen.screenHeight);
        promoMenu.a(com.ea.sdk.a.a(30));
        promoMenu.a(
                new Object[]{
                        GameScreen.fontCache[4],
                        GameScreen.fontCache[4],
                        GameScreen.fontCache[5],
                        GameScreen.fontCache[4],
                        GameScreen.fontCache[4]
                });
    }

    /**
     * Opens a page: sets screenId, resets the cursor and prepares what that page paints.
     * pendingTextId is cleared first, so only case 18 can leave it set. An unknown id returns without
     * touching screenId. Cases 6 and 15 reach the common tail below the switch; case 15 assigns
     * the same fields again there.
     */
    public static void setScreen(int nextScreen) {
        pendingTextId = -1;
        switch (nextScreen) {
            case 0:
                // The cursor starts on index 1 rather than on the continue entry at index 0, which
                // is hidden when no level is stored.
                EntityTable.attachEntityAsset();
                cursorIndex = 1;
                screenId = nextScreen;
                return;
            case 1:
                cursorIndex = com.ea.sdk.g.b();
                screenId = nextScreen;
                return;
            case 2:
                // Page 2 only draws drawMessageScreen, and handleKeys ignores all input on it.
                pendingExit = true;
                cursorIndex = 0;
                screenId = nextScreen;
                return;
            case 3:
                listSize = 0;
                maxLabelWidth = 0;
                Sprite.current().a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                // Top-menu labels are measured first, into indices 0 and 1. The pause loop then
                // overwrites every index except hiddenIndex 1, so labels[1] keeps the 383 text.
                // maxLabelWidth ends as the widest label of both menus.
                for (int i = 0; i < topMenuIds.length; i++) {
                    labels[i] = com.ea.sdk.g.a(topMenuIds[i], labels[i]);
                    int width;
                    if ((width = com.ea.sdk.g.a(labels[i])) > maxLabelWidth) {
                        maxLabelWidth = width;
                    }
                }
                for (int i = 0; i < pauseMenuSize; i++) {
                    if (i != hiddenIndex) {
                        labels[i] = com.ea.sdk.g.a(pauseMenuIds[i], labels[i]);
                        int width;
                        if ((width = com.ea.sdk.g.a(labels[i])) > maxLabelWidth) {
                            maxLabelWidth = width;
                        }
                    }
                }
                // Adds 32 pixels of padding to the box that page 1 draws with this width.
                maxLabelWidth += 32;
                cursorIndex = 0;
                screenId = nextScreen;
                return;
            case 4:
                // Results pages collect garbage first and reset the variant of
                // EntityTable.entities[11], the sprite later used for arrows and marks.
                System.gc();
                EntityTable.entities[11].setVariant(0);
                cursorIndex = 0;
                screenId = nextScreen;
                scrollOffset = 0;
                return;
            case 5:
                System.gc();
                EntityTable.entities[11].setVariant(0);
                cursorIndex = 0;
                screenId = nextScreen;
                scrollOffset = 0;
                return;
            case 6:
                break;
            case 7:
                cursorIndex = 0;
                screenId = nextScreen;
                return;
            case 8:
                screenId = nextScreen;
                return;
            case 9:
                EntityTable.entities[11].setVariant(0);
                // The map cursor starts at 0, the player column at choice 0 and the opponent
                // column at choice 1.
                subState = 0;
                // The skirmish map count is unlockedLevels - 14, so at the reset value 15 only
                // map index 0 is listed.
                currentItemCount = GameScreen.unlockedLevels - 15 + 1;
                cursorIndex = 0;
                savedCursorB = 0;
                savedCursorC = 0;
                savedCursorD = 1;
                screenId = nextScreen;
                return;
            case 10:
                // Saves every camera field that leaveScreen restores, then zeroes the zoom, resets
                // the camera and switches the layout to a 200-pixel play height starting at x 0.
                savedX = Camera.x;
                savedY = Camera.y;
                savedOffsetX = Camera.offsetX;
                savedOffsetY = Camera.offsetY;
                savedC2 = Camera.zoom;
                savedScale = Camera.scale;
                savedMinX = Camera.minX;
                savedMinY = Camera.minY;
                savedFlags = Camera.flags;
                scrollTicks = 0;
                Camera.zoom = 0;
                Camera.reset();
                GameScreen.viewLeft = 0;
                GameScreen.playHeight = 200;
                GameScreen.updateLayout();
                cursorIndex = 0;
                listScroll = 0;
                listFocused = false;
                listSize = 0;
                screenId = nextScreen;
                scrollOffsetA = 0;
                scrollOffsetB = 0;
                return;
            case 11:
                EntityTable.entities[11].setVariant(0);
                cursorIndex = 0;
                screenId = nextScreen;
                return;
            case 12: {
                System.gc();
                EntityTable.entities[11].setVariant(0);
                // Bits 0 to 14 of the mask are level bonuses and bits 16 to 27 special ones. For
                // mask 0x00030005, the first loop counts bits 0 and 2 and the second counts bits
                // 16 and 17, giving 2 and 2.
                int mask = World.newAchievements;
                int levelBonusCount = 0;
                int specialBonusCount = 0;
                if (mask != 0) {
                    for (int i = 0; i < 15; i++) {
                        if ((mask & 1 << i) != 0) {
                            levelBonusCount++;
                        }
                    }
                    for (int i = 0; i < 12; i++) {
                        if ((mask & 1 << i + 16) != 0) {
                            specialBonusCount++;
                        }
                    }
                } else if (World.pendingStart) {
                    // With no new bonuses after a skirmish (pendingStart set), the results page is
                    // skipped and the skirmish setup page opens again.
                    setScreen(9);
                    return;
                }

                // The counts are appended here once, so the headings stay fixed while the page is
                // shown.
                bonusLabelA = com.ea.sdk.g
                        .a(389, textBuffer)
                        .b(new StringBuffer(" (").append(levelBonusCount).append(")").toString());
                bonusLabelB = com.ea.sdk.g
                        .a(385, textBuffer)
                        .b(new StringBuffer(" (").append(specialBonusCount).append(")").toString());
                infoScroll = 0;
                cursorIndex = 0;
                screenId = nextScreen;
                hasOverflow = false;
                overflowScroll = 0;
                // Finds the widest special title that does not fit its panel: 130 pixels on a
                // portrait screen, 190 on a landscape one. A 170-pixel title on a portrait screen
                // sets overflowScroll to 170 - 130 = 40.
                for (int i = 0; i < 12; i++) {
                    if ((mask & 1 << i + 16) != 0) {
                        Sprite.current().a(0x00ff0000);
                        com.ea.sdk.g.a(GameScreen.fontCache[5]);
                        int width = com.ea.sdk.g.a(textBuffer = com.ea.sdk.g.a(bonusTitleIds[i], textBuffer));
                        int maxWidth = 130;
                        if (GameScreen.screenHeight < GameScreen.screenWidth) {
                            maxWidth = 190;
                        }

                        if (width > maxWidth) {
                            hasOverflow = true;
                            if (overflowScroll < width - maxWidth) {
                                overflowScroll = width - maxWidth;
                            }
                        }
                    }
                }
                return;
            }
            case 13:
                EntityTable.entities[11].setVariant(0);
                screenId = nextScreen;
                cursorIndex = 0;
                return;
            case 14:
                scrollY = 0;
                screenId = nextScreen;
                return;
            case 15:
                EntityTable.entities[11].setVariant(0);
                cursorIndex = 0;
                screenId = nextScreen;
                break;
            case 16:
                EntityTable.entities[11].setVariant(0);
                subState = 0;
                currentItemCount = sideIds.length;
                cursorIndex = 0;
                savedCursorC = 0;
                savedCursorD = 1;
                screenId = nextScreen;
                return;
            case 17:
                scrollY = 0;
                screenId = nextScreen;
                return;
            case 18:
                EntityTable.entities[11].setVariant(0);
                // Worlds 7 and 14 are the last entries of the two campaign lists, and each has its
                // own text, 93 or 94. Any other world goes to page 4 instead.
                if (World.screenId == 7) {
                    pendingTextId = 93;
                    com.ea.sdk.g.a(93, textBuffer);
                    // Wraps the text at 200 pixels into stringLengths with '|' as the separator
                    // argument, then starts the reveal at character 0.
                    com.ea.sdk.g.a(textBuffer, stringLengths, 200, (short) '|');
                    screenId = nextScreen;
                    inputPosition = 0;
                    return;
                }
                if (World.screenId == 14) {
                    pendingTextId = 94;
                    com.ea.sdk.g.a(94, textBuffer);
                    com.ea.sdk.g.a(textBuffer, stringLengths, 200, (short) '|');
                    screenId = nextScreen;
                    inputPosition = 0;
                    return;
                }
                setScreen(4);
                return;
            case 19:
                // screenId is set before the text is prepared. The wrap data goes into glyphWidths
                // at screenWidth - 5, and paint case 19 draws from it.
                screenId = nextScreen;
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(467, textBuffer),
                                glyphWidths,
                                GameScreen.screenWidth - 5,
                                (short) '|');
                return;
            case 20:
                screenId = nextScreen;
                return;
            case 21:
                // Same preparation as case 19, using text 341 for paint case 21.
                screenId = nextScreen;
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(341, textBuffer),
                                glyphWidths,
                                GameScreen.screenWidth - 5,
                                (short) '|');
                return;
            default:
                return;
        }

        // Common tail reached by cases 6 and 15.
        EntityTable.entities[11].setVariant(0);
        cursorIndex = 0;
        screenId = nextScreen;
    }

    /**
     * Undoes what a page changed outside its own fields, before the next setScreen. Page 10
     * refreshes the layout and writes back every saved camera field; page 18 zeroes its two line
     * arrays so the next reveal starts empty. screenId then becomes -1, so nothing is drawn or
     * handled until setScreen runs again.
     */
    public static void leaveScreen() {
        switch (screenId) {
            case 10:
                GameScreen.updateScreenSize(true);
                Camera.x = savedX;
                Camera.y = savedY;
                Camera.offsetX = savedOffsetX;
                Camera.offsetY = savedOffsetY;
                Camera.zoom = savedC2;
                Camera.scale = savedScale;
                Camera.minX = savedMinX;
                Camera.minY = savedMinY;
                Camera.flags = savedFlags;
                break;
            case 18:
                for (int i = 0; i < 20; i++) {
                    stringLengths[i] = stringPositions[i] = 0;
                }
                break;
            default:
                break;
        }

        screenId = -1;
        cursorIndex = 0;
    }

    /**
     * Runs one input tick of the current page. It reads key masks through com.ea.sdk.i, moves
     * cursorIndex with wrap-around, and on other masks acts on the entry or moves to another page,
     * usually with leaveScreen followed by setScreen. Masks 513 and 32770 step backward and
     * forward through vertical lists, 2052 and 8200 through horizontal rows, 4144 acts on the
     * entry, and 524288 or 524352 return. Scroll limits compare against contentHeight from the
     * previous paint.
     */
    public static void handleKeys() {
        switch (screenId) {
            case 0:
                if (com.ea.sdk.i.b(4144)) {
                    // The action depends on the text id under the cursor, so reordering
                    // mainMenuIds moves entries without changing what each one does.
                    switch (mainMenuIds[cursorIndex]) {
                        case 3:
                            leaveScreen();
                            setScreen(13);
                            break;
                        case 331:
                            leaveScreen();
                            setScreen(15);
                            break;
                        case 333:
                            leaveScreen();
                            setScreen(2);
                            break;
                        case 335:
                            // Continue works only for a stored level from 0 to 14. It clears both
                            // start flags, selects that world and passes on its slot-16 handle
                            // when one exists. It then opens the world's slot-10 dialog before
                            // page 8.
                            if (GameScreen.nextLevel >= 0 && GameScreen.nextLevel < 15) {
                                leaveScreen();
                                World.pendingStart = false;
                                World.pendingFlag = false;
                                World.screenId = GameScreen.nextLevel;
                                int handle;
                                if ((handle = World.slotHandle(World.screenId, 16)) != -1) {
                                    com.ea.sdk.g.b(handle);
                                }

                                DialogQueue.open(World.slotHandle(World.screenId, 10), true);
                                setScreen(8);
                            }
                            break;
                        case 336:
                            leaveScreen();
                            setScreen(7);
                            break;
                        case 337:
                            leaveScreen();
                            setScreen(17);
                            break;
                        case 338:
                            leaveScreen();
                            setScreen(14);
                            break;
                        case 339:
                            unlockFlags |= 1;
                            if ((GameScreen.unlockFlags & 0xffff) != 0) {
                                unlockFlags |= 2;
                            }

                            leaveScreen();
                            setScreen(11);
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524288)) {
                    // Mask 524288 on the main menu opens page 13, the same page as entry 3.
                    leaveScreen();
                    setScreen(13);
                } else if (com.ea.sdk.i.b(513)) {
                    // without a level to continue the first entry is skipped
                    if (GameScreen.nextLevel < 0 && --cursorIndex < 1
                            || GameScreen.nextLevel >= 0 && --cursorIndex < 0) {
                        // With no stored level, stepping back from index 1 gives 0, which is below
                        // 1, so the cursor wraps to 7, the last entry. With a stored level, only
                        // stepping back from 0 wraps.
                        cursorIndex = mainMenuSize - 1;
                    }

                    // When promoMenu.b() is true, entry 333 is stepped over as well, using the same
                    // wrap rule. Paint hides it by clearing bit 2 of its enabled mask.
                    if (promoMenu.b()
                            && mainMenuIds[cursorIndex] == 333
                            && (GameScreen.nextLevel < 0 && --cursorIndex < 1
                            || GameScreen.nextLevel >= 0 && --cursorIndex < 0)) {
                        cursorIndex = mainMenuSize - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    // Stepping forward from the last entry skips index 0 when no level is stored.
                    // With eight entries, index 7 becomes (7 + 2) % 8 = 1.
                    if (GameScreen.nextLevel < 0 && cursorIndex + 1 == mainMenuSize) {
                        cursorIndex = (cursorIndex + 2) % mainMenuSize;
                    } else {
                        cursorIndex = (cursorIndex + 1) % mainMenuSize;
                    }

                    // Landing on 333 while promoMenu.b() is true takes one more forward step, from
                    // index 2 to index 3.
                    if (promoMenu.b() && mainMenuIds[cursorIndex] == 333) {
                        if (GameScreen.nextLevel < 0 && cursorIndex + 1 == mainMenuSize) {
                            cursorIndex = (cursorIndex + 2) % mainMenuSize;
                        } else {
                            cursorIndex = (cursorIndex + 1) % mainMenuSize;
                        }
                    }
                }
                break;
            case 1:
                if (com.ea.sdk.i.b(4144)) {
                    // The chosen row is applied at once through com.ea.sdk.g.c, stored as
                    // GameScreen.language and saved. SquadScreen.lastLabelKey is reset to -1, and
                    // the page stays open.
                    com.ea.sdk.g.c(cursorIndex);
                    SquadScreen.lastLabelKey = -1;
                    GameScreen.language = cursorIndex;
                    GameScreen.saveState();
                } else if (com.ea.sdk.i.b(524352)) {
                    // Returning from page 1 leads to page 7.
                    leaveScreen();
                    setScreen(7);
                } else if (com.ea.sdk.i.b(513)) {
                    if (--cursorIndex < 0) {
                        cursorIndex = itemCount - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    cursorIndex = (cursorIndex + 1) % itemCount;
                }
                break;
            case 2:
                break;
            case 3:
                if (com.ea.sdk.i.b(4144)) {
                    switch (pauseMenuIds[cursorIndex]) {
                        case 336:
                            leaveScreen();
                            setScreen(7);
                            break;
                        case 337:
                            leaveScreen();
                            setScreen(17);
                            break;
                        case 340:
                            // Entry 340 and the return mask both change GameScreen.state to 5
                            // without calling leaveScreen, so screenId stays 3.
                            GameScreen.setState(5);
                            break;
                        case 341:
                            leaveScreen();
                            setScreen(21);
                            break;
                        case 342:
                            leaveScreen();
                            setScreen(19);
                            break;
                        case 343:
                            leaveScreen();
                            setScreen(10);
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    // Sound is resumed only when it is enabled.
                    if (GameScreen.soundEnabled) {
                        World.resumeSound();
                    }

                    GameScreen.setState(5);
                } else if (com.ea.sdk.i.b(513)) {
                    // Adding pauseMenuSize before the modulo keeps the result non-negative. From
                    // index 2, stepping back gives 1, which is hiddenIndex, so a second step lands
                    // on 0.
                    cursorIndex = (cursorIndex + pauseMenuSize - 1) % pauseMenuSize;
                    if (cursorIndex == hiddenIndex) {
                        cursorIndex = (cursorIndex + pauseMenuSize - 1) % pauseMenuSize;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    // Stepping forward from 0 lands on hiddenIndex 1 and moves on to 2.
                    cursorIndex = (cursorIndex + 1) % pauseMenuSize;
                    if (cursorIndex == hiddenIndex) {
                        cursorIndex = (cursorIndex + 1) % pauseMenuSize;
                    }
                }
                break;
            case 4:
                // Any exception thrown while handling page 4 is discarded, so a failing step just
                // ends this tick.
                try {
                    // With new bonuses, both mask 4144 and mask 524288 lead to GameScreen state
                    // 11, and otherwise only scrolling is possible.
                    if (World.newAchievements != 0) {
                        if (com.ea.sdk.i.b(4144) || com.ea.sdk.i.b(524288)) {
                            GameScreen.setState(11);
                        } else if (com.ea.sdk.i.a(32770)) {
                            // Scrolling forward continues while content measured by the last
                            // drawScoreBars reaches below the screen.
                            if (contentHeight - scrollOffset > GameScreen.screenHeight) {
                                scrollOffset += 10;
                            }
                        } else if (com.ea.sdk.i.a(513) && scrollOffset > 0) {
                            scrollOffset -= 10;
                        }
                    } else if (com.ea.sdk.i.a(32770)) {
                        if (contentHeight - scrollOffset > GameScreen.screenHeight) {
                            scrollOffset += 10;
                        }
                    } else if (com.ea.sdk.i.a(513)) {
                        if (scrollOffset > 0) {
                            scrollOffset -= 10;
                        }
                    } else if (com.ea.sdk.i.b(4144)) {
                        // Advancing to the stored next level needs three things: a stored level,
                        // one that differs from the current world, and no skirmish pending. Track
                        // 41 then restarts looping, the world's dialog opens, and the game moves
                        // to state 4 and page 8. Without a stored level it returns to the main
                        // menu; when nextLevel equals the current world nothing happens.
                        if (GameScreen.nextLevel >= 0
                                && GameScreen.nextLevel != World.screenId
                                && !World.pendingStart) {
                            leaveScreen();
                            World.pendingStart = false;
                            World.screenId = GameScreen.nextLevel;
                            int handle;
                            if ((handle = World.slotHandle(World.screenId, 16)) != -1) {
                                com.ea.sdk.g.b(handle);
                            }

                            if (GameScreen.soundEnabled) {
                                GameScreen.gameListener.stop();
                                GameScreen.gameListener.setLoopCount(-1);
                                GameScreen.gameListener.play(41);
                            }

                            DialogQueue.open(World.slotHandle(World.screenId, 10), true);
                            GameScreen.setState(4);
                            setScreen(8);
                        } else if (GameScreen.nextLevel < 0) {
                            leaveScreen();
                            setScreen(0);
                        }
                    } else if (com.ea.sdk.i.b(524352)) {
                        // Returning goes to the main menu in state 4 and restarts track 41 looping
                        // when sound is on. Unlike the advance path, it does not call stop first.
                        leaveScreen();
                        GameScreen.setState(4);
                        setScreen(0);
                        if (GameScreen.soundEnabled) {
                            GameScreen.gameListener.setLoopCount(-1);
                            GameScreen.gameListener.play(41);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    // Mask 4144 here leaves for GameScreen state 8. Returning and scrolling work
                    // as on page 4, without the bonus branch.
                    if (com.ea.sdk.i.b(4144)) {
                        leaveScreen();
                        GameScreen.setState(8);
                    } else if (com.ea.sdk.i.b(524352)) {
                        leaveScreen();
                        GameScreen.setState(4);
                        setScreen(0);
                        if (GameScreen.soundEnabled) {
                            GameScreen.gameListener.setLoopCount(-1);
                            GameScreen.gameListener.play(41);
                        }
                    } else if (com.ea.sdk.i.a(32770)) {
                        if (contentHeight - scrollOffset > GameScreen.screenHeight) {
                            scrollOffset += 10;
                        }
                    } else if (com.ea.sdk.i.a(513) && scrollOffset > 0) {
                        scrollOffset -= 10;
                    }
                } catch (Exception e) {
                }
                break;
            case 6:
                if (com.ea.sdk.i.b(4144)) {
                    World.pendingStart = false;
                    World.pendingFlag = false;
                    // The entry id under the cursor selects the world. The first world also resets
                    // the three tracked values and their achievement flags, then saves.
                    if (menuMode == 0) {
                        switch (modeOneIds[cursorIndex]) {
                            case 346:
                                World.screenId = 0;
                                ItemListScreen.trackedValue1 = 0;
                                ItemListScreen.achievement20Possible = true;
                                ItemListScreen.trackedValue3 = 0;
                                ItemListScreen.achievement27Possible = true;
                                ItemListScreen.trackedValue2 = 0;
                                ItemListScreen.achievement26Possible = true;
                                GameScreen.saveState();
                                break;
                            case 347:
                                World.screenId = 1;
                                break;
                            case 348:
                                World.screenId = 2;
                                break;
                            case 349:
                                World.screenId = 3;
                                break;
                            case 350:
                                World.screenId = 4;
                                break;
                            case 351:
                                World.screenId = 5;
                                break;
                            case 352:
                                World.screenId = 6;
                                break;
                            case 353:
                                World.screenId = 7;
                                break;
                            default:
                                break;
                        }
                    } else if (menuMode == 1) {
                        switch (modeTwoIds[cursorIndex]) {
                            case 354:
                                World.screenId = 8;
                                break;
                            case 355:
                                World.screenId = 9;
                                break;
                            case 356:
                                World.screenId = 10;
                                break;
                            case 357:
                                World.screenId = 11;
                                break;
                            case 358:
                                World.screenId = 12;
                                break;
                            case 359:
                                World.screenId = 13;
                                break;
                            case 360:
                                World.screenId = 14;
                                break;
                            default:
                                break;
                        }
                    }

                    // Same world preparation as continue, except that the dialog opens with false
                    // as its second argument.
                    int handle;
                    if ((handle = World.slotHandle(World.screenId, 16)) != -1) {
                        com.ea.sdk.g.b(handle);
                    }

                    DialogQueue.open(World.slotHandle(World.screenId, 10), false);
                    setScreen(8);
                } else if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(15);
                } else if (com.ea.sdk.i.b(513)) {
                    // Only unlocked worlds can be reached. The first list has campaignOneLevel + 1
                    // entries and the second has campaignTwoLevel - 7. With
                    // campaignTwoLevel 9, entries 0 and 1 are listed, and stepping back from
                    // 0 lands on 9 - 7 - 1 = 1.
                    if (--cursorIndex < 0) {
                        if (menuMode == 0) {
                            cursorIndex = GameScreen.campaignOneLevel;
                        } else if (menuMode == 1) {
                            cursorIndex = GameScreen.campaignTwoLevel - 7 - 1;
                        }
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    if (menuMode == 0) {
                        // Only campaignOneLevel + 1 entries are unlocked. With campaignOneLevel 3,
                        // stepping forward from index 3 wraps to 0.
                        cursorIndex = (cursorIndex + 1) % (GameScreen.campaignOneLevel + 1);
                    } else if (menuMode == 1) {
                        cursorIndex = (cursorIndex + 1) % (GameScreen.campaignTwoLevel - 7);
                    }
                }
                break;
            case 7:
                if (com.ea.sdk.i.b(4144)) {
                    switch (topMenuIds[cursorIndex]) {
                        case 332:
                            leaveScreen();
                            setScreen(1);
                            break;
                        case 375:
                            GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
                            GameScreen.saveState();
                            if (GameScreen.vibrationEnabled) {
                                GameScreen.gameListener.vibrate(100);
                            }

                            com.ea.sdk.i.d(3);
                            break;
                        case 377:
                            // The assignment both toggles soundEnabled and tests the new value.
                            // Turning sound on passes the flag to the listener and loops track 43
                            // or 42 in state 6, chosen by altMusic, or track 41 in any other
                            // state. Turning it off stops playback.
                            if (GameScreen.soundEnabled = !GameScreen.soundEnabled) {
                                GameScreen.gameListener.setEnabled(GameScreen.soundEnabled);
                                if (GameScreen.state == 6) {
                                    if (GameScreen.altMusic) {
                                        GameScreen.gameListener.setLoopCount(-1);
                                        GameScreen.gameListener.play(43);
                                    } else {
                                        GameScreen.gameListener.setLoopCount(-1);
                                        GameScreen.gameListener.play(42);
                                    }
                                } else {
                                    GameScreen.gameListener.setLoopCount(-1);
                                    GameScreen.gameListener.play(41);
                                }
                            } else {
                                GameScreen.gameListener.stop();
                            }

                            com.ea.sdk.i.d(3);
                            break;
                        case 379:
                            GameScreen.tutorialDone = !GameScreen.tutorialDone;
                            GameScreen.saveState();
                            MapCursor.pendingRefresh = false;

                            for (int i = 0; i < 8; i++) {
                                if (Overlay.cells[i][0] == 1) {
                                    Overlay.cells[i][0] = 0;
                                    Overlay.cells[i][2] = 0;
                                    switch (Overlay.cells[i][1]) {
                                        case 1:
                                        case 2:
                                            if (Overlay.cells[i][7] != -1) {
                                                World.addUnit(World.unitAt(Overlay.cells[i][7]));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        case 381:
                            GameScreen.hintsEnabled = !GameScreen.hintsEnabled;
                            GameScreen.saveState();
                            break;
                        case 383:
                            // Entry 383 is refused in state 6, matching the cursor
                            // skips below.
                            if (GameScreen.state != 6) {
                                leaveScreen();
                                setScreen(20);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    // Back returns to the pause menu in state 6, and to the main menu
                    // otherwise.
                    if (GameScreen.state == 6) {
                        setScreen(3);
                    } else {
                        setScreen(0);
                    }
                } else if (com.ea.sdk.i.b(513)) {
                    // Stepping back from 0 wraps to topMenuSize - 1.
                    if (--cursorIndex < 0) {
                        cursorIndex = topMenuSize - 1;
                    }

                    // In state 6, entries 332 and 383 are stepped over in both
                    // directions.
                    if (GameScreen.state == 6
                            && (topMenuIds[cursorIndex] == 332 || topMenuIds[cursorIndex] == 383)
                            && --cursorIndex < 0) {
                        cursorIndex = topMenuSize - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    // The state 6 skip works the same way forward. With the two-entry array,
                    // stepping forward from 0 reaches 383 and then steps again to 0.
                    cursorIndex = (cursorIndex + 1) % topMenuSize;
                    if (GameScreen.state == 6
                            && (topMenuIds[cursorIndex] == 332 || topMenuIds[cursorIndex] == 383)) {
                        cursorIndex = (cursorIndex + 1) % topMenuSize;
                    }
                }
                break;
            case 8:
                // Page 8 hands each tick to DialogQueue.update and reads no keys itself.
                DialogQueue.update();
                break;
            case 9:
                if (com.ea.sdk.i.b(4144)) {
                    switch (subState) {
                        case 0:
                            // Skirmish maps are world ids from 15 upward, so map entry 2 selects
                            // world 17. The list size becomes the three difficulty choices, and
                            // the cursor returns to the last player choice.
                            World.screenId = cursorIndex + 15;
                            currentItemCount = difficultyIds.length;
                            subState++;
                            cursorIndex = savedCursorC;
                            break;
                        case 1:
                            // Step 1 stores the player value and moves to the opponent column,
                            // restoring savedCursorD.
                            World.playerFaction = cursorIndex;
                            subState++;
                            cursorIndex = savedCursorD;
                            break;
                        case 2:
                            // The last step stores the opponent value and marks a pending skirmish
                            // with pendingFlag false. It also keeps achievement 25 possible and
                            // hands over to state 8.
                            World.opponentFaction = cursorIndex;
                            World.pendingStart = true;
                            World.pendingFlag = false;
                            ItemListScreen.achievement25Possible = true;
                            GameScreen.setState(8);
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    // Returning from step 1 restores the map cursor and the map count. From step 2
                    // it only restores the player cursor, since currentItemCount is already 3.
                    switch (subState) {
                        case 0:
                            leaveScreen();
                            setScreen(15);
                            break;
                        case 1:
                            cursorIndex = savedCursorB;
                            currentItemCount = GameScreen.unlockedLevels - 15 + 1;
                            subState--;
                            break;
                        case 2:
                            cursorIndex = savedCursorC;
                            subState--;
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(513)) {
                    // Masks 513 and 32770 move the cursor only in step 0, and masks 2052 and 8200
                    // only in steps 1 and 2. This matches the vertical map arrows and the
                    // horizontal column arrows drawn by paint.
                    if (subState == 0 && --cursorIndex < 0) {
                        cursorIndex = currentItemCount - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    if (subState == 0) {
                        cursorIndex = (cursorIndex + 1) % currentItemCount;
                    }
                } else if (com.ea.sdk.i.b(2052)) {
                    if (subState != 0 && --cursorIndex < 0) {
                        cursorIndex = currentItemCount - 1;
                    }
                } else if (com.ea.sdk.i.b(8200) && subState != 0) {
                    cursorIndex = (cursorIndex + 1) % currentItemCount;
                }

                // The cursor is copied into the current step's slot after every tick, so paint can
                // show it and a later step back or forward restores it.
                switch (subState) {
                    case 0:
                        savedCursorB = cursorIndex;
                        break;
                    case 1:
                        savedCursorC = cursorIndex;
                        break;
                    case 2:
                        savedCursorD = cursorIndex;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                if (com.ea.sdk.i.b(4144)) {
                    if (!listFocused && listSize > 0) {
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    // Returning first closes an open entry and rewinds its title scroll; only an
                    // unfocused list leaves for the pause page.
                    if (listFocused) {
                        listFocused = false;
                        scrollTicks = 0;
                        resetScrollPosition();
                    } else {
                        leaveScreen();
                        setScreen(3);
                    }
                } else if (com.ea.sdk.i.b(513)) {
                    // Moving needs at least two entries. The five-row window follows the cursor:
                    // moving above listScroll pulls the window up, and reaching listScroll + 5
                    // pushes it down. With listScroll 0, reaching index 5 sets listScroll to 1.
                    if (!listFocused && listSize > 1) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                            scrollTicks = 0;
                            resetScrollPosition();
                        }

                        if (listScroll > cursorIndex) {
                            listScroll--;
                        }
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    if (!listFocused && listSize > 1) {
                        if (cursorIndex < listSize - 1) {
                            cursorIndex++;
                            scrollTicks = 0;
                            resetScrollPosition();
                        }

                        if (cursorIndex >= listScroll + 5) {
                            listScroll++;
                        }
                    }
                } else if (listSize != 0) {
                    // With no key, the title and body scroll on timers. At scrollTicks 14 the
                    // camera is centred. From 14 on, the title moves 3 pixels per tick up to
                    // scrollLimit, then the timer is set to -14 and counts back up to 0, where
                    // resetScrollPosition rewinds the title.
                    if (scrollTicks == 14) {
                        Camera.centerOn(
                                0 - (GameScreen.playWidth >> 1),
                                0 - (GameScreen.playHeight >> 1));
                    }

                    if (scrollTicks >= 14) {
                        if (scrollOffsetA < scrollLimit) {
                            scrollOffsetA += 3;
                        } else {
                            scrollTicks = -14;
                        }
                    }

                    if (++scrollTicks == 0) {
                        resetScrollPosition();
                    }

                    // scrollPhase does the same for the body, with 28 ticks and 1 pixel per tick.
                    // At 0 the body text is wrapped again and its limit becomes (lines - 5) ×
                    // (line height + 8), so 7 lines of 12 pixels give 2 × 20 = 40.
                    if (scrollPhase >= 28) {
                        if (scrollOffsetB < scrollLimitB) {
                            scrollOffsetB++;
                        } else {
                            scrollPhase = -28;
                        }
                    }

                    if (++scrollPhase == 0) {
                        com.ea.sdk.g.a(
                                textBuffer = com.ea.sdk.g.a(0, textBuffer),
                                glyphWidths,
                                GameScreen.textAreaWidth,
                                (short) '|');
                        scrollOffsetB = 0;
                        scrollLimitB = (glyphWidths[0] - 4 - 1) * (com.ea.sdk.g.a() + 8);
                        scrollPhase = 0;
                    }
                }

                // The camera, grid and squad screen advance on every tick of page 10, whichever
                // key was seen.
                Camera.update();
                Grid.update();
                Grid.draw();
                SquadScreen.tick();
                break;
            case 11:
                if (com.ea.sdk.i.b(4144)) {
                    switch (extraMenuIds[cursorIndex]) {
                        case 385:
                            // A locked extra does nothing. ItemListScreen.init runs before the
                            // state change, and the mode is set after it.
                            if ((unlockFlags & 1) != 0) {
                                ItemListScreen.init();
                                GameScreen.setState(9);
                                ItemListScreen.mode = 2;
                            }
                            break;
                        case 386:
                            if ((unlockFlags & 2) != 0) {
                                ItemListScreen.init();
                                GameScreen.setState(9);
                                ItemListScreen.mode = 0;
                            }
                            break;
                        case 387:
                            leaveScreen();
                            setScreen(16);
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(0);
                } else if (com.ea.sdk.i.b(513)) {
                    if (--cursorIndex < 0) {
                        cursorIndex = extraMenuSize - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    cursorIndex = (cursorIndex + 1) % extraMenuSize;
                }
                break;
            case 12:
                try {
                    if (com.ea.sdk.i.b(4144)) {
                        if (GameScreen.nextLevel >= 0
                                && GameScreen.nextLevel != World.screenId
                                && !World.pendingStart) {
                            leaveScreen();
                            World.pendingStart = false;
                            World.screenId = GameScreen.nextLevel;
                            int handle;
                            if ((handle = World.slotHandle(World.screenId, 16)) != -1) {
                                com.ea.sdk.g.b(handle);
                            }

                            if (GameScreen.soundEnabled) {
                                GameScreen.gameListener.stop();
                                GameScreen.gameListener.setLoopCount(-1);
                                GameScreen.gameListener.play(41);
                            }

                            DialogQueue.open(World.slotHandle(World.screenId, 10), true);
                            GameScreen.setState(4);
                            setScreen(8);
                        } else if (GameScreen.nextLevel < 0) {
                            leaveScreen();
                            setScreen(0);
                        }
                    } else if (com.ea.sdk.i.a(32770)) {
                        // The 15 pixels match the black band that paint draws over the bottom of
                        // page 12.
                        if (contentHeight - infoScroll - 15 > GameScreen.screenHeight) {
                            infoScroll += 10;
                        }
                    } else if (com.ea.sdk.i.a(513)) {
                        if (infoScroll > 0) {
                            infoScroll -= 10;
                        }
                    } else if (com.ea.sdk.i.b(524352)) {
                        leaveScreen();
                        GameScreen.setState(4);
                        setScreen(0);
                        if (GameScreen.soundEnabled) {
                            GameScreen.gameListener.setLoopCount(-1);
                            GameScreen.gameListener.play(41);
                        }
                    }

                    // The title marquee advances every tick, with or without a key. overflowScroll
                    // counts down to -14, then restarts at 30.
                    if (hasOverflow) {
                        if (overflowScroll > -14) {
                            overflowScroll--;
                        } else {
                            overflowScroll = 30;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 13:
                // Mask 32 saves and switches page 13 to its message; screenId does not change.
                if (com.ea.sdk.i.b(32)) {
                    GameScreen.saveState();
                    showMessage = true;
                    return;
                }

                if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(0);
                    return;
                }
                break;
            case 14:
            case 17:
                if (com.ea.sdk.i.a(32770)) {
                    // Pages 14 and 17 reserve 40 pixels above the text and 15 below, so scrolling
                    // continues while content - scrollY exceeds screenHeight - 55.
                    if (contentHeight - scrollY > GameScreen.screenHeight - 40 - 15) {
                        scrollY += 10;
                    }
                } else if (com.ea.sdk.i.a(513)) {
                    if (scrollY > 0) {
                        scrollY -= 10;
                    }
                } else if (com.ea.sdk.i.a(524352)) {
                    // Returning leads to the pause page in state 6 and to the main menu otherwise.
                    leaveScreen();
                    if (GameScreen.state == 6) {
                        setScreen(3);
                    } else {
                        setScreen(0);
                    }
                }
                break;
            case 15:
                if (com.ea.sdk.i.b(4144)) {
                    // Each entry sets menuMode before opening its page, and page 6 reads that
                    // value when it paints.
                    switch (optionMenuIds[cursorIndex]) {
                        case 334:
                            menuMode = 2;
                            leaveScreen();
                            setScreen(9);
                            break;
                        case 369:
                            menuMode = 0;
                            leaveScreen();
                            setScreen(6);
                            break;
                        case 370:
                            menuMode = 1;
                            leaveScreen();
                            setScreen(6);
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(2052)) {
                    // This row moves with masks 2052 and 8200, unlike the vertical lists.
                    if (--cursorIndex < 0) {
                        cursorIndex = optionMenuIds.length - 1;
                    }

                    // The second campaign (370) is skipped while campaignTwoLevel is
                    // negative; paint marks it with a lock frame.
                    if (GameScreen.campaignTwoLevel < 0
                            && optionMenuIds[cursorIndex] == 370
                            && --cursorIndex < 0) {
                        cursorIndex = optionMenuIds.length - 1;
                    }
                } else if (com.ea.sdk.i.b(8200)) {
                    cursorIndex = (cursorIndex + 1) % optionMenuIds.length;
                    if (GameScreen.campaignTwoLevel < 0 && optionMenuIds[cursorIndex] == 370) {
                        cursorIndex = (cursorIndex + 1) % optionMenuIds.length;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    GameScreen.setState(4);
                    // screenId is assigned directly, so the work of setScreen(0) (preparing
                    // EntityTable, cursor to 1) does not run here.
                    screenId = 0;
                }
                break;
            case 16:
                if (com.ea.sdk.i.b(4144)) {
                    switch (subState) {
                        case 0:
                            // Cursor 0 keeps world 20, and cursor 1 selects world 19.
                            World.screenId = 20;
                            if (cursorIndex == 0) {
                                World.screenId = 20;
                            }

                            if (cursorIndex == 1) {
                                World.screenId = 19;
                            }

                            currentItemCount = difficultyIds.length;
                            subState++;
                            cursorIndex = savedCursorC;
                            break;
                        case 1: {
                            // The player takes the chosen value and the opponent the other of 0
                            // and 1. Unlike page 9, pendingFlag is set here. The level is also
                            // reset, loaded and set up through Decoder before state 8.
                            World.opponentFaction = (World.playerFaction = cursorIndex) == 0 ? 1 : 0;
                            World.pendingStart = true;
                            World.pendingFlag = true;
                            int handle;
                            if ((handle = World.slotHandle(World.screenId, 16)) != -1) {
                                com.ea.sdk.g.b(handle);
                            }

                            Decoder.reset();
                            Decoder.loadLevel(World.screenId);
                            Decoder.setupLevel(World.screenId);
                            GameScreen.setState(8);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(524352)) {
                    switch (subState) {
                        case 0:
                            leaveScreen();
                            setScreen(11);
                            break;
                        case 1:
                            // Returning from step 1 restores the side cursor and the two-entry
                            // count.
                            cursorIndex = savedCursorB;
                            currentItemCount = sideIds.length;
                            subState--;
                            break;
                        default:
                            break;
                    }
                } else if (com.ea.sdk.i.b(513)) {
                    // As on page 9, the vertical masks act only in step 0 and the horizontal masks
                    // only in step 1.
                    if (subState == 0 && --cursorIndex < 0) {
                        cursorIndex = currentItemCount - 1;
                    }
                } else if (com.ea.sdk.i.b(32770)) {
                    if (subState == 0) {
                        cursorIndex = (cursorIndex + 1) % currentItemCount;
                    }
                } else if (com.ea.sdk.i.b(2052)) {
                    if (subState != 0 && --cursorIndex < 0) {
                        cursorIndex = currentItemCount - 1;
                    }
                } else if (com.ea.sdk.i.b(8200) && subState != 0) {
                    cursorIndex = (cursorIndex + 1) % currentItemCount;
                }

                switch (subState) {
                    case 0:
                        savedCursorB = cursorIndex;
                        break;
                    case 1:
                        savedCursorC = cursorIndex;
                        break;
                    default:
                        break;
                }
                break;
            case 18: {
                // With no text chosen, or on mask 4144, the page hands over to page 4 and clears
                // nextLevel.
                if (pendingTextId == -1 || com.ea.sdk.i.b(4144)) {
                    leaveScreen();
                    setScreen(4);
                    GameScreen.nextLevel = -1;
                }

                // The text is fetched again every tick. inputPosition moves one character forward
                // and then past any spaces, so no tick is spent revealing only a blank.
                com.ea.sdk.g.a(pendingTextId, textBuffer);
                if (inputPosition < textBuffer.a()) {
                    do {
                        inputPosition++;
                    } while (textBuffer.b(inputPosition) == ' ');
                }

                // Lines that end before inputPosition are copied whole and counted in element 0,
                // and the line it falls in gets inputPosition itself. With stringLengths 2, 10, 25
                // and inputPosition 14, element 0 becomes 1, element 1 becomes 10 and element 2
                // becomes 14.
                stringPositions[0] = 0;

                int line;
                for (line = 1; inputPosition > stringLengths[line] && line < stringLengths[0] + 1; line++) {
                    stringPositions[0] = (short) line;
                    stringPositions[line] = stringLengths[line];
                }

                stringPositions[line] = inputPosition;
                break;
            }
            case 19:
                // Mask 32 returns the game to state 4; the return mask goes back to the pause
                // page.
                if (com.ea.sdk.i.b(32)) {
                    GameScreen.setState(4);
                } else if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(3);
                }
                break;
            case 20:
                if (com.ea.sdk.i.b(32)) {
                    // Resets all progress. Campaign unlocks go back, the skirmish map count
                    // returns to 15 (one map) and the stored level is cleared. Both unlock flag
                    // sets and every achievement counter and flag are reset, then the state is
                    // saved before returning to page 7. unlockFlags becomes 0 here, not its start
                    // value -4.
                    GameScreen.campaignOneLevel = 0;
                    GameScreen.campaignTwoLevel = -1;
                    GameScreen.unlockedLevels = 15;
                    GameScreen.nextLevel = -1;
                    GameScreen.unlockFlags = 0;
                    unlockFlags = 0;
                    ItemListScreen.trackedValue1 = 0;
                    ItemListScreen.trackedValue2 = 0;
                    ItemListScreen.trackedValue3 = 0;
                    ItemListScreen.achievement16Count = 0;
                    ItemListScreen.achievement17TrueCount = 0;
                    ItemListScreen.achievement17FalseCount = 0;
                    ItemListScreen.achievement18Count = 0;
                    ItemListScreen.achievement19Count = 0;
                    ItemListScreen.achievement20Possible = true;
                    ItemListScreen.achievement21Count = 0;
                    ItemListScreen.achievement22Earned = false;
                    ItemListScreen.achievement23Count = 0;
                    ItemListScreen.achievement24Count = 0;
                    ItemListScreen.achievement25Possible = true;
                    ItemListScreen.achievement26Possible = true;
                    ItemListScreen.achievement27Possible = true;
                    GameScreen.saveState();
                    leaveScreen();
                    setScreen(7);
                    return;
                }

                if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(7);
                    return;
                }
                break;
            case 21:
                if (com.ea.sdk.i.b(32)) {
                    // The current level restarts and the game moves to state 8.
                    World.restartLevel();
                    GameScreen.setState(8);
                } else if (com.ea.sdk.i.b(524352)) {
                    leaveScreen();
                    setScreen(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current page, or nothing at all while GameScreen.exitRequested is set. Scrolling pages
     * store contentHeight here, and handleKeys compares against the value from the last paint.
     */
    public static void paintScreen(com.ea.sdk.f canvas) {
        if (GameScreen.exitRequested) {
            return;
        }

        switch (screenId) {
            case 0: {
                // One bit per menu index; on the main menu only entries with their bit set are
                // drawn. -2 drops continue (bit 0) when no level is stored. Clearing bit 2 hides
                // entry 333 when promoMenu.b() is true, matching the cursor skips in handleKeys.
                int enabledMask = -1;
                if (GameScreen.nextLevel < 0) {
                    enabledMask = -2;
                }

                if (promoMenu.b()) {
                    enabledMask &= ~4;
                }

                canvas.a(0x00ffffff);
                // With anchor 17, the offset (screenWidth / 2) - 170 puts x at screenWidth - 170,
                // the same column where the arrows are drawn. The returned height places the down
                // arrow below the last entry drawn.
                int menuHeight = drawMenuItems(
                        canvas, true, true, (byte) 17,
                        (short) ((GameScreen.screenWidth >> 1) - 170),
                        GameScreen.screenHeightHalf, 0, -1, enabledMask, 8, 4, 4, 16);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                Sprite arrowSprite = EntityTable.entities[11];
                enableSoftKeyIcons();
                // World.playerSide is set to 0 on every main-menu paint.
                World.playerSide = 0;
                arrowSprite.drawFrame(iconIds[0], GameScreen.screenWidth - 170, GameScreen.screenHeightHalf - 3, 0);
                arrowSprite.drawFrame(
                        iconIds[1],
                        GameScreen.screenWidth - 170,
                        GameScreen.screenHeightHalf + menuHeight + 6,
                        0);
                return;
            }
            case 1: {
                if (GameScreen.state != 6) {
                    drawMenuBackground(true);
                    clearDialogBlock(true);
                } else {
                    Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    // In state 6 a box is drawn behind the rows: 2 × length + 1 lines high, which
                    // is 5 for the two top-menu ids, maxLabelWidth wide and centred.
                    int length = topMenuIds.length;
                    int rows = (length << 1) + 1;
                    int boxHeight = rows * com.ea.sdk.g.a();
                    int boxX = GameScreen.screenWidth - maxLabelWidth >> 1;
                    int boxY = GameScreen.screenHeight - boxHeight >> 1;
                    canvas.a(2097152);
                    canvas.c(boxX, boxY, maxLabelWidth, boxHeight);
                    canvas.a(10485760);
                    canvas.b(boxX, boxY, maxLabelWidth, boxHeight);
                }

                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                int lineHeight = com.ea.sdk.g.a();
                // Rows are centred as a block; with 4 rows of 12 pixels, the first starts 24
                // pixels above the middle.
                int top = (GameScreen.screenHeight >> 1) - (lineHeight * itemCount >> 1);

                for (int i = 0; i < itemCount; i++) {
                    com.ea.sdk.g.a(i, 0, textBuffer);
                    // The selected row is drawn centred with anchor 17 in font 1; the others are
                    // placed from their textFont width with anchor 20.
                    if (i == cursorIndex) {
                        canvas.a(0x00ff0000);
                        com.ea.sdk.g.a(GameScreen.fontCache[1]);
                        com.ea.sdk.g.a(textBuffer, GameScreen.screenWidth >> 1, top, 17);
                        canvas.a(0x00ffffff);
                        com.ea.sdk.g.a(GameScreen.fontCache[4]);
                    } else {
                        com.ea.sdk.g
                                .a(
                                        textBuffer,
                                        GameScreen.screenWidth - GameScreen.textFont
                                                .stringWidth(textBuffer.toString())
                                                >> 1,
                                        top,
                                        20);
                    }

                    top += lineHeight;
                }

                if (GameScreen.state != 6) {
                    canvas.a(0x00ffffff);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
                    return;
                }

                canvas.a(0x00ffffff);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, GameScreen.textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), false, 4, 0);
                return;
            }
            case 2:
                drawMessageScreen(canvas);
                return;
            case 3: {
                clearScreen(canvas);
                // One fewer row than pauseMenuSize, because hiddenIndex is not drawn. With a
                // 12-pixel line this gives 15 + 5 × 27 = 150 pixels, centred and then moved down
                // 15.
                int menuHeight = 15 + (pauseMenuSize - 1) * (com.ea.sdk.g.a() + 15);
                int top = GameScreen.screenHeight - menuHeight >> 1;
                int centerX = GameScreen.screenWidth >> 1;
                top += 15;

                for (int i = 0; i < pauseMenuSize; i++) {
                    if (i != hiddenIndex) {
                        if (i == cursorIndex) {
                            canvas.a(16711680);
                            com.ea.sdk.g.a(GameScreen.fontCache[1]);
                        } else {
                            canvas.a(0x00ffffff);
                            com.ea.sdk.g.a(GameScreen.fontCache[4]);
                        }

                        com.ea.sdk.g
                                .a(
                                        labels[i],
                                        centerX - GameScreen.textFont.stringWidth(labels[i].toString())
                                                / 2,
                                        top,
                                        20);
                        top += com.ea.sdk.g.a() + 15;
                    }
                }

                canvas.a(0x00ffffff);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, GameScreen.textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), false, 4, 0);
                // Text 468 is drawn as a title an eighth of the way down the screen.
                textBuffer = com.ea.sdk.g.a(468, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                        >> 1,
                                GameScreen.screenHeight >> 3,
                                20);
                return;
            }
            case 4:
                // Any exception ends the paint of pages 4 and 5 without drawing the rest.
                try {
                    drawScoreBars(canvas);
                    textBuffer = com.ea.sdk.g.a(344, textBuffer);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                            >> 1,
                                    27,
                                    20);
                    int mask = World.newAchievements;
                    canvas.a(0x00ffffff);
                    // The prompts mirror handleKeys: text 5 with new bonuses, otherwise text 335
                    // only when the advance would reach a next level.
                    if (mask != 0) {
                        SquadScreen.drawMessage(com.ea.sdk.g.a(5, textBuffer), true, 4, 0);
                    } else {
                        if (GameScreen.nextLevel >= 0 && GameScreen.nextLevel != World.screenId && !World.pendingStart) {
                            SquadScreen.drawMessage(com.ea.sdk.g.a(335, textBuffer), true, 4, 0);
                        }

                        SquadScreen.drawMessage(com.ea.sdk.g.a(3, textBuffer), false, 4, 0);
                    }
                } catch (Exception e) {
                    return;
                }
                return;
            case 5:
                try {
                    canvas.a(0x00ffffff);
                    drawScoreBars(canvas);
                    textBuffer = com.ea.sdk.g.a(345, textBuffer);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                            >> 1,
                                    27,
                                    20);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(341, textBuffer), true, 4, 0);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(3, textBuffer), false, 4, 0);
                } catch (Exception e) {
                    return;
                }
                return;
            case 6: {
                int titleId = 369;
                int portraitFrame = 0;
                int badgeFrame = 1;
                int tileFrame = 2;
                Sprite iconSprite = EntityTable.entities[42];
                Sprite portraitSprite = EntityTable.entities[40];
                Sprite sideSprite = EntityTable.entities[43];
                drawMenuBackground(false);
                Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // menuMode picks the look. The first campaign uses portrait frame 0, title 369,
                // badge frame 1, tile frame 2 and side variant 0; the second uses 4, 370, 8, 7 and
                // variant 2.
                if (menuMode == 0) {
                    portraitFrame = 0;
                    titleId = 369;
                    badgeFrame = 1;
                    tileFrame = 2;
                    sideSprite.setVariant(0);
                } else if (menuMode == 1) {
                    portraitFrame = 4;
                    titleId = 370;
                    badgeFrame = 8;
                    tileFrame = 7;
                    sideSprite.setVariant(2);
                }

                textBuffer = com.ea.sdk.g.a(titleId, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth - 20 - GameScreen.menuFont.stringWidth(textBuffer.toString()),
                                GameScreen.screenHeightHalf - 5,
                                20);
                portraitSprite.setVariant(0);
                int[] portraitBounds = portraitSprite.computeBounds(portraitFrame, 0, 0, 0);
                portraitSprite.drawFrame(portraitFrame, 7, GameScreen.screenHeight - 30 - portraitBounds[3], 0);
                drawRepeatedTile(65, 16, 0, GameScreen.screenHeight - 30, tileFrame);
                int[] sideBounds = sideSprite.computeBounds(0, 0, 0, 0);
                sideSprite.drawFrame(
                        0,
                        GameScreen.screenWidth - 20 - sideBounds[2],
                        GameScreen.screenHeightHalf - 25 - sideBounds[3],
                        0);
                iconSprite.drawFrame(
                        badgeFrame,
                        GameScreen.screenWidth - 20 - (sideBounds[2] >> 1),
                        GameScreen.screenHeightHalf - 25 - (sideBounds[3] >> 1),
                        0);
                drawRepeatedTile(
                        40 + sideBounds[2],
                        16,
                        GameScreen.screenWidth - 40 - sideBounds[2],
                        GameScreen.screenHeightHalf - 10,
                        tileFrame);
                if (menuMode == 0) {
                    canvas.a(0x00ff0000);
                    // The unlocked count is passed as maxItems, and drawMenuItems keeps it as the
                    // limit for normal colouring while drawing the whole list. The colour 0xff0000
                    // or 255 is set per campaign just before the call.
                    drawMenuItems(canvas, false, false, (byte) 24, (short) 20, GameScreen.screenHeightHalf + 10, 11, -1, -1, 1, 6, 4, GameScreen.campaignOneLevel + 1);
                } else if (menuMode == 1) {
                    canvas.a(255);
                    drawMenuItems(canvas, false, false, (byte) 24, (short) 20, GameScreen.screenHeightHalf + 10, 12, -1, -1, 2, 6, 4, GameScreen.campaignTwoLevel - 7);
                }

                canvas.a(0x00ffffff);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
                return;
            }
            case 7: {
                int top = GameScreen.screenHeight >> 1;
                int left = GameScreen.screenWidth - 15;
                int anchor = 24;
                if (GameScreen.state != 6) {
                    drawMenuBackground(true);
                    clearDialogBlock(true);
                } else {
                    clearScreen(canvas);
                    // With two top-menu entries, (length - 2) is 0, so the height is just 15, plus
                    // one line when language is above 0. Only the sound row is drawn in state
                    // 6.
                    int menuHeight = 15 + (topMenuIds.length - 2) * (com.ea.sdk.g.a() + 15);
                    if (GameScreen.language > 0) {
                        menuHeight += com.ea.sdk.g.a();
                    }

                    top = GameScreen.screenHeight - menuHeight >> 1;
                    anchor = 17;
                    left = GameScreen.screenWidth >> 1;
                    top += 15;
                }

                int firstY;
                if (GameScreen.state == 6) {
                    firstY = top + (15 + com.ea.sdk.g.a());
                } else {
                    firstY = top + com.ea.sdk.g.a();
                }

                if (cursorIndex == 0) {
                    Sprite.current().a(0x00ff0000);
                    com.ea.sdk.g.a(GameScreen.fontCache[1]);
                } else {
                    canvas.a(0x00ffffff);
                    com.ea.sdk.g.a(GameScreen.fontCache[4]);
                }

                // Entry 0 shows text 377 with sound on and 378 with sound off.
                if (GameScreen.soundEnabled) {
                    com.ea.sdk.g.a(topMenuIds[0], textBuffer);
                } else {
                    com.ea.sdk.g.a(topMenuIds[0] + 1, textBuffer);
                }

                com.ea.sdk.g.a(textBuffer, left, firstY, anchor);
                int secondY;
                if (GameScreen.state == 6) {
                    secondY = firstY + (15 + com.ea.sdk.g.a());
                } else {
                    secondY = firstY + com.ea.sdk.g.a();
                }

                // The second entry, 383, is drawn only outside state 6, where it can be chosen.
                if (GameScreen.state != 6) {
                    if (cursorIndex == 1) {
                        Sprite.current().a(0x00ff0000);
                        com.ea.sdk.g.a(GameScreen.fontCache[1]);
                    } else {
                        canvas.a(0x00ffffff);
                        com.ea.sdk.g.a(GameScreen.fontCache[4]);
                    }

                    com.ea.sdk.g.a(topMenuIds[1], textBuffer);
                    com.ea.sdk.g.a(textBuffer, left, secondY, anchor);
                }

                if (GameScreen.state != 6) {
                    canvas.a(0x00ff0000);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                    SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
                } else {
                    canvas.a(0x00ff0000);
                    // In state 6 the action prompt is hidden while the cursor rests on 383, which
                    // handleKeys refuses there.
                    if (cursorIndex != 1) {
                        SquadScreen.drawMessage(com.ea.sdk.g.a(6, GameScreen.textBuffer), true, 4, 0);
                    }

                    SquadScreen.drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), false, 4, 0);
                }

                // Title 336 sits a quarter of the way down over the menu background, and an eighth
                // of the way down over the cleared screen of state 6.
                if (GameScreen.state != 6) {
                    textBuffer = com.ea.sdk.g.a(336, textBuffer);
                    canvas.a(16095496);
                    com.ea.sdk.g.a(GameScreen.fontCache[0]);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    GameScreen.screenWidth
                                            - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                            >> 1,
                                    GameScreen.screenHeight >> 2,
                                    20);
                    return;
                }

                textBuffer = com.ea.sdk.g.a(336, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth
                                        - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                        >> 1,
                                GameScreen.screenHeight >> 3,
                                20);
                return;
            }
            case 8: {
                Sprite backgroundSprite = EntityTable.entities[46];
                backgroundSprite.drawFrame(0, 0, 0, 0);
                DialogQueue.draw(canvas);
                return;
            }
            case 9: {
                Sprite sideSprite = EntityTable.entities[43];
                Sprite iconSprite = EntityTable.entities[42];
                Sprite backgroundSprite = EntityTable.entities[46];
                Sprite arrowSprite = EntityTable.entities[11];
                useBasicSoftKeyIcons();
                backgroundSprite.drawFrame(0, 0, 0, 0);
                canvas.a(0x00ff0000);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
                sideSprite.setVariant(4);
                sideSprite.drawFrame(0, 15, 15, 0);
                iconSprite.drawFrame(31, 37, 37, 0);
                textBuffer = com.ea.sdk.g.a(334, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) + 22, 30, 17);
                int clipX = 0;
                int clipY = 0;
                int clipWidth = 0;
                int clipHeight = 0;
                // The clip and fill mark the active step: the map area at the upper right in step
                // 0, the left column in step 1 and the right column in step 2. The clip is reset
                // to the full screen straight afterwards.
                switch (subState) {
                    case 0:
                        clipX = GameScreen.screenWidth >> 1;
                        clipY = (GameScreen.screenHeight >> 1) - 80;
                        clipWidth = GameScreen.screenWidth >> 1;
                        clipHeight = 80;
                        break;
                    case 1:
                        clipX = 0;
                        clipY = GameScreen.screenHeight >> 1;
                        clipWidth = GameScreen.screenWidth >> 1;
                        clipHeight = 77;
                        break;
                    case 2:
                        clipX = GameScreen.screenWidth >> 1;
                        clipY = GameScreen.screenHeight >> 1;
                        clipWidth = GameScreen.screenWidth >> 1;
                        clipHeight = 77;
                        break;
                    default:
                        break;
                }

                canvas.d(clipX, clipY, clipWidth, clipHeight);
                Painter.fillRect(clipX, clipY, clipWidth, clipHeight);
                canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawRepeatedTile(
                        (GameScreen.screenWidth >> 1) + 40,
                        16,
                        (GameScreen.screenWidth >> 1) - 40,
                        (GameScreen.screenHeight >> 1) - 80,
                        2);
                drawRepeatedTile(GameScreen.screenWidth, 16, 0, GameScreen.screenHeight >> 1, 2);
                drawRepeatedTile(GameScreen.screenWidth, 16, 0, (GameScreen.screenHeight >> 1) + 80 - 4, 2);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(374, textBuffer);
                int halfWidth = GameScreen.screenWidth >> 1;
                // Each label is wrapped to half the screen width. When element 0 of the result
                // exceeds 1, the lines are drawn with anchor 1; otherwise the single line is
                // centred by its textFont width.
                if ((glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, halfWidth, (short) '|'))[0] > 1) {
                    canvas.a(0x00ffffff);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    glyphWidths,
                                    1,
                                    glyphWidths[0],
                                    (GameScreen.screenWidth >> 1) - (GameScreen.screenWidth >> 1 >> 1),
                                    (GameScreen.screenHeight >> 1) - 55 + 10,
                                    1);
                } else {
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    (GameScreen.screenWidth >> 1)
                                            - (GameScreen.screenWidth >> 1 >> 1)
                                            - (GameScreen.textFont.stringWidth(textBuffer.toString()) >> 1),
                                    (GameScreen.screenHeight >> 1) - 55 + 10,
                                    20);
                }

                // Arrow frames change only for the active step. enableSoftKeyIcons picks frames
                // from the key masks, while useBasicSoftKeyIcons restores frames 13 to 16.
                if (subState == 0) {
                    enableSoftKeyIcons();
                } else {
                    useBasicSoftKeyIcons();
                }

                arrowSprite.drawFrame(iconIds[0], (GameScreen.screenWidth >> 1) + 55, (GameScreen.screenHeight >> 1) - 55, 0);
                arrowSprite.drawFrame(iconIds[1], (GameScreen.screenWidth >> 1) + 55, (GameScreen.screenHeight >> 1) - 18, 0);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(subIds[savedCursorB], textBuffer);
                halfWidth = GameScreen.screenWidth >> 1;
                if ((glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, halfWidth, (short) '|'))[0] > 1) {
                    canvas.a(0x00ffffff);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    glyphWidths,
                                    1,
                                    glyphWidths[0],
                                    (GameScreen.screenWidth >> 1) + (GameScreen.screenWidth >> 1 >> 1),
                                    (GameScreen.screenHeight >> 1) - 55 + 10 - (com.ea.sdk.g.a() >> 1),
                                    1);
                } else {
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    (GameScreen.screenWidth >> 1)
                                            + (GameScreen.screenWidth >> 1 >> 1)
                                            - GameScreen.textFont.stringWidth(textBuffer.toString()) / 2,
                                    (GameScreen.screenHeight >> 1) - 55 + 10,
                                    20);
                }

                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(372, textBuffer);
                halfWidth = GameScreen.screenWidth >> 1;
                if ((glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, halfWidth, (short) '|'))[0] > 1) {
                    canvas.a(0x00ffffff);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    glyphWidths,
                                    1,
                                    glyphWidths[0],
                                    (GameScreen.screenWidth >> 1) - (GameScreen.screenWidth >> 2),
                                    (GameScreen.screenHeight >> 1) + 5,
                                    1);
                } else {
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    (GameScreen.screenWidth >> 1)
                                            - (GameScreen.screenWidth >> 2)
                                            - GameScreen.textFont.stringWidth(textBuffer.toString()) / 2,
                                    (GameScreen.screenHeight >> 1) + 5 + (com.ea.sdk.g.a() >> 1),
                                    20);
                }

                // savedCursorC picks both the icon frame and the difficulty text of the left
                // column, and savedCursorD those of the right column.
                iconSprite.drawFrame(
                        soundIds[savedCursorC],
                        (GameScreen.screenWidth >> 1) - 55,
                        (GameScreen.screenHeight >> 1) + 50 - 10,
                        0);
                if (subState == 1) {
                    enableSoftKeyIcons();
                } else {
                    useBasicSoftKeyIcons();
                }

                arrowSprite.drawFrame(
                        iconIds[2],
                        (GameScreen.screenWidth >> 1) - 55 - 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                arrowSprite.drawFrame(
                        iconIds[3],
                        (GameScreen.screenWidth >> 1) - 55 + 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(difficultyIds[savedCursorC], textBuffer);
                com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) - 55, (GameScreen.screenHeight >> 1) + 75, 33);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(373, textBuffer);
                halfWidth = GameScreen.screenWidth >> 1;
                if ((glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, halfWidth, (short) '|'))[0] > 1) {
                    canvas.a(0x00ffffff);
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    glyphWidths,
                                    1,
                                    glyphWidths[0],
                                    (GameScreen.screenWidth >> 1) + (GameScreen.screenWidth >> 2),
                                    (GameScreen.screenHeight >> 1) + 5,
                                    1);
                } else {
                    com.ea.sdk.g
                            .a(
                                    textBuffer,
                                    (GameScreen.screenWidth >> 1)
                                            + (GameScreen.screenWidth >> 2)
                                            - GameScreen.textFont.stringWidth(textBuffer.toString()) / 2,
                                    (GameScreen.screenHeight >> 1) + 5 + (com.ea.sdk.g.a() >> 1),
                                    20);
                }

                iconSprite.drawFrame(
                        soundIds[savedCursorD],
                        (GameScreen.screenWidth >> 1) + 55,
                        (GameScreen.screenHeight >> 1) + 50 - 10,
                        0);
                if (subState == 2) {
                    enableSoftKeyIcons();
                } else {
                    useBasicSoftKeyIcons();
                }

                arrowSprite.drawFrame(
                        iconIds[2],
                        (GameScreen.screenWidth >> 1) + 55 - 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                arrowSprite.drawFrame(
                        iconIds[3],
                        (GameScreen.screenWidth >> 1) + 55 + 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                textBuffer = com.ea.sdk.g.a(difficultyIds[savedCursorD], textBuffer);
                com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) + 55, (GameScreen.screenHeight >> 1) + 75, 33);
                return;
            }
            case 10:
                drawSlotDialog(canvas);
                SquadScreen.draw(canvas);
                return;
            case 11:
                drawOptionList(canvas);
                return;
            case 12:
                try {
                    Sprite iconSprite = EntityTable.entities[42];
                    Sprite arrowSprite = EntityTable.entities[11];
                    int mask;
                    if ((mask = World.newAchievements) != 0) {
                        canvas.a(0x00ff0000);
                        com.ea.sdk.g.a(GameScreen.fontCache[1]);
                        int top;
                        // The first heading is wrapped to the screen width, and top then starts
                        // below however many lines it took.
                        if ((glyphWidths = com.ea.sdk.g.a(bonusLabelA, glyphWidths, GameScreen.screenWidth, (short) '|'))[0] > 0) {
                            canvas.a(0x00ffffff);
                            com.ea.sdk.g
                                    .a(
                                            bonusLabelA,
                                            glyphWidths,
                                            1,
                                            glyphWidths[0],
                                            GameScreen.screenWidth >> 1,
                                            20 - infoScroll,
                                            17);
                            top = 20 + com.ea.sdk.g.a() * glyphWidths[0];
                            System.out.println(new StringBuffer("_stringTitleBonus").append(bonusLabelA).toString());
                        } else {
                            com.ea.sdk.g.a(bonusLabelA, GameScreen.screenWidth >> 1, 20 - infoScroll, 17);
                            top = 20 + com.ea.sdk.g.a();
                        }

                        drawRepeatedTile(
                                com.ea.sdk.g.a(bonusLabelA),
                                16,
                                (GameScreen.screenWidth >> 1) - (com.ea.sdk.g.a(bonusLabelA) >> 1),
                                top - infoScroll,
                                2);
                        top += 10;
                        canvas.a(0x00ffffff);
                        com.ea.sdk.g.a(GameScreen.fontCache[4]);
                        int textIndex = 0;

                        // Each set level bit draws its text, an icon and 10-pixel gaps. textIndex
                        // does not advance after bits 7, 13 and 14, and the id is 445 + textIndex.
                        // So bits 7 and 8 share text 452, and bits 13 and 14 share text 457.
                        for (int i = 0; i < 15; i++) {
                            if ((mask & 1 << i) != 0) {
                                if ((glyphWidths = com.ea.sdk.g.a(
                                        textBuffer = com.ea.sdk.g.a(textIndex + 445, textBuffer),
                                        glyphWidths,
                                        GameScreen.screenWidth,
                                        (short) '|'))[0] > 1) {
                                    canvas.a(0x00ffffff);
                                    com.ea.sdk.g
                                            .a(
                                                    textBuffer,
                                                    glyphWidths,
                                                    1,
                                                    glyphWidths[0],
                                                    GameScreen.screenWidth >> 1,
                                                    top - infoScroll,
                                                    17);
                                } else {
                                    com.ea.sdk.g.a(textBuffer, GameScreen.screenWidth >> 1, top - infoScroll, 17);
                                }

                                int iconY = top + (com.ea.sdk.g.a() * glyphWidths[0] + 10);
                                iconSprite.drawFrame(31, GameScreen.screenWidth >> 1, iconY - infoScroll, 0);
                                top = iconY + (iconSprite.computeBounds(31, 0, 0, 0)[3] + 10);
                            }

                            if (i != 7 && i != 13 && i != 14) {
                                textIndex++;
                            }
                        }

                        // The special section appears when any bit from 16 upward is set.
                        if (mask >> 16 != 0) {
                            canvas.a(0x00ff0000);
                            com.ea.sdk.g.a(GameScreen.fontCache[1]);
                            int labelY = top + com.ea.sdk.g.a() + com.ea.sdk.g.a();
                            com.ea.sdk.g.a(bonusLabelB, GameScreen.screenWidth >> 1, labelY - infoScroll, 17);
                            top = labelY + com.ea.sdk.g.a();
                            drawRepeatedTile(
                                    com.ea.sdk.g.a(bonusLabelB),
                                    16,
                                    (GameScreen.screenWidth >> 1) - (com.ea.sdk.g.a(bonusLabelB) >> 1),
                                    top - infoScroll,
                                    2);
                            top += 30;
                            canvas.a(0x00ffffff);
                            com.ea.sdk.g.a(GameScreen.fontCache[4]);
                            com.ea.sdk.b description = new com.ea.sdk.b();
                            short[] lineBreaks = new short[128];
                            // Each special entry gets a panel five lines plus 20 pixels high.
                            int panelHeight = com.ea.sdk.g.a() * 5 + 20;

                            for (int i = 0; i <= 12; i++) {
                                if ((mask & 1 << i + 16) != 0) {
                                    ItemListScreen.paintFrame(canvas, true, top - infoScroll - 10, panelHeight);
                                    iconSprite.drawFrame(3, 34, top - infoScroll + 20, 0);
                                    canvas.a(0x00ff0000);
                                    com.ea.sdk.g.a(GameScreen.fontCache[5]);
                                    int titleWidth = com.ea.sdk.g.a(textBuffer = com.ea.sdk.g.a(bonusTitleIds[i], textBuffer));
                                    int maxWidth = 130;
                                    if (GameScreen.screenHeight < GameScreen.screenWidth) {
                                        maxWidth = 190;
                                    }

                                    // A title wider than the panel is clipped to maxWidth at x 54
                                    // and shifted by overflowScroll, treated as 0 while negative.
                                    // For a 170-pixel title in a 130-pixel panel, shift 0 draws at
                                    // the centre minus 20 and shift 10 at the centre plus 10. The
                                    // clip is then set to the strip between the bands.
                                    if (titleWidth > maxWidth) {
                                        canvas.d(54, top - infoScroll, maxWidth, com.ea.sdk.g.a());
                                        int shift = 0;
                                        if (overflowScroll >= 0) {
                                            shift = overflowScroll;
                                        }

                                        if (titleWidth >> 1 > (maxWidth >> 1) + shift) {
                                            if (shift == 0) {
                                                com.ea.sdk.g
                                                        .a(
                                                                textBuffer,
                                                                (GameScreen.screenWidth >> 1)
                                                                        - ((titleWidth >> 1) - (maxWidth >> 1)),
                                                                top - infoScroll,
                                                                17);
                                            } else {
                                                com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) + shift, top - infoScroll, 17);
                                            }
                                        } else {
                                            com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) + shift, top - infoScroll, 17);
                                        }

                                        canvas.d(0, 15, GameScreen.screenWidth, GameScreen.screenHeight - 30);
                                    } else {
                                        com.ea.sdk.g.a(textBuffer, GameScreen.screenWidth >> 1, top - infoScroll, 17);
                                    }

                                    canvas.a(0x00ffffff);
                                    com.ea.sdk.g.a(GameScreen.fontCache[4]);
                                    int wrapWidth;
                                    // Descriptions wrap at maxWidth on a portrait screen and at
                                    // screenWidth - 100 on a landscape one.
                                    if (GameScreen.screenHeight > GameScreen.screenWidth) {
                                        wrapWidth = maxWidth;
                                    } else {
                                        wrapWidth = GameScreen.screenWidth - 80 - 20;
                                    }

                                    com.ea.sdk.g.a(
                                            description = com.ea.sdk.g.a(bonusDescIds[i], description),
                                            lineBreaks,
                                            wrapWidth,
                                            (short) '|');
                                    short lineCount = lineBreaks[0];
                                    canvas.a(0x00ffffff);
                                    com.ea.sdk.g
                                            .a(
                                                    description,
                                                    lineBreaks,
                                                    1,
                                                    lineCount,
                                                    70,
                                                    top - infoScroll + com.ea.sdk.g.a(),
                                                    20);
                                    canvas.a(0x00ffffff);
                                    com.ea.sdk.g.a(GameScreen.fontCache[0]);
                                    // The last special entry adds no step; the others move down by
                                    // the panel height, plus 20 on a portrait screen.
                                    if (i != 12) {
                                        if (GameScreen.screenHeight > GameScreen.screenWidth) {
                                            top += panelHeight + 20;
                                        } else {
                                            top += panelHeight;
                                        }
                                    }
                                }
                            }
                        }

                        if (GameScreen.screenHeight < GameScreen.screenWidth) {
                            top += 15;
                        }

                        // Stored for handleKeys case 12, which scrolls while contentHeight -
                        // infoScroll - 15 exceeds the screen height.
                        contentHeight = top;
                        canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        // Black 15-pixel bands at the top and bottom cover any content scrolled
                        // under them, and the prompts and arrows are drawn over the bands.
                        canvas.a(0);
                        canvas.c(0, 0, GameScreen.screenWidth, 15);
                        canvas.c(0, GameScreen.screenHeight - 15, GameScreen.screenWidth, 15);
                        canvas.a(0x00ffffff);
                        if (GameScreen.nextLevel >= 0 && GameScreen.nextLevel != World.screenId && !World.pendingStart) {
                            SquadScreen.drawMessage(com.ea.sdk.g.a(335, textBuffer), true, 4, 0);
                        }

                        SquadScreen.drawMessage(com.ea.sdk.g.a(3, textBuffer), false, 4, 0);
                        // The down arrow uses frame 93 while mask 32770 reports and 14 otherwise;
                        // the up arrow below uses 92 and 13 with mask 513.
                        if (contentHeight - infoScroll - 15 > GameScreen.screenHeight) {
                            int arrowFrame;
                            if (com.ea.sdk.i.a(32770)) {
                                arrowFrame = 93;
                            } else {
                                arrowFrame = 14;
                            }

                            arrowSprite.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 7, 0);
                        }

                        if (infoScroll > 0) {
                            int arrowFrame;
                            if (com.ea.sdk.i.a(513)) {
                                arrowFrame = 92;
                            } else {
                                arrowFrame = 13;
                            }

                            arrowSprite.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, 7, 0);
                        }

                        return;
                    }
                } catch (Exception e) {
                }
                return;
            case 13:
                // After mask 32 on page 13, the message screen replaces the page.
                if (showMessage) {
                    drawMessageScreen(canvas);
                    return;
                }

                drawMenuBackground(true);
                clearDialogBlock(true);
                textBuffer = com.ea.sdk.g.a(16, textBuffer);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth - GameScreen.textFont.stringWidth(textBuffer.toString())
                                        >> 1,
                                GameScreen.screenHeight >> 1,
                                20);
                SquadScreen.drawMessage(com.ea.sdk.g.a(13, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(14, textBuffer), false, 4, 0);
                return;
            case 14:
                drawHeaderPage(canvas, 330, 338, true);
                return;
            case 15: {
                int titleId = 334;
                drawMenuBackground(false);
                Painter.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                canvas.a(0x00ffffff);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, GameScreen.textBuffer), false, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                Sprite sideSprite = EntityTable.entities[43];
                Sprite iconSprite = EntityTable.entities[42];
                Sprite arrowSprite = EntityTable.entities[11];
                Sprite frameSprite = EntityTable.entities[45];
                drawRepeatedTile(
                        80,
                        16,
                        (GameScreen.screenWidth >> 1) - 40,
                        (GameScreen.screenHeight >> 1) - 70,
                        2);
                drawRepeatedTile(
                        GameScreen.screenWidth - 40,
                        16,
                        20,
                        (GameScreen.screenHeight >> 1) + 20,
                        2);
                int firstIcon;
                // Variants 0, 2 and 4 mark the selected icon of the row and 1, 3 and 5 the others.
                // The selection also picks the title: 369 for index 0, 370 for 1, and the default
                // 334 for 2.
                if (cursorIndex != 0) {
                    sideSprite.setVariant(1);
                    firstIcon = 23;
                } else {
                    sideSprite.setVariant(0);
                    titleId = 369;
                    firstIcon = 1;
                }

                sideSprite.drawFrame(
                        0,
                        (GameScreen.screenWidth >> 1) - 44 - 22 - 5,
                        (GameScreen.screenHeight >> 1) - 50,
                        0);
                iconSprite.drawFrame(
                        firstIcon,
                        (GameScreen.screenWidth >> 1) - 44 - 5,
                        (GameScreen.screenHeight >> 1) - 50 + 22,
                        0);
                int secondIcon;
                if (cursorIndex != 1) {
                    sideSprite.setVariant(3);
                    secondIcon = 27;
                } else {
                    sideSprite.setVariant(2);
                    titleId = 370;
                    secondIcon = 8;
                }

                sideSprite.drawFrame(0, (GameScreen.screenWidth >> 1) - 22, (GameScreen.screenHeight >> 1) - 50, 0);
                iconSprite.drawFrame(secondIcon, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 50 + 22, 0);
                // Lock frame 13 covers the second icon while campaignTwoLevel is negative,
                // matching the cursor skip in handleKeys.
                if (GameScreen.campaignTwoLevel < 0) {
                    frameSprite.drawFrame(13, (GameScreen.screenWidth >> 1) + 22, (GameScreen.screenHeight >> 1) - 50 + 44, 0);
                }

                int thirdIcon;
                if (cursorIndex != 2) {
                    sideSprite.setVariant(5);
                    thirdIcon = 32;
                } else {
                    sideSprite.setVariant(4);
                    thirdIcon = 31;
                }

                sideSprite.drawFrame(
                        0,
                        (GameScreen.screenWidth >> 1) + 22 + 5,
                        (GameScreen.screenHeight >> 1) - 50,
                        0);
                iconSprite.drawFrame(
                        thirdIcon,
                        (GameScreen.screenWidth >> 1) + 44 + 5,
                        (GameScreen.screenHeight >> 1) - 50 + 22,
                        0);
                // The side sprite variant is set back to 0 after the row, since other pages draw
                // the same sprite.
                sideSprite.setVariant(0);
                textBuffer = com.ea.sdk.g.a(titleId, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                        >> 1,
                                (GameScreen.screenHeight >> 1) - 50 - 50,
                                20);
                enableSoftKeyIcons();
                // The left and right arrows sit 5 pixels outside the title's measured width.
                arrowSprite.drawFrame(
                        iconIds[2],
                        (GameScreen.screenWidth >> 1) - (com.ea.sdk.g.a(textBuffer) >> 1) - 5,
                        (GameScreen.screenHeight >> 1) - 50 - 50 + 9,
                        0);
                arrowSprite.drawFrame(
                        iconIds[3],
                        (GameScreen.screenWidth >> 1) + (com.ea.sdk.g.a(textBuffer) >> 1) + 5,
                        (GameScreen.screenHeight >> 1) - 50 - 50 + 9,
                        0);
                textBuffer = com.ea.sdk.g.a(331, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                        >> 1,
                                24,
                                20);
                return;
            }
            case 16: {
                Sprite sideSprite = EntityTable.entities[43];
                Sprite iconSprite = EntityTable.entities[42];
                Sprite backgroundSprite = EntityTable.entities[46];
                Sprite arrowSprite = EntityTable.entities[11];
                useBasicSoftKeyIcons();
                backgroundSprite.drawFrame(0, 0, 0, 0);
                canvas.a(0x00ff0000);
                SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
                sideSprite.setVariant(4);
                sideSprite.drawFrame(0, 15, 15, 0);
                iconSprite.drawFrame(31, 37, 37, 0);
                textBuffer = com.ea.sdk.g.a(387, textBuffer);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g.a(textBuffer, (GameScreen.screenWidth >> 1) + 22, 30, 17);
                int clipX = 0;
                int clipY = 0;
                int clipWidth = 0;
                int clipHeight = 0;
                // Page 16 has only two steps: the side area at the upper right and the left
                // difficulty column.
                switch (subState) {
                    case 0:
                        clipX = GameScreen.screenWidth >> 1;
                        clipY = (GameScreen.screenHeight >> 1) - 80;
                        clipWidth = GameScreen.screenWidth >> 1;
                        clipHeight = 80;
                        break;
                    case 1:
                        clipX = 0;
                        clipY = GameScreen.screenHeight >> 1;
                        clipWidth = GameScreen.screenWidth >> 1;
                        clipHeight = 65;
                        break;
                    default:
                        break;
                }

                canvas.d(clipX, clipY, clipWidth, clipHeight);
                Painter.fillRect(clipX, clipY, clipWidth, clipHeight);
                canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawRepeatedTile(
                        (GameScreen.screenWidth >> 1) + 40,
                        16,
                        (GameScreen.screenWidth >> 1) - 40,
                        (GameScreen.screenHeight >> 1) - 80,
                        2);
                drawRepeatedTile(GameScreen.screenWidth, 16, 0, GameScreen.screenHeight >> 1, 2);
                drawRepeatedTile(GameScreen.screenWidth, 16, 0, (GameScreen.screenHeight >> 1) + 80 - 4, 2);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(374, textBuffer),
                                (GameScreen.screenWidth >> 1)
                                        - 20
                                        - GameScreen.textFont.stringWidth(textBuffer.toString()),
                                (GameScreen.screenHeight >> 1) - 55 + 10,
                                20);
                if (subState == 0) {
                    enableSoftKeyIcons();
                } else {
                    useBasicSoftKeyIcons();
                }

                arrowSprite.drawFrame(
                        iconIds[0],
                        (GameScreen.screenWidth >> 1) + 55,
                        (GameScreen.screenHeight >> 1) - 55 + 10,
                        0);
                arrowSprite.drawFrame(
                        iconIds[1],
                        (GameScreen.screenWidth >> 1) + 55,
                        (GameScreen.screenHeight >> 1) - 18 - 10,
                        0);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(sideIds[savedCursorB], textBuffer),
                                (GameScreen.screenWidth >> 1)
                                        + 55
                                        - GameScreen.textFont.stringWidth(textBuffer.toString()) / 2,
                                (GameScreen.screenHeight >> 1) - 55 + 10,
                                20);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(372, textBuffer),
                                (GameScreen.screenWidth >> 1)
                                        - 55
                                        - GameScreen.textFont.stringWidth(textBuffer.toString()) / 2,
                                (GameScreen.screenHeight >> 1) + 5,
                                20);
                iconSprite.drawFrame(
                        soundIds[savedCursorC],
                        (GameScreen.screenWidth >> 1) - 55,
                        (GameScreen.screenHeight >> 1) + 50 - 10,
                        0);
                if (subState == 1) {
                    enableSoftKeyIcons();
                } else {
                    useBasicSoftKeyIcons();
                }

                arrowSprite.drawFrame(
                        iconIds[2],
                        (GameScreen.screenWidth >> 1) - 55 - 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                arrowSprite.drawFrame(
                        iconIds[3],
                        (GameScreen.screenWidth >> 1) - 55 + 22,
                        (GameScreen.screenHeight >> 1) + 50 - 7,
                        0);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                com.ea.sdk.g
                        .a(
                                textBuffer = com.ea.sdk.g.a(difficultyIds[savedCursorC], textBuffer),
                                (GameScreen.screenWidth >> 1) - 55,
                                (GameScreen.screenHeight >> 1) + 75,
                                33);
                return;
            }
            case 17:
                drawHeaderPage(canvas, 329, 337, false);
                return;
            case 18:
                drawMenuBackground(true);
                clearDialogBlock(true);
                // Draws the reveal state that handleKeys built in stringPositions, centred with
                // anchor 3.
                com.ea.sdk.g.a(pendingTextId, textBuffer);
                canvas.a(0x00ffffff);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                stringPositions,
                                1,
                                stringPositions[0],
                                GameScreen.screenWidth >> 1,
                                GameScreen.screenHeight >> 1,
                                3);
                canvas.a(0x00ff0000);
                SquadScreen.drawMessage(com.ea.sdk.g.a(5, textBuffer), true, 4, 0);
                return;
            case 19:
                clearScreen(canvas);
                // Drawn with the wrap data that setScreen(19) stored in glyphWidths, not with a
                // fresh wrap.
                textBuffer = com.ea.sdk.g.a(467, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                canvas.a(0x00ffffff);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                glyphWidths,
                                1,
                                glyphWidths[0],
                                GameScreen.screenWidth >> 1,
                                GameScreen.screenHeight >> 1,
                                3);
                canvas.a(0x00ff0000);
                SquadScreen.drawMessage(com.ea.sdk.g.a(13, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(14, textBuffer), false, 4, 0);
                return;
            case 20:
                drawMenuBackground(true);
                clearDialogBlock(true);
                textBuffer = com.ea.sdk.g.a(384, textBuffer);
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, GameScreen.screenWidth, (short) '|');
                canvas.a(0x00ffffff);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                glyphWidths,
                                1,
                                glyphWidths[0],
                                GameScreen.screenWidth >> 1,
                                GameScreen.screenHeight >> 1,
                                3);
                SquadScreen.drawMessage(com.ea.sdk.g.a(13, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(14, textBuffer), false, 4, 0);
                return;
            case 21:
                clearScreen(canvas);
                textBuffer = com.ea.sdk.g.a(341, textBuffer);
                canvas.a(16095496);
                com.ea.sdk.g.a(GameScreen.fontCache[0]);
                canvas.a(0x00ffffff);
                com.ea.sdk.g
                        .a(
                                textBuffer,
                                glyphWidths,
                                1,
                                glyphWidths[0],
                                GameScreen.screenWidth >> 1,
                                GameScreen.screenHeight >> 1,
                                3);
                canvas.a(0x00ff0000);
                SquadScreen.drawMessage(com.ea.sdk.g.a(13, textBuffer), true, 4, 0);
                SquadScreen.drawMessage(com.ea.sdk.g.a(14, textBuffer), false, 4, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Passes the clock to Painter while ready is true. Until startup finishes, timeMillis gives 0.
     */
    public static void syncPainterTime() {
        if (!ready) {
            return;
        }
        Painter.setTime(timeMillis());
    }

    /**
     * Draws frame 0 of EntityTable.entities[46] at the origin and, when drawIt is true, frame 16
     * of entities[45] on top. Many pages call it with true before drawing their own content.
     */
    public static void drawMenuBackground(boolean drawIt) {
        Sprite sprite = EntityTable.entities[46];
        sprite.drawFrame(0, 0, 0, 0);
        if (drawIt) {
            sprite = EntityTable.entities[45];
            sprite.drawFrame(16, 0, 0, 0);
        }
    }

    /**
     * When drawIt is true, draws one frame of EntityTable.entities[45] at (58, 12), chosen by
     * GameScreen.language: 17 for 1, 20 for 3 and 0 for anything else.
     */
    public static void clearDialogBlock(boolean drawIt) {
        Sprite sprite = EntityTable.entities[45];
        if (drawIt) {
            int frame = 0;
            if (GameScreen.language == 1) {
                frame = 17;
            }

            if (GameScreen.language == 3) {
                frame = 20;
            }

            if (GameScreen.language == 2) {
                frame = 0;
            }

            sprite.drawFrame(frame, 58, 12, 0);
        }
    }

    /**
     * Draws the screen of pages 2 and 13 from the texts loaded by loadPromoText, laid out by
     * introWidth and introHeight. The background comes from asset 18 on the first call and is
     * cached after that.
     */
    private static void drawMessageScreen(com.ea.sdk.f canvas) {
        new com.ea.sdk.b();
        canvas.a(0x00ff0000);
        if (backgroundImage == null) {
            backgroundImage = com.ea.sdk.a.b(18);
        }

        canvas.a(
                backgroundImage,
                GameScreen.introWidth >> 1,
                GameScreen.introHeight >> 1,
                3);
        // With showMessage set, the three message lines are stacked 20 pixels apart around the
        // middle. Otherwise headerLabel is drawn twice, at heights 40 and 60, with argument pairs
        // (0, 10) and (10, headerLabel.a() - 10).
        if (showMessage) {
            com.ea.sdk.g
                    .a(messageLineA, GameScreen.introWidth >> 1, (GameScreen.introHeight >> 1) - 20, 17);
            com.ea.sdk.g
                    .a(messageLineB, GameScreen.introWidth >> 1, GameScreen.introHeight >> 1, 17);
            com.ea.sdk.g
                    .a(messageLineC, GameScreen.introWidth >> 1, (GameScreen.introHeight >> 1) + 20, 17);
        } else {
            com.ea.sdk.g.a(headerLabel, 0, 10, GameScreen.introWidth >> 1, 40, 17);
            com.ea.sdk.g
                    .a(
                            headerLabel,
                            10,
                            headerLabel.a() - 10,
                            GameScreen.introWidth >> 1,
                            60,
                            17);
        }

        // The footer goes at the lower left; the lower right shows rightSoftLabel once the message
        // is up and leftSoftLabel before.
        com.ea.sdk.g.a(footerLabel, 2, GameScreen.introHeight - 2, 36);
        com.ea.sdk.b softLabel;
        if (showMessage) {
            softLabel = rightSoftLabel;
        } else {
            softLabel = leftSoftLabel;
        }
        com.ea.sdk.g
                .a(
                        softLabel,
                        GameScreen.introWidth - 2,
                        GameScreen.introHeight - 2,
                        40);
    }

    /**
     * Draws the result table for pages 4 and 5. It shows five rows, each with an enemy and a
     * player bar, plus a tally of rows won per side and the two side badges. It stores
     * contentHeight and adds scroll arrows based on scrollOffset.
     */
    private static void drawScoreBars(com.ea.sdk.f canvas) {
        System.out.println("soviet:");
        Sprite iconSprite = EntityTable.entities[42];
        Sprite sideSprite = EntityTable.entities[43];
        Sprite markSprite = EntityTable.entities[11];
        int enemyWins = 0;
        int playerWins = 0;
        canvas.a(0x00ffffff);
        com.ea.sdk.g.a(GameScreen.fontCache[4]);
        int lineHeight = com.ea.sdk.g.a();
        int headerHeight = lineHeight + 5;
        int[] sideBounds = sideSprite.computeBounds(0, 0, 0, 0);
        int top = headerHeight + sideBounds[3];
        // The growth cap advances once per paint.
        if (barGrowth < 60) {
            barGrowth++;
        }

        // Rows are clipped below the 58-pixel header.
        canvas.d(0, 58, GameScreen.screenWidth, GameScreen.screenHeight - 55 - 3);

        for (int row = 0; row < 5; row++) {
            int playerIndex;
            int enemyIndex;
            // Scores sit in pairs per row. With playerSide 1 the player's score is at the even
            // index 2r, otherwise at the odd index 2r + 1.
            if (World.playerSide == 1) {
                playerIndex = row << 1;
                enemyIndex = (row << 1) + 1;
            } else {
                playerIndex = (row << 1) + 1;
                enemyIndex = row << 1;
            }

            com.ea.sdk.g
                    .a(
                            textBuffer = com.ea.sdk.g.a(scoreIds[row], textBuffer),
                            GameScreen.screenWidth >> 1,
                            top - scrollOffset,
                            17);
            int enemyRowY = top + lineHeight;
            int maxScore;
            // The larger score scales both bars, and a tie counts for neither side. maxScore is
            // raised to 1 when both scores are 0, so the division below cannot fail.
            if (World.scores[playerIndex] > World.scores[enemyIndex]) {
                maxScore = World.scores[playerIndex];
                playerWins++;
            } else {
                maxScore = World.scores[enemyIndex];
                if (World.scores[playerIndex] < World.scores[enemyIndex]) {
                    enemyWins++;
                }
            }

            if (maxScore == 0) {
                maxScore = 1;
            }

            int enemyBarY = enemyRowY + 3 - scrollOffset;
            canvas.a(0x00ff0000);
            canvas.b(GameScreen.barX, enemyBarY, 60, 7);
            // Bar width is score × 60 / maxScore, but no more than barGrowth. Scores 30 and 10
            // give widths 60 and 20, and while barGrowth is 15 both are drawn 15 wide.
            int enemyBarWidth = World.scores[enemyIndex] * 60 / maxScore;
            if (barGrowth < World.scores[enemyIndex] * 60 / maxScore) {
                enemyBarWidth = barGrowth;
            }

            canvas.c(GameScreen.barX, enemyBarY, enemyBarWidth, 7);
            // Frame 76 marks the row winner beside its bar, on a side chosen by playerSide.
            if (World.scores[playerIndex] < World.scores[enemyIndex]) {
                if (World.playerSide == 0) {
                    markSprite.drawFrame(76, GameScreen.barX - 10, enemyBarY + 4, 0);
                } else {
                    markSprite.drawFrame(76, GameScreen.barValueX + 25, enemyBarY + 4, 0);
                }
            }

            Painter.drawValue(World.scores[enemyIndex], GameScreen.barValueX, enemyRowY - scrollOffset, 0);
            System.out.println(
                    new StringBuffer("soviet: x")
                            .append(GameScreen.barValueX)
                            .append(" ")
                            .append("y:")
                            .append(enemyRowY - scrollOffset)
                            .toString());
            int playerRowY = enemyRowY + lineHeight;
            int playerBarY = playerRowY + 3 - scrollOffset;
            canvas.a(255);
            canvas.b(GameScreen.barX, playerBarY, 60, 7);
            int playerBarWidth = World.scores[playerIndex] * 60 / maxScore;
            if (barGrowth < World.scores[playerIndex] * 60 / maxScore) {
                playerBarWidth = barGrowth;
            }

            canvas.c(GameScreen.barX, playerBarY, playerBarWidth, 7);
            if (World.scores[playerIndex] > World.scores[enemyIndex]) {
                if (World.playerSide == 0) {
                    markSprite.drawFrame(76, GameScreen.barValueX + 25, playerBarY + 4, 0);
                } else {
                    markSprite.drawFrame(76, GameScreen.barX - 10, playerBarY + 4, 0);
                }
            }

            Painter.drawValue(World.scores[playerIndex], GameScreen.barValueX, playerRowY - scrollOffset, 0);
            System.out.println(
                    new StringBuffer("soviet: x")
                            .append(GameScreen.barValueX)
                            .append(" ")
                            .append("y:")
                            .append(playerRowY - scrollOffset)
                            .toString());
            top = playerRowY + lineHeight;
        }

        canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Stored for the scroll checks in handleKeys cases 4 and 5.
        contentHeight = top;
        drawRepeatedTile(GameScreen.screenWidth, 16, 0, 55, 2);
        if (World.playerSide == 0) {
            sideSprite.setVariant(0);
        } else {
            sideSprite.setVariant(2);
        }

        sideSprite.drawFrame(0, 10, 5, 0);
        if (World.playerSide == 0) {
            iconSprite.drawFrame(1, 10 + (sideBounds[2] >> 1), 5 + (sideBounds[3] >> 1), 0);
        } else {
            iconSprite.drawFrame(8, 10 + (sideBounds[2] >> 1), 5 + (sideBounds[3] >> 1), 0);
        }

        if (World.enemySide == 0) {
            sideSprite.setVariant(0);
        } else {
            sideSprite.setVariant(2);
        }

        sideSprite.drawFrame(0, GameScreen.screenWidth - 10 - sideBounds[2], 5, 0);
        if (World.enemySide == 1) {
            iconSprite.drawFrame(8, GameScreen.screenWidth - 10 - (sideBounds[2] >> 1), 5 + (sideBounds[3] >> 1), 0);
        } else {
            iconSprite.drawFrame(1, GameScreen.screenWidth - 10 - (sideBounds[2] >> 1), 5 + (sideBounds[3] >> 1), 0);
        }

        // Won rows are tallied with frame 76 at 12-pixel steps from one edge. Enemy marks go right
        // when playerSide is not 0 and left otherwise. Player marks go right when playerSide is 0
        // and enemySide is 0 or 1, and left otherwise.
        for (int i = 0; i < enemyWins; i++) {
            if (World.playerSide != 0 && (World.playerSide != World.enemySide || World.enemySide != 0)) {
                markSprite.drawFrame(76, GameScreen.screenWidth - ((i + 1) * 12 + 10), sideBounds[3], 0);
            } else {
                markSprite.drawFrame(76, (i + 1) * 12 + 10, sideBounds[3], 0);
            }
        }

        for (int i = 0; i < playerWins; i++) {
            if (World.enemySide == 1 && World.playerSide == 0
                    || World.playerSide == World.enemySide && World.playerSide == 0) {
                markSprite.drawFrame(76, GameScreen.screenWidth - ((i + 1) * 12 + 10), sideBounds[3], 0);
            } else {
                markSprite.drawFrame(76, (i + 1) * 12 + 10, sideBounds[3], 0);
            }
        }

        if (contentHeight - scrollOffset > GameScreen.screenHeight) {
            int arrowFrame;
            if (com.ea.sdk.i.a(32770)) {
                arrowFrame = 93;
            } else {
                arrowFrame = 14;
            }

            markSprite.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 10, 0);
        }

        if (scrollOffset > 0) {
            int arrowFrame;
            if (com.ea.sdk.i.a(513)) {
                arrowFrame = 92;
            } else {
                arrowFrame = 13;
            }

            markSprite.drawFrame(arrowFrame, GameScreen.screenWidth >> 1, 50, 0);
        }
    }

    /**
     * Draws page 11. Each extra gets a box frame, and the selected one gets a frame 15 mark when
     * it is unlocked. The entries go through drawMenuItems with unlockFlags as the enabled mask,
     * so locked ones get lock frame 13. The action prompt appears only for an unlocked selection,
     * followed by two separators and title 339.
     */
    private static void drawOptionList(com.ea.sdk.f canvas) {
        drawMenuBackground(true);
        clearDialogBlock(true);
        canvas.a(0x00ffffff);
        com.ea.sdk.g.a(GameScreen.fontCache[4]);
        Sprite frameSprite = EntityTable.entities[45];
        int top = (GameScreen.screenHeight >> 1) + com.ea.sdk.g.a();
        com.ea.sdk.g.a();

        for (int i = 0; i < menuTable[2].length; i++) {
            int markX = GameScreen.screenWidth - 40 + 8;
            if (i == cursorIndex) {
                // Selection recolours every entry except the last one in the list.
                if (i != menuTable[2].length - 1) {
                    canvas.a(16711680);
                    com.ea.sdk.g.a(GameScreen.fontCache[1]);
                }

                if ((unlockFlags & 1 << i) != 0) {
                    frameSprite.drawFrame(15, markX, top + (com.ea.sdk.g.a() >> 1), 0);
                }
            } else {
                canvas.a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
            }

            frameSprite.drawFrame(14, markX, top + (com.ea.sdk.g.a() >> 1), 0);
            top += com.ea.sdk.g.a();
        }

        canvas.a(0x00ff0000);
        // Calls drawMenuItems for menu 2 with right anchor 24 at offset 40 and maxItems 16, which
        // also resets scrollStart.
        drawMenuItems(
                canvas, false, false, (byte) 24, (short) 40, (GameScreen.screenHeight >> 1) + com.ea.sdk.g.a(), 2, -1, unlockFlags, 1, 4, 4, 16);
        canvas.a(0x00ffffff);
        if ((unlockFlags & 1 << cursorIndex) != 0) {
            SquadScreen.drawMessage(com.ea.sdk.g.a(6, textBuffer), true, 4, 0);
        }

        SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
        drawRepeatedTile(
                (GameScreen.screenWidth >> 1) - 20, 16, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 2);
        // The lower separator sits length + 2 lines below the middle, beneath the list.
        drawRepeatedTile(
                (GameScreen.screenWidth >> 1) - 20, 16, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) + com.ea.sdk.g.a() * (menuTable[2].length + 2), 2);
        textBuffer = com.ea.sdk.g.a(339, textBuffer);
        canvas.a(16095496);
        com.ea.sdk.g.a(GameScreen.fontCache[0]);
        com.ea.sdk.g
                .a(
                        textBuffer,
                        GameScreen.screenWidth - GameScreen.menuFont.stringWidth(textBuffer.toString())
                                >> 1,
                        GameScreen.screenHeight >> 2,
                        20);
    }

    /**
     * Draws text pages 14 and 17. The body is wrapped to 200 pixels on a portrait screen and 300
     * on a landscape one, and scrolled by scrollY inside a clip starting at y 44. The title goes
     * on top, with arrows showing whether more text lies either way. In state 6 it first paints a
     * dark background and panel.
     */
    private static void drawHeaderPage(
            com.ea.sdk.f canvas, int bodyTextId, int titleTextId, boolean appendVersion) {
        com.ea.sdk.b bodyBuffer = new com.ea.sdk.b();
        Sprite arrowSprite = EntityTable.entities[11];
        short[] lineBreaks = new short[128];
        int wrapWidth;
        if (GameScreen.screenHeight > GameScreen.screenWidth) {
            wrapWidth = 200;
        } else {
            wrapWidth = 300;
        }

        if (GameScreen.state == 6) {
            canvas.a(0);
            canvas.c(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            canvas.a(2097152);
            canvas.c(0, 40, GameScreen.screenWidth, GameScreen.screenHeight - 40 - 18);
        }

        canvas.a(0x00ffffff);
        com.ea.sdk.g.a(GameScreen.fontCache[4]);
        com.ea.sdk.b body = com.ea.sdk.g.a(bodyTextId, bodyBuffer);
        // Page 14 passes true. The string SDKMIDlet.a gives for MIDlet-Version, trimmed, is passed
        // to body.c, and any exception leaves it empty.
        if (appendVersion) {
            String version;
            try {
                version = SDKMIDlet.a("MIDlet-Version").trim();
            } catch (Exception e) {
                version = "";
            }

            body = body.c(version);
        }

        com.ea.sdk.g.a(body, lineBreaks, wrapWidth, (short) 124);
        short lineCount = lineBreaks[0];
        canvas.d(0, 44, GameScreen.screenWidth, GameScreen.screenHeight - 40 - 18);
        canvas.a(0x00ffffff);
        com.ea.sdk.g.a(body, lineBreaks, 1, lineCount, 10, 40 - scrollY + 4, 20);
        canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Content height is lines × line height; handleKeys compares it with scrollY on the next
        // tick.
        contentHeight = lineCount * com.ea.sdk.g.a();
        textBuffer = com.ea.sdk.g.a(titleTextId, textBuffer);
        canvas.a(16095496);
        com.ea.sdk.g.a(GameScreen.fontCache[0]);
        canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        canvas.a(0x00ff0000);
        com.ea.sdk.g.a(textBuffer, GameScreen.screenWidth >> 1, 8, 20);
        if (GameScreen.state != 6) {
            System.out.println("In");
            drawRepeatedTile(GameScreen.screenWidth, 16, 0, 40, 2);
        } else {
            canvas.a(10485760);
            canvas.a(0, 40, GameScreen.screenWidth, 40);
        }

        // The down arrow appears while content extends past screenHeight - 33, placed 20 pixels
        // left of the measured title.
        if (contentHeight - scrollY > GameScreen.screenHeight - 15 - 18) {
            int arrowFrame;
            if (com.ea.sdk.i.a(32770)) {
                arrowFrame = 93;
            } else {
                arrowFrame = 14;
            }

            int arrowX = (GameScreen.screenWidth >> 1)
                    - (com.ea.sdk.g.a(textBuffer) >> 1)
                    - 20;
            textBuffer = com.ea.sdk.g.a(4, textBuffer);
            arrowSprite.drawFrame(arrowFrame, arrowX, GameScreen.screenHeight - 18 + 4, 0);
        }

        if (scrollY > 0) {
            int arrowFrame;
            if (com.ea.sdk.i.a(513)) {
                arrowFrame = 92;
            } else {
                arrowFrame = 13;
            }

            textBuffer = com.ea.sdk.g.a(titleTextId, textBuffer);
            arrowSprite.drawFrame(
                    arrowFrame,
                    (GameScreen.screenWidth >> 1) - (com.ea.sdk.g.a(textBuffer) >> 1) - 20,
                    36,
                    0);
        }

        canvas.a(0x00ff0000);
        SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
    }

    /**
     * Resets the four arrow frames to 13–16, then switches each to its counterpart 92–95 when
     * com.ea.sdk.i.a reports for its mask, in the order of iconIds.
     */
    public static void enableSoftKeyIcons() {
        iconIds[0] = 13;
        iconIds[1] = 14;
        iconIds[2] = 15;
        iconIds[3] = 16;
        if (com.ea.sdk.i.a(513)) {
            iconIds[0] = 92;
        }

        if (com.ea.sdk.i.a(32770)) {
            iconIds[1] = 93;
        }

        if (com.ea.sdk.i.a(2052)) {
            iconIds[2] = 94;
        }

        if (com.ea.sdk.i.a(8200)) {
            iconIds[3] = 95;
        }
    }

    /**
     * Sets the four arrow frames to 13–16 whatever the keys; used for arrows that belong to an
     * inactive step.
     */
    private static void useBasicSoftKeyIcons() {
        iconIds[0] = 13;
        iconIds[1] = 14;
        iconIds[2] = 15;
        iconIds[3] = 16;
    }

    /**
     * Rewinds the page 10 title marquee. If text 0 is wider than textAreaWidth, the offset goes to
     * 0 and the limit to width - textAreaWidth / 2, so a 200-pixel title in a 120-pixel area
     * scrolls up to 140. scrollTicks is reset in every case.
     */
    private static void resetScrollPosition() {
        int width;
        if ((width = com.ea.sdk.g.a(textBuffer = com.ea.sdk.g.a(0, textBuffer))) > GameScreen.textAreaWidth) {
            scrollOffsetA = 0;
            scrollLimit = width - GameScreen.textAreaWidth / 2;
        }
        scrollTicks = 0;
    }

    /**
     * Draws the lower panel of page 10, which starts 140 pixels above the bottom. It fills the
     * panel with frame 83 every 18 by 44 pixels, places corner frames 33 to 36 and tiles the edges
     * in 8-pixel steps inside clips. It then shows the return prompt alone, the open entry, or the
     * list prompts.
     */
    private static void drawSlotDialog(com.ea.sdk.f canvas) {
        Sprite spriteFrame = EntityTable.entities[42];
        Sprite spriteBlock = EntityTable.entities[11];
        int panelW = GameScreen.screenWidth;
        int panelH = GameScreen.screenHeight - 140;

        for (int x = 0; x < GameScreen.screenWidth; x += 18) {
            for (int y = panelH + 23; y < GameScreen.screenHeight; y += 44) {
                spriteBlock.drawFrame(83, x, y, 0);
            }
        }

        spriteFrame.drawFrame(33, 0, GameScreen.screenHeight - 12, 0);
        spriteFrame.drawFrame(34, 0, panelH, 0);
        spriteFrame.drawFrame(35, GameScreen.screenWidth - 10, panelH, 0);
        spriteFrame.drawFrame(36, GameScreen.screenWidth - 10, GameScreen.screenHeight - 12, 0);
        // Each edge is clipped to its own strip so the tiled frames stay between the corners.
        canvas.d(0, panelH + 11, 10, GameScreen.screenHeight - 12 - panelH - 11);

        for (int posY = panelH + 11; posY < GameScreen.screenHeight - 10; posY += 8) {
            spriteFrame.drawFrame(38, 0, posY, 0);
        }

        canvas.d(panelW - 10, panelH + 11, 10, GameScreen.screenHeight - 12 - panelH - 11);

        for (int posY = panelH + 11; posY < GameScreen.screenHeight - 10; posY += 8) {
            spriteFrame.drawFrame(38, GameScreen.screenWidth - 1, posY, 1);
        }

        canvas.d(11, panelH, panelW - 22, 8);

        for (int posX = 11; posX < GameScreen.screenWidth - 10; posX += 8) {
            spriteFrame.drawFrame(37, posX, panelH + 4, 2);
        }

        canvas.d(11, GameScreen.screenHeight - 8, panelW - 22, 8);

        for (int posX = 11; posX < GameScreen.screenWidth - 10; posX += 8) {
            spriteFrame.drawFrame(37, posX, GameScreen.screenHeight - 7, 0);
        }

        canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // An empty list shows only the return prompt.
        if (listSize <= 0) {
            canvas.a(0x00ff0000);
            SquadScreen.drawMessage(textBuffer = com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
            return;
        }

        if (listFocused) {
            int titleY = panelH + com.ea.sdk.g.a();
            int centerX = 10 + GameScreen.textAreaWidth / 2;
            canvas.a(16777215);
            com.ea.sdk.g.a(GameScreen.fontCache[4]);
            canvas.a(16711680);
            com.ea.sdk.g.a(GameScreen.fontCache[1]);
            int titleWidth;
            // A title wider than textAreaWidth is clipped and drawn at 10 - scrollOffsetA, with
            // the marker at playWidth - 24. A shorter title is centred, with the marker 12 pixels
            // after its end.
            if ((titleWidth = com.ea.sdk.g.a(textBuffer = com.ea.sdk.g.a(0, textBuffer))) > GameScreen.textAreaWidth) {
                canvas.d(10, titleY - 10, GameScreen.textAreaWidth, 30);
                com.ea.sdk.g.a(textBuffer, 10 - scrollOffsetA, titleY, 0);
                canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                spriteBlock.drawFrame(88, GameScreen.playWidth - 24, titleY + 3, 0);
            } else {
                com.ea.sdk.g.a(textBuffer, centerX - titleWidth / 2, titleY, 0);
                spriteBlock.drawFrame(88, centerX + titleWidth / 2 + 12, titleY + 3, 0);
            }

            int bodyY = titleY + (com.ea.sdk.g.a() + 15);
            canvas.a(16777215);
            com.ea.sdk.g.a(GameScreen.fontCache[4]);
            // The body is clipped to the text area and shifted up by scrollOffsetB.
            canvas.d(15, bodyY, GameScreen.textAreaWidth, GameScreen.textAreaBottom - bodyY);
            textBuffer = com.ea.sdk.g.a(0, textBuffer);
            canvas.a(0x00ffffff);
            com.ea.sdk.g.a(textBuffer, glyphWidths, 1, glyphWidths[0], 15, bodyY - scrollOffsetB, 4);
            canvas.d(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            textBuffer = com.ea.sdk.g.a(4, textBuffer);
            canvas.a(0x00ff0000);
            SquadScreen.drawMessage(textBuffer, false, 4, 0);
            return;
        }

        com.ea.sdk.g.a();
        canvas.a(0x00ff0000);
        SquadScreen.drawMessage(com.ea.sdk.g.a(8, textBuffer), true, 4, 0);
        SquadScreen.drawMessage(com.ea.sdk.g.a(4, textBuffer), false, 4, 0);
    }

    /**
     * Draws rows of menuTable[menu] starting at scrollStart and returns the height used. Anchor 24
     * aligns at screenWidth - offset, 17 at the centre plus offset, and anything else at offset.
     * Row i counts only if bit i of visibleMask is set. The selected row uses selectedFont, its
     * two neighbours neighbourFont and the rest font 4, each with a fixed colour. On screenId 0,
     * rows with a clear enabledMask bit take no space; elsewhere they are drawn with lock frame
     * 13.
     */
    public static int drawMenuItems(
            com.ea.sdk.f canvas,
            boolean drawFrame,
            boolean drawBanner,
            byte anchor,
            short offset,
            int top,
            int menu,
            int visibleMask,
            int enabledMask,
            int selectedFont,
            int neighbourFont,
            int defaultFont,
            int maxItems) {
        int length = menuTable[menu].length;
        int y = top;
        int x = offset;
        int markX = offset - 8;
        int unlockedCount = maxItems;
        // For the campaign lists, the passed limit is kept in unlockedCount and the full list
        // length, 8 or 7, becomes the drawing limit.
        if (menu == 11) {
            maxItems = 8;
        } else if (menu == 12) {
            maxItems = 7;
        }

        if (anchor == 24) {
            x = GameScreen.screenWidth - offset;
        } else if (anchor == 17) {
            x = (GameScreen.screenWidth >> 1) + offset;
        }

        if (drawFrame) {
            drawMenuBackground(true);
        }

        if (drawBanner) {
            clearDialogBlock(true);
        }

        // maxItems 16 means the whole list from its top.
        if (maxItems == 16) {
            scrollStart = 0;
        }

        Sprite frameSprite = EntityTable.entities[45];
        int index = scrollStart;
        int shown = 0;

        for (; index < length && shown < maxItems; index++) {
            if ((visibleMask & 1 << index) == 0) {
                continue;
            }

            shown++;
            int itemHeight;
            if (index == cursorIndex) {
                // Font indices map to colours: 0 and 4 white, 1 and 5 red, 2 blue, 3 and 6 two
                // greys, and 7 and 8 their own fixed colours.
                if (selectedFont == 0 || selectedFont == 4) {
                    Sprite.current().a(0x00ffffff);
                } else if (selectedFont == 1 || selectedFont == 5) {
                    Sprite.current().a(0x00ff0000);
                } else if (selectedFont == 2) {
                    Sprite.current().a(255);
                } else if (selectedFont == 3) {
                    Sprite.current().a(12303291);
                } else if (selectedFont == 6) {
                    Sprite.current().a(13421772);
                } else if (selectedFont == 7) {
                    Sprite.current().a(16095496);
                } else if (selectedFont == 8) {
                    Sprite.current().a(3324163);
                }

                com.ea.sdk.g.a(GameScreen.fontCache[selectedFont]);
                itemHeight = com.ea.sdk.g.a();
            } else if (index != cursorIndex - 1 && index != cursorIndex + 1) {
                Sprite.current().a(0x00ffffff);
                com.ea.sdk.g.a(GameScreen.fontCache[4]);
                itemHeight = com.ea.sdk.g.a();
            } else {
                if (neighbourFont == 0 || neighbourFont == 4) {
                    Sprite.current().a(0x00ffffff);
                } else if (neighbourFont == 1 || neighbourFont == 5) {
                    Sprite.current().a(0x00ff0000);
                } else if (neighbourFont == 2) {
                    Sprite.current().a(255);
                } else if (neighbourFont == 3) {
                    Sprite.current().a(12303291);
                } else if (neighbourFont == 6) {
                    Sprite.current().a(13421772);
                } else if (neighbourFont == 7) {
                    Sprite.current().a(16095496);
                } else if (neighbourFont == 8) {
                    Sprite.current().a(3324163);
                }

                com.ea.sdk.g.a(GameScreen.fontCache[neighbourFont]);
                itemHeight = com.ea.sdk.g.a();
            }

            com.ea.sdk.g.a(menuTable[menu][index], textBuffer);
            // Only the selected row is wrapped. wrapWidth is screenWidth - offset, or twice the
            // distance from x to the right edge for anchor 17; with screenWidth 240 and offset 20,
            // x is 140 and wrapWidth is 200. The row's height becomes line count × line height.
            if (index == cursorIndex) {
                int wrapWidth = GameScreen.screenWidth - offset;
                if (anchor == 17) {
                    wrapWidth = GameScreen.screenWidth - x << 1;
                }

                glyphWidths = com.ea.sdk.g.a(textBuffer, glyphWidths, wrapWidth, (short) '|');
                itemHeight = com.ea.sdk.g.a() * glyphWidths[0];
            }

            // On the main menu a disabled row takes no space at all, matching the cursor skips in
            // handleKeys.
            if (screenId == 0) {
                if ((enabledMask & 1 << index) != 0) {
                    if (index == cursorIndex) {
                        if (glyphWidths[0] > 1) {
                            canvas.a(0x00ffffff);
                            com.ea.sdk.g.a(textBuffer, glyphWidths, 1, glyphWidths[0], x, y, anchor);
                        } else {
                            com.ea.sdk.g.a(textBuffer, x, y, anchor);
                        }
                    } else {
                        // One fixed entry text gets a one-pixel shadow in colour 0 before it is
                        // drawn in red.
                        if (textBuffer.toString().equals("\u66f4\u591a\u6e38\u620f")) {
                            Sprite.current().a(0);
                            com.ea.sdk.g.a(textBuffer, x + 1, y + 1, anchor);
                            Sprite.current().a(0x00ff0000);
                        }

                        com.ea.sdk.g.a(textBuffer, x, y, anchor);
                    }

                    y += itemHeight;
                }
            } else if (menu != 11 && menu != 12) {
                if (index == cursorIndex) {
                    if (glyphWidths[0] > 1) {
                        canvas.a(0x00ffffff);
                        com.ea.sdk.g.a(textBuffer, glyphWidths, 1, glyphWidths[0], x, y, anchor);
                    } else {
                        com.ea.sdk.g.a(textBuffer, x, y, anchor);
                    }
                } else {
                    com.ea.sdk.g.a(textBuffer, x, y, anchor);
                }

                // Other pages draw disabled rows too, with lock frame 13 beside them. The frame
                // goes left of x for anchor 20, right of x for 24, and half the text width plus 16
                // right of centre for 17.
                if ((enabledMask & 1 << index) == 0) {
                    if (anchor == 20) {
                        markX = x - 8;
                    } else if (anchor == 24) {
                        markX = x + 8;
                    } else if (anchor == 17) {
                        markX = x + (com.ea.sdk.g.a(textBuffer) >> 1) + 16;
                    }

                    frameSprite.drawFrame(13, markX, y + (com.ea.sdk.g.a() >> 1), 0);
                }

                y += itemHeight;
            } else {
                if (index == cursorIndex) {
                    if (glyphWidths[0] > 1) {
                        canvas.a(0x00ffffff);
                        com.ea.sdk.g.a(textBuffer, glyphWidths, 1, glyphWidths[0], x, y, anchor);
                    } else {
                        com.ea.sdk.g.a(textBuffer, x, y, anchor);
                    }
                } else {
                    // In the campaign lists, rows below unlockedCount are white in font 4, and
                    // later rows take the neighbour font's colour and font.
                    if (index < unlockedCount) {
                        Sprite.current().a(0x00ffffff);
                        com.ea.sdk.g.a(GameScreen.fontCache[4]);
                    } else {
                        if (neighbourFont == 0 || neighbourFont == 4) {
                            Sprite.current().a(0x00ffffff);
                        } else if (neighbourFont == 1 || neighbourFont == 5) {
                            Sprite.current().a(0x00ff0000);
                        } else if (neighbourFont == 2) {
                            Sprite.current().a(255);
                        } else if (neighbourFont == 3) {
                            Sprite.current().a(12303291);
                        } else if (neighbourFont == 6) {
                            Sprite.current().a(13421772);
                        } else if (neighbourFont == 7) {
                            Sprite.current().a(16095496);
                        } else if (neighbourFont == 8) {
                            Sprite.current().a(3324163);
                        }

                        com.ea.sdk.g.a(GameScreen.fontCache[neighbourFont]);
                    }

                    com.ea.sdk.g.a(textBuffer, x, y, anchor);
                }

                y += itemHeight;
            }
        }

        return y - top;
    }

    /**
     * Tiles 16-pixel frames from left to left + width. The last tile is placed flush with the
     * right end, so a width that is not a multiple of 16 overlaps the tile before it. Width 40 at
     * left 0 gives tiles at 0 and 16, then the closing tile at 24.
     * tileHeight is not read; every caller passes 16.
     */
    public static void drawRepeatedTile(
            int width,
            int tileHeight,
            int left,
            int top,
            int frame) {
        Sprite tileSprite = EntityTable.entities[42];

        for (int tileX = left; tileX + 16 < width + left; tileX += 16) {
            tileSprite.drawFrame(frame, tileX, top, 0);
        }

        tileSprite.drawFrame(frame, width + left - 16, top, 0);
    }

    /**
     * Fills the whole screen with colour 0.
     */
    public static void clearScreen(com.ea.sdk.f canvas) {
        canvas.a(0);
        canvas.c(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Reads the bundled text resource line by line. The first three lines are skipped, the fourth
     * becomes titleText and the next seven become the labels drawMessageScreen uses. Any failure
     * prints a message and leaves the remaining fields as they were, and the stream is closed in
     * every case.
     */
    public static void loadPromoText() {
        InputStream stream = null;
        try {
            // Before startup finishes, openResource returns null. readLine then returns "x" for
            // every line, so all the labels become that text.
            stream = openResource("".getClass(), "/xjoy.txt");
            readLine(stream);
            readLine(stream);
            readLine(stream);
            titleText = readLine(stream);
            char[] chars = readLine(stream).toCharArray();
            headerLabel = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            messageLineA = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            messageLineB = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            messageLineC = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            footerLabel = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            leftSoftLabel = new com.ea.sdk.b(chars, 0, chars.length);
            chars = readLine(stream).toCharArray();
            rightSoftLabel = new com.ea.sdk.b(chars, 0, chars.length);
            return;
        } catch (Exception e) {
            System.out.println(" error: initPromoText");
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads bytes up to a newline, drops carriage returns and decodes the rest with decodeUtf. An
     * empty line gives "" unless the stream has ended, in which case it gives null; any exception
     * gives "x".
     */
    private static String readLine(InputStream stream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            while ((ch = stream.read()) != -1 && ch != '\n') {
                if (ch != '\r') {
                    baos.write(ch);
                }
            }

            baos.close();
            byte[] lineBytes = baos.toByteArray();
            return lineBytes.length > 0 ? decodeUtf(lineBytes) : (ch != -1 ? "" : null);
        } catch (Exception e) {
            return "x";
        }
    }

    /**
     * Prefixes the bytes with their length as two big-endian bytes, the framing
     * DataInputStream.readUTF expects, so they decode as modified UTF-8. A 5-byte line gets the
     * prefix 0, 5. Malformed input returns null.
     */
    private static String decodeUtf(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            try {
                int length = bytes.length;
                byte[] framed = new byte[length + 2];
                framed[0] = (byte) (length >>> 8);
                framed[1] = (byte) length;
                System.arraycopy(bytes, 0, framed, 2, length);
                ByteArrayInputStream input = new ByteArrayInputStream(framed);
                return new DataInputStream(input).readUTF();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Runs at the end of GameScreen's start-up state 0: state 1 then shows the splash image and
     * checks the language before the loading of state 2.
     */
    public static void onLoaded() {
        GameScreen.setState(1);
    }

    public static void markStarted() {
        try {
            started = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * RC4 key schedule. It fills the state with 0..255, then swaps each slot with one chosen by
     * the running sum of slot values and key bytes, reusing the key from its start when it runs
     * out. Both stream indices are then zeroed. Bytes are signed, but & 0xff keeps every index in
     * 0..255.
     */
    private void initCipherState(byte[] key) {
        int i;
        for (i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }

        i = 0;

        for (int j = 0; j < 256; j++) {
            i = i + rc4State[j] + key[j % key.length] & 0xff;
            byte temp = rc4State[j];
            rc4State[j] = rc4State[i];
            rc4State[i] = temp;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hashes the default-encoded bytes from last to first: start at 147, then for each byte
     * multiply by 147 and XOR the signed byte, wrapping in int. For "A", 147 × 147 = 21609, and
     * XOR 65 gives 21544.
     */
    private static final int hashString(String text) {
        byte[] data = text.getBytes();
        int hash = 147;

        try {
            int i = data.length;
            while (i > 0) {
                --i;
                hash = hash * 147 ^ data[i];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    /**
     * Clock for the rest of the game: 0 until startupCount reaches 1, then the system time.
     */
    public static long timeMillis() {
        if (startupCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null until startupCount reaches 1. After that, a given class loads the name as
     * written; with null, a leading slash is added when missing and String's class loads it.
     */
    public static InputStream openResource(Class c, String resourceName) {
        if (startupCount >= 1) {
            if (c != null) {
                return c.getResourceAsStream(resourceName);
            }
            if (!resourceName.startsWith("/")) {
                resourceName = "" + "/" + resourceName;
            }
            return "".getClass().getResourceAsStream(resourceName);
        }
        return null;
    }

    /**
     * Maps each char to (c - 1) XOR its index. "bc" becomes "ac": 'b' - 1 is 'a' at index 0, and
     * 'c' - 1 is 'b', which XOR 1 gives 'c'.
     */
    private String decodeString(String input) {
        char[] chars = new char[input.length()];
        input.getChars(0, input.length(), chars, 0);
        int offset = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ offset++);
        }
        return new String(chars);
    }

    /**
     * RC4 stream step. For each byte it advances i, adds the state at i to j, swaps the two slots
     * and XORs the byte with the state at their sum. The indices are saved back so calls continue
     * one stream, and the same call decrypts what it encrypted.
     */
    private void cryptBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = rc4I;
        int j = rc4J;
        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
            dst[dstOff + k] =
                    (byte)
                            (src[srcOff + k]
                                    ^ rc4State[rc4State[i] + rc4State[j] & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Loads the SHA-1 start values, clears the counters and allocates a 64-byte block buffer and
     * an 80-word schedule.
     */
    private final void resetDigest() {
        digestH0 = 0x67452301;
        digestH1 = 0xefcdab89;
        digestH2 = 0x98badcfe;
        digestH3 = 0x10325476;
        digestH4 = 0;
        digestLength = 0L;
        digestPending = 0;
        digestH4 = 0xc3d2e1f0;
        digestBuffer = new byte[64];
        digestWords = new int[80];
    }

    /**
     * Writes value as four bytes, most significant first.
     */
    private static void writeIntBE(byte[] dst, int off, int value) {
        dst[off] = (byte) (value >>> 24);
        dst[off + 1] = (byte) (value >>> 16);
        dst[off + 2] = (byte) (value >>> 8);
        dst[off + 3] = (byte) value;
    }

    /**
     * SHA-1 compression of the 64 bytes at off. It expands them to 80 words with a one-bit
     * rotation and runs four 20-round stages, each with its own round function and constant. The
     * result is added into the chaining values, and 512 bits are counted.
     */
    private void processBlock(byte[] block, int off) {
        int[] w = digestWords;
        int i = 0;
        while (i < 16) {
            w[i] =
                    block[off] << 24
                            | (block[off + 1] & 0xff) << 16
                            | (block[off + 2] & 0xff) << 8
                            | block[off + 3] & 0xff;
            i++;
            off += 4;
        }
        for (i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }
        int a = digestH0;
        int b = digestH1;
        int c = digestH2;
        int d = digestH3;
        int e = digestH4;
        for (i = 0; i < 20; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (i = 20; i < 40; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (i = 40; i < 60; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (i = 60; i < 80; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        digestH0 += a;
        digestH1 += b;
        digestH2 += c;
        digestH3 += d;
        digestH4 += e;
        digestLength += 512L;
    }

    /**
     * Pads and finishes on the first call: a 0x80 byte, then zeros up to byte 56, then the bit
     * length big-endian in the last 8 bytes. An extra block is needed when the 0x80 lands past
     * byte 56, so a 60-byte remainder takes two blocks. Both arrays are then dropped, so a later
     * call only writes the stored 20-byte result again.
     */
    private final void finishDigest(byte[] out, int off) {
        byte[] buf = digestBuffer;
        if (buf != null) {
            int pos = digestPending;
            long bitLength = digestLength + (pos << 3);
            buf[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }
                processBlock(buf, 0);
                pos = 0;
            }
            while (pos < 56) {
                buf[pos++] = 0;
            }
            writeIntBE(buf, 56, (int) (bitLength >> 32));
            writeIntBE(buf, 60, (int) bitLength);
            processBlock(buf, 0);
            digestBuffer = null;
            digestWords = null;
        }
        writeIntBE(out, off, digestH0);
        writeIntBE(out, off + 4, digestH1);
        writeIntBE(out, off + 8, digestH2);
        writeIntBE(out, off + 12, digestH3);
        writeIntBE(out, off + 16, digestH4);
    }

    /**
     * Returns the 20-byte result of finishDigest in a new array.
     */
    private final byte[] digestBytes() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Feeds len bytes. It first completes a partly filled buffer if the input is long enough, then
     * hashes whole blocks straight from src and keeps the rest in digestBuffer. With 10 bytes
     * pending and 100 given, 54 complete the buffer and 46 remain waiting.
     */
    private final void updateDigest(byte[] src, int off, int len) {
        if (digestPending > 0) {
            int pos = 64 - digestPending;
            if (len >= pos) {
                System.arraycopy(src, off, digestBuffer, digestPending, pos);
                processBlock(digestBuffer, 0);
                digestPending = 0;
                off += pos;
                len -= pos;
            }
        }
        while (len >= 64) {
            processBlock(src, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(src, off, digestBuffer, digestPending, len);
        digestPending += len;
    }

    /**
     * Returns the MIDlet's current screen, or null when there is none or startup has not finished.
     */
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        }
        if (startupCount < 1) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    private void incrementStartup() {
        startupCount = startupCount + 1;
    }

    /**
     * Reads four bytes at off as a big-endian int.
     */
    private static int readIntBE(byte[] src, int off) {
        return (src[off] & 0xff) << 24
                | (src[off + 1] & 0xff) << 16
                | (src[off + 2] & 0xff) << 8
                | src[off + 3] & 0xff;
    }

    /**
     * Requires at least 36 bytes (8 header, 8 plain header, 20 check) and byte 0 equal to
     * payloadTag. The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the given key, and
     * bytes 8 onward decrypt into plain. The last 20 plain bytes must equal the SHA-1 of the 8
     * header bytes plus the rest of plain, and the plain header must hold marker -1. The output
     * takes its length from the plain header and receives len - 36 bytes from plain offset 8; any
     * failed check throws IllegalArgumentException.
     */
    private byte[] decryptPayload(byte[] key, byte[] data) {
        int len = data.length;
        if (len >= 36 && data[0] == payloadTag) {
            resetDigest();
            updateDigest(data, 1, 7);
            updateDigest(key, 0, key.length);
            initCipherState(digestBytes());
            byte[] plain = new byte[len - 8];
            cryptBytes(data, 8, plain, 0, len - 8);
            resetDigest();
            updateDigest(data, 0, 8);
            updateDigest(plain, 0, len - 8 - 20);
            byte[] check = digestBytes();
            for (int i = 0; i < 20; i++) {
                if (check[i] != plain[len - 8 - 20 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int outLen = readIntBE(plain, 0);
            int marker = readIntBE(plain, 4);
            byte[] out = new byte[outLen];
            if (marker == -1) {
                System.arraycopy(plain, 8, out, 0, len - 8 - 8 - 20);
            } else {
                throw new IllegalArgumentException();
            }
            return out;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from two 8-character strings passed through decodeString, then decrypts
     * payload with it. Any exception gives null.
     */
    private byte[] loadPayloadKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("g65hbdf?").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("65876dc7").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, payload);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Replaces payload with its decrypted form and turns its first 80 bytes into twenty big-endian
     * ints, stored as decimal strings in stringTable. splashImage is built from the bytes after
     * those 80, and payload is cleared. Any failure, including a null result from loadPayloadKey,
     * ends the MIDlet through notifyDestroyed, so midlet must be set before this runs.
     */
    private void loadAssets() {
        try {
            payload = loadPayloadKey();
            int offset = 0;
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] =
                        ""
                                + (((payload[offset] & 0xff) << 24)
                                | ((payload[offset + 1] & 0xff) << 16)
                                | ((payload[offset + 2] & 0xff) << 8)
                                | (payload[offset + 3] & 0xff));
                offset += 4;
            }
            splashImage =
                    Image.createImage(
                            payload,
                            80,
                            payload.length - 80);
            payload = null;
            if (splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            payload = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws the text in black at its four one-pixel neighbours, then in white on top, giving a
     * one-pixel outline.
     */
    private static final void drawOutlinedText(
            Graphics g, String text, int x, int y) {
        g.setColor(0);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Calls _a_a and then _b_b on the MIDlet; run discards any exception they throw.
     */
    public void closeSdk() throws Exception {
        ((SDKMIDlet) midlet)._a_a();
        ((SDKMIDlet) midlet)._b_b();
    }

    /**
     * Per-frame hook called by run before each repaint; it does nothing.
     */
    private void updateFrame() {}

    /**
     * Sets the splash timing, resets elapsedTime and stores the MIDlet statically. It then
     * decrypts the assets, goes full screen and becomes the current display. loadAssets needs
     * midlet already set, since it may call notifyDestroyed.
     */
    public GameCanvas(MIDlet dlet) {
        frameDelay = 64;
        maxElapsed = 2048L;
        elapsedTime = 0L;
        midlet = dlet;
        loadAssets();
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Splash loop. While the canvas is shown, each frame repaints and sleeps out the rest of 64
     * ms, and 64 ms is counted whether or not it slept. Frames while hidden add nothing, so 32
     * shown frames end the loop. Afterwards startupCount becomes 1, which lets timeMillis,
     * openResource and currentDisplayable return real values, and closeSdk runs.
     */
    public void run() {
        long startTime;
        while (elapsedTime < maxElapsed) {
            if (this.isShown()) {
                startTime = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                int frameTime =
                        (int) (System.currentTimeMillis() - startTime);
                if (frameTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - frameTime);
                    } catch (Exception e) {
                    }
                    elapsedTime += frameDelay;
                } else {
                    elapsedTime += frameDelay;
                }
            }
        }
        incrementStartup();
        try {
            closeSdk();
        } catch (Exception e) {
        }
    }

    /**
     * Starts run on a new thread; the constructor must have run first so that midlet and the
     * splash are in place.
     */
    public void startThread() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * While startup is unfinished, draws the splash centred on black and rewrites one stringTable
     * entry per call with decodeString, twenty in all. Once startupCount reaches 1 it draws
     * nothing.
     */
    public void paint(Graphics g) {
        if (startupCount < 1) {
            if (paintCount < 20) {
                stringTable[paintCount] = decodeString(stringTable[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (splashImage != null) {
                g.drawImage(
                        splashImage,
                        getWidth() / 2,
                        getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
    }

    /**
     * Hashes stringTable entry 16, subtracts elapsedTime and returns true when the result differs
     * from checkValue16; the two methods below do the same for entries 7 and 9. The result depends
     * on paint having rewritten the entries and on elapsedTime holding its final value.
     */
    public static boolean checkIntegrity16() {
        return checkValue16 != hashString(stringTable[16]) - elapsedTime;
    }

    public static boolean checkIntegrity7() {
        return checkValue7 != hashString(stringTable[7]) - elapsedTime;
    }

    public static boolean checkIntegrity9() {
        return checkValue9 != hashString(stringTable[9]) - elapsedTime;
    }
}
