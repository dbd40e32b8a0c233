/*
 * newInstance packs the image list, the starting index and the composer flag into the fragment
 * arguments, and onCreateView unpacks them before it builds the pager. The inner adapter turns
 * each ImageData into one ImageView page. Each page selection, and the start index, rewrites the
 * activity title as a one-based counter. The delete button shows only for the composer, and it
 * ends the host activity with the current page index.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.PostUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a post's images full screen, starting at the selected one. Opened from the post
 * composer, its delete button hands the shown index back as the result, and the composer removes
 * that image.
 */
public class PostImagesFragment extends BaseFragment {

    /**
     * The path a profile without a picture passes; it shows the default head image.
     */
    private static final String USER_DEFAULT_IMAGE = "user_default_image";

    /**
     * Filled from the arguments in onCreateView and read by both the adapter and the title, so it
     * has to be set before the adapter is attached.
     */
    private List<ImageData> images;
    private boolean fromCreatePost;
    private ViewPager viewPager;

    /**
     * The list is copied into an ArrayList of Parcelable because putParcelableArrayList takes only
     * that type, which in turn requires ImageData to be Parcelable.
     */
    public static PostImagesFragment newInstance(List<ImageData> images, int selectedIndex, boolean fromCreatePost) {
        PostImagesFragment fragment = new PostImagesFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(PostUtils.POST_IMAGES, new ArrayList<Parcelable>(images));
        args.putInt(PostUtils.SELECT_INDEX, selectedIndex);
        args.putBoolean(PostUtils.FROM_CREATE_POST, fromCreatePost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_images, container, false);
        // Read before setAdapter on the next lines, since getCount dereferences this list as soon
        // as the pager asks for pages.
        images = getArguments().getParcelableArrayList(PostUtils.POST_IMAGES);
        fromCreatePost = getArguments().getBoolean(PostUtils.FROM_CREATE_POST);

        viewPager = (ViewPager) view.findViewById(R.id.post_images_pager);
        viewPager.setAdapter(new ImagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int selectIndex = getArguments().getInt(PostUtils.SELECT_INDEX);
        viewPager.setCurrentItem(selectIndex);
        // Sets the title for the start page directly as well as through the listener, so the
        // counter is right from the first frame.
        showIndex(selectIndex);

        View deleteBtn = view.findViewById(R.id.post_images_delete);
        // GONE rather than INVISIBLE, so the button takes no space when the viewer is opened
        // outside the composer.
        deleteBtn.setVisibility(fromCreatePost ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(this);
        return view;
    }

    private void showIndex(int position) {
        // The pager position is zero-based, so for example position 2 of a 5-image list gives the
        // title 3/5.
        getActivity().setTitle(String.format("%d/%d", position + 1, images.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_images_delete) {
            Intent data = new Intent();
            // The pager position is the same index as in the list passed to newInstance, so the
            // composer can remove that entry directly.
            data.putExtra(PostUtils.SELECT_INDEX, viewPager.getCurrentItem());
            getActivity().setResult(Activity.RESULT_OK, data);
            // Closes the whole host activity, not just this fragment, so the result reaches the
            // caller at once.
            getActivity().finish();
        }
    }

    /**
     * Creates a fresh ImageView for each page on demand and reuses no views; the pager decides
     * which positions stay alive.
     */
    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            String path = images.get(position).path;
            if (USER_DEFAULT_IMAGE.equals(path)) {
                imageView.setImageResource(R.mipmap.user_head_default);
            } else {
                // The composer's images are local files, which the loader reads as file URIs.
                ImageLoaderUtils.displayImage(fromCreatePost ? Uri.fromFile(new File(path)).toString() : path,
                        imageView, R.mipmap.image_loading);
            }
            // FIT_CENTER keeps the aspect ratio and shows the whole image inside the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The adapter must add the page to the container itself; destroyItem undoes exactly
            // this addView.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
