/*
 * Takes an origin and a destination, checks that both are filled, and sends them through
 * HccxDal.doQuery. The callback shows a progress dialog while the request runs. A successful
 * answer whose type is not 1 opens HcunderfinedActivity with both names as extras. A type 1 answer
 * means one end is not clear enough: that field is cleared, and a picker built from the answer's
 * candidate list lets the user fill it again. Unsuccessful answers and failed requests end in a
 * toast.
 */
package com.jalnedex.android.zsgg.ui.hcfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.HccxDal;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HcaActivity extends BaseActivity {

	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.zdsearch_edit)
	EditText endName;
	@SetView(id = R.id.qdsearch_edit)
	EditText stationName;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	@SetView(click = "onViewClick", id = R.id.buttonlayout1)
	LinearLayout hclayout;

	/**
	 * Parsed form of the latest query answer, replaced on every successful response.
	 */
	Map<String, String> map;
	Context mContext;
	/**
	 * Candidate places for showBuilder; each entry needs name and address keys, and a picked
	 * entry's name is copied back into a field.
	 */
	List<Map<String, Object>> data;
	/**
	 * Created in onStart and dismissed in onSuccess or onFailure of the same request.
	 */
	ProgressDialog dialog;
	MKSearch mkSearch;
	HccxDal hcdal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hc_activity);
			mContext = this;
			hcdal = new HccxDal(this);
			data = new ArrayList<Map<String, Object>>();
			title.setText("按站站查");
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.buttonlayout1:
			doHcQuery();
			break;
		default:
			break;
		}
	}

	private void doHcQuery() {
		// The blank checks trim first, so a field holding only spaces counts as empty; the origin
		// is checked first, so at most one toast shows per tap.
		if (stationName.getText().toString().trim().equals("")) {
			showToast("起点不能为空！", false);
		} else if (endName.getText().toString().trim().equals("")) {
			showToast("终点不能为空！", false);
		} else {
			AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this,
					false) {

				@Override
				public void onStart() {
					super.onStart();
					dialog = ProgressDialog.show(mContext, "正在查询...", "请稍候.....");
					// Touching outside closes only the dialog; nothing here cancels the request,
					// and the callbacks still run and dismiss it.
					dialog.setCanceledOnTouchOutside(true);
				}

				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					map = DataConvert.toMap((String) result);
					dialog.dismiss();
					// The answer's success field must be the text true; any other value shows the
					// answer's msg text as a toast.
					if (map.get("success").equals("true")) {
						if (!map.get("type").equals("1")) {
							stationName.setVisibility(View.VISIBLE);
							endName.setVisibility(View.VISIBLE);
							// The names are put into the Intent before the fields are cleared
							// below; clearing them first would send empty names.
							Intent intent = new Intent(HcaActivity.this,
									HcunderfinedActivity.class);
							intent.putExtra("origin_name",
									stationName.getText().toString());
							intent.putExtra("destination_name", endName
									.getText().toString());
							// With a negative request code Android delivers no result back, so
							// this works like startActivity.
							startActivityForResult(intent, -1);
							stationName.setText("");
							endName.setText("");
						} else {
							// The origin candidates are parsed first; the destination branch
							// replaces data before its picker opens, so each picker lists
							// candidates for the field it fills.
							data = DataConvert.toConvertObjectList(
									(String) result, "origin");
							if(map.containsKey("origin")){
								stationName.setText("");
								
								String orgin =map.get("origin").toString();
								// An origin value of empty text gets only the toast; any other
								// value also opens the picker over the origin candidates.
								if(orgin!=null&&orgin.equals("")){
									showToast("起点不明确,请重新输入！", false);
								}else{
									showToast("起点不明确,请重新输入！", false);
									showBuilder("请输入明确的起点", 0);
								}
								
							}else{
								endName.setText("");
								showToast("终点不明确,请重新输入！", false);
								data = DataConvert.toConvertObjectList(
										(String) result, "destination");
								showBuilder("请输入明确的终点", 1);
							}
								
							
						}
					} else {
						showToast(map.get("msg"), false);
					}
				}

				@Override
				public void onFailure(Throwable error, String message) {
					dialog.dismiss();
					try { 
						super.onFailure(error, message);
						showToast("无法连接到远程服务器,请检查网络！", false);
					} catch (Exception e) {
						showToast("无法连接到远程服务器,请检查网络！", false); 
					}
				}
			};
			// The field texts are read at the moment of the tap; the callback reads the fields
			// again later, but only for the Intent extras.
			hcdal.doQuery(stationName.getText().toString(), endName.getText()
					.toString(), callBack);
		}
	}

	/**
	 * Shows data as a pick list. A builderid of 0 writes the chosen name into the origin field,
	 * and any other value writes it into the destination field. The click handler reads data when
	 * the row is tapped, so data must stay the same while the dialog is open.
	 */
	private void showBuilder(String title, final int builderid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		SimpleAdapter adapter = new SimpleAdapter(mContext, data,
				R.layout.dialog_hc, new String[] { "name", "address" },
				new int[] { R.id.name, R.id.address });
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(builderid==0){
					stationName.setVisibility(View.VISIBLE);
					stationName.setText(data.get(which).get("name").toString());
				}else{
					endName.setVisibility(View.VISIBLE);
					endName.setText(data.get(which).get("name").toString());
				}
			}
		});
		builder.create().show();
	}
}
