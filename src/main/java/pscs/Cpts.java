/*
 * Groups the Swing widgets of the main window as plain fields, so another class can reach them
 * through one object, as APP does with frame.cpts.labStbSampl. Most buttons, labels, text fields
 * and radio buttons are created with fixed English captions when Cpts is constructed. The
 * status-bar labels, two value labels, the sampling and limit text fields, and every slider are
 * only declared and stay null until assigned from outside. Cpts holds no logic and sets up no
 * listeners or layouts.
 */
package pscs;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import pscs.icons.Icons;

public class Cpts{
	public MyButton butSetVCO  = new MyButton("Set");
	/**
	 * Icon files are resolved relative to the Icons class's package; if one is missing,
	 * getResource returns null and the ImageIcon constructor throws, so Cpts itself fails to
	 * construct.
	 */
	JButton butSave  = new JButton(new ImageIcon(Icons.class.getResource("save.png")));
	JButton butOpen  = new JButton(new ImageIcon(Icons.class.getResource("open.png")));
	JButton butPrint = new JButton(new ImageIcon(Icons.class.getResource("print.png")));
	public MyButton butERun  = new MyButton("Run");
	MyButton butEClear  = new MyButton("Clear Table");
	MyButton butMSet  = new MyButton("Set");
	MyButton butMRead  = new MyButton("Read From PS");
	MyButton butMClear  = new MyButton("Clear Table");	
	MyButton butRs485Apply  = new MyButton("Apply");
	MyButton butSetDefault  = new MyButton("Default");
	MyButton butSetOK  = new MyButton("OK");
	MyButton butRowCopy = new MyButton("Copy Row");
	MyButton butRowPaste  = new MyButton("Paste Row");	
	JLabel labRsAddress = new JLabel("Address:");	
	JCheckBox chkOutputOff = new JCheckBox("Output off when end of cycle.");
	JLabel labSetVolt = new JLabel("Voltage:");  //電壓
	JLabel labSetCurr = new JLabel("Current:");
	JLabel labSetOutput	= new JLabel("Output:"); //輸出  
	JLabel labLetDesc = new JLabel("Description:");
	/**
	 * Unlike the Min and Max labels below it, this label is not created here and stays null until
	 * assigned.
	 */
	JLabel labLetSetVoltVal;
	public JLabel labLetSetVoltVal_Min = new JLabel("0");
	public JLabel labLetSetVoltVal_Max = new JLabel();
	JLabel labLetSetCurrVal;
	public JLabel labLetSetCurrVal_Min = new JLabel("0");
	public JLabel labLetSetCurrVal_Max = new JLabel();
	JLabel labLetTableNameE = new JLabel("Table Name:"); //表格名稱
	JLabel labLetTableNameM = new JLabel("Table Name:"); //表格名稱
	JLabel labLetLogName = new JLabel("Log Name:"); //資料
	JLabel	labDescW = new JLabel("Wave Form Generator Description:");
	JLabel	labDescI = new JLabel("Internal Timed Program Description:");
	JLabel	labDescE = new JLabel("External Timed Program Description:");
	JLabel	labDescM = new JLabel("Internal Preset Memory Description:");
	JLabel	labDescL = new JLabel("Data Log Description:");
	JLabel labRunCycleE = new JLabel("Running Cycle:"); //循環
	JLabel labRunFrom = new JLabel("Run From:"); //行
	JLabel labRunTo	= new JLabel("To"); 
	JLabel labCycle = new JLabel("Cycle:"); 
	JLabel labRunCycleStatus	= new JLabel("Cycle:");
	JLabel labMove = new JLabel("Move:"); //移動
	JLabel labZoom = new JLabel("Zoom:"); //放大
	JLabel labSetLang	= new JLabel("Language:"); //語言
	JLabel labSetSampling = new JLabel("Data Log Sampling Time:"); //抽樣時間
	JLabel	labSetUVL	= new JLabel("Voltage Upper Limit (UVL) Setting:"); //電壓上限 
	JLabel	labSetUVL_Min	= new JLabel("0");
	JLabel	labSetUVL_Max	= new JLabel();
	JLabel	labSetUCL	= new JLabel("Current Upper Limit (UCL) Setting:"); //电流上限
	JLabel	labSetUCL_Min	= new JLabel("0");
	JLabel	labSetUCL_Max	= new JLabel();
	JLabel	labCommPort=new JLabel("Comm Port:");
	JLabel	labModel=new JLabel("Model:");
	JLabel	labSetConnect=new JLabel("Connect:");

	/**
	 * None of the LabBorder status fields is created in Cpts; each is null until assigned.
	 */
	public LabBorder labStbDesc;	
	
	public LabBorder labStbModel;
	public LabBorder labStbMaxV;
	public LabBorder labStbMaxC;
	public LabBorder labStbUnits;
	public LabBorder labStbMaxP;
	public LabBorder labStbSampl;
	public LabBorder labStbUVL;
	public LabBorder labStbUCL;
	public LabBorder labStbVer;

	JTextField txtSetV = new JTextField("0.0");	
	JTextField txtSetC	= new JTextField("0.0");	
	JTextField txtDescW = new JTextField();		
	JTextField txtDescI = new JTextField();		
	JTextField txtDescE = new JTextField();		
	JTextField txtDescM = new JTextField();	
	JTextField txtDescL = new JTextField();	
	/**
	 * The second constructor argument is a column count that sizes the field's preferred width; it
	 * does not limit how many characters can be typed.
	 */
	JTextField txtCycleE = new JTextField("0",3);	
	JTextField txtCycleI = new JTextField("1",3);	
	JTextField txtRunStartRow = new JTextField("1",2);	
	JTextField txtRunEndRow	= new JTextField("20",2);	

	JTextField txtSampling;	
	JTextField txtUVL,txtUCL;	

	/**
	 * No ButtonGroup is created in Cpts, so on their own these radio buttons do not exclude one
	 * another.
	 */
	JRadioButton rbtOn = new JRadioButton("On");	
	JRadioButton rbtOff = new JRadioButton("Off");	
	JRadioButton rbtNow = new JRadioButton("Now");	
	JRadioButton rbtLog	= new JRadioButton("Log");	
	JRadioButton rbtSetM1	= new JRadioButton("Preset 1");	
	JRadioButton rbtSetM2	= new JRadioButton("Preset 2");	
	JRadioButton rbtSetM3	= new JRadioButton("Preset 3");	
	/**
	 * Nine slots, all null; the three Preset buttons above are separate fields and are not stored
	 * in this array here.
	 */
	JRadioButton[] rbtSetM = new JRadioButton[9];
	/**
	 * The sliders are declared without being created, so any use before assignment throws
	 * NullPointerException.
	 */
	public JSlider sliVolt;
	public JSlider sliCurr;
	public JSlider sliSampling;
	public JSlider sliUVL,sliUCL;
	public JSlider sliCycle;
	JSlider sliMove,sliZoom;
}
