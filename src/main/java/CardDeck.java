import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A shuffled deck of 52 cards. Each card is a Vector of two Integers, the suit (0-3) and the value
 * (1 for Ace to 13 for King). A card's code is its suit letter followed by its value, e.g. "h12".
 */
public class CardDeck {

    private static final String suitLetters = "shdc";
    private static final String[] suitNames = {"spade", "heart", "diamond", "club"};
    private static final String[] ranks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    /**
     * Loaded by the first deck and shared by every deck, so the images are read once.
     */
    private static Image[] suitImages = null;
    private static Image[] invertedSuitImages = null;

    //-----Code to card, for all 52 cards whatever has been dealt-----//
    public Hashtable cardsByCode = new Hashtable(52);

    //-----Cards in dealing order-----//
    private Vector cards = new Vector(52);
    private int next = 0;

    public CardDeck() {
        if (suitImages == null) {
            loadSuitImages();
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 13; value++) {
                Vector card = new Vector(2);
                card.addElement(new Integer(suit));
                card.addElement(new Integer(value));
                cards.addElement(card);
                cardsByCode.put(codePrefix(card) + codeSuffix(card), card);
            }
        }

        // Shuffle: swap each position with a random one at or before it
        Random random = new Random();
        for (int i = cards.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Object card = cards.elementAt(i);
            cards.setElementAt(cards.elementAt(j), i);
            cards.setElementAt(card, j);
        }
    }

    /** The next card of the deck; each card comes once. */
    public Vector nextCard() {
        return (Vector) cards.elementAt(next++);
    }

    /** Ace 1, 2 to 10 their face value, Jack 11, Queen 12, King 13. */
    public int getValue(Vector card) {
        return ((Integer) card.elementAt(1)).intValue();
    }

    private int getSuit(Vector card) {
        return ((Integer) card.elementAt(0)).intValue();
    }

    /** The text drawn on the card: "A", "2" to "10", "J", "Q" or "K". */
    public String getRank(Vector card) {
        return ranks[getValue(card) - 1];
    }

    public Image getSuitImage(Vector card) {
        return suitImages[getSuit(card)];
    }

    /** The suit image for a highlighted card, drawn white on black. */
    public Image getInvertedSuitImage(Vector card) {
        return invertedSuitImages[getSuit(card)];
    }

    public String codePrefix(Vector card) {
        return suitLetters.substring(getSuit(card), getSuit(card) + 1);
    }

    public String codeSuffix(Vector card) {
        return getValue(card) + "";
    }

    /**
     * Keeps the images only when all of them loaded, so a failed load is tried again by the next
     * deck.
     */
    private static void loadSuitImages() {
        Image[] plain = new Image[4];
        Image[] inverted = new Image[4];
        try {
            for (int i = 0; i < 4; i++) {
                plain[i] = Image.createImage("/" + suitNames[i] + ".png");
                inverted[i] = Image.createImage("/" + suitNames[i] + "_inv.png");
            }
            suitImages = plain;
            invertedSuitImages = inverted;
        } catch (IOException e) {
            System.out.println("Image IO " + e.toString() + "\n");
        }
    }
}
