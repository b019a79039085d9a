package pscs;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;

public class FrmPSCS extends JFrame {

	/**
	 * Field initializers run in order and this one is first, so every field below is still null or
	 * zero while APP's constructor runs.
	 */
	public APP app = new APP(this);
	
	String version = "";  		// 版本号
	String versionDevelog = "V0.0.1";
	String clientNumber = "000";

	int[] zoom;
	JTextField txtDesc;
	
	String tableIPM_FieldName[];

	DefaultTableModel tableIPM_dtm;

	public JTable tableETP;
	public JTable tableIPM;

	MyButton butEditConnect;
	JButton butMoveL;
	JButton butMoveR;
	JButton butZoomL;
	JButton butZoomR;

	public PanCalibration panCalibration;
	public PanCommandTest panCmdTest;

	CardLayout cardLayoutTableLog;

	ComboBox_String cmbLanguage;
	ComboBox_String cmbCommPort;
	ComboBox_String cmbTableNameE;
	ComboBox_String cmbTableNameM;
	ComboBox_String cmbLogName;

	public CmbConnect cmbConnectName;

	public Connect conn;

	DecimalFormat df0;
	DecimalFormat df1;

	JPanel ipm;
	public PanLCD lcd;
	JPanel panOIToolBar;
	JPanel panTableLog;
	JPanel panRunCycleI;
	JPanel panRunCycleE;
	JTabbedPane panTab;
	public JPanel panSingle;
	Panel_LOG panLog;
	SimpleDateFormat timeFormat;
	PanConnectTableEdit panConnectTableEdit;

	public PanUpdateFirmware panUpdateFirmware;

	public Cpts cpts;
	

	class Panel_LOG extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Paints a sunken frame. On a 100x50 panel the white rectangle covers x 0..99, y 0..49;
		 * the grey lines then redraw the left and top edges, and the fill covers x 1..98, y 1..48.
		 * Only the right column and bottom row stay white.
		 */
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			// The grey edges must be drawn after the white rectangle, or the white would cover
			// them.
			g.setColor(new Color(150, 150, 150));

			g.drawLine(0, 0, 0, getHeight() - 1); // 左框线
			g.drawLine(0, 0, getWidth() - 1, 0); // 上框

