/*
 * Holds a check response: a data version, a return message and a list of element ids, each paired
 * with its row version.
 */
package it.onit.antichevieromane.core.data.api;

import java.util.ArrayList;

public class ControlloResponse {
	
	public String dataVersion;
	public String returnMessage;
	public ArrayList<Dato> elementi;
	
	public static class Dato{
		public String id;
		public String rowVersion;
	
		public Dato(){
			
		}
		
		public Dato(String id, String rowVersion) {
			this.id = id;
			this.rowVersion = rowVersion;
		}
	}
	
}
