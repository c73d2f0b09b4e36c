/*
 * Fills the settings screen from the saved session and the database, with text taken from the
 * labels map. The language and calendar codes come from the pending CyrelioApp statics when these
 * are non-empty, else from the session. OK saves that pair to both the statics and the session,
 * then starts LoaderActivity with FORCE_DL set. The language, calendar and font buttons open their
 * own views through HomeActivity. The language button is inert when the device is offline, and the
 * calendar button also for two calendar codes or when at most one calendar exists.
 */
package org.cyrelio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.cyrelio.utils.AppStatus;
import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;

/**
 * Settings screen. A choice made in the language or calendar screens is pending in CyrelioApp
 * statics until OK saves it.
 */
public class SettingsFragment extends Fragment {

	static String LOG = "SETTINGS_FRAGMENT";
	
	/**
	 * Created in onActivityCreated and used only there, to read names, labels and calendars.
	 */
	DbHelper db_helper;
	private UserSession user_session;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		user_session = new UserSession(getActivity());
		String language_code_session = user_session.getLanguageCode();
		String calendar_code_session = user_session.getCalendarCode();
		String font_size = user_session.getFontSize();
		
		// An empty static means nothing is pending, so the saved session value is used; these
		// finals are what OK saves.
		final String language_code = (CyrelioApp.SETTINGS_LANGUAGE_CODE.equals("")) ? language_code_session : CyrelioApp.SETTINGS_LANGUAGE_CODE; 
		final String calendar_code = (CyrelioApp.SETTINGS_CALENDAR_CODE.equals("")) ? calendar_code_session : CyrelioApp.SETTINGS_CALENDAR_CODE;
		
		db_helper = new DbHelper(getActivity());
		// Names are looked up by code under two columns: "code" for the language and
		// "calendarCode" for the calendar.
		final String language_name = db_helper.getName("code", language_code);
		String calendar_name = db_helper.getName("calendarCode", calendar_code);
		
		HashMap<String, String> labels_map = db_helper.getLabelsMap();
		
		// Calendars offered for the resolved language; their count decides below whether the
		// calendar button is clickable.
		ArrayList<HashMap<String, String>> calendars_array = db_helper.getCalendarsArray(language_code);
		
		// Stays null if the package lookup fails, so the version line then reads "Version null".
		String app_version_str = null;
		try {
			app_version_str = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// OK button
		Button ok_btn = (Button) getView().findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The statics and the session receive the same pair.
				CyrelioApp.SETTINGS_LANGUAGE_CODE = language_code;
				CyrelioApp.SETTINGS_CALENDAR_CODE = calendar_code;
				UserSession.saveLanguage(language_code, calendar_code);
				
				Intent intent = new Intent(getActivity(), LoaderActivity.class);
				intent.putExtra(CyrelioApp.FORCE_DL, true);
				startActivity(intent);
			}
		});
		
		// When offline, neither the language nor the calendar view can be opened from this screen.
		boolean airplane_mode = false; 
		if (AppStatus.isOnline(getActivity()) == false)
			airplane_mode = true;
		
		// Follows the resolved code, so a pending "AR" choice already shrinks the button text by
		// two.
		int buttons_font_size = CyrelioApp.FONT_SIZE_BODY;
		if (language_code.equals("AR"))
			buttons_font_size = CyrelioApp.FONT_SIZE_BODY - 2;
		
		// language button
		Button language_btn = (Button) getView().findViewById(R.id.language_btn);
		language_btn.setTextSize(buttons_font_size);
		if (airplane_mode) {
			language_btn.setBackgroundResource(android.R.color.transparent);
		}
		else {
			language_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).openLanguageView();
				}
			});
		}
		// For the "GA" and "MG" calendar codes the language button shows the calendar name instead
		// of the language name.
		if (calendar_code.equals("GA") || calendar_code.equals("MG"))
			language_btn.setText(calendar_name);
		else
			language_btn.setText(language_name);
		
		// calendar button
		Button calendar_btn = (Button) getView().findViewById(R.id.calendar_btn);
		calendar_btn.setTextSize(buttons_font_size);
		// Inert when offline, with at most one calendar, or for either of those two codes; it then
		// shows the language name when there is at most one calendar, and the calendar name
		// otherwise.
		if (airplane_mode || calendars_array.size() <= 1 || calendar_code.equals("GA") || calendar_code.equals("MG")) {
			calendar_btn.setBackgroundResource(android.R.color.transparent);
			if (calendars_array.size() <= 1)
				calendar_btn.setText(language_name);
			else
				calendar_btn.setText(calendar_name);
		}
		else {
			// In the clickable case the text comes from DataHelper.getCalendarName, not from the
			// database name.
			calendar_btn.setText(DataHelper.getCalendarName(calendar_code));
			calendar_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).openCalendarView();
				}
			});
		}

		// font size button
		Button font_btn = (Button) getView().findViewById(R.id.font_btn);
		// The stored font size value is itself the label key.
		font_btn.setText(labels_map.get(font_size));
		font_btn.setTextSize(buttons_font_size);
		// Clickable even when offline.
		font_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).openFontView();
			}
		});
		

		TextView settings_text = (TextView) getView().findViewById(R.id.settings_text);
		settings_text.setText(labels_map.get("iph_subtitle_settings"));
		settings_text.setTextSize(CyrelioApp.FONT_SIZE_BODY + 4);
		
		TextView language_text = (TextView) getView().findViewById(R.id.language_text);
		language_text.setText(labels_map.get("iph_label_language"));
		language_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		// Alignment follows the saved session language, not the pending one, so it changes only
		// after OK.
		if (language_code_session.equals("AR"))
			language_text.setGravity(Gravity.RIGHT);

		TextView calendar_text = (TextView) getView().findViewById(R.id.calendar_text);
		calendar_text.setText(labels_map.get("iph_label_calendar"));
		calendar_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		if (language_code_session.equals("AR"))
			calendar_text.setGravity(Gravity.RIGHT);
		
		TextView font_text = (TextView) getView().findViewById(R.id.font_text);
		font_text.setText(labels_map.get("iph_label_font_size"));
		font_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		if (language_code_session.equals("AR"))
			font_text.setGravity(Gravity.RIGHT);
		
		
		TextView about_text = (TextView) getView().findViewById(R.id.about_text);
		about_text.setText(labels_map.get("iph_subtitle_about"));
		about_text.setTextSize(CyrelioApp.FONT_SIZE_BODY + 4);
		
		TextView copyright_text = (TextView) getView().findViewById(R.id.copyright_text);
		copyright_text.setText(labels_map.get("iph_copyright"));
		copyright_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		if (language_code_session.equals("AR"))
			copyright_text.setGravity(Gravity.RIGHT);

		TextView made_by_text = (TextView) getView().findViewById(R.id.made_by_text);
		made_by_text.setText("Made by appmaker.example");
		// Uses buttons_font_size, like the version line, unlike the other texts.
		made_by_text.setTextSize(buttons_font_size);
		
		TextView version_text = (TextView) getView().findViewById(R.id.version_text);
		version_text.setText("Version "+app_version_str);
		version_text.setTextSize(buttons_font_size);
		
		TextView description_text = (TextView) getView().findViewById(R.id.description_text);
		description_text.setText(labels_map.get("iph_service_description"));
		description_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		if (language_code_session.equals("AR"))
			description_text.setGravity(Gravity.RIGHT);
	}

}
