/*
 * Edits a voltage or current cell with a slider and a label that shows the chosen value.
 * getTableCellEditorComponent sets the slider range and position from the cell text and the power
 * supply's limits. The change listener converts each slider step back into a value and writes it
 * to the label, and getCellEditorValue parses that label text. Column 1 is treated as voltage and
 * column 2 as current, and editing ends when the slider loses focus.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class TableCellEditor_TxtSli extends AbstractCellEditor implements
		TableCellEditor {

	private static final long serialVersionUID = 1L;

	JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0); // orientation, min, max, value

	JPanel panel = new JPanel(new BorderLayout(0, 0));

	JLabel lab = new JLabel();

	JTable table = null;

	FrmPSCS frm = null;

	public TableCellEditor_TxtSli(FrmPSCS frm) {
		this.frm = frm;
		init();
	}

	void init() {
		lab.setBorder(new EmptyBorder(0, 5, 0, 0));
		panel.add(lab, BorderLayout.WEST);

		panel.setOpaque(false);
		sliCell.setOpaque(false);

		panel.add(sliCell);

		sliCell.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				stopCellEditing();
			}

			public void focusGained(FocusEvent e) {
			}
		});

		sliCell.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				float value = 0;
				// The column is taken from the table's selection, not from the column passed to
				// the editor. The table field is set in getTableCellEditorComponent before any
				// slider change fires.
				if (table.getSelectedColumn() == 1) {
					// The slider works in integer steps. Dividing by the display factor it was set
					// with gives the real value, so with 100 a slider value of 1234 shows as 12.34.
					value = ((float) ((JSlider) e.getSource()).getValue())
							/ frm.conn.ps.getVoltFormatDisplay();
					value = func.getAndCheckVolt(frm.conn.ps.getModel(), value);
				} else {
					value = ((float) ((JSlider) e.getSource()).getValue())
							/ frm.conn.ps.getCurrFormatDisplay();
				}
				// The label text is what the cell finally receives, because getCellEditorValue
				// reads it back through func.getFloat.
				lab.setText(frm.conn.ps.getDecimalFormat(table.getSelectedColumn() == 1
						? frm.conn.ps.getVoltFormatSetting() : frm.conn.ps.getCurrFormatSetting())
						.format(value));
			}
		});

	}

	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent
				&& (((MouseEvent) anEvent).getClickCount() >= 2)) {
			return true;
		}
		return false;
	}

	public Object getCellEditorValue() {
		return func.getFloat(lab.getText());
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		// The label starts with the raw parsed value and is overwritten only if a following
		// setMinimum, setMaximum or setValue changes the slider and fires the listener.
		float val = func.getFloat(value.toString().trim());
		lab.setText(val + "");
		if (column == 1) {
			// Voltage
			float factor = 0f;
			// The lowest settable voltage depends on the model prefix: 1 for HCS-3, 0.8 for SDP-3
			// and 0 otherwise. With a display factor of 100, SDP-3 gives a slider minimum of 80.
			if (frm.conn.ps.getModel().startsWith("HCS-3")) {
				factor = 1;
			} else if (frm.conn.ps.getModel().startsWith("SDP-3")) {
				factor = 0.8f;
			}
			sliCell.setMinimum((int) (factor * frm.conn.ps.getVoltFormatDisplay()));
			sliCell.setMaximum((int) (frm.conn.ps.getUwl().getVolt() * frm.conn.ps
					.getVoltFormatDisplay()));
			// The cast truncates, so 12.345 with a display factor of 100 becomes slider value
			// 1234, which shows as 12.34.
			sliCell.setValue((int) (val * frm.conn.ps.getVoltFormatDisplay()));
		} else if (column == 2) {
			// Current
			sliCell.setMinimum(0);
			sliCell.setMaximum((int) (frm.conn.ps.getUwl().getCurr() * frm.conn.ps
					.getCurrFormatDisplay()));
			sliCell.setValue((int) (val * frm.conn.ps.getCurrFormatDisplay()));
		}
		return panel;
	}

}
