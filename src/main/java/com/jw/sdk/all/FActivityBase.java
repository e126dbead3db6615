/*
 * Runs a first-launch consent flow: an agreement dialog, a refusal tip that loops back to it, and
 * a permission explanation that ends in a storage permission request. Everything is static and
 * shares one activity, which must be set through setActivity before CheckEnterGame;
 * AllPlugin.initActivity does this in that order. Consent is stored as "1" under GAME_SIGN in the
 * private "conf" preferences, and the flow runs only while that value is absent or "0". Each
 * agreement link shows text from a downloaded file when FUtils.checkFile finds it, and otherwise
 * from the asset of the same name.
 */
package com.jw.sdk.all;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Only jumpMain is an instance member, and it does nothing; all behavior lives in the static
 * methods.
 */
public abstract class FActivityBase {
    public void jumpMain() {
    }

    /**
     * Holds the most recently built AlertDialog; every link click and the permission dialog
     * replace it.
     */
    private static AlertDialog dialog;
    /**
     * Read by every method, including the background download threads in CheckEnterGame.
     */
    private static Activity activity;


    //隐私协议相关变量
    public static String FILE_CONF_NAME = "conf";
    /**
     * The preference file and key are public and mutable; changing either makes previously stored
     * consent unreadable, so the flow shows again.
     */
    public static String GAME_SIGN = "ProtectionAgreement";

    /**
     * 检查是否已经同意协议
     */
    public static Boolean checkHasAgreeEnter(Activity activity) {
        // A missing key defaults to "0", and any stored value other than "0" counts as agreed, not
        // just "1".
        String agreeState = activity.getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE).getString(GAME_SIGN, "0");

