/*
 * Activity that shows one P+R location from intent extras; the caller must pass a layout resource
 * id, because without "layout" the id is 0, which names no layout.
 */
package nl.telrerel.vuurwerk.fragments.pnr;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows one P+R location: the layout resource given in the "layout" extra, under the "title"
 * extra.
 */
public class PnrDetail extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra("layout", 0));
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
	}
}
