/*
 * Runs the payment home screen: an amount is typed on a numeric keypad and paid by face, by a
 * scanned code or by a QR code, and an advert loop covers the screen after it has sat idle. On
 * creation it loads the saved token and store data, asks the WxPayFace SDK for device rawdata and
 * trades it with the server for the authinfo voucher that the face calls need, caches the advert
 * list, and runs a version check whose outcome first enables the idle countdown. A one-second
 * Timer posts to handlerTimer, which counts Playtime down and hands over to PlayGuangGao; keypad
 * cues pass through goBackHomePage, which hides the adverts and restarts the countdown. Face
 * payment chains getWxpayfaceCode, the server's bar-pay call and a result report back to the SDK
 * before PayResultActivity opens, while scanner and QR payments end in their own result or display
 * screens.
 */
package vip.xxpay.wxface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.ansen.http.net.HTTPCaller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import vip.xxpay.wxface.Base.PayResultBean;
import vip.xxpay.wxface.Base.QRCodeBean;
import vip.xxpay.wxface.JavaBean.BaiduTokenBean;
import vip.xxpay.wxface.JavaBean.FlowingWaterOrderBean;
import vip.xxpay.wxface.JavaBean.GuangGaoBean;
import vip.xxpay.wxface.JavaBean.MemberInfoBean;
import vip.xxpay.wxface.JavaBean.VersionBean;
import vip.xxpay.wxface.JavaBean.WXVoucherBean;
import vip.xxpay.wxface.MyView.AuthorizationDialog;
import vip.xxpay.wxface.MyView.UpDataApkDialog02;
import vip.xxpay.wxface.Pay.BarCodeShowActivity;
import vip.xxpay.wxface.Pay.MemberPayActivity;
import vip.xxpay.wxface.Pay.PayResultActivity;
import vip.xxpay.wxface.Pay.QRcodeShowActivity;
import vip.xxpay.wxface.Pay.UnMemberPayActivity;
import vip.xxpay.wxface.Service.MyIntentService;
import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Util.CheckPermissionManager;
import vip.xxpay.wxface.Util.DeviceInfo;
import vip.xxpay.wxface.Util.MyGlideImageLoader;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.Utils;
import vip.xxpay.wxface.Video.EmptyControlVideo;
import vip.xxpay.wxface.Video.OnTransitionListener;

public class MainActivity extends AppCompatActivity implements View.OnKeyListener {
    /**
     * Amount in yuan typed on the keypad; the QR, barcode, face and member paths each refuse to
     * start while it is empty, and the countdown reaches an advert only when it is empty.
     */
    private EditText price;
    private ImageView iconPrice;
    private Context context;
    private String rawdata;
    /**
     * Set by doGetFaceCode from the SDK reply and passed on to getServerPay as the barCode
     * parameter.
     */
    private String face_code;
    private String authinfo;
    private String authinfo1;
    private String openid11;

    private LinearLayout topbarll;
    private TextView topbar;
    private TextView topbarTextView1;
    private TextView topbarTextView2;
    private String token;
    /**
     * Store id read in initView (default 0); sent with the authinfo request and with the
     * face-code, user-info and pay-result SDK calls as store_id.
     */
    private int storeId;
    private String storeName;
    private LinearLayout QrCode;
    private TextView back;
    private String deviceID1;
    private String deviceID;
    private LinearLayout barCode;
    private LinearLayout barCodelayout;
    private MediaPlayer mPlayer;
    private LinearLayout unmembers;
    private LinearLayout members;
    /**
     * Last code read by the built-in scanner, kept in a field because the AuthorizationDialog
     * buttons pay with it after the scanner callback has returned.
     */
    private String code_msg;
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";
    private EmptyControlVideo videoPlayer;
    private OrientationUtils orientationUtils;

    public static final String RETURN_CODE = "return_code";
    public static final String RETURN_MSG = "return_msg";
    public static final String RETURN_SUCCESS = "SUCCESS";
    public static final String RETURN_FAILE = "SUCCESS";
    private static final String PARAMS_APPID = "appid";
    private static final String PARAMS_SUB_APPID = "sub_appid";
    private static final String PARAMS_MCH_ID = "mch_id";
    private static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    private static final String PARAMS_STORE_ID = "store_id";
    private static final String PARAMS_MCH_NAME = "mch_name";
    private static final String PARAMS_FACE_CODE_TYPE = "face_code_type";
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private static final String PARAMS_ASK_FACE_PERMIT = "ask_face_permit";
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";
    private static final String PARAMS_TELEPHONE = "telephone";
    private static final String PARAMS_TOTAL_FEE = "total_fee";
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_BANNER_STATE = "banner_state";

    private static final String PARAMS_REPORT_ITEM = "item";
    private static final String PARAMS_REPORT_SUT_MCH_ID = "sub_mch_id";
    private static final String PARAMS_REPORT_MCH_ID = "mch_id";
    private static final String PARAMS_REPORT_OUT_TRADE_NO = "out_trade_no";
    private static final String PARAMS_REPORT_ITEMVALUE = "item_value";

    private SoundPool sp;
    /**
     * Index of the next advert to show: selectPlayGuangGaoType increments it before the item it
     * was given plays, and its callers wrap it to 0 once it reaches the list size.
     */
    private int dataIndex;
    /**
     * Advert items parsed by PlayGuangGao from the cached JSON; the image runnable and the video
     * completion callback both index into it, so it must be set before either runs.
     */
    private List<GuangGaoBean.DataBean> guanggaoDataList;
    private RelativeLayout activityPlayRl;
    private KProgressHUD kProgressHUD;
    private RelativeLayout llback;

