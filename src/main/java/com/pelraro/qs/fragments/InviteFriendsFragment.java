/*
 * Shows which of the device's contacts are members. Once the contacts permission is held, either
 * already or after the request dialog, checkContacts reads every phone number. It keeps only those
 * PhoneUtils recognises as one of its two mobile formats, tagged with the matching area code, and
 * sends them to checkExistWithMobile. The answer is converted to MemberData and listed. The empty
 * view is set only when the scan finds nothing or the server has answered.
 */
package com.pelraro.qs.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.MemberListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.ContactData;
import com.pelraro.qs.data.MemberData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PermissionUtils;
import com.pelraro.qs.utils.PhoneUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts who are members (UserCommonActivity categoryTag 4), to follow in place.
 */
public class InviteFriendsFragment extends BaseFragment {
    /**
     * Request code matched in onRequestPermissionsResult; a result with any other code is ignored.
     */
    private static final int REQUEST_CONTACTS = 5;
    private XListView listView;
    private View emptyView;
    private MemberListAdapter listAdapter;
    private LoadingDialog loadingDialog;

    public static InviteFriendsFragment newInstance() {
        return new InviteFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.my_follows_fans_layout, container, false);
        listView = (XListView) rootLayout.findViewById(R.id.my_follows_fans_list_view);
        // Pull-to-refresh and load-more are both off, since the list comes from one scan and one
        // request.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listAdapter = new MemberListAdapter(mContext);
        listView.setAdapter(listAdapter);

        // Added to the root, which must be a FrameLayout for the cast below. It stays hidden until
        // it is set as the list's empty view.
        emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.list_empty_image)).setImageResource(R.mipmap.follow_fans_no_record);
        ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(R.string.message_no_members);
        emptyView.setVisibility(View.GONE);
        ((FrameLayout) rootLayout).addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getActivity().setTitle(R.string.title_invite_friends);
        // With the permission already held the scan runs now. Otherwise it waits for
        // onRequestPermissionsResult.
        if (PermissionUtils.check(mContext, Manifest.permission.READ_CONTACTS)) {
            checkContacts();
        } else {
            // Uses the fragment's own requestPermissions, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
        return rootLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the first requested permission starts the scan. A denial, or an empty
        // result from an interrupted request, leaves the list with no data and no empty view.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkContacts();
        }
    }

    /**
     * Reads the device's mobile numbers (the projection in PhoneUtils' column order) and asks which
     * of them are members; the area code follows from the number's form.
     */
    private void checkContacts() {
        ArrayList<ContactData> contacts = new ArrayList<ContactData>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(PhoneUtils.PHONES_NUMBER_INDEX);
                // Every non-digit is stripped, so spaces, dashes, brackets and a plus sign are
                // dropped before the format checks. A null number becomes empty instead of
                // throwing.
                phone = phone == null ? "" : phone.replaceAll("[^0-9]", "");
                ContactData contact = new ContactData();
                // The first matching format decides the area code. A number that matches neither
                // is skipped and never sent.
                if (PhoneUtils.isCNMobileNum(phone)) {
                    contact.areaCode = PhoneUtils.AREA_CODE_CN;
                } else if (PhoneUtils.isHKMobileNum(phone)) {
                    contact.areaCode = PhoneUtils.AREA_CODE_HK;
                } else {
                    continue;
                }
                // A contact with several matching numbers yields one entry per number, each with
                // the same contact id.
                contact.id = cursor.getInt(PhoneUtils.PHONES_CONTACT_ID_INDEX);
                contact.name = cursor.getString(PhoneUtils.PHONES_DISPLAY_NAME_INDEX);
                contact.phone = phone;
                contacts.add(contact);
            }
            // Closed once every row is read. A null cursor means no rows, and the empty case below
            // follows.
            cursor.close();
        }
        // With no usable numbers no request is sent, and the empty message shows at once.
        if (contacts.isEmpty()) {
            listView.setEmptyView(emptyView);
            return;
        }
        // The network is checked only after the scan, so an offline device without mobile contacts
        // still gets the empty message.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            return;
        }
        showLoading();
        APIManager.getInstance().checkExistWithMobile(contacts, true, new APIResponseTask<List>(new APICallback<List>() {
            @Override
            public void onSuccess(List result) {
                hideLoading();
                // The answer comes as Gson's plain maps; they carry the member fields.
                Gson gson = new Gson();
                // The JSON round trip turns each map into a MemberData by matching field names.
                // Fields missing from a map keep their defaults.
                List<MemberData> members = gson.fromJson(gson.toJson(result), new TypeToken<List<MemberData>>() {
                }.getType());
                listAdapter.setDataList(members);
                listAdapter.notifyDataSetChanged();
                // Set after the data, so the empty message shows only when the answer holds no
                // members.
                listView.setEmptyView(emptyView);
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
    }

    @Override
    public void refreshToTop() {
        // Scrolls back to the first row without scanning again.
        listView.setSelection(0);
    }

    private void showLoading() {
        // The dialog is made on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog was ever made.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.FriendInvitationContact);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.FriendInvitationContact);
    }
}
