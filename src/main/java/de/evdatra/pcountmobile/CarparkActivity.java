/*
 * Shows a car park's occupancy per section and keeps it current by polling. onResume takes the
 * carpark held by Manager and builds the screen with init. It then fetches once through
 * RefreshTask and starts a Timer that calls refreshData every polling interval; onPause cancels
 * that timer. RefreshTask reads occupation data off the UI thread, stores a successful result in
 * both the carpark field and Manager, then rebuilds the views; an IOException instead shows a
 * disconnect sign. The refreshTask field prevents overlapping fetches, and refreshIcon, set in
 * onCreateOptionsMenu, carries a spinning action view while a fetch runs.
 */
package de.evdatra.pcountmobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.Glide;

import de.evdatra.pcountmobile.model.Carpark;
import de.evdatra.pcountmobile.model.CarparkInformation;
import de.evdatra.pcountmobile.model.Section;
import de.evdatra.pcountmobile.rest.NonAuthorizedException;
import de.evdatra.pcountmobile.rest.NonCarparkException;
import de.evdatra.pcountmobile.rest.WebService;
import de.evdatra.pcountmobile.view.EllipsizingTextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CarparkActivity extends SherlockActivity{
	/**
	 * Section data currently on screen. It is read from Manager in onCreate and replaced after
	 * each successful refresh. A null value sends onResume to the login screen instead of building
	 * views.
	 */
	private Carpark carpark;
	private Bitmap logoBitmap;
	private ImageView logo;
	private ImageView errorSign;
	private TextView textViewStatus;
	private Timer refreshTimer;
	/**
	 * Stays null until onCreateOptionsMenu has run, so a refresh started before the menu exists
	 * runs without the spinning icon.
	 */
	private MenuItem refreshIcon;
	/**
	 * Non-null only while a fetch runs. onPostExecute and onCancelled reset it to null, and
	 * refreshData starts nothing while it is set.
	 */
	private RefreshTask refreshTask = null;
	/**
	 * Compared in init against the age of measuredAt: 3 minutes is 180000 ms.
	 */
	private static final int OLD_DATA_AFTER_MINUTES = 3;

	@Override
	protected void onCreate(Bundle instance) {	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		super.onCreate(instance);
		setContentView(R.layout.activity_carpark);	
		// Read only here, so a carpark replaced in Manager by another screen is seen only after a
		// refresh or a recreated activity.
		carpark = Manager.getInstance().getCarpark();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("CarparkActivity","ONRESUME!!!!!!!!!!!!");
		// On the null path the login screen is started, but this activity is not finished and no
		// timer is started.
		if(carpark == null){
			Log.i("CarparkActivity","Back to login as carpark is null. App was killed");
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity (loginIntent);
		}else{
			Log.i("CarparkActivity","Carpark is not null, initialising.");
			init();
			refreshData();
			// getPollingSeconds is scaled to milliseconds, e.g. 30 s gives 30000 ms, used as both
			// first delay and period.
			startTimerTask(carpark.getPollingSeconds()*1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// refreshTimer is still null when no timer was ever started, e.g. after the login path in
		// onResume.
		if(refreshTimer!=null){
			stopTimerTask();
		}
	}

	/**
	 * Calls from the timer or the menu that arrive while a fetch is running are dropped, not
	 * queued.
	 */
	public void refreshData() {
		Log.i("CarparActivity", "Refreshing data");
		if (refreshTask != null) {
			return;
		}
		refreshTask = new RefreshTask();
		refreshTask.execute((Void) null);
	}

	/**
	 * Runs one fetch: doInBackground calls the WebService on a worker thread, and onPostExecute
	 * applies the result. Each instance is executed once by refreshData.
	 */
	public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Failure caught in doInBackground, kept so onPostExecute can choose which error sign to
		 * show.
		 */
		Exception firstException;
		WebService webService = Manager.getInstance().getWebService();
		Carpark parsedCarpark;
		/**
		 * Loaded when the task is constructed, which refreshData does on the UI thread.
		 */
		Animation rotation = AnimationUtils.loadAnimation(
				CarparkActivity.this, R.anim.refreshing);

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Log.i("CarparkActivity", "doing in Background");
				// doInBackground runs on a worker thread, so the action view change is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						startAnimation();
					}
				});

				// Blocking network read. Each of its three checked exceptions turns into a false
				// result.
				parsedCarpark = webService.readOccupationData();

				return true;
			} catch (NonAuthorizedException e) {
				firstException = e;
				return false;
			} catch (NonCarparkException e) {
				firstException = e;
				return false;
			} catch (IOException e) {
				firstException = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so the next refreshData call can start a new task.
			refreshTask = null;

			if (success) {
				// Hidden here, but init may show it again in red if the new measurement is already
				// older than the age limit.
				errorSign.setVisibility(View.INVISIBLE);
				carpark = parsedCarpark;
				Manager.getInstance().setCarpark(parsedCarpark);
				runOnUiThread(new Runnable() {
					public void run() {
				        init();
				    }
				});
			} else {
				// Only an IOException changes the sign; NonAuthorizedException and
				// NonCarparkException leave the screen as it was.
				if (firstException instanceof IOException) {
					errorSign.setImageResource(R.drawable.disconnect);
					errorSign.setVisibility(View.VISIBLE);
				}
			}
			// Runs on both paths, so the spinner stops whether the fetch succeeded or failed.
			runOnUiThread(new Runnable() {
				public void run() {
					stopAnimation();
				}
			});
		}

		@Override
		protected void onCancelled() {
			// Also clears the guard, so a cancelled task does not block later refreshes.
			refreshTask = null;
			runOnUiThread(new Runnable() {
				public void run() {
					stopAnimation();
				}
			});
		}

		/**
		 * Replaces the menu item's view with the refresh layout, finds its image through the
		 * activity and starts an endless rotation on it. The image is then set back as the action
		 * view.
		 */
		private void startAnimation() {
			if (refreshIcon != null) {
				Log.i("CarparkActivity", "refreshIcon!=null");
		        refreshIcon.setActionView(R.layout.refresh_action_view);
		        ImageView iv = (ImageView)findViewById(R.id.refreshingImageLayoutId);
		        Log.i("CarparkActivity", "iv "+iv);
		        rotation.setRepeatCount(Animation.INFINITE);
		        iv.startAnimation(rotation);
		        refreshIcon.setActionView(iv);
			}else{
				Log.i("CarparkActivity", "refreshIcon==null");
			}
		}
		
		private void stopAnimation(){
			// Removing the action view restores the menu item's plain icon.
			if(refreshIcon!=null && refreshIcon.getActionView()!=null){
				refreshIcon.getActionView().clearAnimation(); 
				refreshIcon.setActionView(null); 
			}
		}
	}

	public void stopTimerTask() {
		// A cancelled Timer cannot be reused, which is why startTimerTask always creates a new
		// one.
		refreshTimer.cancel();
	}

	public void startTimerTask(int milliseconds) {
		Log.i("CarparActivity", "startTimer Task with "+milliseconds);
		refreshTimer = new Timer();
		// The first run waits a full period because callers fetch immediately before starting the
		// timer.
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Log.i("CarparActivity", "TimerTask is working.");
				// The timer runs on its own thread, but the task must be started on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						refreshData();
					}
				});
			}
		}, milliseconds, milliseconds);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("CarparkActivity", "Creating OptionsMenu");
		getSupportMenuInflater().inflate(R.menu.activity_carpark, menu);
		// Kept so RefreshTask can swap this item's action view for the spinner.
		refreshIcon=menu.findItem(R.id.menu_refresh);
		Log.i("CarparkActivity", "refreshIcon "+refreshIcon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Restarting the timer makes the next automatic refresh come one full period after
			// this manual one.
			stopTimerTask();
			refreshData();
			startTimerTask(carpark.getPollingSeconds()*1000);
			break;
		case R.id.menu_info:
			Intent infoIntent = new Intent(this, InfoActivity.class);
			startActivity(infoIntent);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Returns a's share of a + b, used as a layout weight. With a=30 and b=10 the result is 0.75,
	 * and the swapped call gives 0.25, so the two bars split the row 3:1. When b is 0 the result
	 * is 1.0, so a lone bar gets all the weight.
	 */
	private float calculateWeight(int a, int b) {
		if(b==0){
			return 1.0f;
		}else{
			return ((float) a) / (((float) a) + (float) b);
		}
	}

	// Logo file prefix matching the screen density
	private String getSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		
		String size;
		// Densities without a case, e.g. xxhigh, fall to the default and get the small prefix.
		switch (density)
		{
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
		        break;
		}
		return size;
	}
	
	@SuppressLint("RessourceType")
	private void init() {
		textViewStatus = (TextView)findViewById(R.id.textViewStatus);
		logo = (ImageView)findViewById(R.id.logo);
		errorSign = (ImageView)findViewById(R.id.errorImage);
		
		Date measuredAt = carpark.getMeasuredAt(); 
		if(measuredAt==null){
			textViewStatus.setText("");
		}else{
			// Pattern gives day.month.year and 24-hour time followed by a literal suffix, with
			// German locale rules.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm' Uhr'", Locale.GERMANY);
			textViewStatus.setText(simpleDateFormat.format(measuredAt));
		
			Date now = new Date();
			// Strictly greater: data measured 4 minutes ago (240000 ms) is marked old, while
			// exactly 3 minutes is not.
			if((now.getTime() - measuredAt.getTime())>(OLD_DATA_AFTER_MINUTES*DateUtils.MINUTE_IN_MILLIS)){
				Log.i("CarparkActivity", "Data is too old, showing error mark");
				errorSign.setImageResource(R.drawable.error);
				errorSign.setVisibility(View.VISIBLE);
				textViewStatus.setTextColor(Color.RED);
			}else{
				Log.i("CarparkActivity", "Data is not too old, showing not error mark");
				errorSign.setVisibility(View.INVISIBLE);
				textViewStatus.setTextColor(getResources().getColor(android.R.color.darker_gray));
			}
		
		}
		
		
		// The logo path is built from the service base, the carpark sid, the density prefix from
		// getSize and the logo file name. Glide then loads it asynchronously into logo.
		CarparkInformation carparkInformation = Manager.getInstance().getCarparkInformation();
		String urlAssets = "https://www.parking-service.example:3000";
		urlAssets+="/uploads/carpark/logo/"; 
		urlAssets+= carparkInformation.getSid()+"/";
		urlAssets+=getSize();
		urlAssets+=carparkInformation.getLogoFile();
		// The application context ties the load to the app rather than to this activity's
		// lifecycle.
		Glide.with(getApplicationContext()).load(urlAssets)
        .into(logo);
		
		
		LinearLayout bars = (LinearLayout) findViewById(R.id.bars);
		// Clearing first keeps repeated init calls from stacking duplicate rows.
		bars.removeAllViews();

		List<Section> sections = carpark.getSections();
		// Each section becomes one row: a fixed-width left part with short and long names, and a
		// right part with the bar line and the arrow line.
		for (Section s : sections) {
			Log.i("CarparkActivity", "Adding Section "+s);
			LinearLayout lineLayout = new LinearLayout(CarparkActivity.this);
			lineLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineLayout.setBackgroundResource(R.drawable.linebackground);

			RelativeLayout leftLayout = new RelativeLayout(CarparkActivity.this);
			
			// 160 dp converted to pixels, e.g. density 2.0 gives 320 px.
			int pixel= (int) (160 * getResources().getDisplayMetrics().density);
			
			leftLayout.setLayoutParams(new LayoutParams(pixel,
					LayoutParams.WRAP_CONTENT));

			TextView title = new TextView(CarparkActivity.this);
			// The id gives the subtitle's RIGHT_OF and ALIGN_TOP rules an anchor inside the
			// RelativeLayout.
			title.setId(1);

			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			title.setLayoutParams(rlps);
			title.setTypeface(null, Typeface.BOLD);
			title.setTextSize(30);
			title.setText(s.getShortName());
			title.setTextColor(Color.WHITE);
			title.setBackgroundColor(Color.TRANSPARENT);

			EllipsizingTextView subtitle = new EllipsizingTextView(
					CarparkActivity.this);
			RelativeLayout.LayoutParams rlps2 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF, title.getId());
			rlps2.addRule(RelativeLayout.ALIGN_TOP, title.getId());
			subtitle.setLayoutParams(rlps2);
			subtitle.setText(s.getLongName());
			subtitle.setTextColor(Color.WHITE);
			subtitle.setTypeface(null, Typeface.BOLD);
			subtitle.setTextSize(13);
			subtitle.setSingleLine(false);
			// Long names wrap to at most two lines beside the title.
			subtitle.setMaxLines(2);
			subtitle.setBackgroundColor(Color.TRANSPARENT);
			subtitle.setPadding(10, 10, 0, 0);
			subtitle.setLineSpacing(0,0.9f); 
			
			LinearLayout rightLayout = new LinearLayout(CarparkActivity.this);
			rightLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rightLayout.setOrientation(LinearLayout.VERTICAL);
			rightLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			FrameLayout rightLayoutFirstLineFrame = new FrameLayout(
					CarparkActivity.this);
			rightLayoutFirstLineFrame
			.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
			LinearLayout rightLayoutFirstLine = new LinearLayout(
					CarparkActivity.this);
			rightLayoutFirstLine
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rightLayoutFirstLine.setOrientation(LinearLayout.HORIZONTAL);
			rightLayoutFirstLine.setBackgroundResource(R.drawable.linebackgroundfirstline);
			rightLayoutFirstLine.setGravity(Gravity.CENTER_VERTICAL);
		
			LinearLayout rightLayoutSecondLine = new LinearLayout(
					CarparkActivity.this);
			rightLayoutSecondLine
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rightLayoutSecondLine.setBackgroundResource(R.drawable.linebackgroundsecondline);
			rightLayoutSecondLine.setOrientation(LinearLayout.HORIZONTAL);
			rightLayoutSecondLine.setGravity(Gravity.CENTER_VERTICAL);
			// Four cases follow: both counts zero shows a placeholder text; no occupied spots
			// gives a small red cap plus a full green bar; no free spots gives a full red bar plus
			// a small cap; otherwise red and green share the row by their counts.
			if(s.getFreeSpots()==0 && s.getOccupiedSpots()==0){
				//White Rectangle
				TextView whiterectangle = new TextView(CarparkActivity.this);
				whiterectangle
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				whiterectangle.setText(R.string.error_unknown_data);
				whiterectangle.setTypeface(null, Typeface.ITALIC);
				whiterectangle.setBackgroundResource(R.drawable.whiterectangle);
				rightLayoutFirstLine.addView(whiterectangle);
				rightLayoutFirstLineFrame.addView(rightLayoutFirstLine);
			}
			else if (s.getOccupiedSpots()==0){
				// Green rectangle
				TextView redrectangle = new TextView(CarparkActivity.this);
				redrectangle
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				redrectangle.setBackgroundResource(R.drawable.greenrectangle_left);
				redrectangle.setSingleLine(true);
				redrectangle.setGravity(Gravity.LEFT);
				
				TextView greenrectangle = new TextView(CarparkActivity.this);
				
				// The occupied count is 0 here, so the weight is 1.0 and the green bar takes all
				// space left after the wrap_content cap.
				float weightgreen = calculateWeight(s.getFreeSpots(),
						s.getOccupiedSpots());
				// Width 1 with a weight lets the weight, not the content, decide the bar's width.
				greenrectangle
						.setLayoutParams(new LinearLayout.LayoutParams(
								1, LayoutParams.WRAP_CONTENT,
								weightgreen));
				greenrectangle.setBackgroundResource(R.drawable.greenrectangle);
				greenrectangle.setSingleLine(true);
				greenrectangle.setGravity(Gravity.RIGHT);
				
				// Redrectangle Text Layer
				TextView textLeft = new TextView(CarparkActivity.this);

				LayoutParams p2 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p2).gravity = Gravity.LEFT;
				textLeft.setLayoutParams(p2);
				// The occupied count (0 in this case) is drawn over the left end of the bar.
				textLeft.setText(String.valueOf(s.getOccupiedSpots()));
				textLeft.setBackgroundResource(R.drawable.textlayerrectangles);
				textLeft.setTextColor(Color.WHITE);
				textLeft.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textLeft.setTypeface(null, Typeface.BOLD);

				// Free spots Text Layer
				TextView textRight = new TextView(CarparkActivity.this);

				LayoutParams p = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p).gravity = Gravity.RIGHT;
				textRight.setLayoutParams(p);
				textRight.setText(String.valueOf(s.getFreeSpots()));
				textRight.setBackgroundResource(R.drawable.textlayerrectangles);
				textRight.setTextColor(Color.WHITE);
				textRight.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textRight.setTypeface(null, Typeface.BOLD);
				
				rightLayoutFirstLine.addView(redrectangle);
				rightLayoutFirstLine.addView(greenrectangle);
				// The bar line is added first so both count labels are drawn on top of it, aligned
				// to either end of the frame.
				rightLayoutFirstLineFrame.addView(rightLayoutFirstLine);
				rightLayoutFirstLineFrame.addView(textRight);
				rightLayoutFirstLineFrame.addView(textLeft);
				
			
				//Redrectangle Arrows
				TextView redrectanglearrow = new TextView(CarparkActivity.this);
				// No weight here, so this arrow stays about one pixel wide and the weighted green
				// arrow fills the line.
				redrectanglearrow
						.setLayoutParams(new LinearLayout.LayoutParams(
								1, LayoutParams.WRAP_CONTENT));
				redrectanglearrow.setBackgroundResource(R.drawable.redrectanglesecondline);
				
				redrectanglearrow.setSingleLine(true);
				Drawable arrowleft= getResources().getDrawable(R.drawable.bullet_arrow_up8left);
				redrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowleft,null);
				
				TextView greenrectanglearrow = new TextView(CarparkActivity.this);
				greenrectanglearrow.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, weightgreen));
				greenrectanglearrow.setBackgroundResource(R.drawable.greenrectanglesecondline);
				greenrectanglearrow.setSingleLine(true);
				
				Drawable arrowright= getResources().getDrawable(R.drawable.bullet_arrow_up8right);
				greenrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(arrowright,null,null,null);
				
				rightLayoutSecondLine.addView(redrectanglearrow);
				rightLayoutSecondLine.addView(greenrectanglearrow);
			}
			else if (s.getFreeSpots()==0){
				//Red Rectangle
				TextView redrectangle = new TextView(CarparkActivity.this);
				// The free count is 0, so the weight is 1.0 and the red bar fills the row except
				// for the wrap_content cap.
				float weightred = calculateWeight(s.getOccupiedSpots(),
						s.getFreeSpots());
				redrectangle.setLayoutParams(new LinearLayout.LayoutParams(1,
						LayoutParams.WRAP_CONTENT, weightred));
				redrectangle
						.setBackgroundResource(R.drawable.redrectangle);
				redrectangle.setSingleLine(true);
				redrectangle.setGravity(Gravity.LEFT);
				
				TextView greenrectangle = new TextView(CarparkActivity.this);
				greenrectangle.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				greenrectangle
						.setBackgroundResource(R.drawable.redrectangle_right);
				greenrectangle.setSingleLine(true);
				greenrectangle.setGravity(Gravity.RIGHT);
				// Redrectangle Text Layer
				TextView textLeft = new TextView(CarparkActivity.this);

				LayoutParams p2 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p2).gravity = Gravity.LEFT;
				textLeft.setLayoutParams(p2);
				textLeft.setText(String.valueOf(s.getOccupiedSpots()));
				textLeft.setBackgroundResource(R.drawable.textlayerrectangles);
				textLeft.setTextColor(Color.WHITE);
				textLeft.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textLeft.setTypeface(null, Typeface.BOLD);

				// Free spots Text Layer
				TextView textRight = new TextView(CarparkActivity.this);

				LayoutParams p = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p).gravity = Gravity.RIGHT;
				textRight.setLayoutParams(p);
				textRight.setText(String.valueOf(s.getFreeSpots()));
				textRight.setBackgroundResource(R.drawable.textlayerrectangles);
				textRight.setTextColor(Color.WHITE);
				textRight.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textRight.setTypeface(null, Typeface.BOLD);
				
				rightLayoutFirstLine.addView(redrectangle);
				rightLayoutFirstLine.addView(greenrectangle);
				rightLayoutFirstLineFrame.addView(rightLayoutFirstLine);
				rightLayoutFirstLineFrame.addView(textRight);
				rightLayoutFirstLineFrame.addView(textLeft);
				

				//Redrectangle Arrows
				TextView redrectanglearrow = new TextView(CarparkActivity.this);
				// The arrow line uses the same weight as the bar above it, so the arrows line up
				// with the bars.
				redrectanglearrow.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, weightred));
				redrectanglearrow.setBackgroundResource(R.drawable.redrectanglesecondline);
				redrectanglearrow.setSingleLine(true);
				Drawable arrowleft= getResources().getDrawable(R.drawable.bullet_arrow_up8left);
				redrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowleft,null);
				
				TextView greenrectanglearrow = new TextView(CarparkActivity.this);
				greenrectanglearrow
						.setLayoutParams(new LinearLayout.LayoutParams(
								1, LayoutParams.WRAP_CONTENT));
				greenrectanglearrow.setBackgroundResource(R.drawable.greenrectanglesecondline);
				greenrectanglearrow.setSingleLine(true);
				Drawable arrowright= getResources().getDrawable(R.drawable.bullet_arrow_up8right);
				greenrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(arrowright,null,null,null);
				
				rightLayoutSecondLine.addView(redrectanglearrow);
				rightLayoutSecondLine.addView(greenrectanglearrow);
			}
			else{
				TextView redrectangle = new TextView(CarparkActivity.this);
				redrectangle
						.setId(2);
				// Both counts are non-zero here, so the two weights add up to 1. For example, 30
				// occupied and 10 free give 0.75 red and 0.25 green.
				float weightred = calculateWeight(s.getOccupiedSpots(),
							s.getFreeSpots());
				redrectangle
						.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, weightred));
				redrectangle
						.setBackgroundResource(R.drawable.redrectangle);
				redrectangle.setSingleLine(true);
				redrectangle.setGravity(Gravity.LEFT);
				
				TextView greenrectangle = new TextView(CarparkActivity.this);
				float weightgreen = calculateWeight(s.getFreeSpots(),
						s.getOccupiedSpots());
				greenrectangle
						.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, weightgreen));
				greenrectangle
						.setBackgroundResource(R.drawable.greenrectangle);
				greenrectangle.setSingleLine(true);
				greenrectangle.setGravity(Gravity.RIGHT);
				
				// Redrectangle Text Layer
				TextView textLeft = new TextView(CarparkActivity.this);

				LayoutParams p2 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p2).gravity = Gravity.LEFT;
				textLeft.setLayoutParams(p2);
				textLeft.setText(String.valueOf(s.getOccupiedSpots()));
				textLeft.setBackgroundResource(R.drawable.textlayerrectangles);
				textLeft.setTextColor(Color.WHITE);
				textLeft.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textLeft.setTypeface(null, Typeface.BOLD);

				// Free spots Text Layer
				TextView textRight = new TextView(CarparkActivity.this);

				LayoutParams p = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				( (FrameLayout.LayoutParams) p).gravity = Gravity.RIGHT;
				textRight.setLayoutParams(p);
				textRight.setText(String.valueOf(s.getFreeSpots()));
				textRight.setBackgroundResource(R.drawable.textlayerrectangles);
				textRight.setTextColor(Color.WHITE);
				textRight.setShadowLayer(1.5f, 0f, 1f, Color.DKGRAY);
				textRight.setTypeface(null, Typeface.BOLD);
				
				rightLayoutFirstLine.addView(redrectangle);
				rightLayoutFirstLine.addView(greenrectangle);
				rightLayoutFirstLineFrame.addView(rightLayoutFirstLine);
				rightLayoutFirstLineFrame.addView(textRight);
				rightLayoutFirstLineFrame.addView(textLeft);
				
				//Redrectangle Arrows
				TextView redrectanglearrow = new TextView(CarparkActivity.this);
				// The arrow line repeats the bar weights so each arrow sits under the end of its
				// bar.
				redrectanglearrow
						.setLayoutParams(new LinearLayout.LayoutParams(
								1, LayoutParams.WRAP_CONTENT, weightred));
				redrectanglearrow.setBackgroundResource(R.drawable.redrectanglesecondline);
				
				redrectanglearrow.setSingleLine(true);
				Drawable arrowleft= getResources().getDrawable(R.drawable.bullet_arrow_up8left);
				redrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowleft,null);
				
				TextView greenrectanglearrow = new TextView(CarparkActivity.this);
				greenrectanglearrow
						.setLayoutParams(new LinearLayout.LayoutParams(
								1, LayoutParams.WRAP_CONTENT, weightgreen));
				greenrectanglearrow.setBackgroundResource(R.drawable.greenrectanglesecondline);
				greenrectanglearrow.setSingleLine(true);
				Drawable arrowright= getResources().getDrawable(R.drawable.bullet_arrow_up8right);
				greenrectanglearrow.setCompoundDrawablesWithIntrinsicBounds(arrowright,null,null,null);
				
				rightLayoutSecondLine.addView(redrectanglearrow);
				rightLayoutSecondLine.addView(greenrectanglearrow);
			}
		
			// The left part is filled the same way in every case; only the right part differs by
			// case.
			leftLayout.addView(title);
			leftLayout.addView(subtitle);
			lineLayout.addView(leftLayout);
			
			rightLayout.addView(rightLayoutFirstLineFrame);
			rightLayout.addView(rightLayoutSecondLine);
			// The right part is MATCH_PARENT, so it takes the width remaining after the 160 dp
			// left part.
			lineLayout.addView(rightLayout);
			((LinearLayout) findViewById(R.id.bars)).addView(lineLayout);
		}
	}
}
