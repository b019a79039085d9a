/*
 * Edits a voltage/current/time waveform program in tables and draws it on a canvas where points
 * can be picked and dragged with the mouse. Table edits pass through model listeners that clamp
 * each value against the limits reported by frmPSCS.conn.ps (minimum, upper limit, maximum power).
 * Each edit then repaints the canvas and re-checks whether the Run and Apply buttons may be
 * enabled. The inner ABC object rebuilds every point position from the tables and the combo
 * selection at the start of each paint. PanCanvas maps those positions to pixels through a BOX,
 * and a second left click writes the dragged position back into the tables. setCpts switches
 * between a three-point layout (columns A/B/C plus a transition-time table) and a layout of up to
 * ten columns; it relies on scpanABC, which the constructor creates.
 */
package pscs.wfg;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import pscs.FrmPSCS;
import pscs.MyButton;
import pscs.enums.EnmSerial;
import pscs.func;

public class PanWaveFormGenerator extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Outer drawing container added to the centre of this panel; panWFPS2 inside it only adds
	 * padding around panCanvas.
	 */
	public JPanel panWFPS = new JPanel(new BorderLayout());// 波形绘制

	private JPanel panWFPS2 = new JPanel(new BorderLayout());// 波形绘制
	public PanCanvas panCanvas = new PanCanvas();// 画面版

	public JPanel panTopFuncABC = new JPanel();// 波形函数设定
	public JPanel panTopABCSelect = new JPanel(new BorderLayout());// abc波形选择
	public JPanel panTopRange = new JPanel(new BorderLayout());// 输出范围设定
	public JPanel panTopTransitTime = new JPanel();// 波形转换设定
	public JPanel panTopRunCycle = new JPanel();// 执行周期设定
	public JPanel panTopRunCmbBut = new JPanel();// 执行
	public JPanel panTopRun = new JPanel(new BorderLayout());// 执行

	// 波形函数设定

	public JScrollPane scpanABC = null;
	/**
	 * Header text per column of tableABC, with column 0 as the row-label column. setCpts replaces
	 * this array, and isCellEditable and refreshABC index it, so they follow whichever array was
	 * assigned last.
	 */
	private String[] fieldNameABC = { "", "A", "B", "C" };
	/**
	 * Transition pairs used as the tableTime headers and, in the three-point layout, as the combo
	 * items. refreshABC maps the selected combo text to a tableTime column by matching against
	 * this array.
	 */
	private String[] fieldNameTime = { "A-B", "B-A", "A-C", "C-A", "B-C", "C-B" };
	/**
	 * Rows are voltage (0), current (1) and time (last). Code locates the time row as
	 * getRowCount()-1, so it still works when the table has only two rows. Cells start as Float
	 * 0f.
	 */
	public DefaultTableModel dtmABC = new DefaultTableModel(new Object[][] {
			{ "Voltage(V)", 0f, 0f, 0f },
			{ "Current(A)", 0f, 0f, 0f },
			{ "Time(S)", 0f, 0f, 0f } }, fieldNameABC) {
		private static final long serialVersionUID = 1L;

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column class follows whatever object sits in row 0. It starts as Float, but it
			// becomes String once the voltage listener writes its formatted text back, which
			// changes the editor and renderer JTable selects.
			Object obj = getValueAt(0, columnIndex);
			return (obj == null) ? String.class : obj.getClass();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The label column's header is empty or a space, and that column is read-only.
			if (!fieldNameABC[column].trim().equals("")) {
				return true;
			} else {
				return false;
			}
		}
	};// end model

	public JTable tableABC = new JTable(dtmABC);

	/**
	 * One row of six transition times, in fieldNameTime order, stored as strings; its listener
	 * caps each value at 20.
	 */
	public JTable tableTime = new JTable(new DefaultTableModel(new String[][] { { "0", "0", "0", "0", "0", "0" } }, fieldNameTime));

	// 输出范围设定
	ButtonGroup buttonGroupRange = new ButtonGroup();
	/**
	 * Grouped so only one range can be selected. butSetRange only raises a flag, and these
	 * buttons' states are not read in this panel.
	 */
	public JRadioButton rbut16 = new JRadioButton("16V/5A");
	public JRadioButton rbut27 = new JRadioButton("27V/3A");
	public JRadioButton rbut36 = new JRadioButton("36V/2.2A");

	// abc波形选择
	ButtonGroup buttonGroupABC = new ButtonGroup();
	public JRadioButton rbutA = new JRadioButton("A");
	public JRadioButton rbutB = new JRadioButton("B");
	public JRadioButton rbutC = new JRadioButton("C");
	/**
	 * Added to the group but hidden in the constructor, and never placed in a panel.
	 */
	public JRadioButton rbutD = new JRadioButton("D");

	public MyButton butSetFuncABC = new MyButton("Apply");
	public MyButton butSetRange = new MyButton("Apply");
	public MyButton butSetABCSelect = new MyButton("Apply");
	public MyButton butSetTransitTime = new MyButton("Apply");

	// 执行周期设定
	public JLabel labRunCycle = new JLabel("Running Cycle:");
	/**
	 * Cycle count; the focus listener caps it at 999 when focus leaves.
	 */
	public JTextField txtRunCycle = new JTextField("0", 3);

	public MyButton butRunWfg = new MyButton("Run");
	/**
	 * The item text drives the drawing. In the three-point layout the first and last characters
	 * name the start and end points; in the multi-point layout the first two characters are parsed
	 * as a point count ("10 Port" gives 10, "2 Port" trims to 2).
	 */
	public JComboBox<String> cmbRunWfg = new JComboBox<String>(fieldNameTime);

	/**
	 * Derived geometry and drag state shared by the cell renderer, the canvas and the mouse
	 * handlers.
	 */
	private ABC abc = new ABC();

	private Font fontB = new Font(getFont().getFontName(), Font.BOLD, 12);

	/**
	 * Tick-label format for seconds; the constructor limits it to at most one fraction digit.
	 */
	NumberFormat df1 = NumberFormat.getInstance();

	/**
	 * Source of the power-supply limits and formats (conn.ps), the application flags (app) and the
	 * localized strings (lang).
	 */
	private FrmPSCS frmPSCS;
	public JPanel panWFG_Top = new JPanel(new BorderLayout());

	/**
	 * Enables Apply and Run only when every value cell in the voltage and current rows lies within
	 * [min, upper limit] of the connected supply. It does nothing while a waveform or ETP run is
	 * flagged. Example: an upper voltage limit of 30 and a 31 entered in any column disables both
	 * buttons.
	 */
	public void setRunWFG_Enabled() {

		if (frmPSCS.app.isRunWFGing || frmPSCS.app.isRunETP) {
			return;
		}

		boolean isErr = false;
		for (int column = 1; column < tableABC.getColumnCount(); column++) {
			// Stops before the last row, so time values are never range-checked. With a two-row
			// table only the voltage row is checked.
			for (int row = 0; row < tableABC.getRowCount() - 1; row++) {
				float f = func.getFloat(tableABC.getValueAt(row, column));
				if (row == 0) {
					if (f < frmPSCS.conn.ps.getMin().getVolt() || f > frmPSCS.conn.ps.getUwl().getVolt()) {
						isErr = true;
					}
				} else if (row < (tableABC.getRowCount() - 1)) {
					if (f < frmPSCS.conn.ps.getMin().getCurr() || f > frmPSCS.conn.ps.getUwl().getCurr()) {
						isErr = true;
					}
				}

			}
		}
		// Buttons are toggled only when their state must change, so repeated calls with the same
		// result leave them untouched.
		if (isErr && butRunWfg.isEnabled()) {
			butSetFuncABC.setEnabled(false);
			butRunWfg.setEnabled(false);
		} else if (!isErr && !butRunWfg.isEnabled()) {
			butSetFuncABC.setEnabled(true);
			butRunWfg.setEnabled(true);
		}
	}

	/**
	 * Rebuilds tableABC's columns, headers, renderers and the combo items for the connected
	 * serial, and shows or hides the panels that apply only to one layout.
	 */
	public void setCpts() {
		// Multi-point layout: eleven columns headed " " and "1" to "10", with no transition-time
		// table.
		if (frmPSCS.app.currConnectInfo.getSerial() == EnmSerial.SSP9XXX
				|| frmPSCS.app.currConnectInfo.getSerial() == EnmSerial.KPS6) {
			fieldNameABC = new String[] { " ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			panTopTransitTime.setVisible(false);

			if (frmPSCS.app.currConnectInfo.getSerial() == EnmSerial.KPS6) {
				panTopRange.setVisible(false);
				// An SSP-9 before it took the current row away; KPS-6 fills rows 0-2.
				if (tableABC.getRowCount() == 2)
					dtmABC.insertRow(1, new String[] { frmPSCS.lang.getString("Lang_Current") + "(A)" });
			}

			// Items "2 Port" to "10 Port"; refreshABC and printSSP9_KPS parse the count from their
			// first two characters.
			cmbRunWfg.removeAllItems();
			for (int i = 2; i <= 10; i++) {
				cmbRunWfg.addItem(i + " Port");
			}

			// Adds columns from the current count up to index 10, naming each from the new header
			// array. Example: from four columns, indexes 4 to 10 are added, giving seven new
			// columns.
			if (tableABC.getColumnCount() < 11) {
				for (int i = tableABC.getColumnCount(); i <= 10; i++) {
					dtmABC.addColumn(fieldNameABC[i]);
				}
			}

			// addColumn makes JTable rebuild its column objects while autoCreateColumnsFromModel
			// is on, which drops earlier renderers, so every column gets a fresh MyCellRenderer.
			for (int i = 0; i < tableABC.getColumnCount(); i++) {
				tableABC.getColumnModel().getColumn(i).setCellRenderer(new MyCellRenderer());
			}

			// setHeaderValue changes only the shown header; JTable.getColumnName still reports the
			// model names, which for the first columns stay "", "A", "B" and "C".
			for (int i = 0; i < tableABC.getColumnCount(); i++) {
				tableABC.getColumnModel().getColumn(i).setHeaderValue(fieldNameABC[i]);
			}
			panTopABCSelect.setVisible(false);
			scpanABC.setPreferredSize(new Dimension(460, 82));
			panWFG_Top.setPreferredSize(new Dimension(200, 150));
			panTopFuncABC.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), frmPSCS.lang.getString("Lang_Setting"), TitledBorder.LEFT, TitledBorder.TOP, frmPSCS.app.font));

		} else {
			// Three-point layout: label column plus A, B and C, with the transition-time table and
			// the A/B/C selection panel shown.
			fieldNameABC = new String[] { " ", "A", "B", "C" };
			panTopTransitTime.setVisible(true);

			cmbRunWfg.removeAllItems();
			cmbRunWfg.removeAllItems();
			for (int i = 0; i < fieldNameTime.length; i++) {
				cmbRunWfg.addItem(fieldNameTime[i]);
			}
			// Truncating to four columns discards every value that was in columns 4 to 10.
			dtmABC.setColumnCount(4);

			// setColumnCount also rebuilds the column objects, so renderers and headers are
			// applied again.
			for (int i = 0; i < tableABC.getColumnCount(); i++) {
				tableABC.getColumnModel().getColumn(i).setCellRenderer(new MyCellRenderer());
			}

			for (int i = 0; i < tableABC.getColumnCount(); i++) {
				tableABC.getColumnModel().getColumn(i).setHeaderValue(fieldNameABC[i]);
			}
			panTopABCSelect.setVisible(true);
			scpanABC.setPreferredSize(new Dimension(240, 82));
			panWFG_Top.setPreferredSize(new Dimension(200, 200));
			panTopFuncABC.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), frmPSCS.lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT, TitledBorder.TOP, frmPSCS.app.font));

			// Restores the current row at index 1 if it was taken away, with the label and "0" in
			// each of A, B and C.
			if (tableABC.getRowCount() == 2) {
				dtmABC.insertRow(1, new String[] { frmPSCS.lang.getString("Lang_Current") + "(A)", "0", "0", "0" });
				scpanABC.setPreferredSize(new Dimension(240, 82));
			}
		}

		// Set after the rebuilds above, because rebuilt columns lose their previous width
		// settings.
		tableABC.getColumnModel().getColumn(0).setMinWidth(80);
	}

	public PanWaveFormGenerator(FrmPSCS frmPSCS) {
		this.frmPSCS = frmPSCS;
		setName("WFG");
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// Up to one decimal and none when not needed: 3.0 prints as "3" and 12.34 as "12.3".
		df1.setMaximumFractionDigits(1);// 取小数点1位
		df1.setMinimumFractionDigits(0);

		DefaultTableCellRenderer rc = new DefaultTableCellRenderer();
		rc.setHorizontalAlignment(SwingConstants.CENTER);
		rc.setBackground(Color.GRAY);

		// Each column is found by its identifier, which defaults to the header name; the initial
		// names "", "A", "B" and "C" are distinct, so each lookup hits one column.
		tableABC.getColumn(tableABC.getColumnName(0)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(1)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(2)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(3)).setCellRenderer(new MyCellRenderer());

		tableABC.setShowGrid(true);
		tableABC.setGridColor(frmPSCS.conn.ps.gridLineColor);

		// Fallback centred renderer. In tableABC, columns with an explicit MyCellRenderer ignore
		// it, while every tableTime column uses it.
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		tableABC.setDefaultRenderer(Object.class, r);
		tableTime.setDefaultRenderer(Object.class, r);

		tableABC.setRowSelectionAllowed(false);
		tableTime.setRowSelectionAllowed(false);

		tableTime.setShowGrid(true);
		tableTime.setGridColor(frmPSCS.conn.ps.gridLineColor);

		tableABC.setRowHeight(19);
		tableTime.setRowHeight(19);

		// Header height is fixed to match the 19-pixel rows.
		tableABC.getTableHeader().setPreferredSize(new Dimension(1, 19));
		tableTime.getTableHeader().setPreferredSize(new Dimension(1, 19));

		tableABC.getColumnModel().getColumn(1).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(2).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(3).setPreferredWidth(40);

		// job 输出范围设定

		buttonGroupRange.add(rbut16);
		buttonGroupRange.add(rbut27);
		buttonGroupRange.add(rbut36);

		JPanel panTopRangeCenter = new JPanel(new GridLayout(1, 3));
		JPanel panTopRangeButton = new JPanel();
		panTopRangeCenter.add(rbut16);
		panTopRangeCenter.add(rbut27);
		panTopRangeCenter.add(rbut36);

		panTopRangeButton.add(butSetRange);

		panTopRange.add(panTopRangeCenter);
		panTopRange.add(panTopRangeButton, BorderLayout.EAST);

		// job abc波形选择

		buttonGroupABC.add(rbutA);
		buttonGroupABC.add(rbutB);
		buttonGroupABC.add(rbutC);
		buttonGroupABC.add(rbutD);

		rbutD.setVisible(false);

		// scpanABC is assigned here; setCpts later resizes it.
		scpanABC = new JScrollPane(tableABC);
		JScrollPane scpanTime = new JScrollPane(tableTime);

		scpanABC.setPreferredSize(new Dimension(240, 82));
		scpanTime.setPreferredSize(new Dimension(240, 44));

		panTopFuncABC.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(""), new EmptyBorder(3, 3, 3, 3)));
		panTopFuncABC.add(scpanABC);
		panTopFuncABC.add(butSetFuncABC);

		JPanel panTopABCSelectCenter = new JPanel();
		JPanel panTopABCSelectButton = new JPanel();

		panTopABCSelectCenter.setBorder(new EmptyBorder(7, 0, 0, 0));
		panTopABCSelectCenter.add(rbutA);
		panTopABCSelectCenter.add(rbutB);
		panTopABCSelectCenter.add(rbutC);

		panTopABCSelectButton.add(butSetABCSelect);

		panTopABCSelect.add(panTopABCSelectCenter);
		panTopABCSelect.add(panTopABCSelectButton, BorderLayout.EAST);

		panTopTransitTime.add(scpanTime);
		panTopTransitTime.add(butSetTransitTime);
		// job 执行周期设定

		panTopRun.add(panTopRunCycle, BorderLayout.NORTH);
		panTopRun.add(panTopRunCmbBut, BorderLayout.SOUTH);

		panTopRunCycle.add(labRunCycle);
		panTopRunCycle.add(txtRunCycle);

		panTopRunCmbBut.add(cmbRunWfg);
		panTopRunCmbBut.add(butRunWfg);

		// Top strip laid out left to right: a column with the function and transition tables, a
		// column with range, selection and run controls, then an empty filler panel.
		panWFG_Top.setLayout(new BoxLayout(panWFG_Top, BoxLayout.X_AXIS));

		JPanel panWFG_TopL1 = new JPanel(null);
		JPanel panWFG_TopL2 = new JPanel(null);
		panWFG_TopL1.setLayout(new BoxLayout(panWFG_TopL1, BoxLayout.Y_AXIS));
		panWFG_TopL2.setLayout(new BoxLayout(panWFG_TopL2, BoxLayout.Y_AXIS));

		panWFG_Top.add(panWFG_TopL1);
		panWFG_Top.add(panWFG_TopL2);
		panWFG_Top.add(new JPanel());

		panWFG_TopL1.add(panTopFuncABC);
		panWFG_TopL1.add(panTopTransitTime);

		panWFG_TopL2.add(panTopRange);
		panWFG_TopL2.add(panTopABCSelect);
		panWFG_TopL2.add(panTopRun);

		// 波形绘制
		{
			panWFPS2.setBorder(new EmptyBorder(5, 6, 6, 6));
			panWFPS.add(panWFPS2);
			panWFPS2.add(panCanvas);
			panCanvas.repaint();
		}
		// 添加全部
		add(panWFG_Top, BorderLayout.NORTH);
		add(panWFPS);

		// job signals
		Listeners();

	}

	/**
	 * Wires every control. Each button gets its own ButActionListener, which dispatches on the
	 * event source.
	 */
	void Listeners() {

		butSetFuncABC.addActionListener(new ButActionListener());
		butSetRange.addActionListener(new ButActionListener());
		butSetABCSelect.addActionListener(new ButActionListener());

		butSetTransitTime.addActionListener(new ButActionListener());

		butRunWfg.addActionListener(new ButActionListener());
		// The canvas reads the combo selection during paint, so a new selection only needs a
		// repaint.
		cmbRunWfg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				panCanvas.repaint();
			}
		});

		// 监听器
		// job txtRunCycle
		txtRunCycle.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {

				// Only values above 999 are rewritten; smaller or negative values are left as
				// typed.
				if (func.getInt(txtRunCycle.getText()) > 999) {
					txtRunCycle.setText("999");
				}

			}

			@Override
			public void focusGained(FocusEvent e) {
			}

		});

		// On any key press, starts editing the selected cell if no editor is open, so typing lands
		// in a cell editor.
		tableABC.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {

				Component editorComp = tableABC.getEditorComponent();

				if (editorComp == null) {
					// With no selected cell the indexes are -1, and JTable.editCellAt returns
					// false without opening an editor.
					tableABC.editCellAt(tableABC.getSelectedRow(), tableABC.getSelectedColumn());
				}

				editorComp = tableABC.getEditorComponent();
			}

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				// For a typed key other than Enter, clears the open text editor and gives it
				// focus, so the value is replaced rather than appended to.
				Component editorComp = tableABC.getEditorComponent();
				if (editorComp != null) {

					if (editorComp instanceof JTextField) {
						if (evt.getKeyChar() != '\n') {
							((JTextField) editorComp).setText(null);
						}
					}
					editorComp.requestFocus();

				}

			}
		});

		// job tableABC
		tableABC.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent evt) {
				// For events that cover all columns, such as insertRow, getColumn returns -1. The
				// check below therefore skips those events as well as edits to the label column.
				int row = evt.getLastRow();
				int column = evt.getColumn();
				if (column <= 0) {
					return;
				}
				// Time row. Only an upper cap is applied: 1200 for models whose name starts with
				// the tested prefix, 600 otherwise. The value is written back only when its text
				// differs, because setValueAt fires this listener again. Example: "700" becomes
				// 600, the nested call sees "600" and stops.
				if (row == (tableABC.getRowCount() - 1)) {// time
					// job 正整数
					int intVal = 0;
					try {
						String strVal = tableABC.getValueAt(row, column).toString();
						intVal = func.getInt(tableABC.getValueAt(row, column));
						if (frmPSCS.conn.ps.getModel().startsWith("KPS")) {
							if (intVal > 1200) {
								intVal = 1200;
							}
						} else {
							if (intVal > 600) {
								intVal = 600;
							}
						}
						if (!(intVal + "").equals(strVal)) {
							tableABC.setValueAt(intVal, row, column);
						}
					} catch (NumberFormatException e) {
						tableABC.setValueAt(0, row, column);
					}
				} else if (row == 0) { // volt
					try {
						// job edit volt setFormat

						float v = func.getFloat(tableABC.getValueAt(row, column));
						v = func.getAndCheckVolt(frmPSCS.conn.ps.getModel(), v);
						if (v > frmPSCS.conn.ps.getUwl().getVolt()) {
							v = frmPSCS.conn.ps.getUwl().getVolt();
						}
						if (tableABC.getRowCount() == 3) {
							float c = func.getFloat(tableABC.getValueAt(row + 1, column));
							if (v * c > frmPSCS.conn.ps.getMaxPower()) {
								String msg = frmPSCS.lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
								// The localized message carries the "%w" placeholder, so replacing
								// "%" with the integer power turns it into, for example, "150w".
								msg = msg.replace("%", (int) frmPSCS.conn.ps.getMaxPower() + "");
								JOptionPane.showMessageDialog(frmPSCS, msg, frmPSCS.app.name, JOptionPane.ERROR_MESSAGE);
								// A current of 0 makes the product 0, so this division is reached
								// only with a nonzero current.
								v = frmPSCS.conn.ps.getMaxPower() / c;
							}
						}
						String strV = frmPSCS.conn.ps.getDecimalFormat(frmPSCS.conn.ps.getVoltFormatSetting()).format(v);
						if (!strV.equals(tableABC.getValueAt(row, column).toString())) {
							tableABC.setValueAt(strV, row, column);
						}
					} catch (NumberFormatException e) {
						tableABC.setValueAt(0, row, column);
					}
				} else if (row == 1 && tableABC.getRowCount() == 3) {

					// / curr
					try {
						// curr edit setFormat
						float c = func.getFloat(tableABC.getValueAt(row, column));
						// Current row (only when three rows exist). It is capped at the upper
						// current limit, then at max power divided by the voltage in the same
						// column; a voltage of 0 never reaches the division.
						if (c > frmPSCS.conn.ps.getUwl().getCurr()) {
							c = frmPSCS.conn.ps.getUwl().getCurr();
						}
						float v = func.getFloat(tableABC.getValueAt(row - 1, column));
						if (c * v > frmPSCS.conn.ps.getMaxPower()) {
							String msg = frmPSCS.lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
							msg = msg.replace("%", (int) frmPSCS.conn.ps.getMaxPower() + "");
							JOptionPane.showMessageDialog(frmPSCS, msg, frmPSCS.app.name, JOptionPane.ERROR_MESSAGE);
							c = frmPSCS.conn.ps.getMaxPower() / v;
						}
						String strC = frmPSCS.conn.ps.getDecimalFormat(frmPSCS.conn.ps.getCurrFormatSetting()).format(c);
						if (!strC.equals(tableABC.getValueAt(row, column).toString())) {
							tableABC.setValueAt(strC, row, column);
						}

					} catch (NumberFormatException e) {
						tableABC.setValueAt(0, row, column);
					}
				}
				// Runs for every accepted event, including the nested ones caused by the
				// write-backs above, so the drawing and button states always reflect the final
				// value.
				panCanvas.repaint();
				setRunWFG_Enabled();
			}
		});

		// Caps each transition time at 20; any failure while reading or parsing resets the cell to
		// 0. Both write-backs re-fire this listener with a value that passes.
		tableTime.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent evt) {
				int row = evt.getLastRow();
				int column = evt.getColumn();
				int val = 0;
				try {
					val = func.getInt(tableTime.getValueAt(row, column).toString());
					if (val > 20) {
						tableTime.setValueAt(20, row, column);
					}
				} catch (Exception e) {
					tableTime.setValueAt(0, row, column);
				}
				panCanvas.repaint();
			}
		});

		// Only selection changes matter. Each time the selected column changes, a new
		// CellEditorTxtDataType is installed on it, looked up by its column name.
		tableTime.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			public void columnAdded(TableColumnModelEvent evt) {
			}

			public void columnMarginChanged(ChangeEvent evt) {
			}

			public void columnMoved(TableColumnModelEvent evt) {
			}

			public void columnRemoved(TableColumnModelEvent evt) {
			}

			// job time
			public void columnSelectionChanged(ListSelectionEvent evt) {
				String colName = tableTime.getColumnName(tableTime.getSelectedColumn());
				tableTime.getColumn(colName).setCellEditor(new CellEditorTxtDataType(tableTime));
			}
		});

		// Same press-to-edit and type-to-replace handling as tableABC.
		tableTime.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {

				Component editorComp = tableTime.getEditorComponent();

				if (editorComp == null) {
					tableTime.editCellAt(tableTime.getSelectedRow(), tableTime.getSelectedColumn());
				}

				editorComp = tableTime.getEditorComponent();
			}

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				Component editorComp = tableTime.getEditorComponent();
				if (editorComp != null) {

					if (editorComp instanceof JTextField) {
						if (evt.getKeyChar() != '\n') {
							((JTextField) editorComp).setText(null);
						}
					}
					editorComp.requestFocus();

				}
			}
		});
	}

	// job ==========内部类=====================================================
	// job button 触发事件
	class ButActionListener implements ActionListener {
		/**
		 * Each button only raises its matching flag on frmPSCS.app. This panel sends nothing to
		 * the device and never clears these flags.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == butSetFuncABC) {
				frmPSCS.app.isSaveFuncABC = true;
			}// // 范围设定
			else if (e.getSource() == butSetRange) {
				frmPSCS.app.isSetRangeChannel = true;
			}// /abc po选择
			else if (e.getSource() == butSetABCSelect) {
				frmPSCS.app.isSetABC_Select = true;
			}
			// /时间转换
			else if (e.getSource() == butSetTransitTime) {
				frmPSCS.app.isSaveTransitTime = true;
			}
			// // 执行
			else if (e.getSource() == butRunWfg) {
				frmPSCS.app.isRunWFG = true;
			}

		}
	}

	/**
	 * Renders tableABC cells: shades columns that are not in use, formats voltage and current with
	 * the supply's formats, and colours in red either the cells an active drag will write or the
	 * values that are out of range.
	 */
	class MyCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// A column is greyed when its model name is empty (the label column) or its index
			// exceeds abc.validPoint. Rows alternate between two shades by parity.
			if (table.getColumnName(column).equals("") || column > abc.validPoint) {

				setBackground(row % 2 == 1 ? new Color(229, 229, 229) : new Color(242, 242, 242));
			} else {
				setBackground(row % 2 == 1 ? new Color(242, 242, 242) : Color.WHITE);
			}

			// The parsed value drives both the formatting and the range colouring below.
			float f = func.getFloat(value);

			if (column == 0) {
				setHorizontalAlignment(JLabel.CENTER);
			} else {

				// Voltage and current are re-formatted with conn.ps's volt or current format; the
				// time row is shown as stored.
				if (row < table.getRowCount() - 1) {
					if (row == 0) {
						value = frmPSCS.conn.ps.getDecimalFormat(frmPSCS.conn.ps.getVoltFormatSetting()).format(f);
					} else {
						value = frmPSCS.conn.ps.getDecimalFormat(frmPSCS.conn.ps.getCurrFormatSetting()).format(f);
					}
				}
				setHorizontalAlignment(JLabel.RIGHT);
				// During a drag, marks in red the cells the next left click will write. That is
				// the voltage of column Click_Index+1, or column 1 when the closing point (index
				// validPoint) is held, and the time of column Click_Index. Example: Click_Index 2
				// marks voltage in column 3 and time in column 2.
				if (abc.isClickDown) {
					if (row == 0) {
						setForeground((abc.Click_Index < abc.validPoint && column == abc.Click_Index + 1) || (abc.Click_Index == abc.validPoint && column == 1) ? Color.RED : Color.BLACK);
					} else if (row == (tableABC.getRowCount() - 1)) {
						setForeground(column == abc.Click_Index ? Color.RED : Color.BLACK);
					} else {
						setForeground(Color.BLACK);
					}
				} else {
					// When no drag is active, voltage and current outside [min, upper limit] are
					// shown in red, the same test setRunWFG_Enabled applies.
					boolean isRed = false;
					if (row == 0) {
						isRed = f < frmPSCS.conn.ps.getMin().getVolt() || f > frmPSCS.conn.ps.getUwl().getVolt() ? true : false;
						setForeground(isRed ? Color.RED : Color.BLACK);
					} else if (row < (tableABC.getRowCount() - 1)) {
						isRed = f < frmPSCS.conn.ps.getMin().getCurr() || f > frmPSCS.conn.ps.getUwl().getCurr() ? true : false;
						setForeground(isRed ? Color.RED : Color.BLACK);
					} else {
						setForeground(Color.BLACK);
					}
				}
			}
			// A gray line marks the focused cell; other cells get 2-pixel side padding.
			setBorder(hasFocus ? BorderFactory.createLineBorder(Color.GRAY) : (new EmptyBorder(0, 2, 0, 2)));

			return this;

		}

	}

	// job--------------------------------------------------
	public class PanCanvas extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Replaced on every print call and null until the first paint; cx, cy, xc, yc and the
		 * click handler all read it.
		 */
		private BOX box;

		public PanCanvas() {
			addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent evt) {
				}

				// Only records the pointer and repaints; the drag preview is computed inside paint
				// from mouseX and mouseY. mouseDragged is empty, so motion with a button held is
				// not tracked, and a drag is click, move, click.
				public void mouseMoved(MouseEvent evt) {
					mouseX = evt.getX();
					mouseY = evt.getY();

					repaint();
				}
			});
			addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent evt) {

					// Commits any cell edit in progress so the drawing uses the typed value;
					// getCellEditor returns null when nothing is being edited, and the resulting
					// exception is ignored.
					try {
						tableABC.getCellEditor().stopCellEditing();
					} catch (NullPointerException e) {
					}
					try {
						tableTime.getCellEditor().stopCellEditing();
					} catch (NullPointerException e) {
					}

					// Clicks are ignored while butSetABCSelect is disabled; its enabled state is
					// not changed anywhere in this panel.
					if (!butSetABCSelect.isEnabled()) {
						return;
					}

					// A click with any extra modifier held matches neither mask and is ignored.
					if (evt.getModifiers() == InputEvent.BUTTON1_MASK) { // 左键按下

						// A left click while a point is held commits the previewed presetX and
						// presetY into the tables; the toggle below then ends the drag. A left
						// click with nothing held only picks the hovered point.
						if (abc.isClickDown) {
							if (frmPSCS.conn.ps.getModel().startsWith("SSP-9") || frmPSCS.conn.ps.getModel().startsWith("KPS-6")) {
								// Multi-point commit: the voltage goes to column Click_Index+1, or
								// to column 1 for the closing point. The time of column
								// Click_Index becomes presetX minus the previous point's X.
								// Example: previous X 10, presetX 14 gives 4. Point 0 writes no
								// time.
								tableABC.setValueAt(frmPSCS.app.numberFormat.format(abc.presetY), 0, (abc.Click_Index == abc.validPoint) ? 1 : abc.Click_Index + 1);
								if (abc.Click_Index > 0) {
									tableABC.setValueAt(abc.presetX - (int) abc.Point_XY[abc.Click_Index - 1][0], tableABC.getRowCount() - 1, abc.Click_Index);
								}
							} else {

								/// job ABC
								String pointName = abc.Point5Name[abc.Click_Index].substring(abc.Point5Name[abc.Click_Index].length() - 1);// ABC点名
								// Three-point commit: the last character of the point name ("A-C"
								// gives "C", "A" gives "A") selects the column whose voltage is
								// written. Times are written only for single-letter points left of
								// box.x2: point 2 writes its absolute X, and closing point 4
								// writes its X minus point 2's X.
								for (int i = 1; i <= abc.validPoint; i++) {
									if (pointName.equals(tableABC.getColumnName(i))) {
										tableABC.setValueAt(frmPSCS.app.numberFormat.format(abc.presetY), 0, i);
										if (mouseX <= box.x2 && abc.Point5Name[abc.Click_Index].length() == 1) {
											if (abc.Click_Index <= 2) {
												if (abc.Click_Index == 0) {
													tableABC.setValueAt(func.getInt(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString()) + abc.presetX, tableABC.getRowCount() - 1, i);// 倒数第一
												} else {
													tableABC.setValueAt(abc.presetX, tableABC.getRowCount() - 1, i);
												}
											} else {
												tableABC.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], tableABC.getRowCount() - 1, i);

											}
										}
										break;
									}
								}
								// job time
								if (abc.Point5Name[abc.Click_Index].length() > 1) {
									for (int i = 0; i < tableTime.getColumnCount(); i++) {
										if (abc.Point5Name[abc.Click_Index].equals(tableTime.getColumnName(i))) {

											if (abc.Click_Index <= 2) {
												tableTime.setValueAt(abc.presetX, 0, i);
											} else {
												tableTime.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], 0, i);
											}
											break;
										}
									}

								}
							}

						}

						// The first left click holds the hovered point (Click_Index, chosen during
						// the last paint), and the second commits and releases it.
						abc.isClickDown = !abc.isClickDown;

					} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {// 鼠标右键
						// A right click drops the held point without writing anything.
						abc.isClickDown = false;
					}

					repaint();

				}

				public void mouseEntered(MouseEvent evt) {
				}

				public void mouseExited(MouseEvent evt) {
				}

				public void mousePressed(MouseEvent evt) {
				}

				public void mouseReleased(MouseEvent evt) {
				}
			});
		}

		@Override
		public void paint(Graphics g) {
			// refreshABC runs on every paint because all point positions are derived from the tables
			// at draw time.
			g.setColor(Color.white);
			// The frame is drawn before the background fill, which then covers all but the outer
			// pixel on each side.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);// /外框

			g.setColor(new Color(150, 150, 150));// 边框
			g.drawLine(0, 0, 0, getHeight() - 1);// left
			g.drawLine(0, 0, getWidth() - 1, 0);// top
			// / 背景填充
			g.setColor(new Color(200, 200, 200));
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			abc.refreshABC();
			// The model prefix selects between the five-point pair drawing and the multi-point
			// drawing.
			if (!frmPSCS.conn.ps.getModel().startsWith("SSP-9") && !frmPSCS.conn.ps.getModel().startsWith("KPS-6")) {
				print(g, this.getWidth(), this.getHeight(), false);
			} else {
				printSSP9_KPS(g, this.getWidth(), this.getHeight(), false);
			}
		}

		// x
		int cx(int x) {
			// Seconds to pixels: x1 + round(boxWidth * x / xTotal). Example: boxWidth 400, xTotal
			// 20 and x 5 give x1 + 100. With xTotal 0 every point sits on x1.
			int offset = 0;
			if (abc.xTotal > 0) {
				offset = Math.round((float) box.boxWidth * x / abc.xTotal);
			}
			return offset + box.x1;
		}

		/**
		 * Float version of the same mapping, so fractional seconds place exactly.
		 */
		int cx(float x) {
			int offset = 0;
			if (abc.xTotal > 0) {
				offset = Math.round((box.boxWidth * x) / abc.xTotal);
			}
			return offset + box.x1;
		}

		// y
		int cy(int y) {
			// Volts to pixels measured up from y2. Example: boxHeight 200, ValueBoxMax 30 and y 15
			// give y2 - 100. A scale of 0 puts everything on the baseline.
			int offset = 0;
			if (abc.ValueBoxMax > 0) {
				offset = Math.round((box.boxHeight * y) / abc.ValueBoxMax);
			}
			return box.y2 - offset;
		}

		int cy(float y) {
			int offset = 0;
			if (abc.ValueBoxMax > 0) {
				offset = Math.round((box.boxHeight * y) / abc.ValueBoxMax);
			}
			return box.y2 - offset;
		}

		/**
		 * Last pointer position from mouseMoved, read by the drag preview and by the click commit.
		 */
		int mouseX;
		int mouseY;

		// 坐标转换
		int xc(int x) {
			// Inverse of cx, rounded to whole seconds. Example: x1 + 100 with boxWidth 400 and
			// xTotal 20 gives 5.
			return Math.round(((x - box.x1) * abc.xTotal) / (float) box.boxWidth);// 通过cx找xc
		}

		/**
		 * Inverse of cy, rounded to 0.1 V. Example: y2 - 100 with boxHeight 200 and ValueBoxMax 30
		 * gives 15.0.
		 */
		float yc(int y) {
			float f = -((y - box.y2) * abc.ValueBoxMax) / box.boxHeight;// 取反
			f = (Math.round(f * 10f)) / 10f;// 四舍五入
			return f;
		}

		// / 输出
		void MouseMove(Graphics g) {
			// Five-point hover and drag. With no point held, the point nearest the pointer (sum of
			// x and y pixel distances) becomes Click_Index and gets a ring. With a point held, it
			// previews the target position in presetX and presetY, clamped by the neighbouring
			// points, the voltage limit and the power limit.
			float[] dist = new float[5];
			int i;
			int x1 = 0;
			int y1 = 0;
			int r = abc.Circle_R;

			// /判断移动点
			if (!abc.isClickDown) {
				g.setColor(Color.RED); // 改变颜色

				abc.Click_Index = 0;

				// The <= lets the later index win ties. When Len12 equals Len2, points 1 and 2
				// coincide and point 2 is picked.
				for (i = 0; i <= 4; i++) {
					dist[i] = Math.abs(mouseX - (cx(abc.Point5_XY[i][0])))
							+ Math.abs(mouseY - (cy(abc.Point5_XY[i][1])));

					if (dist[i] <= dist[abc.Click_Index]) {
						abc.Click_Index = i; // Click_Index 0-1-2-3-4
					}
				}

				// 绘制鼠标所在点按钮
				g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - r / 2, r, r);
			} else {

				// While the end or closing point is held and the pointer sits past the arrow mark
				// right of the box, each paint adds one second to that letter's time cell, up to
				// 1200 or 600. The cell write repaints through the model listener, so this
				// repeats, and the 50 ms sleep on the painting thread paces it.
				if (mouseX > box.x2 + 10 && (abc.Click_Index == 2 || abc.Click_Index == 4)) {

					// 暂停
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}

					Graphics2D g2 = (Graphics2D) g;
					// Dotted stroke for the vertical marker at box.x2 + 10; the solid stroke is
					// restored after it.
					g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 1, 2 }, 1));

					g.setColor(Color.RED); // 改变颜色
					// 鼠标在右侧时延长脉宽
					g.setColor(new Color(210, 100, 100));
					for (int column = 1; column < tableABC.getColumnCount(); column++) {
						if (abc.Point5Name[abc.Click_Index].equals(tableABC.getColumnName(column))) {
							int row = tableABC.getRowCount() - 1;
							int s = func.getInt(tableABC.getValueAt(row, column).toString());
							if (frmPSCS.conn.ps.getModel().startsWith("KPS")) {
								if (s < 1200) {
									tableABC.setValueAt(s + 1, row, column);
								}
							} else {
								if (s < 600) {
									tableABC.setValueAt(s + 1, row, column);
								}
							}
							break;
						}
					}

					g.drawLine(box.x2 + 10, 0, box.x2 + 10, getHeight());
					g2.setStroke(new BasicStroke(1));

				}

				// 绘制鼠标所在点按钮
				g.setColor(new Color(210, 100, 100));
				g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - r / 2, r, r);

				g.setColor(Color.RED); // 改变颜色
				abc.presetX = xc(mouseX); // 鼠标移动的X坐标
				// The start point always stays at 0 s.
				if (abc.Click_Index == 0) {
					abc.presetX = 0;
				}
				else if (abc.Click_Index == 1 ||  abc.Click_Index == 3 ) {
					// Transition points stay between their neighbours, snap to the next point when
					// the pointer is right of the box, and stay within 20 s of the previous point,
					// the same cap tableTime enforces. Example: previous 0, next 40, pointer at 30
					// gives 20.
					if (mouseX >= box.x2) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
					} else if (abc.presetX < abc.Point5_XY[abc.Click_Index - 1][0]) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 1][0]);
					} else if (abc.presetX > abc.Point5_XY[abc.Click_Index + 1][0]) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
					}

					if (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 1][0] > 20) {
						abc.presetX = (int) abc.Point5_XY[abc.Click_Index - 1][0] + 20;
					}
				} else if (abc.Click_Index == 2 || abc.Click_Index == 4) {
					// The end and closing points cannot move left of the previous point; right of
					// the box they keep their current X while the growth above extends them.
					if (mouseX >= box.x2) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index][0]);
					} else if (abc.presetX < abc.Point5_XY[abc.Click_Index - 1][0]) {
						abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 1][0]);
					}
				}
				// The previewed voltage is kept within 0 and the upper voltage limit.
				abc.presetY = yc(mouseY); // 鼠标移动的Y坐标
				if (abc.presetY < 0) {
					abc.presetY = 0;
				}

				if (abc.presetY > frmPSCS.conn.ps.getUwl().getVolt()) {
					abc.presetY = frmPSCS.conn.ps.getUwl().getVolt();
				}

				// The power cap uses the current of the column whose voltage this point sets: the
				// end letter for points 1 and 2, the start letter otherwise. Example: 150 W and 5
				// A cap the preview at 30 V.
				String point = abc.StrPointStart;
				if (abc.Click_Index == 1 || abc.Click_Index == 2) {
					point = abc.StrPointEnd;

				}

				float c = func.getFloat(tableABC
						.getValueAt(1, tableABC.getColumn(point).getModelIndex()).toString());
				if (abc.presetY * c > frmPSCS.conn.ps.getMaxPower()) {
					abc.presetY = frmPSCS.conn.ps.getMaxPower() / c;
				}
				// The label shows time relative to the previous point for transitions, and
				// relative to two points back for letters. Point 2 therefore shows its absolute X
				// and point 4 shows the start width.
				String label = "";
				if (abc.Click_Index == 0) {
					label = abc.Point5Name[abc.Click_Index] + " (" + "0s" + ", " + abc.presetY + "v)";
				}

				else if (abc.Point5Name[abc.Click_Index].length() > 1) {// time
					label = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 1][0]) + "s" + ", " + abc.presetY + "v)";
				} else {
					label = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 2][0]) + "s" + ", " + abc.presetY + "v)";
				}

				// The preview ring and label are drawn at the clamped position, not at the
				// pointer.
				x1 = cx(abc.presetX);
				y1 = cy(abc.presetY);
				// 绘制按钮
				g.drawOval(x1 - r / 2, y1 - r / 2, r, r);
				// 绘制数据
				g.drawString(label, x1 - g.getFontMetrics().stringWidth(label) / 2, y1 - 8);

			} // end if

		}

		// /输出
		void MouseMoveSSP9_KPS(Graphics g) {
			// Multi-point version of MouseMove over validPoint+1 points. Ties again go to the
			// later index.
			float[] dist = new float[11];
			int i;
			int x1 = 0;
			int y1 = 0;

			int r = abc.Circle_R;

			// /判断移动点
			if (!abc.isClickDown) {
				g.setColor(Color.RED); // 改变颜色

				abc.Click_Index = 0;

				for (i = 0; i <= abc.validPoint; i++) {

					dist[i] = Math.abs(mouseX - (cx(abc.Point_XY[i][0])))
							+ Math.abs(mouseY - (cy(abc.Point_XY[i][1])));

					if (dist[i] <= dist[abc.Click_Index]) {
						abc.Click_Index = i;
					}
				}

				g.drawOval(cx(abc.Point_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point_XY[abc.Click_Index][1]) - r / 2, r, r);

			} else {

				// Any held point except the first grows the time of column Click_Index, which is
				// the length of the segment ending at that point, one second per paint, up to 1200
				// or 600.
				if (mouseX > box.x2 + 10 && abc.Click_Index > 0) {

					// 暂停
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}

					Graphics2D g2 = (Graphics2D) g;
					g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 1, 2 }, 1));

					g.setColor(Color.RED); // 改变颜色
					// 鼠标在右侧时延长脉宽
					g.setColor(new Color(210, 100, 100));
					int row = tableABC.getRowCount() - 1;
					int s = func.getInt(tableABC.getValueAt(row, abc.Click_Index));
					if (frmPSCS.conn.ps.getModel().startsWith("KPS")) {
						if (s < 1200) {
							tableABC.setValueAt(s + 1, row, abc.Click_Index);
						}
					} else {
						if (s < 600) {
							tableABC.setValueAt(s + 1, row, abc.Click_Index);
						}
					}

					g.drawLine(box.x2 + 10, 0, box.x2 + 10, getHeight());
					g2.setStroke(new BasicStroke(1));

				}

				// 绘制鼠标所在点按钮
				g.setColor(new Color(210, 100, 100));
				g.drawOval(cx(abc.Point_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point_XY[abc.Click_Index][1]) - r / 2, r, r);

				g.setColor(Color.RED); // 改变颜色
				// X may not go left of the previous point; right of the box it snaps to the
				// closing point's X.
				abc.presetX = xc(mouseX); // 鼠标移动的X坐标
				if (abc.Click_Index == 0) {
					abc.presetX = 0;
				} else if (abc.presetX < abc.Point_XY[abc.Click_Index - 1][0]) {
					abc.presetX = Math.round(abc.Point_XY[abc.Click_Index - 1][0]);
				} else if (mouseX >= box.x2) {
					abc.presetX = Math.round(abc.Point_XY[abc.validPoint][0]);
				}
				abc.presetY = yc(mouseY); // 鼠标移动的Y坐标
				if (abc.presetY < 0) {
					abc.presetY = 0;
				}

				if (abc.presetY > frmPSCS.conn.ps.getUwl().getVolt()) {
					abc.presetY = frmPSCS.conn.ps.getUwl().getVolt();
				}

				// LABEL
				String label = "";
				if (abc.Click_Index == 0) {
					label = abc.PointName[abc.Click_Index] + " (" + "0s" + ", " + abc.presetY + "v)";
				} else {
					// The time shown is the offset from the previous point, which is what a click
					// writes to column Click_Index.
					label = abc.PointName[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point_XY[abc.Click_Index - 1][0]) + "s" + ", " + abc.presetY + "v)";
				}

				x1 = cx(abc.presetX);
				y1 = cy(abc.presetY);
				// 绘制按钮
				g.drawOval(x1 - r / 2, y1 - r / 2, r, r);
				// 绘制数据
				g.drawString(label, x1 - g.getFontMetrics().stringWidth(label) / 2, y1 - 8);

			} // end if

		}

		// /输出
		public void print(Graphics g, int width, int height, boolean isPage) {
			// Draws the three-point waveform into a box fitted to width and height. isPage selects
			// page margins and leaves out the drag preview. This overload is separate from
			// JComponent.print(Graphics).
			Graphics2D g2 = (Graphics2D) g;

			// 用于实例化BOX类
			box = new BOX(width, height, isPage);

			// 绘制线条
			g.setColor(Color.GRAY);

			// One vertical line per second and one horizontal line per volt. Example: xTotal 20
			// draws 21 verticals.
			for (int i = 0; i <= abc.xTotal; i++) {
				g.drawLine(cx(i), cy(0), cx(i), cy(abc.ValueBoxMax));// 纵

			}
			for (int i = 0; i <= abc.ValueBoxMax; i++) {
				g.drawLine(cx(0), cy(i), cx(abc.xTotal), cy(i));// 横
			}
			g.drawRect(box.x1, box.y1, box.boxWidth, box.boxHeight);

			// /xy箭头
			// 绘制 Y轴箭头形状
			g.drawLine(box.x1, box.y2, box.x1, box.y1 - 20);
			g.drawLine(box.x1, box.y1 - 20, box.x1 + 3, box.y1 - 10);
			g.drawLine(box.x1 + 3, box.y1 - 10, box.x1, box.y1 - 10);
			// 绘制 X轴箭头形状
			g.drawLine(box.x1, box.y2, box.x2 + 20, box.y2);
			g.drawLine(box.x2 + 20, box.y2, box.x2 + 10, box.y2 - 3);
			g.drawLine(box.x2 + 10, box.y2 - 3, box.x2 + 10, box.y2);

			// X tick labels at the five point positions, using the one-decimal-maximum field df1.
			for (int i = 0; i <= 4; i++) {
				g.drawString(df1.format(abc.Point5_XY[i][0]) + "S", cx(abc.Point5_XY[i][0]) - Math.round(g.getFontMetrics().stringWidth(df1.format(abc.Point5_XY[i][0]) + "S") / 2), cy(0) + 18);
			}

			// From here on, df1 is a local "0.0" format that hides the field, so voltage labels
			// always show one decimal.
			DecimalFormat df1 = new DecimalFormat("0.0");
			// / 0
			g.drawString(df1.format(0) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(0) + "V") - 10, box.y2 + 5);
			// start--
			g.drawString(df1.format(abc.ValueStart) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueStart) + "V") - 10, cy(abc.ValueStart) + 5);
			// end
			g.drawString(df1.format(abc.ValueEnd) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueEnd) + "V") - 10, cy(abc.ValueEnd) + 5);
			// YMax
			g.drawString(df1.format(abc.ValueBoxMax) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueBoxMax) + "V") - 10, cy(abc.ValueBoxMax) + 5);

			g.setColor(Color.black);
			// Points 0 to 3 are drawn black; point 4 is drawn gray because it repeats the start
			// point at the end of the cycle.
			for (int i = 0; i <= 3; i++) {
				g.drawOval(cx(abc.Point5_XY[i][0]) - 3, cy(abc.Point5_XY[i][1]) - 3, 6, 6);

			}
			g.setColor(Color.GRAY);
			g.drawOval(cx(abc.Point5_XY[4][0]) - 3, cy(abc.Point5_XY[4][1]) - 3, 6, 6);

			g2.setStroke(new BasicStroke(2));// 加粗
			g.setColor(Color.black);
			// / start - AB - end-Start
			g.drawLine(cx(abc.Point5_XY[0][0]), cy(abc.Point5_XY[0][1]), cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]));
			g.drawLine(cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]), cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]));
			g.drawLine(cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]), cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]));
			g.drawLine(cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]), cx(abc.Point5_XY[4][0]), cy(abc.Point5_XY[4][1]));
			g.setFont(fontB);
			g.setColor(Color.black);

			// Letter labels sit above their points; transition labels sit below and to the right,
			// centred on the width of "A" or "A-A".
			g.drawString(abc.StrPointStart,cx(abc.Point5_XY[0][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[0][1]) - 5);
			g.drawString(abc.StrPointStart + "-" + abc.StrPointEnd,cx(abc.Point5_XY[1][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[1][1]) + 15);
			g.drawString(abc.StrPointEnd, cx(abc.Point5_XY[2][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[2][1]) - 5);
			g.drawString(abc.StrPointEnd + "-" + abc.StrPointStart,cx(abc.Point5_XY[3][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[3][1]) + 15);

			// end Start
			g.setColor(Color.GRAY);
			g.drawString(abc.StrPointStart,cx(abc.Point5_XY[4][0]) + 2, cy(abc.Point5_XY[4][1]) - 5);

			g2.setStroke(new BasicStroke(1));

			// ----鼠标拖动------
			if (isPage == false) {
				MouseMove(g);
			}
		}

		/**
		 * Multi-point version of print: same grid, axes and value labels, then validPoint+1 points
		 * with their connecting segments and labels.
		 */
		public void printSSP9_KPS(Graphics g, int width, int height, boolean isPage) {
			Graphics2D g2 = (Graphics2D) g;
			// 用于实例化BOX类
			box = new BOX(width, height, isPage);

			// 绘制线条
			g.setColor(Color.GRAY);

			for (int i = 0; i <= abc.xTotal; i++) {
				g.drawLine(cx(i), cy(0), cx(i), cy(abc.ValueBoxMax));// 纵

			}
			for (int i = 0; i <= abc.ValueBoxMax; i++) {
				g.drawLine(cx(0), cy(i), cx(abc.xTotal), cy(i));// 横
			}
			g.drawRect(box.x1, box.y1, box.boxWidth, box.boxHeight);

			// /xy箭头
			// 绘制 Y轴箭头形状
			g.drawLine(box.x1, box.y2, box.x1, box.y1 - 20);
			g.drawLine(box.x1, box.y1 - 20, box.x1 + 3, box.y1 - 10);
			g.drawLine(box.x1 + 3, box.y1 - 10, box.x1, box.y1 - 10);
			// 绘制 X轴箭头形状
			g.drawLine(box.x1, box.y2, box.x2 + 20, box.y2);
			g.drawLine(box.x2 + 20, box.y2, box.x2 + 10, box.y2 - 3);
			g.drawLine(box.x2 + 10, box.y2 - 3, box.x2 + 10, box.y2);

			for (int i = 0; i <= abc.validPoint; i++) {
				g.drawString(df1.format(abc.Point_XY[i][0]) + "S", cx(abc.Point_XY[i][0]) - Math.round(g.getFontMetrics().stringWidth(df1.format(abc.Point_XY[i][0]) + "S") / 2), cy(0) + 18);
			}

			DecimalFormat df1 = new DecimalFormat("0.0");
			// / 0
			g.drawString(df1.format(0) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(0) + "V") - 10, box.y2 + 5);
			// start--
			g.drawString(df1.format(abc.ValueStart) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueStart) + "V") - 10, cy(abc.ValueStart) + 5);
			// end
			g.drawString(df1.format(abc.ValueEnd) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueEnd) + "V") - 10, cy(abc.ValueEnd) + 5);
			// YMax
			g.drawString(df1.format(abc.ValueBoxMax) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueBoxMax) + "V") - 10, cy(abc.ValueBoxMax) + 5);
			// Count parsed from the combo item minus one. Example: "3 Port" gives 2, so points 0
			// to 2 and every segment draw black, and closing point 3 draws gray.
			int pointValid = func.getInt(cmbRunWfg.getSelectedItem().toString().substring(0, 2).trim()) - 1;

			for (int i = 0; i <= abc.validPoint; i++) {
				g.setColor(i <= pointValid ? Color.black : Color.GRAY);
				g.drawOval(cx(abc.Point_XY[i][0]) - 3, cy(abc.Point_XY[i][1]) - 3, 6, 6);
			}

			g2.setStroke(new BasicStroke(2));// 加粗
			for (int i = 0; i < abc.validPoint; i++) {
				g.setColor(i <= pointValid ? Color.black : Color.GRAY);
				g.drawLine(cx(abc.Point_XY[i][0]), cy(abc.Point_XY[i][1]), cx(abc.Point_XY[i + 1][0]), cy(abc.Point_XY[i + 1][1]));
			}

			g.setFont(fontB);

			// Each label goes below its point when the point is lower than the previous one, and
			// above it otherwise. The closing label is gray and drawn to the right of its point.
			for (int i = 0; i <= abc.validPoint; i++) {
				String pn = abc.PointName[i];
				if (i <= abc.validPoint - 1) {
					g.setColor(Color.black);
					int y = cy(abc.Point_XY[i][1]) - 5;
					if (i > 0) {
						y = abc.Point_XY[i][1] < abc.Point_XY[i - 1][1] ? cy(abc.Point_XY[i][1]) + 15 : cy(abc.Point_XY[i][1]) - 5;
					}
					g.drawString(pn, cx(abc.Point_XY[i][0]) - g.getFontMetrics().stringWidth(pn) - 2, y);

				} else {
					g.setColor(Color.GRAY);
					g.drawString(pn, cx(abc.Point_XY[i][0]) + 4, cy(abc.Point_XY[i][1]) - 5);
				}

			}

			g2.setStroke(new BasicStroke(1));
			// ----鼠标拖动------
			if (isPage == false) {
				MouseMoveSSP9_KPS(g);
			}

		}
	}

	// job ==========内部类=====================================================
	class BOX {

		/**
		 * Canvas fields read directly by cx, cy, xc, yc and the mouse code. setX1, setX2, setY1
		 * and setY2 do not recompute boxWidth or boxHeight.
		 */
		private int pageWidth;
		private int pageHeight;
		private int x1;
		private int y1;
		private int x2;
		private int y2;
		private int boxWidth;
		private int boxHeight;

		/**
		 * Plot rectangle inside the page with fixed margins. Example on screen: 600 by 300 gives
		 * x1 60, x2 540, width 480, y1 40, y2 260, height 220. Page mode starts 250 px down.
		 */
		public BOX(int pageWidth, int pageHeight, boolean isPage) {
			this.pageWidth = pageWidth;// 宽
			this.pageHeight = pageHeight;

			if (isPage) {
				this.x1 = 80;
				this.x2 = pageWidth - 70;
				this.y1 = 250;
				this.y2 = pageHeight - 60;
			} else {
				this.x1 = 60;
				this.x2 = pageWidth - 60;
				this.y1 = 40;
				this.y2 = pageHeight - 40;
			}

			this.boxWidth = this.x2 - this.x1;
			this.boxHeight = this.y2 - this.y1;
		}

		public int getPageWidth() {
			return pageWidth;
		}

		public void setPageWidth(int pageWidth) {
			this.pageWidth = pageWidth;
		}

		public int getPageHeight() {
			return pageHeight;
		}

		public void setPageHeight(int pageHeight) {
			this.pageHeight = pageHeight;
		}

		/**
		 * Returns the plot width, not the page width.
		 */
		public int getWidth() {
			return boxWidth;
		}

		public void setWidth(int width) {
			this.boxWidth = width;
		}

		public int getHeight() {
			return boxHeight;
		}

		public void setHeight(int height) {
			this.boxHeight = height;
		}

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}

		public int getY2() {
			return y2;
		}

		public void setY2(int y2) {
			this.y2 = y2;
		}

		public int getX2() {
			return x2;
		}

		public void setX2(int x2) {
			this.x2 = x2;
		}

	}// end class

	// job ==========内部类=====================================================
	class ABC {
		// job 数据
		public boolean MouseInBoxSide = false; // 鼠标是否在框内

		int[] ABC_Defer = new int[3]; // abc时间差
		/**
		 * Filled with all six transition times on every refresh.
		 */
		int[] A_B_Defer = new int[6]; // 转换时间

		/**
		 * [i][0] holds the row-0 voltage of columns A, B and C (i = 0 to 2).
		 */
		float[][] ABC_Set = new float[4][2]; // [i][0] A/B/C 电压

		String ABC_Select = ""; // A,B,C ALL
		/**
		 * Five-point cycle: start (0 s), transition to end (Len12), end (Len2), transition back
		 * (Len2 + Len21), closing start (xTotal); [i][1] holds volts.
		 */
		float[][] Point5_XY = new float[5][2]; // AB-AC 5点位置
		/**
		 * Multi-point positions: cumulative start second and voltage of each column, plus a
		 * closing point that repeats the first voltage.
		 */
		float[][] Point_XY = new float[11][2]; // 最大10点位置
		String[] Point5Name = new String[5];
		/**
		 * Refreshed to "1" up to the point count, with the entry after the last one copied from
		 * the first. Example: count 3 gives "1", "2", "3", "1".
		 */
		String[] PointName = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "A" };

		/**
		 * Index of the closing point: 5 in the three-point layout, otherwise the parsed combo
		 * count.
		 */
		public int validPoint = 5;

		int xTotal; // 刻度
		int Len1; // 第1个波形的脉宽
		int Len12; // 第1到第2个波形的时间差
		int Len21; // 第2到第1个波形的时间差
		int Len2; // 第2个波形的脉宽
		String StrPointStart = "";
		String StrPointEnd = "";
		float ValueStart;
		float ValueEnd;
		float ValueBoxMax;
		/**
		 * isClickDown is true between the first and second left click; Click_Index is the held or
		 * hovered point, and presetX and presetY hold the previewed target.
		 */
		boolean isClickDown; // 鼠标点击标志
		int Click_Index;
		int Circle_R = 6;
		int presetX = 0;
		float presetY = 0f;

		/**
		 * Recomputes every derived value from the combo selection and both tables. It runs at the
		 * start of each paint, so all drawing and mouse logic works on current data.
		 */
		void refreshABC() {
			boolean found1 = false;
			boolean found2 = false;
			// job 数据
			StrPointStart = cmbRunWfg.getSelectedItem().toString().trim().substring(0, 1); // start
			StrPointEnd = cmbRunWfg.getSelectedItem().toString().substring(cmbRunWfg.getSelectedItem().toString().length() - 1); // end

			// Uses ValueStart and ValueEnd as left by the previous call, since they are reassigned
			// below, then raises the scale to at least the upper voltage limit.
			if (ValueStart > ValueEnd) {
				ValueBoxMax = ValueStart;
			} else {
				ValueBoxMax = ValueEnd;
			}

			if (frmPSCS.conn.ps.getUwl().getVolt() > ValueBoxMax) {
				ValueBoxMax = frmPSCS.conn.ps.getUwl().getVolt();
			}

			// These values come from ABC_Set as filled by the previous call; the loop over row 0
			// further down reassigns them from the table.
			if (StrPointStart.equals("A")) {
				ValueStart = ABC_Set[0][0];
			} else if (StrPointStart.equals("B")) // b
			{

				ValueStart = ABC_Set[1][0];
			} else {
				ValueStart = ABC_Set[2][0];
			} // C

			if (StrPointEnd.equals("A")) {
				ValueEnd = ABC_Set[0][0];
			} else if (StrPointEnd.equals("B")) // b
			{
				ValueEnd = ABC_Set[1][0];
			} else {
				ValueEnd = ABC_Set[2][0];
			} // C

			// 脉宽
			for (int i = 1; i <= 3; i++) {
				if (StrPointStart.equals(fieldNameABC[i])) {

					Len1 = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString()); // 第1个波形的脉宽

				} else if (StrPointEnd.equals(fieldNameABC[i])) {
					Len2 = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString()); // 第2个波形的脉宽

				}
			}

			// Both loops require the reverse of the selected pair to be among the items. For
			// "A-C", Len12 reads the "A-C" time and Len21 reads the "C-A" time. With no match, the
			// old values stay.
			for (int i = 0; i < cmbRunWfg.getItemCount(); i++) {

				if (StrPointEnd.equals(cmbRunWfg.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRunWfg.getItemAt(i).substring(cmbRunWfg.getItemAt(i).length() - 1))) {
					String strRunABC = cmbRunWfg.getItemAt(cmbRunWfg.getSelectedIndex()).trim(); // 执行ABC波形转换
					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(strRunABC)) {
							Len12 = func.getInt(tableTime.getValueAt(0, j).toString()); // Len12 值

							found1 = true;
							break;
						}
					}
					if (found1) {
						break;
					}
				}
			}

			for (int i = 0; i < cmbRunWfg.getItemCount(); i++) {

				if (StrPointEnd.equals(cmbRunWfg.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRunWfg.getItemAt(i).substring(cmbRunWfg.getItemAt(i).length() - 1))) {
					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(cmbRunWfg.getItemAt(i).trim())) {
							Len21 = func.getInt(tableTime.getValueAt(0, j).toString()); // Len21 值
							found2 = true;
							break;
						}
					}
					if (found2) {
						break;
					}
				}

			}

			// Multi-point layout: the count comes from the first two characters of the item ("10
			// Port" gives 10).
			if (frmPSCS.conn.ps.getModel().startsWith("SSP-9") || frmPSCS.conn.ps.getModel().startsWith("KPS-6")) {
				validPoint = func.getInt(cmbRunWfg.getSelectedItem().toString().substring(0, 2).trim());
				for (int i = 1; i <= validPoint; i++) {
					PointName[i - 1] = i + "";
				}
				PointName[validPoint] = PointName[0];
				tableABC.repaint();
			} else {
				// Transition times are capped at the width they lead into. Example: Len1 10, Len2
				// 8, Len12 12 gives Len12 8 and xTotal 18.
				validPoint = 5;

				if (Len12 > Len2) {
					Len12 = Len2;
				}
				if (Len21 > Len1) {
					Len21 = Len1;
				}

				xTotal = Len1 + Len2; // 两个波形的脉宽之和
			}

			// All six transition times are read; the first three iterations also refresh the A, B
			// and C voltages and the start and end values.
			for (int i = 0; i < 6; i++) {
				if (i < 3) {// volt
					ABC_Set[i][0] = func.getFloat(tableABC.getValueAt(0, i + 1).toString());
					if (StrPointStart.equals(fieldNameABC[i + 1])) { // A
						ValueStart = ABC_Set[i][0];
					} else if (StrPointEnd.equals(fieldNameABC[i + 1])) {
						ValueEnd = ABC_Set[i][0];
					}
				}

				A_B_Defer[i] = func.getInt(tableTime.getValueAt(0, i).toString());
			}

			// job ----------------------------------------------
			if (frmPSCS.conn.ps.getModel().startsWith("SSP-9") || frmPSCS.conn.ps.getModel().startsWith("KPS-6")) {
				// Example: times 5, 3 and 4 with count 3 give X values 0, 5 and 8, a closing point
				// at 12, and xTotal 12.
				int s = 0;
				for (int column = 1; column <= validPoint; column++) {
					Point_XY[column - 1][0] = s; // X点
					Point_XY[column - 1][1] = func.getFloat(tableABC.getValueAt(0, column));
					s += func.getInt(tableABC.getValueAt(tableABC.getRowCount() - 1, column));// 脉宽相加
				}

				Point_XY[validPoint][0] = s;// X点

				Point_XY[validPoint][1] = Point_XY[0][1];
				xTotal = s;
			} else {// AB-AC
				// Example: Len1 10, Len2 8, Len12 3 and Len21 4 give X values 0, 3, 8, 12 and 18.
				Point5_XY[0][0] = 0;
				Point5_XY[1][0] = Len12;
				Point5_XY[2][0] = Len2;
				Point5_XY[3][0] = Len2 + Len21;
				Point5_XY[4][0] = xTotal;
			}

			// Point voltages and names are set in both layouts; only the three-point drawing and
			// its click path read them.
			Point5_XY[0][1] = ValueStart;
			Point5_XY[1][1] = ValueEnd;
			Point5_XY[2][1] = ValueEnd;
			Point5_XY[3][1] = ValueStart;
			Point5_XY[4][1] = ValueStart;

			Point5Name[0] = abc.StrPointStart;
			Point5Name[1] = abc.StrPointStart + "-" + abc.StrPointEnd;
			Point5Name[2] = abc.StrPointEnd;
			Point5Name[3] = abc.StrPointEnd + "-" + abc.StrPointStart;
			Point5Name[4] = abc.StrPointStart;

		}

	}
}// end
