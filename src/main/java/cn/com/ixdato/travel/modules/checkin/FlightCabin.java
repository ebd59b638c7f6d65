/*
 * Describes the seat layout of one flight segment's cabin: how many aisles it has, which rows or
 * channels are emergency exits, and the seat groups inside it. The constructor creates both lists
 * empty, so the add methods work on a new instance without a setter call.
 */
package cn.com.ixdato.travel.modules.checkin;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.ArrayList;
import java.util.List;

public class FlightCabin extends IntegerEntity {
	private static final long serialVersionUID = -3414838728028686534L;
	
	private TicketFlightSegment segment;
	private int aisleNum;
	/**
	 * Emergency exit entries kept as strings, in the order they were added.
	 */
	private List<String> emergencyChannels;
	private List<Group> groups;
	
	public FlightCabin() {
		this.emergencyChannels = new ArrayList<String>();
		this.groups = new ArrayList<Group>();
	}

	public TicketFlightSegment getSegment() {
		return segment;
	}

	public void setSegment(TicketFlightSegment segment) {
		this.segment = segment;
	}

	public int getAisleNum() {
		return aisleNum;
	}

	public void setAisleNum(int aisleNum) {
		this.aisleNum = aisleNum;
	}

	public List<String> getEmergencyChannels() {
		return emergencyChannels;
	}

	/**
	 * Replaces the whole list; passing null here makes addEmergencyChannels throw afterwards.
	 */
	public void setEmergencyChannels(List<String> emergencyChannels) {
		this.emergencyChannels = emergencyChannels;
	}
	
	public void addEmergencyChannels(String emergencyChannel) {
		this.emergencyChannels.add(emergencyChannel);
	}

	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * Replaces the whole list; passing null here makes addGroup throw afterwards.
	 */
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
	
	public void addGroup(Group group) {
		this.groups.add(group);
	}
	
}