    public static final int MemberPayFlag = 10;
    public static final int UnMemberPayFlag = 11;
    private TextToSpeech tts;
    private Timer timer;
    private TimerTask timerTask;
    private int mmmmindex;
    private int mmmmindex1;
    // 每秒倒计时一次，空闲超时且未输入金额时播放广告
    private Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handlerTimer != null) {
                // Each tick removes 1000 ms. With ggTime 10, Playtime starts at 10000; the first
                // tick fires at once and leaves 9000, and the eleventh, about ten seconds in,
                // leaves -1000 and reaches the check below.
                Playtime = Playtime - 1000;
                if (Playtime < 0) {
                    // An amount still in the field counts as activity, so the countdown restarts
                    // from ggTime seconds instead of covering the screen.
                    if (!TextUtils.isEmpty(price.getText().toString())) {
                        Playtime = ggTime * 1000;
                    } else {
                        // PlayGuangGao clears the timer, so no more ticks arrive until
                        // goBackHomePage or onResume start it again.
                        PlayGuangGao();
                    }
                }
            }
        }
    };
    private Transition transition;
    private ConstraintLayout constraintLayout;
    private TextView titleText;
    /**
     * Authinfo voucher from getWXPingZheng; null until that reply parses, and the face buttons do
     * nothing unless it holds code 0 and a non-empty authinfo.
     */
    private WXVoucherBean wxVoucherBean;
    /**
     * Counts every onKey call, matched key or not; only calls made while it is even produce a cue,
     * which relies on each key press arriving as a down and an up event in turn.
     */
    private int PlayCount = 0;
    private SoundPool mSoundPoll;
    private HashMap<String, Integer> spHashMap;
    private AudioManager mAudioManager;
    private TextView YJPay;
    /**
     * Music-stream volume used while adverts play and when unmuting; read from "GuangGaoPower"
     * (default 10) each time PlayGuangGao starts, and 0 before that.
     */
    private int guangGaoPower;
    /**
     * Cue loudness from "BroadcastPower" (default 5); playAudioFlie divides it by 10, so 10 gives
     * full SoundPool volume.
     */
    private int broadcastPower;
    /**
     * Idle seconds before an advert, from "GGTime" (default 10); 0 makes timerStart return without
     * starting the countdown.
     */
    private int ggTime;
    /**
     * Read from "isYaJinPay" in onResume; when set, the YJPay button shows and a successful scan
     * opens AuthorizationDialog instead of paying at once.
     */
    private boolean isYaJinPay;
    private UpDataApkDialog02 upDataApkDiglog;
    /**
     * Drives the image-advert rotation; goBackHomePage and onDestroy set it to null, which makes a
     * rotation runnable already posted return without showing the next item.
     */
    private Handler handlerImage;
    MediaPlayer mediaPlayer = null;
    /**
     * Switches the idle countdown on; false until the version reply offers no update or the update
     * dialog is dismissed, so onResume and goBackHomePage start no timer before then.
     */
    private boolean isPlayGuangGao = false;
    /**
     * Milliseconds left before an advert; handlerTimer counts it down, and onResume,
     * goBackHomePage and the delete key reset it to ggTime * 1000.
     */
    private long Playtime = 10000;
    /**
     * Milliseconds each image advert stays on screen before selectPlayGuangGaoType moves to the
     * next item.
     */
    private int ImgGuangGaoDuration = 10000;
    private ImageView fullImgGuangGao;
    private TextView text;
    private TextToSpeech textToSpeech;
    private int music;
    private int StartCount = 0;
    private String GuangGaoBeanJson;
    private static final int FaceCordFlag = 2;
    private static final int BarCordFlag = 1;
    private static final int YaJinFlag = 3;
    private boolean isAtHome;
    private ImageView MuteBt;
    /**
     * True means the next MuteBt press silences the music stream; each press flips it.
     */
    private boolean isMute = true;
    public static GuangGaoBean guangGaoBeanMain;
    public static GuangGaoBean guangGaoBeanPay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        context = this;
        //权限检查
        CheckPermissionManager checkPermissionManager = new CheckPermissionManager(this);
        checkPermissionManager.Check(this, 789);
        checkPermissionManager.Check(this, 678);
        // initView must bind the views and load token, storeId, storeName and rawdata before event
        // attaches listeners and before the requests below send those values.
        initView();
        event();
        // 获取微信票证（先取设备的rawdata）
        getWxpayfaceRawdata();
        // Runs alongside the voucher request; it only stores a token in preferences, and nothing
        // in this activity reads it back.
        getBaiduToken();
        // Caches the advert JSON; PlayGuangGao reads only this cache, so adverts need a reply
        // saved by this or an earlier launch.
        GuangGao();
        initSoundPool();
        // The version check runs two seconds after creation, and its reply is what first enables
        // the idle countdown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppVersion();
            }
        }, 2000);

    }

    // 初始化Android底层声音播放录音播报
    private void initSoundPool() {
        // Loads every keypad and prompt clip into one SoundPool at creation so playAudioFlie only
        // has to look up a ready sound id; up to 20 clips may sound at once.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mSoundPoll = new SoundPool.Builder()
                .setMaxStreams(20)
                .setAudioAttributes(audioAttributes)
                .build();
        // Keys are the raw resource id turned into a string and values are the sound ids
        // SoundPool.load returns; playAudioFlie builds the same string from its id, so it can only
        // play clips registered here.
        spHashMap = new HashMap<>();
        spHashMap.put(R.raw.num0 + "", mSoundPoll.load(context, R.raw.num0, 1));
        spHashMap.put(R.raw.num1 + "", mSoundPoll.load(context, R.raw.num1, 1));
        spHashMap.put(R.raw.num2 + "", mSoundPoll.load(context, R.raw.num2, 1));
        spHashMap.put(R.raw.x_num3 + "", mSoundPoll.load(context, R.raw.x_num3, 1));
        spHashMap.put(R.raw.x_num4 + "", mSoundPoll.load(context, R.raw.x_num4, 1));
        spHashMap.put(R.raw.x_num5 + "", mSoundPoll.load(context, R.raw.x_num5, 1));
        spHashMap.put(R.raw.num6 + "", mSoundPoll.load(context, R.raw.num6, 1));
        spHashMap.put(R.raw.x_num7 + "", mSoundPoll.load(context, R.raw.x_num7, 1));
        spHashMap.put(R.raw.x_num8 + "", mSoundPoll.load(context, R.raw.x_num8, 1));
        spHashMap.put(R.raw.x_num9 + "", mSoundPoll.load(context, R.raw.x_num9, 1));
        spHashMap.put(R.raw.b_qing0 + "", mSoundPoll.load(context, R.raw.b_qing0, 1));
        spHashMap.put(R.raw.num_point + "", mSoundPoll.load(context, R.raw.num_point, 1));
        spHashMap.put(R.raw.cancle_pay + "", mSoundPoll.load(context, R.raw.cancle_pay, 1));
        spHashMap.put(R.raw.max_price + "", mSoundPoll.load(context, R.raw.max_price, 1));
        spHashMap.put(R.raw.action_input_price + "", mSoundPoll.load(context, R.raw.action_input_price, 1));
    }

    /**
     * Requests the adverts for device type 2 and place 1 and, when the reply's code is 0, stores
     * the whole JSON under "PayGuangGaoBeanJson"; a failed parse is only logged.
     */
    private void PayGuangGao() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/clientVersion")
                .headers(headers);
        builder.addParams("deviceType", "2");
        builder.addParams("advertPlace", "1");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            GuangGaoBean guangGaoBean = gson.fromJson(response, GuangGaoBean.class);
                            int code = guangGaoBean.getCode();
                            if (code == 0) {
                                SPUtils.saveData(context, "PayGuangGaoBeanJson", response);
                            }
                        } catch (Exception jsonSyntaxException) {
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches adverts with showType 4 and stores the raw reply under "GuangGaoBeanJson" only when
     * its code is 0, so a failed or rejected request leaves any earlier cached list in place.
     */
    private void GuangGao() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/mch/advert")
                .headers(headers);
        builder.addParams("showType", "4");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            GuangGaoBean guangGaoBean = gson.fromJson(response, GuangGaoBean.class);
                            int code = guangGaoBean.getCode();
                            if (code == 0) {
                                SPUtils.saveData(context, "GuangGaoBeanJson", response);
                            }
                        } catch (Exception jsonSyntaxException) {
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends this build's version code as currentVersionSN and lets the reply choose the next step:
     * a download URL opens the update dialog, while a reply with no URL or a non-zero code turns
     * adverts on and starts the countdown.
     */
    private void AppVersion() {
        int versionCode = Utils.packageCode(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/clientVersion")
                .headers(headers);
        builder.addParams("clientType", "FACE_CLIENT");
        builder.addParams("currentVersionSN", versionCode + "");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            VersionBean versionBean = gson.fromJson(response, VersionBean.class);
                            int code = versionBean.getCode();
                            if (code == 0) {
                                // With code 0 but no data neither branch runs, so the countdown
                                // stays off until the update dialog path or another caller sets
                                // isPlayGuangGao.
                                if (versionBean.getData() != null) {
                                    if (!TextUtils.isEmpty(versionBean.getData().getDownloadUrl())) {
                                        updataAppDialog(versionBean);
                                    } else {
                                        isPlayGuangGao = true;
                                        timerStart();
                                    }
                                }
                            } else {
                                isPlayGuangGao = true;
                                timerStart();
                            }
                        } catch (Exception jsonSyntaxException) {
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stops the countdown whenever the screen is covered, for example by a payment or result
     * activity, so no advert starts behind it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        clearTimer();
    }


    /**
     * Resets the screen each time it comes to the front: clears the amount, re-reads the QR,
     * barcode and deposit toggles (each default true) and the volume settings, and restarts the
     * countdown only once isPlayGuangGao is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearTimer();
        price.setText("");
        price.setFocusable(true);
        price.setFocusableInTouchMode(true);
        boolean isBarCode = SPUtils.getData(context, "isBarCode", true);
        boolean isQrCode = SPUtils.getData(context, "isQrCode", true);
        isYaJinPay = SPUtils.getData(context, "isYaJinPay", true);
        // stopCodeScanner runs in both branches, so the scanner listens only when barcode payment
        // is switched on and is restarted from a stopped state.
        if (isBarCode) {
            // 打开条码
            WxPayFace.getInstance().stopCodeScanner();
            startCodeSanner();
            barCodelayout.setVisibility(View.VISIBLE);
            // Both top-bar labels carry the same text from initView; which one shows depends only
            // on whether the barcode area is visible.
            topbarTextView2.setVisibility(View.GONE);
            topbarTextView1.setVisibility(View.VISIBLE);
        } else {
            // 关闭条码
            WxPayFace.getInstance().stopCodeScanner();
            barCodelayout.setVisibility(View.GONE);
            topbarTextView2.setVisibility(View.VISIBLE);
            topbarTextView1.setVisibility(View.GONE);
        }
        if (isQrCode) {
            QrCode.setVisibility(View.VISIBLE);
        } else {
            QrCode.setVisibility(View.GONE);
        }
        if (isYaJinPay) {
            YJPay.setVisibility(View.VISIBLE);
        } else {
            YJPay.setVisibility(View.GONE);
        }
        broadcastPower = SPUtils.getData(context, "BroadcastPower", 5);
        ggTime = SPUtils.getData(context, "GGTime", 10);
        // ggTime is in seconds, so the default 10 gives a 10000 ms countdown.
        Playtime = ggTime * 1000;
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // The music stream is set to level 15 for normal use; PlayGuangGao changes it to
        // guangGaoPower while adverts run.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        //来广告逻辑
        if (isPlayGuangGao) {
            timerStart();
        }

    }

    /**
     * Wires the amount filter, the payment buttons, the advert close and mute buttons and advert
     * video completion; the views must already be bound by initView.
     */
    private void event() {
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("MainActivity", "CharSequence:" + s + " start:" + start + " count:" + count + " after:" + after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("MainActivity", "CharSequence:" + s + " start:" + start + " count:" + count + " before:" + before);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("MainActivity", "Editable:" + s);
                // A lone dot is not an amount, so it is cleared; the setText call re-enters this
                // watcher with empty text.
                if (s.toString().equals(".")) {
                    price.setText("");
                    return;
                }
                // Two leading zeros collapse to one with the cursor after it, so "00" becomes "0".
                if (s.toString().equals("00")) {
                    price.setText("0");
                    price.setSelection(1);
                    return;
                }
                int posDot = s.toString().indexOf(".");
                if (posDot != -1) {
                    // Keeps at most two decimals: for "12.345" the dot is at 2 and the length is
                    // 6, 6 - 2 = 4 > 3, so the text is cut to "12.34"; setText then runs this
                    // watcher again on the shortened text.
                    if ((s.toString().length() - posDot) > (3)) {
                        String yuan = s.toString().substring(0, posDot + 3);
                        price.setText(yuan);
                        price.setSelection(yuan.length());
                    }
                }
                try {
                    // Empty text such as after a clear fails to parse and only lands in the catch;
                    // a value above 1000000 is cleared with a toast and the max-price clip.
                    double v = Double.parseDouble(s.toString());
                    if (v > 1000000) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "不能超过100万");
                                playAudioFlie(R.raw.max_price);
                                price.setText("");
                            }
                        });
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        // Asks the server for a QR code for the typed amount; with no amount it only prompts by
        // toast and clip, then hands focus back to the amount field so keypad input keeps going
        // there.
        QrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(price.getText().toString())) {
                    getQRcodeIMG(price.getText().toString());
                } else {
                    ToastUtil.show(context, "请输入金额");
                    playAudioFlie(R.raw.action_input_price);
                }
                price.setFocusable(true);
                price.setFocusableInTouchMode(true);
            }
        });
        // The on-screen barcode button opens BarCodeShowActivity with the amount instead of using
        // the built-in scanner started in onResume.
        barCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(price.getText().toString())) {
                    startCodeSanner(price.getText().toString());
                } else {
                    ToastUtil.show(context, "请输入金额");
                    playAudioFlie(R.raw.action_input_price);
                }
            }
        });
        // Ordinary face payment with isDepositMode "0"; YJPay below uses the same path with "1".
        unmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalFaceSwiping("0");
            }
        });
        // The member path identifies the face without paying and then looks the user up; without a
        // usable voucher the tap does nothing.
        members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(price.getText().toString())) {
                    if (wxVoucherBean != null) {
                        if (wxVoucherBean.getCode() == 0) {
                            if (!TextUtils.isEmpty(wxVoucherBean.getData().getAuthinfo())) {
                                doFaceRecognize(wxVoucherBean);
                            }
                        }
                    }
                } else {
                    ToastUtil.show(context, "请输入金额");
                    playAudioFlie(R.raw.action_input_price);
                }
                price.setFocusable(true);
                price.setFocusableInTouchMode(true);
            }
        });
        YJPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalFaceSwiping("1");
            }
        });
        llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHomePage();
            }
        });
        // Unmuting restores guangGaoPower, which is 0 until PlayGuangGao has read it at least
        // once.
        MuteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMute) {
                    MuteBt.setImageResource(R.mipmap.ismute01);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    MuteBt.setImageResource(R.mipmap.ismute02);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, guangGaoPower, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                isMute = !isMute;
            }
        });
        videoPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                Log.i("FFFFFF", "onPrepared: ");
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
                super.onClickStartIcon(url, objects);
                Log.i("FFFFFF", "onPrepared: ");
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                Log.i("FFFFFF", "onPrepared: ");
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                Log.i("FFFFFF", "onPrepared: ");
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                Log.i("FFFFFF", "onAutoComplete: ");
                // After a video ends dataIndex already points at the next item and wraps to 0 past
                // the end, so with three adverts playback runs 0, 1, 2, 0 and on.
                if (dataIndex >= guanggaoDataList.size()) {
                    dataIndex = 0;
                }
                GuangGaoBean.DataBean dataBean = guanggaoDataList.get(dataIndex);
                selectPlayGuangGaoType(dataBean);
            }
        });
    }

    /**
     * Starts the advert loop from the first cached item: clears the amount, stops the countdown,
     * switches the music stream to guangGaoPower and shows the overlay. With no cache it only
     * shows a toast and an empty list leaves the overlay hidden; either way the countdown stays
     * stopped until onResume or goBackHomePage starts it again.
     */
    private void PlayGuangGao() {
        price.setText("");
        isAtHome = false;
        dataIndex = 0;
        clearTimer();
        guangGaoPower = SPUtils.getData(context, "GuangGaoPower", 10);
        GuangGaoBeanJson = SPUtils.getData(context, "GuangGaoBeanJson", "");
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, guangGaoPower, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        if (TextUtils.isEmpty(GuangGaoBeanJson)) {
            ToastUtil.show(context, "暂无广告");
            return;
        }
        Gson gson = new Gson();
        GuangGaoBean guangGaoBean = gson.fromJson(GuangGaoBeanJson, GuangGaoBean.class);
        guanggaoDataList = guangGaoBean.getData();
        if (guanggaoDataList != null && guanggaoDataList.size() > 0) {
            GuangGaoBean.DataBean dataBean = guanggaoDataList.get(dataIndex);
            activityPlayRl.setVisibility(View.VISIBLE);
            selectPlayGuangGaoType(dataBean);
        }
    }

    /**
     * Returns the screen from the adverts to its idle state: stops image rotation by nulling
     * handlerImage, hides the overlay, pauses and releases the video, reloads the cue volume and
     * idle time and sets the music stream back to 15. playAudioFlie, ENTER and TAB run it first,
     * so each keypad cue also restarts the countdown when isPlayGuangGao is set.
     */
    private void goBackHomePage() {
        if (isAtHome) {
            isAtHome = true;
            return;
        }
        handlerImage = null;
        clearTimer();
        Playtime = ggTime * 1000;
        activityPlayRl.setVisibility(View.GONE);
        //来广告逻辑
        if (isPlayGuangGao) {
            // The timer starts before ggTime is re-read below, so the zero check in timerStart
            // sees the previous value; Playtime is set again afterwards from the fresh one.
            timerStart();
        }
        videoPlayer.onVideoPause();
        videoPlayer.release();
        broadcastPower = SPUtils.getData(context, "BroadcastPower", 5);
        ggTime = SPUtils.getData(context, "GGTime", 10);
        Playtime = ggTime * 1000;
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Shows one advert and arranges the next: type 1 is an image held for ImgGuangGaoDuration and
     * followed from the posted runnable, type 2 is a video whose completion callback in event
     * moves on. Any other type shows nothing and the loop stops there.
     */
    private void selectPlayGuangGaoType(GuangGaoBean.DataBean dataBean) {
        // The increment comes first, so while item n is on screen dataIndex already holds n + 1.
        dataIndex++;
        if (dataBean.getMediaType() == 1) {
            fullImgGuangGao.setVisibility(View.VISIBLE);
            MyGlideImageLoader.getInstance().displayImage(context, dataBean.getMediaPath(), fullImgGuangGao);
            if (handlerImage == null) {
                handlerImage = new Handler();
            }
            handlerImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps before reading: with three items, after item 2 dataIndex is 3 and
                    // resets to 0.
                    if (dataIndex >= guanggaoDataList.size()) {
                        dataIndex = 0;
                    }
                    if (handlerImage != null) {
                        GuangGaoBean.DataBean dataBean = guanggaoDataList.get(dataIndex);
                        selectPlayGuangGaoType(dataBean);
                    }
                }
            }, ImgGuangGaoDuration);

        } else if (dataBean.getMediaType() == 2) {
            fullImgGuangGao.setVisibility(View.GONE);
            String mediaPath = dataBean.getMediaPath(); // 下载地址
            // Every "https" in the path becomes "http", and the rewritten URL also decides the
            // cache file path.
            String mediaPathHttp = mediaPath.replace("https", "http"); // 下载地址
            String filePath = Utils.getSaveFilePath(mediaPathHttp); // 缓存路径
            File DownLoadFilePath = new File(filePath); // 创建File
            // The second argument turns on play-while-caching into DownLoadFilePath.
            videoPlayer.setUp(mediaPathHttp, true, DownLoadFilePath, "");
            videoPlayer.startPlayLogic();
            // On Lollipop and later initTransition calls startPlayLogic again when the
            // shared-element enter transition ends; on older versions it calls it directly.
            initTransition();
        }
    }

    /**
     * Hands the typed amount to BarCodeShowActivity as the "price" extra; the scan and payment
     * happen there.
     */
    private void startCodeSanner(String code) {
        Intent BarCodeShowIntent = new Intent(context, BarCodeShowActivity.class);
        BarCodeShowIntent.putExtra("price", code);
        startActivity(BarCodeShowIntent);
    }

    /**
     * Trades the device rawdata plus store and device ids for the authinfo voucher and keeps the
     * parsed reply in wxVoucherBean. A parse failure leaves the previous value, null on first
     * launch, so face payment stays unavailable; a network error only shows a toast.
     */
    private void getWXPingZheng() {
        deviceID = DeviceInfo.getDeviceID(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/face_pay/get_wxpayface_authinfo")
                .headers(headers);
        builder.addParams("storeId", storeId + "");
        builder.addParams("storeName", storeName);
        builder.addParams("deviceId", deviceID);
        // rawdata is the SDK's value when getWxpayfaceRawdata succeeded, otherwise the preference
        // copy read in initView (default "0").
        builder.addParams("rawdata", rawdata);
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功");
                        try {
                            Gson gson = new Gson();
                            wxVoucherBean = gson.fromJson(response, WXVoucherBean.class);
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the WxPayFace SDK to scan a face and return a face_code, then pays with it through
     * getServerPay with paycodetype 2. It returns true as soon as the request is handed over; the
     * outcome arrives only in the callback. The caller must have checked that the voucher has
     * data.
     */
    public boolean doGetFaceCode(WXVoucherBean wxVoucherBean, String isDepositMode) {
        // Kept in the field because updateWxpayfacePayResult must send the same authinfo when it
        // reports the result.
        authinfo = wxVoucherBean.getData().getAuthinfo();
        Map<String, String> reqData = new HashMap<>();
        reqData.put(PARAMS_APPID, "YOUR_WX_APPID");
        reqData.put(PARAMS_MCH_ID, "YOUR_MCH_ID");
        reqData.put(PARAMS_STORE_ID, storeId + "");
        reqData.put(PARAMS_FACE_CODE_TYPE, "1");
        reqData.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");
        reqData.put(PARAMS_ASK_FACE_PERMIT, "1");
        reqData.put(PARAMS_AUTHINFO, authinfo);
        reqData.put("ask_ret_page", "0");
        reqData.put("ignore_update_pay_result", "0");
        //这里调用接口获取人脸标识
        WxPayFace.getInstance().getWxpayfaceCode(reqData, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                try {
                    String return_code = (String) info.get("return_code");
                    String return_msg = (String) info.get("return_msg");
                    // A cancel reply gets the toast and cancel clip; every other reply must carry
                    // face_code and openid.
                    if (return_code.equals("USER_CANCEL")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "取消支付");
                                playAudioFlie(R.raw.cancle_pay);
                            }
                        });
                    } else {
                        // toString on a missing face_code or openid throws, and the catch below
                        // reports it with the same cancel toast as a real cancellation.
                        face_code = info.get("face_code").toString();
                        String openid = info.get("openid").toString();
                        // 以下字段只做解析，不使用其值
                        if (info.get("sub_openid") != null) {
                            info.get("sub_openid").toString();
                        }
                        if (info.get("telephone_used") != null) {
                            Integer.parseInt(info.get("telephone_used").toString());
                        }
                        if (info.get("underage_state") != null) {
                            Integer.parseInt(info.get("underage_state").toString());
                        }
                        // Only a SUCCESS code with both values present reaches getServerPay; any
                        // other code is logged and dropped with no message on screen.
                        if (return_code == null || face_code == null || openid == null
                                || !return_code.equals(RETURN_SUCCESS)) {
                            new RuntimeException("调用返回非成功信息,return_msg:" + return_msg
                                    + "   ").printStackTrace();
                            return;
                        }
                        if (return_code.equals(RETURN_SUCCESS)) {
                            getServerPay(face_code, 2, isDepositMode);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including a null return_code, is
                    // shown as a cancelled payment.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, "取消支付");
                            playAudioFlie(R.raw.cancle_pay);
                        }
                    });
                }
            }
        });
        return true;
    }

    /**
     * Looks up member details and coupons for the openid and typed amount, then opens
     * MemberPayActivity when the reply names a member and UnMemberPayActivity otherwise, passing
     * amount, openid and face_code. doFaceRecognize calls it with an empty face_code.
     */
    private void getServerVerifyMember(String face_code, String openid) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/member/memberInfoAndCoupons")
                .headers(headers);
        builder.addParams("wxOpenId", openid);
        builder.addParams("payAmount", price.getText().toString());
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            MemberInfoBean memberInfoBean = gson.fromJson(response, MemberInfoBean.class);
                            // A reply without data or with an empty member name counts as a
                            // non-member, so a failed lookup still leads to the non-member screen.
                            if (memberInfoBean.getData() != null && !TextUtils.isEmpty(memberInfoBean.getData().getMemberName())) {
                                // 会员支付
                                Intent memberPayIntent = new Intent(context, MemberPayActivity.class);
                                memberPayIntent.putExtra("price", price.getText().toString());
                                memberPayIntent.putExtra("openid", openid);
                                memberPayIntent.putExtra("facecode", face_code);
                                memberPayIntent.putExtra("MemberInfoBean", memberInfoBean);
                                startActivity(memberPayIntent);
                            } else {
                                // 非会员支付
                                Intent memberPayIntent = new Intent(context, UnMemberPayActivity.class);
                                memberPayIntent.putExtra("price", price.getText().toString());
                                memberPayIntent.putExtra("openid", openid);
                                memberPayIntent.putExtra("facecode", face_code);
                                startActivity(memberPayIntent);
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests a QR code for payAmount and opens QRcodeShowActivity with the parsed QRCodeBean and
     * the amount; a non-zero code asks the user to fetch it again.
     */
    private void getQRcodeIMG(String payAmount) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/mch_qrcode/view_code_amount")
                .headers(headers);
        builder.addParams("payAmount", payAmount);
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            QRCodeBean qrCodeBean = gson.fromJson(response, QRCodeBean.class);
                            if (qrCodeBean.getCode() == 0) {
                                Intent QRcodeShowIntent = new Intent(context, QRcodeShowActivity.class);
                                QRcodeShowIntent.putExtra("QRCodeBean", qrCodeBean);
                                QRcodeShowIntent.putExtra("price", payAmount);
                                startActivity(QRcodeShowIntent);
                            } else {
                                ToastUtil.show(context, "二维码获取失败,请重新获取");
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the FACEID-ONCE auth type to identify the user without producing a face_code, then
     * passes the openid to getServerVerifyMember. Each failure path returns before that call, and
     * cancels or missing fields are announced as a user cancel.
     */
    public void doFaceRecognize(WXVoucherBean wxVoucherBean) {
        authinfo = wxVoucherBean.getData().getAuthinfo();
        Map<String, String> reqData = new HashMap<>();
        reqData.put(PARAMS_APPID, "YOUR_WX_APPID");
        reqData.put(PARAMS_MCH_ID, "YOUR_MCH_ID");
        reqData.put(PARAMS_STORE_ID, storeId + "");
        reqData.put(PARAMS_FACE_AUTHTYPE, "FACEID-ONCE");
        reqData.put(PARAMS_AUTHINFO, authinfo);
        WxPayFace.getInstance().getWxpayfaceUserInfo(reqData, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String openid;
                try {
                    String return_code = (String) info.get("return_code");
                    String return_msg = (String) info.get("return_msg");
                    // openid is read before the cancel check, so a cancel reply without openid
                    // throws and reaches the catch, which shows the same cancel message.
                    openid = info.get("openid").toString();
                    if (return_code.equals("USER_CANCEL")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, "用户取消支付");
                                playAudioFlie(R.raw.cancle_pay);
                            }
                        });
                        return;
                    }
                    if (info.get("openid") != null) {
                        info.get("openid").toString();
                    }
                    // nickname serves only as a success check; a missing one throws and is treated
                    // as a cancel.
                    String nickname = info.get("nickname").toString();
                    if (return_code == null || openid == null || nickname == null
                            || !return_code.equals(RETURN_SUCCESS)) {
                        new RuntimeException("调用返回非成功信息,return_msg:" + return_msg
                                + "   ").printStackTrace();
                        return;
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, "用户取消支付");
                            playAudioFlie(R.raw.cancle_pay);
                        }
                    });
                    return;
                }
                getServerVerifyMember("", openid); // 会员支付
            }
        });
    }

    /**
     * Sends one bar-pay request for the typed amount, using the same value as required and real
     * amount and the code as barCode. paycodetype 2 (face) forwards the parsed result to
     * updateWxpayfacePayResult so the SDK hears it before any screen opens; 1 (scanner) opens
     * PayResultActivity directly. Success in both means code 0 and orderStatus "2".
     */
    private void getServerPay(String face_code, int paycodetype, String isDepositMode) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/memberPay/bar")
                .headers(headers);
        // The amount is read from the field when the request is built, so it must still hold the
        // paid value when this runs.
        builder.addParams("requiredAmount", price.getText().toString());
        builder.addParams("realAmount", price.getText().toString());
        builder.addParams("barCode", face_code);
        builder.addParams("isDepositMode", isDepositMode);
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            PayResultBean payResultBean = gson.fromJson(response, PayResultBean.class);
                            // Any other paycodetype parses the reply but shows nothing.
                            if (paycodetype == 2) {
                                // 人脸：结果告知刷脸设备，再显示
                                updateWxpayfacePayResult(payResultBean);
                            } else if (paycodetype == 1) {
                                // 条码支付
                                if (payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("2")) {
                                    Intent payResultIntent = new Intent(context, PayResultActivity.class);
                                    payResultIntent.putExtra("code", "success");
                                    startActivity(payResultIntent);
                                    // On success the service gets the payment type and the amount
                                    // text, for example "12.50元".
                                    Intent intentService = new Intent(context, MyIntentService.class);
                                    intentService.putExtra("payTypeText", "微信成功支付");
                                    intentService.putExtra("priceText", price.getText().toString() + "元");
                                    startService(intentService);
                                } else {
                                    Intent payResultIntent = new Intent(context, PayResultActivity.class);
                                    payResultIntent.putExtra("code", "error");
                                    startActivity(payResultIntent);
                                }
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Reports SUCCESS or ERROR to the WxPayFace SDK with the same authinfo used for the face code,
     * then opens PayResultActivity with "success" only when the order succeeded and the SDK
     * answered SUCCESS; a null SDK reply returns without opening any screen.
     */
    private void updateWxpayfacePayResult(final PayResultBean payResultBean) {
        // Code 0 with orderStatus "2" gives SUCCESS; code 0 with another status, or any non-zero
        // code, gives ERROR.
        String payResult = payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("2") ? "SUCCESS" : "ERROR";
        // 参数
        final Map<String, String> map = new HashMap<>();
        map.put(PARAMS_APPID, "YOUR_WX_APPID");
        map.put(PARAMS_MCH_ID, "YOUR_MCH_ID");
        map.put(PARAMS_STORE_ID, storeId + "");
        map.put(PARAMS_AUTHINFO, authinfo);
        map.put("payresult", payResult);
        WxPayFace.getInstance().updateWxpayfacePayResult(map, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                // The payresult sent is checked first, so a failed order shows as failed even when
                // the SDK accepts the ERROR report.
                if ("ERROR".equals(map.get("payresult")) || return_code == null || !return_code.equals(RETURN_SUCCESS)) {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg
                            + "   ").printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, "支付失败");
                        }
                    });
                    Intent payResultIntent = new Intent(context, PayResultActivity.class);
                    payResultIntent.putExtra("code", "error");
                    startActivity(payResultIntent);
                } else {
                    Intent payResultIntent = new Intent(context, PayResultActivity.class);
                    payResultIntent.putExtra("code", "success");
                    startActivity(payResultIntent);
                    Intent intentService = new Intent(context, MyIntentService.class);
                    intentService.putExtra("payTypeText", "微信成功支付");
                    intentService.putExtra("priceText", price.getText().toString() + "元");
                    startService(intentService);
                    ToastUtil.show(context, "支付成功");
                }
            }
        });
    }

    /**
     * Starts the SDK's built-in code scanner and pays for a scanned code on success. Scans while
     * the amount is empty, or a null reply, return without calling stopCodeScanner; any other
     * reply, success or not, stops the scanner until onResume starts it again.
     */
    private void startCodeSanner() {
        WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (TextUtils.isEmpty(price.getText().toString())) {
                    return;
                }
                if (info == null) {
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                // Stored before the success check so the deposit dialog buttons can pay with it
                // later.
                code_msg = (String) info.get("code_msg");
                if (return_code.equals(RETURN_SUCCESS)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With deposit payment enabled the user picks normal ("0") or deposit
                            // ("1") mode in AuthorizationDialog; otherwise the scan pays at once
                            // in normal mode.
                            if (isYaJinPay) {
                                AuthorizationDialog();
                            } else {
                                getServerPay(code_msg, 1, "0");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, return_msg);
                        }
                    });
                }
                WxPayFace.getInstance().stopCodeScanner();
            }
        });
    }

    /**
     * Binds the views and loads the saved session: token (default "0"), storeId (default 0),
     * storeName and rawdata (default "0"). The token becomes the Authorization header of every
     * request, so it has to be loaded before onCreate's requests run.
     */
    private void initView() {
        topbarTextView1 = findViewById(R.id.topbarText1);
        topbarTextView2 = findViewById(R.id.topbarText2);
        barCodelayout = findViewById(R.id.barCodelayout);
        YJPay = findViewById(R.id.YJPay);
        price = findViewById(R.id.price);
        QrCode = findViewById(R.id.QrCode);
        barCode = findViewById(R.id.barCode);
        unmembers = findViewById(R.id.unmembers);
        members = findViewById(R.id.members);
        back = findViewById(R.id.back);
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        rawdata = SPUtils.getData(context, "rawdata", "0");
        activityPlayRl = findViewById(R.id.activity_play_rl);
        videoPlayer = findViewById(R.id.video_player);
        llback = findViewById(R.id.llback);
        MuteBt = findViewById(R.id.MuteBt);
        fullImgGuangGao = findViewById(R.id.FullImgGuangGao);
        // The top bar names the store when one is saved and shows the app title otherwise.
        if (!TextUtils.isEmpty(storeName)) {
            topbarTextView1.setText("付款给" + storeName);
            topbarTextView2.setText("付款给" + storeName);
        } else {
            topbarTextView1.setText("小新刷脸支付");
            topbarTextView2.setText("小新刷脸支付");
        }
        // 绑定键盘监听
        price.setOnKeyListener(this);
    }

    /**
     * Creates a TextToSpeech engine with normal pitch and rate; onInit shows a toast only when the
     * engine fails to start.
     */
    private void initTTS() {
        //实例化自带语音对象
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //设置朗读语言
                    textToSpeech.setPitch(1.0f);// 方法用来控制音调
                    textToSpeech.setSpeechRate(1.0f);//设置语速
                    int supported = textToSpeech.setLanguage(Locale.US);
                    // The Chinese setLanguage call comes second, so it is the language left set
                    // when both succeed; each result is logged as true when that locale lacks data
                    // or support.
                    int supportedCN = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                    boolean usUnavailable = supported == TextToSpeech.LANG_MISSING_DATA || supported == TextToSpeech.LANG_NOT_SUPPORTED;
                    boolean zhUnavailable = supportedCN == TextToSpeech.LANG_MISSING_DATA || supportedCN == TextToSpeech.LANG_NOT_SUPPORTED;
                    Log.i("tts_check", "US支持否？--》" + usUnavailable + "\nzh-CN支持否》--》" + zhUnavailable);
                } else {
                    Toast.makeText(MainActivity.this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Speaks each keypad digit, the dot and the clear key, and maps ENTER to ordinary face payment
     * and TAB to the settings screen. Returning false lets the EditText still handle the key, so
     * digits are typed into the amount as well as spoken.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("keyCode", "onKey: " + keyCode);
        Log.i("keyCode", "------");
        // 按下和抬起各触发一次，只在偶数次时响应
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_0:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.num0);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.num1);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.num2);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num3);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num4);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num5);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.num6);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num7);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num8);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.x_num9);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.num_point);
                }
                break;
            // ENTER first leaves any advert, then starts face payment with isDepositMode "0"; the
            // amount must already be typed.
            case KeyEvent.KEYCODE_ENTER:
                if (PlayCount % 2 == 0) {
                    goBackHomePage();
                    NormalFaceSwiping("0");
                }
                break;
            // DEL clears the whole amount rather than one character and restarts the idle
            // countdown from ggTime seconds.
            case KeyEvent.KEYCODE_DEL:
                if (PlayCount % 2 == 0) {
                    playAudioFlie(R.raw.b_qing0);
                    Playtime = ggTime * 1000;
                    price.setText("");
                }
                break;
            // TAB opens SettingNewActivity; onResume re-reads the toggles and volumes from
            // preferences when this screen returns.
            case KeyEvent.KEYCODE_TAB:
                if (PlayCount % 2 == 0) {
                    goBackHomePage();
                    ToastUtil.show(context, "设置");
                    Intent settingActivity = new Intent(context, SettingNewActivity.class);
                    startActivity(settingActivity);
                }
                break;
        }
        // Incremented for every key, so an unlisted key also flips the parity used above. For a
        // digit press the down event at PlayCount 0 plays the clip, the up event at 1 is skipped,
        // and the next down arrives at 2.
        PlayCount++;
        return false;
    }

    /**
     * Shared entry for face payment: needs a typed amount and a voucher with code 0 and non-empty
     * authinfo, then shows the short spinner and calls doGetFaceCode with isDepositMode. With no
     * voucher nothing visible happens; with no amount it prompts by toast and clip.
     */
    private void NormalFaceSwiping(String isDepositMode) {
        if (!TextUtils.isEmpty(price.getText().toString())) {
            if (wxVoucherBean != null) {
                if (wxVoucherBean.getCode() == 0) {
                    if (!TextUtils.isEmpty(wxVoucherBean.getData().getAuthinfo())) {
                        statrBrushFaceAnimation();
                        doGetFaceCode(wxVoucherBean, isDepositMode);
                    }
                }
            }
        } else {
            ToastUtil.show(context, "请输入金额");
            playAudioFlie(R.raw.action_input_price);
        }
        price.setFocusable(true);
        price.setFocusableInTouchMode(true);
    }

    /**
     * Plays a preloaded clip at the cue volume; goBackHomePage runs first, so each cue also closes
     * the advert overlay and restarts the countdown.
     */
    private void playAudioFlie(int id) {
        goBackHomePage();
        /**
         * 第一个参数soundID
         * 第二个参数leftVolume为左侧音量值（范围= 0.0到1.0）
         * 第三个参数rightVolume为右侧的音量值（范围= 0.0到1.0）
         * 第四个参数priority 为流的优先级，值越大优先级高，影响当前播放音频
         * 第五个参数loop 为音频重复播放次数，0为值播放一次，-1为无限循环，其他值为播放loop+1次
         * 第六个参数rate为播放的速率，范围0.5-2.0(0.5为一半速率，1.0为正常速率，2.0为两倍速率)
         */
        Integer soundId = spHashMap.get(id + "");
        // Both channels get broadcastPower / 10: the default 5 gives 0.5 and 10 gives 1.0.
        mSoundPoll.play(soundId, broadcastPower / 10.0f, broadcastPower / 10.0f, 1, 0, 1.0f);
    }

    /**
     * Shows a spinner labelled for face scanning for 500 ms; its cancel listener does nothing
     * extra.
     */
    private void statrBrushFaceAnimation() {
        //添加刷脸对话框
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("刷脸中...")
                .setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        kProgressHUD.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
            }
        }, 500);
    }

    /**
     * Fetches a token from the server and saves it under "baiduToken" only when code is 0 and msg
     * is "success"; nothing in this activity reads it back.
     */
    private void getBaiduToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get()
                .url("https://www.payhost.example/api/getBaiduToken")
                .headers(headers);
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功");
                        try {
                            Gson gson = new Gson();
                            BaiduTokenBean baiduTokenBean = gson.fromJson(response, BaiduTokenBean.class);
                            if (baiduTokenBean != null && baiduTokenBean.getCode() == 0 && "success".equals(baiduTokenBean.getMsg())) {
                                SPUtils.saveData(context, "baiduToken", baiduTokenBean.getData().getBaidu_token());
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the non-cancellable update dialog with version, date and description. Cancel is
     * refused while forceUpdate is 1; otherwise it starts the countdown, enables adverts and
     * closes the dialog. The update button starts the download, and the same dialog shows its
     * progress.
     */
    private void updataAppDialog(final VersionBean versionBean) {
        upDataApkDiglog = new UpDataApkDialog02(context);
        upDataApkDiglog.builder()
                .setCancelable(false)
                .setMsg(versionBean.getData().getVersionSN() + " " + versionBean.getData().getCreateTime())
                .setSVMsg(versionBean.getData().getVersionDesc())
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1为强制更新
                        if (versionBean.getData().getForceUpdate() == 1) {
                            ToastUtil.show(context, "请先完成更新");
                        } else {
                            // timerStart does not read isPlayGuangGao, so setting the flag after
                            // it does not change the result.
                            timerStart();
                            isPlayGuangGao = true;
                            upDataApkDiglog.dismiss();
                        }
                    }
                }).setPositiveButton("马上更新(" + versionBean.getData().getFileSize() + "M)", new UpDataApkDialog02.FixClickListener() {
            @Override
            public boolean FixClick(View v) {
                String downloadUrl = versionBean.getData().getDownloadUrl(); // 下载地址
                startUploadApk(downloadUrl);
                return true;
            }
        }).show();
    }

    /**
     * Downloads the package to Utils.getSaveFilePath(url), feeding total size and percent to
     * upDataApkDiglog, then closes the dialog and opens the file with Utils.openAPK. It relies on
     * upDataApkDiglog having been built by updataAppDialog.
     */
    private void startUploadApk(String mediaPath) {
        String filePath = Utils.getSaveFilePath(mediaPath); // 缓存路径
        //下载文件
        HTTPCaller.getInstance().downloadFile(mediaPath, filePath, null, new ProgressUIListener() {

            @Override
            public void onUIProgressStart(long totalBytes) {
                upDataApkDiglog.setMAX(totalBytes);
                Log.i("onUIProgressStart", "totalBytes: " + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                upDataApkDiglog.setProgress(percent);
                Log.i("onUIProgressChanged", "numBytes: " + numBytes + "percent:" + percent + "speed:" + speed + "-- num:");
            }

            @Override
            public void onUIProgressFinish() {
                Log.i("onUIProgressFinish", "下载完成: ");
                upDataApkDiglog.dismiss();
                Utils.openAPK(getApplication(), filePath);
            }
        });
    }


    /**
     * Starts the one-second tick that drives handlerTimer. Callers clear any running timer first,
     * as onResume and goBackHomePage do, because initTimer overwrites the fields clearTimer uses
     * to stop it.
     */
    public void timerStart() {
        if (ggTime == 0) {
            return;
        }
        //定时器
        initTimer();
        // Delay 0 makes the first tick immediate, then one follows every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Creates a fresh Timer and TimerTask each time, since a cancelled Timer or TimerTask cannot
     * be scheduled again.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts a message and leaves
                // the countdown and UI work to handlerTimer; the null check stops ticks after
                // onDestroy.
                if (handlerTimer != null) {
                    handlerTimer.sendEmptyMessage(1);
                }

            }
        };
    }


    /**
     * The null checks make it a no-op when nothing is running, so it can be called from onStop,
     * onResume and the advert paths in any order.
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Lets content draw under a transparent status bar on Lollipop and later, or a translucent one
     * on KitKat; the first child of the content view fits system windows so its own layout stays
     * below the bar.
     */
    protected void setStatusBarFullTransparent() {
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 防止内存泄漏,释放所有视频
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTimer();
        // Nulling the handlers makes any queued timer message or image-rotation runnable return
        // without acting on the destroyed screen.
        handlerTimer = null;
        handlerImage = null;

        videoPlayer.release();
        mSoundPoll.release();

        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * Detaches the video callbacks before releasing all players, so onAutoComplete cannot start
     * another advert during teardown; before Lollipop the finish waits 500 ms and uses a fade.
     */
    @Override
    public void onBackPressed() {

        //释放所有
        videoPlayer.setVideoAllCallBack(null);
        GSYVideoManager.releaseAllVideos();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                    MainActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }, 500);
        }
    }

    /**
     * On Lollipop and later playback starts from the transition listener; postponing and then
     * resuming the enter transition gives that listener a transition to follow. Older versions
     * start playback directly.
     */
    private void initTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic();
        }

    }

    /**
     * Returns false when the window has no shared-element enter transition, adding no listener;
     * otherwise the listener starts playback at the end of the transition and removes itself so it
     * fires only once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic();
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Asks the SDK for the device rawdata, keeps it only for a SUCCESS reply that carries rawdata,
     * and calls getWXPingZheng on every path once the callback arrives.
     */
    private void getWxpayfaceRawdata() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                // The authinfo is asked for with the device's rawdata, or the stored one when it fails.
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    getWXPingZheng();
                    return;
                }
                String return_code = (String) info.get(RETURN_CODE);
                String return_msg = (String) info.get(RETURN_MSG);
                String rawdata = (String) info.get("rawdata");
                if (return_code == null || rawdata == null
                        || !return_code.equals(RETURN_SUCCESS)) {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg
                            + "   ").printStackTrace();
                } else {
                    // Only the field changes; the preference copy read in initView is not updated
                    // here.
                    MainActivity.this.rawdata = rawdata;
                }
                getWXPingZheng();
            }
        });
    }

    /**
     * Posts consumeAmount to the bar-pay endpoint and, when the reply has code 0 and msg
     * "success", shows a deposit-success toast and finishes this activity; other replies show
     * nothing.
     */
    private void depositMemberPay(String consumeAmount) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://www.payhost.example/api/memberPay/bar")
                .headers(headers);
        builder.addParams("consumeAmount", consumeAmount + "");
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("NetLog", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            FlowingWaterOrderBean flowingWaterOrderBean = gson.fromJson(response, FlowingWaterOrderBean.class);
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())) {
                                ToastUtil.show(context, "押金消费成功");
                                finish();
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            ToastUtil.show(context, "参数解析失败");
                            jsonSyntaxException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Offers two ways to pay the scanned code: the negative button pays with isDepositMode "0",
     * the positive one with "1", and the isChecked value is not used. Both pay with code_msg as it
     * stands when the button is pressed.
     */
    private void AuthorizationDialog() {
        AuthorizationDialog dialog = new AuthorizationDialog(context).builder();
        dialog.setCancelable(true)
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getServerPay(code_msg, 1, "0");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("", new AuthorizationDialog.FixClickListener() {
                    @Override
                    public void FixClick(boolean isChecked) {
                        getServerPay(code_msg, 1, "1");
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

}
