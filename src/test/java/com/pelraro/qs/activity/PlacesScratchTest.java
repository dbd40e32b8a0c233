package com.pelraro.qs.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.app.Dialog;
import android.app.AlertDialog;

import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.fragments.AddressMapFragment;
import com.pelraro.qs.fragments.PoiDetailFragment;
import com.pelraro.qs.fragments.SearchPoiListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlacesScratchTest {
    @Test
    public void byIdPage() {
        StandIn.signIn();
        Intent i = new Intent().putExtra("category", 2).putExtra("poiID", "gz-005");
        i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PostCommonActivity.class);
        PostCommonActivity a = Robolectric.buildActivity(PostCommonActivity.class, i).setup().get();
        StandIn.waitUntil(() -> "越秀早茶楼".contentEquals(((TextView) a.findViewById(R.id.business_detail_name)).getText()));
        PoiDetailFragment f = (PoiDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.common_activity_content);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_poi_share));
        PopupWindow w = ReflectionHelpers.getField(f, "shareWindow");
        assertTrue(w.isShowing());
        w.getContentView().findViewById(R.id.poi_detail_share_qq).performClick();
        StandIn.waitUntil(() -> true);
        a.findViewById(R.id.business_detail_phone).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        System.out.println("CALL " + call);
        a.findViewById(R.id.business_detail_need_share).performClick();
        System.out.println("NEED_SHARE dialog " + ShadowDialog.getLatestDialog() + " next " + shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.business_detail_address).performClick();
        StandIn.waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.common_activity_content) instanceof AddressMapFragment);
        System.out.println("MAP " + ((TextView) a.findViewById(R.id.address_map_location)).getText() + " title " + ((TextView) a.findViewById(R.id.common_activity_title_text)).getText());
        a.onBackPressed();
        StandIn.waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.common_activity_content) instanceof PoiDetailFragment);
        StandIn.waitUntil(() -> "越秀早茶楼".contentEquals(((TextView) a.findViewById(R.id.business_detail_name)).getText()));
    }
}
