/*
 * A step-by-step province, city and district picker drawn into a container view. initUI builds a
 * header and a list inside parentView and parses the bundled province_data.xml into the tree.
 * showAddress then opens the picker at the province step. Each tap on the list either moves one
 * level deeper or ends the pick. The pick ends through select, which fills the public name fields
 * and then calls the listener. The level field records which of the three lists is showing and
 * controls how the header and taps behave.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mrwujay.cascade.model.CityModel;
import com.mrwujay.cascade.model.DistrictModel;
import com.mrwujay.cascade.model.ProvinceModel;
import com.mrwujay.cascade.service.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Province / city / district picker shown in a container of the host layout (parentView). The
 * list steps province, city, district; the header goes back one step, a tap outside the list
 * closes the panel. The choice is left in the three mCurrent... fields.
 */
public class SelectAddressView implements AdapterView.OnItemClickListener {

    /**
     * Must be a ViewGroup. It is shown by showAddress and hidden on a tap outside the panel, on a
     * completed pick or on "全国".
     */
    public View parentView;
    /**
     * These three fields are written only by select; choosing "全国" leaves their earlier values in
     * place.
     */
    public String mCurrentProviceName;
    public String mCurrentCityName;
    public String mCurrentDistrictName;

    private List<ProvinceModel> provinces;
    /**
     * When set, list position 0 is "全国" and every province sits one row lower.
     */
    private boolean quanguo;
    /**
     * 0 shows provinces, 1 shows cities and 2 shows districts.
     */
    private int level;
    /**
     * Province and city picked so far, used for the headers and for the lower lists.
     */
    private ProvinceModel province;
    private CityModel city;
    private TextView header;
    private ArrayAdapter<String> adapter;
    private SelectAddressViewListener listener;

    public SelectAddressView() {
    }

    public void initUI(View parent, Context ctx) {
        parentView = parent;
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the picker without calling the listener.
                v.setVisibility(View.GONE);
            }
        });
        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel takes its own taps, so only taps outside it reach parentView's close
        // listener.
        panel.setClickable(true);
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px.
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        header = new TextView(ctx);
        header.setPadding(pad, pad, pad, pad);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level > 0) {
                    // Goes back one level. At the province level, the tap does nothing.
                    showLevel(level - 1);
                }
            }
        });
        ListView list = new ListView(ctx);
        adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        panel.addView(header);
        panel.addView(list);
        ((ViewGroup) parentView).addView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        try {
            // Parsing happens inside initUI, so initUI must run before showAddress. Any read or
            // parse error becomes an IllegalStateException that carries the cause.
            InputStream input = ctx.getAssets().open("province_data.xml");
            XmlParserHandler handler = new XmlParserHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
            input.close();
            provinces = handler.getDataList();
        } catch (Exception e) {
            throw new IllegalStateException("province_data.xml", e);
        }
    }

    /** Adds a "全国" (nationwide) entry on top of the province list. */
    public void enableQuanguo() {
        quanguo = true;
    }

    public void showAddress(SelectAddressViewListener l) {
        listener = l;
        // Always starts again at provinces, whatever step was showing before.
        showLevel(0);
        parentView.setVisibility(View.VISIBLE);
    }

    private void showLevel(int lv) {
        level = lv;
        List<String> names = new ArrayList<String>();
        if (lv == 0) {
            header.setText("选择省份");
            if (quanguo) {
                // Added first, at position 0, to match the offset used in onItemClick.
                names.add("全国");
            }
            for (ProvinceModel p : provinces) {
                names.add(p.getName());
            }
        } else if (lv == 1) {
            header.setText("‹ " + province.getName() + " · 选择城市");
            for (CityModel c : province.getCityList()) {
                names.add(c.getName());
            }
        } else {
            header.setText("‹ " + city.getName() + " · 选择区县");
            for (DistrictModel d : city.getDistrictList()) {
                names.add(d.getName());
            }
        }
        // Replaces the whole list, so positions always match the current level's data.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (level == 0) {
            if (quanguo && position == 0) {
                parentView.setVisibility(View.GONE);
                listener.onSelectQuanguo(this);
                return;
            }
            // Example: with quanguo on, position 3 maps to provinces.get(2).
            province = provinces.get(quanguo ? position - 1 : position);
            showLevel(1);
        } else if (level == 1) {
            city = province.getCityList().get(position);
            if (city.getDistrictList().isEmpty()) {
                // A city with no districts ends the pick at once, with an empty district name.
                select("");
            } else {
                showLevel(2);
            }
        } else {
            select(city.getDistrictList().get(position).getName());
        }
    }

    private void select(String district) {
        mCurrentProviceName = province.getName();
        mCurrentCityName = city.getName();
        // The fields are filled before hiding and before the callback, so the listener can read
        // them from the view it is passed.
        mCurrentDistrictName = district;
        parentView.setVisibility(View.GONE);
        listener.onSelect(this);
    }
}
