/*
 * Edits a table cell that holds an H:mm:ss time string, using a date spinner inside a transparent
 * panel. getTableCellEditorComponent parses the cell text into the spinner's model. A change
 * listener folds the hour back into 0–9 after each change, and getCellEditorValue formats the
 * spinner value back into a string. Editing ends when the spinner's text field loses focus.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class TableCellEditor_HMS extends AbstractCellEditor implements
		TableCellEditor {

	private static final long serialVersionUID = 1L;

	JPanel panel = new JPanel(new BorderLayout(0, 0));

	JTable table = null;

	FrmPSCS frm = null;

	SpinnerDateModel sdmHMS = new SpinnerDateModel();

	SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

	Date dt = null;

	JSpinner spnHMS = null;

	public TableCellEditor_HMS(FrmPSCS frm) {
		this.frm = frm;
		init();
	}

	void init() {
		spnHMS = new JSpinner(sdmHMS);
		spnHMS.setEditor(new JSpinner.DateEditor(spnHMS, "H:mm:ss"));
		spnHMS.setBorder(new EmptyBorder(0, 0, 0, 0));
		((JComponent) spnHMS.getEditor().getComponent(0))
				.setBorder(
						BorderFactory.createCompoundBorder(new EmptyBorder(0, 5,
								0, 0), new EmptyBorder(0, 0, 0, 0)));
		panel.add(spnHMS);
		panel.setOpaque(false);
		spnHMS.setOpaque(false);

		// Keeps the hour between 0 and 9: an hour above 11 becomes 9, and an hour of 10 or 11
		// becomes 0. So 23:15:00 turns into 9:15:00, and 10:05:00 turns into 0:05:00. Setting the
		// model again fires this listener once more, but the hour is then in range and the text
		// stays unchanged.
		spnHMS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				String text = "";
				text = timeFormat.format((Date) spnHMS.getValue());
				String[] hms = text.split(":");
				if (func.getInt(hms[0]) > 11) {
					text = "9:" + hms[1] + ":" + hms[2];
				} else if (func.getInt(hms[0]) > 9) {
					text = "0:" + hms[1] + ":" + hms[2];
				}
				Date parsed = null;
				try {
					parsed = timeFormat.parse(text);
				} catch (ParseException ex) {
				}
				sdmHMS.setValue(parsed);
			}
		});

		// The listener is on the spinner's text field, which holds focus while the user types, and
		// losing that focus commits the edit through stopCellEditing.
		spnHMS.getEditor().getComponent(0).addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				stopCellEditing();
			}

			public void focusGained(FocusEvent e) {
			}
		});

	}

	/**
	 * A mouse event starts editing only on a double click, while keyboard and other events start
	 * it at once.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			if (((MouseEvent) anEvent).getClickCount() >= 2) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns a String, not a Date, in the same H:mm:ss form that the cell held, so the table
	 * model keeps receiving text.
	 */
	public Object getCellEditorValue() {
		return timeFormat.format((Date) spnHMS.getValue());
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		try {
			// The value must be a String in H:mm:ss form. If parsing fails, the edit starts from
			// 0:00:00.
			dt = timeFormat.parse("0:00:00");
			dt = timeFormat.parse((String) value);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		sdmHMS.setValue(dt);
		return panel;
	}

}
