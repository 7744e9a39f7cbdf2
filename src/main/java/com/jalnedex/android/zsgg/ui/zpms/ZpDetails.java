/*
 * Shows one bus route, whose id and direction come from index 0 and 1 of the session's xlstatus
 * array, as a horizontal strip of stations. Vehicle positions from a GPS query are drawn onto the
 * rows. The user can pick a waiting station, get the predicted arrival time and save one reminder
 * record in the local FinalDb. onResume shows a progress dialog and posts message 0 to the
 * handler, which runs the GPS, route and prediction queries. loadData fills the row list and
 * dismisses the dialog. Waiting station, reminder mode and distance choice are shared with other
 * code through the static fields of Constants.
 */
package com.jalnedex.android.zsgg.ui.zpms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.android.widget.view.HorizontalListViews;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjscListDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for one route; the views marked with SetView are bound by the BaseActivity framework,
 * and the ones with a click name are routed to onViewClick.
 */
public class ZpDetails extends BaseActivity {
    /**
     * Progress dialog created anew by each setAdapter call; loadData, a failed route load or a
     * blank route id or direction dismisses it.
     */
    ProgressDialog dialog;
    FinalDb db;

    /**
     * Station strip; its click listener is attached in onCreate rather than through the
     * annotation.
     */
    @SetView(id = R.id.listview, itemClick = "")
    HorizontalListViews listview;

