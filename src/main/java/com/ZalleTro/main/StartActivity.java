/*
 * Gates app start on external-storage permission before opening MainActivity. onCreate first fills
 * the shared static dialog texts for the device locale. Above Lollipop it checks write access. If
 * access is missing, it either shows an explanation dialog whose OK button requests both storage
 * permissions, or requests them directly. Otherwise it goes straight to MainActivity.
 * onRequestPermissionsResult opens MainActivity only when no returned result is denied, and
 * answers a denial with a dialog that requests again.
 */
package com.ZalleTro.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.Locale;

public class StartActivity extends Activity {
    /**
     * Localized texts written by SetMessage; they stay null until it runs, so it must be called
     * before any dialog is built.
     */
    public static String Alert_Title,FMessage,SMessage,Confirm;
    /**
     * Read and write are always requested together, while onCreate checks only write access.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Read once when the class is initialized, so SetMessage compares against the locale in effect
     * at that moment, not a later change.
     */
    public static Locale locale = Locale.getDefault();
    public static String language=locale.getLanguage();
    public static String country=locale.getCountry();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetMessage();
        // At or below Lollipop no runtime check is made and the main screen opens at once.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // This returns true after an earlier denial without "don't ask again"; the
                // explanation dialog then comes first and its OK button issues the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.i(TAG, "requestPermission shouldShowRequestPermissionRationale");
                    showRationale(this, REQUEST_PERMISSION_CODE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, SMessage, Alert_Title);

                } else {
                    Log.d(TAG, "requestCameraPermission else");
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                            REQUEST_PERMISSION_CODE);
                }
            } else {
                // Write access already granted, so no prompt is shown.
                StartMainActivity();
            }
        }else{
            StartMainActivity();
        }
    }
    /**
     * The requestCode passed here comes back in onRequestPermissionsResult; requestPermission is
     * only logged, and the request always asks for PERMISSIONS_STORAGE.
     */
    private static void showRationale(final Activity activity, final int requestCode,
                                                  final String requestPermission, String Message,String Title) {
        showMessageOK(activity, Message,Title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(activity,
                                PERMISSIONS_STORAGE, requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestPermission);
                    }
                });
    }
    /**
     * Single-button dialog; turning off cancel-on-touch-outside means taps outside it do not
     * dismiss it, leaving OK as the way forward.
     */
    private static void showMessageOK(Activity context, String message,String title,
                                            DialogInterface.OnClickListener okListener) {
        AlertDialog ad=new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }
    /**
     * Shown after a denial, with FMessage; its OK button issues the request again, so each denial
     * leads to another prompt.
     */
    private static void showDenialMessage(final Activity activity, final int requestCode,
                                      final String requestPermission, String Message,String Title) {
        showMessageOK(activity, Message,Title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(activity,
                                PERMISSIONS_STORAGE, requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestPermission);
                    }
                });
    }
    /**
     * finish() drops this screen from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void StartMainActivity(){
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }
    /**
     * Traditional Chinese is chosen only for language zh with country TW, Thai for language th in
     * any country, and English otherwise; for example zh with country CN gets English.
     */
    private static void SetMessage(){
        if(language.equals("zh")&&country.equals("TW")){
            Alert_Title="LINE宇宙世界需要許可權";
            FMessage="由於遊戲運行需要，如果拒絕授予存儲許可權，將無法啟動遊戲。\n注：如果您勾選了不再提示該請求框，需要在設置裡手動開啟存儲許可權";
            SMessage="尚沒有授予LINE宇宙世界存儲許可權，如要繼續遊戲，請在接下來的請求框中同意許可權。";
            Confirm="確認";
        }else if(language.equals("th")){
            Alert_Title="ต้องได้รับการอนุญาตจาก LINE FenriBex";
            FMessage="เนื่องจากความต้องการในการเล่นเกม หากคุณปฏิเสธที่ให้สิทธิ์ในการจัดเก็บ คุณจะไม่สามารถเริ่มเล่นเกมได้\nหมายเหตุ:ถ้าคุณทำเครื่องหมายที่ช่องไม่ได้รับพร้อมท์คุณจะต้องเปิดใช้งานการเก็บข้อมูลสิทธิ์ในการตั้งค่าด้วยตนเอง";
            SMessage="สิทธิ์การเก็บข้อมูลของ LINE FenriBex ยังไม่ได้รับอนุญาต หากต้องการดำเนินการต่อเกมโปรดยอมรับสิทธิ์ในช่องคำขอถัดไป";
            Confirm="ยืนยัน";
        }else{
            Alert_Title="LINE FenriBex need the permissons";
            FMessage="Due to the game running needs, if you refuse to grant storage permissions, you will not be able to start the game.\nPS: If you check the box that do not remind you again, you need to open the storage permissions in Settings by yourself";
            SMessage="The LINE FenriBex storage permissions have not yet been granted. To continue the game, please agree to grant the permissions in the next request box";
            Confirm="OK";
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SetMessage();
        if (requestCode==REQUEST_PERMISSION_CODE) {
            // Walks permissions and grantResults by the same index. The first denied entry shows
            // the denial dialog and returns, so MainActivity starts only when every entry is
            // granted. Empty arrays skip the loop and proceed.
            for(int i = 0; i < permissions.length; i++){
                Log.i(TAG, " permison"+permissions[i]+", results"+ grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showDenialMessage(this, REQUEST_PERMISSION_CODE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, FMessage,Alert_Title);
                    return;
                }
            }
            StartMainActivity();
        }
    }

}
