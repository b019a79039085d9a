/*
 * Builds a Swing panel that walks a user through a firmware update in three pages: choosing a
 * file, watching progress and reading the result. The Process helper switches pages and highlights
 * the matching left-hand label. The update path is picked from the file's extension. An .enc file
 * is read as hex text and sent segment by segment over the connection at port speed 19200. An .upt
 * file is pushed to the connection's remote IP over TFTP, then a start command is sent. Both paths
 * run on background threads, count down a reboot period on the result page and re-enable Finish;
 * command-line arguments can preset the run and start it without user action.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

import pscs.enums.EnmBeanConnectType;

public class PanUpdateFirmware extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Command-line arguments. Null means the panel was opened from the UI; non-null makes Finish
	 * close the connection and exit the program.
	 */
	String[] args=null;
	/**
	 * layoutCard0 switches panContainer between "panInit" (only the Update Firmware button) and
	 * "panUF" (the wizard). layoutCard1 switches panRight among the pages named "0", "1" and "2".
	 */
	CardLayout layoutCard0 = new CardLayout();
	CardLayout layoutCard1 = new CardLayout();
	JPanel panInit = new JPanel();
	JPanel panUF = new JPanel(new BorderLayout());
	JPanel panContainer = new JPanel(layoutCard0);
	JPanel panRight = new JPanel(layoutCard1);
	/**
	 * Indexes in panPage, panLeftRow and labLeft line up: 0 is the file page, 1 progress, 2
	 * result.
	 */
	JPanel[] panPage = new JPanel[3];
	JPanel[] panLeftRow = new JPanel[3];
	/**
	 * Created at the end of initUI, so nothing may call it before initUI has run.
	 */
	Process process;
	JProgressBar bar = new JProgressBar(); 
	JLabel[] labLeft = new JLabel[3];
	JPanel panProcess = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JPanel panResult = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JLabel labReturn = new JLabel("");
	public JButton butUpdateFirmware;
	JButton butLoadFile, butStart, butCancel0, butCancel1, butFinish;
	JCheckBox chkIsFactoryMode;
	JTextField txtFilePath=new JTextField();
	/**
	 * False means an automatic command-line run: the .enc confirm dialog is skipped, the update
	 * starts by itself, and Cancel during progress returns to page 0.
	 */
	boolean showLoadFilePan=true;
	/**
	 * Holds the whole .enc file with its line breaks dropped, so segments can span lines.
	 */
	String fileContent=null;
	/**
	 * Result of the .upt path only; it is written by the TFTP thread and read after that thread is
	 * joined.
	 */
	boolean isUpdateOK=false; 
	private FrmPSCS frmPscs;
	
	/**
	 * initUI runs first because it creates process and butStart, which the argument handling uses.
	 * Arguments are read by position: comm port, file path, whether to show the file page, reboot
	 * time in ms. Each one is applied only if present.
	 */
	public PanUpdateFirmware(FrmPSCS frmPscs, String[] args) {
		this.frmPscs = frmPscs;
		this.args = args;
		
		chkIsFactoryMode=new JCheckBox(frmPscs.lang.getString("Lang_Factory_mode"));
		labLeft[0]= new MyLabelL(frmPscs.lang.getString("Lang_Load_file"));
		labLeft[1]= new MyLabelL(frmPscs.lang.getString("Lang_Update_process"));
		labLeft[2]= new MyLabelL(frmPscs.lang.getString("Lang_Update_result"));
		initUI();
		
		if(args != null) {
			if(args.length>0) {
				frmPscs.conn.setCommPort(args[0]);
			}
			if(args.length>1) {
				txtFilePath.setText(args[1]);
			}
			if(args.length>2) {
				showLoadFilePan=func.getBoolean(args[2]);
			}
			if(args.length>3) {
				frmPscs.app.rebootTimeMS=func.getInt(args[3]);
			}
			if(showLoadFilePan) {
				//显示要升级的文件所在的路径的面板
				process.setProcessIndex(0);
				layoutCard0.show(panContainer, "panUF");
				butStart.setEnabled(true);
				setHeight(false);
			} else {
				//不显示要升级的文件所在的路径的面板
				chkIsFactoryMode.setSelected(false);
				process.setProcessIndex(1);
				layoutCard0.show(panContainer, "panUF");
				butStart.setEnabled(true);
				setHeight(false);				
				// Polls every 200 ms until a model string longer than four characters is known. It
				// then turns off isRunnerAutoAccess, waits 600 ms and runs the upload on this
				// background thread.
				new Thread(new Runnable(){
					public void run() {
						while(true) {
							if(frmPscs.conn.ps.getModel() != null && frmPscs.conn.ps.getModel().length()>4) {
								frmPscs.app.isRunnerAutoAccess=false;
								func.sleep(600);
								start_upLoad();
								break;
							}
							func.sleep(200);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Builds both outer cards and the three wizard pages. The panel starts on the init card at the
	 * small height, and every button gets a ButtonListener.
	 */
	protected void initUI() {
		//整个升级的面板------------------------------
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEtchedBorder());
		butUpdateFirmware= new JButton(frmPscs.lang.getString("Lang_Update_Firmware"));
		panInit.add(butUpdateFirmware);
		panContainer.add(panInit, "panInit");
		panContainer.add(panUF,"panUF");
		layoutCard0.show(panContainer, "panInit");
		setHeight(true);
		
		JSplitPane panJsp = new JSplitPane();
		panUF.add(panJsp);
		panJsp.setDividerSize(2);
		panJsp.setOneTouchExpandable(false);
		this.add(panContainer);
		//左面板-------------------------------------
		JPanel panLeftTop = new JPanel(new GridLayout(3, 1));
		panLeftRow[0]= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[1]= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[2]= new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[0].add(labLeft[0]);
		panLeftRow[1].add(labLeft[1]);
		panLeftRow[2].add(labLeft[2]);
		panLeftTop.add(panLeftRow[0]);
		panLeftTop.add(panLeftRow[1]);
		panLeftTop.add(panLeftRow[2]);
		//右面板--------------------------------------
		panPage[0]=new JPanel(new BorderLayout());
		panPage[1]=new JPanel(new BorderLayout());
		panPage[2]=new JPanel(new BorderLayout());
		panPage[0].setBorder(new EmptyBorder(0, 5, 0, 5));
		panPage[1].setBorder(new EmptyBorder(10, 5, 0, 5));
		panPage[2].setBorder(new EmptyBorder(10, 5, 0, 5));
		
		panRight.add(panPage[0], "0");
		panRight.add(panPage[1], "1");
		panRight.add(panPage[2], "2");

		//第0页-------------------------------------------------
		butLoadFile=new JButton(frmPscs.lang.getString("Lang_Load_firmware_file"));
		butStart=new JButton(frmPscs.lang.getString("Lang_Start_update"));
		JPanel panTmpLoadFile=new JPanel(null);
		panTmpLoadFile.setLayout(new BoxLayout(panTmpLoadFile,BoxLayout.Y_AXIS));
		JPanel panButLoadFile=new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
		panButLoadFile.add(butLoadFile);
		panButLoadFile.add(chkIsFactoryMode);
		panTmpLoadFile.add(panButLoadFile);
		// Not editable, so the path comes only from the file chooser or from args[1].
		txtFilePath.setEditable(false);
		panTmpLoadFile.add(txtFilePath);
		panPage[0].add(panTmpLoadFile,"North");
		
		JPanel panBottom=new JPanel();
		//此时不能更新，除非选择了要升级的文件
		butStart.setEnabled(false);
		panBottom.add(butStart);
		butCancel0=new JButton(frmPscs.lang.getString("Lang_Cancel"));
		butCancel0.addActionListener(new ButtonListener());
		panBottom.add(butCancel0);
		panPage[0].add(panBottom,"South");
		
		//第1页-------------------------------------------------
		bar.setStringPainted(true);
		bar.setString("");
		
		panProcess.add(bar);
		panPage[1].add(panProcess);
		JPanel panCancel1=new JPanel();
		butCancel1 = new JButton(frmPscs.lang.getString("Lang_Cancel"));
		butCancel1.addActionListener(new ButtonListener());
		panCancel1.add(butCancel1);
		panPage[1].add(panCancel1,"South");
		
		//第2页--------------------------------------------------
		butFinish = new JButton(frmPscs.lang.getString("Lang_Finish"));
		butFinish.addActionListener(new ButtonListener());
		panResult.add(labReturn);
		JPanel panBottomFinish=new JPanel();
		panBottomFinish.add(butFinish);
		panPage[2].add(panResult);
		panPage[2].add(panBottomFinish, "South");
		
		JPanel panLeft=new JPanel(new BorderLayout());
		panLeft.setBorder(new EmptyBorder(5,10,5,15));
		panLeft.add(panLeftTop, "North");
		panJsp.add(panLeft, "left");
		panJsp.add(panRight, "right");
		panRight.setBorder(new EmptyBorder(5,15,5,15));
		// Must exist before the constructor's argument handling calls setProcessIndex.
		process = new Process();
		
		//事件监听--------------------------------------------------
		butUpdateFirmware.addActionListener(new ButtonListener());
		butLoadFile.addActionListener(new ButtonListener());
		// Only insertions change Start. setText on the field fires an insert for a non-empty path,
		// so choosing a file or passing args[1] enables Start; removals leave it unchanged.
		txtFilePath.getDocument().addDocumentListener(new DocumentListener(){
			@Override public void changedUpdate(DocumentEvent e) {}
			@Override public void removeUpdate(DocumentEvent e) {}
			@Override public void insertUpdate(DocumentEvent e) {
				butStart.setEnabled(txtFilePath.getText().length()>0);
			}
		});
		butStart.addActionListener(new ButtonListener());
	}	

	/**
	 * Sends the hex text as length-prefixed segments and drives the progress bar from the
	 * character offset. It returns false if a segment fails all four tries, if ps.isFactoryMode()
	 * turns false after a segment, or if update mode is cleared, as Cancel on page 1 does.
	 */
	private boolean updateHcsMcuStr(String strFile) {
		// An empty content (the file was missing or unreadable) sends nothing and fails the update.
		boolean updateOK=strFile.length()>0;
		bar.setMaximum(strFile.length());
		int index=0;
		while(index<strFile.length() && frmPscs.conn.ps.isUpdateFirmwareMode()){
			// 每段前4个十六进制字符为该段的字节数
			int segmentLen= Integer.valueOf(strFile.substring(index, index+4),16)*2+4;
			String segment=strFile.substring(index, index+segmentLen);
			bar.setValue(index);
			// Percent is the offset over the total length, truncated. For example, offset 500 of
			// 2000 characters shows "25%".
			bar.setString((int)((float)index/strFile.length()*100)+"%");
			boolean currUpdateOK=false;
			// Up to four sends of the same segment; a reply of 0x11 counts as accepted and stops
			// the retries.
			for(int i=0; i<4; i++){
				if(frmPscs.conn.sendUpdateBytes(hexToByte(segment))==0x11) {currUpdateOK=true; break;}//成功
			}
			if(!currUpdateOK) return false;
			index+=segmentLen;
			if(!frmPscs.conn.ps.isFactoryMode()) return false;
		}
		// Reached both when every segment was sent and when the loop stopped because update mode
		// was cleared; this check tells the two apart.
		if(!frmPscs.conn.ps.isUpdateFirmwareMode()) return false;
		
		try{TimeUnit.MILLISECONDS.sleep(400);}catch(Exception e){};
		return updateOK;
	}
	
	/**
	 * Turns each pair of hex characters into one byte, so "1A0F" gives {0x1A, 0x0F}. Values above
	 * 0x7F wrap through the cast, so "FF" gives -1.
	 */
	byte[] hexToByte(String hex){
		byte[] b=new byte[hex.length()/2];
		for(int i=0; i<hex.length(); i+=2){
			String pair=hex.substring(i, i+2);
			b[i/2]=(byte)Integer.parseInt(pair, 16);
		}
		return b;
	}
	
	class MyLabelL extends JLabel{
		private static final long serialVersionUID = 1L;
		MyLabelL(String txt){
			this.setText(txt);
			this.setHorizontalAlignment(JLabel.LEFT);
		}
	}
	class MyLabelR extends JLabel{
		private static final long serialVersionUID = 1L;
		MyLabelR(String txt){
			this.setText(txt);
			this.setHorizontalAlignment(JLabel.RIGHT);
		}
	}
	
	/**
	 * Keeps the current page index, the left labels and the right card in step. The active label
	 * turns red and the others black, and the card named by the index's string is shown.
	 */
	class Process{
		private int processIndex=0;
		public int getProcessIndex() {return processIndex;}
		public void setProcessIndex(int processIndex) {
			this.processIndex = processIndex;
			for(int i=0; i<panLeftRow.length; i++){
				if(i==processIndex) labLeft[i].setForeground(Color.RED);
				else labLeft[i].setForeground(Color.BLACK);
			}
			layoutCard1.show(panRight, processIndex+"");
		}
	}

	/**
	 * Handles every button by comparing the event source. Each button has its own instance, but
	 * all of them act on the outer panel's shared fields.
	 */
	class ButtonListener implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			if(e.getSource()==butUpdateFirmware){
				// The factory-mode checkbox is visible only when the model starts with the prefix
				// checked here, the same prefix that selects the .enc filter below.
				chkIsFactoryMode.setVisible(frmPscs.conn.ps.getModel().startsWith("HCS"));				
				process.setProcessIndex(0);
				layoutCard0.show(panContainer, "panUF");
				setHeight(false);
			}
			else if(e.getSource()==butLoadFile){
				JFileChooser fc = new JFileChooser();
				FileNameExtensionFilter filter = null;
				if(frmPscs.conn.ps.getModel().startsWith("HCS")) {
					filter = new FileNameExtensionFilter("*.enc","enc");//只显示enc文件的过滤器
				}
				else if(frmPscs.conn.ps.getModel().startsWith("SDP-3")) {
					filter = new FileNameExtensionFilter("*.upt", "upt");
				}
				fc.setFileFilter(filter);
				fc.setDialogTitle("Open File");
				int flag=0;
				// A temporary JFrame owns the dialog and is disposed however the dialog ends. A
				// HeadlessException is swallowed, leaving flag at its initial value.
				try {JFrame owner = new JFrame(); try {flag = fc.showOpenDialog(owner);} finally {owner.dispose();}} catch (HeadlessException e1) {}
				if(flag==JFileChooser.APPROVE_OPTION) txtFilePath.setText(fc.getSelectedFile().getPath());
			}
			else if(e.getSource()==butStart){start_upLoad();
			}
			else if(e.getSource()==butCancel0){
				// Leaving from the file page restores port speed 9600 and clears factory and
				// update modes, the same reset Finish does.
				layoutCard0.show(panContainer, "panInit");
				setHeight(true);// 显示'更新固件'按钮面板
				frmPscs.conn.setCommPortSpeed(9600);
				frmPscs.conn.ps.setFactoryMode(false);
				frmPscs.conn.ps.setUpdateFirmwareMode(false);
			}
			else if(e.getSource()==butCancel1){
				// Clearing update mode makes the .enc segment loop stop after its current segment.
				// The page changes here only in an automatic run.
				frmPscs.conn.ps.setUpdateFirmwareMode(false);
				if(!showLoadFilePan){
					process.setProcessIndex(0);
					layoutCard0.show(panContainer, "panUF");
				}
			}
			else if(e.getSource()==butFinish){
				if(args != null){// 命令行启动
					frmPscs.conn.close();
					System.exit(0);
				}
				layoutCard0.show(panContainer, "panInit");
				setHeight(true);// 显示'更新固件'按钮面板
				frmPscs.conn.setCommPortSpeed(9600);
				frmPscs.conn.ps.setFactoryMode(false);
				frmPscs.conn.ps.setUpdateFirmwareMode(false);
			}
		}
	}
	
	/**
	 * Two preferred sizes: 30x43 fits the lone Update Firmware button, and 300x120 fits the
	 * wizard.
	 */
	void setHeight(boolean isInit){
		if(isInit) {
			// 显示按钮
			setPreferredSize(new Dimension(30, 43));
		} else {
			// 显示升级面板
			setPreferredSize(new Dimension(300, 120));
		}
	}
	
	/**
	 * Sets factory mode and waits 500 ms on the calling thread. A worker thread then turns off
	 * update security, transfers the file, sends the start command and shows the result with a
	 * fixed 20-second countdown.
	 */
	private void upLoadSDP() {
		frmPscs.conn.ps.setFactoryMode(true);
		try{TimeUnit.MILLISECONDS.sleep(500);}catch(Exception e){}; // 延时
		isUpdateOK=false;
		new Thread(new Runnable(){// 升级固件
			public void run() {
				layoutCard0.show(panContainer, "panUF");
				process.setProcessIndex(1);
				
				int max = 100;
				bar.setMaximum(max);
				int index = 0;
				
				frmPscs.conn.send("SYST:UPD:SEC OFF");
				try{TimeUnit.MILLISECONDS.sleep(1000);}catch(Exception e){};
				
				// The TFTP transfer runs on its own thread while this thread steps the progress
				// bar. isUpdateOK is written by that thread and read after it has ended.
				Thread tftp = new Thread(new Runnable(){ @Override public void run() {
					isUpdateOK = sendTFTP(txtFilePath.getText());
				}});
				tftp.start();
				// 进度条按固定时间推进，不反映实际传输进度
				for(; index <= max; index++) {
					bar.setValue(index);
					bar.setString(index+"%");
					try{TimeUnit.MILLISECONDS.sleep(30);}catch(Exception e){};
				}
				// The bar reaches 100% after about 101 steps of 30 ms, roughly 3 s. join then
				// holds it there until the TFTP transfer has returned, so isUpdateOK is final
				// before it is read.
				try{tftp.join();}catch(Exception e){};
				
				try{TimeUnit.MILLISECONDS.sleep(100);}catch(Exception e){};
				// Sent whether or not the transfer succeeded; the result only changes the message
				// and colour.
				frmPscs.conn.send("SYSTem:UPDate:STARt");
				try{TimeUnit.MILLISECONDS.sleep(100);}catch(Exception e){};
				
				
				bar.setValue(0);
				bar.setString(null);
				process.setProcessIndex(2);
				labReturn.setForeground(isUpdateOK?new Color(0,140,0):Color.RED);
				
				butFinish.setEnabled(false);
				long start = new Date().getTime();
				// This path counts down a fixed 20000 ms, not rebootTimeMS, which only the .enc
				// path uses.
				long total = 20000, elapsed = 0;
				int remain;
				while(total - elapsed > 0){
					// Whole seconds left, truncated. For example, 4500 ms elapsed of 20000 shows
					// 15s.
					remain = (int)(total-elapsed)/1000;
					if(isUpdateOK){
						labReturn.setText(frmPscs.lang.getString("Lang_Update_successed")+" "+frmPscs.lang.getString("Lang_The_machine_is_rebooting")+" ("+remain+"s)");
					} else {
						labReturn.setText(frmPscs.lang.getString("Lang_Update_fail")+" "+frmPscs.lang.getString("Lang_The_machine_is_rebooting")+" ("+remain+"s)");
					}
					elapsed = new Date().getTime() - start;
					try{TimeUnit.MILLISECONDS.sleep(200);}catch(Exception e){};
				}
				labReturn.setText(isUpdateOK?frmPscs.lang.getString("Lang_Update_successed"):frmPscs.lang.getString("Lang_Update_fail"));
				
				// Only factory mode is cleared here. Port speed is not changed on this path, and
				// update mode is left as it was.
				frmPscs.conn.ps.setFactoryMode(false);
				   
				butFinish.setEnabled(true);
				
				if(args != null && !showLoadFilePan && isUpdateOK){// 如果是命令行启动 如果是立即升级直接退出程序
					frmPscs.conn.close();
					System.exit(0);
				}
			}
		}).start();

	}
	
	/**
	 * In a UI run the user must confirm first. The device is then switched with two commands, each
	 * reply of which must end with "OK", before port speed goes to 19200 and the file is read and
	 * sent on a worker thread.
	 */
	private void upLoadHCS() {
		if(showLoadFilePan){
			if(JOptionPane.showConfirmDialog(null, frmPscs.lang.getString("Lang_Confirm_Update"), null, JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
		}
		frmPscs.conn.ps.setFactoryMode(true);
		try{TimeUnit.MILLISECONDS.sleep(100);}catch(Exception e){};
		
		String password = "<FACTORY_PASSWORD>";// 密码
		// When the factory-mode checkbox is selected, short-circuiting skips both sends, so
		// neither the password nor "UPFW" is sent.
		if(chkIsFactoryMode.isSelected() || frmPscs.conn.send(password).endsWith("OK")){
			try{TimeUnit.MILLISECONDS.sleep(200);}catch(Exception e){};
			if(chkIsFactoryMode.isSelected() || frmPscs.conn.send("UPFW").endsWith("OK")){
				frmPscs.conn.ps.setUpdateFirmwareMode(true);
				
				frmPscs.conn.setCommPortSpeed(19200);// 升级固件波特率19200
				layoutCard0.show(panContainer, "panUF");
				process.setProcessIndex(1);
				
				String line = "";
				String file_path = txtFilePath.getText();
				fileContent = "";
				// Any read failure is swallowed, leaving fileContent with whatever was read,
				// possibly empty. updateHcsMcuStr treats empty content as a failed update.
				try {
					File file = new File(file_path);
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					while ((line = br.readLine()) != null) {
						fileContent = fileContent + line;
					}
					br.close();
				} catch (Exception ex) {
				}
				
				// 升级固件并显示进度
				new Thread(new Runnable(){
					public void run() {
						try{TimeUnit.MILLISECONDS.sleep(1000);}catch(Exception e){};
						// This local result shadows the isUpdateOK field, which only the .upt path
						// uses.
						boolean isUpdateOK = updateHcsMcuStr(fileContent);
						try{TimeUnit.MILLISECONDS.sleep(400);}catch(Exception e){};
						
						bar.setValue(0);
						bar.setString(null);
						process.setProcessIndex(2);
						labReturn.setForeground(isUpdateOK?new Color(0,140,0):Color.RED);
						
						butFinish.setEnabled(false);
						long start = new Date().getTime();
						// rebootTimeMS can come from args[3]. A value of zero or less skips the
						// countdown.
						long total = frmPscs.app.rebootTimeMS, elapsed = 0;
						int remain;
						while(total - elapsed > 0){
							remain = (int)(total-elapsed)/1000;
							if(isUpdateOK){
								labReturn.setText(frmPscs.lang.getString("Lang_Update_successed")+" "+frmPscs.lang.getString("Lang_The_machine_is_rebooting")+" ("+remain+"s)");
							} else {
								labReturn.setText(frmPscs.lang.getString("Lang_Update_fail")+" "+frmPscs.lang.getString("Lang_The_machine_is_rebooting")+" ("+remain+"s)");
							}
							elapsed = new Date().getTime() - start;
							try{TimeUnit.MILLISECONDS.sleep(200);}catch(Exception e){};
						}
						labReturn.setText(isUpdateOK?frmPscs.lang.getString("Lang_Update_successed"):frmPscs.lang.getString("Lang_Update_fail"));
						
						// Restores port speed 9600 and clears both modes after the countdown,
						// whatever the result.
						frmPscs.conn.setCommPortSpeed(9600);
						frmPscs.conn.ps.setFactoryMode(false);
						frmPscs.conn.ps.setUpdateFirmwareMode(false);
							
						butFinish.setEnabled(true);
						
						// In a command-line run that succeeded, sends "OUTC" every 600 ms until
						// the reply contains "OK", then closes the connection and exits.
						if(args != null && isUpdateOK){// 如果是命令行启动 如果是立即升级直接退出程序 OUTC
							while(true){
								frmPscs.app.isRunnerAutoAccess = false;
								func.sleep(600);
								if(frmPscs.conn.send("OUTC").indexOf("OK")>=0){
									frmPscs.conn.close();
									System.exit(0);
								}
							}
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Chooses the path by the trimmed, lower-cased path's ending. Any other ending does nothing;
	 * the check has no dot, so a name ending in "enc" without ".enc" also matches.
	 */
	private void start_upLoad(){
		if(txtFilePath.getText().trim().toLowerCase().endsWith("enc")){// 文件扩展名为*.enc
			upLoadHCS();
		}
		else if(txtFilePath.getText().trim().toLowerCase().endsWith("upt")) {// 文件扩展名为*.upt
			upLoadSDP();
		}
	}
	
	/**
	 * For models starting with "SDP", the button is enabled only when the current connection type
	 * is Ethernet. Other models follow the flag alone.
	 */
	public void setButUpdateFirmwareEnabled(boolean enable) {
		if(frmPscs.conn.ps.getModel().startsWith("SDP")) {
			butUpdateFirmware.setEnabled(enable&&frmPscs.app.currConnectInfo.getBeanConnectType() == EnmBeanConnectType.Ethernet);
		} else {
			butUpdateFirmware.setEnabled(enable);
		}
	}
	
	//TFTP 上传文件
	private boolean sendTFTP (String file) {
		boolean closed = false;

        final int transferMode = TFTP.BINARY_MODE;
        String localFilename = file;
        // Only the base name is sent, so a path such as /fw/app.upt arrives as app.upt.
        String remoteFilename = new File(file).getName();
        String hostname = frmPscs.app.currConnectInfo.getRemoteIp();

        final TFTPClient client = new TFTPClient();
        client.setDefaultTimeout(60 * 1000);
        try {
            client.open();
        } catch (final SocketException e) {
            System.err.println("Error: could not open local UDP socket.");
            System.err.println(e.getMessage());
        }

        FileInputStream inputFileStream = null;
        try {
            inputFileStream = new FileInputStream(localFilename);
        } catch (final IOException e) {
            client.close();
            System.err.println("Error: could not open local file for reading.");
            System.err.println(e.getMessage());
        }

        try {
            client.sendFile(remoteFilename, transferMode, inputFileStream, hostname);
        } catch (final UnknownHostException e) {
            System.err.println("Error: could not resolve hostname.");
            System.err.println(e.getMessage());
            // The finally block still runs before this return, closing the client and the stream.
            return false;
        } catch (final IOException e) {
            System.err.println("Error: I/O exception occurred while sending file.");
            System.err.println(e.getMessage());
            return false;
        } finally {
            client.close();
            try {
                if (inputFileStream != null) {
                    inputFileStream.close();
                }
                // closed is set once the file is sent and the local stream is closed without an IOException.
                closed = true;
            } catch (final IOException e) {
                System.err.println("Error: error closing file.");
                System.err.println(e.getMessage());
            }
        }
        return closed;
    }
}
