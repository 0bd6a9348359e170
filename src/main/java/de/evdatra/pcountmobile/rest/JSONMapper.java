/*
 * Fetches a JSON object from a URL with a user name and password through JSONParser and maps it to
 * model objects. parseInformation builds a CarparkInformation from the title, sid, logo file and
 * info HTML keys, and parse builds a Carpark with its sections from the occupation data. Both
 * return null instead of throwing when the fetched object is null, and parse also returns null
 * when the timestamp cannot be parsed. The declared checked exceptions are left for the caller to
 * handle.
 */
package de.evdatra.pcountmobile.rest;

import android.util.Log;

import de.evdatra.pcountmobile.model.Carpark;
import de.evdatra.pcountmobile.model.CarparkInformation;
import de.evdatra.pcountmobile.model.Section;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONMapper {

	private static final String TAG_MEASURED_AT = "measured_at";
    private static final String TAG_POLLING_SECONDS = "polling_seconds";
    private static final String TAG_SECTIONS = "sections";
    private static final String TAG_SHORT_NAME = "short_name";
    private static final String TAG_LONG_NAME = "long_name";
    private static final String TAG_FREE_SPOTS = "free_spots";
    private static final String TAG_OCCUPIED_SPOTS = "occupied_spots";


    private static final String TAG_TITLE = "title";
    private static final String TAG_LOGO_FILE = "logo_file";
    private static final String TAG_INFO_HTML = "info_html";

    private static final String TAG_SID = "sid";



    public CarparkInformation parseInformation(String url, String username, String password) throws NonAuthorizedException, NonCarparkException, IOException {

        Log.i("JSONMapper", "Trying to map " + " parseInformation ... from " + url);

        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.getJSONFromUrl(url, username, password);

        CarparkInformation carparkInformation = null;

        // optString gives an empty string for a missing key; if json is null the first call
        // throws, the exception is caught, and the method returns null.
        try {
            String title = json.optString(TAG_TITLE);
            String sid = json.optString(TAG_SID);
            String logoFile = json.optString(TAG_LOGO_FILE);
            String infoHtml = json.optString(TAG_INFO_HTML);

            carparkInformation = new CarparkInformation(title, sid, logoFile, infoHtml);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return carparkInformation;
    }

	public Carpark parse(String url, String username, String password) throws NonAuthorizedException, NonCarparkException, IOException {
	
		Log.i("JSONMapper", "Trying to map " + "parse ... from " + url);
	
		JSONParser jParser = new JSONParser();
	    JSONObject json = jParser.getJSONFromUrl(url, username, password);
	  
	    
	    Carpark carpark = null;
        try {

            String measuredAtString = json.optString(TAG_MEASURED_AT);
            // A missing or non-numeric polling value becomes 0.
            int pollingSeconds = json.optInt(TAG_POLLING_SECONDS);
            Date measuredAt = null;
            // Android's optString turns a JSON null into the text "null", which is mapped to a
            // null date here; a missing key gives an empty string, which fails to parse and makes
            // the method return null.
            if (!measuredAtString.equals("null")) {
                // The Z pattern expects a numeric offset without a colon, such as +0100, directly
                // after the seconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                measuredAt = sdf.parse(measuredAtString);
            }


            JSONArray jsonSections = json.optJSONArray(TAG_SECTIONS);

            List<Section> sections = new ArrayList<Section>();

            // A missing sections array gives an empty list, and entries that are not objects are
            // skipped, so the list can be shorter than the array.
            if (jsonSections != null) {
                for (int i = 0; i < jsonSections.length(); i++) {

                    JSONObject jsonSection = jsonSections.optJSONObject(i);

                    if (jsonSection != null) {

                        String shortName = jsonSection.optString(TAG_SHORT_NAME);
                        String longName = jsonSection.optString(TAG_LONG_NAME);
                        int freeSpots = jsonSection.optInt(TAG_FREE_SPOTS);
                        int occupiedSpots = jsonSection.optInt(TAG_OCCUPIED_SPOTS);

                        Section section = new Section(shortName, longName, freeSpots, occupiedSpots);
                        sections.add(section);

                    }

                }
            }

            carpark = new Carpark(measuredAt, pollingSeconds, sections);


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

		return carpark;
	}

}
