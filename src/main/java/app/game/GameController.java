/*
 * Runs a submarine cave game as a numbered state machine on one MIDP canvas. A thread started by
 * the constructor ticks every frameDelay milliseconds, updates the layers the current state uses
 * and repaints, while commandAction and accept turn soft commands and keys into setState calls.
 * The text pages, high scores, settings and game are each reached through three states: a loading
 * state shows a LoaderScreen, a building state creates the screen's layer while getText and handle
 * supply its rows index by index, and event 5 arriving through dispatch moves on to the shown
 * state. setState first runs leaveState, which looks at both the old and the new state to remove
 * layers and free images. changingState keeps the loop from touching layers while this happens.
 */
package app.game;

import app.callback.CodeHandler;
import app.callback.CoordinateHandler;
import app.callback.KeyHandler;
import app.callback.Painter;
import app.callback.ValueHandler;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * One object serves as command listener, key handler, loop body, painter, text source and event
 * sink for every layer it creates, so each callback switches on state to decide what an index or
 * an event means.
 */
public class GameController implements CommandListener, KeyHandler, Runnable, CoordinateHandler, Painter, TextSource, CodeHandler, ValueHandler {

    /**
     * Raised at the start of setState and lowered at its end; run() reads it once before counting
     * the frame and again inside its lock.
     */
    private boolean changingState = false;     // Skips frame updates while the state changes
    /**
     * Stays -1 until show() calls setState(0); while it is -1, run() takes its default case and
     * leaveState matches no case.
     */
    private int state = -1;             // Holds the current state ID
    /**
     * run() compares this with frameCounter, and setState(22) shifts it back by the same amount
     * that frameCounter loses, so the difference survives the counter reset.
     */
    private long lastTickFrame = 0;     // Frame at which the ship's temporary flag was last set

    private long frameCounter = 0;      // Tracks total elapsed frames

    /**
     * Held only in memory; GAME OVER raises it when the recorded score is higher, and each entry
     * to INFO passes it to the status bar.
     */
    private int bestScore = 0;          // Track local records
    private boolean scoreSaved = false;    // Whether the score table follows a saved new score

    /**
     * The renderer holds the list of active layers; setState adds layers to it, and leaveState and
     * releaseResources take them out again.
     */
    private final LayerManager renderer = LayerManager.getInstance();       
    private final FontRenderer font = FontRenderer.getInstance();           
    private final TextUtils text = TextUtils.getInstance();             
    private final HighScores highScores = new HighScores();
    private final SoundPlayer soundPlayer = new SoundPlayer();           
    private final ResourceStore strings = ResourceStore.getInstance();       

    // Commands
    private Command cmdHelp, cmdOk, cmdBack, cmdNext,
    cmdSelect, cmdMore, cmdPlay, cmdStart, cmdPause, cmdResume, cmdSkip, cmdExit, cmdOn, cmdOff = null;

    private Display display;            
    private int frameDelay;             

    /**
     * Bit 131072 is set when a name is confirmed and makes the next high-score build run addScore
     * and saveName; bit 33554432 is set on entering INFO and cleared only when releaseResources
     * archives.
     */
    private FlagSet flags;          

    private KeyHandler listener = null; 

    // Layer Components
    private GameCanvas canvas;   
    private IntroScreen introScreen;     
    private SplashScreen splashScreen;     
    private LoaderScreen levelScreen;    
    private CaveLayer cave;             
    private StatusBar scoreBoard;       
    private SubmarineLayer ship;                  
    private ImageMenu animator;         

    // Menu Components
    private SelectionMenu mainMenu;    
    private SelectionMenu noHighScoreList;       
    private SelectionMenu resultMenu;      
    private SelectionMenu nameEntry;    
    private SelectionMenu firstPage; 
    private SelectionMenu secondPage;  
    private SelectionMenu settingsList;      
    /**
     * Points at the list among noHighScoreList and resultMenu that handle() last loaded, so
     * getText knows which label array to read during BUILDING GAME.
     */
    private SelectionMenu activeList;    
    private SelectionMenu highScoreTable;  

    private Thread loopThread;         

    private String[] noHighScoreLabels;   
    private String[] resultLabels;  
    private String[] nameEntryLabels;
    private String[] menuLabels; 
    private String[] settingsLabels;  
    private String[] secondPageLines;  
    private String[] firstPageLines;  

    private boolean skipShown;     // Skip command is shown on the splash screen

    public GameController(Display display) {
        this.display = display;
        loopThread = null;
        frameCounter = 0;
        lastTickFrame = 0;
        skipShown = false;

        canvas = new GameCanvas(this, true);
        canvas.setKeyListener(this);
        canvas.setPainter(this);
        canvas.setLifecycleListener(this);

        // Five labels, each built as two rows in resultMenu; setState(26) replaces the image of
        // entry 0 with the recorded score, and entries 2 to 4 are the choices that commandAction
        // reaches as cursor - 2.
        resultLabels = new String[]{strings.getString(14) + " 000", "", strings.getString(16),
                                  strings.getString(17), strings.getString(18)};
        noHighScoreLabels = new String[]{strings.getString(19), strings.getString(20), strings.getString(21)};
        // Entry 1 is left blank here because setState(27) replaces its image with the score
        // between arrows.
        nameEntryLabels = new String[]{strings.getString(22), "", strings.getString(23), "", ""};
        menuLabels = new String[]{strings.getString(24), strings.getString(25), strings.getString(26),
                                 strings.getString(27), strings.getString(28), strings.getString(29)};
        settingsLabels = new String[]{strings.getString(30), strings.getString(31)};

        // Initialize commands
        cmdHelp = new Command(strings.getString(0), 2, 12);
        // Like cmdHelp, these use MIDP Command types, where 2 is BACK, 4 is SCREEN and 7 is EXIT;
        // the third argument is the priority, and a lower number ranks higher.
        cmdOk = new Command(strings.getString(1), 2, 12);
        cmdBack = new Command(strings.getString(2), 2, 12);
        cmdNext = new Command(strings.getString(3), 4, 2);
        cmdSelect = new Command(strings.getString(4), 4, 2);
        cmdMore = new Command(strings.getString(5), 4, 3);
        cmdPlay = new Command(strings.getString(6), 4, 4);
        cmdStart = new Command(strings.getString(7), 4, 5);
        cmdPause = new Command(strings.getString(8), 4, 6);
        cmdResume = new Command(strings.getString(9), 4, 7);
        cmdSkip = new Command(strings.getString(10), 4, 8);
        cmdExit = new Command(strings.getString(11), 7, 9);
        cmdOn = new Command(strings.getString(12), 4, 10);
        cmdOff = new Command(strings.getString(13), 4, 11);

        // 57 ms gives about 17.5 frames per second; the text pages switch to 120 and leaveState
        // sets 57 again.
        frameDelay = 57; // Default frame delay in milliseconds
        flags = new FlagSet();

        // Create separated execution thread
        loopThread = new Thread(this);
        // The loop starts before show() is called, so it already runs its default case each frame
        // with state -1; the canvas has to exist before this line because every pass calls
        // canvas.refresh().
        loopThread.start();

    } // End GameController()

