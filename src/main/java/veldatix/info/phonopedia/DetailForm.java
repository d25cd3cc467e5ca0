/*
 * Shows an entry's text, then loads a PNG named after the entry's title from the configured images
 * directory in the background. The constructor starts the ImageLoader and a second thread running
 * run, which checks the loader's flags until it finishes, fails or Back sets cancelled. If an
 * image arrived, run builds an image screen, switches to it and adds an Image command, which
 * commandAction uses to reopen that screen.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

public class DetailForm extends Form implements CommandListener, Runnable {
    private Displayable previousScreen;
    public ImageLoader loader;
    public BackForm imageScreen;
    public boolean cancelled = false;
    private String title;

    public DetailForm(String t, String text, Displayable previousScreen) {
        super(t);
        this.previousScreen = previousScreen;
	this.title = t;

	// First things first, append the text to this screen
        append(text);

        setCommandListener(this);
	addCommand(new Command("Back", Command.BACK, 1));

	String directory = PhonopediaMidlet.imagesDirectory.trim();
	
	// The slash is appended only when missing, so "img" and "img/" both give "img/Title.png".
	if(!directory.endsWith("/"))
	    directory = directory + "/";

        loader = new ImageLoader(new StringBuffer().append(directory).append(t).append(".png").toString(), this);
	loader.start();
	new Thread(this).start();
    }

    public void run() {
	// Checks every 300 ms and stops on success, failure or Back, whichever comes first.
	while(!loader.finished && !loader.failed && !cancelled) {
	    try {
		Thread.sleep(300);
	    } catch(Exception e) {}
	}
	
	// After Back, the image screen is never built or shown, even if the image has already loaded.
	if(!cancelled) {
	    if(loader.image != null) {
		imageScreen = new BackForm(title, this);
		imageScreen.insert(0, new ImageItem(null, loader.image, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(imageScreen);
		// enable image command
		addCommand(new Command("Image", Command.ITEM, 2));
	    } else imageScreen = null;
	} else loader = null;
    }

    public void commandAction(Command command, Displayable screen) {
	if(command.getCommandType() == Command.BACK) {
	    cancelled = true;
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(previousScreen);
	} else if(command.getCommandType() == Command.ITEM) {
	    if(imageScreen != null)
		Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(imageScreen);
	}
    }
}
