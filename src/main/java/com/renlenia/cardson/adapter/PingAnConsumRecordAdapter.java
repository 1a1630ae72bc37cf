/*
 * Shows finished payment records in a list, one row per record with the card name, creation time,
 * amount in gold coins and a status line. The adapter keeps the caller's list instance and removes
 * pending and failed records from it in place. This happens once in the constructor and again on
 * every notifyDataSetChanged, so getCount and getView only see what remains. Rows reuse a holder
 * whose views are filled by annotation injection.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.PingAnConsumRecord;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PingAnConsumRecordAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the same list instance the caller passed in; pending and failed entries are removed
	 * from it when the adapter is created and on each notifyDataSetChanged.
	 */
	private List<PingAnConsumRecord> recordsList;
	/**
	 * Status values compared with getStatus(). The first two values are the ones pruneRecords
	 * removes.
	 */
	private final int PAY_RECORD_WAIT = 0;
	private final int PAY_RECORD_CANCEL = 1;
	private final int PAY_RECORD_SUCCESS = 2;

	public PingAnConsumRecordAdapter(Context mContext,
			List<PingAnConsumRecord> recordsList) {
		this.mContext = mContext;
		this.recordsList = recordsList;
		pruneRecords();
	}

	private void pruneRecords() {
		// Walks from the end so that removing index i never shifts an index still to be visited.
		// With statuses [2, 0, 0], index 2 and then index 1 are removed, leaving [2].
		for (int i = recordsList.size() - 1; i >= 0; i--) {
			int status = recordsList.get(i).getStatus();
			if (status == PAY_RECORD_WAIT || status == PAY_RECORD_CANCEL) {
				recordsList.remove(i);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Pruning runs before super, so the list view sees the reduced size when it queries
		// getCount after the notification.
		pruneRecords();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pingan_consum_record_item, null);
			vHolder = new ViewHolder();
			// xUtils fills each @ViewInject field with the view whose id its annotation names.
			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		PingAnConsumRecord pingAnConsumRecord = recordsList.get(position);
		vHolder.tv_consume_tilte.setText(pingAnConsumRecord.getMemberCardName());
		vHolder.tv_consume_date.setText(pingAnConsumRecord.getCreateTime());
		vHolder.tv_consum_money.setText(RegValidatorUtils
				.subPointTwo(pingAnConsumRecord.getMoney())
				+ " "
				+ "金币");

		// payInstalmentNo==0省略期数
		int instalmentNo = pingAnConsumRecord.getPayInstalmentNo();
		int status = pingAnConsumRecord.getStatus();
		
//		0：待支付
//		1：交易失败
//		2：交易成功
		if (instalmentNo == 0) {
			if (status == PAY_RECORD_WAIT) {
				vHolder.tv_consum_status.setText("");// 如果是待支付状态
			} else if (PAY_RECORD_CANCEL == status) {
				vHolder.tv_consum_status.setText("");// 如果是交易失败状态
			} else if (PAY_RECORD_SUCCESS == status) {
				vHolder.tv_consum_status.setText(mContext.getResources()
						.getString(R.string.pay_status_success_text));
			}
		} else {
			if (status == PAY_RECORD_WAIT) {
				vHolder.tv_consum_status.setText("");// 如果是待支付状态
			} else if (PAY_RECORD_CANCEL == status) {
				vHolder.tv_consum_status.setText("");// 如果是交易失败状态
			} else if (PAY_RECORD_SUCCESS == status) {
				vHolder.tv_consum_status.setText("第" + instalmentNo + "期"
						+ mContext.getResources().getString(R.string.pay_status_success_text));
			}
		}

		return convertView;
	}

	/**
	 * Holder cached as the row's tag. Its fields are injected by id rather than looked up by hand.
	 */
	class ViewHolder {
		@ViewInject(value = R.id.tv_consume_tilte)
		private TextView tv_consume_tilte;
		@ViewInject(value = R.id.tv_consume_date)
		private TextView tv_consume_date;
		@ViewInject(value = R.id.tv_consum_money)
		private TextView tv_consum_money;
		@ViewInject(value = R.id.tv_consum_status)
		private TextView tv_consum_status;
	}
}
