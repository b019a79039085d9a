/*
 * Builds a Swing panel that edits a 20-step program of voltage, current and time values, with Run,
 * Read, Save and Clear buttons below the table. Cell values live in the shared tableData array,
 * which TableModelITP reads and writes and CellRendererITP colours against the limits and maximum
 * power from frame.conn.ps. A slider popup and a time-spinner popup write into the selected cell
 * through MyChangeListener. The buttons do not talk to the supply here: they set the isRunITP,
 * isReadProgram and isSaveProgram flags on frame.app, and the Read and Clear buttons also reset
 * the table.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class PanInternalTimedProgram extends JPanel{

	private static final long serialVersionUID=1L;
	
	/**
	 * Backing store for TableModelITP, indexed as [row][column]; its row count fixes the table at
	 * 20 steps.
	 */
	Object [][] tableData=null;
	String  [] tableFieldName={"Step","Voltage(V)","Current(A)","Time"};
	public JTable table=null;
	
	public MyButton butRun=new MyButton("Run");
	public MyButton butClear=new MyButton("Clear Table");
	public MyButton butRead=new MyButton("Read From PS");
	public MyButton butSave=new MyButton("Save To PS");
	
	/**
	 * Edits voltage or current cells as whole numbers; MyChangeListener divides the slider value
	 * by the supply's format setting to get the real value.
	 */
	JSlider cellSlider=new JSlider(JSlider.HORIZONTAL,0,100,0);
	
	JPopupMenu popup=new JPopupMenu();
	JPopupMenu popupTime=new JPopupMenu();

    /**
     * Shared by every time spinner in this panel, so setting its value updates the spinner shown
     * in popupTime.
     */
    SpinnerDateModel timeModel = new SpinnerDateModel();
    JSpinner timeSpinner=null;
    JSpinner.DateEditor timeEditor=null;
    
    FrmPSCS frame=null;
    
    /**
     * Leading hour digit of the last time written by the spinner, used to decide which way an
     * out-of-range hour wrapped.
     */
    int hourLast=0;
    
    public PanInternalTimedProgram(FrmPSCS frame) {
    
		setName("ITP");
		
		this.frame=frame;
		
		// Must be filled before initUI runs, because the table model built there reads this array
		// for its row count and column classes.
		tableData=new Object[][]{
				{"1",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"2",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"3",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"4",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"5",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"6",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"7",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"8",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"9",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"10",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"11",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"12",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"13",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"14",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"15",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"16",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"17",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"18",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"19",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},
				{"20",frame.app.numberFormat1.format(0d),frame.app.numberFormat1.format(0d),"0:00:00"},		
				};
		
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		initUI();

	}
	/**
	 * Builds the popups and the table, then the button bar, and attaches listeners last, after
	 * every component they refer to exists.
	 */
	protected void initUI(){
		
		cellSlider.setOpaque(false);
		
		popup.setBackground(Color.WHITE);
		popup.setBorder(new EmptyBorder(0,0,0,0));
		popup.add(cellSlider);
		popupTime.setBorder(new EmptyBorder(0,0,0,0));
		
		// If parsing fails, the spinner model is given a null date.
		Date dt=null;
		try{			
			dt=frame.timeFormat.parse("0:00:00");
		}catch (ParseException e1){
			e1.printStackTrace();
		}
		timeModel.setValue(dt);
		timeSpinner = new JSpinner(timeModel);
		timeEditor = new JSpinner.DateEditor(timeSpinner,"H:mm:ss");
		timeSpinner.setEditor(timeEditor);
		timeSpinner.setPreferredSize(new Dimension(75,22));

		popupTime.add(timeSpinner);

		
		table=new JTable(new TableModelITP());
		
		// Voltage and current columns get a text-and-slider editor, and the time column an
		// hours-minutes-seconds editor.
		table.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor_TxtSli(frame));
		table.getColumnModel().getColumn(2).setCellEditor(new TableCellEditor_TxtSli(frame));
		
		table.getColumnModel().getColumn(3).setCellEditor(new TableCellEditor_HMS(frame));
		
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.getColumnModel().getColumn(3).setMaxWidth(80);
		table.setRowSelectionAllowed(false);
		table.setRowHeight(20);
		table.setGridColor(frame.conn.ps.gridLineColor);
		table.setShowGrid(true);

		// Each column gets its own CellRendererITP, so the colouring rules apply to every cell.
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(table.getColumnName(i)).setCellRenderer(new CellRendererITP());
        }	

		JPanel palButtonTab=new JPanel(new BorderLayout());//tab for bottom buttons
			palButtonTab.setBorder(new EmptyBorder(10,30,0,30));
		JPanel palButtonTab1R_W=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		JPanel palButtonTab1R_C=new JPanel(new FlowLayout(FlowLayout.LEFT,20,0));
		JPanel palButtonTab1R_E=new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));

		palButtonTab1R_W.add(butRun);
		palButtonTab1R_C.add(butRead);
		palButtonTab1R_C.add(butSave);
		palButtonTab1R_E.add(butClear,BorderLayout.EAST);

		palButtonTab.add(palButtonTab1R_W,BorderLayout.WEST);
		palButtonTab.add(palButtonTab1R_C);
		palButtonTab.add(palButtonTab1R_E,BorderLayout.EAST);
		
		// Called after the table exists, because it writes header values into the table's column
		// model.
		refreshLanguage();
		
		this.add(new JScrollPane(table));	
		this.add(palButtonTab,BorderLayout.SOUTH);
			
		listener();	
	}

	/**
	 * Every button shares one listener type that tells them apart by event source; the slider and
	 * spinner share another.
	 */
	protected void listener(){
		
		cellSlider.addChangeListener(new MyChangeListener());		
		timeSpinner.addChangeListener(new MyChangeListener());
		
		butRun.addActionListener(new MyActionListener());
		butRead.addActionListener(new MyActionListener());
		butSave.addActionListener(new MyActionListener());		
		butClear.addActionListener(new MyActionListener());
		
		table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				
			}	
		});
	}

	public void refreshLanguage(){

		tableFieldName[0]=frame.lang.getString("Lang_Step");
		tableFieldName[1]=frame.lang.getString("Lang_Voltage")+"(V)";
		tableFieldName[2]=frame.lang.getString("Lang_Current")+"(A)";
		tableFieldName[3]=frame.lang.getString("Lang_Time");
		
		// The column model holds the header values that are shown, so setting them here relabels
		// the columns. tableFieldName is also updated because the model's getColumnName reads it.
		table.getColumnModel().getColumn(0).setHeaderValue(tableFieldName[0]);
		table.getColumnModel().getColumn(1).setHeaderValue(tableFieldName[1]);
		table.getColumnModel().getColumn(2).setHeaderValue(tableFieldName[2]);
		table.getColumnModel().getColumn(3).setHeaderValue(tableFieldName[3]);
		
		// The Run button shows Stop while isRunITPing is set, and Run otherwise.
		if(!frame.app.isRunITPing){
			butRun.setText(frame.lang.getString("Lang_Run"));
		}else{
			butRun.setText(frame.lang.getString("Lang_Stop"));
		}
		
		butRead.setText(frame.lang.getString("Lang_Read_From_PS"));
		butSave.setText(frame.lang.getString("Lang_Save_To_PS"));		
		butClear.setText(frame.lang.getString("Lang_Clear_Table"));
	}

	/**
	 * Writes slider or spinner changes into the table cell that is currently selected.
	 */
	class MyChangeListener implements ChangeListener{	
		public void stateChanged(ChangeEvent event){	
			if(event.getSource().equals(cellSlider)){
				
				if(table.getSelectedColumn()==1){
					// For example, a format setting of 100 and a slider value of 1234 give 12.34.
					float volt=cellSlider.getValue()/(float)frame.conn.ps.getVoltFormatSetting();
					table.setValueAt(frame.conn.ps.getDecimalFormat(frame.conn.ps.getVoltFormatSetting()).format(volt),table.getSelectedRow(),table.getSelectedColumn());
				}else if(table.getSelectedColumn()==2){
					float curr=cellSlider.getValue()/(float)frame.conn.ps.getCurrFormatSetting();
					table.setValueAt(frame.conn.ps.getDecimalFormat(frame.conn.ps.getCurrFormatSetting()).format(curr),table.getSelectedRow(),table.getSelectedColumn());
				}
			}else{

				// Any change event that does not come from the slider is treated as a time-spinner
				// change.
				int r=table.getSelectedRow();
				int c=table.getSelectedColumn();
				
				String timeText="";

				Date spinnerDate=(Date)timeSpinner.getValue();
				int hour=spinnerDate.getHours();
				
				// Hours are kept to a single digit from 0 to 9. If the spinner leaves that range
				// and the last hour was 0, the value was stepped down past zero and is held at
				// 0:00:00; otherwise it is held at 9:59:59.
				if(hour>9) {
	 				
					if(hourLast==0){
						timeText="0:00:00";
					}else{
						timeText="9:59:59";
					}	
	 			}else{					
					timeText=frame.timeFormat.format(spinnerDate);
					
					// A formatted value of 12:00:00 is stored as 0:00:00.
					if(timeText.equals("12:00:00")){
						timeText="0:00:00";
					}
				}	
				
				table.setValueAt(timeText,r,c);
				
				Date parsedDate =null;
				try {
					parsedDate =frame.timeFormat.parse(timeText);
					
				} catch(java.text.ParseException e) {
					
				}
				// Writing the corrected time back to the model fires this listener again whenever
				// the value changes. The second pass produces the same text, so the cycle stops
				// there.
				timeModel.setValue(parsedDate);				
		    	// Reads only the first character, which matches the single-digit hour rule; for
		    	// example, "7:30:00" gives 7.
		    	hourLast=func.getInt(timeText.substring(0, 1));
			}
		}
	}
	
	class MyActionListener implements ActionListener{	
		
		/**
		 * Run, Read and Save only raise flags on frame.app; other code that reads those flags does
		 * the actual work.
		 */
		public void actionPerformed(ActionEvent event){
			if(event.getSource().equals(butRun)){
				frame.app.isRunITP=true;				
			}else if(event.getSource().equals(butRead)){
				
				// Read clears the table before raising its flag, so rows that are not filled by
				// the read stay at zero.
				clearTable();				
				frame.app.isReadProgram=true;
			}else if(event.getSource().equals(butSave)){
				frame.app.isSaveProgram=true;
			}else if(event.getSource().equals(butClear)){
				clearTable();
				frame.cpts.txtDescI.setText("");
			}
		}
		
		/**
		 * Voltage and current are reset as Float 0 rather than as formatted strings; the renderer
		 * reformats either type through toString.
		 */
		void clearTable(){	
			for(int i=0;i<20;i++){
				table.setValueAt(0f,i,1);
				table.setValueAt(0f,i,2);
				table.setValueAt("0:00:00",i,3);
			}
			table.repaint();
		}

	}
		
	/**
	 * Shades the step column in alternating greys. Values are green while they stay within the
	 * supply's limits, red when they exceed them, and black in rows that are inactive.
	 */
	class CellRendererITP extends DefaultTableCellRenderer{ 

		private static final long serialVersionUID=1L;

		public Component getTableCellRendererComponent(JTable table, Object value,
								boolean isSelected, boolean hasFocus,
								int row, int column) {

			if (column == 0) {

				JLabel label = new JLabel((String) value);
				label.setOpaque(true);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setBackground((row%2==1)?new Color(229, 229, 229):new Color(242, 242, 242));				
				return label;

			} else if (column == 1 || column == 2 || column == 3) {
				
				// A row whose time is 0:00:00 ends the program. That row and every row after it
				// are drawn as inactive; 20 means every row is active.
				int inactiveRow=20;
				
				// This scan runs again for every voltage, current or time cell drawn.
				for(int r=0;r<table.getRowCount();r++) {
					
					if(table.getValueAt(r, 3).toString().equals("0:00:00")) {
						inactiveRow=r;
						break;
					}
				}
				
				Color color=new Color(0,127,0);				
				float value1=0f;
				float value2=0f;
				
				// Inactive rows skip the limit checks and only parse the value so it can be
				// reformatted.
				if(row>=inactiveRow) {	
					
					color=Color.BLACK;
					value1 = func.getFloat(value.toString());
					
				}else if(column==1) {									
					value1 = func.getFloat(value.toString());										
										
					// A voltage is red when it is above the upper limit, or when its product with
					// the same row's current exceeds getMaxPower. For example, 30 V and 5 A give
					// 150, which turns red if the maximum is below 150.
					if(value1 > frame.conn.ps.getUwl().getVolt()) {
						color=Color.red;						
					}else {
						value2=func.getFloat(table.getValueAt(row, 2).toString());
						if((value1*value2)>frame.conn.ps.getMaxPower()){
							color=Color.red;						
						}
					}
				}else if(column==2) {
					
					value1 = func.getFloat(value.toString());									

					if(value1 > frame.conn.ps.getUwl().getCurr()) {
						color=Color.red;						
					}else {
						value2=func.getFloat(table.getValueAt(row, 1).toString());						
						if((value1*value2)>frame.conn.ps.getMaxPower()){
							color=Color.red;						
						}
					}
				}
				
				setForeground(color);	
				
				// Voltage and current are re-rendered with the supply's display precision, whether
				// the cell holds a String or a Float.
				if(column==1||column==2)
					value=frame.conn.ps.getDecimalFormat(column==1?frame.conn.ps.getVoltFormatDisplay():frame.conn.ps.getCurrFormatDisplay()).format(value1);
				
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			
			return null;
		}
	}
	
	/**
	 * On a double click, opens the slider popup for a voltage or current cell, or the time-spinner
	 * popup for a time cell. Column 0 is ignored.
	 */
	class TableMouseListener implements MouseListener{
		public void mousePressed(MouseEvent event){}
		
		public void mouseClicked(MouseEvent event){
			if (event.getClickCount()==2) {
				int column=table.getSelectedColumn();
				
				if(column>0&&column<table.getColumnCount()){
					if(column==1||column==2){
						float cellValue=func.getFloat(table.getValueAt(table.getSelectedRow(),table.getSelectedColumn()).toString());
						if (column==1){
							// The slider's maximum is the upper limit scaled by the display
							// format. For example, a 30 V limit at a format of 100 gives 3000.
							cellSlider.setMaximum((int)(frame.conn.ps.getUwl().getVolt()*frame.conn.ps.getVoltFormatDisplay()));
							cellSlider.setValue((int) (cellValue*(frame.conn.ps.getVoltFormatDisplay())));
						}else{
							cellSlider.setMaximum((int)(frame.conn.ps.getUwl().getCurr()*frame.conn.ps.getCurrFormatDisplay()));
							cellSlider.setValue((int) (cellValue*(frame.conn.ps.getCurrFormatDisplay())));
						}
						
						int r=table.getSelectedRow();
						int c=table.getSelectedColumn();
						
						// The slider is sized 41 pixels narrower than the cell and shown 40 pixels
						// in from the cell's left edge, so it sits inside the cell.
						cellSlider.setPreferredSize(new Dimension((int)table.getCellRect(r, c, true).getWidth()-41, 16));
						popup.show(table,(int) table.getCellRect(r, c, true).getX()+40,(int) table.getCellRect(r, c, true).getY()+1);  
					}else if(column==3){
						
						Date date=null;
						int r=table.getSelectedRow();
						int c=table.getSelectedColumn();
						
						try{
							// Setting timeModel here fires MyChangeListener, which writes the
							// normalised time back into the selected cell before the popup opens.
							date=frame.timeFormat.parse(table.getValueAt(r,c).toString());
							timeModel.setValue(date);
					    	timeSpinner = new JSpinner(timeModel);
							timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner,"H:mm:ss"));
							
							popupTime.show(table,(int) table.getCellRect(r, c, true).getX()+50,(int) table.getCellRect(r, c, true).getY());
							
						}catch (ParseException e){
							e.printStackTrace();
						}											
					}			
				}
			}
		}

		public void mouseEntered(MouseEvent event){}
		public void mouseExited(MouseEvent event){}
		public void mouseReleased(MouseEvent event){}
	}

	/**
	 * Reads and writes tableData directly; tableFieldName supplies the column count and names.
	 */
	class TableModelITP extends AbstractTableModel{
		
		private static final long serialVersionUID=1L;
		
		public int getColumnCount(){return tableFieldName.length;}
		public int getRowCount() {return tableData.length;}
		public String getColumnName(int col) {return  tableFieldName[col];}
		public Object getValueAt(int row, int col) {return tableData[row][col];}
		/**
		 * Returns the class of whatever is stored in row 0 of that column, such as String at first
		 * or Float after the table is cleared.
		 */
		public Class getColumnClass(int c){return getValueAt(0, c).getClass();}
		/**
		 * The step-number column is the only column that cannot be edited.
		 */
		public boolean isCellEditable(int row, int col) { 
		
			if(col>0){
				return true;
				
			}else{
				return false;
			}
			
		}
		/**
		 * Notifies listeners about the single cell that changed, so the renderer redraws it.
		 */
		public void setValueAt(Object value,int row, int col){ 
			          tableData[row][col] = value;
			          fireTableCellUpdated(row, col);
		}
	}


}
