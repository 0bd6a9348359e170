/*
 * Holds one occupancy snapshot of a car park: the time it was measured, a polling interval in
 * seconds, and its list of sections, as built by JSONMapper.parse. Instances are mutable beans,
 * and equals and hashCode cover all three fields, so two snapshots with equal contents compare
 * equal.
 */
package de.evdatra.pcountmobile.model;

import java.util.Date;
import java.util.List;

public class Carpark {
	
	private Date measuredAt;
	private int pollingSeconds;
	/**
	 * Stored and returned by reference, so a change made to the list returned by getSections also
	 * changes this object.
	 */
	private List<Section> sections;
   
	public Carpark() {
		super();
	}

	public Carpark(Date measuredAt, int pollingSeconds, List<Section> sections) {
		super();
		this.measuredAt = measuredAt;
		this.pollingSeconds = pollingSeconds;
		this.sections = sections;
	}

	public Date getMeasuredAt() {
		return measuredAt;
	}

	public void setMeasuredAt(Date measuredAt) {
		this.measuredAt = measuredAt;
	}

	public int getPollingSeconds() {
		return pollingSeconds;
	}

	public void setPollingSeconds(int pollingSeconds) {
		this.pollingSeconds = pollingSeconds;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	/**
	 * Combines the three fields with the usual multiplier 31 and counts a null date or list as 0,
	 * which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((measuredAt == null) ? 0 : measuredAt.hashCode());
		result = prime * result + pollingSeconds;
		result = prime * result
				+ ((sections == null) ? 0 : sections.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Carpark other = (Carpark) obj;
		if (measuredAt == null) {
			if (other.measuredAt != null)
				return false;
		} else if (!measuredAt.equals(other.measuredAt))
			return false;
		if (pollingSeconds != other.pollingSeconds)
			return false;
		if (sections == null) {
			if (other.sections != null)
				return false;
		} else if (!sections.equals(other.sections))
			return false;
		return true;
	}
	

	@Override
	public String toString() {
		return "Carpark [measuredAt=" + measuredAt + ", pollingSeconds="
				+ pollingSeconds + ", sections=" + sections + "]";
	}

}
