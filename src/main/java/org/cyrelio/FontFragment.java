/*
 * Offers three text sizes in a list and applies the tapped one. onActivityCreated builds the rows
 * in code, one map per size holding a display name from the labels map and the size key from
 * CyrelioApp, and binds them to the list. A tap saves the key through UserSession, closes the
 * fragment and asks HomeActivity to apply the size; the back button only closes the fragment. Both
 * handlers cast the host to HomeActivity.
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

public class FontFragment extends Fragment  {

    static String LOG = "FONT_FRAGMENT";

    DbHelper db_helper;

    public FontFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the calendar picker's layout and, below, its row layout, so this screen relies on
        // the back_btn, list_view and name ids those provide.
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        db_helper = new DbHelper(getActivity());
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
        final ArrayList<HashMap<String, String>> fonts_array  = new ArrayList<HashMap<String, String>>();

        // SMALL
        HashMap<String, String> font_m = new HashMap<String, String>();
        // Rows are added as small, medium, large, and that order is what position indexes on tap;
        // a label missing from the map gives a null name, which SimpleAdapter shows as empty text.
        font_m.put("font_name", labels_map.get(CyrelioApp.FONT_SIZE_SMALL));
        font_m.put("font_size", CyrelioApp.FONT_SIZE_SMALL);
        fonts_array.add(font_m);

        // MEDIUM
        font_m = new HashMap<String, String>();
        font_m.put("font_name", labels_map.get(CyrelioApp.FONT_SIZE_MEDIUM));
        font_m.put("font_size", CyrelioApp.FONT_SIZE_MEDIUM);
        fonts_array.add(font_m);

        // LARGE
        font_m = new HashMap<String, String>();
        font_m.put("font_name", labels_map.get(CyrelioApp.FONT_SIZE_LARGE));
        font_m.put("font_size", CyrelioApp.FONT_SIZE_LARGE);
        fonts_array.add(font_m);

        SimpleAdapter list_adapter = new SimpleAdapter(getActivity(), fonts_array, R.layout.calendar_item,
                new String[]{"font_name"},
                new int[]{R.id.name}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;
            }
        };
        ListView list_view = (ListView) getView().findViewById(R.id.list_view);
        list_view.setAdapter(list_adapter);

        // implement onClickItem

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The value passed on is the label key itself, e.g. "iph_font_medium", not a
                // number; it is saved first, then the fragment is closed and
                // HomeActivity.setFontSize receives the same key.
                String font_size = fonts_array.get(position).get("font_size");

                UserSession.saveFontSize(font_size);
                // close this fragment
                ((HomeActivity) getActivity()).closeFragment();
                // change size of fonts in fragments
                ((HomeActivity) getActivity()).setFontSize(font_size);
            }
        });

    }

}
