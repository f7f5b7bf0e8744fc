/*
 * Profile editing screen. It shows the avatar, nickname and sex from a MapData passed as
 * "userinfo", plus the phone and password from shared preferences; nickname, sex and password are
 * each edited in a child activity started for a result. An avatar change runs camera or gallery,
 * then a square 300 by 300 crop written to file, then a Base64 JPEG upload. The file and picUrl
 * fields carry the image path across these result callbacks. On back, the current nickname is
 * returned to the caller as "nick".
 */
package com.bm.shushi.usercenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.MapData;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 文件名：ModifyActivity
 * 功能描述：个人信息修改
 * 
 */
public class ModifyActivity extends BaseActivity {
    private TextView tv_nickname, tv_sex, tv_phone, tv_pwd;
    private ImageView iv_touxiang;
    private RelativeLayout rl_touxiang, rl_nickname, rl_sex, rl_pwd;
    private View pop_view;
    private PopupWindow pop;
    MapData userinfo;
    /**
     * The six request codes tell results apart in onActivityResult, so they must stay distinct.
     */
    private final int nickrequestCode = 1;
    private final int sexrequestCode = 2;
    private final int pwdrequestCode = 3;
    private final int cameracode = 4;
    private final int photocode = 5;
    private final int pickercode = 6;
    /**
     * This is the target file for camera output and crop output; it is set before the activity
     * that writes to it is launched.
     */
    File file;
    /**
     * Holds the path that sentRequest encodes and the success listener redraws. It must name the
     * cropped image by the time the pickercode result arrives.
     */
    private String picUrl;
    private boolean isDestroy = false;
    private SharedPreferencesHelper sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShuShiApplication.getInstance().isChange = false;
        ShuShiApplication.getInstance().isCollect = false;
        ShuShiApplication.getInstance().isShare = false;
        setContentView(R.layout.ac_modify);
        initTitleBar("个人信息");
        init();
    }

    @Override
    public void onBackPressed() {
        // The result is this activity's own launch intent with "nick" added, so the extras it
        // arrived with go back to the caller as well.
        getIntent().putExtra("nick", tv_nickname.getText().toString().trim());
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    private void init() {
        sp = ShuShiApplication.getInstance().getSp();
        userinfo = (MapData) getIntent().getSerializableExtra("userinfo");
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_pwd = (TextView) findViewById(R.id.tv_psw);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
        rl_touxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_psw);
        // Without userinfo the fields keep their layout defaults, but the click wiring and the
        // popup are still set up.
        if (userinfo != null) {
            initview();
        }
        rl_touxiang.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        pop_view = View.inflate(this, R.layout.pop_touxiangxiugai,
                null);
        pop = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // On older platform versions, a popup closes on outside touches only when it has a
        // background drawable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        View view_touxiang_pop = pop_view
                .findViewById(R.id.view_touxiang_pop);
        view_touxiang_pop.setOnClickListener(this);
        TextView tv_camera = (TextView) pop_view.findViewById(R.id.tv_camera);
        TextView tv_gallery = (TextView) pop_view
                .findViewById(R.id.tv_gallery);
        TextView tv_quxiao = (TextView) pop_view.findViewById(R.id.tv_quxiao);
        tv_camera.setOnClickListener(this);
        tv_gallery.setOnClickListener(this);
        tv_quxiao.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initview() {
        // An empty image path falls back to the bundled default avatar.
        if (!TextUtils.isEmpty(userinfo.img)) {
            ImageLoader.getInstance().displayImage(
                    "http://portal.example" + userinfo.img, iv_touxiang,
                    ImageUtils.getSpecialOptions(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The loaded avatar is replaced with a round copy. If loading fails,
                            // the view keeps whatever the display options set.
                            ImageView imageView = ((ImageView) view);
                            imageView.setImageBitmap(ImageUtils
                                    .toRoundBitmap(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
        } else {
            iv_touxiang.setImageResource(R.drawable.touxiang);
        }

        tv_nickname.setText(userinfo.nickname);
        // Sex code "0" displays as male and any other value as female; sex must not be null at
        // this point.
        if (userinfo.sex.equals("0")) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        // Phone and password are taken from shared preferences rather than from userinfo.
        tv_phone.setText(sp.getValue(Constant.SP_KEY_NAME));
        tv_pwd.setText(sp.getValue(Constant.SP_KEY_PWD));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_touxiang:// 头像
                showPop();
                break;
            case R.id.rl_nickname:// 昵称
                intent = new Intent(this, NicknameActivity.class);
                intent.putExtra("nickname", tv_nickname.getText().toString());
                startActivityForResult(intent, nickrequestCode);
                break;
            case R.id.rl_sex:// 性别
                intent = new Intent(this, SexActivity.class);
                // The displayed label is passed, not the sex code.
                intent.putExtra("sexmodify", tv_sex.getText().toString().trim());
                startActivityForResult(intent, sexrequestCode);
                break;
            case R.id.rl_psw:// 修改密码
                intent = new Intent(this, ModifyPwdActivity.class);
                startActivityForResult(intent, pwdrequestCode);
                break;
            // pop
            case R.id.view_touxiang_pop:
                // Every popup action closes the popup; the camera and gallery actions launch their
                // intents first.
                pop.dismiss();
                break;
            case R.id.tv_camera:
                dopiccarem();
                pop.dismiss();
                break;
            case R.id.tv_gallery:
                doPickPhotoFromGallery();
                pop.dismiss();
                break;
            case R.id.tv_quxiao:
                pop.dismiss();
                break;
        }
    }

    private void showPop() {
        pop.showAtLocation(rl_touxiang, Gravity.CENTER, 0, 0);
    }

    public void dopiccarem() {
        // Camera capture runs only when external storage is mounted. Otherwise a toast is shown
        // and file is left unchanged.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The name is built from the current time to the second, so two captures within the
            // same second share one file name.
            file = new File(dir, sdf.format(new Date()) + ".jpg");
            picUrl = file.getAbsolutePath();
            Intent intent0 = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write the full image to file instead of returning a thumbnail.
            intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent0, cameracode);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, photocode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String nickname;
        // Cancelled results are ignored, so cancelling the crop leaves the old avatar in place and
        // nothing is uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case nickrequestCode:// 昵称修改
                    nickname = data.getStringExtra("nickname");
                    tv_nickname.setText(nickname);
                    break;
                case sexrequestCode:// 性别修改
                    // Sex code "0" maps to male, as in initview.
                    if (data.getStringExtra("sex").equals("0")) {
                        tv_sex.setText("男");
                    } else {
                        tv_sex.setText("女");
                    }
                    break;
                case pwdrequestCode:// 密码修改
                    tv_pwd.setText(data.getStringExtra("pwd"));
                    sp.putValue(Constant.SP_KEY_PWD, data.getStringExtra("pwd"));// 登录页记住的密码也换成新密码
                    break;
                case photocode:// 相册
                    if (data != null) {
                        if (data.getData() != null) {
                            picUrl = doPhoto(data.getData());
                        }
                        // 裁剪结果另存一个文件,上传和显示都用它
                        file = new File(getExternalCacheDir(), "crop.jpg");
                        picUrl = file.getAbsolutePath();
                        // file was reassigned just above because startPhotoZoom uses it as the
                        // crop's output target. The cropped image therefore lands where picUrl now
                        // points.
                        startPhotoZoom(data.getData());
                    }
                    break;
                case cameracode:// 相机
                    // 裁剪
                    startPhotoZoom(Uri.fromFile(file));
                    break;
                case pickercode:// 上传
                    // A successful crop result triggers the upload of the image at picUrl.
                    sentRequest();
                    break;
            }
        }
    }

    /**
     * Resolves a content Uri to a file-system path through the DATA column. It returns null when
     * the Uri or cursor is null, the column is absent, or the cursor has no rows.
     */
    public String doPhoto(Uri photoUri) {
        String picPath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        if (photoUri != null) {
            Cursor cursor = getContentResolver().query(photoUri, projection,
                    null, null, null);
            if (cursor != null) {
                int columIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (columIndex >= 0 && cursor.moveToFirst()) {
                    picPath = cursor.getString(columIndex);
                }
                // The cursor is closed whenever the query returned one, whether or not a path was
                // found.
                cursor.close();
            }
        }
        return picPath;
    }

    /**
     * 打开图片缩放截取功能
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // When file is set, the cropped image is written there, which is the file picUrl names.
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        intent.putExtra("crop", "true");// 可裁剪
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // With these settings the crop is square: aspect ratio 1:1 and output of 300 by 300
        // pixels.
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The crop result returns under pickercode, which leads to the upload.
        startActivityForResult(intent, pickercode);
    }

    /**
     * Builds a map of userid and the Base64 image, runs it through encryptMaps, and posts it. Only
     * a success listener is supplied; null is passed for the error listener.
     */
    private void sentRequest() {
        String pic = bitmapToString(picUrl);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", ShuShiApplication.getInstance().userid);
        map.put("img", pic);
        map = EncryptionMap.getInstance().encryptMaps(map, false);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
                this);
        request.HttpVolleyRequestPost("http://portal.example/service/account.asmx/upload_userimg",
                map, BaseData.class, String.class,
                successListenen(), null);
    }

    private Response.Listener<BaseData> successListenen() {
        return new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData result) {
                // The server's msg is shown for every response that reaches the success listener.
                Toast.makeText(ModifyActivity.this, result.msg, Toast.LENGTH_SHORT).show();// 提示
                try {
                    // The avatar is redrawn from the local file rather than fetched from the
                    // server. The steps are decode, compress, then round. Any exception is printed
                    // and the previous avatar stays.
                    Bitmap bit = ImageUtils.getimage(picUrl);
                    Bitmap bitmap = ImageUtils.compressImage(bit);
                    Bitmap corner = ImageUtils.toRoundBitmap(bitmap);// 变成圆形图片
                    iv_touxiang.setImageBitmap(corner);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // bitmap转为字符串
    public String bitmapToString(String filePath) {
        // The image is encoded as JPEG at quality 60. Base64.DEFAULT inserts line breaks every 76
        // characters. The result is null when the file cannot be decoded.
        Bitmap bm = ImageUtils.getimage(filePath);
        String string = null;
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] bytes = baos.toByteArray();
            string = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return string;
    }
}
