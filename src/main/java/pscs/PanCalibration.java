package pscs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Calibration tab (HCS-3, SDP-3). The supply checks the typed password; only its answer 1 unlocks
 * the calibration buttons. Commands, all queries: CAL:PASS? pw, CAL:PASS:NEW? pw, CAL:REC?,
 * CAL:STAR?, CAL:NEXT? reading, CAL:FIN?, CAL:CANC?. CAL:STAR? and CAL:NEXT? are answered with the
 * next point, "1.80VOL?" or "0.50CUR?", or with DONE after the last one.
 */
public class PanCalibration extends JPanel {
	private static final long serialVersionUID = 1L;

	JTable tableV, tableC;
	DefaultTableModel dtmV, dtmC;
	public MyButton butPasswdEnter;
	MyButton butPasswdChange, butRecovery, butStartCalibration, butStartCancel, butNext, butCancel, butFinish;
	JPasswordField txtPasswd = new JPasswordField(12);
	FrmPSCS frm;
	// 0 locked, 1 unlocked, 2 calibrating
	int state = 0;
	// model and row of the point being calibrated, the only editable Output cell
	DefaultTableModel dtmNow = null;
	int rowNow, rowV, rowC;

	public PanCalibration(FrmPSCS frm, JTabbedPane tab) {
		this.frm = frm;
		setName("CAL");
		setLayout(new BorderLayout(0, 10));
		setBorder(new EmptyBorder(10, 10, 10, 10));

		dtmV = newModel("(V)");
		dtmC = newModel("(A)");
		tableV = newTable(dtmV);
		tableC = newTable(dtmC);

		butPasswdEnter = newButton("Lang_Enter_Password");
		butPasswdChange = newButton("Lang_Change_Password");
		butRecovery = newButton("Lang_Recovery_Default");
		butStartCalibration = newButton("Lang_Start_calibration");
		butStartCancel = newButton("Lang_Cancel");
		butNext = newButton("Lang_Next");
		butCancel = newButton("Lang_Cancel");
		butFinish = newButton("Lang_Finish");

		JPanel panPasswd = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		panPasswd.add(txtPasswd);
		panPasswd.add(butPasswdEnter);
		panPasswd.add(butPasswdChange);
		panPasswd.add(butRecovery);

		JPanel panTables = new JPanel(new GridLayout(1, 2, 10, 0));
		panTables.add(new JScrollPane(tableV));
		panTables.add(new JScrollPane(tableC));

		JPanel panStart = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		panStart.add(butStartCalibration);
		panStart.add(butStartCancel);
		JPanel panStep = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		panStep.add(butNext);
		panStep.add(butCancel);
		panStep.add(butFinish);
		JPanel panButtons = new JPanel(new BorderLayout());
		panButtons.add(panStart, BorderLayout.WEST);
		panButtons.add(panStep, BorderLayout.EAST);

		add(panPasswd, BorderLayout.NORTH);
		add(panTables);
		add(panButtons, BorderLayout.SOUTH);
		showState(0);
	}

