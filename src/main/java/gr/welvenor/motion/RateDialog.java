package gr.welvenor.motion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a dialog asking the user to rate the app.
 * checkRatePrompt shows it once the app has been opened at least 2 times
 * and 24 hours have passed since the first launch.
 */

public class RateDialog {

//                                                        MEMBERS

	private static String appName = "";
	private static String packageName = "";

//                                                        METHODS

/**
* Counts this launch and shows the rate dialog when it is due.
*/
	public static void checkRatePrompt(final Context context) {
      	// application name
      	appName = context.getResources().getString(R.string.app_name);
		
        packageName = context.getPackageName();
        // Preferences live in a private file named after the package, so every launch reads and
        // writes the same counters.
        final SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // check if prompt should be shown or not
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		// get editor for preferences
        final SharedPreferences.Editor editor = prefs.edit();

        // increase launch count
        final long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count is only staged here. Nothing is saved until a commit, and the launch that
        // shows the dialog is counted too.
        editor.putLong("launch_count", launch_count);

    // if it's the first launch, store date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first-launch time has been stored yet. The first launch records it and later
        // launches keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            // The due check below adds 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) to this
            // time, and it needs at least a second launch.
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least 2 launches and 1 day after the first launch before opening
        if ( launch_count >= 2 && System.currentTimeMillis() >= date_firstLaunch + ( 1000 * 60 * 60 * 24 ) ) // time since first launch before requesting rating
            showRateDialog(context, editor);

        // This runs whether or not the dialog was shown, so the launch count and first-launch time
        // are always saved.
        editor.commit();
    }

//                                                        SHOW RATE DIALOG

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        // never prompt again once the dialog has been shown
        if (editor != null) {
            // The flag is saved before the dialog appears, so the prompt never returns, even if
            // the user leaves without pressing a button. A null editor shows the dialog and leaves
            // the flag untouched.
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        final Dialog dialog = new Dialog(context);
        // appName and packageName are set only by checkRatePrompt, and the title, message and
        // store link all use them.
        dialog.setTitle("Rate "+ appName);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        // text view message
        TextView tv = new TextView(context);
        tv.setText("Thanks for using " + appName + ", please take a moment to rate it. Thanks for your support!");
        // setWidth takes pixels, not dp.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        //i love it button
        Button b1 = new Button(context);
        b1.setText("I love it!");
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        //reguest improvement button
        Button b2 = new Button(context);
        b2.setText("Needs work!");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
                final String email = "feedback@mail.example";
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " Needs Improvement!");
                emailIntent.setType("text/plain");
                context.startActivity(emailIntent);
                
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        //Cancel button
        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