    // Binds a dispatcher for child events
    public final void setListener(KeyHandler kh) {
        // The menu's exit entry, the title's Back and every event that dispatch does not handle
        // call this listener directly, so it has to be set before any of them can happen.
        listener = kh;

    } // End setListener()

    // Wraps MIDP command calls
    public final void commandAction(Command c, Displayable d) {

        // Only commands from the game canvas count; within a state, commands that state does not
        // expect fall through and are ignored.
        if (d == canvas) {

            switch (state) {
                case 1: // SPLASH

                    // Any command here, including the Skip that accept() forwards, goes straight
                    // to LOADING MENU.
                    setState(3);

                    break;

                case 4: // MENU STATE

                    // Menu selection
                    if (c == cmdPlay) {
                        // Cursor positions 0 to 5 lead to LOADING GAME, LOADING HIGH SCORES,
                        // LOADING SETTINGS, LOADING FIRST TEXT PAGE and LOADING SECOND TEXT PAGE,
                        // and the last one hands event 2 to the listener.
                        switch (mainMenu.getCursor()) {
                            case 0: setState(7); break;
                            case 1: setState(16); break;
                            case 2: setState(19); break;
                            case 3: setState(10); break;
                            case 4: setState(13); break;
                            case 5: listener.dispatch(2); break;
                        }
                    }

                    break;

                case 6: // TITLE

                    // Forward
                    if (c == cmdStart) {
                        setState(4);
                    }

                    // Back
                    if (c == cmdBack) {
                        listener.dispatch(2);
                    }

                    break;

                case 8: // FIRST TEXT PAGE

                    // Back
                    if (c == cmdBack) {
                        setState(4);
                    }

                    break;

                case 11: // SECOND TEXT PAGE

                    // Back
                    if (c == cmdBack) {
                        setState(4);
                    }

                    break;

                case 14: // HIGH SCORES

                    // Forward
                    if (c == cmdNext) {
                        setState(7);
                    }

                    // Back
                    if (c == cmdBack) {
                        setState(4);
                    }

                    break;

                case 17: // SETTINGS

                    // Back
                    if (c == cmdBack) {
                        // The command bar is emptied and both toggles are written through
                        // saveFlags before leaving, so the stored sound and vibration settings
                        // match rows 0 and 1 of the list.
                        canvas.setCommands(new Command[0]);
                        highScores.saveFlags(settingsList.isToggled(0), settingsList.isToggled(1));
                        setState(4);
                    }

                    // On
                    if (c == cmdOn) {
                        // Turning a row on swaps the button to Off, so the next press turns the
                        // same row off again.
                        settingsList.setToggled(settingsList.getCursor(), true);
                        canvas.setCommands(new Command[]{cmdOff, cmdBack});
                    }

                    // Off
                    if (c == cmdOff) {
                        settingsList.setToggled(settingsList.getCursor(), false);
                        canvas.setCommands(new Command[]{cmdOn, cmdBack});
                    }

                    break;

                case 21: // INFO

                    // Back
                    if (c == cmdBack) {
                        setState(4);
                    }

                    break;

                case 22: // PLAYING

                    // Pause/Resume
                    if (c == cmdPause) {
                        setState(23);
                    }

                    break;

                case 23: // PAUSED

                    // Pause/Resume
                    if (c == cmdResume) {
                        setState(22);
                    }

                    break;

                case 26: // RESULT MENU

                    // Select
                    if (c == cmdPlay) {
                        // Flag 8192 on the result menu is cleared before the choice is acted on,
                        // whatever the cursor is.
                        resultMenu.getFlags().clear(8192);

                        // setState(26) sets both the minimum cursor and the cursor to 2, so cursor
                        // 2 gives case 0 (play again), 3 gives case 1 (score entry) and 4 gives
                        // case 2 (menu).
                        switch (resultMenu.getCursor() - 2) {
                            // Play again goes straight to BUILDING GAME; leaveState sees the move
                            // from 26 to 20 and drops only the cave and ship, so the status bar,
                            // animator and menus are reused.
                            case 0: canvas.setCommands(new Command[0]); setState(20); break;
                            case 1: {
                                        // Compare the score's rank with the number of table rows
                                        if (highScores.getInsertPos() < GameConfig.scoreRows) {
                                            // With five table rows, for example, an insert
                                            // position of 4 leads to NAME ENTRY and 5 leads to NO
                                            // HIGH SCORE.
                                            setState(27);
                                        } else {
                                            setState(28);
                                        }
                                    } break;
                            case 2: setState(4); break;
                        }
                    }

                    break;

                case 27: // NAME ENTRY

                    // The flag is cleared for any command, before the code checks which command
                    // arrived.
                    nameEntry.getFlags().clear(8192);

                    // Confirm
                    if (c == cmdSelect) {
                        // Confirming stores the letters and sets bit 131072, so the high-score
                        // build that follows runs addScore and saveName; leaving NAME ENTRY for
                        // state 16 also archives the game's resources.
                        highScores.setPlayerName(nameEntry.getLetters());
                        flags.set(131072);
                        setState(16);
                    }

                    // Back
                    if (c == cmdBack) {
                        setState(4);
                    }
                    break;

                case 28: // NO HIGH SCORE

                    noHighScoreList.getFlags().clear(8192);
                    // Any command returns to the menu, and leaveState then archives the game's
                    // resources.
                    setState(4);

                    break;

            } // End switch

        } // End if

    } // End commandAction()

