/*
 * Manage-space screen with two buttons. Confirming calls AItypeApp.ensureSetup with allowBlock
 * true, so preferences may be reset when the API is not ready, and then closes. Cancelling only
 * closes.
 */
package com.solrefen.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ManageSpace extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.manage_space);
		findViewById(ViewIds.manage_space_confirm).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The result is ignored, and the activity finishes right after the call in every case.
        AItypeApp.ensureSetup(getApplicationContext(), true);
        finish();
      }
    });
		
		findViewById(ViewIds.manage_space_cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
		((TextView)findViewById(ViewIds.manage_space_header)).setText(StringIds.manage_space_header);
		((TextView)findViewById(ViewIds.manage_space_text)).setText(StringIds.manage_space_text);
	}
}
