/*
 * Shows the detail screen for one logistics center. It builds the view once, sets fixed cell
 * titles, then fetches the latest center record by id and fills the cells when the reply arrives.
 * The id comes from the hosting activity's "lcId" intent extra, or else from a LogisticsCenter
 * held in the application's intentParam map. A boolean array in the intent decides whether the
 * right (add) button and the follow button appear, and a follow-status query sets the follow
 * button's starting state. A single onClick handles back, logo preview, phone calls, adding the
 * center and toggling follow; every action except back waits until center is set.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.manager.DialogManager;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;
import com.zalvenex.commonlib.util.Utils;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

/**
 * center is shared by every path: it may be set from intentParam, is replaced by the fetched
 * record, and is read by updateView and onClick. The follow button's tag, "0" for not followed and
 * "1" for followed, holds the last known follow state.
 */
public class FragmentWuliubuDetail extends BaseFragment implements View.OnClickListener{
  private View root;
  private LinearLayout ll_address,ll_contact,ll_detail,ll_record,ll_rank;
  private RelativeLayout rl_intro;
  private LogisticsCenter center;
  private Button followBtn;
  
  @Override  
  public View onCreateView(LayoutInflater inflater, ViewGroup container,  
      Bundle savedInstanceState) {  
    // root is kept, so on later calls initViews and its network requests do not run again for this
    // fragment instance.
    if(root==null){  
      root = inflater.inflate(R.layout.fragment_wuliubu_detail, container, false);  
      initViews();  
    }else{  
      // A view that still has a parent cannot be added to another one, so the root is detached
      // before being returned again.
      ViewGroup parent = (ViewGroup) root.getParent();  
      if(parent!=null){  
        parent.removeView(root);  
      }  
    }  
    return root;  
  }  
  
  private void initViews() {
    rl_intro = (RelativeLayout)root.findViewById(R.id.intro);
    
    ll_address = (LinearLayout)root.findViewById(R.id.address);
    ll_contact = (LinearLayout)root.findViewById(R.id.contact);
    ll_detail = (LinearLayout)root.findViewById(R.id.detail);
    ll_record = (LinearLayout)root.findViewById(R.id.record_num);
    ll_rank = (LinearLayout)root.findViewById(R.id.rank);
    
    Globalhelp.updateCellTitle(ll_address, "地址");
    Globalhelp.updateCellTitle(ll_contact, "电话");
    Globalhelp.updateCellTitle(ll_detail, "详细");
    Globalhelp.updateCellTitle(ll_record, "发布货源数");
    Globalhelp.updateCellTitle(ll_rank, "信用等级");
    
    followBtn = (Button)root.findViewById(R.id.followbtn);
    followBtn.setOnClickListener(this);
    ll_contact.setOnClickListener(this);
    // Both buttons start hidden and are shown below only when the intent's boolean array asks for
    // them.
    root.findViewById(R.id.rightbtn).setVisibility(View.GONE);
    root.findViewById(R.id.followbtn).setVisibility(View.GONE);
    root.findViewById(R.id.backbtn).setOnClickListener(this);
    Globalhelp.updateCellArrow(rl_intro,false);
    Globalhelp.updateCellArrow(ll_address, false);
    Globalhelp.updateCellArrow(ll_contact, false);
    Globalhelp.updateCellArrow(ll_detail, false);
    Globalhelp.updateCellArrow(ll_record, false);
    // The instanceof test also rejects a missing entry; in that case center stays null here.
    if(BenbenApplication.getInstance().intentParam.get("activity_param") instanceof LogisticsCenter){
      center = (LogisticsCenter)BenbenApplication.getInstance().intentParam.get("activity_param");
    }
    
    String lcId =  getActivity().getIntent().getStringExtra("lcId");
    // When the extra is absent or empty, this fallback needs intentParam to have held a
    // LogisticsCenter.
    if(TextUtils.isEmpty(lcId)){
      lcId = center.getObjectId();
    }
    //获取最新的信息
    DialogManager.getIntance().showProgressDialog(getActivity());
    BenbenApplication.getInstance().benRequestManager.getBenGetIcDetail(lcId, new BenRequestHandler(){
      @Override
      public void onRequestEnd4Object(Object obj, Exception ex) {
        // The progress dialog is dismissed before anything else, whether the fetch succeeded or
        // failed.
        DialogManager.getIntance().dimissDialog();
        // The reply can arrive after the fragment has detached; getActivity() is then null and the
        // views are left alone.
        if(getActivity()==null)
          return;
        if(ex==null){
          center = (LogisticsCenter)obj;
          //填充显示到界面
          updateView();
        }else{
          ToastInstance.ShowText("数据获取失败");
        }
      }
      @Override
      public void onRequestEnd4Array(ArrayList ary, Exception ex) {          
      }
    });
    
  //是否选择过了
    boolean[] values = (boolean[])getActivity().getIntent().getBooleanArrayExtra("activity_param");
    // values[0] reveals the right button and values[1] the follow button; for example {true,
    // false} shows only the right button.
    if(values!=null&&values.length>0){
        if(values[0]){
      root.findViewById(R.id.rightbtn).setVisibility(View.VISIBLE);
      root.findViewById(R.id.rightbtn).setOnClickListener(this);
    }
        if(values.length>1&&values[1]){
      // For AppLC clients the follow button stays hidden even when values[1] is true.
      if(PubHelper.getClientType()!=BenbenApplication.clientType.AppLC){
        followBtn.setVisibility(View.VISIBLE);
        //查询是否已关注
        BenbenApplication.getInstance().benRequestManager.lcIsFollowed(lcId, new BenRequestHandler(){
          @Override
          public void onRequestEnd4Object(Object obj, Exception ex) {
            if(ex==null){
              // The tag and text set here are what the follow click handler reads to decide
              // between follow and unfollow.
              Boolean b = (Boolean)obj;
              if(!b){
                followBtn.setText("关注");
                followBtn.setTag("0");
                followBtn.setBackgroundResource(R.drawable.btn_verifycode);
              }else{
                followBtn.setText("取消关注");
                followBtn.setTag("1");
                followBtn.setBackgroundResource(R.drawable.btn_verifycode_red);
              }
            }else{
              ToastInstance.ShowText("数据获取失败");
            }
          }
          @Override
          public void onRequestEnd4Array(ArrayList ary, Exception ex) {   
          }
        });
      }
    }else{
      followBtn.setVisibility(View.GONE);
    }
    }
  }

