package app.game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.log.Logger;

/**
 * Test helper: runs GameMIDlet in MicroEmulator's window-less device inside the test JVM, as
 * org.microemu.app.Headless does it, with the record store in memory, and drives it as a user.
 * The game's singletons live as long as the JVM, so it starts once a test class.
 */
final class Phone {

  /** What the MIDlet printed, as MicroEmulator logs it. */
  static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

  /** Whether the MIDlet printed a line that starts so. */
  static boolean printedLine(String start) {
    // Lines are added from the emulator's side. A synchronizedList must be locked by hand while it
    // is iterated.
    synchronized (printed) {
      return printed.stream().anyMatch(line -> line.startsWith(start));
    }
  }

  /** The running game's GameController. */
  static Object controller;

  private Phone() {
  }

  /** The emulator with no MIDlet of the game's: for tests of single classes. */
  static void platform() {
    Headless.main(new String[0]);
  }

  /** Starts the game on a record store that holds the given records 1, 2, ... */
  static void start(String... records) throws Exception {
    Logger.addAppender(event -> printed.add(event.getMessage()));
    // Headless keeps its emulator in a private field, so it is read by reflection.
    Common emulator = (Common) field(new Headless(), "emulator");
    // GameMIDlet is the class to start. ended() compares against the same name.
    emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "GameMIDlet")),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
        J2SEDevice.class);
    // Seeding comes before the MIDlet starts, so its first sync finds the records.
    seed(records);
    emulator.initMIDlet(true);
    // Kept so that game() and call() can reach the running game.
    controller = field(MIDletBridge.getCurrentMIDlet(), "controller");
  }

  /** Adds the records to the game's record store, as an earlier run would have left them. */
  static void seed(String... records) throws Exception {
    // With no records the store is not created, so the game meets a first start.
    if (records.length > 0) {
      RecordStore store = RecordStore.openRecordStore("gamestore", true);
      for (String r : records) {
        // Only as many bytes as the text has characters are stored, so seeded text should take one
        // byte per character.
        store.addRecord(r.getBytes(), 0, r.length());
      }
      store.closeRecordStore();
    }
  }

  static Object field(Object o, String name) {
    // Walks up the class chain, because getDeclaredField sees only a class's own fields.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no field " + name);
  }

  /** A field of the game's controller, such as its ship or its score bar. */
  static Object game(String name) {
    return field(controller, name);
  }

  /** Calls a public method of an object of the game's, whose classes MicroEmulator loads itself. */
  static Object call(Object o, String method, Object... args) {
    try {
      // getMethods gives public methods, inherited ones included. The first match by name and
      // argument count is called, without checking types. Boxed arguments such as 3 are unwrapped
      // by invoke.
      for (java.lang.reflect.Method m : o.getClass().getMethods()) {
        if (m.getName().equals(method) && m.getParameterCount() == args.length) {
          // An exception thrown inside the method comes out as InvocationTargetException and turns
          // into an AssertionError.
          return m.invoke(o, args);
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    throw new AssertionError("no method " + method);
  }

  static int state() {
    return (Integer) call(controller, "getState");
  }

  static void await(String what, BooleanSupplier condition) {
    // Every wait gives up after 60 seconds, polling every 10 ms.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // The state and commands in the message show where the game stood.
        fail("timed out waiting for " + what + "; state " + state() + ", commands " + commands());
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static void awaitState(int s) {
    await("state " + s, () -> state() == s);
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** The key code of a game action such as Canvas.UP, or of a digit key for Canvas.KEY_NUM5. */
  static int key(int action) {
    // Digit keys, KEY_NUM0 (48) and up, are their own codes. Smaller values are game actions,
    // which the current screen maps to key codes, so that screen must be a Canvas.
    return action >= Canvas.KEY_NUM0 ? action : ((Canvas) display().getCurrent()).getKeyCode(action);
  }

  static void press(int action) {
    display().keyPressed(key(action));
  }

  static void release(int action) {
    display().keyReleased(key(action));
  }

  static void tap(int action) {
    // Press and release follow at once. A key that must be seen held uses press and release apart.
    press(action);
    release(action);
  }

  /** The commands on the screen, in the order the device lists them. */
  static List<String> commands() {
    List<String> labels = new ArrayList<String>();
    DisplayableUI ui = display().getCurrentUI();
    // While no screen UI exists yet, the list is empty instead of failing.
    for (Object c : ui == null ? new Object[0] : ui.getCommandsUI().toArray()) {
      labels.add(((CommandUI) c).getCommand().getLabel());
    }
    return labels;
  }

  /** Waits until the canvas holds just these commands, in any order. */
  static void awaitCommands(String... labels) {
    List<String> expected = new ArrayList<String>(Arrays.asList(labels));
    Collections.sort(expected);
    await("the commands " + expected, () -> {
      List<String> shown = commands();
      Collections.sort(shown);
      // Both sides are sorted, so the order does not matter but the count does.
      return shown.equals(expected);
    });
  }

  /** Gives the command once it is on the screen, on the device's event thread after the keys. */
  static void command(String label) {
    // The command may come after the screen, so this waits for it first.
    await("the command " + label, () -> commands().contains(label));
    for (Object c : display().getCurrentUI().getCommandsUI().toArray()) {
      Command command = ((CommandUI) c).getCommand();
      if (command.getLabel().equals(label)) {
        // The screen is taken now, so the action goes to the screen that showed the command even
        // if it changes before the event runs. Every command with this label is sent.
        Displayable current = display().getCurrent();
        ((EventDispatcher) field(display().getDisplay(), "eventDispatcher"))
            .put(() -> display().commandAction(command, current));
      }
    }
  }

  static String record(int id) throws Exception {
    RecordStore store = RecordStore.openRecordStore("gamestore", false);
    // Opening with false throws if no store exists. MIDP gives null for a record with no data,
    // which is read as "".
    byte[] data = store.getRecord(id);
    store.closeRecordStore();
    return data == null ? "" : new String(data);
  }

  static boolean ended() {
    // Once the game has ended, the current MIDlet is no longer GameMIDlet.
    return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet");
  }

  /** From the start, over the title's Start, to the main menu. */
  static void toMenu() {
    // State 6 is the title with Start. State 4 is the main menu.
    awaitState(6);
    command("Start");
    awaitState(4);
  }

  /** Opens the main menu's row by moving the highlight down to it and pressing FIRE. */
  static void open(int row) {
    // The highlight must be on row 0 when this is called; each DOWN moves one row.
    for (int i = 0; i < row; i++) {
      tap(Canvas.DOWN);
    }
    tap(Canvas.FIRE);
  }

  /** From the game's start banner, one key to start, then no key until the result menu. */
  static void playWithoutPressing() {
    awaitState(21);
    tap(Canvas.KEY_NUM5);
    // State 26 is the result menu.
    awaitState(26);
  }
}
