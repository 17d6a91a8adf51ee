/*
 * Lists kills as text rows labelled by Kill.toString. Tapping a row opens a KillViewActivity
 * fragment on the activity's current tab, filled with that kill's JSON.
 */
package com.prisaria.hwassassin.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisaria.hwassassin.AppMainFragmentActivity;
import com.prisaria.hwassassin.KillViewActivity;
import com.prisaria.hwassassin.R;

public class KillAdapter extends ArrayAdapter<Kill> {
	
	private AppMainFragmentActivity activity;

	public KillAdapter(AppMainFragmentActivity context, Kill[] kills) 
	{
		// The row layout and text view id are given to ArrayAdapter, but getView below sets the
		// text itself.
		super(context, R.layout.kill_cell, R.id.killTextView, kills);
		activity = context;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Kill kill = getItem(position);
		
		// A recycled row is reused; only a null convertView inflates a new kill_cell.
		if(convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.kill_cell, parent, false);
		
		TextView textView = (TextView)convertView.findViewById(R.id.killTextView);
		textView.setText(kill.toString());
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new fragment is built for each tap and receives the record's JSON object
				// directly before being pushed.
				KillViewActivity killViewActivity = new KillViewActivity();
				killViewActivity.data = kill.data;
				KillAdapter.this.activity.pushFragments(KillAdapter.this.activity.getCurrentTabID(), killViewActivity, true, true);
			}});


		return convertView;
	}
}
