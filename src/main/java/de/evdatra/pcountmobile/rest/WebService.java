/*
 * Builds request URLs for one car park from a fixed base address and the stored sid, and hands
 * JSON fetching and mapping to a JSONMapper along with the stored credentials. readOccupationData
 * returns a Carpark snapshot and readCarparkInformation returns its descriptive data. downloadLogo
 * fetches a logo sized for the screen density and decodes it as a Bitmap. The sid, user name and
 * password are set at construction and reused on each call.
 */
package de.evdatra.pcountmobile.rest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import de.evdatra.pcountmobile.model.Carpark;
import de.evdatra.pcountmobile.model.CarparkInformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebService {

    public static final String BASE_URL = "https://www.carpark-occupancy.example:3000";
    public static final String CARPARK_SUB = "/carparks/";
    public static final String CARPARK_OCCUPATIONDATA = "/occupation.json";
    public static final String CARPARK_ASSETS_SUB = "/uploads/carpark/logo/";

    /**
     * Low and medium density both map to the small logo variant.
     */
    public static final String REQUESTKEY_LDPI = "small";
    public static final String REQUESTKEY_MDPI = "small";
    public static final String REQUESTKEY_HDPI = "medium";
    public static final String REQUESTKEY_XHDPI = "large";

	private JSONMapper mapper;
	private String sid;
    private String username;
    private String password;

	public WebService(String sid, String username, String password) {
		mapper = new JSONMapper();

        this.sid = sid;
        this.username = username;
        this.password = password;
    }
	
	/**
	 * For sid "abc" the path under the base address becomes /carparks/abc/occupation.json.
	 */
	public Carpark readOccupationData() throws NonAuthorizedException, NonCarparkException, IOException{
	
		String url = BASE_URL;
        url += CARPARK_SUB;
        url += sid;
        url += CARPARK_OCCUPATIONDATA;

		Log.i("WebService", "readOccupationData from " + url + " with username " + username);
		
		return mapper.parse(url, username, password);
		
	}

    /**
     * Here .json follows the sid directly, so sid "abc" gives the path /carparks/abc.json.
     */
    public CarparkInformation readCarparkInformation() throws NonAuthorizedException, NonCarparkException, IOException{

        String url = BASE_URL;
        url += CARPARK_SUB;
        url += sid;
        url += ".json";

		Log.i("WebService", "readCarparkInformation from " + url + " with username " + username);

        return mapper.parseInformation(url, username, password);

    }

    public Bitmap downloadLogo(String baseFilename, int density) {

        String urlAssets = BASE_URL;
        urlAssets += CARPARK_ASSETS_SUB;
        urlAssets += sid + "/";

        // Picks a size prefix from the screen density. For DENSITY_HIGH (240) and the file
        // "logo.png" the path ends in /uploads/carpark/logo/abc/medium_logo.png, and densities not
        // listed fall back to small.
        switch (density) {

            case DisplayMetrics.DENSITY_LOW:
                urlAssets += REQUESTKEY_LDPI + "_";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                urlAssets += REQUESTKEY_MDPI + "_";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                urlAssets += REQUESTKEY_HDPI + "_";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                urlAssets += REQUESTKEY_XHDPI + "_";
                break;
            default:
                urlAssets += REQUESTKEY_MDPI + "_";
                break;

        }

        urlAssets += baseFilename;

        Bitmap bmp = null;
        Log.i("WebService", "downloadling logo from " + urlAssets);

        // A malformed URL or I/O failure is logged and leaves bmp null, and decodeStream also
        // yields null for data it cannot decode, so callers get null in these cases.
        try {
            URL url = new URL(urlAssets);
            InputStream content = (InputStream) url.getContent();
            try {
                bmp = BitmapFactory.decodeStream(content);
            } finally {
                // Closes the stream even when decoding throws.
                content.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }


}
