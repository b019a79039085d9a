package pscs;

import gnu.io.CommPortIdentifier;
import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import pscs.bean.BeanConnectInfo;
import pscs.connect.CmdSetEmpty;
import pscs.connect.CmdSetHCS2xxx;
import pscs.connect.CmdSetHCS3xxx;
import pscs.connect.CmdSetKPS6xxx;
import pscs.connect.CmdSetNTP5xxx;
import pscs.connect.CmdSetSDP2xxx;
import pscs.connect.CmdSetSDP3xxx;
import pscs.connect.CmdSetSSP8xxx;
import pscs.connect.CmdSetSSP9xxx;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmSerial;
import pscs.icons.Icons;
import pscs.multiple.PanMultiple;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * 日志数据
   */
  class LOG {
    int sampling = 1;
    long startTime = 0L;
    Date startDateTime;
    String desc = "";
    int index = 0;
    ArrayList<PairVC> arr = new ArrayList<>();

        LOG() {
            arr = new ArrayList<>();
        }
  }

  /**
   * 日志曲线显示面板
   */
  class Panel_LOG extends JPanel {
    private static final long serialVersionUID = 1L;

    @Override
    public void paint(Graphics g) {
      // White outer rectangle with grey top and left edges draws a sunken border; the fill starts
      // 1 px inside it.
      g.setColor(Color.white);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.setColor(new Color(150, 150, 150));
      g.drawLine(0, 0, 0, getHeight() - 1);
      g.drawLine(0, 0, getWidth() - 1, 0);
      g.setColor(new Color(200, 200, 200));
      g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
      // 当前日志或已打开的日志
      if (cpts.rbtNow.isSelected()) {
        print_LOG(g, logN, getWidth(), getHeight(), false);
      } else {
        print_LOG(g, logO, getWidth(), getHeight(), false);
      }
    }
  }

  /**
   * 界面文字编号
   */
  enum LangId {
    ;

    final int Voltage = 1;
    final int Current = 2;
    final int Output = 3;
    final int On = 4;
    final int Off = 5;
    final int Set = 6;
    final int Save = 7;
    final int Open = 8;
    final int Print = 9;
    final int External_Timed_Program_Description = 10;
    final int Internal_Preset_Memory_Description = 11;
    final int Data_Log_Description = 12;
    final int Running_Cycle = 13;
    final int Now = 14;
    final int Import = 15;
    final int External_Timed_Program = 16;
    final int Step = 17;
    final int Time = 18;
    final int Run = 19;
    final int Stop = 20;
    final int Clear_Table = 21;
    final int Internal_Preset_Memory = 22;
    final int Select = 23;
    final int Preset = 24;
    final int Read_From_PS = 25;
    final int Data_Log = 26;
    final int Description = 27;
    final int Start_Time = 28;
    final int Power = 29;
    final int Move = 30;
    final int Zoom = 31;
    final int Setting = 32;
    final int Language = 33;
    final int Comm_Port = 34;
    final int Date_Log_Sampling_Time = 35;
    final int Voltage_Upper_Limit_Setting = 36;
    final int Current_Upper_Limit_Setting = 37;
    final int Default = 38;
    final int OK = 39;
    final int MaxV = 40;
    final int MaxC = 41;
    final int Sampling = 42;
    final int UVL = 43;
    final int UCL = 44;
    final int Ver = 45;
    final int ms1 = 46;
    final int ms2 = 47;
    final int ms3 = 48;
  }

  /**
   * Field initializers run top to bottom, and the ETP table rows below call app.numberFormat1, so
   * app must stay declared above them or construction fails with a NullPointerException.
   */
  public APP app = new APP(this);

  /**
   * 软件版本
   */
  String version = "";
  String versionDevelog = "V0.0.1"; // 开发版版本
  String versionRelease = "V1.0";   // 发布版版本

  /**
   * Used when the info bundle lacks Client_Number.
   */
  String clientNumber = "000";

  boolean isPrintCmdLog = false;    // 是否打印命令行日志
  public BufferedWriter pscsCmdLog = null;

  // ETP 表格数据
  Object[][] tableETP_data = {
      { "1", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "2", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "3", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "4", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "5", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "6", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "7", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "8", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "9", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "10", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "11", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "12", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "13", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "14", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "15", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "16", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "17", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "18", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "19", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true },
      { "20", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0), "0:00:00", true } };

  int[] zoom = { 0, 2400, 1800, 1200, 900, 600, 480, 420, 360, 300, 240, 180, 120, 90, 60, 48, 30, 24, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 };
  int[] runTime = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 30, 45, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 720, 900, 1200, 1500, 1800, 2400, 3000, 3600, 5400, 7200, 14400 };

  final String ok = "OK";
  JTextField txtDesc = new JTextField();// 日志描述内容
  Font fontPrint;                   // 打印的字体

  String[] tableETP_FieldName = new String[] { "Step", "Voltage(V)", "Current(A)", "Time", "Output" };
  String[] tableIPM_FieldName = new String[] { "Select", "Voltage(V)", "Current(A)" };
  int[] runArr;
  DefaultTableModel tableIPM_dtm;
  public JTable tableETP = null;
  public JTable tableIPM = null;
  MyButton butEditConnect = new MyButton("Edit");
  JButton butMoveL = new MyButtonIcon(Icons.class.getResource("mleft.png"));
  JButton butMoveR = new MyButtonIcon(Icons.class.getResource("mright.png"));
  JButton butZoomL = new MyButtonIcon(Icons.class.getResource("mmin.png"));
  JButton butZoomR = new MyButtonIcon(Icons.class.getResource("mmax.png"));

  public JButton butSingle = new MyButtonIcon(Icons.class.getResource("sms.png"));

  public JButton butMultiple = new MyButtonIcon(Icons.class.getResource("smm.png"));

  public PanCalibration panCalibration;
  public PanCommandTest panCmdTest;
  CardLayout cardLayoutTableLog = new CardLayout();

  ComboBox_String cmbLanguage = new ComboBox_String();
  ComboBox_String cmbCommPort = new ComboBox_String();
  ComboBox_String cmbTableNameE = new ComboBox_String();
  ComboBox_String cmbTableNameM = new ComboBox_String();
  ComboBox_String cmbLogName = new ComboBox_String();
  public CmbConnect cmbConnectName = new CmbConnect();

  public Connect conn = new Connect(this);

  DecimalFormat df0 = new DecimalFormat("0.000");
  DecimalFormat df1 = new DecimalFormat("0.0");
  DecimalFormat df2 = new DecimalFormat("0.00");

  int doubleClickRow = 0;
  int doubleClickCol = 0;

  DateFormat dateFormat = DateFormat.getDateTimeInstance();
  Color frameColor = getBackground();

  Font fontEdit;

  int hourLast = 0;

  JPanel ipm;

  /**
   * Uses conn.ps, so this field must stay below conn; the same holds for panMultiple.
   */
  public PanLCD lcd = new PanLCD(conn.ps);

  LOG logN = new LOG();
  LOG logO = new LOG();
  public ResourceBundle lang = null;

  JPanel panSetVC;
  JPanel panOIToolBar;
  JPanel panTableLog;
  JPanel panTableNameR;
  JPanel panTableDescLab;
  JPanel panTableDescTxt;
  JPanel panRunCycleI;
  JPanel panRunCycleE;

  JTabbedPane panTab = new JTabbedPane();

  public JPanel panSingle = new JPanel(new BorderLayout());

  public PanMultiple panMultiple = new PanMultiple(this, conn.ps);

  Panel_LOG panLog;

  SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

  PanConnectTableEdit panConnectTableEdit = new PanConnectTableEdit(this);

  public PanWaveFormGenerator panWFG = new PanWaveFormGenerator(this);

  public PanInternalTimedProgram panITP = null;
  public PanUpdateFirmware panUpdateFirmware;

  public Cpts cpts = new Cpts();
  public EtpRunner etpRunner = new EtpRunner();
  LogBox logBox = new LogBox();

  JPopupMenu pop = new JPopupMenu();
  JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

  JPopupMenu popTime = new JPopupMenu();
  SpinnerDateModel sdmHMS = new SpinnerDateModel();
  JSpinner spnHMS = null;
  JSpinner.DateEditor spnHMSEditor = null;

  /**
   * Index 0 is empty so a month number 1 to 12 indexes directly.
   */
  String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Agu", "Sep", "Oct", "Nov", "Dec" };

  public class RunButEnable {
    private boolean cycle = true;
    private boolean isRunETP = false;

    public boolean isCycle() {
      return cycle;
    }

    /**
     * Each setter refreshes the button at once, so the state never lags the flags.
     */
    public void setCycle(boolean cycle) {
      this.cycle = cycle;
      refreshERunEnable();
    }

    public boolean isRunETP() {
      return isRunETP;
    }

    public void setRunETP(boolean isRunETP) {
      this.isRunETP = isRunETP;
      refreshERunEnable();
    }

    public void refreshERunEnable() {
      // Run is enabled only while neither ITP nor WFG is running, the cycle value is valid and ETP
      // running is allowed.
      cpts.butERun.setEnabled(!app.isRunITPing && cycle && isRunETP && !app.isRunWFGing);
    }
  }

  public RunButEnable runButEnable = new RunButEnable();

  // 语言显示名 -> 配置键
  Map<String, String> mapLang = new HashMap<>();

  /**
   * 启动入口
   */
  public static void main(String[] args) {
    // If Nimbus cannot be loaded, the default look and feel stays.
    try { // 设置界面风格
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
    }
    // The frame is built on a separate thread, so main returns right away.
    new Thread(new Runnable() {
      @Override
      public void run() {
        new FrmPSCS(true).setVisible(true);
      }
    }).start();
  }

  /**
   *
   * @param isRunner
   *          是否启动后台运行线程
   */
  public FrmPSCS(boolean isRunner) {
    try {
      lang = ResourceBundle.getBundle("language");
    } catch (MissingResourceException e) {
      // Falls back to the English bundle when the default one cannot be found.
      lang = ResourceBundle.getBundle("language_en");
    }

    func.sleep(200);

    panITP = new PanInternalTimedProgram(this);
    setTitle("Rating: ");
    try {
      ResourceBundle rb = ResourceBundle.getBundle("info");
      String softVer = rb.getString("Software_Version");
      clientNumber = rb.getString("Client_Number");
      // Any missing key throws and drops to the catch with the development version, but values
      // read before that key, such as clientNumber, keep what was already assigned.
      isPrintCmdLog = rb.getString("Print_CmdLog").toUpperCase().equals("YES");
      versionDevelog = rb.getString("VersionDevelog");
      versionRelease = rb.getString("VersionRelease");
      if (softVer.equals("RV")) {
        version = versionRelease;
      } else {
        version = versionDevelog;
      }

    } catch (Exception ex) {
      version = versionDevelog;
    }

    if (isPrintCmdLog) {
      try {
        // FileWriter without append replaces the previous log on each start; if opening fails,
        // pscsCmdLog stays null.
        pscsCmdLog = new BufferedWriter(new FileWriter(System.getProperty("user.home") + "/Pscs_Command_Log.txt"));
      } catch (IOException e) {
      }
    }
    // 设置图标以及窗口位置和大小
    try {
      // A missing icon resource gives a null URL and ImageIcon throws, which leaves the default
      // window icon.
      setIconImage((new ImageIcon(Icons.class.getResource("Apps_Icon_16x16.png"))).getImage());
    } catch (java.lang.NullPointerException e) {
    }
    setBounds(200, 150, 980, 560);
    // Recenters the window, so only the 980x560 size from setBounds takes effect.
    setLocationRelativeTo(null);
    // Filled before initUI, whose thread reads the connection list through it.
    app.clientModelMap.setClientNumber(clientNumber);
    initUI();

    panTab.setAutoscrolls(false);

    Properties propsLang = new Properties();
    String tmpDefLang = null;
    // Relative path, resolved against the working directory; if it is missing, no language is
    // listed and tmpDefLang stays null, so nothing is selected below.
    try (InputStream inLang = new BufferedInputStream(new FileInputStream("./src/languageConfig.properties"))) {
      propsLang.load(inLang);
      // Every key other than DefaultLanguage names a language config key whose value is the
      // display name; mapLang maps the name back to the key. Properties gives no fixed key order,
      // so the combo order may vary, and a duplicate display name keeps the later key in the map.
      for (Enumeration<?> en = propsLang.propertyNames(); en.hasMoreElements();) {
        String key = (String) en.nextElement();
        if (key.equals("DefaultLanguage")) {
          tmpDefLang = propsLang.getProperty(key);
        } else {
          cmbLanguage.addItem(propsLang.getProperty(key));
          mapLang.put(propsLang.getProperty(key), key);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    // The leading empty entry lets a row have no model chosen.
    panConnectTableEdit.cmbCellEditor_Model.addItem("");
    for (String key : app.clientModelMap.keySet()) {
      panConnectTableEdit.cmbCellEditor_Model.addItem(app.clientModelMap.get(key));
    }
    cmbLanguage.addActionListener(new ButActionListener());
    for (int i = 0; i < cmbLanguage.getItemCount(); i++) {
      // DefaultLanguage is matched against display names, not keys.
      if (tmpDefLang != null && tmpDefLang.equals(cmbLanguage.getItemAt(i))) {
        cmbLanguage.setSelectedIndex(i);
        break;
      }
    }
    cpts.txtCycleE.requestFocus();

    panSingle.requestFocus();
    // The leading null entry lets a table row have no port chosen.
    panConnectTableEdit.cmbCellEditor_CommPort.addItem(null);
    try {
      // Without the native serial library, getPortIdentifiers throws UnsatisfiedLinkError and both
      // port lists stay without ports.
      for (@SuppressWarnings("unchecked")
      Enumeration<CommPortIdentifier> SerialPortList = CommPortIdentifier.getPortIdentifiers(); SerialPortList.hasMoreElements();) {
        CommPortIdentifier portId = SerialPortList.nextElement();
        // Get only serial ports
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
          String commPort = portId.getName();

          panConnectTableEdit.cmbCellEditor_CommPort.addItem(commPort);
          // Only client "327" lists ports in cmbCommPort and probes them for a power supply.
          if (clientNumber.equals("327")) {
            cmbCommPort.addItem(commPort);
          }

        }
      }
    } catch (UnsatisfiedLinkError e) {
    }

    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
    // 逐个串口发送GETD，找到有应答的串口
    if (clientNumber.equals("327")) {
      boolean find = false;
      for (int i = 0; i < cmbCommPort.getItemCount(); i++) {
        String commPort = cmbCommPort.getItemAt(i).toString();
        // Connect info is rebuilt for each port before sending, so send targets that port.
        app.currConnectInfo = new BeanConnectInfo("USB", "HCS-3400", "", EnmBeanConnectType.USB, "host", 5555, commPort, 2);
        conn.setCommPort(commPort);
        // A port counts as answering only when "OK" appears in the GETD reply after at least its
        // first character.
        if (conn.send("GETD").indexOf(ok) > 0) {
          cmbCommPort.setSelectedIndex(i);
          find = true;
          break;
        }
        // 100 ms pause before trying the next port.
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
      }
      // When no port answered and the selection still sits on the first entry, fall back to the
      // last listed port.
      if (!find && cmbCommPort.getItemCount() > 0 && cmbCommPort.getSelectedIndex() == 0) {
        cmbCommPort.setSelectedIndex(cmbCommPort.getItemCount() - 1);
      }
      // Added only after probing, so the setSelectedIndex calls during the scan never reach the
      // listener.
      cmbCommPort.addActionListener(new ButActionListener());
    }
    // With false, no background Runner thread is started.
    if (isRunner) {
      new Thread(new Runner()).start();
    }
    panSingle.requestFocus();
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
		
		// Children stack top to bottom in the order they are added.
		panLeftBox.setLayout(new BoxLayout(panLeftBox, BoxLayout.Y_AXIS));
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
		cpts.txtSetV.setPreferredSize(new Dimension(50, app.cptsHeight));
		cpts.txtSetC.setPreferredSize(new Dimension(50, app.cptsHeight));
		cpts.txtSetV.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtSetC.setHorizontalAlignment(JTextField.RIGHT);

		try {
			// Volts are stored on the slider in tenths. A limit of 30.0 V and a setting of 12.5 V
			// give range 0..300 and value 125. The setting must not exceed the limit, or JSlider
			// throws IllegalArgumentException, which this catch does not handle.
			cpts.sliVolt = new JSlider(JSlider.HORIZONTAL, 0, (int) (conn.ps.getUwl().getVolt() * 10), (int) (conn.ps.getSetting().getVolt() * 10));
			cpts.sliVolt.setPaintLabels(true); // 显示刻度
			// Current is scaled by getCurrFormatDisplay. With a factor of 100, 5.25 A becomes 525.
			cpts.sliCurr = new JSlider(JSlider.HORIZONTAL, 0, (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatDisplay()), (int) (conn.ps.getSetting().getCurr() * conn.ps.getCurrFormatDisplay()));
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
		cpts.txtRunStartRow.setPreferredSize(new Dimension(5, app.cptsHeight));
		cpts.txtRunEndRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunEndRow.setPreferredSize(new Dimension(5, app.cptsHeight));
		cpts.txtCycleI.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleI.setPreferredSize(new Dimension(20, app.cptsHeight));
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
		cpts.sliCycle = new JSlider(JSlider.HORIZONTAL, 0, 999, 0);
		cpts.sliCycle.setPreferredSize(new Dimension(20, app.cptsHeight));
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
		spnHMSEditor = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(spnHMSEditor);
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
		cpts.txtSampling.setPreferredSize(new Dimension(60, app.cptsHeight));
		cpts.txtSampling.setEditable(false);
		cpts.txtSampling.setHorizontalAlignment(JTextField.RIGHT);

		cpts.txtUVL = new JTextField(conn.ps.getUwl().getVolt() + "V");
		cpts.txtUVL.setPreferredSize(new Dimension(60, app.cptsHeight));
		cpts.txtUVL.setEditable(false);
		cpts.txtUVL.setHorizontalAlignment(JTextField.RIGHT);

		cpts.txtUCL = new JTextField(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr()) + "A");
		cpts.txtUCL.setPreferredSize(new Dimension(60, app.cptsHeight));
		cpts.txtUCL.setEditable(false);
		cpts.txtUCL.setHorizontalAlignment(JTextField.RIGHT);

		// Sampling slider runs 1..300, so getSampling must return a value in that range.
		cpts.sliSampling = new JSlider(JSlider.HORIZONTAL, 1, 300, app.getSampling());
		cpts.sliSampling.setPreferredSize(new Dimension(160, app.cptsHeight));
		try {
			// Same tenths scaling as the output sliders. The UVL must lie between 0 and the
			// maximum volt, or the constructor throws.
			cpts.sliUVL = new JSlider(JSlider.HORIZONTAL, 0, (int) (conn.ps.getMax().getVolt() * 10), (int) (conn.ps.getUwl().getVolt() * 10));
			cpts.sliUVL.setPreferredSize(new Dimension(160, 34)); // 外观设置
			cpts.sliUVL.setPaintLabels(true); // 显示刻度
			// Current limit scaled by getCurrFormatDisplay, as on the output current slider.
			cpts.sliUCL = new JSlider(JSlider.HORIZONTAL, 0, (int) (conn.ps.getMax().getCurr() * conn.ps.getCurrFormatDisplay()), (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatDisplay()));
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
		cpts.sliMove = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
		cpts.sliMove.setPreferredSize(new Dimension(100, app.cptsHeight));
		// Range 1..zoom.length-1 with a start value of 16, so zoom must have at least 17 entries
		// or JSlider throws.
		cpts.sliZoom = new JSlider(JSlider.HORIZONTAL, 1, zoom.length - 1, 16);
		cpts.sliZoom.setPreferredSize(new Dimension(100, app.cptsHeight));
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
		// The single view is shown at start, so its button starts disabled as showWindowsMultiple(false) leaves it.
		butSingle.setEnabled(false);
		StatusBarR.add(butSingle);
		StatusBarR.add(butMultiple);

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
		// cleared before the saved name is selected. Client 327 finds its port in the constructor instead.
		new Thread(new Runnable() {
			public void run() {
				panConnectTableEdit.refreshCmbConnectNameAndTable();
				rw.readPscs0();
				cmbConnectName.autoLoad = false;
				if (!clientNumber.equals("327")) cmbConnectName.setSelectedItem(rw.getCONNECTNAME());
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

	public void newComPortConnection(){
		System.out.println("newComPortConnection....");

		String strSerial = null;

		strSerial = conn.getSerialModel();

		if(strSerial != null && strSerial.length()!=0){
			// A reply starting with "3" gets the series prefix. For example, "3102OK" becomes
			// "HCS-3102OK", and the stored model becomes "HCS-3102".
			if(strSerial.startsWith("3")){
				strSerial = "HCS-"+strSerial;
			}
			app.currConnectInfo.setModel(strSerial.replace("OK", ""));
		}else{
			lcd.setData(null);
		}

		if(app.currConnectInfo==null)
			return;

		cpts.labStbUnits.setVisible(false);

		pssetMachines(1);
		// The power limit is set before the series setup, and the ETP row check compares v*c
		// against it.
		conn.ps.setMaxPower(10000);
		// The reply must contain "OK" after at least one other character. A reply that is empty,
		// or that begins with "OK", selects no command set and leaves ConnectOK unchanged.
		if(strSerial.indexOf("OK")>0){
			if(app.currConnectInfo.getSerial()==EnmSerial.SDP2){
				conn.cmdSet = new CmdSetSDP2xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				sdp2xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.HCS2){
				conn.cmdSet = new CmdSetHCS2xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				hcs2xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.HCS3){
				conn.cmdSet = new CmdSetHCS3xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				hcs3xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.KPS6){
				panWFG.panTopRunCycle.setVisible(true);
				conn.cmdSet = new CmdSetKPS6xxx(this);
				kps6xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.NTP6){
				conn.cmdSet = new CmdSetNTP5xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ntp6xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SDP3){
				conn.cmdSet = new CmdSetSDP3xxx(this);
				sdp3xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP8080){
				panWFG.panTopRunCycle.setVisible(false);
				conn.cmdSet = new CmdSetSSP8xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ssp8080();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP8XXX){
				panWFG.panTopRunCycle.setVisible(false);
				conn.cmdSet = new CmdSetSSP8xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));

				ssp8xxx();
			}else if(app.currConnectInfo.getSerial()==EnmSerial.SSP9XXX){
				panWFG.panTopRunCycle.setVisible(true);
				conn.cmdSet = new CmdSetSSP9xxx(this);
				conn.ps.setModel(conn.cmdSet.getModel().replace("OK", ""));
				ssp9xxx();
			}else{
				conn.cmdSet = new CmdSetEmpty();
			}
			setTitle(getTitle(conn.ps.getModel()));
			// ConnectOK is set only after a command set has been chosen and the series setup has
			// run.
			app.ConnectOK = true;
			setLeftTabIndexPageIO();

			app.setRunNewPort(false);
			initLogN();
		}
		// SSP-9 and KPS-6 models label presets A/B/C. All other models, and a null model, use
		// 1/2/3.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 1" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6"))  ?" A":" 1"));
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 2" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) ?" B":" 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset")+
				(conn.ps.getModel()==null ? " 3" : (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) ?" C":" 3"));

		// Each connection restarts the log clock and the log index.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;

		app.isRunnerAutoAccess = true;

		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") +
				": " + (conn.ps.getModel()==null?" "    :
					(app.clientModelMap.get(conn.ps.getModel())+" ") ));

	}

	/**
	 * Clears the series tabs and the firmware panel, resets the maximum and upper limits to empty
	 * pairs, and blanks the model.
	 */
	public void closeConnection(){
		app.ConnectOK = false;
		removeTabByName("WFG");
		removeTabByName("ITP");
		removeTabByName("IPM");
		removeTabByName("CAL");
		panUpdateFirmware.setVisible(false);
		pssetMax(new PairVC());
		pssetUwl(new PairVC());
		conn.ps.setModel("");
		this.setTitle("Rating: ");
	}

	/**
	 * Keyboard release has to go out through the current command set before that set is replaced
	 * by the empty one.
	 */
	void closePort(){
		conn.cmdSet.setKeyBoard(false);
		conn.cmdSet = new CmdSetEmpty();
	}

	void hcs2xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(10);
		// This is a substring test on the model as stored.
		if("3102/3104/3204".indexOf(conn.ps.getModel())>=0){
			conn.ps.setCurrFormatDisplay(100);
		}else{
			conn.ps.setCurrFormatDisplay(10);
		}
		conn.ps.setVoltFormatSetting(10);
		conn.ps.setCurrFormatSetting(10);
		getMemory();
		removeTabByName("WFG");
		removeTabByName("CAL");
		insertTabByName("IPM");
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	void hcs3xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(10);
		conn.ps.setVoltFormatSetting(10);
		// This is a substring test on the model without its "HCS-" prefix. For example, "HCS-3104"
		// becomes "3104", which is found, so both current factors become 100.
		if("3102/3104/3204".indexOf(conn.ps.getModel().replace("HCS-", ""))>=0){
			conn.ps.setCurrFormatDisplay(100);
			conn.ps.setCurrFormatSetting(100);
		}else{
			conn.ps.setCurrFormatDisplay(10);
			conn.ps.setCurrFormatSetting(10);
		}
		getMemory();
		// Tabs are removed before being inserted, so the tab set matches this series whichever
		// device was connected before.
		removeTabByName("WFG");
		removeTabByName("ITP");
		removeTabByName("CAL");
		insertTabByName("IPM");
		// The CAL tab and the firmware panel are hidden only when clientNumber is "327".
		if(!clientNumber.equals("327")){
			insertTabByName("CAL");
		}
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		panUpdateFirmware.setVisible(!clientNumber.equals("327"));
		if(panUpdateFirmware != null){
			panUpdateFirmware.setButUpdateFirmwareEnabled(true);
		}
	}

	void ntp6xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setCurrFormatSetting(1000);
		getMemory();
		removeTabByName("WFG");
		removeTabByName("ITP");
		removeTabByName("IPM");
		removeTabByName("CAL");
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
	}

	void sdp2xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(10);
		conn.ps.setCurrFormatSetting(100);
		getMemory();
		removeTabByName("WFG");
		removeTabByName("CAL");
		insertTabByName("IPM");
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		panUpdateFirmware.setVisible(false);
	}

	void sdp3xxx(){
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(100);
		removeTabByName("WFG");
		insertTabByName("ITP");
		removeTabByName("IPM");
		insertTabByName("CAL");
		// the calibration tables need at least 8 rows
		if(panCalibration.tableV.getRowCount()<8){
			for(int row = panCalibration.tableV.getRowCount(); row < 8; row++){
				panCalibration.dtmV.addRow(new Object[]{row + 1});
			}
		}
		if(panCalibration.tableC.getRowCount()<8){
			for(int row = panCalibration.tableC.getRowCount(); row < 8; row++){
				panCalibration.dtmC.addRow(new Object[]{row + 1});
			}
		}
		pssetMax(conn.cmdSet.getMax());
		conn.ps.setOutput(conn.cmdSet.getOutputIsOn());
		// The keyboard state set here is reset by setKeyBoard(false) in closePort and on window
		// closing.
		conn.cmdSet.setKeyBoard(true);
		refreshUWC();
		pssetSetting(conn.cmdSet.getSetting());
		// The firmware update button is enabled only on Ethernet connections.
		panUpdateFirmware.butUpdateFirmware.setEnabled(app.currConnectInfo.getBeanConnectType()==EnmBeanConnectType.Ethernet);
		panUpdateFirmware.setVisible(true);
		// The date and time fields are comma-separated and not zero-padded, and the time uses 24
		// hours. The three pauses total 100 + 1000 + 1500 = 2600 ms on the calling thread. An
		// interrupt only cuts a pause short.
		try {Thread.sleep(100);
		} catch (InterruptedException e) {}
		// sync the device clock with the PC
		conn.send("SYST:DATE " + new SimpleDateFormat("yyyy,M,d").format(new Date()));
		try {Thread.sleep(1000);
		} catch (InterruptedException e) {}
		conn.send("SYST:TIME " + new SimpleDateFormat("H,m,s").format(new Date()));
		try {Thread.sleep(1500);
		} catch (InterruptedException e) {}
	}

	/**
	 * Wires every control to its listener. All components and conn must already exist when this is
	 * called.
	 */
	void listener(){
		cpts.txtSetV.addFocusListener(new MyFocusListener());
		cpts.txtSetC.addFocusListener(new MyFocusListener());
		cpts.txtSetV.addKeyListener(new MyKeyListener());
		cpts.txtSetC.addKeyListener(new MyKeyListener());
		cpts.sliVolt.addChangeListener(new MyChangeListener());
		cpts.sliCurr.addChangeListener(new MyChangeListener());
		cpts.butSetVCO.addActionListener(new ButActionListener());

		cpts.butSetVCO.addKeyListener(new MyKeyListener());

		cpts.butSave.addActionListener(new ButActionListener());
		cpts.butOpen.addActionListener(new ButActionListener());
		cpts.butPrint.addActionListener(new ButActionListener());

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.txtCycleI.addFocusListener(new MyFocusListener());

		cpts.sliCycle.addChangeListener(new MyChangeListener());
		cpts.txtCycleE.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void changedUpdate(DocumentEvent arg0) {
						change();
					}
					@Override
					public void insertUpdate(DocumentEvent arg0) {
						change();
					}
					@Override
					public void removeUpdate(DocumentEvent arg0) {
						change();
					}
					// Empty text counts as 0. Values above 999 are clamped and written back. The
					// slider moves only for positive values, and a negative value disables Run
					// through setCycle.
					public void change() {
						try {
							int val;
							if (cpts.txtCycleE.getText().length() == 0)
								val = 0;
							else {
								val = func.getInt(cpts.txtCycleE.getText());
								if (val > 999) {
									val = 999;
									// written after this notification: the document cannot change inside it
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											cpts.txtCycleE.setText("999");
										}
									});
								}
							}
							if (val > 0)
								cpts.sliCycle.setValue(val);
							runButEnable.setCycle(val >= 0);
						} catch (Exception ex) {
						}
					}
				});
		cpts.txtCycleE.addKeyListener(new MyKeyListener());
		cpts.txtDescL.addKeyListener(new MyKeyListener());

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());

		cpts.rbtNow.addActionListener(new ButActionListener());
		cpts.rbtLog.addActionListener(new ButActionListener());
		cpts.rbtSetM1.addActionListener(new ButActionListener());
		cpts.rbtSetM2.addActionListener(new ButActionListener());
		cpts.rbtSetM3.addActionListener(new ButActionListener());

		tableETP.getColumnModel().getColumn(1)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(2)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(3)
		.setCellEditor(new TableCellEditor_HMS(this));

		sliCell.addChangeListener(new MyChangeListener());
		spnHMS.addChangeListener(new MyChangeListener());

		for (int column = 0; column < tableETP.getColumnCount(); column++)
			tableETP.getColumn(tableETP.getColumnName(column))
			.setCellRenderer(new CellRendererETP());

		tableIPM.getColumnModel().getColumn(1)
		.setCellEditor(new TableCellEditor_TxtSli(this));
		tableIPM.getColumnModel().getColumn(2)
		.setCellEditor(new TableCellEditor_TxtSli(this));

		cpts.sliSampling.addChangeListener(new MyChangeListener());
		cpts.sliUVL.addChangeListener(new MyChangeListener());
		cpts.sliUCL.addChangeListener(new MyChangeListener());

		cpts.butSetDefault.addActionListener(new ButActionListener());
		cpts.butSetOK.addActionListener(new ButActionListener());

		cpts.butERun.addActionListener(new ButActionListener());
		cpts.butEClear.addActionListener(new ButActionListener());
		cpts.butMSet.addActionListener(new ButActionListener());
		cpts.butMSet.setEnabled(false);
		cpts.butMRead.addActionListener(new ButActionListener());
		cpts.butMClear.addActionListener(new ButActionListener());

		butMoveL.addActionListener(new ButActionListener());
		butMoveR.addActionListener(new ButActionListener());

		butZoomL.addActionListener(new ButActionListener());
		butZoomR.addActionListener(new ButActionListener());

		butSingle.addActionListener(new ButActionListener());
		butMultiple.addActionListener(new ButActionListener());

		cpts.sliMove.addChangeListener(new MyChangeListener());
		cpts.sliZoom.addChangeListener(new MyChangeListener());

		panTab.addChangeListener(new MyChangeListener());

		butEditConnect.addActionListener(new ButActionListener());
		cmbConnectName.addActionListener(new ButActionListener());


		// Pressing on the LCD takes focus for the frame. A double-click opens the multiple-window
		// view only while butSingle is disabled.
		lcd.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {
				requestFocus();
			}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2 && !butSingle.isEnabled())
					showWindowsMultiple(true);
			}
		});

		tableETP.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				float v, c;
				boolean isRun = true, all = true;
				v = 0;
				c = 0;
				// A zero voltage limit means no limits have been read yet, so Run stays disabled.
				if(conn.ps.getUwl().getVolt() == 0)
					isRun = false;

				// rows from the first one with a zero time onward are inactive
				int inactiveRow = 20;
				for (int r = 0; r < tableETP.getRowCount(); r++) {
					if (tableETP.getValueAt(r, 3).toString().equals("0:00:00")) {
						inactiveRow = r;
						break;
					}
				}
				for (int i = 0; i < inactiveRow; i++) {
					v = func.getFloat(tableETP.getValueAt(i, 1));
					c = func.getFloat(tableETP.getValueAt(i, 2));

					// A row counts as valid when its voltage lies between the minimum and the
					// upper limit, its current lies between 0 and the current limit, and its power
					// is within getMaxPower. For example, 30 V × 2 A = 60 W, which is within the
					// 10000 set on connect.
					if(!(v >= conn.ps.getMin().getVolt()
							&& v <= conn.ps.getUwl().getVolt()
							&& c >= 0
							&& c <= conn.ps.getUwl().getCurr()
							&& v * c <= conn.ps.getMaxPower() )){

						isRun = false;
					}else{
						all = false;
					}

				}
				// Run is enabled only when at least one checked row is valid and no checked row is
				// invalid. "all" stays true only if every row failed.
				runButEnable.setRunETP(!all && isRun);

			}});

		// Closing order: hide the frame, stop auto access, release the keyboard, close the
		// connection, close the command log, then exit.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				app.isRunnerAutoAccess = false;
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				conn.cmdSet.setKeyBoard(false);
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				if (conn != null) {
					conn.close();
				}
				try {Thread.sleep(100);
				} catch (InterruptedException e1) {}
				if (conn != null) {
					conn.close();
				}
				if (pscsCmdLog != null) {
					try {
						pscsCmdLog.close();
					} catch (IOException e1) {
					}
				}
				System.exit(0);
			}
		});
		// F12 shows or hides the command tab
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener(){

			public void eventDispatched(AWTEvent event) {
				if (event.getClass() == KeyEvent.class) {
					KeyEvent keyEvent = (KeyEvent) event;
					if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
						if (keyEvent.getKeyCode() == KeyEvent.VK_F12) {
							String tabName = "CMD";
							if (isShowTabIdxName(tabName)) {
								removeTabByName(tabName);
							} else {
								insertTabByName(tabName);
							}
						}
					}
				}
			}
		},
		AWTEvent.KEY_EVENT_MASK);
		// Factory-model events only repaint the LCD. Any other mode event flags that a new port
		// run is due.
		conn.ps.addMyEventListener(new ModeEventListener() {
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryMode()) {
					lcd.repaint();
				} else {
					app.setRunNewPort(true);
				}
			}
		});
	}

	private void kps6xxx(){
		// Raw readings are integers divided by these formats, e.g. "1250" / 100 = 12.50 V.
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(100);
		
		insertTabByName("IPM");
		removeTabByName("CAL");
		insertTabByName("WFG");

		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		
		// wfg
		panWFG.setCpts();
		
		conn.cmdSet.getProgram();
		
		pssetSetting(conn.cmdSet.getSetting());
		
		getMemory();
		String fields[] = conn.send("PROGram:DATA0?").split(",");
		if(fields.length > 0){
			int idx = func.getInt(fields[0]);
			// Only values 2..10 are accepted; they map to combo indexes 0..8.
			if(2<=idx&&idx<=10) panWFG.cmbRunWfg.setSelectedIndex(idx - 2);
		}
		// The reply ends in "OK", so it is stripped from the cycle count.
		if(fields.length > 1) panWFG.txtRunCycle.setText(fields[1].replace("OK", ""));
		
		// Only indexes 0..3 select a button; any other value leaves the current selection
		// unchanged.
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		panUpdateFirmware.setVisible(false);
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);	
	}

	/**
	 * Parses a fixed-width reply: char 0 is the selection, char 1 the channel, 2-6 volts, 6-10
	 * amps, 10 the output flag.
	 */
	void ssp8080(){
		cpts.labStbUnits.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		// Current uses three decimals here, e.g. "2000" / 1000 = 2.000 A.
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(conn.ps.getCurrFormatDisplay());
		
		removeTabByName("IPM");
		removeTabByName("CAL");
		insertTabByName("WFG");
		
		String strAll = conn.cmdSet.getAll();
		
		// wfg
		panWFG.setCpts();
		
		// "OK" at or after 56 guarantees the string is long enough for the last substring, which
		// ends at 52.
		if(strAll.indexOf("OK")>=56){
			pssetABCSelected(func.getInt(strAll.substring(0, 1)));
			pssetChannel(func.getInt(strAll.substring(1, 2)));
			conn.ps.setOutput(strAll.substring(10, 11).equals("1"));
			// The last row takes three 3-digit values and tableTime takes six 2-digit values from
			// chars 20-32.
			int row = panWFG.tableABC.getRowCount()-1; 
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			pssetChannel(func.getInt(strAll.substring(1, 2)));
			// The channel sets the limits: 0 gives 16 V/5 A, 1 gives 27 V/3 A, and any other value
			// gives 36 V/2.2 A.
			if(conn.ps.getChannel()==0) pssetMax(new PairVC(16f, 5f));
			else if(conn.ps.getChannel()==1) pssetMax(new PairVC(27f, 3f));
			else pssetMax(new PairVC(36f, 2.2f));
			
		    float v = func.getFloat(strAll.substring(2, 6)) / conn.ps.getVoltFormatDisplay();
		    float c = func.getFloat(strAll.substring(6, 10)) / conn.ps.getCurrFormatDisplay();
		    // Reported values above the channel maximum are clamped, e.g. 20 V on channel 0
		    // becomes 16 V.
		    if(v>conn.ps.getMax().getVolt()) v = conn.ps.getMax().getVolt();
		    if(c>conn.ps.getMax().getCurr()) c = conn.ps.getMax().getCurr();
		    pssetUwl(new PairVC(v, c));

			// program memory mov
			row = 0;
			// Memory voltages are 8 characters apart at 32, 40 and 48.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / conn.ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / conn.ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / conn.ps.getVoltFormatDisplay()), row, 3);
					
			row = 1;
			// Memory currents are not in the full reply, so they come from separate queries,
			// characters 4-8 of each reply. A reply without "OK" after them keeps the shown value.
			String line0 = conn.send("GETS0");
			String line1 = conn.send("GETS1");
			String line2 = conn.send("GETS2");
			if(line0.indexOf("OK")>=8) panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line0.substring(4, 8)) / conn.ps.getCurrFormatDisplay()), row, 1);
			if(line1.indexOf("OK")>=8) panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line1.substring(4, 8)) / conn.ps.getCurrFormatDisplay()), row, 2);
			if(line2.indexOf("OK")>=8) panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(line2.substring(4, 8)) / conn.ps.getCurrFormatDisplay()), row, 3);
			
			panWFG.panTopRange.setVisible(true);
		}		
		
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		pssetSetting(conn.cmdSet.getSetting(conn.ps.getABCSelected()));
		

		// Only the current is clamped to the upper limit. This must come after pssetSetting, which
		// replaced the setting.
		if(conn.ps.getSetting().getCurr()>conn.ps.getUwl().getCurr()) conn.ps.getSetting().setCurr(conn.ps.getUwl().getCurr());
		
		panUpdateFirmware.setVisible(false);
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	void ssp8xxx(){
		cpts.labStbUnits.setVisible(false);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(100);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(conn.ps.getCurrFormatDisplay());
		
		removeTabByName("IPM");
		removeTabByName("CAL");
		insertTabByName("WFG");
		
		pssetMax(conn.cmdSet.getMax());
		refreshUWC();
		
		String strAll = conn.cmdSet.getAll();
		
		// wfg
		panWFG.setCpts();
		
		// "OK" at or after 68 guarantees the string reaches char 60, the end of the last current
		// field.
		if(strAll.indexOf("OK")>=68){
			pssetABCSelected(func.getInt(strAll.substring(0, 1)));
			conn.ps.setOutput(strAll.substring(10, 11).equals("1"));
					
			int row = panWFG.tableABC.getRowCount()-1; 
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			// program memory mov
			row = 0;
			// Each memory has a voltage and a current field: volts at 36/44/52, amps at 40/48/56.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(36, 40))/ conn.ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(44, 48)) / conn.ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(52, 56)) / conn.ps.getVoltFormatDisplay()), row, 3);
			
			row = 1;
			float f1 = func.getFloat(strAll.substring(40, 44)) / conn.ps.getCurrFormatDisplay();
			float f2 = func.getFloat(strAll.substring(48, 52)) / conn.ps.getCurrFormatDisplay();
			float f3 = func.getFloat(strAll.substring(56, 60)) / conn.ps.getCurrFormatDisplay();
			panWFG.tableABC.setValueAt(app.numberFormat.format(f1), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f2), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f3), row, 3);
	
			panWFG.panTopRange.setVisible(false);
		}		

		
		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		PairVC p = conn.cmdSet.getSetting(conn.ps.getABCSelected());
		// Unlike the other setup methods, a null setting here is skipped instead of applied.
		if(p!=null) pssetSetting(p);
		
		panUpdateFirmware.setVisible(false);
		
		// Power is cut to whole watts, e.g. 320.7 is shown as "320W".
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP")+ ": " + (int)conn.ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}	

	void ssp9xxx(){
		cpts.labStbUnits.setVisible(true);
		conn.ps.setVoltFormatDisplay(100);
		conn.ps.setCurrFormatDisplay(1000);
		conn.ps.setVoltFormatSetting(100);
		conn.ps.setCurrFormatSetting(1000);
		
		insertTabByName("IPM");
		removeTabByName("CAL");
		insertTabByName("WFG");
		
		String strAll = conn.cmdSet.getAll();
		float v = 0;
		float c = 0;
		
		panWFG.setCpts();

		if(strAll.indexOf("OK")>20){
			String[] arr = strAll.split(";");
			// This branch reads a ';'-separated reply and needs at least 41 fields.
			if(arr.length>=41){
				pssetABCSelected(func.getInt(strAll.substring(0, 1)));
				pssetChannel(func.getInt(strAll.substring(1, 2)));

				pssetMax(conn.cmdSet.getMax());
				
				v = func.getFloat(arr[4]) / conn.ps.getVoltFormatDisplay();
				// Current is multiplied by the machine count, e.g. "1500" / 1000 * 2 = 3.0 A.
				c = func.getFloat(arr[5]) / conn.ps.getCurrFormatDisplay() * conn.ps.getMachines();
				pssetUwl(new PairVC(v, c));
				
				// Fields 11..16 are the three preset volt/amp pairs, one row of tableIPM each.
				Float list[][] = {
					  {
						  func.getFloat(arr[11]) / conn.ps.getVoltFormatDisplay(), 
						  func.getFloat(arr[12]) / conn.ps.getCurrFormatDisplay()
					  }
				    , {
				    	  func.getFloat(arr[13]) / conn.ps.getVoltFormatDisplay(), 
						  func.getFloat(arr[14]) / conn.ps.getCurrFormatDisplay()
				      }
				    , {
				    	  func.getFloat(arr[15]) / conn.ps.getVoltFormatDisplay(), 
				    	  func.getFloat(arr[16]) / conn.ps.getCurrFormatDisplay()
				      }
				};
						
				tableIPM_dtm.setValueAt(list[0][0], 0, 1);
				tableIPM_dtm.setValueAt(list[0][1], 0, 2);
				tableIPM_dtm.setValueAt(list[1][0], 1, 1);
				tableIPM_dtm.setValueAt(list[1][1], 1, 2);
				tableIPM_dtm.setValueAt(list[2][0], 2, 1);
				tableIPM_dtm.setValueAt(list[2][1], 2, 2);

				if(arr[8].equals("1")) cpts.rbtSetM1.setSelected(true);
				else if(arr[8].equals("2")) cpts.rbtSetM2.setSelected(true);
				else if(arr[8].equals("3")) cpts.rbtSetM3.setSelected(true);
				
				conn.ps.setOutput(arr[2].equals("1"));
				
				// wfg
				panWFG.txtRunCycle.setText(arr[17]);
				// Waveform numbers start at 2, so 2 selects index 0. A number outside the combo keeps
				// the current selection.
				int wfg = func.getInt(arr[18]) - 2;
				if(wfg >= 0 && wfg < panWFG.cmbRunWfg.getItemCount()) panWFG.cmbRunWfg.setSelectedIndex(wfg);
				
				// wfg_abc =====================================================================
				if(panWFG.tableABC.getRowCount()==3){
					// keep two rows
					panWFG.dtmABC.removeRow(1);
				}
						
				// mov
				int rowLast = panWFG.tableABC.getRowCount()-1;
				for(int column = 1; column<panWFG.tableABC.getColumnCount(); column++){
					// Column 1 reads arr[19]/arr[20], column 2 reads arr[21]/arr[22], and so on.
					// Volts are parsed as an int before dividing, so decimals in the field are
					// dropped.
					v = (float)func.getInt(arr[(column + 8) * 2 + 1]) / conn.ps.getVoltFormatDisplay();
					int t = func.getInt(arr[(column + 8) * 2 + 2]);
					panWFG.tableABC.setValueAt(v, 
								 0, column);
					panWFG.tableABC.setValueAt(t, 
								 rowLast, column);
				}
				tableIPM.repaint();
				setBut_SetEnabled_butMSet();
				
				// set
		    	int intSelect = func.getInt(arr[8]);
		    	// arr[8] is 1-based (1..3) and the selection is 0-based. Field 9 + 2*sel picks the
		    	// same pair as the chosen IPM row, e.g. sel 1 gives arr[11]/arr[12].
		    	pssetABCSelected(intSelect - 1);
		    	pssetSetting(new PairVC(
					func.getFloat(arr[9 + intSelect *2 ])  / conn.ps.getVoltFormatSetting()
					, func.getFloat(arr[10 + intSelect *2 ])  / conn.ps.getCurrFormatSetting() * conn.ps.getMachines()
		    	));
				
				panWFG.panTopRange.setVisible(false);
			}				
		}

		if(conn.ps.getABCSelected()==0) panWFG.rbutA.setSelected(true);
		else if(conn.ps.getABCSelected()==1) panWFG.rbutB.setSelected(true);
		else if(conn.ps.getABCSelected()==2) panWFG.rbutC.setSelected(true);
		else if(conn.ps.getABCSelected()==3) panWFG.rbutD.setSelected(true);
		
		panUpdateFirmware.setVisible(false);
		
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int)conn.ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}

    /**
     * Loads a PSCS data file into the tab that is selected, chosen by the component name. The
     * first line must be a file-type header matching that tab, or an error dialog is shown and
     * nothing is loaded. A missing file or a read error gives no message.
     */
    void fileOpen(String pathAndFile, LOG log) {
        File csv = new File(pathAndFile);
        try (BufferedReader br = new BufferedReader(new FileReader(csv))) {
            String line = br.readLine();
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if (conn.ps.getModel().startsWith("SSP-9") || (conn.ps.getModel().startsWith("KPS-6"))) {
                    // SSP-9 and KPS-6 files carry the first five model characters in the header,
                    // so an SSP-9 model expects "FileType:PSCS_Data_wfg_SSP-9". A file saved for
                    // another model is rejected here.
                    if (!line.equals("FileType:PSCS_Data_wfg_" + conn.ps.getModel().substring(0, 5))) {
                        JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    line = br.readLine(); //-------Descrip---
                    int startIndex;
                    // Only the first colon splits the line, so the description itself may hold
                    // colons.
                    startIndex = line.indexOf(":");
                    String Description = line.substring(0, startIndex);
                    Description = line.substring(startIndex + 1);

                    cpts.txtDescW.setText(Description);
                    // Skips the preset header line. Rows are then read until the reader reports no
                    // more buffered input.
                    line = br.readLine();       ////-----Preset------

                    while (br.ready()) {
                        line = br.readLine();
                        String[] arr = line.split(",");
                        if (arr[0].equals("Voltage(mV)")) {
                            if (arr.length == 11) {
                                // Stored in mV and shown in volts, so 12500 becomes 12.5.
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 0, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 0, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 0, 3);
                                panWFG.tableABC.setValueAt(func.getInt(arr[4]) / 1000f, 0, 4);
                                panWFG.tableABC.setValueAt(func.getInt(arr[5]) / 1000f, 0, 5);
                                panWFG.tableABC.setValueAt(func.getInt(arr[6]) / 1000f, 0, 6);
                                panWFG.tableABC.setValueAt(func.getInt(arr[7]) / 1000f, 0, 7);
                                panWFG.tableABC.setValueAt(func.getInt(arr[8]) / 1000f, 0, 8);
                                panWFG.tableABC.setValueAt(func.getInt(arr[9]) / 1000f, 0, 9);
                                panWFG.tableABC.setValueAt(func.getInt(arr[10]) / 1000f, 0, 10);
                            }
                        } else if (arr[0].equals("Current(mA)")) {
                            // The current row exists only when the table has three rows. Otherwise
                            // the table is voltage and time only, and the line is ignored.
                            if ((arr.length == 11) && (panWFG.tableABC.getRowCount() == 3)) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 1, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 1, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 1, 3);
                                panWFG.tableABC.setValueAt(func.getInt(arr[4]) / 1000f, 1, 4);
                                panWFG.tableABC.setValueAt(func.getInt(arr[5]) / 1000f, 1, 5);
                                panWFG.tableABC.setValueAt(func.getInt(arr[6]) / 1000f, 1, 6);
                                panWFG.tableABC.setValueAt(func.getInt(arr[7]) / 1000f, 1, 7);
                                panWFG.tableABC.setValueAt(func.getInt(arr[8]) / 1000f, 1, 8);
                                panWFG.tableABC.setValueAt(func.getInt(arr[9]) / 1000f, 1, 9);
                                panWFG.tableABC.setValueAt(func.getInt(arr[10]) / 1000f, 1, 10);
                            }
                        } else if (arr[0].equals("Time(S)")) {
                            if (arr.length == 11) {
                                // Time always goes to the last row, which is row 1 or row 2
                                // depending on whether a current row is shown.
                                panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                                panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                                panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                                panWFG.tableABC.setValueAt(arr[4], panWFG.tableABC.getRowCount() - 1, 4);
                                panWFG.tableABC.setValueAt(arr[5], panWFG.tableABC.getRowCount() - 1, 5);
                                panWFG.tableABC.setValueAt(arr[6], panWFG.tableABC.getRowCount() - 1, 6);
                                panWFG.tableABC.setValueAt(arr[7], panWFG.tableABC.getRowCount() - 1, 7);
                                panWFG.tableABC.setValueAt(arr[8], panWFG.tableABC.getRowCount() - 1, 8);
                                panWFG.tableABC.setValueAt(arr[9], panWFG.tableABC.getRowCount() - 1, 9);
                                panWFG.tableABC.setValueAt(arr[10], panWFG.tableABC.getRowCount() - 1, 10);
                            }
                        } else if (arr[0].indexOf("RunCycle") >= 0) {
                            // Skips the 9 characters of "RunCycle:". The leading space matches how
                            // the field shows its value.
                            panWFG.txtRunCycle.setText(" " + line.substring(9));
                        } else if (arr[0].indexOf("RunPort") >= 0) {
                            // Skips "RunPort:" and maps the port number to a combo index, so
                            // "RunPort:3" selects index 1. Values outside the combo's range are
                            // ignored.
                            int index = func.getInt(line.substring(8)) - 2;
                            if (index >= 0) {
                                if (index < panWFG.cmbRunWfg.getItemCount()) {
                                    panWFG.cmbRunWfg.setSelectedIndex(index);
                                }
                            }
                        }

                    }
                } else {
                    // Other models use the three-column header with no model suffix.
                    if (!line.equals("FileType:PSCS_Data_wfg")) {
                        JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    line = br.readLine(); //-------Descrip---
                    int startIndex;
                    startIndex = line.indexOf(":");
                    String Description = line.substring(0, startIndex);
                    Description = line.substring(startIndex + 1);

                    cpts.txtDescW.setText(Description);
                    line = br.readLine();       ////-----Preset------

                    while (br.ready()) {
                        line = br.readLine();
                        String[] arr = line.split(",");
                        if (arr[0].equals("Voltage(mV)")) {
                            if (arr.length == 4) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 0, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 0, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 0, 3);
                            }
                        } else if (arr[0].equals("Current(mA)")) {
                            if ((arr.length == 4) && (panWFG.tableABC.getRowCount() == 3)) {
                                panWFG.tableABC.setValueAt(func.getInt(arr[1]) / 1000f, 1, 1);
                                panWFG.tableABC.setValueAt(func.getInt(arr[2]) / 1000f, 1, 2);
                                panWFG.tableABC.setValueAt(func.getInt(arr[3]) / 1000f, 1, 3);
                            }
                        } else if (arr[0].equals("Time(S)")) {
                            if (arr.length == 4) {
                                panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                                panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                                panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                            }
                        } else if (arr[0].equals("A-B")) {
                            // The "A-B" marker is followed by one line of six time values. That
                            // line is consumed here, so the loop does not parse it again.
                            line = br.readLine();
                            String[] arrS = line.split(",");
                            if (arrS.length == 6) {
                                for (int i = 0; i < arrS.length; i++) {
                                    panWFG.tableTime.setValueAt(arrS[i], 0, i);
                                }
                            }
                        } else if (arr[0].indexOf("Run") >= 0) {
                            // Skips "Run:" and selects the combo entry with the same text.
                            panWFG.cmbRunWfg.setSelectedItem(line.substring(4));
                        }
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                // Program files of either kind, itp or etp, can be loaded into this tab.
                if ((line.indexOf("FileType:PSCS_Data_itp") < 0) && (line.indexOf("FileType:PSCS_Data_etp") < 0)) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    if (index < 0) continue;
                    String str = line.substring(0, index);
                    if (str.equals("Step")) {
                        // The split keeps the colon on the first field. "Step:1,5000,1000,10"
                        // gives [":1","5000","1000","10"], so voltage is arr[1], current arr[2]
                        // and time arr[3].
                        String[] arr = line.substring(index).split(",");
                        if (arr.length >= 4) {
                            // Skips the column-header step line, which has "Voltage(mV)" in place
                            // of a number.
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = func.getInt(arr[1]); //Voltage
                                float c = func.getInt(arr[2]); //Current
                                String t = arr[3]; //Time
                                if (row < 20) {
                                    panITP.table.setValueAt(v / 1000f, row, 1);
                                    panITP.table.setValueAt(c / 1000f, row, 2);
                                    panITP.table.setValueAt(t, row, 3);
                                }
                                // Counts every data step read, whether or not it was written to
                                // the table.
                                row++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescI.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                if ((line.indexOf("FileType:PSCS_Data_itp") < 0) && (line.indexOf("FileType:PSCS_Data_etp") < 0)) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    if (index < 0) continue;
                    String str = line.substring(0, index);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(index).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = func.getInt(arr[1]); //Voltage
                                float c = func.getInt(arr[2]); //Current
                                String t = arr[3]; //Time
                                Boolean b = true; //On/Off
                                // An optional fifth field sets the output state. Only "On" gives
                                // true, and a missing field leaves the step on.
                                if (arr.length > 4) {
                                    b = arr[4].equals("On");
                                }
                                if (row < 20) {
                                    tableETP.setValueAt(v / 1000f, row, 1);
                                    tableETP.setValueAt(c / 1000f, row, 2);
                                    tableETP.setValueAt(t, row, 3);
                                    tableETP.setValueAt(b, row, 4);
                                }
                                row++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescE.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                if (line.indexOf("FileType:PSCS_Data_ipm") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int row = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int index = line.indexOf(":");
                    if (index < 0) continue;
                    String str = line.substring(0, index);
                    if (str.equals("Preset")) {
                        // Preset lines look like "Preset:1,5000,200". After the first comma the
                        // rest is voltage then current, giving 5.0 and 0.2.
                        index = line.indexOf(",");
                        str = line.substring(index + 1);
                        index = str.indexOf(",");
                        if (!str.substring(0, index).equals("Voltage(mV)")) {
                            float v = func.getFloat(str.substring(0, index)); //Voltage
                            str = str.substring(index + 1);
                            float c = func.getFloat(str); //Current
                            // The memory table holds three presets. Later presets are counted but
                            // not shown.
                            if (row < 3) {
                                tableIPM.setValueAt(v / 1000f, row, 1);
                                tableIPM.setValueAt(c / 1000f, row, 2);
                            }
                            row++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescM.setText(line.substring(index + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Clears any earlier records so a reload replaces the log instead of appending to
                // it.
                if (log.arr != null) {
                    log.arr.clear();
                }
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    int index = line.indexOf(":");
                    if (index < 0) continue;
                    String str = line.substring(0, index);
                    if (str.equals("Rec")) {
                        // Record lines look like "Rec:id,volt,curr". The id before the first comma
                        // is dropped, so "Rec:5,12000,1500" stores 12.0 and 1.5.
                        index = line.indexOf(",");
                        String strVC = line.substring(index + 1);
                        index = strVC.indexOf(",");
                        vc.setVolt(func.getFloat(strVC.substring(0, index)) / 1000f);
                        vc.setCurr(func.getFloat(strVC.substring(index + 1)) / 1000f);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(index + 1);
                    } else if (str.equals("StartTime")) {
                        try {
                            log.startDateTime = dateFormat.parse(line.substring(index + 1));
                        } catch (ParseException ex) {
                            // An unparsable start time falls back to the moment of loading.
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // Strips the unit so "Sampling:5S" gives 5.
                        log.sampling = func.getInt(line.substring(index + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {
                        // record id is not used
                    }
                }
                // The log option is enabled and selected only when at least one record was read.
                if (log.arr.size() > 0) {
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                    cpts.txtDescL.setText(log.desc);
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }

    // Writes the data of the selected tab to a text file; voltages and currents are stored in milli-units.
    void fileSave(String pathAndFile, LOG saveLOG) {
        final String rn = "\r\n";
        try (java.io.BufferedWriter w = new java.io.BufferedWriter(new java.io.FileWriter(pathAndFile))) {
        // The tab is chosen by its component name, so each tab panel must have its name set to one
        // of these keys. A tab with no matching name produces a file with no content.
        if(panTab.getSelectedComponent().getName().equals("WFG")) {
            // SSP-9 and KPS-6 models use a ten-column waveform table. All other models use the
            // three columns A, B and C.
            if(!conn.ps.getModel().startsWith("SSP-9") && !conn.ps.getModel().startsWith("KPS-6")) {
            w.write("FileType:PSCS_Data_wfg" + rn);
            w.write("Description:" + cpts.txtDescW.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(",A,B,C" + rn);

            String rowLabels[] = {"Voltage(mV)", "Current(mA)", "Time(S)"};
            for(int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                // The last row of tableABC is written as shown (time in seconds), while every
                // other row is scaled by 1000 and labelled by its index in rowLabels. This assumes row 0
                // holds voltage and row 1 holds current. For example, 1.234 in a voltage row
                // becomes 1234.
                if(row == (panWFG.tableABC.getRowCount() - 1))
                    w.write(rowLabels[rowLabels.length - 1] + "," + 
                            panWFG.tableABC.getValueAt(row, 1).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 2).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 3).toString() + rn);
                else
                    w.write(rowLabels[row] + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 1).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 2).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 3).toString()) * 1000.0F) + rn);
            }

            w.write("A-B,B-A,A-C,C-A,B-C,C-B" + rn);
            // Only the first row of tableTime is saved, and it must have six columns in the order
            // of the header above.
            w.write(panWFG.tableTime.getValueAt(0, 0).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 1).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 2).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 3).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 4).toString() + "," + 
                    panWFG.tableTime.getValueAt(0, 5).toString() + rn);

            w.write("Run:" + panWFG.cmbRunWfg.getSelectedItem().toString().trim() + rn);
            }else{
            // This branch runs only for models starting with "SSP-9" or "KPS-6", so the model has
            // at least five characters and the suffix is exactly that prefix.
            w.write("FileType:PSCS_Data_wfg_" + conn.ps.getModel().substring(0, 5) + rn);
            w.write("Description:" + cpts.txtDescW.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(",1,2,3,4,5,6,7,8,9,10" + rn);

            String rowLabels[] = {"Voltage(mV)", "Current(mA)", "Time(S)"};
            for(int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                if(row == (panWFG.tableABC.getRowCount() - 1))
                    w.write(rowLabels[rowLabels.length - 1] + "," + 
                            panWFG.tableABC.getValueAt(row, 1).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 2).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 3).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 4).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 5).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 6).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 7).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 8).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 9).toString() + "," + 
                            panWFG.tableABC.getValueAt(row, 10).toString() + rn);
                else
                    w.write(rowLabels[row] + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 1).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 2).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 3).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 4).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 5).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 6).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 7).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 8).toString()) * 1000.0F) + "," + 
                            Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 9).toString()) * 1000.0F) + "," + 

