/*
 * Displays the drawing layout as this screen's content, with no further behaviour of its own.
 */
package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;

public class ParentGatewayActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing);
		
	}
}
