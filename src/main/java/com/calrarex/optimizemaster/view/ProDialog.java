/*
 * Shows a prompt offering the pro edition, filled with the pro_recommend layout. The ok button
 * tries to open the market page for the pro package and then closes the dialog; the cancel button
 * only closes it.
 */
package com.calrarex.optimizemaster.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrarex.optimizemaster.R;

public class ProDialog extends AlertDialog {
	private Context context;

	public ProDialog(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	public void showDialog() {
		// This is a separate dialog object. The listeners below close this one, and the instance
		// that showDialog was called on is never shown.
		final ProDialog dialog = new ProDialog(this.context);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.pro_recommend, null);

		Button ok = (Button) ll.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a context able to start activities; a phone without a market app only logs
				// the failure.
				Uri uri=Uri.parse("market://details?id=cn.androidlord.systemoptimize.pro");
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,uri));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();
				dialog.dismiss();
				
			}
		});

		Button notip=(Button)ll.findViewById(R.id.cancel);
		notip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
				
			}
		});
	
		
		dialog.setIcon(R.drawable.icon);
		// The title is the app name followed by the noads string in parentheses.
		dialog.setTitle(context.getString(R.string.app_name)+"("+context.getString(R.string.noads)+")");
		dialog.setView(ll);
		dialog.show();
	}
}
