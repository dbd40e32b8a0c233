/*
 * Shows the country list from CountryManager and returns the tapped country to the caller through
 * setResult with RESULT_OK and a "countryData" extra. Closing with the title's back button sets no
 * result, so the caller gets RESULT_CANCELED, Android's default. Both exits pass through the
 * overridden finish, which adds the slide-out animation.
 */
package com.pelraro.qs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.CountryListAdapter;
import com.pelraro.sdk.core.CountryManager;
import com.pelraro.sdk.data.CountryData;

/**
 * Country dialling-code picker. The chosen country goes back as the "countryData" extra.
 */
public class SelectCountryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the item click listener can map a tapped position back to its
     * CountryData.
     */
    private CountryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_layout);

        View titleView = findViewById(R.id.select_country_title);
        titleView.findViewById(R.id.title_btn_back).setOnClickListener(this);
        ((Button) titleView.findViewById(R.id.title_btn_right)).setVisibility(View.INVISIBLE);
        ((TextView) titleView.findViewById(R.id.title_text_title)).setText(R.string.title_select_country);

        adapter = new CountryListAdapter(this);
        adapter.setCountryDataList(CountryManager.getInstance().getCountryList(this));
        ListView listView = (ListView) findViewById(R.id.select_country_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The cast relies on CountryListAdapter returning CountryData items from getItem.
                data.putExtra("countryData", (CountryData) adapter.getItem(position));
                // setResult has to come before finish for the result to reach the calling
                // activity.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_btn_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this transition replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