    // Initializes game
    public final void show() {
        // Shows the canvas and enters INTRO; the loop thread is already running from the
        // constructor.
        display.setCurrent(canvas);
        setState(0);

    } // End show()

    // Handles cross-class events
    public final void dispatch(int event) {

        // Events 0, 1, 3, 4, 5 and 6 are handled here; event 2 and any other value go to the
        // listener.
        switch (event) {
            case 0: setState(3); break;
            // Event 1 moves to GAME OVER whatever the current state is.
            case 1: setState(24); break;
            case 3: {
                                                // Use up one energy unit; with none left the ship explodes
                                                int energy = ship.getEnergyCount();

                                                // With 2 units a hit leaves 1, and a hit at 0 starts
                                                // EXPLODING instead, so the count never drops below
                                                // 0 here.
                                                if (energy == 0) {
                                                    setState(25);
                                                } else {
                                                    ship.setEnergyCount(energy - 1);
                                                }
                                           }

                                            break;

            // Event 4 only acts during GAME OVER, where it opens the result menu; in any other
            // state it is dropped.
            case 4: if (state == 24) {
                                                setState(26);
                                            }

                                          break;

            case 5:
                // Event 5 moves each loading state to its building state and each building state
                // to its shown state, INTRO to SPLASH and LOADING MENU to TITLE; in SPLASH it only
                // adds the Skip command.
                switch (state) {
                    case 0: setState(1); break;
                    // From here on, accept() treats any key on the splash screen as Skip.
                    case 1: canvas.setCommands(new Command[]{cmdSkip}); skipShown = true; break;
                    case 3: setState(6); break;
                    case 7: setState(20); break;
                    case 9: setState(8); break;
                    case 10: setState(9); break;
                    case 12: setState(11); break;
                    case 13: setState(12); break;
                    case 15: setState(14); break;
                    case 16: setState(15); break;
                    case 18: setState(17); break;
                    case 19: setState(18); break;
                    case 20: setState(21); break;
                }

                break;
            // Event 6 pauses only while playing; in every other state it is dropped.
            case 6: if (state == 22) {
                                            setState(23);
                                        }

                                        break;

            default: listener.dispatch(event); break;

        } // End switch

    } // End dispatch()

    // Handles low-level key events
    public final void accept(int event, int code) {

        if (!(code == -20 || code == -21)) { // Exclude system keys

            // MENU, SETTINGS, INFO and RESULT MENU react only to event 0; SPLASH and TITLE ignore
            // the event value; the text pages, PLAYING and NAME ENTRY treat event 0 and event 1
            // differently.
            switch (state) {
                case 1: // SPLASH

                    // Keys skip the splash only after dispatch(5) has shown the Skip command.
                    if (skipShown) {
                        commandAction(cmdSkip, canvas);
                    }

                    break;

                case 4: // MENU

                    if (event == 0) {
                        // Each check turns the key code into a MIDP game action, so UP, DOWN and
                        // FIRE follow the device's own key mapping; FIRE acts the same as the Play
                        // command.
                        if (((Canvas)canvas).getGameAction(code) == Canvas.UP) {
                            mainMenu.moveCursor(0);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.DOWN) {
                            mainMenu.moveCursor(1);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.FIRE) {
                            commandAction(cmdPlay, canvas);
                        }
                    }
                    
                    break;

                case 6: // TITLE

                    // TITLE checks only for FIRE and ignores the event value, so either event can
                    // start the menu.
                    if (((Canvas)canvas).getGameAction(code) == Canvas.FIRE) {
                        commandAction(cmdStart, canvas);
                    }

                    break;

                case 8: // FIRST TEXT PAGE

                case 11: // SECOND TEXT PAGE

                    // Both text pages share this code and pick their list from the state; UP sets
                    // step count 2, DOWN sets 0, and event 1 sets 1 whatever key sent it.
                    SelectionMenu target = (state == 11) ? secondPage : firstPage;
                    
                    if (event == 0) {
                        if (((Canvas)canvas).getGameAction(code) == Canvas.UP) {
                            target.setStepCount(2);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.DOWN) {
                            target.setStepCount(0);
                        }
                    }

                    if (event == 1) {
                        target.setStepCount(1);
                    }

                    break;

                case 17: // SETTINGS

                    if (event == 0) {
                        if (((Canvas)canvas).getGameAction(code) == Canvas.UP) {
                            settingsList.moveCursor(0);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.DOWN) {
                            settingsList.moveCursor(1);
                        }

                        // Control command buttons
                        if (settingsList.isToggled(settingsList.getCursor())) {
                            canvas.setCommands(new Command[]{cmdOff, cmdBack});
                        } else {
                            canvas.setCommands(new Command[]{cmdOn, cmdBack});
                        }

                        // FIRE sends the opposite of the row's current toggle, so it flips the row
                        // and commandAction swaps the button once more.
                        if (((Canvas)canvas).getGameAction(code) == Canvas.FIRE) {
                            if (settingsList.isToggled(settingsList.getCursor())) {
                                commandAction(cmdOff, canvas);
                            } else {
                                commandAction(cmdOn, canvas);
                            }
                        }
                    }

                    break;

                case 21: // INFO

                    if (event == 0) {
                        // Any event 0 key starts play; leaving INFO for PLAYING releases nothing.
                        setState(22);
                    }

                    break;

                case 22: // PLAYING

                    // Event 0 sets ship bit 32768. Event 1 forwards 32768 to the ship only while
                    // that bit is clear, and otherwise just clears it; entering PLAYING from INFO
                    // sets the bit, so the first event 1 after that clears it.
                    if (event == 0) {
                        ship.getFlags().set(32768);
                    }

                    if (event == 1) {
                        if (!ship.getFlags().isSet(32768)) {
                            ship.accept(1, 32768);
                        } else {
                            ship.getFlags().clear(32768);
                        }
                    }

                    break;

                case 26: // RESULT MENU

                    if (event == 0) {
                        if (((Canvas)canvas).getGameAction(code) == Canvas.UP) {
                            resultMenu.moveCursor(0);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.DOWN) {
                            resultMenu.moveCursor(1);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.FIRE) {
                            commandAction(cmdPlay, canvas);
                        }
                    }

                    break;

                case 27: // NAME ENTRY

                    if (event == 0) {
                        // LEFT and RIGHT move between letter positions; UP and DOWN differ only in
                        // the direction they pass, and each then raises bit 16384 and sends event
                        // 5 to the list at once.
                        if (((Canvas)canvas).getGameAction(code) == Canvas.LEFT) {
                            nameEntry.moveCursor(0);
                        }
                        if (((Canvas)canvas).getGameAction(code) == Canvas.RIGHT) {
                            nameEntry.moveCursor(1);
                        }

                        if (((Canvas)canvas).getGameAction(code) == Canvas.UP) {
                            nameEntry.setDirection(0);
                            nameEntry.getFlags().set(16384);
                            nameEntry.onEvent(5);
                        }

                        if (((Canvas)canvas).getGameAction(code) == Canvas.DOWN) {
                            nameEntry.setDirection(1);
                            nameEntry.getFlags().set(16384);
                            nameEntry.onEvent(5);
                        }

                        if (((Canvas)canvas).getGameAction(code) == Canvas.FIRE) {
                            commandAction(cmdSelect, canvas);
                        }
                    }

                    if (event == 1) {
                        // Event 1 clears bit 16384 whatever key it came from.
                        nameEntry.getFlags().clear(16384);
                    }

                    break;

            } // End switch

        }

    } // End accept()

