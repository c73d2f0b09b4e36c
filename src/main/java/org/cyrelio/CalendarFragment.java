/*
 * Shows the calendars available for one language in a list and records the tapped row as the
 * current language and calendar. onActivityCreated does all the work: it resolves the language,
 * loads labels and calendar rows from DbHelper, labels the back button, binds the rows to the list
 * and installs the tap handler. Both the back button and a row tap close the fragment through
 * HomeActivity.closeFragment, so the host activity must be a HomeActivity.
 */
package org.cyrelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.cyrelio.utils.DbHelper;
import org.cyrelio.utils.UserSession;

/**
 * Lets the user pick a calendar. The choice is kept only in the static settings on CyrelioApp,
 * so it lasts for the running process and is not written to UserSession here.
 */
public class CalendarFragment extends Fragment  {

    static String LOG = "CALENDAR_FRAGMENT";

    DbHelper db_helper;
    private UserSession user_session;

    public CalendarFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user_session = new UserSession(getActivity());
        String language_code_session = user_session.getLanguageCode();
        // An empty CyrelioApp.SETTINGS_LANGUAGE_CODE means no calendar has been picked in this
        // process yet, so the stored session language is used; once a row has been tapped, that
        // row's language wins.
        String language_code = CyrelioApp.SETTINGS_LANGUAGE_CODE.equals("")?language_code_session:CyrelioApp.SETTINGS_LANGUAGE_CODE;

        db_helper = new DbHelper(getActivity());
        // Label texts keyed by label id; a key missing from the map gives null, which setText
        // shows as empty text.
        final HashMap<String, String> labels_map = db_helper.getLabelsMap();

        Button back_btn = (Button) getView().findViewById(R.id.back_btn);
        back_btn.setText(labels_map.get("iph_button_back"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close this fragment
                ((HomeActivity) getActivity()).closeFragment();
            }
        });

        // populate list view
        final ArrayList<HashMap<String, String>> calendars_array = db_helper.getCalendarsArray(language_code);
        // Each row map supplies "calendar_name" to the R.id.name view; the "code" and
        // "calendarCode" values in the same map are not displayed but are read back on tap.
        SimpleAdapter list_adapter = new SimpleAdapter(getActivity(), calendars_array, R.layout.calendar_item,
                        new String[]{"calendar_name"},
                        new int[]{R.id.name});
        ListView list_view = (ListView) getView().findViewById(R.id.list_view);
        list_view.setAdapter(list_adapter);

        // implement onClickItem

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes calendars_array directly, which holds because the adapter shows
                // that list in its original order.
                CyrelioApp.SETTINGS_LANGUAGE_CODE = calendars_array.get(position).get("code");
                CyrelioApp.SETTINGS_CALENDAR_CODE = calendars_array.get(position).get("calendarCode");

                // close this fragment
                ((HomeActivity) getActivity()).closeFragment();
            }
        });

    }
}