        if (agreeState.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    public static void setActivity(Activity activity) {
        FActivityBase.activity = activity;
    }

    /**
     * 检查是否已经同意协议，未同意则下载协议文件并弹出协议对话框
     */
    public static void CheckEnterGame() {
        // Four downloads run on separate threads, and only the user.txt thread opens the dialog,
        // after its own download returns; the dialog can therefore appear while the other three
        // files are still loading, and their links then use the assets whenever the file check
        // fails.
        if (!checkHasAgreeEnter(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    FUtils.downloadFile(activity,
                            "https://static.sdk-host.example/agreement/user.txt?v=1", "user.txt");//用户协议
                    // The dialog must be built on the UI thread, hence the hop back from the
                    // download thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogTipUserProtectionAgreement();
                        }
                    });
                }
            }).start();
            new Thread(()-> FUtils.downloadFile(activity,
                    "https://static.sdk-host.example/agreement/children_privacy.txt?v=1", "children_privacy.txt")).start();

            new Thread(()-> FUtils.downloadFile(activity,
                    "https://static.sdk-host.example/agreement/privacy.txt?v=1", "privacy.txt")).start();
            new Thread(()->FUtils.downloadFile(activity,
                    "https://static.sdk-host.example/agreement/channel_list.txt", "channel_list.txt")).start();//第三方共享清单
        }
    }


    /**
     * 用户使用协议
     */

    private static void showDialogTipUserProtectionAgreement() {
        // The link offsets below are character indexes into this string resource and are half-open
        // like every setSpan range, so editing the text means updating them; e.g. 42 to 48 colors
        // and links six characters.
        String content = activity.getString(R.string.protection_view_text);
        SpannableString ss = new SpannableString(content);

        // Base color for the whole text; the green and gray spans below cover their own ranges.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link inflates the same agreement layout, fills its one text view from the
        // downloaded file or the bundled asset, and shows it in a dialog with only an OK button.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_user = dialogView.findViewById(R.id.fx_tv_user);
                //设置readTxtFile()的返回值为tv_user的内容，并且是以html格式的内容
                if (FUtils.checkFile(FUtils.getPath() + "/user.txt")) {
                    tv_user.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "user.txt"))); //从FUtils.getPath()目录读取user.txt里的内容
                } else {
                    tv_user.setText(Html.fromHtml(getTermsString("user.txt")));   //从assets读取默认的user.txt内容
                }

                // Only the user and privacy dialogs here set end ellipsizing; the children and
                // third-party dialogs leave the view's default.
                tv_user.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("用户协议")
                        .setPositiveButton("确定", null)
                        .show();

            }
        }, 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/privacy.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "privacy.txt"))); //从FUtils.getPath()目录读取privacy.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("privacy.txt")));   //从assets读取默认的privacy.txt内容
                }
                tv_privacy.setEllipsize(TextUtils.TruncateAt.END);
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("隐私政策")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 49, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 49, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/children_privacy.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "children_privacy.txt"))); //从FUtils.getPath()目录读取children_privacy.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("children_privacy.txt")));   //从assets读取默认的children_privacy.txt内容
                }
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("儿童隐私保护指引")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 56, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 56, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/channel_list.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "channel_list.txt"))); //从FUtils.getPath()目录读取channel_list.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("channel_list.txt")));   //从assets读取默认的channel_list.txt内容
                }
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("第三方信息共享清单")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 67, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 67, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Grays the last 70 characters, so the string must be at least 70 characters long or
        // setSpan throws IndexOutOfBoundsException.
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), content.length() - 70, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        FXTTAlertDialog agreementDialog = new FXTTAlertDialog(activity, ss, true);
        agreementDialog.setListener(new FXTTCallback() {
            @Override
            public void onResult(boolean isOk) {
                // Refusing stores nothing; OK in the tip dialog reopens this dialog, so the user
                // is asked again until agreeing.
                if (isOk) {
                    //同意后弹出权限说明，并记录已同意协议
                    showPermissionDialog();
                    // commit writes synchronously, so the value is saved before this callback
                    // returns and the next CheckEnterGame skips the flow.
                    SharedPreferences.Editor editor = activity.getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE).edit();
                    editor.putString(GAME_SIGN, "1");
                    editor.commit();
                } else {
                    //不同意则弹出提示对话框
                    showDontAgreeDialog();
                }
            }
        });
        agreementDialog.show();
    }

    /**
     * 不同意
     */
    private static void showDontAgreeDialog() {
        // Same four links as the agreement dialog, each range 37 characters earlier: 5 to 11, 12
        // to 18, 19 to 29 and 30 to 41 match 42 to 48, 49 to 55, 56 to 66 and 67 to 78, so each
        // pair must fit where this resource places its link words.
        String content = activity.getString(R.string.agreeTip_title);
        SpannableString ss = new SpannableString(content);

        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_user = dialogView.findViewById(R.id.fx_tv_user);
                //设置readTxtFile()的返回值为tv_user的内容，并且是以html格式的内容
                if (FUtils.checkFile(FUtils.getPath() + "/user.txt")) {
                    tv_user.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "user.txt"))); //从FUtils.getPath()目录读取user.txt里的内容
                } else {
                    tv_user.setText(Html.fromHtml(getTermsString("user.txt")));   //从assets读取默认的user.txt内容
                }
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("用户协议")
                        .setPositiveButton("确定", null)
                        .show();

            }
        }, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/privacy.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "privacy.txt"))); //从FUtils.getPath()目录读取privacy.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("privacy.txt")));   //从assets读取默认的privacy.txt内容
                }

                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("隐私政策")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/children_privacy.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "children_privacy.txt"))); //从FUtils.getPath()目录读取children_privacy.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("children_privacy.txt")));   //从assets读取默认的children_privacy.txt内容
                }
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("儿童隐私保护指引")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 19, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 19, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                View dialogView = View.inflate(activity, R.layout.fx_dialog_agreement, null);
                TextView tv_privacy = dialogView.findViewById(R.id.fx_tv_user);
                if (FUtils.checkFile(FUtils.getPath() + "/channel_list.txt")) {
                    tv_privacy.setText(Html.fromHtml(readTxtFile(FUtils.getPath(), "channel_list.txt"))); //从FUtils.getPath()目录读取channel_list.txt里的内容
                } else {
                    tv_privacy.setText(Html.fromHtml(getTermsString("channel_list.txt")));   //从assets读取默认的channel_list.txt内容
                }
                dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle("第三方信息共享清单")
                        .setPositiveButton("确定", null)
                        .show();
            }
        }, 30, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 30, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Grays the last 10 characters; a string shorter than that makes setSpan throw.
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), content.length() - 10, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        FXTTAlertDialog tipDialog = new FXTTAlertDialog(activity, ss, false);
        tipDialog.setListener(new FXTTCallback() {
            @Override
            public void onResult(boolean isOk) {
                // Only OK reopens the agreement dialog; the other choice does nothing here, and
                // consent stays unstored.
                if (isOk) {   //回到某一步就要弹出上一个dialog

                    showDialogTipUserProtectionAgreement();
                }
            }
        });
        tipDialog.show();
    }

    private static void showPermissionDialog() {
        View mLayout = View.inflate(activity, R.layout.fx_dialog_testt, null);
        TextView fx_tv_content = mLayout.findViewById(R.id.fx_tv_content);

        // The red spans over characters 0 to 9 and 57 to 66 are fixed offsets into this resource
        // and must follow its text.
        String all_msg = activity.getString(R.string.all_msg);
        SpannableString str = new SpannableString(all_msg);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, all_msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.RED), 57, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fx_tv_content.setText(str);
        fx_tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // The button labeled 同意 is the negative button and leads to the permission request; 不同意
        // has an empty handler, and setCancelable(false) stops back presses and outside touches
        // from dismissing the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setView(mLayout)
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                })
                .setPositiveButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    private static void checkPermissions() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Runtime permission requests exist only from API 23 (M), and below that nothing is
        // requested here. If the check itself throws, the request is made anyway, and the outcome
        // goes to the activity's permission result callback with request code 321.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int result = ContextCompat.checkSelfPermission(activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]
                            {permission}, 321);
                }
            } catch (Exception e) {
                ActivityCompat.requestPermissions(activity, new String[]
                        {permission}, 321);
            }

        }
    }

    /**
     * 获取assets目录下的txt文档内容
     *
     * @param name 带.txt后缀名的文档名称
     * @return 文档内容，读取失败时为null
     */
    private static String getTermsString(String name) {

        // Lines are kept with "\n", as readTxtFile does; Html.fromHtml shows each as a space.
        StringBuilder stringBuilder = new StringBuilder();


        try {
            // Lines are decoded with the default charset, UTF-8 on Android; any IOException,
            // including a missing asset, makes this return null.
            BufferedReader bf = new BufferedReader(new InputStreamReader(activity.getAssets().open(name)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            bf.close();
            return stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取txt文件内容
     *
     * @param path     文件所在目录
     * @param filepath 文件名
     * @return 文件内容，读取失败时为assets中同名文档的内容
     */
    private static String readTxtFile(String path, String filepath) {
        // Joins directory and name with a slash, the same way the click handlers build the path
        // passed to FUtils.checkFile.
        String dirpath = path + "/" + filepath;
        StringBuilder stringBuilder = new StringBuilder();

        File file = new File(dirpath);
        // A directory at that path, or an IOException while opening or reading, falls back to the
        // bundled asset of the same name; a missing file takes the IOException branch because
        // FileInputStream throws FileNotFoundException.
        if (file.isDirectory()) {
            stringBuilder = new StringBuilder(getTermsString(filepath));
        } else {
            // 打开文件
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                stringBuilder = new StringBuilder(getTermsString(filepath));

            }

        }


        return stringBuilder.toString();
    }

}