    // Main game loop
    public final void run() {

        // The loop has no exit condition; each pass is one frame, timed from t1.
        while (true) {
            long t1 = System.currentTimeMillis();

            if (!changingState) {

                // Frames that fall during a state change are not counted, so frameCounter only
                // advances while updates can run.
                frameCounter++;

                // releaseResources holds this lock while it drops the game's layers, and a state
                // change sets changingState before that, so changingState is read again once the
                // lock is held.
                synchronized (this) {
                if (!changingState) switch (state) {
                    case 21: // INFO
                        // INFO moves nothing; it sets bit 64 on the ship, cave and animator every
                        // frame.
                        ship.getFlags().set(64);
                        cave.getFlags().set(64);
                        animator.getFlags().set(64);

                        break;

                    case 22: // PLAYING

                        // Scroll the caves
                        cave.advance();
                        // At the default 57 ms per frame, one point every 10 frames is about one
                        // point each 570 ms.
                        if (frameCounter % 10 == 0) {
                            scoreBoard.incrementScore();
                        }

                        // Update ship
                        ship.update();

                        // If update(3) runs at frame 200, the bit is cleared at frame 251, when
                        // the difference first exceeds 50, and the wall check runs again in that
                        // same frame.
                        if (frameCounter - lastTickFrame > 50) {
                            ship.getFlags().clear(134217728);
                        }

                        // Check collisions
                        if (!ship.getFlags().isSet(134217728)) {
                            cave.checkWallCollision();
                        }
                        // Block collisions are checked every frame, whether or not the ship's bit
                        // is set.
                        cave.checkBlockCollision();

                        break;

                    case 25: // EXPLODING

                        // Falling ship blows into pieces
                        cave.getFlags().set(64);
                        // Each EXPLODING frame sets bit 64 on the cave and advances the ship's
                        // explosion.
                        ship.onExplodeTick();

                        break;

                    default:
                        // Every other state, including -1 before show(), sends event 5 through the
                        // renderer once per frame.
                        renderer.broadcastEvent(5);

                        break;

                } // End switch
                } // End synchronized

                // Redraw
                canvas.refresh();
            }

            // Compensate for actual frame delay
            int ft = (int)(System.currentTimeMillis() - t1);

            // A frame that took 20 ms at the default 57 sleeps 37 ms; a frame at or over the delay
            // is followed at once, and the lost time is not made up.
            if (ft < frameDelay) {
                try {
                    // An exception during the sleep is ignored and the loop goes on to the next
                    // frame.
                    Thread.currentThread().sleep(frameDelay - ft);

                } catch (Exception e) {

                } // End try

            } // End if

        } // End while

    } // End run()

