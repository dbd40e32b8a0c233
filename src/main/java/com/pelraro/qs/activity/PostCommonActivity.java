package com.pelraro.qs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.TopicDataByTag;
import com.pelraro.qs.fragments.MyPostFragment;
import com.pelraro.qs.fragments.PoiDetailFragment;
import com.pelraro.qs.fragments.PostImagesFragment;
import com.pelraro.qs.fragments.TagPostFragment;
import com.pelraro.qs.utils.PostUtils;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;

import java.util.List;

/**
 * Host activity that picks one post screen from the PostUtils category: 0 the image viewer, 1 and 2 a place
 * (by its data or its id), 3 my posts, 4 the
 * posts of a tag.
 */
public class PostCommonActivity extends BaseActivity implements SocialManager.SocialManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_main);
        titleText = (TextView) findViewById(R.id.common_activity_title_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_default);

        if (savedInstanceState == null) {
            addCategoryFragment(getIntent());
        }
    }

    private void addCategoryFragment(Intent intent) {
        Fragment fragment = null;

        switch (intent.getIntExtra(PostUtils.CATEGORY, PostUtils.CATEGORY_IMAGES)) {
            case PostUtils.CATEGORY_IMAGES:
                List<ImageData> images = intent.getParcelableArrayListExtra(PostUtils.POST_IMAGES);
                fragment = PostImagesFragment.newInstance(images, intent.getIntExtra(PostUtils.SELECT_INDEX, 0),
                        intent.getBooleanExtra(PostUtils.FROM_CREATE_POST, false));
                break;
            case PostUtils.CATEGORY_POI_DETAIL:
                POIData poiData = intent.getParcelableExtra(PostUtils.POI_DATA);
                // The id also goes in as the argument: the place's posts are fetched by it.
                fragment = PoiDetailFragment.newInstance(poiData.id);
                ((PoiDetailFragment) fragment).setData(poiData);
                myRefreshInterface = (PoiDetailFragment) fragment;
                break;
            case PostUtils.CATEGORY_POI_DETAIL_BY_ID:
                fragment = PoiDetailFragment.newInstance(intent.getStringExtra("poiID"));
                myRefreshInterface = (PoiDetailFragment) fragment;
                break;
            case PostUtils.CATEGORY_MY_POSTS:
                fragment = MyPostFragment.newInstance();
                myRefreshInterface = (MyPostFragment) fragment;
                break;
            case PostUtils.CATEGORY_POST_BY_TAG:
                TopicDataByTag topic = (TopicDataByTag) intent.getSerializableExtra(PostUtils.TOPIC_BY_TAG);
                fragment = topic == null ? TagPostFragment.newInstance(intent.getStringExtra(PostUtils.POST_TAG))
                        : TagPostFragment.newInstance(topic, intent.getBooleanExtra(PostUtils.IS_TOPIC_BANNER_SHOWN, false));
                myRefreshInterface = (TagPostFragment) fragment;
                break;
            default:
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.common_activity_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAuthComplete(Provider provider, boolean success, boolean isFirst) {
    }

    @Override
    public void onShareComplete(Provider provider, boolean success, String errMsg) {
    }
}
