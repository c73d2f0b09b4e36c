/*
 * Shows the stored languages with their flags. A tap hands that row's language and calendar codes
 * to UserSession.saveLanguage, then moves on to LoaderActivity. Unlike LanguageFragment, it keeps
 * the row's own calendar code for every language, Arabic included, and does not set the static
 * CyrelioApp fields.
 */
package org.cyrelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.cyrelio.utils.DataHelper;
import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;

public class LanguageMenuActivity extends Activity  {
	
	static String LOG = "LANGUAGE_MENU_ACTIVITY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.language_menu_activity);
		
		final DbHelper db_helper = new DbHelper(this);

		final ArrayList<HashMap<String, String>> languages_array = db_helper.getLanguagesArray();

		SimpleAdapter list_adapter = new SimpleAdapter(
			this, languages_array, R.layout.language_item, new String[] {"name"}, new int[] {R.id.name}) {
			
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // The flag is set on every call, so a recycled row view never shows another
		        // language's flag.
		        View v = super.getView(position, convertView, parent);
	            String calendar_code = languages_array.get(position).get("calendarCode");
	            int flag_res_id = DataHelper.getCalendarFlag(calendar_code);
		        ImageView flag_img = (ImageView) v.findViewById(R.id.flag_img);
		        flag_img.setBackgroundResource(flag_res_id);
	            return v;
		    }
		};
		
		ListView list_view = (ListView) this.findViewById(R.id.list_view);
		list_view.setAdapter(list_adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				
				UserSession.saveLanguage(languages_array.get(index).get("code"), languages_array.get(index).get("calendarCode"));
				
				// Launch loader screen
				Intent intent = new Intent(LanguageMenuActivity.this, LoaderActivity.class);
				startActivity(intent);
				// Finishing removes this picker from the task, so Back from the loader does not
				// return to it.
				finish();
				
			}
		});
	}

	

}
