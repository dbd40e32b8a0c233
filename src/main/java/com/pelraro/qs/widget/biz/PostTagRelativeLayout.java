/*
 * Layout holding one TextView, mTextView, loaded from post_tag_layout. All three constructors run
 * initView, which inflates that layout into this view and binds mTextView. Because of that, the
 * text, background and color setters and the text getter work on that TextView as soon as the
 * object exists.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class PostTagRelativeLayout extends RelativeLayout {
    @Bind(R.id.post_tag_text_view)
    TextView mTextView;

    public PostTagRelativeLayout(Context context) {
        super(context);
        initView();
    }

    public PostTagRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostTagRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating first attaches the child views, and ButterKnife.bind then looks up
        // post_tag_text_view among them.
        inflate(getContext(), R.layout.post_tag_layout, this);
        ButterKnife.bind(this);
    }

    public void setPostText(String text){
        mTextView.setText(text);
    }

    public void setPostTextViewBackground(int resId){
        mTextView.setBackgroundResource(resId);
    }

    public void setPostTextViewColor(int resId){
        mTextView.setTextColor(getResources().getColor(resId));
    }

    public String getPostText(){
        return mTextView.getText().toString();
    }
}
