/*
 * Shows contacts sorted by their sort letters, with a catalog header on the first row of each
 * letter group, plus a name, a title and an avatar that Universal Image Loader fetches
 * asynchronously. Sections are the upper-cased first character of the sort letters, taken as an
 * int. getView compares a row's section with the first position holding it to decide whether to
 * show the header.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileoa.model.MOASortModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * 排序的联系人列表的Adapter
 */
public class SortedContactAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
    private List<MOASortModel> sortModels = null;

    ImageLoader imageLoader;

	public SortedContactAdapter(Context context,List<MOASortModel> list) {
		this.context = context;
		this.sortModels = list;
        this.imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateList(List<MOASortModel> list){
		// Replaces the list reference, not its contents, and redraws.
		this.sortModels = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.sortModels.size();
	}

	public Object getItem(int position) {
		return this.sortModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MOASortModel mSortUsers = this.sortModels.get(position);
		final ContactViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_sort_adapter_item, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.dept_headImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		// The placeholder is set before the async load so a reused row does not briefly show the
		// previous contact's photo.
		viewHolder.headImage.setImageResource(R.drawable.img_man_head_bg);
        int section = getSectionForPosition(position);

        // Only the first row of a group shows the header. This relies on rows with the same first
        // letter being adjacent; otherwise later runs of that letter get no header.
        if(position == getPositionForSection(section)){
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(mSortUsers.getSortLetters());
		}else{
			viewHolder.catalogText.setVisibility(View.GONE);
		}
        imageLoader.displayImage(sortModels.get(position).photoUrl,
                new ImageViewAware(viewHolder.headImage, false), ServiceConfig
                        .buildImageOptions(0, R.drawable.img_man_head_bg,
                                true, true));
		viewHolder.titleText.setText(this.sortModels.get(position).getName());
        viewHolder.subtitleText.setText(this.sortModels.get(position).getTitle());
		return convertView;
	}
	static final class ContactViewHolder {
		TextView catalogText;
		TextView titleText;
        TextView subtitleText;
        RoundedImageView headImage;
	}
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Linear scan returning the first index whose upper-cased first sort letter equals section, or
	 * -1 when none does; for example, sort letters "b" give 'B', which is 66.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Every sort letters string must be non-empty, since charAt(0) is read.
	 */
	public int getSectionForPosition(int position) {
		return sortModels.get(position).getSortLetters().toUpperCase().charAt(0);
	}
}
