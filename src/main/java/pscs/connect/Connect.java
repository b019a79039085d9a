/*
 * Sends text commands to a power supply over a serial port (USB-style COM or RS485) or over TCP,
 * and returns each reply as a string. setConnectionType picks the transport from the connection
 * bean; for serial it opens the port through setCommPort and points the shared
 * inputStream/outputStream fields at the port's streams. For TCP it only stores the address, and
 * send opens a new socket for each command. send is the central path: it pauses, appends a
 * carriage return, writes, reads with readCOM or readTCP, logs the exchange and strips an echoed
 * command. getSerialModel builds on send by trying several identification commands.
 */
package pscs.connect;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import pscs.FrmPSCS;
import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmConnType;
import pscs.powerSupply.PowerSupply;

public class Connect implements SerialPortEventListener {
	private SerialPort serialPort;
	/**
	 * Active stream pair used by send, readCOM, sendUpdateBytes and serialEvent; for serial links
	 * setConnectionType copies the COM streams into it after opening the port.
	 */
	private InputStream inputStream;
	private InputStream inputStreamCOM;
	private InputStream inputStreamTCP;
	private OutputStream outputStream;
	private OutputStream outputStreamCOM;
	private OutputStream outputStreamTCP;
	private boolean use = false;
	private String commPort = "";
	private ArrayList<String> Portlist = new ArrayList<String>();
	DatagramSocket clientUDP = null;
	Socket clientTCP = null;
	public PowerSupply ps = new PowerSupply();
	public CmdIntf cmdSet = new CmdSetEmpty();
	private String remoteIP;
	private Integer remotePort;
	/**
	 * Reply text built up by serialEvent and cleared by send before each write in event mode.
	 */
	private String commData = "";
	private boolean isSerialEvent = false;
	FrmPSCS pscs;

	public Connect(FrmPSCS pscs) {
		this.pscs = pscs;
	}

	/**
	 * Closes the COM streams before the port, with 100 ms pauses on both sides of
	 * serialPort.close(); any exception here is swallowed.
	 */
	public void close() {
		try {
			if (outputStreamCOM != null)
				outputStreamCOM.close();
			if (inputStreamCOM != null)
				inputStreamCOM.close();

			if (serialPort != null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				;
				serialPort.close();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				;
			}
		} catch (Exception e) {

		}

	}

	public String getCommPort() {
		return commPort;
	}

	@SuppressWarnings("rawtypes")
	public void setCommPort(String port) {
		// Without connection info, or on an Ethernet link, nothing is changed, so TCP connections
		// never touch a serial port.
		if (pscs.app.currConnectInfo == null || pscs.app.currConnectInfo.getBeanConnectType() == null
				|| pscs.app.currConnectInfo.getBeanConnectType() == EnmBeanConnectType.Ethernet) {
			return;
		}
		// The previous port is released before the scan, so choosing a port again does not leave
		// the old handle open.
		close();
		commPort = port;
		Enumeration SerialPortList = CommPortIdentifier.getPortIdentifiers();

		while (SerialPortList.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) SerialPortList.nextElement();

			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL && portId.getName().equals(commPort)) {
				if (!use) {
					try {
						// Opens the port with a 2000 ms wait; if it is in use, the scan moves on
						// to later identifiers and serialPort keeps whatever it held before.
						serialPort = (SerialPort) portId.open("ReadCommApp", 2000);
						serialPort.setRTS(false);

					} catch (PortInUseException e) {
						continue;
					}
				}

				try {
					outputStream = serialPort.getOutputStream();
				} catch (IOException e) {
				}

				try {
					serialPort.notifyOnOutputEmpty(true);
				} catch (Exception e) {

				}

				// 初始化SerialPort为9600 8/n/1
				try {
					// Default of 9600 baud, 8 data bits, no parity and 1 stop bit;
					// setConnectionType may raise the speed afterwards.
					serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);
				} catch (UnsupportedCommOperationException e) {
				}