Math.round(func.getFloat(
                            panWFG.tableABC.getValueAt(row, 10).toString()) * 1000.0F) + rn);
            }

            // The cycle text is passed through func.getInt, so the stored value is whatever that
            // parse returns, not the raw text.
            w.write("RunCycle:" + func.getInt(panWFG.txtRunCycle.getText()) + rn);
            // The port is stored as the combo index plus 2, so index 0 is written as 2. Anything
            // that reads this file must subtract the same offset.
            w.write("RunPort:" + (panWFG.cmbRunWfg.getSelectedIndex() + 2) + rn);
            }
        } else if(panTab.getSelectedComponent().getName().equals("ITP")) {
            w.write("FileType:PSCS_Data_itp" + rn);
            w.write("Description:" + cpts.txtDescI.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write("Step:ID,Voltage(mV),Current(mA),Time" + rn);
            // Exactly 20 steps are written, so the table must have at least 20 rows.
            for(int i = 0; i < 20; i++)
                w.write("Step:" + (i + 1) + "," + Math.round(func.getFloat(panITP.table.getValueAt(i, 1).toString()) * 1000.0F) + "," + Math.round(func.getFloat(panITP.table.getValueAt(i, 2).toString()) * 1000.0F) + "," + panITP.table.getValueAt(i, 3) + rn);
        } else if(panTab.getSelectedComponent().getName().equals("ETP")) {
            w.write("FileType:PSCS_Data_etp" + rn);
            w.write("Description:" + cpts.txtDescE.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write("Step:ID,Voltage(mV),Current(mA),Time,Output" + rn);
            String strOut;
            // Column 4 holds the output flag, which is written as On or Off.
            for(int i = 0; i < 20; i++) {
                strOut = "Off";
                if(tableETP.getValueAt(i, 4).toString() == "true"){
                    strOut = "On";
                }
                w.write("Step:" + (i + 1) + "," + Math.round(func.getFloat(tableETP.getValueAt(i, 1).toString()) * 1000.0F) + "," + Math.round(func.getFloat(tableETP.getValueAt(i, 2).toString()) * 1000.0F) + "," + tableETP.getValueAt(i, 3) + "," + strOut + rn);
            }
        } else if(panTab.getSelectedComponent().getName().equals("IPM")) {
            w.write("FileType:PSCS_Data_ipm" + rn);
            w.write("Description:" + cpts.txtDescM.getText() + rn);
            w.write("SaveTime:" + dateFormat.format(new java.util.Date()) + rn);
            w.write(("Preset:ID,Voltage(mV),Current(mA)") + rn);
            // There are always three presets. SSP-9 models label them A to C, and other models
            // label them 1 to 3.
            for(int i = 0; i < 3; i++) {
                if(conn.ps.getModel().startsWith("SSP-9")) {
                    byte[] ids = {65,66,67}; //A,B,C
                    String letters = new String(ids);
                    w.write("Preset:" + letters.substring(i, i+1) + ","
                        + Math.round(
                        func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000.0F) + ","
                        + Math.round(
                        func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000.0F) + rn);        
                }
                else {
                    w.write("Preset:" + (i + 1) + ","
                    + Math.round(
                    func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000.0F) + ","
                    + Math.round(
                    func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000.0F) + rn);        
                }
            }
        } else if(panTab.getSelectedComponent().getName().equals("LOG")) {
            w.write("FileType:PSCS_Data_Log" + rn);
            w.write("Description:" + saveLOG.desc + rn);
            // startDateTime must be set before saving a log, because it is formatted directly
            // here.
            w.write("StartTime:" + dateFormat.format(saveLOG.startDateTime) + rn);
            // The live log runs at the present sampling time; an opened log keeps the one it was read with.
            w.write("Sampling:" + (saveLOG == logN ? app.getSampling() : saveLOG.sampling) + "S" + rn);
            w.write("Record:ID,Voltage(mV),Current(mA)" + rn);
            // The record ID is the list position, not a running count of written rows. Null
            // entries are skipped, which leaves gaps in the IDs.
            for(int i = 0; i < saveLOG.arr.size(); i++){
                if(saveLOG.arr.get(i) != null)
                    w.write("Rec:" + i + "," + Math.round(saveLOG.arr.get(i).getVolt() * 1000.0F) + "," + Math.round(saveLOG.arr.get(i).getCurr() * 1000.0F) + rn);
            }
        }
        }
        catch(java.io.IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), app.name, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads the three presets from the device into the IPM table, selects the radio button whose
     * preset equals the current setting, then refreshes the set button state.
     */
    private void getMemory() {
        float[][] arr = null;
        
        arr = conn.cmdSet.getPresetMemory();
        // With no preset data, all three presets are shown as zero volts and zero amps.
        if(arr == null) {
            tableIPM_dtm.setValueAt(0, 0, 1); tableIPM_dtm.setValueAt(0, 0, 2);
            tableIPM_dtm.setValueAt(0, 1, 1); tableIPM_dtm.setValueAt(0, 1, 2);
            tableIPM_dtm.setValueAt(0, 2, 1); tableIPM_dtm.setValueAt(0, 2, 2);
        } else {
            tableIPM_dtm.setValueAt(arr[0][0], 0, 1); tableIPM_dtm.setValueAt(arr[0][1], 0, 2);
            tableIPM_dtm.setValueAt(arr[1][0], 1, 1); tableIPM_dtm.setValueAt(arr[1][1], 1, 2);
            tableIPM_dtm.setValueAt(arr[2][0], 2, 1); tableIPM_dtm.setValueAt(arr[2][1], 2, 2);

            // Floats are compared exactly against the device setting. Presets are checked in order
            // and the first match wins. If none matches, no radio button changes.
            if(conn.ps.getSetting().getVolt() == arr[0][0] && conn.ps.getSetting().getCurr() == arr[0][1])
                cpts.rbtSetM1.setSelected(true);
            else if(conn.ps.getSetting().getVolt() == arr[1][0] && conn.ps.getSetting().getCurr() == arr[1][1])
                cpts.rbtSetM2.setSelected(true);
            else if(conn.ps.getSetting().getVolt() == arr[2][0] && conn.ps.getSetting().getCurr() == arr[2][1])
                cpts.rbtSetM3.setSelected(true);
        }
        tableIPM.repaint();
        setBut_SetEnabled_butMSet();
    }

    /**
     * Maps a model to its rating text by its trailing four digits. An unmatched model gives just
     * "Rating: ".
     */
    private String getTitle(String strModel) {
        String strTitle = "Rating: ";
        // Each suffix here appears only once, so the order of these tests does not change the
        // result.
        if (strModel.endsWith("3100")) strTitle = "Rating: 18V 10A";
        else if(strModel.endsWith("3102")) strTitle = "Rating: 36V 5A";
        else if(strModel.endsWith("3104")) strTitle = "Rating: 60V " + new DecimalFormat("0.0").format(2.5) + "A";
                
        else if(strModel.endsWith("3150")) strTitle = "Rating: 18V 15A";
                
        else if(strModel.endsWith("3200")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("3202")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("3204")) strTitle = "Rating: 60V 5A";
                
        else if(strModel.endsWith("3300")) strTitle = "Rating: 15V 30A";
        else if(strModel.endsWith("3302")) strTitle = "Rating: 30V 15A";
        else if(strModel.endsWith("3304")) strTitle = "Rating: 60V 8A";
                
        else if(strModel.endsWith("3400")) strTitle = "Rating: 15V 40A";
        else if(strModel.endsWith("3402")) strTitle = "Rating: 30V 20A";
        else if(strModel.endsWith("3404")) strTitle = "Rating: 60V 10A";
                
        else if(strModel.endsWith("3600")) strTitle = "Rating: 15V 60A";
        else if(strModel.endsWith("3602")) strTitle = "Rating: 30V 30A";
        else if(strModel.endsWith("3604")) strTitle = "Rating: 60V 15A";
                
                
        else if(strModel.endsWith("3618")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("3636")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("3660")) strTitle = "Rating: 60V 5A";

        else if(strModel.endsWith("6100")) strTitle = "Rating: 18V 10A";
        else if(strModel.endsWith("6102")) strTitle = "Rating: 36V 5A";
        else if(strModel.endsWith("6104")) strTitle = "Rating: 60V 3A";
                
        else if(strModel.endsWith("6200")) strTitle = "Rating: 18V 20A";
        else if(strModel.endsWith("6202")) strTitle = "Rating: 36V 10A";
        else if(strModel.endsWith("6204")) strTitle = "Rating: 60V 5A";
                
        else if(strModel.endsWith("6300")) strTitle = "Rating: 16V 30A";
        else if(strModel.endsWith("6302")) strTitle = "Rating: 32V 15A";
        else if(strModel.endsWith("6304")) strTitle = "Rating: 60V 8A";
                
        else if(strModel.endsWith("6400")) strTitle = "Rating: 16V 40A";
        else if(strModel.endsWith("6402")) strTitle = "Rating: 32V 20A";
        else if(strModel.endsWith("6404")) strTitle = "Rating: 60V 10A";
                
        else if(strModel.endsWith("6600")) strTitle = "Rating: 16V 60A";
        else if(strModel.endsWith("6602")) strTitle = "Rating: 32V 30A";
        else if(strModel.endsWith("6604")) strTitle = "Rating: 60V 15A";

        else if(strModel.endsWith("6521") || strModel.endsWith("6621")) strTitle = "Rating: 20V 5A";
        else if(strModel.endsWith("6531") || strModel.endsWith("6631")) strTitle = "Rating: 36V 3A";
        else if(strModel.endsWith("6561") || strModel.endsWith("6661")) strTitle = "Rating: 60V 1.6A";

        else if(strModel.endsWith("8080")){
                // On 8080 models the rating depends on the active channel: channel 0, channel 1,
                // and any other channel each have their own rating.
                if(conn.ps.getChannel() == 0)strTitle = "Rating: 16V 5A";
                else if(conn.ps.getChannel() == 1)strTitle = "Rating: 27V 3A";
                else strTitle = "Rating: 36V 2.2A";
                }


        else if(strModel.endsWith("8160")) strTitle = "Rating: 42V 10A 160W";
        else if(strModel.endsWith("8162")) strTitle = "Rating: 84V 5A 160W";

        else if(strModel.endsWith("8320")) strTitle = "Rating: 42V 20A 320W";
        else if(strModel.endsWith("8322")) strTitle = "Rating: 84V 10A 320W";

        else if(strModel.endsWith("9081")) strTitle = "Rating: 36V " + (5 * conn.ps.getMachines()) + "A " + (80 * conn.ps.getMachines()) + "W";
        
        else strTitle = "Rating: ";
        
        
        return strTitle;
    }

    // ********************** Print ITP, ETP, IPM or LOG *****************************
    // ********************* Print ITP, ETP or IPM object ****************************
    void print_ItpEtpIpm(Graphics g, int width, int height) {

        int row = 0, col = 1;
        String text = "";
        int boxLeft = 20, boxTop = 90, boxHeight = 10, boxWidth = (width - boxLeft * 2), colWidth = 10, rowHeight = 20;

        g.setColor(Color.black);
        g.setFont(fontPrint);

        // Check ITP panel selection
        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            // Calculate number of rows
            for (int i = 0; i < panITP.table.getRowCount(); i++) {
                text = panITP.table.getValueAt(i, 3).toString();
                text = text.replace(":", "");
                // Rows count only up to the first one whose time (column 3, colons removed) reads
                // as 0 or less. Everything after it is left off the printout.
                if (func.getInt(text) <= 0) {
                    break;
                }
                row = i + 1;
            }
            col = 4;

        } // Check ETP panel selection
        else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            // Calculate number of rows
            for (int i = 0; i < tableETP.getRowCount(); i++) {
                text = tableETP.getValueAt(i, 3).toString();
                text = text.replace(":", "");
                if (func.getInt(text) <= 0) {
                    break;
                }
                row = i + 1;
            }
            col = 5;
        } // Get IPM
        else {
            // IPM always has three rows, one per preset radio button, and three columns.
            row = 3;
            col = 3;
        }

        // Set column width
        colWidth = boxWidth / col;

        // *********************** Print ITP ************************
        if (panTab.getSelectedComponent().getName().equals("ITP")) {

            // Draw title
            text = lang.getString("Lang_Internal_Timed_Program");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescI.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = panITP.table.getColumnName(i);
                g.drawString(text, (boxLeft + colWidth * i) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            for (int r = 0; r < row; r++) {
                for (int c = 0; c < col; c++) {
                    if (c == 1 || c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(panITP.table.getValueAt(r, c));
                    } else {
                        text = panITP.table.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

            }

            // *********************** Print ETP ************************
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {

            // Draw title
            text = lang.getString("Lang_External_Timed_Program");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescE.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = tableETP_FieldName[i];
                g.drawString(text, (boxLeft + colWidth * i) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            // Centres the 10 px checkbox in column 4. With colWidth 112: 20 + 448 + 56 - 5 = 519.
            int x1 = boxLeft + colWidth * 4 + colWidth / 2 - 5;
            int y1;
            // Draw table data
            for (int r = 0; r < row; r++) {
                // Column 4 is left out here; it is drawn as a checkbox below.
                for (int c = 0; c < col - 1; c++) {
                    if (c == 1) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(tableETP.getValueAt(r, c));
                    } else if (c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(tableETP.getValueAt(r, c));
                    } else {
                        text = tableETP.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

                // Draw checkbox
                y1 = boxTop + rowHeight * (r + 1) + 1;
                g.drawRect(x1, y1, 10, 10);
                // Draw check mark
                if (Boolean.parseBoolean(tableETP.getValueAt(r, 4).toString())) {
                    g.drawLine(x1 + 3, y1 + 4, x1 + 3, y1 + 7);
                    g.drawLine(x1 + 3, y1 + 7, x1 + 8, y1 + 2);
                }

            }

            // *********************** Print IPM ************************
        } else {

            // Draw title
            text = lang.getString("Lang_Internal_Preset_Memory");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescM.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = tableIPM_FieldName[i];
                g.drawString(text, boxLeft + colWidth * i + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            // Uses the width of text, which still holds the last header drawn by the loop above.
            // Moving that loop changes where the radio buttons land.
            int x1 = boxLeft + (colWidth - g.getFontMetrics().stringWidth(text)) / 2 + 5;
            // Draw table data
            for (int r = 0; r < row; r++) {

                // Draw radio button
                if (r == 0) {
                    text = cpts.rbtSetM1.getText();
                } else if (r == 1) {
                    text = cpts.rbtSetM2.getText();
                } else {
                    text = cpts.rbtSetM3.getText();
                }

                // The 8 px ring and the 4 px dot share a centre; the dot is offset 2 px in each
                // direction.
                g.drawOval(x1 - 13, boxTop + rowHeight * (r + 1) + 1, 8, 8);

                // Draw radio button selection
                if (cpts.rbtSetM1.isSelected() && r == 0) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }
                if (cpts.rbtSetM2.isSelected() && r == 1) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }
                if (cpts.rbtSetM3.isSelected() && r == 2) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }

                // Draw preset number
                g.drawString(lang.getString("Lang_Preset"), x1, boxTop + rowHeight * (r + 1) + 10);
                // Column 0 of the IPM table holds a button object, not text.
                text = ((AbstractButton) tableIPM.getValueAt(r, 0)).getText();
                // The preset number is the last character of the button text; an empty text would
                // throw here.
                text = text.substring(text.length() - 1);
                g.drawString(text, x1 + g.getFontMetrics().stringWidth(lang.getString("Lang_Preset")) + 5, boxTop + rowHeight * (r + 1) + 10);

                // Draw other cells data
                for (int c = 1; c < col; c++) {
                    if (c == 1) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(tableIPM.getValueAt(r, c));
                    } else if (c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(tableIPM.getValueAt(r, c));
                    } else {
                        text = tableIPM.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

            }

        }

        // Draw border 
        row++;
        // Lifts the grid so text baselines at boxTop + 10 + rowHeight*r fall inside their cells.
        boxTop -= 4;
        boxHeight = row * rowHeight;

        // col+1 vertical lines close both outer edges; likewise row+1 horizontal lines.
        for (int i = 0; i <= col; i++) {
            g.drawLine(boxLeft + colWidth * i, boxTop, boxLeft + colWidth * i, boxTop + boxHeight);
        }

        for (int i = 0; i <= row; i++) {
            g.drawLine(boxLeft, boxTop + rowHeight * i, boxLeft + boxWidth, boxTop + rowHeight * i);
        }
    }

    // ************************* Print LOG grid ****************************
    void print_LOG(Graphics g, LOG log, int width, int height, boolean isPage) {

        Graphics2D g2 = (Graphics2D) g;
        g.setFont(fontPrint);
        g.setColor(Color.black);

        // Nothing to print on an empty area
        if (width == 0 | height == 0) {
            return;
        }

        int i, j, n;
        int x, y;
        float fy1, fy2;

        String text = "";
        Color colorB = Color.black;
        Color colorG = new Color(200, 200, 200);

        // Set Data Log Grid dimensions
        logBox.setBox(width, height);

        // Draw black background
        if (!isPage) {
            // Printed pages skip the fill so the grid sits on the page background.
            g.setColor(new Color(0, 0, 0));
            g.fillRect(logBox.x1, logBox.y1, logBox.Width, logBox.Height);
        }

        // Draw inside grid lines
        for (i = 1; i < 10; i++) {
            if (!isPage) {
                g.setColor(new Color(50, 50, 50));
            } else {
                g.setColor(colorG);
            }
            // Nine inner lines at each tenth of the box. Vertical ones are shifted 1 px left to
            // stay inside x2.
            y = Math.round(logBox.Height / 10f * i);
            g.drawLine(logBox.x1, logBox.y1 + y, logBox.x2, logBox.y1 + y);
            x = Math.round(logBox.Width / 10f * i) - 1;
            g.drawLine(logBox.x1 + x, logBox.y1, logBox.x1 + x, logBox.y2);
        }

        // print XY axes
        if (!isPage) {
            g.setColor(new Color(100, 100, 100));
        } else {
            g.setColor(new Color(160, 160, 160));
        }
        // The axes run through the fifth division, the centre of the box.
        y = Math.round(logBox.Height / 10f * 5);
        g.drawLine(logBox.x1, logBox.y1 + y, logBox.x2, logBox.y1 + y);
        x = Math.round(logBox.Width / 10f * 5) - 1;
        g.drawLine(logBox.x1 + x, logBox.y1, logBox.x1 + x, logBox.y2);

        // ************ Print description *************
        g.setColor(colorB);
        // Draw heading text
        text = lang.getString("Lang_Data_Log");
        g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 27);

        // Get log description
        if (cpts.rbtNow.isSelected()) {
            if (logN.desc == null) {
                text = "";
            } else {
                text = logN.desc;
            }
        } else {
            if (logO.desc == null) {
                text = "";
            } else {
                text = logO.desc;
            }
        }
        g.drawString(lang.getString("Lang_Description") + ": " + text, 36, logBox.y1 - 23);

        // Draw all grid values
        g2.setStroke(new BasicStroke(2f));

        g.setColor(app.colorVolt);
        // Print voltage min, mid, max labels
        text = logBox.voltMin + "V";
        g.drawString(text, logBox.x1 - 8 - g.getFontMetrics().stringWidth(text), logBox.y2 + 4);
        text = (logBox.voltMin + (logBox.voltMax - logBox.voltMin) / 2) + "V";
        g.drawString(text, logBox.x1 - 8 - g.getFontMetrics().stringWidth(text), logBox.y1 + (logBox.y2 - logBox.y1) / 2 + 4);
        text = logBox.voltMax + "V";
        g.drawString(text, logBox.x1 - 8 - g.getFontMetrics().stringWidth(text), logBox.y1 + 4);

        g.setColor(app.colorCurr);
        // Print current min, mid, max labels
        text = logBox.currMin + "A";
        g.drawString(text, logBox.x2 + 9, logBox.y2 + 4);
        text = (logBox.currMin + (logBox.currMax - logBox.currMin) / 2) + "A";
        g.drawString(text, logBox.x2 + 9, logBox.y1 + (logBox.y2 - logBox.y1) / 2 + 4);
        text = logBox.currMax + "A";
        g.drawString(text, logBox.x2 + 9, logBox.y1 + 4);

        g.setColor(app.colorPower);
        // Print power min, mid, max labels
        text = logBox.powerMin + "W";
        g.drawString(text, logBox.x2 + 48, logBox.y2 + 4);
        text = (logBox.powerMin + (logBox.powerMax - logBox.powerMin) / 2) + "W";
        g.drawString(text, logBox.x2 + 48, logBox.y1 + (logBox.y2 - logBox.y1) / 2 + 4);
        text = logBox.powerMax + "W";
        g.drawString(text, logBox.x2 + 48, logBox.y1 + 4);

        g.setColor(colorB);
        // Print time axis labels
        int sampling = log == logN ? app.getSampling() : log.sampling;
        text = (logBox.RowStart * sampling) + "S";
        // RowStart labels the right edge and RowEnd the left, matching the right-to-left plot
        // below. Each label is the row count times the log's sampling interval in seconds (the
        // present one for the live log, the one read from the file for an opened log).
        g.drawString(text, logBox.x2 - g.getFontMetrics().stringWidth(text) / 2, logBox.y2 + 24);
        text = (logBox.RowStart + (logBox.RowEnd - logBox.RowStart) / 2) * sampling + "S";
        g.drawString(text, logBox.x1 + logBox.Width / 2 - g.getFontMetrics().stringWidth(text) / 2, logBox.y2 + 24);
        text = (logBox.RowEnd * sampling) + "S";
        g.drawString(text, logBox.x1 - g.getFontMetrics().stringWidth(text) / 2, logBox.y2 + 24);

        int gapGroup = 12, lineLen = 16, gapLine = 5;
        // yTmp is the legend text baseline, 3 px below the legend lines at yy.
        int yy = logBox.y2 + 50, yTmp = yy + 3;

        // Print log start date and time
        if (log.startDateTime != null) {
            func.getInt(new SimpleDateFormat("MM").format(log.startDateTime));
            text = lang.getString("Lang_Start_Time") + ": " + dateFormat.format(log.startDateTime);
            g.drawString(text, 36, yTmp);
        }
        // The legend is laid out right to left from 36 px inside the right edge. Each group is
        // text, a 5 px gap, a 16 px colour line, then 12 px before the next group.
        x = width - 36;

        text = lang.getString("Lang_Power");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorPower);
        g.drawLine(x, yy, (x - lineLen), yy);
        x = (x - lineLen - gapGroup);

        text = lang.getString("Lang_Current");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorCurr);
        g.drawLine(x, yy, (x - lineLen), yy);
        x = (x - lineLen - gapGroup);

        text = lang.getString("Lang_Voltage");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorVolt);
        g.drawLine(x, yy, (x - lineLen), yy);

        // Draw log data
        if (log.arr.size() > 1) {
            // print voltage, current and power points from ArrayList
            for (j = 0, i = (log.arr.size() - 1); i > 0; i--, j++) {
                // Only ages in [RowStart, RowEnd) are drawn; once j reaches RowEnd the rest are
                // older still, so the loop stops.
                if (j >= logBox.RowStart && j < logBox.RowEnd) {

                    n = i - 1;
                    // Both ends of a segment are needed; a null sample drops the segments on
                    // either side of it.
                    if (log.arr.get(i) == null || log.arr.get(n) == null) {
                        continue;
                    }

                    // Draw voltage data
                    fy1 = (logBox.y1 * (log.arr.get(i).getVolt() - logBox.voltMin) + (logBox.voltMax - (log.arr.get(i).getVolt())) * logBox.y2) / (logBox.voltMax - logBox.voltMin);
                    fy2 = (logBox.y1 * (log.arr.get(n).getVolt() - logBox.voltMin) + (logBox.voltMax - (log.arr.get(n).getVolt())) * logBox.y2) / (logBox.voltMax - logBox.voltMin);
                    g.setColor(app.colorVolt);
                    // Age j - RowStart maps to x2 - ColWidth*(j - RowStart), so time runs right to
                    // left and each segment spans one column toward x1.
                    g.drawLine(logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart)), Math.round(fy1), logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart + 1)), Math.round(fy2));

                    // Draw current data
                    fy1 = (logBox.y1 * (log.arr.get(i).getCurr() - logBox.currMin) + (logBox.currMax - (log.arr.get(i).getCurr())) * logBox.y2) / (logBox.currMax - logBox.currMin);
                    fy2 = (logBox.y1 * (log.arr.get(n).getCurr() - logBox.currMin) + (logBox.currMax - (log.arr.get(n).getCurr())) * logBox.y2) / (logBox.currMax - logBox.currMin);
                    g.setColor(app.colorCurr);
                    g.drawLine(logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart)), Math.round(fy1), logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart + 1)), Math.round(fy2));

                    // Draw power data
                    fy1 = (logBox.y1 * (log.arr.get(i).getVolt() * log.arr.get(i).getCurr() - logBox.powerMin) + (logBox.powerMax - (log.arr.get(i).getVolt() * log.arr.get(i).getCurr())) * logBox.y2) / (logBox.powerMax - logBox.powerMin);
                    fy2 = (logBox.y1 * (log.arr.get(n).getVolt() * log.arr.get(n).getCurr() - logBox.powerMin) + (logBox.powerMax - (log.arr.get(n).getVolt() * log.arr.get(n).getCurr())) * logBox.y2) / (logBox.powerMax - logBox.powerMin);
                    g.setColor(app.colorPower);
                    g.drawLine(logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart)), Math.round(fy1), logBox.x2 - Math.round(logBox.ColWidth * (j - logBox.RowStart + 1)), Math.round(fy2));

                } else if (j >= logBox.RowEnd) {
                    break;
                }
            }
        }

        // Draw border
        g.setColor(new Color(150, 150, 150));
        if (isPage) {
            // The page border is one pixel wider, to the right.
            g.drawRect(logBox.x1, logBox.y1, logBox.Width + 1, logBox.Height);
        } else {
            g.setColor(new Color(240, 240, 240));
            g.drawRect(logBox.x1, logBox.y1, logBox.Width, logBox.Height);
            // Only the screen path goes back to a 1 px stroke, for the bevel lines.
            g2.setStroke(new BasicStroke(1f));

            Color borderDark = new Color(60, 60, 60);
            Color borderLight = new Color(120, 120, 120);

            // Dark lines just outside the top and left edges and light ones just inside give a
            // sunken look.
            g.setColor(borderDark);
            g.drawLine(logBox.x1 - 1, logBox.y1 - 1, logBox.x1 - 1, logBox.y2);
            g.drawLine(logBox.x1 - 1, logBox.y1 - 1, logBox.x2, logBox.y1 - 1);

            g.setColor(borderLight);
            g.drawLine(logBox.x1, logBox.y1, logBox.x1, logBox.y2 - 1);
            g.drawLine(logBox.x1, logBox.y1, logBox.x2 - 1, logBox.y1);
        }

    }

    void print_WFG(Graphics g, int pWidth, int pHeight) {
        // Model names starting with "SSP-9" or "KPS-6" get a 570-wide table with numbered column
        // headers and a run-cycle line. All other models get a 220-wide table plus a transit-time
        // table.
        if (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6")) {
            int offx = 80 ;
            g.setFont(fontPrint);
            String title = panTab.getTitleAt(panTab.getSelectedIndex());
            g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 47);
// Descriptor
            title = lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText();
            g.drawString(title, offx, 80);
// Function ABC
            title = ((TitledBorder)panWFG.panTopFuncABC.getBorder()).getTitle();
            g.drawString(title, offx, 105);
            int offy = 115;
            int width = 570;
            int height = 22;
            // Draws rowCount+1 boxes: one header row, then one per data row. With 3 rows the grid
            // spans y 115 to 203.
            for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) 
            	g.drawRect(offx, offy + height * i, width, height);
            for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
            	// Column 0 starts at x 10, and column j at j*50+20 (j=1 gives 70, j=2 gives 120).
            	// Column 0 text is centred at xx+25. Other columns are right-aligned at xx+45, 5
            	// px left of the next divider.
            	int xx = (j > 0 ? j * 50 + 20 : 10);
            	if (j > 0) {
            		g.drawLine(offx + xx, offy, offx + xx, offy + height * (panWFG.tableABC.getRowCount() + 1));
            		// Headers here are the column index, centred as if one character wide.
            		g.drawString(""+j, offx + xx + 25 - g.getFontMetrics().stringWidth("A")/2, offy + 15);
            	}
            	for (int k = 0; k < panWFG.tableABC.getRowCount(); k++) {
            		if (j == 0) {
            			// Every cell must be non-null, since toString is called on it.
            			title = panWFG.tableABC.getValueAt(k, j).toString();
            			g.drawString(title, offx + xx + 25 - g.getFontMetrics().stringWidth(title)/2, offy + 15 + (k + 1) * height);
            		} else {
            			title = panWFG.tableABC.getValueAt(k, j).toString();
            			g.drawString(title, offx + xx + 45 - g.getFontMetrics().stringWidth(title), offy + 15 + (k + 1) * height);
            		}
            	}
            }
