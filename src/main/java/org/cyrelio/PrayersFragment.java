/*
 * Builds the prayers screen in code from the prayers stored in the local database: an index of
 * tappable titles followed by the full texts. Prayers are grouped by their order1 value, and a
 * group header is added the first time each value appears in list order. Each index entry carries
 * a tag equal to the id given to the separator above the matching full text, so a tap scrolls the
 * ScrollView to that separator, while the back button scrolls to the top. Titles and texts are
 * right-aligned when the language code is AR.
 */
package org.cyrelio;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;

public class PrayersFragment extends Fragment{

	private UserSession user_session;
	private DbHelper db_helper;
	/**
	 * Prefix for the numeric ids that link index entries to full texts: for prayer index 5,
	 * "012"+"5" parses to 125 because the leading zero is dropped.
	 */
	private final String text_indicator = "012";

	static String LOG = "PRAYERS_FRAGMENT";
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PrayersFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.prayers_fragment, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// The screen is built here because getView() returns the layout inflated in onCreateView,
		// and every lookup below depends on it.
		super.onActivityCreated(savedInstanceState);
		
		user_session = new UserSession(getActivity());
		String language_code = user_session.getLanguageCode();
		
		db_helper = new DbHelper(getActivity());
		HashMap<String, String> labels_map = db_helper.getLabelsMap();
		
		final ScrollView scroll_view = (ScrollView) getView().findViewById(R.id.scroll_view);
		
		/** Back button: scrolls to the top */
		Button back_btn = (Button) getView().findViewById(R.id.back_btn);
		back_btn.setText(labels_map.get("iph_button_back"));
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scroll_view.smoothScrollTo(0, 0);
			}
		});
		
		TextView title_text = (TextView) getView().findViewById(R.id.title_text);
		title_text.setText(labels_map.get("iph_prayers_menu"));
		
		ArrayList<HashMap<String, String>> prayers_array = db_helper.getPrayersArray();
		
		LinearLayout content_view = (LinearLayout) getView().findViewById(R.id.content_view);
		
		int i;
		// Holds the order1 values that already have a header; it is reset before the second pass
		// so that headers appear in both sections.
		List<Integer> orders_array = new ArrayList<Integer>();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Margins are given in dp and multiplied by density: 10 dp on a density-2.0 screen becomes
		// 20 px.
		float density = this.getResources().getDisplayMetrics().density;

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int)(10 * density), 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params_title.setMargins((int)(10 * density), (int)(10 * density), (int)(10 * density), 0);

		LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params_text.setMargins((int)(15 * density), (int)(10 * density), (int)(15 * density), 0);
		
		HashMap<String, String> prayers_map;
		
		/** Index: one button per prayer, grouped under headers */
		for(i=0; i<prayers_array.size(); i++){
			prayers_map = prayers_array.get(i);
			// order1 must hold an integer string; Integer.parseInt throws NumberFormatException
			// otherwise.
			Integer prayer_order = Integer.parseInt(prayers_map.get("order1"));
			
			// A prayer whose order1 was already seen gets no new header, so it appears under
			// whichever group was added before it.
			if(!orders_array.contains(prayer_order)){
				ImageView sep_img_1 = new ImageView(getActivity());
				sep_img_1.setLayoutParams(params);
				sep_img_1.setBackgroundResource(R.drawable.separator);
				content_view.addView(sep_img_1);
				
				TextView header_txt = new TextView(getActivity());
				header_txt.setLayoutParams(params_title);
				header_txt.setGravity(Gravity.CENTER_HORIZONTAL);
				header_txt.setText(prayers_map.get("header"));
				header_txt.setTypeface(null, Typeface.BOLD);
				header_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);

				content_view.addView(header_txt);
				
				ImageView sep_img_2 = new ImageView(getActivity());
				sep_img_2.setLayoutParams(params);
				sep_img_2.setBackgroundResource(R.drawable.separator);
				content_view.addView(sep_img_2);
				
				orders_array.add(prayer_order);
			}
			
			// Inflated with a null parent, so the layout params are set explicitly on the next
			// line.
			RelativeLayout prayer_title_layout = (RelativeLayout) inflater.inflate(R.layout.white_btn, null);
			prayer_title_layout.setLayoutParams(params_title);
			// Tag holds the id of the separator above the prayer's full text
			prayer_title_layout.setTag(Integer.parseInt(text_indicator + String.valueOf(i)));

			TextView prayer_title_text = (TextView) prayer_title_layout.findViewById(R.id.title_text);
			prayer_title_text.setText(prayers_map.get("title"));
			prayer_title_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
			if(language_code.equals("AR")){
				prayer_title_text.setGravity(Gravity.RIGHT);
			}
			prayer_title_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag equals the id of the separator made in the second loop, e.g. 125 for
					// i = 5, and the separator's top within its parent becomes the scroll target.
					Integer sep_id = (Integer) v.getTag();
					ImageView sep_img = (ImageView) getView().findViewById(sep_id);
					scroll_view.smoothScrollTo(0, sep_img.getTop());

				}

			});
			content_view.addView(prayer_title_layout);
		}


		/** Full texts */
		orders_array = new ArrayList<Integer>();
		// Second pass: same grouping, but each header gets only a leading separator, and each
		// prayer then gets its own separator carrying the id, its bold title and its text.
		for(i=0; i<prayers_array.size(); i++){
			prayers_map = prayers_array.get(i);


			Integer prayer_order = Integer.parseInt(prayers_map.get("order1"));
			if(!orders_array.contains(prayer_order)){
				ImageView sep_img_1 = new ImageView(getActivity());
				sep_img_1.setLayoutParams(params);
				sep_img_1.setBackgroundResource(R.drawable.separator);
				content_view.addView(sep_img_1);
				TextView header_txt = new TextView(getActivity());
				header_txt.setLayoutParams(params_title);
				header_txt.setGravity(Gravity.CENTER_HORIZONTAL);
				header_txt.setText(prayers_map.get("header"));
				header_txt.setTypeface(null, Typeface.BOLD);
				header_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
				content_view.addView(header_txt);
				orders_array.add(prayer_order);
			}

			ImageView sep_img_2 = new ImageView(getActivity());
			sep_img_2.setLayoutParams(params);
			sep_img_2.setBackgroundResource(R.drawable.separator);
			sep_img_2.setId(Integer.parseInt(text_indicator + String.valueOf(i)));
			content_view.addView(sep_img_2);

			TextView title_txt = new TextView(getActivity());
			title_txt.setLayoutParams(params);
			title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
			title_txt.setText(prayers_map.get("title"));
			title_txt.setTypeface(null, Typeface.BOLD);
			title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
			content_view.addView(title_txt);

			TextView text_txt = new TextView(getActivity());
			text_txt.setLayoutParams(params_text);
			text_txt.setText(prayers_map.get("text"));
			text_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
			if(language_code.equals("AR")){
				text_txt.setGravity(Gravity.RIGHT);
			}
			content_view.addView(text_txt);
		}
	}
}
