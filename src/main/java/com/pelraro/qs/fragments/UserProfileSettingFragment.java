/*
 * Lets the signed-in user edit nickname, gender and avatar, starting from the values held in the
 * global user store. Each edit path sets one of the three fields nickName, gender or profileUrl
 * and then calls setUserProfile, which always submits all three together. An avatar first comes
 * from the camera or gallery, is decoded, scaled, rotated and written to one reused temp file,
 * then uploaded so that the returned location becomes profileUrl. On success the new UserData goes
 * to the user store as a set_user action, and the onSetUser listener copies the store back into
 * the fields and views, while one shared loading dialog covers each request.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.FileData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.BitmapUtils;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.social.core.Gender;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserProfileSettingFragment extends BaseFragment {
    private static final String TAG = "UserProfileSetting";
    /**
     * Created lazily by getTempFile and then reused for the camera's output, the gallery request
     * and the compressed upload, so every avatar attempt in this instance writes to the same file.
     */
    private File tempFile;
    private CircleImageView headImage;
    private TextView textNickname;
    private TextView sexText;
    /**
     * These three initializers read the store when the fragment is constructed; onCreate reads it
     * again only when arguments are set, and only there is a null gender replaced by NA.
     */
    private String gender = FluxGlobal.getInstance().userStore.getData().gender;
    private String profileUrl = FluxGlobal.getInstance().userStore.getData().profile_img;
    private String nickName = FluxGlobal.getInstance().userStore.getData().display_name;
    private LoadingDialog loadingDialog;
    /**
     * Output slot for getTagString, which stores the trimmed nickname here instead of returning
     * it.
     */
    private String customTagString = "";
    /**
     * Counted in GBK-encoded bytes, not characters: an ASCII letter takes one byte and a Chinese
     * character two, so 20 allows 20 Latin letters or 10 Chinese characters.
     */
    private static final int NICKNAME_MAX_LENGTH = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            UserData data = FluxGlobal.getInstance().userStore.getData();
            gender = data.gender;
            if(gender == null) gender = Gender.NA.toString();
            profileUrl = data.profile_img;
            nickName = data.display_name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView!");
        View rootLayout = inflater.inflate(R.layout.user_profile_setting, container, false);
        View head_item = rootLayout.findViewById(R.id.user_profile_setting_avatar);
        headImage = (CircleImageView) rootLayout.findViewById(R.id.user_profile_setting_head_image);
        View setting_item_1 = rootLayout.findViewById(R.id.user_profile_setting_item_1);
        textNickname = (TextView) setting_item_1.findViewById(R.id.user_profile_setting_item_text);
        /*
        set user gender
         */
        View setting_item_2 = rootLayout.findViewById(R.id.user_profile_setting_item_2);
        TextView setting_category_2 = (TextView) setting_item_2.findViewById(R.id.user_profile_setting_item_category);
        sexText = (TextView) setting_item_2.findViewById(R.id.user_profile_setting_item_text);
        setting_category_2.setText(mContext.getResources().getString(R.string.title_sex));
        // A null gender still gets a label, because getSexTextResources calls equals on the
        // constants rather than on gender.
        sexText.setText(getSexTextResources());

        ImageLoaderUtils.displayImage(profileUrl, headImage, R.mipmap.user_head_default);
        textNickname.setText(nickName);
        setting_item_1.setOnClickListener(this);
        setting_item_2.setOnClickListener(this);
        head_item.setOnClickListener(this);

        getActivity().setTitle(R.string.title_profile_settings);
        // Starts listening for set_user so the views refresh after a successful save;
        // removeFluxEvents in onDestroy undoes this.
        addFluxEvents();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        removeFluxEvents();
        Log.d(TAG, "onDestroy  removeFluxEvents");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button only forwards its id to the host listener, and only when one is
            // attached.
            case R.id.title_btn_back:
                if (mListener != null) {
                    mListener.onButtonClick(v.getId(), 0);
                }
                break;
            case R.id.user_profile_setting_avatar:
                // Tag 0 makes showSelectDialog treat the chosen item as an avatar source; tag 1
                // below makes it a gender choice.
                showSelectDialog(R.array.avatar_select, 0);
                TrackingManager.getInstance().trackAction(Screen.ProfileEdit, Action.Click, Label.ButtonHeadImage);
                break;
            case R.id.user_profile_setting_item_1:
                changeNickName();
                TrackingManager.getInstance().trackAction(Screen.ProfileEdit, Action.Click, Label.ButtonNickname);
                break;
            case R.id.user_profile_setting_item_2:
                showSelectDialog(R.array.user_sex, 1);
                TrackingManager.getInstance().trackAction(Screen.ProfileEdit, Action.Click, Label.ButtonGender);
                break;
        }
    }

    /**
     * Builds the file only once, in the public Pictures directory with a timestamped name, so
     * later calls return the same path even after the clock moves on.
     */
    private File getTempFile() {
        if (tempFile == null) {
            tempFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),
                    getPhotoFileName());
        }
        Log.d(TAG, "tempFile = " + tempFile.getAbsolutePath());
        return tempFile;
    }

    private void changeNickName() {
        String title = mContext.getResources().getString(R.string.title_username);
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_layout, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.dialog_input);
        edtInput.setSingleLine();
        edtInput.setText(textNickname.getText().toString());
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxLenth = NICKNAME_MAX_LENGTH;
                // The check uses the GBK byte count: 11 Chinese characters are 22 bytes, so the
                // text is cut back to 10 characters (20 bytes). The setText call below fires this
                // watcher again, but the trimmed text fits, so the branch does not repeat.
                if (s.length() > 0 && s.toString().getBytes(Charset.forName("GBK")).length > maxLenth) {
                    CommonUtils.showToast(mContext, R.string.setting_nickname_length_err, 1);
                    int selEndIndex = Selection.getSelectionEnd(s);
                    getTagString(s.toString());
                    edtInput.setText(customTagString);
                    Editable text = edtInput.getText();
                    int newLen = text.length();
                    // Clamps the old cursor end to the shorter text so setSelection gets an index
                    // inside it.
                    if(selEndIndex > newLen) {
                        selEndIndex = text.length();
                    }
                    Selection.setSelection(text, selEndIndex);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setPositiveButton(mContext.getResources().getString(R.string.action_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty name is rejected with a toast and nothing is sent.
                        if (edtInput.getText().length() > 0) {
                            // Only nickName changes here; the label keeps the old name until
                            // onSetUser runs, which lets the failure path restore nickName from
                            // it.
                            nickName = edtInput.getText().toString();
                            showLoading();
                            setUserProfile();
                        } else {
                            CommonUtils.showToast(mContext, R.string.setting_nickname_empty,
                                    1);
                        }
                    }
                });
        builder.setNegativeButton(mContext.getResources().getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.show();
    }

    // Drops trailing characters until the GBK-encoded nickname fits the byte limit.
    private void getTagString(String tagString) {
        int maxLenth = NICKNAME_MAX_LENGTH;
        // Removes one trailing character per call and recurses until the encoded length is at most
        // 20; 12 Chinese characters (24 bytes) take two calls, ending at 10 characters.
        String resultString = tagString.substring(0, tagString.length() - 1);
        if (resultString.getBytes(Charset.forName("GBK")).length > maxLenth) {
            getTagString(resultString);
        } else {
            customTagString = resultString;
        }
    }

    private void showSelectDialog(int arrayID, final int tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String title;
        // Tag 0 gets the image title; every other tag gets the gender title.
        if (tag == 0) {
            title = mContext.getResources().getString(R.string.title_image_options);
        } else {
            title = mContext.getResources().getString(R.string.title_gender_options);
        }
        builder.setTitle(title);

        builder.setItems(arrayID, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (tag == 0) {
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            takeGallery();
                            break;
                    }
                } else if (tag == 1) {
                    // Item 1 maps to Female and every other item to Male, so the order of the
                    // user_sex array has to match this mapping.
                    gender = which == 1 ? Gender.Female.toString() : Gender.Male.toString();
                    showLoading();
                    setUserProfile();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 101 is the camera request from takePhoto, whose image lands in the temp file; 102 is
            // the gallery request from takeGallery, whose result arrives in the intent.
            switch (requestCode) {
                case 101:
                    handlePhoto(getTempFile().getAbsolutePath());
                    break;
                case 102:
                    if (data != null) {
                        handlePhotoFromAlbum(data);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text and Locale.US keeps the digits ASCII, giving IMG_
        // followed by date and time digits, plus .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date) + ".jpg";
    }

    private void handlePhoto(String filePath) {
        try {
            int degree = BitmapUtils.readPictureDegree(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, so calculateInSampleSize can pick a
            // downsampling factor for a 154 by 154 target before the full decode allocates pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 154, 154);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // The rotation is applied only when readPictureDegree returns a positive degree.
            if (degree > 0) {
                bitmap = BitmapUtils.rotaImageView(degree, bitmap);
            }
            setImageAndUpload(bitmap);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    private void setImageAndUpload(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                bitmap = BitmapUtils.compressImage(bitmap);
            }
            if (bitmap != null) {
                Log.d(TAG, "image size：" + bitmap.getByteCount() / 1024 + "k");
                Log.d(TAG, "image high：" + bitmap.getHeight());
                Log.d(TAG, "image width：" + bitmap.getWidth());
                // Overwrites the shared temp file with the compressed JPEG, so the uploaded file
                // is this re-encoded image even when the source was a gallery file.
                FileOutputStream fos = new FileOutputStream(getTempFile());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                uploadFile(getTempFile().getAbsolutePath());
            }
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    private void handlePhotoFromAlbum(Intent data) {
        // Tries three ways to turn the returned uri into a file path: a MediaStore DATA query on
        // the uri itself, then a lookup by document id, then the uri's raw path.
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String img_path = getPath(uri);
                if (img_path == null) {
                    img_path = getFilePath(uri);
                }
                if (img_path == null) {
                    img_path = uri.getPath();
                }
                if (img_path != null) {
                    handlePhoto(img_path);
                }
            } else {
                // Without a uri, a bitmap may still come back under the data extra; an
                // OutOfMemoryError while reading it is swallowed and nothing is uploaded.
                try {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    if (bitmap != null) {
                        setImageAndUpload(bitmap);
                    }
                } catch (OutOfMemoryError e) {

                }
            }
        }
    }

    /**
     * Returns the DATA column for the uri, or null when the resolver gives no cursor or no row;
     * getColumnIndexOrThrow throws if the column is absent.
     */
    public String getPath(Uri uri) {
        String path = null;
        String[] projection = new String[] {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getApplicationContext().
                getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // On an empty cursor the path stays null, and close still runs.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    public String getFilePath(Uri uri) {
        String filePath = null;
        String wholeID = null;
        try {
            // Document ids exist only from KitKat on; on older versions the id stays null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                wholeID = DocumentsContract.getDocumentId(uri);
            }

            String id = null;
            if(wholeID != null) {
                // A MediaStore document id has the form type:number, and the part after the colon
                // is the row _ID used in the selection below.
                id = wholeID.split(":")[1];
            }

            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = mContext.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        catch(Exception e) {
            // Every failure ends here and the method returns null, letting handlePhotoFromAlbum
            // fall back to uri.getPath.
            e.printStackTrace();
        }
        return filePath;
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size image straight into the temp file, which
        // onActivityResult reads for request 101.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        startActivityForResult(intent, 101);
    }

    private void takeGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // The picked image comes back in the result intent's data, and handlePhotoFromAlbum
        // resolves it from there.
        intent.setDataAndType(Uri.fromFile(getTempFile()), "image/*");
        startActivityForResult(intent, 102);
    }

    private void uploadFile(String filePath){
        if(!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        Log.d(TAG, "uploadFile temp = " + tempFile.toString());
        Log.d(TAG, "uploadFile select = " + filePath);
        File tmpUploadFile = getTempFile();
        // Prefers the temp file and falls back to filePath only when the temp file does not exist
        // on disk.
        if(!tmpUploadFile.exists()) {
            Log.d(TAG, "use new path");
            if(filePath != null) {
                 tmpUploadFile = new File(filePath);
            }
        }
        showLoading();
        APIManager.getInstance().uploadFile(tmpUploadFile,
               new APIResponseTask<>(new APICallback<FileData>(){
                   public void onSuccess(FileData data) {
                       // The uploaded file's Location becomes profileUrl before the profile is
                       // saved, so setUserProfile sends it with the current name and gender; the
                       // loader stays up until that second call finishes.
                       profileUrl = data.Location;
                       Log.d(TAG, "profileUrl=" + data.Location);
                       setUserProfile();
                   }

                   public void onFail(APIException e) {
                       hideLoading();
                       CommonUtils.showToast(mContext, e.getLocalizedMessage() );
                   }
               })
       );
    }

    private void setUserProfile(){
        // Without a network, the loader shown by the caller is dismissed and nothing is sent.
        if(!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        APIManager.getInstance().setUserProfile(
                nickName,
                gender,
                profileUrl,
                new APIResponseTask<>(new APICallback<UserData>(){
                    public void onSuccess(final UserData data){
                        hideLoading();
                        // Once the server returns a display name that is not the default one, the
                        // default-username flag is cleared.
                        if(!CommonUtils.isDefaultUserName(data.display_name)) {
                            PreferencesUtils.setDefaultUsername(getActivity(), false );
                        }
                        // Hands the saved user to the store as set_user; onSetUser, registered
                        // under the same name, refreshes the fields and views from the store.
                        ActionCreators.invoke(FluxGlobal.getInstance().userStore, "set_user", data);
                    }

                    @Override
                    public void onFail(APIException e) {
                        hideLoading();
                        // Rolls nickName back to the label, which still shows the last saved name.
                        nickName = textNickname.getText().toString();
                        CommonUtils.showToast(mContext, e.getLocalizedMessage());
                    }
                })
        );
    }

    private void showLoading() {
        // One dialog is created lazily and reused by every request, so showLoading and hideLoading
        // always act on the same instance.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles each set_user event by copying all three values from the store into the fields, then
     * redrawing the avatar, the name and the gender label.
     */
    private EventListener onSetUser = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetUser");
            gender = FluxGlobal.getInstance().userStore.getData().gender;
            profileUrl = FluxGlobal.getInstance().userStore.getData().profile_img;
            // The nickname is refreshed from display_name, as onCreate and the initializers read it.
            nickName = FluxGlobal.getInstance().userStore.getData().display_name;
            ImageLoaderUtils.displayImage(profileUrl, headImage, R.mipmap.user_head_default);
            textNickname.setText(nickName);

            sexText.setText(getSexTextResources());
        }
    };

    private void addFluxEvents() {
        FluxGlobal.getInstance().userStore.addEventListener("set_user", onSetUser);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().userStore.removeEventListener("set_user", onSetUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.ProfileEdit);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.ProfileEdit);
    }

    private int getSexTextResources() {
        // The Female string gives the female label and the Male string the male label; null or any
        // other value, NA included, gives the NA label.
        return Gender.Female.toString().equals(gender) ? R.string.picker_option_female
                : Gender.Male.toString().equals(gender) ? R.string.picker_option_male : R.string.picker_option_na;
    }
}