// Run RUN CYCLE
            title = panWFG.labRunCycle.getText() + " " + panWFG.txtRunCycle.getText();
            // x 670 sits right of the 570-wide table, which ends at 650.
            g.drawString(title, offx + 590, offy + 25);
// Run
            title = ((TitledBorder)panWFG.panTopRun.getBorder()).getTitle();
            g.drawString(title + ": " + panWFG.cmbRunWfg.getSelectedItem(), offx + 590, offy + 67);
// .WFPS panel
            title = ((TitledBorder)panWFG.panWFPS.getBorder()).getTitle();
			g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 235);
			panWFG.panCanvas.printSSP9_KPS(g, pWidth, pHeight, true);
	} else {
// Title
		int offx = 80;
		g.setFont(fontPrint);
		String title = panTab.getTitleAt(panTab.getSelectedIndex());
		g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 47);
// Descriptor
		title = lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText();
		g.drawString(title, offx, 80);
// Function ABC
		title = ((TitledBorder)panWFG.panTopFuncABC.getBorder()).getTitle();
		g.drawString(title, offx, 105);
		int offy = 115;
		int width = 220;
		int height = 22;
		for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) 
			g.drawRect(offx, offy + height * i, width, height);
		for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
			int xx = (j > 0 ? j * 50 + 20 : 10);
			if (j > 0) {
				g.drawLine(offx + xx, offy, offx + xx, offy + height * (panWFG.tableABC.getRowCount() + 1));
				g.drawString(panWFG.tableABC.getColumnName(j), offx + xx + 25 - g.getFontMetrics().stringWidth("A")/2, offy + 15);
			}
			for (int k = 0; k < panWFG.tableABC.getRowCount(); k++) {
				if (j == 0) {
					title = panWFG.tableABC.getValueAt(k, j).toString();
					g.drawString(title, offx + xx + 25 - g.getFontMetrics().stringWidth(title)/2, offy + 15 + (k + 1) * height);
				} else {
					title = panWFG.tableABC.getValueAt(k, j).toString();
					g.drawString(title, offx + xx + 45 - g.getFontMetrics().stringWidth(title), offy + 15 + (k + 1) * height);
				}
			}
		}
