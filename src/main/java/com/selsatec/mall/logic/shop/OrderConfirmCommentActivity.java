/*
 * Lets the user rate and review one order line and sends the review to the server. parseIntent
 * takes the SODetail from the intent, and initViews shows its device id and purchase quantity. The
 * submit click validates the input, fills a Comment and starts SubmitCommentTask. When the server
 * reply reads as true, the screen returns RESULT_OK and closes, which the calling order detail
 * screen uses to mark the line as reviewed.
 */
package com.selsatec.mall.logic.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.Comment;
import com.selvanor.mall.shop.dto.SODetail;

import java.text.MessageFormat;

import app.intent2.ShopIntents;
import util.StringUtils;

public class OrderConfirmCommentActivity extends DataLoadableActivity {
	private TextView productNameView = null;
	private TextView countView = null;
	private EditText reviewInput = null;
	private RatingBar ratingBar = null;
	private Button submitButton = null;

	private SODetail detail = null;

	private Comment comment = null;

	/**
	 * Returns false and shows a toast at the first missing input: a zero rating first, then empty
	 * review text.
	 */
	private boolean validateInput() {
		if (ratingBar.getRating() == 0.0f) {
			Toast.makeText(this,
					R.string.common_mall_shop_order_confirm_comment_tip,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (StringUtils.isEmpty(String.valueOf(reviewInput.getText()))) {
			Toast.makeText(this,
					R.string.common_mall_shop_order_confirm_comment_tip2,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	@Override
	protected void parseIntent() {
		detail = ShopIntents.extractSODetail(getIntent());
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {		
				if (validateInput()) {
					// A new Comment is made for each valid click and kept in a field because the
					// task reads it from there.
					comment = new Comment();
					comment.setDevice_id(detail.getDevice_id());
					comment.setSo_detail_id(detail.getSo_detail_id());
					// Math.round on the float rating gives a whole score; for example, 3.5 stars
					// becomes "4".
					comment.setEva_score("" + Math.round(ratingBar.getRating()));
					comment.setEva_content(String.valueOf(reviewInput.getText()));
					comment.setFor_user_uid(MallContext.getContextProvider(OrderConfirmCommentActivity.this).getMallContext().getUserId());

					new SubmitCommentTask().execute(new String[0]);
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle arg0) {
		titleBarId = R.id.common_mall_shop_layout_order_confirm_comment_titleBar;
		setContentView(R.layout.common_mall_shop_layout_order_confirm_comment);

		productNameView = (TextView) findViewById(R.id.common_mall_shop_order_comment_product_name);
		countView = (TextView) findViewById(R.id.common_mall_shop_order_comment_count);
		ratingBar = (RatingBar) findViewById(R.id.common_mall_shop_order_comment_rating);
		reviewInput = (EditText) findViewById(R.id.common_mall_shop_order_confirm_comment_review_content);
		submitButton = (Button) findViewById(R.id.common_mall_shop_order_confirm_comment_submitBtn);

		// 初值.
		productNameView.setText(detail.getDevice_id());

		// Like the line above, this reads detail, so parseIntent must have filled it before
		// initViews runs; MessageFormat inserts the quantity into the count pattern.
		countView.setText(MessageFormat.format(
						getResourceString(R.string.common_mall_shop_order_confirm_comment_count),
						detail.getPurchase_quantity()));

		setTitle(R.string.common_mall_shop_order_confirm_comment_title);
	}

	@Override
	protected void onDataLoaded(Object result) {
	}

	@Override
	protected DataFromServer requestData(String... params) {
		return null;
	}

	protected class SubmitCommentTask extends DataLoadingAsyncTask {
		public SubmitCommentTask() {
			super(OrderConfirmCommentActivity.this, OrderConfirmCommentActivity.this.getResourceString(R.string.common_mall_shop_order_confirm_comment_submitting));
		}

		protected Object doInBackground(Object[] params) {
			return submitComment((String[]) params);
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			// Only a result whose string form is "true", in any case, counts as success; null
			// becomes "null" and reads as false, and then the screen stays open with no message.
			if (Boolean.valueOf(String.valueOf(result))) {
				// RESULT_OK tells the caller that the review was stored.
				setResult(RESULT_OK);
				finish();
			}
		}

		protected DataFromServer submitComment(String... params) {
			// Action 9 on processor 8002 carries the Comment built in the click handler.
			DataFromClient dto = DataFromClient.n().setProcessorId(8002)
					.setJobDispatchId(1).setActionId(9)
					.setNewData(comment);

			return MallContext.getContextProvider(OrderConfirmCommentActivity.this)
					.getMallContext().getHttpService().sendRequest(dto);
		}
	}
}
