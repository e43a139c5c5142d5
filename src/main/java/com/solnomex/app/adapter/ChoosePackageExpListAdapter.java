/*
 * Feeds an ExpandableListView from a list of ChoosePackageItemType groups. Each group supplies a
 * header name and a validity range, and its getDetails() entries become the child rows. Each
 * child's getIfcheck flag sets the selected state of its check button, and getIfCanChoose decides
 * between a white, enabled row and a grey row with the button disabled. Tapping a child row
 * forwards the button and both positions to the registered listener. The adapter changes no flags
 * itself, so the owner updates the items and refreshes the list.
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
import com.solnomex.app.type.ChoosePackageItemType;

import java.util.ArrayList;

public class ChoosePackageExpListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private OnPackageItemChildClickListener childClickListener;
    /**
     * Held by reference, so changes the caller makes to it appear once the list is refreshed.
     */
    private ArrayList<ChoosePackageItemType> firstList;

    //构造函数
    public ChoosePackageExpListAdapter(ArrayList<ChoosePackageItemType> choosePackageItemTypes, Context context) {
        this.firstList = choosePackageItemTypes;
        this.context = context;
    }

    //设置这个接口
    public void setOnChildItemButtonClickListener(OnPackageItemChildClickListener onChildItemButtonClickListener) {
        // Must be set before a child row is tapped, since the row handler calls it without a null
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

        // Logs the size on each call, so every time the list asks for the group count a log line
        // is written.
        Log.e("log", "更新了le : " + firstList.size());
        return firstList.size();
    }

    //属性2 ： 根据组，创建几个
    @Override
    public int getChildrenCount(int groupPosition) {
        return firstList.get(groupPosition).getDetails().size();
    }

    //属性3 ： 根据组，选中哪个
    @Override
    public Object getGroup(int groupPosition) {
        return firstList.get(groupPosition);
    }

    //属性4 ： 根据组，选中哪个，根据child 是几，选中哪个child
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return firstList.get(groupPosition).getDetails().get(childPosition);
    }

    //属性5 ： id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //属性6 ： id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so two children in different groups can share an
        // id.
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
        final ListItemparent listItemparent;
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_package_topitem, null);
            listItemparent = new ListItemparent();
            listItemparent.package_top_item = (LinearLayout) view.findViewById(R.id.package_top_item);
            listItemparent.package_name = (TextView) view.findViewById(R.id.package_name);
            listItemparent.package_creatTime = (TextView) view.findViewById(R.id.package_creatTime);
            view.setTag(listItemparent);
        } else {
            listItemparent = (ListItemparent) view.getTag();
        }
        // Giving the header layout a listener makes it clickable, so taps on it land in this empty
        // handler.
        listItemparent.package_top_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        listItemparent.package_name.setText(firstList.get(groupPosition).getName());
        // Shows the first ten characters of start and end time with dashes turned into dots,
        // joined by a dash; a time string shorter than ten characters makes substring throw.
        listItemparent.package_creatTime.setText(firstList.get(groupPosition).getStart_time().substring(0, 10).replace("-", ".") + "-" + firstList.get(groupPosition).getEnd_time().substring(0, 10).replace("-", "."));

        return view;
    }

    //属性9 ： child 的 view 怎么填充
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {
        final ListChild listChild;
        if (view == null) {
            view = View.inflate(context, R.layout.liat_item_package_childitem, null);
            listChild = new ListChild();
            listChild.package_childName = (TextView) view.findViewById(R.id.package_childName);
            listChild.package_child_check = (Button) view.findViewById(R.id.package_child_check);
            listChild.choosePakcage_child_item = (LinearLayout) view.findViewById(R.id.choosePakcage_child_item);

            view.setTag(listChild);
        } else {
            listChild = (ListChild) view.getTag();
        }
        // Both branches reset the selection because rows are recycled.
        if (firstList.get(groupPosition).getDetails().get(childPosition).getIfcheck()) {
            listChild.package_child_check.setSelected(true);
        } else {
            listChild.package_child_check.setSelected(false);
        }
        // getIfCanChoose false greys the row and disables the button, but the row layout's own
        // listener below still fires on a tap.
        if (firstList.get(groupPosition).getDetails().get(childPosition).getIfCanChoose()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            listChild.package_child_check.setEnabled(true);
        } else {
            view.setBackgroundColor(view.getResources().getColor(R.color.split_myfragment));
            listChild.package_child_check.setEnabled(false);
        }

        // The child's label is the detail's brand.
        listChild.package_childName.setText(firstList.get(groupPosition).getDetails().get(childPosition).getBrand());

        listChild.choosePakcage_child_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is passed so the listener can toggle its selected state;
                // groupPosition and childPosition let it find the detail in firstList.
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


    //child 操作事件的接口
    public interface OnPackageItemChildClickListener {
        void onChildClick(Button button, int groupPositon, int childPosition);

    }

}