    // Controls game state
    public final void setState(int state) {
        // Raised before leaveState so the loop skips updates while layers are removed and created;
        // it drops only after the new state's setup is done.
        changingState = true;
        // MENU and PLAYING set themselves up differently depending on the previous state, so it is
        // kept before this.state is overwritten.
        int prevState = this.state;

        // leaveState reads the old state from this.state and gets the new one as its argument, so
        // it must run before the assignment below.
        if (state != -1) {
            leaveState(state);
        }
        this.state = state;

        switch (state) {
            case 0: // INTRO
                introScreen = new IntroScreen(canvas.getBufferGraphics(), this);
                renderer.addLayer(introScreen);
                renderer.startLoading();

                break;

            case 1: // SPLASH
                // The intro layer gets bit 8192 here but stays in the renderer until leaveState
                // removes it on leaving SPLASH.
                introScreen.getFlags().set(8192);
                splashScreen = new SplashScreen(canvas.getBufferGraphics());
                renderer.addLayer(splashScreen);
                renderer.startLoading();

                break;

            case 3: // LOADING MENU

                // The splash gets bits 256 and 8192 and a repaint before the menu is built, the
                // same steps the building states apply to the loader screen.
                canvas.setCommands(new Command[0]);
                splashScreen.getFlags().set(256);
                splashScreen.getFlags().set(8192);
                canvas.refresh();

                // Two rows per label, 12 for the six labels; getText fills them during this state,
                // an even index and an odd index per label.
                mainMenu = new SelectionMenu(canvas.getBufferGraphics(), 0, menuLabels.length * 2, this);
                mainMenu.getFlags().set(3072);
                int f = font.getHeight() * menuLabels.length / menuLabels.length;
                mainMenu.setRegion(f, 0, f, 0);
                renderer.addLayer(mainMenu);
                // The 4 matches the four text steps that handle() runs at indices 0 to 3 in this
                // state, before its sync calls.
                renderer.setScroll(4 + highScores.getSyncSteps(), 1);
                renderer.startLoading();

                break;

            case 4: // MENU STATE

                // Coming from TITLE, the menu layer added during LOADING MENU is still in the
                // renderer, so only the cursor is reset; from any other state, leaveState(4) had
                // removed it and it is added again.
                if (prevState != 6) {
                    renderer.addLayer(mainMenu);
                } else {
                    mainMenu.setCursor(0);
                }
                mainMenu.getFlags().set(8192);
                canvas.setCommands(new Command[]{cmdPlay});
                canvas.refresh();

                break;

            case 6: // TITLE

                // TITLE offers Back, which goes to the listener, and Start, which opens the menu.
                canvas.setCommands(new Command[]{cmdBack, cmdStart});

                break;

            case 7: // LOADING GAME

                canvas.setCommands(new Command[0]);
                levelScreen = new LoaderScreen(canvas.getBufferGraphics());
                renderer.addLayer(levelScreen);
                renderer.startLoading();

                break;

            case 8: // FIRST TEXT PAGE

                frameDelay = 120; // Use 8.33 FPS framerate instead

                canvas.setCommands(new Command[]{cmdBack});
                // The scroll restarts on each entry, so the page always opens at its first line.
                firstPage.restartScroll();
                firstPage.getFlags().set(8192);
                canvas.refresh();

                break;

            case 9: // BUILDING FIRST TEXT PAGE

                // The page lines come from the array handle() filled during LOADING MENU, so this
                // state depends on LOADING MENU having run before it.
                levelScreen.getFlags().set(256);
                levelScreen.getFlags().set(8192);
                canvas.refresh();

                // One row per wrapped line; getText case 9 returns each row's line.
                firstPage = new SelectionMenu(canvas.getBufferGraphics(), 2, firstPageLines.length, this);
                firstPage.getFlags().set(278528);
                renderer.addLayer(firstPage);
                renderer.startLoading();

                break;

            case 10: // LOADING FIRST TEXT PAGE

                // Each loading state empties the command bar and shows a fresh LoaderScreen;
                // leaveState drops that loader when the building state that follows is left.
                canvas.setCommands(new Command[0]);
                levelScreen = new LoaderScreen(canvas.getBufferGraphics());
                renderer.addLayer(levelScreen);
                renderer.startLoading();

                break;

            case 11: // SECOND TEXT PAGE

                frameDelay = 120; // Use 8.33 FPS framerate instead

                canvas.setCommands(new Command[]{cmdBack});
                secondPage.restartScroll();
                secondPage.getFlags().set(8192);
                canvas.refresh();

                break;

            case 12: // BUILDING SECOND TEXT PAGE

                levelScreen.getFlags().set(256);
                levelScreen.getFlags().set(8192);
                canvas.refresh();

                secondPage = new SelectionMenu(canvas.getBufferGraphics(), 2, secondPageLines.length, this);
                secondPage.getFlags().set(278528);
                renderer.addLayer(secondPage);
                renderer.startLoading();

                break;

            case 13: // LOADING SECOND TEXT PAGE

                canvas.setCommands(new Command[0]);
                levelScreen = new LoaderScreen(canvas.getBufferGraphics());
                renderer.addLayer(levelScreen);
                renderer.startLoading();

                break;

            case 14: // HIGH SCORES

                // The flag is cleared only after the build step has copied it into scoreSaved, so
                // the Next command still reflects the saved score.
                flags.clear(131072);

                // Next appears only after a saved score and leads to LOADING GAME for another
                // game; otherwise only Back is offered.
                if (scoreSaved) {
                    canvas.setCommands(new Command[]{cmdNext, cmdBack});
                } else {
                    canvas.setCommands(new Command[]{cmdBack});
                }

                highScoreTable.getFlags().set(8192);
                canvas.refresh();

                break;

            case 15: // BUILDING HIGH SCORES

                levelScreen.getFlags().set(256);
                levelScreen.getFlags().set(8192);
                canvas.refresh();

                // One header row plus one row per score; getText returns the header at index 0 and
                // score row n - 1 at index n.
                highScoreTable = new SelectionMenu(canvas.getBufferGraphics(), 2, 1 + GameConfig.scoreRows, this);
                highScoreTable.getFlags().set(3072);
                int t = font.getHeight() * (GameConfig.scoreRows + 1) / (GameConfig.scoreRows + 1);
                highScoreTable.setRegion(t, 0, t, 0);
                renderer.addLayer(highScoreTable);

                // Set label position
                scoreSaved = flags.isSet(131072);
                // A count of 4 covers addScore, saveName, sync(0) and sync(1) in handle(); a count
                // of 2 covers sync(0) and sync(1).
                renderer.setScroll(flags.isSet(131072) ? 4 : 2, 0);
                renderer.startLoading();

                break;

            case 16: // LOADING HIGH SCORES

                canvas.setCommands(new Command[0]);
                levelScreen = new LoaderScreen(canvas.getBufferGraphics());
                renderer.addLayer(levelScreen);
                renderer.startLoading();

                break;

            case 17: // SETTINGS

                // Stored settings are read into rows 0 (sound) and 1 (vibration); these calls only
                // set toggles and never clear them.
                if (highScores.isSoundOn()) {
                    settingsList.setToggled(0, true);
                }
                if (highScores.isVibraOn()) {
                    settingsList.setToggled(1, true);
                }

                settingsList.setCursor(0);

                // Make sure the right command button is displayed
                if (settingsList.isToggled(settingsList.getCursor())) {
                    canvas.setCommands(new Command[]{cmdOff, cmdBack});
                } else {
                    canvas.setCommands(new Command[]{cmdOn, cmdBack});
                }

                settingsList.getFlags().set(8192);
                canvas.refresh();

                break;

            case 18: // BUILDING SETTINGS

                levelScreen.getFlags().set(256);
                levelScreen.getFlags().set(8192);
                canvas.refresh();

                // Four rows per label, 8 in all; getText case 18 builds each one from the index
                // remainder.
                settingsList = new SelectionMenu(canvas.getBufferGraphics(), 1, settingsLabels.length * 4, this);
                settingsList.getFlags().set(2048);
                settingsList.setRegion(10, 0, 10, 0);
                settingsList.setRowGap(5);
                renderer.addLayer(settingsList);
                renderer.startLoading();

                break;

            case 19: // LOADING SETTINGS

                canvas.setCommands(new Command[0]);
                levelScreen = new LoaderScreen(canvas.getBufferGraphics());
                renderer.addLayer(levelScreen);
                renderer.startLoading();

                break;

            case 20: // BUILDING GAME

                // Only on the first start of a game
                if (!flags.isSet(33554432)) {

                    levelScreen.getFlags().set(256);
                    levelScreen.getFlags().set(8192);
                    canvas.refresh();
                }

                // The ship and cave are rebuilt for every game, and the cave reports back through
                // this object's KeyHandler and ValueHandler methods.
                ship = new SubmarineLayer(canvas.getBufferGraphics(), this);
                ship.getFlags().set(1048576);
                renderer.addLayer(ship);

                cave = new CaveLayer(canvas.getBufferGraphics(), ship);
                cave.setKeyHandler(this);
                cave.setValueHandler(this);
                renderer.addLayer(cave);

                if (!flags.isSet(33554432)) {

                    scoreBoard = new StatusBar(canvas.getBufferGraphics());

                    // The animator's focus is set to 0 in INFO, 1 in PAUSED and 2 in GAME OVER.
                    animator = new ImageMenu(canvas.getBufferGraphics(), new int[]{1,0,2});

                    nameEntry = new SelectionMenu(canvas.getBufferGraphics(), 3, nameEntryLabels.length, this);
                    nameEntry.getFlags().set(265216);
                    // Name entry starts from the player name stored by HighScores.
                    nameEntry.setLetters(highScores.getPlayerName());

                    noHighScoreList = new SelectionMenu(canvas.getBufferGraphics(), 2, noHighScoreLabels.length, this);
                    noHighScoreList.setRowGap(10);
                    noHighScoreList.getFlags().set(788480);

                    resultMenu = new SelectionMenu(canvas.getBufferGraphics(), 0, resultLabels.length * 2, this);
                    resultMenu.getFlags().set(3072);
                    resultMenu.setRowGap(5);
                    if ("s40".equals("s30")) {
                        resultMenu.setRegion(5, 0, 5, 0);
                    }

                    // The value null makes getText return name-entry labels until handle() points
                    // activeList at noHighScoreList or resultMenu.
                    activeList = null;

                    // The scroll count is the total number of rows in noHighScoreList plus
                    // resultMenu. handle(index) relies on this ordering: indices below the
                    // noHighScoreList height go to noHighScoreList, and the rest go to resultMenu at
                    // an offset.
                    renderer.setScroll(noHighScoreList.getLoadSteps() + resultMenu.getLoadSteps(), 1);
                }

                // Reactivate
                renderer.addLayer(scoreBoard);
                renderer.addLayer(nameEntry);
                renderer.addLayer(animator);
                // These three layers are added on every build, new or reused, because
                // releaseResources(false) emptied the renderer's layer list before a replay.
                renderer.startLoading();

                break;

            case 21: // INFO

                // From here until an archiving release, BUILDING GAME reuses the per-game layers
                // instead of creating them.
                flags.set(33554432);

                // The score starts at 0 for each game, next to the best score of this session.
                scoreBoard.setScore(0);
                scoreBoard.setBest(bestScore);

                canvas.setCommands(new Command[]{cmdBack});

                animator.setFocus(0);
                animator.setOffsetY(20);
                animator.getFlags().set(8192);
                ship.getFlags().set(8192);
                cave.getFlags().set(8192);
                scoreBoard.getFlags().set(8192);

                break;

            case 22: // PLAYING

                // The frame counter resets on every entry to PLAYING, including a resume from
                // pause. This changes the scoring cadence; lastTickFrame moves back with it, so
                // the temporary-flag window still ends about 50 frames after it was set.
                lastTickFrame -= frameCounter;
                frameCounter = 0;
                canvas.setCommands(new Command[]{cmdPause});

                // Resuming from PAUSED only clears the animator's bit; coming from INFO also swaps
                // ship bit 1048576 for 4194304 and sets 32768.
                if (prevState == 23) {
                    animator.getFlags().clear(8192);
                }

                if (prevState == 21) {
                    animator.getFlags().clear(8192);
                    ship.getFlags().clear(1048576);
                    ship.getFlags().set(4194304);
                    ship.getFlags().set(32768);
                }

                break;

            case 23: // PAUSED

                // The pause screen shows animator focus 1 at offset 0, and Resume is the only
                // command.
                canvas.setCommands(new Command[]{cmdResume});
                animator.setFocus(1);
                animator.setOffsetY(0);
                animator.getFlags().set(8192);

                break;

            case 24: // GAME OVER

                // Record score
                highScores.setScore(scoreBoard.getScore());

                if (highScores.getScore() > bestScore) {
                    bestScore = highScores.getScore();
                }

                // The command bar stays empty here; leaving GAME OVER for the result menu takes
                // dispatch(4).
                canvas.setCommands(new Command[0]);

                animator.setFocus(2);
                animator.setOffsetY(0);
                animator.getFlags().set(8192);
                animator.setCallback(1000, this);

                break;

            case 25: // EXPLODING

                // Vibrate and make a sound!
                if (highScores.isSoundOn()) {
                    soundPlayer.playSound();
                }
                if (highScores.isVibraOn()) {
                    soundPlayer.vibrate();
                }

                // The ship swaps bit 4194304, set when play began from INFO, for 8388608.
                ship.getFlags().clear(4194304);
                ship.getFlags().set(8388608);

                break;

            case 26: // RESULT MENU

                // Bit 8192 is cleared on the game layers before the result menu is added over
                // them; NO HIGH SCORE does the same.
                ship.getFlags().clear(8192);
                cave.getFlags().clear(8192);
                scoreBoard.getFlags().clear(8192);
                animator.getFlags().clear(8192);

                resultMenu.getLabelImages()[0] = font.renderText("Your score: " + highScores.getScore(), 30651);
                // Rows 0 and 1 can't be reached by the cursor, which is what commandAction's
                // cursor - 2 relies on.
                resultMenu.setMinCursor(2);
                resultMenu.setCursor(2);
                renderer.addLayer(resultMenu);
                resultMenu.getFlags().set(8192);
                canvas.setCommands(new Command[]{cmdPlay});

                break;

            case 27: // NAME ENTRY

                // The cursor returns to the first letter, and label image 1 is rendered with the
                // score so the arrows frame it.
                nameEntry.setCursor(0);
                canvas.setCommands(new Command[]{cmdSelect, cmdBack});

                // Make sure selector arrows are displayed
                nameEntry.getLabelImages()[1] = font.renderText("^ " + highScores.getScore() + " ^", 30651);
                renderer.addLayer(nameEntry);
                nameEntry.getFlags().set(8192);

                break;

            case 28: // NO HIGH SCORE

                ship.getFlags().clear(8192);
                cave.getFlags().clear(8192);
                scoreBoard.getFlags().clear(8192);
                animator.getFlags().clear(8192);

                canvas.setCommands(new Command[]{cmdBack});
                renderer.addLayer(noHighScoreList);
                noHighScoreList.getFlags().set(8192);

                break;

        } // End Switch

        changingState = false;

    } // End setState()

