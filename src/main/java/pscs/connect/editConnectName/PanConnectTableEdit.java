/*
 * Keeps the connection list as an eight-column table backed by a tab-separated file.
 * refreshCmbConnectNameAndTable reads the file into the table, turns each row into a
 * BeanConnectInfo and hands the list to frm.cmbConnectName. save writes every row back and then
 * reloads through the same method. Add and Delete change only the table until Save is pressed.
 */
package pscs.connect.editConnectName;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pscs.FrmPSCS;
import pscs.MyButton;
import pscs.func;
import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmBeanConnectType;

/**
 * Editor of the connection list, shown in the Setting tab. The list is kept in
 * ./src/connectInfo.txt, relative to the working directory: one connection a line, the table's
 * eight columns separated by tabs, lines starting with # are comments.
 */
public class PanConnectTableEdit extends JPanel {
	private static final long serialVersionUID = 1L;

	static String filePath = "./src/connectInfo.txt";

	/**
	 * Written as the first line by save; its leading # makes the reader skip it.
	 */
	static String header = "#Name\tModel\tDescription\tConnect type\tIP\tPort\tCOM port\tRS485 id";

	/**
	 * Column indexes 0 to 7 are the field positions on each file line and the indexes
	 * getBeanConnectInfo reads.
	 */
	DefaultTableModel dtm = new DefaultTableModel(new String[] { "Name", "Model", "Description",
			"Connect type", "IP", "Port", "COM port", "RS485 id" }, 0);
	public JTable table = new JTable(dtm);

	public JComboBox<String> cmbCellEditor_Model = new JComboBox<String>();
	public JComboBox<String> cmbCellEditor_CommPort = new JComboBox<String>();
	JComboBox<String> cmbCellEditor_Type = new JComboBox<String>();

	MyButton butAdd = new MyButton("Add");
	MyButton butDelete = new MyButton("Delete");
	MyButton butSave = new MyButton("Save");

	FrmPSCS frm;

	/**
	 * Built as a field initializer of FrmPSCS, so it reads neither frm.lang nor frm.cpts.
	 */
	public PanConnectTableEdit(FrmPSCS frm) {
		this.frm = frm;
		setLayout(new BorderLayout());

		// The type drop-down offers the enum names, the same strings getBeanConnectInfo matches to
		// pick the type.
		for (EnmBeanConnectType type : EnmBeanConnectType.values())
			cmbCellEditor_Type.addItem(type.toString());
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbCellEditor_Model));
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbCellEditor_Type));
		table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(cmbCellEditor_CommPort));

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(600, 110));
		JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panButtons.add(butAdd);
		panButtons.add(butDelete);
		panButtons.add(butSave);
		add(scrollPane);
		add(panButtons, BorderLayout.SOUTH);

		ActionListener listener = new MyActionListener();
		butAdd.addActionListener(listener);
		butDelete.addActionListener(listener);
		butSave.addActionListener(listener);
	}

	/**
	 * Reloads the connections file into the table and into frm.cmbConnectName.
	 */
	public void refreshCmbConnectNameAndTable() {
		dtm.setRowCount(0);
		ArrayList<BeanConnectInfo> list = new ArrayList<BeanConnectInfo>();
		try {
			// A file that can't be read gives no rows, and an empty list reaches the combo box.
			for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					// Splitting with -1 keeps trailing empty fields, and copyOf fits the result to
					// eight columns. For example, "Lab\tSSP-8160" gives two fields padded with six
					// nulls, while a longer line loses its extra fields.
					dtm.addRow(Arrays.copyOf(line.split("\t", -1), dtm.getColumnCount()));
					list.add(getBeanConnectInfo(dtm.getRowCount() - 1));
				}
			}
		} catch (IOException e) {
		}
		frm.cmbConnectName.setConnectInfos(list);
	}

	void save() {
		// Commits the cell still being typed in, or its text would be left out of the file.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(header);
		for (int row = 0; row < dtm.getRowCount(); row++) {
			// Null cells become "", so a blank added row is saved as eight empty fields joined by
			// seven tabs.
			String line = cell(row, 0);
			for (int col = 1; col < dtm.getColumnCount(); col++)
				line += "\t" + cell(row, col);
			lines.add(line);
		}
		try {
			Files.write(Paths.get(filePath), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
		}
		// Reloading parses the written text again, so the table and combo box show what the file
		// now holds, even when the write failed.
		refreshCmbConnectNameAndTable();
	}

	BeanConnectInfo getBeanConnectInfo(int row) {
		// The model column shows the client's model names (app.clientModelMap's values); the entry
		// keeps the model a name stands for, from which setModel derives the family.
		String model = cell(row, 1);
		String key = frm.app.clientModelMap.getKey(model);
		// When getKey finds the typed name, its key is stored; ConnectListTest maps "36V 5A" to
		// HCS-3102 this way. A name the map lacks, or an empty cell, is kept as typed.
		BeanConnectInfo info = new BeanConnectInfo(cell(row, 0), key == null || model.isEmpty() ? model : key,
				cell(row, 2), null, cell(row, 4), func.getInt(cell(row, 5)), cell(row, 6), func.getInt(cell(row, 7)));
		// A type cell matching no enum name leaves the type as given to the constructor, null.
		for (EnmBeanConnectType type : EnmBeanConnectType.values())
			if (type.toString().equals(cell(row, 3)))
				info.setBeanConnectType(type);
		return info;
	}

	String cell(int row, int col) {
		Object value = dtm.getValueAt(row, col);
		return value == null ? "" : value.toString().trim();
	}

	public void refreshLanguage() {
		String[] names = { frm.lang.getString("Lang_Connect_Connection"), frm.lang.getString("Lang_Model"),
				frm.lang.getString("Lang_Description"), frm.lang.getString("Lang_Connect_Type"), "IP",
				frm.lang.getString("Lang_Port"), frm.lang.getString("Lang_COM_Port"),
				frm.lang.getString("Lang_RS485_Address").replace(":", "") };
		for (int i = 0; i < names.length; i++)
			table.getColumnModel().getColumn(i).setHeaderValue(names[i]);
		// Repainted because changing a column's header value does not redraw the header by itself.
		table.getTableHeader().repaint();
		butAdd.setText(frm.lang.getString("Lang_Add"));
		butDelete.setText(frm.lang.getString("Lang_Delete"));
		butSave.setText(frm.lang.getString("Lang_Save"));
	}

	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == butAdd) {
				dtm.addRow(new String[dtm.getColumnCount()]);
			} else if (event.getSource() == butDelete) {
				// Drops an unfinished edit rather than committing it while the rows change.
				if (table.isEditing())
					table.getCellEditor().cancelCellEditing();
				// With nothing selected, getSelectedRow is -1 and no row is removed.
				if (table.getSelectedRow() >= 0)
					dtm.removeRow(table.getSelectedRow());
			} else if (event.getSource() == butSave) {
				save();
			}
		}
	}
}
