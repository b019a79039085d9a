package pscs.enums;

/**
 * Link used by Connect: serial, serial with an RS485 address byte, TCP or UDP.
 */
public enum EnmConnType {
	COM, COM485, TCP, UDP
}