    @SetView(id = R.id.title)
    TextView title;
    @SetView(id = R.id.route_name)
    TextView route_name;
    @SetView(id = R.id.route_statioin)
    TextView route_station;
    @SetView(id = R.id.route_stations)
    TextView route_stations;
    @SetView(id = R.id.times)
    TextView times;
    @SetView(id = R.id.titlesq)
    TextView titlesq;
    /**
     * Row index of the highlighted waiting station; -1 means none is highlighted, so no row
     * matches.
     */
    int number = -1;
    /**
     * Message 0 runs the GPS, route and prediction queries in that order; any other message is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                doQueryGps();
                loadding();
                doQueryTiems();
            }
        }
    };
    /**
     * Rows come from data, filled by loadData. Vehicle marks come from Constants.gpslist,
     * refreshed by doQueryGps.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row inflates the layout once and caches its child views in a ViewHolder stored
            // as the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.viewitem, null);
                holder.endtext = (TextView) convertView
                        .findViewById(R.id.end_text);
                holder.starttext = (TextView) convertView
                        .findViewById(R.id.starttext);
                holder.zdnames = (TextView) convertView
                        .findViewById(R.id.zdnames);
                holder.zdimg = (ImageView) convertView.findViewById(R.id.zdimg);
                holder.lines = (ImageView) convertView.findViewById(R.id.lines);
                holder.liner_bus_dz = (LinearLayout) convertView
                        .findViewById(R.id.liner_bus_dz);
                holder.liner_bus_zt = (LinearLayout) convertView
                        .findViewById(R.id.liner_bus_zt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A reused row drops the bus strips, line and name colour of its last station.
                holder.liner_bus_zt.setVisibility(View.GONE);
                holder.liner_bus_dz.setVisibility(View.GONE);
                holder.lines.setImageDrawable(null);
                holder.zdnames.setTextColor(holder.endtext.getTextColors());
            }
            // Each row of data must hold STATION_NAME, otherwise toString throws.
            holder.zdnames.setText(data.get(position).get("STATION_NAME")
                    .toString());
            holder.zdimg
                    .setBackgroundResource(R.drawable.stations);
            // The view id is overwritten with the drawable id so later steps of this method can
            // tell which station icon was last chosen.
            holder.zdimg.setId(R.drawable.stations);
            if (Constants.gpslist.size() > 0) {
                // dosortQuery returns an empty map when no vehicle is at this station. The missing
                // siteid then becomes -1, which never equals a row index.
                Map<String, String> maps = dosortQuery(Constants.gpslist,
                        position);
                int siteid = Integer.parseInt(maps.get("siteid") == null ? "-1"
                        : maps.get("siteid").toString());
                if (siteid == position) {
                    // Status "0" and "1" both draw the green line and station; any other status
                    // draws red.
                    if (maps.get("status").toString().equals("0")) {
                        holder.lines
                                .setImageResource(R.drawable.line_green);
                        holder.zdimg
                                .setBackgroundResource(R.drawable.stations_green);
                        holder.zdimg.setId(R.drawable.stations_green);
                    } else if (maps.get("status").toString().equals("1")) {
                        holder.lines
                                .setImageResource(R.drawable.line_green);
                        holder.zdimg
                                .setBackgroundResource(R.drawable.stations_green);
                        holder.zdimg.setId(R.drawable.stations_green);
                    } else {
                        holder.lines
                                .setImageResource(R.drawable.line_red);
                        holder.zdimg
                                .setBackgroundResource(R.drawable.stations_red_);
                        holder.zdimg.setId(R.drawable.stations_red_);
                    }

                    // Runmark "0" shows the departing strip with "N辆开往". Runmark "1" shows the
                    // arriving strip with "N辆到达" and puts back the plain station icon.
                    if (maps.get("runmark").toString().equals("0")) {
                        holder.liner_bus_zt.setVisibility(View.VISIBLE);
                        holder.endtext.setText(maps.get("num") + "辆开往");
                    } else if (maps.get("runmark").toString().equals("1")) {
                        holder.liner_bus_dz.setVisibility(View.VISIBLE);
                        holder.zdimg
                                .setBackgroundResource(R.drawable.stations);
                        holder.zdimg.setId(R.drawable.stations);
                        holder.starttext.setText(maps.get("num") + "辆到达");
                    }
                }
            }
            // The waiting station gets a stronger variant of its current icon: green becomes
            // green1, red_ becomes red, and a station with no vehicle gets the waiting icon and a
            // red name.
            if (number == position) {
                if (holder.zdimg.getId() == R.drawable.stations_green) {
                    holder.zdimg
                            .setBackgroundResource(R.drawable.stations_green1);

                } else if (holder.zdimg.getId() == R.drawable.stations_red_) {
                    holder.zdimg
                            .setBackgroundResource(R.drawable.stations_red);
                } else {
                    holder.zdimg
                            .setBackgroundResource(R.drawable.waiting_station);
                    holder.zdnames.setTextColor(getResources().getColor(
                            R.color.red));
                }
            }
            // The first and last rows always end with the start and end icons, whatever the GPS or
            // waiting state chose above.
            if (position == 0) {
                holder.zdimg.setBackgroundResource(R.drawable.qd);
                holder.zdimg.setId(R.drawable.qd);
            } else if (position == (data.size() - 1)) {
                holder.zdimg.setBackgroundResource(R.drawable.zhong);
                holder.zdimg.setId(R.drawable.zhong);
            }
            return convertView;
        }

        // Holds the child views of one inflated row so reused rows skip findViewById.
        final class ViewHolder {
            TextView endtext;
            TextView starttext;
            TextView zdnames;
            ImageView zdimg;
            ImageView lines;
            LinearLayout liner_bus_zt;
            LinearLayout liner_bus_dz;
        }

    };
    UserSession session;
    Context mContext;
    Map<String, Object> maps = new HashMap<String, Object>();
    List<Map<String, Object>> gpslist = new ArrayList<>();
    @SetView(click = "onViewClick", id = R.id.xlms_layout)
    LinearLayout xlms_layout;
    @SetView(click = "onViewClick", id = R.id.modelBtn)
    Button tspjBtn;
    @SetView(click = "onViewClick", id = R.id.backBtn)
    Button backBtn;
    @SetView(id = R.id.dczSPN)
    TextView dczBtn;

    // 等车时提示方式
    @SetView(id = R.id.xlmsSPN)
    TextView xlmsBtn;
    @SetView(id = R.id.jlSPN)
    TextView jlBtn;
    /**
     * Holds "(origin ->terminus)" built in loadData; InfoRings stores it with a new record. It is
     * cleared before each rebuild so reloads do not append.
     */
    StringBuffer buffer = new StringBuffer();
    @SetView(id = R.id.flastInfo)
    TextView flastInfo;
    @SetView(id = R.id.xlName)
    TextView xlName;
    Button modelBtn;
    xllbDal xllbDal;
    @SetView(id = R.id.textsc)
    TextView textsc;
    GjscListDal gjscdal;
    @SetView(click = "onViewClick", id = R.id.bottom_cam_gztx)
    LinearLayout bottom_cam_dztx;
    @SetView(click = "onViewClick", id = R.id.jltx_layout)
    LinearLayout jltx_layout;
    @SetView(click = "onViewClick", id = R.id.dcz_layout)
    LinearLayout dcz_layout;
    AlertDialog mDialog;
    Vibrator vibrator;
    private Button xlmsSPN;
    private Button jlSPN;
    /**
     * Name of the waiting station. confirm_btn refuses to save a reminder while it is empty.
     */
    String dcxName = "";
    int[] imglist;
    private int xlcxStatus = 0;
    @SetView(id = R.id.endName)
    TextView endName;
    @SetView(id = R.id.scBtns, click = "onViewClick")
    ImageView scBtn;
    /**
     * Id of the reminder record acted on by showBox, stopmusic and InfoRings. It is set in
     * onResume from the intent extras and may be null.
     */
    String id;
    @SetView(id = R.id.notficationinfo)
    TextView notficationinfo;
    Context context;
    @SetView(id = R.id.tspjBtn)
    Button showbtn;

