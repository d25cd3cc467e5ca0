/*
 * Shows a title and a body of text with a single Back command that returns to the midlet's main
 * menu.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class InfoForm extends Form implements CommandListener {
    private final Command backCommand;
    private final StringItem bodyItem;

    public InfoForm(String title, String body) {
        super(title);
        bodyItem = new StringItem(null, body);
        append(bodyItem);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);


        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable screen) {
        // Commands are compared by identity, so only the Back instance made in the constructor
        // switches screens, and any other command is ignored.
        if (command == backCommand)
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(PhonopediaMidlet.mainMenu);

    }
}
