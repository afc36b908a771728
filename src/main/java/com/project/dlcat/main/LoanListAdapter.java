/*
 * Turns a loan list response into list rows and routes taps on them. The inherited base adapter is
 * given a URL and request parameters. parseResponse converts the JSON "loanList" array into
 * LoanBean objects with Gson and hands them to setItems. createItemView, createViewHolder and
 * fillView then build and populate one row at a time, using the inherited inflater and context.
 * Each row shows name, rate, term and progress, either a sale date or the remaining amount, and a
 * strip of badge images rebuilt on every fill; openDetail either warns that a preview loan is not
 * on sale yet or opens BidsInfoActivity.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.widget.ConfirmDialog;
import com.project.dlcat.widget.pull.BaseListAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanListAdapter extends BaseListAdapter<LoanBean, LoanListAdapter.LoanViewHolder> {

    /**
     * Caches a row's child views, found once in createViewHolder, so fillView can update them
     * without further lookups; signContainer receives the badge images added for each loan.
     */
    class LoanViewHolder {
        LinearLayout signContainer;

        TextView nameView;
        TextView aprView;
        TextView timeView;
        TextView otherView;
        TextView progressText;
        ProgressBar progressBar;
    }

    public LoanListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
        super(context, listView, url, params);
    }

    @Override
    protected View createItemView(int position) {
        return inflater.inflate(R.layout.layout_item_loan, null);
    }

    @Override
    protected LoanViewHolder createViewHolder(View v) {
        LoanViewHolder holder = new LoanViewHolder();
        holder.signContainer = (LinearLayout) v.findViewById(R.id.image_content);
        holder.nameView = (TextView) v.findViewById(R.id.tv_loan_name);
        holder.aprView = (TextView) v.findViewById(R.id.tv_aqr);
        holder.timeView = (TextView) v.findViewById(R.id.tv_time);
        holder.otherView = (TextView) v.findViewById(R.id.tv_other);
        holder.progressText = (TextView) v.findViewById(R.id.tv_progress);
        holder.progressBar = (ProgressBar) v.findViewById(R.id.loan_progress);
        return holder;
    }

    @Override
    protected void fillView(LoanViewHolder holder, LoanBean data, int position) {
        holder.nameView.setText(data.name);
        holder.aprView.setText(data.apr + "%");
        // The progress string is parsed as a double and truncated for the bar, so "87.6" sets the
        // bar to 87 while the text still reads "87.6%"; a null or non-numeric value throws here,
        // and the views below are then left unset.
        holder.progressBar.setProgress((int) Double.parseDouble(data.progress));
        holder.progressText.setText(data.progress + "%");
        // Category "3" counts the period in days and every other category in months, so a period
        // of 6 reads as six days for category 3 and six months otherwise.
        if ("3".equals(data.category_id)){
            holder.timeView.setText("项目期限：" + data.period + "天");
        }else {
            holder.timeView.setText("项目期限：" + data.period + "个月");
        }
        // Only a preview flag of exactly 1 shows the sale date in green; any other value takes the
        // remaining-amount branch in black, and because both branches set the colour a refilled
        // row never keeps the other state's colour.
        if (data.is_preview == 1) {
            holder.otherView.setText(data.sale_date + "开售");
            holder.otherView.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            // Loans not in preview show the amount still open to investment.
            holder.otherView.setText(Html.fromHtml(context.getString(R.string.money_left,
                    FormatUtil.formatMoney(data.wait_amount))));
            holder.otherView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Badges are rebuilt from scratch on each fill; without clearing, a row view filled again
        // for another loan would keep the previous loan's images and add new ones beside them.
        holder.signContainer.removeAllViews();
        // The three category checks exclude each other because category_id holds one value, while
        // the four flag checks below are independent, so a row shows at most five badges in the
        // order category, activity, mobile exclusive, VIP, additional; each is a new ImageView
        // with a 10 pixel right margin to space it from the next.
        if ("11".equals(data.category_id)) {// 车贷标
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.loan_car_sign);
            holder.signContainer.addView(imageView);
        }
        if ("12".equals(data.category_id)) {// 信用标
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.loan_credit_sign);
            holder.signContainer.addView(imageView);
        }
        if ("13".equals(data.category_id)) {// 质押物按揭标
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.loan_housing_sign);
            holder.signContainer.addView(imageView);
        }
        if (data.activity_status == 1) {// 活动
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.activity_sign);
            holder.signContainer.addView(imageView);
        }
        if (data.mobile_exclusive == 1) { // 手机专享
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.app_sign);
            holder.signContainer.addView(imageView);
        }
        if (data.vip_status == 1) { // VIP专享
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.vip_sign);
            holder.signContainer.addView(imageView);
        }
        if (data.additional_status == 1) { // 加息
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.newuser_sign);
            holder.signContainer.addView(imageView);
        }
    }

    @Override
    protected void openDetail(int position, LoanBean data) {
        // Preview loans are not opened; the dialog button's listener has an empty body, so tapping
        // it performs no further action here.
        if (data.is_preview == 1) {
            ConfirmDialog dialog = new ConfirmDialog(context).builder();
            dialog.setMessage("该标尚未开售，敬请关注！");
            dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent(context, BidsInfoActivity.class);
            // The loan id travels under the key "loadId", which BidsInfoActivity has to read with
            // the same spelling.
            intent.putExtra("loadId", data.id);
            context.startActivity(intent);
        }
    }

    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // A missing "loanList" gives null, whose toString throws; the catch turns that into
            // setItems(null).
            JSONArray loanArray = response.optJSONArray("loanList");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LoanBean objects instead of untyped maps; a malformed array also ends in the catch
            // below.
            List<LoanBean> listResponse = new Gson().fromJson(
                    loanArray.toString(), new TypeToken<List<LoanBean>>() {
                    }.getType());
            setItems(listResponse);
        } catch (Exception e) {
            e.printStackTrace();
            setItems(null);
        }
    }
}
