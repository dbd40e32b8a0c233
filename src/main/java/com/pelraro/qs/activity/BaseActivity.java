package com.pelraro.qs.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Base of the app's toolbar screens: the title goes to the screen's own title TextView, and a
 * double tap on the toolbar reaches the current list through myRefreshInterface.
 */
public class BaseActivity extends AppCompatActivity {

    /** The custom title inside the screen's toolbar; setTitle writes to it. */
    protected TextView titleText;
    /** The fragment whose list a toolbar double tap scrolls to the top; null for none. */
    protected RefreshInterface myRefreshInterface;

    public interface RefreshInterface {
        void refreshToTop();
    }

    public void setMyRefreshInterface(RefreshInterface refreshInterface) {
        myRefreshInterface = refreshInterface;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Every toolbar carries its own title TextView, so the bar's built-in title stays hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Hides the soft keyboard shown for the given view, or for the focused view when it is null.
     */
    public void hideSoftInputMode(View view) {
        View target = view != null ? view : getCurrentFocus();
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
