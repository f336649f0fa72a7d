/*
 * Stand-in for the Swing demos' Notepad, which no registry serves: a text editor panel with the
 * component from createStatusbar() under it, whose Open button loads a file into the editor and
 * names the panel after it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class Notepad extends JPanel {
    protected JFileChooser fileChooser;
    JTextArea editor = new JTextArea();

    public Notepad() {
	super(new BorderLayout());
	add(new JScrollPane(editor), BorderLayout.CENTER);
	add(createStatusbar(), BorderLayout.SOUTH);
    }

    public JTextComponent getEditor() { return editor; }

    protected JFileChooser createFileChooser() {
	if (fileChooser == null)
	    fileChooser = new JFileChooser(".");
	return fileChooser;
    }

    protected Component createStatusbar() {
	JButton open = new JButton("Open...");
	open.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (createFileChooser().showOpenDialog(Notepad.this) != JFileChooser.APPROVE_OPTION)
			return;
		    File f = fileChooser.getSelectedFile();
		    try {
			editor.setText(new String(Files.readAllBytes(f.toPath())));
			setName(f.getName());
		    } catch (IOException ex) {
			System.out.println("IO Exception" + ex);
		    }
		}
	    });
	return open;
    }
}