    // Performs cleanup jobs
    public final void leaveState(int state) {

        // Switches on the state being left, while the argument is the state being entered; some
        // cases act only for certain targets.
        switch (this.state) {
            case 1: // SPLASH
                renderer.removeLayer(introScreen);
                introScreen = null;

                // The intro layer is removed and the reference dropped before the collection, so
                // its memory can be reclaimed.
                System.gc();

                break;

            case 4: // MENU

                renderer.removeLayer(mainMenu);
                // Removing the menu and clearing its bit is why MENU adds it again unless the move
                // is from TITLE.
                mainMenu.getFlags().clear(8192);

                break;

            case 6: // TITLE
                // Free memory by releasing the splash screen
                renderer.removeLayer(splashScreen);
                splashScreen = null;

                System.gc();

                break;

            case 8: // FIRST TEXT PAGE
                frameDelay = 57; // Back to the default frame delay

                renderer.removeLayer(firstPage);
                firstPage = null;

                System.gc();

                break;

            case 20: // BUILDING GAME

                // The loader screen is only shown on the first start
                if (flags.isSet(33554432)) {
                    // A replay never created a LoaderScreen, so the break skips the removal; on a
                    // first start this case falls through into the building states' cleanup.
                    break;
                }

            case 9:
            case 12:
            case 15:
            case 18:

                // Each building state showed a loader while it ran; leaving it drops that loader.
                renderer.removeLayer(levelScreen);
                levelScreen = null;

                System.gc();

                break;

            case 11: // SECOND TEXT PAGE
                frameDelay = 57; // Back to the default frame delay

                renderer.removeLayer(secondPage);
                secondPage = null;

                System.gc();

                break;

            case 14: // HIGH SCORES

                renderer.removeLayer(highScoreTable);
                highScoreTable = null;

                System.gc();

                break;

            case 17: // SETTINGS

                renderer.removeLayer(settingsList);
                settingsList = null;

                System.gc();

                break;

            case 21: // INFO
            case 27: // NAME ENTRY

                // Release game resources when going to the high scores
                if (state == 16) {
                    releaseResources(true);
                }

            // INFO and NAME ENTRY fall through here, so leaving either one for the menu also
            // archives; NO HIGH SCORE archives only on its way to the menu.
            case 28: // NO HIGH SCORE

                // Release game resources when returning to the menu
                if (state == 4) {
                    releaseResources(true);
                }

                break;

            case 26: // RESULT MENU

                // When returning to main menu, release resources
                if (state == 4) {
                    releaseResources(true);
                }

                // Game continues
                if (state == 20) {
                    releaseResources(false);
                }

                break;
        } // End switch

    } // End leaveState()