			g.setColor(new Color(200, 200, 200)); // 背景色
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);

			// Now paints logN and Log paints logO. Now is selected and Log disabled in initUI, so
			// at start only logN is drawn.
			if (cpts.rbtNow.isSelected())
				print_LOG(g, logN, getWidth(), getHeight(), false);
			else
				print_LOG(g, logO, getWidth(), getHeight(), false);
		}
	}

	JPopupMenu pop;
	JSlider sliCell;
	JPopupMenu popTime;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	JSpinner.DateEditor sjde;
	RunButEnable runButEnable;

	/**
	 * Table model that reads tableETP_FieldName and tableETP_data on every call, so replacing
	 * either array changes what the table shows.
	 */
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return tableETP_FieldName.length;
		}

		public int getRowCount() {
			return tableETP_data.length;
		}

		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}

		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col];
		}

		public Class getColumnClass(int c) {
			// Column class comes from row 0, so the table needs at least one row and no null in
			// row 0; otherwise this throws while JTable sets up renderers.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// Column 0 is read-only. Every other column can be edited.
			if (col > 0)
				return true;
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
			// Writes straight into the shared data array, then notifies the table so the cell
			// repaints.
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	void initUI() {

		// Up to three decimals and none forced: 2.0 gives "2" and 1.23456 gives "1.235".
		df0.setMaximumFractionDigits(3);
		df0.setMinimumFractionDigits(0);

		JPanel panStatusBar = new JPanel(new BorderLayout());

		JPanel panLeft = new JPanel(new BorderLayout());
		JPanel panLeftBox = new JPanel(null);
		JPanel panModel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
		JPanel panConnect = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
		JPanel panLanguage = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
		
		// Axis 1 is BoxLayout.Y_AXIS. Children stack top to bottom in the order they are added.
		BoxLayout blo = new BoxLayout(panLeftBox, 1);
		panLeftBox.setLayout(blo);
		panLeft.add(panLeftBox, BorderLayout.NORTH);
		JPanel panRight = new JPanel(new BorderLayout());
		panLeft.setBorder(new EmptyBorder(12, 16, 1, 6));

		panRight.setBorder(new EmptyBorder(12, 8, 1, 13));

		JPanel palLeft1 = new JPanel(new BorderLayout());
		palLeft1.setBorder(new EmptyBorder(0, 0, 2, 0));
		JPanel palLeft2 = new JPanel(new BorderLayout());
		palLeft2.setBorder(new EmptyBorder(0, 0, 8, 0));

		palLeft1.add(cpts.labLetDesc);
		palLeft2.add(txtDesc);

		JPanel palLeftLCD = new JPanel(new BorderLayout());
		palLeftLCD.setBorder(new EmptyBorder(9, 0, 6, 0));
		palLeftLCD.add(lcd);

		JPanel palLeft3 = new JPanel(new BorderLayout(3, 0));
		palLeft3.setBorder(BorderFactory.createEtchedBorder());

		ButtonGroup rbgSetOutput = new ButtonGroup();
		rbgSetOutput.add(cpts.rbtOn);
		rbgSetOutput.add(cpts.rbtOff);
		cpts.rbtOn.setSelected(true);
 
		// The small minimum size lets the flow rows shrink these fields before anything else.
		cpts.txtSetV.setMinimumSize(new Dimension(2, 2));
		cpts.txtSetC.setMinimumSize(new Dimension(2, 2));
		cpts.txtSetV.setPreferredSize(new Dimension(50, app.cptsHieght));
		cpts.txtSetC.setPreferredSize(new Dimension(50, app.cptsHieght));
		cpts.txtSetV.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtSetC.setHorizontalAlignment(JTextField.RIGHT);

		try {
			// Volts are stored on the slider in tenths. A limit of 30.0 V and a setting of 12.5 V
			// give range 0..300 and value 125. The setting must not exceed the limit, or JSlider
			// throws IllegalArgumentException, which this catch does not handle.
			cpts.sliVolt = new JSlider(0, 0, (int) (conn.ps.getUwl().getVolt() * 10), (int) (conn.ps.getSetting().getVolt() * 10));
			cpts.sliVolt.setPaintLabels(true); // 显示刻度
			// Current is scaled by getCurrFormatDisplay. With a factor of 100, 5.25 A becomes 525.
			cpts.sliCurr = new JSlider(0, 0, (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatDisplay()), (int) (conn.ps.getSetting().getCurr() * conn.ps.getCurrFormatDisplay()));
			cpts.sliCurr.setPaintLabels(true); // 显示刻度
		} catch (NullPointerException e1) {}

		JPanel palLeft3Ct = new JPanel(new GridLayout(2, 1));
		JPanel palTxtV = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palTxtC = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		palTxtV.add(cpts.labSetVolt);
		palTxtV.add(cpts.txtSetV);
		palTxtV.add(new JLabel("V")); 
		palTxtC.add(cpts.labSetCurr);
		palTxtC.add(cpts.txtSetC);
		palTxtC.add(new JLabel("A")); 

		palLeft3Ct.add(palTxtV);
		palLeft3Ct.add(palTxtC);

		JPanel palLeft3Cs = new JPanel(new GridLayout(2, 1));
		palLeft3Cs.add(cpts.sliVolt);
		palLeft3Cs.add(cpts.sliCurr);

		JPanel palLeft3C = new JPanel(new BorderLayout());
		palLeft3C.setBorder(new EmptyBorder(4, 0, 0, 4));
		palLeft3C.add(palLeft3Ct, BorderLayout.WEST);
		palLeft3C.add(palLeft3Cs);
		palLeft3C.setPreferredSize(new Dimension(100, 114));

		cpts.labLetSetVoltVal = new JLabel(conn.ps.getSetting().getVolt() + "V");
		cpts.labLetSetVoltVal.setHorizontalAlignment(SwingConstants.CENTER);
		cpts.labLetSetCurrVal = new JLabel(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getSetting().getCurr()) + "A");
		cpts.labLetSetCurrVal.setHorizontalAlignment(SwingConstants.CENTER);

		JPanel palLeft3B21 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		palLeft3B21.add(cpts.labSetOutput);
		palLeft3B21.add(cpts.rbtOn);
		palLeft3B21.add(cpts.rbtOff);
		JPanel palLeft3B22 = new JPanel();
		palLeft3B22.add(cpts.butSetVCO);
		palLeft3B22.setBorder(new EmptyBorder(0, 0, 0, 10));
		JPanel palLeft3Cb = new JPanel(new BorderLayout());
		palLeft3Cb.add(palLeft3B21);
		palLeft3Cb.add(palLeft3B22,BorderLayout.EAST);
		palLeft3C.add(palLeft3Cb,BorderLayout.SOUTH);
		palLeft3.add(palLeft3C);

		panOIToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		Dimension disIO = new Dimension(28, 28);
		cpts.butSave.setPreferredSize(disIO);
		cpts.butOpen.setPreferredSize(disIO);
		cpts.butPrint.setPreferredSize(disIO);
		cpts.butSave.setToolTipText("Save");
		cpts.butOpen.setToolTipText("Open");
		cpts.butPrint.setToolTipText("Print");
		panOIToolBar.add(cpts.butSave);
		panOIToolBar.add(cpts.butOpen);
		panOIToolBar.add(cpts.butPrint);
		panOIToolBar.setBorder(new EmptyBorder(14, 0, 0, 0));

		// These card names are the keys used to switch the page under the toolbar. Each page is a
		// 4x1 grid.
		panTableLog = new JPanel(cardLayoutTableLog);

		JPanel palPageW = new JPanel(new GridLayout(4, 1));
		panTableLog.add(palPageW, "WFG");
		JPanel palPageI = new JPanel(new GridLayout(4, 1));
		panTableLog.add(palPageI, "ITP");
		JPanel palPageE = new JPanel(new GridLayout(4, 1));
		panTableLog.add(palPageE, "ETP");
		JPanel palPageM = new JPanel(new GridLayout(4, 1));
		panTableLog.add(palPageM, "IPM");
		JPanel palPageL = new JPanel(new GridLayout(4, 1));
		panTableLog.add(palPageL, "LOG");

		JPanel palTableDescW_lab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palTableDescW_lab.setBorder(new EmptyBorder(5, 0, 0, 0));// 空边(上左下右)
		palTableDescW_lab.add(cpts.labDescW);

		palPageW.add(palTableDescW_lab);

		JPanel palTableDescW_txt = new JPanel(new BorderLayout());
		palTableDescW_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		cpts.txtDescW.setPreferredSize(new Dimension(5, 5));
		palTableDescW_txt.add(cpts.txtDescW);
		palPageW.add(palTableDescW_txt);

		JPanel palTableDescI_lab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palTableDescI_lab.setBorder(new EmptyBorder(5, 0, 0, 0));// 空边(上左下右)
		palTableDescI_lab.add(cpts.labDescI);

		JPanel palTableDescI_txt = new JPanel(new BorderLayout());
		palTableDescI_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		cpts.txtDescI.setPreferredSize(new Dimension(5, 5));
		palTableDescI_txt.add(cpts.txtDescI);

		panRunCycleI = new JPanel(new BorderLayout(0, 0));
		panRunCycleI.setBorder(new EmptyBorder(0, 0, 0, 0));
		panRunCycleI.setPreferredSize(new Dimension(22, 18));

		palPageI.add(palTableDescI_lab);
		palPageI.add(palTableDescI_txt);
		palPageI.add(panRunCycleI);

		JPanel panRunCycleIL = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panRunCycleIR = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panRunCycleIL.setBorder(new EmptyBorder(0, 0, 0, 0));
		panRunCycleIR.setBorder(new EmptyBorder(0, 0, 0, 0));
		panRunCycleIL.add(cpts.labRunFrom);
		panRunCycleIL.add(cpts.txtRunStartRow);
		panRunCycleIL.add(cpts.labRunTo);
		panRunCycleIL.add(cpts.txtRunEndRow);
		panRunCycleIR.add(cpts.labCycle);
		panRunCycleIR.add(cpts.txtCycleI);
		panRunCycleI.add(panRunCycleIL, BorderLayout.WEST);
		panRunCycleI.add(panRunCycleIR, BorderLayout.EAST);

		cpts.txtRunStartRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunStartRow.setPreferredSize(new Dimension(5, app.cptsHieght));
		cpts.txtRunEndRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunEndRow.setPreferredSize(new Dimension(5, app.cptsHieght));
		cpts.txtCycleI.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleI.setPreferredSize(new Dimension(20, app.cptsHieght));
		cpts.txtCycleE.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleE.setPreferredSize(new Dimension(5, 5));

		JPanel palTableDescE_lab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palTableDescE_lab.setBorder(new EmptyBorder(5, 0, 0, 0));// 空边(上左下右)
		palTableDescE_lab.add(cpts.labDescE);

		JPanel palTableDescE_txt = new JPanel(new BorderLayout());
		palTableDescE_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		cpts.txtDescE.setPreferredSize(new Dimension(5, 5));
		palTableDescE_txt.add(cpts.txtDescE);

		panRunCycleE = new JPanel(new BorderLayout(5, 0));
		panRunCycleE.setBorder(new EmptyBorder(5, 0, 0, 0));

		palPageE.add(palTableDescE_lab);
		palPageE.add(palTableDescE_txt);
		palPageE.add(panRunCycleE);

		JPanel panRunCycleR = new JPanel(new BorderLayout(5, 0));

		panRunCycleE.add(cpts.labRunCycleE, BorderLayout.WEST);
		panRunCycleE.add(panRunCycleR);

		// Client "327" leaves the output-off checkbox off the ETP page.
		if (!clientNumber.equals("327"))
			palPageE.add(cpts.chkOutputOff);

		// Cycle count slider runs 0..999 and starts at 0.
		cpts.sliCycle = new JSlider(0, 0, 999, 0);
		cpts.sliCycle.setPreferredSize(new Dimension(20, app.cptsHieght));
		panRunCycleR.add(cpts.txtCycleE, BorderLayout.WEST);
		panRunCycleR.add(cpts.sliCycle);

		JPanel palTableDescM_lab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palTableDescM_lab.setBorder(new EmptyBorder(5, 0, 0, 0));// 空边(上左下右)
		palTableDescM_lab.add(cpts.labDescM);

		palPageM.add(palTableDescM_lab);

		JPanel palTableDescM_txt = new JPanel(new BorderLayout());
		palTableDescM_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		cpts.txtDescM.setPreferredSize(new Dimension(5, 5));
		palTableDescM_txt.add(cpts.txtDescM);
		palPageM.add(palTableDescM_txt);

		JPanel palLogDesc_lab = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palLogDesc_lab.setBorder(new EmptyBorder(5, 0, 0, 0));// 空边(上左下右)
		palLogDesc_lab.add(cpts.labDescL);

		palPageL.add(palLogDesc_lab);

		JPanel palLogDesc_txt = new JPanel(new BorderLayout());
		palLogDesc_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		cpts.txtDescL.setPreferredSize(new Dimension(5, 5));
		palLogDesc_txt.add(cpts.txtDescL);

		palPageL.add(palLogDesc_txt);

		JPanel palNowLog = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		ButtonGroup bgNL = new ButtonGroup();
		bgNL.add(cpts.rbtNow);
		bgNL.add(cpts.rbtLog);

		// Width is the label text plus 38 px for the radio icon and gaps, at a fixed height of 15.
		cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText()) + 38, 15));
		
		cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText()) + 38, 15));
		
		palNowLog.add(cpts.rbtNow);
		palNowLog.add(cpts.rbtLog);
		palNowLog.setBorder(new EmptyBorder(5, 0, 0, 0));

		cpts.rbtNow.setSelected(true);
		// Only the live view is available at start; the Log button stays disabled.
		cpts.rbtLog.setEnabled(false);

		palPageL.add(palNowLog);

		cmbTableNameE.setEditable(true);
		cmbTableNameM.setEditable(true);
		cmbLogName.setEditable(true);
		cmbTableNameE.addItem("(Untitled)");
		cmbTableNameM.addItem("(Untitled)");
		cmbLogName.addItem("(Untitled)");

		// BoxLayout ignores the NORTH constraint. Only the add order sets the vertical order: LCD,
		// output settings, toolbar, then table pages.
		panLeftBox.add(palLeftLCD, BorderLayout.NORTH);
		panLeftBox.add(palLeft3, BorderLayout.NORTH);
		panLeftBox.add(panOIToolBar, BorderLayout.NORTH);
		panLeftBox.add(panTableLog, BorderLayout.NORTH);

		// Opaque is needed for the backgrounds below to show. The rows alternate white, light
		// grey, white.
		cpts.rbtSetM1.setOpaque(true);
		cpts.rbtSetM2.setOpaque(true);
		cpts.rbtSetM3.setOpaque(true);
		cpts.rbtSetM1.setHorizontalAlignment(SwingConstants.CENTER);
		cpts.rbtSetM2.setHorizontalAlignment(SwingConstants.CENTER);
		cpts.rbtSetM3.setHorizontalAlignment(SwingConstants.CENTER);
		

		cpts.rbtSetM1.setBackground(Color.WHITE);
		cpts.rbtSetM2.setBackground(new Color(242, 242, 242));
		cpts.rbtSetM3.setBackground(Color.WHITE);
		

		JPanel panTabETP = new JPanel(new BorderLayout());
		panTab.addTab("External Timed Program", panTabETP);
		ipm = new JPanel(new BorderLayout());
		panCalibration = new PanCalibration(this, panTab);
		panCmdTest = new PanCommandTest(app);

		JPanel panTabLOG = new JPanel(new BorderLayout());
		panTab.addTab("Data Log", panTabLOG);

		JPanel panTabSET = new JPanel(new BorderLayout());
		panTab.addTab("Setting", panTabSET);

		JPanel palButtonTab0 = new JPanel(new BorderLayout());
		JPanel palButtonTab1 = new JPanel(new BorderLayout());
		JPanel palButtonTab2 = new JPanel(new GridLayout(1, 2));

		panTabETP.setName("ETP");
		ipm.setName("IPM");
		panTabLOG.setName("LOG");
		panTabSET.setName("SET");

		panTabETP.setBorder(new EmptyBorder(10, 10, 10, 10));
		ipm.setBorder(new EmptyBorder(10, 10, 10, 10));
		panTabLOG.setBorder(new EmptyBorder(10, 10, 5, 10));
		panTabSET.setBorder(new EmptyBorder(10, 10, 10, 10));

		palButtonTab0.setBorder(new EmptyBorder(10, 30, 0, 30));
		palButtonTab1.setBorder(new EmptyBorder(10, 30, 0, 30));

		// ==================== tableETP==========================================

		tableETP = new JTable(new TableModelE());
		// Needs at least two columns. The last two columns are capped at 100 px.
		tableETP.getColumnModel().getColumn(0).setMaxWidth(60);// 第零列最大宽度
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 2).setMaxWidth(100);// 倒数第二列最大宽度
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 1).setMaxWidth(100);// 倒数第一列最大宽度
		tableETP.setRowSelectionAllowed(false); // 行不选中
		tableETP.setRowHeight(20); // 高度20
		tableETP.setGridColor(conn.ps.gridLineColor); // 颜色
		tableETP.setShowGrid(true); // 网格

		panTabETP.add(new JScrollPane(tableETP));
		panTabETP.add(palButtonTab0, BorderLayout.SOUTH);

		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);

		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));

		// If parsing fails, dt stays null and is passed on to the spinner model.
		Date dt = null;
		try {
			dt = timeFormat.parse("0:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sdmHMS.setValue(dt);

		spnHMS = new JSpinner(sdmHMS);
		// H is the 24-hour field without padding, so zero shows as 0:00:00.
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(sjde);
		spnHMS.setPreferredSize(new Dimension(75, 22));

		popTime.add(spnHMS);

		// =====================tableIPM========================================
		tableIPM_dtm = new DefaultTableModel(new Object[][] { 
			{ cpts.rbtSetM1, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0) },
			{ cpts.rbtSetM2, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0) },
			{ cpts.rbtSetM3, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0) }
		}, tableIPM_FieldName);

		tableIPM = new JTable(tableIPM_dtm) {
			private static final long serialVersionUID = -2672658770112927253L;
			// JTable calls this on every edit attempt, so the button-state refresh runs each time,
			// even for column 0, which stays read-only.
			public boolean isCellEditable(int row, int column) {
				setBut_SetEnabled_butMSet();
				if (column > 0)
					return true;
				return false;
			}
		};
		tableIPM.getColumnModel().getColumn(0).setPreferredWidth(30);// 设第零列首选宽度
		tableIPM.setPreferredScrollableViewportSize(new Dimension(20, 240));
		
		// Columns are looked up by header text. A name missing from tableIPM_FieldName makes
		// getColumn throw IllegalArgumentException.
		tableIPM.getColumn(tableIPM_FieldName[0]).setCellRenderer(new ColumnRendererIPM());
	    tableIPM.getColumn(tableIPM_FieldName[1]).setCellRenderer(new ColumnRendererIPM());
	    tableIPM.getColumn(tableIPM_FieldName[2]).setCellRenderer(new ColumnRendererIPM());

	    
	    
		tableIPM.setRowHeight(20); // 高度20
		tableIPM.setGridColor(conn.ps.gridLineColor); // 颜色
		tableIPM.setShowGrid(true); // 网格
		tableIPM.setRowSelectionAllowed(false); // 行不选中
		ipm.add(new JScrollPane(tableIPM));
		ipm.add(palButtonTab1, BorderLayout.SOUTH);

		
		
		panLog = new Panel_LOG();
		panTabLOG.add(panLog);
		panTabLOG.add(palButtonTab2, BorderLayout.SOUTH);

		JPanel panTabSettings = new JPanel();
		panTabSettings.setLayout(new BoxLayout(panTabSettings, BoxLayout.Y_AXIS));
		panTabSET.add(panTabSettings, BorderLayout.NORTH);

		JPanel palSetConnectionLanguage = new JPanel(new GridLayout(1, 2));

		JPanel palSetSVC = new JPanel(new BorderLayout());
		JPanel palSetSVCflo = new JPanel(new BorderLayout());
		palSetSVCflo.setPreferredSize(new Dimension(500, 200));

		palSetSVC.add(palSetSVCflo, BorderLayout.NORTH);
		JPanel palSetGridSVC = new JPanel(new GridLayout(4, 2, 0, 0));
		palSetSVCflo.add(palSetGridSVC);
		palSetGridSVC.setBorder(BorderFactory.createEtchedBorder());

		panTabSettings.add(palSetConnectionLanguage);

		panTabSettings.add(panConnectTableEdit);
		panTabSettings.add(palSetSVCflo);

		panUpdateFirmware = new PanUpdateFirmware(this, null);
		// The firmware panel is added but stays hidden until something makes it visible.
		panUpdateFirmware.setVisible(false);
		panTabSettings.add(panUpdateFirmware);

		JPanel palSetRowSimpL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowSimpR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUVLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUVLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUCLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUCLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel palSetRowDeOKR = new JPanel(new FlowLayout(FlowLayout.LEFT,35,0));

		palSetRowSimpL.setBorder(new EmptyBorder(8, 0, 0, 0));
		palSetRowSimpR.setBorder(new EmptyBorder(8, 0, 0, 0));
		palSetRowUVLL.setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUVLR.setBorder(new EmptyBorder(0, 0, 0, 0));
		palSetRowUCLL.setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUCLR.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		palSetRowDeOKR.setBorder(new EmptyBorder(0, 0, 8, 0));
		

		panModel.setBorder(BorderFactory.createEtchedBorder());

		// The connection table editor starts hidden.
		panConnectTableEdit.setVisible(false);

		//串口
		if (clientNumber.equals("327")) {
			panConnect.add(cpts.labCommPort);
			panConnect.add(cmbCommPort);
		}else {
	        panConnect.add(cpts.labSetConnect);
	        panConnect.add(cmbConnectName);
			panConnect.add(butEditConnect);
		}
		
		cpts.labRsAddress.setEnabled(false);
		cpts.butRs485Apply.setEnabled(false);

		panLanguage.setBorder(BorderFactory.createEtchedBorder());
		panLanguage.add(cpts.labSetLang);
		panLanguage.add(cmbLanguage);

		// Matches the language combo's height so both settings boxes line up.
		cmbConnectName.setPreferredSize(new Dimension(130, cmbLanguage.getPreferredSize().height));

		panConnect.setBorder(BorderFactory.createEtchedBorder());
		palSetConnectionLanguage.add(panLanguage);
		palSetConnectionLanguage.add(panConnect);

		cpts.txtSampling = new JTextField(app.getSampling() + "S");
		cpts.txtSampling.setPreferredSize(new Dimension(60, app.cptsHieght));
		cpts.txtSampling.setEditable(false);
		cpts.txtSampling.setHorizontalAlignment(JTextField.RIGHT);

		cpts.txtUVL = new JTextField(conn.ps.getUwl().getVolt() + "V");
		cpts.txtUVL.setPreferredSize(new Dimension(60, app.cptsHieght));
		cpts.txtUVL.setEditable(false);
		cpts.txtUVL.setHorizontalAlignment(JTextField.RIGHT);

		cpts.txtUCL = new JTextField(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr()) + "A");
		cpts.txtUCL.setPreferredSize(new Dimension(60, app.cptsHieght));
		cpts.txtUCL.setEditable(false);
		cpts.txtUCL.setHorizontalAlignment(JTextField.RIGHT);

		// Sampling slider runs 1..300, so getSampling must return a value in that range.
		cpts.sliSampling = new JSlider(0, 1, 300, app.getSampling());
		cpts.sliSampling.setPreferredSize(new Dimension(160, app.cptsHieght));
		try {
			// Same tenths scaling as the output sliders. The UVL must lie between 0 and the
			// maximum volt, or the constructor throws.
			cpts.sliUVL = new JSlider(0, 0, (int) (conn.ps.getMax().getVolt() * 10), (int) (conn.ps.getUwl().getVolt() * 10));
			cpts.sliUVL.setPreferredSize(new Dimension(160, 34)); // 外观设置
			cpts.sliUVL.setPaintLabels(true); // 显示刻度
			// Current limit scaled by getCurrFormatDisplay, as on the output current slider.
			cpts.sliUCL = new JSlider(0, 0, (int) (conn.ps.getMax().getCurr() * conn.ps.getCurrFormatDisplay()), (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatDisplay()));
			cpts.sliUCL.setPreferredSize(new Dimension(160, 34)); // 外观设置
			cpts.sliUCL.setPaintLabels(true); // 显示刻度
		} catch (NullPointerException e1) {
		}

		palSetRowSimpL.add(cpts.labSetSampling);
		palSetRowSimpR.add(cpts.txtSampling);
		palSetRowSimpR.add(cpts.sliSampling);

		palSetRowUVLL.add(cpts.labSetUVL);
		palSetRowUVLR.add(cpts.txtUVL);
		palSetRowUVLR.add(cpts.sliUVL);

		palSetRowUCLL.add(cpts.labSetUCL);
		palSetRowUCLR.add(cpts.txtUCL);
		palSetRowUCLR.add(cpts.sliUCL);

		palSetGridSVC.add(palSetRowSimpL);
		palSetGridSVC.add(palSetRowSimpR);
		palSetGridSVC.add(palSetRowUVLL);
		palSetGridSVC.add(palSetRowUVLR);
		palSetGridSVC.add(palSetRowUCLL);
		palSetGridSVC.add(palSetRowUCLR);
		
		palSetRowDeOKR.add(cpts.butSetDefault);
		palSetRowDeOKR.add(cpts.butSetOK);
		
		// This border replaces the one set earlier on the same panel; only this one applies.
		palSetRowDeOKR.setBorder(new EmptyBorder(10, 0, 0, 0));
		
		// Empty filler for the left cell, so the buttons land in the right column and the 4x2 grid
		// fills all eight cells.
		palSetGridSVC.add(new JLabel());
		palSetGridSVC.add(palSetRowDeOKR);
		
		
		panRight.add(panTab);
		
		runButEnable.setRunETP(false);

		palButtonTab0.add(cpts.butERun, BorderLayout.WEST);
		palButtonTab0.add(cpts.butEClear, BorderLayout.EAST);

		JPanel palButtonTabc = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		palButtonTabc.setBorder(new EmptyBorder(0, 0, 0, 0));
		palButtonTabc.add(cpts.butRowCopy);
		palButtonTabc.add(cpts.butRowPaste);

		JPanel palButtonTab1R_W = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel palButtonTab1R_C = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		JPanel palButtonTab1R_E = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		palButtonTab1.add(palButtonTab1R_W, BorderLayout.WEST);
		palButtonTab1.add(palButtonTab1R_C);
		palButtonTab1.add(palButtonTab1R_E, BorderLayout.EAST);

		palButtonTab1R_W.add(cpts.butMSet);
		palButtonTab1R_C.add(cpts.butMRead);
		// The panel uses FlowLayout, so the EAST constraint has no effect; alignment comes from
		// FlowLayout.RIGHT.
		palButtonTab1R_E.add(cpts.butMClear, BorderLayout.EAST);

		JPanel palButtonTab2L = new JPanel();
		JPanel palButtonTab2R = new JPanel();

		// Starts with the empty range 0..0, so it cannot move until its bounds are changed.
		cpts.sliMove = new JSlider(0, 0, 0, 0);
		cpts.sliMove.setPreferredSize(new Dimension(100, app.cptsHieght));
		// Range 1..zoom.length-1 with a start value of 16, so zoom must have at least 17 entries
		// or JSlider throws.
		cpts.sliZoom = new JSlider(0, 1, zoom.length - 1, 16);
		cpts.sliZoom.setPreferredSize(new Dimension(100, app.cptsHieght));
		cpts.sliMove.setToolTipText("Horizontal movement");
		cpts.sliZoom.setToolTipText("Zoom");
		palButtonTab2L.add(cpts.labMove);
		palButtonTab2L.add(butMoveL);
		palButtonTab2L.add(cpts.sliMove);
		palButtonTab2L.add(butMoveR);

		palButtonTab2R.add(cpts.labZoom);
		palButtonTab2R.add(butZoomL);
		palButtonTab2R.add(cpts.sliZoom);
		palButtonTab2R.add(butZoomR);

		palButtonTab2.add(palButtonTab2L);
		palButtonTab2.add(palButtonTab2R);
		palButtonTab2L.setBorder(new EmptyBorder(5, 0, 0, 0));
		palButtonTab2R.setBorder(new EmptyBorder(5, 0, 0, 0));

		//                                  状态栏
		JPanel palStatusBarL = new JPanel(new BorderLayout());
		panStatusBar.add(palStatusBarL, BorderLayout.CENTER);
		JPanel palStatusBarR = new JPanel(new BorderLayout());
		panStatusBar.add(palStatusBarR, BorderLayout.EAST);

		JToolBar StatusBarL = new JToolBar();
		JToolBar StatusBarR = new JToolBar();

		StatusBarL.setFloatable(false);
		StatusBarR.setFloatable(false);
		StatusBarL.setBorderPainted(false);// 设置边框
		StatusBarR.setBorderPainted(false);// 设置边框

		StatusBarL.setLayout(new BorderLayout());
		StatusBarL.setBorder(new EmptyBorder(3, 3, 3, 0));
		StatusBarR.setBorder(new EmptyBorder(0, 0, 0, 0));

		cpts.labStbDesc = new LabBorder(" Description: " + app.getDescription());

		// With no model the label shows a blank. Otherwise the model code is looked up in
		// clientModelMap.
		cpts.labStbModel = new LabBorder(" Model: " + (conn.ps.getModel() == null ? " " : (app.clientModelMap.get(conn.ps.getModel()) + " ")));

		cpts.labStbMaxV = new LabBorder(" MaxV: " + df1.format(conn.ps.getMax().getVolt()) + "V ");
		cpts.labStbMaxC = new LabBorder(" MaxC: " + conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getMax().getCurr()) + "A ");
		cpts.labStbUnits = new LabBorder(" Units: " + conn.ps.getMachines() + " ");
		// Units and MaxP labels are created and placed but kept hidden.
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP = new LabBorder(" MaxP: " + conn.ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(false);
		cpts.labStbSampl = new LabBorder(" Sampling: " + app.getSampling() + "S ");
		cpts.labStbUVL = new LabBorder(" UVL: " + df1.format(conn.ps.getUwl().getVolt()) + "V ");
		cpts.labStbUCL = new LabBorder(" UCL: " + conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr()) + "A ");
		cpts.labStbVer = new LabBorder(" Ver: " + version + " ");

		StatusBarL.add(cpts.labStbDesc);

		StatusBarR.add(cpts.labStbModel);
		StatusBarR.add(cpts.labStbMaxV);
		StatusBarR.add(cpts.labStbMaxC);
		StatusBarR.add(cpts.labStbUnits);
		StatusBarR.add(cpts.labStbMaxP);

		StatusBarR.add(cpts.labStbSampl);
		StatusBarR.add(cpts.labStbUVL);
		StatusBarR.add(cpts.labStbUCL);
		StatusBarR.add(cpts.labStbVer);

		StatusBarR.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));

		palStatusBarL.add(StatusBarL);
		palStatusBarR.add(StatusBarR);

		panSingle.add(panRight, BorderLayout.CENTER);
		add(panSingle, BorderLayout.CENTER);
		// Height 0 is fine, because BorderLayout stretches a WEST child to the container's height.
		// Only the 288 px width counts.
		panLeft.setPreferredSize(new Dimension(288, 0));
		panSingle.add(panLeft, BorderLayout.WEST); // 加左边面板
		add(panStatusBar, BorderLayout.SOUTH); // 加状态面板

		// Tab titles use the default text-field font instead of the tabbed pane's own.
		panTab.setFont(new JTextField().getFont());

		// Listeners are attached only after every component above exists.
		listener();

		// Runs off the calling thread. readPscs0 must run before getCONNECTNAME, and autoLoad is
		// cleared before the saved name is selected.
		new Thread(new Runnable() {
			public void run() {
				panConnectTableEdit.refreshCmbConnectNameAndTable();
				rw.readPscs0();
				cmbConnectName.autoLoad = false;
				cmbConnectName.setSelectedItem(rw.getCONNECTNAME());
			}
		}).start();
		
		// The version string decides which of the two is shown. With "V0.0.1" the model label is
		// hidden and the output-off checkbox is shown.
		cpts.labStbModel.setVisible(versionDevelog.equals("V2.1.6"));
		cpts.chkOutputOff.setVisible(!versionDevelog.equals("V2.1.6"));
		// MaxV and MaxC are built and added, then hidden here.
		cpts.labStbMaxV.setVisible(false);
		cpts.labStbMaxC.setVisible(false);
	}

}
