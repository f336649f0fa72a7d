/*
 * File chooser that starts at the given path, or "." by default, and accepts several files and
 * directories at once.
 */
import javax.swing.JFileChooser;

public class CorpusPanel extends JFileChooser {
  CorpusPanel() { this("."); }

  CorpusPanel(String s) {
    super(s);
    setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    setMultiSelectionEnabled(true);
  }
}
