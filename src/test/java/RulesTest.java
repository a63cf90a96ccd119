/*
 * Checks the highscore list and the saved record through play and direct calls to addHighscore,
 * saveGame, loadState and the card codecs. win plays the one pair that oneMoveFromAWin leaves,
 * reaching a won game in a single call.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/** The highscore list and the saved record that the jobs rest on. */
public class RulesTest extends EmulatorTest {

    void win() throws Exception {
        keys(NUM6);
        flash();
        keys(NUM6, NUM6, POUND);
        assertTrue(canvas.gameOver);
    }

    @Test
    public void highscoresKeepOneRowPerRunAndTheFiveHighestFirst() throws Exception {
        newGame();
        oneMoveFromAWin(50);
        win();
        // The first win gives 98 + 20 + 52 = 170.
        assertEquals("[170]", canvas.highscoreValues.toString());
        keys(STAR);
        afterFlash();
        oneMoveFromAWin(50);
        win();
        // The STAR deal left 118, and the second win adds 72; the run's row rises to 190 instead
        // of gaining a second row.
        assertEquals(190, CardGameCanvas.bank);
        assertEquals("[190]", canvas.highscoreValues.toString());
        keys(STAR);
        drawUntilGameOver();
        assertEquals(138, CardGameCanvas.bank);
        // The loss after the next deal leaves 138, below the run's 190, so the row stays.
        assertEquals("[190]", canvas.highscoreValues.toString());

        // A new run from the in-game menu gets its own row.
        keys(SOFT_LEFT);
        newGame();
        keys(SOFT_LEFT);
        drawUntilGameOver();
        // The run started from the in-game menu is lost at 98 and gets its own row.
        assertEquals("[190, 98]", canvas.highscoreValues.toString());

        int[] more = {60, 120, 80, 50, 200};
        for (int i = 0; i < more.length; i++) {
            // Traced: 60 gives [190, 98, 60]; 120 and 80 go in by value, [190, 120, 98, 80, 60];
            // 50 is not above the fifth, 60, and is dropped; 200 goes first.
            canvas.addHighscore(more[i], "01/01/26");
        }
        // 50 is not above the fifth of a full list; the screen shows the first five.
        assertEquals(-1, canvas.highscoreValues.indexOf("50"));
        assertEquals("[200, 190, 120, 98, 80]", canvas.highscoreValues.subList(0, 5).toString());
        assertEquals(canvas.highscoreValues.size(), canvas.highscoreDates.size());

        pyramid.saveGame();
        canvas.highscoreValues.removeAllElements();
        canvas.highscoreDates.removeAllElements();
        // Reloading from the saved record gives back only the five highest, each with its date.
        pyramid.loadState();
        assertEquals("[200, 190, 120, 98, 80]", canvas.highscoreValues.toString());
        assertEquals(5, canvas.highscoreDates.size());
    }

    @Test
    public void theSavedRecordComesBackWhole() throws Exception {
        newGame();
        drawUntilGameOver();
        // An empty waste and a null cell must survive the round trip too.
        canvas.waste.removeAllElements();
        canvas.tableau[3][6] = null;
        String message = canvas.message;
        String[][] tableau = new String[7][7];
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i <= j; i++) {
                tableau[i][j] = pyramid.encodeCardVector(canvas.tableau[i][j]);
            }
        }
        pyramid.saveGame();

        onEventThread(new Runnable() {
            public void run() {
                // showResume runs on the event thread as a command would; awaitRestore then waits
                // for the restoring paint.
                pyramid.showResume();
            }
        });
        awaitRestore();
        assertEquals(2, canvas.screen);
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i <= j; i++) {
                assertEquals(tableau[i][j], pyramid.encodeCardVector(canvas.tableau[i][j]));
            }
        }
        assertNull(canvas.drawnCard);
        assertEquals(0, canvas.waste.size());
        assertEquals(0, canvas.stock.size());
        assertEquals(message, canvas.message);
        assertTrue(canvas.gameOver);

        // Every card has its own code, free of the record's separators, and comes back by it.
        Vector all = new Vector();
        for (Enumeration e = canvas.deck.cardsByCode.elements(); e.hasMoreElements();) {
            all.addElement(e.nextElement());
        }
        String codes = pyramid.encodeCardList(all);
        // The record splits fields on ':' and '|', so no card code may contain either.
        assertEquals(-1, codes.indexOf(':'));
        assertEquals(-1, codes.indexOf('|'));
        assertEquals(-1, codes.indexOf("null"));
        Vector back = pyramid.decodeCardList(codes);
        assertEquals(52, back.size());
        for (int i = 0; i < 52; i++) {
            assertEquals(pyramid.encodeCardVector((Vector) all.elementAt(i)), pyramid.encodeCardVector((Vector) back.elementAt(i)));
            // Decoding keeps the order and each card's value.
            assertEquals(canvas.deck.getValue((Vector) all.elementAt(i)), canvas.deck.getValue((Vector) back.elementAt(i)));
        }
    }
}
