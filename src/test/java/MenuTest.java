/*
 * Drives the menus through the emulator and checks each key's result by screen number, shown
 * Displayable, bank and pixel colours of painted frames. Every test starts on the main menu with a
 * bank of 150. newGame costs 52, and so does each STAR deal after a game over.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The in-game menu, statistics, highscores, backgrounds and the help forms. */
public class MenuTest extends EmulatorTest {

    /**
     * RGB colours, alpha masked off, that drawnIn looks for: TEXT in the statistics and highscore
     * lines, WHITE in what the empty highscore screen draws.
     */
    static final int TEXT = 0xffffce, WHITE = 0xffffff;

    /** Display.setCurrent takes effect on the emulator's event thread, so this waits for it. */
    void assertShown(Object expected) throws InterruptedException {
        // Polls at most 250 times 20 ms, about five seconds; the assertSame after the loop reports
        // a switch that never came.
        for (int i = 0; i < 250 && Display.getDisplay(pyramid).getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        assertSame(expected, Display.getDisplay(pyramid).getCurrent());
    }

    @Test
    public void inGameMenuAddsQuitAndNewGameThereAsksFirst() throws Exception {
        newGame();
        drawUntilGameOver();
        keys(STAR);
        // The lost game left 98, and the STAR deal after it took another 52.
        assertEquals(46, CardGameCanvas.bank);
        keys(SOFT_LEFT);
        assertEquals(24, canvas.screen);
        assertTrue(canvas.menuItems.contains("Quit"));
        paint();
        keys(SOFT_RIGHT);
        assertEquals(2, canvas.screen);

        keys(SOFT_LEFT);
        newGame();
        // A new game from inside a game does not start at once but asks first, on screen 29.
        assertEquals(29, canvas.screen);
        paint();
        keys(SOFT_RIGHT);
        assertEquals(24, canvas.screen);
        assertEquals(46, CardGameCanvas.bank);
        newGame();
        keys(SOFT_LEFT);
        assertEquals(2, canvas.screen);
        // Declining left the bank at 46; confirming starts a new run, so the bank reads 98 again
        // and a full stock of 24 is dealt.
        assertEquals(98, CardGameCanvas.bank);
        assertEquals(24, canvas.stock.size());
    }

    @Test
    public void statisticsAndHighscoresShowTheirLines() {
        choose("View statistics");
        assertEquals(91, canvas.screen);
        Image image = paint();
        for (int i = 0; i < 4; i++) {
            assertTrue(drawnIn(image, 60 + 15 * i, TEXT));
        }
        assertFalse(drawnIn(image, 60 + 15 * 4, TEXT));
        keys(SOFT_RIGHT);
        assertEquals(23, canvas.screen);

        choose("Highscores");
        assertEquals(90, canvas.screen);
        assertTrue(drawnIn(paint(), canvas.getHeight() / 2 - 8, WHITE));
        keys(SOFT_RIGHT);
        assertEquals(23, canvas.screen);

        newGame();
        drawUntilGameOver();
        keys(SOFT_LEFT);
        choose("Highscores");
        image = paint();
        // One lost game gives exactly one highscore row, at y 60.
        assertTrue(drawnIn(image, 60, TEXT));
        assertFalse(drawnIn(image, 75, TEXT));
        keys(SOFT_RIGHT);
        // With a game under way, back from highscores returns to screen 24, not the main menu.
        assertEquals(24, canvas.screen);
    }

    @Test
    public void settingTheBackgroundLoadsItsImages() throws Exception {
        choose("Set background");
        assertShown(pyramid.backgroundList);
        background(0, pyramid.selectCommand);
        assertEquals(0, CardGameCanvas.theme);
        assertNotNull(canvas.tableBackground);
        // Chosen from the main menu, the background applies and the canvas returns to the main
        // menu.
        assertEquals(23, canvas.screen);
        assertShown(canvas);

        newGame();
        for (int theme = 9; theme >= 0; theme--) {
            keys(SOFT_LEFT);
            choose("Set background");
            background(theme, pyramid.selectCommand);
            assertEquals(2, canvas.screen);
            assertEquals(theme, CardGameCanvas.theme);
            // Only themes 0 to 3 load a table background; card images load for every theme.
            assertEquals(theme < 4, canvas.tableBackground != null);
            assertNotNull(canvas.cardImage);
            assertNotNull(canvas.cardImageSelected);
            paint();
        }

        keys(SOFT_LEFT);
        choose("Set background");
        // Back keeps the theme the loop last set, 0, though index 5 is selected.
        background(5, pyramid.backCommand);
        assertEquals(0, CardGameCanvas.theme);
        assertShown(canvas);
    }

    @Test
    public void helpFormsOpenAndBackReturnsToTheCanvas() throws Exception {
        String[] titles = {"Keys help", "Rules", "About"};
        // backCommand is private to HelpScreen, so reflection fetches it to fire the command as
        // the form would.
        final java.lang.reflect.Field back = HelpScreen.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        for (int i = 0; i < titles.length; i++) {
            choose(titles[i]);
            final HelpScreen form = i == 0 ? pyramid.keysHelpForm : i == 1 ? pyramid.rulesForm : pyramid.aboutForm;
            assertShown(form);
            assertEquals(titles[i], form.getTitle());
            assertTrue(form.size() > 0);
            final Command command = (Command) back.get(form);
            onEventThread(new Runnable() {
                public void run() {
                    form.commandAction(command, form);
                }
            });
            assertShown(canvas);
        }
        // The About text holds a version line between newlines, past its start.
        assertTrue(((StringItem) pyramid.aboutForm.get(0)).getText().indexOf("\nv1.0.0\n") > 0);

        newGame();
        // During a game the right soft key opens the keys help.
        keys(SOFT_RIGHT);
        assertShown(pyramid.keysHelpForm);
    }
}