    /**
     * Creates the DAL helpers, session and FinalDb used by the queries, and wires the station
     * click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zpms_activitys);
        titlesq.setVisibility(View.GONE);
        xllbDal = new xllbDal(this);
        gjscdal = new GjscListDal(this);
        session = new UserSession(this);

        db = FinalDb.create(this);
        this.mContext = this;
        title.setText("路线信息");

        context = this;
        // A click makes that station the waiting station, in both the local highlight and
        // Constants.dcx.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                number = position;
                dcxName = data.get(position).get("STATION_NAME").toString();
                // xlmsSPN is non-null only after showDialog has run once. The summary text is
                // rewritten only when a reminder summary is already shown, not the "未设置到站提醒"
                // placeholder.
                if (xlmsSPN != null) {
                    if (!notficationinfo.getText().toString()
                            .equals("未设置到站提醒")) {
                        notficationinfo.setText(xlmsSPN.getText().toString()
                                + "/" + jlSPN.getText().toString() + "/"
                                + dcxName);
                    }

                }
                Constants.dcx = position;
                showToast("等车站:" + dcxName, false);
                // Position 0 sets Constants.dcx to 0, so doQueryTiems sends no prediction request
                // for the first station.
                doQueryTiems();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * setAdapter comes first because it creates the progress dialog that loadding and loadData
     * later dismiss.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAdapter();
        // 优先考虑来自通知栏的intent，再是已设置好的 路线数据
        id = getIntent().getStringExtra("status");
        // A non-empty "status" extra is used as the record id for the alert box; otherwise the id
        // comes from the "id" extra.
        if (id != null && !id.equals("")) {
            showBox();
        } else {
            id = this.getIntent().getStringExtra("id");
        }
        // Must be set before any service message arrives, or the refresh would go to an older
        // handler; onPause clears it.
        Constants.serviceHanlder = handler;
        // setdefault loads the saved reminder for this route before doQueryTiems, so the
        // prediction uses the saved station index.
        setdefault();
        doQueryTiems();
        loadding();


        // The favourite state is queried only for logged-in users.
        if (!Constants.notLoggedIn) {
            isSc();
            xlcxStatus = 1;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.serviceHanlder = null;
    }

    /**
     * Storing the new intent lets the following onResume read its "status" and "id" extras instead
     * of the old ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Any alert already showing is dismissed first, so at most one stays open. The box cannot be
     * cancelled and must be closed through one of its two buttons.
     */
    private void showBox() {
        // findById is expected to find a record here, since getXlName is called on the result
        // without a null check.
        Ring ring = db.findById(id, Ring.class);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");

        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setMessage(ring.getXlName() + "路"+","+ring.getDcxName()+"站,"+ring.getJutxName());
        dialog.setCancelable(false);
        // "我知道了" mutes the record for good through stopmusic.
        dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopmusic();
            }
        });
        // "继续提醒" sets the state back to "0" and stops only the output that matches the stored
        // mode: lineId "0" (响铃) releases the media player, "2" (震动) cancels vibration.
        dialog.setNegativeButton("继续提醒", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ring ring = db.findById(id, Ring.class);
                ring.setState("0");
                db.update(ring);
                try {
                    if (ring.getLineId().equals("0")) {
                        if (Constants.mediaPlayer != null) {
                            Constants.mediaPlayer.stop();
                            Constants.mediaPlayer.release();
                            Constants.mediaPlayer = null;
                        }
                    } else if (ring.getLineId().equals("2")) {
                        if (Constants.vibrator != null) {
                            Constants.vibrator.cancel();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog = dialog.create();
        mDialog.show();

    }

    /**
     * Switches the record to the silent mode, index 1 of virbtor with state "1", in the database,
     * in Constants.index and on the mode label. It then stops both the shared media player and the
     * shared vibrator.
     */
    private void stopmusic() {
        // 设置成已点击--》静音状态
        Ring ring = db.findById(id, Ring.class);
        ring.setState("1");
        ring.setModel("不响铃");
        ring.setLineId("1");
        db.update(ring);
        Constants.index = 1;
        xlmsBtn.setText("不响铃");
        try {
            if (Constants.mediaPlayer != null) {
                Constants.mediaPlayer.stop();
                Constants.mediaPlayer.release();
                Constants.mediaPlayer = null;
            }
            if (Constants.vibrator != null) {
                Constants.vibrator.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only shows the progress dialog and posts message 0; the handler does the actual loading.
     */
    public void setAdapter() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("正在加载数据....");
        dialog.setMessage("请稍等...");
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        handler.sendEmptyMessage(0);
    }

    /**
     * Station rows of the loaded route. Row 0 also carries the success flag and the route-wide
     * fields.
     */
    List<Map<String, Object>> data;

    /**
     * 加载当前路线信息
     */
    private void loadding() {
        // Fetches the station list of the current route and direction; loadData handles the
        // result.
        AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(this,
                false) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                loadData(result);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                super.onFailure(throwable, message);
                dialog.dismiss();
            }
        };
        String route_id = session.getxlstatus()[0];
        String direction = session.getxlstatus()[1];
        // With no route or direction chosen, no request is sent and the dialog is closed at once.
        if (route_id.equals("") || direction.equals("")) {
            dialog.dismiss();
        } else {

            xllbDal.doQuery(route_id, direction, ajaxCallBack);
        }

    }

    /**
     * Requests the predicted arrival at the waiting station; initTime shows the result.
     */
    private void doQueryTiems() {

        AjaxCallBack<String> callBack = new AjaxCallBack<String>(this, false) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                initTime(result);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                try {
                    super.onFailure(throwable, message);
                    showToast(message, false);
                } catch (Exception e) {
                    showToast(message, false);
                }
            }
        };
        String route_id = session.getxlstatus()[0];
        String direction = session.getxlstatus()[1];
        if (!route_id.equals("") && !direction.equals("")) {
            // Only a non-zero Constants.dcx is sent, as its decimal text.
            if (Constants.dcx != 0) {
                xllbDal.doQueryPrediction(callBack, route_id, direction,
                        Constants.dcx + "");
            }
        }

    }

    /**
     * 获取GPS信息
     */
    private void doQueryGps() {
        // Replaces Constants.gpslist with the "gps" list of the response. Rows pick it up the next
        // time getView runs.
        AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The new list is not followed by notifyDataSetChanged here. It appears when the
                // adapter is next refreshed, for example by loadData or a station click.
                Constants.gpslist = DataConvert
                        .toConvertObjectList((String) result, "gps");
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                try {
                    super.onFailure(throwable, message);
                    showToast("无法连接到远程服务器,请检查网络！", false);
                } catch (Exception e) {
                    showToast("无法连接到远程服务器,请检查网络！", false);
                }
            }
        };
        String route_id = session.getxlstatus()[0];
        String direction = session.getxlstatus()[1];
        if (!route_id.equals("") && !direction.equals("")) {
            xllbDal.doQueryGPS(callBack, route_id, direction);
        }

    }


    /**
     * Binds the adapter, parses the "routeSearch" list and fills the route header from row 0.
     */
    private void loadData(String json) {
        dialog.dismiss();

        // 绑定 路线信息
        listview.setAdapter(mAdapter);
        data = DataConvert.toConvertObjectList(json, "routeSearch");
        // data.get(0) assumes the list has at least one row, and the success value is compared as
        // a string.
        if (data.get(0).get("success").equals("true")) {
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            buffer.append("("
                    + data.get(0).get("ORIGIN_NAME").toString() + " ->");
            buffer.append(data.get(0).get("TERMINUS_NAME") + ")");
            if (data != null) {
            	// The direction label is taken from the last station row, data.size() - 1.
            	endName.setText("方向 :\t" + data.get(data.size() - 1).get("STATION_NAME"));
                StringBuffer buffer1 = new StringBuffer();
                buffer1.append("首末班车:\t").append(
                        data.get(0).get("FIRST_WINTER") + " -").append(
                        data.get(0).get("LAST_WINTER"));
                flastInfo.setText(buffer1.toString());
                route_name.setText(data.get(0).get("ROUTE_NAME").toString());
                route_station.setText(data.get(0).get("TERMINUS_NAME")

                        .toString());
                // 设置车站名称集合
                SoftList();
            }
        } else {
            showToast("没有加载到数据！", false);
        }

    }

    /**
     * Shows the predicted time only when success is "true". A time of "0" hides the panel, and any
     * other value is shown as minutes and seconds.
     */
    private void initTime(String json) {
        Map<String, String> map = DataConvert.toMap(json);
        if (map.get("success").equals("true")) {
            if (!map.get("time").equals("0")) {
                jltx_layout.setVisibility(View.VISIBLE);
                // The time is parsed as whole seconds, so a non-numeric value throws
                // NumberFormatException.
                int time = Integer.parseInt(map.get("time").toString());
                times.setText(convertTime(time));
                route_stations.setText("到达"+dcxName);
            } else {
                jltx_layout.setVisibility(View.GONE);
            }
        }
    }

    String[] list;

    /**
     * Copies the station names into list, then redraws the strip with the new data.
     */
    private void SoftList() {
        list = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            list[i] = data.get(i).get("STATION_NAME").toString();

        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Finds the GPS entry for a row. GPS siteid is 1-based and the row position is 0-based, so
     * siteid 4 matches position 3, and the returned siteid is stored 0-based as "3".
     */
    private Map<String, String> dosortQuery(
            final List<Map<String, Object>> gpslist, int position) {
        Map<String, String> maps = new HashMap<String, String>();
        // If several entries share a station, each match overwrites the map, so the last one in
        // the list wins.
        for (int i = 0; i < gpslist.size(); i++) {
            int siteid = Integer.parseInt(gpslist.get(i).get("siteid") == null ? "-1"
                    : gpslist.get(i).get("siteid").toString());
            if (siteid - 1 == position) {
                maps.put("runmark", gpslist.get(i).get("runmark").toString());
                maps.put("num", gpslist.get(i).get("num").toString());
                maps.put("siteid", (siteid - 1) + "");
                maps.put("status", gpslist.get(i).get("status").toString());
            }
        }

        // Values are copied with toString, so a matched entry missing runmark, num or status
        // throws.
        return maps;
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        Intent intent;
        // The back button, unknown ids and the favourite button of a logged-out user return early.
        // The reminder button, and the favourite button after its handling, fall through to
        // showDialog.
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                return;

            case R.id.bottom_cam_gztx:
                break;
            case R.id.scBtns:
                // Constants.settings "xlsc" is set before the user is sent to the login screen.
                if (Constants.notLoggedIn) {
                    Constants.settings = "xlsc";
                    showToast("用户未登录,请登录！", false);
                    intent = new Intent(ZpDetails.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // The favourite request reads the route id from row 0, so it runs only when rows
                // are loaded. Constants.settings is then cleared.
                if (data.size() > 0) {
                    xlSc();
                    Constants.settings = "";
                }
                break;
            default:
                return;
        }
        showDialog();

    }


    int status = 0;
    int mrzd = 0, tsfs = 0, julitx = 0;
    /**
     * Reminder modes indexed by Constants.index, tsfs and a record's lineId: 0 响铃, 1 不响铃, 2 震动.
     */
    String[] virbtor = new String[]{"响铃", "不响铃", "震动"};

    /**
     * Distance choices indexed by julitx. A record stores count = julitx + 1, so "距离2站提醒" is index
     * 1 and count 2.
     */
    String[] distance = new String[]{"距离1站提醒", "距离2站提醒", "距离3站提醒",
            "距离4站提醒", "距离5站提醒"};

    // 初始化设置
    private void setdefault() {
        // Loads the saved reminder for the current route and link, and uses only the first match.
        List<Ring> list = db.findAllByWhere(Ring.class, "routeid=+'"
                + session.getxlstatus()[0] + "' and link='"
                + session.getxlstatus()[1] + "'");
        if (list.size() > 0) {
            Constants.index = Integer.parseInt(list.get(0).getLineId());
            // Records store a 1-based station id. Id "4" gives Constants.dcx = 3 and number = 3,
            // which highlights the fourth row.
            Constants.dcx = Integer.parseInt(list.get(0).getStationId()) - 1;
            Constants.julitx = list.get(0).getCount()-1;
            tsfs = Integer.parseInt(list.get(0).getLineId());
            julitx = list.get(0).getCount()-1;
            number = Constants.dcx;
            notficationinfo.setText(list.get(0).getModel() + "/"
                    + list.get(0).getJutxName() + "/" +
                    list.get(0).getDcxName());
            dcxName = list.get(0).getDcxName();


        } else {
            Constants.index = 0;
            Constants.dcx = 0;
            Constants.julitx = 0;
            tsfs = 0;
            julitx = 0;
            // With no record, every selection is reset: mode 0, distance 0, no waiting station, no
            // highlight.
            number = -1;
        }
    }

    /**
     * Builds the reminder settings dialog each time and keeps its two buttons in fields, which
     * onItemClick and showAlertDialog later read.
     */
    public void showDialog() {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.dialog);
            dialog.setContentView(R.layout.dialog_xml);
            // These buttons come from the dialog layout, not from the activity's xlmsBtn and jlBtn
            // views.
            this.xlmsSPN = (Button) dialog.findViewById(R.id.xlmsSPN);
            this.jlSPN = (Button) dialog.findViewById(R.id.jlSPN);
            Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
            this.xlmsSPN.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // showAlertDialog returns before the user chooses, so the label is first set
                    // from the current tsfs. The choice callback sets it again.
                    showAlertDialog(tsfs, "提醒方式", virbtor, R.id.xlmsSPN);
                    xlmsSPN.setText(virbtor[tsfs]);
                }
            });

            this.jlSPN.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAlertDialog(julitx, "选择距离提醒", distance, R.id.jlSPN);
                    jlSPN.setText(distance[julitx]);
                }
            });
            confirm_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The summary and the saved record are written only when a waiting station has
                    // been picked. The dialog closes in both cases.
                    if (!dcxName.equals("")) {
                        notficationinfo.setText(xlmsSPN.getText().toString()
                                + "/" + jlSPN.getText().toString() + "/"+dcxName);
                        InfoRings();
                    } else {
                        showToast("当前未设置等车站！", false);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the reminder. The record named by id is updated first, else a record for the same
     * route, link and station. Otherwise a new one is created, but only when the table is empty,
     * which limits it to one record.
     */
    private void InfoRings() {
        String routeid = session.getxlstatus()[0];
        String link = session.getxlstatus()[1];
        // Converts back to the stored 1-based id: Constants.dcx 3 gives stationId 4.
        int stationId = Constants.dcx + 1;
        List<Ring> ringlist = db.findAllByWhere(Ring.class,
                "routeid='" + routeid
                        + "'and link='" + link + "'and stationId='"
                        + stationId + "'");
        if (id != null) {
            Ring rings = db.findById(id, Ring.class);
            upateRings(rings);
        } else if (ringlist.size() > 0) {
            Ring rings = ringlist.get(0);
            upateRings(rings);
        } else {
            List<Ring> dblist = db.findAll(Ring.class);
            // A record for another route or station already exists, so nothing is saved and the
            // user is told to delete it first.
            if (dblist.size() > 0) {
                showToast("闹铃最多设置1条，可到预约响铃模块长按闹铃信息删除，重新添加！", true);
            } else {

                // A new record takes the route name and id from row 0 of data, and the mode and
                // distance texts from the arrays.
                Ring ring = new Ring();
                ring.setState("0");
                // Worked case: julitx 1 gives count 2, so setJutxName reads distance[1], "距离2站提醒".
                ring.setCount(Constants.julitx + 1);
                ring.setLink(session.getxlstatus()[1]);
                ring.setLineId(Constants.index + "");
                ring.setStationId(Constants.dcx + 1 + "");
                ring.setXlName(data.get(0).get("ROUTE_NAME").toString());
                ring.setDcxName(dcxName);
                ring.setModel(virbtor[Constants.index]);
                ring.setJutxName(distance[ring.getCount()-1]);
                ring.setRouteid(data.get(0).get("ROUTE_ID").toString());
                ring.setOrigin_terminus(buffer.toString());
                ring.setTime(formatDataTime());
                db.save(ring);
            }

        }

    }

    /**
     * Overwrites station, mode, distance and waiting name from the current Constants values and
     * sets state "0", so a muted record is active again.
     */
    private void upateRings(Ring rings) {
        rings
                .setStationId(Constants.dcx + 1 + "");
        rings.setState("0");
        rings.setCount(Constants.julitx + 1);
        rings.setLineId(Constants.index + "");
        rings.setLink(session.getxlstatus()[1]);
        rings.setModel(virbtor[Constants.index]);
        rings.setJutxName(distance[Constants.julitx]);
        rings.setDcxName(dcxName);
        db.update(rings);
    }

    /**
     * Single-choice picker preselected at index. viewid decides whether the choice updates the
     * mode (tsfs and Constants.index) or the distance (julitx and Constants.julitx).
     */
    private void showAlertDialog(int index, String title, final String[] list,
                                 final int viewid) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ZpDetails.this);
        alertDialog.setTitle(title);
        alertDialog.setSingleChoiceItems(list, index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (viewid == R.id.xlmsSPN) {
                            xlmsSPN.setText(list[which]);
                            tsfs = which;
                            Constants.index = tsfs;
                        } else {
                            jlSPN.setText(list[which]);
                            julitx = which;
                            Constants.julitx = julitx;
                        }
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * 收藏状态查询
     */
    private void isSc() {
        // Asks whether the logged-in user has favourited this route and sets the icon and label.
        // Nothing is sent while the session has no route id.
        AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Map<String, String> map = DataConvert
                        .toMap((String) result);
                // A "false" success flag is shown as already favourited; any other value as not
                // favourited.
                if (map.get("success").equals("false")) {
                    scBtn.setImageResource(R.drawable.sc_);
                    textsc.setText("路线已收藏");
                } else {
                    scBtn.setImageResource(R.drawable.sc);
                    textsc.setText("路线未收藏");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                try {
                    super.onFailure(throwable, message);
                    showToast("无法连接到远程服务器,请检查网络！", false);
                } catch (Exception e) {
                    showToast("无法连接到远程服务器,请检查网络！", false);
                }
            }
        };
        String route_id = session.getxlstatus()[0];
        if (route_id != null && !route_id.equals("")) {
            gjscdal.doisSc(session.getUser().getUserId(), route_id, callBack);
        }

    }

    /**
     * Adds the route, by the id in row 0 of data, to the user's favourites. The argument order is
     * route first and user second, the reverse of doisSc.
     */
    private void xlSc() {
        AjaxCallBack<String> callBack = new AjaxCallBack<String>(this, false) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Map<String, String> map = DataConvert.toMap(result);
                if (map.get("success").equals("true")) {
                    scBtn.setImageResource(R.drawable.sc_);
                    textsc.setText("路线已收藏");
                }
                // The server's msg is shown whatever the success flag; only "true" switches the
                // icon to favourited.
                Toast.makeText(ZpDetails.this, map.get("msg"),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                try {
                    super.onFailure(throwable, message);
                    showToast("无法连接到远程服务器,请检查网络！", false);
                } catch (Exception e) {
                    showToast("无法连接到远程服务器,请检查网络！", false);
                }
            }
        };
        String route_id = data.get(0).get("ROUTE_ID").toString();
        if (route_id != null && !route_id.equals("")
                && session.getUser().getUserId() != null
                && !session.getUser().getUserId().equals("")) {
            gjscdal
                    .doQueryInsert(route_id, session.getUser().getUserId(),
                            callBack);
        }
    }

    /**
     * Local time as text in yyyy-MM-dd HH:mm:ss form, stored as the time of a new record.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDataTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * Integer division splits seconds into minutes and seconds: 125 gives 2 and 5, shown as
     * "2分5秒".
     */
    private String convertTime(int time) {
        long minute = time / 60;
        long second = time % 60;

        return minute + "分" + second + "秒";
    }

}
