/*
 * Hosts a LayerDetailsFragment in R.id.content and passes it the intent's extras as arguments.
 */
package com.pelvalia;

import android.os.Bundle;

import com.pelvalia.ui2.LayerDetailsFragment;
import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.R;

public class LayerDetailsActivity extends SessionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layar_activity_layer_details);
		
		// Skipped on recreation, when the fragment manager restores the fragment already added.
		if (savedInstanceState == null) {
			LayerDetailsFragment details = createFragment();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, details).commit();
		}
	}

	/**
	 * Subclasses may override this to supply another fragment.
	 */
	public LayerDetailsFragment createFragment() {
		return new LayerDetailsFragment();
	}
	
}
