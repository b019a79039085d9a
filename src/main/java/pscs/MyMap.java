/*
 * Maps model identifiers to a per-client value and offers a reverse lookup from value back to
 * model. setClientNumber fills the map from one of four fixed lists, chosen by client code, and
 * getKey scans it in the order the entries were added. Because the class extends LinkedHashMap,
 * that insertion order decides both iteration order and which key wins when values repeat.
 */
package pscs;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class MyMap extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Only adds entries and never clears first: a second call keeps keys the new list lacks, and
	 * for keys it repeats it replaces the value but keeps the old position, because LinkedHashMap
	 * re-insertion does not change order. A code matching none of the four branches adds nothing.
	 */
	public void setClientNumber(String clientNumber){
		// The null test comes first so equals is never called on null; null and "000" both pick
		// the list where each value equals its key, so getKey(x) returns x for any listed model.
		if (clientNumber == null || clientNumber.equals("000")){	//default
			this.put("HCS-3100","HCS-3100");
			this.put("HCS-3102","HCS-3102");
			this.put("HCS-3104","HCS-3104");
			this.put("HCS-3150","HCS-3150");
			this.put("HCS-3200","HCS-3200");	
			this.put("HCS-3202","HCS-3202");	
			this.put("HCS-3204","HCS-3204");
			this.put("HCS-3300","HCS-3300");	
			this.put("HCS-3302","HCS-3302");
			this.put("HCS-3304","HCS-3304");
			this.put("HCS-3400","HCS-3400");	
			this.put("HCS-3402","HCS-3402");
			this.put("HCS-3404","HCS-3404");	
			this.put("HCS-3600","HCS-3600");
			this.put("HCS-3602","HCS-3602");		
			this.put("HCS-3604","HCS-3604");	
			this.put("SDP-3618","SDP-3618");
			this.put("SDP-3636","SDP-3636");
			this.put("SDP-3660","SDP-3660");
			this.put("SSP-8080","SSP-8080");
			this.put("SSP-8160","SSP-8160");
			this.put("SSP-8162","SSP-8162");	
			this.put("SSP-8320","SSP-8320");	
			this.put("SSP-8322","SSP-8322");				
			this.put("SSP-9081","SSP-9081");					
		}
		else if (clientNumber.equals("001")){
				this.put("HCS-3300","15V 30A");
				this.put("HCS-3400","15V 40A");
				this.put("HCS-3600","15V 60A");
				this.put("SSP-8080","16V 5A");				
				this.put("HCS-3100","18V 10A");
				this.put("HCS-3150","18V 15A");
				this.put("HCS-3200","18V 20A");			
				this.put("SDP-3618","18V 21A");
				this.put("SSP-8081","27V 3A");
				this.put("HCS-3302","30V 15A");
				this.put("HCS-3402","30V 20A");
				this.put("HCS-3602","30V 30A");	
				this.put("SSP-8082","36V 2.2A");
				this.put("HCS-3102","36V 5A");
				this.put("HCS-3202","36V 10A");
				this.put("SDP-3636","36V 11A");	
				this.put("SSP-9081","36V 6A");
				this.put("SSP-8160","42V 10A");
				this.put("SSP-8320","42V 20A");
				this.put("HCS-3104","60V 2.5A");
				this.put("HCS-3204","60V 5A");
				this.put("SDP-3660","60V 6A");
				this.put("HCS-3304","60V 8A");
				this.put("HCS-3404","60V 10A");
				this.put("HCS-3604","60V 15A");				
				this.put("SSP-8162","84V 5A");
				this.put("SSP-8322","84V 10A");				
				// NTP6521 and NTP6621 share the value "20V 5A", as do the other NTP pairs, so
				// getKey("20V 5A") returns NTP6521, the one added first.
				this.put("NTP6521","20V 5A");
				this.put("NTP6621","20V 5A");
				this.put("NTP6531","36V 3A");
				this.put("NTP6631","36V 3A");
				this.put("NTP6561","60V 1.6A");
				this.put("NTP6661","60V 1.6A");
		}else if (clientNumber.equals("327")){
			this.put("HCS-3100","327-3100");
			this.put("HCS-3102","327-3102");
			this.put("HCS-3104","327-3104");
			this.put("HCS-3150","327-3150");
			this.put("HCS-3200","327-3200");	
			this.put("HCS-3202","327-3202");	
			this.put("HCS-3204","327-3204");
			this.put("HCS-3300","327-3300");	
			this.put("HCS-3302","327-3302");
			this.put("HCS-3304","327-3304");
			this.put("HCS-3400","327-3400");	
			this.put("HCS-3402","327-3402");
			this.put("HCS-3404","327-3404");	
			this.put("HCS-3600","327-3600");
			this.put("HCS-3602","327-3602");		
			this.put("HCS-3604","327-3604");	
			this.put("SDP-3618","327-3618");
			this.put("SDP-3636","327-3636");
			this.put("SDP-3660","327-3660");
			this.put("SSP-8080","327-8080");
			this.put("SSP-8160","327-8160");
			this.put("SSP-8162","327-8162");	
			this.put("SSP-8320","327-8320");	
			this.put("SSP-8322","327-8322");				
			this.put("SSP-9081","327-9081");					
		}
		else if (clientNumber.equals("999")){
			this.put("HCS-3100","");
			this.put("HCS-3102","");
			this.put("HCS-3104","");
			this.put("HCS-3150","");
			this.put("HCS-3200","");	
			this.put("HCS-3202","");	
			this.put("HCS-3204","");
			this.put("HCS-3300","");	
			this.put("HCS-3302","");
			this.put("HCS-3304","");
			this.put("HCS-3400","");	
			this.put("HCS-3402","");
			this.put("HCS-3404","");	
			this.put("HCS-3600","");
			this.put("HCS-3602","");		
			this.put("HCS-3604","");	
			this.put("SDP-3618","");
			this.put("SDP-3636","");
			this.put("SDP-3660","");
			this.put("SSP-8080","");
			this.put("SSP-8160","");
			this.put("SSP-8162","");	
			this.put("SSP-8320","");	
			this.put("SSP-8322","");	
			
		}
	}
	
	/**
	 * Linear scan over keySet in insertion order, returning the first key whose value equals the
	 * argument, or null when none matches or the argument is null.
	 */
	public String getKey(String value){
		if(value == null) return null;
		for (String key : this.keySet()) {  
		     if(value.equals(this.get(key))){  
		         return key;  
		     }  
		} 
		return null;
	}

	
}
