/*
 * Holds a carpark's title, sid, logo file name and info HTML, which only the constructor sets and
 * getters read.
 */
package de.evdatra.pcountmobile.model;

/**
 * Static description of a carpark: its title, service id, logo file name and info HTML.
 */
public class CarparkInformation {

	private String title;
	private String sid;
	private String logoFile;
	private String infoHtml;

	public CarparkInformation(String title, String sid, String logoFile, String infoHtml) {
		super();
		this.title = title;
		this.sid = sid;
		this.logoFile = logoFile;
		this.infoHtml = infoHtml;
	}

	public String getTitle() {
		return title;
	}

	public String getSid() {
		return sid;
	}

	public String getLogoFile() {
		return logoFile;
	}

	public String getInfoHtml() {
		return infoHtml;
	}

	@Override
	public String toString() {
		// toString leaves out infoHtml, so its output shows only title, sid and logo file.
		return "CarparkInformation [title=" + title + ", sid=" + sid
				+ ", logoFile=" + logoFile + "]";
	}

}
