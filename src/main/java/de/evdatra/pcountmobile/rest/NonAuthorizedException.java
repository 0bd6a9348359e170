/*
 * Checked exception declared by the mapper and web service fetch methods.
 */
package de.evdatra.pcountmobile.rest;

public class NonAuthorizedException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
