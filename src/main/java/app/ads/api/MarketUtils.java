package app.ads.api;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midu.cpslibrary.R;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

/**
 * 应用市场评论
 */
public class MarketUtils {
    /**
     * Store URI templates: each first %s takes the package name, and the VIVO template's second %s
     * takes the name openMarket passes.
     */
    public static final String OPPO_MARKET_URI = "oppomarket://details?id=%s";
    public static final String MI_MARKET_URI = "mimarket://details?id=%s";
    public static final String VIVO_MARKET_URI = "vivomarket://details?id=%s&th_name=%s";
    public static final String TENCENT_MARKET_URI = "tmast://appdetails?pname=%s";
    public static final String APP_MARKET_URI = "appmarket://details?id=%s";

    public static void logTagged(String tag, Object value) {
        // The tag gets a "-print" suffix, and String.valueOf turns a null value into the text
        // null.
        Log.i(tag + "-print", String.valueOf(value));
    }

    public static void openMarket(Context context, String packageName) {
        try {
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Probes run in this order and the first resolvable scheme wins; a probe only asks
            // whether any activity accepts ACTION_VIEW on the template as written.
            if (isIntentResolvable(context, APP_MARKET_URI)) {
                uri = Uri.parse(String.format(APP_MARKET_URI, packageName));
                intent.setPackage("com.huawei.appmarket");
            } else if (isIntentResolvable(context, OPPO_MARKET_URI)) {
                // OPPO 市场沿用默认的 market:// 链接
            } else if (isIntentResolvable(context, VIVO_MARKET_URI)) {
                uri = Uri.parse(String.format(VIVO_MARKET_URI, packageName, "need_comment"));
                intent.setPackage("com.bbk.appstore");
            } else if (isIntentResolvable(context, TENCENT_MARKET_URI)) {
                intent.setPackage("com.tencent.android.qqdownloader");
            } else if (isIntentResolvable(context, MI_MARKET_URI)) {
                intent.setPackage("com.xiaomi.market");
            }

            System.out.println("Deutils:" + uri.toString());

            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the store, such as no activity for the final intent, is printed
            // and ignored.
            e.printStackTrace();
        }
    }


    public static void openMarketWithComment(Context context, String packageName) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }

        Uri uri = Uri.parse(String.format("market://details?id=%s&th_name=%s", packageName, "need_comment"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // No try/catch and no NEW_TASK flag: an unresolvable URI throws to the caller, and the
        // context should be an Activity.
        context.startActivity(intent);
    }

    public static boolean isIntentResolvable(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        // True when at least one activity matches; a null or empty result means the scheme is not
        // handled.
        return resolveInfo != null && resolveInfo.size() > 0;
    }

    public static void openCurrentAppMarket(Context context) {
        openMarket(context, null);
    }

    public static void sendFeedback(Context context) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        // The subject ends with the name from getAppName, which can be null and then appears as
        // the text null.
        data.putExtra(Intent.EXTRA_SUBJECT, "反馈标题" + getAppName(context));
        data.putExtra(Intent.EXTRA_TEXT, "反馈内容");
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail links.
        context.startActivity(Intent.createChooser(data, "用户使用反馈"));
    }

    public static void logValue(Object value) {
        Log.i("print", String.valueOf(value));
    }

    // 打印list列表值
    public static void dumpFields(List<Object> list) {
        Log.i("print", "list.size=" + list.size());
        for (Iterator<Object> iterator = list.listIterator(); iterator.hasNext(); ) {
            Object obj = iterator.next();
            // getDeclaredFields covers only the fields declared on the element's own class, not
            // inherited ones.
            Field[] fields = obj.getClass().getDeclaredFields();
            Log.i("print", "fs=" + fields.length);
            StringBuffer sb = new StringBuffer();
            for (Field f : fields) {
                f.setAccessible(true);// 设置些属性是可以访问的
                Object val = null;
                try {
                    val = f.get(obj);
                    // Each field is appended as name=value with a trailing comma; a field that
                    // cannot be read is skipped after its stack trace is printed.
                    sb.append(f.getName() + "=" + val + ",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("print", sb.toString());

        }
    }


    /**
     * A synchronized static method, so it shares the class lock with getVersionCode and
     * getAppName; returns null when the package lookup fails.
     */
    public static synchronized String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static boolean tryOpenUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        try {
            // Above API 30 the intent is sent through an immutable PendingIntent without checking
            // resolution first; up to API 30 it is started only when some activity resolves it,
            // and false is returned otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
                return true;
            } else {
                if (activities != null && activities.size() > 0) {
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If sending fails, falls back to a direct start, but only when an activity was found.
            if (activities != null && activities.size() > 0) {
                context.startActivity(intent);
                return true;
            }
            return false;
        }
        return false;
    }


    public static String getAppLabel(Context context) {
        String labelName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with an empty string turns the label CharSequence into a String; a
            // failed package lookup leaves the result null.
            labelName = packageManager.getApplicationLabel(packageinfo.applicationInfo) + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return labelName;
    }


    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // A labelRes of 0 means the label is a plain string rather than a resource, so
            // getString throws and the catch falls back to getAppLabel.
            String appName = context.getResources().getString(labelRes);
            return appName == null ? getAppLabel(context) : appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAppLabel(context);
    }

    public static void showSimpleDialog(final Context context, final String title, final String content) {
        showDialog(context, title, content, false, null);
    }

    public static void showDialog(final Context context, final String title, final String content, boolean showCancel, final View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context);
        // showCancel decides both whether touching outside or pressing back dismisses the dialog
        // and which buttons are shown.
        dialog.setCanceledOnTouchOutside(showCancel);
        dialog.setCancelable(showCancel);//点击back键是否取消
        dialog.setContentView(R.layout.cps_dialog_layout);
        dialog.show();
        TextView ok = dialog.findViewById(R.id.tv_ok);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        TextView dialogTitle = dialog.findViewById(R.id.tv_title);
        TextView dialogContent = dialog.findViewById(R.id.tv_text);
        LinearLayout llbottom = dialog.findViewById(R.id.ll_bottom);
        TextView tvupdate = dialog.findViewById(R.id.tv_update);
        dialogTitle.setText(title);
        dialogContent.setText(content);
        cancel.setText("取消");
        tvupdate.setText("好的");
        ok.setText("继续跳转");
        //显示双按钮栏或单个确认按钮
        if (showCancel) {
            llbottom.setVisibility(View.VISIBLE);
            tvupdate.setVisibility(View.GONE);
        } else {
            llbottom.setVisibility(View.GONE);
            tvupdate.setVisibility(View.VISIBLE);
        }
        // Both confirm buttons, ok in the two-button bar and tvupdate when it stands alone, run
        // the caller's listener first and then dismiss; cancel only dismisses.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();

            }
        });

        tvupdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }


}
