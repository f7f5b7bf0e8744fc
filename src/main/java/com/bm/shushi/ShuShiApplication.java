/*
 * Holds process-wide state and setup for the app. onCreate runs init, which configures the image
 * loader, RequestManager and a JSON DataCache under external storage, then starts JPush and stores
 * its registration id. Screens share data through this instance's public fields and through the
 * static location and activity fields. Activities register through addAcitivity and removeActivity
 * so that finishActivity and exit can close every registered one; exit then ends the process.
 */
package com.bm.shushi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.bean.LableBean;
import com.bm.shushi.bean.Money;
import com.bm.shushi.bean.Project;
import com.bm.shushi.bean.ProjectDetail;
import com.bm.shushi.bean.User;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.http.DataCache;
import com.bm.shushi.http.RequestManager;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShuShiApplication extends Application {
    /**
     * Set by the constructor, so it refers to the object Android creates for the process.
     */
    static ShuShiApplication instance;
    public static final boolean isDebug = BuildConfig.DEBUG;

    public static int from = 1;
    public SharedPreferencesHelper sp;
    public final String PREF_USERNAME = "username";
    /**
     * Holds strong references in registration order; an activity stays in it after finishing
     * unless it calls removeActivity.
     */
    public static List<Activity> acys = new LinkedList<Activity>();
    /**
     * Null until initImageLoader runs during onCreate; LoadCrileImage dereferences it, so calling
     * that earlier throws.
     */
    public static ImageLoader IMAGE_LOADER;
    public static DisplayImageOptions options_cricle;// 圆形头像
    public DataCache dataCache;

    public boolean isBindy = false;// 是否绑定
    public boolean isChange = false;// 获取用户信息
    public boolean isShare = false;
    public boolean isCollect = false;

    public static double latitude;
    public static double longitude;

    public String projectid;// 工程id
    public String currdicid;
    public String currdicidname;
    public String RegistrationID;

    // 全局变量
    public String contractid;
    public String contractcode;
    public String userid;
    public String nickname;
    public String dicid;
    public String comment;
    public String explain;
    public boolean msgReminder = true;

    public List<User> listNo = new ArrayList<User>();// 其他联系人
    public List<ImageBean> imglist = new ArrayList<ImageBean>();// 首页
    public List<Project> listP = new ArrayList<Project>();// 工程列表
    public List<ProjectDetail> pdlist = new ArrayList<ProjectDetail>();// 工程详情
    public List<ImageBean> listImage = new ArrayList<ImageBean>();// 图片
    public List<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();// 马甲
    public List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();// 评论、点赞数据

    public Money money = new Money();// 款项
    public LableBean lable1 = new LableBean();// 工地标签
    public LableBean lable2 = new LableBean();// 个人标签
    public LableBean lable3 = new LableBean();// 公司标签

    /**
     * Only call this after the system has constructed the application, since the constructor is
     * what normally fills instance.
     */
    public static synchronized ShuShiApplication getInstance() {
        if (instance == null) {
            instance = new ShuShiApplication();
        }
        return instance;
    }

    public ShuShiApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        JPushInterface.init(this);
        RegistrationID = JPushInterface.getRegistrationID(this);
    }

    /**
     * Created on the first call with the Constant.SP_LOGIN_NAME store and reused afterwards unless
     * setSp replaces it.
     */
    public SharedPreferencesHelper getSp() {
        if (sp == null) {
            sp = new SharedPreferencesHelper(this, Constant.SP_LOGIN_NAME);
        }
        return sp;
    }

    public void setSp(SharedPreferencesHelper sp) {
        this.sp = sp;
    }

    private final static int RATE = 8;

    private void init() {
        initImageLoader();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports megabytes, so a 64 MB limit gives 64 / 8 = 8.
        int memoryClass = activityManager.getMemoryClass() / RATE;
        RequestManager.init(this);
        // The path is the storage root string plus the constant, so the constant must begin with a
        // path separator.
        dataCache = DataCache.get(new File(Environment.getExternalStorageDirectory() + Constant.CACHE_JSON_DATA_PATH));
    }

    public DataCache getCache() {
        return dataCache;
    }

    private void initImageLoader() {
        // Three worker threads; LIFO serves the most recent request first, e.g. rows just scrolled
        // into view. The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes with one size kept per
        // URL; the disk cache is 10 MB with MD5 file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY)
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(10 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        IMAGE_LOADER = ImageLoader.getInstance();
        IMAGE_LOADER.init(config);

        // Rounded corners of radius 500 px; scale type NONE keeps the decoded size, and only disk
        // caching is enabled in these options.
        options_cricle = new DisplayImageOptions.Builder().cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .displayer(new RoundedBitmapDisplayer(500)).build();
    }

    public void addAcitivity(Activity ay) {
        acys.add(ay);
    }

    public void removeActivity(Activity ay) {
        acys.remove(ay);
    }

    /**
     * Does not clear acys; System.exit(0) ends the process right after the finish calls are made.
     */
    public void exit() {
        for (Activity ay : acys) {
            ay.finish();
        }
        System.exit(0);
    }

    /**
     * Entries stay in acys after this; they leave only when each activity calls removeActivity.
     */
    public void finishActivity() {
        for (Activity ay : acys) {
            ay.finish();
        }
    }

    public static void LoadCrileImage(String url, ImageView load_view) {
        // Fallback when onCreate has not set the rounded options: memory and disk caching, with no
        // rounding.
        if (options_cricle == null) {
            options_cricle = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        }
        IMAGE_LOADER.displayImage(url, load_view, options_cricle);
    }
}
