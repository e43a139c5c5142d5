/*
 * Lets the user redeem a voucher code for a fixed number of packages. setData takes the voucher
 * items and entity from intent extras, fills the header from the entity and shows the items as
 * expanded groups whose buttons add or remove itemIds in selectIds. Submitting requires exactly
 * grant_limit selections, joins them with commas and sends them with the "vcode" extra to
 * Api.confirmVcode. On success confiCode opens UserMyPackageActivity; on failure it shows the
 * server message.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.VoucherExpListAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.VouckerType;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GetComboActivity extends FLActivity{
    ImageView disBtn;

    RelativeLayout tipsItem;
    TextView tips;
    VoucherExpListAdapter adapter;
    ExpandableListView listview;
    VouckerType.VoucherEntity entity;
    ArrayList<VouckerType.VoucherItems> items;
    TextView comboName;
    TextView comboNum;
    /**
     * itemIds of the currently selected groups, in tap order; its size is checked against
     * grant_limit on submit.
     */
    ArrayList<String> selectIds = new ArrayList<String>();
    Button getBtn;
    LinearLayout topView;
    boolean isON;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_get_combo);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        isON = false;
        disBtn = (ImageView)findViewById(R.id.backBtn);
        tipsItem = (RelativeLayout)findViewById(R.id.tipsItem);
        tips = (TextView)findViewById(R.id.tips);
        topView = (LinearLayout)findViewById(R.id.topLine);
        comboNum = (TextView)findViewById(R.id.comboNum);
        comboName = (TextView)findViewById(R.id.comboName);
        getBtn = (Button)findViewById(R.id.btnSub);
        listview = (ExpandableListView)findViewById(R.id.listview);
        listview.setGroupIndicator(null);
    }

    @Override
    public void bindListener() {
        //提交
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看用户领取数量
                if (selectIds.size()==0){
                    Toast.makeText(mContext,"请选择要兑换的套餐",Toast.LENGTH_SHORT).show();
                    return;
                }
                // grant_limit is a string parsed on each tap, and any count above or below it is
                // rejected with a toast naming the required number. Example: grant_limit "3" with
                // two selections shows the prompt and sends nothing.
                if (selectIds.size()!=Integer.parseInt(entity.grant_limit)){
                    String errStr = "请选择"+entity.grant_limit+"个套餐兑换";
                    Toast.makeText(mContext,errStr,Toast.LENGTH_SHORT).show();
                    return;
                }
                // For ids a and b this gives "a,b"; the voucher code is read from the intent extra
                // at submit time.
                String ids = StringUtils.join(selectIds,",");
                String vcode = getIntent().getStringExtra("vcode");
                new Api(confiCode,mApp).confirmVcode(vcode,ids);
            }
        });

        //关闭攻略提示
        disBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsItem.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("领取套餐");
        hideRight(false);
        getRight().setText("套餐攻略");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isON==false){
                    tipsItem.setVisibility(View.VISIBLE);
                }else{
                    isON = false;
                    tipsItem.setVisibility(View.GONE);
                }
            }
        });
        setData();
    }

    private void setData(){
        // Both extras are needed here: entity is dereferenced at once and items is iterated below.
        items = (ArrayList<VouckerType.VoucherItems>)getIntent().getSerializableExtra("vouckerItems");
        entity = (VouckerType.VoucherEntity)getIntent().getSerializableExtra("voucherEntity");
        // The description is rendered as HTML into the tips panel that the right nav button shows.
        tips.setText(Html.fromHtml(entity.description));
        comboName.setText(entity.name);
        comboNum.setText("请选择"+entity.grant_limit+"个套餐领取");
        adapter = new VoucherExpListAdapter(items,mContext);
        listview.setAdapter(adapter);
        for (int i=0;i<items.size();i++){
            listview.expandGroup(i);
        }
        adapter.setOnGroupClickListener(new VoucherExpListAdapter.OnVouherGroupClickListener() {
            @Override
            public void onGroupClick(Button button, int groupPosition) {
                // A selected button is unselected and its itemId removed; an unselected one is
                // selected and its itemId appended, so selectIds follows the selected buttons.
                if (button.isSelected()){
                    button.setSelected(false);
                    if (selectIds.size()>0){
                        for (int i=0 ;i<selectIds.size();i++){
                            if (selectIds.get(i).equals(items.get(groupPosition).itemId)){
                                selectIds.remove(i);
                            }
                        }

                    }
                }else
                {
                    button.setSelected(true);
                    selectIds.add(items.get(groupPosition).itemId);
                }
            }
        });
    }

    /**
     * Success only opens the package list screen; finish is not called, so this screen stays
     * beneath it.
     */
    CallBack confiCode = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Intent intent = new Intent();
            intent.setClass(mContext, UserMyPackageActivity.class);
            startActivity(intent);

        }

        // Shows the server's message after the base CallBack handling has run.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
        }
    };
}
