/*
 * An abstract activity base that connects a VideoEnabledWebView page to device features: file
 * uploads from the gallery or camera, runtime permissions, cookie exchange with SharedPreferences,
 * Umeng sharing and navigation bar changes. An upload starts when the chrome client calls
 * openFileChooserCallBack or showFileChooserCallBack. The chosen action (startPicture or
 * startCamera) checks permissions first; if they are missing it stops, and
 * onRequestPermissionsResult starts it again once they are granted. onActivityResult then hands a
 * file Uri to the stored callback, and every failure path ends in resetUpload, which answers any
 * pending callback with null. Subclasses must assign webView before the cookie or share methods
 * run.
 */
package com.zenlarix.middleman.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.constants.MyConstant;
import com.zenlarix.middleman.app.entity.ShareInfo;
import com.zenlarix.middleman.app.ui.JSInvokeCallback;
import com.zenlarix.middleman.app.ui.VideoEnabledWebChromeClient;
import com.zenlarix.middleman.app.ui.VideoEnabledWebView;
import com.zenlarix.middleman.app.util.ContentUtil;
import com.zenlarix.middleman.app.util.ImageUtil;
import com.zenlarix.middleman.app.util.NavigationBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 操作WebViewActivity的基类
 */
public abstract class BaseActivity extends AppCompatActivity implements VideoEnabledWebChromeClient.OpenFileChooserCallBack {

    private String TAG = getClass().getName();
    /** intent request code 权限检查 */
    protected static  final int REQUEST_CODE_PERMISSIONS = 123;
    /**储存权限更新RequestCode   */
    protected int storage_rw_permissions_update_Code = 3000;
    /**储存权限二维码扫描RequestCode   */
    protected static final int storage_rw_permissions_scanimage_Code = 3001;
    /**调用相册RequestCode   */
    protected static final int REQUEST_CODE_PICK_IMAGE_PER = 100;
    /**调用照相机RequestCode   */
    protected static final int REQUEST_CODE_IMAGE_CAPTURE_PER = 200;
    /**储存权限PDF读取RequestCode   */
    protected final static int REQUEST_CODE_IMAGER_RW_PDF = 230;
    /**友盟分享储存权限读取RequestCode   */
    protected final static int REQUEST_CODE_UM_SHARE_RW = 231;

    /**选择图片的 RequestCode*/
    protected static final int REQUEST_CODE_PICK_IMAGE = 0;
    /**
     * Activity-result codes 0 and 1 are matched in the switch of onActivityResult; the permission
     * codes (100, 200, 230, 231, 3000) are matched separately in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**webview和系统通话需要的Uri */
    protected ValueCallback<Uri> mUploadMsg;
    /**android 5.0以上上传的需要的callback*/
    protected ValueCallback<Uri[]> mUploadMsg5Plus;

