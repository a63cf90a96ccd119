/*
 * Runs the Pyramid solitaire MIDlet. It owns the game canvas, the theme list and the three help
 * forms, and switches the Display between them. It persists all game and player data as one
 * colon-separated text record, ID 1, in the record store pyr_bdl. saveGame writes 29 fields,
 * restoreGame reads the board from fields 1–8 and 26–27, loadState reads the bank, highscores,
 * statistics and theme from fields 9–28, and recordTrial and readTrial reuse field 10 as a launch
 * counter. hasSavedGame, restoreGame, saveGame, recordTrial, readTrial and loadState each call
 * openOrResetStore first when the static storeOpen flag is false.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Pyramid extends MIDlet implements CommandListener {

  public HelpScreen keysHelpForm = null;
  public HelpScreen aboutForm = null;
  public HelpScreen rulesForm = null;

  /**
   * Created in the constructor; showTrialOver is the only method that replaces it unconditionally.
   */
  public CardGameCanvas gameCanvas = null;

  public String mode = "e";
  public boolean colorDisplay = false;
  public boolean trialMode = false;
  /**
   * Separate deck instance used only by encodePyramid and decodePyramid; the other card codecs go
   * through gameCanvas.deck.
   */
  private CardDeck cardCodec = new CardDeck();
  /**
   * Zero-length buffer passed to setRecord when the value is null or empty.
   */
  private final static byte [] emptyBytes = new byte[0];
  /**
   * Static store handle shared by all instances. It is null whenever the store is closed, which
   * openRecordStore uses to decide whether to open the store again.
   */
  protected static RecordStore recordStore = null;
  /**
   * openOrResetStore sets this before the open attempt, and it goes back to false on failure or in
   * closeRecordStore; the load and save methods test it to decide whether to reopen.
   */
  protected static boolean storeOpen = false;

  /**
   * Counts launches only when trialMode is true. startApp shows the trial-over screen once this
   * exceeds maxTrials, so with a limit of 5 the sixth counted launch is blocked.
   */
  public static int trialNumber = 0;
  public static int maxTrials = 5;

  /**
   * Persisted as field 21 of the saved record and restored by loadState.
   */
  public static boolean hintsUsed = false;

  Command backCommand = null;
  Command selectCommand = null;


  /**
   * Ten theme entries. Their order fixes the indexes that commandAction maps to images and stores
   * in gameCanvas.theme.
   */
  public List backgroundList;


  /**
   * Builds the canvas and the theme list eagerly, so startApp, pauseApp and destroyApp can use
   * gameCanvas without null checks.
   */
  public Pyramid() {
    colorDisplay = Display.getDisplay(this).isColor();
    if (gameCanvas == null) gameCanvas = new CardGameCanvas(this, Display.getDisplay(this), "");


    backgroundList = new List("Set background", List.IMPLICIT);
    // loadImage returns null when an icon cannot be read, and List accepts a null image, so a
    // missing file leaves a text-only entry.
    backgroundList.append("Ocean", loadImage("/water_icon.png"));
    backgroundList.append("Psychedelic", loadImage("/pattern_icon.png"));
    backgroundList.append("Green waves", loadImage("/greenwaves_icon.png"));
    backgroundList.append("Blue waves", loadImage("/menu_icon.png"));
    backgroundList.append("Green", loadImage("/green_icon.png"));
    backgroundList.append("Blue", loadImage("/blue_icon.png"));
    backgroundList.append("Purple", loadImage("/purple_icon.png"));
    backgroundList.append("Red", loadImage("/red_icon.png"));
    backgroundList.append("Orange", loadImage("/orange_icon.png"));
    backgroundList.append("Yellow", loadImage("/yellow_icon.png"));

    backCommand = new Command("Back", Command.BACK, 1);
    selectCommand = new Command("Select", Command.SCREEN, 1);

    backgroundList.addCommand(selectCommand);
    backgroundList.addCommand(backCommand);
    // Both Select and an implicit list selection reach commandAction, which treats every command
    // except Back as a choice.
    backgroundList.setCommandListener(this);


  }

  /**
   * Loads the persisted bank, highscores and settings first. Any failure, such as an empty or
   * short record on a first launch, is only logged, so startup continues.
   */
  public void startApp() {

        try {
          loadState();

        } catch (Exception e) {
          System.out.println("e highscores "+e.toString());
        }

    // A null current displayable means nothing has been shown yet, so the splash and menu sequence
    // runs on the first start and not when resuming after a pause.
    if (Display.getDisplay(this).getCurrent() == null) {

      //record trial number
      if ((trialMode) && ("nokia".compareTo("dummy") != 0)) {
        // readTrial throws when the record is missing or has fewer than 11 fields. trialNumber
        // then keeps its previous value (0 on a first launch) before it is incremented and written
        // back.
        try {
          trialNumber = readTrial();
        } catch (RecordStoreException e) {

        } catch (Exception e) {
          
        }

        System.out.println("trial number " + trialNumber);

        trialNumber++;

        try {
          recordTrial(trialNumber);
        } catch (Exception e) {

        }

      }



      if (trialNumber > maxTrials) {
        showTrialOver();
      } else {


        // Screen 25 is shown for two seconds before the menu; the sleep blocks the thread that
        // called startApp.
        gameCanvas.screen = 25;
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.repaint();
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {}

        try {

          // Continue is inserted at the top of the menu only when the stored record has at least 9
          // fields; any failure leaves the menu unchanged.
          if (hasSavedGame()) {
              gameCanvas.menuItems.insertElementAt("Continue", 0);
          }


        } catch (Exception e) {

        }
        // Screen 23 follows the splash. pauseApp and destroyApp skip saving when previousScreen is
        // 23, and commandAction returns to this screen in that case.
        gameCanvas.screen = 23;
        gameCanvas.repaint();
      }

    }



  }

  public void showGame() {
    if (gameCanvas == null) gameCanvas = new CardGameCanvas(this, Display.getDisplay(this), "");
    Display.getDisplay(this).setCurrent(gameCanvas);
  }

  /**
   * Unlike showGame, this also switches the canvas to screen 19 before showing it. The resume
   * argument is used only when a new canvas has to be built.
   */
  public void showResume() {
    if (gameCanvas == null) gameCanvas = new CardGameCanvas(this, Display.getDisplay(this), "resume");
    setState(19);
    Display.getDisplay(this).setCurrent(gameCanvas);

  }

  /**
   * Flashing is stopped first on every pause. One branch saves the game unless previousScreen is
   * 23; the other keeps the current screen in savedScreen and switches to screen 21 without
   * touching the store.
   */
  public void pauseApp() {

    gameCanvas.stopFlashing();

    // device-specific handling of a pause
    if (("nokia".compareTo("Sanyo") != 0) && ("nokia".compareTo("Nokia") != 0) && ("nokia".compareTo("Sony Ericsson") != 0) && ("nokia".compareTo("motorola") != 0)) {
      if (gameCanvas.previousScreen != 23) {
        saveState();
      }
    }
    else {

       gameCanvas.savedScreen = gameCanvas.screen;
       gameCanvas.screen = 21;
    }

  }

  /**
   * Persists state on exit unless previousScreen is 23, the same rule the saving branch of
   * pauseApp uses.
   */
  public void destroyApp(boolean unconditional) {
    gameCanvas.stopFlashing();

    if (gameCanvas.previousScreen != 23) {
      saveState();
    }

  }

  /**
   * One branch writes nothing: it shows the canvas at screen 20 and forces an immediate paint with
   * serviceRepaints. The other branch records the current screen in previousScreen, writes the
   * record through saveGame and then closes the store, which resets storeOpen. Errors in either
   * step are only printed.
   */
  protected void saveState() {

   // device-specific handling; other devices save to the record store
   if (("nokia".compareTo("dummy") == 0) ||
                            ("nokia".compareTo("blah") == 0) ||
                            ("nokia".compareTo("") == 0) ||
                            ("nokia".compareTo("dummy2") == 0) ||
                            ("nokia".compareTo("SamsungE700") == 0) ||
                            ("nokia".compareTo("motorola") == 0)) {

     Display.getDisplay(this).setCurrent(gameCanvas);

     if (("nokia".compareTo("Nokia") != 0) && ("nokia".compareTo("Sony Ericsson") != 0) && ("nokia".compareTo("Sanyo") != 0)) {
       gameCanvas.previousScreen = gameCanvas.screen;
     }
     setState(20);
     gameCanvas.repaint();
     gameCanvas.serviceRepaints();

    } else {
        gameCanvas.previousScreen = gameCanvas.screen;
        try {
          saveGame();
        } catch (RecordStoreException e) {

          System.out.println("5" + e.toString());
        } catch (Exception e) {

          System.out.println("9" +e.toString());
        }

    try {
      closeRecordStore();


    } catch (RecordStoreException e) {

      System.out.println("6" +e.toString());
    } catch (Exception e) {
      System.out.println("10" +e.toString());
    }
    }
  }

  /**
   * Runs the same save path as a system-initiated exit before telling the platform that the MIDlet
   * has ended.
   */
  public void quitApp() {
      destroyApp(false);
      notifyDestroyed();
  }


  /**
   * Only stores the screen code; callers repaint themselves where needed.
   */
  public void setState(int state) {
      gameCanvas.screen = state;
    }


  /**
   * Each form is created on first request and reused afterwards. type must exactly match one of
   * the three titles HelpScreen recognises, otherwise nothing changes; infoID is not passed on,
   * and 0 is used instead.
   */
  public void showInfoScreen(String type, int infoID) {
      if (type.compareTo("Keys help") == 0) {
        if (keysHelpForm == null) keysHelpForm = new HelpScreen(this, Display.getDisplay(this), "Keys help", 0);
        Display.getDisplay(this).setCurrent(keysHelpForm);
      }
      else if (type.compareTo("About") == 0) {
        if (aboutForm == null) aboutForm = new HelpScreen(this, Display.getDisplay(this), "About", 0);
        Display.getDisplay(this).setCurrent(aboutForm);
      }
      else if (type.compareTo("Rules") == 0) {
        if (rulesForm == null) rulesForm = new HelpScreen(this, Display.getDisplay(this), "Rules", 0);
        Display.getDisplay(this).setCurrent(rulesForm);
      }

    }

  /**
   * Acts only while the canvas is current: it switches to screen 17, paints it immediately and
   * then blocks the calling thread for three seconds.
   */
  public void showMessage(String message) {
      if (Display.getDisplay(this).getCurrent().equals(gameCanvas)) {
        setState(17);
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();


        try {
          Thread.sleep(3000);
        } catch (InterruptedException e) {}

      }
    }

  /**
   * Returns true when record 1 splits into at least 9 colon-separated fields, which covers the
   * board fields 1–8. Open and read errors are logged and leave data empty, so they fall through
   * to the size check; only a split failure is rethrown, as e1.
   */
  public boolean hasSavedGame() throws Exception {

      String data = "";

      if (storeOpen == false) {
          try {
            openOrResetStore();
          } catch (Exception e) {
            System.out.println("open1 "+e.toString());
          }
        }


        try {

          data = readRecord();


        } catch (Exception e) {
          System.out.println("ex "+e.toString());
        }

         Vector fields = null;

         try {
            fields = gameCanvas.splitWords(data, ":");
         } catch (Exception e) {
           throw new Exception("e1");
         }

      if ((fields == null) || (fields.size() < 9)) {

       return false;
      }


      return true;

  }

  /**
   * Rebuilds the board from record 1. Field 0, the saved screen, is skipped and the canvas is
   * forced to screen 2. Fields 1–4 are integers, 5 is the pyramid, 6 the drawn card, 7 and 8 the
   * waste and stock lists, 26 the game-over flag and 27 the message. Parse errors propagate to the
   * caller.
   */
  protected void restoreGame() throws Exception {

    String data = "";

      if (storeOpen == false) {
          try {
            openOrResetStore();
          } catch (Exception e) {
            System.out.println(e.toString());
          }
        }


        try {

          data = readRecord();

        } catch (Exception e) {
          System.out.println(e.toString());
        }

         Vector fields = null;
         fields = gameCanvas.splitWords(data, ":");

          gameCanvas.screen = 2;
          gameCanvas.selectedPile = Integer.parseInt(fields.elementAt(1).toString());
          gameCanvas.selectedLevel = Integer.parseInt(fields.elementAt(2).toString());
          gameCanvas.score = Integer.parseInt(fields.elementAt(3).toString());
          gameCanvas.stockPasses = Integer.parseInt(fields.elementAt(4).toString());

          gameCanvas.tableau = decodePyramid(fields.elementAt(5).toString());
          gameCanvas.drawnCard = decodeCard(fields.elementAt(6).toString());
          gameCanvas.waste = decodeCardList(fields.elementAt(7).toString());
          gameCanvas.stock = decodeCardList(fields.elementAt(8).toString());



                  gameCanvas.gameOver = isTrue(fields.elementAt(26).toString());
                  gameCanvas.message = fields.elementAt(27).toString();

                  // saveGame writes a null message by string concatenation, which yields the text
                  // null; this maps it back to null.
                  if (gameCanvas.message.compareTo("null") == 0) gameCanvas.message = null;



         if ((fields == null) || (fields.size() < 9)) throw new Exception("e1" +fields.size());

    }

  /**
   * Nothing is written while the canvas is on screen 14.
   */
  protected void saveGame() throws Exception {


    if (gameCanvas.screen != 14) {

        if (storeOpen == false) {
          try {
            openOrResetStore();
          } catch (Exception e) {
            System.out.println(e.toString());
          }
        }

        String data = "";


            // Field layout in order: 0 screen, 1 selectedPile, 2 selectedLevel, 3 score, 4
            // stockPasses, 5 pyramid, 6 drawn card, 7 waste, 8 stock, 9 bank, 10 date, 11–15
            // highscore values, 16–20 highscore dates, 21 hintsUsed, 22–24 won, lost and streak
            // counts, 25 highscoreIndex, 26 gameOver, 27 message, 28 theme. The pyramid and the
            // card lists use | and ; as their own separators.
            data = gameCanvas.screen
                   + ":" + gameCanvas.selectedPile
                   + ":" + gameCanvas.selectedLevel
                   + ":" + gameCanvas.score
                   + ":" + gameCanvas.stockPasses
            + ":";

          data += encodePyramid(gameCanvas.tableau)
                   + ":";
          // A null drawn card is written as "null", which decodeCard maps back to null.
          data += encodeCardVector(gameCanvas.drawnCard)
                   + ":";
          data += encodeCardList(gameCanvas.waste) + ":";
          data += encodeCardList(gameCanvas.stock) + ":";

          data += gameCanvas.bank + ":";
          data += gameCanvas.currentDate() + ":";

          //encode high score sums
          int scoreCount = gameCanvas.highscoreValues.size();
          // At most five highscores are written, and the padding below fills up to five, so fields
          // 11–15 always exist. For example, three stored values give three entries plus two null
          // entries.
          if (scoreCount > 5) scoreCount = 5;
          for (int i=0;i<scoreCount;i++) {
            if (gameCanvas.highscoreValues.elementAt(i) != null) data += gameCanvas.highscoreValues.elementAt(i) + ":";
            else data += "null:";
          }

          if (gameCanvas.highscoreValues.size() < 5) {
            for (int i=0;i<5 - gameCanvas.highscoreValues.size();i++) data += "null:";

          }

          //encode high score dates
          for (int i=0;i<scoreCount;i++) {
            if (gameCanvas.highscoreDates.elementAt(i) != null) data += gameCanvas.highscoreDates.elementAt(i) + ":";
            else data += "null:";
          }

          if (gameCanvas.highscoreDates.size() < 5) {
            for (int i=0;i<5 - gameCanvas.highscoreDates.size();i++) data += "null:";

          }

          data += hintsUsed + ":";
          data += gameCanvas.gamesWon + ":";
          data += gameCanvas.gamesLost + ":";
          data += gameCanvas.winStreak + ":";
          data += gameCanvas.highscoreIndex + ":";
          data += gameCanvas.gameOver + ":";
          //encode message
          data += gameCanvas.message + ":";
          data += gameCanvas.theme;



        try {

          // A store that has already had a record added reports a next ID above 1, so record 1 is
          // overwritten. In a fresh store, addRecord creates the first record, which RMS numbers
          // 1.
          if (storeOpen && (recordStore.getNextRecordID() > 1)) {
              setRecord(1, data);
          } else {
              addRecord(data);
          }

        } catch (RecordStoreException e) {
              throw new Exception("test e "+e.toString());
        }

    }
}


      /**
       * Opens or creates the store only when no handle is held, so repeated calls reuse the open
       * store.
       */
      private static void openRecordStore()
      throws RecordStoreException {
      if (recordStore == null) {
          recordStore = RecordStore.openRecordStore("pyr_bdl", true);
        }
    }

      /**
       * storeOpen is set before the attempt and cleared if opening fails. In that case the store
       * is deleted and recreated empty, losing any saved data, and storeOpen stays false if that
       * also fails.
       */
      protected static void openOrResetStore() {


      storeOpen = true;
      try {

        openRecordStore();
      } catch (RecordStoreException e) {
        storeOpen = false;


      }


        if (!storeOpen) {
            try {
                RecordStore.deleteRecordStore("pyr_bdl");
                openRecordStore();


                storeOpen = true;
            } catch (RecordStoreException e) {

            }
        }
    }



      /**
       * Nulling the handle makes the next openRecordStore call reopen the store. storeOpen is
       * cleared even when no handle was held.
       */
      protected static void closeRecordStore()
      throws RecordStoreException {
      if (recordStore != null) {
          recordStore.closeRecordStore();


          recordStore = null;
        }
      storeOpen = false;
    }


      /**
       * Null or empty input adds a zero-length record.
       */
      protected void addRecord(String record)
      throws RecordStoreException {
      if ((record == null) ||
          (record.length() == 0)) {

          recordStore.addRecord(null, 0, 0);
        } else {
            recordStore.addRecord(record.getBytes(), 0, record.length());

          }
    }

      /**
       * Handles empty input the same way as addRecord, but replaces the record with the given ID,
       * which must already exist.
       */
      protected void setRecord(int id, String value)
      throws RecordStoreException {
      if ((value == null) ||
          (value.length() == 0)) {
          recordStore.setRecord(id, emptyBytes, 0, 0);
        } else {
            recordStore.setRecord(id, value.getBytes(), 0, value.length());
          }
    }

      /**
       * Always reads record 1. A missing record throws from getRecord, and an empty record yields
       * an empty string.
       */
      protected String readRecord()
      throws RecordStoreException {

      String data = "";


      byte[] b = recordStore.getRecord(1);
      if ((b != null) && (b.length != 0)) {
          data = new String(b);

        }

      return data;
    }

      /**
       * Joins each card's prefix and suffix codes with ; and drops the trailing separator. Three
       * cards give code1;code2;code3, while an empty or null list gives an empty string, which
       * decodeCardList turns back into an empty vector.
       */
      protected String encodeCardList(Vector cards)
      {

      String result = "";

      if ((cards == null) || (cards.size() == 0)) return result;

      for (int i=0; i< cards.size(); i++) {
        Vector card = (Vector) cards.elementAt(i);

        result += gameCanvas.deck.codePrefix(card) + gameCanvas.deck.codeSuffix(card) + ";";
      }

          return result.substring(0, result.length() - 1);

      }
      /**
       * Returns null for a null card; string concatenation in saveGame writes that as the text
       * null.
       */
      protected String encodeCardVector(Vector targetCard)
      {

      String result = "";


      if (targetCard != null) {
        result = gameCanvas.deck.codePrefix(targetCard) + gameCanvas.deck.codeSuffix(targetCard);
      }
      else result = null;



          return result;

      }

      /**
       * Maps the text null back to a null card; any other code is looked up in the canvas deck's
       * code table.
       */
      protected Vector decodeCard(String code)
      {
       if (code.compareTo("null") == 0) return null;
         return (Vector) gameCanvas.deck.cardsByCode.get(code);
      }

      /**
       * Only the exact text true counts; anything else, including True, gives false.
       */
      protected boolean isTrue(Object encoded) {
        if (encoded.toString().compareTo("true") == 0);
        else return false;

        return true;
      }

      /**
       * Inverse of encodeCardList. Empty input gives an empty vector, never null, and unknown codes
       * are added as null elements.
       */
      protected Vector decodeCardList(String data) {

        Vector cards = new Vector(8);
        Vector values = null;



       if (data.compareTo("") != 0) {


        values = gameCanvas.splitWords(data, ";");

        for (int i=0;i<values.size();i++) {
          cards.addElement(gameCanvas.deck.cardsByCode.get(values.elementAt(i)));
        }
       }



        return cards;

      }


      /**
       * Returns null when the resource cannot be read, so callers must accept a null image.
       */
      public Image loadImage(String imageName) {
      Image image = null;

      try {
          image = Image.createImage(imageName);
      }

     catch (IOException ioe) {

    }        return image;
    }

    /**
     * The header is the row count and the length of the last row, followed by one |-separated
     * group per row, with ; between cells and null for empty cells. Rows of 1 and 2 cards give
     * 2|2|A|B;C, where A, B and C are card codes.
     */
    protected String encodePyramid(Vector[][] tableau) {
      String result = "";

      if ((tableau == null) || (tableau.length == 0)) return result;

        result = tableau.length + "|" + tableau[tableau.length - 1].length;

        for (int j=0; j< tableau.length; j++) {
          result += "|";
          for (int i=0; i< tableau[j].length; i++) {
            if (tableau[j][i] != null) result += cardCodec.codePrefix(tableau[j][i]) + cardCodec.codeSuffix(tableau[j][i]) + ";";
            else result += "null;";
          }
          result = result.substring(0, result.length() - 1);
        }


      return result;

    }

    /**
     * Allocates an array of rows by last-row length from the two header values, then drops those
     * values so field j is row j. Each non-null code fills its cell; null codes, and slots past
     * the end of a shorter row, stay null.
     */
    protected Vector[][] decodePyramid(String data) {


      Vector fields = gameCanvas.splitWords(data, "|");

      Vector[][] result = new Vector[Integer.parseInt(fields.elementAt(0).toString())][Integer.parseInt(fields.elementAt(1).toString())];

      fields.removeElementAt(0);
      fields.removeElementAt(0);

      String value = "";

      Vector singleLevel = null;

      for (int j=0; j< fields.size(); j++) {


        singleLevel = gameCanvas.splitWords(fields.elementAt(j).toString(), ";");

        for (int i=0; i< singleLevel.size(); i++) {
          value = singleLevel.elementAt(i).toString();
          if (value.compareTo("null") != 0) {
             result[j][i] = (Vector)cardCodec.cardsByCode.get(value);
          }
        }

      }


      return result;
    }

    /**
     * Reads record 1, replaces field 10 with the count and writes the fields back joined by
     * colons. A record with fewer than 11 fields fails before anything is written, and every
     * failure is rethrown as a plain Exception.
     */
    protected void recordTrial(int trialNumber) throws Exception {
     //record trial number
      String data = "";

      if (storeOpen == false) {
          try {
            openOrResetStore();
          } catch (Exception e) {

          }
        }


        try {

          data = readRecord();


        } catch (Exception e) {

        }

       Vector fields = null;

        try {

          fields = gameCanvas.splitWords(data, ":");
          // Field 10 is also where saveGame writes the date and where loadState reads statusText,
          // so the count overwrites that value.
          fields.setElementAt(new Integer(trialNumber), 10);

          data = "";

          for (int i=0;i<fields.size();i++) {

            data += fields.elementAt(i).toString() + ":";
          }

          data = data.substring(0, data.length() - 1);

          if (storeOpen && (recordStore.getNextRecordID() > 1)) {
              setRecord(1, data);
          } else {
              addRecord(data);
          }




        } catch (Exception e) {
          throw new Exception("");
        }

       if ((fields == null) || (fields.size() < 9)) {

       throw new Exception("");
      }


    }

  /**
   * Parses field 10 of record 1. A missing record, a short record or non-numeric text all raise a
   * plain Exception, which startApp ignores.
   */
  protected int readTrial() throws Exception {

      String data = "";

      if (storeOpen == false) {
          try {
            openOrResetStore();
          } catch (Exception e) {

          }
        }


        try {

          data = readRecord();


        } catch (Exception e) {

        }

       Vector fields = null;
       int trialNumber = 0;

       try {

          fields = gameCanvas.splitWords(data, ":");

          trialNumber = Integer.parseInt(fields.elementAt(10).toString());



          return trialNumber;


        } catch (Exception e) {

          throw new Exception("");

        }



  }

  /**
   * Always replaces the canvas with a new one in Trial over mode, dropping the previous canvas.
   */
  public void showTrialOver() {
    gameCanvas = new CardGameCanvas(this, Display.getDisplay(this), "Trial over");
    Display.getDisplay(this).setCurrent(gameCanvas);
  }


  /**
   * Reads fields 9–28 except 27: the bank, field 10 into statusText, the highscores and their
   * dates with text null entries skipped, hintsUsed, the counters, highscoreIndex, gameOver and
   * theme. Highscores load only when the canvas has none yet, so a second call does not duplicate
   * them. A record with fewer than 29 fields throws from elementAt.
   */
  protected void loadState() throws Exception {
    String data = "";

    if (storeOpen == false) {
        try {
          openOrResetStore();
        } catch (Exception e) {
          System.out.println(e.toString());
        }
      }


      try {

        data = readRecord();

      } catch (Exception e) {
        System.out.println(e.toString());
      }

       Vector fields = null;
       fields = gameCanvas.splitWords(data, ":");

        gameCanvas.bank = Integer.parseInt(fields.elementAt(9).toString());
        gameCanvas.statusText = fields.elementAt(10).toString();

        //load highscore info
        if (gameCanvas.highscoreValues.size() == 0) {
          for (int i=0;i<5;i++) {
            if (fields.elementAt(11 + i).toString().compareTo("null") != 0) gameCanvas.highscoreValues.addElement(fields.elementAt(11 + i).toString());
          }
          for (int i=0;i<5;i++) {
            if (fields.elementAt(16 + i).toString().compareTo("null") != 0) gameCanvas.highscoreDates.addElement(fields.elementAt(16 + i).toString());
          }
        }

        hintsUsed = isTrue(fields.elementAt(21).toString());
        gameCanvas.gamesWon = Integer.parseInt(fields.elementAt(22).toString());
        gameCanvas.gamesLost = Integer.parseInt(fields.elementAt(23).toString());
        gameCanvas.winStreak = Integer.parseInt(fields.elementAt(24).toString());
        gameCanvas.highscoreIndex = Integer.parseInt(fields.elementAt(25).toString());

        gameCanvas.gameOver = isTrue(fields.elementAt(26).toString());


        gameCanvas.theme = Integer.parseInt(fields.elementAt(28).toString());
  }


    /**
     * For the theme list, every command except Back stores the highlighted index as the theme and
     * loads its images. Both Back and a choice then return to the canvas.
     */
    public synchronized void commandAction(Command com, Displayable dis) {

        if (dis == backgroundList) {
          if (com != backCommand) {
            // Clears the table background when the previous theme index was below themeCount, so
            // the new theme starts without one.
            if (gameCanvas.theme < gameCanvas.themeCount) gameCanvas.tableBackground = null;



             gameCanvas.theme = backgroundList.getSelectedIndex();

            // Indexes at or above themeCount change only the card images; indexes 4 to 9 each have
            // their own pair of card images.
            if ((backgroundList.getSelectedIndex() >= gameCanvas.themeCount)) {


              if (backgroundList.getSelectedIndex() == 4) {
                gameCanvas.cardImage = loadImage("/green_card.png");
                gameCanvas.cardImageSelected = loadImage("/green_card2.png");
              }

              if (backgroundList.getSelectedIndex() == 5) {
                gameCanvas.cardImage = loadImage("/blue_card.png");
                gameCanvas.cardImageSelected = loadImage("/blue_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 6) {
                gameCanvas.cardImage = loadImage("/purple_card.png");
                gameCanvas.cardImageSelected = loadImage("/purple_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 7) {
                gameCanvas.cardImage = loadImage("/red_card.png");
                gameCanvas.cardImageSelected = loadImage("/red_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 8) {
                gameCanvas.cardImage = loadImage("/orange_card.png");
                gameCanvas.cardImageSelected = loadImage("/orange_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 9) {
                gameCanvas.cardImage = loadImage("/yellow_card.png");
                gameCanvas.cardImageSelected = loadImage("/yellow_card2.png");
              }

            }
            else if (backgroundList.getSelectedIndex() < gameCanvas.themeCount) {


              // Indexes 0 to 3 load a table background plus card images, but only when they are
              // below themeCount.
              if (backgroundList.getSelectedIndex() == 0) {
                gameCanvas.tableBackground = loadImage("/water_back.png");
                gameCanvas.cardImage = loadImage("/water_card.png");
                gameCanvas.cardImageSelected = loadImage("/water_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 1) {
                gameCanvas.tableBackground = loadImage("/pattern_back.png");
                gameCanvas.cardImage = loadImage("/pattern_card.png");
                gameCanvas.cardImageSelected = loadImage("/pattern_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 2) {
                gameCanvas.tableBackground = loadImage("/greenwaves_back.png");
                gameCanvas.cardImage = loadImage("/greenwaves_card.png");
                gameCanvas.cardImageSelected = loadImage("/greenwaves_card2.png");
              }
              else if (backgroundList.getSelectedIndex() == 3) {
                gameCanvas.tableBackground = loadImage("/menu_back.png");
                gameCanvas.cardImage = loadImage("/menu_card.png");
                gameCanvas.cardImageSelected = loadImage("/menu_card2.png");
              }
            }
        // After a choice, returns to screen 23 if that was the previous screen, otherwise to
        // screen 2, the screen restoreGame also uses.
        if (gameCanvas.previousScreen == 23) {
          gameCanvas.screen = 23;
        }
        else gameCanvas.screen = 2;
          }
        Display.getDisplay(this).setCurrent(gameCanvas);


       }
    }


    /**
     * Highlights the current theme before showing the list, so leaving with Back keeps theme equal
     * to the highlighted item.
     */
    public void showBackgroundMenu() {
      backgroundList.setSelectedIndex(gameCanvas.theme, true);
      Display.getDisplay(this).setCurrent(backgroundList);
    }



}
