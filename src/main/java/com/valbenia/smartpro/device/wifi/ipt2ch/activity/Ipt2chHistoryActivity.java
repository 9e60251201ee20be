/*
 * Shows one day of recorded readings for one device datapoint as a trend chart, and lets the user
 * step or pick the day and share the data as a CSV file or a screenshot. onCreate reads the intent
 * extras, then requestHistory asks the Wi-Fi API for the 24 hours starting at begin, the selected
 * date with a 000000 time. Its callbacks post messages to a Handler, which runs parseHistory and
 * then initTrendView. The selected day lives in calendar; the arrows and the date dialog change it
 * before calling requestHistory again. Sharing checks storage permission first, then writes a file
 * whose path stays in sharePath so onDestroy can delete it.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.bean.HistoryResultBean;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ipt2ch.view.Ipt2chDateTimeDialog;
import com.valbenia.smartpro.device.wifi.ipt2ch.view.Ipt2chTrendView;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Ipt2chHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivShare;
    private ImageView rightImage;
    private ImageView leftImage;
    private ImageView noHistory;
    private TextView tvUnit;
    private TextView dateText;
    private Ipt2chTrendView trendView;

    private String unit;
    /**
     * The selected day. The arrows and the date dialog change it, and requestHistory reads only
     * its date part; it starts at the current time.
     */
    private Calendar calendar;
    /**
     * Copy of calendar taken before the date dialog opens, so cancel can put back the day it had
     * before.
     */
    private Date oldDate;
    private String[] colors;
    /**
     * Start of the requested range, as returned by StringUtils.dateToStamp; the range ends at
     * begin plus 86,400,000, and the chart gets begin as its start.
     */
    private long begin;
    private int highTemp;
    private LoadingDialog loadingDialog;
    /**
     * Series for the chart. It is empty until the first response; after that, parseHistory leaves
     * exactly one list in it, which may be empty.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    private int dpId;
    private int probeNum;
    private String productId;
    private String devId;
    /**
     * Written by the request callbacks and read by the handler when GET_HISTORY_SUCCESS arrives.
     */
    private HistoryResultBean resultBean;
    private final static int HISTORY_PROGRESS = 0;
    private final static int GET_HISTORY_SUCCESS = 1;
    /**
     * Path of the last CSV or PNG written for sharing. Each share overwrites it, so onDestroy
     * deletes only the newest file.
     */
    private String sharePath = null;


    /**
     * The Handler uses the looper of the thread that builds the activity, the main thread, so the
     * loading dialog and the views are touched only there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case HISTORY_PROGRESS:
                    if (loadingDialog.isShowing()) {
                        // msg.obj is the percentage text built in onLoading, such as "25%". It is
                        // dropped if the dialog has already closed.
                        loadingDialog.setDialogText(msg.obj.toString());
                    }
                    break;
                // onSuccess and onError both send this message, and onError clears resultBean.
                // When resultBean is null, parseHistory throws, and the catch closes the activity.
                case GET_HISTORY_SUCCESS:
                    try {
                        // The dialog is dismissed before parsing, so it closes whether the chart
                        // draws or the activity finishes.
                        loadingDialog.dismiss();
                        parseHistory();
                        initTrendView();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. The layout must exist before initView. loadingDialog must exist before
        // initData, because requestHistory calls isShowing on it. initView must run first because
        // setData uses tvUnit and trendView.
        setContentView(R.layout.activity_ipt2ch_history);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initView();
        initData();
    }

    private void initView() {
        ivShare = findViewById(R.id.ipt_history_share);
        trendView = findViewById(R.id.htv_2ch_history_trend);
        noHistory = findViewById(R.id.iv_2ch_history_empty);
        rightImage = findViewById(R.id.iv_2ch_history_arrow_right);
        leftImage = findViewById(R.id.iv_2ch_history_arrow_left);
        dateText = findViewById(R.id.tv_2ch_history_date);
        tvUnit = findViewById(R.id.tv_2ch_history_unit);

        ivShare.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
    }

    private void initData() {
        productId = getIntent().getStringExtra("productId");
        devId = getIntent().getStringExtra("devId");
        unit = getIntent().getStringExtra("unit");
        // dpId defaults to 0 when absent; parseHistory keeps only entries with this dpId.
        dpId = getIntent().getIntExtra("dpId", 0);
        // The highTemp extra must be a decimal integer string, because Integer.valueOf throws on
        // null or on any other text.
        highTemp = Integer.valueOf(getIntent().getStringExtra("highTemp"));
        // probeNum defaults to 1 and is used only in the CSV file name, as probeNum + 1.
        probeNum = getIntent().getIntExtra("probeNum", 1);

        // Both series colors are the same value; the trend view receives the array as is.
        colors = new String[2];
        colors[0] = "#FFA02F";
        colors[1] = "#FFA02F";

        calendar = Calendar.getInstance();
        // setData runs before the first request, so unit already holds the shown label. Its
        // initTrendView call sees an empty historyBeans and shows the empty image while loading.
        setData();
        requestHistory();
    }

    private void setData() {
        // Any value other than "F" is treated as Celsius. unit is replaced by the shown label.
        if (unit.equals("F")) {
            unit = getString(R.string.normal_unit_F);
        } else {
            unit = getString(R.string.normal_unit_C);
        }
        tvUnit.setText("Unit: " + unit);
        initTrendView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_2ch_history_arrow_left:
                // The default Calendar is lenient, so day 0 rolls back to the previous month's
                // last day; on the 1st of a month, going left gives the last day of the prior
                // month. No bound stops the user from moving into future days.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 1);
                requestHistory();
                break;
            case R.id.iv_2ch_history_arrow_right:
                // Day + 1 past the month's end rolls forward; for example, day 32 of a 31-day
                // month becomes the 1st of the next month.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) + 1);
                requestHistory();
                break;
            case R.id.tv_2ch_history_date:
                // The dialog is given this same calendar object, and the snapshot lets cancel undo
                // any change it made.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.ipt_history_share:
                // The share dialog opens here only if permission is already granted; otherwise it
                // opens from onRequestPermissionsResult.
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            default:
                break;
        }
    }

    private void initTrendView() {
        // An empty historyBeans means no response has been parsed yet. After parsing, it has one
        // list, and the loop checks whether any list holds points.
        if (historyBeans.size() != 0) {
            boolean isHasHistory = false;
            for (int i = 0; i < historyBeans.size(); i++) {
                if (historyBeans.get(i) != null && historyBeans.get(i).size() > 0) {
                    isHasHistory = true;
                    break;
                }
            }
            if (!isHasHistory) {
                trendView.setVisibility(View.GONE);
                noHistory.setVisibility(View.VISIBLE);
                return;
            } else {
                trendView.setVisibility(View.VISIBLE);
                noHistory.setVisibility(View.GONE);
            }
            // unit is the shown label from setData, and begin marks the chart's start time.
            trendView.setValue(unit, begin, historyBeans, 1, "10",
                    highTemp, 0, 1L, colors, true);
        } else {
            trendView.setVisibility(View.GONE);
            noHistory.setVisibility(View.VISIBLE);
        }
    }

    private void showDateTimeDialog() {
        Ipt2chDateTimeDialog dateTimeDialog = new Ipt2chDateTimeDialog(this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialog.dismiss();
                // Confirm keeps whatever day the dialog left in calendar and loads it.
                requestHistory();
            }
        });

        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(oldDate);
                dateTimeDialog.dismiss();
            }
        });
    }

    /**
     * 请求历史数据
     */
    private void requestHistory() {
        // onCreate has already shown the dialog for the first request; later requests reopen it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // SimpleDateFormat uses the default locale and time zone, so the shown date and begin
        // follow the device settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(sdf.format(calendar.getTime()));

        sdf = new SimpleDateFormat("yyyyMMdd");
        // The string is the 8 date digits followed by six zeros, in yyyyMMddHHmmss form.
        begin = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000");

        // callBack is final so the interceptor below can capture it.
        final RetrofitCallBack callBack = new RetrofitCallBack<HistoryResultBean>() {

            @Override
            public void onSuccess(Call<HistoryResultBean> call, Response<HistoryResultBean> response) {
                resultBean = response.body();
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }

            @Override
            public void onError(Call<HistoryResultBean> call, Throwable t) {
                resultBean = null;
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }

            @Override
            public void onLoading(long total, long progress) {
                Message msg = new Message();
                msg.what = HISTORY_PROGRESS;
                // Integer percent by long division: progress 512 of total 2048 gives 512*100/2048
                // = 25, and msg.obj becomes "25%".
                msg.obj = progress * 100 / total + "%";
                handler.sendMessage(msg);
            }
        };
        // A new OkHttp client and Retrofit instance are built for every request, so each carries
        // its own callBack.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response response = chain.proceed(chain.request());
                // Each response body is replaced by a DataResponseBody that holds callBack.
                // onLoading is not called anywhere else in this class.
                return response.newBuilder().body(new DataResponseBody<>(response.body(), callBack)).build();
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create()).build();

        WifiApi userApi = retrofit.create(WifiApi.class);
        // 24*60*60*1000 is 86,400,000 and fits in an int before it is added to the long begin.
        Call<HistoryResultBean> repos = userApi.getHistorys(new ReqHistorysBean(productId, devId,
                String.valueOf(dpId), begin, begin + 24 * 60 * 60 * 1000, 60));//最小时间间隔1分钟
        // enqueue is asynchronous; the result reaches the handler through onSuccess or onError.
        repos.enqueue(callBack);
    }

    private void parseHistory() {
        // Clearing drops the previous day's series before the new one is built.
        historyBeans.clear();
        ArrayList<HistoryBean> historyBeanList = new ArrayList<>();
        // A null list gives an empty series, which initTrendView shows as the empty image.
        if (resultBean.getList() != null) {
            for (int i = 0; i < resultBean.getList().size(); i++) {
                // Entries with a value of 30000 or more are skipped.
                if (resultBean.getList().get(i).getDpValue() < 30000) {
                    resultBean.getList().get(i).setDpValue(resultBean.getList().get(i).getDpValue());
                    // Entries for other datapoints in the response are ignored.
                    if (resultBean.getList().get(i).getDpId() == dpId) {
                        if (historyBeanList.size() > 0) {
                            // Thinning: a point is kept only if its dateline is at least 30000
                            // past the last kept one. With a point kept at 1,000,000, one at
                            // 1,020,000 is dropped and one at 1,035,000 is kept. An entry earlier
                            // than the last kept one gives a negative gap and is dropped.
                            if ((resultBean.getList().get(i).getDateline() - historyBeanList.get(historyBeanList.size() - 1).getDateline()) >= 30000) {
                                historyBeanList.add(resultBean.getList().get(i));
                            }
                        } else {
                            historyBeanList.add(resultBean.getList().get(i));
                        }
                    }
                }
            }
        }
        // Exactly one series is added, even when it is empty.
        historyBeans.add(historyBeanList);
    }

    /**
     * Takes a View, the signature Android requires for a handler named by android:onClick in a
     * layout.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 申请存储权限，已授权时直接显示分享弹窗
     */
    private void requestPermission(String[] permissions) {
        // Runtime permission checks exist from API 23; on older versions the permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            // Only the first permission, write storage, is checked. Request code
            // RQEUEST_STORAGE_PERMISSION must match the one in onRequestPermissionsResult.
            if (!(checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareHistoryDialog();
            }
        } else {
            showShareHistoryDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                // On denial nothing happens, and the user must tap share again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareHistoryDialog();
                }
            }
        }
    }

    /**
     * show share graph dialog
     */
    private void showShareHistoryDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_graph_share, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // -2 is WRAP_CONTENT, so the bottom sheet spans the full width and wraps its height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, -2);
        dialog.show();
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareExcel();//分享文件
            }
        });
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();//分享图片
            }
        });

        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));

        // File name example: probeNum 1 gives "history_probe_2_" followed by the 14-digit
        // timestamp and ".csv".
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + (probeNum + 1) + "_"
                + currentDate + ".csv";
        // Index 0 is the single series that parseHistory builds.
        if (historyBeans.get(0) == null) {
            return;
        }
        //将历史数据写入CSV文件
        // unit holds the shown label ("°F" or "°C"); the CSV writer names it by symbol
        CsvUtil.writeIpt2chCsvFile(historyBeans.get(0), unit.equals(getString(R.string.normal_unit_F)) ? "℉" : "℃", sharePath, true);

        if (sharePath != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            sendIntent.setType("*/*");
            Intent chooser = Intent.createChooser(sendIntent, "Share history file");
            // The chooser is started only if some app can handle the send.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }


    private void shareImage() {

        // The decor view captures the whole window, including the header and the date bar, not
        // just the chart.
        View view = getWindow().getDecorView();
        // 开启View缓存功能
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // getDrawingCache can return null; then no file is written and nothing is shared.
        Bitmap bitmap = view.getDrawingCache();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));

        // Cleared first so that a failed capture does not share an earlier file.
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "graph_"
                        + currentDate + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                boolean written;
                try {
                    // PNG is lossless, so Bitmap.compress ignores the quality value 100.
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // compress returns false when it cannot encode; the file is then not shared.
                if (!written) {
                    sharePath = null;
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            sendIntent.setType("image/*");
            Intent chooser = Intent.createChooser(sendIntent, "Share screen shot");
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
        // 销毁缓存信息
        view.destroyDrawingCache();
        // The cache is released whether or not sharing took place.
        view.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last written file is kept while the activity lives, because the share target may
        // read it after returning.
        if (sharePath != null) {
            // Any failure while deleting is ignored, and the result of delete is not checked.
            try {
                File file = new File(sharePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }

        }
    }
}
