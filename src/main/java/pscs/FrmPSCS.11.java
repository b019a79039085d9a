package pscs;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {
	
	//Create object
	public APP app = new APP(this);
	DefaultTableModel tableIPM_dtm;
	public JTable tableETP;
	
	MyButton butEditConnect;
	
	JButton butMoveL, butMoveR, butZoomL, butZoomR;

	public JButton butSingle, butMultiple;
	public CmbConnect cmbConnectName;
	ComboBox_String cmbLanguage, cmbCommPort;
	public Connect conn;
	public PanLCD lcd;
	LOG logN, logO;
	public ResourceBundle lang;
	JTabbedPane panTab;
	Panel_LOG panLog;
	PanConnectTableEdit panConnectTableEdit;

	public PanWaveFormGenerator panWFG;
	public PanInternalTimedProgram panITP;
	public Cpts cpts;
	public RunFG1 runFG1;
	
	Box box;
	RunButEnable runButEnable;
	Map<String, String> mapLang;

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
						box.initVCP_MaxMin(logO);
						// The view is reset to rows 0 to 30 at zoom 16 so that a newly loaded log
						// starts at its beginning.
						box.RowStart = 0;
						box.RowEnd = 30;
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
				    	PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						// The landscape page size is stored in app before print() runs, because
						// the print_* methods read their width and height from app rather than
						// from the PageFormat.
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {}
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
				    	PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {}
				    }
				}
			}
			
			else if (event.getSource() == cpts.rbtNow || event.getSource() == cpts.rbtLog) {
				if (cpts.rbtNow.isSelected()) {
					box.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				}
				else {
					box.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			}
			
			else if (event.getSource() == cpts.butERun) {
				// The same button both stops and starts; the cycle index is reset to 0 so that a
				// new run always begins at the first step.
				if (app.isRunETP) {
					runFG1.runStop(false);
					app.runCmdSetVC_old = true;
				}
				else {
					if (!conn.ps.getModel().endsWith("8080"))
						pssetABCSelected(3);
					runFG1.currRunCycleIndex = 0;
					runFG1.runStart();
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
						int intUVL = (int) (conn.ps.getUwl().getVolt() * conn.ps.getVoltFormatSetting());
						cpts.sliUVL.setValue(intUVL);
						// Returning here keeps runCmdUWL unset, so rejected limits are never sent.
						return;
					}
					else if ( !isCheckOKC ) {
						JOptionPane.showMessageDialog(null, lang.getString("Lang_Set_UCL_Warning_Content"), lang.getString("Lang_Set_UCL_Warning_Title"), JOptionPane.WARNING_MESSAGE);
						int intUCL = (int) (conn.ps.getUwl().getCurr() * conn.ps.getCurrFormatSetting());
						cpts.sliUCL.setValue(intUCL);
						return;
					}
				}
				
				// The limits are flagged for sending even if the user declines the sampling change
				// below; only initLogN depends on the answer.
				app.runCmdUWL = true;
				if (app.getSampling() != cpts.sliSampling.getValue()) {						
					String ms = lang.getString("Lang_To_change_sampling_time_NOW") + "\n" + lang.getString("Lang_Will_erase_existing_sampled_data") + "\n\n" + lang.getString("Lang_Are_you_sure_you_want_to_do_it") + "\n\n";
					int cont = JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION);
					if (cont == JOptionPane.YES_OPTION)
						initLogN();
				}					
			} 
			else if (event.getSource() == cpts.rbtSetM) {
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
					app.isRunerAutoAccess = false;
					try { Thread.sleep(500); } catch (InterruptedException e1) {}
					conn.close();
					try { Thread.sleep(200); } catch (InterruptedException e1) {}
					colseConnection();		
					conn.setConnectionType(app.currConnectInfo);
					app.isRunerAutoAccess = true;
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
				showWindowsMultiple( event.getSource() == butMultiple ? true : false);
			}
		}
	}
}
