package com.galmefen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.galmefen.fragment.SetQuanziFragment;

public class ShezhiItemActivity extends FragmentActivity {

	private FragmentManager fm;
	private FragmentTransaction fragmentTransaction;
	private SetQuanziFragment quanziFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi_item);
		
		// A recreated screen gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			initFragment();
		}
	}

	private void initFragment() {
		// The default is -1 when the extra is absent. Any value but 1 commits an empty transaction
		// and leaves the container blank.
		int fragmentType=getIntent().getIntExtra("fragment", -1);
		
		fm=getSupportFragmentManager();
		fragmentTransaction=fm.beginTransaction();
		
		switch (fragmentType) {
		case 1:
			quanziFragment=new SetQuanziFragment();
			// Not on the back stack: it is the screen's content, and Back closes the screen.
			fragmentTransaction.add(R.id.setitem_fragment, quanziFragment);
			break;
		}
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shezhi_item, menu);
		return true;
	}

}
