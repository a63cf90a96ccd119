/*
 * Plays through key presses and checks table, slots, score, bank and undo after each step. Tests
 * place cards straight into tableau, drawnCard or stock, move with NUM2/4/6/8, flash the first
 * card of a pair with POUND via flash(), then play the second with another POUND. afterFlash waits
 * for the flash thread so the next key sees the match's result. Below the pyramid's columns 0 to 6
 * the selection can reach piles 7 to 9.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Dealing, drawing, pairs, kings, moving, undo, winning and the next deal. */
public class PlayTest extends EmulatorTest {

    @Test
    public void newGameDealsThePyramidAndTheStock() {
        newGame();
        assertEquals(2, canvas.screen);
        // The deal costs 52 from the starting 150.
        assertEquals(98, CardGameCanvas.bank);
        Hashtable codes = new Hashtable();
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i < 7; i++) {
                // Row j holds columns 0 to j, so 1 + 2 + ... + 7 = 28 cards; every other cell is
                // null.
                assertEquals(i <= j, canvas.tableau[i][j] != null);
                if (i <= j) {
                    codes.put(pyramid.encodeCardVector(canvas.tableau[i][j]), "");
                }
            }
        }
        // Codes are Hashtable keys, so the size counts distinct cards; with the 24 of the stock
        // they must reach 52.
        assertEquals(28, codes.size());
        assertEquals(24, canvas.stock.size());
        for (int i = 0; i < 24; i++) {
            codes.put(pyramid.encodeCardVector((Vector) canvas.stock.elementAt(i)), "");
        }
        assertEquals(52, codes.size());
        paint();
    }

    @Test
    public void drawingRecyclesTwiceAndTheThirdRunOutEndsTheGame() {
        newGame();
        Vector first = (Vector) canvas.stock.elementAt(0);
        keys(NUM9);
        assertSame(first, canvas.drawnCard);
        assertEquals(23, canvas.stock.size());
        keys(NUM8, POUND);
        assertEquals(7, canvas.selectedPile);
        assertEquals(1, canvas.waste.size());
        assertSame(first, canvas.waste.elementAt(0));
        for (int i = 0; i < 22; i++) {
            keys(NUM9);
        }
        assertEquals(0, canvas.stockPasses);
        // The press after the 22 draws finds the stock spent and recycles: all cards back in the
        // stock, the waste empty, nothing drawn.
        keys(NUM9);
        assertEquals(1, canvas.stockPasses);
        assertEquals(24, canvas.stock.size());
        assertEquals(0, canvas.waste.size());
        assertNull(canvas.drawnCard);
        // From a full stock, 24 draws and one recycle take 25 presses, so passes reach 2 without
        // ending the game; the third run-out ends it.
        for (int i = 0; i < 25; i++) {
            keys(NUM9);
        }
        assertEquals(2, canvas.stockPasses);
        assertFalse(canvas.gameOver);
        drawUntilGameOver();
        assertEquals(3, canvas.stockPasses);
        // No pair was made, so the message counts 0 cards; the only highscore row holds the bank
        // of 98.
        assertTrue(canvas.message.startsWith("Game over. You removed 0 cards from the table."));
        assertEquals(1, canvas.gamesLost);
        assertEquals("[98]", canvas.highscoreValues.toString());
        paint();
    }

    @Test
    public void pairsOfThirteenAndKingsComeOff() throws Exception {
        newGame();
        assertEquals("Select a card to play", messageDuring(STAR));
        Vector[][] t = canvas.tableau;
        // Bottom row: 6 and 7 make 13, a king stands alone, and nines fill columns 3 to 6 so no
        // two neighbours pair.
        t[0][6] = card(6, 0);
        t[1][6] = card(7, 0);
        t[2][6] = card(13, 0);
        for (int i = 3; i < 7; i++) {
            t[i][6] = card(9, i - 3);
        }
        keys(NUM6);
        flash();
        keys(NUM6, POUND);
        // Both cards of the pair leave the table, one point each.
        assertNull(t[0][6]);
        assertNull(t[1][6]);
        assertEquals(2, canvas.score);
        afterFlash();

        // The king is the next playable card and goes alone.
        assertEquals(2, canvas.selectedPile);
        keys(POUND);
        assertNull(t[2][6]);
        assertEquals(3, canvas.score);

        flash();
        keys(NUM6);
        // Two nines make 18, so the pair is refused and the first card flashes until NUM5.
        assertEquals("Does not total 13. Click 5 to stop flashing.", messageDuring(POUND));
        keys(NUM5);
        afterFlash();

        // Uncovered now: [0][5], [1][5] and the nines; the 4 at [2][5] is still covered.
        t[0][5] = card(10, 0);
        t[1][5] = card(10, 1);
        t[2][5] = card(4, 0);
        // STAR seeks a partner for the selected nine at [4][6]: the only 4, at [2][5], is covered
        // by the nine at [3][6], and a ten needs a 3, so nothing comes off.
        assertEquals("Could not find a card to make 13.", messageDuring(STAR));
        assertEquals(3, canvas.score);

        t[0][5] = card(4, 1);
        // With a 4 now uncovered at [0][5], STAR removes it with the nine, two more points.
        keys(STAR);
        assertNull(t[0][5]);
        assertNull(t[4][6]);
        assertEquals(5, canvas.score);
    }

    @Test
    public void movingReachesOnlyUncoveredCardsAndTheBottomSlots() {
        newGame();
        // Emptying [0][6] and [1][6] uncovers [0][5], the card resting on both.
        canvas.tableau[0][6] = null;
        canvas.tableau[1][6] = null;
        // Pile and level after each NUM6: uncovered cards left to right, pile 7 with its level
        // unchecked (-1), then round again to [0][5].
        int[][] right = {{0, 5}, {2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 6}, {7, -1}, {0, 5}};
        for (int i = 0; i < right.length; i++) {
            keys(NUM6);
            assertEquals(right[i][0], canvas.selectedPile);
            if (right[i][1] >= 0) {
                assertEquals(right[i][1], canvas.selectedLevel);
            }
        }
        // Left from the first card wraps to pile 7, then to the rightmost bottom card.
        keys(NUM4);
        assertEquals(7, canvas.selectedPile);
        keys(NUM4);
        assertEquals(6, canvas.selectedPile);
        keys(NUM8);
        assertEquals(7, canvas.selectedPile);
        keys(NUM2);
        assertEquals(0, canvas.selectedPile);
        assertEquals(5, canvas.selectedLevel);

        // After two draws, piles 8 and 9 follow pile 7 to the right.
        keys(NUM9, NUM9, NUM8, NUM6);
        assertEquals(8, canvas.selectedPile);
        keys(NUM6);
        assertEquals(9, canvas.selectedPile);
    }

    @Test
    public void undoTakesBackAPairADrawAndARecycleOnce() throws Exception {
        newGame();
        Vector six = card(6, 0), seven = card(7, 0);
        canvas.tableau[0][6] = six;
        canvas.tableau[1][6] = seven;
        keys(NUM6);
        flash();
        keys(NUM6, POUND);
        assertEquals(2, canvas.score);
        afterFlash();
        // The right soft key undoes: both cards return to their cells and the two points are taken
        // back.
        keys(SOFT_RIGHT);
        assertSame(six, canvas.tableau[0][6]);
        assertSame(seven, canvas.tableau[1][6]);
        assertEquals(0, canvas.score);
        assertEquals("Only one undo per move.", messageDuring(SOFT_RIGHT));

        Vector top = (Vector) canvas.stock.elementAt(0);
        // Undoing a draw puts the card back on top of the stock.
        keys(NUM9, SOFT_RIGHT);
        assertNull(canvas.drawnCard);
        assertEquals(24, canvas.stock.size());
        assertSame(top, canvas.stock.elementAt(0));

        for (int i = 0; i < 25; i++) {
            keys(NUM9);
        }
        assertEquals(1, canvas.stockPasses);
        // Undoing the recycle restores the spent stock, 23 cards in the waste and one drawn, with
        // passes back at 0; the next draw recycles again.
        keys(SOFT_RIGHT);
        assertEquals(0, canvas.stockPasses);
        assertEquals(0, canvas.stock.size());
        assertEquals(23, canvas.waste.size());
        assertNotNull(canvas.drawnCard);
        keys(NUM9);
        assertEquals(1, canvas.stockPasses);
        assertEquals(24, canvas.stock.size());
    }

    @Test
    public void aDrawOrItsUndoMovesTheSelectionOffTheSlotItEmpties() throws Exception {
        newGame();
        keys(NUM9, NUM8, NUM6);
        // The undo empties the drawn card, and the selection falls back to pile 7.
        keys(SOFT_RIGHT);
        assertNull(canvas.drawnCard);
        assertEquals(7, canvas.selectedPile);

        keys(NUM9, NUM9, NUM6, NUM6);
        assertEquals(9, canvas.selectedPile);
        // Two draws leave one card in the waste; undoing the second empties it, so the selection
        // moves from pile 9 to 7.
        keys(SOFT_RIGHT);
        assertEquals(0, canvas.waste.size());
        assertEquals(7, canvas.selectedPile);

        for (int i = 0; i < 23; i++) {
            keys(NUM9);
        }
        // The 23 draws spend the stock; a drawn 6 and a table 7 are set so the next NUM9 recycles
        // while the 6 flashes.
        canvas.drawnCard = card(6, 0);
        canvas.tableau[0][6] = card(7, 0);
        keys(NUM6);
        assertEquals(8, canvas.selectedPile);
        flash();
        keys(NUM9);
        assertEquals(7, canvas.selectedPile);
        // The 7 does not pair with the flashing 6, which the recycle took back into the stock.
        keys(NUM6, POUND);
        afterFlash();
        keys(NUM8, POUND, STAR);
        assertEquals(22, canvas.stock.size());
    }

    @Test
    public void aDrawWithNothingLeftKeepsTheUndoOfTheLastMove() throws Exception {
        newGame();
        canvas.stock.removeAllElements();
        Vector six = card(6, 0), seven = card(7, 0);
        canvas.tableau[0][6] = six;
        canvas.drawnCard = seven;
        keys(NUM6);
        flash();
        keys(NUM4, POUND);
        assertEquals(2, canvas.score);
        afterFlash();
        // The draw with nothing left is no move of its own, so the undo still takes back the pair.
        keys(NUM9, SOFT_RIGHT);
        assertSame(six, canvas.tableau[0][6]);
        assertSame(seven, canvas.drawnCard);
        assertEquals(0, canvas.stock.size());
    }

    @Test
    public void clearingTheTableWins() throws Exception {
        newGame();
        // Only the apex 6 and the drawn 7 remain, with 50 cards counted as removed.
        oneMoveFromAWin(50);
        keys(NUM6);
        assertEquals(0, canvas.selectedLevel);
        flash();
        keys(NUM6, NUM6, POUND);
        assertTrue(canvas.gameOver);
        assertEquals("Congratulations, you won! Click * to deal a new table.", canvas.message);
        // The win adds the final score of 52 and a further 20 to the 98 left after the deal.
        assertEquals(98 + 20 + 52, CardGameCanvas.bank);
        assertEquals(1, canvas.gamesWon);
        assertEquals(1, canvas.winStreak);
        paint();
    }

    @Test
    public void starAfterAGameOverDealsForFiftyTwoOrResetsABrokeBank() throws Exception {
        newGame();
        drawUntilGameOver();
        assertEquals(98, CardGameCanvas.bank);
        keys(STAR);
        assertEquals(46, CardGameCanvas.bank);
        assertFalse(canvas.gameOver);
        assertEquals(24, canvas.stock.size());
        assertEquals(0, canvas.stockPasses);

        drawUntilGameOver();
        // 46 is short of the 52 a deal costs, so STAR resets the bank and deals, ending at 98.
        assertEquals("You are broke! Resetting bank...", messageDuring(STAR));
        assertEquals(98, CardGameCanvas.bank);
        assertFalse(canvas.gameOver);
    }
}
