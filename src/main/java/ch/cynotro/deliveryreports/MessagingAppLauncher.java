/*
 * Opens the device's messaging app, either at its main screen or at one conversation chosen by
 * thread id or by phone number. startMessagingActivity looks up the default SMS package and asks
 * the package manager for its launch intent, falling back to a generic mms-sms MAIN intent when
 * none is found. Each start method rethrows launch failures as a checked Exception.
 */
package ch.cynotro.deliveryreports;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;

public class MessagingAppLauncher {
    private Context context;

    public MessagingAppLauncher(Context context) {
        this.context = context;
    }

    public void startMessagingActivity() throws Exception {
        String defaultSmsPackage;
        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat on, so older releases read
        // the secure setting instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsPackage = getDefaultSmsPackageKitkat();
        }
        else {
            defaultSmsPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        }
        if (Config.LOG) Log.d("CYNOTRO","openMessaging: defaultSmsPackage="+defaultSmsPackage);


        // Without a default SMS app there is no package to launch; a null package would match any app.
        Intent smsIntent = defaultSmsPackage == null ? null : context.getPackageManager().getLaunchIntentForPackage(defaultSmsPackage);
        if (Config.LOG) Log.d("CYNOTRO", "openMessaging: LaunchIntent, smsIntent="+smsIntent);

        if (smsIntent==null) {
            // Sometimes the LaunchIntent is null, then we try with the SDK Compat way
            smsIntent = new Intent(Intent.ACTION_MAIN);
            smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            smsIntent.setType("vnd.android-dir/mms-sms");
        }



        try {
            context.startActivity(smsIntent);
        }
        catch (NullPointerException e) {
            throw new Exception("No Activity found to handle Intent, intent="+smsIntent);
        }
        catch (ActivityNotFoundException e) {
            throw new Exception(e);
        }
    }

    public void startThreadActivity(int threadId) throws Exception{
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("content://mms-sms/conversations/"+threadId));

        try {
            context.startActivity(smsIntent);
        }
        catch (NullPointerException e) {
            throw new Exception("No Activity found to handle Intent, intent="+smsIntent);
        }
        catch (ActivityNotFoundException e) {
            throw new Exception(e);
        }
    }

    public void startThreadActivity(String number) throws Exception {
        // Uri.fromParts builds an sms: URI with the number as its scheme-specific part and no
        // fragment.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        try {
            context.startActivity(intent);
        } catch (NullPointerException e) {
            throw new Exception("No Activity found to handle Intent, intent="+intent);
        } catch (ActivityNotFoundException e) {
            throw new Exception(e);
        }
    }

    /**
     * TargetApi only silences the lint check; the SDK test in startMessagingActivity keeps older
     * releases from calling this method.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getDefaultSmsPackageKitkat() {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }
}
