/*
 * Eager singleton that holds the session state of a successful login: carpark information,
 * occupation data, the logo bitmap and the authenticated WebService. LoginActivity sets all four
 * in onPostExecute before starting CarparkActivity, and InfoActivity reads the carpark
 * information. Until then every field is null.
 */
package de.evdatra.pcountmobile;

import android.graphics.Bitmap;

import de.evdatra.pcountmobile.model.Carpark;
import de.evdatra.pcountmobile.model.CarparkInformation;
import de.evdatra.pcountmobile.rest.WebService;

public class Manager {

	/**
	 * Created when the class loads; the private constructor means this is the only instance.
	 */
	private static final Manager instance = new Manager();
	
	private CarparkInformation carparkInformation;
	private Carpark carpark;
	private Bitmap logo;
	private WebService webService;
	
	private Manager(){}
	
	public static Manager getInstance(){
		return instance;
	}

	public CarparkInformation getCarparkInformation() {
		return carparkInformation;
	}

	public void setCarparkInformation(CarparkInformation carparkInformation) {
		this.carparkInformation = carparkInformation;
	}

	public Carpark getCarpark() {
		return carpark;
	}

	public void setCarpark(Carpark carpark) {
		this.carpark = carpark;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public WebService getWebService() {
		return webService;
	}

	public void setWebService(WebService webService) {
		this.webService = webService;
	}
	
}
