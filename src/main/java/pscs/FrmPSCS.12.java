package pscs;
import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import pscs.connect.Connect;

public class FrmPSCS extends JFrame
{
	public APP app = new APP(this);

	int[] zoom;
	int[] runTime;
	public JTable tableETP;
	public JTable tableIPM;

	public Connect conn;

	int Double_click_row;
	int Double_click_col;
	int hourLast;

	LOG logN;
	LOG logO;

	JTabbedPane panTab;
	Panel_LOG panLog;
	SimpleDateFormat timeFormat;

	public Cpts cpts;
	public RunFG1 runFG1;
	Box box;

	JSlider sliCell;

	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;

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
					String s= conn.ps.getDecimalFormat(conn.ps.getVoltFormatSetting()).format(volt) ;
					cpts.txtSetV.setText(s);
				}
			}else if(arg0.getSource()==cpts.sliCurr){
				if(app.getFocus().equals("txtSetC")==false){
					float curr = (float)((JSlider)arg0.getSource()).getValue()/conn.ps.getCurrFormatSetting();
					String s= conn.ps.getDecimalFormat(conn.ps.getCurrFormatSetting()).format(curr) ;
					cpts.txtSetC.setText(s);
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
							val = runTime.length-1;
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
					int ts = box.RowStart;
					int te = box.RowEnd;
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
					box.RowStart = ts;
					box.RowEnd = te;
					panLog.repaint();
				}
			}else if(arg0.getSource()==cpts.sliZoom){		
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = box.RowStart;
				int te = box.RowEnd;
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
					
				box.RowStart = ts;
				box.RowEnd = te;
				// This is set before setSliMove() so the slider change it causes is not taken as a
				// move.
				app.isZooming = true;
				setSliMove();
			}else if(arg0.getSource()==spnHMS){
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();
				if(Double_click_row==r && Double_click_col == c){
					String str1 = "";
					Date date1 = (Date)spnHMS.getValue();
					int h = date1.getHours();;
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
					spnHMS = new JSpinner(sdmHMS);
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
				int currRunRow = runFG1.runAllRowIndex % runFG1.rowValid;
				if( row == runFG1.rowValid - 1   && currRunRow == 0  && 
						runFG1.runAllRowIndex >0 ) {
					isRunRow = true;
				}else if(  row == currRunRow  - 1 && runFG1.runAllRowIndex >0   ){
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
				return (Component)cpt;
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
			String valueNew = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(column==1?v:c);
			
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

};
