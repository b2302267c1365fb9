/*
 * Lists group members, one item per MainPageItem, with the nickname as the title and an avatar
 * image chosen from a cached bitmap, generated initials or a drawable resource.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter
{
	private List<MainPageItem> list;
	private Context context;
	private LayoutInflater mInflater;

	public GroupMemberAdapter(Context context, List<MainPageItem> list)
	{
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a new view on every call and ignores convertView, so no state carries over from
		// recycled views.
		convertView = mInflater.inflate(R.layout.group_conf_item, null);
		CircleTextImageView image = (CircleTextImageView) convertView.findViewById(R.id.itemImage);
		TextView title = (TextView) convertView.findViewById(R.id.itemText);
		MainPageItem item = list.get(position);

		// A null item leaves the freshly inflated layout untouched.
		if (item != null)
		{
			// 1.图片
			Bitmap bitmap = AvatarManager.getInstance(context).getOtherAvatar(item.getName());
			title.setText(item.getNickname());
			// The avatar is chosen in this order. First comes the cached avatar looked up by
			// getName. Next, when getImage is 0, comes the nickname's initials on a colour derived
			// from getName. Otherwise the drawable resource id that getImage returns is used.
			if(bitmap != null) {
				image.setImageBitmap(bitmap);
				image.setText("");
			}else{
				if(item.getImage() == 0) {
					image.setText(RandomColor.getName(item.getNickname()));
					image.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(item.getName())));
				}else{
					image.setImageResource(item.getImage());
					image.setText("");
				}
			}

		}

		return convertView;
	}

}
