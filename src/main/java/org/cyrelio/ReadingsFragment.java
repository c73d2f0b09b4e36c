/*
 * Shows one day's readings and gospel, building every view in code from JSON stored for that date.
 * The day lives in the shared static CyrelioApp.currentDay. The previous and next arrows shift it
 * by one day and call loadReadings again. loadReadings clears and refills the content list, falls
 * back to the last stored date when the day has no entry, and hides an arrow when the neighbouring
 * day has no entry. onActivityCreated must run before any load, because it sets the language code
 * and the two arrow layouts that loadReadings reads.
 */
package org.cyrelio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the daily readings and gospel
 */
public class ReadingsFragment extends Fragment {

	private DbHelper db_helper;
	private UserSession user_session;
	/**
	 * Set only in onActivityCreated from the session; the "AR" value switches to separate title
	 * and chapter lines and right-aligned body text.
	 */
	private String language_code;
	static String LOG = "READINGS_FRAGMENT";
	
	/**
	 * Assigned in onActivityCreated; loadReadings sets their visibility, so it must not be called
	 * before they are found.
	 */
	RelativeLayout previous_layout;
	RelativeLayout next_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.readings_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		user_session = new UserSession(getActivity());
		language_code = user_session.getLanguageCode();
		
		previous_layout = (RelativeLayout) getView().findViewById(R.id.prev_layout);
		previous_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the shared day back one; Calendar.add rolls month and year, so 1 March
				// becomes the last day of February.
				Calendar cal = Calendar.getInstance();
				cal.setTime(CyrelioApp.currentDay);
				cal.add(Calendar.DAY_OF_MONTH, -1);
				CyrelioApp.currentDay = cal.getTime();
				loadReadings();
			}
		});
		next_layout = (RelativeLayout) getView().findViewById(R.id.next_layout);
		next_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the previous arrow but one day forward; 31 December becomes 1 January of
				// the next year.
				Calendar cal = Calendar.getInstance();
				cal.setTime(CyrelioApp.currentDay);
				cal.add(Calendar.DAY_OF_MONTH, 1);
				CyrelioApp.currentDay = cal.getTime();
				loadReadings();
			}
		});
		
		// First load for whatever day is already shared, so reopening the screen keeps the day
		// last viewed.
		loadReadings();

	}

	/**
	 * Rebuilds the whole reading list for CyrelioApp.currentDay. If that day has no entry, it
	 * switches to the last stored date and writes that back to currentDay.
	 */
	private void loadReadings() {
		LinearLayout content_view = (LinearLayout) getView().findViewById(R.id.content_view);
		// Clearing first keeps repeated loads from the arrows from stacking one day's views under
		// another's.
		content_view.removeAllViews();

		// A new DbHelper is made on every load; the field holds only the latest one.
		db_helper = new DbHelper(getActivity());

		HashMap<String,String> labels_map = db_helper.getLabelsMap();
		
		// With no shared day yet, today is used and stored so other screens see the same date.
		if (CyrelioApp.currentDay == null) {
			Calendar cal = Calendar.getInstance();
			CyrelioApp.currentDay = cal.getTime();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(CyrelioApp.currentDay);
		
		String year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1, so 5 March gives month 3 in the "-"-joined
		// key used by the entries table.
		String month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		String day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		String date_str = year + "-" + month + "-" + day;
		// When the day has no entry, the date from getLastDateForEntries is split on "-" and month
		// minus one restores Calendar's zero-based form. It is written back to currentDay, so the
		// arrows and the next navigation start from that stored date.
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str) == null) {
			date_str = db_helper.getLastDateForEntries();
			String[] date_arr = date_str.split("-");
			cal.set(Integer.parseInt(date_arr[0]), Integer.parseInt(date_arr[1])-1, Integer.parseInt(date_arr[2]));
			CyrelioApp.currentDay = cal.getTime();
		}
		
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting one and turning 0 into 7 gives
		// Monday=1 through Sunday=7.
		int week_day = cal.get(Calendar.DAY_OF_WEEK)-1;
		if (week_day == 0) {
			week_day = 7;
		}
		
		TextView date_text = (TextView) getView().findViewById(R.id.date_text);		
		// Weekday label keys start after 56, so Monday gives "iph_text_057" and Sunday
		// "iph_text_063". Month keys add the zero-based month to 64, so January gives
		// "iph_text_064" and December "iph_text_075".
		date_text.setText(labels_map.get("iph_text_0"+(56+week_day)) + " " + cal.get(Calendar.DAY_OF_MONTH) + " " +
				labels_map.get("iph_text_0" + (64+cal.get(Calendar.MONTH))));
		
		// cal steps back a day here and forward two below, so after these checks it no longer
		// holds the shown date; date_str still does.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		String date_before = year + "-" + month + "-" + day;
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_before) == null) {
			// INVISIBLE rather than GONE keeps the arrow's space, so the header does not shift
			// when the first stored day is reached.
			previous_layout.setVisibility(View.INVISIBLE);
		}
		else {
			previous_layout.setVisibility(View.VISIBLE);
		}
		
		cal.add(Calendar.DAY_OF_MONTH, 2);
		year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		String date_after = year + "-" + month + "-" + day;
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_after) == null) {
			next_layout.setVisibility(View.INVISIBLE);
		}
		else {
			next_layout.setVisibility(View.VISIBLE);
		}
		
		// Margins are given in dp and multiplied by density, e.g. 10 dp at density 2.0 becomes 20
		// px.
		float scale = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (10 * scale), 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams param_text_title = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param_text_title.setMargins((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), 0);
		LinearLayout.LayoutParams param_text_subtitle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param_text_subtitle.setMargins((int) (10 * scale), 0, (int) (10 * scale), 0);
		// The first paragraph of each text gets a top gap; later paragraphs (params_text2) sit
		// directly under it.
		LinearLayout.LayoutParams params_text1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_text1.setMargins((int) (15 * scale), (int) (10 * scale), (int) (15 * scale), 0);
		LinearLayout.LayoutParams params_text2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_text2.setMargins((int) (15 * scale), 0, (int) (15 * scale), 0);

		// Stays true until the first non-empty reading, so separators go only between readings and
		// once before the gospel.
		boolean no_reading = true;
		HashMap<String,String> entries_map = db_helper.getEntriesMapFromDate(date_str); 
		try {
			JSONArray texts_json_array;
			JSONObject reading_json_object = null;
			JSONObject gospel_json_object = null;
			
			// Up to three readings sit in slots text1 to text3, and an empty string marks an
			// unused slot. With text2 empty, text1 and text3 are shown with a single separator
			// between them.
			for (int i=0;i<3;i++) {
				if (! entries_map.get("text"+(i+1)).equals("")) {
					
					if (!no_reading) {
						ImageView sep_img = new ImageView(getActivity());
						sep_img.setLayoutParams(params);
						sep_img.setBackgroundResource(R.drawable.separator);
						content_view.addView(sep_img);
					}
					no_reading = false;
					reading_json_object = new JSONObject(entries_map.get("text"+(i+1)));
			
					// Outside "AR", title and chapters share one bold centred line.
					if (! language_code.equals("AR")) {
						String title = reading_json_object.getString("title") + " " +
								DataHelper.getReadingChapters(reading_json_object, true);
						
						TextView reading_title_txt = new TextView(getActivity());
						reading_title_txt.setLayoutParams(param_text_title);
						reading_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
						reading_title_txt.setText(title);
						reading_title_txt.setTypeface(null, Typeface.BOLD);
						reading_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
						content_view.addView(reading_title_txt);
					}
					else {
						// For "AR", the title and chapters are two bold centred lines, using the
						// subtitle params for the second.
						String reading_chapters_str = DataHelper.getReadingChapters(reading_json_object, false);	
						String reading_title_str = reading_json_object.getString("title");
						
						TextView reading_title_txt = new TextView(getActivity());
						reading_title_txt.setLayoutParams(param_text_title);
						reading_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
						reading_title_txt.setText(reading_title_str);
						reading_title_txt.setTypeface(null, Typeface.BOLD);
						reading_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
						content_view.addView(reading_title_txt);
						
						TextView reading_chapters_txt = new TextView(getActivity());
						reading_chapters_txt.setLayoutParams(param_text_subtitle);
						reading_chapters_txt.setGravity(Gravity.CENTER_HORIZONTAL);
						reading_chapters_txt.setText(reading_chapters_str);
						reading_chapters_txt.setTypeface(null, Typeface.BOLD);
						reading_chapters_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
						content_view.addView(reading_chapters_txt);
					}
					
					// Each string in "texts" becomes its own paragraph view, in array order.
					texts_json_array = reading_json_object.getJSONArray("texts");
					for (int j=0;j<texts_json_array.length();j++) {
						TextView reading_txt = new TextView(getActivity());
						reading_txt.setLayoutParams((j == 0) ? params_text1 : params_text2);
						reading_txt.setText(texts_json_array.getString(j));
						reading_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
						if (language_code.equals("AR")) {
							reading_txt.setGravity(Gravity.RIGHT);
						}
						content_view.addView(reading_txt);
					}		
				}
			}
			
			// A separator before the gospel only appears when at least one reading was shown.
			if (!no_reading) {
				ImageView sep_img = new ImageView(getActivity());
				sep_img.setLayoutParams(params);
				sep_img.setBackgroundResource(R.drawable.separator);
				content_view.addView(sep_img);
			}
			// The gospel comes from the "gsp" key and is laid out the same way as a reading, with
			// no empty-slot check.
			gospel_json_object = new JSONObject(entries_map.get("gsp"));

			if (! language_code.equals("AR")) {
				String gospel_title_str = gospel_json_object.getString("title") + " " +
						DataHelper.getReadingChapters(gospel_json_object, true);
				
				TextView gospel_title_txt = new TextView(getActivity());
				gospel_title_txt.setLayoutParams(param_text_title);
				gospel_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
				gospel_title_txt.setText(gospel_title_str);
				gospel_title_txt.setTypeface(null, Typeface.BOLD);
				gospel_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				content_view.addView(gospel_title_txt);
			}
			else {
				String reading_chapters_str = DataHelper.getReadingChapters(gospel_json_object, false);	
				String reading_title_str = gospel_json_object.getString("title");
				
				TextView reading_title_txt = new TextView(getActivity());
				reading_title_txt.setLayoutParams(param_text_title);
				reading_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
				reading_title_txt.setText(reading_title_str);
				reading_title_txt.setTypeface(null, Typeface.BOLD);
				reading_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				content_view.addView(reading_title_txt);
				
				TextView reading_chapters_txt = new TextView(getActivity());
				reading_chapters_txt.setLayoutParams(param_text_subtitle);
				reading_chapters_txt.setGravity(Gravity.CENTER_HORIZONTAL);
				reading_chapters_txt.setText(reading_chapters_str);
				reading_chapters_txt.setTypeface(null, Typeface.BOLD);
				reading_chapters_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				content_view.addView(reading_chapters_txt);
			}
			
			texts_json_array = gospel_json_object.getJSONArray("texts");
			for (int i=0;i<texts_json_array.length();i++) {
				TextView reading_txt = new TextView(getActivity());
				reading_txt.setLayoutParams((i == 0) ? params_text1 : params_text2);
				reading_txt.setText(texts_json_array.getString(i));
				reading_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				if (language_code.equals("AR")) {
					reading_txt.setGravity(Gravity.RIGHT);
				}
				content_view.addView(reading_txt);
			}

		} catch (JSONException e) {
			// Malformed JSON stops building at that point; views already added stay on screen and
			// the error is only printed.
			e.printStackTrace();
		}
	}

}
