/*
 * Supplies the welcome screen's footer area by inflating its layout without attaching it to the
 * container, leaving attachment to the fragment system; it adds no behavior of its own.
 */
package com.obdaza.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaza.R;

public class WelcomeFooterFragment extends Fragment {
	public static final String	TAG	= "WelcomeFooterFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_welcome_footer,
				container, false);

		return view;
	}

}
