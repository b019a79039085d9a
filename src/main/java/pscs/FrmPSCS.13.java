package pscs;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import pscs.connect.Connect;

public class FrmPSCS extends JFrame{
	
	public APP app=new APP(this);
	
	JTextField txtDesc;
	
	//ETP,IPM
	public JTable tableETP;
	public JTable tableIPM;
	
	public Connect conn;
	
	public Cpts cpts;
	
	int Double_click_row;
	int Double_click_col;
	
	//log
	LOG logN;
	LOG logO;
	JTabbedPane panTab;
	Panel_LOG panLog;
	
	class LOG{
		int sampling=1;
		long startTime=0;
		Date startDateTime;
		String desc="";
		int index=0;
		ArrayList<PairVC>arr=new ArrayList<PairVC>();
	}
	
	class Panel_LOG extends JPanel{
		private static final long serialVersionUID = 1L;
		@Override
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.drawRect(0,0,this.getWidth()-1,this.getHeight()-1);
			g.setColor(new Color(150,150,150));
			g.drawLine(0,0,0,getHeight()-1);
			g.drawLine(0,0,getWidth()-1,0);
			
			g.setColor(new Color(200,200,200));
			g.fillRect(1, 1, getWidth()-2,getHeight()-2);
			
			if(cpts.rbtNow.isSelected()){
				print_LOG(g,logN,getWidth(),getHeight(),false);
			}else{
				print_LOG(g,logO,getWidth(),getHeight(),false);
			}
		}
	}
	
	//fgMouseListener
	class fgMouseListener implements MouseListener{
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
							Double_click_row = r;
							Double_click_col = c;
							try {
								dt=timeFormat.parse(tableETP.getValueAt(r, c).toString());
								sdmHMS.setValue(dt);
								spnHMS = new JSpinner(sdmHMS);
								spnHMS.setEditor(new JSpinner.DateEditor(spnHMS, "H:mm:ss"));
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
									sliCell.setValue((int)(val*conn.ps.getVoltFormatDisplay()));
									sliCell.setMaximum((int)(conn.ps.getUwl().getVolt()*conn.ps.getVoltFormatDisplay()));
								}else{
									sliCell.setMinimum(0);
									sliCell.setValue((int)(val*conn.ps.getCurrFormatDisplay()));
									sliCell.setMaximum((int)(conn.ps.getUwl().getCurr()*conn.ps.getCurrFormatDisplay()));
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
	
	JPopupMenu pop;
	JSlider sliCell;
	JPopupMenu popTime;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	SimpleDateFormat timeFormat;
	
	class keyAdapter implements KeyListener{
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
							if((byte)chr==46){
								boolean isDo=false;
								try{
									if(vc.getSelectedText().indexOf(".")>=0) isDo=true;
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
					else cpts.txtSetV.setText(app.numberFormat1.format(f));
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
					else cpts.txtSetC.setText(app.numberFormat1.format(f));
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

	class Runner implements Runnable{
		int runIndex=1;
		int getdErrCount=0;
		String strRead;
		PairVCS vcs=new PairVCS();
		public void run() {
		}
	};
	
	//print class
	class PrintContent_WFG implements Printable{
		public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
			if(pi>0) return NO_SUCH_PAGE;
			else{
				print_WFG(g, app.PrintPageWidth, app.PrintPageHeight);
				return PAGE_EXISTS;
			}
		}
	}
	class PrintContent_EI implements Printable{
		public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
			if(pi>0) return NO_SUCH_PAGE;
			else{
				print_ItpEtpIpm(g, app.PrintPageWidth, app.PrintPageHeight);
				return PAGE_EXISTS;
			}
		}
	}
	class PrintContent_LOG implements Printable{
		public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
			if(pi>0) return NO_SUCH_PAGE;
			else{
				if(cpts.rbtNow.isSelected()) print_LOG(g,logN,app.PrintPageWidth,app.PrintPageHeight, true);
				else print_LOG(g,logO,app.PrintPageWidth,app.PrintPageHeight, true);
				return PAGE_EXISTS;
			}
		}
	}
	
	RunButEnable runButEnable;
}
