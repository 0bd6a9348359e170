/*
 * Holds one section of a carpark: a short and a long name plus the free and occupied spot counts,
 * all set only by the constructor. equals and hashCode use all four fields and count two null
 * names as equal, so two readings of a section are equal only when nothing in them changed.
 */
package de.evdatra.pcountmobile.model;

/**
 * One section of a carpark with its free and occupied spot counts.
 */
public class Section {

	private String shortName;
	private String longName;
	private int freeSpots;
	private int occupiedSpots;

	public Section(String shortName, String longName, int freeSpots, int occupiedSpots) {
		super();
		this.shortName = shortName;
		this.longName = longName;
		this.freeSpots = freeSpots;
		this.occupiedSpots = occupiedSpots;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public int getFreeSpots() {
		return freeSpots;
	}

	public int getOccupiedSpots() {
		return occupiedSpots;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in as 31 * result + value. For example, freeSpots 10 gives 31 * 1 +
		// 10 = 41 before longName is added.
		result = prime * result + freeSpots;
		result = prime * result
				+ ((longName == null) ? 0 : longName.hashCode());
		result = prime * result + occupiedSpots;
		result = prime * result
				+ ((shortName == null) ? 0 : shortName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means an instance of a subclass never
		// equals a plain Section.
		if (getClass() != obj.getClass())
			return false;
		Section other = (Section) obj;
		if (freeSpots != other.freeSpots)
			return false;
		if (longName == null) {
			if (other.longName != null)
				return false;
		} else if (!longName.equals(other.longName))
			return false;
		if (occupiedSpots != other.occupiedSpots)
			return false;
		if (shortName == null) {
			if (other.shortName != null)
				return false;
		} else if (!shortName.equals(other.shortName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Section [shortName=" + shortName + ", longName=" + longName
				+ ", freeSpots=" + freeSpots + ", occupiedSpots="
				+ occupiedSpots + "]";
	}

}
