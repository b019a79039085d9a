package pscs;

import gnu.io.CommPortIdentifier;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;

import pscs.bean.BeanConnectInfo;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.enums.EnmBeanConnectType;
import pscs.icons.Icons;
import pscs.multiple.PanMultiple;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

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
  enum lid {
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

  int Double_click_row = 0;
  int Double_click_col = 0;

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
  public RunFG1 runFG1 = new RunFG1();
  Box box = new Box();

  JPopupMenu pop = new JPopupMenu();
  JSlider sliCell = new JSlider(0, 0, 100, 0);

  JPopupMenu popTime = new JPopupMenu();
  SpinnerDateModel sdmHMS = new SpinnerDateModel();
  JSpinner spnHMS = null;
  JSpinner.DateEditor sjde = null;

  /**
   * Index 0 is empty so a month number 1 to 12 indexes directly.
   */
  String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Agu", "Sep", "Oct", "Nov", "Dec" };

  class RunButEnable {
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

  RunButEnable runButEnable = new RunButEnable();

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
    initUI();

    panTab.setAutoscrolls(false);

    Properties propsLang = new Properties();
    String tmpDefLang = null;
    try {
      // Relative path, resolved against the working directory; if it is missing, no language is
      // listed and tmpDefLang stays null, so nothing is selected below.
      InputStream inLang = new BufferedInputStream(new FileInputStream("./src/languageConfig.properties"));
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
    app.clientModelMap.setClientNumber(clientNumber);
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
        String mod = conn.send("GETD");
        // A port counts as answering only when "OK" appears in the GETD reply after at least its
        // first character.
        if (mod.indexOf(ok) > 0) {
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
}
