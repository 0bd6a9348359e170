/*
 * Shows the logged-in carpark's logo and its HTML info text, both taken from the Manager singleton
 * that LoginActivity fills after a successful login. onCreate builds the logo URL from three
 * parts: the carpark sid, a size prefix from getSize that depends on screen density, and the logo
 * file name. Glide loads that URL into the ImageView. The info HTML is rendered into a TextView
 * with tappable links, and the action bar Up button simply finishes the activity.
 */
package de.evdatra.pcountmobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.Glide;

import de.evdatra.pcountmobile.model.CarparkInformation;

public class InfoActivity extends SherlockActivity {

	ImageView logoinfo;
	TextView infotext;
	String infohtml;
	Bitmap logoBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		//Enable Actionbar back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);
		
		logoinfo = (ImageView) findViewById(R.id.logoinfo);
		// Requires Manager to already hold carpark information; until a login has succeeded it is
		// null and getSid() fails.
		CarparkInformation carparkInformation = Manager.getInstance().getCarparkInformation();
		String urlAssets = "https://www.parking-host.example:3000";
		urlAssets = urlAssets+"/uploads/carpark/logo/";
		urlAssets = urlAssets+carparkInformation.getSid()+"/";
		// For example, sid "12" on an xhdpi screen with logo file "a.png" gives
		// ".../uploads/carpark/logo/12/large_a.png".
		urlAssets = urlAssets+getSize();
		urlAssets = urlAssets+carparkInformation.getLogoFile();
		Glide.with(getApplicationContext()).load(urlAssets).into(logoinfo);

		infotext = (TextView) findViewById(R.id.infotext);
		
		infohtml = Manager.getInstance().getCarparkInformation().getInfoHtml();
		
		infotext.setText(infohtml);

		// Html.fromHtml turns the markup into styled spans, and the LinkMovementMethod below makes
		// the URL spans react to taps.
		infotext.setText(Html.fromHtml(infohtml));

		infotext.setMovementMethod(LinkMovementMethod.getInstance());

		infotext.setLinksClickable(true);

		infotext.setAutoLinkMask(Linkify.ALL);
	
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            		// Finishing returns to the activity below this one in the back stack.
            		finish();
            		return true;
        }
        return super.onOptionsItemSelected(item);
    }

	 /**
	  * Maps densityDpi to a file name prefix: low and medium give "small_", high gives "medium_",
	  * xhigh gives "large_", and any other density, including xxhigh or tvdpi, falls back to
	  * "small_". For example, 320 dpi (DENSITY_XHIGH) gives "large_".
	  */
	 private String getSize(){
	    	
	    	// Get screen density
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	int density = metrics.densityDpi;
	    	String size;
	    	switch (density){
	    	
	    	 case DisplayMetrics.DENSITY_LOW:
	    		 size="small_";
	             break;
	         case DisplayMetrics.DENSITY_MEDIUM:
	        	 size="small_";
	        	 break;
	         case DisplayMetrics.DENSITY_HIGH:
	        	 size="medium_";
	             break;
	         case DisplayMetrics.DENSITY_XHIGH:
	        	 size="large_";
	             break;
	         default:
	        	 size="small_";
	    	}
			return size;
	    	 
	    }
	
}
