package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelraro.qs.activity.BaseActivity;

/**
 * Base of the app's fragments: the host activity as context and listener, its fragment manager,
 * options menus, and the refresh-to-top hook the toolbar double tap calls.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, BaseActivity.RefreshInterface {

    /**
     * Set in onAttach. Unlike mListener, it is not cleared on detach.
     */
    protected Context mContext;
    protected FragmentManager fragmentManager;
    protected OnFragmentInteractionListener mListener;

    /** Implemented by the host activities; fragments report their button taps through it. */
    public interface OnFragmentInteractionListener {
        void onButtonClick(int id, int data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the listener leaves mListener null, so callers must check
        // for null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so it is null before that point.
        fragmentManager = getFragmentManager();
        // Several fragments fill in onCreateOptionsMenu without asking for a menu themselves.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a host that has gone.
        mListener = null;
    }

    /**
     * Empty here; subclasses that register this as a listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Empty by default; list screens override it to scroll back to the top.
     */
    @Override
    public void refreshToTop() {
    }

    /**
     * Does nothing when there is no activity or no view has focus.
     */
    protected void hideSoftInputMode() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
