/*
 * Runs the screen for writing a new post: photos in a four-slot grid, body text, up to three tags
 * through the tag picker, an optional point of interest and two share toggles. The photo list
 * itself lives on the host CreatePostActivity as postImages, and this fragment, its grid adapter
 * and the photo preview screen all read and change that shared list. Publishing validates the
 * input, then resizes and uploads the photos one at a time. Each BitmapWorkerTask result arriving
 * in onBitmapFileResult starts the next upload, and the post is finally sent with the uploaded
 * locations. Tags picked on another screen come back as QSBusEvent messages on the default
 * EventBus.
 */
package com.pelraro.qs.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.HomeActivity;
import com.pelraro.qs.activity.PoiTagSelectionActivity;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.CreatePostFromSource;
import com.pelraro.qs.core.ErrorReportManager;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.FileData;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.flux.Events.bus.PostSuccessCommand;
import com.pelraro.qs.flux.Events.bus.PostTagTransferCommand;
import com.pelraro.qs.flux.Events.bus.QSBusEvent;
import com.pelraro.qs.flux.Events.bus.QSCommand;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.location.SelectedCityModel;
import com.pelraro.qs.utils.BitmapWorkerInterface;
import com.pelraro.qs.utils.BitmapWorkerTask;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.FileUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PermissionUtils;
import com.pelraro.qs.utils.SelectImageUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.ConfirmDialog;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.biz.PostTagRelativeLayout;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;
import com.pelraro.sdk.utils.BitmapUtils;
import com.pelraro.sdk.utils.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreatePostFragment extends BaseFragment implements BitmapWorkerInterface {

    public static final String TAG = "CreatePostFragment";
    public static final String CREATE_POST_DATA = "CreatePostData";
    private static final String DEFAULT_POI_ID = "55d9902de4b0e862046a0401";
    /**
     * Limit on the body length, counted without space characters by getValidTextCount. It is
     * enforced while typing and checked again on publish.
     */
    private static final int MAX_CONTENT_COUNT = 5000;

    /**
     * Local paths of the picked photos. onCreate fills it from the arguments, request 104 replaces
     * it, and handleImage turns it into the activity's postImages in the same order, so one index
     * addresses both lists.
     */
    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();
    /**
     * Index into postImages and tmpImages of the photo currently being resized and uploaded. It
     * also counts finished uploads, so reaching tmpImages.size() means every photo is on the
     * server.
     */
    private int uploadedImageCount = 0;

    @Bind(R.id.upload_image_grid_view)
    GridView postImageGridView;
    @Bind(R.id.create_post_content_text)
    EditText postContentEditText;
    @Bind(R.id.create_post_tags)
    TextView postTagsHint;
    @Bind(R.id.create_post_tag_text)
    TextView postTagsText;
    @Bind(R.id.upload_image_text)
    TextView postImageText;
    @Bind(R.id.create_post_add_tags_layout)
    RelativeLayout postAddTagsLayout;
    @Bind(R.id.create_post_poi_text)
    TextView postPoiText;
    @Bind(R.id.create_post_poi_tag)
    TextView postPoiTag;
    @Bind(R.id.create_post_add_poi_layout)
    RelativeLayout postAddPoiLayout;
    @Bind(R.id.create_post_action)
    Button publishBtn;
    @Bind(R.id.create_post_publish_image_layout)
    RelativeLayout postPublishLayout;
    @Bind(R.id.create_post_tags_text_layout)
    FlexboxLayout tagsTextLayout;

    /**
     * Set to the activity's postImages at publish time; uploadImage reads the local path of each
     * photo from it.
     */
    private List<ImageData> postImages = new ArrayList<>();
    /**
     * Fresh copies of the photos, made for each publish. A successful upload overwrites a copy's
     * path with the returned location, so the activity's list keeps the local paths while the
     * copies are what createPost sends.
     */
    private List<ImageData> tmpImages = new ArrayList<>();
    private PostImageGridAdapter adapter;
    /**
     * Resized temporary files created during a publish. The first one also supplies the share
     * thumbnail. clearResizedImages deletes them and nulls the list, which is why createPost
     * recreates it.
     */
    private List<File> resizedFiles = new ArrayList<>();

    /**
     * Chooses how a successful post leaves this screen; it is set through addFromSource.
     */
    private CreatePostFromSource mFromSource = CreatePostFromSource.Unknown;
    /**
     * Share toggles. As fields they outlive a recreated view, so onCreateView reapplies their
     * icons.
     */
    private boolean isShareToWX, isShareToWB;
    private CircleImageView shareToWBImage, shareToWXImage;
    private List<String> postTags = new ArrayList<>();
    private LoadingDialog loadingDialog;

    /**
     * True from the start of a publish until hideLoading, so further taps on the publish button
     * are ignored in between.
     */
    private boolean isCreatingPost = false;
    private boolean isPostSucceed;

    /**
     * Thumbnail decoded from the first resized file when a share is requested.
     */
    private Bitmap indexBitmap = null;

    private PostTagRelativeLayout tagText_1, tagText_2, tagText_3, addTagButton;
    /**
     * The three reusable tag chips in display order. invalidatePostTagLayout uses tag index i to
     * pick chip i, so postTags must hold at most three entries.
     */
    private List<PostTagRelativeLayout> mTagTextViewList;

    private ConfirmDialog mMaxTagsDialog, mDeleteConfirmDialog;
    private OnTagDeleteListener mOnTagDeleteListener;

    /**
     * Takes the photo paths passed by newInstance and replaces a null list with an empty one, so
     * later code can call size() on it. Without arguments, the field's initial empty list stays.
     * Registration on the bus lasts until onDestroy, not onPause, so a tag chosen while the tag
     * picker activity covers this screen is still delivered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedPhotoPaths = getArguments().getStringArrayList("postImages");
            if (selectedPhotoPaths == null) {
                selectedPhotoPaths = new ArrayList<String>();
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the paths under the same "postImages" key that onCreate reads. A null list is stored
     * as given and becomes an empty list in onCreate.
     */
    public static CreatePostFragment newInstance(ArrayList<String> photoPaths) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("postImages", photoPaths);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the fragment so the call can be chained after newInstance. The value is read only
     * after a post succeeds.
     */
    public CreatePostFragment addFromSource(CreatePostFromSource fromSource) {
        mFromSource = fromSource;
        return this;
    }

    /**
     * Adds a tag unless it is null or already present, and returns the fragment for chaining. It
     * does not redraw the chips. The three-tag limit is checked in onPostTagSelectedResult, not
     * here.
     */
    public CreatePostFragment addPostTag(String tag) {
        if (tag != null && !postTags.contains(tag))
            postTags.add(tag);

        return this;
    }

    /**
     * Removes the tag only when present and ignores null. Like addPostTag, it leaves redrawing to
     * the caller.
     */
    public CreatePostFragment removePostTag(String tag) {
        if (tag != null && postTags.contains(tag))
            postTags.remove(tag);

        return this;
    }

    /**
     * Inflates the layout, binds the view fields and wires every control. The order matters:
     * initPostTagLayout must build the chips before invalidatePostTagLayout places them, and
     * handleImage fills the activity's photo list from selectedPhotoPaths before onResume sizes
     * the grid from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Create Post Fragment!");
        // set title
        getActivity().setTitle(R.string.publish_title_message);


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_create_post, container, false);
        // Fills the @Bind fields from rootView; every listener below relies on them being set.
        ButterKnife.bind(this, rootView);


        postImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While fewer than four photos exist, the grid shows one more cell than there are
                // photos, so a position at or past the photo count is the add cell. With 2 photos,
                // position 2 is the add cell and positions 0 and 1 are photos.
                int totalSelectImages = ((CreatePostActivity) getActivity()).postImages.size();
                if (position >= totalSelectImages) {
                    if (totalSelectImages >= 4) {
                        CommonUtils.showToast(mContext, String.format(getString(R.string.message_max_tag_selection), 4));
                    } else {
                        // Record Tracking data
                        TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonAddPhoto);

                        // Picking photos needs storage access. Without it, the permission request
                        // uses code 3, and onRequestPermissionsResult opens the same dialog once
                        // access is granted.
                        if (PermissionUtils.check(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SelectImageUtils.showSelectDialog(mContext, CreatePostFragment.this, selectedPhotoPaths);
                        } else {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    3);
                        }
                    }
                } else {
                    // Record Tracking data
                    TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonAttached);

                    // Tapping a photo opens the preview screen with the whole photo list and the
                    // tapped index. Request 1002 returns the index to delete, which
                    // onActivityResult handles.
                    Intent intent = new Intent(mContext, PostCommonActivity.class);
                    intent.putExtra("category", 0);
                    intent.putExtra("selectIndex", position);
                    intent.putExtra("fromCreatePost", true);
                    intent.putParcelableArrayListExtra("postImages", (ArrayList<? extends Parcelable>) ((CreatePostActivity) getActivity()).postImages);
                    startActivityForResult(intent, 1002);
                    getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
                }

            }
        });


        // This area is shown only when no photo is selected. This dialog call passes no current
        // paths, unlike the add cell.
        postPublishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectImageUtils.showSelectDialog(mContext, CreatePostFragment.this);
            }
        });

        postContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 5003 non-space characters exceed the limit, so the text is cut to its
                // first 5000 characters. setText fires this watcher again, but the cut text counts
                // at most 5000, so the second pass does nothing.
                int textCount = getValidTextCount(editable.toString());
                if (textCount > MAX_CONTENT_COUNT) {
                    CommonUtils.showToast(mContext, String.format(mContext.getResources().getString(R.string.message_too_much_characters), MAX_CONTENT_COUNT));
                    // The cursor position is read before setText replaces the content, so it can
                    // be restored afterwards.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String tempString = editable.toString();
                    String newStr = tempString.substring(0, MAX_CONTENT_COUNT);
                    postContentEditText.setText(newStr);

                    // keep the cursor within the truncated text
                    Editable newEditable = postContentEditText.getText();
                    int newLen = newEditable.length();
                    // For example, a cursor at 5003 against a new length of 5000 is moved to 5000.
                    if (selEndIndex > newLen) {
                        selEndIndex = newEditable.length();
                    }
                    Selection.setSelection(newEditable, selEndIndex);
                }

            }
        });

        postContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Record Tracking data
                    TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.OnFocus, Label.TextContent);
                }
            }
        });

        postAddTagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select tag
                gotoTagSelect();
            }
        });

        // Point-of-interest selection is handed to the host activity's POI_SELECTION fragment. Its
        // result is read from the activity's selectedPoi.
        postAddPoiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Record Tracking data
                TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonAddPoi);

                ((CreatePostActivity) getActivity()).switchToFragment(CreatePostActivity.CreatePostFragments.POI_SELECTION);
            }
        });

        // The POI row is offered only when the selected city type is GZ.
        postAddPoiLayout.setVisibility(SelectedCityModel.getInstance().getSelectedCityType(getActivity()) == SelectedCityModel.SelectedCityType.GZ ? View.VISIBLE : View.GONE);

        initPostTagLayout();

        invalidatePostTagLayout();

        // A POI already chosen on the activity replaces the placeholder text with its name and
        // hides the hint.
        if (((CreatePostActivity) getActivity()).selectedPoi != null) {
            postPoiText.setText(((CreatePostActivity) getActivity()).selectedPoi.name);
            postPoiTag.setVisibility(View.GONE);
        }

        shareToWBImage = (CircleImageView) rootView.findViewById(R.id.create_post_wb);
        shareToWXImage = (CircleImageView) rootView.findViewById(R.id.create_post_wx);

        // Each tap flips the share flag and swaps the icon between its two images. The flag is
        // read only after the post succeeds.
        shareToWBImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShareToWB) {
                    isShareToWB = false;
                    shareToWBImage.setImageResource(R.mipmap.wb_no_focus);
                } else {
                    isShareToWB = true;
                    shareToWBImage.setImageResource(R.mipmap.wb_share_default);
                }

                // Record Tracking data
                TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonWeiboPulish);
            }
        });

        shareToWXImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShareToWX) {
                    isShareToWX = false;
                    shareToWXImage.setImageResource(R.mipmap.wx_no_focus);
                } else {
                    isShareToWX = true;
                    shareToWXImage.setImageResource(R.mipmap.wx_default);
                }

                // Record Tracking data
                TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonWeChatPulish);
            }
        });

        // The flags survive a recreated view, so a flag that is already set is shown again here
        // with its active icon.
        if (isShareToWB)
            shareToWBImage.setImageResource(R.mipmap.wb_share_default);
        if (isShareToWX)
            shareToWXImage.setImageResource(R.mipmap.wx_default);


        // The guard blocks a second publish while one is in flight. createPost sets the flag and
        // hideLoading clears it.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCreatingPost) {

                    // Record Tracking data
                    TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonPublish);

                    createPost();
                }
            }
        });

        ViewTreeObserver vto = postImageGridView.getViewTreeObserver();
        // Runs once after the first layout pass and then unregisters itself.
        // removeOnGlobalLayoutListener exists only from API 16, so older devices use
        // removeGlobalOnLayoutListener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                postImageGridView.getWidth();

                if (Build.VERSION.SDK_INT >= 16) {
                    postImageGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    postImageGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Rebuilds the activity's photo list from selectedPhotoPaths before onResume sizes the
        // grid.
        handleImage();

        // The dialogs are needed only when a tag chip or the add-tag control is tapped, so
        // creating them after the chips are drawn is enough.
        initConfirmDialog();

        return rootView;
    }

    /**
     * Only request code 3, from the add-photo cell, is handled. A grant reopens the picker with
     * the current paths; a denial or an empty result only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Success");
                    SelectImageUtils.showSelectDialog(mContext, this, selectedPhotoPaths);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Fail");
                }
                return;
            }
        }
    }

    /**
     * Chooses between the photo grid and the empty placeholder by the number of selected paths.
     * When paths exist, it builds a new adapter over the activity's postImages each time, so the
     * grid reflects changes made while paused, and the counter reads like "2/4".
     */
    @Override
    public void onResume() {
        super.onResume();

        // Record Tracking data
        TrackingManager.getInstance().trackScreen(Screen.PublicationDetail);

        if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
            postImageGridView.setVisibility(View.VISIBLE);
            postPublishLayout.setVisibility(View.GONE);
            postImageText.setVisibility(View.VISIBLE);

            adapter = new PostImageGridAdapter(mContext, R.layout.cell_create_post_image);
            postImageGridView.setAdapter(adapter);

            String str = String.format("%d/%d", ((CreatePostActivity) getActivity()).postImages.size(), 4);
            postImageText.setText(str);
        } else {

            postImageGridView.setVisibility(View.GONE);
            postPublishLayout.setVisibility(View.VISIBLE);
            postImageText.setVisibility(View.INVISIBLE);
        }

        Log.d(TAG, "onResume postTags = " + postTags.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Record Tracking data
        TrackingManager.getInstance().endTrackScreen(Screen.PublicationDetail);
    }

    /**
     * Count of text excluding the empty space
     */
    private int getValidTextCount(String inputString) {

        // Only the space character is removed; tabs and line breaks still count. Example: "a b  c"
        // gives 3.
        return inputString.replace(" ", "").length();
    }

    /**
     * Opens the tag picker unless three tags are already chosen, in which case the limit dialog is
     * shown. The picked tag returns through the event bus, not through an activity result.
     */
    private void gotoTagSelect() {

        if (postTags.size() >= 3) {
            mMaxTagsDialog.show();
        } else {
            // Record Tracking data
            TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonAddTag);

            startActivity(new Intent(getActivity(), PoiTagSelectionActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }

    }

    /**
     * Creates the dialog on first use and reuses it for later publishes.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    /**
     * Every success and failure path of a publish ends here, which also re-enables the publish
     * button by clearing isCreatingPost.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        isCreatingPost = false;
    }

    /**
     * Only results with RESULT_OK are handled, and the super call is made only for them. Request
     * 104 replaces the selected paths and rebuilds the photo list. Request 1002 deletes the
     * returned index from both the paths and the activity's photos, which works because
     * handleImage builds the two lists in the same order. An absent index defaults to 0, which
     * deletes the first photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == getActivity().RESULT_OK) {
            int deleteIndex = 0;
            switch (requestCode) {
                case 104:
                    selectedPhotoPaths = SelectImageUtils.getSelectedPhotoPaths(data);
                    handleImage();
                    break;
                case 1002:
                    deleteIndex = data.getIntExtra("selectIndex", 0);
                    selectedPhotoPaths.remove(deleteIndex);
                    ((CreatePostActivity) getActivity()).postImages.remove(deleteIndex);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

            String str = getString(R.string.section_title_upload_photo) + String.format("(%d/%d)", ((CreatePostActivity) getActivity()).postImages.size(), 4);
            postImageText.setText(str);

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The checks run in a fixed order and only the first failing one reports: too long, empty, no
     * photo, then neither a POI nor a tag, which opens the alert dialog instead of a toast.
     * isCreatingPost is set only after the network check passes, so a tap while offline leaves the
     * button usable.
     */
    private void createPost() {

        Log.d(TAG, "createPost");

        if (getValidTextCount(postContentEditText.getText().toString()) > MAX_CONTENT_COUNT) {
            CommonUtils.showToast(mContext, String.format(getString(R.string.message_too_much_characters), MAX_CONTENT_COUNT));
        } else if (getValidTextCount(postContentEditText.getText().toString()) <= 0) {
            CommonUtils.showToast(mContext, getString(R.string.message_no_content));
        } else if (((CreatePostActivity) getActivity()).postImages.size() <= 0) {
            CommonUtils.showToast(mContext, getString(R.string.message_no_image));
        } else if (((CreatePostActivity) getActivity()).selectedPoi == null && (postTags == null || postTags.size() <= 0)) {
            showAlertDialog();
        } else {

            if (!NetworkUtils.isConnected(mContext)) {
                CommonUtils.showToastNoNetworkOnSubmit(mContext);
                return;
            }

            isCreatingPost = true;

            if (resizedFiles == null) {
                resizedFiles = new ArrayList<>();
            }
            // clearResizedImages may have set the list to null after an earlier publish, hence the
            // recreation before clearing.
            resizedFiles.clear();

            // Each publish starts from fresh copies, so locations written by an earlier failed
            // attempt never replace the local paths used for resizing.
            postImages = ((CreatePostActivity) getActivity()).postImages;
            if (tmpImages != null) {
                tmpImages.clear();
                tmpImages = null;
            }
            tmpImages = new ArrayList<>();
            for (ImageData image : postImages) {
                tmpImages.add(new ImageData(image.path, image.width, image.height));
            }

            // The counter restarts at 0 so uploading begins with the first photo.
            if (postImages.size() > 0) {
                showLoading();
                uploadedImageCount = 0;
                uploadImage();
            }
        }
    }

    /**
     * Resizes the photo at uploadedImageCount. BitmapWorkerTask reports back through
     * onBitmapFileResult, which uploads the file and calls this method again for the next index.
     */
    private void uploadImage() {
        ImageData image = postImages.get(uploadedImageCount);

        Log.d(TAG, "resize = " + image.path);
        new BitmapWorkerTask(this).resizeFile(image.path, mContext);
    }

    /**
     * A null file ends the publish with an error and no retry. Otherwise the file is recorded for
     * later deletion and uploaded. The matching copy is read from tmpImages before the counter
     * moves, so it lines up with the file just resized. Example with three photos: the first two
     * successes raise the counter to 1 and 2, each starting the next resize. The third raises it
     * to 3, which equals tmpImages.size() and triggers createPost.
     */
    @Override
    public void onBitmapFileResult(File mbitmapFile) {
        if (mbitmapFile == null) {
            hideLoading();

            ErrorReportManager.log(Screen.PublicationDetail.toString(), "UploadFail in resize", "file is null");
            CommonUtils.showToast(mContext, R.string.alert_upload_image_failed, 0);
        } else {
            resizedFiles.add(mbitmapFile);
            final File file = mbitmapFile;
            Log.d(TAG, "onBitmapFileResult=" + mbitmapFile.getAbsolutePath());


            final ImageData image = tmpImages.get(uploadedImageCount);
            APIManager.getInstance().uploadFile(file, new APIResponseTask<FileData>(new APICallback<FileData>() {
                @Override
                public void onSuccess(FileData data) {

                    uploadedImageCount++;

                    // The copy now carries the server location, which createPost sends instead of
                    // the local path.
                    image.path = data.Location;

                    if (uploadedImageCount >= tmpImages.size()) {
                        String poiID = null;
                        // The activity can be gone by the time the last upload returns, so the POI
                        // is read only while it exists; otherwise the post is sent without one.
                        if (getActivity() != null && ((CreatePostActivity) getActivity()).selectedPoi != null) {
                            poiID = ((CreatePostActivity) getActivity()).selectedPoi.id;
                        }
                        APIManager.getInstance().createPost(poiID, tmpImages, postTags, postContentEditText.getText().toString().trim(),
                                new APIResponseTask<>(new APICallback<Void>() {
                                    @Override
                                    public void onSuccess() {
                                        hideLoading();
                                        Log.d(TAG, "Create Post Success!");
                                        isPostSucceed = true;

                                        // The post is already created at this point. The screen
                                        // work below runs only while the fragment is still
                                        // attached to an activity.
                                        if (!isDetached() && getActivity() != null) {
                                            ActionCreators.invoke(FluxGlobal.getInstance().postStore, "create_post");
                                            CommonUtils.showToast(mContext, R.string.message_create_post_success, 0);

                                            // A post started from a topic reports back over the
                                            // event bus and closes this screen. Any other source
                                            // goes through finishActivity to the home screen. Both
                                            // paths decode the first resized file before
                                            // clearResizedImages deletes it.
                                            switch (mFromSource) {
                                                case FromTopicPost:
                                                    Log.d(TAG, "create post success , then go back to topic activity");
                                                    sendPostSuccessCommand();
                                                    clearResizedImages();
                                                    getActivity().finish();
                                                    break;
                                                case Unknown:
                                                default:
                                                    finishActivity();
                                                    break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(APIException e) {
                                        hideLoading();

                                        // A server message is shown when present, otherwise a
                                        // generic failure text.
                                        if (!e.getLocalizedMessage().isEmpty()) {
                                            CommonUtils.showToast(mContext, e.getLocalizedMessage());
                                        } else {
                                            CommonUtils.showToast(mContext, R.string.alert_create_post_failed, 0);
                                        }
                                        clearResizedImages();
                                    }
                                }));
                    } else {
                        uploadImage();
                    }
                }

                // Any failed upload stops the whole publish. Photos uploaded before it are not
                // reused, since the next attempt starts over with fresh copies.
                @Override
                public void onFail(APIException e) {
                    hideLoading();

                    CommonUtils.showToast(mContext, R.string.alert_upload_image_failed, 0);
                    clearResizedImages();
                }
            }));
        }
    }

    /**
     * Deletes every resized temporary file and then nulls the list, so nothing later can read
     * those files. Callers that need a thumbnail must decode it first.
     */
    private void clearResizedImages() {
        if (resizedFiles != null) {
            for (int i = 0; i < resizedFiles.size(); i++) {
                File file = resizedFiles.get(i);
                if (file != null) {
                    file.delete();
                }
            }

            resizedFiles.clear();
            resizedFiles = null;
        }
    }

    /**
     * Opens the home screen, asking it to show discovery and passing both share flags. When a
     * share is on, the first resized photo is decoded and sent as bytes together with the post
     * text. This must happen before clearResizedImages deletes that file.
     */
    private void finishActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("isGotoDiscovery", true);
        intent.putExtra("isShareWB", isShareToWB);
        intent.putExtra("isShareWX", isShareToWX);
        if (isShareToWX || isShareToWB) {
            if (resizedFiles != null && resizedFiles.size() > 0) {
                indexBitmap = BitmapFactory.decodeFile(resizedFiles.get(0).getAbsolutePath());
            }
            if (indexBitmap != null) {
                intent.putExtra(ShareUtils.IMAGE_DATA, BitmapUtils.BitmapToBytes(indexBitmap));
            }

            // pass the publishing content text for sharing
            intent.putExtra(ShareUtils.CONTENT_STRING, postContentEditText.getText().toString());
        }

        clearResizedImages();

        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Rebuilds the activity's photo list from the selected paths, reading only each image's size:
     * with inJustDecodeBounds, decodeFile fills outWidth and outHeight. EXIF orientations 5 to 8
     * involve a 90 degree turn, so width and height are swapped. A photo stored as 4000 by 3000
     * with orientation 6 is recorded as 3000 by 4000. Unreadable EXIF leaves orientation at 0 and
     * keeps the stored order. With no paths, the existing list is left untouched.
     */
    private void handleImage() {
        if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
            for (String path : selectedPhotoPaths) {
                FileUtils.visibleImageFile(mContext, path);
            }
            ((CreatePostActivity) getActivity()).postImages.clear();

            for (String path : selectedPhotoPaths) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = true;

                int orientation = 0;
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                    // 1 is returned when the tag is absent, which keeps the stored width and
                    // height.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                if (orientation <= 4) {
                    ((CreatePostActivity) getActivity()).postImages.add(new ImageData(path, options.outWidth, options.outHeight));
                } else {
                    ((CreatePostActivity) getActivity()).postImages.add(new ImageData(path, options.outHeight, options.outWidth));
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Shown when neither a POI nor a tag is chosen. Touching outside does not close it; only its
     * button does.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.publish_dialog_view, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Button dialogBtn = (Button) dialogView.findViewById(R.id.publish_dialog_btn);
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Backed directly by the activity's postImages, so changes to that list show after
     * notifyDataSetChanged. It adds one trailing add-photo cell while fewer than four photos
     * exist.
     */
    class PostImageGridAdapter extends ArrayAdapter<ImageData> {

        private int cellResourceId;

        public PostImageGridAdapter(Context context, int cellResourceId) {
            super(context, cellResourceId, ((CreatePostActivity) getActivity()).postImages);

            this.cellResourceId = cellResourceId;
        }

        @Override
        public int getCount() {

            int imageSize = ((CreatePostActivity) getActivity()).postImages.size();

            // Examples: 0 photos give 1 cell, 3 photos give 4 cells, and 4 photos give 4 cells
            // with no add cell.
            return imageSize >= 4 ? 4 : imageSize + 1;
        }


        @Override
        public ImageData getItem(int position) {

            // Valid only for positions below the photo count. getView checks this before calling
            // it, because the add cell has no item.
            return ((CreatePostActivity) getActivity()).postImages.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Recycled cells are reused through the ViewHolder tag, so the image view is looked up
            // once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(cellResourceId, null);
                viewHolder = new ViewHolder();

                viewHolder.postImage = (ImageView) convertView.findViewById(R.id.create_post_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (position >= ((CreatePostActivity) getActivity()).postImages.size()) {

                viewHolder.postImage.setImageResource(R.mipmap.add_image);
            } else {
                String imagePath = getItem(position).path;
                Uri uri = Uri.fromFile(new File(imagePath));

                // The file URI is decoded back to a plain string before loading, so characters
                // escaped by Uri.fromFile are restored.
                ImageLoaderUtils.displayImage(Uri.decode(uri.toString()), viewHolder.postImage, R.mipmap.image_loading);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView postImage;
        }
    }

    /**
     * Builds a PostSuccessCommand marked as coming from a topic post. It attaches WeChat timeline
     * and Weibo share data for each toggle that is on, both using the first resized photo as the
     * thumbnail and the post text as the content. The command is posted on the default bus, keyed
     * by the command's simple class name. This fragment also receives it, but onEventMainThread
     * acts only on PostTagTransferCommand.
     */
    private void sendPostSuccessCommand() {
        PostSuccessCommand command = new PostSuccessCommand();
        command.setFromSource(CreatePostFromSource.FromTopicPost);

        if (resizedFiles != null && resizedFiles.size() > 0) {
            indexBitmap = BitmapFactory.decodeFile(resizedFiles.get(0).getAbsolutePath());
        }

        if (isShareToWX) {
            ShareData.WeChatShareData wxShareData = new ShareData.WeChatShareData();
            wxShareData.provider = Provider.WeChat;
            wxShareData.channel = ShareData.WeChatShareData.Channel.WXSceneTimeline;
            wxShareData.method = ShareData.Method.shareImage;
            wxShareData.thumb = indexBitmap;
            wxShareData.shareContent = postContentEditText.getText().toString();
            command.setWeChatShareData(wxShareData);
        }
        if (isShareToWB) {
            ShareData.WeiBoShareData weiBoShareData = new ShareData.WeiBoShareData();
            weiBoShareData.provider = Provider.Weibo;
            weiBoShareData.thumb = indexBitmap;
            weiBoShareData.shareContent = postContentEditText.getText().toString();
            command.setWeiBoShareData(weiBoShareData);
        }

        QSBusEvent busEvent = new QSBusEvent(PostSuccessCommand.class.getSimpleName(), command);
        EventBus.getDefault().post(busEvent);
    }

    /**
     * Creates three reusable tag chips and a grey add-tag control that opens the same tag picker
     * as the tag row. Only the three chips go into mTagTextViewList; invalidatePostTagLayout
     * places the add control separately.
     */
    private void initPostTagLayout() {
        tagText_1 = new PostTagRelativeLayout(mContext);
        tagText_2 = new PostTagRelativeLayout(mContext);
        tagText_3 = new PostTagRelativeLayout(mContext);
        addTagButton = new PostTagRelativeLayout(mContext);
        addTagButton.setPostText(getResources().getString(R.string.add_tag));
        addTagButton.setPostTextViewBackground(R.drawable.post_tag_background_grey_border_shape);
        addTagButton.setPostTextViewColor(R.color.color_grey_dddddd);
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTagSelect();
            }
        });

        mTagTextViewList = new ArrayList<PostTagRelativeLayout>();
        mTagTextViewList.add(tagText_1);
        mTagTextViewList.add(tagText_2);
        mTagTextViewList.add(tagText_3);
    }

    /**
     * Redraws the tag area from postTags. Because the chips are reused objects, all views are
     * removed before they are added again, since adding a view that still has a parent throws. Tag
     * i goes into chip i, and the add control follows only while fewer than three tags exist. With
     * no tags, the flexbox is hidden and the hint texts are shown.
     */
    private void invalidatePostTagLayout() {
        if (postTags != null && postTags.size() > 0) {
            tagsTextLayout.setVisibility(View.VISIBLE);
            postTagsText.setVisibility(View.GONE);
            postTagsHint.setVisibility(View.GONE);

            tagsTextLayout.removeAllViews();

            for (int i = 0; i < postTags.size(); i++) {
                final PostTagRelativeLayout prl = mTagTextViewList.get(i);
                prl.setPostText(postTags.get(i));
                // Tapping a chip stores its text in the shared delete listener and asks for
                // confirmation; confirming removes that tag.
                prl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnTagDeleteListener.setTag(prl.getPostText());
                        mDeleteConfirmDialog.show();
                    }
                });
                tagsTextLayout.addView(prl);
            }

            if (postTags.size() < 3)
                tagsTextLayout.addView(addTagButton);

        } else {
            postTagsText.setVisibility(View.VISIBLE);
            postTagsHint.setVisibility(View.VISIBLE);

            tagsTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every QSBusEvent on the default bus while registered and reacts only to tag
     * transfers; other commands are ignored.
     */
    @Subscribe
    public void onEventMainThread(QSBusEvent event) {
        Log.d(TAG, "onEventMainThread");
        QSCommand command = event.getCommand();
        if (command instanceof PostTagTransferCommand) {
            onPostTagSelectedResult((PostTagTransferCommand) command);
        }
    }

    /**
     * Rejects a fourth tag and any duplicate with a toast, ignores an empty tag, and otherwise
     * adds the tag and redraws the chips.
     */
    private void onPostTagSelectedResult(PostTagTransferCommand command) {
        Log.d(TAG, "onPostTagSelectedResult");

        String tag = command.getTag();
        if (postTags.size() >= 3) {
            Toast.makeText(getActivity(), getResources().getString(R.string.max_tag_selected_tips), Toast.LENGTH_SHORT).show();
        } else {
            if (command != null && !TextUtils.isEmpty(tag)) {
                for (String s : postTags) {
                    if (tag.equals(s)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.duplicate_tag_tips), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                addPostTag(tag);
                invalidatePostTagLayout();
            }
        }
    }

    /**
     * Runs when deletion is confirmed. Removing and then redrawing brings the add-tag control back
     * once the count falls below three.
     */
    private void onPostTagTextClick(String tag) {
        removePostTag(tag);
        invalidatePostTagLayout();
    }

    /**
     * Creates the limit dialog and the delete confirmation. One OnTagDeleteListener instance
     * serves every chip, so its tag must be set before the delete dialog is shown.
     */
    private void initConfirmDialog() {
        mMaxTagsDialog = new ConfirmDialog(getActivity(), getResources().getString(R.string.max_tag_selected_tips), false);
        mDeleteConfirmDialog = new ConfirmDialog(getActivity(), getResources().getString(R.string.delete_tag_confirm));
        mOnTagDeleteListener = new OnTagDeleteListener();
        mDeleteConfirmDialog.setConfirmListener(mOnTagDeleteListener);
    }

    /**
     * Holds the tag of the chip tapped last; confirming the dialog removes that tag.
     */
    private class OnTagDeleteListener implements View.OnClickListener {
        private String tag;

        public OnTagDeleteListener() {
        }

        public OnTagDeleteListener(String tag) {
            this.tag = tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            onPostTagTextClick(this.tag);
        }
    }

}
