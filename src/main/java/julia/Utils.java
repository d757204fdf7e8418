/*
 * Loading of resources that sit on the class path beside the classes.
 */
package julia;

import java.net.URL;
import javax.swing.ImageIcon;

// resource helpers

public class Utils {

	// returns the named image beside this class, or null when it is missing

	static ImageIcon createImageIcon(String path) {
		URL url = Utils.class.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

}
