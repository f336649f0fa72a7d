/*
 * Stand-in for the Swing demos' ExampleFileFilter, which no registry serves: a file chooser
 * filter that shows folders and the files with one of the given extensions.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExampleFileFilter extends FileFilter {
    String[] extensions;
    String description;

    public ExampleFileFilter(String[] extensions, String description) {
	this.extensions = extensions;
	this.description = description;
    }

    public boolean accept(File f) {
	if (f.isDirectory()) return true;
	String name = f.getName().toLowerCase();
	for (int i = 0; i < extensions.length; i++)
	    if (name.endsWith("." + extensions[i])) return true;
	return false;
    }

    /**
     * Unlike the demo, the extension list is left out of the description.
     */
    public String getDescription() { return description; }
}
