/*
 * Builds the daily reading screen in code from JSON strings stored per date. onActivityCreated
 * wires the two arrows and calls loadGospel, which resolves the date to show, writes the date
 * header, calls refreshButtonNav, then adds the day title, a readings button, the gospel title,
 * its paragraphs and source, and an optional commentary block to content_view. The static
 * CyrelioApp.currentDay is the only record of the date being viewed; each arrow changes it and
 * reloads. refreshButtonNav reads db_helper and currentDay, so it depends on loadGospel having run
 * at least once.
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
import org.json.JSONObject;

/**
 * Shows the entry for CyrelioApp.currentDay. If that day has no entry, it jumps to the last
 * stored date, and the arrows are hidden where the neighbouring day has no entry.
 */
public class GospelFragment extends Fragment implements UpdateData {

    static String LOG = "GOSPEL_FRAGMENT";

    /**
     * Recreated on every loadGospel call; refreshButtonNav uses whichever instance loadGospel last
     * set.
     */
    private DbHelper db_helper;

    /**
     * Read once in onActivityCreated; the value "AR" right-aligns body text and splits the gospel
     * title over two lines.
     */
    private String language_code;

    /**
     * Kept as fields so refreshButtonNav can show or hide them after each load.
     */
    RelativeLayout next_layout, previous_layout;
    private UserSession user_session;

    public GospelFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gospel_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user_session = new UserSession(getActivity());
        // Unlike CalendarFragment, this uses only the stored session language and ignores
        // CyrelioApp.SETTINGS_LANGUAGE_CODE.
        language_code = user_session.getLanguageCode();

        previous_layout = (RelativeLayout) getView().findViewById(R.id.prev_layout);
        previous_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves currentDay back one calendar day, with Calendar rolling month and year,
                // e.g. 1 March becomes the last day of February; loadGospel then jumps to the last
                // stored date if that day has no entry.
                Calendar c = Calendar.getInstance();
                c.setTime(CyrelioApp.currentDay);
                c.add(Calendar.DATE, -1);
                CyrelioApp.currentDay = c.getTime();