  private void updateView() {
    // The logo cell is made clickable only when a logo exists, because its click handler reads
    // center.getLogo().getUrl().
    if(center.getLogo()!=null)
      rl_intro.setOnClickListener(this);
    Globalhelp.updateCellImage(rl_intro,Globalhelp.getAVFileUrl(center.getLogo()));
    Globalhelp.updateCellTitle(rl_intro,center.getName());
    Globalhelp.updateCellContent(rl_intro,center.getIntroduction());
    Globalhelp.updateCellContent(ll_address,center.getAddress());
    Globalhelp.updateCellContent(ll_contact,center.getPhone());
    pic(ll_contact,R.drawable.icon_call);
    
    Globalhelp.updateCellContent(ll_detail,center.getIntroduction());
    Globalhelp.updateCellRank(ll_rank,center.getRank());
    // The record-count cell gets the fixed text "3", not a value taken from center.
    Globalhelp.updateCellContent(ll_record,"3");
  }
  /**
   * Puts an icon left of the cell's cellcontent text, sized 14dp square in pixels.
   * setCompoundDrawables draws with the drawable's own bounds, so setBounds must come first.
   */
  private void pic(LinearLayout pic_ll,int iconRes){
    Drawable pic_localtion = BenbenApplication.getInstance().getResources().getDrawable(
        iconRes);
    pic_localtion.setBounds(0, 0, ScreenUtils.dip2px(getActivity(), 14), ScreenUtils.dip2px(getActivity(), 14));
    TextView tv_location = (TextView) pic_ll.findViewById(R.id.cellcontent);
    tv_location.setCompoundDrawables(pic_localtion, null, null, null);
  }

