/*
 * Hosts the main screen, where four menu buttons swap fragments in one container and a background
 * task downloads the language list and fifteen days of entries into the local database. onCreate
 * sets the shared font size, labels the buttons from the database, shows the gospel fragment on a
 * fresh start, and starts DataLoadingAsync when a network is available. The open* methods replace
 * the container's fragment and push the change onto the back stack, so closeFragment can pop back
 * to the previous fragment. The task reports progress through refresh, which reaches the shown
 * fragment via currentFragment.
 */
package org.cyrelio;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.cyrelio.utils.AppStatus;
import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.cyrelio.webservice.WebService;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {
	
	static String LOG = "HOME_ACTIVITY";
	
	private UserSession user_session;
	DbHelper db_helper;
	/**
	 * data_loaded becomes true, and alreadyAsynProgress false, only when the task ends with ws_ok
	 * set. alreadyAsynProgress is set at the start of doInBackground and is checked both before
	 * starting the task and inside it.
	 */
	private boolean data_loaded = false;
	private boolean alreadyAsynProgress = false;
	/**
	 * Only onCreate, openGospelView and openSaintsView assign this field. After a recreation it
	 * stays null, so refresh does nothing.
	 */
	private Fragment currentFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder().withLogEnabled(false); 
		flurryBuilder.build(this, CyrelioApp.FLURRY_API_KEY);
		
		setContentView(R.layout.home_activity);
		
		user_session = new UserSession(this);

		String language_code = user_session.getLanguageCode();
		
		// This must run before setFontSize, because FONT_SIZE_BODY is derived from
		// FONT_SIZE_BODY_REF. The reference is a shared static, so AR sets it to the default 14
		// plus 2 rather than adding to it on each onCreate.
		if (language_code.equals("AR")) {
			CyrelioApp.FONT_SIZE_BODY_REF = 14 + 2;
		}

		// Set font
		String font_size = user_session.getFontSize(); 
		setFontSize(font_size);
		
		db_helper = new DbHelper(this);
		HashMap<String, String> labels_map = db_helper.getLabelsMap();
		
		final Button gospel_btn = (Button) findViewById(R.id.gospel_btn);
		if (language_code.equals("DE")) {
			gospel_btn.setTextSize(13);
		}
		gospel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(CyrelioApp.FLURRY_EVENT_GOSPEL);
            	openGospelView();
            }
        });
		
		final Button saints_btn = (Button) findViewById(R.id.saints_btn);
		if (language_code.equals("AR")) {
			saints_btn.setTextSize(13);
		}
		saints_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(CyrelioApp.FLURRY_EVENT_SAINTS);
            	openSaintsView();
            }
        });
		
		final Button prayers_btn = (Button) findViewById(R.id.prayers_btn);
		prayers_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(CyrelioApp.FLURRY_EVENT_PRAYERS);
            	openPrayersView();
            }
        });
		
		final Button settings_btn = (Button) findViewById(R.id.settings_btn);
		settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(CyrelioApp.FLURRY_EVENT_SETTINGS);
            	openSettingsView();
            }
        });
		
		// The gospel event is logged here as well as on its button, since the gospel fragment is
		// what the screen shows first.
		FlurryAgent.logEvent(CyrelioApp.FLURRY_EVENT_GOSPEL);
		gospel_btn.setText(labels_map.get("iph_menu_gospel"));
		saints_btn.setText(labels_map.get("iph_menu_saint"));
		prayers_btn.setText(labels_map.get("iph_menu_prayer"));
		settings_btn.setText(labels_map.get("iph_menu_settings"));
		
		// On recreation the fragment manager restores the shown fragment itself. This first
		// transaction skips addToBackStack, so Back from it leaves the activity instead of
		// emptying the container.
		if (savedInstanceState == null) {
			Fragment gospel_fragment = new GospelFragment();
			currentFragment = gospel_fragment;
			FragmentManager fragment_manager = getSupportFragmentManager();
			FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
			fragment_transaction.replace(R.id.fragment_container, gospel_fragment);
			fragment_transaction.commit();
		}

		// With no network, nothing is fetched and the database keeps whatever it already held.
		if (!data_loaded && !alreadyAsynProgress && AppStatus.isNetworkAvailable(this)) {
			new DataLoadingAsync().execute();	
		}
		

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Small uses the reference size, large adds 4, and any other value adds 2. With a reference of
	 * 16, small gives 16, large gives 20 and anything else gives 18.
	 */
	public void setFontSize(String font_size) {
		
		if (font_size.equals(CyrelioApp.FONT_SIZE_SMALL)) {
			CyrelioApp.FONT_SIZE_BODY = CyrelioApp.FONT_SIZE_BODY_REF;
		} else if (font_size.equals(CyrelioApp.FONT_SIZE_LARGE)) {
			CyrelioApp.FONT_SIZE_BODY = CyrelioApp.FONT_SIZE_BODY_REF + 4;
		} else {
			CyrelioApp.FONT_SIZE_BODY = CyrelioApp.FONT_SIZE_BODY_REF + 2;
		}
	}
	
	/**
	 * Each open* method builds a new fragment and pushes the replacement onto the back stack, so
	 * Back or closeFragment returns to the previous fragment. Only the gospel and saints views
	 * also record their fragment for refresh.
	 */
	public void openGospelView() {
		Fragment gospel_fragment = new GospelFragment();
		currentFragment = gospel_fragment;
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, gospel_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openSaintsView() {
		Fragment saints_fragment = new SaintsFragment();
		currentFragment = saints_fragment;
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, saints_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	/**
	 * The id travels as the "saint_id" argument. currentFragment is left unchanged here.
	 */
	public void openSaintDetailsView(int saint_id) {
		Fragment saints_detail_fragment = new SaintDetailsFragment();
		
		Bundle args = new Bundle();
		args.putInt("saint_id", saint_id);
		saints_detail_fragment.setArguments(args);
		
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, saints_detail_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openReadingsView() {
		Fragment readings_fragment = new ReadingsFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, readings_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openPrayersView() {
		Fragment prayers_fragment = new PrayersFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, prayers_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openSettingsView() {
		Fragment settings_fragment = new SettingsFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, settings_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openLanguageView() {
		Fragment language_fragment = new LanguageFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, language_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openCalendarView() {
		Fragment calendar_fragment = new CalendarFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, calendar_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	public void openFontView() {
		Fragment font_fragment = new FontFragment();
		FragmentManager fragment_manager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
		fragment_transaction.replace(R.id.fragment_container, font_fragment);
		fragment_transaction.addToBackStack(null);
		fragment_transaction.commit();
	}
	
	/**
	 * Pops the top back-stack entry. The first gospel fragment was never pushed, so it cannot be
	 * popped.
	 */
	public void closeFragment () {
		FragmentManager fragment_manager = getSupportFragmentManager();
    	fragment_manager.popBackStack();
	}
	
	/**
	 * Runs on a worker thread and keeps db_helper open for the whole run. ws_ok carries the
	 * outcome to onPostExecute on the UI thread.
	 */
	private class DataLoadingAsync extends AsyncTask<String, Float, Integer> {
		
        boolean ws_ok = false;
        
        protected void onPreExecute() {
        }

        @SuppressLint("DefaultLocale") 
		protected Integer doInBackground(String... urls) {
        	if (!alreadyAsynProgress) {
        		alreadyAsynProgress = true;
				
				// Open database to insert new data
				db_helper.open();
				
				// Request languages JSONArray
				JSONArray languages_json_array = WebService.getJSONArrayResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_LANGUAGES_SCRIPT + "?media=and");
				// The entries are fetched only if the language list arrived and was stored.
				// addData returns -1 on a failed insert, and either failure leaves ws_ok false.
				if (languages_json_array != null && db_helper.addData(CyrelioApp.DB_TABLE_LANGUAGES, languages_json_array.toString()) != -1) {
					ws_ok = true;
					int current_day_index = 0;
					int last_day_index = 15;
					
					// Fetch the entries from 7 days before to 7 days after today
					for (int i = current_day_index; i < last_day_index; i++) {
						Calendar calendar = Calendar.getInstance();
						// i runs from 0 to 14, so the offset i-7 runs from -7 to +7. If today is
						// the 3rd of a 30-day month, i=0 lands on the 26th of the previous month,
						// and Calendar rolls the month and year back.
						calendar.add(Calendar.DATE, i-7);
						
						String year = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.YEAR));
						// Calendar months count from 0, so adding 1 gives the 1 to 12 value used
						// in the request and in the date key.
						String month = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.MONTH) + 1);
						String day = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.DAY_OF_MONTH));
						
						String date = year + "-" + month + "-" + day;
						
						JSONObject entry_json_object = WebService.getJSONObjectResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_ENTRY_SCRIPT + "?language=" + user_session.getCalendarCode() + "&year=" + year + "&month=" + month + "&day=" + day + "&media=and");
						if (entry_json_object != null) {
							
							long entries_result = db_helper.addData(CyrelioApp.DB_TABLE_ENTRIES, date, entry_json_object.toString());
							
		        			// Called after each stored day from this worker thread, so the shown
		        			// fragment can update while later days are still loading.
		        			refresh();
							
							// The first day that fails to arrive or to insert stops the loop. Days
							// stored before it stay in the database, but ws_ok ends false.
							if (entries_result == -1) {
								ws_ok = false;
								break;
							}
						} else {
							ws_ok = false;
							break;
						}
					}
					
				}
				
				// Close database
				db_helper.close();
        	}
            return 1;
        }

        protected void onPostExecute(Integer result) {
        	
        	// After a failed run, nothing changes here and alreadyAsynProgress stays true.
        	if (ws_ok) {
        		data_loaded = true;
        		alreadyAsynProgress = false;
        		
        		refresh();
        	}
        }
        
        /**
         * Acts only when currentFragment is a GospelFragment or a SaintsFragment. runOnUiThread is
         * needed for the calls from the worker loop, and when called from onPostExecute it runs at
         * once on the UI thread.
         */
        protected void refresh() {
        	if (currentFragment != null && currentFragment instanceof GospelFragment) {
				final GospelFragment fragment = (GospelFragment) currentFragment;
				HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    	fragment.refreshButtonNav();
                    }
				});
        	} else if (currentFragment != null && currentFragment instanceof SaintsFragment) {
				final SaintsFragment fragment = (SaintsFragment) currentFragment;
				HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    	fragment.refreshButtonNav();
                    }
				});
        	}
        }
    }
	
}
