/*
 * Text editor that holds several named XSL stylesheets. Each is kept as its own PlainDocument and
 * swapped into the single editor when chosen in an editable combo box. Typing a new name creates
 * an empty sheet. Apply passes the editor text and the selected name to the XmlCompare for its
 * views.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.text.PlainDocument;

public class XSLPanel extends Notepad {

  JComboBox combo;
  XmlCompare comp;
  Hashtable namedsheets;
  String current;
  public XSLPanel (XmlCompare comp) {
    super ();
    this.comp = comp;
    namedsheets = new Hashtable ();
    selectStylesheet ("Stylesheet1");
  }

  protected Component createStatusbar () {
    Box b = Box.createHorizontalBox ();
    combo = new JComboBox ();
    combo.setEditable (true);
    combo.addItemListener (new ItemListener () {
      public void itemStateChanged (ItemEvent e) {
	// A selection change also fires DESELECTED for the old item, and only SELECTED is handled.
	if (e.getStateChange () == ItemEvent.SELECTED) {
	  String item = (String) e.getItem ();	  
	  addStylesheet (item);
	  selectStylesheet (item);
	}
      }
    });
    JButton applyButton = new JButton ("Apply");

    applyButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
	String xslText = getEditor ().getText ()+ "";
	String n = getName ();
	// When n differs from the current sheet, the text moves into the sheet named n. It is captured
	// first because selectStylesheet swaps in n's document, and setText then overwrites that
	// document.
	if (n != null && !current.equals (n)) {
	  addStylesheet (n);
	  selectStylesheet (n);
	  getEditor ().setText (xslText);
	}
	// After any switch the combo shows n, so the name passed matches the text.
	comp.updateNewViews ((String) combo.getSelectedItem (), xslText);
      }
    });

    b.add (combo);
    b.add (applyButton);
    b.add (super.createStatusbar ());
    return b;
  }


  protected JFileChooser createFileChooser () {
    // Built only once, relying on super to assign fileChooser, so the XSL filter is added a single
    // time.
    if (fileChooser == null) {
      super.createFileChooser ();
      ExampleFileFilter xslFilter = new ExampleFileFilter ( new String[] { "xsl" }, "XSL Files");
      fileChooser.addChoosableFileFilter (xslFilter);
    }
    return fileChooser;
  }

  public DefaultComboBoxModel getComboBoxModel () {
    return (DefaultComboBoxModel) combo.getModel ();
  }

  public void selectStylesheet (String n) {
    if (current != null) {
      // Stores the editor's document under the old name before switching, so its edits are kept.
      namedsheets.put (current, getEditor().getDocument());
    }

    current = n;
    getComboBoxModel ().setSelectedItem (n);
    getEditor().setDocument((PlainDocument) namedsheets.get (n));
  }

  public void addStylesheet (String n) {
    // Existing names are left alone, so their documents are not replaced by empty ones.
    if (namedsheets.containsKey (n)) return;
    getComboBoxModel ().addElement (n);
    namedsheets.put (n, new PlainDocument ());
  }
}