  @Override
  public void onClick(View v) {
      int resid=v.getId();  
      
      // Back is handed to the activity, and the method does not return here; the later id checks
      // simply do not match.
      if(resid==R.id.backbtn){
        ((BenbenBaseActivity)getActivity()).onClick(v);
    }
    // Until center is known, every click other than back is ignored.
    if(center==null)
      return;
    if(resid==R.id.intro){
      Globalhelp.scanPhoto(getActivity(), center.getLogo().getUrl());
    }
    if(resid==R.id.contact){
      if(Utils.turnAutnPop(getActivity()))
        return;
      // All three phone fields are listed, so the dialog always has three rows, and a row's index
      // matches items[which].
      final CharSequence[] items = {Globalhelp.checkNull(center.getPhone()), 
          Globalhelp.checkNull(center.getPhone1()),
          Globalhelp.checkNull(center.getPhone2())};

      new AlertDialog.Builder(getActivity()) 
      .setTitle("拨打电话") 
      .setItems(items, new DialogInterface.OnClickListener() {             
                public void onClick(DialogInterface dialog, int which) { 
                    String phone = (String) items[which];
                    // An empty number places no call; the dialog is dismissed either way.
                    if(phone!=null&&phone.length()>0){
                        //拨打电话
                      Globalhelp.callActivity(getActivity(),phone);     
                    }
                    dialog.dismiss();                
                }
      })                     
      .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int whichButton) { 
          dialog.dismiss();                        
        }
      }) 
      .show();
    }
    if(resid==R.id.rightbtn){
      // The add action depends on client type: AppLC selects the center and AppDriver follows it.
      // Other client types do nothing. On success either path closes the activity if it is still
      // attached.
      if(PubHelper.getClientType()==BenbenApplication.clientType.AppLC){
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.selectLC(center.getObjectId(), new BenRequestHandler(){
          @Override
          public void onRequestEnd4Object(Object obj, Exception ex) {
            ToastInstance.Hide();
            if (ex == null) {
              ToastInstance.ShowText("添加成功");
              if (getActivity() != null)
                ((BenbenBaseActivity)getActivity()).activityOut(null);
            } else {
              ToastInstance.ShowText("添加失败");
            }
          }

          @Override
          public void onRequestEnd4Array(ArrayList ary, Exception ex) {              
          }
        });
      }else if(PubHelper.getClientType()==BenbenApplication.clientType.AppDriver){
        ToastInstance.ShowLoading1();
        BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(),true, new BenRequestHandler(){
          @Override
          public void onRequestEnd4Object(Object obj, Exception ex) {
            ToastInstance.Hide();
            if (ex == null) {
              ToastInstance.ShowText("添加成功");
              if (getActivity() != null)
                ((BenbenBaseActivity)getActivity()).activityOut(null);
            } else {
              ToastInstance.ShowText("添加失败");
            }
          }

          @Override
          public void onRequestEnd4Array(ArrayList ary, Exception ex) {              
          }
        });
      }
    }
    if(resid==R.id.followbtn){
      //关注
      if(Utils.turnAutnPop(getActivity()))
        return;
      boolean bfollow = true;
      
      // Tag "0", or no tag before lcIsFollowed has answered, sends a follow request. Any other
      // tag sends an unfollow.
      if(followBtn.getTag()==null||followBtn.getTag().equals("0")){
        bfollow = true;
      }else{
        bfollow = false;
      }
      // The callback needs a final copy; b records which request was sent, so success flips the
      // tag to the opposite state.
      final boolean b = bfollow;
      ToastInstance.ShowLoading1();
      BenbenApplication.getInstance().benRequestManager.followLC(center.getObjectId(), bfollow,new BenRequestHandler(){
        @Override
        public void onRequestEnd4Object(Object obj, Exception ex) {
          // The loading toast is hidden before the outcome is shown, on both success and failure.
          ToastInstance.Hide();
          if(ex==null){
            if(b){
              followBtn.setTag("1");
              followBtn.setText("取消关注");
              ToastInstance.ShowText("关注成功");
              followBtn.setBackgroundResource(R.drawable.btn_verifycode_red);
            }else{
              followBtn.setTag("0");
              followBtn.setText("关注");
              ToastInstance.ShowText("取消关注成功");
              followBtn.setBackgroundResource(R.drawable.btn_verifycode);
            }
            // Set only after a successful follow or unfollow; a failure leaves the flag and the
            // button unchanged.
            BenbenApplication.IsWlbInfoRefresh = true;
          }else{
            if(b){
              ToastInstance.ShowText("关注失败");
            }else{
              ToastInstance.ShowText("取消关注失败");
            }
          }
        }
        @Override
        public void onRequestEnd4Array(ArrayList ary, Exception ex) {              
        }
      });
    }
  }
}
