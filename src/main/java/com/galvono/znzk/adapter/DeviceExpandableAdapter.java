/*
 * Adapts two parallel lists to an expandable list: group i is zhujiList.get(i) and its children
 * are deviceInfoList.get(i), so the two lists must line up by index. Rows reuse the platform's
 * simple list layouts, and the tick on a child is the device's flag field. A tap reports the
 * negation of that flag to the registered listener, which is expected to set the flag; then the
 * whole list redraws. The adapter never changes a flag itself.
 */
package com.galvono.znzk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.domain.ZhujiInfo;
import com.galvono.znzk.util.DataCenterSharedPreferences;

import java.util.List;

/**
 * A row per controller, and under it a row per device with a tick that toggles.
 */
public class DeviceExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the tapped child's group and child positions and the state it should switch to,
     * which is the negation of its current flag.
     */
    public interface ExpanOnChildViewClistener {
        void onViewClistener(int group, int child, boolean checked);
    }

    private final Context context;
    private final List<ZhujiInfo> zhujiList;
    private final List<List<DeviceInfo>> deviceInfoList;
    private ExpanOnChildViewClistener expanOnChildViewClistener;

    public DeviceExpandableAdapter(Context context, List<ZhujiInfo> zhujiList, List<List<DeviceInfo>> deviceInfoList, DataCenterSharedPreferences dcsp) {
        this.context = context;
        this.zhujiList = zhujiList;
        this.deviceInfoList = deviceInfoList;
    }

    public void setExpanOnChildViewClistener(ExpanOnChildViewClistener expanOnChildViewClistener) {
        this.expanOnChildViewClistener = expanOnChildViewClistener;
    }

    /**
     * Only the controllers whose devices are loaded: they lead zhujiList.
     */
    @Override
    public int getGroupCount() {
        // Sized by deviceInfoList. A zhujiList with extra trailing entries is allowed, but one
        // shorter than deviceInfoList makes getGroup throw for the missing positions.
        return deviceInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return deviceInfoList.get(groupPosition).size();
    }

    @Override
    public ZhujiInfo getGroup(int groupPosition) {
        return zhujiList.get(groupPosition);
    }

    @Override
    public DeviceInfo getChild(int groupPosition, int childPosition) {
        return deviceInfoList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds returns false, so the list view does not rely on
        // them to track rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, which works because every group row comes from the
        // same layout, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        DeviceInfo device = getChild(groupPosition, childPosition);
        // A device with no where shows only its name; otherwise, for example, name Lamp and where
        // Hall give "Lamp · Hall".
        view.setText(device.getWhere() == null ? device.getName() : device.getName() + " · " + device.getWhere());
        view.setChecked(device.isFlag());
        // The click listener is replaced on every bind, so the captured positions and device
        // always match the row now shown in a recycled view.
        view.setOnClickListener(v -> {
            if (expanOnChildViewClistener != null) {
                // If the listener sets the flag as told, the redraw below shows the new tick. With
                // no listener set, nothing changes and the redraw shows the same state.
                expanOnChildViewClistener.onViewClistener(groupPosition, childPosition, !device.isFlag());
            }
            notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
