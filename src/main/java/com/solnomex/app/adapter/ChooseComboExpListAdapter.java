/*
 * Feeds an ExpandableListView with combo choices grouped as a list of lists: each inner list is
 * one group, whose header is drawn from its first option, and whose children are the options
 * themselves. A child's selectStatus string decides its look: "1" marks it selected, "0" and "1"
 * leave it enabled on a white background, and any other value greys it out and disables its check
 * button. Taps on a child row are forwarded with group and child positions to the listener. The
 * adapter never changes selectStatus, so the owner must update the data and refresh the list.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.PreOrderType;

import java.util.ArrayList;

public class ChooseComboExpListAdapter extends BaseExpandableListAdapter {
        private Context context;
        /**
         * The outer index is the group position and the inner index is the child position; both
         * are passed back to the listener unchanged.
         */
        private ArrayList<ArrayList<PreOrderType.ComboOptions>> comboOptions;
        private ChooseComboExpListAdapter.OnPackageItemChildClickListener childClickListener;

        public ChooseComboExpListAdapter(ArrayList<ArrayList<PreOrderType.ComboOptions>> comboOptions, Context context) {
        this.comboOptions = comboOptions;
        this.context = context;
        }

        //设置这个接口
        public void setOnChildItemButtonClickListener(ChooseComboExpListAdapter.OnPackageItemChildClickListener onChildItemButtonClickListener) {
        // Must be set before a child row is tapped; the row click handler calls it without a null
        // check.
        this.childClickListener = onChildItemButtonClickListener;
        }


class ListItemparent {
    public LinearLayout package_top_item;
    public TextView package_name;
    public TextView package_creatTime;

}

class ListChild {
    public TextView package_childName;
    public Button package_child_check;
    public LinearLayout choosePakcage_child_item;

}


//属性1 ： 组个数
@Override
public int getGroupCount() {
        return comboOptions.size();
        }

//属性2 ： 根据组，创建几个 child
@Override
public int getChildrenCount(int groupPosition) {
        return comboOptions.get(groupPosition).size();
        }

//属性3 ： 根据组，选中哪个
@Override
public Object getGroup(int groupPosition) {
        return comboOptions.get(groupPosition);
        }

//属性4 ： 根据组，选中哪个，根据child 是几，选中哪个child
@Override
public Object getChild(int groupPosition, int childPosition) {
        return comboOptions.get(groupPosition).get(childPosition);
        }

//属性5 ： id
@Override
public long getGroupId(int groupPosition) {
        return groupPosition;
        }

//属性6 ： id
@Override
public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only inside one group.
        return childPosition;
        }

//属性7 ： 是否有stable ids
@Override
public boolean hasStableIds() {
        return false;
        }

//属性8 ： Gourp 的 view 怎么填充
@Override
public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final ChooseComboExpListAdapter.ListItemparent listItemparent;
        if (view == null) {
        view = View.inflate(context, R.layout.list_item_package_topitem, null);
        listItemparent = new ChooseComboExpListAdapter.ListItemparent();
        listItemparent.package_top_item = (LinearLayout) view.findViewById(R.id.package_top_item);
        listItemparent.package_name = (TextView) view.findViewById(R.id.package_name);
        listItemparent.package_creatTime = (TextView) view.findViewById(R.id.package_creatTime);
        view.setTag(listItemparent);
        } else {
        listItemparent = (ChooseComboExpListAdapter.ListItemparent) view.getTag();
        }
        // Setting a listener makes the header layout clickable, so taps on it reach this handler,
        // which does nothing.
        listItemparent.package_top_item.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        }
        });
        // Reads element 0, so each group must hold at least one option or get(0) throws
        // IndexOutOfBoundsException.
        listItemparent.package_name.setText(comboOptions.get(groupPosition).get(0).details.comboName);
        // Keeps the first ten characters of startTime and endTime, replaces every dash with a dot
        // and joins the two with a dash, so values shaped yyyy-MM-dd... become
        // yyyy.MM.dd-yyyy.MM.dd; a string shorter than ten characters makes substring throw.
        listItemparent.package_creatTime.setText(comboOptions.get(groupPosition).get(0).startTime.substring(0,10).replace("-",".") + "-" + comboOptions.get(groupPosition).get(0).endTime.substring(0,10).replace("-","."));

        return view;
        }

//属性9 ： child 的 view 怎么填充
@Override
public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {
        final ChooseComboExpListAdapter.ListChild listChild;
        if (view == null) {
        view = View.inflate(context, R.layout.liat_item_package_childitem, null);
        listChild = new ChooseComboExpListAdapter.ListChild();
        listChild.package_childName = (TextView) view.findViewById(R.id.package_childName);
        listChild.package_child_check = (Button) view.findViewById(R.id.package_child_check);
        listChild.choosePakcage_child_item = (LinearLayout) view.findViewById(R.id.choosePakcage_child_item);

        view.setTag(listChild);
        } else {
        listChild = (ChooseComboExpListAdapter.ListChild) view.getTag();
        }
        Log.d("log", "有没有选择的333 " +comboOptions.get(groupPosition).get(childPosition).selectStatus);
        // Selection is reset in both branches since recycled rows keep the state of the option
        // they showed before; a null selectStatus would make equals throw.
        if (comboOptions.get(groupPosition).get(childPosition).selectStatus.equals("1")) {
        listChild.package_child_check.setSelected(true);
        } else {
        listChild.package_child_check.setSelected(false);
        }
        // Example: "0" gives a white, enabled, unselected row; "1" a white, enabled, selected row;
        // any other value, such as "2", a grey row with the button disabled.
        if (comboOptions.get(groupPosition).get(childPosition).selectStatus.equals("0") || comboOptions.get(groupPosition).get(childPosition).selectStatus.equals("1")) {
        view.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        listChild.package_child_check.setEnabled(true);
        } else {
        view.setBackgroundColor(context.getResources().getColor(R.color.split_myfragment));
        listChild.package_child_check.setEnabled(false);
        }

        listChild.package_childName.setText(comboOptions.get(groupPosition).get(childPosition).selectInfo);

        // The tap is taken by the whole row, not the check button, and the button is handed over
        // so the listener can toggle it. Disabling the button does not stop this row listener from
        // firing.
        listChild.choosePakcage_child_item.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {

        childClickListener.onChildClick(listChild.package_child_check, groupPosition, childPosition);
        }
        });


        return view;
        }

//属性10 ： child 是否可选
@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
        }


public interface OnPackageItemChildClickListener {
    void onChildClick(Button button, int groupPosition, int childPosition);
}
}
