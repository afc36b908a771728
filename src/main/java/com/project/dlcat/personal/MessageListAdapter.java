/*
 * Lists the user's messages. Unread ones are drawn with a marker icon, bold black title; the rest
 * use a plain grey title. Tapping a message first marks it read in memory, then refreshes the list
 * and opens MessageDetailActivity with the whole bean. Parsing, holder creation and filling
 * override BaseListAdapter hooks, as in the other list adapters.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.widget.pull.BaseListAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class MessageListAdapter extends BaseListAdapter {

	public MessageListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
		super(context, listView, url, params);
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_message_item, null);
	}

	@Override
	protected void parseResponse(JSONObject obj) {
		try {
			Gson gson = new Gson();
			// optString returns the "messageList" value as JSON text, or an empty string when the
			// key is absent. Any parse exception is caught below and leads to setItems(null).
			List<MessageBean> list = gson.fromJson(obj.optString("messageList"), new TypeToken<List<MessageBean>>(){}.getType());
			setItems(list);
		} catch (Exception e) {
			e.printStackTrace();
			setItems(null);
		}
	}

	protected MessageViewHolder createHolder(View view) {
		MessageViewHolder holder = new MessageViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.tv_name);
		holder.timeText = (TextView) view.findViewById(R.id.tv_time);
		holder.contentText = (TextView) view.findViewById(R.id.tv_content);
		return holder;
	}
	
	@Override
	protected void fillView(Object holder, Object obj, int position) {
		fillView((MessageViewHolder) holder, (MessageBean) obj, position);
	}
	
	protected void fillView(MessageViewHolder holder, MessageBean bean, int position) {
		// status 1 is treated as unread. Both branches set the icon, typeface and colour, so a
		// holder reused from an unread row is fully reset for a read one.
		if(bean.status == 1) {
			holder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_purple_point, 0, 0, 0);
			holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.titleText.setTypeface(Typeface.DEFAULT);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.grey));
		}
		holder.titleText.setText(bean.title);
		// send_time is rendered with the pattern "yyyy-MM-dd HH:mm" through FormatUtil.formatDate.
		holder.timeText.setText(FormatUtil.formatDate("yyyy-MM-dd HH:mm", bean.send_time));
		holder.contentText.setText(bean.contents);
	}
	
	@Override
	protected Object createViewHolder(View view) {
		return createHolder(view);
	}
	
	class MessageViewHolder {
		TextView titleText;
		TextView timeText;
		TextView contentText;
	}

	@Override
	protected void openDetail(int position, Object obj) {
		markReadAndOpen(position, (MessageBean) obj);
	}

	protected void markReadAndOpen(int position, MessageBean bean) {
		// Marks the message read only on the local bean. notifyDataSetChanged then redraws the row
		// with the read style. Nothing is sent to the server here.
		bean.status = 2;
		notifyDataSetChanged();
		
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("message", bean);
		context.startActivity(intent);
	}
	
}
