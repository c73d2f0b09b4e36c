/*
 * Shows the text about one saint, picked by position among the saints stored for the current day.
 * It reads the "saint_id" argument and resolves the date from CyrelioApp.currentDay the same way
 * the readings screen does: today when unset, the last stored date when the day has no entry. It
 * then parses that entry's "saints" JSON array to fill the name header, a separator and the life
 * paragraph. The back button casts the host to HomeActivity, so this fragment must be shown by
 * that activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Fragment responsible for showing the saint details
 */
public class SaintDetailsFragment extends Fragment {
	
	private DbHelper db_helper;
	private UserSession user_session;
	static String LOG = "SAINT_DETAILS_FRAGMENT";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.saint_details_fragment, container, false);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// saint_id is a position in the day's saints array, not a database key; the fragment must
		// be created with arguments holding it.
		int saint_id = getArguments().getInt("saint_id");
		user_session = new UserSession(getActivity());
		
		String language_code = user_session.getLanguageCode();
		
		db_helper = new DbHelper(getActivity());

		HashMap<String, String> labels_map = db_helper.getLabelsMap();

		TextView title_text = (TextView) getView().findViewById(R.id.title_text);
		title_text.setText(labels_map.get("iph_title_saint"));
		
		Button back_btn = (Button) getView().findViewById(R.id.back_btn);
		back_btn.setText(labels_map.get("iph_button_back"));
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        ((HomeActivity) getActivity()).closeFragment();
			}
		});
		
		// Same date resolution as the readings screen; writing back currentDay keeps both screens
		// on the same day.
		if (CyrelioApp.currentDay == null) {
			Calendar cal = Calendar.getInstance();
			CyrelioApp.currentDay = cal.getTime();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(CyrelioApp.currentDay);
		
		String year = DataHelper.convertIntTo2CharsString(cal.get(Calendar.YEAR));
		String month = DataHelper.convertIntTo2CharsString(cal.get(Calendar.MONTH)+1);
		String day = DataHelper.convertIntTo2CharsString(cal.get(Calendar.DAY_OF_MONTH));
		String date_str = year + "-" + month + "-" + day;
		if (db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str) == null) {
			date_str = db_helper.getLastDateForEntries();
			String[] date_arr = date_str.split("-");
			cal.set(Integer.parseInt(date_arr[0]), Integer.parseInt(date_arr[1])-1, Integer.parseInt(date_arr[2]));
			CyrelioApp.currentDay = cal.getTime();
		}
		
		
		// Views are appended without clearing, after the name header that lives in the layout.
		LinearLayout content_view = (LinearLayout) getView().findViewById(R.id.content_view);
		
		//instatiate layout's parameters
		float scale = getResources().getDisplayMetrics().density;
		// Separator params, centred with a 10 dp top margin scaled by density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (10 * scale), 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		LinearLayout.LayoutParams param_text1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param_text1.setMargins((int) (15 * scale), (int) (10 * scale), (int) (15 * scale), 0);	

		
		HashMap<String,String> entries_map = db_helper.getEntriesMapFromDate(date_str); 
		try {
			// An index outside the array makes getJSONObject throw a JSONException, caught below,
			// so the header and body stay empty.
			JSONArray saints_json_array = new JSONArray(entries_map.get("saints"));
			JSONObject saint_json_object = saints_json_array.getJSONObject(saint_id);
			
			// The name goes into a TextView already in the layout rather than a new one, so it
			// sits above the separator.
			TextView title_txt = (TextView) getView().findViewById(R.id.saint_title_txt);
			title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
			title_txt.setText(saint_json_object.getString("name"));
			title_txt.setTypeface(null, Typeface.BOLD);
			title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
		
			ImageView sep_img = new ImageView(getActivity());
			sep_img.setLayoutParams(params);
			sep_img.setBackgroundResource(R.drawable.separator);
			content_view.addView(sep_img);
			
			TextView life_txt = new TextView(getActivity());
			life_txt.setLayoutParams(param_text1);
			life_txt.setText(saint_json_object.getString("life"));
			life_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
			// For "AR", the life text is right-aligned, as the readings screen does for its body
			// text.
			if (language_code.equals("AR")) {
				life_txt.setGravity(Gravity.RIGHT);
			}
			content_view.addView(life_txt);
			
		} catch (JSONException e) {
			// On bad JSON or a missing "name" or "life" value, only the stack trace is printed and
			// the screen keeps whatever was filled so far.
			e.printStackTrace();
		}		
	}
}
