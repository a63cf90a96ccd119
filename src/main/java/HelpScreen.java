/*
 * Shows one fixed help text chosen by the title it is given, with a Back command that returns
 * control to the owning MIDlet's game canvas. The title must exactly match one of the three known
 * titles; any other title leaves the form holding only the Back command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpScreen extends Form implements
        CommandListener {

        /**
         * Receives Back presses; its showGame puts the game canvas back on the display.
         */
        private final Pyramid owner;
        private Command backCommand;
        /**
         * Holds the infoID argument, which Pyramid always passes as 0.
         */
        private int mode;
        private volatile boolean active = true;


        HelpScreen(Pyramid caller, Display display, String title, int infoID) {
            super(title);
            owner = caller;

            mode = infoID;

            // compareTo returns 0 only for an exact, case-sensitive match, so each title selects a
            // single branch.
            if (title.compareTo("Keys help") == 0) {

            append("Keys:\n\n");
            append("4: left\n\n");
            append("6: right\n\n");
            append("9: turn over a card from the stock pile\n\n");
            append("#: select a card, remove two selected cards that total 13, or turn over a card from the stock pile if it is selected\n\n");
            append("*: search for a card that will total 13 with the selected card and remove them\n\n");
            append("New game: set the Vegas Bank to be 150. Your current game will get counted as a loss.\n\n");

            append("Highscores: your top five Vegas Bank scores. Your current Vegas Bank can only appear in the highscore list once, but it will be updated if it becomes higher than its current listing.");
          }

          else if (title.compareTo("Rules") == 0) {

            append("  Remove all the cards from the Pyramid and the Stock Pile. Cards can be removed in pairs that total 13 where numeric cards are worth their face value and Aces are 1, Jacks are 11, Queens 12, and Kings 13. Kings are removed alone. Only Pyramid Cards that are completely uncovered can be removed from the table. Cards from the Stock Pile are turned over one at a time. When a new card is turned over, the last card is moved to the waste pile. The turned over card and the top card on the waste pile can be used to make a pair of 13 with each other or the cards in the Pyramid.\n" + "  Highscores are calculated based on Vegas style rules. You start with a Vegas Bank of $150. Each game that you play costs $52. You win $1 back for each card that you remove from the Pyramid and the Stock Pile and a $20 bonus for clearing the entire Pyramid and Stock Pile.");
          }
          else if (title.compareTo("About") == 0) {

            // Read from the MIDlet-Version application property; if the property is absent, string
            // concatenation shows the text vnull.
            String version = caller.getAppProperty("MIDlet-Version");
            append("Pyramid Classic\n\nv" + version + "\n\n" + "By Sample Studio" +
                   "\n\n" + "Copyright Sample Studio 2004" +
                   "\n\n" + "For support, please e-mail support@sample-studio.example");
          }

            // Added for every title, so every form can be left with Back.
            backCommand = new Command("Back", Command.BACK, 2);
            addCommand(backCommand);
            setCommandListener(this);


        }

        /**
         * Other commands are ignored and the form stays on screen.
         */
        public void commandAction(Command command, Displayable screen) {

            if (command == backCommand) {
             owner.showGame();
            }


    }
}