    /**访问的是h5打开的pdf url */
    protected String toUrl;
    /**调用系统照相的返回intent*/
    protected Intent image_captureIntent,pick_imageIntent;
    /**从相机获取到的图片uri**/
    protected Uri contentUri;
    /**调用系统照相功能，保持到本地的文件**/
    protected File  photoFile;
    /**
     * Holds the most recent go-to-settings dialog so that onActivityResult can dismiss it once the
     * permission turns out to be granted.
     */
    protected AlertDialog dialog;
    /**
     * Must be set by the subclass; setCookies, saveCookies, testCooikes and the share success
     * callback all dereference it.
     */
    protected VideoEnabledWebView webView;
    /**
     * Kept as a field so a share can be retried from onRequestPermissionsResult after
     * REQUEST_CODE_UM_SHARE_RW is granted, and so that the success callback can report its fields
     * back to the page.
     */
    protected ShareInfo shareInfo=new ShareInfo();
    /**
     * Created in onCreate; showSharePlan and sharedImage rely on it being non-null.
     */
    protected ShareAction shareAction;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // On API 26 the platform rejects a fixed orientation for a translucent or floating
        // activity, so the orientation is cleared by reflection before super.onCreate performs
        // that check.
        if(Build.VERSION.SDK_INT== Build.VERSION_CODES.O&&isTranslucentOrFloating()){
            boolean result=     fixOrientation();
            Log.i("yunwei","onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, before any share method can run.
        shareAction= ContentUtil.initUMShare(this);
        //导航栏状态监听注册(用于检测是否有导航栏)
        NavigationBarUtil.registerNavigationBarObserver(this, mNavigationBarObserver);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; the anonymous observer holds a reference to
        // this activity, so it must be removed here.
        getContentResolver().unregisterContentObserver(mNavigationBarObserver);
        super.onDestroy();
    }
    /**
     * Each key is read from the page asynchronously through saveCookies, so the five values reach
     * SharedPreferences later and independently of one another, and each is skipped when the page
     * returns nothing.
     */
    protected void saveCookieInfo() {
        saveCookies("Access-Token");
        saveCookies("saleCode");
        saveCookies("channelid");
        saveCookies("loginData");
        saveCookies("phoneNo");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores orientation requests under the same API 26 condition as onCreate, so the
        // unspecified orientation set by fixOrientation is kept.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Log.i("yunwei", "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the hidden platform styleable Window array and calls the hidden static
     * ActivityInfo.isTranslucentOrFloating through reflection; any exception leaves the result
     * false, which turns both orientation workarounds off.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // A null receiver works here because the invoked method is static.
            result = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites screenOrientation in the private mActivityInfo field of Activity; it returns
     * false when the field cannot be found or read, and the caller only logs that result.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * 获取界面状态，判断是否有导航栏
     *
     * @param hasFocus hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes 1 when the bar is shown and 0 when it is hidden; the height is read and passed in
        // both cases.
        if (NavigationBarUtil.isNavigationBarShow(this)) {
            Log.e("yunwei", "有导航栏");
            onNavigationChanged(1, NavigationBarUtil.getNavigationBarHeight(this));
        } else {
            Log.e("yunwei", "无导航栏");
            onNavigationChanged(0, NavigationBarUtil.getNavigationBarHeight(this));
        }
    }

    /**
     * 详细实现见 @see VideoEnabledWebChromeClient
     * @param uploadMsg intent callback
     * @param acceptType 保持
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Kept until onActivityResult or resetUpload answers it.
        mUploadMsg=uploadMsg;
        showOptions();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * 详细实现见 @see VideoEnabledWebChromeClient
     * @param uploadMsg intent callback 5.0+需要
     */
    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg) {
        mUploadMsg5Plus =uploadMsg;
        showOptions();
    }

    /**
     * Positions 0 and 1 of R.array.options start the gallery and the camera; picking an item
     * dismisses the dialog without a cancel, so the callback stays pending until onActivityResult,
     * while a back-press or outside tap cancels and answers it with null.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (position == 0) { startPicture(); }
                if (position == 1) {  startCamera(); }
            }
        });
        builder.show();
    }

    /**
     * Answers each pending callback with null and clears it; a second call does nothing because
     * both fields are null by then.
     */
    protected void resetUpload() {
        if (mUploadMsg!=null){
            mUploadMsg.onReceiveValue(null);
            mUploadMsg=null;
        }
        if (mUploadMsg5Plus!=null){
            mUploadMsg5Plus.onReceiveValue(null);
            mUploadMsg5Plus=null;
        }
    }