// Transit Time
		offx = 320;
		width = 300;
		// The 44-px box holds two 22-px rows: column names, then row 0 of tableTime. Only row 0 is
		// printed.
		height = 44;
		title = ((TitledBorder)panWFG.panTopTransitTime.getBorder()).getTitle();
		g.drawString(title, offx, offy - 10);
		g.drawRect(offx, offy, width, height);
		g.drawLine(offx, offy + height / 2, offx + width, offy + height / 2);
		for (int k = 0; k < panWFG.tableTime.getColumnCount(); k++) {
			if (k > 0)
				g.drawLine(offx + k * 50, offy, offx + k * 50, offy + height);
			// Names are centred as if as wide as "A-A".
			g.drawString(panWFG.tableTime.getColumnName(k), offx + k * 50 + 25 - g.getFontMetrics().stringWidth("A-A") / 2, offy + 15);
			title = panWFG.tableTime.getValueAt(0, k).toString();
			g.drawString(title, offx + k * 50 + 25 - g.getFontMetrics().stringWidth(title) / 2, offy + 5 + 32);
		}
// Run
		title = ((TitledBorder)panWFG.panTopRun.getBorder()).getTitle();
		g.drawString(title + ": " + panWFG.cmbRunWfg.getSelectedItem(), 640, 105);
