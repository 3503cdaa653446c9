/*
 * Collects driver search criteria on one form: a free-text keyword, a truck length and a truck
 * type picked from list dialogs, and start and destination addresses picked in a separate chooser
 * screen. Each pick updates both the shared searchInfo object and the content text of its cell
 * row, so the screen and the criteria stay in step. Address picks come back through
 * onActivityResult, which uses the echoed "1"/"2" marker to decide whether the address is the
 * start or the destination. The search button adds the keyword and paging to searchInfo and hands
 * it to the result screen.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BaseFragment;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.Utils;

/**
 * Driver search criteria (司机查询): phone, name or plate text, truck length and type, route. The
 * filled DriverSearchDetail goes to the result screen (code 163) through intentParam.
 */
public class FragmentDriverSearch extends BaseFragment implements View.OnClickListener {

    private EditText search_et;
    private LinearLayout ll_length, ll_type, ll_from, ll_to;
    /**
     * Every criterion collects here across clicks and address results. It starts as a new object
     * with nothing set by this fragment, and the same instance is handed over on each search.
     */
    private DriverSearchDetail searchInfo = new DriverSearchDetail();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout_* attributes are not applied; the
        // fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_driver_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
        search_et = (EditText) view.findViewById(R.id.search_et);
        ll_length = (LinearLayout) view.findViewById(R.id.car_length);
        ll_type = (LinearLayout) view.findViewById(R.id.car_type);
        ll_from = (LinearLayout) view.findViewById(R.id.send_from);
        ll_to = (LinearLayout) view.findViewById(R.id.send_to);
        ll_length.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_from.setOnClickListener(this);
        ll_to.setOnClickListener(this);

        // Each cell starts with content "不限", which matches criteria that have not been set yet.
        Globalhelp.updateCellTitle(ll_length, "车长");
        Globalhelp.updateCellTitle(ll_type, "车型");
        Globalhelp.updateCellTitle(ll_from, "出发地");
        Globalhelp.updateCellTitle(ll_to, "目的地");
        Globalhelp.updateCellContent(ll_length, "不限");
        Globalhelp.updateCellContent(ll_type, "不限");
        Globalhelp.updateCellContent(ll_from, "不限");
        Globalhelp.updateCellContent(ll_to, "不限");
    }

    @Override
    public void onClick(View v) {
        // The branches are separate ifs rather than else-ifs; because the ids differ, only one of
        // them matches a click.
        int resid = v.getId();
        // The back button is passed on to the host activity's own onClick. This cast requires the
        // host to be a BenbenBaseActivity.
        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) getActivity()).onClick(v);
        }
        if (resid == R.id.car_length) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("车长")
                    .setItems(R.array.driver_chechang, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The label is read back by index from the same array the dialog
                            // showed, so the index and the label always match.
                            String label = getResources().getStringArray(R.array.driver_chechang)[which];
                            // "不限" gives width 0, which is left out of the search.
                            searchInfo.setCarWidth(Utils.getCarWidth(label));
                            Globalhelp.updateCellContent(ll_length, label);
                            dialog.dismiss();
                        }
                    }).show();
        }
        if (resid == R.id.car_type) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("车型")
                    .setItems(R.array.driver_chexing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String label = getResources().getStringArray(R.array.driver_chexing)[which];
                            // Entry 0 sets the remark to null so that no truck type is searched
                            // for; any other entry sends its label text. The cell shows the label
                            // in both cases.
                            searchInfo.setCarRemark(which == 0 ? null : label);
                            Globalhelp.updateCellContent(ll_type, label);
                            dialog.dismiss();
                        }
                    }).show();
        }
        if (resid == R.id.send_from || resid == R.id.send_to) {
            // The chosen address is read in onActivityResult below, which checks the marker set on
            // the next line.
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // "1" marks the start and "2" the destination; the chooser echoes it back.
            intent.putExtra("activity_param", resid == R.id.send_from ? "1" : "2");
            ((BenbenBaseActivity) getActivity()).activityFragmentIn(this, intent);
        }
        if (resid == R.id.search_btn) {
            // The keyword is taken exactly as typed, and an empty field gives an empty keyword.
            searchInfo.setKeyword(search_et.getText().toString());
            // Every search starts again at page 0 with 20 rows per page.
            searchInfo.setPageIndex(0);
            searchInfo.setPageSize(20);
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            intent.putExtra("driver_follow_type", String.valueOf(163));
            // searchInfo goes into the application-wide map under the same "activity_param" key
            // before the activity starts, so the result screen can read it there.
            BenbenApplication.getInstance().intentParam.put("activity_param", searchInfo);
            ((BenbenBaseActivity) getActivity()).activityIn(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only if it succeeded and carries the address array. A cancelled chooser
        // leaves the criteria and the cells unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayExtra("address_choose") != null) {
            // The array must have at least four entries, in this order: province, city, district
            // and name.
            String[] str = data.getStringArrayExtra("address_choose");
            Address address = new Address();
            address.setProvince(Globalhelp.checkNull(str[0]));
            address.setCity(Globalhelp.checkNull(str[1]));
            address.setDistrict(Globalhelp.checkNull(str[2]));
            address.setName(Globalhelp.checkNull(str[3]));
            // Any marker other than "1", including a missing one, is treated as the destination.
            if ("1".equals(data.getStringExtra("activity_param"))) {
                searchInfo.setFromAddress(address);
                Globalhelp.updateCellContent(ll_from, Globalhelp.getAddressName(address));
            } else {
                searchInfo.setToAddress(address);
                Globalhelp.updateCellContent(ll_to, Globalhelp.getAddressName(address));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