    // Cleans up used memory
    private synchronized void releaseResources(boolean archive) {
        // Clears the renderer's whole layer list first. With archive, the per-game layers free
        // their images and are dropped, and bit 33554432 is cleared so the next BUILDING GAME
        // creates them again and shows the loader. Without it, only the cave, the ship and
        // activeList go. It holds the same lock as run() while it does this.
        renderer.clearLayers();

        // Free up images
        if (archive) {
            cave.releaseImages();
            ship.releaseImages();
            animator.releaseItems();
            scoreBoard.releaseImages();

            scoreBoard = null;
            nameEntry = null;
            noHighScoreList = null;
            resultMenu = null;
            animator = null;

            flags.clear(33554432);
        }

        cave = null;
        ship = null;
        activeList = null;

        System.gc();

    } // End releaseResources()

    // Defines string labels
    public final String getText(int index) {
        // Gives the text for one row of the layer being built in the current state; states not
        // listed return str as it was set here.
        String str = "";

        switch (state) {
            case 3: // LOADING MENU

                // Each label has two rows: index 5, for example, reads menuLabels[2] and uses the
                // odd-index form.
                if (index % 2 == 0) {
                    str = text.makeKey(menuLabels[index / 2], 1, true);
                } else {
                    str = text.makeKey(menuLabels[index / 2], 0, false);
                }

                break;

            case 9: // BUILDING FIRST TEXT PAGE

                // The lines were already wrapped and keyed by handle() in LOADING MENU, so they
                // are returned as they are.
                str = firstPageLines[index];

                break;

            case 12: // BUILDING SECOND TEXT PAGE

                str = secondPageLines[index];

                break;

            case 15: // BUILDING HIGH SCORES

                // Index 3, for example, returns high-score row 2; index 0 is the heading.
                if (index == 0) {
                    str = text.makeKey(strings.getString(15), 0, true);
                } else {
                    str = text.makeKey(highScores.getRow(index - 1), 1, true);
                }

                break;

            case 18: // BUILDING SETTINGS

                // The index remainder picks one of four forms per label: index 6 has remainder 2,
                // so it builds the "|" form of settingsLabels[1] with arguments 1 and false.
                if (index % 4 == 0) {
                    str = text.makeKey(new StringBuffer().append("}").append(settingsLabels[index / 4]).toString(), 1, true);
                }
                if ((index - 1) % 4 == 0) {
                    str = text.makeKey(new StringBuffer().append("}").append(settingsLabels[index / 4]).toString(), 0, false);
                }
                if ((index - 2) % 4 == 0) {
                    str = text.makeKey(new StringBuffer().append("|").append(settingsLabels[index / 4]).toString(), 1, false);
                }
                if ((index - 3) % 4 == 0) {
                    str = text.makeKey(new StringBuffer().append("|").append(settingsLabels[index / 4]).toString(), 0, false);
                }

                break;

            case 20: // BUILDING GAME

                // While activeList is null the name-entry labels are used; otherwise the list that
                // handle() last loaded chooses the array.
                if (activeList == null) {
                    str = text.makeKey(nameEntryLabels[index], 1, true);
                }

                if (activeList == resultMenu) {
                    if (index % 2 == 0) {
                        str = text.makeKey(resultLabels[index / 2], 1, true);
                    } else {
                        str = text.makeKey(resultLabels[index / 2], 0, false);
                    }
                } else if (activeList == noHighScoreList) {
                    str = text.makeKey(noHighScoreLabels[index], 1, true);
                }

                break;

            default:

                break;

        } // End switch

        return str;

    } // End getText()

