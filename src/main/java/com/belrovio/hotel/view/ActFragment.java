package com.belrovio.hotel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrovio.hotel.R;
import com.belrovio.hotel.adapter.ActRecyclerViewAdapter;
import com.belrovio.hotel.model.Act;
import com.belrovio.hotel.utils.LanguageUtil;
import com.belrovio.hotel.utils.SharedPreferencesUtils;
import com.belrovio.hotel.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActFragment extends Fragment {
    private FloatingActionButton fab;
    /**
     * Nothing shown changes this from 1, so the list always gets a single-column
     * LinearLayoutManager.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach. It is the only path by which call requests leave
     * this fragment.
     */
    private OnFragmentInteractionListener mListener;

    private ActRecyclerViewAdapter mActRecyclerViewAdapter; //adapter for act_list
    /**
     * The adapter holds this same list object, so any add must be followed by notifyDataSetChanged
     * before the row appears.
     */
    public List<Act> acts = new ArrayList<>(); //acts data
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ActFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeding here rather than in onCreateView adds the samples once per fragment instance,
        // even if the view is rebuilt. getContext is already available because onAttach has run.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_act_list, container, false);

        // Set the adapter view
        if (view != null) {
            Context context = view.getContext();
            RecyclerView recyclerView = view.findViewById(R.id.act_list);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            mActRecyclerViewAdapter = new ActRecyclerViewAdapter(acts);
            // The click callback hands over the tapped Act, which is shown in a dialog.
            mActRecyclerViewAdapter.setOnItemClickListener(i -> showActDetail(i));
            recyclerView.setAdapter(mActRecyclerViewAdapter);

            //Init `Add Activity` button
            fab = view.findViewById(R.id.act_float);
            // The method reference fits View.OnClickListener because newAct takes a single View.
            fab.setOnClickListener(this::newAct);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host without the listener throws before any dialog can
        // need mListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**===============================
     * My defined fuctions start here
     * ===============================
     */
    // Init some test data to acts data
    private void initData() {

        // The stored LANGUAGE setting picks the sample set. Any value other than "EN", or none,
        // gives the Chinese set.
        if(LanguageUtil.getLanguage(getContext()).equals(Locale.ENGLISH)) {
            // Every sample passes today's date from getCurTime for both date arguments. The dates
            // therefore reflect the day the fragment was created, not fixed values.
            acts.add(new Act("Hiking", Act.TYPE.SPORT, "Hotel", "Unlimited", getCurTime(), getCurTime(), false, "", "0"));
            acts.add(new Act("Tasted", Act.TYPE.FOOD, "Guest", "1 Person", getCurTime(), getCurTime(), false, "", "8099"));
            acts.add(new Act("Movie", Act.TYPE.LEISURE, "Guest", "1 Person", getCurTime(), getCurTime(), false, "", "8010"));
            acts.add(new Act("Movie", Act.TYPE.LEISURE, "Guest", "3 People", getCurTime(), getCurTime(), false, "", "8005"));
            acts.add(new Act("Trip", Act.TYPE.TRAVEL, "Guest", "5 People", getCurTime(), getCurTime(), false, "", "8006"));
            acts.add(new Act("Music", Act.TYPE.MUSIC, "Nearby", "Unlimited", getCurTime(), getCurTime(), false, "", "13900000000"));
        }
        else
        {
            // These names put a space between the two characters. That is the same form the add
            // dialog produces for two-character Chinese names.
            acts.add(new Act("徒 步", Act.TYPE.SPORT, "酒店", "不限", getCurTime(), getCurTime(), false, "", "0"));
            acts.add(new Act("美 食", Act.TYPE.FOOD, "住客", "1人", getCurTime(), getCurTime(), false, "", "8099"));
            acts.add(new Act("电 影", Act.TYPE.LEISURE, "住客", "1人", getCurTime(), getCurTime(), false, "", "8010"));
            acts.add(new Act("电 影", Act.TYPE.LEISURE, "住客", "3人", getCurTime(), getCurTime(), false, "", "8005"));
            acts.add(new Act("出 游", Act.TYPE.TRAVEL, "住客", "5人", getCurTime(), getCurTime(), false, "", "8006"));
            acts.add(new Act("音 乐", Act.TYPE.MUSIC, "周边", "不限", getCurTime(), getCurTime(), false, "", "13900000000"));
        }
    }

    private String getCurTime() {
        // A new formatter is made on each call, and the pattern gives a zero-padded year-month-day
        // string of ten characters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis())); //Get current date
    }

    /**
     * Reads the name, attendees and details fields only when OK is pressed. AlertDialog closes
     * after any button click, so after an invalid-name toast the user must reopen the dialog to
     * try again.
     */
    public void newAct(View v) {
        //My dialog layout
        View addAct = getLayoutInflater().inflate(R.layout.dlg_add_act, null);
        AlertDialog.Builder addActDialog = new AlertDialog.Builder(getContext());
        addActDialog.setView(addAct);
        addActDialog.setTitle(getString(R.string.add_act_prompt));
        //+++++Operations of views in dialog
        //Edittext for name of new act
        EditText actName = addAct.findViewById(R.id.editTextActName);
        //Edittext for attendees for new act
        EditText attendees = addAct.findViewById(R.id.editTextActAttendees);
        //Edittext for issue time of new act
        EditText issueTime = addAct.findViewById(R.id.editTextActDays);
        //Edittext for details of new act
        EditText actDetail = addAct.findViewById(R.id.editTextActDetails);

        //+++++addActDialog buttons
        addActDialog.setCancelable(false); //dialog could not be canceled by click other area

        addActDialog.setPositiveButton(getText(R.string.dlg_ok), (d, w) -> {
            //+++++add new act and refresh dataview after clicking "ok" button
            String tName = actName.getText().toString().trim();
            // Attendees text is trimmed here for the non-Chinese branch only; the two-character
            // branch reads the field again untrimmed.
            String tAttendees = attendees.getText().toString().trim();

            String tActDetail = actDetail.getText().toString().trim();

            // A name of only spaces trims to empty and is rejected here.
            if(tName.length() == 0) {
                Toast.makeText(getContext(), "无效的活动名称, Invalid Name", Toast.LENGTH_LONG).show();
            }
            else if(TextUtil.isTwoChineseChars(tName)){
                // Inserts a space at index 1 of the field's Editable, so "徒步" is stored as "徒 步".
                // The attendees text is stored without a prefix. The last argument is the USERNAME
                // setting, which is null if none is stored.
                acts.add(new Act(actName.getText().insert(1, " ").toString(),
                        Act.TYPE.MUSIC, "住客", "" + attendees.getText().toString(),
                        getCurTime(), getCurTime(), false, tActDetail, new SharedPreferencesUtils(getContext(),"settings").getString("USERNAME")));
                mActRecyclerViewAdapter.notifyDataSetChanged(); //refresh recyclerview
            }
            else if(!TextUtil.isChinese(tName.charAt(0)))
            {
                // Example: name "Yoga" with empty attendees becomes host "Guest" and attendees
                // "Attendees:Unlimited". Typing "3" gives "Attendees:3".
                acts.add(new Act(tName,
                        Act.TYPE.MUSIC, "Guest", "Attendees:" + (tAttendees.equals("") ? "Unlimited" : tAttendees),
                        getCurTime(), getCurTime(), false, tActDetail, new SharedPreferencesUtils(getContext(),"settings").getString("USERNAME")));
                mActRecyclerViewAdapter.notifyDataSetChanged(); //refresh recyclerview
            }
            else {
                // Reached when the first character is Chinese but TextUtil.isTwoChineseChars
                // rejected the name, for example a three-character Chinese name.
                Toast.makeText(getContext(), "无效的活动名称,Invalid Name", Toast.LENGTH_LONG).show();
            }
        });
        addActDialog.setNegativeButton(getText(R.string.dlg_cancel), (d, w) -> {
            // cancel closes the dialog without touching acts.
            d.cancel();
        });

        addActDialog.create().show();
    }


    /**
     * Fills the dialog's fields from the Act. Nothing reads them back, so edits typed here are not
     * saved.
     */
    public void showActDetail(Act act)
    {
        View actDetail = LayoutInflater.from(getContext()).inflate(R.layout.dlg_act_details, null);

        AlertDialog.Builder showDetailDialog = new AlertDialog.Builder(getContext());
        showDetailDialog.setView(actDetail);
        // The title is the localized prefix, a space, then the act name.
        showDetailDialog.setTitle(getString(R.string.dlg_act_title) + " " + act.getName());

        EditText actName = actDetail.findViewById(R.id.act_detail_name);
        EditText attendees = actDetail.findViewById(R.id.act_detail_attendees);
        EditText publisher = actDetail.findViewById(R.id.act_detail_host);
        EditText issueTime = actDetail.findViewById(R.id.act_detail_issue);
        EditText dateOfEnd = actDetail.findViewById(R.id.act_detail_end);
        EditText details = actDetail.findViewById(R.id.act_detail_details);
        EditText contact = actDetail.findViewById(R.id.act_detail_contact);

        actName.setText(act.getName());
        attendees.setText(act.getAttendees());
        publisher.setText(act.getHost());
        issueTime.setText(act.getStartTime());
        dateOfEnd.setText(act.getEndTime());
        details.setText(act.getDetails());
        contact.setText(act.getContact());

        showDetailDialog.setCancelable(false);
        showDetailDialog.setPositiveButton(getContext().getText(R.string.dlg_act_call), (d, w) -> {
            // contacts longer than an extension get the outside-line prefix "9"
            Uri uri = Uri.parse("App://HoTel/CALL?number=" + (act.getContact().length()>5 ? "9" : "") + act.getContact());
            // Contact "8099" has four characters, so it yields number=8099. "13900000000" has
            // eleven, so it yields number=913900000000. The host activity decides what the URI
            // does.
            mListener.onFragmentInteraction(uri);
        });
        showDetailDialog.setNegativeButton(getContext().getText(R.string.dlg_cancel), (d, w) -> {
            d.cancel();
        });
        showDetailDialog.create().show();
    }


}