    protected class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            resetUpload();
        }
    }

    /**
     * When permissions are missing, checkPermission has already requested them and this returns; a
     * grant for REQUEST_CODE_PICK_IMAGE_PER calls this method again.
     */
    protected void startPicture() {
        if(!checkPermission(MyConstant.img_permissions,REQUEST_CODE_PICK_IMAGE_PER)){
            return;
        }
        pick_imageIntent= ImageUtil.choosePicture();
        startActivityForResult(pick_imageIntent, REQUEST_CODE_PICK_IMAGE);
    }
    /**
     * Same permission pattern as startPicture, keyed by REQUEST_CODE_IMAGE_CAPTURE_PER.
     */
    protected void startCamera() {
        if(!checkPermission(MyConstant.photo_permissions,REQUEST_CODE_IMAGE_CAPTURE_PER)){
            return;
        }
        //初始化intent
        image_captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //检查，并提示
        if (image_captureIntent.resolveActivity(getPackageManager())==null){
            Toast.makeText(this,"无法打开相机",Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the camera app receives a content Uri instead of a file Uri, so it needs
            // read and write grants on it.
            image_captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            image_captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // If file creation throws, photoFile keeps whatever value it had before.
        try {
            photoFile = createImageFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photoFile!=null){
            // The authority string must match the FileProvider registered for this app, or
            // getUriForFile throws.
            contentUri = FileProvider.getUriForFile(this,
                    "com.zenlarix.middleman.app.fileProvider",photoFile);
        }
        image_captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                contentUri);
        startActivityForResult(image_captureIntent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    /**
     * The prefix holds a yyyyMMdd_HHmmss timestamp, and createTempFile inserts a unique part
     * before ".jpg", so two captures within the same second get different files. If
     * getExternalFilesDir returns null, createTempFile falls back to the system temp directory.
     */
    protected File createImageFile() throws IOException {
        Log.d("yunwei","createImageFile");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.d("yunwei","createImageFile  storageDir="+storageDir);
        Log.d("yunwei","createImageFile  imageFileName="+imageFileName);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Log.d("yunwei","createImageFile  image="+image.getAbsolutePath());
        return image;
    }

    /**
     * @param permissions 需要的权限
     * @param requestCode 标记
     * @return 是否有权限
     */
    protected boolean checkPermission(String []permissions,int requestCode) {
        //是否是6.0 +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any permission that is not granted sets need_request, and then the whole array is
            // requested under requestCode. For example, with camera granted and storage missing,
            // both are requested and false is returned, so the caller stops until
            // onRequestPermissionsResult. Before API 23 permissions are granted at install, so
            // this returns true.
            boolean need_request = false;
            int grant;
            for (String permission:permissions){
                grant = ContextCompat.checkSelfPermission(this, permission);
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    need_request=true;
                } else if (grant == PackageManager.PERMISSION_DENIED) {
                    showDialogTipUserGoToAppSettting(MyConstant.GetCHPermission(permission));
                }
            }
            if(need_request){
                ActivityCompat.requestPermissions(this,
                        permissions,
                        requestCode);
            }
            return !need_request;
        }
        return true;
    }


    /**
     * 提示用户手动开启权限
     * @param permissionName
     */
    protected void showDialogTipUserGoToAppSettting(String permissionName) {
         // The dialog cannot be dismissed by back-press; its only button answers a pending upload
         // with null so the page is not left waiting.
         dialog = new AlertDialog.Builder(this)
                .setTitle("权限不可用")
                .setMessage(String.format("请在-设置-权限管理-中，允许【%s】使用【%s】权限",getString(R.string.app_name),permissionName))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetUpload();
                    }
                })
                .setCancelable(false)
                .show();
    }
    //接收授予的权限
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //友盟分享
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Forwarded first so that Umeng share flows get their results whatever the request code
        // is.
        Log.e("yunwei",String.format("onActivityResult--->%s,%s,%s",requestCode,resultCode,data));
        Log.d("yunwei",String.format("onActivityResult--->%s,%s,%s",requestCode,resultCode,data));
        // Canceled and first-user results release the pending upload at once; the later resultCode
        // check would also do this for any other non-OK result.
        if (resultCode==RESULT_FIRST_USER ||resultCode==RESULT_CANCELED){
            resetUpload();
        }
        // Return from the settings screen: only the first entry of MyConstant.permissions is
        // rechecked. If granted, the tip dialog is closed and the method ends; otherwise the tip
        // is shown again and control falls through to the resultCode check.
        if(requestCode==REQUEST_CODE_PERMISSIONS){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置界面返回后，校验用户对应权限是否开启
                if (ContextCompat.checkSelfPermission(this, MyConstant.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    resetUpload();
                    return;
                }else{
                    showDialogTipUserGoToAppSettting(MyConstant.GetCHPermission(MyConstant.permissions[0]));
                }
            }
        }
        // Only RESULT_OK reaches the switch below.
        if (resultCode != RESULT_OK) {
            resetUpload();
            return;
        }
        switch (requestCode) {
            // The page receives a file Uri built from photoFile, not the content Uri given to the
            // camera; if photoFile is null the page gets null, or an array holding null.
            case REQUEST_CODE_IMAGE_CAPTURE:
                if (mUploadMsg==null&&mUploadMsg5Plus==null){
                    return;
                }
                Uri uri=null;
                if(photoFile!=null){
                    uri = Uri.fromFile(photoFile);
                }
                // The legacy callback wins when both are set; the resetUpload that follows answers
                // the other one with null.
                if (mUploadMsg!=null){
                    mUploadMsg.onReceiveValue(uri);
                    mUploadMsg=null;
                }else{
                    mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
                    mUploadMsg5Plus=null;
                }
                resetUpload();
                break;
            case REQUEST_CODE_PICK_IMAGE:
                try {
                    if (mUploadMsg==null&&mUploadMsg5Plus==null){
                        return;
                    }
                    // An empty path, a missing file or any exception in this block answers the
                    // callback with null.
                    String filePath = ImageUtil.retrievePath(this, pick_imageIntent, data);
                    if (TextUtils.isEmpty(filePath)) {
                        resetUpload();
                        return;
                    }
                    File selectedFile = new File(filePath);
                    if (!selectedFile.exists()) {
                        resetUpload();
                        return;
                    }
                    Uri result = Uri.fromFile(selectedFile);
                    if (mUploadMsg!=null){
                        mUploadMsg.onReceiveValue(result);
                        mUploadMsg=null;
                    }else{
                        mUploadMsg5Plus.onReceiveValue(new Uri[]{result});
                        mUploadMsg5Plus=null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetUpload();
                }
                break;
        }

    }

    //写入
    protected void setCookies(String jskey ,String jsvalue){
        // Skips null, empty and the literal text "null". For example, setCookies("phoneNo","123")
        // posts window.putCookie('phoneNo','123'); to run on the web view's thread.
        if (jsvalue != null && !jsvalue.isEmpty() && !jsvalue.equals("null")) {
            final String script = String.format("window.putCookie('%s','%s');", jskey, jsvalue);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("yunwei","window.putCookie-script:"+script);
                    webView.invokeJs(script, null, new JSInvokeCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("yunwei","window.putCookie-return:"+value);
                        }
                    });
                }
            });
        }
    }

    //测试cookies用
    protected void testCooikes(final String jskey){
        // Only logs the value the page returns; nothing is stored.
        final String script = String.format("window.getCookie('%s');", jskey);
        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.e("yunwei","window.getCookie-script:"+script);
                webView.invokeJs(script, null, new JSInvokeCallback() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.e("yunwei","获取的结果 -- "+value);
                    }
                });
            }
        });
    }

    protected void saveCookies(final  String jskey){
        final String script = String.format("window.getCookie('%s');", jskey);
        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.e("yunwei","window.getCookie-script:"+script);
                webView.invokeJs(script, null, new JSInvokeCallback() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value == null || value.isEmpty() || value.equals("null")) {
                            return;
                        }
                        // Removes every backslash and double quote, so a returned value of
                        // "\"abc\"" is stored as abc.
                        String result = value.replaceAll("\\\\", "").replaceAll("\"", "");
                        Log.d("yunwei", "getCookie:" + result);
                        if (result != null) {
                            // Saved under jskey in the "DAKA" preferences, replacing any earlier
                            // value for that key.
                            SharedPreferences pref = getSharedPreferences("DAKA", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.remove(jskey);
                            editor.commit();
                            editor.putString(jskey, result);
                            editor.commit();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request brings empty arrays and counts as a cancellation.
        if (grantResults.length == 0) {
            resetUpload();
            return;
        }
        if(requestCode==REQUEST_CODE_IMAGE_CAPTURE_PER||requestCode==REQUEST_CODE_PICK_IMAGE_PER||
                requestCode==REQUEST_CODE_IMAGER_RW_PDF||requestCode==REQUEST_CODE_UM_SHARE_RW||
                requestCode==storage_rw_permissions_update_Code){
            // Only the first permission and its result are judged. For example, with camera
            // granted and storage denied under REQUEST_CODE_IMAGE_CAPTURE_PER, this counts as
            // success, startCamera runs again, and its checkPermission asks for storage again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果当前点的是始终拒绝 却弹出了提示
                if(grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                    //校验是否勾选禁止后不再询问
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    // A false rationale after a denial means the user chose not to be asked again,
                    // so only the settings screen can grant it.
                    if (!showRequestPermission) {
                        showDialogTipUserGoToAppSettting(MyConstant.GetCHPermission(permissions[0]));
                    } else {
                        Toast.makeText(this,"权限获取失败，无法使用该功能！请重试！",Toast.LENGTH_SHORT).show();
                        resetUpload();
                    }
                }else{
                    // A grant for storage_rw_permissions_update_Code only shows this toast; no
                    // action is restarted.
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    if(requestCode==REQUEST_CODE_IMAGE_CAPTURE_PER){
                        startCamera();
                    }
                    else if(requestCode==REQUEST_CODE_PICK_IMAGE_PER){
                        startPicture();
                    }
                    else if(requestCode==REQUEST_CODE_IMAGER_RW_PDF){
                        showPDFView();
                    }
                    else if(requestCode==REQUEST_CODE_UM_SHARE_RW){
                        showSharePlan(shareInfo);
                    }
                }
            }
        }
    }

    /**
     * Does nothing until toUrl is set; it is cleared after launch so a later permission grant does
     * not open the same PDF again.
     */
    protected void showPDFView(){
        if(toUrl==null){
            return;
        }
        Intent intent= new Intent(this,PDFViewActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",toUrl);
        intent.putExtras(bundle);
        startActivity(intent);
        toUrl=null;
    }

    //分享方案
    protected void showSharePlan(final ShareInfo shareInfo){
        // The success callback reports the shareInfo field, not this parameter, back to the page.
        UMWeb umWeb = new UMWeb(shareInfo.getShareUrl());
        //标题
        umWeb.setTitle(shareInfo.getShareTitle());
        //缩略图
        umWeb.setThumb(new UMImage(this,shareInfo.getShareImageUrl()));
        //描述
        umWeb.setDescription(shareInfo.getShareText());
        shareAction.withMedia(umWeb).setCallback(umShareListener).open();
    }
    protected void sharedImage(String url){
        //需要分享图片的资源id
        UMImage image = new UMImage(this, url);
        //压缩格式设置
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图
        // Only this later assignment, QUALITY, is in effect when the share opens.
        image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享
        //压缩格式设置
        image.compressFormat = Bitmap.CompressFormat.PNG;//用户分享透明背景的图片
        shareAction.withMedia(image).setCallback(umShareListener).open();

    }
    /**
     * Reads "navigationbar_is_min" from System settings below API 21 and from Global settings
     * after that, defaulting to 0. A value of 1 is reported as hidden (0); any other value is
     * reported as shown (1).
     */
    private ContentObserver mNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navigationBarIsMin =0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navigationBarIsMin = Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0);
            } else {
                navigationBarIsMin = Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0);
            }
            Log.e("yunwei", "onChange: "+ navigationBarIsMin );
            if (navigationBarIsMin == 1) {
                //导航键隐藏了
                onNavigationChanged(0, NavigationBarUtil.getNavigationBarHeight(BaseActivity.this));
            } else {
                //导航键显示了
                onNavigationChanged(1, NavigationBarUtil.getNavigationBarHeight(BaseActivity.this));
            }
        }
    };

    /**
     * This hook does nothing here; subclasses override it. showing is 1 when the navigation bar is shown
     * and 0 when it is hidden.
     */
    public  void onNavigationChanged( int showing,  int navigationBarHeight){

    }

    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(BaseActivity.this,"正在准备分享,请稍后...",Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            Toast.makeText(BaseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            // Builds eight single-quoted arguments for the page's _shareCompleted: id, URL, title,
            // text, image URL, then '1', the platform's toString and ''. The return value of the
            // script is ignored.
            String result=String.format("'%s','%s','%s','%s','%s','%s','%s','%s'",
                    shareInfo.getShareId(),
                    shareInfo.getShareUrl(),
                    shareInfo.getShareTitle(),
                    shareInfo.getShareText(),
                    shareInfo.getShareImageUrl(),
                    1,platform.toString(),""
            );
            webView.invokeJs("javascript:_shareCompleted("+result+")", null, new JSInvokeCallback() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Shows the throwable's message as the toast text.
            Toast.makeText(BaseActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BaseActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };
}
