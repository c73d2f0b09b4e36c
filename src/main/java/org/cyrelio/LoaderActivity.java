/*
 * Startup screen that decides whether to open HomeActivity, open LanguageMenuActivity, or download
 * fresh content first. onStart checks the network and the local database. With a connection it
 * either reuses a cached entry or closes the database and runs DataLoading, which reopens it on a
 * background thread and fetches languages, labels, today's entry and prayers in that order. A
 * connectivity broadcast receiver calls onConnectionActivated, so a load can also start once the
 * network returns. The flags data_loaded and alreadyAsynProgress keep a second load from starting,
 * and error_dialog_should_finish_activity decides what the shared error dialog's OK button does.
 */
package org.cyrelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.cyrelio.utils.AppStatus;
import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.cyrelio.webservice.WebService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderActivity extends Activity implements InternetConnectionReceiver.ConnectionStatusCallback {

	static String LOG = "LOADER_ACTIVITY";
	/**
	 * Read when the error dialog's OK button is clicked, so whichever value was set just before
	 * show() decides whether OK also finishes the activity.
	 */
	private boolean error_dialog_should_finish_activity = false;
	/**
	 * Set once content is known to be in the database; onConnectionActivated checks it to avoid
	 * starting a download that is no longer needed.
	 */
	private boolean data_loaded = false;
	AlertDialog.Builder error_dialog_builder;
	private UserSession user_session;
	private TextView downloading_text;
	private ImageView powered_img;
	DbHelper db_helper;
	private InternetConnectionReceiver internetConnectionReceiver = null;
	/**
	 * Taken from the launching intent's CyrelioApp.FORCE_DL extra; when true, onStart downloads
	 * even if a cached entry exists.
	 */
	private boolean forceDownload = false;
	/**
	 * Guards against overlapping DataLoading runs: set at the start of doInBackground and cleared
	 * only in onPostExecute after a successful load.
	 */
	private boolean alreadyAsynProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_activity);

		/** Forced download requested by the caller */
		if(getIntent().getExtras() != null){
			forceDownload = getIntent().getExtras().getBoolean(CyrelioApp.FORCE_DL);
		}

		/** ListenerInstance */
		internetConnectionReceiver = new InternetConnectionReceiver();

		/** Set connection Callback */
		internetConnectionReceiver.setConnectionStatusCallBack(this);

		/** Bind connection BroadcastReceiver */
		registerReceiver(internetConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		/** Alert dialog: error */
		error_dialog_builder = new AlertDialog.Builder(this);
		// One builder serves every error case; its positive button only cancels the dialog unless
		// the finish flag is set.
		error_dialog_builder.setCancelable(true);
		error_dialog_builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
				if(error_dialog_should_finish_activity){
					finish(); // Finish current activity and so the app!
				}
			}
		});

		error_dialog_builder.create();
		error_dialog_builder.setTitle(getString(R.string.app_name));
		error_dialog_builder.setMessage(R.string.dialog_error_no_connection);


		CyrelioApp.FONT_SIZE_BODY_REF = 14;
		db_helper = new DbHelper(this);
		HashMap<String, String> labels_map = db_helper.getLabelsMap();

		user_session = new UserSession(LoaderActivity.this);

		downloading_text = (TextView) findViewById(R.id.downloading_text);
		powered_img = (ImageView) findViewById(R.id.powered_img);
		powered_img.setVisibility(View.INVISIBLE);			
		
		// When the labels map is empty, for example before any download has stored labels, the
		// text falls back to the literal "Downloading".
		downloading_text.setText((labels_map.size() > 0) ? labels_map.get("iph_downloading") : "Downloading");
	}

	/**
	 * Any non-null result from the entries table counts as loaded, whatever date that row belongs
	 * to.
	 */
	private boolean isDataLoaded(){
		return db_helper.getData(CyrelioApp.DB_TABLE_ENTRIES) != null;
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// onStart and DataLoading close the database, so a return to this screen reopens it.
		db_helper.open();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Three outcomes: online, reuse the cache or download; offline with a saved calendar code
		// and stored entries, go home; otherwise show the error dialog that finishes the activity.
		if(AppStatus.isNetworkAvailable(LoaderActivity.this)){

			// The cache key is the date seven days ahead, as year-month-day; Calendar months are
			// zero-based, so March gives 2 and the +1 turns it into 3.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 7);
			String year = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.YEAR));
			String month = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.MONTH) + 1);
			String day = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.DATE));

			String date = year + "-" + month + "-" + day;
			
			// forceDownload skips this cache check even when the entry exists.
			if(db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date) != null && !forceDownload){
				data_loaded = true;
				Intent intent = new Intent(LoaderActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}else{
				data_loaded = false;
				// Closed before DataLoading reopens it in the background, not after.
				db_helper.close();
				// The return skips the trailing close, which could otherwise run after
				// doInBackground has reopened the database.
				new DataLoading().execute();
				return;
			}

		}else if(!user_session.getCalendarCode().equals("") && isDataLoaded()){
			data_loaded = true;
			Calendar calendar = Calendar.getInstance();
			String year = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.YEAR));
			String month = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.MONTH) + 1);
			String day = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.DATE));

			String today = year + "-" + month + "-" + day;
			String value = db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, today);
			// When today's entry is missing, the error dialog is shown without the finish flag,
			// and HomeActivity is still started right after.
			if(value == null){
				error_dialog_should_finish_activity = false;
				error_dialog_builder.show();
			}

			Intent intent = new Intent(LoaderActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}else{
			error_dialog_should_finish_activity = true;
			error_dialog_builder.show();
		}

		// Closed here; a later DataLoading or onRestart reopens it.
		db_helper.close();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConnectionActivated() {
		// Runs on each connectivity broadcast; the three checks stop a load once data is in, while
		// a load is running, or when the change was a disconnection.
		if(!data_loaded && !alreadyAsynProgress && AppStatus.isNetworkAvailable(LoaderActivity.this)){
			new DataLoading().execute();
		}
	}

	@Override
	public void onDestroy(){
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(internetConnectionReceiver);
		super.onDestroy();
	}

	/**
	 * doInBackground returns 1 in every case; the outcome travels in language_exists and ws_ok,
	 * which onPostExecute reads on the UI thread.
	 */
	private class DataLoading extends AsyncTask<String, Float, Integer>{

		
		/**
		 * Starts true so that a saved calendar code skips language matching; it becomes false only
		 * while searching for a device-language match.
		 */
		boolean language_exists = true;
		/**
		 * Ends true only if labels, today's entry and prayers were all fetched and stored; a null
		 * languages response leaves it false with language_exists true, which leads to the error
		 * dialog.
		 */
		boolean ws_ok = false;
		
		@Override
		protected void onPreExecute() {

		}

		@SuppressLint("DefaultLocale")
		protected Integer doInBackground(String... urls) {

			// The flag is checked and set on the background thread; a run that finds it already
			// set does nothing and still returns 1.
			if(!alreadyAsynProgress){
				alreadyAsynProgress = true;
				
				// Reopened here because onStart closed the database before starting the task.
				db_helper.open();

				/** Download languages */
				JSONArray languages_json_array = WebService.getJSONArrayResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_LANGUAGES_SCRIPT + "?media=and");
				if(languages_json_array != null){
					if(db_helper.addData(CyrelioApp.DB_TABLE_LANGUAGES, languages_json_array.toString()) != -1){

						// With no saved calendar code, the chosen language is the one whose code
						// equals the upper-cased device language code, so device "fr" matches
						// "FR"; it is saved with its calendarCode.
						if(user_session.getCalendarCode().equals("")){

							/** Set default language */
							language_exists = false;
							int api_version = android.os.Build.VERSION.SDK_INT;
							String device_language_code = DataHelper.getDeviceLanguageCode();
							// A JSONException on one element is printed, and the loop moves on to
							// the next language.
							for(int i = 0; i< languages_json_array.length(); i++){
								try {
									JSONObject language_json_object = languages_json_array.getJSONObject(i);
									String language_code_tmp = language_json_object.getString("code");
									if(api_version < 11 && language_code_tmp.equals("AR")){
										// Arabic is skipped below API level 11
									}
									else{
										if(language_code_tmp.equals(device_language_code.toUpperCase())){
											UserSession.saveLanguage(language_code_tmp, language_json_object.getString("calendarCode"));
											language_exists = true;
											break;
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}

						}

						// If nothing matched, all downloads are skipped and onPostExecute opens
						// LanguageMenuActivity.
						if(language_exists){
							/** Download labels */
							ws_ok = false;
							final JSONObject labels_json_object = WebService.getJSONObjectResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_LABELS_SCRIPT + "?language=" + user_session.getCalendarCode() + "&media=iph");
							if(labels_json_object != null){
								if(db_helper.addData(CyrelioApp.DB_TABLE_LABELS, labels_json_object.toString()) != -1){
									ws_ok = true;
								}
							}
							if(ws_ok){
								// Views may only be touched on the UI thread, hence runOnUiThread
								// for the translated downloading text.
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										try {
											downloading_text.setText(labels_json_object.getString("iph_downloading"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								// Entries are cleared before the fetch, so a failed fetch leaves
								// the table empty; prayers below follow the same pattern.
								db_helper.clearTable(CyrelioApp.DB_TABLE_ENTRIES);

								// Today's date serves both as the request parameters and as the
								// stored row's key.
								Calendar calendar = Calendar.getInstance();
								calendar.add(Calendar.DATE, 0);
								String year = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.YEAR));
								String month = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.MONTH) + 1);
								String day = DataHelper.convertIntTo2CharsString(calendar.get(Calendar.DATE));

								String date = year + "-" + month + "-" + day;
								
								
								JSONObject entry_json_object = WebService.getJSONObjectResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_ENTRY_SCRIPT + "?language=" + user_session.getCalendarCode() + "&year=" + year + "&month=" + month + "&day=" + day + "&media=and");
								if(entry_json_object == null){
									ws_ok = false;
								}else{
									if(db_helper.addData(CyrelioApp.DB_TABLE_ENTRIES, date, entry_json_object.toString()) == -1){
										ws_ok = false;
									}
								}
							}

							// Each later step runs only while ws_ok is still true, so one failure
							// skips the rest.
							if(ws_ok){
								db_helper.clearTable(CyrelioApp.DB_TABLE_PRAYERS);


								/** Download prayers */
								JSONArray prayers_json_array = WebService.getJSONArrayResponse(CyrelioApp.WEBSERVICE_URL + CyrelioApp.WEBSERVICE_PRAYERS_SCRIPT + "?language=" + user_session.getCalendarCode() + "&media=and");
								if(prayers_json_array == null){
									ws_ok = false;
								}else{
									if(db_helper.addData(CyrelioApp.DB_TABLE_PRAYERS, prayers_json_array.toString()) == -1){
										ws_ok = false;
									}
								}
							}
						}
					}
				}
				// Reached on every path through the guarded block, including an early null
				// languages response.
				db_helper.close();
			}
			
			return 1;
		}

		protected void onPostExecute(Integer result) {
			// A missing language takes precedence; otherwise ws_ok chooses between the finishing
			// error dialog and HomeActivity.
			if(!language_exists){
				Intent intent = new Intent(LoaderActivity.this, LanguageMenuActivity.class);
				startActivity(intent);
				finish();
			}
			else{
				if(!ws_ok){
					error_dialog_should_finish_activity = true;
					error_dialog_builder.show();
				}else{
					Intent intent = new Intent(LoaderActivity.this, HomeActivity.class);
					startActivity(intent);
					data_loaded = true;
					alreadyAsynProgress = false;
					finish();
				}
			}
		}

	}
}
