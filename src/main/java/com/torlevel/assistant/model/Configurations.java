/*
 * Keeps one lazily created shared instance holding a single channel id, which is null until
 * setChannel_id is called.
 */
package com.torlevel.assistant.model;

public class Configurations {
	private static Configurations configurations = null;
	private String channel_id ;
	
	private Configurations(){	
	}
	
	public static Configurations getInstance(){
		// Locks on DeviceInfo.class so that two threads cannot both create an instance.
		synchronized (DeviceInfo.class) {
			if(configurations == null){
				configurations = new Configurations();
			}
		}		
		return  configurations;
	}
	
	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

}
