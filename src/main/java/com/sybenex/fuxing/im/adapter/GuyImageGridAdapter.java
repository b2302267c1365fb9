/*
 * Feeds an image grid from a list of maps, each holding a small-image path under
 * colleagueCircle_imagesmall_url. getView turns that path into a full address with
 * Constant.IMAGE_PREFIX and hands it to Universal Image Loader, which loads it into the recycled
 * ImageView of the cell.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：显示图片gridView 的Adpater
 */
public class GuyImageGridAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, String>> imgList;
	private LayoutInflater mLayoutInflater;

	public GuyImageGridAdapter(ArrayList<HashMap<String, String>> imgList, Context context)
	{
		mLayoutInflater = LayoutInflater.from(context);
		this.imgList = imgList;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid shows no cells.
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public String getItem(int position)
	{
		return imgList.get(position).get("colleagueCircle_imagesmall_url");
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyGridViewHolder holder = null;
		if (convertView == null)
		{
			holder = new MyGridViewHolder();
			// Inflating with the parent but with attachToRoot set to false lets the cell take
			// layout params from the grid without being added to it here.
			convertView = mLayoutInflater.inflate(R.layout.user_img_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_user_img);
			convertView.setTag(holder); // 纳入
		} else
		{
			holder = (MyGridViewHolder) convertView.getTag();
		}
		
		String url = getItem(position);
		// Asks the loader to size the decoded image for a 200 by 200 target instead of the full
		// image.
		ImageSize imageSize = new ImageSize(200, 200);
		ImageLoader.getInstance().displayImage(Constant.IMAGE_PREFIX + url, holder.imageView, imageSize);
		return convertView;
	}

	private static class MyGridViewHolder
	{
		ImageView imageView;
	}

}
