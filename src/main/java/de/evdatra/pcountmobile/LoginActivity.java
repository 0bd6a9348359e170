/*
 * Login screen that checks a carpark name and password and authenticates against the web service
 * on a background task. On success it stores the credentials and opens CarparkActivity. Autostart
 * credentials and a JSON list of earlier successful logins live in SecurePreferences, which wraps
 * the activity's private preferences. A restored, non-empty carpark and password start a login
 * straight from onCreate. Each stored login appears as a LoginItemView that can rerun that login
 * or delete it after confirmation. UserLoginTask loads carpark information, occupation data and
 * the logo, and onPostExecute publishes them through Manager; a non-null mAuthTask blocks
 * overlapping attempts.
 */
package de.evdatra.pcountmobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.evdatra.pcountmobile.authentication.SecurePreferences;
import de.evdatra.pcountmobile.model.Carpark;
import de.evdatra.pcountmobile.model.CarparkInformation;
import de.evdatra.pcountmobile.model.Login;
import de.evdatra.pcountmobile.rest.NonAuthorizedException;
import de.evdatra.pcountmobile.rest.NonCarparkException;
import de.evdatra.pcountmobile.rest.WebService;
import de.evdatra.pcountmobile.view.ILogin;
import de.evdatra.pcountmobile.view.LoginItemView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends Activity {
    /**
     * The first three keys hold the last successful login for autostart; the "loginlist" key holds
     * the JSON array of all remembered logins.
     */
    private static final String PREF_KEY_CARPARK = "carpark";
    private static final String PREF_KEY_USERNAME = "username";
    private static final String PREF_KEY_PASSWORD = "password";
    private static final String PREF_KEY_LOGIN_LIST = "loginlist";
    private Gson gson;
	private Type gsonType ;
    
    // UI references.
    private EditText mcarparkView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private LinearLayout mLoginFormContainer;
    
    /**
     * In-memory copy of the remembered logins; it is written back to secureprefs as JSON after
     * every add or remove.
     */
    private List<Login> mLogins;
    
    private ArrayAdapter<Login> mAdapter;
    
    /**
     * Non-null only while a login runs; attemptLogin returns early in that state, and
     * onPostExecute and onCancelled reset it.
     */
    private UserLoginTask mAuthTask = null;

	SharedPreferences prefs;
	
	SecurePreferences secureprefs;

	@Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        gson = new Gson();
        // The TypeToken captures the generic List<Login> type, so Gson rebuilds Login objects
        // instead of generic maps.
        gsonType = new TypeToken<List<Login>>(){}.getType();
        
        Log.i("LoginActivity", "onCreate");
        prefs = this.getPreferences(Context.MODE_PRIVATE);
        // All credential reads and writes in this class go through this wrapper, not through prefs
        // directly.
        secureprefs = new SecurePreferences(prefs, "SECURE_PREFS_KEY_PLACEHOLDER", true);
        // Loaded before the views are set up, so onResume can draw the list straight away.
        mLogins = getLastSuccessedLogins();
        mcarparkView = (EditText) findViewById(R.id.carpark);
        mcarparkView.setText(secureprefs.getString(PREF_KEY_CARPARK));
        
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires on the layout's login IME action or on IME_NULL, which is reported for the
                // hardware Enter key.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    // The carpark field's text is passed as both the carpark and the username.
                    attemptLogin(mcarparkView.getText().toString(),
                    		mcarparkView.getText().toString(),
                    		mPasswordView.getText().toString());
                    
                    return true;
                }
                return false;
            }
        });

        mPasswordView.setText(secureprefs.getString(PREF_KEY_PASSWORD));
        
        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(mcarparkView.getText().toString(),
                		mcarparkView.getText().toString(),
                		mPasswordView.getText().toString());
            }
        });
        
        findViewById(R.id.sign_out_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mcarparkView.setText("");
				mPasswordView.setText("");
				// Only the autostart keys are removed; the remembered login list stays untouched.
				clearCredentials();
			}
		});

        mLoginFormContainer = (LinearLayout) findViewById(R.id.login_form_container_last_logins);
        
        // Auto-login runs only when both restored fields are non-empty, which after
        // clearCredentials is not the case.
        if(!(mcarparkView.getText().toString().equals(""))&&!(mPasswordView.getText().toString().equals(""))){
        	attemptLogin(mcarparkView.getText().toString(),
            		mcarparkView.getText().toString(),
            		mPasswordView.getText().toString());
        }
        
    }

	/**
	 * Overwrites whatever autostart credentials were stored before.
	 */
	private void saveSucccessFullLoginForAutostart(String carpark, String username, String password){
			
		secureprefs.put(PREF_KEY_CARPARK, carpark);
		secureprefs.put(PREF_KEY_USERNAME, username);
		secureprefs.put(PREF_KEY_PASSWORD, password);

	}
	
	private void saveSuccessFullLoginToList(String carpark, String username, String password, String carparkLogo){
		
		Login login = new Login(carpark, username, password,carparkLogo);
		// Duplicates are detected with List.contains, so this depends on Login.equals; only a new
		// entry is added and the list re-saved.
		if(!mLogins.contains(login)){

			mLogins.add(login);
			String loginJson = gson.toJson(mLogins);
			secureprefs.put(PREF_KEY_LOGIN_LIST, loginJson);
		}
		
	}
	
	private void deleteLoginFromList(Login loginItem){
		
		// Reloads from storage if the in-memory list has not been set yet.
		if(mLogins==null) mLogins=getLastSuccessedLogins();
		if(mLogins.contains(loginItem)){
			mLogins.remove(loginItem);
			String loginJson = gson.toJson(mLogins);
			secureprefs.put(PREF_KEY_LOGIN_LIST, loginJson);
		}
		
	}
	
	private void addLoginItem(Login item){
		
		LoginItemView loginItemView = new LoginItemView(this);
        loginItemView.setLoginItem(item);
        loginItemView.setEventLoginListener(new ILogin() {
			
			@Override
			public void login(String carpark, String username, String password) {
				
				// Copies the item's username and password into the form, then logs in with the
				// item's own carpark, username and password.
				mcarparkView.setText(username);
				mPasswordView.setText(password);
				attemptLogin(carpark, username, password);
				
			}

			@Override
			public void delete(Login loginItem) {

				removeLogin(loginItem);
				
			}
		});
        
        mLoginFormContainer.addView(loginItemView);
        
		
	}

	/**
	 * Asks for confirmation first; on "yes" it deletes the entry and rebuilds the container from
	 * mLogins so the views match the stored list.
	 */
	private void removeLogin(final Login loginItem) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            deleteLoginFromList(loginItem);
		            
		            if(mLogins != null){
		            	// Clearing first stops the remaining items from being added a second time.
		            	mLoginFormContainer.removeAllViews();
		            	for (Login log:mLogins){
					        addLoginItem(log);
		            	}
		            }
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		        	dialog.dismiss();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.surequestion).setPositiveButton(R.string.yes, dialogClickListener)
		    .setNegativeButton(R.string.no, dialogClickListener).show();
		
	}
	
	private List<Login> getLastSuccessedLogins(){
		
		String loginJson = secureprefs.getString(PREF_KEY_LOGIN_LIST);
		// Gson returns null for a null or empty string, which is what happens before anything has
		// been saved; the next line turns that into an empty list.
		List<Login>loginList  = gson.fromJson(loginJson, gsonType);

		if(loginList==null) loginList = new ArrayList<Login>();
		return loginList;
		
	}
	
	/**
	 * If the explicit target has the short class name in the check, the component is cleared so
	 * the system resolves the intent by its action and data. If no activity can handle it, a
	 * chooser is started instead.
	 */
	@Override
	public void startActivity(Intent intent) {
	    try {
	        if(intent.getComponent() != null){
	            if(".HtcLinkifyDispatcherActivity"
	                    .equals(intent.getComponent()
	                            .getShortClassName()))
	                intent.setComponent(null);
	        }
	        super.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	        super.startActivity(Intent.createChooser(intent, null));
	    }
	}
	
	private void clearCredentials(){
		
		secureprefs.removeValue(PREF_KEY_CARPARK);
		secureprefs.removeValue(PREF_KEY_USERNAME);
		secureprefs.removeValue(PREF_KEY_PASSWORD);
		
	}
	
    /**
     * The password must be present and at least 4 characters long, so "abc" gets the
     * invalid-password error; the carpark must be non-empty; the username is not checked. The
     * carpark check runs second, so when both fields fail, focus goes to the carpark field.
     */
    public void attemptLogin(String carpark, String username, String password) {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mcarparkView.setError(null);
        mPasswordView.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (password.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid carpark.
        if (TextUtils.isEmpty(carpark)) {
            mcarparkView.setError(getString(R.string.error_field_required));
            focusView = mcarparkView;
            cancel = true;
            
        } 

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            // The progress view is shown before the task starts, so the form cannot be used again
            // during the request.
            showProgress(true);
            mAuthTask = new UserLoginTask(carpark, username, password);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and later both views are made visible and cross-faded. onAnimationEnd then
        // sets the faded-out view to GONE so it no longer takes up layout space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume(){
    	
    	super.onResume();
        // Redraws the remembered logins every time the activity resumes, for example when
        // returning from CarparkActivity after a login that was just added to mLogins.
        if(mLogins != null){
        	mLoginFormContainer.removeAllViews();
        	for (Login log:mLogins){
		        addLoginItem(log);
        	}
        }
 
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        String mCarpark;
    	String mUsername;
        String mPassword;
        WebService webService;
        CarparkInformation parsedCarparkInformation;
        Carpark parsedCarpark;
        Bitmap parsedBitmap;
        
       /**
        * Records why doInBackground failed, so onPostExecute can choose between field errors and
        * the no-connection toast.
        */
       Exception firstException;
        
        public UserLoginTask(String carpark, String username, String password) {
        	mCarpark = carpark;
        	mUsername = username;
            mPassword = password;
            // Created on the UI thread with the credentials; after a successful login the same
            // instance is handed to Manager for later requests.
            webService = new WebService(carpark,username,password);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs in order: carpark information, then occupation data, then the logo. The logo
            // name from the first call and the screen's densityDpi are passed to downloadLogo. Any
            // listed exception stops the remaining steps.
            try {
            	//Fill CarparkInformation
            	parsedCarparkInformation = webService.readCarparkInformation();
            	//Get Occupationdata
            	parsedCarpark = webService.readOccupationData();
            	
            	DisplayMetrics metrics = new DisplayMetrics();
    	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	    	
    	    	String baseFilename = parsedCarparkInformation.getLogoFile();
    	    	
    	    	parsedBitmap = webService.downloadLogo(baseFilename,metrics.densityDpi);
            	
            } catch (NonAuthorizedException e) {
                // There was an error returned: Bad credentials
            	firstException = e;
                return false;
            } catch (NonCarparkException e){
            	// The given carpark whas not found
            	firstException = e;
            	return false;
            } catch (IOException e){
            	firstException = e;
            	return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that another attempt is possible after this one finishes.
            mAuthTask = null;
            showProgress(false);

            if (success) {
            	
            	//Save credentials and information
            	saveSucccessFullLoginForAutostart(mCarpark, mUsername, mPassword);
            	// The carpark's logo file name is stored with the remembered login entry.
            	saveSuccessFullLoginToList(mCarpark, mUsername, mPassword,parsedCarparkInformation.getLogoFile());
            	
            	// Manager has to be filled before CarparkActivity starts, since InfoActivity later
            	// reads carpark information from it.
            	Manager.getInstance().setCarparkInformation(parsedCarparkInformation);
            	Manager.getInstance().setCarpark(parsedCarpark);
            	Manager.getInstance().setLogo(parsedBitmap);
            	Manager.getInstance().setWebService(webService);
            	
            	Intent intent = new Intent(LoginActivity.this, CarparkActivity.class);
            	startActivity(intent);
            	
            } else {
            	
            	// Bad credentials and an unknown carpark show the same message on both fields,
            	// while an IOException shows a toast instead.
            	if(firstException instanceof NonAuthorizedException){
            		mcarparkView.setError(getString(R.string.error_incorrect_credentials));
            		mPasswordView.setError(getString(R.string.error_incorrect_credentials));
            	}
            	else if(firstException instanceof NonCarparkException){
            		mcarparkView.setError(getString(R.string.error_incorrect_credentials));
            		mPasswordView.setError(getString(R.string.error_incorrect_credentials));
            	}
            	else if(firstException instanceof IOException){
            		Toast.makeText(LoginActivity.this, R.string.noconnection, Toast.LENGTH_SHORT).show();
            	}
              	
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the same state as onPostExecute, so the form comes back and a new attempt is
            // allowed.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
