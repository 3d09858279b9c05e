/*
 * Comment tab of the play screen: a timeline list of chat messages, newest first. updateList
 * copies the incoming messages, sorts them by joinAt in descending string order and hands them to
 * the adapter, which keeps its own copy. Each row shows the sender's icon, name and joinAt text; a
 * message of type "9" is shown as an image, any other as text. The first two rows are drawn in the
 * live color to mark the newest entry. Tapping an image opens a preview of its local file, or
 * shows a toast while it has no file path yet.
 */
package com.obrefen.jytvplay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.jytvplay.ui.ScrollAbleFragment;
import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.bumptech.glide.Glide;
import com.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 评论列表
 */
public class FragmentComment extends ScrollAbleFragment {
	private final static String TAG = "FragmentComment";
	private ListView mListView;
	/**
	 * Sorted list that initPhotoItem reads by row position, so it must stay in the same order as
	 * the adapter's own copy.
	 */
	private List<MessageInfo> mInfoList;
	MyRecAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view 	=	inflater.inflate(R.layout.tab_comment, container, false);
		mListView = (ListView) view.findViewById(R.id.lv_comment);
		// mListView must be assigned before initView, because initView attaches the adapter to it.
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(){
		adapter = new MyRecAdapter(getActivity());
		mInfoList = new ArrayList<>();
		adapter.setData(mInfoList);
		mListView.setAdapter(adapter);
	}

	/**
	 * An empty list is ignored and the current rows stay; otherwise the list is replaced, sorted
	 * first so the adapter and mInfoList agree on positions.
	 */
	public void updateList(List<MessageInfo> mList){
		if(mList.size()>0) {
			mInfoList = new ArrayList<>();
			mInfoList.addAll(mList);
			Collections.sort(mInfoList, new MessageComparator());
			adapter.setData(mInfoList);
		}
	}
	@Override
	public View getScrollableView() {
		return mListView;
	}

	private class MyRecAdapter extends BaseSwipListAdapter {
		private List<MessageInfo> list = new ArrayList<>();
		private final LayoutInflater inflater;

		public MyRecAdapter(Context context) {
			 inflater = LayoutInflater.from(context);
		}

		/**
		 * Copies the entries into the adapter's own list, so later changes to the caller's list do
		 * not affect the rows shown.
		 */
		public void setData(List<MessageInfo> list) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comment_list, parent, false);
				vh = new ViewHolder();
				vh.tvUsername = (TextView) convertView.findViewById(R.id.text_title);
				vh.tvMessage = (TextView) convertView.findViewById(R.id.text_content);
				vh.ivIcon = (ImageView) convertView.findViewById(R.id.image_cover);
				vh.tvMsgtime = (TextView) convertView.findViewById(R.id.text_time);
				vh.ivMessage = (ImageView) convertView.findViewById(R.id.iv_content);
				vh.lineTop = convertView.findViewById(R.id.line_top);
				vh.lineBottom = convertView.findViewById(R.id.line_bottom);
				vh.circle = convertView.findViewById(R.id.v_circle);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A missing or empty icon falls back to the default avatar, which also clears an image
			// left on a recycled row.
			if(!TextUtils.isEmpty(list.get(position).GetSubject().icon)){
				Glide.with(getContext()).load(list.get(position).GetSubject().icon).into(vh.ivIcon);
			}else{
				vh.ivIcon.setImageResource(R.drawable.jy_morentouxiang);
			}

			// Both branches set the visibility of the text and the image views, so a recycled row
			// never shows the wrong kind of content.
			if("9".equals(list.get(position).type)){
				initPhotoItem(vh,position);
			}else{
				vh.ivMessage.setVisibility(View.GONE);
				vh.tvMessage.setVisibility(View.VISIBLE);
				vh.tvMessage.setText(list.get(position).message);
			}
			vh.tvUsername.setText(list.get(position).GetSubject().name);
			vh.tvMsgtime.setText(list.get(position).GetSubject().joinAt);

