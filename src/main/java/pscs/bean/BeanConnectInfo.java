/*
 * Holds the settings for one power supply connection: name, model, connection type, network
 * address and port, serial port and RS-485 id. Setting the model also derives the Serial family
 * from it. The full constructor goes through setModel, so the family is set from the start.
 * toString joins every field with tabs, which makes it useful for logging.
 */
package pscs.bean;

import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmSerial;

public class BeanConnectInfo {

	private String name = null;

	private String model = null;

	private String description = null;

	private EnmBeanConnectType enmBeanConnectType = null;

	private String remoteIp = null;

	private Integer remotePort = null;

	private String commPort = null;

	private int rs485id = 0;
	
	/**
	 * Derived from the model by setModel, though setSerial can also set it directly and override
	 * that.
	 */
	private EnmSerial Serial;

	public BeanConnectInfo() {
	}

	public BeanConnectInfo(String name, String model, String description,
			EnmBeanConnectType enmBeanConnectType, String remoteIp,
			Integer remotePort, String commPort, Integer rs485id) {
		this.name = name;
		this.setModel(model);
		this.description = description;
		this.enmBeanConnectType = enmBeanConnectType;
		this.remoteIp = remoteIp;
		this.remotePort = remotePort;
		this.commPort = commPort;
		this.rs485id = rs485id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	/**
	 * The family comes from a case-insensitive prefix match tried in order, so the longer SSP
	 * prefixes must stay before plain SSP. For example, SSP-8080 gives SSP8080, SSP-9600 gives
	 * SSP9XXX and SSP-8160 gives SSP8XXX. A null model clears the family, while a model matching
	 * no prefix leaves the previous family in place.
	 */
	public void setModel(String model) {
		if(model == null){
			this.setSerial(null);
		}else{
			String m = model.toUpperCase();
			if(m.startsWith("SDP-3")){
				this.setSerial(EnmSerial.SDP3);
			}else if(m.startsWith("HCS-3")){
				this.setSerial(EnmSerial.HCS3);
			}else if(m.startsWith("KPS-6")){
				this.setSerial(EnmSerial.KPS6);
			}else if(m.startsWith("NTP")){
				this.setSerial(EnmSerial.NTP6);
			}else if(m.startsWith("SSP-80")){
				this.setSerial(EnmSerial.SSP8080);
			}else if(m.startsWith("SSP-9")){
				this.setSerial(EnmSerial.SSP9XXX);
			}else if(m.startsWith("SSP")){
				this.setSerial(EnmSerial.SSP8XXX);
			}else if(m.startsWith("HCS-2")){
				this.setSerial(EnmSerial.HCS2);
			}else if(m.startsWith("SDP-2")){
				this.setSerial(EnmSerial.SDP2);
			}
		}
		// The model is stored as given, keeping its original case; only the match above is
		// case-insensitive.
		this.model = model;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public EnmBeanConnectType getBeanConnectType() {
		return enmBeanConnectType;
	}

	public void setBeanConnectType(EnmBeanConnectType enmBeanConnectType) {
		this.enmBeanConnectType = enmBeanConnectType;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public Integer getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(Integer remotePort) {
		this.remotePort = remotePort;
	}

	public String getCommPort() {
		return commPort;
	}

	public void setCommPort(String commPort) {
		this.commPort = commPort;
	}

	public int getRs485id() {
		return rs485id;
	}

	public void setRs485id(int rs485id) {
		this.rs485id = rs485id;
	}

	public EnmSerial getSerial() {
		return Serial;
	}

	public void setSerial(EnmSerial serial) {
		Serial = serial;
	}

	public String toString() {
		return "Name:" + name + "\t" + "Model:" + model + "\t"
				+ "ConnectType:" + enmBeanConnectType + "\t" + "IP:"
				+ remoteIp + "\t" + "Port:" + remotePort + "\t" + "COMM:"
				+ commPort + "\t" + "RS485:" + rs485id + "\t"+"Serial:" + Serial;
	}

}