                loadGospel();
            }
        });

        next_layout = (RelativeLayout) getView().findViewById(R.id.next_layout);
        next_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One day forward, e.g. 31 December becomes 1 January of the following year.
                Calendar c = Calendar.getInstance();
                c.setTime(CyrelioApp.currentDay);
                c.add(Calendar.DATE, +1);
                CyrelioApp.currentDay = c.getTime();

                loadGospel();
            }
        });

        // First render; it also sets currentDay and db_helper, which both arrow handlers and
        // refreshButtonNav need.
        loadGospel();
    }

    private void loadGospel() {

        // Clearing first makes loadGospel safe to call again; without it each arrow tap would
        // append a whole second page below the first.
        LinearLayout content_view = (LinearLayout) getView().findViewById(R.id.content_view);
        content_view.removeAllViews();

        db_helper = new DbHelper(getActivity());
        HashMap<String, String> labels_map = db_helper.getLabelsMap();

        // On first display the current date and time are used.
        if (CyrelioApp.currentDay == null) {
            CyrelioApp.currentDay = Calendar.getInstance().getTime();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(CyrelioApp.currentDay);
        String year = DataHelper.convertIntTo2CharsString(c.get(Calendar.YEAR));
        String month = DataHelper.convertIntTo2CharsString(c.get(Calendar.MONTH) + 1);    // jan is 0 so +1
        String day = DataHelper.convertIntTo2CharsString(c.get(Calendar.DAY_OF_MONTH));
        // The key is year, month and day joined by dashes; Calendar.MONTH counts from 0, so March
        // (2) contributes 3.
        String date_str = year + "-" + month + "-" + day;


        // if exists a record for currentDay takes that date ... else takes the last date in DB
        Object r = db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str);
        // A null result means no entry for that date; the last stored date is then split on "-"
        // and parsed as three integers, e.g. "2020-03-15" becomes set(2020, 2, 15) because
        // Calendar months start at 0, and the time of day already in c is kept. A string without
        // three numeric parts throws here, before the try block below.
        if (r == null) {
            date_str = db_helper.getLastDateForEntries();
            String[] items_date = date_str.split("-");
            c.set(Integer.parseInt(items_date[0]), Integer.parseInt(items_date[1])-1, Integer.parseInt(items_date[2]));
            CyrelioApp.currentDay = c.getTime();
        }


        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives Monday=1
        // through Sunday=7.
        int d_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (d_week == 0)
            d_week = 7;

        TextView dow_text = (TextView) getView().findViewById(R.id.date_text);
        // Label keys are built by adding offsets: Monday (1) gives "iph_text_057" and Sunday (7)
        // "iph_text_063"; January (0) gives "iph_text_064" and December (11) "iph_text_075". The
        // day of month between them is the plain number.
        dow_text.setText(labels_map.get("iph_text_0" + String.valueOf(d_week + 56)) + " "
                + c.get(Calendar.DAY_OF_MONTH) + " "
                + labels_map.get("iph_text_0" + String.valueOf(c.get(Calendar.MONTH) + 64))
        );



        // Runs after currentDay is settled, so the arrows match the date actually shown.
        refreshButtonNav();


        // get the layout inflater
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // get density
        float scale = getResources().getDisplayMetrics().density;

        // define layout parameters
        LinearLayout.LayoutParams lp_wrap_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and multiplied by screen density to get pixels, e.g. 10 dp at
        // density 2.0 is 20 px, with the cast dropping any fraction; these params centre the
        // separator images.
        lp_wrap_wrap.setMargins(0, (int)(10 * scale), 0, 0);
        lp_wrap_wrap.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams lp_fill_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_fill_wrap.setMargins((int)(10 * scale), (int)(10 * scale), (int)(10 * scale), 0);

        // The _title_1 and _text_1 params have no top margin, so the second Arabic title line and
        // every paragraph after the first sit directly under the view before them; _text_0 gives
        // first paragraphs, sources and commentary a 10 dp gap.
        LinearLayout.LayoutParams lp_fill_wrap_title_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_fill_wrap_title_1.setMargins((int)(10 * scale), (int)(0 * scale), (int)(10 * scale), 0);

        LinearLayout.LayoutParams lp_fill_wrap_text_0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_fill_wrap_text_0.setMargins((int)(15 * scale), (int)(10 * scale), (int)(15 * scale), 0);
        LinearLayout.LayoutParams lp_fill_wrap_text_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_fill_wrap_text_1.setMargins((int)(15 * scale), (int)(0 * scale), (int)(15 * scale), 0);


        /* GOSPEL DATA ------------------------------------------------------------ */
        HashMap<String, String> data_m = db_helper.getEntriesMapFromDate(date_str);

        // The "day", "gsp" and "comment" values hold JSON text; any parse error or missing key
        // throws inside this block, the catch prints the stack trace and rendering stops, leaving
        // the views added so far on screen.
        try {

            /* DAY */
            JSONObject day_json_object = new JSONObject(data_m.get("day"));
            TextView day_title_txt = new TextView(getActivity());
            day_title_txt.setLayoutParams(lp_fill_wrap);
            day_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
            day_title_txt.setText(day_json_object.getString("dayTitle"));
            day_title_txt.setTypeface(null, Typeface.BOLD);
            // setTextSize with a single float uses sp, so FONT_SIZE_BODY scales with the user's
            // system font setting.
            day_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
            content_view.addView(day_title_txt);

            // Inflated with no parent, so the layout's own root params are not applied and
            // lp_fill_wrap is set explicitly.
            RelativeLayout read_layout = (RelativeLayout) mInflater.inflate(R.layout.white_btn, null);
            read_layout.setLayoutParams(lp_fill_wrap);
            TextView readings_title_text = (TextView) read_layout.findViewById(R.id.title_text);
            readings_title_text.setText(labels_map.get("iph_button_readings"));
            readings_title_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
            if (language_code.equals("AR"))
                readings_title_text.setGravity(Gravity.RIGHT);
            // Opening the readings goes through HomeActivity; this fragment only builds the
            // button.
            read_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open readings view
                    ((HomeActivity) getActivity()).openReadingsView();

                }
            });
            content_view.addView(read_layout);

            ImageView sep_line_0 = new ImageView(getActivity());
            sep_line_0.setLayoutParams(lp_wrap_wrap);
            sep_line_0.setBackgroundResource(R.drawable.separator);
            content_view.addView(sep_line_0);

            /* GOSPEL */
            JSONObject gsp_json_object = new JSONObject(data_m.get("gsp"));
            TextView gsp_title_txt;
            // Other languages get title and chapters on one centred line, joined by a single
            // space.
            if (!language_code.equals("AR")) {
                // FOR ALL LANGUAGES EXCEPT ARABIC
                String gsp_ch = DataHelper.getReadingChapters(gsp_json_object, true);
                String gsp_title = gsp_json_object.getString("title") + " " + gsp_ch;
                gsp_title_txt = new TextView(getActivity());
                gsp_title_txt.setLayoutParams(lp_fill_wrap);
                gsp_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
                gsp_title_txt.setText(gsp_title);
                gsp_title_txt.setTypeface(null, Typeface.BOLD);
                gsp_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(gsp_title_txt);
            }
            else {
                // ARABIC
                String gsp_ch = DataHelper.getReadingChapters(gsp_json_object, false);
                String gsp_title = gsp_json_object.getString("title");

                gsp_title_txt = new TextView(getActivity());
                gsp_title_txt.setLayoutParams(lp_fill_wrap);
                gsp_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
                gsp_title_txt.setText(gsp_title);
                gsp_title_txt.setTypeface(null, Typeface.BOLD);
                gsp_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(gsp_title_txt);

                gsp_title_txt = new TextView(getActivity());
                gsp_title_txt.setLayoutParams(lp_fill_wrap_title_1);
                gsp_title_txt.setGravity(Gravity.CENTER_HORIZONTAL);
                gsp_title_txt.setText(gsp_ch);
                gsp_title_txt.setTypeface(null, Typeface.BOLD);
                gsp_title_txt.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(gsp_title_txt);
            }

            JSONArray gsp_texts = gsp_json_object.getJSONArray("texts");

            // The first paragraph gets a 10 dp top margin and later ones none, so the passage
            // reads as one block; an empty texts array adds no paragraph views.
            for (int i = 0; i < gsp_texts.length(); i++) {
                TextView gsp_abstr_text = new TextView(getActivity());
                gsp_abstr_text.setLayoutParams((i==0?lp_fill_wrap_text_0: lp_fill_wrap_text_1));
                gsp_abstr_text.setText(gsp_texts.getString(i));
                gsp_abstr_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                if (language_code.equals("AR"))
                    gsp_abstr_text.setGravity(Gravity.RIGHT);
                content_view.addView(gsp_abstr_text);
            }


            TextView gsp_source_text = new TextView(getActivity());
            gsp_source_text.setLayoutParams(lp_fill_wrap_text_0);
            gsp_source_text.setGravity(Gravity.RIGHT);
            gsp_source_text.setText(gsp_json_object.getString("source"));
            gsp_source_text.setTypeface(null, Typeface.ITALIC);
            // The source line is italic, right-aligned and two sp smaller than body text, e.g. 12
            // at the default 14.
            gsp_source_text.setTextSize(CyrelioApp.FONT_SIZE_BODY - 2);
            content_view.addView(gsp_source_text);

            // An empty comment string means the entry has no commentary, and both separators, the
            // heading and all commentary views are skipped; a null value throws and is caught like
            // any other failure.
            if (!data_m.get("comment").equals("")) {

                ImageView sep_line_1 = new ImageView(getActivity());
                sep_line_1.setLayoutParams(lp_wrap_wrap);
                sep_line_1.setBackgroundResource(R.drawable.separator);
                content_view.addView(sep_line_1);

                TextView comment_title = new TextView(getActivity());
                comment_title.setLayoutParams(lp_fill_wrap);
                comment_title.setGravity(Gravity.CENTER_HORIZONTAL);
                // The heading comes from a fixed label, while the subtitle below comes from the
                // commentary JSON's "title".
                comment_title.setText(labels_map.get("iph_text_002"));
                comment_title.setTypeface(null, Typeface.BOLD);
                comment_title.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(comment_title);

                ImageView sep_line_2 = new ImageView(getActivity());
                sep_line_2.setLayoutParams(lp_wrap_wrap);
                sep_line_2.setBackgroundResource(R.drawable.separator);
                content_view.addView(sep_line_2);

                JSONObject comm_json_object = new JSONObject(data_m.get("comment"));
                TextView comm_sub_title = new TextView(getActivity());
                comm_sub_title.setLayoutParams(lp_fill_wrap);
                comm_sub_title.setGravity(Gravity.CENTER_HORIZONTAL);
                comm_sub_title.setText(comm_json_object.getString("title"));
                comm_sub_title.setTypeface(null, Typeface.BOLD);
                comm_sub_title.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(comm_sub_title);

                TextView comm_text = new TextView(getActivity());
                comm_text.setLayoutParams(lp_fill_wrap_text_0);
                comm_text.setText(comm_json_object.getString("text"));
                comm_text.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                if (language_code.equals("AR"))
                    comm_text.setGravity(Gravity.RIGHT);
                content_view.addView(comm_text);

                TextView comm_author = new TextView(getActivity());
                comm_author.setLayoutParams(lp_fill_wrap_text_0);
                comm_author.setText(comm_json_object.getString("author"));
                comm_author.setTypeface(null, Typeface.ITALIC);
                comm_author.setTextSize(CyrelioApp.FONT_SIZE_BODY);
                content_view.addView(comm_author);

                TextView comm_source = new TextView(getActivity());
                comm_source.setLayoutParams(lp_fill_wrap_text_0);
                comm_source.setGravity(Gravity.RIGHT);
                comm_source.setText(comm_json_object.getString("source"));
                comm_source.setTextSize(CyrelioApp.FONT_SIZE_BODY - 2);
                content_view.addView(comm_source);

            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void refreshButtonNav() {
        Calendar c = Calendar.getInstance();
        c.setTime(CyrelioApp.currentDay);

        // make visible or invisible layouts
        String year = DataHelper.convertIntTo2CharsString(c.get(Calendar.YEAR));
        String month = DataHelper.convertIntTo2CharsString(c.get(Calendar.MONTH) + 1);    // jan is 0 so +1
        String day = DataHelper.convertIntTo2CharsString(c.get(Calendar.DAY_OF_MONTH));
        String date_str = year + "-" + month + "-" + day;


        // if exists a record for currentDay takes that date ... else takes the last date in DB
        Object r = db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str);
        if (r == null) {
            date_str = db_helper.getLastDateForEntries();
            String[] items_date = date_str.split("-");
            c.set(Integer.parseInt(items_date[0]), Integer.parseInt(items_date[1])-1, Integer.parseInt(items_date[2]));
            CyrelioApp.currentDay = c.getTime();
        }


        int d_week = c.get(Calendar.DAY_OF_WEEK) - 1;

        // c steps back one day for the previous date, then forward two from there for the next,
        // e.g. shown 1 March gives the last day of February and then 2 March.
        c.add(Calendar.DATE, -1);
        String year_p = DataHelper.convertIntTo2CharsString(c.get(Calendar.YEAR));
        String month_p = DataHelper.convertIntTo2CharsString(c.get(Calendar.MONTH) + 1);
        String day_p = DataHelper.convertIntTo2CharsString(c.get(Calendar.DAY_OF_MONTH));

        String date_str_p = year_p + "-" + month_p + "-" + day_p;

        c.add(Calendar.DATE, 2);
        String year_n = DataHelper.convertIntTo2CharsString(c.get(Calendar.YEAR));
        String month_n = DataHelper.convertIntTo2CharsString(c.get(Calendar.MONTH) + 1);
        String day_n = DataHelper.convertIntTo2CharsString(c.get(Calendar.DAY_OF_MONTH));

        String date_str_n = year_n + "-" + month_n + "-" + day_n;



        Object r_p = db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str_p);
        // INVISIBLE rather than GONE keeps the arrow's space, so the header does not shift when an
        // arrow disappears.
        previous_layout.setVisibility((r_p == null? RelativeLayout.INVISIBLE: RelativeLayout.VISIBLE));

        Object r_n = db_helper.getDataFromDate(CyrelioApp.DB_TABLE_ENTRIES, date_str_n);
        next_layout.setVisibility((r_n == null? RelativeLayout.INVISIBLE: RelativeLayout.VISIBLE));
    }

}
