/*
 * Shows one bus route's stations for the route id and direction held in the user session, with
 * live vehicle markers, a countdown to the next arrival and a single stored arrival alarm. Each
 * onResume rebuilds the adapter, restores alarm choices from the stored Ring via setdefault, and
 * starts the station request; its response feeds loadData, which fills the list, starts the clock
 * runnable and calls setSelections, which then requests the arrival prediction that initTime turns
 * into a one-second countdown Timer. Row drawing reads the shared Constants.gpslist and
 * Constants.arrivedata, and a message with what 0 sent to the handler published in
 * Constants.serviceHanlder redraws the list and requests a new prediction. The fields tsfs,
 * julitx, number and dcxName carry the alarm mode, distance choice, station index and station name
 * between the list, the settings dialog and the Ring record written by setRingsState.
 */
package com.jalnedex.android.zsgg.ui.zpms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjscListDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZpXlDetail extends BaseActivity {

    /**
     * The click and itemClick attributes name the handlers onViewClick and onViewItemClick defined
     * below, so renaming those methods means changing these strings too.
     */
    @SetView(id = R.id.listview, itemClick = "onViewItemClick")
    YListView listview;
    @SetView(id = R.id.backBtn, click = "onViewClick")
    Button backBtn;
    @SetView(id = R.id.endName)
    TextView endName;
    @SetView(id = R.id.animation)
    ImageView mAnimationView;//动画
    @SetView(id = R.id.title)
    TextView title;
    @SetView(id = R.id.titlesq)
    TextView titlesq;
    @SetView(id = R.id.modelBtn, click = "onViewClick")
    Button tspjBtn;
    /**
     * Bound to R.id.tspjBtn, which is the id onViewClick treats as the favourite action; isSc and
     * xlSc change this button's background to show the favourite state returned by the server.
     */
    @SetView(id = R.id.tspjBtn, click = "onViewClick")
    Button showbtn;//收藏
    @SetView(id = R.id.route_statioin)
    TextView route_station;
    @SetView(id = R.id.xlName)
    TextView xlName;
    @SetView(id = R.id.flastInfo)
    TextView flastInfo;
    @SetView(id = R.id.systemTime)
    TextView systemTime;
    @SetView(id = R.id.scBtns, click = "onViewClick")
    ImageView scBtn;//收藏
    @SetView(id = R.id.textsc)
    TextView textsc;
    @SetView(id = R.id.bottom_cam_gztx, click = "onViewClick")
    LinearLayout bottom_cam_dztx;
    @SetView(id = R.id.dczSPN)
    TextView dczBtn;
    @SetView(id = R.id.dcz_layout, click = "onViewClick")
    LinearLayout dcz_layout;
    @SetView(id = R.id.jlSPN)
    TextView jlBtn;
    @SetView(id = R.id.jltx_layout, click = "onViewClick")
    LinearLayout jltx_layout;
    @SetView(id = R.id.xlms_layout, click = "onViewClick")
    LinearLayout xlms_layout;

    @SetView(id = R.id.arrive)
    TextView arrive;
    @SetView(id = R.id.arrivename)
    TextView arrivename;//到达站名称
    @SetView(id = R.id.arrivetime)
    TextView arrivetime;//到达时间
    @SetView(id = R.id.times)
    TextView times;//时间

    @SetView(id = R.id.second)
    TextView seconds;//秒时间

    /**
     * These arrival labels are written only by initTime, either with the latest arrival or with
     * the no-arrival text.
     */
    @SetView(id = R.id.recored) TextView recored;//记录到达时间
    @SetView(id = R.id.route_stations) TextView route_stations;

    /**
     * Loaded in onCreate and started by the handler on each what-0 message; onConfigurationChanged
     * restarts it if it has started.
     */
    Animation animation;
    /**
     * Found inside the alarm settings dialog on each showDialog call rather than in the activity
     * layout, so it is only valid while that dialog exists.
     */
    private Button jlSPN;

    TextView route_name;
    /**
     * Also looked up in showDialog; showAlertDialog writes the chosen mode text into it.
     */
    private Button xlmsSPN;
    FinalDb db;
    /**
     * Station rows from the last successful loadData, indexed by 0-based list position; getView,
     * setSelections, initTime and onViewItemClick all index into it, so it must stay in the same
     * order as the items added to the list view.
     */
    List<Map<String, Object>> data = new ArrayList<>();
    Context mContext;
    UserSession userSession;
    /**
     * Key of the Ring shown by showBox, read in onResume from the "status" extra, or from the "id"
     * extra when "status" is missing or empty.
     */
    String id;
    int mrzd = 0;
    /**
     * False until setSelections has applied the automatic station choice once; onResume resets it
     * so each resume can preselect a station again.
     */
    boolean defaultstatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlms_activity);
        db = FinalDb.create(this);
        titlesq.setVisibility(View.GONE);
        showbtn.setVisibility(View.VISIBLE);
        xllbDal = new xllbDal(this);
        gjscdal = new GjscListDal(this);
        session = new UserSession(this);
        route_name = (TextView)findViewById(R.id.route_name);
        mContext=this;
        title.setText("路线信息");
        context = this;
        animation = AnimationUtils.
                loadAnimation(this, R.anim.roraterepeat);
        userSession=new UserSession(this);

        // Publishes the handler so that code holding Constants.serviceHanlder can post to it; only
        // messages with what 0 are acted on.
        Constants.serviceHanlder = handler;
        // The favourite state is queried only when logged in.
        if(!Constants.notLoggedIn){
            // isSc reads the route id from the session and returns early when it is empty.
            isSc();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays 1 while this screen is resumed; onStop and onDestroy put it back to 0.
        Constants.activityid = 1;
        defaultstatus=false;
        // setAdapter only starts the request, while setdefault restores tsfs, julitx and number at
        // once; that restored number is what doQueryTiems sends when loadData finds no station
        // matching the intent's route_name.
        setAdapter();
        setdefault();
        id = getIntent().getStringExtra("status");
        // A non-empty "status" extra is used as the Ring key and, when Constants.isAlertRing is
        // set, shows the alarm dialog; otherwise the key comes from "id" and no dialog opens.
        if (id == null || id.equals(""))
            id = getIntent().getStringExtra("id");
        else {
            if (Constants.isAlertRing) {
                showBox();
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starts the spinner, redraws rows from the current shared GPS and arrival lists, and
            // then setSelections requests a new prediction.
            if (msg.what == 0) {
                if (animation != null)
                    mAnimationView.startAnimation(animation);
                listview.notifyDataSetChanged();
                setSelections();
            }
        }
    };

    private void showBox() {
        // Nothing is shown when no Ring has this key; any alarm dialog already open is dismissed
        // first, so at most one is visible.
        Ring ring = db.findById(id, Ring.class);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (ring != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            // The message joins the stored route name, waiting station name and distance text, as
            // written by setRingsState.
            dialog.setMessage(ring.getXlName() + "路," + ring.getDcxName() + "站," + ring.getJutxName());
            dialog.setCancelable(false);
            dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Acknowledging marks the Ring silent and stopped through updateClockStatus;
                    // the other button keeps the alarm active by writing state "0". Both stop the
                    // sound and clear Constants.isAlertRing.
                    updateClockStatus();
                    stopmusic();
                    mDialog.dismiss();
                    Constants.isAlertRing = false;
                    closeLoadingDialog();
                }
            });
            dialog.setNegativeButton("继续提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Ring ring = db.findById(id, Ring.class);
                    ring.setState("0");
                    db.update(ring);
                    stopmusic();
                    mDialog.dismiss();
                    Constants.isAlertRing = false;
                    closeLoadingDialog();
                }
            });
            mDialog = dialog.create();
            mDialog.show();
        }
    }


    /**
     * The loading dialog created by setAdapter; closeLoadingDialog dismisses it only while it is
     * showing, so the repeated calls from loadData and the request callbacks have no further
     * effect.
     */
    ProgressDialog dialog;

    private void closeLoadingDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
    AlertDialog mDialog;
    private void stopmusic() {
        // The shared player is stopped, released and set to null, so later null checks elsewhere
        // see no player; any exception is printed and swallowed.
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
     * lineId "1" and tsfs 1 both point at virbtor[1], the same text written to model, so
     * setdefault later restores the silent mode for this Ring.
     */
    private void updateClockStatus() {
        Ring ring = db.findById(id, Ring.class);
        ring.setState("1");
        ring.setModel("不响铃");
        ring.setLineId("1");
        db.update(ring);
        tsfs = 1;
    }

    Button modelBtn;

    SimpleAdapters simpleAdapters;


    private void setAdapter() {
        // Each resume clears the rows and creates a new adapter, so selectItem starts again at -1.
        listview.clearData();
            dialog = new ProgressDialog(this);
            dialog.setTitle("正在加载数据");
            dialog.setMessage("请稍等...");
            dialog.show();
            // When either session value is empty, loadding sends no request and nothing closes
            // this dialog from that path; touching outside can still dismiss it.
            dialog.setCanceledOnTouchOutside(true);
        simpleAdapters = new SimpleAdapters(this, listview.getDataSource(), R.layout.xlxx_activity_item, new String[]{
                "station_name", "ENDSTATION", "ENDSTATIONTEXT", "STARTSTATION", "STARTSTATIONTEXT",

        }, new int[]{R.id.textzhanpai, R.id.endstaion, R.id.endstationtext, R.id.bluestartionleft, R.id.bluestationtext});
        listview.setDataSource(simpleAdapters);
        loadding();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an animation that has already started is restarted, so a configuration change does
        // not start the spinner by itself.
        if (animation != null && mAnimationView != null) {
            if (animation.hasStarted()) {
                mAnimationView.clearAnimation();
                mAnimationView.startAnimation(animation);
            }
        }
    }


    UserSession session;

    xllbDal xllbDal;

    private void loadding() {
        // Success passes the body to loadData, and both success and failure close the loading
        // dialog.
        AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(this, false) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                loadData(result);
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                closeLoadingDialog();
            }
        };
        // Index 0 of the session status is the route id and index 1 the direction; both must be
        // non-empty for a request to go out.
        String route_id = session.getxlstatus()[0];
        String direction = session.getxlstatus()[1];
        if (!route_id.equals("") && !direction.equals("")) {
            xllbDal.doQuery(route_id, direction, ajaxCallBack);
        }
    }
    Map<String, String> routeMap;

    /**
     * Requests the arrival prediction for the selected station index; number is sent as text, so 4
     * is sent as "4" and no selection as "-1". A failed request leaves the current countdown and
     * labels untouched.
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
            public void onFailure(Throwable error, String msg) {

            }
        };
        String route_id = session.getxlstatus()[0];
        String direction = session.getxlstatus()[1];
        if (!route_id.equals("") && !direction.equals("")) {
            xllbDal.doQueryPrediction(callBack, route_id, direction, number + "");
        }
    }
    private void loadData(String json) {
        // Clearing before parsing means a failed response leaves the list empty, but it is still
        // redrawn and setSelections still runs.
        closeLoadingDialog();
        listview.clearData();
        Map<String, String> maps = DataConvert.toMap(json);
        if (maps.get("success").equals("true")) {
            String dirstations = "";
            // Despite its key, this extra is compared with each station_name below to choose the
            // station to preselect.
            if (getIntent().getStringExtra("route_name") == null){
                dirstations="";
            }else {
                dirstations = getIntent().getStringExtra("route_name");
            }
            routeMap = DataConvert.toConvertStringMap(json, "route");
            if (routeMap != null) {
                // The buffer is cleared before reuse and kept afterwards, because setRingsState
                // stores its "origin to terminus" text in the Ring.
                if (buffer.length() > 0)
                    buffer.delete(0, buffer.length());
                buffer.append(routeMap.get("origin_name") + "开往").append(routeMap.get("terminus_name"));
                StringBuffer buffers = new StringBuffer();
                buffers.append("首末班车:\t").append(routeMap.get("first") + " -").append(routeMap.get("last"));
                        // The direction text is shown in red and the first and last departure
                        // times in black in the same field.
                        route_name.setText(Html.fromHtml("<font color=red size=16>" + buffer.toString()+ "</font> "+"<font color=black>"+buffers.toString()+"</font>"));
                try {
                    // The server time and the local time of parsing are stored together so the
                    // runnable can show server time plus elapsed local time; a parse failure is
                    // printed and the clock is not started.
                    systemtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(routeMap.get("systime"));
                    localtime=new Date();
                    timehandler.post(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            data = DataConvert.toConvertObjectList(json, "stationList");
            if (data != null) {
                // Every station is added to the list; when several match the extra, the last match
                // wins because each overwrites selectItem.
                for (int i = 0; i < data.size(); i++) {
                    if(!defaultstatus){//如果数据设置过站点了就不自动跳转站点列表
                            if(dirstations.equals(data.get(i).get("station_name"))){
                                simpleAdapters.selectItem=i;
                            }
                    }
                    listview.addItem(data.get(i));
                }
            }
        } else {
            showToast(maps.get("msg").toString(), false);
        }
        listview.notifyDataSetChanged();
        setSelections();
    }
    /**
     * Runs the automatic choice only once per resume: a preselected row is scrolled to three rows
     * above it, so selectItem 7 scrolls to 4 and selectItem 2 to 0. With no preselected row,
     * number keeps the value setdefault restored. Each call then requests a prediction.
     */
    private void setSelections(){
        if(!defaultstatus){//如果数据设置过站点了就不自动跳转站点列表
            if (simpleAdapters.selectItem!=-1){
                listview.setSelection(simpleAdapters.selectItem-3<=0?0:simpleAdapters.selectItem-3);
                number=simpleAdapters.selectItem;
                dcxName = data.get(simpleAdapters.selectItem).get("station_name").toString();
            }
            defaultstatus=true;
        }
        doQueryTiems();
    }


    /**
     * Rows are 0-based while stored station ids are 1-based, so row 0 looks up stationId '1'; any
     * Ring for this route, direction and station shows the alarm icon.
     */
    private boolean doAlam(int position) {
        int stationid = position + 1;
        List<Ring> ringlist = db.findAllByWhere(Ring.class, "routeid=" + "'"+session.getxlstatus()[0] + "'" + "and link=" + "'" + session.getxlstatus()[1] + "'"
                + "and stationId=" + "'" + stationid + "'");
        if (ringlist.size() > 0) {
            return true;
        }
        return false;
    }
    /**
     * Finds the first GPS entry whose 1-based siteid equals position plus one and copies its
     * fields as strings, missing ones as empty text; siteid is stored back 0-based. An empty map
     * is returned when nothing matches.
     */
    private Map<String, String> dosortQuery(List<Map<String, Object>> gpslist, int position) {
        Map<String, String> maps = new HashMap<>();
        for (int i = 0; i < gpslist.size(); i++) {
            int siteid = Integer.parseInt(gpslist.get(i).get("siteid") == null ? "-1" : gpslist.get(i).get("siteid").toString());
            if (siteid - 1 == position) {
                maps.put("runmark", gpslist.get(i).get("runmark") == null ? "" : gpslist.get(i).get("runmark").toString());
                maps.put("num", gpslist.get(i).get("num") == null ? "" : gpslist.get(i).get("num").toString());
                maps.put("speed", gpslist.get(i).get("speed") == null ? "" : gpslist.get(i).get("speed").toString());
                maps.put("siteid", (siteid - 1) + "");
                maps.put("status", gpslist.get(i).get("status") == null ? "" : gpslist.get(i).get("status") + "");
                return maps;
            }
        }
        return maps;
    }
    private void setGpsData(int count, SimpleAdapters.ViewHolder viewHolder, int position) {
        // An empty GPS list greys the arrow; a non-empty list whose first entry is not marked
        // successful leaves the row as inflated.
        if (Constants.gpslist.size() > 0) {
            if (Constants.gpslist.get(0).get("success").equals("true")) {
                Map<String, String> maps = dosortQuery(Constants.gpslist, position);
                int siteid = Integer.parseInt(maps.get("siteid")==null?"-1":maps.get("siteid").toString());
                // With no match siteid is -1 and the conditions stop before setimgColor, so the
                // arrow colour is only set for rows with a GPS entry; the car icon and speed text
                // need runmark "0" and a non-empty runmark or num.
                if (siteid < data.size() && siteid != -1 && setimgColor(maps, viewHolder) == 2
                        && maps.get("runmark").equals("0")) {
                    String speed = maps.get("speed")==null?"":maps.get("speed");
                    viewHolder.imgcar.setImageResource(R.drawable.bus_lx);
                    viewHolder.status.setText(maps.get("num").toString()+"辆行驶中,车速"+speed+"公里/小时");
                }
            }

        } else {
            viewHolder.imagedirection.setImageResource(R.drawable.arrow_huise);
        }
    }
    /**
     * Status "1", "2" and "3" choose red, yellow and the arrow_bg image, and any other value grey.
     * It returns 1 when both runmark and num are empty and 2 otherwise, which setGpsData uses to
     * decide on the car icon.
     */
    private int setimgColor(Map<String, String> maps, SimpleAdapters.ViewHolder viewHolder) {
        if (maps.get("status").equals("1")) {
            viewHolder.imagedirection.setImageResource(R.drawable.arrow_red);
        } else if (maps.get("status").equals("2")) {
            viewHolder.imagedirection.setImageResource(R.drawable.arrow_yellow);
        } else if (maps.get("status").equals("3")) {
            viewHolder.imagedirection.setImageResource(R.drawable.arrow_bg);
        } else {
            viewHolder.imagedirection.setImageResource(R.drawable.arrow_huise);
        }
        return maps.get("runmark").equals("")&&maps.get("num").equals("") ? 1 : 2;

    }


    private void setImageView(int position, SimpleAdapters.ViewHolder viewHolder) {
        // The colons are removed and only the first four remaining characters are shown, one digit
        // per image, so "08:15" shows 0, 8, 1, 5; a non-digit among them makes parseInt throw.
        // With no arrival entry all four images show zero.
        String time = doTime(position);
        if (!time.equals("")) {
            String datatime = time.replaceAll(":", "");
            int[] times = new int[4];
            for (int i = 0; i < 4; i++) {
                times[i] = Integer.parseInt(datatime.substring(i, i + 1));
                switch (i) {
                    case 0:
                        viewHolder.imageview1.setImageResource(timeimg[times[i]]);
                        break;
                    case 1:
                        viewHolder.imageview2.setImageResource(timeimg[times[i]]);
                        break;
                    case 2:
                        viewHolder.imageview3.setImageResource(timeimg[times[i]]);
                        break;
                    case 3:
                        viewHolder.imageview4.setImageResource(timeimg[times[i]]);
                        break;
                }
            }
        } else {
            viewHolder.imageview1.setImageResource(timeimg[0]);
            viewHolder.imageview2.setImageResource(timeimg[0]);
            viewHolder.imageview3.setImageResource(timeimg[0]);
            viewHolder.imageview4.setImageResource(timeimg[0]);
        }
    }

    /**
     * Returns the locatetime of the first arrival entry whose 1-based siteid equals position plus
     * one, or empty text when none matches.
     */
    private String doTime(int position) {
        String s = "";
        for (int i = 0; i < Constants.arrivedata.size(); i++) {
            int siteid = Integer.parseInt(Constants.arrivedata.get(i).get("siteid") == null ? "-1" : Constants.arrivedata.get(i).get("siteid").toString());
            if (siteid - 1 == position) {
                s = Constants.arrivedata.get(i).get("locatetime").toString();
                break;
            }
        }
        return s;
    }

    /**
     * Index into virbtor for the alarm mode; julitx indexes distance and number is the selected
     * 0-based station, -1 meaning none.
     */
    int tsfs = 0;
    int julitx = 0;
    int number = -1;

    /**
     * index preselects the current choice; viewid picks whether the mode (tsfs, xlmsSPN) or the
     * distance (julitx, jlSPN) is updated when an item is chosen.
     */
    private void showAlertDialog(int index, String title,final String list[], final int viewid) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setSingleChoiceItems(list, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    if (viewid == R.id.xlmsSPN) {
                        xlmsSPN.setText(list[which]);
                        tsfs =which;
                    } else {
                        jlSPN.setText(list[which]);
                        julitx=which;
                    }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }




    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // Back from the title bar returns to the main screen only when logged in, and always
            // clears the session route status and the alert flag before finishing.
            case R.id.backBtn:
                if (!Constants.notLoggedIn){
                    startActivity(new Intent(this, MainActivity1.class));
                }
                userSession.setxlstatus("","");
                Constants.isAlertRing = false;
                finish();
                break;
            case R.id.tspjBtn:
                // A guest sees a prompt and the login screen, with the pending favourite action
                // recorded in Constants.settings.
                if (Constants.notLoggedIn) {
                    Constants.settings = "xlsc";
                    showToast("用户未登录,请登录！", false);
                    this.startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // The favourite request needs routeMap from a successful station load; with no
                    // stations nothing is sent.
                    if (data.size() > 0) {
                        xlSc();
                        Constants.settings = "";
                    }
                }
                break;
        }
    }

    /**
     * Back clears the route status and alert flag, and when logged in finishes to the main screen
     * before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        if (!Constants.notLoggedIn){
            startActivity(new Intent(this, MainActivity1.class));
            finish();
        }
        userSession.setxlstatus("","");
        Constants.isAlertRing = false;
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onViewItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onViewItemClick(parent, v, position, id);
        simpleAdapters.selectItem=position;
        listview.notifyDataSetChanged();
        number=position;
        dcxName = data.get(position).get("station_name").toString();
        doQueryTiems();
    }

    /**
     * Splits a second count into zero-padded hours, minutes and seconds; 3725 gives 62 minutes and
     * 5 seconds, then 1 hour and 2 minutes, so "01:02:05". Hours are not wrapped, so 360000
     * seconds gives "100:00:00".
     */
    private String convertTimes(int time) {
        int hour = 0, minute = 0, second = 0;
        second = time;
        if (second >= 60) {
            minute = second / 60;
            second = second - (minute) * 60;

            if (minute >= 60) {
                hour = minute / 60;
                minute = minute - (hour) * 60;
            }

        }
        String settime = "";
        if (hour < 10) {
            settime = "0" + hour + ":";
        } else {
            settime = hour + ":";
        }

        if (minute < 10) {
            settime = settime + "0" + minute + ":";
        } else {
            settime = settime + minute + ":";
        }

        if (second < 10) {
            settime = settime + "0" + second;
        } else {
            settime = settime + second;
        }
        return settime;
    }


    /**
     * Stops the clock runnable and the countdown Timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the session route status here affects any later reader of getxlstatus, not only
        // this screen.
        Constants.activityid = 0;
        timehandler.removeCallbacks(runnable);
        stopTime();
        userSession.setxlstatus("","");
        Constants.isAlertRing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constants.activityid = 0;
        Constants.isAlertRing = false;
    }

    Timer timer;
    TimerTask timerTask;
    private void stopTime() {
        // Cancelling the Timer stops further ticks; the task reference is only dropped.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }
    Date systemtime;
    Date localtime;
    /**
     * Only a successful response changes anything; it first cancels any running countdown so at
     * most one Timer ticks.
     */
    private void initTime(String json) {
        Map<String, String> maps = DataConvert.toMap(json);
        if (maps.get("success").equals("true")) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask = null;
            }
            // A time of "0" means no arrival information and resets the labels and counter.
            if(!maps.get("time").equals("0")) {
                time = Integer.parseInt(maps.get("time").toString());
                int siteid = Integer.parseInt(maps.get("arrivesite").toString());
                recored.setText("最近车辆于");
                arrive.setText("到达");
                arrivetime.setText(maps.get("arrivetime").toString());
                // arrivesite is a 1-based station number, so arrivesite 3 shows the name of data
                // row 2.
                arrivename.setText(data.get(siteid-1).get("station_name").toString());
                if (time < 0) {
                    time = 0;
                    seconds.setText("00:00:00");
                } else {
                    // Each tick sends the current remaining seconds as msg.what, starting
                    // immediately and then every 1000 ms.
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = time;
                            mhandler.sendMessage(msg);
                        }
                    };
                    timer = new Timer();
                    timer.schedule(timerTask, 0, 1000);
                }
            }else {
                time=0;
                recored.setText("暂无车辆到站信息");
                arrivetime.setText("");
                arrive.setText("");
                arrivename.setText("");
                seconds.setText("00:00:00");
            }
        }
    }

    int time = 0;

    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows and then decrements the counter; from time 3 the display reads 00:00:03, 02,
            // 01, 00, and the next tick carries -1 and stops the Timer.
            if (msg.what >= 0) {
                seconds.setText(convertTimes(msg.what));
                time--;
            } else {
                stopTime();
            }
        }
    };

    private void setdefault() {
        // Restores the dialog choices from the first Ring of this route and direction, reversing
        // setRingsState: lineId gives tsfs, count minus one gives julitx and stationId minus one
        // gives number. With no Ring all three go back to their defaults.
        List<Ring> ring = db.findAllByWhere(Ring.class, "routeid=+" + "'" + session.getxlstatus()[0] + "'"+ " and " + "link=" + "'" + session.getxlstatus()[1] + "'");
        if (ring.size() > 0) {
            tsfs = Integer.parseInt(ring.get(0).getLineId());
            julitx = ring.get(0).getCount()-1;
            number = Integer.parseInt(ring.get(0).getStationId())-1;
        } else {
            tsfs = 0;
            julitx = 0;
            number=-1;
        }
    }

    private Handler timehandler=new Handler(){

    };
    /**
     * Shows server time as the parsed server time plus local time elapsed since parsing, so a
     * server time of 08:00:00 read five seconds ago shows 08:00:05. It reposts itself every second
     * until onDestroy removes it.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            long time = new Date().getTime() - localtime.getTime()+systemtime.getTime();
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String sysTime = format.format(date);
            systemTime.setText("系统时间:"+sysTime);
            timehandler.postDelayed(runnable, 1000);
        }
    };


    int[] imglist;
    /**
     * Index i holds the image for digit i, so setImageView can use each parsed digit directly as
     * the index.
     */
    int[] timeimg = new int[]{R.drawable.number0, R.drawable.number1, R.drawable.number2, R.drawable.number3,
            R.drawable.number4, R.drawable.number5, R.drawable.number6, R.drawable.number7, R.drawable.number8, R.drawable.number9};

    /**
     * getView fills rows from the activity's data list by position rather than through the
     * adapter's own column mapping.
     */
    class SimpleAdapters extends SimpleAdapter {
        /**
         * Row index highlighted and given the alarm button; -1 means no row, and the cancel button
         * in showDialog resets it to -1.
         */
        private int selectItem = -1;
        public SimpleAdapters(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row view, so no state is carried over from a recycled
            // view.
            View view = LayoutInflater.from(ZpXlDetail.this).inflate(R.layout.xlms_activity_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textNumber = (TextView) view.findViewById(R.id.textNumber);
            viewHolder.layoutstart = (LinearLayout) view.findViewById(R.id.layoutstart);
            viewHolder.layoutcenter = (LinearLayout) view.findViewById(R.id.layoutcenter);
            viewHolder.layoutstop = (LinearLayout) view.findViewById(R.id.layoutstop);
            viewHolder.buttom_s = (LinearLayout) view.findViewById(R.id.buttom_s);
            viewHolder.mainglayout = (LinearLayout) view.findViewById(R.id.mainglayout);

            viewHolder.imageview1 = (ImageView) view.findViewById(R.id.imageview1);
            viewHolder.imageview2 = (ImageView) view.findViewById(R.id.imageview2);
            viewHolder.imageview3 = (ImageView) view.findViewById(R.id.imageview3);
            viewHolder.imageview4 = (ImageView) view.findViewById(R.id.imageview4);

            viewHolder.zdName = (TextView) view.findViewById(R.id.zdName);
            viewHolder.imagedirection = (ImageView) view.findViewById(R.id.imagedirection);

            viewHolder.imgcar = (ImageView) view.findViewById(R.id.imgcar);
            viewHolder.imgdz = (ImageView) view.findViewById(R.id.bus_jz);
            viewHolder.img_alam = (ImageView) view.findViewById(R.id.img_alam);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.text_dz = (TextView) view.findViewById(R.id.text_dz);
            viewHolder.clickclcok = (ImageButton) view.findViewById(R.id.clickclcok);
            if (data.size() > 0) {
                viewHolder.textNumber.setText((position + 1) + "");
                viewHolder.zdName.setText(data.get(position).get("station_name").toString());
                int count = data.size();
                //设置第一站图标
                if (position == 0) {
                    viewHolder.layoutstart.setVisibility(View.VISIBLE);
                    viewHolder.layoutcenter.setVisibility(View.GONE);
                    viewHolder.layoutstop.setVisibility(View.GONE);
                } else if (position == (data.size() - 1)) {
                    viewHolder.layoutstart.setVisibility(View.GONE);
                    viewHolder.layoutcenter.setVisibility(View.GONE);
                    viewHolder.layoutstop.setVisibility(View.VISIBLE);
                    viewHolder.buttom_s.setVisibility(View.GONE);
                } else {
                    viewHolder.layoutstart.setVisibility(View.GONE);
                    viewHolder.layoutstop.setVisibility(View.GONE);
                    viewHolder.layoutcenter.setVisibility(View.VISIBLE);
                    setImageView(position, viewHolder);
                }
                //闹钟图标
                viewHolder.img_alam.setImageResource(doAlam(position)?R.drawable.alam:R.color.transparent);
                //设置运行车辆数据
                setGpsData(count, viewHolder, position);
            }
            // Only the selected row gets the highlight colour and the visible clock button that
            // opens the alarm settings dialog.
            if(selectItem==position){
                viewHolder.mainglayout.setBackgroundColor(getResources().getColor(R.color.xzys));
                viewHolder.clickclcok.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mainglayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                viewHolder.clickclcok.setVisibility(View.GONE);
            }
            viewHolder.clickclcok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        showDialog();
                }
            });
            return view;
        }
        /**
         * Shared by all rows and replaced on each getView, so it only refers to the row being
         * built.
         */
        ViewHolder viewHolder;

        class ViewHolder {
            TextView textNumber, zdName, status, text_dz;
            ImageView imageview1, imageview2, imageview3, imageview4, imagedirection, imgcar, imgdz, img_alam;
            LinearLayout layoutstart, layoutcenter, layoutstop, buttom_s, mainglayout;
            ImageButton clickclcok;
        }

    }

    int status = 0;
    GjscListDal gjscdal;
    /**
     * Holds the "origin to terminus" text built in loadData, later stored in the Ring.
     */
    StringBuffer buffer = new StringBuffer();
    String dcxName = "";
    String[] list;
    /**
     * tsfs indexes this array, and julitx indexes distance, whose entry k means remind k+1
     * stations ahead.
     */
    String[] virbtor={"响铃","不响铃","震动"};
    String[] distance={"距离1站提醒","距离2站提醒","距离3站提醒","距离4站提醒","距离5站提醒"};

    /**
     * Builds the alarm settings dialog, showing the current tsfs and julitx choices; exceptions
     * while building it are printed and swallowed.
     */
    public void showDialog(){
        try {
            final Dialog builder = new Dialog(mContext, R.style.dialog);
            builder.setContentView(R.layout.dialog_xml);
            xlmsSPN = (Button) builder.findViewById(R.id.xlmsSPN);
            jlSPN = (Button) builder.findViewById(R.id.jlSPN);
            xlmsSPN.setText(virbtor[tsfs]);
            jlSPN.setText(distance[julitx]);
            Button confirm_btn = (Button) builder.findViewById(R.id.confirm_btn);
            Button cansole = (Button) builder.findViewById(R.id.cansole);
            xlmsSPN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showAlertDialog returns before a choice is made; its item listener writes
                    // the chosen text and index.
                    showAlertDialog(tsfs,"提醒方式", virbtor,R.id.xlmsSPN);
                    xlmsSPN.setText(virbtor[tsfs]);
                }
            });
            jlSPN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(julitx, "选择距离提醒", distance,R.id.jlSPN);
                    jlSPN.setText(distance[julitx]);
                }
            });
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//闹钟设置
                    // Saving needs a waiting station name, set by setSelections or a row tap.
                    if (!dcxName.equals("")) {
                        InfoRings();
                    } else {
                        showToast("请先选择站点，设置等车站！", false);
                    }
                    builder.dismiss();
                }
            });
            cansole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消闹钟
                    // Deletes the first stored Ring regardless of route, then clears the highlight
                    // and stops any sound; with no Ring the dialog just closes.
                    List<Ring> ringlist = db.findAll(Ring.class);
                    if (ringlist.size() > 0) {
                        db.deleteByWhere(Ring.class, "id=" + ringlist.get(0).getId());
                        simpleAdapters.selectItem=-1;
                        listview.notifyDataSetChanged();
                        stopmusic();
                    }
                    builder.dismiss();
                }
            });
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates this route and direction's Ring if one exists; otherwise creates one only when no
     * Ring is stored at all, so this path keeps at most one.
     */
    private void InfoRings() {
        String routeid = session.getxlstatus()[0];
        String link = session.getxlstatus()[1];
        List<Ring> ringlist = db.findAllByWhere(Ring.class, "routeid=" + "'" + routeid + "'and link=" + "'" + link + "'");
        if (ringlist.size() > 0) {
            Ring rings = ringlist.get(0);
            setRingsState(1, rings);
        } else {
            List<Ring> dblist = db.findAll(Ring.class);
            if (dblist.size() > 0) {
                showToast("闹铃最多设置1条，可到预约响铃模块长按闹铃信息删除，重新添加！", true);
                return;
            } else {
                Ring ring = new Ring();
                setRingsState(0, ring);
            }
        }
        listview.notifyDataSetChanged();
    }

    /**
     * Writes the current choices into the Ring: julitx 2 gives count 3 and "距离3站提醒", and number 4
     * gives stationId "5". state 0 saves a new record and any other value updates it; the Ring is
     * always left at state "0".
     */
    private void setRingsState(int state, Ring ring) {
        ring.setState("0");
        ring.setCount(julitx+1);
        ring.setLink(session.getxlstatus()[1]);
        ring.setLineId(tsfs+"");
        ring.setStationId((number + 1) + "");
        ring.setDcxName(dcxName);
        ring.setModel(virbtor[tsfs]);
        ring.setJutxName(distance[julitx]);
        ring.setOrigin_terminus(buffer.toString());
        ring.setTime(formatDataTime());
        if (routeMap != null) {
            ring.setXlName(routeMap.get("route_name"));
            ring.setRouteid(routeMap.get("route_id"));
        }
        if (state == 0)
            db.save(ring);
        else
            db.update(ring);

    }

    private void isSc(){
        // A response with success "false" sets sc_ and any other value sets sc; a failed request
        // shows a network error.
        AjaxCallBack<Object> callBack=new AjaxCallBack<Object>(this,false) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                String json=(String) result;
                Map<String,String> maps= DataConvert.toMap(json);
                if(maps.get("success").equals("false")){
                    showbtn.setBackgroundResource(R.drawable.sc_);
                }else {
                    showbtn.setBackgroundResource(R.drawable.sc);
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                try {
                    super.onFailure(error, msg);
                    showToast("无法连接到远程服务器,请检查网络！",false);
                }catch (Exception e){
                    showToast("无法连接到远程服务器,请检查网络！",false);
                }
            }
        };
        String route_id=session.getxlstatus()[0];
        if(route_id==null||route_id.equals(""))
            return;
        gjscdal.doisSc(session.getUser().getUserId(),route_id,callBack);
    }

    private void xlSc() {
        // Adds the route as a favourite for the current user; success sets sc_ and the server
        // message is always shown.
        AjaxCallBack<String> callBack = new AjaxCallBack<String>(this, false) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Map<String,String> maps= DataConvert.toMap(result);
                if(maps.get("success").equals("true")){
                    showbtn.setBackgroundResource(R.drawable.sc_);
                }
                Toast.makeText(ZpXlDetail.this,maps.get("msg"),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                try {
                    super.onFailure(error, msg);
                    showToast("无法连接到远程服务器,请检查网络！",false);
                }catch (Exception e){
                    showToast("无法连接到远程服务器,请检查网络！",false);
                }
            }
        };
        if (routeMap != null) {
            String route_id=routeMap.get("route_id");
            // No request goes out when the route id or the user id is missing or empty.
            if(route_id==null||route_id.equals("")||session.getUser().getUserId()==null||session.getUser().getUserId().equals("")) {
                return;
            }
            gjscdal.doQueryInsert(route_id,session.getUser().getUserId(),callBack);
        }
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", stored as the Ring's time.
     */
    private String formatDataTime(){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date());
    }
}
