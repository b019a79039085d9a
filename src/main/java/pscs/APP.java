/*
 * Holds state shared across the PSCS program: public run and command flags, four display colors,
 * three preset number formats, the sampling time, the connection info and the client model map.
 * The constructor stores the owning frame and fixes the format precisions. setSampling reaches
 * back through that frame to update a status label, and the toFloat helpers turn text into
 * numbers, giving 0 when parsing fails.
 */
package pscs;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JTextField;

import pscs.bean.BeanConnectInfo;

public class APP {
	public String name = "PSCS";
	public boolean	oldOutput;
	PairVC oldSettingVC;
	int 	PrintPageHeight,PrintPageWidth;

	boolean runCmdSetVCO;
	public boolean 	runCmdSetVC_old;
	boolean runCmdUWL;
	public boolean	isSaveFuncABC = false;
	boolean isSaveProgram = false;
	public boolean	isReadProgram;
	boolean isSaveProgramToPS = false;
	public boolean	isSetRangeChannel=false;
	public boolean isSaveTransitTime = false;
	public boolean isSetABC_Select = false;
	public boolean isRunWFG = false;	public boolean isRunWFGing = false;
	public boolean	isRunITP;public boolean isRunITPing = false;
	public boolean isRunETP;
	public boolean isCmdTest = false;
	boolean	runCmdSetM = false;
	boolean runCmdReadM = false;
	private boolean	runNewPort=false;
	boolean ConnectOK = false;
	public boolean	isRunnerAutoAccess=true;
	boolean isZooming = false;	//放大

	private String	Description;
	private String	strFocus="";
	private int	Sampling = 3;
	public String	comma = ",";
	public String	getDescription(){return Description;}
	public int		getSampling(){return Sampling;}
	public String	getFocus(){return strFocus;}
	public void		setFocus(String name){strFocus = name;}
	public void		setDescription(String description){Description = description;}

	Color colorVolt		   = new java.awt.Color(0,128,255);
	Color colorCurr		   = new java.awt.Color(220,0,0);
	Color colorPower	   = new java.awt.Color(0,160,40);
	Color colorTableSelectBackGround	= new java.awt.Color(245,170,100);

	/**
	 * Shows 0 to 2 fraction digits, so 2 prints as "2", 1.5 as "1.5" and 1.234 as "1.23"; grouping
	 * follows the default locale.
	 */
	public NumberFormat numberFormat = NumberFormat.getInstance();
	NumberFormat numberFormat1 = NumberFormat.getInstance();
	NumberFormat numberFormat2 = NumberFormat.getInstance();
	public int		cptsHeight = 24;
	public int		rebootTimeMS = 13000;
	public BeanConnectInfo currConnectInfo = null;
	FrmPSCS frame = null;
	public MyMap clientModelMap = new MyMap();
	protected boolean runCmdGetSetting = false;
	public Font  font = (new JTextField()).getFont();
	public APP(FrmPSCS frame){
		this.frame = frame;
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(0);
		
		// Always exactly one fraction digit: 3 prints as "3.0".
		numberFormat1.setMaximumFractionDigits(1); 
		numberFormat1.setMinimumFractionDigits(1); 
		
		// Always exactly two fraction digits: 3 prints as "3.00".
		numberFormat2.setMaximumFractionDigits(2); 
		numberFormat2.setMinimumFractionDigits(2); 	
	}

	/**
	 * frame.cpts.labStbSampl must already exist before this is called. For sampling 3 the label
	 * reads " <Lang_Sampling text>: 3S ".
	 */
	public void	setSampling(int sampling){
		this.Sampling = sampling;
		frame.cpts.labStbSampl.setText(" "+frame.lang.getString("Lang_Sampling")+": "+sampling+"S ");//檢測時間
	}
	/**
	 * Parses through func.getInt and widens the int to float, so the result never has a fraction;
	 * a NumberFormatException yields 0, while any other exception still propagates.
	 */
	public float toFloat(String value){
		float result = 0;
		try {
			result = func.getInt(value);
		} catch (NumberFormatException e) {
		}
		return result;
	}
	public float toFloat(String value,int  ratio){
		float result = 0;
		try {
				// The cast to float happens before dividing, so "1234" with ratio 100 gives 12.34
				// instead of 12; ratio 0 gives Infinity, or NaN for input 0, rather than an
				// exception.
				result = (float)func.getInt(value)/ratio;
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public boolean isRunNewPort() {return runNewPort ;}
	public void setRunNewPort(boolean runNewPort) {this.runNewPort  = runNewPort;}

}
