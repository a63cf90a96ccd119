/*
 * Plays a solitaire game on a full-screen canvas: uncovered cards of a seven-row pyramid, the
 * drawn card and the top of the waste are removed in pairs whose values total 13, or singly when
 * the value is 13. keyPressed handles input on every screen. It moves the selection, draws from
 * the stock, starts a flash on the first card of a pair, matches it against a second card, and
 * drives the menus and confirmations by changing the integer screen code. paint reads that code
 * and draws the table, menus, message boxes and list screens; for some codes it also deals,
 * restores or saves a game first. A thread started by startFlashing blinks the first card of a
 * pair and shares the flash fields with the key and paint code. Each draw or removal records one
 * step of undo state, and a finished game moves its score into a shared bank, the statistics and a
 * highscore list.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class CardGameCanvas extends FullCanvas implements FontSet, Runnable {

    /**
     * Owner used to load images, show the info, background and resume screens, save and restore
     * games and quit; its mode field is set to "g" when a game is dealt from the menu and to "m"
     * when a menu choice is taken.
     */
    private final Pyramid pyramid;
    private final Display display;
    /**
     * Only read in the constructor, where the exact value "Trial over" leaves the canvas on screen
     * 22 without building the menu or dealing.
     */
    private final String gameMode;

    //-----Deck the cards are dealt from; each card is a Vector-----//
    protected CardDeck deck;

    //-----used to see which pile user would like to move card from/store-----//
    //-----0-6: tableau piles, 7: stock, 8: drawn card, 9: waste pile----//
    protected int selectedPile = -1;
    /**
     * Row of the selected card, 0 at the apex to 6 at the base, when selectedPile is 0 to 6; it
     * has no meaning for the stock, drawn card or waste.
     */
    protected int selectedLevel = 0;
    /**
     * Text shown in the message box while non-null; pauseAndClear and undo set it back to null.
     */
    protected String message = null;
    /**
     * Title of the message box; paint fills in "Info" when it is still null.
     */
    protected String messageTitle = null;
    protected boolean flagged = false;
    /**
     * Cards removed in the current deal: a king counts 1 and a pair 2, undo takes them back, and
     * recordGameResult adds the total to bank.
     */
    protected int score = 0;
    /**
     * Number of times the stock has run out in this deal; the first two recycle the waste, the
     * third ends the game.
     */
    public int stockPasses = 0;
    boolean ready = true;
    /**
     * Integer code that keyPressed and paint branch on: 2 is the card table, 23 and 24 the main
     * and in-game menus, 28 and 29 the quit and new-game confirmations, 90 and 91 the highscore
     * and statistics lists.
     */
    protected int screen = 1;
    /**
     * previousScreen and savedScreen form a two-deep history: opening a sub-screen from the menu
     * pushes previousScreen into savedScreen and screen into previousScreen, and -7 on that
     * sub-screen pops them in reverse.
     */
    int previousScreen = 0; // same as that of screen
    int savedScreen = 0;
    /**
     * Set by checkWin just before recordGameResult, which reads it for the win bonus and the
     * counters and then clears it.
     */
    boolean won = false;
    Vector undoLog = new Vector();
    /**
     * Loaded once in the constructor and drawn behind the menus and list screens; menuWords is
     * loaded only when the screen is not 96 pixels wide, the same test that guards its drawing.
     */
    private Image background = null;
    private Image menuWords = null;
    /**
     * Full-table image drawn only for themes below themeCount; Continue and New game load it
     * together with the two card backs only while it is still null.
     */
    public Image tableBackground = null;
    /**
     * Card-back images for the stock slot, plain and selected; for themes 4 to 9 they are reloaded
     * on each Continue or New game choice.
     */
    public Image cardImage = null;
    public Image cardImageSelected = null;
    /**
     * Themes below this count have a table image; themes 4 to 9 only change the card back and, on
     * colour displays, the table colour.
     */
    public static int themeCount = 4;
    public static int theme = 3;
    /**
     * Highscore banks as decimal strings, highest first, with the matching dd/mm/yy date at the
     * same index of highscoreDates; the list screen shows at most the first five.
     */
    public Vector highscoreValues = new Vector();
    public Vector highscoreDates = new Vector();
    private String title = "";
    /**
     * When true, the menu's right soft key is blank, New game on screen 24 skips the confirmation
     * as long as the menu has no Continue item, and painting screen 29 deals at once instead of
     * asking.
     */
    public boolean fromMenu = false;
    /**
     * Statistics shown on screen 91 and changed only by recordGameResult; a loss sets winStreak
     * back to 0.
     */
    public int gamesWon = 0;
    public int gamesLost = 0;
    public int winStreak = 0;
    /**
     * Index in the highscore lists of the entry that tracks the current bank, or 5 when there is
     * none; addHighscore sets it and recordGameResult replaces that entry when the bank rises
     * above it.
     */
    public int highscoreIndex = 5;
    public boolean ignoreKeys = false;

    public static String statusText = "";
    /**
     * Shared bank: a fresh start gives 150, each new table costs 52 (so a fresh start leaves 150 -
     * 52 = 98), and each finished game adds its score plus 20 on a win.
     */
    public static int bank = 150;
    /**
     * Index of the highlighted row in menuItems; the up and down keys wrap it at both ends.
     */
    public int menuIndex = 0;
    /**
     * Menu rows in display order; "Quit" is added and "Continue" removed when the in-game menu
     * opens, and deal puts back any of four core items that are missing.
     */
    public Vector menuItems = new Vector(6);
    //-----7 rows of the pyramid; row j holds j+1 cards (2D Vector)-----//
    public Vector tableau[][] = new Vector[7][7];
    /**
     * True from startFlashing until the flash thread leaves its loop; stopFlashing does not clear
     * it, so it can stay true for up to about half a second after a stop.
     */
    private boolean flashing = false;
    /**
     * The flash thread keeps looping only while it is the thread stored here; stopFlashing sets it
     * to null and startFlashing replaces it, and either makes a running thread leave its loop.
     */
    private volatile Thread flashThread = null;
    /**
     * Toggled by the flash thread between -1 and flashSelectedColumn every half second; the card
     * is drawn highlighted only while it holds the pile, which produces the blink.
     */
    private volatile int flashColumn = 0;
    /**
     * Pile and row of the card that was selected when the flash thread began, the first card of a
     * pair; both go back to 0 when that thread ends.
     */
    private volatile int flashSelectedColumn = 0, flashSelectedLevel = 0;
    /**
     * Enables undo on the right soft key; set by every draw, king removal and pair removal, and
     * cleared only by deal.
     */
    protected boolean canUndo = false;
    /**
     * Set by a key press during a flash so the flash thread repaints on its next 100 ms tick
     * instead of waiting for the half-second toggle.
     */
    private boolean repaintPending = false;
    /**
     * Set when the stock runs out for the third time or checkWin finds the table cleared; moves,
     * draws and plays are ignored until * deals again.
     */
    public boolean gameOver = false;
    public int phase = 1;
    /**
     * The single face-up card taken from the stock (pile 8), or null; the next draw pushes it onto
     * the waste.
     */
    protected Vector drawnCard;

    //-----Stock pile (face-down cards, 1D Vector)-----//
    protected Vector stock = new Vector(28);

    //-----Waste pile; the drawn card is moved here when the next one is drawn-----//
    protected Vector waste = new Vector(28);
    /**
     * Set after a match, or when a flashed card's slot empties, while the flash thread may still
     * be running; keyPressed ignores the play key while this and flashing are both true, and the
     * thread clears it when it ends.
     */
    private boolean matchedWhileFlashing = false;

    //Undo information
    protected int undoType = 0; // 0 undo not available, 1 cards removed from table, 2 card drawn from stock, 3 waste recycled to stock
    //if undoType == 1...
    protected int undoFromRow = 0;
    /**
     * Origin of removed cards: undoFromRow/Level is the selected card, undoToRow/Level its
     * partner; rows 8 and 9 mean the drawn card and the waste top, and undoToRow 20 marks a king
     * removed alone.
     */
    protected int undoFromLevel = 0;
    protected int undoToRow = 0;
    protected int undoToLevel = 0;
    protected int spare = 0;
    /**
     * Whether a drawn card existed before the last draw; undo types 2 and 3 use it to decide
     * whether a card comes back into drawnCard.
     */
    protected boolean hadDrawnCard = false;
    /**
     * Cards taken by the last king or pair removal, put back by undo type 1; secondRemoved is not
     * used for a king.
     */
    protected Vector firstRemoved = null;
    protected Vector secondRemoved = null;
    /**
     * Bottom of the area undo repaints for its message: height minus (bottomBarHeight - 2), which
     * with bottomBarHeight 15 is 13 pixels above the bottom, where drawMessageBox's box ends.
     */
    protected int messageBandY = 0;
    /**
     * Set only by undo's message; the next paint of screen 2 that shows the message clears it and
     * then erases the message after 1.5 seconds.
     */
    protected boolean messagePending = false;
    protected boolean undoActive = false;
    /**
     * Layout sizes in pixels: rowStep is the vertical step between overlapping pyramid rows, and
     * bottomBarHeight the soft-key strip. The constructor enlarges all of them unless the
     * trial-over screen is shown.
     */
    private static int rowStep = 12;
    private static int cardWidth = 19, cardHeight = 20;
    private static int bottomBarHeight;
    private static int levelGap = 0;


    /**
     * Loads the menu images, then either stops at the trial-over screen or builds the menu,
     * switches to the larger card layout and deals a first table.
     */
    public CardGameCanvas(Pyramid pyramid, Display display, String gameMode) {
        this.display = display;
        this.pyramid = pyramid;
        this.gameMode = gameMode;

        // A failed load only prints the error, so background stays null.
        try {
            background = Image.createImage("/menu_back.png");
        } catch (IOException e) {
            System.out.println("Image IO " + e.toString() + "\n");
        }

        if (getWidth() != 96) {
            try {
                menuWords = Image.createImage("/menu_words.png");
            } catch (IOException e) {
                System.out.println("Image IO " + e.toString() + "\n");
            }
        }

        // compareTo returns 0 only for an exact match, so any other mode builds the menu and
        // deals.
        if (gameMode.compareTo("Trial over") == 0) {
            screen = 22;
        } else {

            menuItems.addElement("New game");
            menuItems.addElement("View statistics");
            menuItems.addElement("Highscores");
            menuItems.addElement("Set background");
            menuItems.addElement("Keys help");
            menuItems.addElement("Rules");
            menuItems.addElement("About");
            levelGap = 3;
            bottomBarHeight = 15;
            rowStep = 18;
            cardWidth = 25;
            cardHeight = 30;

            // messageBandY = height - (15 - 2), the line where drawMessageBox's box ends.
            messageBandY = getHeight();
            messageBandY -= bottomBarHeight - 2;

            // deal leaves screen at 2, so the starting screen has to be set after it.
            deal();
            screen = 14;
        }
    }

    /**
     * Handles every key on every screen; the current screen code decides what a key does. Several
     * keycodes map to each direction so number keys and navigation keys both work. -5 plays on the
     * table but selects elsewhere, and on the Nokia FullCanvas -6 and -7 are the left and right
     * soft keys.
     */
    protected void keyPressed(int keyCode) {

        // While a card is flashing, let the flash thread repaint on its next tick
        if (flashing) {
            repaintPending = true;
        }
        // matchedWhileFlashing lasts only while the flash thread of the last match runs; once that
        // thread has stopped, the next key clears it.
        if (!flashing && matchedWhileFlashing) {
            matchedWhileFlashing = false;
        }

        // User wants to move up: in the menu, or from the bottom row back to the pyramid
        if (keyCode == KEY_NUM2 || keyCode == 1 || keyCode == -10 || keyCode == -1) {
            // Screens 23 and 24 are the main and in-game menus; the highlight wraps from the first
            // row to the last.
            if (screen == 23 || screen == 24) {
                if (menuIndex == 0) {
                    menuIndex = menuItems.size() - 1;
                } else {
                    menuIndex--;
                }
                repaint();
            }
            // From the stock, drawn card or waste, up goes back into the pyramid: selectedPile
            // becomes -1 so the search below starts at pile 0 and stops on the first pile with a
            // playable card. Pile 7, the stock, always qualifies, so the loop ends even on an
            // empty pyramid.
            if (screen == 2 && selectedPile > 6 && !gameOver) {
                selectedPile = -1;
                int found = 0;
                gameOver = checkWin();
                while (found == 0 && !gameOver) {
                    if (selectedPile == 9) {
                        selectedPile = 0;
                    } else {
                        selectedPile = selectedPile + 1;
                    }
                    selectedLevel = 6;

                    // *user right now is in tableau*
                    if (selectedPile < 7) {
                        // Scans pile i from row 6 upwards; once level drops below i the pile has
                        // no more slots. A non-null card is taken when it is on row 6 or both
                        // cards below it are gone. For pile 6 only level 6 is tested, where the
                        // check stops at level == 6, so index 7 is never read. Example: with
                        // [2][6] gone but [3][6] present, [2][5] is covered and pile 2 is skipped.
                        for (int level = selectedLevel; level >= 0; level--) {
                            if (selectedPile > level) {
                                level = -1;
                            } else if (tableau[selectedPile][level] != null) {
                                if (level == 6 || (tableau[selectedPile][level + 1] == null && tableau[selectedPile + 1][level + 1] == null)) {
                                    found = 1;
                                    selectedLevel = level;
                                    level = -1;
                                }
                            }
                        }
                    } else if (selectedPile == 9 && waste.size() != 0) {
                        found = 1;
                    } else if (selectedPile == 8 && drawnCard != null) {
                        found = 1;
                    } else if (selectedPile == 7) {
                        found = 1;
                    }
                }
                repaint();
            }
        } else if (keyCode == KEY_NUM4 || keyCode == 2 || keyCode == -13 || keyCode == -3) {
            // User wants to move focus left
            // *game screen and not game over*
            if (screen == 2 && !gameOver) {
                // Same search as the up key, run backwards: pile 0 and -1 wrap to 9. So with no
                // selection, an empty waste and no drawn card, the first stop is the stock.
                int found = 0;
                gameOver = checkWin();
                while (found == 0 && !gameOver) {
                    // wrap around from the first tableau pile to the waste pile
                    if (selectedPile == 0 || selectedPile == -1) {
                        selectedPile = 9;
                    } else {
                        selectedPile = selectedPile - 1;
                    }

                    selectedLevel = 6;
                    // *user right now is in tableau*
                    if (selectedPile < 7) {
                        for (int level = selectedLevel; level >= 0; level--) {
                            if (selectedPile > level) {
                                level = -1;
                            } else if (tableau[selectedPile][level] != null) {
                                if (level == 6 || (tableau[selectedPile][level + 1] == null && tableau[selectedPile + 1][level + 1] == null)) {
                                    found = 1;
                                    selectedLevel = level;
                                    level = -1;
                                }
                            }
                        }
                // *user right now is in wastepile in which there are cards*
                    } else if (selectedPile == 9 && waste.size() != 0) {
                        found = 1;
                // *user right now is on the drawn card*
                    } else if (selectedPile == 8 && drawnCard != null) {
                        found = 1;
                // *user right now is in stockpile*
                    } else if (selectedPile == 7) {
                        found = 1;
                    }
                }
                repaint();
            }
        }

        if (keyCode == KEY_NUM5) {
            // User wants to stop flashing
            if (screen == 2 && !gameOver && flashing) {
                // 5 only cancels a flash in progress; the selection stays where it is.
                stopFlashing();
            }
        } else if (keyCode == KEY_NUM6 || keyCode == 5 || keyCode == -12 || keyCode == -4) {
            // User wants to move focus to right side
            if (screen == 2 && !gameOver) {
                int found = 0;
                gameOver = checkWin();
                while (found == 0 && !gameOver) {
                    // wrap around from the waste pile to the first tableau pile
                    if (selectedPile == 9) {
                        selectedPile = 0;
                    } else {
                        selectedPile = selectedPile + 1;
                    }
                    selectedLevel = 6;

                    // *user right now is in tableau*
                    if (selectedPile < 7) {

                        for (int level = selectedLevel; level >= 0; level--) {

                            if (selectedPile > level) {
                                level = -1;
                            } else if (tableau[selectedPile][level] != null) {
                                if (level == 6 || (tableau[selectedPile][level + 1] == null && tableau[selectedPile + 1][level + 1] == null)) {
                                    found = 1;
                                    selectedLevel = level;
                                    level = -1;
                                }
                            }
                        }

                        // *user right now is in wastepile in which there are cards*
                    } else if (selectedPile == 9 && waste.size() != 0) {
                        found = 1;

                        // *user right now is on the drawn card*
                    } else if (selectedPile == 8 && drawnCard != null) {
                        found = 1;

                        // *user right now is in stockpile*
                    } else if (selectedPile == 7) {
                        found = 1;
                    }
                }
                repaint();
            }
        } else if (keyCode == KEY_NUM8 || keyCode == 6 || keyCode == -11 || keyCode == -2) {
            // User wants to move down: in the menu, or from the pyramid to the stock
            if (screen == 23 || screen == 24) {
                if (menuIndex == menuItems.size() - 1) {
                    menuIndex = 0;
                } else {
                    menuIndex++;
                }
                repaint();
            }
            // Any pyramid selection, or none (-1), jumps straight to the stock.
            if (screen == 2 && selectedPile < 7 && !gameOver) {
                selectedPile = 7;
                repaint();
            }
        } else if (keyCode == KEY_NUM9) {
            // User wants to draw a card from the stock
            if (screen == 2 && !gameOver) {
                // 9 draws from anywhere on the table, without moving the selection.
                drawFromStock();
                repaint();
            }
        } else if (keyCode == KEY_POUND || (keyCode == -5 && screen == 2)) {
            // User wants to play the selected card
            if (screen == 2 && selectedPile != -1 && !gameOver && (!flashing || !matchedWhileFlashing)) {
                // On the stock the play key draws, and any flash in progress is asked to stop.
                if (selectedPile == 7) {
                    drawFromStock();
                    if (flashing) {
                        stopFlashing();
                    }
                } else if (!removeKing()) {
                    if (selectedPile != -1 && !flashing) {
                        startFlashing();
                    } else if (flashing && selectedPile == flashSelectedColumn) {
                        stopFlashing();
                    } else if (!matchFlashedPair()) {
                        // pauseAndClear sleeps on the key-handling thread, so further keys wait
                        // those two seconds.
                        message = "Does not total 13. Click 5 to stop flashing.";
                        pauseAndClear(2000);
                    }
                }

                repaint();
            }
        } else if (keyCode == KEY_STAR) {
            // Deals a new table for 52 from the bank. With less than 52 left the bank becomes 98,
            // the same as a fresh 150 less this deal; for example a bank of 40 shows the broke
            // message and continues at 98.
            if ((screen == 2 || screen == 19) && gameOver) {
                // Deal a new table

                if ((bank - 52) >= 0) {
                    bank = bank - 52;
                } else {
                    message = "You are broke! Resetting bank...";
                    pauseAndClear(2000);
                    bank = 98;
                }
                deal();
                repaint();
            } else if (screen == 2 && !gameOver) {
                // *user right now is in stockpile*
                if (selectedPile == 7) {
                    drawFromStock();

                    if (flashing == true) {
                        stopFlashing();
                    }
                    repaint();
                } else {
                    // *nothing in selected slot*
                    if (selectedPile == -1) {
                        message = "Select a card to play";
                        pauseAndClear(2000);
                    } else if (removeKing()) {
                        repaint();
                    } else if (autoMatch()) {
                        repaint();
                    } else {
                        message = "Could not find a card to make 13.";
                        pauseAndClear(2000);
                    }
                }
            }
        } else if (keyCode == -6 || (keyCode == -5 && screen != 25 && screen != 2 && screen != 26 && screen != 28 && screen != 29)) {
            // User pressed select
            // Key -5 plays cards on screen 2 and does not reach this branch on screens 25, 26, 28
            // or 29, so there only -6 answers. On 28 it confirms quitting; on 29 it confirms
            // starting over.
            if (screen == 28) {
                // Yes on the quit confirmation.
                pyramid.quitApp();
            } else if (screen == 29) // Start a new game after confirmation
            {
                // Confirmed new game: resetBankAndDeal starts the bank at 150 and charges 52, and
                // highscoreIndex 5 makes the next finished game add a new highscore entry.
                screen = 1;
                pyramid.mode = "g";
                resetBankAndDeal();
                highscoreIndex = 5;
                repaint();
            } else if (screen != 24 && screen != 23) {
                // Open the in-game menu
                menuIndex = 0;
                // previousScreen is what a sub-screen opened from this menu will push into
                // savedScreen; -7 on screen 24 itself always returns to screen 2.
                previousScreen = screen;
                if (!menuItems.contains("Quit")) {
                    menuItems.addElement("Quit");
                }
                if (menuItems.contains("Continue")) {
                    menuItems.removeElement("Continue");
                }

                screen = 24;
                repaint();
            } else {
                // Any menu choice sets the owner's mode to "m" first; New game sets it back to "g"
                // when it deals at once.
                pyramid.mode = "m";
                // Process the menu choices here
                String selected = menuItems.elementAt(menuIndex).toString();
                // Choices are told apart by their label text, so a renamed item needs the matching
                // string here.
                if (selected.compareTo("Keys help") == 0) {
                    pyramid.showInfoScreen("Keys help", screen);
                } else if (selected.compareTo("About") == 0) {
                    pyramid.showInfoScreen("About", screen);
                } else if (selected.compareTo("Rules") == 0) {
                    pyramid.showInfoScreen("Rules", screen);
                } else if (selected.compareTo("Undo") == 0) {
                    undo();
                } else if (selected.compareTo("Highscores") == 0) {
                    // Sub-screens push the two-deep history, so -7 there returns to this menu and
                    // then the menu's own Back returns to the table.
                    savedScreen = previousScreen;
                    previousScreen = screen;
                    screen = 90;
                    repaint();
                } else if (selected.compareTo("View statistics") == 0) {
                    savedScreen = previousScreen;
                    previousScreen = screen;
                    screen = 91;
                    repaint();
                } else if (selected.compareTo("View score") == 0) {
                    savedScreen = previousScreen;
                    previousScreen = screen;
                    screen = 92;
                    repaint();
                } else if (selected.compareTo("Set background") == 0) {
                    savedScreen = previousScreen;
                    previousScreen = screen;
                    pyramid.showBackgroundMenu();
                } else if (selected.compareTo("Continue") == 0) {

                    // Themes below themeCount load their table image and card backs only while
                    // tableBackground is still null, so only once; themes 4 to 9 reload just the
                    // two card backs each time.
                    if (theme < themeCount && tableBackground == null) {
                        if (theme == 0) {
                            tableBackground = pyramid.loadImage("/water_back.png");
                            cardImage = pyramid.loadImage("/water_card.png");
                            cardImageSelected = pyramid.loadImage("/water_card2.png");
                        } else if (theme == 1) {
                            tableBackground = pyramid.loadImage("/pattern_back.png");
                            cardImage = pyramid.loadImage("/pattern_card.png");
                            cardImageSelected = pyramid.loadImage("/pattern_card2.png");
                        } else if (theme == 2) {
                            tableBackground = pyramid.loadImage("/greenwaves_back.png");
                            cardImage = pyramid.loadImage("/greenwaves_card.png");
                            cardImageSelected = pyramid.loadImage("/greenwaves_card2.png");
                        } else if (theme == 3) {
                            tableBackground = pyramid.loadImage("/menu_back.png");
                            cardImage = pyramid.loadImage("/menu_card.png");
                            cardImageSelected = pyramid.loadImage("/menu_card2.png");
                        }
                    } else if (theme == 4) {
                        cardImage = pyramid.loadImage("/green_card.png");
                        cardImageSelected = pyramid.loadImage("/green_card2.png");
                    } else if (theme == 5) {
                        cardImage = pyramid.loadImage("/blue_card.png");
                        cardImageSelected = pyramid.loadImage("/blue_card2.png");
                    } else if (theme == 6) {
                        cardImage = pyramid.loadImage("/purple_card.png");
                        cardImageSelected = pyramid.loadImage("/purple_card2.png");
                    } else if (theme == 7) {
                        cardImage = pyramid.loadImage("/red_card.png");
                        cardImageSelected = pyramid.loadImage("/red_card2.png");
                    } else if (theme == 8) {
                        cardImage = pyramid.loadImage("/orange_card.png");
                        cardImageSelected = pyramid.loadImage("/orange_card2.png");
                    } else if (theme == 9) {
                        cardImage = pyramid.loadImage("/yellow_card.png");
                        cardImageSelected = pyramid.loadImage("/yellow_card2.png");
                    }


                    pyramid.showResume();
                    repaint();
                } else if (selected.compareTo("New game") == 0) {

                    // Same loading as Continue, but themes 0 to 3 load their images only from the
                    // main menu (screen 23); from the in-game menu they fall into the else branch,
                    // which has nothing for them.
                    if (screen == 23 && theme < themeCount && tableBackground == null) {
                        if (theme == 0) {
                            tableBackground = pyramid.loadImage("/water_back.png");
                            cardImage = pyramid.loadImage("/water_card.png");
                            cardImageSelected = pyramid.loadImage("/water_card2.png");
                        } else if (theme == 1) {
                            tableBackground = pyramid.loadImage("/pattern_back.png");
                            cardImage = pyramid.loadImage("/pattern_card.png");
                            cardImageSelected = pyramid.loadImage("/pattern_card2.png");
                        } else if (theme == 2) {
                            tableBackground = pyramid.loadImage("/greenwaves_back.png");
                            cardImage = pyramid.loadImage("/greenwaves_card.png");
                            cardImageSelected = pyramid.loadImage("/greenwaves_card2.png");
                        } else if (theme == 3) {
                            tableBackground = pyramid.loadImage("/menu_back.png");
                            cardImage = pyramid.loadImage("/menu_card.png");
                            cardImageSelected = pyramid.loadImage("/menu_card2.png");
                        }
                    } else {
                        if (theme == 4) {
                            cardImage = pyramid.loadImage("/green_card.png");
                            cardImageSelected = pyramid.loadImage("/green_card2.png");
                        }
                        if (theme == 5) {
                            cardImage = pyramid.loadImage("/blue_card.png");
                            cardImageSelected = pyramid.loadImage("/blue_card2.png");
                        } else if (theme == 6) {
                            cardImage = pyramid.loadImage("/purple_card.png");
                            cardImageSelected = pyramid.loadImage("/purple_card2.png");
                        } else if (theme == 7) {
                            cardImage = pyramid.loadImage("/red_card.png");
                            cardImageSelected = pyramid.loadImage("/red_card2.png");
                        } else if (theme == 8) {
                            cardImage = pyramid.loadImage("/orange_card.png");
                            cardImageSelected = pyramid.loadImage("/orange_card2.png");
                        } else if (theme == 9) {
                            cardImage = pyramid.loadImage("/yellow_card.png");
                            cardImageSelected = pyramid.loadImage("/yellow_card2.png");
                        }
                    }


                    // Deals at once, with the bank set to 98, when there is no game to resume and
                    // the choice came from the main menu or fromMenu is set; otherwise screen 29
                    // asks first.
                    if (!menuItems.contains("Continue") && (screen != 24 || fromMenu)) {
                        bank = 98;
                        deal();
                        pyramid.mode = "g";
                    } else {
                        // Ask for confirmation before the running game is lost
                        savedScreen = previousScreen;
                        previousScreen = screen;
                        screen = 29;
                    }
                    repaint();
                } else if (selected.compareTo("Quit") == 0) // Ask a confirming question
                {
                    // Quit always asks first; screen 28 answers Yes with -6 and No with -7.
                    savedScreen = previousScreen;
                    previousScreen = screen;
                    screen = 28;
                    repaint();
                }
            }
        } else if (keyCode == -7) {
            // On the table the right soft key undoes when an undo is recorded and the game is
            // running, and otherwise opens the keys help, matching the label drawTable shows.
            if (screen == 2) {
                if (canUndo && !gameOver) {
                    undo();
                } else {
                    // Display the keys help screen
                    pyramid.showInfoScreen("Keys help", screen);
                }
            } else if (screen == 28 || screen == 29 || screen == 39 || screen == 90 || screen == 91 || screen == 92) {
                // Back from a confirmation or list screen pops the two-deep history.
                screen = previousScreen;
                previousScreen = savedScreen;
                repaint();
                System.gc();
            } else if (screen == 24) {
                screen = 2;
                repaint();
            } else if (screen == 23) {
                // Right soft key on the main menu asks to quit; previousScreen becomes 23, so No
                // returns to the main menu.
                previousScreen = screen;
                screen = 28;
                repaint();
            }
        }

    } // KeyPressed()


    /**
     * Draws the screen chosen by screen. Some codes act before drawing: 1 and 19 deal (19 also
     * restores a saved game), 20 saves and goes back to previousScreen, and 21 goes back to
     * savedScreen. Whatever code results is drawn by the checks that follow in the same pass.
     */
    public void paint(Graphics g) {
        // Clear the area we are repainting
        g.fillRect(0, 0, getWidth(), getHeight());
        // Set the current drawing color to black
        g.setColor(0, 0, 0);
        g.setFont(boldMonospaceSmall);

        // Make sure the background is getting drawn.
        fillBackground(g);

        // 21 paints the background again and switches to savedScreen, which the later checks in
        // this pass then draw.
        if (screen == 21) {
            fillBackground(g);
            screen = savedScreen;
        }

        // deal resets every game field and sets screen 2 before restoreGame runs; a failed restore
        // leaves screen 11.
        if (screen == 19) {
            deal();
            try {
                pyramid.restoreGame();
            } catch (Exception e) {
                screen = 11;
            }
            //-----A restored game goes straight to the table-----//

            if (screen == 24 || screen == 23) {
                screen = 2;
            }
        }

        // Saving: screen goes back to previousScreen first, so the rest of this paint draws that
        // screen; any failure only asks the owner to show an empty message.
        if (screen == 20 && screen != 23) {
            try {
                screen = previousScreen;
                pyramid.saveGame();
                Pyramid.closeRecordStore();
            } catch (RecordStoreException e) {
                pyramid.showMessage("");
            } catch (Exception e) {
                pyramid.showMessage("");
            }
        }

        if (screen == 22) {
            g.drawString("Trial period", getWidth() / 2, 12, Graphics.HCENTER | Graphics.TOP);
            g.drawString("is over.", getWidth() / 2, 32, Graphics.HCENTER | Graphics.TOP);
        }

        if (screen == 23 || screen == 24) {
            drawMenu(g);
        }

        if (screen == 25) {
            drawSplash(g);
        }
        // Screen 1 deals; deal sets screen to 2, so the table check just below draws the new table
        // in this same paint.
        if (screen == 1) {
            deal();
        }

        if (screen == 2 || screen == 30) {
            drawTable(g);
        }

        if (screen == 2 && message != null) {
            if (messageTitle == null) {
                messageTitle = "Info";
            }

            // Show the message; a pending one is erased after 1.5s
            drawMessageBox(g, message, messageTitle);
            // The first paint that shows undo's pending message clears the flag and then erases
            // the message itself, sleeping 1.5 seconds inside paint.
            if (messagePending) {
                messagePending = false;
                pauseAndClear(1500);
            }
        }

        // On the menus a leftover message is shown unless it is the game-over or win text, which
        // belong to the table.
        if ((screen == 23 || screen == 24) && message != null && !message.startsWith("Game over. You removed ") && !message.startsWith("Congratulations, you won! Click * to deal a new table.")) {
            if (messageTitle == null) {
                messageTitle = "Info";
            }
            drawMessageBox(g, message, messageTitle);
        }

        if (screen == 28) // Ask if they want to quit.  Yes or No?
        {
            drawMenu(g);
            messageTitle = "Info";
            drawMessageBox(g, "Quit Yes/No?", messageTitle);
        }
        if (screen == 30) {
            messageTitle = "Info";
            drawMessageBox(g, "You won!", messageTitle);
        }

        // The wording depends on where the confirmation came from: previousScreen 23 is the main
        // menu and savedScreen 30 the won-game screen. With fromMenu set no question is asked and
        // a new table is dealt.
        if (screen == 29) {
            drawMenu(g);
            messageTitle = "Info";
            if (!fromMenu) {
                if (previousScreen == 23) {
                    drawMessageBox(g, "Your saved game will be lost and your bank set back to 150. Continue?", messageTitle);
                } else if (savedScreen == 30) {
                    drawMessageBox(g, "The game you won will be lost and your bank set back to 150. Continue?", messageTitle);
                } else {
                    drawMessageBox(g, "Your current game will be lost and your bank set back to 150. Continue?", messageTitle);
                }
            } else {
                deal();
                screen = 1;
                repaint();
            }
        }

        if (screen == 12) {
            drawMessageBox(g, "One undo per move.", "Info");
        }
        if (screen == 13) {
            drawMessageBox(g, "Wait.", "Info");
        }
        // Shows at most five entries even if the lists hold more, each as rank, bank and date; 10
        // as the unboxed row means no row is drawn without its box.
        if (screen == 90) {
            int count = 5;
            if (highscoreValues.size() < 5) {
                count = highscoreValues.size();
            }
            String[] lines = new String[count];
            for (int i = 0; i < count; i++) {
                lines[i] = (i + 1) + ".  " + highscoreValues.elementAt(i).toString() + "  " + highscoreDates.elementAt(i).toString();
            }
            drawListScreen(g, lines, 10);
        }
        // Statistics are drawn as four centred lines through the same list layout.
        if (screen == 91) {
            String[] lines = new String[4];
            lines[0] = "Vegas Bank: $" + bank;
            lines[1] = "Win streak: " + winStreak;
            lines[2] = "Games won: " + gamesWon;
            lines[3] = "Games lost: " + gamesLost;
            drawListScreen(g, lines, 10);
        }

    }


    /**
     * Draws a two-pixel diagonal in the table colour from (x1 - 1, y - 1) to (x1, y), overwriting
     * one corner pixel of an empty slot, then restores black.
     */
    public void drawSlash(Graphics g, int x1, int y) {
        setThemeColor(g);

        g.drawLine(x1 - 1, y - 1, x1, y);

        // Set the current drawing color to black
        g.setColor(0, 0, 0);

    }

    /**
     * Draws a white card face with its rank at the top left and the suit image 14 pixels in, then
     * a one-pixel outline whose four lines stop one pixel short of each corner, leaving the
     * corners cut. cardPos is a one-row array holding x at [0][0] and y at [0][1]; hgt is the card
     * height.
     */
    public void drawFaceUpCard(Graphics g, int[][] cardPos, Vector card, int hgt) {

        g.setColor(255, 255, 255);
        g.fillRect(cardPos[0][0], cardPos[0][1] + 1, cardWidth, hgt - 1);
        g.setColor(0, 0, 0);
        int rankX;
        // A two-digit 10 starts at the left edge instead of 2 pixels in, and its digits are drawn
        // separately 7 pixels apart so both fit before the suit image at x + 14.
        if (deck.getRank(card).compareTo("10") == 0) {
            rankX = 0;
        } else {
            rankX = 2;
        }
        if (deck.getRank(card).compareTo("10") == 0) {
            g.drawString("1", rankX + cardPos[0][0], 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
            g.drawString("0", rankX + cardPos[0][0] + 7, 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(deck.getSuitImage(card), cardPos[0][0] + 14, cardPos[0][1] + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(deck.getRank(card), rankX + cardPos[0][0], 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(deck.getSuitImage(card), cardPos[0][0] + 14, cardPos[0][1] + 2, Graphics.TOP | Graphics.LEFT);
        }

        g.drawLine(cardPos[0][0] + 1, cardPos[0][1], cardPos[0][0] + cardWidth - 1 - 1, cardPos[0][1]);
        g.drawLine(cardPos[0][0] + 1, cardPos[0][1] + hgt, -1 + cardPos[0][0] + cardWidth - 1, cardPos[0][1] + hgt);
        g.drawLine(cardPos[0][0], cardPos[0][1] + 1, cardPos[0][0], -1 + cardPos[0][1] + hgt);
        g.drawLine(cardPos[0][0] + cardWidth - 1, cardPos[0][1] + 1, cardPos[0][0] + cardWidth - 1, -1 + cardPos[0][1] + hgt);
        g.setColor(255, 255, 255);

        // Set the current drawing color to black
        g.setColor(0, 0, 0);

    }

    /** Draws a highlighted card (white on black) */
    public void drawHighlightedCard(Graphics g, int[][] cardPos, Vector card, int hgt) {
        // Set the current drawing color to black
        g.setColor(0, 0, 0);
        // Unlike the face-up card, the black fill starts at y and covers the full height, and the
        // suit comes from getInvertedSuitImage to match the white text.
        g.fillRect(cardPos[0][0], cardPos[0][1], cardWidth, hgt);

        g.setColor(255, 255, 255);
        int rankX;
        if (deck.getRank(card).compareTo("10") == 0) {

            rankX = 0;
        } else {
            rankX = 2;
        }

        if (deck.getRank(card).compareTo("10") == 0) {
            g.drawImage(deck.getInvertedSuitImage(card), cardPos[0][0] + 14, cardPos[0][1] + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("1", rankX + cardPos[0][0], 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
            g.drawString("0", rankX + cardPos[0][0] + 7, 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(deck.getRank(card), rankX + cardPos[0][0], 2 + cardPos[0][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(deck.getInvertedSuitImage(card), cardPos[0][0] + 14, cardPos[0][1] + 2, Graphics.TOP | Graphics.LEFT);
        }

        // Set the current drawing color to black
        g.setColor(0, 0, 0);

        g.drawLine(cardPos[0][0] + 1, cardPos[0][1], cardPos[0][0] + cardWidth - 1 - 1, cardPos[0][1]);
        g.drawLine(cardPos[0][0] + 1, cardPos[0][1] + hgt, -1 + cardPos[0][0] + cardWidth - 1, cardPos[0][1] + hgt);
        g.drawLine(cardPos[0][0], cardPos[0][1] + 1, cardPos[0][0], -1 + cardPos[0][1] + hgt);
        g.drawLine(cardPos[0][0] + cardWidth - 1, cardPos[0][1] + 1, cardPos[0][0] + cardWidth - 1, -1 + cardPos[0][1] + hgt);
        g.setColor(255, 255, 255);

        // Set the current drawing color to black
        g.setColor(0, 0, 0);

    }

    /** Draws entire playfield */
    private void drawTable(Graphics g) {
        // Set the theme color
        setThemeColor(g);
        // Draw background
        g.fillRect(0, 0, getWidth(), getHeight());
        // Set the current drawing color to black
        g.setColor(0, 0, 0);

        // Only themes 0 to 3 have a table image; the other themes show just the colour set by
        // setThemeColor.
        if (theme < themeCount) {
            g.drawImage(tableBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // x of the apex card, centred; row j starts cardWidth / 2 further left and its cards step
        // cardWidth - 1 to the right. With width 176 and cardWidth 25 the apex is at 75 and row 6
        // runs from 75 - 72 = 3 to 3 + 6 * 24 = 147.
        int cardX = (getWidth() - cardWidth) / 2;
        int cardY = 0;
        int lastLevel = 0;
        // On short screens find the lowest occupied row so the pyramid can be compressed
        if (getHeight() < 128) {
            // lastLevel ends as the lowest row still holding a card, or 0 when only the apex is
            // left; setting k to 0 ends the outer scan after the row being checked.
            for (int k = 6; k > 0; k--) {
                for (int i = 0; i < 7; i++) {
                    if (tableau[i][k] != null) {
                        lastLevel = k;
                        k = 0;
                    }
                }
            }
        }
        // maxLen is how many rows fit a full card height apart: the height left after the
        // overlapped rows, two card heights and 2 pixels, divided by the extra each full row needs
        // (cardHeight - rowStep, 12 with the default sizes). It can be negative and is only used
        // below 128 pixels.
        int maxLen = (getHeight() - (lastLevel * rowStep) - (2 * cardHeight) - 2) / (cardHeight - rowStep);

        // Screens 128 pixels or taller always overlap rows by rowStep. On shorter screens the
        // first lastLevel - maxLen rows overlap and the rest are a full card apart, so a thinning
        // pyramid overlaps less. Example, height 120 and lastLevel 2: maxLen = (120 - 36 - 60 - 2)
        // / 12 = 1, so rows 0, 1 and 2 sit at y 0, 18 and 48.
        for (int j = 0; j < 7; j++) {
            if (getHeight() >= 128) {
                cardY = j * rowStep;
            } else if (maxLen + j < lastLevel) {
                cardY = j * rowStep;
            } else if (lastLevel > maxLen) {
                int diff = lastLevel - maxLen;
                cardY = diff * rowStep + (j - diff) * cardHeight;
            } else {
                cardY = j * cardHeight;
            }

            // Draw the cards of this row
            for (int i = 0; i < 7; i++) {
                int cardX2 = cardX - (j * (cardWidth / 2)) + (i * (cardWidth - 1));
                // Only draw visible cards
                if (tableau[i][j] != null) {
                    // The flashing card is highlighted only in the half-second phases when
                    // flashColumn holds its pile; the selected card stays highlighted unless it is
                    // on the flashing pile, so that card blinks instead.
                    int[][] cardPos = new int[1][2];
                    cardPos[0][0] = cardX2;
                    cardPos[0][1] = cardY;

                    //-----If it's flashing now------//
                    if (flashing && flashColumn == i && flashSelectedLevel == j) {
                        drawHighlightedCard(g, cardPos, tableau[i][j], cardHeight);
                    } else if (selectedPile != -1 && i == selectedPile && j == selectedLevel && (flashSelectedColumn != i || !flashing)) {
                        drawHighlightedCard(g, cardPos, tableau[i][j], cardHeight);
                    } else {
                        drawFaceUpCard(g, cardPos, tableau[i][j], cardHeight);
                    }
                }
            } // end for loop: draw cards

        } // end for loop: rows
        // The bottom row holds the stock, drawn card and waste slots, 4 pixels apart and centred:
        // on a 176-wide screen with cardWidth 25 they start at x 46, 75 and 104, all cardHeight +
        // bottomBarHeight + 1 above the bottom.
        if ((selectedPile == 7 && stock.size() > 0) || (selectedPile == 7 && stock.size() == 0 && waste.size() > 1 && !pyramid.colorDisplay)) {
            drawStockSlot(g, true);
        } else if (stock.size() > 0) {
            drawStockSlot(g, false);
        } else // Draw the empty stock slot
        {
            if (selectedPile == 7) {
                drawEmptySlot(g, (getWidth() - 8 - (3 * cardWidth)) / 2, getHeight() - cardHeight - bottomBarHeight - 1, true);
            } else {
                drawEmptySlot(g, (getWidth() - 8 - (3 * cardWidth)) / 2, getHeight() - cardHeight - bottomBarHeight - 1, false);
            }
        }
        //-----Draw the drawn card-----//
        if (drawnCard != null) {
            //draw card
            int x = (((getWidth() - 8 - (3 * cardWidth)) / 2) + 4) + cardWidth;
            int y = (getHeight() - cardHeight - bottomBarHeight - 1);
            int[][] cardPos = new int[1][2];
            cardPos[0][0] = x;
            cardPos[0][1] = y;

            // The drawn card and the waste top use the same highlight rule as the pyramid, with
            // flashColumn 8 or 9 marking the blinking phase.
            if ((selectedPile == 8 && (flashSelectedColumn != selectedPile || !flashing))) {
                //-----If the pile 8 is selected and not the flashing one------//
                drawHighlightedCard(g, cardPos, drawnCard, cardHeight);
            } else if (flashColumn == 8 && flashing) {
                //-----If half of matching cards are flashing now------//
                drawHighlightedCard(g, cardPos, drawnCard, cardHeight);
            } else {
                drawFaceUpCard(g, cardPos, drawnCard, cardHeight);
            }

        } else {
            int x = (((getWidth() - 8 - (3 * cardWidth)) / 2) + 4) + cardWidth;
            int y = (getHeight() - cardHeight - bottomBarHeight - 1);
            if (selectedPile == 8) {
                drawEmptySlot(g, x, y, true);
            } else {
                drawEmptySlot(g, x, y, false);
            }
        }
        //-----Draw waste pile card-----//
        if (waste.size() > 0) {
            //draw card

            int x = (((getWidth() - 8 - (3 * cardWidth)) / 2) + 8) + (2 * cardWidth);
            int y = (getHeight() - cardHeight - bottomBarHeight - 1);
            int[][] cardPos = new int[1][2];
            cardPos[0][0] = x;
            cardPos[0][1] = y;


            //-----If the pile 9 is selected and not the flashing one------//
            if (selectedPile == 9 && (flashSelectedColumn != selectedPile || !flashing)) {
                // Only the last card of the waste, its top, is shown or can be played.
                drawHighlightedCard(g, cardPos, (Vector) waste.elementAt(waste.size() - 1), cardHeight);
            } else if (flashColumn == 9 && flashing) {
                //-----If half of matching cards are flashing now------//
                drawHighlightedCard(g, cardPos, (Vector) waste.elementAt(waste.size() - 1), cardHeight);
            } else {
                drawFaceUpCard(g, cardPos, (Vector) waste.elementAt(waste.size() - 1), cardHeight);
            }
        } else {
            int x = (((getWidth() - 8 - (3 * cardWidth)) / 2) + 8) + (2 * cardWidth);
            int y = (getHeight() - cardHeight - bottomBarHeight - 1);
            if (selectedPile == 9) {
                drawEmptySlot(g, x, y, true);
            } else {
                drawEmptySlot(g, x, y, false);
            }
        }

        // The score box sits at the top left, as wide as the "Score:" label plus 4 and two font
        // lines tall; the number goes on the second line.
        String msg = "Score:";
        int labelWidth = g.getFont().stringWidth(msg);
        int labelHeight = g.getFont().getHeight() * 2;
        if ("en".compareTo("zh") == 0) {
            labelWidth = labelWidth - 5;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, labelWidth + 4, labelHeight + 6);
        g.setColor(255, 255, 255);
        g.fillRect(0 + 1, 0 + 1, labelWidth + 4 - 2, labelHeight + 6 - 2);
        g.setColor(0, 0, 0);
        g.drawString(msg, 2, 2, Graphics.TOP | Graphics.LEFT);
        // Centres the number within the label's width plus 2.
        int scoreX;
        scoreX = (labelWidth + 2 - g.getFont().stringWidth(score + "")) / 2;
        g.drawString(score + "", scoreX, g.getFont().getHeight() + 2 + 2, Graphics.TOP | Graphics.LEFT);


        //Erase options area
        g.setColor(255, 255, 255);
        // White soft-key strip with a black line on top, drawn over anything that reaches into it.
        g.fillRect(0, getHeight() - bottomBarHeight, getWidth(), bottomBarHeight);

        g.setColor(0, 0, 0);
        g.drawLine(0, getHeight() - bottomBarHeight, getWidth(), getHeight() - bottomBarHeight);


        int undoSize = g.getFont().stringWidth("Undo");
        int helpSize = g.getFont().stringWidth("Keys help");
        int backSize = g.getFont().stringWidth("Back");

        int linePos = g.getFont().getHeight();
        linePos--;
        // Screen 5 shows only Back; otherwise the right label reads Undo while an undo is
        // available and the game is running, and Keys help otherwise.
        if (screen != 5) {


            g.drawString("Options", 1, getHeight() - linePos, Graphics.TOP | Graphics.LEFT);
            if (canUndo && !gameOver) {
                g.drawString("Undo", getWidth() - undoSize, getHeight() - linePos, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("Keys help", getWidth() - helpSize, getHeight() - linePos, Graphics.TOP | Graphics.LEFT);
            }

        } else {

            g.drawString("Back", getWidth() - backSize, getHeight() - linePos, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts a new table: resets selection, undo, flash, score and message state, restores the
     * core menu items, empties the pyramid, drawn card and piles, and deals 28 cards into the
     * pyramid and the other 24 into the stock. The bank is left unchanged; callers that charge for
     * a deal do it themselves.
     */
    public void deal() {


        // Initialize deck
        deck = new CardDeck();
        // A fresh CardDeck supplies the cards through nextCard. screen is set to 2 here, so paths
        // that deal from another screen end on the table unless they set screen afterwards.
        screen = 2;
        selectedPile = -1;
        selectedLevel = 0;
        flagged = false;
        canUndo = false;
        undoType = 0;
        // Only asks the flash thread to stop; flashing itself is cleared when that thread ends.
        stopFlashing();
        score = 0;
        stockPasses = 0;
        message = null;

        matchedWhileFlashing = false;
        firstRemoved = null;
        secondRemoved = null;
        gameOver = false;

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                tableau[i][j] = null;
            }
        }

        if (!menuItems.contains("New game")) {
            menuItems.addElement("New game");
        }
        if (!menuItems.contains("Keys help")) {
            menuItems.addElement("Keys help");
        }
        if (!menuItems.contains("Rules")) {
            menuItems.addElement("Rules");
        }
        if (!menuItems.contains("About")) {
            menuItems.addElement("About");
        }

        drawnCard = null;
        stock.removeAllElements();
        waste.removeAllElements();
        // Deal the pyramid: tableau[i][j] is the i-th card of row j
        for (int i = 0; i < 7; i++) {
            // Slots fill along each pile first (rows i to 6 of pile i), so pile 0 takes 7 cards
            // and pile 6 one, 28 in all.
            for (int j = 0; j < 7; j++) {
                if (i > j) {
                    tableau[i][j] = null;
                } else {
                    Vector card = deck.nextCard();
                    tableau[i][j] = card;
                }
            }
        }
        // Put the remaining cards in stock
        for (int i = 0; i < 24; i++) {
            // The remaining 52 - 28 = 24 cards go to the stock in deck order; draws take them from
            // the front.
            Vector card = deck.nextCard();
            stock.addElement(card);
        }
    }

    /**
     * Puts the drawn card on the waste and takes the first stock card as the new drawn card,
     * recording undo type 2. When the stock is empty instead, the pass count rises and undo type 3
     * is recorded: the first two times the whole waste returns to the stock, and the third time
     * the game ends and is recorded.
     */
    private void drawFromStock() {
        // Won't try to do anything if all of these are empty, and then keeps the last move's undo
        if (waste.size() != 0 || stock.size() != 0 || drawnCard != null) {
            // Get type ready for undo
            undoType = 2;

            canUndo = true;

            // hadDrawnCard tells undo whether a card must come back off the waste (type 2) or off
            // the end of the stock (type 3).
            if (drawnCard != null) {
                hadDrawnCard = true;
                waste.addElement(drawnCard);
            } else {
                hadDrawnCard = false;
            }

            if (stock.size() != 0) {
                drawnCard = (Vector) stock.elementAt(0);
                stock.removeElementAt(0);
            } else {

                // Any drawn card is already on the waste at this point, so a recycle carries it
                // too, as the last card.
                undoType = 3;
                stockPasses++;

                drawnCard = null;
                if (stockPasses < 3) {
                    // Copying in index order keeps the first card put on the waste at the front,
                    // so the next pass draws the cards in the same order as before.
                    for (int i = 0; i < waste.size(); i++) {
                        stock.addElement(waste.elementAt(i));
                    }
                    waste.removeAllElements();
                    leaveEmptySlots();
                } else {
                    // Reached on the third empty-stock step; the message adds "s" unless exactly
                    // one card was removed.
                    message = "Game over. You removed " + score + " card";
                    if (score != 1) {
                        if ("en".compareTo("zh") != 0) {
                            message += "s";
                        }
                    }
                    message += " from the table. Click * to deal a new table.";
                    gameOver = true;
                    recordGameResult();
                }

            }
        } // if stock, waste, draw pile are not all empty
    }

    /**
     * After a draw or its undo has emptied the drawn slot or the waste, a selection there moves to
     * the stock, and a card flashing there stops, with the play key held off until its flash thread
     * ends, as after a match.
     */
    private void leaveEmptySlots() {
        // The stock is always a valid place for the selection, whatever its size.
        if ((selectedPile == 8 && drawnCard == null) || (selectedPile == 9 && waste.size() == 0)) {
            selectedPile = 7;
        }
        if (flashing && ((flashSelectedColumn == 8 && drawnCard == null) || (flashSelectedColumn == 9 && waste.size() == 0))) {
            stopFlashing();
            matchedWhileFlashing = true;
        }
    }

    /**
     * Fills the whole screen white and leaves black as the drawing colour.
     */
    public void fillBackground(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);

        g.setColor(0, 0, 0);
    }

    /**
     * Draws msg in a box anchored to the bottom-right corner, 13 pixels above the bottom. Words
     * are packed greedily into at most five lines. The current line only moves forward, so a full
     * line is never reopened, and words left over once all five lines are full are not shown.
     */
    protected void drawMessageBox(Graphics g, String msg, String title) {
        int line = 0;
        String[] lines = new String[5];

        int n;
        if ("en".compareTo("zh") != 0) {
            // Wrap the message into up to five lines of words
            Vector words = splitWords(msg, " ");
            // A message wider than width - 30 but narrower than 1.5 times the width wraps at half
            // its own width plus 20, which gives about two balanced lines; with width 176 a
            // 200-pixel message wraps at 120. Other messages wrap at width - 6.
            if (g.getFont().stringWidth(msg) > getWidth() - 30 && g.getFont().stringWidth(msg) < getWidth() + getWidth() / 2) {
                int lineLimit = (g.getFont().stringWidth(msg) / 2) + 20;
                for (int i = 0; i < words.size(); i++) {
                    // A word goes onto the current line if the line is empty or has room;
                    // otherwise the next lines are tried, and line follows j so earlier lines are
                    // never revisited. Setting j to lines.length ends the search for that word.
                    for (int j = line; j < lines.length; j++) {
                        if (line != j) {
                            line = j;
                        }
                        if (lines[j] == null) {
                            lines[j] = words.elementAt(i) + " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < lineLimit) {
                            lines[j] = lines[j] + words.elementAt(i) + " ";
                            j = lines.length;
                        }
                    }
                }
            } else {
                for (int i = 0; i < words.size(); i++) {
                    for (int j = line; j < lines.length; j++) {
                        if (line != j) {
                            line = j;
                        }
                        if (lines[j] == null) {
                            lines[j] = words.elementAt(i) + " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < getWidth() - 6) {
                            lines[j] = lines[j] + words.elementAt(i) + " ";
                            j = lines.length;
                        }
                    }
                }
            }
            // A single wide line is rewrapped to half the screen width
            if (lines[1] == null && g.getFont().stringWidth(lines[0]) > (getWidth() / 2) + 10) {
                line = 0;
                lines[0] = null;
                for (int i = 0; i < words.size(); i++) {
                    for (int j = line; j < lines.length; j++) {
                        if (line != j) {
                            line = j;
                        }
                        if (lines[j] == null) {
                            lines[j] = words.elementAt(i) + " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < (getWidth() / 2) + 3) {
                            lines[j] = lines[j] + words.elementAt(i) + " ";
                            j = lines.length;
                        }
                    }
                }
            }
        } else {
            g.setFont(cjkFont);
            if (g.getFont().stringWidth(msg) > getWidth() - 9) {
                // Split the message into two halves
                int h = msg.length() / 2;
                n = h;
                if ((n + h) < msg.length()) {
                    n = n + 1;
                }
                lines[0] = msg.substring(0, n);
                lines[1] = msg.substring(n, msg.length());
                if (lines[1].charAt(0) == ']') {
                    lines[1] = lines[1].substring(1, lines[1].length());
                    lines[0] = lines[0] + "]";
                } else if (lines[1].charAt(1) == ']') {
                    lines[0] = lines[0] + lines[1].charAt(0) + "]";
                    lines[1] = lines[1].substring(2, lines[1].length());
                }
            } else {
                lines[0] = msg;
            }
        }
        //-----Get the longest string-----//

        int boxWidth = g.getFont().stringWidth(lines[0]);
        if (lines[1] != null) {
            if (boxWidth < g.getFont().stringWidth(lines[1])) {
                boxWidth = g.getFont().stringWidth(lines[1]);
            }
        }
        if (lines[2] != null && lines[2].compareTo("") != 0) {
            if (boxWidth < g.getFont().stringWidth(lines[2])) {
                boxWidth = g.getFont().stringWidth(lines[2]);
            }
        }
        if (lines[3] != null && lines[3].compareTo("") != 0) {
            if (boxWidth < g.getFont().stringWidth(lines[3])) {
                boxWidth = g.getFont().stringWidth(lines[3]);
            }
        }
        if (lines[4] != null && lines[4].compareTo("") != 0) {
            if (boxWidth < g.getFont().stringWidth(lines[4])) {
                boxWidth = g.getFont().stringWidth(lines[4]);
            }
        }

        // 3 pixels of padding; each line starts 3 pixels in from the box's left edge.
        boxWidth = boxWidth + 3;
        if ("en".compareTo("zh") == 0) {
            boxWidth = boxWidth + 6;
        }
        int rows = 1;
        if (lines[1] != null) {
            rows = 2;
        }
        if (lines[2] != null) {
            rows = 3;
        }
        if (lines[3] != null) {
            rows = 4;
        }
        if (lines[4] != null) {
            rows = 5;
        }
        // Each row is one font height plus 3 pixels.
        int boxHeight = (g.getFont().getHeight() + 3) * rows;


        g.setColor(0, 0, 0);

        // Black box with a one-pixel border around a near-white inside, right-aligned and ending
        // 13 pixels above the bottom of the screen.
        g.fillRect(getWidth() - boxWidth, getHeight() - boxHeight - 13, boxWidth, boxHeight);

        g.setColor(254, 254, 254);

        g.fillRect(getWidth() - boxWidth + 1, getHeight() - boxHeight + 1 - 13, boxWidth - 2, boxHeight - 2);
        g.setColor(0, 0, 0);

        g.drawString(lines[0], getWidth() - boxWidth + 3, getHeight() - boxHeight + 2 - 13, Graphics.TOP | Graphics.LEFT);
        if (lines[1] != null && lines[1].compareTo("") != 0) {
            g.drawString(lines[1], getWidth() - boxWidth + 3, getHeight() - boxHeight + (g.getFont().getHeight() + 3) + 2 - 13, Graphics.TOP | Graphics.LEFT);
        }
        if (lines[2] != null && lines[2].compareTo("") != 0) {
            g.drawString(lines[2], getWidth() - boxWidth + 3, getHeight() - boxHeight + 2 * (g.getFont().getHeight() + 3) + 2 - 13, Graphics.TOP | Graphics.LEFT);
        }
        if (lines[3] != null && lines[3].compareTo("") != 0) {
            g.drawString(lines[3], getWidth() - boxWidth + 3, getHeight() - boxHeight + 3 * (g.getFont().getHeight() + 3) + 2 - 13, Graphics.TOP | Graphics.LEFT);
        }
        if (lines[4] != null && lines[4].compareTo("") != 0) {
            g.drawString(lines[4], getWidth() - boxWidth + 3, getHeight() - boxHeight + 4 * (g.getFont().getHeight() + 3) + 2 - 13, Graphics.TOP | Graphics.LEFT);
        }
        if ("en".compareTo("zh") == 0) {
            g.setFont(plainMonospaceSmall);
        }
    }

    /**
     * Draws the current message at once, blocks the calling thread for time milliseconds, then
     * clears the message and title and repaints. Called from key handling, further key events
     * wait, since MIDP delivers events one at a time; called from paint, the rest of that paint
     * waits.
     */
    protected void pauseAndClear(int time) {
        // Repaint the screen
        repaint();
        serviceRepaints();
        // wait for the given time
        try {
            Thread.sleep(time);
        } // Sleep time is based on milliseconds 1000 = 1sec
        catch (InterruptedException e) {
        }

        // Clear the message
        message = null;
        messageTitle = null;
        repaint();
        serviceRepaints();
    }

    /**
     * Splits text at each character equal to the delimiter, compared as a one-character substring,
     * so only a one-character delimiter can match. Adjacent delimiters give empty words and the
     * text after the last delimiter is always added: "a  b" gives "a", "", "b", and an empty
     * string gives an empty Vector.
     */
    protected Vector splitWords(String text, String delimiter) {
        // Variable declaration
        int position = 0;

        // Vector used to store the results
        Vector words = new Vector();

        // Loop through the string
        if ((text.compareTo("") != 0) && (text != null)) {
            for (int i = 0; i < text.length(); i++) {
                if (text.substring(i, i + 1).compareTo(delimiter) == 0) {
                    // Store substring (from position to index - 1)
                    String word = text.substring(position, i);
                    position = i + 1;

                    // Add word to vector
                    words.addElement(word);
                }
            }
            // Add remaining characters
            words.addElement(text.substring(position, text.length()));
        } //end if for blank strings

        // Return results
        return words;
    }

    // Start flashing the selected pile
    public synchronized void startFlashing() {

        // Each call starts a new thread, and storing it in flashThread makes any older flash
        // thread leave its loop; the new thread reads the selection when it starts running.
        flashThread = new Thread(this);
        flashThread.start();
        flashing = true;


    }

    // Stop flashing the selected pile
    public synchronized void stopFlashing() {
        // Only clears the reference; the running thread notices within about half a second and
        // then resets flashing and the flash fields itself.
        flashThread = null;
    }

    // Animation thread
    public void run() {
        // Flash thread body: captures the selection as the first card of a pair, then toggles
        // flashColumn every 500 ms in five 100 ms sleeps, serving repaintPending on each tick,
        // until flashThread no longer holds this thread.
        try {
            Thread me = Thread.currentThread();

            // The selection is read when the thread runs, not when startFlashing was called.
            flashSelectedColumn = selectedPile;
            flashSelectedLevel = selectedLevel;
            // Flash until stopFlashing() clears the thread
            while (me == flashThread) {
                // Toggle the card
                if (flashColumn == -1) {
                    flashColumn = flashSelectedColumn;
                } else {
                    flashColumn = -1;
                }
                int sleepTime = 500;
                int tick = 0;
                while (tick < sleepTime) {
                    tick += 100;

                    if (repaintPending) {
                        repaint();
                        serviceRepaints();
                        repaintPending = false;
                    }
                    Thread.sleep(100);
                }
                repaint();
            }
            // Clear the flag
            flashColumn = -1;
            // flashColumn was just set to -1, so the next run's first toggle shows the card
            // inverted at once. Clearing matchedWhileFlashing here lets the play key work again.
            flashSelectedColumn = 0;
            flashSelectedLevel = 0;
            flashing = false;
            matchedWhileFlashing = false;
            //Repaint one last time
            repaint();

        } // Closes the thread
        catch (InterruptedException e) {
        }
    }

    /**
     * Reverts the last recorded step and then sets undoType to 0, so only one step can be undone.
     * With nothing recorded it shows "Only one undo per move." for about 2.5 seconds instead. It
     * always switches to screen 2.
     */
    public void undo() {

        screen = 2;
        if (undoType == 0) {
            message = "Only one undo per move.";
            messageTitle = "Info";
            messagePending = true;
            // Repaints only the band above messageBandY, then blocks for 2.5 seconds before
            // clearing the message the same way.
            repaint(0, 0, getWidth(), messageBandY);
            serviceRepaints();
            try {
                Thread.sleep(2500);
            } // Sleep time is based on milliseconds 1000 = 1sec
            catch (InterruptedException e) {
            }

            System.out.println("setting m3");
            message = null;
            messageTitle = null;
            repaint(0, 0, getWidth(), messageBandY);
            serviceRepaints();
        } else if (undoType == 1) // Cards were removed from the table
        {
            // The selected card goes back where it came from: a pyramid slot, the drawn slot (8)
            // or the top of the waste (9). Its partner follows unless undoToRow is 20, which marks
            // a king removed alone.
            if (undoFromRow < 7) {
                tableau[undoFromRow][undoFromLevel] = firstRemoved;
            } else if (undoFromRow == 8) {
                drawnCard = firstRemoved;
            } else {
                waste.addElement(firstRemoved);
            }
            if (undoToRow != 20) {
                if (undoToRow < 7) {
                    tableau[undoToRow][undoToLevel] = secondRemoved;
                } else if (undoToRow == 8) {
                    drawnCard = secondRemoved;
                } else {
                    waste.addElement(secondRemoved);
                }
            }
            // Takes back what the removal scored: 1 for a king, 2 for a pair.
            if (undoToRow == 20) {
                score--;
            } else {
                score = score - 2;
            }
            // The selection returns to the restored selected card.
            selectedPile = undoFromRow;
            selectedLevel = undoFromLevel;
            undoType = 0;
            firstRemoved = null;
            secondRemoved = null;

            // Repaint the screen as we'll have changed things
            repaint();
        } else if (undoType == 2) // A card was taken from the stock pile.
        {
            // Undo of a draw: the drawn card goes back to the front of the stock, and a card that
            // had been drawn before comes back off the waste top.
            stock.insertElementAt(drawnCard, 0);
            if (hadDrawnCard) {
                drawnCard = (Vector) waste.elementAt(waste.size() - 1);
                waste.removeElementAt(waste.size() - 1);
            } else {
                drawnCard = null;
            }
            leaveEmptySlots();
        } else if (undoType == 3) {
            // Undo of an empty-stock step: if that step had moved a drawn card, it is the last
            // card in the stock and becomes the drawn card again. The other cards go back to the
            // waste in order, and one pass is taken back.
            if (hadDrawnCard) {
                drawnCard = (Vector) stock.elementAt(stock.size() - 1);
                stock.removeElementAt(stock.size() - 1);
            }
            for (int i = 0; i < stock.size(); i++) {
                waste.addElement(stock.elementAt(i));
            }
            stock.removeAllElements();
            stockPasses--;

        }

        if (undoType != 0) {
            repaint();
        }
        // Cleared in every case, which allows one undo per recorded step.
        undoType = 0;
        undoActive = false;
    }

    /**
     * Draws an empty slot as a card-sized block in the current colour with cut corners and a
     * 6-by-6 X in the middle, grey when selected and white otherwise. With cardWidth 25 and
     * cardHeight 30 the X runs from (x + 10, y + 12) to (x + 15, y + 17).
     */
    private void drawEmptySlot(Graphics g, int locX, int locY, boolean selected) {
        // draw empty slot
        g.fillRect(locX, locY, cardWidth, cardHeight + 1);

        // Each call overwrites exactly one corner pixel of the block with the table colour; the
        // block is cardHeight + 1 tall, hence the +1 at the bottom right.
        drawSlash(g, locX, locY);
        drawSlash(g, locX + cardWidth - 1, locY);
        drawSlash(g, locX, locY + cardHeight);
        drawSlash(g, locX + cardWidth, locY + cardHeight + 1);

        // Gray X if selected, white otherwise
        if (selected) {
            g.setColor(136, 136, 136);
        } else {
            g.setColor(255, 255, 255);
        }

        // Draw the X in the center of the slot
        int x1 = locX + (cardWidth - 2) / 2 - 1;
        int x2 = x1 + 5;
        int y1 = locY + (cardHeight + 1) / 2 - 3;
        int y2 = y1 + 5;
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1, y2, x2, y1);

        g.setColor(0, 0, 0);

    }

    /**
     * Draws the stock as a card-back image in the left slot of the bottom row, using the selected
     * image when selected.
     */
    private void drawStockSlot(Graphics g, boolean selected) {
        if (selected) {
            g.setColor(100, 100, 100);
        } else {
            g.setColor(200, 200, 200);
        }
        int locX = (getWidth() - 8 - (3 * cardWidth)) / 2;
        int locY = (getHeight() - cardHeight - bottomBarHeight - 1);
        locY = locY + 1;
        if (selected) {
            g.drawImage(cardImageSelected, locX, locY - 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(cardImage, locX, locY - 1, Graphics.TOP | Graphics.LEFT);
        }
        // Set the pen color back to black.
        g.setColor(0, 0, 0);

    }

    /**
     * Selects the table colour: on colour displays by theme, with themes 0 to 4 sharing one green,
     * and always white on monochrome displays. A theme outside 0 to 9 leaves the colour unchanged.
     */
    private void setThemeColor(Graphics g) {

        if (pyramid.colorDisplay) {
            switch (theme) {
                case 0:
                    g.setColor(44, 92, 65);
                    break;
                case 1:
                    g.setColor(44, 92, 65);
                    break;
                case 2:
                    g.setColor(44, 92, 65);
                    break;
                case 3:
                    g.setColor(44, 92, 65);
                    break;
                case 4:
                    g.setColor(44, 92, 65);
                    break;
                case 5:
                    g.setColor(0, 0, 102);
                    break;
                case 6:
                    g.setColor(51, 0, 51);
                    break;
                case 7:
                    g.setColor(153, 0, 0);
                    break;
                case 8:
                    g.setColor(255, 153, 0);
                    break;
                case 9:
                    g.setColor(255, 255, 0);
                    break;
                default:
                    break;
            }
        } else {
            g.setColor(255, 255, 255);
        }


    }

    /**
     * Cards are only removed once uncovered, and the apex is uncovered only after the rows below
     * it are cleared. So an empty apex with an empty stock, drawn slot and waste means every card
     * is gone. A win is recorded here, with the message the table shows.
     */
    private boolean checkWin() {
        if (stock.size() == 0 && waste.size() == 0 && drawnCard == null && tableau[0][0] == null) {
            message = "Congratulations, you won! Click * to deal a new table.";
            won = true;
            gameOver = true;
            recordGameResult();
            return true;

        }
        return false;
    }

    // Draw the menu
    private void drawMenu(Graphics g) {

        // Saves the colour to restore at the end; the font is only read, for measuring the rows.
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        int h = g.getFont().getHeight();


        // Default background
        g.setColor(16, 16, 82);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw the background
        if (getWidth() != 96) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (getWidth() != 96) {
            g.drawImage(menuWords, 0, 0, Graphics.TOP | Graphics.LEFT);
        }


        // Rows start at (75, 30) and step 15 pixels; on a 128-wide screen with more than four rows
        // they start 8 pixels higher, and on a 96-wide screen at (12, 4).
        int stringX = 75;
        int stringY = 30;

        if (menuItems.size() > 4 && getWidth() == 128) {
            stringY = stringY - 8;
        } else if (getWidth() == 96) {
            stringX = 12;
            stringY = 4;
        }


        int row = 0, lineStep = 15;


        for (int i = 0; i < menuItems.size(); i++) {
            // Unselected rows are drawn in the light text colour, over a black box on monochrome
            // displays; the highlighted row is a light bar with dark text.
            if (i != menuIndex) {


                if (!pyramid.colorDisplay) {
                    int lineLen = oldFont.stringWidth(menuItems.elementAt(i).toString());
                    g.setColor(0, 0, 0);
                    g.fillRect(stringX - 2, stringY + row * lineStep, lineLen + 2, h + 1);
                    g.setColor(255, 255, 255);
                }
                g.setColor(255, 255, 206);
                g.drawString(menuItems.elementAt(i).toString(), stringX, stringY + row * lineStep, Graphics.TOP | Graphics.LEFT);
            } else {
                int lineLen = oldFont.stringWidth(menuItems.elementAt(i).toString());
                int mainColor = g.getColor();
                if (pyramid.colorDisplay) {
                    g.setColor(255, 255, 206);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.fillRect(stringX - 2, stringY + row * lineStep - 2, lineLen + 4, h + 1);
                if (pyramid.colorDisplay) {
                    g.setColor(16, 16, 82);
                } else {
                    g.setColor(0, 0, 0);
                }
                g.drawString(menuItems.elementAt(i).toString(), stringX, stringY + row * lineStep, Graphics.TOP | Graphics.LEFT);
                g.setColor(mainColor);
            }
            row++;
        }

        // Draw the soft button background
        if (pyramid.colorDisplay) {
            g.setColor(19, 1, 126);
        } else {
            g.setColor(255, 255, 255);
        }
        // The soft-key labels are worked out twice, first to size their background boxes and then
        // to draw the text: Yes/No on confirmations, Select/Quit on the main menu, and Select/Back
        // elsewhere, with Back left blank when fromMenu is set.
        String command = "";
        if (screen == 28 || screen == 29 || screen == 39) {
            command = "Yes";
        } else {
            command = "Select";
        }
        int width = oldFont.stringWidth(command);
        g.fillRect(0, getHeight() - h, width + 3, h);
        command = "";
        if (screen == 23) {
            command = "Quit";
        } else if (screen == 28 || screen == 29 || screen == 39) {
            command = "No";
        } else {
            if (!fromMenu) {
                command = "Back";
            } else {
                command = "";
            }
        }
        width = oldFont.stringWidth(command);
        width = width + 1;
        g.fillRect(getWidth() - width - 2, getHeight() - h, width + 2, h);

        // Draw the soft button text
        if (pyramid.colorDisplay) {
            g.setColor(255, 255, 206);
        } else {
            g.setColor(0, 0, 0);
        }
        command = "";
        if (screen == 28 || screen == 29 || screen == 39) {
            command = "Yes";
        } else {
            command = "Select";
        }
        g.drawString(command, 1, getHeight() - h + 2, Graphics.TOP | Graphics.LEFT);
        command = "";
        if (screen == 23) {
            command = "Quit";
        } else if (screen == 28 || screen == 29 || screen == 39) {
            command = "No";
        } else {
            if (!fromMenu) {
                command = "Back";
            } else {
                command = "";
            }
        }
        g.drawString(command, getWidth() - width, getHeight() - h + 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(oldColor);
    }

    private void drawSplash(Graphics g) {

        // The splash image is loaded again on every paint of screen 25.
        Image src = null;
        try {
            src = Image.createImage("/splash.png");
        } catch (IOException e) {
            System.out.println("Image IO exception " + e.toString() + "\n");
        }
        g.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Pairs the selected card with the flashing one, read from the position the flash thread
     * captured. If their values total 13, for example 6 and 7, both are removed, 2 is added to
     * score, undo type 1 is recorded and the selection moves on. Otherwise it returns false and
     * changes nothing.
     */
    public boolean matchFlashedPair() {

        int card1pip = 0, card2pip = 0;
        if (selectedPile < 7) {
            card1pip = deck.getValue(tableau[selectedPile][selectedLevel]);
        } else if (selectedPile == 8) {
            card1pip = deck.getValue(drawnCard);
        } else {
            card1pip = deck.getValue((Vector) waste.elementAt(waste.size() - 1));
        }
        if (flashSelectedColumn < 7) {
            card2pip = deck.getValue(tableau[flashSelectedColumn][flashSelectedLevel]);
        } else if (flashSelectedColumn == 8) {
            card2pip = deck.getValue(drawnCard);
        } else {
            card2pip = deck.getValue((Vector) waste.elementAt(waste.size() - 1));
        }

        boolean valid = false;
        if (card1pip + card2pip == 13) {
            valid = true;
        }

        if (valid) {
            canUndo = true;
            undoType = 1;
            undoFromRow = selectedPile;
            undoFromLevel = selectedLevel;
            undoToRow = flashSelectedColumn;
            undoToLevel = flashSelectedLevel;

            score = score + 2;
            // The flash thread still runs until its next check, so the play key stays blocked
            // until it has ended.
            matchedWhileFlashing = true;
            if (selectedPile < 7) {
                firstRemoved = tableau[selectedPile][selectedLevel];
                tableau[selectedPile][selectedLevel] = null;
            } else if (selectedPile == 8) {
                firstRemoved = drawnCard;
                drawnCard = null;
            } else {
                firstRemoved = (Vector) waste.elementAt(waste.size() - 1);
                waste.removeElementAt(waste.size() - 1);
            }
            if (flashSelectedColumn < 7) {
                secondRemoved = tableau[flashSelectedColumn][flashSelectedLevel];
                tableau[flashSelectedColumn][flashSelectedLevel] = null;
            } else if (flashSelectedColumn == 8) {
                secondRemoved = drawnCard;
                drawnCard = null;
            } else {
                secondRemoved = (Vector) waste.elementAt(waste.size() - 1);
                waste.removeElementAt(waste.size() - 1);
            }
            // Backing up one pile lets advanceToNextCard, which steps forward before testing, try
            // this same pile first: from pile 3 the search starts at 3, and from pile 0 it goes to
            // -1 and then 0.
            selectedPile = selectedPile - 1;
            advanceToNextCard();
            stopFlashing();
            return true;
        } else {
            return false;
        }

    }

    // Looks through the other playable cards for one that makes 13 with the selected card
    public boolean autoMatch() {
        // Reads the selected card's value, then walks the other piles forward from the one after
        // the selection, wrapping 9 to 0 and skipping the stock. Each pile offers its lowest
        // playable card; the first whose value adds to 13 is removed together with the selected
        // card, as in matchFlashedPair, and any flash is stopped.
        int card1pip = 0, card2pip = 0;
        if (selectedPile < 7) {
            card1pip = deck.getValue(tableau[selectedPile][selectedLevel]);
        } else if (selectedPile == 8) {
            card1pip = deck.getValue(drawnCard);
        } else {
            card1pip = deck.getValue((Vector) waste.elementAt(waste.size() - 1));
        }
        boolean valid = false;

        int otherPile = -1;
        int otherLevel = 0;
        int topLevel = 0;

        while (true) {
            // The walk ends when it gets back to the selected pile: that pile always has a
            // playable card, but a card paired with itself cannot total 13, since 13 is odd. So
            // valid is false here and the method returns false.
            if (otherPile == selectedPile && !valid) {
                return false;
            }
            while (valid == false && !gameOver) {
                if (otherPile == -1) {
                    otherPile = selectedPile;
                }
                if (otherPile == 9) {
                    otherPile = 0;
                } else {
                    otherPile = otherPile + 1;
                }
                topLevel = 6;
                if (otherPile < 7) {
                    for (int level = topLevel; level >= 0; level--) {
                        if (otherPile > level) {
                            level = -1;
                        } else if (tableau[otherPile][level] != null) {
                            if (level == 6 || (tableau[otherPile][level + 1] == null && tableau[otherPile + 1][level + 1] == null)) {
                                valid = true;
                                otherLevel = level;
                                level = -1;
                            }
                        }
                    }
                } else if (otherPile == 9 && waste.size() != 0) {
                    valid = true;
                } else if (otherPile == 8 && drawnCard != null) {
                    valid = true;
                } else {
                    // The stock and an empty drawn slot or waste land here, and the search moves
                    // on to the next pile.
                    valid = false;
                    continue;
                }
            }
            valid = false;
            if (otherPile < 7) {
                card2pip = deck.getValue(tableau[otherPile][otherLevel]);
            } else if (otherPile == 8) {
                card2pip = deck.getValue(drawnCard);
            } else {
                card2pip = deck.getValue((Vector) waste.elementAt(waste.size() - 1));
            }

            if (card1pip + card2pip == 13) {
                canUndo = true;
                undoType = 1;
                undoFromRow = selectedPile;
                undoFromLevel = selectedLevel;
                undoToRow = otherPile;
                undoToLevel = otherLevel;

                score = score + 2;
                stopFlashing();
                if (selectedPile < 7) {
                    firstRemoved = tableau[selectedPile][selectedLevel];
                    tableau[selectedPile][selectedLevel] = null;
                } else if (selectedPile == 8) {
                    firstRemoved = drawnCard;
                    drawnCard = null;
                } else {
                    firstRemoved = (Vector) waste.elementAt(waste.size() - 1);
                    waste.removeElementAt(waste.size() - 1);
                }
                if (otherPile < 7) {
                    secondRemoved = tableau[otherPile][otherLevel];
                    tableau[otherPile][otherLevel] = null;
                } else if (otherPile == 8) {
                    secondRemoved = drawnCard;
                    drawnCard = null;
                } else {
                    secondRemoved = (Vector) waste.elementAt(waste.size() - 1);
                    waste.removeElementAt(waste.size() - 1);
                }
                selectedPile = selectedPile - 1;
                advanceToNextCard();
                return true;
            }
        }

    }

    /**
     * Moves the selection forward to the next pile with a playable card, using the same test as
     * the arrow keys; the stock always qualifies, so the search ends. checkWin runs first, and on
     * a cleared table it records the win and leaves the selection where it was.
     */
    public void advanceToNextCard() {
        int found = 0;
        gameOver = checkWin();

        // Move the selection to the next playable card
        while (found == 0 && !gameOver) {
            // wrap around from the waste pile to the first tableau pile
            if (selectedPile == 9) {
                selectedPile = 0;
            } else {
                selectedPile = selectedPile + 1;
            }
            selectedLevel = 6;
            // *user right now is in tableau*
            if (selectedPile < 7) {
                for (int level = selectedLevel; level >= 0; level--) {
                    if (selectedPile > level) {
                        level = -1;
                    } else if (tableau[selectedPile][level] != null) {
                        if (level == 6 || (tableau[selectedPile][level + 1] == null && tableau[selectedPile + 1][level + 1] == null)) {
                            found = 1;
                            selectedLevel = level;
                            level = -1;
                        }
                    }
                }
            // *user right now is in wastepile in which there are cards*
            } else if (selectedPile == 9 && waste.size() != 0) {
                found = 1;
            // *user right now is on the drawn card*
            } else if (selectedPile == 8 && drawnCard != null) {
                found = 1;
            // *user right now is in stockpile*
            } else if (selectedPile == 7) {
                found = 1;
            }
        }

    }

    /**
     * Removes the selected card alone if its value is 13, from the pyramid, the drawn slot or the
     * waste top. It adds 1 to score, records undo type 1 with undoToRow 20 and moves the selection
     * on; any other card returns false with nothing changed.
     */
    private boolean removeKing() {
        //if it is a single king to be removed

        if (selectedPile < 7 && deck.getValue(tableau[selectedPile][selectedLevel]) == 13) {
            score = score + 1;
            firstRemoved = tableau[selectedPile][selectedLevel];
            tableau[selectedPile][selectedLevel] = null;
        } else if (selectedPile == 8 && deck.getValue(drawnCard) == 13) {
            score = score + 1;
            firstRemoved = drawnCard;
            drawnCard = null;

        } else if (selectedPile == 9 && deck.getValue((Vector) waste.elementAt(waste.size() - 1)) == 13) {
            score = score + 1;
            firstRemoved = (Vector) waste.elementAt(waste.size() - 1);
            waste.removeElementAt(waste.size() - 1);
        } else return false;

        // Activate the undo button here we are removing one card.
        canUndo = true;
        undoType = 1;
        undoFromRow = selectedPile;
        undoFromLevel = selectedLevel;
        undoToRow = 20;

        selectedPile = selectedPile - 1;
        advanceToNextCard();
        return true;
    }

    /**
     * Closes a finished game: the bank gains the score, plus 20 on a win, and the win and loss
     * counters are updated. The highscore entry at highscoreIndex is replaced only if the bank has
     * risen above it, and with no entry (index 5) a new one is added. Example: index 2 lists 120
     * and the bank is now 130, so 120 is removed and 130 inserted in order; with a bank of 110 the
     * list would stay as it is.
     */
    public void recordGameResult() {
        if (won) {
            bank = bank + 20;
        }
        bank = bank + score;
        boolean replace = false;
        if (highscoreIndex != 5) {
            String highScore = highscoreValues.elementAt(highscoreIndex).toString();
            int listedBank = Integer.parseInt(highScore);
            if (listedBank < bank) {
                highscoreValues.removeElementAt(highscoreIndex);
                highscoreDates.removeElementAt(highscoreIndex);
                replace = true;
            }
        }

        if (highscoreIndex == 5 || replace) {
            addHighscore(bank, currentDate());
        }

        if (won) {
            gamesWon++;
            winStreak++;
        } else {
            gamesLost++;
            winStreak = 0;
        }
        // Cleared so the next game counts as a loss unless checkWin sets it.
        won = false;

    }

    /**
     * Fresh start: bank 150, a new table, then the 52 for that table, leaving 98.
     */
    public void resetBankAndDeal() {
        bank = 150;
        deal();
        repaint();
        bank -= 52;
    }

    /**
     * Inserts score into the descending list, comparing upwards from the lowest shown entry (index
     * 4, or the last one if fewer). The score goes just below the first entry at least as high;
     * one no higher than a fifth entry is not inserted, and one above all goes to index 0. An
     * empty list simply gets the entry, and highscoreIndex is set to where it lands. Example: 200,
     * 150, 120 and score 130 gives 200, 150, 130, 120 with index 2.
     */
    boolean addHighscore(int score, String date) {
        boolean added = false;
        int insertAt;
        int lowest = 4;
        if (highscoreValues.size() != 0) {
            if (highscoreValues.size() < 5) {
                lowest = highscoreValues.size() - 1;
            }

            for (int j = lowest; j >= 0; j--) {
                String highScore = highscoreValues.elementAt(j).toString();
                int entryScore = Integer.parseInt(highScore);
                if (score <= entryScore) {
                    if (j != 4) {
                        insertAt = j + 1;
                        highscoreValues.insertElementAt(score + "", insertAt);
                        highscoreIndex = insertAt;
                        highscoreDates.insertElementAt(date, insertAt);
                    }
                    j = -1;
                } else if (j == 0) {
                    highscoreValues.insertElementAt(score + "", 0);
                    highscoreIndex = 0;
                    highscoreDates.insertElementAt(date, 0);
                    added = true;

                }
            }

            return added;
        }
        highscoreValues.addElement(score + "");
        highscoreDates.addElement(date);
        highscoreIndex = 0;
        added = true;

        return added;
    }

    /**
     * Returns the local date as dd/mm/yy: Calendar months count from 0, hence the + 1; day and
     * month below 10 get a leading zero, and the year keeps the last two of its four digits.
     */
    String currentDate() {
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR) + "";
        year = year.substring(2, 4);
        int monthNumber = cal.get(Calendar.MONTH) + 1;
        String month = monthNumber + "";
        String day = cal.get(Calendar.DAY_OF_MONTH) + "";
        if (monthNumber < 10) {
            month = "0" + month;
        }
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + cal.get(Calendar.DAY_OF_MONTH);
        }
        return day + "/" + month + "/" + year;
    }

    /**
     * Draws data centred, one line every lineStep pixels from startY, over a screen-specific header
     * image except on 96-wide screens. The row at index unboxedRow is drawn without a box; callers
     * pass 10, past the end of any list here.
     */
    private void drawListScreen(Graphics g, String[] data, int unboxedRow) {
        g.setFont(plainMonospaceSmall);

        int oldColor = g.getColor();
        g.setFont(boldMonospaceSmall);
        Font boldFont = g.getFont();
        int h = g.getFont().getHeight();

        // Draw the background (we'll show the images in special cases if not small screens.
        g.setColor(0, 4, 51);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Each list screen draws the menu background and its own header image except on 96-wide
        // screens; an empty highscore list shows a notice instead of rows.
        if (screen == 90) {
            if (getWidth() != 96) {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                Image src = null;
                try {
                    src = Image.createImage("/my_hiscores.png");
                } catch (IOException e) {
                    System.out.println("Image IO " + e.toString() + "\n");
                }
                g.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (data.length == 0) {
                g.setColor(255, 255, 255);
                String v = "No highscores yet.";
                g.drawString(v, (getWidth() - boldFont.stringWidth(v)) / 2, (getHeight() / 2) - 8, Graphics.LEFT | Graphics.TOP);
            }

        }

        if (screen == 91 && (getWidth() != 96)) {

            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            Image src = null;
            try {
                src = Image.createImage("/view_bank.png");
            } catch (IOException e) {
                System.out.println("ViewBank " + e.toString() + "\n");
            }
            // Draw the image
            g.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);

        }

        if (screen == 92 && (getWidth() != 96)) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            Image src = null;
            try {
                src = Image.createImage("/scores.png");
            } catch (IOException e) {
                System.out.println("Image IO " + e.toString() + "\n");
            }
            g.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);
        }


        int lineX = 0;
        int startY = 30;
        int lineStep = 15;
        // Screen 91 starts at 40 on 128-wide, 10 on 96-wide and 60 on other screens. Screens 90
        // and 92 start at 40 on 128-wide and 60 on 176-wide, and on 96-wide move up with 11-pixel
        // steps. Anything else keeps 30 and 15.
        if (screen == 91) {
            if (getWidth() == 128) {
                startY = 40;
            } else if (getWidth() == 96) {
                startY = 10;
            } else {
                startY = 60;
            }
        } else if (screen == 92 && getWidth() == 96) {
            startY = 5;
            lineStep = 11;
        } else if ((screen == 90 || screen == 92) && getWidth() == 96) {
            startY = 1;
            lineStep = 11;
        } else if ((screen == 90 || screen == 92) && getWidth() == 128) {
            startY = 40;
        } else if ((screen == 90 || screen == 92) && getWidth() == 176) {
            startY = 60;
        }

        int row = 0;

        g.setColor(255, 255, 206);
        // Each line is centred on the bold font's width, with a black box behind it on monochrome
        // displays.
        for (int i = 0; i < data.length; i++) {
            String line = data[i];
            lineX = (getWidth() - boldFont.stringWidth(line)) / 2;
            if (i != unboxedRow) {
                if (!pyramid.colorDisplay) {
                    int lineWidth = boldFont.stringWidth(line);
                    g.setColor(0, 0, 0);
                    g.fillRect(lineX - 2, startY + row * lineStep, lineWidth + 2, h - 1);
                    g.setColor(255, 255, 255);
                }
                g.drawString(line, lineX, startY + row * lineStep, Graphics.TOP | Graphics.LEFT);
            } else {
                int mainColor = g.getColor();
                if (pyramid.colorDisplay) {
                    g.setColor(255, 255, 206);
                } else {
                    g.setColor(0, 0, 0);
                }
                g.drawString(line, lineX, startY + row * lineStep, Graphics.TOP | Graphics.LEFT);
                g.setColor(mainColor);
            }
            row++;
        }

        if (pyramid.colorDisplay) {
            g.setColor(19, 1, 126);
        } else {
            g.setColor(255, 255, 255);
        }
        String command = "Back";
        int width = g.getFont().stringWidth(command);
        width = width + 1;
        g.fillRect(getWidth() - width - 2, getHeight() - h, width + 2, h);

        if (pyramid.colorDisplay) {
            g.setColor(255, 255, 206);
        } else {
            g.setColor(0, 0, 0);
        }
        g.drawString(command, getWidth() - width, getHeight() - h + 2, Graphics.TOP | Graphics.LEFT);

        // Restore the bold font and the previous color
        g.setFont(boldFont);
        g.setColor(oldColor);
    }
}
