/*
 * Holds one device's notification preferences for an event, with the operating system fixed to
 * "ANDROID".
 */
package nl.telrerel.vuurwerk.content;

public class Notifications{
	
	public int event_id;
	/**
	 * Final and set to the same constant by both constructors, so it cannot differ between
	 * instances.
	 */
	public final String application_os;
	public Boolean receive_on_new_items;
	public Boolean receive_on_program;
	public String application_identifier;
	
	/**
	 * Defaults are id 0, both flags false and an empty identifier.
	 */
	public Notifications(){	
		event_id = 0;
		application_os = "ANDROID";
		receive_on_new_items = false;
		receive_on_program = false;
		application_identifier = "";
	}
	
	public Notifications(int event_id, Boolean receive_on_new_items, Boolean receive_on_program, String application_identifier){
		this.event_id = event_id;
		this.application_os = "ANDROID";
		this.receive_on_new_items = receive_on_new_items;
		this.receive_on_program = receive_on_program;
		this.application_identifier = application_identifier;		
	}

}