    // Prepares labels and data while a screen is being built
    public final void handle(int index) {
        // Runs one preparation step for the screen being built, chosen by index, while the
        // renderer loads it.
        switch (state) {
            case 15: // BUILDING HIGH SCORES

                if (flags.isSet(131072)) {
                    switch (index) {
                        case 0: highScores.addScore(); break;
                        case 1: highScores.saveName(); break;
                        case 2: highScores.sync(0); break;
                        case 3: highScores.sync(1); break;
                    }
                } else {
                    // With no new score the index goes straight to sync, matching the count of 2
                    // set in BUILDING HIGH SCORES.
                    highScores.sync(index);
                }

                break;

            case 20: // BUILDING GAME

                // Indices run across both lists in sequence. For example, with a noHighScoreList
                // height of 3, index 4 loads resultMenu row 1.
                if (index < noHighScoreList.getLoadSteps()) {
                    activeList = noHighScoreList;
                    noHighScoreList.onLoad(index);
                } else {
                    activeList = resultMenu;
                    resultMenu.onLoad(index - noHighScoreList.getLoadSteps());
                }

                break;

            case 3: // LOADING MENU

                switch (index) {
                    case 0: {
                                // The width leaves out both menu borders and a further 6 pixels:
                                // with a 128-pixel screen and a border of 2, lines wrap at 118.
                                secondPageLines = text.wrapText(strings.getString(32), GameConfig.screenSize.x - 2 * mainMenu.getBorderWidth() - 3 * 2);
                            } break;
                    case 1: {
                                for (int i = 0; i < secondPageLines.length; i++) {
                                    // Keys the lines wrapped at index 0, so this step depends on
                                    // step 0 having run first; steps 2 and 3 do the same for the
                                    // first page.
                                    secondPageLines[i] = text.makeKey(secondPageLines[i], 1, true);
                                }
                            } break;
                    case 2: {
                                firstPageLines = text.wrapText(strings.getString(33), GameConfig.screenSize.x - 2 * mainMenu.getBorderWidth() - 3 * 2);
                            } break;
                    case 3: {
                                for (int i = 0; i < firstPageLines.length; i++) {
                                    firstPageLines[i] = text.makeKey(firstPageLines[i], 1, true);
                                }
                            } break;

                    // Indices 4 to 6 pass 0 to 2 on to the high-score sync, after the four text
                    // steps.
                    case 4: highScores.sync(0); break;
                    case 5: highScores.sync(1); break;
                    case 6: highScores.sync(2); break;

                }

                break;

        } // End switch

    } // End handle()

    // Provides current game state
    public final int getState() {
        return state;

    } // End getState()

    // Handles game events from the cave
    public final void update(int event) {

        switch (event) {
            // Energy is capped at 4: a pickup at 3 raises it to 4, and a pickup at 4 leaves it
            // there.
            case 1: {
                                                // Limit number of lives!
                                                int energy = ship.getEnergyCount();

                                                if (energy < 4) {
                                                    ship.setEnergyCount(energy + 1);
                                                }
                                            } break;

            case 2: {
                                                // Add bonus score
                                                scoreBoard.setScore(scoreBoard.getScore() + 10);
                                                // Each bonus adds 10 points and sets bit 64 on the
                                                // status bar.
                                                scoreBoard.getFlags().set(64);
                                            } break;

            // Event 3 sets the temporary ship flag and records the frame, which starts a window of
            // about 50 frames during which run() skips the wall collision check.
            case 3: {
                                                // Flag the ship and remember the frame
                                                ship.getFlags().set(134217728);
                                                ship.getFlags().set(64);
                                                lastTickFrame = frameCounter;
                                            } break;

        } // End switch

    } // End update()

    // Draws the canvas layers
    public final void paint(Graphics g) {
        // Layers are updated first, then either the canvas copies its off-screen buffer, into
        // which every layer draws, or the layers paint straight onto g.
        renderer.updateLayers();

        if (canvas.isDoubleBuffered()) {
            canvas.drawBuffer(g);
        } else {
            renderer.paintLayers(g);
        }

    } // End paint()

} // End GameController() class
