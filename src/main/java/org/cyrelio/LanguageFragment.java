/*
 * Lists the languages stored in the local database, each row showing its name and a flag picked
 * from its calendar code. The back button pops this fragment off HomeActivity's back stack. A tap
 * on a row writes the codes and then pops the same way. Both handlers cast getActivity() to
 * HomeActivity, so the fragment must be hosted there.
 */
package org.cyrelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;

/**
 * A language picker opened from the home screen. The choice goes to the static CyrelioApp
 * settings, not to UserSession.
 */
public class LanguageFragment extends Fragment {
	
	static String LOG = "LANGUAGE_FRAGMENT";
	
	DbHelper db_helper;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override            
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.language_fragment, container, false);
        return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        db_helper = new DbHelper(getActivity());
		HashMap<String, String> labels_map = db_helper.getLabelsMap();

		Button back_btn = (Button) this.getView().findViewById(R.id.back_btn);
		back_btn.setText(labels_map.get("iph_button_back"));
		back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((HomeActivity) getActivity()).closeFragment();
            }
        });
		
		// Each row map is read by the keys "name", "code" and "calendarCode". The adapter binds
		// only "name" itself, and the flag is added in getView.
		final ArrayList<HashMap<String, String>> languages_array = db_helper.getLanguagesArray();

		@SuppressWarnings({"unchecked", "rawtypes"})
		SimpleAdapter list_adapter = new SimpleAdapter(
			getActivity(), languages_array, R.layout.language_item, new String[] {"name"}, new int[] {R.id.name}) {
			
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // super.getView may return a recycled row, so the flag is set again for every
		        // position and never keeps an earlier row's image.
		        View v = super.getView(position, convertView, parent);
	            String calendar_code = languages_array.get(position).get("calendarCode");
	            int flag_res_id = DataHelper.getCalendarFlag(calendar_code);
		        ImageView flag_img = (ImageView) v.findViewById(R.id.flag_img);
		        flag_img.setBackgroundResource(flag_res_id);
	            return v;
		    }
		};
		
		ListView list_view = (ListView) this.getView().findViewById(R.id.list_view);
		list_view.setAdapter(list_adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				
				CyrelioApp.SETTINGS_LANGUAGE_CODE = languages_array.get(index).get("code");
				// Arabic always gets the calendar code MAA, whatever its row holds. Its flag in
				// the list still comes from the row's own calendar code.
				if (CyrelioApp.SETTINGS_LANGUAGE_CODE.equals("AR")) {
					CyrelioApp.SETTINGS_CALENDAR_CODE = "MAA";
				} else {
					CyrelioApp.SETTINGS_CALENDAR_CODE = languages_array.get(index).get("calendarCode");
				}
				
            	((HomeActivity) getActivity()).closeFragment();
				
			}
		});
	}

}
