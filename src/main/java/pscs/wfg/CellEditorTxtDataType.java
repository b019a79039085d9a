package pscs.wfg;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text-field editor of the transit-time table: hands back the typed text, which the table's
 * model listener then keeps within 0..20.
 */
class CellEditorTxtDataType extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	CellEditorTxtDataType(JTable table) {
		super(new JTextField());
		getComponent().setFont(table.getFont());
	}
}
