/*
 * Container view for the side menu: init inflates the side menu layout into this view, wires the
 * close button to UtilSideMenu.closeSideMenu and attaches one SideMenuAdapter to the recycler;
 * setItems and getItems go straight through that adapter.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.R;

import java.util.Collections;
import java.util.List;

public class SideMenuView extends LinearLayoutCompat {
	/**
	 * Field initialisers run before the rest of each constructor, so init always finds a non-null
	 * adapter, starting with an empty list.
	 */
	private SideMenuAdapter mAdapter = new SideMenuAdapter(Collections.emptyList());

	public SideMenuView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public SideMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(@NonNull Context context) {
		setId(R.id.sidemenu);
		LayoutInflater.from(context).inflate(R.layout.sidemenu_layout, this);
		setBackgroundColor(-1);
		// A clickable view consumes its touches, so taps on empty parts of the panel do not reach
		// the views beneath it.
		setClickable(true);
		((AppCompatImageView) findViewById(R.id.sidemenu_close_button)).setOnClickListener(v -> {
			UtilSideMenu.closeSideMenu(v.getContext());
		});
		((RecyclerView) findViewById(R.id.sidemenu_recycler)).setAdapter(mAdapter);
	}

	public void setItems(@NonNull List<SideMenuItem<? extends View>> items) {
		mAdapter.setItems(items);
	}
	
	@NonNull
	public List<SideMenuItem<? extends View>> getItems() {
		return mAdapter.getItems();
	}

	/**
	 * A null bitmap clears the logo image.
	 */
	public void setPartnerLogo(@Nullable Bitmap b) {
		((AppCompatImageView) findViewById(R.id.sidemenu_partner_logo)).setImageBitmap(b);
	}


}
