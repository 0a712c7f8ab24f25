/*
 * Shows an About screen listing developers from three parallel static arrays. Each index i gives
 * an icon, a name and a handle, which become one DeveloperEntry shown by AboutAdapter. Tapping a
 * row opens a matching profile page through an ACTION_VIEW intent chosen by the row's position.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.utils.DeveloperEntry;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity implements AdapterView.OnItemClickListener{
	
	List developers;
	ListView listView;
	
	/**
	 * The three arrays are read in parallel by index, so they must keep the same length and order.
	 * onCreate loops to developerNames.length, so a shorter icon or handle array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[] developerNames = new String[] { "Alex Rivera",
        "Jordan Blake", "Casey Morgan", "Riley Quinn" };
    
    public final static String[] developerHandles = new String[] { "Arivera",
        "Jblake", "Cmorgan", "Rquinn" };
    
    public final static Integer[] developerIcons = new Integer[] {
    	R.drawable.jmz, R.drawable.mazwoz, R.drawable.dees, R.drawable.dees
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Build our view
        setContentView(R.layout.about_layout);
        
        //Set up a list for our developers
        developers = new ArrayList();
        
        //Populate the list with the developers info
        for (int i = 0; i < developerNames.length; ++i) {
        	DeveloperEntry entry = new DeveloperEntry(developerIcons[i],
            	developerNames[i], developerHandles[i]);
        	developers.add(entry);
        }
        
        //Get our list view
        listView = (ListView) findViewById(R.id.list);

        //Create and set the adapter
        listView.setAdapter(new AboutAdapter(this, R.layout.list_item, developers));
        
        //Set up a click listener
        listView.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Each branch is tied to a fixed row index, so adding or reordering developers needs the
		// matching branch changed too. Rows past position 3 do nothing when tapped.
		if(position == 0){
			Intent firstTwitter = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.twitter.com/arivera"));
			startActivity(firstTwitter);
		}
		if(position == 1){
			Intent secondTwitter = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.twitter.com/jblake"));
			startActivity(secondTwitter);
		}
		if(position == 2){
			Intent thirdTwitter = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.twitter.com/cmorgan"));
			startActivity(thirdTwitter);
		}
		if(position == 3){
			Intent fourthTwitter = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.twitter.com/rquinn"));
			startActivity(fourthTwitter);
		}
	}
	
	
}
