package com.belrovio.hotel.view;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.belrovio.hotel.R;
import com.belrovio.hotel.activity.TabActivity;
import com.belrovio.hotel.utils.SharedPreferencesUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PersonalFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate; renaming one without the other leaves
     * mRoom and mGuestName null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the arguments and only read in onCreateView; both stay null when the
     * fragment has no arguments bundle.
     */
    private String mRoom;
    private String mGuestName;
    /**
     * Last resolved avatar location: read from the "settings" store in onCreateView, overwritten
     * in onActivityResult, and loaded by setAvatar in whatever state it is.
     */
    private String mAvatarImagePath = null;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed drops every event outside that
     * window.
     */
    private OnFragmentInteractionListener mListener;

    private TextView mAboutTV, mUpdateTV, mWiFiTextView, mRegStatusTV;
    private ImageView mAboutIV, mUpdateIV, mWiFiImageView;
    private ImageView mBlurImageView, mAvatarImageView;
    private View mView;
    private TabActivity mParent;

    public PersonalFragment() {
        // Required empty public constructor
    }

    /**
     * The room number and the guest's name are passed through arguments so onCreate can read them
     * again after the fragment is recreated.
     */
    public static PersonalFragment newInstance(String room, String guestName) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, room);
        args.putString(ARG_PARAM2, guestName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoom = getArguments().getString(ARG_PARAM1);
            mGuestName = getArguments().getString(ARG_PARAM2);
        }
        // The host must be a TabActivity; any other activity makes this cast throw
        // ClassCastException.
        mParent = (TabActivity) getActivity();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so the status view exists here; every resume resets
        // the status to the online text in green and removes any color filter from the avatar.
        mRegStatusTV.setText(R.string.fragment_personal_online);
        mAvatarImageView.setColorFilter(null);
        mRegStatusTV.setTextColor(Color.GREEN);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_personal, container, false);
        mBlurImageView = mView.findViewById(R.id.h_back);
        mAvatarImageView = mView.findViewById(R.id.h_head);
        mAboutTV = mView.findViewById(R.id.about_tv);
        mUpdateTV = mView.findViewById(R.id.update_tv);
        mWiFiImageView = mView.findViewById(R.id.wifi_iv);
        mWiFiTextView = mView.findViewById(R.id.wifi_title);
        mAboutIV = mView.findViewById(R.id.about_arrow);
        mUpdateIV = mView.findViewById(R.id.update_arrow);
        mRegStatusTV = mView.findViewById(R.id.reg_status);
        TextView roomTV = mView.findViewById(R.id.room);
        TextView usernameTV = mView.findViewById(R.id.username);
        roomTV.setText(mRoom);
        usernameTV.setText(mGuestName);

        SharedPreferencesUtils settings = new SharedPreferencesUtils(getContext(), "settings");
        mAvatarImagePath = settings.getString("AVATAR");

        // With no saved path, the bundled avatar gets the same two transformations that setAvatar
        // applies to a stored path.
        if (mAvatarImagePath == null || mAvatarImagePath.equals("")) {
            Glide.with(this)
                    .load(R.mipmap.avatar)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                    .into(mBlurImageView);
            Glide.with(this)
                    .load(R.mipmap.avatar)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(mAvatarImageView);
        } else {
            setAvatar();
        }
        // initEvent looks views up through mView, so it must run after the inflation above.
        initEvent();
        return mView;
    }

    void initEvent() {
        // h_head is the same view as mAvatarImageView; for each row, the title and the arrow are
        // routed to one shared case in onClick.
        mView.findViewById(R.id.h_head).setOnClickListener(this::onClick);
        mView.findViewById(R.id.about_arrow).setOnClickListener(this::onClick);
        mView.findViewById(R.id.update_arrow).setOnClickListener(this::onClick);
        mView.findViewById(R.id.wifi_arrow).setOnClickListener(this::onClick);
        mView.findViewById(R.id.logout_arrow).setOnClickListener(this::onClick);
        mView.findViewById(R.id.exit_arrow).setOnClickListener(this::onClick);
        mView.findViewById(R.id.update_title).setOnClickListener(this::onClick);
        mView.findViewById(R.id.about_title).setOnClickListener(this::onClick);
        mView.findViewById(R.id.logout_title).setOnClickListener(this::onClick);
        mView.findViewById(R.id.exit_title).setOnClickListener(this::onClick);
        mView.findViewById(R.id.wifi_title).setOnClickListener(this::onClick);
        mView.findViewById(R.id.reg_status).setOnClickListener(this::onClick);
        mView.findViewById(R.id.billIB).setOnClickListener(this::onClick);
        mView.findViewById(R.id.checkoutIB).setOnClickListener(this::onClick);
        mView.findViewById(R.id.msgIB).setOnClickListener(this::onClick);
        mView.findViewById(R.id.awuIB).setOnClickListener(this::onClick);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_head:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 must match case 100 in onActivityResult, or the picked image is
                // ignored.
                startActivityForResult(intent, 100);
                break;
            case R.id.about_arrow:
            case R.id.about_title:
                showAbout();
                break;
            case R.id.update_title:
            case R.id.update_arrow:
                showUpdate();
                break;
            case R.id.wifi_title:
            case R.id.wifi_arrow:
                onButtonPressed(Uri.parse("App://HoTel/WIFI_MATCH"));
                break;
            case R.id.logout_title:
            case R.id.logout_arrow:
                onButtonPressed(Uri.parse("App://HoTel/LOGOFF"));
                break;
            case R.id.exit_title:
            case R.id.exit_arrow:
                onButtonPressed(Uri.parse("App://HoTel/EXIT"));
                break;
            case R.id.reg_status:
                // Only the offline text triggers registration; while the status shows the online
                // text set in onResume, a tap does nothing.
                if (mRegStatusTV.getText().equals(getText(R.string.fragment_personal_offline)))
                    onButtonPressed(Uri.parse("App://HoTel/SIP_REG"));
                break;
            case R.id.msgIB:
                onButtonPressed(Uri.parse("App://HoTel/MSG"));
                break;
            case R.id.awuIB:
                onButtonPressed(Uri.parse("App://HoTel/AWU"));
                break;
            case R.id.billIB:
                onButtonPressed(Uri.parse("App://HoTel/BILL_QUERY"));
                // Besides reporting BILL_QUERY to the host, the tap also shows a toast locally.
                Toast.makeText(getContext(), "请到酒店前台核查账单", Toast.LENGTH_LONG).show();
                break;
            case R.id.checkoutIB:
                // Checkout reports nothing to the host; it only shows a snackbar whose action
                // shows the same toast as the bill button.
                Snackbar.make(view, "请在5-10分钟后到前台交回房卡即可", Snackbar.LENGTH_LONG)
                        .setAction("查看账单", v -> Toast.makeText(getContext(), "请到酒店前台核查账单", Toast.LENGTH_LONG).show()).show();
                break;
        }
    }

    public void showAbout() {
        // Any state other than GONE counts as shown, so an INVISIBLE text is hidden on the next
        // tap and the arrow flips back to right.
        if (mAboutTV.getVisibility() == View.GONE) {
            mAboutTV.setVisibility(View.VISIBLE);
            mAboutIV.setImageResource(R.mipmap.down);
        } else {
            mAboutTV.setVisibility(View.GONE);
            mAboutIV.setImageResource(R.mipmap.right);
        }
    }

    public void showUpdate() {
        // Same toggle as showAbout, applied to the update row.
        if (mUpdateTV.getVisibility() == View.GONE) {
            mUpdateTV.setVisibility(View.VISIBLE);
            mUpdateIV.setImageResource(R.mipmap.down);
        } else {
            mUpdateTV.setVisibility(View.GONE);
            mUpdateIV.setImageResource(R.mipmap.right);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the stored avatar and the images untouched.
        if (resultCode != Activity.RESULT_OK) return;
        // Only the picker's code 100 is handled; any other code goes straight to super.
        switch (requestCode) {
            case 100:
                Uri uri = data.getData();
                // ContentProviders
                if (DocumentsContract.isDocumentUri(getContext(), uri)) {
                    // 如果是document类型
                    String documentId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // MediaProvider
                        String id = documentId.split(":")[1];
                        mAvatarImagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // DownLoadsProvider: a numeric id, "raw:" and the file's path, or "msf:" and
                        // a media store id
                        if (documentId.startsWith("raw:")) {
                            // A raw id such as "raw:/storage/emulated/0/Download/a.jpg" loses its
                            // four-character prefix and is used directly as the file path.
                            mAvatarImagePath = documentId.substring(4);
                        } else if (documentId.startsWith("msf:")) {
                            // For "msf:57" the id 57 is looked up in the external files table
                            // instead of the images table.
                            mAvatarImagePath = getImagePath(MediaStore.Files.getContentUri("external"), "_id=" + documentId.split(":")[1]);
                        } else {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                            mAvatarImagePath = getImagePath(contentUri, null);
                        }
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // 其他形式，普通方法
                    mAvatarImagePath = getImagePath(uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    // A file-scheme URI already carries the path, so no query is needed.
                    mAvatarImagePath = uri.getPath();
                }
                // If no branch above matched, mAvatarImagePath still holds its previous value, and
                // that value is saved and reloaded. A null result from getImagePath is not stored
                // (putValues skips null), so the saved AVATAR stays as it was.
                SharedPreferencesUtils settings = new SharedPreferencesUtils(getContext(), "settings");
                settings.putValues(new SharedPreferencesUtils.ContentValue("AVATAR", mAvatarImagePath));
                // Both images are reloaded from mAvatarImagePath, whether it was just resolved or
                // kept from before.
                setAvatar();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getImagePath(Uri uri, String selection) {
        // 通过Uri和selection来获取真实的图片路径，从相册获取图片时要用
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            // getColumnIndex returns -1 when DATA is absent, which the check below treats as no
            // path.
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                // Only the first row's DATA column is read. A null cursor, a result without that
                // column or an empty result makes this method return null.
                path = cursor.getString(column);
            }
            // The cursor is closed whether or not a row was read, but only when the query returned
            // one.
            cursor.close();
        }
        return path;
    }

    private void setAvatar() {
        // Both loads use the same path: a radius-25 blur for the backdrop and a circle crop for
        // the avatar.
        Glide.with(this)
                .load(mAvatarImagePath)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                .into(mBlurImageView);
        Glide.with(this)
                .load(mAvatarImagePath)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(mAvatarImageView);
    }

    public void onButtonPressed(Uri uri) {
        // Events are only forwarded while a listener is attached; otherwise the URI is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, not later on the
        // first tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed no longer reaches the old host.
        mListener = null;
    }

    /**
     * Single host callback. The URI path names the action: WIFI_MATCH, LOGOFF, EXIT, SIP_REG, MSG,
     * AWU or BILL_QUERY.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
