/*
 * Checks start and end of the MIDlet: splash, main menu, quitting with and without a game, what a
 * restart brings back, and the trial limit. A restart calls start() again; newPhoneStart first
 * resets the static bank, theme and trial count, so what the restart shows must come from the
 * record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Starting, quitting, saving and continuing, and the trial limit. */
public class StartTest extends EmulatorTest {

    @Test
    public void splashGivesWayToTheMainMenu() {
        // start() notes whether screen 25 showed while it waited for the menu.
        assertTrue(sawSplash);
        assertEquals(23, canvas.screen);
        assertEquals("[New game, View statistics, Highscores, Set background, Keys help, Rules, About]",
                canvas.menuItems.toString());
        paint();
    }

    @Test
    public void quitFromTheMainMenuAsksAndDoesNotSave() throws Exception {
        keys(SOFT_RIGHT);
        // Quit asks first; the right soft key declines, then right and left again confirm.
        assertEquals(28, canvas.screen);
        paint();
        keys(SOFT_RIGHT);
        assertEquals(23, canvas.screen);
        keys(SOFT_RIGHT, SOFT_LEFT);
        assertNotSame(pyramid, MIDletBridge.getCurrentMIDlet());

        start();
        // Quitting from the main menu saved no game, so no Continue item appears.
        assertFalse(canvas.menuItems.contains("Continue"));
    }

    @Test
    public void quitSavesAndTheNextStartContinues() throws Exception {
        newGame();
        drawUntilGameOver();
        keys(STAR, SOFT_LEFT);
        choose("Set background");
        background(6, pyramid.selectCommand);
        canvas.tableau[0][6] = card(13, 0);
        keys(NUM6, POUND);
        // 24 draws, a recycle and two more draws leave cards in waste and stock and one pass
        // counted.
        for (int i = 0; i < 27; i++) {
            keys(NUM9);
        }
        // The phone pauses and resumes, then the player moves on and quits.
        pyramid.pauseApp();
        pyramid.startApp();
        keys(NUM9);
        String table = table();
        keys(SOFT_LEFT);
        choose("Quit");
        keys(SOFT_LEFT);
        assertNotSame(pyramid, MIDletBridge.getCurrentMIDlet());

        newPhoneStart();
        start();
        assertEquals("Continue", canvas.menuItems.elementAt(0));
        // Bank, theme, losses and highscore come from the record, since the statics were reset.
        assertEquals(46, CardGameCanvas.bank);
        assertEquals(6, CardGameCanvas.theme);
        assertEquals(1, canvas.gamesLost);
        assertEquals("[98]", canvas.highscoreValues.toString());
        choose("Continue");
        awaitRestore();
        assertEquals(2, canvas.screen);
        assertEquals(table, table());
        assertNotNull(canvas.cardImage);
        paint();
    }

    /** The table, the piles, the score and the passes as text. */
    String table() {
        // Codes the pyramid row by row, then the drawn card, waste, stock, score and passes, so
        // one string comparison checks the whole position.
        StringBuffer text = new StringBuffer();
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i <= j; i++) {
                text.append(pyramid.encodeCardVector(canvas.tableau[i][j])).append(' ');
            }
        }
        text.append("drawn ").append(pyramid.encodeCardVector(canvas.drawnCard)).append(" waste");
        for (int i = 0; i < canvas.waste.size(); i++) {
            text.append(' ').append(pyramid.encodeCardVector((java.util.Vector) canvas.waste.elementAt(i)));
        }
        text.append(" stock");
        for (int i = 0; i < canvas.stock.size(); i++) {
            text.append(' ').append(pyramid.encodeCardVector((java.util.Vector) canvas.stock.elementAt(i)));
        }
        return text + " score " + canvas.score + " passes " + canvas.stockPasses;
    }

    @Test
    public void pastTheTrialLimitOnlyTheTrialOverScreenShows() throws Exception {
        pyramid.notifyDestroyed();
        // One past maxTrials; the count is static, so the restart sees it.
        Pyramid.trialNumber = Pyramid.maxTrials + 1;
        start();
        assertEquals(22, canvas.screen);
        // The trial-over screen offers no menu and deals no cards.
        assertTrue(canvas.menuItems.isEmpty());
        assertEquals(0, canvas.stock.size());
        paint();
    }
}
