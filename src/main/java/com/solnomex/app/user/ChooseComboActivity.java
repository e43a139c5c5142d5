/*
 * Shows the combo options handed in by the caller, grouped by groupId in an expandable list with
 * every group opened. Tapping a child row's button sends a select or unselect request for that
 * row, and each server reply replaces the flat list, the grouped list and the discount summary.
 * The submit button and the left nav button return result code 2 with the chosen items once at
 * least one reply has arrived; before that they only close the screen. The grouped list is the
 * adapter's data, so replies refill it in place and then notify the adapter.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.ChooseComboExpListAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class ChooseComboActivity extends FLActivity {
    ImageView imageEmpty;// 没有数据的时候显示的图片
    ExpandableListView expandableListView;// 存放套餐的ExpandableListView
    LinearLayout includEmpty;
    Button btnSub;
    ChooseComboExpListAdapter chooseComboExpListAdapter;
    /**
     * Flat list of every option: first the intent extra, then each successful reply's full option
     * list, which the return buttons scan for selected rows.
     */
    ArrayList<PreOrderType.ComboOptions> comboArr = new ArrayList<>();
    /**
     * One inner list per distinct groupId, in order of first appearance; this object is the
     * adapter's data and is never reassigned after linkUiVar.
     */
    ArrayList<ArrayList<PreOrderType.ComboOptions>> comboList = new ArrayList<>();
    String randomNum;

    /**
     * Stays null until the first successful reply, so the return buttons can tell whether the
     * server has confirmed any change.
     */
    PreOrderType.DiscountList discountList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_choose_combo);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
        expandableListView = (ExpandableListView) findViewById(R.id.package_expandableListView);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        btnSub = (Button) findViewById(R.id.btnSub);

        // selectSameGroupId removes grouped followers from the list it is given, and here that
        // list is this same comboArr object.
        comboArr = (ArrayList<PreOrderType.ComboOptions>) getIntent().getSerializableExtra("comboArr");
        comboList = selectSameGroupId(comboArr);
        randomNum = getIntent().getStringExtra("randomNum");
        expandableListView.setGroupIndicator(null);
        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.my_novip);

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("选择套餐");
        getRight().setText("使用规则");
        disshowEmpty();
        setData();
    }

    private void setData() {
        chooseComboExpListAdapter = new ChooseComboExpListAdapter(comboList, mContext);
        expandableListView.setAdapter(chooseComboExpListAdapter);

        // Runs after setAdapter so the adapter already knows the group count; with an empty
        // comboList no group is expanded.
        for (int i = 0; i < comboList.size(); i++) {
            //打开所有分组
            expandableListView.expandGroup(i);
        }
        chooseComboExpListAdapter.setOnChildItemButtonClickListener(new ChooseComboExpListAdapter.OnPackageItemChildClickListener() {
            @Override
            public void onChildClick(Button button, int groupPosition, int childPosition) {

                String  comType;


                String selectId = comboList.get(groupPosition).get(childPosition).selectId;

                // The button's own selected state decides the toggle. It is flipped before the
                // server replies; a reply rebuilds comboList, a failure redraws the old one.
                boolean if_selected = button.isSelected();

                // A row whose selectStatus is "-1" sends no request, and its button state is left
                // untouched.
                if (! comboList.get(groupPosition).get(childPosition).selectStatus.equals("-1")){

                if (if_selected) {
                    comType = "unselect";
                    button.setSelected(false);
                } else {
                    comType = "select";
                    button.setSelected(true);

                }
                // The request carries the type "combo", the toggle action, the row's selectId and
                // the randomNum from the caller; its reply arrives in selectCombo.
                new Api(selectCombo, mApp).selectPreorder("combo", comType, selectId, randomNum);
            }
            }
        });


    }

    //遍历出所有公用同一id的组
    protected ArrayList<ArrayList<PreOrderType.ComboOptions>> selectSameGroupId(ArrayList<PreOrderType.ComboOptions> arrayList) {
        // Groups options by groupId, keeping the order in which each id first appears, and removes
        // every later match from the argument as it goes. Example with ids [A,B,A,C,B]: i=0 takes
        // the A at index 2, leaving [A,B,C,B]; i=1 takes the last B, leaving [A,B,C]; i=2 makes
        // [C]. Result [[A,A],[B,B],[C]]. An empty list gives an empty result.
        ArrayList<ArrayList<PreOrderType.ComboOptions>> arr = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            PreOrderType.ComboOptions ops = arrayList.get(i);
            ArrayList<PreOrderType.ComboOptions> tempArr = new ArrayList<>();
            tempArr.add(ops);
            for (int j = i + 1; j < arrayList.size(); j++) {
                PreOrderType.ComboOptions ops1 = arrayList.get(j);
                if (ops.groupId.equals(ops1.groupId)) {
                    tempArr.add(ops1);
                    arrayList.remove(j);
                    // After a removal the next item has shifted into index j, so j steps back to
                    // test it rather than skip it.
                    j--;
                }
            }
            arr.add(tempArr);
        }
        return arr;
    }

    @Override
    public void bindListener() {

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (discountList == null) {
                    finish();
                } else {
                    ArrayList<PreOrderType.ComboOptions> selectArr = new ArrayList<>();
                    ArrayList<String> comboDetailIds = new ArrayList<>();

                    for (int i = 0; i < comboArr.size(); i++) {
                        PreOrderType.ComboOptions ops = comboArr.get(i);
                        // Only the status "1" counts as selected; itemId is collected in the same
                        // order as selectArr.
                        if (ops.selectStatus.equals("1")) {
                            selectArr.add(ops);
                            comboDetailIds.add(ops.itemId);

                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("combArr", comboArr);
                    intent.putExtra("discount", discountList);
                    intent.putExtra("selectArr", selectArr);
                    intent.putExtra("comboDetailIds", comboDetailIds);
                    // Result code 2; the extra keys "combArr", "discount", "selectArr" and
                    // "comboDetailIds" are what the caller reads.
                    setResult(2, intent);
                    finish();
                }
            }
        });



        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PacakgeGuiZeActivity.class);
                startActivity(intent);
            }
        });


        // Same result as the submit button, so leaving through the nav bar keeps the confirmed
        // selection.
        getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discountList == null) {
                    finish();
                } else {
                    ArrayList<PreOrderType.ComboOptions> selectArr = new ArrayList<>();
                    ArrayList<String> comboDetailIds = new ArrayList<>();

                    for (int i = 0; i < comboArr.size(); i++) {
                        PreOrderType.ComboOptions ops = comboArr.get(i);
                        if (ops.selectStatus.equals("1")) {
                            selectArr.add(ops);
                            comboDetailIds.add(ops.itemId);

                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("combArr", comboArr);
                    intent.putExtra("discount", discountList);
                    intent.putExtra("selectArr", selectArr);
                    intent.putExtra("comboDetailIds", comboDetailIds);
                    setResult(2, intent);
                    finish();
                }
            }
        });
    }

    CallBack selectCombo = new CallBack() {
        @Override
        public void onSuccess(String message) {
            Log.e(TAG, "成功回调数据" + message);
            Gson gson = new Gson();
            PreOrderType preOrderType = gson.fromJson(message, PreOrderType.class);

            comboList.clear();

            // Grouping runs on this copy, so the removals inside selectSameGroupId leave the
            // reply's list, stored in comboArr below, whole.
            ArrayList<PreOrderType.ComboOptions> arr1 = new ArrayList<>();
            for (int i = 0; i < preOrderType.comboOptions.size(); i++) {
                arr1.add(preOrderType.comboOptions.get(i));
            }

            discountList = preOrderType.discountList;

            comboArr = preOrderType.comboOptions;

            ArrayList<ArrayList<PreOrderType.ComboOptions>> ops = selectSameGroupId(arr1);

            for (int k = 0; k < ops.size(); k++) {
                // Refilled element by element instead of reassigned, because the adapter was built
                // with this comboList object.
                comboList.add(ops.get(k));
            }

            chooseComboExpListAdapter.notifyDataSetChanged();

        }

        @Override
        public void onFailure(String message) {
            Log.e(TAG, "失败回调");
            // Redraws the rows from comboList, which the server last confirmed, so the flipped
            // button goes back.
            chooseComboExpListAdapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onBackPressed() {
        // Closes without calling setResult, even after replies have changed the selection.
        finish();
    }


    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        expandableListView.setVisibility(View.VISIBLE);
        btnSub.setVisibility(View.VISIBLE);

    }
}
