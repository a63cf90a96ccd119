import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the Pyramid MIDlet in MicroEmulator with no display and drives it as a player does. The
 * emulator starts once per JVM; each test starts the MIDlet again on an empty record store, with
 * the static values a phone's new start has.
 */
public abstract class EmulatorTest {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int NUM2 = CardGameCanvas.KEY_NUM2, NUM4 = CardGameCanvas.KEY_NUM4,
            NUM5 = CardGameCanvas.KEY_NUM5, NUM6 = CardGameCanvas.KEY_NUM6,
            NUM8 = CardGameCanvas.KEY_NUM8, NUM9 = CardGameCanvas.KEY_NUM9,
            POUND = CardGameCanvas.KEY_POUND, STAR = CardGameCanvas.KEY_STAR;

    Pyramid pyramid;
    CardGameCanvas canvas;
    boolean sawSplash;
    Thread flashThread;

    @Before
    public void freshPhone() throws Exception {
        Pyramid.closeRecordStore();
        try {
            RecordStore.deleteRecordStore("pyr_bdl");
        } catch (Exception e) {
        }
        newPhoneStart();
        start();
    }

    /** The static values that a phone's new start has. */
    static void newPhoneStart() {
        CardGameCanvas.bank = 150;
        CardGameCanvas.theme = 3;
        Pyramid.trialNumber = 0;
    }

    @After
    public void stopMIDlet() {
        if (canvas != null) {
            canvas.stopFlashing();
        }
        if (MIDletBridge.getCurrentMIDlet() == pyramid) {
            pyramid.notifyDestroyed();
        }
    }

    /** Starts the MIDlet as the phone does and waits for the main menu or the trial-over screen. */
    void start() throws Exception {
        final Object previous = MIDletBridge.getCurrentMIDlet();
        final Object emulator = MIDletBridge.getMicroEmulator();
        new Thread() {
            public void run() {
                if (emulator instanceof Common) {
                    ((Common) emulator).initMIDlet(true);
                } else {
                    Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                            "target/classes/META-INF/MANIFEST.MF", "Pyramid"});
                }
            }
        }.start();
        sawSplash = false;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof Pyramid && current != previous && ((Pyramid) current).gameCanvas != null) {
                pyramid = (Pyramid) current;
                canvas = pyramid.gameCanvas;
                sawSplash |= canvas.screen == 25;
                if (canvas.screen == 23 || canvas.screen == 22) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the MIDlet did not reach its menu");
    }

    /** Each key goes to the canvas on the emulator's event thread, as the phone delivers it. */
    void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            final int code = codes[i];
            onEventThread(new Runnable() {
                public void run() {
                    canvas.keyPressed(code);
                }
            });
        }
    }

    /** Runs the action on the event thread, after the events before it, and waits for it. */
    void onEventThread(final Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        Display.getDisplay(pyramid).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** A command of the Set background list, on the given theme. */
    void background(int theme, final Command command) {
        pyramid.backgroundList.setSelectedIndex(theme, true);
        onEventThread(new Runnable() {
            public void run() {
                pyramid.commandAction(command, pyramid.backgroundList);
            }
        });
    }

    /**
     * Waits for the paint that restores a saved game (screen 19) to end. The paint leaves screen
     * 19 before it restores, so the wait ends with an empty action on the event thread, which
     * runs after that paint.
     */
    void awaitRestore() throws InterruptedException {
        for (int i = 0; i < 250 && canvas.screen == 19; i++) {
            Thread.sleep(20);
        }
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    /** Moves down the menu to the item and selects it with the left soft key. */
    void choose(String item) {
        assert canvas.menuItems.contains(item) : item;
        while (!canvas.menuItems.elementAt(canvas.menuIndex).equals(item)) {
            keys(NUM8);
        }
        keys(SOFT_LEFT);
    }

    void newGame() {
        choose("New game");
    }

    /** The message the key shows; the game clears it again before the key returns. */
    String messageDuring(final int key) throws Exception {
        canvas.message = null;
        Thread press = new Thread() {
            public void run() {
                keys(key);
            }
        };
        press.start();
        String seen = null;
        while (press.isAlive() && seen == null) {
            seen = canvas.message;
            Thread.sleep(5);
        }
        press.join();
        return seen;
    }

    /**
     * # on a card: it starts flashing, and the flash thread takes it as the first of a pair. The
     * thread does so before it first sleeps or waits, so the wait ends there.
     */
    void flash() throws Exception {
        keys(POUND);
        Field field = CardGameCanvas.class.getDeclaredField("flashThread");
        field.setAccessible(true);
        flashThread = (Thread) field.get(canvas);
        while (flashThread.getState() == Thread.State.NEW || flashThread.getState() == Thread.State.RUNNABLE) {
            Thread.sleep(5);
        }
    }

    /** Waits for the flash thread of a match to end, as a player's next key would. */
    void afterFlash() throws InterruptedException {
        flashThread.join(5000);
    }

    /** Clears the table but for a 6 at the apex and a drawn 7, with the given cards removed. */
    void oneMoveFromAWin(int removed) {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                canvas.tableau[i][j] = null;
            }
        }
        canvas.tableau[0][0] = card(6, 0);
        canvas.stock.removeAllElements();
        canvas.drawnCard = card(7, 0);
        canvas.score = removed;
    }

    void drawUntilGameOver() {
        for (int i = 0; i < 100 && !canvas.gameOver; i++) {
            keys(NUM9);
        }
    }

    /** The n-th card of the given value, from the canvas's deck. */
    Vector card(int value, int n) {
        for (Enumeration e = canvas.deck.cardsByCode.elements(); e.hasMoreElements();) {
            Vector card = (Vector) e.nextElement();
            if (canvas.deck.getValue(card) == value && n-- == 0) {
                return card;
            }
        }
        throw new IllegalArgumentException("no such card");
    }

    /** Paints the canvas into an off-screen image, as the phone's display would. */
    Image paint() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    /** Whether any pixel of the band of rows from y, one font line high, has the colour. */
    static boolean drawnIn(Image image, int y, int rgb) {
        int[] row = new int[image.getWidth() * 10];
        image.getRGB(row, 0, image.getWidth(), 0, y, image.getWidth(), 10);
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }
}
