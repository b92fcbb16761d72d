/*
 * Tests start the MIDlet once in MicroEmulator's headless host, and before each test they restart
 * it at the keynote list. They then drive it with list selections, commands found by label and raw
 * key codes, and after each event they wait in handled() until the host's event thread has caught
 * up. Chord screens are checked by painting them into an off-screen image and reading pixels at
 * spots taken from the canvas's own layout fields, which turns the picture into a fingering
 * string. The drawn text is compared against a reference drawing made at the same coordinates. The
 * static display is the only state the tests share, and every helper acts on whatever screen it
 * currently shows.
 */
package fenvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in MicroEmulator's headless host and drives its screens as the host does. */
public class ChordileTest {

  /**
   * Item i of the keynote list must start with these names in this order, and each name also gives
   * the resource file KEYNOTES[i] + ".chd".
   */
  static final String[] KEYNOTES = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
  static DisplayAccess display;

  @BeforeClass
  public static void startEmulator() {
    // Set before the emulator starts, so the AWT code it runs needs no screen.
    System.setProperty("java.awt.headless", "true");
    // The system class loader also loads this test, so casting the MIDlet's screens to
    // AnimationCanvas and building Chord here use the same classes the MIDlet runs.
    Headless.main(new String[] {"--appclassloader", "system", "fenvavia.Chordile"});
    // Read only after main returns, once the MIDlet is running.
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Each test begins at a fresh keynote list, as the host's startApp builds it. */
  @Before
  public void startApp() throws Exception {
    // startApp rebuilds the keynote list; waiting in handled() makes its setCurrent visible before
    // a test calls getCurrent.
    MIDletBridge.getMIDletAccess().startApp();
    handled();
  }

  @Test
  public void startShowsTheTwelveKeynotes() {
    List keynotes = (List) display.getCurrent();
    assertEquals("Chordile V1.0", keynotes.getTitle());
    assertEquals(12, keynotes.size());
    for (int i = 0; i < 12; i++) {
      assertTrue(keynotes.getString(i).startsWith("Keynote " + KEYNOTES[i]));
    }
  }

  @Test
  public void aboutShowsAuthorMemoryAndDisplay() {
    press("О программе");
    Alert about = (Alert) display.getCurrent();
    assertEquals("Инфо Chordile V1.0", about.getTitle());
    // (?s) lets .* cross newlines, so any lines between the author line and the memory counts are
    // skipped; \d+ accepts any memory and display size the host reports.
    assertTrue(about.getString(), about.getString().matches("(?s)Chordile V1.0\nby Jonas Feld\n.*"
        + "Всего памяти:\n\\d+байтов\nИспользовано памяти:\n\\d+ байтов\nДисплей \\d+x\\d+"));
  }

  @Test
  public void everyKeynoteListsItsChordsInFileOrderAndBackReturns() throws Exception {
    for (int i = 0; i < 12; i++) {
      List keynotes = (List) display.getCurrent();
      select(i);
      List chords = (List) display.getCurrent();
      assertEquals("Изв." + KEYNOTES[i] + " Аккорды", chords.getTitle());
      ArrayList<String> names = new ArrayList<String>();
      BufferedReader file = new BufferedReader(new InputStreamReader(
          Chordile.class.getResourceAsStream(KEYNOTES[i] + ".chd"), "US-ASCII"));
      // Each chord name is the text before the line's first '['; for example "Am[x 0 2 2 1 0]"
      // yields "Am".
      for (String line; (line = file.readLine()) != null; ) {
        names.add(line.substring(0, line.indexOf('[')));
      }
      // Stops an empty file from passing the comparisons below without checking anything.
      assertTrue(names.size() > 0);
      assertEquals(names.size(), chords.size());
      for (int c = 0; c < chords.size(); c++) {
        assertEquals(names.get(c), chords.getString(c));
      }
      press("Назад");
      // Back must return to the very list that was showing before the selection, not just to a
      // screen with the same title.
      assertEquals(keynotes, display.getCurrent());
      assertEquals("Chordile V1.0", keynotes.getTitle());
    }
  }

  @Test
  public void chordScreenPaintsTheFirstVariant() {
    AnimationCanvas canvas = openChordC();
    int[] shown = pixels(canvas, display::paint);
    // In drawn's code "x32-1-" means low E muted, dots in columns 3, 2 and 1, and two strings with
    // no mark.
    assertEquals("x32-1-", drawn(canvas, shown));
    assertTrue(showsText(canvas, shown, "C (1/2)", "0"));
  }

  @Test
  public void commandsAndKeysSwitchVariants() {
    AnimationCanvas canvas = openChordC();
    String first = "x32-1-", second = "133211";
    press("След. вариант");
    assertEquals(second, shown(canvas));
    assertTrue(showsText(canvas, pixels(canvas, display::paint), "C (2/2)", "7"));
    // At the last variant, next leaves it in place, and at the first, previous does the same, so
    // there is no wrap-around.
    press("След. вариант");
    assertEquals(second, shown(canvas));
    press("Пред. вариант");
    assertEquals(first, shown(canvas));
    press("Пред. вариант");
    assertEquals(first, shown(canvas));
    // Each pair is a key code and the variant expected after it. From variant 1: NUM2 goes to 2,
    // NUM1 back to 1, NUM3 stays at 1, POUND goes to 2 and stays there, STAR goes to 1 and stays
    // there, -4 goes to 2 and -3 goes to 1.
    int[][] keysAndVariants = {{Canvas.KEY_NUM2, 2}, {Canvas.KEY_NUM1, 1}, {Canvas.KEY_NUM3, 1},
        {Canvas.KEY_POUND, 2}, {Canvas.KEY_POUND, 2}, {Canvas.KEY_STAR, 1}, {Canvas.KEY_STAR, 1},
        {-4, 2}, {-3, 1}};
    for (int[] k : keysAndVariants) {
      key(k[0]);
      assertEquals("key " + k[0], k[1] == 1 ? first : second, shown(canvas));
    }
  }

  @Test
  public void backOnChordScreenReturnsToChordList() {
    openChordC();
    press("Назад");
    assertEquals("Изв.C Аккорды", display.getCurrent().getTitle());
  }

  @Test
  public void chordKeepsNameCountsVariantsAndDropsLastCharacter() {
    // The name is the text before '['. There is one variant per bracket group, and the content
    // drops only the final character, here the newline. "E[]" counts zero variants.
    Chord chord = new Chord("Am[x 0 2 2 1 0][5 7 7 5 5 5]\n");
    assertEquals("Am", chord.getName());
    assertEquals(2, chord.countVariances());
    assertEquals("[x 0 2 2 1 0][5 7 7 5 5 5]", chord.getContent());
    assertEquals(0, new Chord("E[]").countVariances());
  }

  @Test
  public void highFretsShiftDownToTheLowestFrettedNote() {
    // The canvas is built directly and never shown, so it is painted through its own paint method.
    AnimationCanvas canvas = new AnimationCanvas(MIDletBridge.getCurrentMIDlet(),
        new Chord("T[5 7 7 6 5 x][x 10 12 12 11 10]\n"));
    int[] shown = pixels(canvas, canvas::paint);
    // Frets 5 7 7 6 5 x minus 4 give 1 3 3 2 1, which puts the lowest fretted note in column 1 and
    // draws the shift "4". The second variant, x 10 12 12 11 10 minus 9, gives x13321 with shift
    // "9".
    assertEquals("13321x", drawn(canvas, shown));
    assertTrue(showsText(canvas, shown, "T (1/2)", "4"));
    canvas.nextVariance();
    shown = pixels(canvas, canvas::paint);
    assertEquals("x13321", drawn(canvas, shown));
    assertTrue(showsText(canvas, shown, "T (2/2)", "9"));
  }

  private static AnimationCanvas openChordC() {
    // The first select opens C's chord list, and the second opens its first chord, which the later
    // checks expect to be named C with two variants.
    select(0);
    select(0);
    return (AnimationCanvas) display.getCurrent();
  }

  private static void select(int index) {
    List list = (List) display.getCurrent();
    // Selecting an item and then firing SELECT_COMMAND is what the host does on a select key.
    list.setSelectedIndex(index, true);
    display.commandAction(List.SELECT_COMMAND, list);
    handled();
  }

  private static void press(String label) {
    for (Object ui : display.getCurrentUI().getCommandsUI()) {
      if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
        display.commandAction(((CommandUI) ui).getCommand(), display.getCurrent());
        handled();
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  private static void key(int code) {
    display.keyPressed(code);
    handled();
  }

  /** Waits until the host's event thread has handled what came before, such as setCurrent. */
  private static void handled() {
    CountDownLatch handled = new CountDownLatch(1);
    // callSerially runs the countdown after the events queued before it. The five-second limit
    // fails the test instead of letting it hang.
    display.getDisplay().callSerially(handled::countDown);
    try {
      assertTrue(handled.await(5, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  interface Drawing {
    void draw(Graphics g);
  }

  /** The pixels, as RGB, of a drawing into an image of the canvas's size. */
  private static int[] pixels(Canvas canvas, Drawing drawing) {
    int w = canvas.getWidth(), h = canvas.getHeight();
    Image image = Image.createImage(w, h);
    drawing.draw(image.getGraphics());
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is masked off, so pixels compare as plain RGB: 0 is black and 0xFF0000 is red.
      rgb[i] &= 0xFFFFFF;
    }
    return rgb;
  }

  private static String shown(AnimationCanvas canvas) {
    return drawn(canvas, pixels(canvas, display::paint));
  }

  /** The fingering drawn, low E first: x for a red mark, 1 to 4 for a dot's column, - for none. */
  private static String drawn(AnimationCanvas c, int[] rgb) {
    StringBuilder fingering = new StringBuilder();
    for (int y : new int[] {c.string6Y, c.string5Y, c.string4Y, c.string3Y, c.string2Y, c.string1Y}) {
      char mark = '-';
      for (int column = 1; column <= 4; column++) {
        // The sample point sits a quarter diameter below the string, in the middle of the column's
        // dot. Later columns overwrite earlier ones, so the highest black column wins.
        if (rgb[(y + c.diameter / 4) * c.width + c.dotX1 + (column - 1) * c.fretGap + c.diameter / 2] == 0) {
          mark = (char) ('0' + column);
        }
      }
      // Red anywhere left of the first fret line within a dot's height marks the string muted and
      // overrides any dot found above.
      for (int dy = -c.diameter / 2; dy <= c.diameter / 2; dy++) {
        for (int x = 0; x < c.fretLineX1; x++) {
          if (rgb[(y + dy) * c.width + x] == 0xFF0000) {
            mark = 'x';
          }
        }
      }
      fingering.append(mark);
    }
    return fingering.toString();
  }

  /**
   * Whether the title under the strings and the shift above the first fret are drawn as given; a
   * red mark for a muted first string may cover the shift.
   */
  private static boolean showsText(AnimationCanvas c, int[] rgb, String title, String shift) {
    // The reference image holds only the expected shift and title, drawn where the canvas draws
    // them.
    int[] text = pixels(c, g -> {
      g.drawString(shift, c.shiftX, c.shiftY, Graphics.BASELINE | Graphics.LEFT);
      g.drawString(title, c.width / 2, c.textY, Graphics.HCENTER | Graphics.TOP);
    });
    int titleBottom = c.textY + Font.getDefaultFont().getHeight();
    // The first region lies above the top string, left of the fret lines, where the shift is
    // drawn. The second runs from just below the lowest string's dots to the bottom of the title.
    return sameInk(c, rgb, text, c.height / 10 + 1, c.string1Y, c.fretLineX1)
        && sameInk(c, rgb, text, c.string6Y + c.diameter / 2 + 2, titleBottom, c.width);
  }

  /** Whether rows top to bottom - 1 are black in the same columns 1 to right - 1; red is skipped. */
  private static boolean sameInk(AnimationCanvas c, int[] rgb, int[] text, int top, int bottom, int right) {
    for (int y = top; y < bottom; y++) {
      for (int x = 1; x < right; x++) {
        int shown = rgb[y * c.width + x];
        // Only a difference in blackness counts. Red pixels are skipped, so a mute mark covering
        // the shift does not fail the match.
        if (shown != 0xFF0000 && (shown == 0) != (text[y * c.width + x] == 0)) {
          return false;
        }
      }
    }
    return true;
  }
}
