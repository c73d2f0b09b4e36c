/*
 * Builds the saints screen for the shared CyrelioApp.currentDay. loadSaints clears the content
 * area and falls back to the last stored date when the current day has no entries. It then writes
 * the date header and adds a bold day title, a separator and one row per saint parsed from that
 * day's JSON. The previous and next buttons shift currentDay by one day and rerun loadSaints.
 * refreshButtonNav, called from loadSaints, hides either button when the neighbouring day has no
 * stored entries, and it relies on loadSaints having created db_helper first.
 */
package org.cyrelio;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the saints for CyrelioApp.currentDay, with previous/next buttons that step one day at a
 * time. The day is a shared static, so moving it here also changes it for the rest of the app.
 */
public class SaintsFragment extends Fragment implements UpdateData {

	static String LOG = "SAINTS_FRAGMENT";
	
	/**
	 * Created anew on each loadSaints call; refreshButtonNav reads it, so it stays null until the
	 * first load.
	 */
	private DbHelper db_helper;
	private UserSession user_session;
	
	/**
	 * Kept as fields so refreshButtonNav can toggle their visibility on every load.
	 */
	RelativeLayout previous_layout;
	RelativeLayout next_layout;
	
	/**
	 * Read once from the session when the activity is created; "AR" right-aligns the saint names.
	 */
	private String language_code;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saints_fragment, container, false);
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
				// currentDay is non-null here, because loadSaints has already run once during
				// creation.
				Calendar cal = Calendar.getInstance();
				cal.setTime(CyrelioApp.currentDay);
				
				// Calendar.add rolls over month and year, so March 1 minus one day gives the last
				// day of February.
				cal.add(Calendar.DATE, -1);
				CyrelioApp.currentDay = cal.getTime();
				
				// loadSaints may move currentDay again if the new day has no entries.
				loadSaints();
			}
		});
		
		next_layout = (RelativeLayout) getView().findViewById(R.id.next_layout);
		next_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(CyrelioApp.currentDay);

				// Likewise, December 31 plus one day gives January 1 of the next year.
				cal.add(Calendar.DATE, 1);
				CyrelioApp.currentDay = cal.getTime();
				
				loadSaints();
			}
		});
		
		// First load; it also sets currentDay to today while it is still null.
		loadSaints();
	}
	
	/**
	 * Rebuilds the whole list for currentDay; every lookup goes through getView(), so this must
	 * only run once the view exists.
	 */
	private void loadSaints() {
		
		LinearLayout content_view = (LinearLayout) getView().findViewById(R.id.content_view);
		// Cleared first so that stepping between days replaces the rows instead of appending to
		// them.
		content_view.removeAllViews();
		
		db_helper = new DbHelper(getActivity());
		HashMap<String, String> labels_map = db_helper.getLabelsMap();
		
		// The first load defaults to the current time when nothing has set the day yet.
		if (CyrelioApp.currentDay == null) {
			Calendar calendar = Calendar.getInstance();
			CyrelioApp.currentDay = calendar.getTime();
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(CyrelioApp.currentDay);
		
		String currentDateStr = "";
		// Builds the lookup key as year, month and day joined by dashes; Calendar.MONTH is
		// zero-based, hence the +1, so March gives 3.
		String currentDateStr_2chars_year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
    	String currentDateStr_2chars_month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
    	String currentDateStr_2chars_day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		currentDateStr = currentDateStr_2chars_year+"-"+currentDateStr_2chars_month+"-"+currentDateStr_2chars_day;
		
		// if no entries for the current day
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, currentDateStr) == null) {
			// With no row for that date, the last stored date is parsed back (month minus one for
			// Calendar) and written to currentDay, so the header, buttons and entries all use it.
			currentDateStr = db_helper.getLastDateForEntries();
			String[] parts = currentDateStr.split("-");
			cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
			CyrelioApp.currentDay = cal.getTime();
		}
		
    	// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7; minus one makes Sunday 0, which
    	// is remapped to 7 so Monday=1 through Sunday=7.
    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
    	if (dayOfWeek == 0)
    		dayOfWeek = 7;

		TextView date_text = (TextView) getView().findViewById(R.id.date_text);
		// Monday gives 1+56=57, so "iph_text_057"; Sunday gives "iph_text_063".
		String day_key = "iph_text_0"+(dayOfWeek+56);
		String day_name = labels_map.get(day_key);
		// Month keys start at 64 for January (index 0) and end at 75 for December.
		String month_key = "iph_text_0"+(cal.get(Calendar.MONTH)+64);
		String month_name = labels_map.get(month_key);
		// A missing label turns into the text "null" through string concatenation.
		String date = day_name +" "+ cal.get(Calendar.DAY_OF_MONTH) +" "+ month_name;
		date_text.setText(date);

		// Runs after the fallback so the button checks start from the day actually shown.
		refreshButtonNav();
		
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Margins are 10dp converted to pixels; for example, density 2.0 gives 20px.
		final float scale = getResources().getDisplayMetrics().density;
		int margin = (int) (10 * scale);
		
		// params_0 centres the separator; params_1 spans the width and is shared by the title and
		// every saint row.
		LayoutParams params_0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_0.setMargins(0, margin, 0, 0);
		params_0.gravity = Gravity.CENTER_HORIZONTAL;
		
		LayoutParams params_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin_right_left = (int) (10 * scale);
		params_1.setMargins(margin_right_left, margin, margin_right_left, 0);
	
		// The "day" and "saints" values hold JSON text for the date left after any fallback.
		HashMap<String, String> entries_map = db_helper.getEntriesMapFromDate(currentDateStr);
		// Any exception, such as a missing key, stops the rest of the list; views already added
		// stay on screen and the error is only printed.
		try {
			
			JSONObject dayJsonObject = new JSONObject(entries_map.get("day"));
			TextView title_txt = new TextView(getActivity());
			title_txt.setLayoutParams(params_1);
			title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
			title_txt.setText(dayJsonObject.getString("dayTitle"));
			title_txt.setTypeface(null, Typeface.BOLD);
			title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
			content_view.addView(title_txt);
		
			ImageView sep_img = new ImageView(getActivity());
			sep_img.setLayoutParams(params_0);
			sep_img.setBackgroundResource(R.drawable.separator);
			content_view.addView(sep_img);
			
			JSONArray saintsJsonArray = new JSONArray(entries_map.get("saints"));
			for (int i = 0; i < saintsJsonArray.length(); i++) {
				
	    		JSONObject saintJsonObject = saintsJsonArray.getJSONObject(i);
	    		
				// Each saint reuses the white_btn row layout.
				RelativeLayout itemLayout = (RelativeLayout) vi.inflate(R.layout.white_btn, null);
				itemLayout.setLayoutParams(params_1);
				
	    		String saint_name_str = saintJsonObject.getString("name");
	    		
				// Only the text before the first comma is shown, so "Name, title" becomes "Name";
				// a name without a comma is unchanged.
				String[] saint_name_split = saint_name_str.split(",");
				if (saint_name_split.length > 1)
					saint_name_str = saint_name_split[0];
	
				TextView saint_name_text = (TextView)itemLayout.findViewById(R.id.title_text);
				saint_name_text.setText(saint_name_str);
				saint_name_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				
				if (language_code.equals("AR"))
					saint_name_text.setGravity(Gravity.RIGHT);
				
				// Only a hasBio value reading "true" makes the row open details; getString throws
				// when the key is absent, which ends the list through the catch.
				if ("true".equals(saintJsonObject.getString("hasBio"))) { 
					
					// The row's index in the saints array is stored as its tag so one listener can
					// tell rows apart; that index is passed to openSaintDetailsView, and the host
					// must be a HomeActivity.
					itemLayout.setTag(Integer.valueOf(i));
			    	itemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Integer id = (Integer) v.getTag();
							((HomeActivity) getActivity()).openSaintDetailsView(id);
						}
					});
				}
				else {
					// no biography: plain row without arrow image
					RelativeLayout row_layout = (RelativeLayout) itemLayout.findViewById(R.id.title_layout);
					row_layout.setBackgroundResource(android.R.color.transparent);
	
					ImageView arrow_img = (ImageView) itemLayout.findViewById(R.id.arrow_img);
					// INVISIBLE hides the arrow but keeps its space in the layout.
					arrow_img.setVisibility(View.INVISIBLE);
				}

				content_view.addView(itemLayout);
	    			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Shows each navigation button only when the day beside the shown date has stored entries; it
	 * repeats the loadSaints fallback but needs db_helper and both layouts set first.
	 */
	@Override
	public void refreshButtonNav() {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(CyrelioApp.currentDay);
		
		String currentDateStr = "";
		String currentDateStr_2chars_year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
    	String currentDateStr_2chars_month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
    	String currentDateStr_2chars_day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		currentDateStr = currentDateStr_2chars_year+"-"+currentDateStr_2chars_month+"-"+currentDateStr_2chars_day;
		
		// if no entries for the current day
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, currentDateStr) == null) {
			currentDateStr = db_helper.getLastDateForEntries();
			String[] parts = currentDateStr.split("-");
			cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
			CyrelioApp.currentDay = cal.getTime();
		}
		
    	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
    	
    	// One day back gives the previous key, then two days forward gives the next; March 1
    	// yields the last day of February and March 2.
    	cal.add(Calendar.DATE, -1);
		String currentDateStr_day_before = "";
		String currentDateStr_day_before_2chars_year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		String currentDateStr_day_before_2chars_month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		String currentDateStr_day_before_2chars_day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		currentDateStr_day_before = currentDateStr_day_before_2chars_year+"-"+currentDateStr_day_before_2chars_month+"-"+currentDateStr_day_before_2chars_day;
		
		cal.add(Calendar.DATE, 2);
		String currentDateStr_day_after = "";
		String currentDateStr_day_after_2chars_year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		String currentDateStr_day_after_2chars_month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		String currentDateStr_day_after_2chars_day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		currentDateStr_day_after = currentDateStr_day_after_2chars_year+"-"+currentDateStr_day_after_2chars_month+"-"+currentDateStr_day_after_2chars_day;
		
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, currentDateStr_day_before) == null) {
			// INVISIBLE hides the button but keeps its space in the layout.
			previous_layout.setVisibility(View.INVISIBLE);
		}
		else
			previous_layout.setVisibility(View.VISIBLE);
		
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, currentDateStr_day_after) == null) {
			next_layout.setVisibility(View.INVISIBLE);
		}
		else
			next_layout.setVisibility(View.VISIBLE);
	}

}
