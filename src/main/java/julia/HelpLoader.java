/*
 * Loads a JavaHelp help set from the class path and makes a button open it at a given id. When the
 * help set is not found nothing is loaded and buttons are left alone.
 */
package julia;

import java.awt.Component;
import java.net.URL;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JButton;

// JavaHelp access for the help button

public class HelpLoader {
	HelpBroker broker;
	String section;

	HelpLoader(Component owner,String helpset,String section) throws HelpSetException {
		ClassLoader cl = getClass().getClassLoader();
		URL url = HelpSet.findHelpSet(cl,helpset);
		if (url != null)
			broker = new HelpSet(cl,url).createHelpBroker();
		this.section = section;
	}

	boolean isLoaded() {
		return broker != null;
	}

	void addActionListener(JButton button) {
		if (broker != null)
			broker.enableHelpOnButton(button,section,null);
	}

}
