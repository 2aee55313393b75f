/*
 * Feeds an expandable list with two levels: each CategoryGroup is a group row showing its name,
 * and the Category objects in its getCategories() list are that group's child rows. Every count
 * and lookup indexes straight into the groups list given to the constructor, so that list and each
 * group's category list are read live on every call. Rows are inflated once and then recycled,
 * with a holder kept in the view's tag so findViewById runs only for new rows.
 */
package com.calteto.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calteto.pro.data.Category;
import com.calteto.pro.data.CategoryGroup;

import java.util.List;

import jp.itune.radio.R;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter{

	private Context context;	
	private List<CategoryGroup> groups;
	private LayoutInflater inflater;
	
	public CategoryExpandableAdapter(Context context, List<CategoryGroup> groups){
		super();
		this.context = context;
		this.groups = groups;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getCategories().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are bare positions, so child 0 of every group gets id 0; hasStableIds returning
		// false tells the list view not to track rows by these ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		 ChildHolder holder;
	        // A null convertView means no row can be recycled, so a new one is inflated and its
	        // views cached in a ChildHolder; otherwise the holder saved in the tag is reused.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.item_category_view, null);
	            holder = new ChildHolder();
	            holder.title = (TextView)convertView.findViewById(R.id.tvCategory);
	            holder.divider = convertView.findViewById(R.id.viewCategoryBg);
	            convertView.setTag(holder);
	        } else {
	            holder = (ChildHolder)convertView.getTag();
	        }
	 
	        Category category = groups.get(groupPosition).getCategories().get(childPosition);
	        // Appending an empty string turns a null name into the text "null" rather than passing
	        // null to setText.
	        holder.title.setText(category.getName() + "");	        
	        return convertView;
	}	

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getCategories().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}	

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.item_group_category, null);
	            holder = new GroupHolder();
	            holder.title = (TextView)convertView.findViewById(R.id.tvGroupName);
	            convertView.setTag(holder);
	        } else {
	            holder = (GroupHolder)convertView.getTag();
	        }
	        // The same concatenation as the child rows turns a null group name into the text
	        // "null".
	        holder.title.setText(groups.get(groupPosition).getName() + "");	        
	        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	private static class ChildHolder {
        public TextView title;
        public View divider;
    }
	
	private static class GroupHolder{
		public TextView title;
	}
}