// .WFPS panels
		title = ((TitledBorder)panWFG.panWFPS.getBorder()).getTitle();
			g.drawString(title, (pWidth - g.getFontMetrics().stringWidth(title) )/2, 230);
			panWFG.panCanvas.print(g, pWidth, pHeight, true);
		}
	}

	private void refreshUWC() {
		// Upper limits come from the connection's command set on each call.
		pssetUwl(new PairVC(conn.cmdSet.getVoltageUpperLimit(), conn.cmdSet.getCurrentUpperLimit()));
	}

	/**
	 * Rewrites every visible text from the current lang bundle. It also rebuilds status-bar values
	 * and preset labels from conn.ps, so it needs calling again after the connected model changes,
	 * not only after a language change.
	 */
	private void refreshLanguage() {
		cpts.labSetVolt.setText(lang.getString("Lang_Voltage") + ":");
		cpts.labSetCurr.setText(lang.getString("Lang_Current") + ":");
		cpts.labSetOutput.setText(lang.getString("Lang_Output") + ":");
		cpts.rbtOn.setText(lang.getString("Lang_On"));
		cpts.rbtOff.setText(lang.getString("Lang_Off"));
		cpts.butSetVCO.setText(lang.getString("Lang_Set"));
		cpts.butSetVCO.setToolTipText(lang.getString("Lang_Set"));

		cpts.butSave.setToolTipText(lang.getString("Lang_Save"));
		cpts.butOpen.setToolTipText(lang.getString("Lang_Open"));
		cpts.butPrint.setToolTipText(lang.getString("Lang_Print"));

		cpts.labDescW.setText(lang.getString("Lang_Wave_Form_Generator_Description") + ":");
		cpts.labDescI.setText(lang.getString("Lang_Internal_Timed_Program_Description") + ":");
		cpts.labDescE.setText(lang.getString("Lang_External_Timed_Program_Description") + ":");
		cpts.labDescM.setText(lang.getString("Lang_Internal_Preset_Memory_Description") + ":");
		cpts.labDescL.setText(lang.getString("Lang_Data_Log_Description") + ":");
		cpts.labRunFrom.setText(lang.getString("Lang_Run_From") + ":");
		cpts.labRunTo.setText(lang.getString("Lang_To") + ":");
		cpts.labCycle.setText(lang.getString("Lang_Cycle") + ":");
		cpts.labRunCycleE.setText(lang.getString("Lang_Running_Cycle") + ":");
		cpts.chkOutputOff.setText(lang.getString("Lang_Output_off_when_end_of_cycle"));
		cpts.rbtNow.setText(lang.getString("Lang_Now"));
		cpts.rbtLog.setText(lang.getString("Lang_Import"));
		// Width is the measured text width plus 38 pixels, and height is fixed at 15. This must
		// follow setText so the width fits the translated text; text 50 pixels wide gives 88 x 15.
		cpts.rbtNow.setPreferredSize(new Dimension(
				(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText()) + 38), 15));
		cpts.rbtLog.setPreferredSize(new Dimension(
				(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText()) + 38), 15));

		cpts.labSetConnect.setText(lang.getString("Lang_Connect_Connection") + ":");
		butEditConnect.setText(lang.getString("Lang_Connect_Edit")); // 编辑连接配置

		// Tabs are matched by component name rather than index, so tabs can be reordered or left
		// out. A name not listed keeps its current title.
		for (int i = 0; i < panTab.getTabCount(); i++) {
			String name = panTab.getComponentAt(i).getName();
			if (name.equals("WFG")) {
				panTab.setTitleAt(i, lang.getString("Lang_Wave_Form_Generator"));
			} else if (name.equals("ITP")) {
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Timed_Program"));
			} else if (name.equals("ETP")) {
				panTab.setTitleAt(i, lang.getString("Lang_External_Timed_Program"));
			} else if (name.equals("IPM")) {
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Preset_Memory"));
				panTab.setAutoscrolls(false);
			} else if (name.equals("LOG")) {
				panTab.setTitleAt(i, lang.getString("Lang_Data_Log"));
			} else if (name.equals("SET")) {
				panTab.setTitleAt(i, lang.getString("Lang_Setting"));
			} else if (name.equals("CAL")) {
				panTab.setTitleAt(i, lang.getString("Lang_Calibration"));
			}
		}

		// The field-name array needs at least five slots and the table at least five columns.
		tableETP_FieldName[0] = lang.getString("Lang_Step");
		tableETP_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableETP_FieldName[2] = lang.getString("Lang_Current") + "(A)";
		tableETP_FieldName[3] = lang.getString("Lang_Time");
		tableETP_FieldName[4] = lang.getString("Lang_Output");

		tableETP.getColumnModel().getColumn(0).setHeaderValue(tableETP_FieldName[0]);
		tableETP.getColumnModel().getColumn(1).setHeaderValue(tableETP_FieldName[1]);
		tableETP.getColumnModel().getColumn(2).setHeaderValue(tableETP_FieldName[2]);
		tableETP.getColumnModel().getColumn(3).setHeaderValue(tableETP_FieldName[3]);
		tableETP.getColumnModel().getColumn(4).setHeaderValue(tableETP_FieldName[4]);
		// The button label follows the run state, so a refresh during an ETP run still shows Stop.
		if (!app.isRunETP) {
			cpts.butERun.setText(lang.getString("Lang_Run"));
		} else {
			cpts.butERun.setText(lang.getString("Lang_Stop"));
		}
		cpts.butEClear.setText(lang.getString("Lang_Clear_Table"));

		tableIPM_FieldName[0] = lang.getString("Lang_Select");
		tableIPM_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableIPM_FieldName[2] = lang.getString("Lang_Current") + "(A)";

		tableIPM.getColumnModel().getColumn(0).setHeaderValue(tableIPM_FieldName[0]);
		tableIPM.getColumnModel().getColumn(1).setHeaderValue(tableIPM_FieldName[1]);
		tableIPM.getColumnModel().getColumn(2).setHeaderValue(tableIPM_FieldName[2]);
		// A null model falls back to numbered presets 1, 2 and 3.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " A" : " 1")); // SSP-9000、KPS-6000 使用 ABC 模式
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " B" : " 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset")
				+ ((conn.ps.getModel() != null) && (conn.ps.getModel().startsWith("SSP-9")
						|| conn.ps.getModel().startsWith("KPS-6")) ? " C" : " 3"));
		cpts.butMSet.setText(lang.getString("Lang_Set"));
		cpts.butMRead.setText(lang.getString("Lang_Read_From_PS"));
		cpts.butMClear.setText(lang.getString("Lang_Clear_Table"));

		cpts.labModel.setText(lang.getString("Lang_Model") + ":");
		cpts.labCommPort.setText(lang.getString("Lang_COM_Port") + ":");

		cpts.labSetLang.setText(lang.getString("Lang_Language") + ":");

		cpts.labRsAddress.setText(lang.getString("Lang_RS485_Address"));

		cpts.butRs485Apply.setText(lang.getString("Lang_Apply"));

		cpts.labSetSampling.setText(lang.getString("Lang_Data_Log_Sampling_Time") + ":");

		cpts.labSetUVL.setText(lang.getString("Lang_Voltage_Upper_Limit_UVL_Setting") + ":");
		cpts.labSetUCL.setText(lang.getString("Lang_Current_Upper_Limit_UCL_Setting") + ":");

		cpts.butSetDefault.setText(lang.getString("Lang_Default"));
		cpts.butSetOK.setText(lang.getString("Lang_OK"));

		if (!app.isRunETP) {
			cpts.labStbDesc.setText("");
		} else {
			// With no cycle count set, the shown cycle is the overall row position divided by the
			// rows per pass, plus one. For integers, 7 and 3 give 7 / 3 + 1 = 3.
			if (etpRunner.runCycleCount == 0) {
				cpts.labStbDesc.setText(
						" " + lang.getString("Lang_Running_Cycle") + ": " + (etpRunner.runAllRowIndex / etpRunner.rowValid + 1));
			} else {
				// versionDevelog is fixed at "V0.0.1" here, so the branch that adds remaining time
				// is the one taken.
				if (versionDevelog.equals("V2.1.6")) {
					cpts.labStbDesc.setText(
							" " + lang.getString("Lang_Running_Cycle") + ": " + etpRunner.currRunCycleIndex + " / " + etpRunner.runCycleCount);
				} else {
					cpts.labStbDesc.setText(
							" " + lang.getString("Lang_Running_Cycle") + ": " + etpRunner.currRunCycleIndex + " / " + etpRunner.runCycleCount
									+ " (" + lang.getString("Lang_Remain") + ": " + etpRunner.getRemainTime() + ")");
				}
			}
		}

		// With no model the field stays blank. Otherwise the display name is looked up in
		// clientModelMap by the model code.
		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": "
				+ (conn.ps.getModel() == null ? " " : app.clientModelMap.get(conn.ps.getModel()) + " "));
		// Voltage always shows one decimal, so 30 shows as 30.0. Current uses the format the power
		// supply reports.
		cpts.labStbMaxV.setText(
				" " + lang.getString("Lang_MaxV") + ": " + new DecimalFormat("0.0").format(conn.ps.getMax().getVolt()) + "V "); // 支持小数位的输出显示
		cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "
				+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getMax().getCurr()) + "A "); // 支持小数位的输出显示
		cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": " + conn.ps.getMachines() + " ");

		// The cast truncates toward zero, so 1499.9 W shows as 1499W.
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) conn.ps.getMaxPower() + "W ");

		cpts.labStbSampl.setText(" " + lang.getString("Lang_Sampling") + ": " + app.getSampling() + "S ");
		cpts.labStbUVL.setText(
				" " + lang.getString("Lang_UVL") + ": " + new DecimalFormat("0.0").format(conn.ps.getUwl().getVolt()) + "V "); // 支持小数位的输出显示
		cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "
				+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr()) + "A "); // 支持小数位的输出显示
		cpts.labStbVer.setText(" " + lang.getString("Lang_Ver") + ": " + version + " ");

		cpts.labMove.setText(" " + lang.getString("Lang_Move") + ": ");
		cpts.labZoom.setText(" " + lang.getString("Lang_Zoom") + ":");
		panUpdateFirmware.butUpdateFirmware.setText(lang.getString("Lang_Update_Firmware"));
		panUpdateFirmware.labLeft[0].setText(lang.getString("Lang_Load_file"));
		panUpdateFirmware.labLeft[1].setText(lang.getString("Lang_Update_process"));
		panUpdateFirmware.labLeft[2].setText(lang.getString("Lang_Update_result"));
		panUpdateFirmware.butLoadFile.setText(lang.getString("Lang_Load_firmware_file"));
		panUpdateFirmware.butStart.setText(lang.getString("Lang_Start_update"));
		panUpdateFirmware.butCancel0.setText(lang.getString("Lang_Cancel"));
		panUpdateFirmware.butCancel1.setText(lang.getString("Lang_Cancel"));

		panUpdateFirmware.panProcess.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		panUpdateFirmware.panResult.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		panUpdateFirmware.labReturn.setText(lang.getString("Lang_OK"));
		panUpdateFirmware.butFinish.setText(lang.getString("Lang_Finish"));

		panUpdateFirmware.chkIsFactoryMode.setText(lang.getString("Lang_Factory_mode"));

		Border bd = BorderFactory.createEtchedBorder();
		if ((conn.ps.getModel() != null)
				&& (conn.ps.getModel().startsWith("SSP-9") || conn.ps.getModel().startsWith("KPS-6"))) {
			panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Setting"),
					TitledBorder.LEFT, TitledBorder.TOP, app.font));
		} else {
			panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd,
					lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		}
		panWFG.panTopRange.setBorder(
				BorderFactory.createTitledBorder(bd, lang.getString("Lang_Range"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopABCSelect.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_ABC_Recalls"),
				TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopTransitTime
				.setBorder(BorderFactory.createTitledBorder(bd, (lang.getString("Lang_Setting_Transit_Time") + " (S)"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panTopRun.setBorder(
				BorderFactory.createTitledBorder(bd, lang.getString("Lang_Run"), TitledBorder.LEFT, TitledBorder.TOP, app.font));
		panWFG.panWFPS.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Wave_form_preview_set"),
				TitledBorder.LEFT, TitledBorder.TOP, app.font));

		// The voltage label always goes in the first row and the time label in the last. Only a
		// three-row table has a current row between them; with two rows the time label lands in
		// row 1.
		panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
		panWFG.tableABC.setValueAt(lang.getString("Lang_Time") + "(S)", (panWFG.tableABC.getRowCount() - 1), 0);
		if (panWFG.tableABC.getRowCount() == 3)
			panWFG.tableABC.setValueAt(lang.getString("Lang_Current") + "(A)", 1, 0);

		panWFG.labRunCycle.setText(lang.getString("Lang_Running_Cycle") + ":");
		panWFG.butRunWfg.setText((app.isRunWFGing) ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
		panWFG.butSetABCSelect.setText(lang.getString("Lang_Apply"));
		panWFG.butSetFuncABC.setText(lang.getString("Lang_Apply"));
		panWFG.butSetRange.setText(lang.getString("Lang_Apply"));
		panWFG.butSetTransitTime.setText(lang.getString("Lang_Apply"));

		panCalibration.tableV.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		panCalibration.tableV.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(V)");
		panCalibration.tableV.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));
		panCalibration.tableC.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		panCalibration.tableC.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(A)");
		panCalibration.tableC.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

		panCalibration.butNext.setText(lang.getString("Lang_Next"));
		panCalibration.butStartCalibration.setText(lang.getString("Lang_Start_calibration"));
		panCalibration.butStartCancel.setText(lang.getString("Lang_Cancel"));
		panCalibration.butCancel.setText(lang.getString("Lang_Cancel"));
		panCalibration.butFinish.setText(lang.getString("Lang_Finish"));
		panCalibration.butPasswdEnter.setText(lang.getString("Lang_Enter_Password"));
		panCalibration.butPasswdChange.setText(lang.getString("Lang_Change_Password"));
		panCalibration.butRecovery.setText(lang.getString("Lang_Recovery_Default"));

		panITP.refreshLanguage();

		panConnectTableEdit.refreshLanguage();
	}

	/**
	 * Writes the file only when the chosen language differs from the DefaultLanguage value held in
	 * mapLang.
	 */
	void saveLangChoose() {
		String key = "DefaultLanguage";
		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key)))
			return;

		// Relative path, resolved against the working directory the program starts in.
		String filePath = "./src/languageConfig.properties";

		Properties prop = new Properties();
		try {
			try (InputStream fis = new FileInputStream(filePath)) {
				// The whole file is loaded before the output stream is opened, because opening a
				// FileOutputStream truncates the file. Loading first keeps the other keys.
				// Properties.store writes a new header, so comments already in the file are not kept.
				prop.load(fis);
			}

			try (OutputStream fos = new FileOutputStream(filePath)) {
				prop.setProperty(key, cmbLanguage.getSelectedItem().toString());
				prop.store(fos, "Update '" + key + "' value");
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), app.name, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Enables the preset Set button only when the selected preset row is within the supply's
	 * limits.
	 */
	private void setBut_SetEnabled_butMSet() {
		// 10 marks "no preset selected". Any value of 3 or more skips the table read and disables
		// the button.
		int row = 10;
		if (cpts.rbtSetM1.isSelected()) {
			row = 0;
		} else if (cpts.rbtSetM2.isSelected()) {
			row = 1;
		} else if (cpts.rbtSetM3.isSelected()) {
			row = 2;
		}
		if (row < 3) {
			float v = func.getFloat(tableIPM.getValueAt(row, 1).toString());
			float c = func.getFloat(tableIPM.getValueAt(row, 2).toString());
			// Voltage must be strictly above the minimum and at most the UVL. Current must be
			// above zero and at most the UCL. Their product must fit within max power: 30 V x 5 A
			// = 150 W needs getMaxPower() of at least 150.
			cpts.butMSet.setEnabled(v > conn.ps.getMin().getVolt() && v <= conn.ps.getUwl().getVolt()
					&& c > 0 && c <= conn.ps.getUwl().getCurr()
					&& (v * c) <= conn.ps.getMaxPower());
		} else // row = 10: no preset selected
			cpts.butMSet.setEnabled(false);
	}

    public void refreshButsEnable(boolean isRunning, int runType) { //runType {0:WFC, 1:ITP, 2:ETP}
        cpts.butSetVCO.setEnabled(!isRunning);
        cpts.butMSet.setEnabled(!isRunning);
        cpts.butMRead.setEnabled(!isRunning);
        cpts.butEClear.setEnabled(!isRunning);
        cpts.butSetOK.setEnabled(!isRunning);
        cpts.txtCycleE.setEditable(!isRunning);

        panWFG.butRunWfg.setEnabled(!isRunning);
        runButEnable.refreshERunEnable();
        panITP.butRun.setEnabled(!isRunning);
        panITP.butRead.setEnabled(!isRunning);
        panITP.butSave.setEnabled(!isRunning);
        // These two panels may be null, so they are checked before use.
        if (panUpdateFirmware != null) {
            panUpdateFirmware.setButUpdateFirmwareEnabled(!isRunning);
        }
        if (panCalibration != null) {
            panCalibration.butPasswdEnter.setEnabled(!isRunning);
        }

        panWFG.butSetFuncABC.setEnabled(!isRunning);
        panWFG.butSetRange.setEnabled(!isRunning);
        panWFG.butSetABCSelect.setEnabled(!isRunning);
        panWFG.butSetTransitTime.setEnabled(!isRunning);
        panWFG.tableABC.setEnabled(!isRunning);
        panWFG.tableTime.setEnabled(!isRunning);
        panWFG.rbut16.setEnabled(!isRunning);
        panWFG.rbut27.setEnabled(!isRunning);
        panWFG.rbut36.setEnabled(!isRunning);
        panWFG.rbutA.setEnabled(!isRunning);
        panWFG.rbutB.setEnabled(!isRunning);
        panWFG.rbutC.setEnabled(!isRunning);
        panWFG.cmbRunWfg.setEnabled(!isRunning);
        panWFG.labRunCycle.setEnabled(!isRunning);
        panWFG.txtRunCycle.setEnabled(!isRunning);

        // This must come after the blanket disable above, so only the active run's button stays
        // live and can act as Stop. Any runType other than 0, 1 or 2 leaves every run button
        // disabled.
        if (runType == 0) {
            panWFG.butRunWfg.setEnabled(true);
            panWFG.butRunWfg.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        } else if (runType == 1) {
            panITP.butRun.setEnabled(true);
            panITP.butRun.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        } else if (runType == 2) {
            cpts.butERun.setEnabled(true);
            cpts.butERun.setText(lang.getString(isRunning ? "Lang_Stop" : "Lang_Run"));
        }
    }

    public void setStatusBarMessage(String msg) {
        cpts.labStbDesc.setText(msg);
    }

    private void setSliMove() { //zoom set slider maximums
        int ts, te, max, td, val;
        int arrSize;
        ts = logBox.RowStart;
        te = logBox.RowEnd;
        if (cpts.rbtNow.isSelected()) {
            arrSize = logN.arr.size();  //資料集合大小
        } else {
            arrSize = logO.arr.size();
        }

        // Half the visible span is held back so the last window still shows data. Example: rows
        // 0..30 and 100 samples give max 85, td 3, rounded up to 87, so a slider maximum of 30 and
        // a value of 30.
        max = arrSize - ((te - ts) / 2);
        if (max <= 0) {
            cpts.sliMove.setMaximum(0);
            cpts.sliMove.setValue(0);
        } else {
            // When the view starts at row 0 and all samples fit within RowEnd, nothing can scroll,
            // so the slider is zeroed.
            if (ts != 0 || arrSize > te)
            {
                td = (te - ts) / 10;
                // Spans under 10 rows would make td 0 and the modulo below would divide by zero.
                if (td == 0) {
                    td = 1;
                }
                for (; max % td != 0; max++) {
                }
                max = max / td + 1;
                // The slider runs inverted: row 0 sits at the slider maximum.
                val = max - ts / td;
                cpts.sliMove.setMaximum(max);
                cpts.sliMove.setValue(val);
            } else {
                cpts.sliMove.setMaximum(0);
                cpts.sliMove.setValue(0);
            }
        }
        app.isZooming = false;
        panLog.repaint();
    }

    boolean isShowTabIdxName(String tabIdxName) {

        // Tabs are matched by component name, not by their localized titles.
        for (int i = 0; i < panTab.getTabCount(); i++) {
            if (panTab.getComponent(i).getName().equals(tabIdxName)) {
                return true;
            }
        }
        return false;
    }

    void insertTabByName(String name) {
        if (isShowTabIdxName(name)) {
            return;
        }

        if (name.equals("WFG")) {
            panTab.insertTab((lang.getString("Lang_Wave_Form_Generator")), null, panWFG, null, 0);
        } else if (name.equals("ITP")) {
            panTab.insertTab((lang.getString("Lang_Internal_Timed_Program")), null, panITP, null, 0);
        } else if (name.equals("IPM")) {
            // IPM goes just before the LOG tab. Without a LOG tab nothing is inserted.
            for (int i = 0; i < panTab.getTabCount(); i++) {
                if (panTab.getComponentAt(i).getName().equals("LOG")) {
                    panTab.insertTab((lang.getString("Lang_Internal_Preset_Memory")), null, ipm, null, i);
                    return;
                }
            }
        } else if (name.equals("CAL")) {
            panTab.insertTab((lang.getString("Lang_Calibration")), null, panCalibration, null, panTab.getTabCount());
        } else if (name.equals("CMD")) {
            if (version == versionDevelog) {
                panTab.insertTab("Command Test", null, panCmdTest, null, panTab.getTabCount());
                panTab.setSelectedIndex(panTab.getTabCount() - 1);
            }
        }
    }

    void removeTabByName(String name) {
        // Only the first tab with a matching name is removed.
        for (int i = 0; i < panTab.getTabCount(); i++) {
            if (panTab.getComponent(i).getName().equals(name)) {
                panTab.remove(panTab.getComponent(i));
                return;
            }
        }
    }

    void initLogN() {
        app.setSampling(cpts.sliSampling.getValue());
        logN.arr.clear();
        // Start time and start date come from two separate Date objects, so they can differ
        // slightly.
        logN.startTime = (new Date()).getTime();
        logN.startDateTime = new Date();
        logN.index = 0;
    }

    void setLeftTabIndexPageIO() {
        String panName = panTab.getSelectedComponent().getName();
        panOIToolBar.setVisible(panName.equals("WFG") || panName.equals("ITP") || panName.equals("ETP") || panName.equals("IPM") || panName.equals("LOG"));
        // The table/log area is shown only together with the toolbar.
        panTableLog.setVisible(panOIToolBar.isVisible());
        // The card is switched only while connected. Card names match the tab component names.
        if (app.ConnectOK == true)
        {
            cardLayoutTableLog.show(panTableLog, panName);
        }
    }

    class LogBox {
        float ColWidth;
        float RowHeight;    // Height of one data grid in calculator
        int x1;
        int x2;
        int y1;
        int y2;
        int LineCols;
        int LineRows;
        int Width;
        int Height;

        int currMax;
        int currMin;
        int voltMax;
        int voltMin;
        int powerMax;
        int powerMin;
        int AhMax;
        int AhMin;
        int RowStart = 0;
        int RowEnd = 30;

        void initVCP_MaxMin(LOG log) {
            float vSinMax = 0;
            float vSinMin = 100;
            float cSinMax = 0;
            float cSinMin = 100;
            float wSinMax = 0;
            float wSinMin = 1000;
            for (int i = 0; i < log.arr.size(); i++) {
                // Null samples are skipped and do not affect the bounds.
                if (log.arr.get(i) != null) {
                    if (log.arr.get(i).getVolt() > vSinMax) {
                        vSinMax = log.arr.get(i).getVolt();
                    }
                    if (log.arr.get(i).getVolt() < vSinMin) {
                        vSinMin = log.arr.get(i).getVolt();
                    }
                    if (log.arr.get(i).getCurr() > cSinMax) {
                        cSinMax = log.arr.get(i).getCurr();
                    }
                    if (log.arr.get(i).getCurr() < cSinMin) {
                        cSinMin = log.arr.get(i).getCurr();
                    }
                    float SinW = log.arr.get(i).getVolt() * log.arr.get(i).getCurr();
                    if (SinW > wSinMax) {
                        wSinMax = SinW;
                    }
                    if (SinW < wSinMin) {
                        wSinMin = SinW;
                    }
                }
            }
            // An empty log, or one whose voltages are never above 0, falls back to fixed default
            // scales.
            if (vSinMax > 0) {
                voltMax = (int) vSinMax + 1;
                voltMin = (int) vSinMin - 1;
                if (voltMin < 0) {
                    voltMin = 0;
                }
                // Volt, current and power spans are kept even. Example: readings 11.8..12.3 give
                // 10..13, a span of 3, which becomes 10..14.
                if (((voltMax - voltMin) % 2) != 0) {
                    voltMax++;
                }

                currMax = (int) (cSinMax) + 1;
                currMin = (int) cSinMin - 1;
                if (currMin < 0) {
                    currMin = 0;
                }
                if (((currMax - currMin) % 2) != 0) {
                    currMax++;
                }

                // Peak power gets 10% plus 2 of headroom above the largest reading.
                powerMax = (int) (wSinMax * 1.1) + 2;
                powerMin = (int) wSinMin - 1;
                if (powerMin < 0) {
                    powerMin = 0;
                }
                if (((powerMax - powerMin) % 2) != 0) {
                    powerMax++;
                }
            } else {
                voltMax = 20 / 10;
                voltMin = 0;
                currMax = 2;
                currMin = 0;
                powerMax = 40 / 10;
                powerMin = 0;
            }
        }

        void setBox(int pageWidth, int pageHeight) {
            // With one table row or none, the earlier geometry is kept unchanged.
            if (tableETP.getRowCount() <= 1) {
                return;
            }
            x1 = 70;
            x2 = pageWidth - 110;
            y2 = pageHeight - 80;
            Width = x2 - x1;
            y1 = 80;
            Height = y2 - y1;

            // RowStart and RowEnd are both inclusive, so the default 0..30 gives 31 grid lines and
            // 30 column gaps. RowEnd must exceed RowStart for ColWidth to be finite.
            LineCols = (RowEnd - RowStart + 1);
            ColWidth = (float) Width / (LineCols - 1);
            RowHeight = (float) Height / LineRows;
        }
    }

	class PrintContent_LOG implements Printable {
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// Only page index 0 is printed; returning NO_SUCH_PAGE for any later index ends the
			// job after a single page.
			if (pageIndex<=0) {
				// The log that is printed follows the radio buttons: logN when rbtNow is selected,
				// otherwise logO.
				if (cpts.rbtNow.isSelected()) {
					print_LOG(graphics, logN, app.PrintPageWidth, app.PrintPageHeight, true);
				}
				else {
					print_LOG(graphics, logO, app.PrintPageWidth, app.PrintPageHeight, true);
				}
			}
			else {
				return Printable.NO_SUCH_PAGE;
			}
			return Printable.PAGE_EXISTS;
		}
	}

	class PrintContent_WFG implements Printable {
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if (pageIndex<=0)  {
				print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
			}
			else {
				return Printable.NO_SUCH_PAGE;
			}
			return Printable.PAGE_EXISTS;
		}
	}

	class PrintContent_EI implements Printable {
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if (pageIndex<=0)  {
				print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
			}
			else {
				return Printable.NO_SUCH_PAGE;
			}
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * One listener serves every control; the branch is chosen by comparing the event source by
	 * identity, so a control that is not matched here is silently ignored.
	 */
	class ButActionListener implements ActionListener {	
		@Override
		public void actionPerformed(ActionEvent event) {
			// Action about Cpts
			if (event.getSource() == cpts.butSetVCO) {
				app.runCmdSetVCO = true;
				// Models whose name ends in "8080" skip the ABC selection; all others select 3
				// before the set.
				if (!conn.ps.getModel().endsWith("8080"))
					pssetABCSelected(3);
			}
			
			else if (event.getSource() == cpts.butSave) {
				// The default name is the selected tab's name plus an English-locale timestamp, in
				// the form "<tab>-MMM.dd.yyyy-hh.mm.ss.csv".
				String fileName = panTab.getSelectedComponent().getName() + "-"
						+ new SimpleDateFormat("MMM.dd.yyyy-hh.mm.ss", Locale.ENGLISH).format(new Date())
						+ ".csv";
				FileDialog dia = new FileDialog(new Frame());
				dia.setFile(fileName);
				dia.setMode(FileDialog.SAVE);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					fileName = dia.getFile();
					fileName = fileName.trim();
					// A trailing dot is dropped before the extension check, so "data." becomes
					// "data" and then "data.csv".
					if (fileName.substring(fileName.length() - 1).equals("."))
						fileName = fileName.substring(0, fileName.length() - 1);
					if (!fileName.endsWith(".csv"))
						fileName += ".csv";
					dia.setFile(fileName);
					
					// Only the LOG tab passes a log to fileSave; every other tab passes null.
					if (panTab.getSelectedComponent().getName().equals("LOG")) {
						if (cpts.rbtNow.isSelected())
							fileSave(dia.getDirectory() + dia.getFile(), logN);
						else
							fileSave(dia.getDirectory() + dia.getFile(), logO);
					}
					else
						fileSave(dia.getDirectory() + dia.getFile(), null);
				}
			}
			
			else if (event.getSource() == cpts.butOpen) {
				FileDialog dia = new FileDialog(new Frame(), "Open", FileDialog.LOAD);
				dia.setMode(FileDialog.LOAD);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					if (panTab.getSelectedComponent().getName().equals("WFG") || panTab.getSelectedComponent().getName().equals("ITP") || panTab.getSelectedComponent().getName().equals("ETP") || panTab.getSelectedComponent().getName().equals("IPM"))
						fileOpen(dia.getDirectory() + dia.getFile(), null);
					else if (panTab.getSelectedComponent().getName().equals("LOG")) {
						// A loaded log always goes into logO, so opening a file never overwrites
						// the live log in logN.
						fileOpen(dia.getDirectory() + dia.getFile(), logO);
						logBox.initVCP_MaxMin(logO);
						// The view is reset to rows 0 to 30 at zoom 16 so that a newly loaded log
						// starts at its beginning.
						logBox.RowStart = 0;
						logBox.RowEnd = 30;
						cpts.sliZoom.setValue(16);
						panLog.repaint();
					}
				}
				panLog.repaint();
			}
			
			else if (event.getSource() == cpts.butPrint) {
				if (panTab.getSelectedComponent().getName().equals("ITP") || panTab.getSelectedComponent().getName().equals("ETP") || panTab.getSelectedComponent().getName().equals("IPM")) {
					PrintContent_EI p = new PrintContent_EI();
				    PrinterJob printerJob = PrinterJob.getPrinterJob();
				    if (printerJob.printDialog()) {
						PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						// The landscape page size is stored in app before print() runs, because
						// the print_* methods read their width and height from app rather than
						// from the PageFormat.
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							// The area is given in inches on the sheet as it stands in portrait, so the
							// landscape page size, in points (1/72 inch), goes in height first.
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageHeight / 72f, app.PrintPageWidth / 72f, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
							// a spooler failure comes as a PrinterIOException whose text is in its cause
							JOptionPane.showMessageDialog(FrmPSCS.this, e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), lang.getString("Lang_Print"), JOptionPane.ERROR_MESSAGE);
						}
				    }
				}
				else if (panTab.getSelectedComponent().getName().equals("WFG") || panTab.getSelectedComponent().getName().equals("LOG")) {
					Printable p = null;
					if (panTab.getSelectedComponent().getName().equals("WFG"))
						p = new PrintContent_WFG();
					else if (panTab.getSelectedComponent().getName().equals("LOG"))
						p = new PrintContent_LOG();
					
				    PrinterJob printerJob = PrinterJob.getPrinterJob();
				    if (printerJob.printDialog()) {
						PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							// The area is given in inches on the sheet as it stands in portrait, so the
							// landscape page size, in points (1/72 inch), goes in height first.
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageHeight / 72f, app.PrintPageWidth / 72f, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
							// a spooler failure comes as a PrinterIOException whose text is in its cause
							JOptionPane.showMessageDialog(FrmPSCS.this, e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), lang.getString("Lang_Print"), JOptionPane.ERROR_MESSAGE);
						}
				    }
				}
			}
			
			else if (event.getSource() == cpts.rbtNow || event.getSource() == cpts.rbtLog) {
				if (cpts.rbtNow.isSelected()) {
					logBox.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				}
				else {
					logBox.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			}
			
			else if (event.getSource() == cpts.butERun) {
				// The same button both stops and starts; the cycle index is reset to 0 so that a
				// new run always begins at the first step.
				if (app.isRunETP) {
					etpRunner.runStop(false);
					app.runCmdSetVC_old = true;
				}
				else {
					if (!conn.ps.getModel().endsWith("8080"))
						pssetABCSelected(3);
					etpRunner.currRunCycleIndex = 0;
					etpRunner.runStart();
				}
			}
			else if (event.getSource() == cpts.butEClear) {
				// Rows 0 to 19 are reset, so the table must have at least 20 rows.
				for (int i=0; i<20; i++) {
					tableETP.setValueAt(0f, i, 1);
					tableETP.setValueAt(0f, i, 2);
					tableETP.setValueAt("0:00:00", i, 3);
					tableETP.setValueAt(true, i, 4);
				}
				cpts.txtDescE.setText("");
				runButEnable.setRunETP(false);
			}
			
			//ipm
			else if (event.getSource() == cpts.butMSet) {
				app.runCmdSetM = true;		
			}
			
			else if (event.getSource() == cpts.butMRead) {
				app.runCmdReadM = true;
			}
			
			else if (event.getSource() == cpts.butMClear) {
				tableIPM_dtm.setValueAt(0f, 0, 1);
				tableIPM_dtm.setValueAt(0f, 0, 2);
				tableIPM_dtm.setValueAt(0f, 1, 1);
				tableIPM_dtm.setValueAt(0f, 1, 2);
				tableIPM_dtm.setValueAt(0f, 2, 1);
				tableIPM_dtm.setValueAt(0f, 2, 2);
				cpts.txtDescM.setText("");
				cpts.butMSet.setEnabled(false);
			}
			
			// language
			else if (event.getSource() == cmbLanguage) {
				// mapLang maps the shown language name to a bundle base name; the texts are
				// refreshed before the choice is saved.
				lang = ResourceBundle.getBundle(mapLang.get(cmbLanguage.getSelectedItem().toString()));
				refreshLanguage();
				saveLangChoose();
			} 
			//connect
			else if (event.getSource() == cmbCommPort) {
				// The connection is marked as not OK before the port changes, and the new-port
				// flag is raised only afterwards.
				app.ConnectOK = false;
				conn.setCommPort(cmbCommPort.getSelectedItem().toString());
				app.setRunNewPort(true);
			} 
			//setting
			else if (event.getSource() == cpts.butSetDefault) {
				cpts.sliSampling.setValue(3);
				try {
					cpts.sliUVL.setValue(cpts.sliUVL.getMaximum());
					cpts.sliUCL.setValue(cpts.sliUCL.getMaximum());
				} catch (NullPointerException e) {}
			}
			
			else if (event.getSource() == cpts.butSetOK) {
				// For KPS models, the entered limits must be at least every voltage and current in
				// WFG rows 0 and 1 (from column 1), in every ITP row, and in the present setting.
				if (conn.ps.getModel().startsWith("KPS"))  {
					float sv = func.getFloat( cpts.txtUVL.getText() );
					float sc = func.getFloat( cpts.txtUCL.getText() );
					boolean isCheckOKV = true;
					boolean isCheckOKC = true;
					for (int column = 1; column < panWFG.tableABC.getColumnCount(); column++) {
						float v, c; 
						v = func.getFloat( panWFG.tableABC.getValueAt(0, column) );
						c = func.getFloat( panWFG.tableABC.getValueAt(1, column) );
						// A voltage failure breaks the scan before the current in that column is
						// checked, and when both fail only the voltage warning is shown.
						if ( sv < v ) {
							isCheckOKV = false;
							break;
						}
						else if( sc < c ) {
							isCheckOKC = false;
							break;
						}
					}
					
					// Check Internal Timed Program
					if( isCheckOKV && isCheckOKC ) {
						for (int row = 0; row < panITP.table.getRowCount(); row++) {
							float v, c; 
							v = func.getFloat( panITP.table.getValueAt(row, 1) );
							c = func.getFloat( panITP.table.getValueAt(row, 2) );
							if ( sv < v ) {
								isCheckOKV = false;
								break;
							}
							else if( sc < c ) {
								isCheckOKC = false;
								break;
							}
						}
					}
					
					//check current voltage and current settings
					if ( sv < conn.ps.getSetting().getVolt() )
						isCheckOKV = false;

					if ( sc < conn.ps.getSetting().getCurr() )
						isCheckOKC = false;
					
					if ( !isCheckOKV ) {
						JOptionPane.showMessageDialog(null, lang.getString("Lang_Set_UVL_Warning_Content"), lang.getString("Lang_Set_UVL_Warning_Title"), JOptionPane.WARNING_MESSAGE);
						// The slider goes back to the device's limit scaled by the format setting,
						// truncated to an int; for example, 12.5 V at a factor of 100 gives 1250.
						cpts.sliUVL.setValue((int) (conn.ps.getUwl().getVolt() * conn.ps.getVoltFormatSetting()));
						// Returning here keeps runCmdUWL unset, so rejected limits are never sent.
						return;
					}
					else if ( !isCheckOKC ) {
						JOptionPane.showMessageDialog(null, lang.getString("Lang_Set_UCL_Warning_Content"), lang.getString("Lang_Set_UCL_Warning_Title"), JOptionPane.WARNING_MESSAGE);
						cpts.sliUCL.setValue((int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatSetting()));
						return;
					}
				}
				
				// The limits are flagged for sending even if the user declines the sampling change
				// below; only initLogN depends on the answer.
				app.runCmdUWL = true;
				if (app.getSampling() != cpts.sliSampling.getValue()) {						
					String ms = lang.getString("Lang_To_change_sampling_time_NOW") + "\n" + lang.getString("Lang_Will_erase_existing_sampled_data") + "\n\n" + lang.getString("Lang_Are_you_sure_you_want_to_do_it") + "\n\n";
					if (JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						initLogN();
				}					
			} 
			else if (event.getSource() == cpts.rbtSetM1 || event.getSource() == cpts.rbtSetM2 || event.getSource() == cpts.rbtSetM3) {
				setBut_SetEnabled_butMSet();
			}
			else if (event.getSource() == butMoveL) {
				// The step is bounded by the slider range, but setSliMove runs even when the
				// slider is already at its bound.
				if (cpts.sliMove.getValue() > cpts.sliMove.getMinimum())
					cpts.sliMove.setValue(cpts.sliMove.getValue() - 1);
				setSliMove();
			} else if (event.getSource() == butMoveR) {
				if (cpts.sliMove.getValue() < cpts.sliMove.getMaximum())
					cpts.sliMove.setValue(cpts.sliMove.getValue() + 1);
				setSliMove();
			} else if (event.getSource() == butZoomL) {
				if (cpts.sliZoom.getValue() > cpts.sliZoom.getMinimum())
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() - 1);
			} else if (event.getSource() == butZoomR) {
				if (cpts.sliZoom.getValue() < cpts.sliZoom.getMaximum())
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() + 1);
			} 
			
			//connect name
			else if (event.getSource() == cmbConnectName) {
				// While autoLoad is set, selection events are ignored entirely.
				if (cmbConnectName.autoLoad)
					return;
				lcd.setData(null);
				// SDP-3 models are sent "SYST:LOC" only while still connected, before ConnectOK is
				// cleared.
				if (app.ConnectOK && conn.ps.getModel().startsWith("SDP-3"))
					conn.send("SYST:LOC");
				app.ConnectOK = false;
				app.currConnectInfo = cmbConnectName.getCurrBeanConnectInfo();
				rw.setCONNECTNAME(cmbConnectName.getSelectedItem().toString());
				if (app.currConnectInfo != null && conn != null) {
					// Auto access stays off while the old connection is closed and the new type is
					// set, and it is switched back on afterwards.
					app.isRunnerAutoAccess = false;
					try { Thread.sleep(500); } catch (InterruptedException e1) {}
					conn.close();
					try { Thread.sleep(200); } catch (InterruptedException e1) {}
					closeConnection();		
					conn.setConnectionType(app.currConnectInfo);
					app.isRunnerAutoAccess = true;
				}
				app.setRunNewPort(true);
			} 
			
			else if (event.getSource() == butEditConnect) {
				panConnectTableEdit.setVisible(!panConnectTableEdit.isVisible());
				if (panConnectTableEdit.isVisible() && cmbConnectName.getSelectedItem() != null) {
					for (int row = 0; row < panConnectTableEdit.table.getRowCount(); row++) {
						String connName = (String) panConnectTableEdit.table.getValueAt(row, 0);
						// Only the first row whose name matches the selected connection is
						// selected.
						if (connName != null && connName.equals(cmbConnectName.getSelectedItem().toString())) {
							panConnectTableEdit.table.getSelectionModel().setSelectionInterval(row, row);
							panConnectTableEdit.table.changeSelection(row, 0, false, true);
							break;
						}
					}
				}
			}
			//windows multiple
			else if (event.getSource() == butSingle || event.getSource() == butMultiple) {
				showWindowsMultiple(event.getSource() == butMultiple);
			}
		}
	}

	class MyChangeListener implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent arg0) {
			if(arg0.getSource()==cpts.sliVolt){
				// The text is left alone while txtSetV has focus, so the slider does not overwrite
				// what is being typed.
				if(app.getFocus().equals("txtSetV")==false){
					// The slider holds an integer scaled by the format setting. With a factor of
					// 100, 1250 becomes 12.5.
					float volt = (float)((JSlider)arg0.getSource()).getValue()/conn.ps.getVoltFormatSetting();
					volt =func.getAndCheckVolt(conn.ps.getModel(),volt);
					cpts.txtSetV.setText(conn.ps.getDecimalFormat(conn.ps.getVoltFormatSetting()).format(volt));
				}
			}else if(arg0.getSource()==cpts.sliCurr){
				if(app.getFocus().equals("txtSetC")==false){
					float curr = (float)((JSlider)arg0.getSource()).getValue()/conn.ps.getCurrFormatSetting();
					cpts.txtSetC.setText(conn.ps.getDecimalFormat(conn.ps.getCurrFormatSetting()).format(curr));
				}
			}else if(arg0.getSource()==cpts.sliCycle){
				int val=0;
				if(cpts.txtCycleE.getText().length()>0){
					val = func.getInt(cpts.txtCycleE.getText());
				}
				// The field is rewritten only when it differs from the slider, so an equal value
				// leaves it untouched.
				if(val!=((JSlider)arg0.getSource()).getValue()){
					cpts.txtCycleE.setText(((JSlider)arg0.getSource()).getValue()+"");
				}
			}else if(arg0.getSource()==cpts.txtCycleE){
				// nothing to do for the cycle text field
			}else if(arg0.getSource()==panTab){
				setLeftTabIndexPageIO();
			}else if(arg0.getSource()==cpts.sliSampling){
				cpts.txtSampling.setText(new StringBuilder( String.valueOf(((JSlider)arg0.getSource()).getValue( ))).append("S").toString( ));
			}else if(arg0.getSource()==sliCell){
				if(panTab.getSelectedComponent().getName().equals("ETP") &&
						app.isRunETP==false){
					int i = tableETP.getSelectedColumn();
					if(i==1) {
						tableETP.setValueAt((float)sliCell.getValue()/conn.ps.getVoltFormatDisplay(),tableETP.getSelectedRow(),tableETP.getSelectedColumn());
					}
					else if(i==2) {
						tableETP.setValueAt((float)sliCell.getValue()/conn.ps.getCurrFormatDisplay(),tableETP.getSelectedRow(),tableETP.getSelectedColumn());
					}
					else if(i==3){
						int val=0;
						if(sliCell.getValue() >runTime.length-1 ) {
							val = runTime[runTime.length-1];
						}else{
							val = runTime[ sliCell.getValue() ];
						}
						// Seconds become h:mm:ss, so 3725 shows as 1:02:05.
						int h = val/3600;
						int m = (val - h*3600)/60;
						int s = val - h*3600 - m*60;
						tableETP.setValueAt(h+":"+  String.format("%02d",m)  +":"+ String.format("%02d",s),tableETP.getSelectedRow(),tableETP.getSelectedColumn());
					}
				}else if(panTab.getSelectedComponent().getName().equals("IPM")) {
					int i = tableIPM.getSelectedColumn();
					if(i==1) {
						tableIPM.setValueAt((float)sliCell.getValue()/conn.ps.getVoltFormatDisplay(),tableIPM.getSelectedRow(),tableIPM.getSelectedColumn());
					}
					else if(i==2) {
						tableIPM.setValueAt((float)sliCell.getValue()/conn.ps.getCurrFormatDisplay(),tableIPM.getSelectedRow(),tableIPM.getSelectedColumn());
					}else{
						tableIPM.setValueAt((float)sliCell.getValue(),tableIPM.getSelectedRow(),tableIPM.getSelectedColumn());
					}
				}

			}else if(arg0.getSource()==cpts.sliUVL){
				float v =  (float)((JSlider)arg0.getSource()).getValue()/conn.ps.getVoltFormatSetting();
				cpts.txtUVL.setText(conn.ps.getDecimalFormat(conn.ps.getVoltFormatSetting()).format(v) + "V");
			}else if(arg0.getSource()==cpts.sliUCL){
				float f1 = (float)((JSlider)arg0.getSource()).getValue()/conn.ps.getCurrFormatSetting();
				cpts.txtUCL.setText (conn.ps.getDecimalFormat(conn.ps.getCurrFormatSetting()).format(f1) + "A");
			}else if(arg0.getSource()==cpts.sliMove){
				if(app.isZooming==false){
					int ts = logBox.RowStart;
					int te = logBox.RowEnd;
					int tl = te - ts;
					// Each slider step moves a tenth of the window width, never less than one row.
					int td = (te - ts) / 10;
					if (td < 1) {
						td = 1;
					}
					// The slider is reversed, so its maximum shows row 0. With td 10 and the value
					// 3 below the maximum, the window starts at row 30.
					ts = (cpts.sliMove.getMaximum() - cpts.sliMove.getValue()) * td;
					te = ts + tl;
					logBox.RowStart = ts;
					logBox.RowEnd = te;
					panLog.repaint();
				}
			}else if(arg0.getSource()==cpts.sliZoom){		
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = logBox.RowStart;
				int te = logBox.RowEnd;
				// The window grows or shrinks by half the length change at each end. A window of
				// 100..200 zoomed to 300 rows becomes 0..300. An odd difference loses one row to
				// integer division.
				int a = (toLen - (te - ts)) /2 ;
				int arrSize;
				if(cpts.rbtNow.isSelected()){
					arrSize = logN.arr.size();
				}else{
					arrSize = logO.arr.size();
				}
				
				ts = ts-a;
				te = te+a;
				// A start below zero shifts the window right, keeping its width.
				if(ts<0){
					te = te-ts;
					ts = 0;
				}
				// A log shorter than the window anchors it at row 0. The end is not clipped to
				// arrSize.
				if(arrSize <te - ts){
					te = te-ts;
					ts = 0;
				}
					
				logBox.RowStart = ts;
				logBox.RowEnd = te;
				// This is set before setSliMove() so the slider change it causes is not taken as a
				// move.
				app.isZooming = true;
				setSliMove();
			}else if(arg0.getSource()==spnHMS){
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();
				if(doubleClickRow==r && doubleClickCol == c){
					String str1 = "";
					Date date1 = (Date)spnHMS.getValue();
					int h = date1.getHours();
					if(h>9){
						// hours above 9 wrap: from 0 go to the maximum, otherwise back to zero
						if(hourLast==0){
							str1 = "0:00:00";
						}else{
							str1 = "9:59:59";
						}
					}else{
						str1 = timeFormat.format(date1);
						// A formatted "12:00:00" is taken as zero run time.
						if(str1.equals("12:00:00")){
							str1="0:00:00";
						}
					}
					tableETP.setValueAt(str1, r, c); 
					Date date2=null;
					try {
						date2 = timeFormat.parse(str1);
						
					} catch (ParseException e) {}
					sdmHMS.setValue(date2);	
					// Every str1 here has a one-digit hour, so the first character is the whole
					// hour.
					hourLast = func.getInt(str1.substring(0,1));
				}
				
			}
		}
	}

	class CellRendererETP extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		Color colorB1=new Color(242,242,242);
		Color colorB2 = new Color(229,229,229);
		Color colorFore=null;
		Color colorGreen= new Color(0,127,0);
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			boolean isRunRow=false;
			if(app.isRunETP){
				// runAllRowIndex counts rows run across all cycles, and the row before currRunRow
				// is highlighted. With rowValid 5, index 7 highlights row 1, and index 10
				// (remainder 0) highlights the last valid row, 4. Index 0 highlights nothing.
				int currRunRow = etpRunner.runAllRowIndex % etpRunner.rowValid;
				if( row == etpRunner.rowValid - 1   && currRunRow == 0  && 
						etpRunner.runAllRowIndex >0 ) {
					isRunRow = true;
				}else if(  row == currRunRow  - 1 && etpRunner.runAllRowIndex >0   ){
					isRunRow = true;
				}
			}
			// The last column must hold a Boolean, and it is drawn as a centred check box.
			if (column == table.getColumnCount()-1){
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setSelected((Boolean)value);
				if(isRunRow ){
					cpt.setBackground(app.colorTableSelectBackGround);
				}else{
					cpt.setBackground(row%2==1?	new Color(242,242,242):Color.WHITE);
				}
				return cpt;
			}		
			// rows from the first one with a zero run time on are inactive
			int inactiveRow=20;
			for(int r=0;r<table.getRowCount();r++){
				if(table.getValueAt(r,3).toString().equals("0:00:00")  	 ){
					inactiveRow = r;
					break;
				}
			}
			
			colorFore = 	colorGreen;
			float flo1 = 0;
			float flo2 = 0;
			if(row >= inactiveRow){
				colorFore = 	Color.BLACK;
				if(column == 1 || column == 2 ) {
					flo1 = func.getFloat(value.toString());
				}
			}else{
				if(column == 1 ) {
					flo1 = func.getFloat(value.toString());
					if(flo1<conn.ps.getMin().getVolt() || flo1>conn.ps.getUwl().getVolt()) {
						colorFore = 	Color.RED;
					}else{
						//檢查功率是否超出
						flo2 = func.getFloat(table.getValueAt(row, 2).toString());
						// Power is checked as volts times amps of the same row against
						// getMaxPower().
						if(flo1*flo2 > conn.ps.getMaxPower()){
							colorFore = 	Color.RED;
						}
					}
				}else if(column == 2) {
					flo1 = func.getFloat(value.toString());
					if(flo1>conn.ps.getUwl().getCurr()) {
						colorFore = 	Color.RED;
					}else{
						//檢查功率是否超出
						flo2 = func.getFloat(table.getValueAt(row, 1).toString());
						if(flo1*flo2 > conn.ps.getMaxPower()){
							colorFore = 	Color.RED;
						}
					}						
				}	
			}

						
			
			if(isRunRow ){
				setBackground (app.colorTableSelectBackGround);
			}else {
				if (column == 0) {
					setBackground(row%2==1?	colorB2:colorB1);	
				}else{
					setBackground(row%2==1?	colorB1:Color.WHITE);
				}
			}
			
			if (column > 0) {
				setForeground(colorFore);
			}
			
			if (column == 0) {
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			
			// Columns 1 and 2 are redrawn from the parsed value so they always use the setting
			// format.
			if (column == 1 ) {
				value = conn.ps.getDecimalFormat(conn.ps.getVoltFormatSetting()).format(flo1);
			}
			
			if (column == 2 ) {
				value = conn.ps.getDecimalFormat(conn.ps.getCurrFormatSetting()).format(flo1);
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class ColumnRendererIPM extends DefaultTableCellRenderer {
		float flo1;
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (column == 0) {
				int currRow = table.getSelectedRow();
				if (currRow >= 0 && table.getSelectedColumn() == 0) {

					cpts.rbtSetM1.setSelected(currRow==0);
					cpts.rbtSetM2.setSelected(currRow==1);
					cpts.rbtSetM3.setSelected(currRow==2);
					
					setBut_SetEnabled_butMSet();		
				}
				// In column 0 the table value must itself be a Component.
				return (java.awt.Component) value;
			}
			float v = 0;
			float c = 0;
			v =  func.getFloat(table.getValueAt(row, 1).toString());
			c =  func.getFloat(table.getValueAt(row, 2).toString());
			String valueNew = conn.ps.getDecimalFormat(column==1?conn.ps.getVoltFormatDisplay():conn.ps.getCurrFormatDisplay()).format(column==1?v:c);
			
			// A row breaking any limit, power included, turns every cell red. Otherwise a positive
			// value is green and zero is black.
			if (!(v >= conn.ps.getMin().getVolt() && v <= conn.ps.getUwl().getVolt() &&
				c >= 0 && c <= conn.ps.getUwl().getCurr() &&
				v * c <= conn.ps.getMaxPower())   ) {
				setForeground(Color.RED);
			}else{
				if (column == 1) {
					if (v < conn.ps.getMin().getVolt() || v > conn.ps.getUwl().getVolt()  ) {
						setForeground(Color.RED);
					} else if (v > 0) {
						setForeground(new Color(0, 127, 0));
					} else {
						setForeground(Color.BLACK);
					}
				} else if (column == 2) {
					if (c > conn.ps.getUwl().getCurr()  ) {
						setForeground(Color.RED);
					} else if (c > 0) {
						{
							setForeground(new Color(0, 127, 0));
						}
					} else {
						{
							setForeground(Color.BLACK);
						}
					}
				}
			}
			

			setHorizontalAlignment(SwingConstants.LEFT);

			return super.getTableCellRendererComponent(table, valueNew, isSelected, hasFocus, row, column);

		}
	}

	//TableMouseListener
	class TableMouseListener implements MouseListener{
		public void mousePressed(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if(panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP){
					int i=tableETP.getSelectedColumn();
					if(i>0 && i<tableETP.getColumnCount()){
						float val;
						if(i==1 || i==2){
							if(i==1) val=func.getFloat(tableETP.getValueAt(tableETP.getSelectedRow(), tableETP.getSelectedColumn()).toString());
							else val=func.getFloat(tableETP.getValueAt(tableETP.getSelectedRow(), tableETP.getSelectedColumn()).toString());
							if(i==1){
								float ratio=0;
								if(conn.ps.getModel().startsWith("HCS-3")) ratio=1.0f;
								else if(conn.ps.getModel().startsWith("SDP-3")) ratio=0.8f;
								sliCell.setMinimum((int)(ratio*conn.ps.getVoltFormatDisplay()));
								sliCell.setMaximum((int)(conn.ps.getUwl().getVolt()*conn.ps.getVoltFormatDisplay()));
								sliCell.setValue((int)(val*conn.ps.getVoltFormatDisplay()));
							}else{
								sliCell.setMinimum(0);
								sliCell.setMaximum((int)(conn.ps.getUwl().getCurr()*conn.ps.getCurrFormatDisplay()));
								sliCell.setValue((int)(val*conn.ps.getCurrFormatDisplay()));
							}
							int r=tableETP.getSelectedRow();
							int c=tableETP.getSelectedColumn();
							sliCell.setPreferredSize(new Dimension((int)tableETP.getCellRect(r, c, true).getWidth()-1-40, 16));
							pop.show(tableETP,(int)tableETP.getCellRect(r, c, true).getX()+40, (int)tableETP.getCellRect(r,c, true).getY()+1);
						}else if(i==3){
							Date dt=null;
							int r=tableETP.getSelectedRow();
							int c=tableETP.getSelectedColumn();
							doubleClickRow = r;
							doubleClickCol = c;
							try {
								dt=timeFormat.parse(tableETP.getValueAt(r, c).toString());
								sdmHMS.setValue(dt);
								txtDesc.setSelectionStart(5);
								popTime.show(tableETP,((int)tableETP.getCellRect(r, c, true).getX()+50),((int)tableETP.getCellRect(r,c, true).getY()));	
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
					}
				}else if(panTab.getSelectedComponent().getName().equals("IPM")){
					int i=tableIPM.getSelectedColumn();
					if(i>0){
						float val;
							val=func.getFloat(tableIPM.getValueAt(tableIPM.getSelectedRow(), tableIPM.getSelectedColumn()).toString());
							if(i==1 || i==2){
								if(i==1){
									float ratio=0;
									if(conn.ps.getModel().startsWith("HCS-3")) ratio=1.0f;
									else if(conn.ps.getModel().startsWith("SDP-3")) ratio=0.8f;
									sliCell.setMinimum((int)(ratio*conn.ps.getVoltFormatDisplay()));
									sliCell.setMaximum((int)(conn.ps.getUwl().getVolt()*conn.ps.getVoltFormatDisplay()));
									sliCell.setValue((int)(val*conn.ps.getVoltFormatDisplay()));
								}else{
									sliCell.setMinimum(0);
									sliCell.setMaximum((int)(conn.ps.getUwl().getCurr()*conn.ps.getCurrFormatDisplay()));
									sliCell.setValue((int)(val*conn.ps.getCurrFormatDisplay()));
								}
							}
							int r=tableIPM.getSelectedRow();
							int c=tableIPM.getSelectedColumn();
							sliCell.setPreferredSize(new Dimension((int)tableIPM.getCellRect(r, c, true).getWidth()-1-40, 16));
							pop.show(tableIPM,(int)tableIPM.getCellRect(r, c, true).getX()+40, (int)tableIPM.getCellRect(r,c, true).getY()+1);
					}
				}
			}
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
	}

	class MyKeyListener implements KeyListener{
		public void keyTyped(KeyEvent e) {
			if(e.getSource()==cpts.txtCycleE){
				if((e.getKeyChar()<'0' || e.getKeyChar()>'9') && e.getKeyChar()!='\b') e.setKeyChar('\u0000');
			}else if(e.getSource()==cpts.txtSetV || e.getSource()==cpts.txtSetC){
				JTextField vc;
				if(e.getSource()==cpts.txtSetV) vc=cpts.txtSetV;
				else vc=cpts.txtSetC;
				if((byte)e.getKeyChar()==10){ //enter key
					if(e.getSource()==cpts.txtSetV) cpts.txtSetC.requestFocus();
					else cpts.butSetVCO.requestFocus();
				}else{
					boolean isCancel=false;
					char ch=e.getKeyChar();
					if(ch==',' || ch=='.'){
						char [] strChar=vc.getText().toCharArray();
						for(char chr: strChar){
							if(chr=='.' || chr==','){
								boolean isDo=false;
								try{
									if(vc.getSelectedText().indexOf(".")>=0 || vc.getSelectedText().indexOf(",")>=0) isDo=true;
								}catch(Exception e2){}
								if(isDo==false) isCancel=true;
								break;
							}
						}
					}else if(e.getKeyChar()=='\r'){
						cpts.butSetVCO.setFocusable(true);
					}else if(ch<'0' || ch>'9') isCancel=true;
					if(isCancel) e.consume();
				}
			}else if(e.getSource()==cpts.butSetVCO){
				if((byte)e.getKeyChar()==10){ //enter key
					app.runCmdSetVCO=true;
				}
			}
		}
		public void keyPressed(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {
			if(e.getSource()==cpts.txtCycleE){
				try{
					int val=func.getInt(cpts.txtCycleE.getText());
					if(val>999){
						val=999;
						cpts.txtCycleE.setText(new StringBuilder().append( val ).toString());
					}
					if(val>0){
						cpts.sliCycle.setValue(val);
					}
					runButEnable.setCycle(val>=0);
				}catch(Exception e2){}
			}else if(e.getSource()==cpts.txtDescL){
				if(cpts.rbtNow.isSelected()) logN.desc=cpts.txtDescL.getText();
				else logO.desc=cpts.txtDescL.getText();
				panLog.repaint();
			}else if(e.getSource()==cpts.txtSetV){
				app.setFocus("txtSetV"); // while typing, the slider leaves the text alone
				float f=0;
				try{
					if(cpts.txtSetV.getText().indexOf(app.comma)>=0) f=func.getFloat(cpts.txtSetV.getText().replace(app.comma, "."));
					else f=func.getFloat(cpts.txtSetV.getText());
					if(f>conn.ps.getUwl().getVolt()){
						cpts.txtSetV.setText(app.numberFormat1.format(conn.ps.getUwl().getVolt()));
						f=conn.ps.getUwl().getVolt();
					}
					if(f<0) f=0;
				}catch(Exception e2){}
				try{
					cpts.sliVolt.setValue((int)(f*conn.ps.getVoltFormatSetting()));
				}catch (java.lang.NullPointerException e2){}
			}else if(e.getSource()==cpts.txtSetC){
				app.setFocus("txtSetC");
				float f=0;
				try{
					if(cpts.txtSetC.getText().indexOf(app.comma)>=0) f=func.getFloat(cpts.txtSetC.getText().replace(app.comma, "."));
					else f=func.getFloat(cpts.txtSetC.getText());
					if(f>conn.ps.getUwl().getCurr()){
						cpts.txtSetC.setText(new StringBuilder().append( conn.ps.getUwl().getCurr() ).toString());
						f=conn.ps.getUwl().getCurr();
					}
					if(f<0) f=0;
				}catch(Exception e2){}
				try{
					cpts.sliCurr.setValue((int)(f*conn.ps.getCurrFormatSetting()));
				}catch (java.lang.NullPointerException e2){}
			}
		}
	}

	class MyFocusListener implements FocusListener{
		public void focusGained(FocusEvent e) {
			if(e.getSource()==cpts.txtSetV){
				cpts.txtSetV.setSelectionStart(0);
				cpts.txtSetV.setSelectionEnd(cpts.txtSetV.getText().length());
			}else if(e.getSource()==cpts.txtSetC){
				cpts.txtSetC.setSelectionStart(0);
				cpts.txtSetC.setSelectionEnd(cpts.txtSetC.getText().length());
			}else if(e.getSource()==cpts.txtRunStartRow){
				cpts.txtRunStartRow.setSelectionStart(0);
				cpts.txtRunStartRow.setSelectionEnd(cpts.txtRunStartRow.getText().length());
			}else if(e.getSource()==cpts.txtRunEndRow){
				cpts.txtRunEndRow.setSelectionStart(0);
				cpts.txtRunEndRow.setSelectionEnd(cpts.txtRunEndRow.getText().length());
			}else if(e.getSource()==cpts.txtCycleI){
				cpts.txtCycleI.setSelectionStart(0);
				cpts.txtCycleI.setSelectionEnd(cpts.txtCycleI.getText().length());
			}
		}
		public void focusLost(FocusEvent e) {
			app.setFocus("");
			if(e.getSource()==cpts.txtSetV){
				try{
					float f=func.getFloat(cpts.txtSetV.getText());
					if(f>conn.ps.getUwl().getVolt()) f=conn.ps.getUwl().getVolt();
					if(f<0) f=0;
					if(conn.ps.getModel().startsWith("SDP-3")) cpts.txtSetV.setText(app.numberFormat2.format(f));
					else cpts.txtSetV.setText(conn.ps.getDecimalFormat(conn.ps.getVoltFormatSetting()).format(f));
					int intVal=(int)(f*conn.ps.getVoltFormatSetting());
					if(intVal<cpts.sliVolt.getMinimum()) cpts.sliVolt.setValue(cpts.sliVolt.getMinimum());
					else if(intVal>cpts.sliVolt.getMaximum()) cpts.sliVolt.setValue(cpts.sliVolt.getMaximum());
					else cpts.sliVolt.setValue(intVal);
				}catch(Exception e2){}
			}else if(e.getSource()==cpts.txtSetC){
				try{
					float f=func.getFloat(cpts.txtSetC.getText());
					if(f>conn.ps.getUwl().getCurr()){
						cpts.txtSetC.setText(new StringBuilder().append( conn.ps.getUwl().getCurr() ).toString());
						f=conn.ps.getUwl().getCurr();
					}
					if(f<0) f=0;
					if(conn.ps.getModel().startsWith("SDP-3")) cpts.txtSetC.setText(app.numberFormat2.format(f));
					else cpts.txtSetC.setText(conn.ps.getDecimalFormat(conn.ps.getCurrFormatSetting()).format(f));
					int intVal=(int)(f*conn.ps.getCurrFormatSetting());
					if(intVal<cpts.sliCurr.getMinimum()) cpts.sliCurr.setValue(cpts.sliCurr.getMinimum());
					else if(intVal>cpts.sliCurr.getMaximum()) cpts.sliCurr.setValue(cpts.sliCurr.getMaximum());
					else cpts.sliCurr.setValue(intVal);
				}catch(Exception e2){}
			}else if(e.getSource()==cpts.txtRunStartRow){
				int rowS=func.getInt(cpts.txtRunStartRow.getText());
				int rowE=func.getInt(cpts.txtRunEndRow.getText());
				if(rowS<1) rowS=1;
				if(rowS>20) rowS=20;
				if(rowS>rowE) rowS=rowE;
				cpts.txtRunStartRow.setText(new StringBuilder().append( rowS ).toString());
			}else if(e.getSource()==cpts.txtRunEndRow){
				int rowS=func.getInt(cpts.txtRunStartRow.getText());
				int rowE=func.getInt(cpts.txtRunEndRow.getText());
				if(rowE>20) rowE=20;
				if(rowS>rowE) rowE=rowS;
				cpts.txtRunEndRow.setText(new StringBuilder().append( rowE ).toString());
			}else if(e.getSource()==cpts.txtCycleI){
				int c=func.getInt(cpts.txtCycleI.getText());
				if(c<1) c=1;
				if(c>999) c=999;
				cpts.txtCycleI.setText(new StringBuilder().append( c ).toString());
			}
		}
	}

		// Background loop: carries out the commands requested through the app flags,
		// polls voltage, current and status and feeds the logger.
		class Runner implements Runnable {
			int runIndex = 1;
			int getdErrCount = 0;
			String strRead;
			PairVCS vcs = new PairVCS();

			@Override
			public void run() {
				while (true) {
					// Nothing runs in factory mode or without auto access, but the 200 ms pause at
					// the end of the loop still applies. Only one command branch runs per pass, so
					// the order of this chain sets the priority between pending flags.
					if (!conn.ps.isFactoryMode() && app.isRunnerAutoAccess) {
							if (app.isRunNewPort()) {
								newComPortConnection();
							} else if (app.runCmdUWL) {
								boolean implUandS = true;
								if (implUandS) {
									// Lower the present setting first when it exceeds the new upper limits
									boolean changeSetting = false;
									// The typed limits are read here and again below, so they must
									// parse the same way both times.
									float fUvlV = func.getFloat(cpts.txtUVL.getText());
									if (conn.ps.getSetting().getVolt() > fUvlV) {
										conn.cmdSet.setVoltage(fUvlV); //set Setting V, not set uvl
										try { Thread.sleep(100); } catch (InterruptedException e) { }
										changeSetting = true;
									}
									float fUvlC = func.getFloat(cpts.txtUCL.getText());
									if (conn.ps.getSetting().getCurr() > fUvlC) {
										conn.cmdSet.setCurrent(fUvlC); //set Setting A, not set ucl
										try { Thread.sleep(100); } catch (InterruptedException e) { }
										changeSetting = true;
									}
									if (changeSetting) {
										if (conn.ps.getModel().startsWith("SSP")) {
											pssetSetting(conn.cmdSet.getSetting(conn.ps.getABCSelected()));
										} else pssetSetting(conn.cmdSet.getSetting());

										try { Thread.sleep(100); } catch (InterruptedException e) { }
									}
								}

								conn.cmdSet.setVoltageUpperLimit(func.getFloat(cpts.txtUVL.getText()));
								try { Thread.sleep(100); } catch (InterruptedException e) { }
								conn.cmdSet.setCurrentUpperLimit(func.getFloat(cpts.txtUCL.getText()));
								try { Thread.sleep(100); } catch (InterruptedException e) { }
								refreshUWC();
								panWFG.setRunWFG_Enabled();
								try{ Thread.sleep(50); } catch (InterruptedException e){}

								conn.ps.setOutput(conn.cmdSet.getOutputIsOn());

								tableETP.repaint();

								app.runCmdUWL = false;
							} else if (app.runCmdGetSetting) {
								pssetSetting(conn.cmdSet.getSetting());
								app.runCmdGetSetting = false;
							} else if (app.runCmdSetVCO) {
								// The slider holds an integer scaled by the format factor. With a
								// factor of 100, a slider value of 1234 gives 12.34.
								float flv = (float) (cpts.sliVolt.getValue()) / conn.ps.getVoltFormatSetting();
								float flc = (float) (cpts.sliCurr.getValue()) / conn.ps.getCurrFormatSetting();
								// For example, 30 V times 5 A is 150 W, which is rejected when the
								// maximum power is 100 W.
								if (flv * flc > conn.ps.getMaxPower()) {
									String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");//$NON-NLS-1$
									// The "%" placeholder in the message becomes the maximum power
									// with its fraction dropped.
									msg = msg.replace("%", (int) conn.ps.getMaxPower() + "");//$NON-NLS-1$ //$NON-NLS-2$
									JOptionPane.showMessageDialog(FrmPSCS.this, msg, app.name, JOptionPane.ERROR_MESSAGE);
									// invalid: show the previous setting again
									pssetSetting(conn.ps.getSetting());
								} else {
									if(conn.cmdSet.setVoltageCurrentOutput(flv, flc, cpts.rbtOn.isSelected()).indexOf("OK") >= 0) {
										conn.ps.setOutput(cpts.rbtOn.isSelected());
										pssetSetting(new PairVC(flv, flc));

										if (conn.ps.getModel().startsWith("8") && !conn.ps.getModel().endsWith("8080"))
											panWFG.rbutD.setSelected(true);
									}
								}

								app.runCmdSetVCO = false;
							} else if (app.runCmdSetVC_old) {
								if (app.oldOutput) {
									// With the output off, three separate commands are sent. Only
									// the reply to the last one, output off, is checked below.
									strRead = conn.cmdSet.setVoltageCurrentOutput(app.oldSettingVC.getVolt(), app.oldSettingVC.getCurr(), app.oldOutput);
								} else {
									strRead = conn.cmdSet.setVoltage(app.oldSettingVC.getVolt());
									strRead = conn.cmdSet.setCurrent(app.oldSettingVC.getCurr());
									strRead = conn.cmdSet.setOutput(false);
								}
								if (strRead.equals("OK")) { //$NON-NLS-1$
									conn.ps.setOutput(app.oldOutput);
									pssetSetting(app.oldSettingVC);
								}
								app.runCmdSetVC_old = false;
							} else if (app.isSaveFuncABC) {
								saveSetFuncABC();
								app.isSaveFuncABC = false;
							} else if (app.isSetRangeChannel) {
								// If no range button is selected, cha stays -1 and nothing is
								// sent, but the sliders are still refreshed.
								int cha = -1;
								if (panWFG.rbut16.isSelected()) cha = 0;
								else if (panWFG.rbut27.isSelected()) cha = 1;
								else if (panWFG.rbut36.isSelected()) cha = 2;
								if (cha >= 0 && conn.send("SCHA" + cha).indexOf("OK") >= 0) {
									// the channel changed, so reconnect
									app.setRunNewPort(true);
								}

								cpts.sliVolt.revalidate();
								cpts.sliCurr.revalidate();
								cpts.sliVolt.repaint();
								cpts.sliCurr.repaint();

								app.isSetRangeChannel = false;
							} else if (app.isSaveTransitTime) {
								SaveSetTime();
								app.isSaveTransitTime = false;
							} else if (app.isSetABC_Select) {
								int i = -1;
								if (panWFG.rbutA.isSelected()) {
									i = 0;
								} else if (panWFG.rbutB.isSelected()) {
									i = 1;
								} else if (panWFG.rbutC.isSelected()) {
									i = 2;
								}
								// The flag is cleared only on an OK reply, so a failed selection
								// is sent again on a later pass.
								if (i >= 0 && i <= 2) {
									// SSP-9 models number A, B, C from 1
									i = (conn.ps.getModel().startsWith("SSP-9")) ? i + 1 : i;
									if (conn.send("SABC" + i).indexOf("OK") >= 0) {
										// The stored index is always 0 to 2, while the index sent
										// to the supply and used to read back the setting follows
										// the model.
										pssetABCSelected(conn.ps.getModel().startsWith("SSP-9") ? i - 1 : i);
										pssetSetting(conn.cmdSet.getSetting(i));
										app.isSetABC_Select = false;
									}
								}
							} else if (app.isRunWFG) {
								String lineStr = "";
								// The request toggles the generator: it stops a running program,
								// otherwise it starts one.
								if (app.isRunWFGing) {
									if (app.currConnectInfo.getModel().startsWith("KPS-6")){
										conn.send("PROG:STOP");
									} else {
										lineStr = conn.send("STOP");
										if (lineStr.indexOf("OK") < 0) {
											lineStr = conn.send("STOP");
										}
									}

									app.isRunWFGing = false;
								} else {
									saveSetFuncABC();
									if (app.currConnectInfo.getModel().startsWith("SSP-9")) {
										// The first word of the selection is the program number.
										// For example, "3 ..." with a cycle of 5 sends RUNP03,
										// SWCN005 and RPOI03.
										String[] arr = panWFG.cmbRunWfg.getSelectedItem().toString().split(" ");
										int port = func.getInt(arr[0]);
										if (conn.send("SOUT1").indexOf("OK") >= 0) { // output on before running the program
											conn.ps.setOutput(true);
										}
										lineStr = conn.send("RUNP" + String.format("%02d", port));
										int cycle = func.getInt(panWFG.txtRunCycle.getText());
										lineStr = conn.send("SWCN" + String.format("%03d", cycle));
										lineStr = conn.send("RPOI" + String.format("%02d", port));
									}else if (app.currConnectInfo.getModel().startsWith("KPS-6")) {
										// the output has to be on first
										if(!conn.ps.getOutput()) {
											conn.send("OUTP ON");
											// Wait 400 ms, confirm the output state with a query,
											// and send one more ON if it is still off.
											func.sleep(400);
											conn.ps.setOutput(conn.send("OUTP?").startsWith("1"));
											if(!conn.ps.getOutput())
												conn.send("OUTP ON");
										}
										func.sleep(100);
										int start = 1;
										// The first two characters of the selection give the last
										// program row.
										int end = func.getInt(panWFG.cmbRunWfg.getSelectedItem().toString().substring(0,2).trim());
										int cycle = func.getInt(panWFG.txtRunCycle.getText());
										conn.send("PROG:START " + start + "," + end + "," + cycle);
									} else {
										SaveSetTime();

										if (conn.send("SOUT1").indexOf("OK") >= 0) { // output on before running the program
											conn.ps.setOutput(true);
										}
										String runStr = panWFG.cmbRunWfg.getSelectedItem().toString().trim();
										if (conn.ps.getModel().startsWith("SSP-9")) {
											lineStr = conn.send("SWCN" + String.format("%03d", func.getInt(panWFG.txtRunCycle.getText())));
										}
										// first and third character of the selection, counted from 'A'
										lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65) + (runStr.getBytes()[2] - 65));
										if (lineStr.indexOf("OK") < 0) {
											lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65) + (runStr.getBytes()[2] - 65));
										}
									}

									// The running state is set even if the start replies were not
									// OK.
									app.isRunWFGing = true;
								}
								refreshButsEnable(app.isRunWFGing, 0);
								app.isRunWFG = false;
							} else if (app.isRunITP) {
								// The button label decides whether this request starts or stops
								// the program.
								if (panITP.butRun.getText().equals(lang.getString("Lang_Run"))) {
									int start = func.getInt(cpts.txtRunStartRow.getText());
									int end = func.getInt(cpts.txtRunEndRow.getText());
									int cycle = func.getInt(cpts.txtCycleI.getText());
									conn.send("PROG:START " + start + "," + end + "," + cycle);
									app.isRunITPing = true;
								} else {
									conn.send("PROG:STOP");
									app.isRunITPing = false;
								}
								refreshButsEnable(app.isRunITPing, 1);
								app.isRunITP = false;
							} else if (app.isRunETP) {
								long dt = new Date().getTime();
								// runTime holds absolute due times in milliseconds, and the first
								// row runs at once.
								if ((etpRunner.runAllRowIndex == 0) || ( dt > etpRunner.runTime[etpRunner.runAllRowIndex]) ) {// next row is due
									// The run index wraps over the valid rows. For example, with 4
									// valid rows, index 6 uses row 2.
									boolean o = false; int r = etpRunner.runAllRowIndex % etpRunner.rowValid; float v = 0, c = 0;
									// The last runTime entry marks the end of a cycle, so no row
									// is sent for it.
									if (etpRunner.runAllRowIndex == etpRunner.runTime.length - 1) {
										if (cpts.chkOutputOff.isSelected()) {
											strRead = conn.cmdSet.setOutput(false);
											conn.ps.setOutput(false);
										}
										// 结束时的初始化程序表运行Cycle Index
										for (int row = 0; row < tableETP.getRowCount(); ++row) {
											tableETP.setValueAt("" + (row + 1), row, 0);
										}
									} else {
										v = func.getFloat(tableETP.getValueAt(r, 1).toString());
										c = func.getFloat(tableETP.getValueAt(r, 2).toString());
										o = Boolean.parseBoolean(tableETP.getValueAt(r, tableETP.getColumnCount() - 1).toString());
										strRead = conn.cmdSet.setVoltageCurrentOutput(v, c, o);
										// one retry
										if (!strRead.equals("OK")) {
											strRead = conn.cmdSet.setVoltageCurrentOutput(v, c, o);
										}

										try { tableETP.changeSelection(r, 0, false, true); } catch(ClassCastException e) { }
										tableETP.repaint();

										// Returning to row 0 starts a new cycle.
										if (etpRunner.runAllRowIndex % etpRunner.rowValid == 0) {
											etpRunner.currRunCycleIndex++;
										}
										if ((etpRunner.runAllRowIndex < 4) && (conn.ps.getModel().equals("SSP-8080"))) {
											conn.send("SABC3");
										}

										// A cycle count of 0 means endless running, which is why
										// the program restarts below instead of stopping.
										if (etpRunner.runCycleCount == 0) {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  etpRunner.currRunCycleIndex);
										} else if (versionDevelog.equals("V2.1.6")) {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  etpRunner.currRunCycleIndex + " / " + etpRunner.runCycleCount);
										} else {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  etpRunner.currRunCycleIndex + " / " + etpRunner.runCycleCount + " (" + lang.getString("Lang_Remain") + ": " + etpRunner.getRemainTime() +   ")");
										}

										if (strRead.equals("OK")) {
											conn.ps.setOutput(o);
											pssetSetting(new PairVC(v, c));
										 }
									}
									etpRunner.runAllRowIndex++;
									tableETP.repaint();

									if (etpRunner.runAllRowIndex >= etpRunner.runTime.length) {
										if (etpRunner.runCycleCount > 0) {
											etpRunner.runStop(false);
										}
										else {
											etpRunner.runStart();
										}
									}
								}
							} else if (app.isSaveProgram) {
								// The flag is cleared only on OK, so a failed transfer is retried
								// on every pass.
								if (conn.cmdSet.setProgram().equals("OK")) { //$NON-NLS-1$
									app.isSaveProgram = false;
								}
							} else if (app.isReadProgram) {
								if (conn.cmdSet.getProgram().equals("OK")) { //$NON-NLS-1$
									app.isReadProgram = false;
								}
							} else if (app.runCmdSetM) {
								float[][] arr = new float[3][2];
								arr[0][0] = func.getFloat(tableIPM_dtm.getValueAt(0, 1).toString());
								arr[0][1] = func.getFloat(tableIPM_dtm.getValueAt(0, 2).toString());

								arr[1][0] = func.getFloat(tableIPM_dtm.getValueAt(1, 1).toString());
								arr[1][1] = func.getFloat(tableIPM_dtm.getValueAt(1, 2).toString());

								arr[2][0] = func.getFloat(tableIPM_dtm.getValueAt(2, 1).toString());
								arr[2][1] = func.getFloat(tableIPM_dtm.getValueAt(2, 2).toString());

								int setIndex = 9;//随机值, 谁也没有那么多 MemoryValue
								if (cpts.rbtSetM1.isSelected()) {
									setIndex = 0;
								} else if (cpts.rbtSetM2.isSelected()) {
									setIndex = 1;
								} else if (cpts.rbtSetM3.isSelected()) {
									setIndex = 2;
								}

								String line = conn.cmdSet.setPresetMemory(arr);
								if(setIndex < 3 && app.currConnectInfo.getModel().startsWith("KPS-6")) {
									// KPS-6 presets are numbered from 1.
									conn.send("SYSTem:PRESet"+(setIndex+1)+ " " + arr[setIndex][0] + "V," + arr[setIndex][1]+ "A");
									pssetSetting(new PairVC(arr[setIndex][0], arr[setIndex][1]));
									lcd.repaint();
								} else if(setIndex < 3 && line.endsWith("OK")) {
									if(app.currConnectInfo.getModel().startsWith("SSP-9")) {
										conn.send("SABC"+(setIndex+1));
										pssetSetting(conn.cmdSet.getSetting(setIndex+1));
									} else {
										String ret = conn.cmdSet.setMemoryIndex(setIndex);
										if (ret != null) {
											if (ret.equals("OK")) {
												pssetSetting(new PairVC(arr[setIndex][0], arr[setIndex][1]));
												lcd.repaint();
											}
										}
									}
								}

								app.runCmdSetM = false;
							} else if (app.runCmdReadM) {
								getMemory();
								app.runCmdReadM = false;
							} else if (conn.ps.isSetOutput()) {
								// toggle the output
								if (conn.ps.getOutput()) {
									if (conn.cmdSet.setOutput(false).indexOf("OK") >= 0) {
										conn.ps.setOutput(false);
									}
								} else {
									if (conn.cmdSet.setOutput(true).indexOf("OK") >= 0) {
										conn.ps.setOutput(true);
									}
								}
								conn.ps.setSetOutput(false);
							}

							// This runs in the same pass as whichever command branch ran above.
							if (app.isCmdTest) {
								String cmd = panCmdTest.txtSend.getText().replace("\\r", "\r").replace("\\n", "\n");
								String cr = panCmdTest.chkCR.isSelected() ? "\r" : "";
								panCmdTest.txtRece.append("send: " + panCmdTest.txtSend.getText() + cr.replace("\r", "\\r") + "\n");
								panCmdTest.txtRece.append("read: " + conn.send(cmd + cr) + "\n");
								func.sleep(100);
								JScrollBar jscrollBar = panCmdTest.scrPan.getVerticalScrollBar();
								if (jscrollBar != null) {
									jscrollBar.setValue(jscrollBar.getMaximum());
								}
								app.isCmdTest = false;
							}

						// read voltage, current and status on every sixth pass
						if (runIndex > 5) {
							// With the 200 ms pause, a poll happens about every 1.2 s plus the
							// time taken by the commands.
							runIndex = 1;
							if (!app.ConnectOK) {
								lcd.setData(null);
								// vcs is non-null only before the first poll or after a successful
								// one, so a lost connection asks for one reconnect, not one on
								// every pass.
								if (vcs != null) app.setRunNewPort(true);
							} else {
								vcs = conn.cmdSet.getVoltageAndCurrentAndStatus();
								if (vcs != null) {
									lcd.setData(vcs);
									if (panMultiple.isVisible()) {
										for (int i = 0; i < panMultiple.cards.size(); ++i) {
											panMultiple.cards.get(i).setData(vcs);
										}
									}

									getdErrCount = 0;
								} else {
									// The display is cleared only after more than three failed
									// polls in a row. The counter is reset to 10 so it cannot
									// overflow and still stays above 3.
									if (++getdErrCount > 3) {
										lcd.setData(null);
										if (getdErrCount > 100000)
											getdErrCount = 10;
									}
								}
							}
						} else {
							++runIndex;
						}

						// logger sampling
						long dt = new Date().getTime();
						if (logN.startDateTime == null) {
							logN.startTime = new Date().getTime();
							logN.startDateTime = new Date();
							logN.index = 0;
						}
						// Samples are due at the start time plus sampling seconds times the index.
						// For example, 2 s and index 5 gives 10,000 ms, so the schedule does not
						// drift.
						if ( dt > ( logN.startTime + app.getSampling() * logN.index * 1000 ) ) {
							logN.arr.add( lcd.getData() );
							// At most 18001 samples are kept, and the oldest is dropped first.
							if (logN.arr.size() > 18000+1)
								logN.arr.remove(0);
							++logN.index;

							// The min/max values follow whichever log, current or other, the user
							// is viewing.
							if (cpts.rbtNow.isSelected()) {
								logBox.initVCP_MaxMin(logN);
							} else {
								logBox.initVCP_MaxMin(logO);
							}
							panLog.repaint();
						}
					}
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				} // while (true)
			} // run()

		/**
		 * Returns the device reply; for SSP-8080 only the reply to the last SSWT is kept, while
		 * SSP-9 and KPS-6 concatenate every reply.
		 */
		private String saveSetFuncABC() {
			String strRe = "";
			String cmd = "";
			if (app.currConnectInfo.getModel().equals("SSP-8080")) {
				//通道A-C
				for (int col = 1; col <= 3; col++) {
					// Row 0 holds voltage, row 1 current and the last row the time for each
					// channel column; column 0 is not a channel.
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
	
					// Channel numbers on the wire are zero-based (col 1 sends 0). The cast
					// truncates, so with a factor of 100, 12.345 V is sent as 1234.
					conn.send("VOLT" + (col - 1) + String.format("%04d", (int) (v * conn.ps.getVoltFormatDisplay())));
					conn.send("CURR" + (col - 1) + String.format("%04d", (int) (c * conn.ps.getCurrFormatDisplay())));
					strRe = conn.send("SSWT" + (col - 1) + String.format("%03d", s));
				}
				return strRe;
			} else 	if (app.currConnectInfo.getModel().startsWith("SSP-9")) {
				// SSP-9 sends one SWFP per column with voltage and time only; the current read
				// here is not part of the command.
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / conn.ps.getMachines();
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					cmd = "SWFP";
					cmd += String.format("%02d",col); // 通道編號
					cmd += String.format("%04d",(int) (v * conn.ps.getVoltFormatSetting()));//電壓,用%04d
					cmd += String.format("%04d",s);//時間
					strRe += conn.send(cmd);// 發送命令
				}
				return strRe;
			}
			else 	if (app.currConnectInfo.getModel().startsWith("KPS-6")) {
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					// The current is divided by the number of units, so each unit gets an equal
					// share of the table value.
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / conn.ps.getMachines();
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					// Builds plain-text commands such as "PROGram:DATA1 12.0V,2.5A,10S", using the
					// float's own string form.
					cmd = "PROGram:DATA" + col;
					cmd += " " + v + "V,";
					cmd += c + "A,";
					cmd += s + "S";
					strRe += conn.send(cmd);// 發送命令
				}
				return strRe;
			}
			else {
				//通道A-C
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s =  func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
	
					// Each channel adds 11 digits (4 voltage, 4 current, 3 time), so SETM carries
					// 33 digits for channels A-C in a single send.
					cmd += String.format("%04d",(int) (v * conn.ps.getVoltFormatDisplay()));//電壓
					cmd += String.format("%04d",(int) (c * conn.ps.getCurrFormatDisplay()));//電流
					cmd += String.format("%03d",s);//時間
				}
				return conn.send("SETM" + cmd);
			}
		}

		private String SaveSetTime() {
			String reStr ="";
			//通道0-5
			for (int col = 0; col <= 5; col++) {
				int s =  func.getInt(panWFG.tableTime.getValueAt(0, col).toString());
				// The delay is padded to two digits; values above 99 are sent with more digits.
				reStr += conn.send("SDLT" + col + String.format("%02d",s));
			}
			return reStr;
		}
		}

	public class EtpRunner {
		
		long startTime;
		int rowValid;
		int runCycleCount;
		int currRunCycleIndex;

		long runTime[];
		private long runTotalTime;

		private long oneCycleTime = 0;

		long[] interval = new long[20];

		public int runAllRowIndex;

		void runStop(boolean isRun) {

			refreshButsEnable(isRun, 2);
			if (!isRun) {
				cpts.labStbDesc.setText("");
			}
			app.isRunETP = isRun;
			cpts.butERun.setText((isRun) ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
			// 運作時不可編輯
			tableETP.setEnabled(!isRun);
			runAllRowIndex = 0;
			for (int row = 0; row < tableETP.getRowCount(); row++) {
				tableETP.setValueAt((row+1)+"", row, 0);
			}
		}

		void runStart() {
			// Output and setting are saved before the run so they can be restored afterwards.
			app.oldOutput = conn.ps.getOutput();
			app.oldSettingVC = conn.ps.getSetting();

			int cycle = func.getInt(cpts.txtCycleE.getText());
			// 執行次數
			runCycleCount = func.getInt(cpts.txtCycleE.getText());
			
			
			// 這邊初始化
			oneCycleTime = 0;
			// 有效的時間段數
			rowValid = 0;
			// Column 3 holds h:mm:ss. The first row that fails to parse or has zero time ends the
			// list, so later rows are ignored.
			for (int i = 0; i < tableETP.getRowCount(); i++) {
				long t = 0;
				try {
				    final Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
				    // Example: 0:01:30 gives 90 seconds.
				    t = dt.getHours() * 60 * 60 + dt.getMinutes() * 60 + dt.getSeconds();
				} catch (ParseException e) { }
				if (t <= 0) {
					break;
				} else {
					interval[i] = t;
					oneCycleTime += t;
					rowValid = i + 1;
				}
			}
			// 運作總時間,與 row 無關,首先是 oneCycleTime,要乘以 run 幾次
			runTotalTime = oneCycleTime * runCycleCount;

			// 只保留有效的時間段
			long[] ts = new long[rowValid];
			for (int i = 0; i < rowValid; i++) {
				ts[i] = interval[i];
			}

			int runRowCount = rowValid * cycle;
			// An endless run precomputes 1000 cycles of end times.
			if (cycle == 0) {
				// 無限大循環
				runTime = new long[rowValid * 1000 + 1];
			} else {
				// 有限循環
				runTime = new long[runRowCount + 1];
			}
			// runTime[0] 為開始時間, runTime[i] 為第 i 段結束的時間
			// 例如, runTime[1]=runTime[0]+ row1 的 secs,runTime[2] = runTime[1]+row2 ..
			runTime[0] = new Date().getTime();
			for (int i = 1; i < runTime.length; i++) {
				// 此段時間+起始時間
				runTime[i] = runTime[i - 1] + ts[(i - 1) % rowValid] * 1000;
			}

			// Called last, because it resets runAllRowIndex and locks the table only after runTime
			// is built.
			runStop(true);
		}

		// 剩餘時間,格式 h:mm:ss
		String getRemainTime() {
			long doneInCycle = 0;

			int idx = this.runAllRowIndex % rowValid;
			for (int i = 0; i < idx; i++) {
				doneInCycle += interval[i];
			}

			// Remaining time is the total minus finished cycles (currRunCycleIndex counts from 1)
			// minus the rows already done in this cycle. Example: rows 10 s and 20 s, 2 cycles,
			// cycle 2 at row 2: 60-30-10 = 20 s.
			long rt = runTotalTime - oneCycleTime * (currRunCycleIndex - 1) - doneInCycle;
			long h = rt / 3600;
			long m = (rt - h * 3600) / 60;
			long s = rt % 60;
			// Hours are not padded: 3725 s prints as 1:02:05.
			return h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
		}

	}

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
			// The type is taken from row 0, so the table must have at least one row.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// 第一格不能編輯
			if (col > 0)
				return true;
			else
				return false;
		}

		public void setValueAt(Object value, int row, int col) {
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	private void pssetABCSelected(int abcSelected) {
		conn.ps.setABCSelected(abcSelected);
		if (abcSelected == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (abcSelected == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (abcSelected == 2) {
			panWFG.rbutC.setSelected(true);
		} else { // D
			panWFG.rbutD.setSelected(true);
		}
	}

	private void pssetMax(PairVC max) {
		// 更新狀態列,然後更改Slider的最大值
		try {
			conn.ps.setMax(max);
			cpts.labStbMaxV.setText(" " + lang.getString("Lang_MaxV") + ": "+ conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(max.getVolt())+ "V ");
			cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "	+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(max.getCurr())+ "A ");
	
			int intMaxVal;
			intMaxVal = (int) (max.getVolt() * conn.ps.getVoltFormatSetting());
			//設定UVL Slider的最大值
			cpts.sliUVL.setMaximum(intMaxVal);
			if (cpts.sliUVL.getValue() > intMaxVal) {
				cpts.sliUVL.setValue(intMaxVal);
			}
			//設定UCL Slider的最大值
			intMaxVal = (int) (max.getCurr() * conn.ps.getCurrFormatSetting());
			if (cpts.sliUCL.getValue() > intMaxVal) {
				cpts.sliUCL.setValue(intMaxVal);
			}
			cpts.sliUCL.setMaximum(intMaxVal);
		}catch(java.lang.NullPointerException ex) {}
	}

	private void pssetSetting(PairVC set) {
		try {
			conn.ps.setSetting(set);
			// 當沒運作時,UI 來設定slider的值
			if (cpts.butERun.getText().equals(lang.getString("Lang_Run"))&&conn.ps.getSetting() != null) {
	            try {
					int intVal = (int) (conn.ps.getSetting().getVolt() * conn.ps.getVoltFormatSetting());
					// Raises the maximum first, so a setting above the current range is not
					// clipped.
					if (intVal > cpts.sliVolt.getMaximum()) {
						cpts.sliVolt.setMaximum(intVal);
					}
					cpts.sliVolt.setValue(intVal);
	
					intVal = (int) (conn.ps.getSetting().getCurr() * conn.ps.getCurrFormatSetting());
					if (intVal > cpts.sliCurr.getMaximum()) {
						cpts.sliCurr.setMaximum(intVal);
					}
					cpts.sliCurr.setValue(intVal);
	            } catch (java.lang.ClassCastException|java.lang.NullPointerException ex) { }				
			}			
		}catch(java.lang.NullPointerException ex) {}
	}

	private void pssetUwl(PairVC uwl) {
		conn.ps.setUwl(uwl);

		try {
			int intVoltMin = (int) (conn.ps.getMin().getVolt() * conn.ps.getVoltFormatSetting());
			int intUVL = (int) (conn.ps.getUwl().getVolt() * conn.ps.getVoltFormatSetting());
			//SliVoltage是否>UVL ? 
			if(cpts.sliVolt.getValue() > intUVL) {
				cpts.sliVolt.setValue(intUVL);
			}
			cpts.sliVolt.setMinimum(intVoltMin);
			cpts.sliVolt.setMaximum(intUVL);
			refreshSliVolt_UI();

			//設定UVL Slider 
			cpts.sliUVL.setValue(intUVL);
			// For SSP-9 the UVL slider cannot go below 1 V in setting units.
			cpts.sliUVL.setMinimum(conn.ps.getModel().startsWith("SSP-9") ? 1*conn.ps.getVoltFormatSetting(): intVoltMin);
			if(cpts.sliUVL.getMaximum() < intUVL) {
				cpts.sliUVL.setMaximum(intUVL);
			}
			refreshSliUVL_UI();

			int intCurrMin = (int) (conn.ps.getMin().getCurr() * conn.ps.getCurrFormatSetting());
			int intUCL = (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatSetting());
			
			//SliCurr是否 > UCL ?
			if(cpts.sliCurr.getValue() > intUCL) {
				cpts.sliCurr.setValue(intUCL);
			}
			cpts.sliCurr.setMinimum(intCurrMin);
			cpts.sliCurr.setMaximum(intUCL);
				
			cpts.sliCurr.setMajorTickSpacing(cpts.sliCurr.getMaximum());
			refreshSliCurr_UI();
			
			//設定UCL Slider的Min/Max
			cpts.sliUCL.setMinimum(conn.ps.getModel().startsWith("SSP-9") ? 250: 0);
			if(cpts.sliUCL.getMaximum() <intUCL){
				cpts.sliUCL.setMaximum(intUCL);
			}
			cpts.sliUCL.setValue(intUCL);
			refreshSliUCL_UI();
		}catch(java.lang.NullPointerException ex) {
		}
	}

	private void refreshSliVolt_UI() {
		//設定SliVoltage標籤的Min/Max
		try {
			cpts.labLetSetVoltVal_Min.setText(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format( conn.ps.getMin().getVolt() * conn.ps.getVoltFormatSetting()/conn.ps.getVoltFormatSetting()));
			cpts.labLetSetVoltVal_Max.setText(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliVolt.getMaximum() / conn.ps.getVoltFormatSetting()));
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			labs.put(cpts.sliVolt.getMinimum(),cpts.labLetSetVoltVal_Min);
			labs.put(cpts.sliVolt.getMaximum(),cpts.labLetSetVoltVal_Max);
			// Tick spacing equals the span, so ticks fall only at the two labelled ends.
			cpts.sliVolt.setMajorTickSpacing(cpts.sliVolt.getMaximum()-cpts.sliVolt.getMinimum());
			cpts.sliVolt.setLabelTable(labs);
			
		}catch (java.lang.NullPointerException e) {
		}
	}

	private void refreshSliCurr_UI() {
		//設定SliCurr標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			cpts.labLetSetCurrVal_Min.setText(
					conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).
					format((float) cpts.sliCurr.getMinimum() / conn.ps.getCurrFormatSetting()));
			cpts.labLetSetCurrVal_Max.setText(
					conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).
					format((float) cpts.sliCurr.getMaximum() / conn.ps.getCurrFormatSetting()));
			labs.put(cpts.sliCurr.getMinimum(),cpts.labLetSetCurrVal_Min);
			labs.put(cpts.sliCurr.getMaximum(),cpts.labLetSetCurrVal_Max);
			cpts.sliCurr.setLabelTable(labs);
			
		} catch (java.lang.NullPointerException e) {}
	}

	private void refreshSliUVL_UI() {
		//設定SliUVL標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			JLabel labMin = new JLabel(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliUVL.getMinimum() / conn.ps.getVoltFormatSetting()));
			JLabel labMax = new JLabel(
					conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).
					format((float) cpts.sliUVL.getMaximum() / conn.ps.getVoltFormatSetting()));
			labs.put(cpts.sliUVL.getMinimum(),labMin);
			labs.put(cpts.sliUVL.getMaximum(),labMax);

			cpts.sliUVL.setMajorTickSpacing(cpts.sliUVL.getMaximum()-cpts.sliUVL.getMinimum());
			cpts.sliUVL.setLabelTable(labs);
			cpts.labStbUVL.setText(" " + lang.getString("Lang_UVL") + ": "+ conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(conn.ps.getUwl().getVolt())+ "V ");
		}catch (java.lang.NullPointerException e) {
		}
	}

	private void refreshSliUCL_UI() {
		//設定SliUCL標籤的Min/Max
		try {
			Hashtable<Integer, JLabel> labs = new Hashtable<Integer, JLabel>();
			JLabel labMin = new JLabel(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format((float) cpts.sliUCL.getMinimum() / conn.ps.getCurrFormatSetting()));
			JLabel labMax = new JLabel(conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format((float) cpts.sliUCL.getMaximum() / conn.ps.getCurrFormatSetting()));
			labs.put(cpts.sliUCL.getMinimum(), labMin);
			labs.put(cpts.sliUCL.getMaximum(), labMax);
			cpts.sliUCL.setLabelTable(labs);
			cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "+ conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(conn.ps.getUwl().getCurr())+ "A ");
		}catch (java.lang.NullPointerException e) {
		}
	}

	private void pssetMachines(int machines) {
		conn.ps.setMachines(machines);
		cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": "+ conn.ps.getMachines() + " ");
	}

	private void pssetChannel(int channel) {
		conn.ps.setChannel(channel);
		// Each range sets its own maximum (16 V/5 A, 27 V/3 A, 36 V/2.2 A); other values change
		// only the stored channel.
		if (channel == 0)  {
			panWFG.rbut16.setSelected(true);
			pssetMax(new PairVC(16, 5));
		} else if (channel == 1) {
			panWFG.rbut27.setSelected(true);
			pssetMax(new PairVC(27, 3));
		} else if (channel == 2) {
			panWFG.rbut36.setSelected(true);
			pssetMax(new PairVC(36, 2.2f));
		}
	}

	public void showWindowsMultiple(boolean isMultiple) {
		panMultiple.setVisible(isMultiple);
		panSingle.setVisible(!isMultiple);
		butSingle.setEnabled(isMultiple);
		butMultiple.setEnabled(!isMultiple);
		// The panel being shown is added to the frame on every switch.
		this.add((isMultiple)?panMultiple:panSingle);
	}
}
