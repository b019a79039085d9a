package pscs;
import java.awt.Frame;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.multiple.PanMultiple;
import pscs.wfg.PanWaveFormGenerator;

	public class FrmPSCS extends JFrame {
		public APP app = new APP(this);
		String versionDevelog = "V0.0.1";
		int[] runTime;
		DefaultTableModel tableIPM_dtm;
		public JTable tableETP;
		public PanCommandTest panCmdTest;
		public Connect conn;
		public PanLCD lcd;
		LOG logN;
		LOG logO;
		public ResourceBundle lang;
		public PanMultiple panMultiple;
		Panel_LOG panLog;
		public PanWaveFormGenerator panWFG;
		public PanInternalTimedProgram panITP;
		public Cpts cpts;
		public RunFG1 runFG1;
		Box box;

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
					if (!conn.ps.isFactoryMode() && app.isRunerAutoAccess) {
							if (app.isRunNewPort()) {
								_newComPortConnection();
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

								conn.cmdSet.setVoltageUppeLimit(func.getFloat(cpts.txtUVL.getText()));
								try { Thread.sleep(100); } catch (InterruptedException e) { }
								conn.cmdSet.setCurrentUppeLimit(func.getFloat(cpts.txtUCL.getText()));
								try { Thread.sleep(100); } catch (InterruptedException e) { }
								refreshUWC();
								panWFG.setRunWFG_Enabled();
								try{ Thread.sleep(50); } catch (InterruptedException e){}

								conn.ps.setOutput(conn.cmdSet.getOutputIsOn());

								tableETP.repaint();

								app.runCmdUWL = false;
							} else if (app.runCmdGettSettingVolt) {
								pssetSetting(conn.cmdSet.getSetting());
								app.runCmdGettSettingVolt = false;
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
									JOptionPane.showMessageDialog(new Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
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

								app.isRunITP = false;
							} else if (app.isRunETP) {
								long dt = new Date().getTime();
								// runTime holds absolute due times in milliseconds, and the first
								// row runs at once.
								if ((runFG1.runAllRowIndex == 0) || ( dt > runFG1.runTime[runFG1.runAllRowIndex]) ) {// next row is due
									// The run index wraps over the valid rows. For example, with 4
									// valid rows, index 6 uses row 2.
									boolean o = false; int r = runFG1.runAllRowIndex % runFG1.rowValid; float v = 0, c = 0;
									// The last runTime entry marks the end of a cycle, so no row
									// is sent for it.
									if (runFG1.runAllRowIndex == runFG1.runTime.length - 1) {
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

										try { tableETP.changeSelection(runFG1.runAllRowIndex % tableETP.getRowCount(), 0, false, true); } catch(ClassCastException e) { }
										tableETP.repaint();

										// Returning to row 0 starts a new cycle.
										if (runFG1.runAllRowIndex % runFG1.rowValid == 0) {
											runFG1.currRunCycleIndex++;
										}
										if ((runFG1.runAllRowIndex < 4) && (conn.ps.getModel().equals("SSP-8080"))) {
											conn.send("SABC3");
										}

										// A cycle count of 0 means endless running, which is why
										// the program restarts below instead of stopping.
										if (runFG1.runCycleCount == 0) {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  runFG1.currRunCycleIndex);
										} else if (versionDevelog.equals("V2.1.6")) {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount);
										} else {
											cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " +  runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount + " (" + lang.getString("Lang_Remain") + ": " + runFG1.getRemainTime() +   ")");
										}

										if (strRead.equals("OK")) {
											conn.ps.setOutput(o);
											pssetSetting(new PairVC(v, c));
										 }
									}
									runFG1.runAllRowIndex++;
									tableETP.repaint();

									if (runFG1.runAllRowIndex >= runFG1.runTime.length) {
										if (runFG1.runCycleCount > 0) {
											runFG1.runStop(false);
										}
										else {
											runFG1.runStart();
										}
									}
								}
							} else if (app.isSaveProgram) {
								// The flag is cleared only on OK, so a failed transfer is retried
								// on every pass.
								String line = conn.cmdSet.setProgram();
								if (line.equals("OK")) { //$NON-NLS-1$
									app.isSaveProgram = false;
								}
							} else if (app.isReadProgram) {
								String line = conn.cmdSet.getProgram();
								if (line.equals("OK")) { //$NON-NLS-1$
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
								if(app.currConnectInfo.getModel().startsWith("KPS-6")) {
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
										for (int i = 0; i < panMultiple.lcds.size(); ++i) {
											panMultiple.lcds.get(i).setData(vcs);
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
								box.initVCP_MaxMin(logN);
							} else {
								box.initVCP_MaxMin(logO);
							}
							panLog.repaint();
						}
					}
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				} // while (true)
			} // run()
		}
	} // class FrmPSCS
