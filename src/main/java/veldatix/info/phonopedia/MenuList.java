/*
 * An untitled implicit list in which choosing an entry looks its text up in PhoneDatabase and
 * opens a DetailForm with the result. The list passes itself to the DetailForm as the screen its
 * Back returns to, while the list's own Back goes to the main menu.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {
    private final Command backCommand;

    public MenuList() {
        super("", List.IMPLICIT);

        backCommand = new Command("Back", Command.BACK, 1);

        try {
            setup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setup() throws Exception {
        setCommandListener(this);

        addCommand(backCommand);
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == backCommand)
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(PhonopediaMidlet.mainMenu);
        else {
            List list = (List) screen;
            String item = list.getString(list.getSelectedIndex());

            String content = PhoneDatabase.getInstance().search(item);

            // The chosen entry's text is both the form title and, through DetailForm, the image
            // file name.
            DetailForm form = new DetailForm(item, content, this);

            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(form);
        }
    }
}
