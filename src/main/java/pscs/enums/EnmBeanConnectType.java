package pscs.enums;

/**
 * Connection types a user can choose for an entry of the connection list.
 */
public enum EnmBeanConnectType {
	USB, RS485, Ethernet
}
