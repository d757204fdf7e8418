/*
 * File chooser filter that shows directories and image files, by their extension.
 */
package julia;

import java.io.File;
import javax.swing.filechooser.FileFilter;

// image files for the save dialogs

public class ImageFilter extends FileFilter {

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		return f.getName().toLowerCase().matches(".*\\.(png|gif|jpe?g|bmp)");
	}

	public String getDescription() {
		return "Images (png, gif, jpg, bmp)";
	}

}