				// Stops at the first serial identifier whose name matches exactly.
				break;
			}
		}
		try {
			if (serialPort != null) {
				inputStream = serialPort.getInputStream();
				outputStreamCOM = outputStream;
				inputStreamCOM = inputStream;
				try {
					serialPort.notifyOnDataAvailable(true);
				} catch (NullPointerException e) {

				}
			}
		} catch (IOException e) {
		}

		if (isSerialEvent) {
			try {
				serialPort.addEventListener(this);
			} catch (TooManyListenersException e) {
			}
			try {
				serialPort.notifyOnDataAvailable(true);
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Only the baud rate changes, and 8N1 is kept; a rejected rate is ignored and the old settings
	 * stay.
	 */
	public void setCommPortSpeed(int speed) {
		if (serialPort != null)
			try {
				serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
			} catch (UnsupportedCommOperationException e) {
			}
	}

	public void setConnectionType(BeanConnectInfo currConnect) {
		// Ethernet maps to TCP, RS485 maps to COM485, and every other bean type, USB included,
		// maps to COM.
		EnmConnType connType = EnmConnType.COM;
		if (currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet)
			connType = EnmConnType.TCP;
		else if (currConnect.getBeanConnectType() == EnmBeanConnectType.RS485)
			connType = EnmConnType.COM485;

		Integer speed = 9600;
		// Example: a model "SDP-3..." on USB gets 19200 baud; the same model on RS485 stays at
		// 9600.
		if (currConnect.getModel() != null && currConnect.getModel().startsWith("SDP-3")
				&& currConnect.getBeanConnectType() == EnmBeanConnectType.USB)
			speed = 19200;

		try {
			if (connType == EnmConnType.COM) {
				commPort = currConnect.getCommPort();
				this.setCommPort(commPort);
				setCommPortSpeed(speed);
				// setCommPort fills the COM stream fields, and this makes them the active pair
				// that send writes to.
				outputStream = outputStreamCOM;
				inputStream = inputStreamCOM;
			} else if (connType == EnmConnType.COM485) {
				commPort = currConnect.getCommPort();
				this.setCommPort(commPort);
				setCommPortSpeed(speed);
				outputStream = outputStreamCOM;
				inputStream = inputStreamCOM;
			} else if (connType == EnmConnType.TCP) {
				// Only the address is stored here; send connects for each command.
				remoteIP = currConnect.getRemoteIp();
				remotePort = currConnect.getRemotePort();
			} else if (connType == EnmConnType.UDP) {
				remoteIP = currConnect.getRemoteIp();
				remotePort = currConnect.getRemotePort();

				try {
					clientUDP = new DatagramSocket();
					clientUDP.setSoTimeout(400);
				} catch (SocketException e) {
				}
			}
		} catch (NullPointerException e) {
		}
	}

	public ArrayList<String> getListPort() {
		return Portlist;
	}

	public String getSerialModel() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
		}

		if (pscs.app.currConnectInfo == null)
			return "";

		String readStr = "";
		// An SCPI reply with at least three comma-separated fields carries the model in the second
		// field, e.g. "MANU,SDP-3030,SN,V1" stores "SDP-3030" and returns "SDP-3030OK".
		readStr = send("*IDN?");
		String[] para = readStr.toUpperCase().split(",");
		if (para.length > 2) {
			ps.setModel(para[1].toUpperCase());
			return para[1] + "OK";
		}
		readStr = send("GMOD");
		// indexOf > 0 requires text before "OK", so a bare "OK" does not count. Example: "6030OK"
		// becomes "KPS-6030OK", and "NTP5010OK" becomes "NTP-5010OK" because substring(3) drops
		// the leading "NTP".
		if (readStr.indexOf("OK") > 0) {
			if (readStr.startsWith("8"))
				return "SSP-" + readStr;
			else if (readStr.startsWith("6"))
				return "KPS-" + readStr;
			else if (readStr.startsWith("NTP5"))
				return "NTP-" + readStr.substring(3);
			else
				return readStr;
		}

		readStr = send("GCHA");
		// Any reply to GCHA containing "OK" after its first character yields the fixed name
		// "SSP-8080OK".
		if (readStr.indexOf("OK") > 0)
			return "SSP-8080OK";

		readStr = send("GALL");
		if (readStr.indexOf("OK") > 0)
			return readStr;

		// The GALL reply is returned whether or not it contains "OK".
		return readStr;
	}

	/**
	 * Returns 0 unless factory mode is on. Otherwise it writes the raw bytes and returns the
	 * signed sum of the reply bytes, e.g. a single 0x06 gives 6 and 0xFF gives -1.
	 */
	public int sendUpdateBytes(byte[] bs) {
		if (!pscs.conn.ps.isFactoryMode())
			return 0;

		try {
			Thread.sleep(5);
		} catch (InterruptedException e1) {
		}

		try {
			outputStream.write(bs);
		} catch (IOException e) {
			serialPort.close();
		}

		long startTime = 0;
		long timeLimit = 2000;
		int intRead = 0;
		byte[] readBuffer = new byte[100];
		int numBytes = 0;
		startTime = new Date().getTime();
		try {
			// Keeps waiting while the sum is still 0 and less than 2000 ms have passed since the
			// last data arrived; each chunk restarts the timer.
			while (new Date().getTime() - startTime < timeLimit && intRead == 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e1) {
				}
				if (inputStream.available() != 0) {
					startTime = new Date().getTime();
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}

					numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++) {
						intRead = intRead + readBuffer[i];
					}
				}
			}
		} catch (IOException e) {
		}
		return intRead;
	}

	// One command at a time: several threads send, and they share the socket fields.
	public synchronized String send(String cmd) {
		String strCmd = "";
		String strCmd2 = "";
		String cmdAsGiven = cmd;
		String readStr = "";

		// In firmware-update mode no command goes out, and the reply is "".
		if (pscs.conn.ps.isUpdateFirmwareMode()) {
			return "";
		}

		try {
			// RS485 gets a 100 ms gap before each command and other links 50 ms; currConnectInfo
			// must be non-null here.
			Thread.sleep(pscs.app.currConnectInfo.getBeanConnectType() == EnmBeanConnectType.RS485 ? 100 : 50);
		} catch (InterruptedException e1) {
		}

		// In command-test mode the text is sent exactly as typed, with no carriage return added.
		if (!cmd.endsWith("\r") && !pscs.app.isCmdTest)
			cmd += "\r";

		if (pscs.app.currConnectInfo.getBeanConnectType() == EnmBeanConnectType.Ethernet) {
			boolean isConn = false;
			long startTime = System.currentTimeMillis();

			// Retries for up to 2000 ms, and each attempt uses a new socket with 1000 ms connect
			// and read timeouts. The finally block closes the streams and the socket every time,
			// so each command has its own connection.
			while (!isConn && System.currentTimeMillis() - startTime < 2000) {
				try {
					clientTCP = new Socket();
					clientTCP.setSoTimeout(1000);
					clientTCP.connect(new InetSocketAddress(remoteIP, remotePort), 1000);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
					}
					;
					outputStreamTCP = clientTCP.getOutputStream();
					inputStreamTCP = clientTCP.getInputStream();
					// isConn is set before the write and the read, so a failed write or an empty
					// reply ends the loop without a retry.
					isConn = true;

					byte[] sendBuf = cmd.getBytes();
					try {
						outputStreamTCP.write(sendBuf);
					} catch (IOException e) {
					}

					readStr = readTCP(cmd);
				} catch (Exception e2) {
				} finally {
					try {
						if (outputStreamTCP != null)
							outputStreamTCP.close();
						if (inputStreamTCP != null)
							inputStreamTCP.close();
						if (clientTCP != null)
							clientTCP.close();
					} catch (IOException e) {
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
			}
		} else {
			byte[] sendBuf = cmd.getBytes();
			if (pscs.app.currConnectInfo.getBeanConnectType() == EnmBeanConnectType.RS485) {
				// RS485 frames are prefixed with the device address
				byte[] rs485Buf = new byte[sendBuf.length + 1];
				// The device address byte comes first, e.g. id 1 with "GMOD\r" sends
				// [1,'G','M','O','D',13].
				rs485Buf[0] = (byte) pscs.app.currConnectInfo.getRs485id();

				for (int i = 0; i < sendBuf.length; i++)
					rs485Buf[i + 1] = sendBuf[i];
				sendBuf = rs485Buf;

				for (int i = 0; i < sendBuf.length; i++) {
					strCmd2 += (char) sendBuf[i];
					strCmd += " " + sendBuf[i];
				}
			}

			// With no active serial stream the method returns "" and logs nothing.
			if (outputStream == null)
				return "";

			try {
				// A single read drops up to 1000 stale bytes so that earlier output does not mix
				// into this reply.
				if (inputStream.available() != 0)
					inputStream.read(new byte[1000]);
			} catch (IOException | NullPointerException e) {
			}
			// In event mode the reply is whatever serialEvent has added to commData during a fixed
			// 100 ms wait.
			if (isSerialEvent) {
				setCommData("");
				try {
					outputStream.write(sendBuf);
				} catch (IOException e) {
					serialPort.close();
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				;
				readStr = getCommData();
			} else {
				try {
					outputStream.write(sendBuf);
				} catch (IOException e) {
					serialPort.close();
				}
				readStr = readCOM(cmd);
			}
		}

		// Each exchange is logged with a timestamp, model, link type, the command with CR/LF
		// escaped, the reply and any status label text. The file write runs on its own thread, so
		// send does not wait on log I/O.
		final String dt = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date());
		final String msg = dt + "\t model:" + ps.getModel() + "\t conn:" + pscs.app.currConnectInfo.getBeanConnectType()
				+ "\t send:" + cmd.replace("\r", "\\r").replace("\n", "\\n") + "\t read:" + readStr
				+ (pscs.cpts.labStbDesc.getText().length() == 0 ? "" : "\t" + pscs.cpts.labStbDesc.getText());

		System.out.println(msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pscs.pscsCmdLog != null)
					try {
						pscs.pscsCmdLog.write(msg + "\r\n");
					} catch (IOException e1) {
					}
			}
		}).start();

		// Drops an echoed command from the reply; cmdAsGiven is the text before "\r" was
		// appended, so a reply "GMOD6030OK" to "GMOD" returns "6030OK".
		if (readStr.startsWith(cmdAsGiven) && !pscs.app.isCmdTest)
			return readStr.substring(cmdAsGiven.length());

		return readStr;
	}

	String readCOM(String cmd) {
		// For models starting "SDP-3" or "KPS-6", a command with no "?" after its first character
		// returns "" at once without reading.
		if (ps.getModel() != null && (ps.getModel().startsWith("SDP-3") || ps.getModel().startsWith("KPS-6"))
				&& cmd.indexOf("?") <= 0)
			return "";
		
		String strRead = "";
		long timeLast = System.currentTimeMillis();

		int timeOut = 500;

		try {
			// Polls every 5 ms; the timer restarts on each chunk, so reading ends 500 ms after the
			// last byte or when a terminator is seen.
			while (System.currentTimeMillis() - timeLast < timeOut) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e1) {
				}

				if (inputStream.available() != 0) {
					byte[] readBuffer = new byte[1000];
					timeLast = System.currentTimeMillis();
					String lineStr = "";
					int numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++)
						lineStr = lineStr + (char) readBuffer[i];

					strRead += lineStr;

					// For queries, each newline becomes "OK", e.g. "30.00\r\n" becomes "30.00\rOK"
					// and after the CR strip "30.00OK".
					if (cmd.indexOf("?") >= 0)
						strRead = strRead.replace("\n", "OK");

					// In calibration mode the texts "VOL?", "CUR?" and "DONE" also end the read.
					if (strRead.indexOf("OK") >= 0
							|| (ps.isCalibration()
									&& (strRead.indexOf("VOL?") >= 0 || strRead.indexOf("CUR?") >= 0
									|| strRead.indexOf("DONE") >= 0)))
						break;
				}
			}
		} catch (IOException e) {
		}

		strRead = strRead.replace("\r", "");
		return strRead;
	}

	String readTCP(String cmd) {
		// Same rule as readCOM: non-query commands to SDP-3 or KPS-6 models expect no reply.
		if (isSCPI() && cmd.indexOf("?") <= 0)
			return "";

		String readStr = "";
		byte[] readBuffer = new byte[1000];
		long timeStart = System.currentTimeMillis();
		int timeOut = 400;
		// Power and local-mode commands get 1000 ms instead of 400; this limit counts from the
		// start and is not restarted by data.
		if (cmd.indexOf("SYST:POWER") >= 0 || cmd.indexOf("SYST:LOC") >= 0)
			timeOut = 1000;

		try {
			while (System.currentTimeMillis() - timeStart < timeOut) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				// The read blocks for up to the socket's 1000 ms timeout; a timeout throws an
				// IOException and ends the loop. A read of -1 or 0 just loops until time runs out.
				int numBytes = inputStreamTCP.read(readBuffer);
				if (numBytes <= 0)
					continue;
				String lineStr = new String(readBuffer, 0, numBytes);

				readStr += lineStr;

				if (cmd.indexOf("?") > 0) { // query command has ASCII String response.
					if (readStr.indexOf("\n") >= 0)
						break;
				} else if (readStr.indexOf("OK") >= 0) // OK command has ASCII response.
					break;
			}
		} catch (IOException e) {
		}

		readStr = readStr.replace("\r", "");
		// Newlines become "OK", so a query reply "12.5\r\n" is returned as "12.5OK".
		readStr = readStr.replace("\n", "OK");

		return readStr;
	}

	private boolean isSCPI() {
		if (ps.getModel() != null && (ps.getModel().startsWith("SDP-3") || ps.getModel().startsWith("KPS-6")))
			return true;

		return false;
	}

	/**
	 * Needs clientUDP from the UDP branch of setConnectionType; receive blocks for up to its 400
	 * ms timeout, and that timeout throws and ends the loop.
	 */
	String readUDP(String cmd) {

		String readStr = "";

		byte[] readBuffer = new byte[100];

		long timeStart = System.currentTimeMillis();
		int timeOut = 400;
		try {
			String lineStr = "";
			while (System.currentTimeMillis() - timeStart < timeOut) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}

				DatagramPacket recvPacket = new DatagramPacket(readBuffer, readBuffer.length);

				clientUDP.receive(recvPacket);
				lineStr = new String(recvPacket.getData(), 0, recvPacket.getLength());

				if (lineStr.length() > 0) {
					readStr += lineStr;
					lineStr = "";
				}

				// Stops once "OK" has arrived anywhere in the collected text.
				if (readStr.indexOf("OK") >= 0)
					break;

			}
		} catch (IOException e) {
		}

		readStr = readStr.replace("\r", "");
		return readStr;
	}

	/**
	 * Only DATA_AVAILABLE is handled. Each read refills the same 1000-byte buffer from index 0,
	 * and the whole buffer is then decoded. trim removes the surrounding NUL padding and
	 * whitespace, and inner newlines become "OK" before the text is added to commData.
	 */
	@Override
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			byte[] readBuffer = new byte[1000];
			String line;
			try {
				while (inputStream.available() > 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e1) {
					}
					inputStream.read(readBuffer);
				}
				line = new String(readBuffer);
				line = line.trim();
				line = line.replace("\n", "OK");

				commData += line;
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * send reads this after its 100 ms wait in event mode.
	 */
	public String getCommData() {
		return commData;
	}

	public void setCommData(String commData) {
		this.commData = commData;
	}
}