			// Row 0 hides the top line and gets the red dot with live-colored line and time; row
			// 1's top line takes the live color so the highlight joins up; later rows are all
			// white_98.
			if(position==0){
				vh.lineTop.setVisibility(View.INVISIBLE);
				vh.circle.setBackgroundResource(R.drawable.obrefen_circle_red);
				vh.lineBottom.setBackgroundColor(getResources().getColor(R.color.bg_status_live));
				vh.tvMsgtime.setTextColor(getResources().getColor(R.color.bg_status_live));
			}else if(1==position){
				vh.lineTop.setVisibility(View.VISIBLE);
				vh.lineTop.setBackgroundColor(getResources().getColor(R.color.bg_status_live));

				vh.circle.setBackgroundResource(R.drawable.obrefen_circle_white);
				vh.lineBottom.setBackgroundColor(getResources().getColor(R.color.white_98));
				vh.tvMsgtime.setTextColor(getResources().getColor(R.color.white_98));
			}else{
				vh.lineTop.setVisibility(View.VISIBLE);
				vh.lineTop.setBackgroundColor(getResources().getColor(R.color.white_98));

				vh.circle.setBackgroundResource(R.drawable.obrefen_circle_white);
				vh.lineBottom.setBackgroundColor(getResources().getColor(R.color.white_98));
				vh.tvMsgtime.setTextColor(getResources().getColor(R.color.white_98));
			}

			return convertView;
		}

		public void removeItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public boolean getSwipEnableByPosition(int position) {
			return super.getSwipEnableByPosition(position);
		}
	}

	/**
	 * Cached in each row view's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvUsername;
		TextView tvMessage;
		TextView tvMsgtime;
		ImageView ivIcon;
		ImageView ivMessage;
		View lineTop;
		View lineBottom;
		View circle;

	}


	/**
	 * Compares joinAt strings in reverse, so the larger string comes first: "10:05" sorts before
	 * "09:30".
	 */
	public static class MessageComparator implements Comparator<MessageInfo> {

		@Override
		public int compare(MessageInfo lhs, MessageInfo rhs) {

			return rhs.GetSubject().joinAt.compareTo(lhs.GetSubject().joinAt);
		}
	}

	/**
	 * The image is half the screen width wide and at most twice the screen width tall; on a 1080
	 * px wide screen that is 540 px wide and at most 2160 px high.
	 */
	private void initPhotoItem(ViewHolder vh,final int position){
		vh.ivMessage.setVisibility(View.VISIBLE);
		vh.tvMessage.setVisibility(View.GONE);

		// 获取屏幕宽度
		WindowManager wm = getActivity().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		ViewGroup.LayoutParams vp  	= vh.ivMessage.getLayoutParams();
		vp.width					=	width/2;
		vp.height					=	ViewGroup.LayoutParams.WRAP_CONTENT;

		// 图片最大高度： 屏幕宽度 x 2
		vh.ivMessage.setMaxHeight(width * 2);
		// For image messages the message field holds the image source that Glide loads.
		Glide.with(getActivity()).load(mInfoList.get(position).message).into(vh.ivMessage);
		vh.ivMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "onItemClick: position = " + position );
				if("9".equals(mInfoList.get(position).type)){
					// Preview needs a local file path; until the message has one, only the waiting
					// toast is shown.
					if(!TextUtils.isEmpty(mInfoList.get(position).getFilePath())){
						List<String> list = new ArrayList<>();
						list.add(mInfoList.get(position).getFilePath());
						PhotoPreview.builder()
								.setPhotos((ArrayList<String>) list)
								.setCurrentItem(position)
								.start(getActivity());
					}else{
						Toast.makeText(getActivity(),"图片下载中...请稍后",Toast.LENGTH_SHORT).show();

					}
				}
			}
		});
	}
}