	DefaultTableModel newModel(String unit) {
		Object[] head = { frm.lang.getString("Lang_Step"), frm.lang.getString("Lang_Setting") + unit,
				frm.lang.getString("Lang_Output") };
		return new DefaultTableModel(head, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return this == dtmNow && row == rowNow && column == 2;
			}
		};
	}

	JTable newTable(DefaultTableModel dtm) {
		JTable table = new JTable(dtm);
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.setRowHeight(20);
		table.setGridColor(frm.conn.ps.gridLineColor);
		table.setShowGrid(true);
		return table;
	}

	MyButton newButton(String key) {
		MyButton but = new MyButton(frm.lang.getString(key));
		but.addActionListener(new MyActionListener());
		return but;
	}

	// -1 while a command is on its way: the password field is disabled till its reply is handled.
	// butPasswdEnter is left to FrmPSCS, which disables it while a program runs.
	void showState(int s) {
		if (s >= 0)
			state = s;
		txtPasswd.setEnabled(s >= 0);
		butPasswdChange.setEnabled(s == 1);
		butRecovery.setEnabled(s == 1);
		butStartCalibration.setEnabled(s == 1);
		butStartCancel.setEnabled(s == 1);
		butNext.setEnabled(s == 2);
		butCancel.setEnabled(s == 2);
		butFinish.setEnabled(s == 2);
	}

	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src == butPasswdEnter || src == butPasswdChange) {
				String pw = new String(txtPasswd.getPassword()).trim();
				txtPasswd.setText("");
				if (pw.length() > 0)
					send((src == butPasswdEnter ? "CAL:PASS? " : "CAL:PASS:NEW? ") + pw);
			} else if (src == butRecovery) {
				if (JOptionPane.showConfirmDialog(frm, frm.lang.getString("Lang_Are_you_sure_you_want_to_do_it"),
						frm.lang.getString("Lang_Recovery_Default"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					send("CAL:REC?");
			} else if (src == butStartCalibration) {
				for (int row = 0; row < dtmV.getRowCount(); row++) {
					dtmV.setValueAt(null, row, 1);
					dtmV.setValueAt(null, row, 2);
				}
				for (int row = 0; row < dtmC.getRowCount(); row++) {
					dtmC.setValueAt(null, row, 1);
					dtmC.setValueAt(null, row, 2);
				}
				rowV = 0;
				rowC = 0;
				frm.conn.ps.setCalibration(true);
				send("CAL:STAR?");
			} else if (src == butNext) {
				JTable table = dtmNow == dtmV ? tableV : tableC;
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				Object reading = dtmNow.getValueAt(rowNow, 2);
				if (reading == null || reading.toString().trim().length() == 0) {
					editReading(table);
					return;
				}
				send("CAL:NEXT? " + reading.toString().trim());
			} else if (src == butFinish) {
				send("CAL:FIN?");
			} else if (src == butCancel || src == butStartCancel) {
				send("CAL:CANC?");
			}
		}
	}

	// Opens the Output cell of the point asked for, so the reading can be typed at once.
	void editReading(JTable table) {
		if (table.editCellAt(rowNow, 2))
			table.getEditorComponent().requestFocusInWindow();
	}

	// The supply is asked off the Swing thread; its reply is handled back on it.
	void send(final String cmd) {
		showState(-1);
		new Thread(new Runnable() {
			public void run() {
				final String reply = frm.conn.send(cmd);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						answer(cmd, reply);
					}
				});
			}
		}).start();
	}

	void answer(String cmd, String reply) {
		int i = Math.max(reply.indexOf("VOL?"), reply.indexOf("CUR?"));
		if (cmd.startsWith("CAL:PASS") || cmd.equals("CAL:REC?")) {
			// 1 right password / done, 0 refused
			if (!reply.startsWith("1"))
				Toolkit.getDefaultToolkit().beep();
			if (cmd.startsWith("CAL:PASS? ") && state != 2)
				state = reply.startsWith("1") ? 1 : 0;
			showState(state);
		} else if (i >= 0) {
			// the supply has set the next point and asks for the meter's reading of it
			dtmNow = reply.indexOf("VOL?") >= 0 ? dtmV : dtmC;
			rowNow = dtmNow == dtmV ? rowV++ : rowC++;
			if (rowNow >= dtmNow.getRowCount())
				dtmNow.addRow(new Object[] { rowNow + 1 });
			dtmNow.setValueAt(reply.substring(0, i).trim(), rowNow, 1);
			JTable table = dtmNow == dtmV ? tableV : tableC;
			showState(2);
			table.changeSelection(rowNow, 2, false, false);
			editReading(table);
		} else if (reply.indexOf("DONE") >= 0 || cmd.equals("CAL:STAR?") || cmd.equals("CAL:CANC?")) {
			frm.conn.ps.setCalibration(false);
			dtmNow = null;
			// Cancel beside Start calibration, or a refused start, locks the calibration again.
			showState(state == 2 ? 1 : 0);
		} else {
			showState(2);
		}
	}
}
