/*
 * Exits the whole process with status zero as soon as the window it listens to is closed.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseExitListener extends WindowAdapter {

    private final XmlCompare xc;

    CloseExitListener(XmlCompare xc) {
	this.xc=xc;
    }

    public void windowClosing(WindowEvent e) {
	System.exit(0); 
    }

}
