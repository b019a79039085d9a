package pscs.enums;

/**
 * Supply families, each driven by its own command set.
 */
public enum EnmSerial {
	SDP2, HCS2, HCS3, KPS6, NTP6, SDP3, SSP8080, SSP8XXX, SSP9XXX
}
