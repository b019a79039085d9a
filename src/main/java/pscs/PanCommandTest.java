/*
 * Builds a command test panel: a read-only text area above a row with Clear, a send field
 * prefilled with "at+ver", a \r check box and Send. Pressing Enter in the field or clicking Send
 * only sets app.isCmdTest to true; neither handler reads the field or the check box.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PanCommandTest extends JPanel {
	private static final long serialVersionUID = 1L;
	JTextArea txtRece = new JTextArea(); 
	JTextField txtSend  = new JTextField(); 
	JCheckBox chkCR  = new JCheckBox("\\r"); 
	JButton butClear = new JButton("Clear");
	JButton butSend = new JButton("Send");
	
	APP app = null;
	JScrollPane scrPan = new JScrollPane(txtRece);
	public PanCommandTest(APP app) {	
		this.app = app;
		this.setName("CMD");
		this.initUI();
		this.listener();
	}

	private void initUI(){			
		txtSend.setText("at+ver");	
		txtRece.setEditable(false);
		
		JPanel panSend = new JPanel(new BorderLayout());
		// Gaps of 18 pixels across and 3 down separate Clear, the field and Send.
		JPanel panSendOut = new JPanel(new BorderLayout(18,3));
		
		panSend.add(txtSend);
		panSend.add(chkCR, BorderLayout.EAST);
		
		panSendOut.add(butClear,BorderLayout.WEST);
		panSendOut.add(panSend);
		panSendOut.add(butSend,BorderLayout.EAST);
		
		this.setLayout(new BorderLayout());
		this.add(scrPan);
		this.add(panSendOut, BorderLayout.SOUTH);
	}
	private void listener(){
		txtSend.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				// Acts on key release rather than press, and only for Enter; other keys just edit
				// the field.
				if (e.getKeyCode() == KeyEvent.VK_ENTER){
					app.isCmdTest = true;
				}
			}
			@Override
			public void keyTyped(KeyEvent e) {
			}
		});
		
		butClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				txtRece.setText("");
				txtSend.setText("");
				// Focus returns to the emptied send field so typing can resume without a click.
				txtSend.requestFocus();				
			}	
		});
		butSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				app.isCmdTest = true;				
			}
		});
	}	
	
}
