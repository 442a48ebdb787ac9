/*
 * Lazily created base fragment whose view-creation hook only passes through to LazyFragment.
 */
package com.sellavan.place.ui.fragment;

import android.os.Bundle;

import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;

public abstract class AbstractSearchFragment extends LazyFragment{

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}
	
	
}
