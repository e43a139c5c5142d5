/*
 * Lets the user pick which prepaid package units to apply to the cart items passed in through the
 * intent. The package list arrives as JSON from Api.packageCanUse in the can_use_pacakge callback.
 * checkIfHasUseablePackage keeps only details whose product is in the cart and splits each into
 * single-unit entries in can_use_packageList, and setData shows them as expanded groups. Each
 * child tap toggles a check and calls checkIfHasOtherCanUsePackage to enable or disable that
 * product's other entries against the cart quantity. Leaving by the submit button, the left nav
 * button or back returns result code 2 with the checked entries merged per cud_id and split into
 * one package per detail.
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
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.ChoosePackageExpListAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.ChoosePackageItemType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChoosePackageActivity extends FLActivity{
    /**
     * Cart lines read from the "cartTypes" intent extra in linkUiVar; their productId and quantity
     * decide which package details are offered and how many of them may be checked.
     */
    ArrayList<CartType> cartTypes;
    /**
     * Shared display and selection state: rebuilt from each server response by
     * checkIfHasUseablePackage, bound to the adapter in setData, toggled by child taps and read
     * back when the screen returns its result.
     */
    ArrayList<ChoosePackageItemType> can_use_packageList = new ArrayList<>();
    ChoosePackageExpListAdapter choosePackageExpListAdapter;
    /**
     * Unfiltered parse result of the last response; the list shown is derived from it, not bound
     * to it directly.
     */
    ArrayList<ChoosePackageItemType> choosePackageItemTypes;
    Button btnSub;
    LinearLayout includEmpty;
    ImageView imageEmpty;
    ExpandableListView expandableListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.package_can_use);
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
        // Read here because onCreate calls linkUiVar before ensureUi starts the request, and the
        // callback filters against this list.
        cartTypes = (ArrayList<CartType>) getIntent().getSerializableExtra("cartTypes");
        expandableListView.setGroupIndicator(null);
        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.my_novip);
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("选择套餐");
        getRight().setText("使用规则");

        // The response is handled asynchronously by can_use_pacakge; the list is populated only
        // when it arrives.
        new Api(can_use_pacakge, mApp).packageCanUse();

    }

    /**
     * Builds a new adapter over can_use_packageList and expands every group so all entries are
     * visible without tapping; it is reached only from the callback's non-empty branch.
     */
    private void setData() {
        choosePackageExpListAdapter = new ChoosePackageExpListAdapter(can_use_packageList, mContext);
        expandableListView.setAdapter(choosePackageExpListAdapter);
        for (int i = 0; i < can_use_packageList.size(); i++) {
            expandableListView.expandGroup(i);
        }
        choosePackageExpListAdapter.setOnChildItemButtonClickListener(new ChoosePackageExpListAdapter.OnPackageItemChildClickListener() {
            @Override
            public void onChildClick(Button button, int groupPosition, int childPosition) {

                boolean if_selected = button.isSelected();
                String id;
                // Taps on entries whose getIfCanChoose is false are ignored, so an entry disabled
                // by checkIfHasOtherCanUsePackage cannot be checked until the checked count for
                // that product drops again.
                if (can_use_packageList.get(groupPosition).getDetails().get(childPosition).getIfCanChoose()) {


                    id = can_use_packageList.get(groupPosition).getDetails().get(childPosition).getProduct_id();
                    Log.e("log", "当前被点击id为" + ",父位置为" + groupPosition + "--子位置为" + childPosition);
                    // The button's selected state and the detail's ifcheck flag are flipped
                    // together so that the adapter and the result built from ifcheck agree.
                    if (if_selected) {
                        button.setSelected(false);
                        can_use_packageList.get(groupPosition).getDetails().get(childPosition).setIfcheck(false);
                    } else {
                        button.setSelected(true);
                        can_use_packageList.get(groupPosition).getDetails().get(childPosition).setIfcheck(true);
                    }
                    // The limit for this product is rechecked after every toggle, whether the
                    // entry was just checked or unchecked.
                    checkIfHasOtherCanUsePackage(id);
                }

            }
        });
    }

    /**
     * Caps how many entries of one product can be checked at that product's cart quantity.
     * Example: cart quantity 2 with three entries offered; after two are checked, used is 2, which
     * is not above 2, so the third unchecked entry is disabled; unchecking one brings used to 1
     * and all three become choosable again.
     */
    private void checkIfHasOtherCanUsePackage(String id) {
        int pruduct_all = 0;
        // If several cart lines share the id, the quantity of the last one wins; with no match the
        // quantity stays 0.
        for (int i = 0; i < cartTypes.size(); i++) {
            if (id.equals(cartTypes.get(i).productId)) {
                pruduct_all = cartTypes.get(i).quantity;
            }
        }
        int package_pruduct_all = 0;
        int package_pruduct_used = 0;
        for (int a = 0; a < can_use_packageList.size(); a++) {
            for (int b = 0; b < can_use_packageList.get(a).getDetails().size(); b++) {
                if (id.equals(can_use_packageList.get(a).getDetails().get(b).getProduct_id())) {
                    if (can_use_packageList.get(a).getDetails().get(b).getIfcheck()) {
                        package_pruduct_used = package_pruduct_used + 1;
                    }
                    package_pruduct_all = package_pruduct_all + 1;

                }
            }
        }
        // When the cart needs at least as many units as are offered, every entry may be checked,
        // so the flags are left alone and the adapter is not refreshed.
        if (pruduct_all < package_pruduct_all) {
            if (pruduct_all > package_pruduct_used) {

                for (int i = 0; i < can_use_packageList.size(); i++) {
                    for (int j = 0; j < can_use_packageList.get(i).getDetails().size(); j++) {

                        if (id.equals(can_use_packageList.get(i).getDetails().get(j).getProduct_id())) {
                            can_use_packageList.get(i).getDetails().get(j).setIf_item_can_choose(true);
                        }
                    }
                }
            } else {
                for (int i = 0; i < can_use_packageList.size(); i++) {
                    for (int j = 0; j < can_use_packageList.get(i).getDetails().size(); j++) {
                        if (id.equals(can_use_packageList.get(i).getDetails().get(j).getProduct_id())) {
                            // Checked entries keep their choosable flag so they can still be
                            // unchecked.
                            if (!can_use_packageList.get(i).getDetails().get(j).getIfcheck())
                                can_use_packageList.get(i).getDetails().get(j).setIf_item_can_choose(false);
                        }
                    }
                }
            }
            // Refresh so the adapter redraws the entries whose choosable flag changed.
            choosePackageExpListAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Parses the response as a JSON array of packages, filters it against the cart, then shows
     * either the empty view or the list.
     */
    CallBack can_use_pacakge = new CallBack() {

        @Override
        public void onSuccess(String response) {

            Log.e("log", "可用套餐" + response);
            Gson gson = new Gson();
            Type myClass = new TypeToken<ArrayList<ChoosePackageItemType>>() {
            }.getType();

            choosePackageItemTypes = gson.fromJson(response, myClass);
            checkIfHasUseablePackage(choosePackageItemTypes, cartTypes);
            if (can_use_packageList.size() <= 0) {
                //说明无套餐可用
                showEmpty();

            } else {
                //设置可用套餐
                disshowEmpty();
                setData();

            }

        }
    };


    /**
     * Rebuilds can_use_packageList from the server packages. A detail is kept only when its
     * product_id matches a cart line, and its remaining count (number minus used minus locked)
     * becomes that many single-unit entries. Example: number 5, used 1 and locked 1 give 3, so
     * three new entries with number 1 sharing one cud_id are added. A remaining count of 0 or less
     * adds nothing.
     */
    private void checkIfHasUseablePackage(ArrayList<ChoosePackageItemType> choosePackageItemTypes, ArrayList<CartType> cartTypes) {
        can_use_packageList.clear();
        for (int a = 0; a < choosePackageItemTypes.size(); a++) {
            ChoosePackageItemType choosePackageItemType = new ChoosePackageItemType();

            List<ChoosePackageItemType.DetailsBean> list_bean = new ArrayList<>();
            for (int b = 0; b < choosePackageItemTypes.get(a).getDetails().size(); b++) {
                String package_item_id = choosePackageItemTypes.get(a).getDetails().get(b).getProduct_id();
                // Each matching cart line adds the entries again, so a product listed on two cart
                // lines is offered twice over.
                for (int c = 0; c < cartTypes.size(); c++) {

                    String cart_item_id = cartTypes.get(c).productId;


                    if (package_item_id.equals(cart_item_id)) {

                        int quiety = choosePackageItemTypes.get(a).getDetails().get(b).getNumber()
                                -
                                choosePackageItemTypes.get(a).getDetails().get(b).getUsed()
                                -
                                choosePackageItemTypes.get(a).getDetails().get(b).getLocked();
                        if (quiety > 1) {
                            //剩余数量大于1的套餐打散
                            for (int d = 0; d < quiety; d++) {
                                //要求数量初始化
                                ChoosePackageItemType.DetailsBean detailsBean = new ChoosePackageItemType.DetailsBean();
                                // Only these fields are copied into each split entry; any other
                                // field of the source detail keeps its default in the copy.
                                detailsBean.setCud_id(choosePackageItemTypes.get(a).getDetails().get(b).getCud_id());
                                detailsBean.setProduct_id(choosePackageItemTypes.get(a).getDetails().get(b).getProduct_id());
                                detailsBean.setBrand(choosePackageItemTypes.get(a).getDetails().get(b).getBrand());
                                detailsBean.setNumber(1);
                                detailsBean.setStart_time(choosePackageItemTypes.get(a).getDetails().get(b).getStart_time());
                                detailsBean.setEnd_time(choosePackageItemTypes.get(a).getDetails().get(b).getEnd_time());

                                list_bean.add(detailsBean);
                            }
                        } else if (quiety == 1) {
                            // A remaining count of 1 keeps the original detail as a single entry
                            // with number set to 1; a used-up or locked one is not offered.
                            choosePackageItemTypes.get(a).getDetails().get(b).setNumber(1);
                            list_bean.add(choosePackageItemTypes.get(a).getDetails().get(b));

                        }
                    }


                }


            }
            // Packages with no matching detail are dropped, so an empty list afterwards means no
            // cart item can be covered by a package.
            if (list_bean.size() > 0) {
                choosePackageItemType.setDetails(list_bean);
                choosePackageItemType.setName(choosePackageItemTypes.get(a).getName());
                choosePackageItemType.setStart_time(choosePackageItemTypes.get(a).getStart_time());
                choosePackageItemType.setEnd_time(choosePackageItemTypes.get(a).getEnd_time());
                // Every entry starts unchecked and choosable, including a reused original detail
                // with a remaining count of 1.
                for (int i = 0; i < choosePackageItemType.getDetails().size(); i++) {
                    choosePackageItemType.getDetails().get(i).setIfcheck(false);
                    choosePackageItemType.getDetails().get(i).setIf_item_can_choose(true);
                }
                can_use_packageList.add(choosePackageItemType);

            }


        }



    }


    @Override
    public void bindListener() {

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("log", "准备返回数据");
                Intent intent = new Intent();
                // The second putExtra under the same key replaces the first, so the caller
                // receives only the merged and split selection.
                intent.putExtra("comboDetailIds", can_use_packageList);
                intent.putExtra("comboDetailIds", getMyWantChoosePackageItemTypes(can_use_packageList));
                // The same result code 2 and extra are set on every exit path: this button, the
                // left nav button and back.
                setResult(2, intent);
                finish();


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

        getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("comboDetailIds", can_use_packageList);
                intent.putExtra("comboDetailIds", getMyWantChoosePackageItemTypes(can_use_packageList));
                setResult(2, intent);
                finish();
            }
        });

    }


    /**
     * Back returns the current selection the same way the submit button does, instead of
     * cancelling.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("comboDetailIds", can_use_packageList);
        intent.putExtra("comboDetailIds", getMyWantChoosePackageItemTypes(can_use_packageList));
        setResult(2, intent);
        finish();

    }

    /**
     * With the submit button hidden, this screen can be left only through the left nav button or
     * back, which both return the empty selection.
     */
    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        expandableListView.setVisibility(View.GONE);
        btnSub.setVisibility(View.GONE);
    }

    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        expandableListView.setVisibility(View.VISIBLE);
        btnSub.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the returned selection in two passes. First, for each package, checked entries are
     * collected, and entries sharing a cud_id are merged by adding their numbers, so three checked
     * single-unit entries with one cud_id become one entry of number 3. Second, each merged entry
     * is wrapped in its own package that copies the parent's name and times. Packages with no
     * checked entry contribute nothing.
     */
    private ArrayList<ChoosePackageItemType> getMyWantChoosePackageItemTypes(ArrayList<ChoosePackageItemType> choosePackageItemTypes) {
        //先把选择的内容拷贝出来
        ArrayList<ChoosePackageItemType> tempChoosePackageItemTypes = new ArrayList<>();
        for (int i = 0; i < choosePackageItemTypes.size(); i++) {
            List<ChoosePackageItemType.DetailsBean> details = choosePackageItemTypes.get(i).getDetails();
            List<ChoosePackageItemType.DetailsBean> tempDetails = new ArrayList<>();
            for (int j = 0; j < details.size(); j++) {
                ChoosePackageItemType.DetailsBean detailsBean = details.get(j);
                String cud_id = detailsBean.getCud_id();
                int number = detailsBean.getNumber();
                boolean ifcheck = detailsBean.getIfcheck();

                if (ifcheck) {
                    if (tempDetails.size() > 0) {

                        boolean ifadd = true;
                        for (int k = 0; k < tempDetails.size(); k++) {

                            ChoosePackageItemType.DetailsBean detailsBean1 = tempDetails.get(k);
                            String cud_id1 = detailsBean1.getCud_id();
                            int number1 = detailsBean1.getNumber();
                            if (cud_id.equals(cud_id1)) {

                                // The number is added onto the first collected bean, which is the
                                // same object held in can_use_packageList, so that list's entry
                                // ends up with the summed number too.
                                detailsBean1.setNumber(number1 + number);
                                ifadd = false;
                            }

                        }
                        if (ifadd) {
                            tempDetails.add(detailsBean);
                        }

                    } else {
                        tempDetails.add(detailsBean);
                    }


                }

            }
            ChoosePackageItemType packageItemType = new ChoosePackageItemType();
            packageItemType.setDetails(tempDetails);
            packageItemType.setName(choosePackageItemTypes.get(i).getName());
            packageItemType.setStart_time(choosePackageItemTypes.get(i).getStart_time());
            packageItemType.setEnd_time(choosePackageItemTypes.get(i).getEnd_time());
            tempChoosePackageItemTypes.add(packageItemType);
        }
        //分割成多个套餐搞
        ArrayList<ChoosePackageItemType> myPackageList = new ArrayList<>();
        for (int a = 0; a < tempChoosePackageItemTypes.size(); a++) {
            for (int b = 0; b < tempChoosePackageItemTypes.get(a).getDetails().size(); b++) {
                ChoosePackageItemType my_type = new ChoosePackageItemType();
                List<ChoosePackageItemType.DetailsBean> myDetailes = new ArrayList<>();
                myDetailes.add(tempChoosePackageItemTypes.get(a).getDetails().get(b));
                my_type.setName(tempChoosePackageItemTypes.get(a).getName());
                my_type.setDetails(myDetailes);
                my_type.setStart_time(tempChoosePackageItemTypes.get(a).getStart_time());
                my_type.setEnd_time(tempChoosePackageItemTypes.get(a).getEnd_time());
                myPackageList.add(my_type);
            }
        }
        return myPackageList;
    }
}
