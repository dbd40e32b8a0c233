/*
 * Displays a topic title and a line of like and share counts. Each constructor inflates
 * topic_banner_view into itself and binds the two text views, so the setters work as soon as the
 * view exists.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class HotTopicBanner extends RelativeLayout {

    @Bind(R.id.topic_text) TextView mTopicTv;
    @Bind(R.id.topic_description_text) TextView mDescriptionTv;

    public HotTopicBanner(Context context) {
        super(context);
        initView();
    }

    public HotTopicBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotTopicBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.topic_banner_view, this);
        ButterKnife.bind(this);
    }

    public void setTopic(String topic) {
        // Wraps the topic in hash marks, e.g. travel shows as #travel#.
        mTopicTv.setText("#" + topic + "#");
    }

    public void setDescription(String numberOfLike, String numberOfShare) {
        // Counts arrive as strings and are inserted as given: "12" and "3" give "12个赞 | 3个分享".
        mDescriptionTv.setText(String.format("%s个赞 | %s个分享", numberOfLike, numberOfShare));
    }

}
